// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: an external source of raw video frames.
package com.intel.webrtc.base;

import org.webrtc.VideoCapturer;

public interface VideoFrameGeneratorInterface {
    int getWidth();

    int getHeight();

    int getFps();

    byte[] generateNextFrame();

    VideoCapturer.ColorFormat getColorFormat();

    void dispose();
}
