/*
 * Turns the JSON text sent by the classroom service into bean objects, or, for plain
 * acknowledgement replies, only checks that they succeeded. Most public methods first call
 * validateJson, which rejects empty input and may log it. They then either read fields straight
 * from an org.json object or go through getJsonObj, which passes a reply only when its "result" is
 * "OK". Shared private helpers do the repeated work: parseUserList rebuilds the online-user list
 * while carrying over state from the previous list, parseUserSettings builds a map of per-user
 * permissions by user id, and the two doc helpers build page image URLs. The class holds no state
 * of its own; parseRoomContext and parseSetting write into the CCInteractBean passed to them.
 */
package com.bokecc.sskt.util;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.CCInteractSession;
import com.bokecc.sskt.bean.Announcement;
import com.bokecc.sskt.bean.Ballot;
import com.bokecc.sskt.bean.BallotResult;
import com.bokecc.sskt.bean.BrainStom;
import com.bokecc.sskt.bean.CCCityInteractBean;
import com.bokecc.sskt.bean.CCCityListSet;
import com.bokecc.sskt.bean.CCInteractBean;
import com.bokecc.sskt.bean.ChatMsg;
import com.bokecc.sskt.bean.ChatPublic;
import com.bokecc.sskt.bean.Count;
import com.bokecc.sskt.bean.NamedInfo;
import com.bokecc.sskt.bean.NamedResult;
import com.bokecc.sskt.bean.PicToken;
import com.bokecc.sskt.bean.Room;
import com.bokecc.sskt.bean.RoomContext;
import com.bokecc.sskt.bean.SendReward;
import com.bokecc.sskt.bean.SpeakRotate;
import com.bokecc.sskt.bean.User;
import com.bokecc.sskt.bean.UserSetting;
import com.bokecc.sskt.bean.UserSettingResult;
import com.bokecc.sskt.bean.Vote;
import com.bokecc.sskt.bean.VoteResult;
import com.bokecc.sskt.doc.DocInfo;
import com.bokecc.sskt.doc.RoomDocs;
import com.bokecc.sskt.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder of parsers. Each method either returns a new bean or throws JSONException for
 * missing or mistyped fields, and ApiException for service-side failures.
 */
public class JsonUtil {
    /**
     * Log tag for every message this class writes, both through LogUtil and through
     * android.util.Log.
     */
    private final static String TAG = JsonUtil.class.getSimpleName();

    /**
     * Throwing here, not just hiding the constructor, means even a reflective call cannot create
     * an instance.
     */
    private JsonUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one fails here with a
     * JSONException whose text carries the given label. The label is used only in that message.
     * Pass isLog = false to keep a payload out of the log; in this class only parseUserCount does
     * so.
     */
    private static void validateJson(String method, String jsonData, boolean isLog) throws JSONException {
        if (TextUtils.isEmpty(jsonData)) {
            throw new JSONException("[ " + method + " ] json data is empty");
        }
        if (isLog) {
            LogUtil.i(TAG, jsonData);
        }
    }

    /**
     * Common envelope check. A missing "result" key throws JSONException from getString. "OK"
     * returns the whole parsed object so the caller can read "data" or other keys. "FAIL" builds
     * the error text from the first non-empty of errorMsg, data and reason; optString gives "" for
     * absent keys. If all three are empty, the raw reply is used. For example,
     * {"result":"FAIL","reason":"x"} throws ApiException("x"). Any other result value throws a
     * generic ApiException.
     */
    private static JSONObject getJsonObj(String data) throws JSONException, ApiException {
        JSONObject object = new JSONObject(data);
        String result = object.getString("result");
        switch (result) {
            case "OK":
                return object;
            case "FAIL":
                String err = object.optString("errorMsg");
                if (TextUtils.isEmpty(err)) {
                    err = object.optString("data");
                }
                if (TextUtils.isEmpty(err)) {
                    err = object.optString("reason");
                }
                throw new ApiException(TextUtils.isEmpty(err) ? data : err);
            default:
                throw new ApiException("unknown error");
        }
    }

    //获取原始msg
    public static String parseRoomMsg(String roomMsg) throws JSONException, ApiException {
        validateJson("parseRoomMsg", roomMsg, true);
        JSONObject jsonObj = getJsonObj(roomMsg);
        JSONObject object = jsonObj.getJSONObject("data");
        return object.toString();
    }

    //解析调度服务器
    public static CCCityListSet parseDispatch(String disJson) throws JSONException, ApiException {
        // Logs the raw dispatch reply every time, whatever the LogUtil setting.
        Log.i(TAG, "initdispatch: " + disJson);
        ArrayList<CCCityInteractBean> mCitySet = new ArrayList<>();
        JSONObject object = new JSONObject(disJson);
        JSONArray data = object.getJSONArray("data");
        String area_code = object.getString("area_code");
        String result = object.getString("result");
        String loc = object.getString("loc");
        // Entries keep the order of the "data" array, and each one must be an object with
        // area_code and loc, or the whole parse fails.
        for (int i = 0; i < data.length(); i++) {
            CCCityInteractBean ccCityInteractBean = parseCityInteract(data.getJSONObject(i));
            mCitySet.add(ccCityInteractBean);
        }
        CCCityListSet mCityListSet = new CCCityListSet();
        mCityListSet.setareacode(area_code);
        mCityListSet.setloc(loc);
        mCityListSet.setresult(result);
        mCityListSet.setBaseJson(disJson);
        mCityListSet.setLiveListSet(mCitySet);
        return mCityListSet;
    }

    /**
     * Reads only area_code and loc from one dispatch entry and ignores any other keys. Nothing in
     * the body throws ApiException, although the signature declares it.
     */
    private static CCCityInteractBean parseCityInteract(JSONObject cityObj) throws JSONException, ApiException {
        Log.i(TAG, "initdispatch: " + cityObj);
        CCCityInteractBean ccCityInteractBean = new CCCityInteractBean();
        String data_areacode = cityObj.getString("area_code");
        String data_loc = cityObj.getString("loc");
        ccCityInteractBean.setdataareacode(data_areacode);
        ccCityInteractBean.setdataloc(data_loc);
        return ccCityInteractBean;
    }

