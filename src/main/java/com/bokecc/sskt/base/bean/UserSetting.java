/*
 * A serializable set of permissions for chat, video, audio, drawing, hand-up and setup-teacher. By
 * default chat, video and audio are allowed and the other three are off. The no-arg constructor
 * keeps those defaults. The three-argument one overrides chat, video and audio, and the
 * five-argument one also sets draw and setupTeacher. handUp changes only through its setter.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

public class UserSetting implements Serializable {

    private boolean allowChat = true;
    /**
     * Declared volatile, so a write from one thread becomes visible to readers on other threads.
     * The other fields here are not volatile.
     */
    private volatile boolean allowVideo = true;
    private boolean allowAudio = true;
    private boolean allowDraw = false;
    private boolean handUp = false;
    private boolean setupTeacher = false;

    public UserSetting() {
    }

    /**
     * allowDraw, setupTeacher and handUp keep their false defaults with this constructor.
     */
    public UserSetting(boolean isAllowChat, boolean isAllowVideo, boolean isAllowAudio) {
        this.allowChat = isAllowChat;
        this.allowVideo = isAllowVideo;
        this.allowAudio = isAllowAudio;
    }

    public UserSetting(boolean isAllowChat, boolean isAllowVideo, boolean isAllowAudio, boolean isAllowDraw, boolean isSetupTeacher) {
        this.allowChat = isAllowChat;
        this.allowVideo = isAllowVideo;
        this.allowAudio = isAllowAudio;
        this.allowDraw = isAllowDraw;
        this.setupTeacher = isSetupTeacher;
    }

    public boolean isAllowChat() {
        return allowChat;
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public boolean isAllowAudio() {
        return allowAudio;
    }

    public void setAllowAudio(boolean allowAudio) {
        this.allowAudio = allowAudio;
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

    public boolean isHandUp() {
        return handUp;
    }

    public void setHandUp(boolean handUp) {
        this.handUp = handUp;
    }
}
