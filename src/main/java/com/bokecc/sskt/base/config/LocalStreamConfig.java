/*
 * Immutable set of local stream settings (camera, audio and video flags, frame rate, bitrates and
 * resolution) built through the nested LocalStreamConfigBuilder. The builder starts from defaults.
 * Each setter validates or clamps its input and returns the builder for chaining. build() checks
 * that audio or video is on before calling the package-private constructor.
 */
package com.bokecc.sskt.base.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocalStreamConfig {

    /**
     * Both annotations use SOURCE retention and have no members, so they only mark int parameters
     * for readers and tools and enforce nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Resolution {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {

    }

    public static final int CAMERA_FRONT = 0;//前置摄像头
    public static final int CAMERA_BACK = 1;//后置摄像头

    public static final int Resolution_480P = 0;//480p分辨率
    public static final int Resolution_720P = 1;//720p分辨率
    public static final int Resolution_240P = 3;//240p分辨率

    public final int cameraType;
    public final boolean hasAudio;
    public final boolean hasVideo;
    public final int fps;
    public final int audioBitrate;
    public final int videoBitrate;
    public final int resolution;

    /**
     * Package-private, so code outside this package must go through the builder, which is where
     * all validation happens.
     */
    LocalStreamConfig(int cameraType, boolean hasAudio, boolean hasVideo, int fps, int audioBitrate, int videoBitrate, int resolution) {
        this.cameraType = cameraType;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.fps = fps;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
        this.resolution = resolution;
    }

    /**
     * Defaults are front camera, audio and video on, 15 fps, audio bitrate 50, video bitrate 200
     * and 480p; calling build() with no setters yields exactly these.
     */
    public static final class LocalStreamConfigBuilder {
        private int cameraType = CAMERA_FRONT;
        private boolean hasAudio = true;
        private boolean hasVideo = true;
        private int fps = 15;
        private int audioBitrate = 50;
        private int videoBitrate = 200;
        private int resolution = Resolution_480P;

        public LocalStreamConfigBuilder cameraType(@CameraType int cameraType) {
            // Only 0 or 1 pass; anything else throws before assignment, so the builder keeps its
            // previous camera.
            if (cameraType != CAMERA_BACK && cameraType != CAMERA_FRONT) {
                throw new IllegalArgumentException("cameraType is illegal");
            }
            this.cameraType = cameraType;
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

        public LocalStreamConfigBuilder fps(int fps) {
            // Clamps instead of throwing: 10 becomes 15, 60 becomes 30, and 24 is kept.
            if (fps < 15) {
                fps = 15;
            }
            if (fps > 30) {
                fps = 30;
            }
            this.fps = fps;
            return this;
        }

        public LocalStreamConfigBuilder audioBitrate(int bitrate) {
            // Zero is accepted; only negatives throw.
            if (bitrate < 0) {
                throw new IllegalArgumentException("bitrate is illegal");
            }
            this.audioBitrate = bitrate;
            return this;
        }

        public LocalStreamConfigBuilder videoBitrate(int bitrate) {
            if (bitrate < 0) {
                throw new IllegalArgumentException("bitrate is illegal");
            }
            this.videoBitrate = bitrate;
            return this;
        }

        public LocalStreamConfigBuilder resolution(@Resolution int resolution) {
            // Only Resolution_480P (0) and Resolution_720P (1) pass; any other value throws and
            // leaves the old setting.
            if (resolution != Resolution_480P && resolution != Resolution_720P) {
                throw new IllegalArgumentException("resolution is illegal");
            }
            this.resolution = resolution;
            return this;
        }

        public LocalStreamConfig build() {
            // Rejects a stream with both hasAudio and hasVideo false; the setters have already run
            // every other check.
            if (!(hasAudio || hasVideo)) {
                throw new IllegalArgumentException("video and audio for stream parameters are set to false, actually, it needs set at least one parameter as true!");
            }
            return new LocalStreamConfig(cameraType, hasAudio, hasVideo, fps, audioBitrate, videoBitrate, resolution);
        }
    }
}
