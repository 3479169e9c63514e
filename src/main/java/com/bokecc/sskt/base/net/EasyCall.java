/*
 * One HTTP request, run blocking with execute or in the background with enqueue. Like OkHttp's
 * Call, it runs once, and clone gives a fresh copy that can run again.
 */
package com.bokecc.sskt.base.net;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次HTTP请求，由EasyOKHttp.createCall创建
 */
public interface EasyCall extends Cloneable {

    Request request();

    Response execute() throws IOException;

    /**
     * callback may be null: the result is then dropped.
     */
    void enqueue(EasyCallback callback);

    void cancel();

    boolean isExecuted();

    boolean isCanceled();

    EasyCall clone();
}
