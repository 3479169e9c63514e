/*
 * Upload progress callbacks: start with the total, then running byte counts, then finish.
 */
package com.bokecc.sskt.base.OkhttpNet;

/**
 * 文件上传进度回调
 */
public interface ProgressListener {

    void onProgressStart(long totalBytes);

    void onProgressChanged(long numBytes, long totalBytes);

    void onProgressFinish();
}
