/*
 * Collects one session's values in a mutable object: name and description, chat and document
 * server strings, a push URL, a live id, an int liveLast, a start time string, an int status, the
 * user's name, id, role, session id and room id, a Room object, two media flags, and audio and
 * video settings held as org.json JSONObject values. Each accessor only reads or writes its own
 * field, and nothing is derived, validated or copied, so setters can be called in any order with
 * the same final state.
 */
package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

public class CCAuditBean {

    private String name;
    private String desc;
    private String chatServer;
    private String docServer;
    private String pushUrl;
    private String liveId;

    /**
     * Plain int with no unit or range enforced; setmLiveLast stores whatever it receives, and the
     * field reads 0 until set.
     */
    private int liveLast;

    /**
     * The start time is kept as the string supplied, not parsed.
     */
    private String liveStartTime;
    /**
     * Status code stored as an int without checking it against any set of values; it is 0 until
     * set.
     */
    private int liveStatus;

    private String userName ;
    private String userId;
    private String userRole;
    private String userSessionId;
    private String userRoomId;

    /**
     * Stored by reference, so getRoom returns the same instance that setRoom received, or null
     * before that call.
     */
    private Room room;


    /**
     * Both media flags are false until set: the video flag is initialised explicitly and the audio
     * flag by Java's default, with the same result.
     */
    private boolean hasAudioMedia;
    private boolean hasVideoMedia = false;

    /**
     * The JSONObject references are kept as passed, so a change made through one holder is seen by
     * the other; both are null until set.
     */
    private JSONObject audio;
    private JSONObject video;

    public boolean getHasAudioMedia() {
        return hasAudioMedia;
    }

    public void setHasAudioMedia(boolean hasAudioMedia) {
        this.hasAudioMedia = hasAudioMedia;
    }


    public boolean getHasVideoMedia() {
        return hasVideoMedia;
    }

    public void setHasVideoMedia(boolean hasVideoMedia) {
        this.hasVideoMedia = hasVideoMedia;
    }

    public JSONObject getAudio() {
        return audio;
    }

    public void setAudio(JSONObject mAudio) {
        this.audio = mAudio;
    }

    public JSONObject getVideo() {
        return video;
    }

    public void setVideo(JSONObject mVideo) {
        this.video = mVideo;
    }
    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }


    /**
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     *
     * @param desc
     * The desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     *
     * @return
     * The mChatServer
     */
    public String getmChatServer() {
        // Accessor names carry an m prefix that the fields lack; this getter reads chatServer, and
        // every getm and setm method here pairs with the unprefixed field the same way.
        return chatServer;
    }

    /**
     *
     * @param mChatServer
     * The mChatServer
     */
    public void setmChatServer(String mChatServer) {
        this.chatServer = mChatServer;
    }

    /**
     *
     * @return
     * The mDocServer
     */
    public String getmDocServer() {
        return docServer;
    }

    /**
     *
     * @param mDocServer
     * The mDocServer
     */
    public void setmDocServer(String mDocServer) {
        this.docServer = mDocServer;
    }

    /**
     *
     * @return
     * The mLiveId
     */
    public String getmLiveId() {
        return liveId;
    }

    /**
     *
     * @param mLiveId
     * The mLiveId
     */
    public void setmLiveId(String mLiveId) {
        this.liveId = mLiveId;
    }

    /**
     *
     * @return
     * The mLiveLast
     */
    public int getmLiveLast() {
        return liveLast;
    }

    /**
     *
     * @param mLiveLast
     * The mLiveLast
     */
    public void setmLiveLast(int mLiveLast) {
        this.liveLast = mLiveLast;
    }

    /**
     *
     * @return
     * The mLiveStartTime
     */
    public String getmLiveStartTime() {
        return liveStartTime;
    }

    /**
     *
     * @param mLiveStartTime
     * The mLiveStartTime
     */
    public void setmLiveStartTime(String mLiveStartTime) {
        this.liveStartTime = mLiveStartTime;
    }

    /**
     *
     * @return
     * The mLiveStatus
     */
    public int getmLiveStatus() {
        return liveStatus;
    }

    /**
     *
     * @param mLiveStatus
     * The mLiveStatus
     */
    public void setmLiveStatus(int mLiveStatus) {
        this.liveStatus = mLiveStatus;

    }

    /**
     * Reads pushUrl, which stays null until setmPushUrl is called.
     */
    public String getmPushUrl() {
        return pushUrl;
    }

    public void setmPushUrl(String mPushUrl) {
        this.pushUrl = mPushUrl;
    }
    /**
     * @return
     * The mUserName
     */
    public String getmUserName() {
        return userName;
    }

    /**
     *
     * @param mUserName
     * The mUserName
     */
    public void setmUserName(String mUserName) {
        this.userName = mUserName;
    }

    /**
     *
     * @return
     * The mUserId
     */
    public String getmUserId() {
        return userId;
    }

    /**
     *
     * @param mUserId
     * The mUserId
     */
    public void setmUserId(String mUserId) {
        this.userId = mUserId;
    }

    /**
     *
     * @return
     * The mUserRole
     */
    public String getmUserRole() {
        return userRole;
    }

    /**
     *
     * @param mUserRole
     * The mUserRole
     */
    public void setmUserRole(String mUserRole) {
        this.userRole = mUserRole;
    }

    public String getmUserSessionId() {
        return userSessionId;
    }

    /**
     * The session id is stored as given and is null until set.
     */
    public void setmUserSessionId(String mUserSessionId) {
        this.userSessionId = mUserSessionId;
    }

    /**
     *
     * @return
     * The mUserRoomId
     */
    public String getmUserRoomId() {
        return userRoomId;
    }

    /**
     * 
     * @param mUserRoomId
     * The mUserRoomId
     */
    public void setmUserRoomId(String mUserRoomId) {
        this.userRoomId = mUserRoomId;
    }



}
