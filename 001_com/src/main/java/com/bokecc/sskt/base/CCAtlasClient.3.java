package com.bokecc.sskt.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bokecc.sskt.base.bean.CCAuditBean;
import com.bokecc.sskt.base.bean.CCCityListSet;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCRtmpBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.callback.OnServerListener;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.mqtt.MqttManager;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.socket.SocketManager;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ObjectHelper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for one classroom session, shared through InstanceHolder. It joins a room over HTTP, then
 * opens the chat socket and the MQTT connection. Remote stream lists stay filled until
 * disconnectSocket or changeDomainRelease clears them.
 */
public final class CCAtlasClient extends SocketEvent {
    private final static String TAG = CCAtlasClient.class.getSimpleName();
    /**
     * api
     */
    private AtlasApi apiClient;

    private CCInteractBean interactBean;
    private OnServerListener serverListener;
    private MqttCallbackHandler mqttCallback;

    private OnPublishMessageListener publishMessageListener;
    private OnBarLeyListener barLeyListener;

    /**
     * role
     */
    private int role;
    /**
     * Volatile because both release methods set it to null, and reads on other threads must see
     * that.
     */
    public volatile RoomContext mRoomContext;
    /**
     * Copy-on-write lists let readers iterate while network callbacks add to or clear them,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CCStream> subscribedStreams;
    public CopyOnWriteArrayList<CCStream> mAllRemoteStreams;
    private CopyOnWriteArrayList<CCStream> remoteStreamCache;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mNotifyRemoteStreams;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mSubableRemoteStreams;
    private CopyOnWriteArrayList<CCStream> cachedStreams;
    /**
     * 双师开关
     */
    private boolean doubleTeacherOn = false;


    /**
     * Holds the user account from join, or the userid from joinAudit. It is sent as the token in
     * later API calls such as getVideoPlayUrl.
     */
    private String roomToken;
    /**
     * Used only as the sessionid in the audit chat URL, so joinAudit must set it before
     * buildAuditChatUrl runs.
     */
    private String auditToken = "";
    private String mSessionId;

    private int liveStatus2;
    private Context appContext;
    private CCAuditBean auditBean;
    private BaseInfoClient chatRoomClient;
    private String auditRoomId;
    /**
     * Sent as the reported resolution when a talker uploads base info after join.
     */
    private String videoResolution = "640x480";
    private ArrayList<String> cachedIds;

    private OnDoubleTeacherListener doubleTeacherListener;

    private List<EasyCall> pendingCalls;

    private String mediaUrl = "";

    /**
     * Lazy holder: the instance is built the first time InstanceHolder is touched, and JVM class
     * initialisation makes that happen only once. CCInteractSDK must already have a context at
     * that moment.
     */
    private static class InstanceHolder {
        private static CCAtlasClient INSTANCE = new CCAtlasClient(CCInteractSDK.getInstance()
                .getContext());
    }

