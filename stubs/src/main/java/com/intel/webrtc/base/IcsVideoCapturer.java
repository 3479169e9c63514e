// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: a camera capturer without a camera.
package com.intel.webrtc.base;

import org.webrtc.CameraVideoCapturer;

public class IcsVideoCapturer {

    final MediaConstraints.VideoTrackConstraints constraints;
    private boolean front;

    public IcsVideoCapturer(MediaConstraints.VideoTrackConstraints constraints) {
        this.constraints = constraints;
        front = constraints.cameraFacing == MediaConstraints.VideoTrackConstraints.CameraFacing.FRONT;
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        front = !front;
        // Handler runs synchronously here, not later on WebRTC's camera thread.
        handler.onCameraSwitchDone(front);
    }

    public void stopCapture() {
    }

    public void dispose() {
    }
}
