/*
 * Receives either the response or the failure of an EasyCall.
 */
package com.bokecc.sskt.base.net;

/**
 * EasyCall 的回调
 */
public interface EasyCallback {

    void onResponse(EasyCall call, EasyResponse response);

    void onFailure(EasyCall call, Throwable t);
}
