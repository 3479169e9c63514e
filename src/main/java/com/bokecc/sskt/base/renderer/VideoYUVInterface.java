/*
 * Feeds video to the VideoFrameGeneratorInterface. It reports a fixed size, frame rate and I420
 * format, and gives back the current shared VideoFrameNetSourceYUV.bytes on each frame request.
 */
package com.bokecc.sskt.base.renderer;

import com.intel.webrtc.base.VideoFrameGeneratorInterface;

import org.webrtc.VideoCapturer;

/**
 * 用于获取视频源的具体接口
 */

public class VideoYUVInterface implements VideoFrameGeneratorInterface {
    /**
     * These fields are static, so each new instance overwrites the values that every instance
     * reports.
     */
    private  static  int width;
    private  static  int height;
    private  static  double rate;
    public VideoYUVInterface(int width,int height,double rate){
        this.width = width;
        this.height = height;
        this.rate = rate;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getFps() {
        // The rate is cast to int, so 29.97 reports 29.
        return (int) rate;
    }

    /**
     * 从视频源获取YUV码流，返回byte数组
     */
    @Override
    public byte[] generateNextFrame() {
        // Successive calls return the same array object until VideoFrameNetSourceYUV.bytes is
        // replaced.
        return VideoFrameNetSourceYUV.bytes;
    }

    @Override
    public VideoCapturer.ColorFormat getColorFormat() {
        return VideoCapturer.ColorFormat.I420;
    }

    @Override
    public void dispose() {

    }
}
