/*
 * Turns JSON text from the classroom server and its socket events into the SDK's bean objects.
 * Server replies that carry a result field go through getJsonObj, which returns the parsed object
 * on OK and throws ApiException otherwise; the caller then reads the nested data object. Most
 * public parsers first pass the raw text to checkJsonAndLog, which rejects null or empty input and
 * can log it. Room-state parsers merge new data into earlier state: parseOnlineUserList takes the
 * previous user list to carry marks and link-mic history forward, and parseRoomContext and
 * parseSetting write into a CCInteractBean the caller already holds.
 */
package com.bokecc.sskt.base.util;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCAuditBean;
import com.bokecc.sskt.base.bean.CCCallBackLogin;
import com.bokecc.sskt.base.bean.CCCityInteractBean;
import com.bokecc.sskt.base.bean.CCCityListSet;
import com.bokecc.sskt.base.bean.CCCustomBean;
import com.bokecc.sskt.base.bean.CCDispatchBean;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCRtmpBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.Count;
import com.bokecc.sskt.base.bean.NamedInfo;
import com.bokecc.sskt.base.bean.NamedResult;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.bean.PingNetEntity;
import com.bokecc.sskt.base.bean.Room;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.RoomDomain;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.SpeakRotate;
import com.bokecc.sskt.base.bean.UserSetting;
import com.bokecc.sskt.base.bean.UserSettingResult;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only utility. The only class field is the constant TAG, so every call builds fresh
 * objects and keeps nothing between calls except what the caller passes back in, such as an old
 * user list or a CCInteractBean.
 */
public class ParseUtil {
    /**
     * Throwing here blocks instantiation even through reflection, not only through ordinary calls.
     */
    private ParseUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * Tag for the android.util.Log calls in this class; checkJsonAndLog logs under the tag its
     * caller passes instead.
     */
    private static final String TAG =  ParseUtil.class.getSimpleName() ;

    /**
     * Guard used by most parsers. Null or empty text fails with a JSONException naming the given
     * tag, before any JSONObject is built. The raw JSON is logged through LogUtil only when print
     * is true; callers handling login data or tokens pass false.
     */
    private static void checkJsonAndLog(String tag, String json, boolean print) throws JSONException {
        if(TextUtils.isEmpty(json)) {
            throw new JSONException("[ " + tag + " ] json data is empty");
        }

        if(print) {
            LogUtil.i(tag, json);
        }
    }

    /**
     * Unwraps a reply that carries a result field. "OK" returns the whole parsed object. "FAIL"
     * builds an ApiException from the first non-empty of errorMsg, string and reason, in that
     * order. If all three are empty, the message is the raw JSON text. For example,
     * {"result":"FAIL","reason":"x"} throws ApiException("x"). A reply with no result key fails
     * earlier with a JSONException from getString.
     */
    public static JSONObject getJsonObj(String str) throws JSONException, ApiException {
        if(TextUtils.isEmpty(str)) {
            throw new JSONException("[ " + str + " ] json data is empty");
        }

        JSONObject jsonObj = new JSONObject(str);
        String result = jsonObj.getString("result");

        // The string switch is case-sensitive, so a value such as "ok" or "Fail" falls to the
        // default branch and throws "unknown error".
        switch (result) {
            case "OK":
                return jsonObj;
            case "FAIL":
                String reason = jsonObj.optString("errorMsg");
                if(TextUtils.isEmpty(reason)) {
                    reason = jsonObj.optString("string");
                }

                if(TextUtils.isEmpty(reason)) {
                    reason = jsonObj.optString("reason");
                }

                throw new ApiException(TextUtils.isEmpty(reason) ? str : reason);
            default:
                throw new ApiException("unknown error");
        }
    }

    /**
     * Needs result OK plus data.sessionid. A missing level throws JSONException, and the raw text
     * is not logged.
     */
    public static String parseSessionid(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseDelResult", json, false);
        JSONObject  jsonObj = getJsonObj(json);
        JSONObject  dataObj = jsonObj.getJSONObject("data");
        return dataObj.getString("sessionid");
    }



