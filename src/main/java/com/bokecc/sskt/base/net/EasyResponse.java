/*
 * Wraps an OkHttp response and reads its body into a string once, at construction.
 */
package com.bokecc.sskt.base.net;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * EasyCall  Response数据封装类
 */
public final class EasyResponse {
    private final Response rawResponse;
    @Nullable
    private final ResponseBody responseBody;
    private final String bodyString;

    EasyResponse(Response rawResponse, @Nullable ResponseBody body) throws IOException {
        this.rawResponse = rawResponse;
        this.responseBody = body;
        // The body stream is consumed here, so string() can be called repeatedly. The ResponseBody
        // returned by body() has already been read. A read failure surfaces as the constructor's
        // IOException.
        bodyString = body.string();
    }

    public String string() {
        return bodyString;
    }

    public Response raw() {
        return rawResponse;
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.message();
    }

    public String url() {
        return rawResponse.request().url().toString();
    }

    public Headers headers() {
        return rawResponse.headers();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    @Nullable
    public ResponseBody body() {
        return responseBody;
    }

    @Override
    public String toString() {
        return rawResponse.toString();
    }

}
