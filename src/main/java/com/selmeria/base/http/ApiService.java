/*
 * Declares the Retrofit endpoints the HTTP layer calls. Each method takes a relative path that is
 * appended to the base URL unescaped, because encoded is true, and returns a Call that yields an
 * RxResult. The variants differ in how parameters travel (query string, form fields, JSON body or
 * multipart parts) and in whether an Authorization header is sent.
 */
package com.selmeria.base.http;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {
    @GET("{uri}")
    Call<RxResult> get(@Path(encoded = true, value = "uri") String uri, @QueryMap(encoded = true) Map<String, Object> map, @Header("Authorization") String token);

    @FormUrlEncoded
    @POST("{uri}")
    Call<RxResult> post(@Path(encoded = true, value = "uri") String uri, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("{uri}")
    Call<RxResult> post(@Path(encoded = true, value = "uri") String uri, @FieldMap Map<String, Object> map, @Header("Authorization") String token);

    @POST("{uri}")
    Call<RxResult> postJson(@Path(encoded = true, value = "uri") String uri, @Body RequestBody requestBody);

    @POST("{uri}")
    Call<RxResult> postJson(@Path(encoded = true, value = "uri") String uri, @Body RequestBody requestBody, @Header("Authorization") String token);

    /**
     * Although this is a POST, the parameters go in the query string and there is no body; because
     * encoded is true, the values must already be URL-encoded.
     */
    @POST("{uri}")
    Call<RxResult> postQuery(@Path(encoded = true, value = "uri") String uri, @QueryMap(encoded = true) Map<String, Object> map, @Header("Authorization") String token);

    /**
     * Each map entry becomes one named multipart part.
     */
    @Multipart
    @POST("{uri}")
    Call<RxResult> postForm(@Path(encoded = true, value = "uri") String uri, @PartMap Map<String, RequestBody> map, @Header("Authorization") String token);
}
