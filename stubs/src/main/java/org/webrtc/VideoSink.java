// Stand-in for WebRTC (org.webrtc, Android library with native code): what a stream renders into.
package org.webrtc;

/**
 * Lacks WebRTC's onFrame(VideoFrame) method.
 */
public interface VideoSink {
}
