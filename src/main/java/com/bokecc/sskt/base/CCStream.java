/*
 * Wraps a WebRTC Stream together with the owning user's id and name, media flags and string
 * attributes, and forwards rendering and enable/disable calls to it. streamType separates local
 * streams (LOCAL) from plain remote (REMOTE_NORMAL) and mixed remote ones (REMOTE_MIX). The
 * wrapped stream must be non-null before any delegating method runs. Only attach and detach with a
 * renderer turn failures into StreamException.
 */
package com.bokecc.sskt.base;

import android.support.annotation.Nullable;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.intel.webrtc.base.Stream;

import java.util.HashMap;

public class CCStream {
    public static final int LOCAL = 0;
    public static final int REMOTE_NORMAL = 1;
    /**
     * mix stream
     */
    public static final int REMOTE_MIX = 2;
    private boolean hasImprove = false;
    private Stream stream;
    private int streamType;
    private boolean remoteIsLocal = false;
    private boolean blackStream = false;

    public boolean isScreenStream() {
        return screenStream;
    }

    public void setScreenStream(boolean screenStream) {
        this.screenStream = screenStream;
    }

    private boolean screenStream = false;
    @Nullable
    private String userId;
    private String userName;
    private boolean hasAudio;
    private boolean hasVideo;
    /**
     * Starts as null and is only replaced as a whole by setAttributes, which keeps the caller's
     * map rather than a copy.
     */
    private HashMap<String, String> attributes = null;

    public boolean isBlackStream() {
        return blackStream;
    }

    public void setBlackStream(boolean blackStream) {
        this.blackStream = blackStream;
    }

    public boolean getHasImprove() {
        return hasImprove;
    }

    public void setHasImprove(boolean hasImprove) {
        this.hasImprove = hasImprove;
    }

    public boolean isRemoteIsLocal() {
        return remoteIsLocal;
    }

    public Stream getStream() {
        return stream;
    }

    public String getUserid() {
        return userId;
    }

    /**
     * Any exception from the stream, including the NullPointerException from a null stream, is
     * rethrown as a StreamException carrying only the message, so the original type and stack are
     * lost.
     */
    public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        try {
            stream.attach(surfaceRenderer);
        } catch (Exception e) {
            throw new StreamException(e.getMessage());
        }
    }

    public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        try {
            stream.detach(surfaceRenderer);
        } catch (Exception e) {
            throw new StreamException(e.getMessage());
        }
    }

    /**
     * Unlike the renderer overload, this one lets exceptions from the stream propagate unwrapped.
     */
    public void detach() {
        stream.detach();
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void disableVideo() {
        stream.disableVideo();
    }

    public void disableAudio() {
        stream.disableAudio();
    }

    public void enableVideo() {
        stream.enableVideo();
    }

    public void enableAudio() {
        stream.enableAudio();
    }

    /**
     * Reads the id from the wrapped stream on each call rather than storing it.
     */
    public String getStreamId() {
        return stream.id();
    }

    public int getStreamType() {
        return streamType;
    }

    public String getUserName() {
        return userName;
    }


    public void setUserName(String name) {
        this.userName = name;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }
}
