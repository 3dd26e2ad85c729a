/*
 * Turns a raw HTTP body into an RxResult. It accepts two envelope shapes and keeps data as JSON
 * text for later decoding.
 */
package com.selmeria.base.http.converter;

import com.blankj.utilcode.util.LogUtils;
import com.selmeria.base.http.RxResult;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter implements Converter<ResponseBody, RxResult> {

    @Override
    public RxResult convert(ResponseBody value) throws IOException {

        JSONObject json;

        try {
            String s = value.string();
            LogUtils.e("------------" + s);

            json = new JSONObject();

            // Invalid JSON leaves an empty object, which gives code 0, success false and an empty
            // message and data.
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            RxResult result = new RxResult();

            // A resultCode key selects the envelope where 1 means success. Otherwise code and desc
            // are read, and 200 means success. optString stores a nested data object or array as
            // its JSON text.
            if (json.has("resultCode")) {
                result.code = (json.optInt("resultCode"));
                result.message = (json.optString("resultMsg"));
                result.data = (json.optString("data"));
                result.success = (result.code == 1);
            } else {
                result.code = (json.optInt("code"));
                result.message = (json.optString("desc"));
                result.data = (json.optString("data"));
                result.success = (result.code == 200);
            }

            return result;
        } finally {
            // The body is closed even when reading it throws.
            value.close();
        }
    }

}