    //解析登陆信息
    public static CCInteractBean parseLogin(String loginMsg) throws JSONException, ApiException {
        validateJson("parseLogin", loginMsg, true);
        JSONObject jsonObj = getJsonObj(loginMsg);
        JSONObject object = jsonObj.getJSONObject("data");
        //聊天地址
        String chatURL = object.getJSONArray("chart_server").getString(0);
        // show_exit is required and must be numeric. It is stored as is through setShowExit.
        int show_exit = object.getInt("show_exit");
        //白板地址
        JSONArray docArrs = object.getJSONArray("doc_server");
        // optString returns "" when rtspurl is missing, which switches to the fixed default push
        // address below.
        String pushUrl = object.optString("rtspurl");
        if (TextUtils.isEmpty(pushUrl)) {
            pushUrl = "rtmp://push.example/origin/";
        }
        String docServer;
        // An empty doc_server array falls back to a fixed default address. Otherwise the first
        // entry is taken, read again from the same key.
        if (docArrs.length() > 0) {
            docServer = object.getJSONArray("doc_server").getString(0);
        } else {
            docServer = "https://document.example/";
        }
        boolean allowAudio = object.getBoolean("allow_audio");
        // room_timer is optional. Without it, lastTime stays -1 and startTime 0, and those values
        // are what setLastTime and setStartTime receive.
        JSONObject roomTimerObj = object.optJSONObject("room_timer");
        long lastTime = -1;
        long startTime = 0;
        if (roomTimerObj != null) {
            lastTime = roomTimerObj.getLong("last");
            startTime = roomTimerObj.getLong("start_time");
        }
        // The live object is required. Its token, status, area code and isp are copied into the
        // bean, while startTime is optional and becomes "" when absent.
        JSONObject liveObj = object.getJSONObject("live");
        //直播间地址
        String liveToken = liveObj.getString("atlas_token");
        //直播间状态
        int liveStatus = liveObj.getInt("status");
        //直播 开始时间
        String liveTime = liveObj.optString("startTime");
        //直播 区域码
        String areaCode = liveObj.getString("area_code");
        //直播 网络状态
        String isp = liveObj.getString("isp");
        // The user object supplies identity. Its roomid becomes the Room id further down, and the
        // room name and description come from the top-level data object.
        JSONObject userObj = object.getJSONObject("user");
        //用户名称
        String username = userObj.getString("name");
        //用户id
        String userId = userObj.getString("id");
        //用户角色
        String userRole = userObj.getString("role");
        //用户session
        String userSessionId = userObj.getString("sessionid");
        //用户自己的roomid
        String userRoomId = userObj.getString("roomid");
        //视频控件是否可以拖拽、放大、缩小
        String videoControl = object.getString("video_zoom");
        // warm_video must exist even when no warm-up video is set.
        JSONObject warmVideoObj = object.getJSONObject("warm_video");
        //暖场视频
        String videoId = warmVideoObj.getString("video_id");
        // media_type is read only when video_id is non-empty; otherwise it stays 1 and is stored
        // as such.
        int media_type = 1;
        if (!TextUtils.isEmpty(videoId)) {
            media_type = warmVideoObj.getInt("media_type");
        }
        CCInteractBean interactBean = new CCInteractBean();
        // speak_rotate is optional. When it is present but amount, period or status is missing or
        // not an int, the exception is logged and setSpeakRotate is skipped, so the bean keeps
        // whatever speak-rotate value it starts with and the other login fields are unaffected.
        JSONObject rotateObj = object.optJSONObject("speak_rotate");
        if (rotateObj != null) {
            SpeakRotate speakRotate = new SpeakRotate();
            try {
                speakRotate.setAmount(rotateObj.getInt("amount"));
                speakRotate.setPeriod(rotateObj.getInt("period"));
                speakRotate.setStatus(rotateObj.getInt("status"));
                interactBean.setSpeakRotate(speakRotate);
            } catch (JSONException e) {
                Log.i(TAG, "parseLogin: " + e);
            }
        }
        //talker（麦上）互动配置
        int talkerBitrate = object.getInt("talker_bitrate");
        //presenter(主讲)互动配置
        int publisherBitrate = object.getInt("publisher_bitrate");
        //name 房间名称
        String roomName = object.getString("name");
        //描述
        String roomDesc = object.getString("desc");
        //互动媒体模式：0:竞赛模式,1:普通模式(音视频)
        int mediaMode = object.getInt("video_mode");
        //麦上人数
        int maxMaiCount = object.getInt("max_streams");
        //房间支持在线人数
        int vunionCount = object.getInt("max_users");
        //关注人数
        String followId = object.getString("is_follow");
        //所有人是否禁止聊天
        boolean allowChat = object.getBoolean("allow_chat");
        //模式 1 自由 2大课模式 3 专注模式
        int classType = object.getInt("class_type");

        //房间模板类型：1-旧版，2-新版
        int roomTemplate = object.getInt("template");
        // The media object is required, but its audio and video keys are not. hasMedia is first
        // reset to false and becomes true if either key is present; the raw sub-objects are stored
        // without further parsing.
        JSONObject media = object.getJSONObject("media");
        interactBean.setHasMedia(false);
        if (media.has("audio")) {
            interactBean.setHasMedia(true);
            interactBean.setAudio(media.getJSONObject("audio"));
        }
        if (media.has("video")) {
            interactBean.setHasMedia(true);
            interactBean.setVideo(media.getJSONObject("video"));
        }
        interactBean.setChatURL(chatURL);
        interactBean.setDocServer(docServer);
        interactBean.setPushUrl(pushUrl);
        interactBean.setLiveToken(liveToken);
        interactBean.setLiveStatus(liveStatus);
        interactBean.setLiveTime(liveTime);
        interactBean.setUserName(username);
        interactBean.setUserId(userId);
        interactBean.setUserRole(userRole);
        interactBean.setUserSessionId(userSessionId);
        interactBean.setRoomMaxMaiCount(maxMaiCount);
        interactBean.setVunionCount(vunionCount);
        interactBean.setFollowId(followId);
        interactBean.setAollowChat(allowChat);
        interactBean.setStartTime(startTime);
        interactBean.setLastTime(lastTime);
        // Starts with default permissions; parseRoomContext later replaces this when the room
        // context lists this user's id.
        interactBean.setUserSetting(new UserSetting());
        interactBean.setShowExit(show_exit);
        interactBean.setVideZoom(videoControl);
        interactBean.setAreaCode(areaCode);
        interactBean.setIsp(isp);
        interactBean.setVideoId(videoId);
        interactBean.setMediaType(media_type);


        Room room = new Room();
        room.setRoomId(userRoomId);
        room.setRoomName(roomName);
        room.setRoomDesc(roomDesc);
        interactBean.setRoom(room);
        // The server value 2 maps to 0 and every other value maps to 1. For example, video_mode 2
        // gives 0, while 1 or 3 give 1.
        interactBean.setMediaMode(mediaMode == 2 ? 0 : 1);
        //0 白板 1 小班课 自由 3 专注
        interactBean.setLianmaiMode(classType == 2 ? 0 : classType == 3 ? 3 : 1);
        interactBean.setTalkerBitrate(talkerBitrate);
        interactBean.setPresenterBitrate(publisherBitrate);
        interactBean.setTemplate(roomTemplate);
        interactBean.setAllAllowAudio(allowAudio);
        return interactBean;
    }

    /**
     * Success is signalled only by returning without an exception. There is no empty-input check,
     * so empty text goes straight to the JSON parser and fails there.
     */
    public static void parseStart(String startMsg) throws JSONException, ApiException {
        getJsonObj(startMsg);
    }

