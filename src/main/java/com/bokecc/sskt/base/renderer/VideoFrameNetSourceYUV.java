/*
 * One static volatile array: a new array assigned to it is visible to other threads, but writes
 * into the same array are not.
 */
package com.bokecc.sskt.base.renderer;

/**
 * 外部视频源最新的一帧YUV码流，由视频源写入，VideoFrame和VideoYUVInterface读取
 */
public class VideoFrameNetSourceYUV {
    public static volatile byte[] bytes;
}
