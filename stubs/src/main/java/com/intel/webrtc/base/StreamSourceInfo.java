// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: where a stream's video comes from (null without video).
package com.intel.webrtc.base;

public class StreamSourceInfo {

    public enum VideoSourceInfo {
        /**
         * The library also has screen-cast and mixed sources.
         */
        CAMERA("camera");

        public final String type;

        VideoSourceInfo(String type) {
            this.type = type;
        }
    }

    public final VideoSourceInfo videoSourceInfo;

    public StreamSourceInfo(VideoSourceInfo videoSourceInfo) {
        this.videoSourceInfo = videoSourceInfo;
    }
}
