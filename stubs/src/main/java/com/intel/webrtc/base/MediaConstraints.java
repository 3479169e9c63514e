// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: track settings.
package com.intel.webrtc.base;

public class MediaConstraints {

    public enum TrackKind {
        AUDIO, VIDEO
    }

    public static class AudioTrackConstraints {
        public boolean echoCancellation;
        public boolean extendedFilterEchoCancellation;
        public boolean delayAgnosticEchoCancellation;
    }

    public static class VideoTrackConstraints {

        public enum CameraFacing {
            FRONT, BACK
        }

        CameraFacing cameraFacing = CameraFacing.FRONT;
        int fps;
        int width;
        int height;

        /**
         * captureToTexture is ignored; the library stores it to choose texture capture.
         */
        public static VideoTrackConstraints create(boolean captureToTexture) {
            return new VideoTrackConstraints();
        }

        public VideoTrackConstraints setCameraFacing(CameraFacing cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public VideoTrackConstraints setFramerate(int fps) {
            this.fps = fps;
            return this;
        }

        public VideoTrackConstraints setResolution(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }
}
