// Stand-in for the third-party RTC engine SDK (io.agora.rtc), an AAR with native libraries that talks to its cloud: video encoder settings.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
}
