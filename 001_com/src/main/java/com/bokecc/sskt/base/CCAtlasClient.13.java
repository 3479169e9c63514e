package com.bokecc.sskt.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.bean.Room;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.CustomCallback;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnDocViewListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherDocListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherSpeakDown;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.ParseUtil;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.Publication;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Atlas Client
 */

public final class CCAtlasClient extends SocketEvent {
    private static final String TAG = CCAtlasClient.class.getSimpleName();

    private boolean doubleTeacherOn = false;
    private String roomToken;
    private ConferenceClient conferenceClient;
    private PrimaryConferenceObserver conferenceObserver;
    private OnBarLeyClientObserver barLeyClientObserver;

    private ApiClient apiClient;
    private int role;
    private List<EasyCall> pendingCalls;
    private CCInteractBean interactBean;
    private Publication publication;
    private OnPublishMessageListener publishMessageListener;
    private OnDocViewListener docViewListener;
    private OnBarLeyListener barLeyListener;

    /**
     * Read from network and timer threads, and reset to null during a stream reconnect. Read it
     * into a local before using it more than once.
     */
    public volatile RoomContext mRoomContext;
    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> subscribedStreams;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> mAllRemoteStreams;
    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> pendingStreams;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.SubscribeRemoteStream> mNotifyRemoteStreams;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.SubscribeRemoteStream> mSubableRemoteStreams;
    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> cachedStreams;

    private CustomCallback customCallback;

    private OnDoubleTeacherListener doubleTeacherListener;
    private OnDoubleTeacherDocListener doubleTeacherDocListener;
    private OnDoubleTeacherSpeakDown doubleTeacherSpeakDownListener;

    /**
     * 录制状态：0 空闲，1 录制中，2 暂停
     */
    private int liveStatus = 0;

    /**
     * 单例持有者
     */
    private static class InstanceHolder {
        /**
         * Built lazily on first access to InstanceHolder; class initialization makes this happen
         * once across threads. CCInteractSDK must already hold a context at that point.
         */
        private static CCAtlasClient instance = new CCAtlasClient(com.bokecc.sskt.base.util.CCInteractSDK.getInstance()
                .getContext());
    }

    private static class NumberCounter {
        private List<Long> numbers = new ArrayList<>();

        @Override
        public String toString() {
            // Reports only how many numbers are held, not their values.
            return "Number [num=" + numbers.size() + "]";
        }
    }

    public interface OnGetVoiceVolumeListener {
        void setVoiceVolume(double vol);
    }

    private OnGetVoiceVolumeListener voiceVolumeListener;

    public interface OnMediaSyncListener {
        void OnMediaSync(JSONObject data);
    }

    private OnMediaSyncListener mediaSyncListener;

