/*
 * Wraps a WebRTC Stream together with the user it belongs to, flags for audio, video, screen and
 * black streams, and a stream type. setStream stores the stream and derives streamType from its
 * runtime class. The attach, detach, enable and disable methods pass through to the wrapped stream
 * and do nothing when no stream is set. The renderer variants of attach and detach rethrow any
 * failure as StreamException. getStreamId falls back to the stored user id when there is no
 * stream.
 */
package com.bokecc.sskt.base.bean;

import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.conference.RemoteMixedStream;
import com.intel.webrtc.conference.RemoteStream;

import java.util.HashMap;

/**
 * 流对象
 */

public class CCStream {


    /**
     * Takes one of LOCAL, REMOTE_NORMAL or REMOTE_MIX and is assigned only in setStream. It
     * defaults to 0, which equals LOCAL, so a CCStream whose stream was never set reports LOCAL.
     */
    private int streamType;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean hasImprove = false;
    private boolean remoteIsLocal = false;
    /**
     * Stored flag only; nothing in this class reads it to change behaviour.
     */
    private boolean blackStream = false;
    private boolean screenStream = false;

    public boolean isScreenStream() {
        return screenStream;
    }

    public void setScreenStream(boolean screenStream) {
        this.screenStream = screenStream;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * May be null. Every forwarding method checks for null first and then returns without doing
     * anything.
     */
    private Stream stream;
    @Nullable
    private String userId;
    private String userName;
    private HashMap<String, String> attributes = null;
    private int template = 0;
    private SurfaceView surfaceView;
    /**
     * Read and written through getUserInfo and setUserInfo.
     */
    private int uid = 0;

    public boolean isBlackStream() {
        return blackStream;
    }

    public void setBlackStream(boolean blackStream) {
        this.blackStream = blackStream;
    }

    public static final int LOCAL = 0;
    public static final int REMOTE_NORMAL = 1;

    public static final int REMOTE_MIX = 2;

    public void setUserid(String userid) {
        this.userId = userid;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }


    public boolean getHasImprove() {
        return hasImprove;
    }

    public void setHasImprove(boolean hasImprove) {
        this.hasImprove = hasImprove;
    }


    public void setTemplate(int template) {
        this.template = template;
    }

    public int getTemplate() {
        return template;
    }

    /**
     * The instanceof checks run in order and the first match wins. A null stream, or a stream of
     * any other class, leaves streamType at its previous value, not reset to a default.
     */
    public void setStream(Stream stream) {
        this.stream = stream;
        if (stream instanceof LocalStream) {
            streamType = LOCAL;
        } else if (stream instanceof RemoteStream) {
            streamType = REMOTE_NORMAL;
        } else if (stream instanceof RemoteMixedStream) {
            streamType = REMOTE_MIX;
        }
    }

    public boolean isRemoteIsLocal() {
        return remoteIsLocal;
    }

    public void setRemoteIsLocal(boolean remoteIsLocal) {
        this.remoteIsLocal = remoteIsLocal;
    }

    public Stream getStream() {
        return stream;
    }

    public String getUserid() {
        return userId;
    }

    /**
     * Only the message of the caught exception goes into the StreamException; the original
     * exception is not attached as its cause.
     */
    public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (stream == null) {
            return;
        }
        try {
            stream.attach(surfaceRenderer);
        } catch (Exception e) {
            throw new StreamException(e.getMessage());
        }
    }

    public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (stream == null) {
            return;
        }
        try {
            stream.detach(surfaceRenderer);
        } catch (Exception e) {
            throw new StreamException(e.getMessage());
        }
    }

    /**
     * Unlike the renderer variant, this one does not catch and wrap exceptions.
     */
    public void detach() {
        if (stream == null) {
            return;
        }
        stream.detach();
    }

    /**
     * Returns the flag set through setHasAudio; the wrapped stream is not queried. hasVideo works
     * the same way.
     */
    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void disableVideo() {
        if (stream == null) {
            return;
        }
        stream.disableVideo();
    }

    public void disableAudio() {
        if (stream == null) {
            return;
        }
        stream.disableAudio();
    }

    public void enableVideo() {
        if (stream == null) {
            return;
        }
        stream.enableVideo();
    }

    public void enableAudio() {
        if (stream == null) {
            return;
        }
        stream.enableAudio();
    }

    /**
     * Prefers the stream's own id. For example, with no stream and userId "u1" this returns "u1".
     * With neither set it returns null.
     */
    public String getStreamId() {
        if (stream != null) {
            return stream.id();
        }
        return userId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public int getUserInfo() {
        return uid;
    }

    public void setUserInfo(int uid) {
        this.uid = uid;
    }

}
