/*
 * Holds one decoded server reply: a success flag, a numeric code, a message and the data payload,
 * which is kept as JSON text. Callers decode that payload only when they need it. Gson turns it
 * into a single object or a list, and org.json turns it into an object or an array. Each of these
 * paths gives back null or an empty container when the payload is missing or cannot be parsed.
 */
package com.selmeria.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RxResult {

    //状态码
    public static final String CODE = "code";
    //消息内容
    public static final String MESSAGE = "desc";
    //body内容
    public static final String DATA = "data";

    public boolean success;
    public int code;
    public String message;
    public String data;

    private int resultCode;
    private String resultMsg;
    private long currentTime;

    /**
     * Parses body as a JSON array of the given array class. If Gson throws, the empty starting
     * array is kept, so the caller gets an empty list. The items are copied into a new ArrayList,
     * so callers can add to it or remove from it.
     */
    public static <T> List<T> getList(String body, Class<T[]> clazz) {
        Object[] array = new ArrayList().toArray();
        try {

            Gson gson = GsonUtil.buildGson();
            array = gson.fromJson(body, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>(Arrays.asList((T[]) array));
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }


    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // Returns message, or the desc field when message is null or empty.
        if (!TextUtils.isEmpty(message)) {
            return message;
        } else {
            return desc;
        }
    }

    public String desc;

    public <T> T getData(Class<T> clazz) {

        // The text "null" counts as missing because Android's org.json optString returns "null"
        // when the data value is a JSON null.
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return null;
        }

        Gson gson = GsonUtil.buildGson();
        return gson.fromJson(data, clazz);
    }

    public <T> List<T> getList(Class<T[]> clazz) {
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return new ArrayList<>();
        }
        return getList(data, clazz);
    }

    /**
     * Returns an empty JSONObject when data is not a valid JSON object, so callers can read it
     * with opt methods without a null check.
     */
    public JSONObject convertBody2Json() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(this.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONArray convertBody2JsonArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(this.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
