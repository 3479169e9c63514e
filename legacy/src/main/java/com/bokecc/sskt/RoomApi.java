/*
 * Wraps the room, speaking, room-settings, document and upload-token HTTP endpoints as static
 * calls that report back through a two-method callback. Each call fills a parameter map and builds
 * an OKHttpOptions from it, most often against the base from
 * CCInteractSession.getInstance().getSeverUrl(). It then hands the options to
 * OKHttpUtil.accessNetwork with an anonymous listener. That listener turns a transport failure
 * into onFailed with the message only. On a reply, most calls run a JsonUtil parser whose
 * JSONException or ApiException also becomes onFailed, and otherwise the parsed value, or null for
 * Void calls, goes to onSuccess. Room setters share updateRoom, the speaking calls share
 * buildTimedOptions or buildInviteOptions, no state is kept between calls, and every listener
 * checks for a null callback before using it.
 */
package com.bokecc.sskt;

import android.content.Context;
import android.util.Log;

import com.bokecc.sskt.bean.PicToken;
import com.bokecc.sskt.doc.DocInfo;
import com.bokecc.sskt.doc.RoomDocs;
import com.bokecc.sskt.exception.ApiException;
import com.bokecc.sskt.net.OKHttpOptions;
import com.bokecc.sskt.net.OKHttpStatusListener;
import com.bokecc.sskt.net.OKHttpUtil;
import com.bokecc.sskt.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and made only of static methods, so callers within this package use it without
 * an instance; the private constructor below blocks instantiation.
 */
class RoomApi {
    /**
     * Log tag equal to the simple class name; only the document-list handlers and getRoomDocs'
     * failure path write to it.
     */
    private final static String TAG = RoomApi.class.getSimpleName();

    /**
     * Private and empty so the class cannot be instantiated.
     */
    private RoomApi() {
    }

    /**
     * Outcome sink for every request here. Result is the parsed payload type, or Void where only
     * success matters, in which case onSuccess always receives null.
     */
    interface ResultCallback<Result> {
        /**
         * Receives either the transport error message or the message of the parse exception; the
         * listener's integer status code is never forwarded.
         */
        void onFailed(String errorMsg);

        /**
         * Called with the value the matching JsonUtil parser returned, or with the raw body in
         * getPlayUrl.
         */
        void onSuccess(Result result);
    }

