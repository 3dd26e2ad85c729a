/*
 * Owns one lazily built OkHttp client and Retrofit instance, and offers static helpers that send
 * GET, query, form and JSON requests through ApiService. Each helper builds the Call and then
 * registers two extra headers for that call's request in the interceptor's per-request map. These
 * are tID, the current time in milliseconds, and mID, a key SecurityHelper derives from the
 * parameters and tID. The Call is then either enqueued with the caller's Retrofit Callback or
 * handed to doObservable, which wraps an RxCallback in HttpResultCallback and maps transport
 * failures to HttpResultCode values.
 */
package com.selmeria.base.http;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.blankj.utilcode.util.LogUtils;
import com.selmeria.base.AppConfig;
import com.selmeria.base.entity.LoginInfoUtil;
import com.selmeria.base.http.callback.HttpResultCallback;
import com.selmeria.base.http.callback.RxCallback;
import com.selmeria.base.http.converter.JsonConverterFactory;
import com.selmeria.base.http.util.SecurityHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpManager {
    private static final String KEY_TIME_DIFFERENCE = "KEY_TIME_DIFFERENCE";
    private static OkHttpClient client;
    private static GoldLifeInterceptor mInterceptor;
    /**
     * Read only when init builds Retrofit, so setBaseUrl must be called before the first init or
     * getApi. Later changes do not reach the instance already built.
     */
    private static String sBaseUrl = "";
    private static Retrofit retrofit;
    /**
     * Caches one proxy per service interface, so repeated getApi calls reuse it.
     */
    public static Map<Class, Object> apis = new HashMap();

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    /**
     * Builds the client only once, guarded by mInterceptor being null. The interceptor gets
     * AppConfig's headers, connection failures are retried, and the connect, write and read
     * timeouts are each 30 seconds.
     */
    public static void init() {
        if (mInterceptor == null) {
            mInterceptor = new GoldLifeInterceptor(AppConfig.getHeader());
            client = new OkHttpClient.Builder().addInterceptor(mInterceptor).retryOnConnectionFailure(true).connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            // Answers are handed to the main thread, where the callbacks touch views, on any host Retrofit runs on.
            retrofit = new Retrofit.Builder().baseUrl(sBaseUrl).client(client).callbackExecutor(new Handler(Looper.getMainLooper())::post).addConverterFactory(JsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        }
    }

    /**
     * Returns the cached proxy if there is one; otherwise it builds Retrofit on first use and
     * caches a new proxy. Every request helper calls this before touching mInterceptor, which is
     * what guarantees the interceptor exists by then.
     */
    public static <T> T getApi(Class<T> service) {
        if (apis.get(service) != null) {
            return (T) apis.get(service);
        }
        if (retrofit == null) {
            init();
        }
        T api = (T) retrofit.create(service);
        apis.put(service, api);
        return api;
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void doPostJson(String uri, String content, RxCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        // call.request() gives the Request used as the key in the interceptor's map. The headers
        // are stored before doObservable enqueues the call, so they are in place when the
        // interceptor runs.
        Call<RxResult> call = getApi(ApiService.class).postJson(uri, body, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        // mID is computed from the exact JSON string that is sent, with tID as the second input.
        headers.put("mID", SecurityHelper.generateSecurityKey(content, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        doObservable(call, callback);
    }

    public static void doPostJson(String uri, Map<String, Object> params, RxCallback callback) {
        // Works like the String overload after Gson turns the map into the JSON body; mID is
        // derived from that JSON, not from the map.
        String json = GsonUtil.buildGson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<RxResult> call = getApi(ApiService.class).postJson(uri, body, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        headers.put("mID", SecurityHelper.generateSecurityKey(json, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        doObservable(call, callback);
    }

    public static void doPostForm(String uri, Map<String, String> params, RxCallback callback) {
        Map<String, RequestBody> requestBody = generateRequestBody(params);
        Call<RxResult> call = getApi(ApiService.class).postForm(uri, requestBody, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        // Unlike the JSON helpers, mID here is derived from the raw parameter map rather than from
        // the encoded request body.
        headers.put("mID", SecurityHelper.generateSecurityKey(params, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        doObservable(call, callback);
    }

    /**
     * Turns each entry into a multipart/form-data part under the same key. A null value is sent as
     * an empty part instead of being passed to RequestBody.create as null.
     */
    private static Map<String, RequestBody> generateRequestBody(Map<String, String> params) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        for (String key : params.keySet()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), params.get(key) == null ? "" : params.get(key));
            requestBodyMap.put(key, requestBody);
        }
        return requestBodyMap;
    }

    /**
     * Sends the map as a JSON body, exactly like doPostJson with an RxCallback.
     */
    public static void doPost(String uri, Map<String, Object> params, RxCallback callback) {
        doPostJson(uri, params, callback);
    }

    /**
     * Takes a plain Retrofit Callback and enqueues the call directly, so there is no
     * HttpResultCallback wrapping, no dialog and no failure-code mapping. The callback still runs
     * on the main thread through Retrofit's callback executor.
     */
    public static void doPostJson(String uri, Map<String, Object> params, Callback<RxResult> callback) {
        String json = GsonUtil.buildGson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<RxResult> call = getApi(ApiService.class).postJson(uri, body, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        headers.put("mID", SecurityHelper.generateSecurityKey(json, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        call.enqueue(callback);
    }

    public static void doPostQuery(String uri, Map<String, Object> params, RxCallback callback) {
        Call<RxResult> call = getApi(ApiService.class).postQuery(uri, params, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        headers.put("mID", SecurityHelper.generateSecurityKey(params, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        doObservable(call, callback);
    }

    public static void doGet(String uri, Map<String, Object> params, RxCallback callback) {
        Call<RxResult> call = getApi(ApiService.class).get(uri, params, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        headers.put("mID", SecurityHelper.generateSecurityKey(params, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        doObservable(call, callback);
    }

    public static void doGet(String uri, Map<String, Object> params, Callback<RxResult> callback) {
        Call<RxResult> call = getApi(ApiService.class).get(uri, params, LoginInfoUtil.getAccessToken());
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("tID", currentTimeMillis() + "");
        headers.put("mID", SecurityHelper.generateSecurityKey(params, headers.get("tID")));
        mInterceptor.getCallHeaderMap().put(call.request(), headers);
        call.enqueue(callback);
    }

    public static void doObservable(Call<RxResult> httpCall, final RxCallback callback) {
        // Nothing is sent when the call, the callback or its activity is null, and in that case
        // the caller receives no callback at all.
        if (httpCall == null || callback == null || callback.activity == null) {
            return;
        }
        httpCall.enqueue(new HttpResultCallback<RxResult>(callback.activity, httpCall, callback.showDialog) {
            @Override // com.selmeria.base.http.callback.HttpResultCallback
            public void onRxResponse(Call<RxResult> call, RxResult result) {
                callback.onSuccess(result);
            }

            @Override // com.selmeria.base.http.callback.HttpResultCallback
            public void onRxError(Call<RxResult> call, int errCode, String error) {
                LogUtils.i("onRxError", errCode + error);
                callback.onError(errCode, error);
            }

            @Override // com.selmeria.base.http.callback.HttpResultCallback
            public void onRxFailure(Call<RxResult> call, Throwable t) {
                // These exception types are disjoint, so their order does not change the result.
                // An unresolved host gives 9991, a timeout gives 9992, a failed connect gives
                // 9993, and anything else that is not an HttpException gives 999.
                if (t instanceof UnknownHostException) {
                    callback.onError(HttpResultCode.UNKNOWN_HOST_EXCEPTION, "无法解析该域名,请检查网络");
                    LogUtils.e("无法解析该域名");
                } else if (t instanceof SocketTimeoutException) {
                    callback.onError(HttpResultCode.SOCKET_TIMEOUT_EXCEPTION, "网络连接超时");
                    LogUtils.e("网络连接超时");
                } else if (t instanceof ConnectException) {
                    callback.onError(HttpResultCode.CONNECT_EXCEPTION, "网络连接异常");
                    LogUtils.e("网络连接异常");
                } else if (t instanceof HttpException) {
                    HttpException e = (HttpException) t;
                    callback.onError(e.response().code(), e.response().message());
                    LogUtils.e(e.response().code() + ":" + e.response().message());
                } else {
                    callback.onError(HttpResultCode.NETWORK_CONNECTION_FAILED, "网络连接失败");
                    LogUtils.e("网络连接失败");
                }
                t.printStackTrace();
            }
        });
    }
}