    /**
     * Same contract as parseStart: an OK envelope returns normally, a FAIL envelope throws
     * ApiException with the server's message.
     */
    public static void parseStop(String stopMsg) throws JSONException, ApiException {
        getJsonObj(stopMsg);
    }

    //普通聊天
    public static ChatPublic parseChatMsg(String chatMsg) throws JSONException {
        validateJson("parseChatMsg", chatMsg, true);
        JSONObject obj = new JSONObject(chatMsg);
        String userId = obj.getString("userid");
        String userName = obj.getString("username");
        String userRole = obj.getString("userrole");
        String userAvatar = obj.getString("useravatar");
        String msg = obj.getString("msg");
        String time = obj.getString("time");
        User from = new User();
        from.setUserId(userId);
        from.setUserName(userName);
        if (userRole.equals("presenter")) {
            from.setUserRole(CCInteractSession.PRESENTER);
        } else if (userRole.equals("talker")) {
            from.setUserRole(CCInteractSession.TALKER);
        } else {
            from.setUserRole(2);
        }
        from.setUserAvatar(userAvatar);
        ChatMsg chatmsg = new ChatMsg();
        chatmsg.setMsg(msg);
        chatmsg.setTime(time);
        chatmsg.setType(0);
        ChatPublic chatPublic = new ChatPublic();
        chatPublic.setMsg(chatmsg);
        chatPublic.setFrom(from);
        return chatPublic;
    }

    //图片聊天
    public static ChatPublic parseChatImageMessage(String pubMsg) throws JSONException {
        validateJson("parseChatImageMessage", pubMsg, true);
        JSONObject obj = new JSONObject(pubMsg);
        String userId = obj.getString("userid");
        String userName = obj.getString("username");
        String userRole = obj.getString("userrole");
        String userAvatar = obj.getString("useravatar");
        String time = obj.getString("time");

        JSONObject msgObj = new JSONObject(obj.getString("msg"));
        String msg = msgObj.getString("content");
        User from = new User();
        from.setUserId(userId);
        from.setUserName(userName);

        if (userRole.equals("presenter")) {
            from.setUserRole(CCInteractSession.PRESENTER);
        } else if (userRole.equals("talker")) {
            from.setUserRole(CCInteractSession.TALKER);
        }
        from.setUserAvatar(userAvatar);

        ChatMsg chatmsg = new ChatMsg();
        chatmsg.setMsg(msg);
        chatmsg.setTime(time);
        chatmsg.setType(1);
        ChatPublic chatPublic = new ChatPublic();
        chatPublic.setMsg(chatmsg);
        chatPublic.setFrom(from);
        return chatPublic;
    }

    //公告消息
    public static Announcement parseAnnouncement(String anMsg) throws JSONException {
        validateJson("parseAnnouncement", anMsg, true);
        JSONObject obj = new JSONObject(anMsg);
        String action = obj.getString("action");
        String msg = obj.getString("announcement");
        Announcement announcement = new Announcement();
        announcement.setAction(action);
        announcement.setMsg(msg);
        return announcement;
    }

    //默认解析
    public static void parseLianmaiJson(String someMsg) throws JSONException, ApiException {
        validateJson("parseLianmaiJson", someMsg, true);
        getJsonObj(someMsg);
    }

    //默认解析
    public static void parseInvite(String someMsg) throws JSONException, ApiException {
        validateJson("parseLianmaiJson", someMsg, true);
        getJsonObj(someMsg);
    }

