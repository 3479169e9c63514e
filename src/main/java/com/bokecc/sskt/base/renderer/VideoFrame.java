/*
 * Holds a frame's width, height and rate set through setters. The YUV bytes are not stored per
 * frame.
 */
package com.bokecc.sskt.base.renderer;

/**
 * 用于分辨视频帧的分辨率、帧率、以及YUV码流（byte数组）
 */

public class VideoFrame {
    public int width;
    public int height;
    public double rate;


    public void setWidth(int iWidth) {
        width = iWidth;
    }

    public void setHeight(int iHeight) {
        height = iHeight;
    }

    public void setRate(double iRate) {
        rate = iRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Returns the static VideoFrameNetSourceYUV.bytes, which every VideoFrame shares.
     */
    public byte[] getYUVByte() {
        return VideoFrameNetSourceYUV.bytes;
    }
}