    /**
     * Builds the full login bean from data. Most keys are guarded by isNull, so a key that is
     * absent or JSON null leaves the bean's own default untouched. The objects data, live, user,
     * warm_video and media, and the doc_server array, are read with get* calls, so a reply missing
     * any of them fails the whole parse with JSONException. Values that are not the expected JSON
     * type also throw.
     */
    public static CCInteractBean parseLogin(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseLogin", json, false);
        CCInteractBean ccInteractBean;

        JSONObject jsonObj = null;
        // The stack trace is printed and the same exception is rethrown, so callers still receive
        // the original JSONException or ApiException.
        try {
            jsonObj = getJsonObj(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        ccInteractBean = new CCInteractBean();
        // This Room gets its id from user.roomid and its name and description from data. It is
        // attached to the bean only at the end.
        Room room = new Room() ;
        JSONObject dataObj = jsonObj.getJSONObject("data");

        //聊天地址
        String chatURL = null;
        // Only the first chat server is used. If the array is present but empty, getString(0)
        // throws JSONException.
        if (!dataObj.isNull("chart_server")) {
            chatURL = dataObj.getJSONArray("chart_server").getString(0);
            ccInteractBean.setChatURL(chatURL);
        }

        //是否显示退出界面
        int show_exit = 0;
        if(!dataObj.isNull("show_exit")){
            show_exit = dataObj.getInt("show_exit") ;
            ccInteractBean.setShowExit(show_exit);
        }

        //是否使用助手端
        int assistant_switch = 1 ;
        if(!dataObj.isNull("assist_switch")){
            assistant_switch = dataObj.getInt("assist_switch") ;
            ccInteractBean.setAssistantSwitch(assistant_switch);
        }

        // 是否手动录制
        int manual_record = 1 ;
        if(!dataObj.isNull("manual_record")){
            manual_record = dataObj.getInt("manual_record") ;
            ccInteractBean.setManualRecord(manual_record);
        }

        //是否双技术
        if(!dataObj.isNull("double_tech_switch")){
            int double_tech_switch = dataObj.getInt("double_tech_switch") ;
            ccInteractBean.setDoubleTechSwitch(double_tech_switch);
        }

        //码率限制
        if (!dataObj.isNull("bitrate_limit")) {
            int bitrate_limit = dataObj.getInt("bitrate_limit");
            ccInteractBean.setBitrateLimit(bitrate_limit);
        }
        // Stored as a string, whatever JSON type the server sends.
        if (!dataObj.isNull("tech_roomid")) {
            String tech_roomid = dataObj.getString("tech_roomid");
            ccInteractBean.setTechRoomId(tech_roomid);
        }

        if(!dataObj.isNull("talker_audio")){
            int talkerCanUseAudio = dataObj.getInt("talker_audio") ;
            ccInteractBean.setTalkerOpenAudio(talkerCanUseAudio);
        }

        //文档地址
        JSONArray docArrs = dataObj.getJSONArray("doc_server");
        //推流地址
        String rtspurl = dataObj.optString("rtspurl");
        // optString returns "" when rtspurl is absent, so a missing or empty value gets the fixed
        // default push URL.
        if(TextUtils.isEmpty(rtspurl)) {
            rtspurl = "rtmp://push.stream.example/origin/";
        }

        //文档地址
        String docServer = null;
        // Uses the first doc server, or the fixed default when the array is empty. Example: []
        // gives the default, and ["a","b"] gives "a". A missing doc_server key has already thrown
        // at the getJSONArray call above.
        if(docArrs.length() > 0) {
            docServer = dataObj.getJSONArray("doc_server").getString(0);
        } else {
            docServer = "https://docs.stream.example/";
        }

        //是否允许音频
        if (!dataObj.isNull("allow_audio")) {
            boolean allow_audio = dataObj.getBoolean("allow_audio");
            ccInteractBean.setAllAllowAudio(allow_audio);
        }

        //room_timer
        if (!dataObj.isNull("room_timer")) {
            // If room_timer is present but not an object, optJSONObject returns null, so start
            // time 0 and last time -1 are stored. If it is an object, both start_time and last are
            // required.
            JSONObject roomTimerObj = dataObj.optJSONObject("room_timer");
            long roomLast = -1;
            long roomStartTime = 0;
            if(roomTimerObj != null) {
                roomLast = roomTimerObj.getLong("last");
                roomStartTime = roomTimerObj.getLong("start_time");
            }
            ccInteractBean.setStartTime(roomStartTime);
            ccInteractBean.setLastTime(roomLast);
        }

        //服务平台
        if (!dataObj.isNull("service_platform")) {
            int platform = dataObj.getInt("service_platform");
            ccInteractBean.setPlatform(platform);
        }

        if (!dataObj.isNull("ago_rtmp_cdn")) {
            String ago_rtmp_cdn = dataObj.getString("ago_rtmp_cdn");
            ccInteractBean.setAgoRtmpCdn(ago_rtmp_cdn);
        }

        // live is required. Every field read from it below is optional.
        JSONObject liveObj = dataObj.getJSONObject("live");

        //直播token
        if (!liveObj.isNull("atlas_token")) {
            String atlas_token = liveObj.getString("atlas_token");
            ccInteractBean.setLiveToken(atlas_token);
        }

        if (!liveObj.isNull("ago_token")) {
            String ago_token = liveObj.getString("ago_token");
            ccInteractBean.setAgoToken(ago_token);
        }

        if (!liveObj.isNull("ago_appid")) {
            String ago_appid = liveObj.getString("ago_appid");
            ccInteractBean.setAgoAppId(ago_appid);
        }

        //直播状态
        if (!liveObj.isNull("status")) {
            int liveStatus = liveObj.getInt("status");
            ccInteractBean.setLiveStatus(liveStatus);
        }

        //开始时间
        if (!liveObj.isNull("startTime")) {
            // Kept as a string. optString turns a numeric timestamp into its text form.
            String liveStartTime = liveObj.optString("startTime");
            ccInteractBean.setLiveTime(liveStartTime);
        }

        //地区码
        if (!liveObj.isNull("area_code")) {
            String areaCode = liveObj.getString("area_code");
            ccInteractBean.setAreaCode(areaCode);
        }

        //isp
        if (!liveObj.isNull("isp")) {
            String isp = liveObj.getString("isp");
            ccInteractBean.setIsp(isp);
        }

        //直播id
        if (!liveObj.isNull("id")) {
            String liveId = liveObj.getString("id");
            ccInteractBean.setLiveId(liveId);
        }

        // The parent token goes into the bean's "other" token slot.
        if (!liveObj.isNull("atlas_token_parent")) {
            String atlas_token_parent = liveObj.getString("atlas_token_parent");
            ccInteractBean.setOtherToken(atlas_token_parent);
        }


        // user is required. Each field read from it is optional.
        JSONObject userObj = dataObj.getJSONObject("user");

        //用户名
        if (!userObj.isNull("name")) {
            String username = userObj.getString("name");
            ccInteractBean.setUserName(username);
        }

        //用户id
        if (!userObj.isNull("id")) {
            String userId = userObj.getString("id");
            ccInteractBean.setUserId(userId);
        }

        //用户aid
        if (!userObj.isNull("uid")) {
            // uid is read as text and converted with Integer.valueOf. Example: "12" stores 12. A
            // non-numeric value throws NumberFormatException, which this method does not catch.
            String aid = userObj.getString("uid");
            ccInteractBean.setAid(Integer.valueOf(aid));
        }

        //用户角色
        if (!userObj.isNull("role")) {
            String userRole = userObj.getString("role");
            ccInteractBean.setUserRole(userRole);
        }

        //用户sid
        if (!userObj.isNull("sessionid")) {
            String userSessionId = userObj.getString("sessionid");
            ccInteractBean.setUserSessionId(userSessionId);
        }

        //房间id
        if (!userObj.isNull("roomid")) {
            // The room id comes from the user object, not from data.
            String userRoomId = userObj.getString("roomid");
            room.setRoomId(userRoomId);
        }

        //video_zoom
        if (!dataObj.isNull("video_zoom")) {
            String videoControl = dataObj.getString("video_zoom");
            ccInteractBean.setVideZoom(videoControl);
        }

        // warm_video must exist as an object, even though it may be empty. Video id and media type
        // are set only when video_id is present.
        JSONObject warmVideoObj = dataObj.getJSONObject("warm_video");

        //视频id
        if (!warmVideoObj.isNull("video_id")) {
            String videoId = warmVideoObj.getString("video_id");
            // Media type defaults to 1 when warm_video has a video_id but no media_type.
            int media_type = 1 ;
            if (!warmVideoObj.isNull("media_type")) {
                media_type = warmVideoObj.getInt("media_type");
            }
            ccInteractBean.setVideoId(videoId);
            ccInteractBean.setMediaType(media_type);
        }

        //轮播
        JSONObject speakRotateObj = dataObj.optJSONObject("speak_rotate");
        // speak_rotate comes from optJSONObject, so it is skipped when it is absent or not an
        // object. Inside it, each of amount, period and status is set only when present.
        if(speakRotateObj != null) {
            SpeakRotate speakRotate = new SpeakRotate() ;
            if (!speakRotateObj.isNull("amount")) {
                speakRotate.setAmount(speakRotateObj.getInt("amount"));
            }
            if (!speakRotateObj.isNull("period")) {
                speakRotate.setPeriod(speakRotateObj.getInt("period"));
            }
            if (!speakRotateObj.isNull("status")) {
                speakRotate.setStatus(speakRotateObj.getInt("status"));
            }
            ccInteractBean.setSpeakRotate(speakRotate);
        }
        //talker码率
        if (!dataObj.isNull("talker_bitrate")) {
            int talkerBitrate = dataObj.getInt("talker_bitrate");
            ccInteractBean.setTalkerBitrate(talkerBitrate);
        }
        //presenter码率
        if (!dataObj.isNull("publisher_bitrate")) {
            int publisherBitrate = dataObj.getInt("publisher_bitrate");
            ccInteractBean.setPresenterBitrate(publisherBitrate);
        }
        //房间名字
        if (!dataObj.isNull("name")) {
            String roomName = dataObj.getString("name");
            room.setRoomName(roomName);
        }
        //房间描述
        if (!dataObj.isNull("desc")) {
            String roomDesc = dataObj.getString("desc");
            room.setRoomDesc(roomDesc);
        }
        if (!dataObj.isNull("video_mode")) {
            int mediaMode = dataObj.getInt("video_mode");
            // Server code 2 means audio only. Every other value, including 1, maps to both audio
            // and video.
            mediaMode = mediaMode == 2 ? CCAtlasClient.MEDIA_MODE_AUDIO : CCAtlasClient.MEDIA_MODE_BOTH;
            ccInteractBean.setMediaMode(mediaMode);
        }
        //房间最大数
        if (!dataObj.isNull("max_streams")) {
            int roomMaxMaiCount = dataObj.getInt("max_streams");
            ccInteractBean.setRoomMaxMaiCount(roomMaxMaiCount);
        }
        //最大用户数
        if (!dataObj.isNull("max_users")) {
            int vunionCount = dataObj.getInt("max_users");
            ccInteractBean.setVunionCount(vunionCount);
        }
        //关注Id
        String followId = "";
        if (!dataObj.isNull("is_follow")) {
            followId = dataObj.getString("is_follow");
            ccInteractBean.setFollowId(followId);
        }
        //全体禁言
        boolean allowChat = true;
        if (!dataObj.isNull("allow_chat")) {
            allowChat = dataObj.getBoolean("allow_chat");
            ccInteractBean.setAollowChat(allowChat);
        }
        //当前模式
        int lianmaiMode = 1;
        if (!dataObj.isNull("class_type")) {
            lianmaiMode = dataObj.getInt("class_type");
            // Maps the server's class type to a link-mic mode. 2 gives FREE, 3 gives AUTO, and any
            // other value, such as 1 or 5, gives NAMED.
            lianmaiMode = lianmaiMode == 2 ? CCAtlasClient.LIANMAI_MODE_FREE : (lianmaiMode == 3 ? CCAtlasClient.LIANMAI_MODE_AUTO : CCAtlasClient.LIANMAI_MODE_NAMED);
            ccInteractBean.setLianmaiMode(lianmaiMode);
        }
        //房间模板
        int roomTemplate = 1;
        if(!dataObj.isNull("template")){
            roomTemplate = dataObj.getInt("template") ;
            ccInteractBean.setTemplate(roomTemplate);
        }
        // 媒体流
        JSONObject media = dataObj.getJSONObject("media");
        // 未设置任何流
        ccInteractBean.setHasMedia(false);// 默认设置媒体为不存在
        ccInteractBean.setHasAudioMedia(false);// 不存在音频流
        ccInteractBean.setHasVideoMedia(false);// 不存在视频流
        // has() is true even when the value is JSON null, in which case getJSONObject throws.
        // Either stream key alone is enough to mark the room as having media.
        if(media.has("audio")) {
            ccInteractBean.setHasMedia(true);// 存在媒体
            ccInteractBean.setHasAudioMedia(true);// 存在音频流
            ccInteractBean.setAudio(media.getJSONObject("audio"));
        }
        if(media.has("video")) {
            ccInteractBean.setHasMedia(true);// 存在媒体
            ccInteractBean.setHasVideoMedia(true);// 存在视频流
            ccInteractBean.setVideo(media.getJSONObject("video"));
            // The media id is taken only from the video stream object.
            if (!media.getJSONObject("video").isNull("mediaid")) {
                String mediaid = media.getJSONObject("video").getString("mediaid");
                ccInteractBean.setMediaId(mediaid);
            }
        }

        if (!dataObj.isNull("mq_token")) {
            // mq_token is read by position: entry 0 is the message server and entry 1 its token.
            // An array with fewer than two entries throws JSONException.
            JSONArray mqArr = dataObj.getJSONArray("mq_token");
            ccInteractBean.setNewMqServer(mqArr.getString(0));
            ccInteractBean.setMqServerToken(mqArr.getString(1));
        }


        // The doc server and push URL are set last, after their fallbacks are resolved. The user
        // setting starts as a default instance until parseRoomContext replaces it.
        ccInteractBean.setDocServer(docServer);
        ccInteractBean.setPushUrl(rtspurl);
        ccInteractBean.setUserSetting(new UserSetting());
        ccInteractBean.setRoom(room);
        return ccInteractBean;
    }

    /**
     * A stricter variant of parseLogin. Every field it reads uses get*, so any missing key fails
     * the parse. Unlike parseLogin, it uses user.sid for the session id and data.rtmpurl for the
     * push URL, and it applies no default to the push URL.
     */
    public static CCInteractBean parseAuitCCInteractBeanLogin(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseLogin", json, false);
        JSONObject jsonObj = null;
        try {
            jsonObj = getJsonObj(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        JSONObject dataObj = jsonObj.getJSONObject("data");
        //房间名字
        String roomName = dataObj.getString("name");
        //房间描述
        String roomDesc = dataObj.getString("desc");
        //全体禁言
        boolean allowChat = dataObj.getBoolean("allow_chat");
        //聊天地址
        String chatURL = dataObj.getJSONArray("chart_server").getString(0);
        //文档地址
        JSONArray docArrs = dataObj.getJSONArray("doc_server");
        String docServer = null;
        if(docArrs.length() > 0) {
            docServer = dataObj.getJSONArray("doc_server").getString(0);
        } else {
            docServer = "https://docs.stream.example/";
        }

        JSONObject liveObj = dataObj.getJSONObject("live");
        //直播状态
        int liveStatus = liveObj.getInt("status");
        String liveId = "";
        int liveLast = 0;
        String liveStartTime = "";
        // Live fields are read only while status is 1. Otherwise last time stays 0 and start time
        // stays "". Example: status 0 stores lastTime 0 and liveTime "".
        if (liveStatus == 1) {
            //直播id
            liveId = liveObj.getString("id");
            //直播时间
            liveLast = liveObj.getInt("last");
            //开始时间
            liveStartTime = liveObj.optString("startTime");
        }

        JSONObject userObj = dataObj.getJSONObject("user");
        //用户名
        String username = userObj.getString("name");
        //用户id
        String userId = userObj.getString("id");
        //用户角色
        String userRole = userObj.getString("role");
        //用户sid
        String userSessionId = userObj.getString("sid");
        //房间id
        String userRoomId = userObj.getString("roomid");

        // 推流地址
        String pushUrl = dataObj.optString("rtmpurl");

        // pushUrl is "" when rtmpurl is absent; no fallback is applied here.
        CCInteractBean ccInteractBean = new CCInteractBean();
        JSONObject media = dataObj.getJSONObject("media");
        // 未设置任何流
        ccInteractBean.setHasMedia(false);// 默认设置媒体为不存在
        // This variant sets only the overall media flag, not the per-stream audio and video flags
        // that parseLogin sets.
        if(media.has("audio")) {
            ccInteractBean.setHasMedia(true);// 存在媒体
            ccInteractBean.setAudio(media.getJSONObject("audio"));
        }
        if(media.has("video")) {
            ccInteractBean.setHasMedia(true);// 存在媒体
            ccInteractBean.setVideo(media.getJSONObject("video"));
        }

        Room room = new Room();
        room.setRoomId(userRoomId);
        room.setRoomName(roomName);
        room.setRoomDesc(roomDesc);

        ccInteractBean.setRoom(room);
        ccInteractBean.setChatURL(chatURL);
        ccInteractBean.setDocServer(docServer);
        ccInteractBean.setAollowChat(allowChat);
        ccInteractBean.setLastTime(liveLast);
        ccInteractBean.setLiveTime(liveStartTime);
        ccInteractBean.setLiveStatus(liveStatus);
        ccInteractBean.setUserName(username);
        ccInteractBean.setUserId(userId);
        ccInteractBean.setUserRole(userRole);
        ccInteractBean.setUserSessionId(userSessionId);
        ccInteractBean.setPushUrl(pushUrl);
        ccInteractBean.setUserSetting(new UserSetting());
        return ccInteractBean;
    }

    /**
     * Reads the same strict key set as parseAuitCCInteractBeanLogin, but fills a CCAuditBean. It
     * stores the live id, the per-stream presence flags and a Room built from the user's room id
     * and the room's name and description.
     */
    public static CCAuditBean parseAuitLogin(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseLogin", json, false);
        CCAuditBean ccAuditBean;

        JSONObject jsonObj = null;
        try {
            jsonObj = getJsonObj(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        JSONObject dataObj = jsonObj.getJSONObject("data");
        //房间名字
        String roomName = dataObj.getString("name");
        //房间描述
        String roomDesc = dataObj.getString("desc");

        //聊天地址
        String chatURL = dataObj.getJSONArray("chart_server").getString(0);
        //文档地址
        JSONArray docArrs = dataObj.getJSONArray("doc_server");
        String docServer = null;
        if(docArrs.length() > 0) {
            docServer = dataObj.getJSONArray("doc_server").getString(0);
        } else {
            docServer = "https://docs.stream.example/";
        }

        JSONObject liveObj = dataObj.getJSONObject("live");
        //直播状态
        int liveStatus = liveObj.getInt("status");
        String liveId = "";
        int liveLast = 0;
        String liveStartTime = "";
        if (liveStatus == 1) {
            //直播id
            liveId = liveObj.getString("id");
            //直播时间
            liveLast = liveObj.getInt("last");
            //开始时间
            liveStartTime = liveObj.optString("startTime");
        }

        // 推流地址
        String pushUrl = dataObj.optString("rtmpurl");

        JSONObject userObj = dataObj.getJSONObject("user");
        //用户名
        String username = userObj.getString("name");
        //用户id
        String userId = userObj.getString("id");
        //用户角色
        String userRole = userObj.getString("role");
        //用户sid
        String userSessionId = userObj.getString("sid");
        //房间id
        String userRoomId = userObj.getString("roomid");


        JSONObject media = dataObj.getJSONObject("media");
        // 未设置任何流
        ccAuditBean = new CCAuditBean();
        // Both flags are cleared first, so they stay false for any stream key missing from media.
        ccAuditBean.setHasAudioMedia(false);// 默认设置 不存在音频流
        ccAuditBean.setHasVideoMedia(false);// 默认设置 不存在视频流
        if(media.has("audio")) {
            ccAuditBean.setHasAudioMedia(true);// 存在音频流
            ccAuditBean.setAudio(media.getJSONObject("audio"));
        }
        if(media.has("video")) {
            ccAuditBean.setHasVideoMedia(true);// 存在视频流
            ccAuditBean.setVideo(media.getJSONObject("video"));
        }
        ccAuditBean.setName(roomName);
        ccAuditBean.setDesc(roomDesc);
        ccAuditBean.setmChatServer(chatURL);
        ccAuditBean.setmDocServer(docServer);
        ccAuditBean.setmLiveId(liveId);
        ccAuditBean.setmLiveLast(liveLast);
        ccAuditBean.setmLiveStartTime(liveStartTime);
        ccAuditBean.setmLiveStatus(liveStatus);
        ccAuditBean.setmPushUrl(pushUrl);
        ccAuditBean.setmUserName(username);
        ccAuditBean.setmUserId(userId);
        ccAuditBean.setmUserRole(userRole);
        ccAuditBean.setmUserSessionId(userSessionId);
        ccAuditBean.setmUserRoomId(userRoomId);

        Room room = new Room() ;
        room.setRoomId(userRoomId);
        room.setRoomName(roomName);
        room.setRoomDesc(roomDesc);
        ccAuditBean.setRoom(room);
        return ccAuditBean;
    }

    /**
     * Logs the raw reply. It needs data.room.name and data.room.desc; either missing throws
     * JSONException.
     */
    public static CCCallBackLogin parseCallbackLogin(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseLogin", json, true);
        JSONObject jsonObj = null;
        try {
            jsonObj = getJsonObj(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        JSONObject dataObj = jsonObj.getJSONObject("data");
        JSONObject roomObj = dataObj.getJSONObject("room");

        //房间名字
        String roomName = roomObj.getString("name");
        //房间描述
        String roomDesc = roomObj.getString("desc");
        CCCallBackLogin ccCallBackLogin = new CCCallBackLogin() ;
        ccCallBackLogin.setDesc(roomDesc);
        ccCallBackLogin.setName(roomName);
        return ccCallBackLogin;
    }

    /**
     * Builds a fresh CCUser for each entry, keeping array order. The keys id, name, role, ip,
     * platform, status, requestTime, publishTime and socketId are required, and any one missing
     * aborts the whole list. streamId is optional and becomes "" when absent.
     */
    private static ArrayList<CCUser> parseOnlineUserList(JSONArray onlineUsersArr, ArrayList<CCUser> oldUsers) throws JSONException {
        ArrayList<CCUser> ccUsers = new ArrayList<>();
        for (int i = 0; i < onlineUsersArr.length(); i++) {
            JSONObject userObj = onlineUsersArr.getJSONObject(i);
            //id
            String id = userObj.getString("id");
            //name
            String name = userObj.getString("name");
            //role
            String role = userObj.getString("role");
            //ip
            String ip = userObj.getString("ip");
            //streamid
            String streamId = userObj.optString("streamId");
            //设备码
            String platform = userObj.getString("platform");
            //连麦状态
            int status = userObj.getInt("status");
            // Status values 0 to 5 pass through unchanged. Any other value, such as 9, becomes 0.
            int lianmaiStatus = 0;
            if (status == 0) {
                lianmaiStatus = 0;
            } else if (status == 1) {
                lianmaiStatus = 1;
            } else if (status == 2) {
                lianmaiStatus = 2;
            } else if (status == 3) {
                lianmaiStatus = 3;
            } else if (status == 4) {
                lianmaiStatus = 4;
            } else if(status == 5) {
                lianmaiStatus = 5;
            }
            //申请时间
            String requestTime = userObj.getString("requestTime");
            //连麦时间
            String publishTime = userObj.getString("publishTime");
            //socketID
            String socketId = userObj.getString("socketId");

            CCUser ccUser = new CCUser();
            ccUser.setUserId(id);
            ccUser.setUserName(name);
            ccUser.setUserIp(ip);
            //设置用户角色
            if (role.equals("presenter")) {
                ccUser.setUserRole(CCAtlasClient.PRESENTER);
            } else if (role.equals("talker")) {
                ccUser.setUserRole(CCAtlasClient.TALKER);
            } else if (role.equals("assistant")) {
                ccUser.setUserRole(CCAtlasClient.ASSISTANT);
            }
            ccUser.setStreamId(streamId);
            //判断不同的设备码
            if (platform.equals("3")
                    || platform.equals("2")) {
                ccUser.setPlatForm(CCAtlasClient.MOBILE);
            } else {
                ccUser.setPlatForm(CCAtlasClient.PC);
            }
            ccUser.setLianmaiStatus(lianmaiStatus);
            ccUser.setRequestTime(requestTime);
            ccUser.setPublishTime(publishTime);
            ccUser.setSocketId(socketId);
            // Up-mic and down-mic start false. Only the merge with the previous list below can set
            // them true.
            ccUser.setUpmai(false);
            ccUser.setDownmai(false);
            ccUser.setUserSetting(new UserSetting());

            // An absent or null custom value leaves the default. A blank string stores 0.
            // Non-numeric text throws inside the try, which is logged and skips only this field.
            String customKey = "custom";
            try {
                if (!userObj.isNull(customKey)){
                    String custom = userObj.getString(customKey);
                    if (custom.trim().length() ==0){
                        ccUser.setCustom(0);
                    }else {
                        ccUser.setCustom(Integer.parseInt(custom));
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "_parseOnLineUsers: " + e.getMessage());
            }

            // lock is optional. A missing or non-boolean value is logged and the field keeps its
            // default.
            try {
                boolean lock = userObj.getBoolean("lock");
                ccUser.setLock(lock);


            } catch (Exception e) {
                Log.i(TAG, "_parseOnLineUsers: " + e.getMessage());
            }


            // A user who was in the previous list is matched through CCUser's own equality. If the
            // status is unchanged, the earlier previous-status and the old UserSetting carry over,
            // and upmai/downmai are true only for status 2/0. If it changed, the old status
            // becomes the previous one. Example: old 1, new 2 gives pre = 1, upmai false, downmai
            // false. Cup and flower marks and counts always carry over.
            if (oldUsers != null && oldUsers.contains(ccUser)) {
                CCUser oldUser = oldUsers.get(oldUsers.indexOf(ccUser));
                if (oldUser.getSendCup()) {
                    //已经有奖杯标记，继续加上
                    ccUser.setSendCup(true);
                    ccUser.setCupIndex(oldUser.getCupIndex());
                }
                if (oldUser.getSendFlower()) {
                    //已经有鲜花标记，继续加上
                    ccUser.setSendFlower(true);
                    ccUser.setFlowerIndex(oldUser.getFlowerIndex());
                }
                if (lianmaiStatus == oldUser.getLianmaiStatus()) {
                    ccUser.setLianmaiStatusPre(oldUser.getLianmaiStatusPre());
                    ccUser.setUpmai(lianmaiStatus == CCAtlasClient.LIANMAI_STATUS_UP_MAI);
                    ccUser.setDownmai(lianmaiStatus == CCAtlasClient.LIANMAI_STATUS_IDLE);
                    if (oldUser.getUserSetting() != null) {
                        ccUser.setUserSetting(oldUser.getUserSetting());
                    }
                } else {
                    ccUser.setLianmaiStatusPre(oldUser.getLianmaiStatus());
                }
            }
            // Users are added in server order, whether or not they matched an old entry.
            ccUsers.add(ccUser);

        }
        return ccUsers;
    }

    //解析时间戳
    public static long parseTimestamp(String json) throws JSONException {
        checkJsonAndLog("parseTimestamp", json, true);

        JSONObject object = new JSONObject(json);
        return object.getLong("time");
    }

    //解析在线用户数据
    public static ArrayList<CCUser> parseOnLineUsers(String json, ArrayList<CCUser> oldUsers) throws JSONException  {
        checkJsonAndLog("parseOnLineUsers", json, true);

        JSONObject object = new JSONObject(json);
        JSONArray onlineUsersArr = object.getJSONArray("onlineUsers");
        return parseOnlineUserList(onlineUsersArr, oldUsers);
    }
    /**
     * Builds a map from user id to that user's permissions. allow_chat, allow_video and
     * allow_audio are required; allow_draw, hand_up and allow_assistant default to false through
     * optBoolean. An empty object gives an empty map.
     */
    private static Map<String, UserSetting> parseUserSettingMap(JSONObject userSettingsObj) throws JSONException {
        Iterator<String> ids = userSettingsObj.keys();
        Map<String, UserSetting> userSettingMap = new HashMap<>();
        while(ids.hasNext()) {
            String id = ids.next();
            JSONObject settingObj = userSettingsObj.getJSONObject(id);
            boolean allow_chat = settingObj.getBoolean("allow_chat");
            boolean allow_video = settingObj.getBoolean("allow_video");
            boolean allow_audio = settingObj.getBoolean("allow_audio");
            boolean allow_draw = settingObj.optBoolean("allow_draw");
            boolean hand_up = settingObj.optBoolean("hand_up");
            boolean allow_assistant = settingObj.optBoolean("allow_assistant");

            // The five-argument constructor takes the permission flags; hand-up is applied
            // separately because it is not a constructor argument.
            UserSetting userSetting = new UserSetting(allow_chat, allow_video, allow_audio, allow_draw, allow_assistant);
            userSetting.setHandUp(hand_up);
            userSettingMap.put(id,userSetting);
            Log.i(TAG, "dev-------->_parseUserSetting: "+allow_audio+"---->"+allow_video);
        }

        return userSettingMap;
    }

    //解析房间数据
    public static RoomContext parseRoomContext(String json, RoomContext oldRoomContext, CCInteractBean ccInteractBean) throws JSONException {
        checkJsonAndLog("parseRoomContext", json, true);
        JSONObject object = new JSONObject(json);
        JSONArray onlineUsersArr = object.getJSONArray("onlineUsers");
        ArrayList<CCUser> oldUsers = null ;
        if(oldRoomContext != null) {
            oldUsers = oldRoomContext.getOnLineUsers() ;
        }
        ArrayList<CCUser> ccUsers = parseOnlineUserList(onlineUsersArr, oldUsers);
        RoomContext roomContext = new RoomContext()  ;
        // A missing or zero userCount is not stored, and neither is an empty roomId, so those
        // fields keep the new context's defaults.
        int userCount = object.optInt("userCount");
        String roomId = object.optString("roomId") ;
        if (!TextUtils.isEmpty(roomId)) {
            roomContext.setRoomId(roomId) ;
        }
        if (userCount > 0) {
            roomContext.setUserCount(userCount) ;
        }
        JSONObject userSettingsObj = object.getJSONObject("userSettings");

        Map<String, UserSetting> userSettingMap = parseUserSettingMap(userSettingsObj) ;

        // Every user's setting is replaced here: by the map entry when one exists, otherwise by a
        // fresh default. As a result, a setting carried over by parseOnlineUserList does not
        // survive this path.
        for(CCUser ccUser : ccUsers) {
            if(userSettingMap.get(ccUser.getUserId()) != null) {
                ccUser.setUserSetting(userSettingMap.get(ccUser.getUserId()));
            } else {
                ccUser.setUserSetting(new UserSetting());
            }
        }

        // The local user's setting changes only when the payload has an entry for that user id;
        // otherwise it is left as it was.
        if(ccInteractBean != null) {
            if(userSettingMap.get(ccInteractBean.getUserId()) != null) {
                ccInteractBean.setUserSetting(userSettingMap.get(ccInteractBean.getUserId()));
            }
        }

        Iterator<String> ids = userSettingsObj.keys();
        while(ids.hasNext()) {
            String id = ids.next();
            JSONObject settingObj = userSettingsObj.getJSONObject(id);
            boolean allow_chat = settingObj.getBoolean("allow_chat");
            boolean allow_video = settingObj.getBoolean("allow_video");
            boolean allow_audio = settingObj.getBoolean("allow_audio");
            boolean allow_draw = settingObj.optBoolean("allow_draw");
            boolean hand_up = settingObj.optBoolean("hand_up");
            boolean allow_assistant = settingObj.optBoolean("allow_assistant");
            UserSetting userSetting = new UserSetting(allow_chat, allow_video, allow_audio,allow_draw,allow_assistant);
            userSetting.setHandUp(hand_up);
            for(CCUser ccUser : ccUsers) {
                if(ccUser.getUserId().equals(id)) {
                    ccUser.setUserSetting(ccUser.getUserSetting());
                }
            }
            Log.i(TAG, "dev-------->parseRoomContext: "+allow_audio+"---->"+allow_video);
            // For the local user, this stores a newly built UserSetting with the same flags as the
            // map entry, replacing the instance assigned above.
            if(ccInteractBean != null) {
                if(ccInteractBean.getUserId().equals(id)) {
                    ccInteractBean.setUserSetting(userSetting);
                }
            }
        }
        roomContext.setOnLineUsers(ccUsers);
        return roomContext;
    }

    //解析变更项
    public static ArrayList<String> parseChangeAction(String json) throws JSONException {
        checkJsonAndLog("parseChangeAction", json, true);
        JSONObject object = new JSONObject(json);
        JSONArray array = object.getJSONArray("changed");
        ArrayList<String> changeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String changed = array.getString(i);
            changeds.add(changed);
        }
        return changeds ;
    }

    /**
     * 房间设置
     * @param json
     * @param ccInteractBean
     * @throws JSONException
     */
    public static void parseSetting(String json, CCInteractBean ccInteractBean) throws JSONException {
        checkJsonAndLog("parseSetting", json, true);
        JSONObject object = new JSONObject(json);
        JSONObject settingsObj = object.getJSONObject("settings");

        try {
            int templateType = settingsObj.getInt("templatetype");
            ccInteractBean.setTemplate(templateType);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }

        try {
            boolean allowChat = settingsObj.getBoolean("allow_chat");
            ccInteractBean.setAollowChat(allowChat);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }

        try {
            String followId = settingsObj.getString("is_follow");
            ccInteractBean.setFollowId(followId);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }

        try {
            int presenterBitrate = settingsObj.getInt("publisher_bitrate");
            ccInteractBean.setPresenterBitrate(presenterBitrate);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }

        try {
            // Same mapping as at login: 2 means audio only, and any other value means audio and
            // video.
            int mediaMode = settingsObj.getInt("video_mode");
            mediaMode = mediaMode == 2 ? CCAtlasClient.MEDIA_MODE_AUDIO : CCAtlasClient.MEDIA_MODE_BOTH;
            ccInteractBean.setMediaMode(mediaMode);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
        //当前模式
        try {
            int lianmaiMode = settingsObj.getInt("classtype");
            // Same mapping as at login: 2 gives FREE, 3 gives AUTO, and anything else gives NAMED.
            lianmaiMode = lianmaiMode == 2 ? CCAtlasClient.LIANMAI_MODE_FREE : (lianmaiMode == 3 ? CCAtlasClient.LIANMAI_MODE_AUTO : CCAtlasClient.LIANMAI_MODE_NAMED);
            ccInteractBean.setLianmaiMode(lianmaiMode);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
        try {
            //talker码率
            int talkerBitrate = settingsObj.getInt("talker_bitrate");
            ccInteractBean.setTalkerBitrate(talkerBitrate);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
        try{
            //房间最大数
            int roomMaxMaiCount = settingsObj.getInt("max_streams");
            ccInteractBean.setRoomMaxMaiCount(roomMaxMaiCount);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
        try {
            //是否允许音频
            boolean allowAudio = settingsObj.getBoolean("allow_audio");
            ccInteractBean.setAllAllowAudio(allowAudio);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
        try {
            int talkerCanUseAudio = settingsObj.getInt("talker_audio") ;
            ccInteractBean.setTalkerOpenAudio(talkerCanUseAudio);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: "+e);
        }
    }
    /**
     * 解析用户权限
     * @param json
     * @throws JSONException
     */
    public static UserSettingResult parseUserSetting(String json) throws JSONException {
        checkJsonAndLog("parseUserSetting", json, true);
        JSONObject userSettingObj = new JSONObject(json);
        UserSettingResult userSettingResult = new UserSettingResult() ;
        String changed = userSettingObj.getString("changed");
        String userid = userSettingObj.getString("userId");
        userSettingResult.setChanged(changed);
        userSettingResult.setUserId(userid);
        JSONObject settingObj = userSettingObj.getJSONObject("settings");
        boolean chat = settingObj.getBoolean("allow_chat");
        // reset 时音视频权限恢复为允许
        boolean video = changed.equals("reset") || settingObj.getBoolean("allow_video");
        boolean audio = changed.equals("reset") || settingObj.getBoolean("allow_audio");
        // Hand-up is always false on reset; otherwise it comes from hand_up, defaulting to false.
        // Example: changed "reset" with allow_video false gives video true and hand-up false.
        boolean handup = !changed.equals("reset") && settingObj.optBoolean("hand_up");
        UserSetting userSetting = null ;
        Log.i(TAG, "dev----------->parseUserSetting: "+settingObj.getBoolean("allow_video")+"------>"+changed.equals("reset"));
        // A non-reset change uses the five-argument constructor with drawing and assistant flags,
        // which default to false when absent. A reset uses the three-argument constructor and
        // reads neither flag.
        if(!changed.equals("reset")) {
            boolean paint = settingObj.optBoolean("allow_draw");
            boolean allow_assistant = settingObj.optBoolean("allow_assistant");
            userSetting = new UserSetting(chat, video, audio, paint, allow_assistant) ;
        } else {
            userSetting = new UserSetting(chat, video, audio) ;
        }
        userSetting.setHandUp(handup);
        userSettingResult.setUserSetting(userSetting);
        return userSettingResult;
    }

    /**
     * 解析文档历史信息
     * @param json
     * @return
     * @throws JSONException
     * @throws ApiException
     */
    public static JSONObject parseDocHistoryInfo(String json) throws JSONException, ApiException {
        // This reply uses success and msg instead of result, so it does not go through getJsonObj.
        // msg is required even on success. On success, datas.meta must exist.
        checkJsonAndLog("parseDocHistoryInfo", json, true);
        JSONObject jsonObject = new JSONObject(json);
        boolean success = jsonObject.getBoolean("success");
        String msg = jsonObject.getString("msg");

        if(!success) {
            throw new ApiException(msg) ;
        } else {
            JSONObject dataObj = jsonObject.getJSONObject("datas");
            return dataObj.getJSONObject("meta");
        }
    }

    /**
     * Reads two required counts from a top-level object, without logging the raw text.
     */
    public static Count parseUserCount(String json) throws JSONException {
        checkJsonAndLog("parseUserCount", json, false);
        JSONObject object = new JSONObject(json);
        Count count = new Count() ;

        int audienceCount = object.getInt("live_user_count");
        int classCount = object.getInt("class_user_count");
        count.setAudienceCount(audienceCount);
        count.setClassCount(classCount);
        return count;
    }
    /**
     * Unlike the other login parsers, this reads live from the top level, not from data. liveId
     * stays null when absent. stream and the host and audioStream arrays are required, and both
     * arrays are copied in order.
     */
    public static CCRtmpBean parseAuitCCRtmpBeanLogin(String json) throws JSONException, ApiException {
        checkJsonAndLog("parseLogin", json, true);
        JSONObject jsonObj = null;
        try {
            jsonObj = getJsonObj(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        String liveId = null;
        List<String> host = new ArrayList<>();
        List<String> audioStream = new ArrayList<>();
        JSONObject liveJsonObject = jsonObj.getJSONObject("live");
        int status = liveJsonObject.getInt("status");
        if (liveJsonObject.has("liveId")) {
            liveId = liveJsonObject.getString("liveId");
        }
        String stream = liveJsonObject.getString("stream");
        JSONArray hostJson = liveJsonObject.getJSONArray("host");
        JSONArray audioStreamJson = liveJsonObject.getJSONArray("audioStream");
        for (int i = 0; i < hostJson.length(); i++) {
            host.add(hostJson.getString(i));
        }
        for (int i = 0; i < audioStreamJson.length(); i++) {
            audioStream.add(audioStreamJson.getString(i));
        }
        CCRtmpBean ccRtmpBean = new CCRtmpBean();
        ccRtmpBean.setStatus(status);
        ccRtmpBean.setLiveId(liveId);
        ccRtmpBean.setStream(stream);
        ccRtmpBean.setHost(host);
        ccRtmpBean.setAudioStream(audioStream);
        return ccRtmpBean;
    }

    /**
     * 获取routeraction
     * @param json
     * @return
     * @throws JSONException
     */
    public static String parseRouterAction(String json) throws JSONException {
        // Returns the event's action field; any payload without it throws.
        checkJsonAndLog("parseRouterAction", json, true);
        JSONObject object = new JSONObject(json);
        return object.getString("action");
    }
    public static String parseRouterType(String json) throws JSONException {
        // Same as parseRouterAction but returns the type field.
        checkJsonAndLog("parseRouterAction", json, true);
        JSONObject object = new JSONObject(json);
        return object.getString("type");
    }
    // 选择调度服务器域名
    public static RoomDomain parseRoomDomain(String str) throws JSONException, ApiException {
        // getJsonObj already rejects empty input and non-OK replies, so no separate empty check is
        // made. Every entry in data must parse, or the whole domain list fails.
        JSONObject jo = getJsonObj(str);
        JSONArray ja = jo.getJSONArray("data");
        ArrayList<CCDispatchBean> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject dispatchbeanobj = ja.getJSONObject(i);
            CCDispatchBean ccDispatchBean = parseDispatchBean(dispatchbeanobj);
            list.add(ccDispatchBean);
        }

        RoomDomain mRoomDomain = new RoomDomain() ;
        mRoomDomain.setDispatchBean(list);
        return mRoomDomain ;
    }
    /**
     * domain, area_code and an integer is_abroad are all required.
     */
    private static CCDispatchBean parseDispatchBean(JSONObject dispatchObj) throws JSONException {
        String domain = dispatchObj.getString("domain");
        String areaCode = dispatchObj.getString("area_code");
        //是否海外
        int isAbroad = dispatchObj.getInt("is_abroad");
        CCDispatchBean ccDispatchBean = new CCDispatchBean();
        ccDispatchBean.setAreaCode(areaCode);
        ccDispatchBean.setDomain(domain);
        ccDispatchBean.setAbroad(isAbroad);
        return ccDispatchBean;
    }

    /**
     * 点名
     * @param json
     * @return
     * @throws JSONException
     */
    public static NamedInfo parseNamedInfo(String json) throws JSONException {
        // duration, rollcallId and publisherId are all required.
        checkJsonAndLog("parseNamedInfo", json, true);
        JSONObject object = new JSONObject(json);
        int duration = object.getInt("duration");
        String rollcallId = object.getString("rollcallId");
        String publisherId = object.getString("publisherId");
        return new NamedInfo(duration,rollcallId,publisherId) ;
    }

    /**
     * 解析当前房间点名结果数据
     * @param json
     * @return
     * @throws JSONException
     */
    public static NamedResult parseNamedResult(String json) throws JSONException {
        // Collects the ids of users whose role is neither presenter nor assistant. A missing role
        // reads as "" and is included. Example: roles presenter, talker, "" and assistant give two
        // ids.
        checkJsonAndLog("parseNamedResult", json, true);
        JSONObject object = new JSONObject(json);
        boolean isAllow = object.getBoolean("allowRollcall");
        JSONArray array = object.getJSONArray("userList");
        ArrayList<String> ids = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            JSONObject userObj = array.getJSONObject(i);
            String role = userObj.optString("role");
            if(TextUtils.isEmpty(role) || !role.equals("presenter")) {
                if(!role.equals("assistant")) {
                    String id  = userObj.getString("id");
                    ids.add(id);
                }
            }
        }
        return new NamedResult(isAllow, ids) ;
    }

    public static String parseUserId(String json) throws JSONException {
        checkJsonAndLog("parseUserId", json, true);
        JSONObject object = new JSONObject(json);
        return object.getString("userId");
    }

    /**
     * 解析房间计时（start_time 与 last）
     * @param json
     * @return
     * @throws JSONException
     */
    public static long[] parseRoomTimer(String json) throws JSONException {
        // Returns a two-element array with the start time at index 0 and the last time at index 1.
        checkJsonAndLog("parsePicToken", json, true);
        JSONObject jsonObject = new JSONObject(json);
        long startTime = jsonObject.getLong("start_time");
        long lastTime = jsonObject.getLong("last");
        return new long[] {startTime, lastTime} ;
    }

    /**
     * 解析当前答题信息
     * @param json
     * @return
     * @throws JSONException
     */
    public static Vote parseVote(String json) throws JSONException {
        // publisherId, voteCount, voteId and voteType are all required.
        checkJsonAndLog("parsePicToken", json, true);
        JSONObject jsonObject = new JSONObject(json);
        String publisherId = jsonObject.getString("publisherId");
        int voteCount = jsonObject.getInt("voteCount");
        String voteId = jsonObject.getString("voteId");
        int voteType = jsonObject.getInt("voteType");
        Vote vote = new Vote() ;
        vote.setPublisherId(publisherId);
        vote.setVoteCount(voteCount);
        vote.setVoteId(voteId);
        vote.setVoteType(voteType);
        return vote ;
    }

    /**
     * 获取VoteId
     * @param json
     * @return
     * @throws JSONException
     */
    public static String parseVoteId(String json) throws JSONException {
        // Returns only voteId, which is required.
        checkJsonAndLog("parsePicToken", json, true);
        JSONObject jsonObject = new JSONObject(json);
        return jsonObject.getString("voteId");
    }
    /**
     * 解析答题结果
     * @param json
     * @return
     * @throws JSONException
     */
    public static VoteResult parseVoteResult(String json) throws JSONException {
        checkJsonAndLog("parsePicToken", json, true);
        JSONObject jsonObject = new JSONObject(json);
        VoteResult voteResult = new VoteResult();
        int answerCount = jsonObject.getInt("answerCount");
        Object correctOptionObject = jsonObject.get("correctOption");
        // correctOption is either an array (several right answers) or a single integer. Example:
        // [0,2] stores {0,2} as the multiple answer. A single 1 stores 1 and marks the answer as
        // set, while -1 marks it as not set. Any other type fails the Integer cast.
        if (correctOptionObject instanceof JSONArray) {
            int[] correctOption = new int[((JSONArray) correctOptionObject).length()];
            for (int i = 0; i < ((JSONArray) correctOptionObject).length(); i++) {
                int option = ((JSONArray) correctOptionObject).getInt(i);
                correctOption[i] = option;
            }
            voteResult.setCorrectOptionMul(correctOption);
        }else {
            int option = (Integer) correctOptionObject ;
            voteResult.setSet(!(option == -1));
            voteResult.setCorrectOptionSingle(option);
        }
        
        int voteCount = jsonObject.getInt("voteCount");
        String voteId = jsonObject.getString("voteId");
        int voteType = jsonObject.getInt("voteType");
        voteResult.setAnswerCount(answerCount);
        voteResult.setVoteCount(voteCount);
        voteResult.setVoteId(voteId);
        voteResult.setVoteType(voteType);
        // Each statistics entry needs count, option and percent. percent is kept as text.
        JSONArray array = jsonObject.getJSONArray("statisics");
        ArrayList<VoteResult.Statisic> statisics = new ArrayList<>() ;
        for(int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            int count = object.getInt("count");
            int option = object.getInt("option");
            String percent= object.getString("percent");
            VoteResult.Statisic statisic =  new VoteResult.Statisic() ;
            statisic.setCount(count);
            statisic.setOption(option);
            statisic.setPercent(percent);
            statisics.add(statisic);
        }
        voteResult.setStatisics(statisics);
        return voteResult ;
    }

    public static JSONObject parseLockData(String json) throws JSONException {
        // Returns the nested user object as is; the caller reads its fields.
        checkJsonAndLog("parseLockData", json, true);
        JSONObject object = new JSONObject(json);
        return object.getJSONObject("user");
    }

    /**
     * 解析头脑风暴数据
     * @param json
     * @return
     * @throws JSONException
     */
    public static BrainStom parseBrainStomData(String json) throws JSONException {
        // id, uid, uname, title and content inside data are all required.
        checkJsonAndLog("parseBrainStomData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        String brainStomId = jsonObject.getString("id");
        String pusherID = jsonObject.getString("uid");
        String pusherName = jsonObject.getString("uname");
        String titleName = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        BrainStom mBrainStom = new BrainStom() ;
        mBrainStom.setBrainStomID(brainStomId);
        mBrainStom.setPusherID(pusherID);
        mBrainStom.setPusherName(pusherName);
        mBrainStom.setTileName(titleName);
        mBrainStom.setContent(content);
        return mBrainStom ;
    }

    /**
     * 解析自定义功能数据
     * @param customData
     * @return
     * @throws JSONException
     */
    public static CCCustomBean parseCustomData(String customData) throws JSONException {
        // Both fields inside data are optional, so an empty data object gives a bean with
        // defaults.
        checkJsonAndLog("parseCustomData", customData, true);
        JSONObject jsonObject = new JSONObject(customData);
        JSONObject data = jsonObject.getJSONObject("data");
        CCCustomBean customBean = new CCCustomBean();

        String userid = "userid" ;
        if (!data.isNull(userid)) {
            customBean.setUserId(data.getString(userid));
        }

        String custom = "custom" ;
        if (!data.isNull(custom)) {
            customBean.setCustom(data.getInt(custom));
        }
       return customBean;
    }

    /**
     * 解析投票的数据
     * @param json
     * @return
     * @throws JSONException
     */
    public static Ballot parseBallotData(String json) throws JSONException {
        // Each entry in choices becomes a Statisic holding only its text, in order. Counts are not
        // part of this payload.
        checkJsonAndLog("parseBallotData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        String ballotId = jsonObject.getString("id");
        String pusherID = jsonObject.getString("uid");
        String pusherName = jsonObject.getString("uname");
        String titleName = jsonObject.getString("title");
        int type = jsonObject.getInt("type");
        Ballot mBallot = new Ballot() ;
        mBallot.setBallotId(ballotId);
        mBallot.setPublisherId(pusherID);
        mBallot.setPublishName(pusherName);
        mBallot.setTileName(titleName);
        mBallot.setBallotType(type);
        JSONArray ballots = jsonObject.getJSONArray("choices");
        ArrayList<Ballot.Statisic> statisics = new ArrayList<>();

        for (int i = 0; i<ballots.length();i++){
            Ballot.Statisic statisic = new Ballot.Statisic();
            Log.i(TAG, "parseBallotData: "+ballots.getString(i));
            statisic.setContent(ballots.getString(i));
            statisics.add(statisic);
        }
        mBallot.setContent(statisics);
        return mBallot ;
    }

    /**
     * 解析投票结果
     * @param json
     * @return
     * @throws JSONException
     */
    public static BallotResult parseBallotResultData(String json) throws JSONException {
        // votoListLen is stored as the result count. Each choice is kept as text, in order.
        checkJsonAndLog("parseBallotResultData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        BallotResult mBallotResult = new BallotResult();
        String ballotResultId = jsonObject.getString("id");
        int len = jsonObject.getInt("votoListLen");

        mBallotResult.setBallotResultId(ballotResultId);
        mBallotResult.setBallotResultNum(len);
        JSONArray ballotResult = jsonObject.getJSONArray("choices");
        ArrayList<BallotResult.choices> choices = new ArrayList<>();

        for (int i = 0; i<ballotResult.length();i++){

            BallotResult.choices choice = new BallotResult.choices();
            Log.i(TAG, "parseBallotResultData: "+ballotResult.getString(i));
            choice.setContent(ballotResult.getString(i));
            choices.add(choice);
        }
        mBallotResult.setContent(choices);
        return mBallotResult;
    }
    public static SendReward parseRewardData(String json) throws JSONException {
        // id, uid and uname are required; sender is optional and sets the pusher id only when
        // present.
        checkJsonAndLog("parseRewardData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        SendReward mReward = new SendReward() ;
        String rewardId = jsonObject.getString("id");
        String userId = jsonObject.getString("uid");
        String userName = jsonObject.getString("uname");
        String sender = "sender";
        if (!jsonObject.isNull(sender)) {
            String pusherId = jsonObject.getString(sender);
            mReward.setPusherId(pusherId);
        }
        mReward.setRewardId(rewardId);
        mReward.setUserId(userId);
        mReward.setUserName(userName);
        return mReward ;
    }

    public static JSONObject parseRewardHistoryInfo(String json) throws JSONException, ApiException {
        // Returns data directly, without a result check.
        checkJsonAndLog("parseRewardHistoryInfo", json, true);
        JSONObject jsonObject = new JSONObject(json);
        return jsonObject.getJSONObject("data");
    }

    public static String getUploadImageUrl(String json) throws JSONException, ApiException {
        // Needs data.upload_url.
        checkJsonAndLog("getUploadImageUrl", json, true);
        JSONObject jsonObject = new JSONObject(json);
        return jsonObject.getJSONObject("data").getString("upload_url");
    }
    /**
     * 解析图片上传需要的签名认证
     * @param json
     * @return
     * @throws JSONException
     */
    public static PicToken parsePicToken(String json) throws JSONException {
        // Not logged, unlike most event parsers. All seven fields are required and kept as
        // strings, expire included.
        checkJsonAndLog("parsePicToken", json, false);
        JSONObject tokenObj = new JSONObject(json);
        String mAccessid = tokenObj.getString("accessid");
        String mCallback = tokenObj.getString("callback");
        String mDir = tokenObj.getString("dir");
        String mExpire = tokenObj.getString("expire");
        String mHost = tokenObj.getString("host");
        String mPolicy = tokenObj.getString("policy");
        String mSignature = tokenObj.getString("signature");
        PicToken mPicToken = new PicToken() ;
        mPicToken.setAccessid(mAccessid);
        mPicToken.setCallback(mCallback);
        mPicToken.setDir(mDir);
        mPicToken.setExpire(mExpire);
        mPicToken.setHost(mHost);
        mPicToken.setPolicy(mPolicy);
        mPicToken.setSignature(mSignature);
        return mPicToken ;
    }

    /**
     * 获取房间消息
     * @param json
     * @return
     * @throws JSONException
     * @throws ApiException
     */
    public static String parseRoomMsg(String json) throws JSONException, ApiException {
        // After the OK check, the data object is turned back into JSON text for the caller.
        checkJsonAndLog("parseRoomMsg", json, true);

        JSONObject jsonObj = getJsonObj(json);
        JSONObject dataObj = jsonObj.getJSONObject("data");
        return dataObj.toString();
    }

    /**
     * 获取初始的调度数据 初始化   解析文档信息
     * (针对线路选择）
     * @param json
     * @return
     */
    public static CCCityListSet parseDispatch(String json) throws JSONException, ApiException {

        Log.i(TAG, "initdispatch: "+json);
        ArrayList<CCCityInteractBean> mCitySet = new ArrayList<>();
        JSONObject object = new JSONObject(json);
        JSONArray data = object.getJSONArray("data");
        String area_code = object.getString("area_code");
        String result = object.getString("result");
        String loc = object.getString("loc");

        for (int i = 0; i < data.length(); i++) {
            JSONObject dispatchBeanLocal = data.getJSONObject(i);
            CCCityInteractBean ccCityInteractBean = parseDispatchBeanLocal(dispatchBeanLocal);
            mCitySet.add(ccCityInteractBean);
        }
        CCCityListSet mCityListSet = new CCCityListSet();
        mCityListSet.setareacode(area_code);
        mCityListSet.setloc(loc);
        mCityListSet.setresult(result);
        mCityListSet.setBaseJson(json);
        mCityListSet.setLiveListSet(mCitySet);


        return mCityListSet;
    }




    /**
     * 获取初始的调度数据 初始化   解析文档信息
     * (针对线路选择 带ping值）
     * @param json
     * @return
     */
    public static CCCityListSet parseDispatchDelay(String json) throws JSONException, ApiException {

        Log.i(TAG, "initdispatch: "+json);
        ArrayList<CCCityInteractBean> mCitySet = new ArrayList<>();
        JSONObject object = new JSONObject(json);
        JSONArray data = object.getJSONArray("data");
        String area_code = object.getString("area_code");
        String result = object.getString("result");
        String loc = object.getString("loc");
        for (int i = 0; i < data.length(); i++) {
            JSONObject dispatchBeanLocal = data.getJSONObject(i);
            CCCityInteractBean ccCityInteractBean = parseDispatchBeanWithPing(dispatchBeanLocal);
            mCitySet.add(ccCityInteractBean);
        }
        CCCityListSet mCityListSet = new CCCityListSet();
        mCityListSet.setareacode(area_code);
        mCityListSet.setloc(loc);
        mCityListSet.setresult(result);
        mCityListSet.setBaseJson(json);
        mCityListSet.setLiveListSet(mCitySet);


        return mCityListSet;
    }




    private static CCCityInteractBean parseDispatchBeanWithPing (JSONObject dispatchObj) throws JSONException, ApiException {

        Log.i(TAG, "initdispatch: "+dispatchObj);
        CCCityInteractBean ccCityInteractBean = new CCCityInteractBean();
        String domain = dispatchObj.getString("domain");
        //Ping
        PingNetEntity pingNetEntity = new PingNetEntity(domain, 1, 1, new StringBuffer());
        pingNetEntity = PingNet.ping(pingNetEntity);


        String data_areacode = dispatchObj.getString("area_code");

        String data_loc = dispatchObj.getString("loc");

        ccCityInteractBean.setdataareacode(data_areacode);
        ccCityInteractBean.setdataloc(data_loc);
        Log.i(TAG, "dev---->parseDispatchDelay: "+pingNetEntity.getPingTime());
        ccCityInteractBean.setPingTime(pingNetEntity.getPingTime());

        return ccCityInteractBean;
    }

    /**
     * Reads area_code and loc for one line; either missing throws JSONException.
     */
    private static CCCityInteractBean parseDispatchBeanLocal(JSONObject dispatchObj) throws JSONException, ApiException {

        Log.i(TAG, "initdispatch: "+dispatchObj);
        CCCityInteractBean ccCityInteractBean = new CCCityInteractBean();
        dispatchObj.getString("domain");

        String data_areacode = dispatchObj.getString("area_code");

        String data_loc = dispatchObj.getString("loc");

        ccCityInteractBean.setdataareacode(data_areacode);
        ccCityInteractBean.setdataloc(data_loc);

        return ccCityInteractBean;
    }


}
