/*
 * A mutable holder for one session's identifiers, tokens, message-server addresses and int
 * switches. Callers fill it through setters and read it back through getters. No field is derived
 * from or checked against another, and the class declares no serialization support.
 */
package com.bokecc.sskt.base.bean;

/**
 * Holds the ids, token and message-server fields for a session. Every setter stores its value as
 * is.
 */
public class CCBaseBean {

    /**
     * All String fields read null until set, including liveId, whose accessors sit at the end of
     * the class.
     */
    private String userid;
    private String roomid;
    private String sessionid;
    private String liveId;
    /**
     * Kept apart from mqServerToken, so setting one never changes the other.
     */
    private String token;
    /**
     * Reads 0 until set, like showExit and cdnSwitch.
     */
    private int liveStatusAtJoin;
    private int showExit ;
    /**
     * The raw JSON text, kept unparsed.
     */
    private String baseJson;

    /**
     * These three server fields are independent, so setting one does not change the others.
     */
    private String mqServer;
    private String mqServerToken;

    private String newMqServer;
    private int cdnSwitch;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLiveStatusAtJoin() {
        return liveStatusAtJoin;
    }

    public void setLiveStatusAtJoin(int liveStatusAtJoin) {
        this.liveStatusAtJoin = liveStatusAtJoin;
    }

    public String getBaseJson() {
        return baseJson;
    }

    public void setBaseJson(String baseJson){
        this.baseJson = baseJson;
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit){
        this.showExit = showExit;
    }

    public void setMqServer(String mqServer){ this.mqServer = mqServer;}
    public String getMqServer(){return mqServer;}

    /**
     * The parameter is named token, but it writes only mqServerToken and leaves the session token
     * field as it was.
     */
    public void setMqServerToken(String token){ this.mqServerToken = token;}
    public String getMqServerToken(){return mqServerToken;}

    public void setNewMqServer(String mServer){ this.newMqServer = mServer;}
    public String getNewMqServer(){return newMqServer;}

    /**
     * The setter is spelled setCdnSwitcht while the getter is getCdnSwitch, so callers must use
     * this exact name to set the value.
     */
    public void setCdnSwitcht(int cdnSwitch){ this.cdnSwitch = cdnSwitch;}
    public int getCdnSwitch(){return cdnSwitch;}

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }
}