    /**
     * 直播间信息
     *
     * @param context
     */
    static void getRoomDesc(Context context, String roomId, final ResultCallback<String> callBack) {
        // A HashMap accepts a null roomId without error. No method() is set on the builder, so
        // this request, like requestAuth and stopLive, keeps the builder's default. The
        // getSeverUrl base is joined to the path with no separator, so it has to end in a slash
        // for the path to be well formed; this holds for every endpoint built from it below.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        // 创建 OKHttpOptions, OKHttpOptions 储存了构造 OKHttp Request 的参数
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder()
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/room/room_desc").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // The reply is parsed before the callback check, so a malformed reply is still
                    // parsed when no callback was given; only the description string from
                    // parseRoomMsg reaches onSuccess.
                    String des = JsonUtil.parseRoomMsg(result);
                    if (callBack != null) {
                        callBack.onSuccess(des);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the join credentials and hands back the value JsonUtil.parseSessionid extracts from
     * the reply; joinRoom is its only caller here. role travels as decimal text, so 2 becomes "2",
     * and client is fixed at "1" for every call. All six values sit in a HashMap, so null fields
     * do not throw while it is filled.
     */
    private static void requestAuth(Context context,
                                    String roomId,
                                    String userId,
                                    int role,
                                    String username,
                                    String password,
                                    final ResultCallback<String> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("role", String.valueOf(role));
        params.put("name", username);
        params.put("password", password);
        params.put("client", "1");
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder()
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/room/auth").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    if (callBack != null) {
                        // parseSessionid is evaluated as the argument, before onSuccess is
                        // entered, so a parse error is caught below and onSuccess is never called.
                        // With a null callback the reply is not parsed at all.
                        callBack.onSuccess(JsonUtil.parseSessionid(result));
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 加入教室
     *
     * @param context
     */
    static void joinRoom(Context context,
                         String roomId,
                         String userId,
                         int role,
                         String username,
                         String password,
                         final ResultCallback<String> callBack) {
        // Pure delegation: the join result, including its null-callback handling, is whatever
        // requestAuth delivers.
        requestAuth(context, roomId, userId, role, username, password, callBack);
    }

    /**
     * 说话回应
     */
    static void reportSpeakResult(Context context,
                                  String roomId,
                                  String userId,
                                  String publishResult,
                                  String streamId,
                                  final ResultCallback<Void> callBack) {
        // ConcurrentHashMap rejects null values, so a null roomId, userId, publishResult or
        // streamId throws NullPointerException here, before any request is sent. The same holds in
        // every method below that fills a ConcurrentHashMap.
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        // Milliseconds since the epoch as decimal text, read when the map is built, so each call
        // carries its own time value.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("published", publishResult);
        params.put("streamid", streamId);
        // method(1) is set here and on every later request except stopLive; only getRoomDesc,
        // requestAuth and stopLive leave the builder's default.
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1).params(params)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/result").build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                // Returns before parsing, so with no callback the reply is neither checked nor
                // reported.
                if (callBack == null) {
                    return;
                }
                try {
                    // Used only as a check: its return value is discarded, and success means it
                    // did not throw.
                    JsonUtil.parseLianmaiJson(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Shared builder for the calls that send only room, user and time: requestSpeak, cancelSpeak,
     * stopSpeak, acceptSpeak and removeLive. It reads a fresh time value on each call. Because the
     * map is a ConcurrentHashMap, a null roomId or userId throws NullPointerException before the
     * options exist.
     */
    private static OKHttpOptions buildTimedOptions(String roomId, String userId, String url) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        // Set per call, so two options built by separate calls carry their own timestamps.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return new OKHttpOptions.OKHttpOptionsBuilder().method(1).params(params)
                .url(url).build();
    }

    /**
     * 学生申请说话
     *
     * @param context
     * @param callBack
     */
    static void requestSpeak(final Context context, String roomId, String userId, final ResultCallback<Void> callBack) {
        // roomId, userId and context are captured by the listener so that the rollback below can
        // reach the same room and user after the reply arrives.
        OKHttpUtil.accessNetwork(context, buildTimedOptions(roomId, userId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/request"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                // With a null callback this returns before parsing, so a refused request is
                // neither reported nor rolled back through cancelSpeak.
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseLianmaiJson(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    // The caller hears of the failure first, and only then is the cancel sent.
                    // Only a reply that parses as an error triggers it; a transport failure in
                    // onFailed above sends no cancel. The cancel receives a null callback, so its
                    // own outcome reaches no one.
                    callBack.onFailed(e.getMessage());
                    // 申请失败时撤销申请
                    cancelSpeak(context, roomId, userId, null);
                }
            }
        });
    }

    /**
     * 取消申请说话
     *
     * @param context
     * @param callBack
     */
    static void cancelSpeak(Context context, String roomId, String userId, final ResultCallback<Void> callBack) {
        // Also called by requestSpeak with a null callback after a refused request; the null
        // checks in both handlers keep that call silent.
        OKHttpUtil.accessNetwork(context, buildTimedOptions(roomId, userId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/cancel"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    // Same reply check as requestSpeak and stopSpeak; the parsed value is
                    // discarded.
                    JsonUtil.parseLianmaiJson(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 停止说话
     *
     * @param context
     * @param callBack
     */
    static void stopSpeak(Context context, String roomId, String userId, final ResultCallback<Void> callBack) {
        // Same shape as cancelSpeak, differing only in the endpoint path; the reply is checked by
        // the same parseLianmaiJson.
        OKHttpUtil.accessNetwork(context, buildTimedOptions(roomId, userId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/down"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseLianmaiJson(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 发送公告
     *
     * @param context
     * @param roomId
     * @param announcement
     * @param callBack
     */
    static void publishAnnouncement(Context context,
                                    String roomId,
                                    String userId,
                                    String announcement,
                                    final ResultCallback<Void> callBack) {
        // No time value is sent here, unlike the calls built by buildTimedOptions. A null
        // announcement throws NullPointerException at its put because the map is a
        // ConcurrentHashMap.
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("announcement", announcement);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/live/release").params(params)
                .build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    // parseAnnouncementResult is shared with removeLive; its result is discarded
                    // and only the absence of an exception counts as success.
                    JsonUtil.parseAnnouncementResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 删除公告
     *
     * @param context
     * @param roomId
     * @param callBack
     */
    static void removeLive(Context context,
                           String roomId,
                           String userId,
                           final ResultCallback<Void> callBack) {
        // Goes through buildTimedOptions, so unlike publishAnnouncement it also sends a time value
        // and no text.
        OKHttpUtil.accessNetwork(context, buildTimedOptions(roomId, userId,
                CCInteractSession.getInstance().getSeverUrl() + "api/live/remove"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseAnnouncementResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }


    /**
     * 修改房间属性
     *
     * @param userId
     * @param roomId
     * @param okHttpStatusListener
     */
    private static void updateRoom(Context context, String userId, String roomId,
                                   Map<String, Object> params,
                                   final OKHttpStatusListener okHttpStatusListener) {
        // Adds to the caller's own map, so the map passed in is changed and ends up holding userid
        // and live_roomid too. Every caller builds a fresh map, so nothing carries over between
        // calls. With a ConcurrentHashMap from a caller, a null userId or roomId throws here.
        params.put("userid", userId);
        // live_roomid
        params.put("live_roomid", roomId);
        // The room id travels as live_roomid, not roomid as elsewhere, and this method takes
        // userId before roomId, the reverse of most methods in this class.
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .params(params).url(CCInteractSession.getInstance().getSeverUrl() + "own/api/room/update").build();
        // The caller's listener is passed through untouched, so parsing and callback handling stay
        // with each setter below.
        OKHttpUtil.accessNetwork(context, options, okHttpStatusListener);
    }


    /**
     * 修改视频模式
     *
     * @param context
     * @param userId
     * @param roomId
     * @param mediaMode
     * @param callBack
     */
    static void setVideoMode(Context context,
                             String userId,
                             String roomId,
                             int mediaMode,
                             final ResultCallback<Void> callBack) {
        // Any mediaMode other than 0 maps to "1". For example 0 sends video_mode "2", while 1 or 5
        // both send "1".
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("video_mode", mediaMode == 0 ? "2" : "1");
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    // setClassType, setClassName and setClassDesc use this same reply parser.
                    JsonUtil.parseClassUpdateResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 禁止聊天
     *
     * @param context
     * @param userId
     * @param roomId
     * @param allowChat
     * @param callBack
     */
    static void setChatAllowed(Context context,
                               String userId,
                               String roomId,
                               boolean allowChat,
                               final ResultCallback<Void> callBack) {
        // allowChat is sent unchanged as allow_chat, so true goes out as "true" and false as "false".
        // No inversion happens in this method.
        Map<String, Object> params = new ConcurrentHashMap<>();
        // 是否允许聊天
        params.put("allow_chat", String.valueOf(allowChat));
        // The reply is checked with parseRoomTemplateModeChangeResult, the same parser
        // setTemplateType uses.
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                // The callback is checked before parsing, so with no callback the reply is not
                // parsed.
                if (callBack != null) {
                    try {
                        JsonUtil.parseRoomTemplateModeChangeResult(result);
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 修改房间模式
     *
     * @param context
     * @param userId
     * @param roomId
     * @param lianmaiMode
     * @param callBack
     */
    static void setClassType(Context context,
                             String userId,
                             String roomId,
                             int lianmaiMode,
                             final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Three-way mapping: 0 sends "2", 1 sends "1", and every other value, such as 2 or -1,
        // sends "3".
        params.put("classtype", lianmaiMode == 0 ? "2" : (lianmaiMode == 1 ? "1" : "3"));
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseClassUpdateResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }


    /**
     * 说话端码率
     *
     * @param context
     * @param userId
     * @param roomId
     * @param value
     * @param callBack
     */
    static void setTalkerBitrate(Context context,
                                 String userId,
                                 String roomId,
                                 int value,
                                 final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Sent as decimal text with no range check here: 500 becomes "500", and a negative value
        // passes through unchanged.
        params.put("talker_bitrate", String.valueOf(value));
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack != null) {
                    try {
                        // Only the absence of an exception matters; the parsed value is discarded.
                        JsonUtil.parseTalkerBitrateChangeResult(result);
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 主讲端码率
     *
     * @param context
     * @param userId
     * @param roomId
     * @param value
     * @param callBack
     */
    static void setPublisherBitrate(Context context,
                                    String userId,
                                    String roomId,
                                    int value,
                                    final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Same flow as setTalkerBitrate, but the value goes under publisher_bitrate and the reply
        // is checked with parsePresenterBitrateChangeResult.
        params.put("publisher_bitrate", String.valueOf(value));
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack != null) {
                    try {
                        JsonUtil.parsePresenterBitrateChangeResult(result);
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 更新跟随状态
     */
    static void setFollowStatus(Context context,
                                String userId,
                                String roomId,
                                String followid,
                                final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // A null followid becomes the empty string, which keeps the ConcurrentHashMap put from
        // throwing and still sends is_follow. A non-null value is sent as given.
        params.put("is_follow", followid == null ? "" : followid);
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack != null) {
                    try {
                        // Checked with the same parser as setPublisherBitrate; the parsed value is
                        // discarded.
                        JsonUtil.parsePresenterBitrateChangeResult(result);
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends templatetype as decimal text through updateRoom, so 3 becomes "3". RoomApi.updateRoom
     * is the same static method the other setters call unqualified.
     */
    static void setTemplateType(Context context, String userId, String roomId, int templatetype, final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("templatetype", String.valueOf(templatetype));
        RoomApi.updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack != null) {
                    try {
                        // Shared with setChatAllowed; only the absence of an exception counts as
                        // success.
                        JsonUtil.parseRoomTemplateModeChangeResult(result);
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 更改班级名称
     *
     * @param userId
     * @param roomId
     * @param className
     * @param callBack
     */
    static void setClassName(Context context,
                             String userId,
                             String roomId,
                             String className,
                             final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // A null className throws NullPointerException at this put, before updateRoom is reached.
        params.put("name", className);
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseClassUpdateResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 更改班级介绍
     *
     * @param userId
     * @param roomId
     * @param classIntroduce
     * @param callBack
     */
    static void setClassDesc(Context context,
                             String userId,
                             String roomId,
                             String classIntroduce,
                             final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Same flow as setClassName, with the text sent under desc; a null text throws here in the
        // same way.
        params.put("desc", classIntroduce);
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseClassUpdateResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 全员禁麦
     *
     * @param context
     * @param callBack
     */
    static void kickAllFromMic(Context context,
                               String userId,
                               String roomId,
                               final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Always sends allow_speak as "false"; no method in this class sends it as "true".
        params.put("allow_speak", String.valueOf(false));
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    // parseAllKickDownMaiResult is used only here, as a check.
                    JsonUtil.parseAllKickDownMaiResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 音频开关
     *
     * @param context
     * @param userId
     * @param roomId
     * @param isAllowMic
     * @param callBack
     */
    static void setAudioAllowed(Context context,
                                String userId,
                                String roomId,
                                boolean isAllowMic,
                                final ResultCallback<Void> callBack) {
        Map<String, Object> params = new ConcurrentHashMap<>();
        // true or false goes out as text under allow_audio, and the reply is checked with
        // parseChangeRoomAudioStateResult.
        params.put("allow_audio", String.valueOf(isAllowMic));
        updateRoom(context, userId, roomId, params, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseChangeRoomAudioStateResult(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 停止直播
     *
     * @param roomId
     * @param callBack
     */
    static void stopLive(Context context,
                         String roomId,
                         String userId,
                         String loginId,
                         final ResultCallback<Void> callBack) {
        // Uses a HashMap and leaves the builder's default method, as getRoomDesc does. loginId
        // goes out as loginid alongside room and user, and a null loginId is accepted by the map.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("loginid", loginId);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder()
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/live/stop").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    // parseStop is used only here; its return value is discarded.
                    JsonUtil.parseStop(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Shared by inviteSpeaker and allowSpeaker. It names a presenter and a talker instead of a
     * single user and adds a fresh time value. Because it uses a HashMap, a null id does not throw
     * while the map is filled, unlike buildTimedOptions.
     */
    private static OKHttpOptions buildInviteOptions(String roomId, String presenterId, String talkerId, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("presenter", presenterId);
        params.put("talker", talkerId);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(url).params(params).build();
    }

    /**
     * 邀请说话
     *
     * @param context
     * @param roomId
     * @param presenterId
     * @param talkerId
     * @param callBack
     */
    static void inviteSpeaker(Context context,
                              String roomId,
                              String presenterId,
                              String talkerId,
                              final ResultCallback<Void> callBack) {
        // The reply is checked with parseInvite. allowSpeaker below sends identical parameters to
        // a different path and checks with parseNamedStatus instead.
        OKHttpUtil.accessNetwork(context, buildInviteOptions(roomId, presenterId, talkerId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/invite"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseInvite(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 允许学生说话
     *
     * @param context
     * @param roomId
     * @param presenterId
     * @param talkerId
     * @param callBack
     */
    static void allowSpeaker(Context context,
                             String roomId,
                             String presenterId,
                             String talkerId,
                             final ResultCallback<Void> callBack) {
        // Same options as inviteSpeaker; only the endpoint and the reply parser differ.
        OKHttpUtil.accessNetwork(context, buildInviteOptions(roomId, presenterId, talkerId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/certain"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    JsonUtil.parseNamedStatus(result);
                    callBack.onSuccess(null);
                } catch (JSONException | ApiException e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 学生说话端接受老师的说话邀请
     *
     * @param roomId
     * @param userId
     */
    static void acceptSpeak(Context context,
                            String roomId,
                            String userId,
                            final ResultCallback<Void> callBack) {
        // Uses buildTimedOptions with the student's own user id, not the presenter and talker pair
        // used by inviteSpeaker.
        OKHttpUtil.accessNetwork(context, buildTimedOptions(roomId, userId,
                CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/accept"), new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailed(errorMsg);
            }

            @Override
            public void onSuccessed(String result) {
                // Unlike the other speaking calls, parsing runs before the callback check, so the
                // reply is parsed even with no callback; a parse failure then returns silently.
                try {
                    JsonUtil.parseAccept(result);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack == null) {
                        return;
                    }
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 添加文档
     *
     * @param context
     * @param roomid
     * @param callBack
     */
    static void addDoc(Context context,
                       String userid,
                       String docName,
                       long docSize,
                       String roomid,
                       final ResultCallback<String> callBack) {
        // Keys follow the room_id/account_id style also used by getAuthorizedDocs and unrelateDoc.
        // docSize is put as a boxed Long rather than as text, unlike the numeric values in the
        // room setters.
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomid);
        params.put("account_id", userid);
        params.put("doc_name", docName);
        params.put("doc_size", docSize);
        // The address is fixed rather than built from getSeverUrl, so the session's server setting
        // does not change where this request goes.
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url("https://api.service.example/api/v1/serve/doc/add").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // The upload address read by getUploadImageUrl is passed to onSuccess as a
                    // plain String; it is parsed before the callback check.
                    String uploadUrl = JsonUtil.getUploadImageUrl(result);
                    if (callBack != null) {
                        callBack.onSuccess(uploadUrl);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Uses a fixed address as addDoc does. The sessionid argument travels under the name key, and
     * the reply comes back as the JSONObject from parseDocHistoryInfo.
     */
    static void getViewInfo(Context context, String userid, String roomid, String sessionid, final ResultCallback<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("key", sessionid);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url("https://view.service.example/api/view/info").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    JSONObject object = JsonUtil.parseDocHistoryInfo(result);
                    if (callBack != null) {
                        callBack.onSuccess(object);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * host comes from the caller, not getSeverUrl, and the slash check keeps exactly one slash
     * before servlet. With host "abc/" or "abc", the path is abc/servlet/doc either way. A null
     * host throws NullPointerException at endsWith before any request is made.
     */
    static void getDocInfo(Context context, String host, String roomid, String docid, final ResultCallback<DocInfo> callBack) {
        String DOC_SERVLET;
        if (host.endsWith("/")) {
            DOC_SERVLET = "servlet/";
        } else {
            DOC_SERVLET = "/servlet/";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("docid", docid);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(host + DOC_SERVLET + "doc").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // The DocInfo built by parseRoomDoc is handed on only when parsing succeeds;
                    // otherwise the catch reports its message.
                    DocInfo docInfo = JsonUtil.parseRoomDoc(result);
                    if (callBack != null) {
                        callBack.onSuccess(docInfo);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Lists documents tied to the account through getSeverUrl, using room_id and account_id keys.
     * Parse errors are logged under TAG before being reported.
     */
    static void getAuthorizedDocs(Context context, String userId, String roomid, final ResultCallback<RoomDocs> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomid);
        params.put("account_id", userId);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/v1/serve/doc/auth/list").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // parseRoomDocsList differs from the parseRoomDocs used by getRoomDocs, which
                    // reads the servlet reply format.
                    RoomDocs roomDocs = JsonUtil.parseRoomDocsList(result);
                    if (callBack != null) {
                        callBack.onSuccess(roomDocs);
                    }
                } catch (JSONException | ApiException e) {
                    Log.e(TAG, "onSuccessed: " + e.getMessage());
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Detaches one document from the room by doc_id. Only the outcome matters, so onSuccess
     * receives null and the parsed result is discarded.
     */
    static void unrelateDoc(Context context, String userId, String roomid, String docid, final ResultCallback<Void> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("doc_id", docid);
        params.put("room_id", roomid);
        params.put("account_id", userId);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/v1/serve/doc/unrelate").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    JsonUtil.parseRoomDocsListDelResult(result);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same host joining as getDocInfo, ending in docs. supportmode is put as the boxed Integer 2,
     * the same on every call. Both the failure and the parse-error paths log under TAG before
     * calling back.
     */
    static void getRoomDocs(Context context, String host, String roomid, final ResultCallback<RoomDocs> callBack) {
        String DOC_SERVLET;
        if (host.endsWith("/")) {
            DOC_SERVLET = "servlet/";
        } else {
            DOC_SERVLET = "/servlet/";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("supportmode", 2);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(host + DOC_SERVLET + "docs").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                Log.e(TAG, "onFailed: " + errorMsg);
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // The RoomDocs from parseRoomDocs is handed on only when parsing succeeds.
                    RoomDocs roomDocs = JsonUtil.parseRoomDocs(result);
                    if (callBack != null) {
                        callBack.onSuccess(roomDocs);
                    }
                } catch (JSONException | ApiException e) {
                    Log.e(TAG, "onSuccessed: " + e.getMessage());
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same host joining as getDocInfo, ending in delete. The result of parseDelResult is used only
     * as a check.
     */
    static void deleteDoc(Context context, String host, String roomid, String docid, final ResultCallback<Void> callBack) {
        String DOC_SERVLET;
        if (host.endsWith("/")) {
            DOC_SERVLET = "servlet/";
        } else {
            DOC_SERVLET = "/servlet/";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("docid", docid);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(host + DOC_SERVLET + "delete").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    JsonUtil.parseDelResult(result);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 获取聊天图片上传凭证
     *
     * @param context
     */
    static void getChatImageToken(Context context,
                                  String userid,
                                  String roomid,
                                  final ResultCallback<PicToken> callBack) {
        // type is fixed at chatimg, so this call only ever asks for the chat-image upload token;
        // the PicToken comes from parsePicToken.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("type", "chatimg");
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/oss/token").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    if (callBack != null) {
                        callBack.onSuccess(JsonUtil.parsePicToken(result));
                    }
                } catch (JSONException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 锁定或解锁说话
     *
     * @param context
     * @param roomid
     * @param locked
     * @param callBack
     */
    static void setSpeakLocked(Context context,
                               String userid,
                               String roomid,
                               boolean locked,
                               final ResultCallback<Void> callBack) {
        // A HashMap accepts null ids here. The lock flag goes to its own endpoint with roomid and
        // userid instead of through updateRoom.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        // locked goes out as "true" or "false" under lock.
        params.put("lock", String.valueOf(locked));
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url(CCInteractSession.getInstance().getSeverUrl() + "api/user/speak/lock").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // parseLock runs before the callback check, so the reply is parsed even with
                    // no callback.
                    JsonUtil.parseLock(result);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends account, video and media type to a getSeverUrl endpoint with method(1).
     */
    static void getPlayUrl(Context context, String account_id, String video_id, String media_type,
                           final ResultCallback<String> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", account_id);
        params.put("video_id", video_id);
        params.put("media_type", media_type);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1).
                url(CCInteractSession.getInstance().getSeverUrl() + "api/v1/serve/video/playurl").
                params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                // No JsonUtil parser runs, so the body reaches onSuccess exactly as received, and
                // the caller has to read any status it carries.
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * Uses a fixed address that getSeverUrl does not affect, sends roomid and liveid, and passes
     * on the JSONObject from parseRewardHistoryInfo.
     */
    static void getRewardHistory(Context context, String roomid, String liveid,
                                 final ResultCallback<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("liveid", liveid);
        OKHttpOptions options = new OKHttpOptions.OKHttpOptionsBuilder().method(1)
                .url("https://hand.service.example/backend/live/reward/").params(params).build();
        OKHttpUtil.accessNetwork(context, options, new OKHttpStatusListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccessed(String result) {
                try {
                    // Parsed before the callback check; a JSONException or ApiException is
                    // reported through onFailed with its message.
                    JSONObject object = JsonUtil.parseRewardHistoryInfo(result);
                    if (callBack != null) {
                        callBack.onSuccess(object);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

}
