// Stand-in for WebRTC (org.webrtc, Android library with native code): capturer type with the frame format of external sources.
package org.webrtc;

public interface VideoCapturer {

    enum ColorFormat {
        I420
    }
}
