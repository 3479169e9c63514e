/*
 * Carries the state of one interactive session: connection addresses, user and room identity,
 * media and mic-link settings, tokens and several int switches. Callers fill it through setters
 * and read it through getters, and no method derives one field from another. Java serialization
 * writes every non-transient field by default. The two transient JSONObject fields travel as JSON
 * text through writeObject and readObject, which must stay in step with each other.
 */
package com.bokecc.sskt.base.bean;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the connection, user, room, media and streaming settings for an interactive session. Every
 * setter stores its argument as is, with no checks or copies.
 */
public class CCInteractBean implements Serializable {
    /**
     * Each String field here reads null until its setter runs. Only reportLiveId is given a
     * starting value.
     */
    private String chatURL;//连接地址
    private String docServer;//文档地址
    private String pushUrl;

    private String liveToken;
    /**
     * Starts at 0, and the setter takes any int, so callers decide what each status value means.
     */
    private int liveStatus;
    /**
     * May be null. The getter and setter carry the same annotation, so callers must handle a null
     * value.
     */
    @Nullable
    private String liveTime;



    private String userName ;
    private String userId;
    private String userRole;
    private String userSessionId;

    /**
     * Both times are longs that read 0 until set. Nothing here keeps lastTime at or after
     * startTime.
     */
    private long startTime;
    private long lastTime;

    /**
     * UserSetting, Room and SpeakRotate are stored by reference. Each one is null until its setter
     * is called.
     */
    private UserSetting userSetting;
    /**
     * defaultWriteObject writes the stored UserSetting, Room and SpeakRotate too. Serialization
     * throws NotSerializableException if the class of any of these stored objects isn't
     * Serializable.
     */
    private Room room;

    /**
     * Both modes are plain ints with no range check, so any value a caller sets comes back
     * unchanged.
     */
    private int mediaMode;
    private int lianmaiMode;//连麦模式

    /**
     * Bitrates are stored unchecked, and nothing here compares them with bitrateLimit or clamps
     * them to it.
     */
    private int talkerBitrate;
    private int presenterBitrate;

    private String followId;
//演讲者最大连麦人数限制
    private int roomMaxMaiCount;
//连麦总数
    private int vunionCount;
//是否允许聊天
    private boolean allowChat;
    private int template;
//是否加锁
    private boolean lock = false;
//是否允许全体开麦
    private boolean allAllowAudio = true;

    /**
     * hasMedia, hasAudioMedia and hasVideoMedia are separate flags. Setting one never updates the
     * others, and hasMedia() reflects only setHasMedia.
     */
    private boolean hasMedia = false;
//是否有音频媒体
    private boolean hasAudioMedia;

    /**
     * The explicit false matches the default, so hasMedia, hasAudioMedia and hasVideoMedia all
     * read false on a new instance.
     */
    private boolean hasVideoMedia = false;

    /**
     * The JSON objects are stored by reference, so changes made elsewhere show through getAudio
     * and getVideo. JSONObject isn't Serializable, so they are written as their JSON text.
     */
    private transient JSONObject audio;

    private transient JSONObject video;

    private SpeakRotate speakRotate;
//是否展示退出
    private int showExit;
//画质选择
    private String videZoom;
//保存areacode
    private String areaCode;
//保存isp
    private String isp;
//是否支持直播助手
    private int assistantSwitch;

    private int manualRecord;

    // 录制视频
    private String videoId;
    private int mediaType;

    private String warmVideoUrl;//暖场视频

    /**
     * mqServerToken and newMqServer have fields of the same names in CCBaseBean, but nothing here
     * copies values between the two classes.
     */
    private String mqServerToken;

    private String newMqServer;

    private String liveId;  //直播id

    /**
     * Starts non-null, unlike liveId, so getReportLiveId returns null only if null is set
     * explicitly.
     */
    private String reportLiveId = "";
    //互动id
    private String mediaId;
    private String otherToken;
    //双技术状态
    private int doubleTechSwitch;
    private String techRoomId;
    //码率限制
    private int bitrateLimit;