    void replyVote(String id, String uid, String uname, boolean single, ArrayList<Integer> choice) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("voteId", id);
        data.put("publisherId", uid);
        data.put("userName", uname);
        if (single) {
            // Single choice sends only the first element as a bare number; any further entries are
            // ignored. An empty list throws IndexOutOfBoundsException.
            data.put("voteOption", choice.get(0));
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < choice.size(); i++) {
                // Indices are filled in order, so the array keeps the caller's choice order.
                jsonArray.put(i, choice.get(i));
            }
            data.put("voteOption", jsonArray);
        }
        Log.e(TAG, data.toString());
        emit("reply_vote", data.toString());
    }

    /**
     * 头脑风暴回复
     *
     * @param brainId 头脑风暴的id
     * @param content 回复内容
     * @param title   头脑风暴的标题
     */
    public void sendBrainStomData(String brainId, String content, String title) {
        // Both id and content must be non-empty or a NullPointerException is thrown. title is
        // passed as given and may be empty.
        if (!TextUtils.isEmpty(brainId) && !TextUtils.isEmpty(content)) {
            try {
                sendBrainStomReply(brainId, interactBean.getUserId(), content, interactBean.getUserName(), title, interactBean.getLiveTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            throw new NullPointerException("请检查参数");
        }
    }

    /**
     * bright_spot is sent as "reply" and good as "title". The callers pass content and title in
     * those positions.
     */
    void sendBrainStomReply(String id, String uid, String bright_spot, String uname, String good, String purl) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("uid", uid);
        data.put("title", good);
        data.put("uname", uname);
        data.put("reply", bright_spot);
        // purl holds the live start time in milliseconds as a decimal string, so this is the whole
        // number of seconds since the live began. For example, start "1000" and now 61500 gives
        // 60. A null or non-numeric value makes Long.valueOf throw NumberFormatException, which
        // the JSONException catch in the callers does not cover.
        long time = (System.currentTimeMillis() - Long.valueOf(purl)) / 1000;
        JSONObject object = new JSONObject();
        object.put("type", "brainstom");
        object.put("action", "reply_brainstom");
        object.put("time", time);
        object.put("data", data);
        Log.e(TAG, object.toString());
        emit("router", object.toString());
    }

    /**
     * 老师和助教给学生头像点赞(点赞奖杯)
     *
     * @param uid      接收方用户id
     * @param uname    接收方用户名称
     * @return 返回调用状态 true为调用成功 false为调用失败
     */
    public boolean ccSendCupData(String uid, String uname) {
        if (isRoomLive()) {
            // Only roles 0 and 4 may send cups.
            if (role == 0 || role == 4) {
                if (TextUtils.isEmpty(uid)) return false;
                // The online-user list must be loaded, although uid is never checked against it.
                if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) return false;
                try {
                    sendCupReward(uid, uname, interactBean.getUserId());
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
        }
        return false;
    }

    void sendCupReward(String uid, String uname, String sender) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        data.put("id", Build.SERIAL);
        data.put("uid", uid);
        data.put("uname", uname);
        data.put("sender", sender);
        // Rewards carry absolute epoch seconds, not the live-relative seconds used by vote and
        // brainstorm replies.
        long time = System.currentTimeMillis() / 1000;
        JSONObject object = new JSONObject();
        object.put("type", "reward");
        object.put("action", "cup");
        object.put("time", time);
        object.put("data", data);
        Log.e(TAG, object.toString());
        emit("router", object.toString());
    }

    /**
     * 学生给老师送花
     *
     * @return 返回调用状态 true为调用成功 false为调用失败
     */
    public boolean ccSendFlowerData() {
        if (isRoomLive()) {
            // Only role 1 may send flowers. Every other role returns false without emitting.
            if (role == 1) {
                String touid = null;
                String uname = null;
                if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) return false;
                List<CCUser> onLineUsers = mRoomContext.getOnLineUsers();
                // The scan does not stop at a match, so the last online user with role 0 is
                // chosen. If there is none, touid and uname stay null and the reward is still
                // emitted.
                for (CCUser user : onLineUsers) {
                    if (user.getUserRole() == 0) {
                        touid = user.getUserId();
                        uname = user.getUserName();
                    }
                }
                try {
                    sendFlowerReward(touid, uname, interactBean.getUserId());
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
        }
        return false;
    }

    void sendFlowerReward(String touid, String uname, String sender) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        data.put("id", Build.SERIAL);
        data.put("uid", touid);
        data.put("uname", uname);
        data.put("sender", sender);
        long time = System.currentTimeMillis() / 1000;
        JSONObject object = new JSONObject();
        object.put("type", "reward");
        object.put("action", "flower");
        object.put("time", time);
        object.put("data", data);
        Log.e(TAG, object.toString());
        emit("router", object.toString());
    }

    /**
     * 获取 Room 信息.
     *
     * @return 当前房间信息.
     */
    public Room getRoom() {
        checkSdkInitialized();
        if (interactBean == null) {
            // The InitializeException is caught right here and only its stack trace is printed.
            // Callers never receive it, and execution continues to the line after the if.
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        return interactBean.getRoom();
    }

    /**
     * 聊天室上传图片
     */
    public void getUpLoadImageUrl(String filename, long filesize, final CCAtlasCallBack<String> callBack) {
        apiClient.addDocument(roomToken, filename, filesize, interactBean.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    String picUrl = ParseUtil.getUploadImageUrl(response.string());
                    notifySuccess(callBack, picUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                // Every failure in this class is reported with the same code, 260.
                notifyFailure(260, t.getMessage(),callBack);
            }
        });
    }

    public void getPicUploadToken(final CCAtlasCallBack<PicToken> callBack) {
        apiClient.getChatImgToken(interactBean.getUserId(), interactBean.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                PicToken picToken = null;
                try {
                    picToken = ParseUtil.parsePicToken(response.string());
                    notifySuccess(callBack, picToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(260, t.getMessage(),callBack);
            }
        });
    }

    /**
     * 获取录制状态
     *
     * @return 录制状态：0 空闲，1 录制中，2 暂停
     */
    public int getRecorderStatus() {
        return liveStatus;
    }

    /**
     * 开始录制
     *
     * @param callBack 请求回调
     */
    public void recordStart(final CCAtlasCallBack<Void> callBack) {
        // Without a cached live id, the id is first fetched by getLiveStat and read from "liveid".
        // optString yields "" when that field is absent, and the empty id is still passed to
        // startRecord. Only the inner startRecord call is added to pendingCalls.
        if (interactBean.getLiveId() == null) {
            apiClient.getLiveStat(interactBean.getRoom().getRoomId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = ParseUtil.getJsonObj(response.string());
                        String liveId = jsonObject.optString("liveid");
                        EasyCall call1 = apiClient.startRecord(liveId, new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                String result = response.string();
                                // liveStatus is set before the body is parsed, so it reads 1 even
                                // when the callback then receives a failure.
                                liveStatus = 1;
                                try {
                                    JSONObject jsonObject1 = ParseUtil.getJsonObj(result);
                                    notifySuccess(callBack, null);
                                } catch (Exception e) {
                                    notifyFailure(260, e.getMessage(), callBack);
                                }
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(260, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException e){
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                }
            });
        } else {
            EasyCall call = apiClient.startRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    liveStatus = 1;
                    try {
                        JSONObject jsonObject = ParseUtil.getJsonObj(result);
                        notifySuccess(callBack, null);
                    } catch (Exception  e) {
                        notifyFailure(260, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(260, t.getMessage(),callBack);
                }
            });
            pendingCalls.add(call);
        }
    }

    /**
     * 结束录制
     *
     * @param callBack 请求回调
     */
    public void recordEnd(final CCAtlasCallBack<Void> callBack) {
        if (interactBean.getLiveId() == null) {
            apiClient.getLiveStat(interactBean.getRoom().getRoomId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = ParseUtil.getJsonObj(response.string());
                        String liveId = jsonObject.optString("liveid");
                        EasyCall call1 = apiClient.endRecord(liveId, new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                String result = response.string();
                                // The end response is not parsed. Any response sets liveStatus to
                                // 0 and reports success.
                                liveStatus = 0;
                                notifySuccess(callBack, null);
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(260, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                }
            });
        } else {
            EasyCall call = apiClient.endRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    liveStatus = 0;
                    notifySuccess(callBack, null);
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(260, t.getMessage(),callBack);
                }
            });
            pendingCalls.add(call);
        }
    }

    /**
     * 暂停录制
     *
     * @param callBack 请求回调
     */
    public void recordPause(final CCAtlasCallBack<Void> callBack) {
        if (interactBean.getLiveId() == null) {
            apiClient.getLiveStat(interactBean.getRoom().getRoomId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = ParseUtil.getJsonObj(response.string());
                        String liveId = jsonObject.optString("liveid");
                        EasyCall call1 = apiClient.pauseRecord(liveId, new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                String result = response.string();
                                // Set to 2 before parsing, so a response that fails to parse still
                                // leaves the status as paused.
                                liveStatus = 2;
                                try {
                                    JSONObject jsonObject1 = ParseUtil.getJsonObj(result);
                                    notifySuccess(callBack, null);
                                } catch (Exception e) {
                                    notifyFailure(260, e.getMessage(), callBack);
                                }
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(260, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException e){
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                }
            });
        } else {
            EasyCall call = apiClient.pauseRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    liveStatus = 2;
                    try {
                        JSONObject jsonObject = ParseUtil.getJsonObj(result);
                        notifySuccess(callBack, null);
                    } catch (Exception  e) {
                        notifyFailure(260, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(260, t.getMessage(),callBack);
                }
            });
            pendingCalls.add(call);
        }
    }

    /**
     * 恢复录制
     *
     * @param callBack 请求回调
     */
    public void recordResume(final CCAtlasCallBack<Void> callBack) {
        // Unlike start, end and pause, this method has no getLiveStat lookup and leaves liveStatus
        // unchanged.
        EasyCall call = apiClient.resumeRecord(interactBean.getLiveId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();
                try {
                    JSONObject jsonObject = ParseUtil.getJsonObj(result);
                    notifySuccess(callBack, null);
                } catch (Exception e) {
                    notifyFailure(260, e.getMessage(), callBack);
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(260, t.getMessage(),callBack);
            }
        });
        pendingCalls.add(call);
    }

    /**
     * 获取当前正在放大的视频
     *
     * @return 当前正在放大视频所属用户的 userid
     */
    public String getVideoZoom() {
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                // As in getRoom, the exception is only printed, and control reaches
                // interactBean.getVideZoom() below.
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        String superImposedVideoStreamID = interactBean.getVideZoom();
        String touid = null;

        // An empty zoom id skips the scan and the method returns null. Every online user must have
        // a non-null stream id, since equals is called on it. The first matching user wins.
        if (mRoomContext != null && mRoomContext.getOnLineUsers() != null && !Objects.equals(superImposedVideoStreamID, "")){
            List<CCUser> studentList = mRoomContext.getOnLineUsers();
            for (CCUser user : studentList) {
                if (user.getStreamId().equals(superImposedVideoStreamID)) {
                    touid = user.getUserId();
                    return touid;
                }
            }
        }

        return touid;
    }

    /**
     * 发送投票结果
     * @param id 投票的id
     * @param content  投票选项
     * @param title 投票具体的问题
     */
    public void sendBallotData(String id, ArrayList<Integer> content, String title) {
        // Only id is checked. A null content list fails later with a NullPointerException inside
        // sendBallotReply, inside the try but outside the JSONException catch.
        if (TextUtils.isEmpty(id)) {
            throw new NullPointerException("请检查参数");
        }
        try {
            sendBallotReply(id, interactBean.getUserId(), content, interactBean.getUserName(), title, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendBallotReply(String id, String uid, ArrayList<Integer> content, String uname, String title, String purl) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        data.put("id", id);
        data.put("uid", uid);
        data.put("title", title);
        data.put("uname", uname);
        //单选与多选通用
        for (int i = 0; i < content.size(); i++) {
            jsonArray.put(i, content.get(i));
        }
        data.put("choices", jsonArray);
        // Same relative time as the brainstorm reply: (now - live start ms) / 1000, truncated
        // toward zero.
        long time = (System.currentTimeMillis() - Long.valueOf(purl)) / 1000;
        JSONObject object = new JSONObject();
        object.put("type", "vote");
        object.put("action", "reply_vote");
        object.put("time", time);
        object.put("data", data);
        Log.e(TAG, object.toString());
        emit("router", object.toString());
    }

    /**
     * 媒体视频同步
     */
    public void setOnMediaSyncListener(OnMediaSyncListener mediaSyncListener) {
        this.mediaSyncListener = mediaSyncListener;
    }

    /**
     * 获取说话声音
     */
    public void setOnGetVoiceVolumeListener(OnGetVoiceVolumeListener voiceVolumeListener) {
        this.voiceVolumeListener = voiceVolumeListener;
    }

    /**
     * 获取点播视频地址
     *
     * @param mediaid  视频播放的id
     * @param callBack 回调返回视频地址
     */
    public void getPlayerVideoUrl(String mediaid, final CCAtlasCallBack<String> callBack) {
        apiClient.getVideoPlayUrlByMedia(roomToken, mediaid, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();
                String mediaUrl = null;
                try {
                    JSONObject jsaonObject = ParseUtil.getJsonObj(result);
                    JSONObject Object = jsaonObject.getJSONObject("data");
                    // A missing or JSON-null "app_playurl" still reports success, with a null url.
                    // A missing "data" object throws JSONException, and then the callback is not
                    // called.
                    if (!Object.isNull("app_playurl")) {
                        mediaUrl = Object.getString("app_playurl");
                    }
                    notifySuccess(callBack, mediaUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                Log.i(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    /**
     * 断开流重连
     */
    public void streamServerReConnect(final CCAtlasCallBack<String> callBack) {
        // The observer is detached before leaving, so the leave below does not reach
        // conferenceObserver. A failing leave is only logged, and the reconnect goes on
        // regardless.
        conferenceClient.removeObserver(conferenceObserver);
        try {
            conferenceClient.leave();
        } catch (Exception e) {
            Log.i(TAG, "leave: "+e.getMessage());
        }
        if (mAllRemoteStreams != null) {
            for (int i = 0; i < cachedStreams.size(); i++) {
                if (barLeyClientObserver != null) {
                    barLeyClientObserver.onStreamRemoved(cachedStreams.get(i));
                }
                // Removing index i shifts the later elements down, so the i-- keeps the index at
                // 0. The loop drains cachedStreams front to back, passing each stream to
                // onStreamRemoved before it is dropped. The guard tests mAllRemoteStreams, but the
                // loop walks cachedStreams.
                cachedStreams.remove(i);
                i--;
            }
        }
        // A new token is requested 100 ms later on the Timer's own thread. All stream lists and
        // mRoomContext are cleared only after that request succeeds. On failure they keep their
        // old contents and the callback gets code 260.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (interactBean != null) {
                    createTokenForRegion(interactBean.getAreaCode(), role, "1", new CCAtlasCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            releaseLocalStream();
                            mNotifyRemoteStreams.clear();
                            subscribedStreams.clear();
                            pendingStreams.clear();
                            mSubableRemoteStreams.clear();
                            mAllRemoteStreams.clear();
                            cachedStreams.clear();
                            // Nulling mRoomContext makes isRoomLive-style checks and the
                            // online-user lookups in this class return early until a new context
                            // is set.
                            mRoomContext = null;
                            setSubscribeRemoteStreams();
                            notifySuccess(callBack, result);
                        }
                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            notifyFailure(260, errMsg,callBack);
                        }
                    });
                }
            }
        },100);
    }

    public void muteLocalStream() {
        // Only the video track is muted; audio keeps flowing.
        if (publication != null)
            publication.mute(MediaConstraints.TrackKind.VIDEO, null);
    }

    public void unMuteLocalStream() {
        if (publication != null)
            publication.unmute(MediaConstraints.TrackKind.VIDEO, null);
    }

    public void updateCustomStatus(final int status, final CCAtlasCallBack<String> callBack) {
        // Returns silently without calling callBack when the client is not yet set up.
        if (apiClient == null || interactBean == null) {
            return;
        }
        // Negative statuses are clamped to 0. For example, -3 is sent as 0 and 2 is sent as 2.
        apiClient.setSpeakDevice(interactBean.getRoom().getRoomId(), interactBean.getUserId(), status > 0 ? status : 0, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(260,t.getMessage());
                }
            }
        });
    }

    public void setUpdateCustomStatus(CustomCallback customStatus) {
        this.customCallback = customStatus;
    }

    /**
     * 设置双师切换状态监听
     */
    public void setDoubleTeacherListener(OnDoubleTeacherListener doubleTeacher) {
        this.doubleTeacherListener = doubleTeacher;
    }

    /**
     * 获取是否处于双师切换状态
     */
    public boolean getIsDoubleSwitch() {
        return doubleTeacherOn;
    }

    /**
     * 设置双师文档监听
     */
    public void setDoubleTeacherDocListener(OnDoubleTeacherDocListener doubleTeacherDocListener) {
        this.doubleTeacherDocListener = doubleTeacherDocListener;
    }

    /**
     * 设置双师下麦监听
     */
    public void setDoubleTeacherSpeakDownListener(OnDoubleTeacherSpeakDown onDoubleTeacherSpeakDown) {
        this.doubleTeacherSpeakDownListener = onDoubleTeacherSpeakDown;
    }

}
