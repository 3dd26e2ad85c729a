/*
 * Stand-in for the Qiniu Android SDK's UploadManager (com.qiniu.android.storage): the served SDK looks
 * its upload host up at Qiniu, which can't be reached from here. Each file is posted as
 * multipart/form-data (fields token, key, file) to the URL in system property "qiniu.upload.url"
 * (default https://upload.qiniup.com/). HTTP 200 with a JSON object body is OK, with that body as the
 * response; any other answer or an IOException is not OK, with the error text. put runs on a
 * background thread and delivers the completion on the main Looper, as the SDK does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {
    private final OkHttpClient client = new OkHttpClient();

    public UploadManager() {
    }

    public void put(File file, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ResponseInfo info = syncPut(file, key, token, options);
            main.post(() -> completionHandler.complete(key, info, info.response));
        }, "qiniu-upload").start();
    }

    public ResponseInfo syncPut(File file, String key, String token, UploadOptions options) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token);
        if (key != null) body.addFormDataPart("key", key);
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(file, MediaType.get("application/octet-stream")));
        Request request = new Request.Builder()
                .url(System.getProperty("qiniu.upload.url", "https://upload.qiniup.com/"))
                .post(body.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            if (response.code() != 200) {
                return new ResponseInfo(response.code(), text.isEmpty() ? response.message() : text, null);
            }
            return new ResponseInfo(200, null, new JSONObject(text));
        } catch (IOException | JSONException e) {
            return new ResponseInfo(-1, e.toString(), null);
        }
    }
}