    private final class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {}
    }

    EasyCallback defaultCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                object.getString("result");
            } catch (Exception e1) {}
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };

    private static class NumberCounter {
        private List<Long> numbers = new ArrayList<>();

        @Override
        public String toString() {
            return "Number [num=" + numbers.size() + "]";
        }
    }


    /**
     * Switches the domain with "1", then requests the dispatch list. The response is parsed on a
     * new thread. If parsing throws, callBack still gets onSuccess, but with a null CCCityListSet.
     */
    public void dispatchDelay(final CCAtlasCallBack<CCCityListSet> callBack) {
        changeServerDomain(null, null, "1", new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                final EasyCall dispatchCall = apiClient.dispatch("1", new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, final EasyResponse response) {
                        try {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CCCityListSet mCCCityListSet = null;
                                    try {
                                        mCCCityListSet = ParseUtil.parseDispatchDelay(response.string());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (ApiException e) {
                                        e.printStackTrace();
                                    }
                                    notifySuccess(callBack, mCCCityListSet);
                                }
                            });
                            thread.start();
                            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + response.string());
                        } catch (Exception e) {
                            // Every request failure in this class is reported with error code 260.
                            notifyFailure(260, e.getMessage(), callBack);
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + t.getMessage());
                        notifyFailure(260, t.getMessage(), callBack);
                    }
                });
                pendingCalls.add(dispatchCall);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }


    /**
     * 获取指定区域的token
     */
    private void createTokenForRegion(String region, int mRole, String exclude, final CCAtlasCallBack<String> callBack
    ) {
        // Fails fast on a null region, before any request is queued.
        ObjectHelper.requireNonNull(region, "region == null");
        final EasyCall createTokenCall = apiClient.createAtlasToken(interactBean.getRoom().getRoomId(), roomToken, region, mRole, exclude, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String json = response.string();
                try {
                    JSONObject itemObj = new JSONObject(json);
                    // Only a result of "OK" moves on to joinAtlasWithRetry with the returned
                    // token. Any other value reports failure 260 to callBack.
                    if (itemObj.getString("result").equals("OK")) {
                        joinAtlasWithRetry(itemObj.getString("token"), callBack);
                    } else {
                        notifyFailure(260, "重新获取token失败", callBack);
                    }
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: createToken: " + response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: createToken: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
            }
        });
        pendingCalls.add(createTokenCall);
    }

    /**
     * 获取token
     */
    public void getToken(final CCAtlasCallBack<String> callBack) {
        // Same flow as createTokenForRegion, but with no region or exclude list. The fresh token
        // goes straight to joinAtlasWithRetry.
        final EasyCall createTokenCall = apiClient.getAtlasToken(interactBean.getRoom().getRoomId(), roomToken, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String json = response.string();
                try {
                    JSONObject itemObj = new JSONObject(json);
                    if (itemObj.getString("result").equals("OK")) {
                        joinAtlasWithRetry(itemObj.getString("token"), callBack);
                    } else {
                        notifyFailure(260, "重新获取token失败", callBack);
                    }
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getToken: " + response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getToken: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
            }
        });
        pendingCalls.add(createTokenCall);
    }


    /**
     * Joins a room. On success the callback gets the parsed CCInteractBean, and the socket and
     * MQTT connections are opened. sessionId and userAcount must not be null. Both are stored
     * before the domain switch, so they are already set when the join response arrives.
     */
    public void join(final String sessionId, final String userAcount, final String areaCode, final CCAtlasCallBack<CCInteractBean> callBack) {
        ObjectHelper.requireNonNull(sessionId, "sessionId == null");
        ObjectHelper.requireNonNull(userAcount, "userAcount == null");
        roomToken = userAcount;
        mSessionId = sessionId;
        changeServerDomain(null, areaCode, roomToken, new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                final EasyCall joinCall = apiClient.joinRoom(userAcount,
                        sessionId, areaCode, new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, final EasyResponse response) {
                                try {
                                    // The steps below all read interactBean, so the login response
                                    // must be parsed first.
                                    interactBean = ParseUtil.parseLogin(response.string());
                                    setRole(interactBean.getUserRole());
                                    liveStatus2 = interactBean.getLiveStatus();

                                    // Platform 1 selects the RTC engine path. Any other value uses
                                    // the Atlas path. The choice is made again on every join.
                                    if (interactBean.getPlatform() == 1) {
                                        useRtcEngine = true;
                                    } else {
                                        useRtcEngine = false;
                                    }

                                    // When both audio and video media are present, the video block
                                    // runs second. So the stored URL and type end up as the
                                    // video's.
                                    if (interactBean.getHasAudioMedia()) {
                                        mediaUrl = interactBean.getAudio().getString("src");
                                        put("cc_video_client_media_url", mediaUrl);
                                        putBoolean("cc_video_client_is_video_type", false);
                                    }

                                    if (interactBean.getHasVideoMedia()) {
                                        mediaUrl = interactBean.getVideo().getString("src");
                                        put("cc_video_client_media_url", mediaUrl);
                                        putBoolean("cc_video_client_is_video_type", true);
                                    }


                                    if (useRtcEngine) {
                                        initWorkerThread();

                                        // Roles 0 and 4 are the presenter and the assistant, as
                                        // setRole maps them.
                                        if (role == 0 || role == 4) {
                                            configRtcEngine(1);
                                        }

                                        // The RTC channel is joined here only when the room is
                                        // already live, which is liveStatus 1.
                                        if (liveStatus2 == 1) {
                                            joinRtcChannel();
                                        }
                                        //获取暖场视频地址
                                        apiClient.getVideoPlayUrl(roomToken, interactBean.getVideoId(), interactBean.getMediaType() + "", new EasyCallback() {
                                            @Override
                                            public void onResponse(EasyCall call, EasyResponse response) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.string());
                                                    String warmData = "data";
                                                    if (!jsonObject.isNull(warmData)) {
                                                        JSONObject data = jsonObject.getJSONObject(warmData);
                                                        String warmUrl = "app_playurl";
                                                        if (!data.isNull(warmUrl)) {
                                                            String app_playurl = data.getString(warmUrl);
                                                            interactBean.setWarmVideoUrl(app_playurl);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                notifySuccess(callBack, interactBean);
                                            }

                                            @Override
                                            public void onFailure(EasyCall call, Throwable t) {
                                                // The warm-up video URL is optional. A failed
                                                // request still reports a successful join, only
                                                // without that URL.
                                                notifySuccess(callBack, interactBean);
                                            }
                                        });

                                    } else {
                                        // In the Atlas path, joinAtlas delivers the result to
                                        // callBack. The second conference is joined only when the
                                        // login response carries another token.
                                        joinAtlas(interactBean.getLiveToken(), callBack);
                                        if (interactBean != null && interactBean.getOtherToken() != null) {
                                            joinOtherConference();
                                        }
                                    }

                                    // The listener hears the double-teacher state before
                                    // doubleTeacherOn is updated.
                                    if (doubleTeacherListener != null) {
                                        doubleTeacherListener.isDoubleTeacher(interactBean.getDoubleTechSwitch() == 1);

                                    }
                                    doubleTeacherOn = interactBean.getDoubleTechSwitch() == 1;//双师开关
                                    /**
                                     * 建立websocket连接
                                     */
                                    connectSocket(buildChatUrl());
                                    MqttManager.getInstance().creatConnect(interactBean.getNewMqServer(),
                                            interactBean.getRoom().getRoomId(), interactBean.getMqServerToken(), mqttCallback);

                                    // Only talkers upload base info. It runs on the UI thread, and
                                    // any throwable is caught, so a failed upload never fails the
                                    // join.
                                    if (interactBean.getUserRole().equals("talker")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    chatRoomClient.uploadBaseInfo(interactBean.getRoom().getRoomId(),
                                                            interactBean.getUserId(), interactBean.getLiveId(),
                                                            interactBean.getIsp(), videoResolution, interactBean.getTalkerBitrate() + "",
                                                            SysUtils.getSystemInfo(), interactBean.getChatURL(), true,
                                                            SysUtils.checkAudioPermission(appContext), interactBean.getLiveToken(),
                                                            SysUtils.getVerName(appContext), interactBean.getUserRole(),
                                                            defaultCallback);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                        });

                                    }

                                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: join: " + response.string());
                                } catch (Exception e) {
                                    // Any exception thrown while handling the login response,
                                    // including one from setup after parsing, is reported as
                                    // failure 260.
                                    notifyFailure(260, e.getMessage(), callBack);
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: join: " + t.getMessage());
                                notifyFailure(260, t.getMessage(), callBack);
                                // Error 8003 is reported only when the join request itself fails,
                                // not when its response cannot be handled.
                                reportError(8003);
                            }
                        });
                pendingCalls.add(joinCall);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }


    /**
     * 审核者登录
     */
    public void joinAudit(final String userid, final String token, final String clientId,
                          final CCAtlasCallBack<CCAuditBean> callBack) {
        // Login for the audit role. auditToken later becomes the socket sessionid, and roomToken
        // is set to the userid.
        auditToken = token;
        this.roomToken = userid;

        ObjectHelper.requireNonNull(userid, "userid == null");

        changeServerDomain(null, null, userid, new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                final EasyCall joinRoomCall = apiClient.loginRoom(userid,
                        "", token, clientId,
                        new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                try {

                                    // The same response is parsed twice. interactBean supplies the
                                    // room and session ids, and auditBean supplies the live status
                                    // and media.
                                    interactBean = ParseUtil.parseAuitCCInteractBeanLogin(response.string());
                                    auditBean = ParseUtil.parseAuitLogin(response.string());
                                    liveStatus2 = auditBean.getmLiveStatus();
                                    mSessionId = interactBean.getUserSessionId();
                                    auditRoomId = interactBean.getRoom().getRoomId();

                                    if (auditBean.getHasAudioMedia()) {
                                        mediaUrl = auditBean.getAudio().getString("src");
                                        put("cc_video_client_media_url", mediaUrl);
                                        putBoolean("cc_video_client_is_video_type", false);
                                    }

                                    // As in join, video media is written after audio, so video
                                    // takes precedence when both exist.
                                    if (auditBean.getHasVideoMedia()) {
                                        mediaUrl = auditBean.getVideo().getString("src");
                                        put("cc_video_client_media_url", mediaUrl);
                                        putBoolean("cc_video_client_is_video_type", true);
                                    }


                                    // Success is reported before the audit socket starts
                                    // connecting.
                                    notifySuccess(callBack, auditBean);

                                    connectSocket(buildAuditChatUrl());
                                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: joinAudit: " + response.string());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: joinAudit: " + t.getMessage());
                                notifyFailure(260, t.getMessage(), callBack);
                            }
                        });
                pendingCalls.add(joinRoomCall);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }


    /**
     * 获取拉流地址信息
     *
     * @param userid     用户的账号 Id
     * @param roomid     直播间Id
     */
    public void getAuditRtmp(final String userid,
                             final String roomid, final CCAtlasCallBack<CCRtmpBean> callBack) {
        // Both ids are checked for null before the domain switch starts.
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(roomid, "roomid == null");

        changeServerDomain(null, null, userid, new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                apiClient.playRtmp(userid, roomid,
                        new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                JSONObject object = null;
                                CCRtmpBean ccRtmpBean = new CCRtmpBean();
                                try {
                                    /**
                                     * 解析数据
                                     */
                                    ccRtmpBean = ParseUtil.parseAuitCCRtmpBeanLogin(response.string());
                                    notifySuccess(callBack, ccRtmpBean);
                                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getAuditRtmp: " + response.string());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getAuditRtmp: " + t.getMessage());
                                notifyFailure(260, t.getMessage(), callBack);
                            }
                        });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    /**
     * 将角色名映射为角色编号
     */
    private void setRole(String roleChannelType) {
        // Maps role names to numbers. Note that auditor is 2 and inspector is 3, which is not the
        // order of the cases. An unknown name leaves the previous role unchanged.
        switch (roleChannelType) {
            case "presenter":
                role = 0;
                break;
            case "talker":
                role = 1;
                break;
            case "inspector":
                role = 3;
                break;
            case "auditor":
                role = 2;
                break;
            case "assistant":
                role = 4;
                break;
        }
    }

    public int getRole() {
        return role;
    }

    /**
     * 创建断开连接监听（未注册）
     */
    private void registerDisconnectListener() {
        SocketManager.OnDisconnectListener mOnDisconnectListener = new SocketManager.OnDisconnectListener() {
            @Override
            public void onDisconnect() {
                if (serverListener != null) {
                    serverListener.onDisconnect(3);
                }
            }
        };
    }

    private String buildChatUrl() {
        // Values are joined as-is, without URL encoding. Example: chat URL "X", room "R", session
        // "S" gives "X/R?sessionid=S&platform=2&terminal=1".
        return interactBean.getChatURL() + "/" + interactBean.getRoom().getRoomId() + "?" + "sessionid=" + interactBean.getUserSessionId()
                + "&" + "platform=2" + "&" + "terminal=1";
    }

    private String buildAuditChatUrl() {
        // Same shape as buildChatUrl, but auditToken takes the place of the user session id.
        return interactBean.getChatURL() + "/" + interactBean.getRoom().getRoomId() + "?" + "sessionid=" + auditToken
                + "&" + "platform=2" + "&" + "terminal=1";
    }

    /**
     * 连接socket
     * 监考场景的socket和直播场景的socket连接，参数有所不同，监考是auditToken，直播是sessionid
     */
    private void connectSocket(String socketURL) {

        LogUtil.e(TAG, socketURL);

        registerDisconnectListener();
        // init comes from SocketEvent and opens the connection for this URL.
        init(socketURL);
    }

    /**
     * Leaves the room before disconnectSocket clears the stream lists and sets interactBean to
     * null.
     */
    public void releaseAll() {
        releaseLocalStream();
        leave(null);
        disconnectSocket();
    }

    /**
     * 释放
     */
    public void disconnectSocket() {
        // Full teardown. It stops the local stream, empties every stream list including
        // cachedStreams, and resets the room, bean, double-teacher flag, socket and MQTT
        // connection.
        releaseLocalStream();

        mNotifyRemoteStreams.clear();
        subscribedStreams.clear();
        remoteStreamCache.clear();
        mSubableRemoteStreams.clear();
        mAllRemoteStreams.clear();
        cachedStreams.clear();

        mRoomContext = null;
        interactBean = null;
        // mqttCallback stays null after this point, and join passes the field as it stands to
        // MqttManager.
        mqttCallback = null;
        cachedIds.clear();
        doubleTeacherOn = false;

        release();
        MqttManager.getInstance().release();
    }

    /**
     * Lighter reset used when the server domain changes. It keeps cachedStreams, the local stream,
     * mqttCallback, doubleTeacherOn and the MQTT connection. It only empties the remote stream
     * lists and the socket state.
     */
    public void changeDomainRelease() {
        mNotifyRemoteStreams.clear();
        subscribedStreams.clear();
        remoteStreamCache.clear();
        mSubableRemoteStreams.clear();
        mAllRemoteStreams.clear();
        mRoomContext = null;
        interactBean = null;
        cachedIds.clear();
        release();
    }


    /**
     * Set on every join from the platform value. It decides between the RTC engine and Atlas
     * paths.
     */
    private boolean useRtcEngine = false;


}
