/*
 * Callback for a request's outcome: a failure code with its message, or the response body.
 */
package com.bokecc.sskt.base.OkhttpNet;

/**
 * 网络请求结果回调
 */
public interface OKHttpStatusListener {

    void onFailed(int code, String errorMsg);

    void onSuccessed(String result);
}