    /**
     * This method and the acknowledgement checkers after it, down to
     * parseChangeRoomAudioStateResult, share one contract: a non-empty reply, logged, whose result
     * must be "OK". A FAIL reply throws ApiException carrying the server's error text.
     */
    public static void parseAnnouncementResult(String json) throws JSONException, ApiException {
        validateJson("parseAnnouncementResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only, for class update replies.
     */
    public static void parseClassUpdateResult(String json) throws JSONException, ApiException {
        validateJson("parseClassUpdateResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only; the new talker bitrate is not read back from the reply.
     */
    public static void parseTalkerBitrateChangeResult(String json) throws JSONException, ApiException {
        validateJson("parseTalkerBitrateChangeResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only; the new presenter bitrate is not read back from the reply.
     */
    public static void parsePresenterBitrateChangeResult(String json) throws JSONException, ApiException {
        validateJson("parsePresenterBitrateChangeResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only; the new maximum mic count is not read back from the reply.
     */
    public static void parseRoomMaxMaiChangeResult(String json) throws JSONException, ApiException {
        validateJson("parseRoomMaxMaiChangeResult", json, true);
        getJsonObj(json);
    }

    //修改模式回调
    public static void parseRoomTemplateModeChangeResult(String json) throws JSONException, ApiException {
        validateJson("parseRoomTemplateModeChangeResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only for removing all users from the mic.
     */
    public static void parseAllKickDownMaiResult(String json) throws JSONException, ApiException {
        validateJson("parseAllKickDownMaiResult", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only for the room-wide audio switch.
     */
    public static void parseChangeRoomAudioStateResult(String json) throws JSONException, ApiException {
        validateJson("parseChangeRoomAudioStateResult", json, true);
        getJsonObj(json);
    }

    /**
     * Reads the camelCase key "userId" from an unwrapped object; other parsers here use "userid"
     * or "id", so the key spelling matters.
     */
    public static String parseUserId(String json) throws JSONException {
        validateJson("parseUserId", json, true);
        JSONObject object = new JSONObject(json);
        return object.getString("userId");
    }

    /**
     * Builds a new User for each entry of onlineUsers, in array order, and never modifies
     * curOnLineUsers. Keys id, name, role, ip, platform, status, requestTime, publishTime,
     * socketId and lock are required; streamId is optional and becomes "". Platform "2" or "3"
     * becomes 1, anything else 0. When the previous list holds an equal User, found through
     * contains and indexOf and so through User.equals, its mic-status history, settings and reward
     * marks are carried over. Otherwise upmai, downmai and reward flags stay false.
     */
    private static ArrayList<User> parseUserList(JSONArray onlineUsers, ArrayList<User> curOnLineUsers) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < onlineUsers.length(); i++) {
            JSONObject onLineUser = onlineUsers.getJSONObject(i);
            //用户id
            String id = onLineUser.getString("id");
            //用户名称
            String name = onLineUser.getString("name");
            //用户角色
            String role = onLineUser.getString("role");
            //用户ip
            String ip = onLineUser.getString("ip");
            //用户streamId info
            String streamId = onLineUser.optString("streamId");
            //用户platform
            String platform = onLineUser.getString("platform");
            //麦状态
            int status = onLineUser.getInt("status");
            // Status values 0 to 4 are copied unchanged; any other value falls through every
            // branch and leaves 0, meaning not on the mic.
            int statusLianm = 0;
            if (status == 0) {
                //未连麦
                statusLianm = 0;
            } else if (status == 1) {
                //等待中
                statusLianm = 1;
            } else if (status == 2) {
                //上麦中
                statusLianm = 2;
            } else if (status == 3) {
                //拒绝
                statusLianm = 3;
            } else if (status == 4) {
                //超时
                statusLianm = 4;
            }
            String requestTime = onLineUser.getString("requestTime");
            String publishTime = onLineUser.getString("publishTime");
            String socketId = onLineUser.getString("socketId");
            boolean isLock = onLineUser.getBoolean("lock");
            User user = new User();
            user.setUserId(id);
            user.setUserName(name);
            user.setUserIp(ip);
            // Roles other than presenter and talker set nothing, so such users keep the role a new
            // User starts with.
            if (role.equals("presenter")) {
                user.setUserRole(CCInteractSession.PRESENTER);
            } else if (role.equals("talker")) {
                user.setUserRole(CCInteractSession.TALKER);
            }
            user.setStreamId(streamId);
            // Compared as strings, so a numeric platform in the JSON is read through getString's
            // string form. Example: "2" and "3" map to 1, "1" maps to 0.
            if (platform.equals("3") || platform.equals("2")) {
                user.setPlatForm(1);
            } else {
                user.setPlatForm(0);
            }
            user.setLianmaiStatus(statusLianm);
            user.setRequestTime(requestTime);
            user.setPublishTime(publishTime);
            user.setSocketId(socketId);
            user.setLock(isLock);
            // Both flags start false and are set below only for a user already present in the
            // previous list whose status did not change.
            user.setUpmai(false);
            user.setDownmai(false);
            //设置初始化用户配置（没有必要再进行重置）
            user.setUserSetting(new UserSetting());
            // Carries mic history across refreshes. When the status is unchanged, the earlier
            // previous-status is kept, upmai is set for status 2 and downmai for status 0. When it
            // changed, the old status becomes the previous-status. Example: old 1 and new 2 gives
            // previous-status 1 and upmai false; old 2 and new 2 keeps the earlier previous-status
            // and sets upmai true.
            if (curOnLineUsers != null && curOnLineUsers.contains(user)) {
                User temp = curOnLineUsers.get(curOnLineUsers.indexOf(user));
                if (statusLianm == temp.getLianmaiStatus()) {
                    //不动
                    user.setLianmaiStatusPre(temp.getLianmaiStatusPre());
                    if (statusLianm == 2) {
                        //0未联码，1排队，2上麦，3拒绝，4超时
                        user.setUpmai(true);
                    }
                    if (statusLianm == 0) {
                        user.setDownmai(true);
                    }
                } else {
                    //有变化
                    user.setLianmaiStatusPre(temp.getLianmaiStatus());
                }
                // Keeps permissions the earlier object already had instead of the default just
                // assigned; parseRoomContext may still replace them afterwards.
                if (temp.getUserSetting() != null) {
                    user.setUserSetting(temp.getUserSetting());
                }
            }
            // Second lookup for reward marks. Here the ids are also compared explicitly, so marks
            // are copied only when the matched object has the same user id.
            if (curOnLineUsers != null && curOnLineUsers.contains(user)) {
                User temp = curOnLineUsers.get(curOnLineUsers.indexOf(user));
                if (temp.getUserId().equals(user.getUserId())) {
                    // The cup index is copied together with the flag, and the flower block below
                    // does the same, so a carried-over mark keeps its position.
                    if (temp.getSendCup()) {
                        //已经有奖杯标记，继续加上
                        user.setSendCup(temp.getSendCup());
                        user.setCupIndex(temp.getCupIndex());
                    }
                    if (temp.getSendFlower()) {
                        //已经有鲜花标记，继续加上
                        user.setSendFlower(temp.getSendFlower());
                        user.setFlowerIndex(temp.getFlowerIndex());
                    }
                } else {
                    user.setSendCup(false);
                    user.setSendFlower(false);
                }
            } else {
                user.setSendCup(false);
                user.setSendFlower(false);
            }
            users.add(user);
        }
        return users;
    }

    /**
     * Returns the "time" value of an unwrapped object as a long; a missing or non-numeric value
     * throws JSONException.
     */
    public static long parseTimestamp(String json) throws JSONException {
        validateJson("parseTimestamp", json, true);
        JSONObject object = new JSONObject(json);
        return object.getLong("time");
    }

    /**
     * Thin wrapper over parseUserList. Pass null as curOnLineUsers to get a list with no
     * carried-over statuses, settings or rewards.
     */
    public static ArrayList<User> parseOnLineUsers(String json, ArrayList<User> curOnLineUsers) throws JSONException {
        validateJson("parseOnLineUsers", json, true);
        JSONObject object = new JSONObject(json);
        JSONArray onlineUsers = object.getJSONArray("onlineUsers");
        return parseUserList(onlineUsers, curOnLineUsers);
    }

    /**
     * Rebuilds the room context from a full snapshot. Users are merged with the previous context's
     * list, or built fresh when curRoomContext is null. Then every user's permissions are set from
     * userSettings, and the session's own setting in interactBean is replaced when its id appears
     * there. interactBean must be non-null and have a user id, since getUserId().equals is called
     * on it. roomId and userCount are set only when present, so otherwise the new RoomContext
     * keeps its own defaults.
     */
    public static RoomContext parseRoomContext(String json, RoomContext curRoomContext, CCInteractBean interactBean) throws JSONException {
        validateJson("parseRoomContext", json, true);
        JSONObject obj = new JSONObject(json);
        JSONArray onlineUsers = obj.getJSONArray("onlineUsers");
        ArrayList<User> curUsers = null;
        if (curRoomContext != null) {
            curUsers = curRoomContext.getOnLineUsers();
        }
        ArrayList<User> users = parseUserList(onlineUsers, curUsers);
        RoomContext roomContext = new RoomContext();
        // optInt yields 0 when userCount is missing, and the check below sets a count only when it
        // is positive.
        int userCount = obj.optInt("userCount");
        String roomId = obj.optString("roomId");
        if (!TextUtils.isEmpty(roomId)) {
            roomContext.setRoomId(roomId);
        }
        if (userCount > 0) {
            roomContext.setUserCount(userCount);
        }
        // userSettings is required; each key is a user id and each value must hold allow_chat,
        // allow_video and allow_audio, or the whole parse throws JSONException.
        JSONObject userSettings = obj.getJSONObject("userSettings");
        Map<String, UserSetting> idUserSettings = parseUserSettings(userSettings);
        // Users with no entry in userSettings get a new default UserSetting here, replacing any
        // settings parseUserList carried over.
        for (User user : users) {
            if (idUserSettings.get(user.getUserId()) != null) {
                user.setUserSetting(idUserSettings.get(user.getUserId()));
            } else {
                user.setUserSetting(new UserSetting());
            }
        }
        if (idUserSettings.get(interactBean.getUserId()) != null) {
            interactBean.setUserSetting(idUserSettings.get(interactBean.getUserId()));
        }
        // Walks the same keys again and assigns a newly built UserSetting per id to matching users
        // and to the bean. They end up with fresh instances holding the same values as the map
        // pass above, and this loop runs last.
        Iterator<String> keyIds = userSettings.keys();
        while (keyIds.hasNext()) {
            String keyId = keyIds.next();
            JSONObject allStatus = userSettings.getJSONObject(keyId);
            boolean isAllowChat = allStatus.getBoolean("allow_chat");
            boolean isAllowVidoe = allStatus.getBoolean("allow_video");
            boolean isAllowAudio = allStatus.getBoolean("allow_audio");
            boolean isAllowDraw = allStatus.optBoolean("allow_draw");
            boolean isHandup = allStatus.optBoolean("hand_up");
            boolean isALLSetupTeacher = allStatus.optBoolean("allow_assistant");
            UserSetting userSetting = new UserSetting(isAllowChat, isAllowVidoe, isAllowAudio, isAllowDraw, isALLSetupTeacher);
            userSetting.setHandUp(isHandup);
            for (User user : users) {
                if (user.getUserId().equals(keyId)) {
                    user.setUserSetting(userSetting);
                }
            }
            if (interactBean.getUserId().equals(keyId)) {
                interactBean.setUserSetting(userSetting);
            }
        }
        roomContext.setOnLineUsers(users);
        return roomContext;
    }

    /**
     * Logging is turned off for this payload. Both counts are required ints; live_user_count
     * becomes the audience count and class_user_count the class count.
     */
    public static Count parseUserCount(String json) throws JSONException {
        validateJson("parseUserCount", json, false);
        JSONObject object = new JSONObject(json);
        Count count = new Count();
        int audienceCount = object.getInt("live_user_count");
        int classCount = object.getInt("class_user_count");
        count.setAudienceCount(audienceCount);
        count.setClassCount(classCount);
        return count;
    }

    /**
     * Returns the "changed" array as strings in the same order; an empty array gives an empty
     * list, while a missing key throws JSONException.
     */
    public static ArrayList<String> parseChangeAction(String changeMsg) throws JSONException {
        validateJson("parseChangeAction", changeMsg, true);
        JSONObject object = new JSONObject(changeMsg);
        JSONArray array = object.getJSONArray("changed");
        ArrayList<String> changeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String changed = array.getString(i);
            changeds.add(changed);
        }
        return changeds;
    }

    /**
     * Applies a partial settings update to an existing bean. Each field has its own try block, so
     * a missing or mistyped key skips only that field, is logged, and the remaining fields are
     * still applied. The keys "templatetype" and "classtype" differ from the login reply's
     * "template" and "class_type". The media-mode and class-type mappings are the same as in
     * parseLogin. The "settings" object itself is required.
     */
    public static void parseSetting(String settingsMsg, CCInteractBean interactBean) throws JSONException {
        validateJson("parseSetting", settingsMsg, true);
        JSONObject object = new JSONObject(settingsMsg);
        JSONObject settingObj = object.getJSONObject("settings");
        try {
            //房间模板类型：1-旧版，2-新版
            int templateType = settingObj.getInt("templatetype");
            interactBean.setTemplate(templateType);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }

        try {
            //所有人是否禁止聊天
            boolean allowChat = settingObj.getBoolean("allow_chat");
            interactBean.setAollowChat(allowChat);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }

        try {
            //关注人数
            String followId = settingObj.getString("is_follow");
            interactBean.setFollowId(followId);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }

        try {
            //presenter(主讲)互动配置
            int presenterBitrate = settingObj.getInt("publisher_bitrate");
            interactBean.setPresenterBitrate(presenterBitrate);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }

        try {
            //互动媒体模式：0:竞赛模式,1:普通模式(音视频)
            int mediaMode = settingObj.getInt("video_mode");
            interactBean.setMediaMode(mediaMode == 2 ? 0 : 1);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
        try {
            //模式 1 自由 2大课模式 3 专注模式
            int lianmaiMode = settingObj.getInt("classtype");
            interactBean.setLianmaiMode(lianmaiMode == 2 ? 0 : lianmaiMode == 3 ? 3 : 1);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
        try {
            //talker（麦上）互动配置
            int talkerBitrate = settingObj.getInt("talker_bitrate");
            interactBean.setTalkerBitrate(talkerBitrate);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
        try {
            //麦上人数
            int maxStreams = settingObj.getInt("max_streams");
            interactBean.setRoomMaxMaiCount(maxStreams);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }

        try {
            boolean allowAudio = settingObj.getBoolean("allow_audio");
            interactBean.setAllAllowAudio(allowAudio);
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
    }

    /**
     * Collects the ids of every listed user whose role is not "presenter", including users with no
     * role at all. Example: [{id:"a",role:"presenter"},{id:"b"}] yields ["b"]. allowRollcall is
     * required and is passed into the result unchanged.
     */
    public static NamedResult parseNamedResult(String json) throws JSONException {
        validateJson("parseNamedResult", json, true);
        JSONObject object = new JSONObject(json);
        boolean isAllow = object.getBoolean("allowRollcall");
        JSONArray array = object.getJSONArray("userList");
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject userObj = array.getJSONObject(i);
            String role = userObj.optString("role");
            if (TextUtils.isEmpty(role) || !role.equals("presenter")) {
                String id = userObj.getString("id");
                ids.add(id);
            }

        }
        return new NamedResult(isAllow, ids);
    }

    /**
     * All three fields are required: duration as an int, rollcallId and publisherId as strings.
     */
    public static NamedInfo parseNamedInfo(String json) throws JSONException {
        validateJson("parseNamedInfo", json, true);
        JSONObject object = new JSONObject(json);
        int duration = object.getInt("duration");
        String rollcallId = object.getString("rollcallId");
        String publisherId = object.getString("publisherId");
        return new NamedInfo(duration, rollcallId, publisherId);
    }

    /**
     * Envelope check only for roll-call status replies.
     */
    public static void parseNamedStatus(String json) throws JSONException, ApiException {
        validateJson("parseNamedStatus", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only for accept replies.
     */
    public static void parseAccept(String json) throws JSONException, ApiException {
        validateJson("parseAccept", json, true);
        getJsonObj(json);
    }

    /**
     * No result envelope check: the upload address is read from data.upload_url, and a missing
     * object or key throws JSONException.
     */
    public static String getUploadImageUrl(String jsonData) throws JSONException, ApiException {
        validateJson("getUploadImageUrl", jsonData, true);
        JSONObject imageJsonObject = new JSONObject(jsonData);
        return imageJsonObject.getJSONObject("data").getString("upload_url");
    }

    /**
     * Uses a different envelope from getJsonObj: a boolean "success" and a "msg" string, both
     * required even on success. A false success throws ApiException with msg; otherwise datas.meta
     * is returned as a raw JSONObject.
     */
    public static JSONObject parseDocHistoryInfo(String jsonData) throws JSONException, ApiException {
        validateJson("parseDocHistoryInfo", jsonData, true);
        JSONObject historyJsonObject = new JSONObject(jsonData);
        boolean isSuccess = historyJsonObject.getBoolean("success");
        String msg = historyJsonObject.getString("msg");
        if (!isSuccess) {
            throw new ApiException(msg);
        }
        return historyJsonObject.getJSONObject("datas").getJSONObject("meta");
    }

    //解析白板服务器信息
    public static DocInfo parseRoomDoc(String roomDocMsg) throws JSONException, ApiException {
        validateJson("parseRoomDoc", roomDocMsg, true);
        JSONObject object = new JSONObject(roomDocMsg);
        String result = object.getString("result");
        switch (result) {
            case "OK":
                String imgHost = object.getString("picDomain");
                JSONObject docObj = object.getJSONObject("doc");
                return parseDocInfoWithMd5(imgHost, docObj);
            case "CONVERT":
                return null;
            case "FAIL":
                String err = object.optString("errorMsg");
                if (TextUtils.isEmpty(err)) {
                    err = object.optString("data");
                }
                if (TextUtils.isEmpty(err)) {
                    err = object.optString("reason");
                }
                throw new ApiException(TextUtils.isEmpty(err) ? roomDocMsg : err);
            default:
                throw new ApiException("unkown error : " + roomDocMsg);
        }
    }

    /**
     * Envelope check only for removing a document from the room list.
     */
    public static void parseRoomDocsListDelResult(String json) throws JSONException, ApiException {
        validateJson("parseDelResult", json, true);
        getJsonObj(json);
    }

    //解析白板列表
    public static RoomDocs parseRoomDocsList(String docRoomDocMsg) throws JSONException, ApiException {
        validateJson("parseRoomDocs", docRoomDocMsg, true);
        JSONObject object = getJsonObj(docRoomDocMsg);
        String imgHost = object.getString("picDomain");
        JSONArray doneDocsArr = object.getJSONArray("docs");
        // Each parse fills a list of its own, so lists already given out stay as they were.
        ArrayList<DocInfo> doneDocs = new ArrayList<>();
        for (int i = 0; i < doneDocsArr.length(); i++) {
            DocInfo docInfo = parseDocInfo(imgHost, doneDocsArr.getJSONObject(i));
            doneDocs.add(docInfo);
        }
        RoomDocs roomDocs = new RoomDocs();
        roomDocs.setImgHost(imgHost);
        roomDocs.setDoneDocs(doneDocs);
        return roomDocs;
    }

    //文档解析
    private static DocInfo parseDocInfo(String host, JSONObject docInfoObj) throws JSONException {
        //文档id
        String docId = docInfoObj.getString("id");
        //文档名称
        String name = docInfoObj.getString("name");
        //页码总数
        int pageTotalNum = docInfoObj.getInt("pageSize");
        //房间ID
        String roomId = docInfoObj.getString("roomId");
        //是否使用sdk转换
        int isUseSDK = docInfoObj.getInt("useSDK");
        int mode = 0;
        try {
            //文档模式:0-课件,1-互动
            mode = docInfoObj.getInt("mode");
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
        boolean useSDK;
        // Any non-zero useSDK value counts as true; only 0 gives false.
        if (isUseSDK == 0) {
            useSDK = false;
        } else {
            useSDK = true;
        }
        long size = docInfoObj.getLong("size");
        DocInfo docInfo = new DocInfo();
        docInfo.setDocId(docId);
        docInfo.setName(name);
        docInfo.setPageTotalNum(pageTotalNum);
        docInfo.setRoomId(roomId);
        docInfo.setUseSDK(useSDK);
        docInfo.setDocMode(mode);
        docInfo.setSize(size);
        docInfo.setThumbnailsUrl(host + "/image/" + roomId + "/" + docId + "/0" + ".jpg");
        ArrayList<String> allImgUrls = new ArrayList<>();
        for (int i = 0; i < pageTotalNum; i++) {
            String imgUrl = host + "/image/" + roomId + "/" + docId + "/" + i + ".jpg";
            allImgUrls.add(imgUrl);
        }
        docInfo.setAllImgUrls(allImgUrls);
        return docInfo;
    }

    //解析白板服务器信息
    public static RoomDocs parseRoomDocs(String docRoomDocMsg) throws JSONException, ApiException {
        validateJson("parseRoomDocs", docRoomDocMsg, true);
        ArrayList<DocInfo> doneDocs = new ArrayList<>();
        JSONObject object = getJsonObj(docRoomDocMsg);
        String imgHost = object.getString("picDomain");
        JSONArray doneDocsArr = object.getJSONArray("docs");
        for (int i = 0; i < doneDocsArr.length(); i++) {
            DocInfo docInfo = parseDocInfoWithMd5(imgHost, doneDocsArr.getJSONObject(i));
            doneDocs.add(docInfo);
        }
        JSONArray undoneDocsArr = object.getJSONArray("undoneDocs");
        ArrayList<DocInfo> undoneDocs = new ArrayList<>();
        for (int i = 0; i < undoneDocsArr.length(); i++) {
            DocInfo docInfo = parseDocInfoWithMd5(imgHost, undoneDocsArr.getJSONObject(i));
            undoneDocs.add(docInfo);
        }
        RoomDocs roomDocs = new RoomDocs();
        roomDocs.setImgHost(imgHost);
        roomDocs.setDoneDocs(doneDocs);
        roomDocs.setUndoneDocs(undoneDocs);
        return roomDocs;
    }

    /**
     * Stricter twin of parseDocInfo: md5 and mode are both required here. URL building is the
     * same, so the thumbnail equals page 0 and pageSize 0 or less leaves the page list empty.
     */
    private static DocInfo parseDocInfoWithMd5(String host, JSONObject docInfoObj) throws JSONException {
        String docId = docInfoObj.getString("id");
        String name = docInfoObj.getString("name");
        String md5 = docInfoObj.getString("md5");
        int pageTotalNum = docInfoObj.getInt("pageSize");
        String roomId = docInfoObj.getString("roomId");
        int mode = docInfoObj.getInt("mode");
        int isUseSDK = docInfoObj.getInt("useSDK");
        boolean useSDK;
        if (isUseSDK == 0) {
            useSDK = false;
        } else {
            useSDK = true;
        }
        long size = docInfoObj.getLong("size");
        DocInfo docInfo = new DocInfo();
        docInfo.setDocId(docId);
        docInfo.setName(name);
        docInfo.setMD5(md5);
        docInfo.setPageTotalNum(pageTotalNum);
        docInfo.setRoomId(roomId);
        docInfo.setUseSDK(useSDK);
        docInfo.setSize(size);
        docInfo.setDocMode(mode);
        docInfo.setThumbnailsUrl(host + "/image/" + roomId + "/" + docId + "/0" + ".jpg");
        ArrayList<String> allImgUrls = new ArrayList<>();
        for (int i = 0; i < pageTotalNum; i++) {
            String imgUrl = host + "/image/" + roomId + "/" + docId + "/" + i + ".jpg";
            allImgUrls.add(imgUrl);
        }
        docInfo.setAllImgUrls(allImgUrls);
        return docInfo;
    }

    /**
     * Envelope check only for document delete replies.
     */
    public static void parseDelResult(String json) throws JSONException, ApiException {
        validateJson("parseDelResult", json, true);
        getJsonObj(json);
    }

    /**
     * After the OK check, returns data.sessionid; a missing data object or sessionid throws
     * JSONException.
     */
    public static String parseSessionid(String json) throws JSONException, ApiException {
        validateJson("parseDelResult", json, true);
        JSONObject object = getJsonObj(json);
        Log.i(TAG, "dev------>parseSessionid");
        return object.getJSONObject("data").getString("sessionid");
    }

    /**
     * Maps each key, a user id, to its permissions. allow_chat, allow_video and allow_audio are
     * required; allow_draw, hand_up and allow_assistant default to false through optBoolean. An
     * empty object gives an empty map.
     */
    private static Map<String, UserSetting> parseUserSettings(JSONObject userSettings) throws JSONException {
        Iterator<String> keyIds = userSettings.keys();
        Map<String, UserSetting> idUserSettings = new HashMap<>();
        while (keyIds.hasNext()) {
            String keyId = keyIds.next();
            JSONObject allStatus = userSettings.getJSONObject(keyId);
            //allow_chat，allow_video，allow_audio
            boolean isAllowChat = allStatus.getBoolean("allow_chat");
            boolean isAllowVidoe = allStatus.getBoolean("allow_video");
            boolean isAllowAudio = allStatus.getBoolean("allow_audio");
            boolean isAllowDraw = allStatus.optBoolean("allow_draw");
            boolean isHandup = allStatus.optBoolean("hand_up");
            boolean isALLSetupTeacher = allStatus.optBoolean("allow_assistant");
            UserSetting userSetting = new UserSetting(isAllowChat, isAllowVidoe, isAllowAudio, isAllowDraw, isALLSetupTeacher);
            userSetting.setHandUp(isHandup);
            idUserSettings.put(keyId, userSetting);
        }
        return idUserSettings;
    }

    /**
     * Parses one user's settings change. When "changed" is "reset", video and audio are forced to
     * true and hand-up to false, and the three-argument constructor is used, so allow_draw and
     * allow_assistant are not read. allow_chat is always read from the payload. Example: changed
     * "reset" with allow_chat false gives chat false, video true, audio true and hand-up false.
     */
    public static UserSettingResult parseUserSetting(String jsonData) throws JSONException {
        validateJson("parseUserSetting", jsonData, true);
        JSONObject userSettingObj = new JSONObject(jsonData);
        UserSettingResult userSettingResult = new UserSettingResult();
        String changed = userSettingObj.getString("changed");
        String userid = userSettingObj.getString("userId");
        userSettingResult.setChanged(changed);
        userSettingResult.setUserId(userid);
        JSONObject allStatus = userSettingObj.getJSONObject("settings");
        boolean isAllowChat = allStatus.getBoolean("allow_chat");

        //若重置如下配置应全部默认为开启
        boolean isAllowVideo = changed.equals("reset") ? true : allStatus.getBoolean("allow_video");
        boolean isAllowAudio = changed.equals("reset") ? true : allStatus.getBoolean("allow_audio");

        boolean isHandup = !changed.equals("reset") && allStatus.optBoolean("hand_up");

        UserSetting userSetting;
        if (!changed.equals("reset")) {
            //allow_chat，allow_video，allow_audio,allow_draw,allow_assistant
            boolean isAllowDraw = allStatus.optBoolean("allow_draw");
            boolean isALLSetupTeacher = allStatus.optBoolean("allow_assistant");
            userSetting = new UserSetting(isAllowChat, isAllowVideo, isAllowAudio, isAllowDraw, isALLSetupTeacher);
        } else {
            userSetting = new UserSetting(isAllowChat, isAllowVideo, isAllowAudio);
        }
        userSetting.setHandUp(isHandup);
        userSettingResult.setUserSetting(userSetting);
        return userSettingResult;
    }

    /**
     * All seven fields are required and kept as strings, expire included, and are copied one to
     * one into PicToken.
     */
    public static PicToken parsePicToken(String tokenPic) throws JSONException {
        validateJson("parsePicToken", tokenPic, true);
        JSONObject tokenObj = new JSONObject(tokenPic);
        String mAccessid = tokenObj.getString("accessid");
        String mCallback = tokenObj.getString("callback");
        String mDir = tokenObj.getString("dir");
        String mExpire = tokenObj.getString("expire");
        String mHost = tokenObj.getString("host");
        String mPolicy = tokenObj.getString("policy");
        String mSignature = tokenObj.getString("signature");
        PicToken picToken = new PicToken();
        picToken.setAccessid(mAccessid);
        picToken.setCallback(mCallback);
        picToken.setDir(mDir);
        picToken.setExpire(mExpire);
        picToken.setHost(mHost);
        picToken.setPolicy(mPolicy);
        picToken.setSignature(mSignature);
        return picToken;
    }

    /**
     * Returns a two-element array, index 0 = start_time and index 1 = last; both are required
     * longs.
     */
    public static long[] parseRoomTimer(String roomTimer) throws JSONException {
        validateJson("parsePicToken", roomTimer, true);
        JSONObject jsonObject = new JSONObject(roomTimer);
        long startTime = jsonObject.getLong("start_time");
        long lastTime = jsonObject.getLong("last");
        return new long[]{startTime, lastTime};
    }

    /**
     * Required fields publisherId, voteCount, voteId and voteType are copied into a new Vote; the
     * object has no envelope.
     */
    public static Vote parseVote(String vote) throws JSONException {
        validateJson("parsePicToken", vote, true);
        JSONObject jsonObject = new JSONObject(vote);
        String publisherId = jsonObject.getString("publisherId");
        int voteCount = jsonObject.getInt("voteCount");
        String voteId = jsonObject.getString("voteId");
        int voteType = jsonObject.getInt("voteType");
        Vote result = new Vote();
        result.setPublisherId(publisherId);
        result.setVoteCount(voteCount);
        result.setVoteId(voteId);
        result.setVoteType(voteType);
        return result;
    }

    /**
     * Returns only the voteId string of an unwrapped vote message.
     */
    public static String parseVoteId(String vote) throws JSONException {
        validateJson("parsePicToken", vote, true);
        JSONObject jsonObject = new JSONObject(vote);
        return jsonObject.getString("voteId");
    }

    /**
     * correctOption is either an array, meaning several correct options, or a single number. An
     * array is copied into an int[] in order and setSet is not called. A single value of -1 marks
     * no correct option. Example: 2 gives set true with option 2, while -1 gives set false. Each
     * "statisics" entry needs count, option and percent, and percent is kept as a string.
     */
    public static VoteResult parseVoteResult(String voteResult) throws JSONException {
        validateJson("parsePicToken", voteResult, true);
        JSONObject jsonObject = new JSONObject(voteResult);
        VoteResult result = new VoteResult();
        int answerCount = jsonObject.getInt("answerCount");
        Object correctOption = jsonObject.get("correctOption");
        if (correctOption instanceof JSONArray) {
            int[] optionMuls = new int[((JSONArray) correctOption).length()];
            for (int i = 0; i < ((JSONArray) correctOption).length(); i++) {
                int optionMul = ((JSONArray) correctOption).getInt(i);
                optionMuls[i] = optionMul;
            }
            result.setCorrectOptionMul(optionMuls);
        } else {
            int correctOptionSingle = (Integer) correctOption;
            result.setSet(correctOptionSingle != -1);
            result.setCorrectOptionSingle(correctOptionSingle);
        }
        int voteCount = jsonObject.getInt("voteCount");
        String voteId = jsonObject.getString("voteId");
        int voteType = jsonObject.getInt("voteType");
        result.setAnswerCount(answerCount);
        result.setVoteCount(voteCount);
        result.setVoteId(voteId);
        result.setVoteType(voteType);
        JSONArray statisics = jsonObject.getJSONArray("statisics");
        ArrayList<VoteResult.Statisic> statisicList = new ArrayList<>();
        for (int i = 0; i < statisics.length(); i++) {
            JSONObject statisicObj = statisics.getJSONObject(i);
            int count = statisicObj.getInt("count");
            int option = statisicObj.getInt("option");
            String percent = statisicObj.getString("percent");
            VoteResult.Statisic statisic = new VoteResult.Statisic();
            statisic.setCount(count);
            statisic.setOption(option);
            statisic.setPercent(percent);
            statisicList.add(statisic);
        }
        result.setStatisics(statisicList);
        return result;
    }


    /**
     * Envelope check only for lock replies.
     */
    public static void parseLock(String json) throws JSONException, ApiException {
        validateJson("parseLock", json, true);
        getJsonObj(json);
    }

    /**
     * Envelope check only for the speak-rotation replies.
     */
    public static void parseLoop(String json) throws JSONException, ApiException {
        validateJson("parseLoop", json, true);
        getJsonObj(json);
    }

    /**
     * Returns the nested "user" object untouched, for callers that read their own fields.
     */
    public static JSONObject parseLockData(String json) throws JSONException {
        validateJson("parseLockData", json, true);
        JSONObject object = new JSONObject(json);
        return object.getJSONObject("user");
    }

    /**
     * The payload is logged twice: once by validateJson and once here. Only the "action" string is
     * returned.
     */
    public static String parseRouterAction(String json) throws JSONException {
        validateJson("parseRouterAction", json, true);
        Log.i(TAG, "dev------->parseRouterAction: " + json);
        return new JSONObject(json).getString("action");
    }


    /**
     * Fields come from the nested "data" object; id, uid, uname, title and content are all
     * required strings.
     */
    public static BrainStom parseBrainStomData(String json) throws JSONException {
        validateJson("parseBrainStomData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");

        String BrainStomID = jsonObject.getString("id");
        String pusherID = jsonObject.getString("uid");
        String pusherName = jsonObject.getString("uname");
        String tileName = jsonObject.getString("title");
        String content = jsonObject.getString("content");

        BrainStom brainStom = new BrainStom();
        brainStom.setBrainStomID(BrainStomID);
        brainStom.setPusherID(pusherID);
        brainStom.setPusherName(pusherName);
        brainStom.setTileName(tileName);
        brainStom.setContent(content);
        return brainStom;
    }

    /**
     * Each entry of "choices" is read as a string and wrapped in its own Statisic, keeping array
     * order; every choice is also logged.
     */
    public static Ballot parseBallotData(String json) throws JSONException {
        validateJson("parseBallotData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        String ballotID = jsonObject.getString("id");
        String pusherID = jsonObject.getString("uid");
        String pusherName = jsonObject.getString("uname");
        String tileName = jsonObject.getString("title");
        int ballotType = jsonObject.getInt("type");
        Ballot ballot = new Ballot();
        ballot.setBallotId(ballotID);
        ballot.setPublisherId(pusherID);
        ballot.setPublishName(pusherName);
        ballot.setTileName(tileName);
        ballot.setBallotType(ballotType);
        JSONArray ballotCount = jsonObject.getJSONArray("choices");
        ArrayList<Ballot.Statisic> statisicList = new ArrayList<>();
        for (int i = 0; i < ballotCount.length(); i++) {
            Ballot.Statisic statisic = new Ballot.Statisic();
            Log.i(TAG, "parseBallotData: " + ballotCount.getString(i));
            statisic.setContent(ballotCount.getString(i));
            statisicList.add(statisic);
        }
        ballot.setContent(statisicList);
        return ballot;
    }


    /**
     * The number of results comes from the "votoListLen" key. Each choice string is wrapped in a
     * choices object in array order and logged as it is read.
     */
    public static BallotResult parseBallotResultData(String json) throws JSONException {
        validateJson("parseBallotResultData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        BallotResult ballotResult = new BallotResult();
        String ballotResultID = jsonObject.getString("id");
        int ballotResultNum = jsonObject.getInt("votoListLen");
        ballotResult.setBallotResultId(ballotResultID);
        ballotResult.setBallotResultNum(ballotResultNum);
        JSONArray ballotCount = jsonObject.getJSONArray("choices");
        ArrayList<BallotResult.choices> choices = new ArrayList<>();
        for (int i = 0; i < ballotCount.length(); i++) {
            BallotResult.choices choice = new BallotResult.choices();
            Log.i(TAG, "parseBallotResultData: " + ballotCount.getString(i));
            choice.setContent(ballotCount.getString(i));
            choices.add(choice);
        }
        ballotResult.setContent(choices);
        return ballotResult;
    }

    /**
     * The "sender" field is stored through setPusherId; id, uid and uname fill the reward id, user
     * id and user name.
     */
    public static SendReward parseRewardData(String json) throws JSONException {
        validateJson("parseRewardData", json, true);
        JSONObject data = new JSONObject(json);
        JSONObject jsonObject = data.getJSONObject("data");
        String rewardID = jsonObject.getString("id");
        String userID = jsonObject.getString("uid");
        String userName = jsonObject.getString("uname");
        String pusherName = jsonObject.getString("sender");
        SendReward sendReward = new SendReward();
        sendReward.setRewardId(rewardID);
        sendReward.setUserId(userID);
        sendReward.setUserName(userName);
        sendReward.setPusherId(pusherName);
        return sendReward;
    }

    /**
     * No envelope check and no result test: the "data" object is returned as is, and a missing key
     * throws JSONException.
     */
    public static JSONObject parseRewardHistoryInfo(String jsonData) throws JSONException, ApiException {
        validateJson("parseRewardHistoryInfo", jsonData, true);
        JSONObject historyJsonObject = new JSONObject(jsonData);
        return historyJsonObject.getJSONObject("data");
    }
}
