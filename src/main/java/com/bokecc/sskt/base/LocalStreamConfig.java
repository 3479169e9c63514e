/*
 * Immutable publishing settings (camera, audio/video presence, frame rate, bitrates, resolution),
 * built through LocalStreamConfigBuilder. The builder's setters validate or clamp each value and
 * return the builder for chaining. Unset fields keep the builder's defaults: front camera, audio
 * and video on, 15 fps, audio bitrate 50, video bitrate 200, and 480P. build refuses a
 * configuration with both audio and video off.
 */
package com.bokecc.sskt.base;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 推流配置信息
 */
public class LocalStreamConfig {

    /**
     * 前置摄像头
     */
    public static final int CAMERA_FRONT = 0;

    /**
     * 后置摄像头
     */
    public static final int CAMERA_BACK = 1;

    /**
     * Source-retention annotation used for lint checks only, so cameraType still validates the
     * value at runtime.
     */
    @IntDef({CAMERA_FRONT, CAMERA_BACK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    /**
     * 低分辨率 480P
     */
    public static final int Resolution_480P = 0;

    /**
     * 高分辨率 720P
     */
    public static final int Resolution_720P = 1;

    /**
     * Same lint-only limit as CameraType, hence the runtime check in resolution.
     */
    @IntDef({Resolution_480P, Resolution_720P})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Resolution {
    }

    /**
     * 摄像头类型
     */
    public final int cameraType;

    /**
     * 推流是否包含音频部分
     */
    public final boolean hasAudio;

    /**
     * 推流是否包含视频部分
     */
    public final boolean hasVideo;

    /**
     * 视频帧率
     */
    public final int fps;

    /**
     * 音频码率
     */
    public final int audioBitrate;

    /**
     * 视频码率
     */
    public final int videoBitrate;

    /**
     * 视频分辨率
     */
    public final int resolution;

    /**
     * 使用 Builder 进行 LocalStreamConfig 的实例化
     */
    LocalStreamConfig(int cameraType,
                      boolean hasAudio,
                      boolean hasVideo,
                      int fps,
                      int audioBitrate,
                      int videoBitrate,
                      int resolution) {
        this.cameraType = cameraType;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.fps = fps;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
        this.resolution = resolution;
    }

    /**
     * LocalStreamConfig 的构造器
     */
    public static final class LocalStreamConfigBuilder {
        private int cameraType = CAMERA_FRONT;
        private boolean hasAudio = true;
        private boolean hasVideo = true;
        private int fps = 15;
        private int audioBitrate = 50;
        private int videoBitrate = 200;
        private int resolution = Resolution_480P;

        /**
         * Values other than the two camera constants throw IllegalArgumentException and leave the
         * previous choice untouched.
         */
        public LocalStreamConfigBuilder cameraType(@CameraType int cameraType) {
            if (cameraType == CAMERA_FRONT || cameraType == CAMERA_BACK)
                this.cameraType = cameraType;
            else
                throw new IllegalArgumentException("cameraType is illegal");
            return this;
        }

        public LocalStreamConfigBuilder hasAudio(boolean hasAudio) {
            this.hasAudio = hasAudio;
            return this;
        }

        public LocalStreamConfigBuilder hasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
            return this;
        }

        /**
         * Clamps rather than rejects: for example 10 becomes 15, 60 becomes 30, and 24 is kept.
         */
        public LocalStreamConfigBuilder fps(int fps) {
            if (fps < 15) fps = 15;
            if (fps > 30) fps = 30;
            this.fps = fps;
            return this;
        }

        /**
         * Zero is accepted; only negative values throw, and the stored value then stays unchanged.
         */
        public LocalStreamConfigBuilder audioBitrate(int bitrate) {
            if (bitrate >= 0)
                this.audioBitrate = bitrate;
            else
                throw new IllegalArgumentException("bitrate is illegal");
            return this;
        }

        /**
         * Same rule as audioBitrate: a negative value throws and zero is kept.
         */
        public LocalStreamConfigBuilder videoBitrate(int bitrate) {
            if (bitrate >= 0)
                this.videoBitrate = bitrate;
            else
                throw new IllegalArgumentException("bitrate is illegal");
            return this;
        }

        /**
         * Only the 480P and 720P constants are accepted; anything else throws and keeps the
         * previous value.
         */
        public LocalStreamConfigBuilder resolution(@Resolution int resolution) {
            if (resolution == Resolution_480P || resolution == Resolution_720P)
                this.resolution = resolution;
            else
                throw new IllegalArgumentException("resolution is illegal");
            return this;
        }

        /**
         * Checked here rather than in hasAudio or hasVideo, so callers may turn one off and the
         * other on in any order.
         */
        public LocalStreamConfig build() {
            if (!hasAudio && !hasVideo)
                throw new IllegalArgumentException("video and audio for stream parameters are set to false, " +
                        "actually, it needs set at least one parameter as true!");
            // The constructor is package-private, so outside this package the builder is the only
            // way to create a config.
            return new LocalStreamConfig(this.cameraType, this.hasAudio, this.hasVideo,
                    this.fps, this.audioBitrate, this.videoBitrate, this.resolution);
        }
    }
}
