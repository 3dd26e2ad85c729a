package com.selmeria.base.http.converter;

import com.selmeria.base.http.RxResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands every RxResult body to JsonResponseBodyConverter. Requests need no converter: ApiService sends only
 * RequestBody, field maps and query maps.
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return type == RxResult.class ? new JsonResponseBodyConverter() : null;
    }
}
