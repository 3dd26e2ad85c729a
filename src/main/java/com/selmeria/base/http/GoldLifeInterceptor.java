/*
 * Adds headers to each outgoing OkHttp request and logs the request before passing it on. The
 * headers come from two sources: a fixed map shared by all requests, filled at construction and by
 * putHeader, and a per-request map that callers fill through getCallHeaderMap before the call
 * runs. The interceptor looks up the request it receives in that per-request map and appends any
 * entries it finds. It then builds the new request and logs its method and URL, plus the body
 * length for a POST, before proceeding down the chain.
 */
package com.selmeria.base.http;

import android.util.ArrayMap;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class GoldLifeInterceptor implements Interceptor {
    private static final String TAG = GoldLifeInterceptor.class.getSimpleName();
    private Map<String, String> headerMap = new HashMap();
    /**
     * Keyed weakly by Request, so an entry can go away once its request is no longer referenced. A
     * lookup only matches when the chain hands in the same Request the caller stored, or one equal
     * to it.
     */
    private WeakHashMap<Request, ArrayMap<String, String>> mCallHeaderMap = new WeakHashMap<>();

    public GoldLifeInterceptor(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            this.headerMap.putAll(headers);
        }
    }

    public WeakHashMap<Request, ArrayMap<String, String>> getCallHeaderMap() {
        return this.mCallHeaderMap;
    }

    public void putHeader(String key, String value) {
        this.headerMap.put(key, value);
    }

    public String getHeader(String key) {
        return this.headerMap.get(key);
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder builder = originRequest.newBuilder();
        // addHeader appends rather than replaces, so a name found in both maps, or already on the
        // request, is sent more than once.
        for (Map.Entry<String, String> entry : this.headerMap.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        ArrayMap<String, String> headers = this.mCallHeaderMap.get(originRequest);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        logRequest(request);
        return chain.proceed(request);
    }

    /**
     * Any exception thrown while logging is swallowed, so logging never stops the request from
     * proceeding.
     */
    private void logRequest(Request request) {
        try {
            String url = request.url().toString();
            String method = request.method();
            LogUtils.e(TAG, String.format(Locale.getDefault(), "Sending %s request [url = %s]", method, url));
            if ("POST".equals(method)) {
                printParams(request.body());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printParams(RequestBody body) {
        Charset charset;
        Buffer buffer = new Buffer();
        try {
            // The body is written into a separate buffer so it can be measured. The charset falls
            // back to UTF-8 when there is no content type or the content type names no charset.
            body.writeTo(buffer);
            Charset utf8 = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType == null) {
                charset = utf8;
            } else {
                charset = contentType.charset(utf8);
            }
            String params = buffer.readString(charset);
            // Only the size is logged: bodies such as a login's carry the phone and credentials.
            Log.e(TAG, "请求参数： | " + params.length() + " chars");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void logResponse(Response response, long tookMs) {
        try {
            String url = response.request().url().toString();
            LogUtils.d(TAG, String.format(Locale.getDefault(), "Received response for [url = %s] in %.1fms", url, tookMs / 1.0E6d));
            String successString = response.isSuccessful() ? "success" : "fail";
            LogUtils.d(TAG, String.format(Locale.CHINA, "Received response is %s ,message[%s],code[%d]", successString, response.message(), response.code()));
            LogUtils.d(TAG, "Received headers is " + response.headers().toString());
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE);
            LogUtils.d(TAG, String.format("Received response  --- [%s]", source.buffer().clone().readString(body.contentType() != null ? body.contentType().charset(Charset.defaultCharset()) : Charset.defaultCharset())));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Response Exception", e);
        }
    }
}
