/*
 * Pairs one remote user's details (id, role, name) with that user's CCStream. It also holds
 * per-user flags for audio, video, drawing, teacher setup and lock. The attach and detach methods
 * forward to the stream and throw StreamException when none is set. isLocalCameraStream and
 * getStreamId fall back to fixed answers instead of throwing.
 */
package com.bokecc.sskt.base;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;

public class SubscribeRemoteStream {
    private String userId;
    private int userRole;
    private String userName;
    private CCStream remoteStream;
    private boolean allowAudio;
    private boolean allowVideo;
    private boolean allowDraw;
    private boolean setupTeacher;
    private boolean lock;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public CCStream getRemoteStream() {
        return remoteStream;
    }

    public void setRemoteStream(CCStream mRemoteStream) {
        this.remoteStream = mRemoteStream;
    }

    public boolean isAllowAudio() {
        return allowAudio;
    }

    public void setAllowAudio(boolean allowAudio) {
        this.allowAudio = allowAudio;
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public boolean isAllowDraw() {
        return allowDraw;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public boolean isSetupTeacher() {
        return setupTeacher;
    }

    public void setSetupTeacher(boolean setupTeacher) {
        this.setupTeacher = setupTeacher;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * The null check turns a missing stream into a StreamException rather than a
     * NullPointerException; errors from the stream itself arrive already wrapped by CCStream.
     */
    public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (remoteStream == null) {
            throw new StreamException("mRemoteStream == null");
        }
        remoteStream.attach(surfaceRenderer);
    }

    public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (remoteStream == null) {
            throw new StreamException("mRemoteStream == null");
        }
        remoteStream.detach(surfaceRenderer);
    }

    /**
     * Like the other overloads this checks for a stream, but CCStream.detach() does not wrap its
     * own failures, so those propagate unchanged.
     */
    public void detach() throws StreamException {
        if (remoteStream == null) {
            throw new StreamException("mRemoteStream == null");
        }
        remoteStream.detach();
    }

    /**
     * Returns true both when no stream is set and when the stream type is LOCAL, so a user without
     * a stream counts as local.
     */
    public boolean isLocalCameraStream() {
        return remoteStream == null || remoteStream.getStreamType() == CCStream.LOCAL;
    }

    /**
     * A null result means no stream is set; otherwise the id is read from the wrapped stream.
     */
    public String getStreamId() {
        if (remoteStream == null) {
            return null;
        }
        return remoteStream.getStreamId();
    }
}
