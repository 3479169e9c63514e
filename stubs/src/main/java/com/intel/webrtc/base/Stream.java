// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: a media stream; it carries no media, so rendering and track switches do nothing.
package com.intel.webrtc.base;

import org.webrtc.VideoSink;

import java.util.HashMap;

public abstract class Stream {

    private final String id;
    private final boolean hasVideo;
    /** Frame size and rate of the video track; 0 without video. */
    public final int width, height, fps;
    protected HashMap<String, String> attributes;

    protected Stream(String id, boolean hasVideo, int width, int height, int fps) {
        this.id = id;
        this.hasVideo = hasVideo;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public String id() {
        return id;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void attach(VideoSink sink) {
    }

    public void detach(VideoSink sink) {
    }

    public void detach() {
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void enableAudio() {
    }

    public void disableAudio() {
    }
}
