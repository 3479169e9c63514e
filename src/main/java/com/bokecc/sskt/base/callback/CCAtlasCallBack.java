package com.bokecc.sskt.base.callback;

/** 获取图集的接口 */
public interface CCAtlasCallBack<T> {

    /**
     * 成功回调
     * @param t 接口返回的数据类型
     */
    void onSuccess(T t);

    /**
     * 失败回调
     * @param code 错误码
     * @param msg 错误信息
     */
    void onFailure(int code, String msg);
}