    private int talkerOpenAudio;

    //登录平台标识
    private int platform = 0;
    /**
     * agoAppId, agoToken, aid and agoRtmpCdn are set and read independently, and none is checked
     * against the others.
     */
    private String agoAppId;
    private String agoToken;
    private int aid;
    private String agoRtmpCdn;


    public String getChatURL() {
        return chatURL;
    }

    public void setChatURL(String chatURL) {
        this.chatURL = chatURL;
    }

    public String getDocServer() {
        return docServer;
    }

    public void setDocServer(String docServer) {
        this.docServer = docServer;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getLiveToken() {
        return liveToken;
    }

    public void setLiveToken(String liveToken) {
        this.liveToken = liveToken;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;

    }
    @Nullable
    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(@Nullable String liveTime) {
        this.liveTime = liveTime;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(UserSetting userSetting) {
        this.userSetting = userSetting;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getMediaMode() {
        return mediaMode;
    }

    public void setMediaMode(int mediaMode) {
        this.mediaMode = mediaMode;
    }

    public int getLianmaiMode() {
        return lianmaiMode;
    }

    public void setLianmaiMode(int lianmaiMode) {
        this.lianmaiMode = lianmaiMode;
    }

    public int getTalkerBitrate() {
        return talkerBitrate;
    }

    public void setTalkerBitrate(int talkerBitrate) {
        this.talkerBitrate = talkerBitrate;
    }

    public int getPresenterBitrate() {
        return presenterBitrate;
    }

    public void setPresenterBitrate(int presenterBitrate) {
        this.presenterBitrate = presenterBitrate;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public String getFollowId() {
        return followId;
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    public int getRoomMaxMaiCount() {
        return roomMaxMaiCount;
    }

    public void setRoomMaxMaiCount(int roomMaxMaiCount) {
        this.roomMaxMaiCount = roomMaxMaiCount;
    }

    public int getVunionCount() {
        return vunionCount;
    }

    public void setVunionCount(int vunionCount) {
        this.vunionCount = vunionCount;
    }

    /**
     * The getter and setter for allowChat use the spelling Aollow, and no isAllowChat or
     * setAllowChat exists, so callers must use these names.
     */
    public boolean isAollowChat() {
        return allowChat;
    }

    public void setAollowChat(boolean allowChat) {
        this.allowChat = allowChat;
    }

    /**
     * Reads false until setLock(true) is called, since the field starts false.
     */
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * Unlike the other booleans, this one starts true, so a fresh instance reports true until
     * setAllAllowAudio(false) is called.
     */
    public boolean isAllAllowAudio() {
        return allAllowAudio;
    }

    public void setAllAllowAudio(boolean allAllowAudio) {
        this.allAllowAudio = allAllowAudio;
    }

    public SpeakRotate getSpeakRotate() {
        return speakRotate;
    }

    public void setSpeakRotate(SpeakRotate speakRotate) {
        this.speakRotate = speakRotate;
    }

    /**
     * Returns only what setHasMedia stored. It is not derived from the audio or video flags.
     */
    public boolean hasMedia() {
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    public JSONObject getAudio() {
        return audio;
    }

    public void setAudio(JSONObject audio) {
        this.audio = audio;
    }

    public JSONObject getVideo() {
        return video;
    }

    public void setVideo(JSONObject video) {
        this.video = video;
    }

    /**
     * Calls defaultWriteObject first, then writes audio, then video, because readObject reads them
     * back in exactly that order. A null object is written as a null reference, not text. For
     * example, audio holding {"k":1} is written as the string {"k":1}, and a null video is written
     * as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(audio == null ? null : audio.toString());
        out.writeObject(video == null ? null : video.toString());
    }

    /**
     * Mirrors writeObject: it restores the non-transient fields, then reads the audio text and the
     * video text in that order and parses each one. Text that won't parse raises JSONException,
     * which is rethrown as InvalidObjectException, an IOException. Deserialization then fails as a
     * whole instead of returning a half-built object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Both strings are read before any parsing, so this object's data is fully consumed from
        // the stream even if parsing later fails. The cast throws ClassCastException if the stream
        // holds anything other than a String or null.
        String audioJson = (String) in.readObject(), videoJson = (String) in.readObject();
        try {
            // A null string restores a null field, which matches what writeObject wrote for a null
            // object.
            audio = audioJson == null ? null : new JSONObject(audioJson);
            video = videoJson == null ? null : new JSONObject(videoJson);
        } catch (JSONException e) {
            // Only the message is passed on, and the JSONException is not attached as the cause.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit) {
        this.showExit = showExit;
    }

    public String getVideZoom() {
        return videZoom;
    }

    public void setVideZoom(String videZoom) {
        this.videZoom = videZoom;
    }

    public void setAreaCode(String code){ areaCode = code;}
    public String getAreaCode(){return areaCode;}

    public void setIsp(String isp){this.isp = isp;}
    public String getIsp(){return isp;}

    public void setAssistantSwitch(int assistantSwitch){this.assistantSwitch = assistantSwitch;}
    public int getAssistantSwitch(){return assistantSwitch;}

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

    public void setManualRecord(int manualRecord) {
        this.manualRecord = manualRecord;
    }

    public int getManualRecord() {
        return manualRecord;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int media_type) {
        this.mediaType = media_type;
    }

    public String getWarmVideoUrl() {
        return warmVideoUrl;
    }

    public void setWarmVideoUrl(String mWarmVideoUrl) {
        this.warmVideoUrl = mWarmVideoUrl;
    }

    public void setMqServerToken(String token){ this.mqServerToken = token;}
    public String getMqServerToken(){return mqServerToken;}

    public void setNewMqServer(String mServer){ this.newMqServer = mServer;}
    public String getNewMqServer(){return newMqServer;}

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getReportLiveId() {
        return reportLiveId;
    }

    public void setReportLiveId(String reportLiveId) {
        this.reportLiveId = reportLiveId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mMediaId) {
        this.mediaId = mMediaId;
    }

    public String getOtherToken() {
        return otherToken;
    }

    public void setOtherToken(String mOtherToken) {
        this.otherToken = mOtherToken;
    }

    public int getDoubleTechSwitch() {
        return doubleTechSwitch;
    }

    /**
     * Stored next to techRoomId but independent of it, so setting the switch neither sets nor
     * clears the room id.
     */
    public void setDoubleTechSwitch(int doubleTechSwitch) {
        this.doubleTechSwitch = doubleTechSwitch;
    }

    public void setTechRoomId(String techRoomId) {
        this.techRoomId = techRoomId;
    }

    public String getTechRoomId() {
        return techRoomId;
    }

    public int getBitrateLimit(){return bitrateLimit;};

    public void setBitrateLimit(int mBitrateLimit){ this.bitrateLimit = mBitrateLimit;};

    public int getTalkerOpenAudio(){return talkerOpenAudio;};

    public void setTalkerOpenAudio(int mTalkerOpenAudio){ this.talkerOpenAudio = mTalkerOpenAudio;};

    /**
     * The explicit 0 initializer matches the int default, so a new instance and one never set both
     * read 0.
     */
    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int mPlatform) {
        this.platform = mPlatform;
    }
    public String getAgoAppId() {
        return agoAppId;
    }

    public void setAgoAppId(String mAgoAppId) {
        this.agoAppId = mAgoAppId;
    }

    public String getAgoToken() {
        return agoToken;
    }

    public void setAgoToken(String mAgoToken) {
        this.agoToken = mAgoToken;
    }

    /**
     * aid is an int while the other ago fields are Strings, and it reads 0 until set.
     */
    public int getAid() {
        return aid;
    }

    public void setAid(int mAid) {
        this.aid = mAid;
    }

    public String getAgoRtmpCdn() {
        return agoRtmpCdn;
    }

    /**
     * Stored without any format check, like the other address fields in this class.
     */
    public void setAgoRtmpCdn(String mAgoRtmpCdn) {
        this.agoRtmpCdn = mAgoRtmpCdn;
    }
}
