/*
 * Couples a user's id, role, name and permission flags with the CCStream shown for that user.
 * attach and detach pass through to the CCStream and return quietly when none is set, letting its
 * StreamException propagate. With no stream set, isLocalCameraStream reports true while
 * getStreamId returns null.
 */
package com.bokecc.sskt.base.bean;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;

/**
 * 用户UI类
 */

public class SubscribeRemoteStream {

    private String userId;
    private int userRole;
    private String userName;
    /**
     * May be null, and may hold a CCStream of any type, including LOCAL, as isLocalCameraStream
     * checks.
     */
    private CCStream remoteStream;
    /**
     * These permission flags are only stored here and do not gate attach or detach.
     */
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

    public void setRemoteStream(CCStream remoteStream) {
        this.remoteStream = remoteStream;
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

    public void setSetupTeacher(boolean allowSetupTeacher) {
        this.setupTeacher = allowSetupTeacher;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (this.remoteStream == null)
            return;
        remoteStream.attach(surfaceRenderer);
    }

    public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (this.remoteStream == null)
            return;
        remoteStream.detach(surfaceRenderer);
    }

    /**
     * Declares StreamException, so callers must handle it even though CCStream.detach() itself
     * throws no checked exception.
     */
    public void detach() throws StreamException {
        if (this.remoteStream == null)
            return;
        remoteStream.detach();
    }

    /**
     * True when no stream is set or its type is LOCAL. Because CCStream's type defaults to LOCAL,
     * a CCStream that never received a stream also counts as local here.
     */
    public boolean isLocalCameraStream() {
        return remoteStream==null||remoteStream.getStreamType() == CCStream.LOCAL;
    }

    /**
     * Returns null without a stream. Otherwise it returns CCStream.getStreamId, which can itself
     * fall back to that CCStream's user id.
     */
    public String getStreamId(){
        if(remoteStream == null){
            return null;
        }
        return remoteStream.getStreamId();
    }

}
