package com.bokecc.sskt.base;
import android.text.TextUtils;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicNetInfo;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserRoomStatus;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.callback.OnSendCupListener;
import com.bokecc.sskt.base.callback.OnSendFlowerListener;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.doc.RoomDocs;
import com.bokecc.sskt.base.exception.ChatMsgIllegalException;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCStartBean;
import com.bokecc.sskt.base.util.ParseUtil;
import com.intel.webrtc.conference.Publication;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room client that builds socket payloads for drawing, documents, chat and router messages, and
 * holds the listeners for room events. Each setter replaces the single listener of its kind, and
 * passing null clears it.
 */
public final class CCAtlasClient extends SocketEvent {
    private OnPublishMessageListener publishMessageListener;
    private OnRollCallListener rollCallListener;
    private OnStartNamedListener startNamedListener;
    private OnAnswerNamedListener answerNamedListener;
    private OnReceiveNamedListener receiveNamedListener;
    private OnServerListener serverListener;
    private OnRecivePublishError publishErrorListener;
    private ApiClient apiClient;
    private OnClassStatusListener classStatusListener;
    private OnMediaModeUpdateListener mediaModeListener;
    private OnFollowUpdateListener followUpdateListener;
    private OnTeacherDownListener teacherDownListener;
    private OnRoomTimerListener roomTimerListener;
    private OnMediaListener mediaListener;
    private OnInterWramMediaListener interWramMediaListener;
    private OnOperationDocListener operationDocListener;
    private OnInterludeMediaListener interludeMediaListener;
    private OnDocViewListener docViewListener;
    private OnBarLeyListener barLeyListener;
    private OnChatManagerListener chatManagerListener;
    private OnRtmpListener rtmpListener;
    private OnUserCountUpdateListener userCountListener;
    private OnStreamStatsListener streamStatsListener;
    private OnStreamNetStatsListener streamNetStatsListener;
    private OnUserRoomStatus userRoomStatusListener;
    private OnUserHand userHandListener;
    private OnTemplateTypeUpdateListener templateTypeListener;
    private OnTeacherGoListener teacherGoListener;
    private OnRtmpSyncListener rtmpSyncListener;
    private OnLockListener lockListener;
    private OnVideoControlListener videoControlListener;
    private OnBrainStomListener brainStomListener;
    private OnBallotListener ballotListener;
    private OnSendCupListener sendCupListener;
    private OnSendFlowerListener sendFlowerListener;
    private ChatRoomClient chatRoomClient;
    private Publication publication;
    private com.bokecc.sskt.base.callback.IPPTView pptView;
    private int role;
    /**
     * SDK上下文环境
     */
    public volatile RoomContext mRoomContext;

    public interface OnStreamStatsListener {
        void OnStreamStats(CCPublicStream stream);
    }

    public interface OnStreamNetStatsListener {
        void OnStreamNetStats(CCPublicNetInfo publicNetStatus);
    }

    /**
     * 消息下发
     */
    public interface OnPublishMessageListener {
        void onPublishMessage(JSONObject jsonObj);
    }

    public interface OnUserCountUpdateListener {
        void onUpdate(int count, int typeInt);
    }

    public interface OnRtmpListener {
        void getRtmpUrl(String url);
    }

    public interface OnBarLeyListener {

        void onRoomContext(String roomInfo);

        void onQueueMai(String queDatas);

        void onUpdate(int attentionCount);

        /**
         * 用户申请/取消举手的回调
         *
         * @param b 是否申请举手
         */
        void onHandup(String userId, boolean b);

        void onKickOut(String userId);

        void onAllowKickOut();
    }

    public interface OnDocViewListener {

        void onImageView(String result);

        void onWebView(String result);

        void onDrawData(String content);
    }

    public interface OnOperationDocListener {
        //授权回调
        void onAuth(String docId, boolean hasAuth);

        void onSetTeacherStatus(String roomId, boolean teacherStatus);

    }

    public interface OnInterWramMediaListener {
        void onInterWram(Object object);
    }

    public interface OnInterludeMediaListener {
        void onInterlude(JSONObject mediaMsg);
    }

    public interface OnLockListener {
        void onLock(String userId, boolean isLock);
    }

    public interface OnMediaListener {
        void onAudio(String userId, boolean isPlay, boolean hasAudio);

        void onVideo(String userId, boolean isPlay, boolean hasVideo);
    }

    public interface OnServerListener {
        void onDisconnect(int statusCode);

        void onConnect();

        void onReconnect();

        void onReconnecting();

    }

    public interface OnClassStatusListener {
        void onStart();

        void onStop();
    }

    public interface OnFollowUpdateListener {
        void onFollow(String followStatu);
    }

    public interface OnMediaModeUpdateListener {
        void onUpdate(int mode);
    }

    public interface OnTeacherDownListener {
        void onTeacherDown();
    }

    public interface OnStartNamedListener {
        void onStartNamedResult(boolean success, ArrayList<String> userIds);
    }

    public interface OnBrainStomListener {
        void onStart(BrainStom brainStom);

        void onStop(String brainStomID);
    }

    public interface OnAnswerNamedListener {
        void onAnswered(String userId, ArrayList<String> userName);
    }

    public interface OnReceiveNamedListener {
        void onReceived(int type);
    }

    public interface OnRoomTimerListener {
        void onTimer(long time, long leaveTime);

        void onStop();
    }

    public interface OnRollCallListener {
        void onStart(Vote vote);

        void onStop(String voteId);

        void onResult(VoteResult result);
    }

    public interface OnUserRoomStatus {
        void OnExitRoomUser(CCUserRoomStatus leavePlayerBean);

        void OnJoinRoomUser(CCUserRoomStatus joinPlayerBean);
    }

    public interface OnUserHand {
        void UserHand(CCUser userBean);
    }

    public interface OnTeacherGoListener {
        void OnTeacherGo(boolean teacherGo);
    }

    public interface OnTemplateTypeUpdateListener {
        void onTemplateUpdate(int type);
    }

    public interface OnRecivePublishError {
        void onError(String type, String errmsg);
    }

    public interface OnRtmpSyncListener {
        void onRtmpSync(boolean isSync);
    }

    public interface OnVideoControlListener {
        void OnVideoControl(String videoId, String videoTitle);
    }

    public interface OnBallotListener {
        void onStart(Ballot ballot);

        void onStop(String ballotID);

        void onResult(BallotResult result);
    }

    // 获取接口所必需的参数
    private CCInteractBean interactBean;

    /**
     * 擦除画笔
     */
    public void clear(String clearData, int page, String docId, String drawid) {
        try {
            // The live time is passed in the roomid slot, and emitClearDraw derives "time" from
            // it.
            emitClearDraw(interactBean.getUserId(), clearData, page, docId, drawid, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void emitClearDraw(String userid, String fileurl, int page, String docId, String drawid, String roomid)
            throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        try {
            // The blank check and the surrounding catch make "time" optional. A blank, null or
            // non-numeric roomid leaves the key out, and the clear is still emitted.
            if (roomid.trim().length() != 0) {
                // Elapsed whole seconds since the live start in roomid, which callers fill with
                // the live time in epoch milliseconds. For example, now 1,700,000,090,900 minus a
                // start of 1,700,000,000,000 is 90,900 ms, and integer division gives 90. A start
                // later than now gives a negative value.
                long time = (System.currentTimeMillis() - Long.valueOf(roomid)) / 1000;
                obj.put("time", time);
            }
        } catch (Exception e) {
        }

        JSONObject value = new JSONObject();
        JSONObject data = new JSONObject();

        data.put("drawid", drawid);
        data.put("docid", docId);
        data.put("page", page);
        // Clear and undo send the same keys under the same "draw" event. This type value (0 here,
        // 9 in undo, 10 for strokes) is the only field that tells them apart, so the three must
        // stay distinct.
        data.put("type", 0);
        value.put("fileName", fileurl);
        value.put("page", page);
        value.put("data", data);
        obj.put("value", value);
        emit("draw", obj.toString());
    }

    /**
     * 画点
     */
    private void emitDrawLines(String viewername, String viewerid, String fileurl, int page,
                               String docId, int width, int height, String colorRgb, double size, ArrayList<LinePoint> pathPoints,
                               String drawid, String liveTime) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        // No guard here either. A non-numeric liveTime throws NumberFormatException before
        // anything is sent, and callers catching only JSONException will not see it.
        long time = (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000;

        obj.put("time", time);

        JSONObject value = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray draw = new JSONArray();

        // Opacity is always sent as 1. Callers cannot change it.
        data.put("alpha", 1);
        data.put("color", colorRgb);
        data.put("viewername", viewername);
        data.put("viewerid", viewerid);
        data.put("drawid", drawid);
        data.put("docid", docId);
        // An empty pathPoints list still emits a stroke, with an empty "draw" array.
        for (LinePoint point : pathPoints) {
            JSONObject p = new JSONObject();
            p.put("x", point.x);
            p.put("y", point.y);
            draw.put(p);
        }
        data.put("draw", draw);
        data.put("height", height);
        data.put("name", fileurl);
        data.put("page", page);
        // JSONObject.put rejects NaN and infinite doubles with JSONException. Catching it here
        // drops only "thickness", and the stroke is still emitted.
        try {
            data.put("thickness", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("type", 10);
        data.put("width", width);
        value.put("fileName", fileurl);
        value.put("page", page);
        value.put("data", data);
        obj.put("value", value);
        emit("draw", obj.toString());
    }

    /*****
     * 撤消画笔
     * @param drawid 画笔Id
     */
    public void undo(String fileurl, int page, String docId, String drawid) {
        try {
            // As in clear, the live time fills the roomid parameter. Only JSONException is caught
            // here.
            emitUndoDraw(interactBean.getUserId(), fileurl, page, docId, drawid, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void emitUndoDraw(String userid, String fileurl, int page, String docId, String drawid, String roomid)
            throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        // Unlike the clear path, this conversion is not guarded. A blank or non-numeric live time
        // throws NumberFormatException, which undo does not catch, so nothing is emitted.
        long time = (System.currentTimeMillis() - Long.valueOf(roomid)) / 1000;
        obj.put("time", time);

        JSONObject value = new JSONObject();
        JSONObject data = new JSONObject();

        data.put("drawid", drawid);
        data.put("docid", docId);
        data.put("page", page);
        data.put("type", 9);

        value.put("fileName", fileurl);
        value.put("page", page);
        value.put("data", data);

        obj.put("value", value);
        emit("draw", obj.toString());

    }

    /*****
     * 切换白板
     * @param docid 文档Id
     * @param fileName 文档名称
     * @param totalPage 总页码
     * @param url 文档地址
     * @param page             页码
     * @param mode             模式
     * @param Width            宽度
     * @param Height           高度
     * @throws JSONException
     */
    public void socketdocPageChange(String docid, String fileName, int totalPage, String url,
                                    boolean useSDK, int page, int mode, int Width, int Height) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "page_change");
        JSONObject value = new JSONObject();
        value.put("docid", docid);
        value.put("fileName", fileName);
        value.put("totalPage", totalPage);
        value.put("url", url);
        value.put("useSDK", useSDK);
        value.put("mode", mode);
        value.put("page", page);
        value.put("width", Width);
        value.put("height", Height);

        obj.put("value", value);
        try {
            // "time" is added only when the live time parses. Otherwise the page change is emitted
            // without it.
            long time = (System.currentTimeMillis() - Long.valueOf(interactBean.getLiveTime())) / 1000;
            obj.put("time", time);
        } catch (Exception e) {

        }

        emit("page_change", obj.toString());

    }

    /**
     * 发送动画步数同步
     */
    public void pptAnimationChange(String docId, int currStep, int currPage, long time) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("action", "animation_change");
        JSONObject value = new JSONObject();
        value.put("docid", docId);
        value.put("step", currStep);
        value.put("page", currPage);
        object.put("value", value);
        // The time is taken as given by the caller, not derived from the live start like the draw
        // events.
        object.put("time", time);

        // While the room is live the step goes to the socket. Otherwise it is only applied
        // locally, and only for role 0. Any other role drops it.
        if (isRoomLive()) {
            emit("animation_change", object.toString());
        } else if (role == 0) {
            pptView.setPPTDocBackground(object);
        }
    }

    public void socketsendMsg(String content) throws ChatMsgIllegalException {
        // Validation runs before the emit, so content rejected by dealWithMsg is never sent.
        dealWithMsg(content);
        emit("chat_message", content);
    }

    public void socketsendPic(String content) throws ChatMsgIllegalException, JSONException {
        // TextUtils.isEmpty covers both null and "", so neither reaches the socket.
        if (TextUtils.isEmpty(content)) {
            throw new ChatMsgIllegalException("禁止发送空消息");
        }
        JSONObject obj = new JSONObject();
        obj.put("type", "img");
        obj.put("content", content);
        emit("media_chat", obj.toString());

    }

    /**
     * 通过 router 发送 publish_message 消息
     *
     * @param data
     * @throws JSONException
     */
    public void sendPublishMessage(JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        // Publish messages travel inside the "router" event. The envelope repeats the name as both
        // type and action.
        obj.put("type", "publish_message");
        obj.put("action", "publish_message");
        obj.put("data", data);
        emit("router", obj.toString());
    }

    public void sendPublishStreamExceptionEvent() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "publishStreamEvent");
            obj.put("action", "publishStreamEvent");
            JSONObject data = new JSONObject();
            // Stream id and user id are each included only when available, so the event may go out
            // with an empty data object. A JSONException sends nothing.
            if (publication != null) {
                data.put("streamid", publication.id());
            }
            if (interactBean != null) {
                data.put("userid", interactBean.getUserId());
            }
            obj.put("data", data);
            emit("router", obj.toString());
        } catch (JSONException e) {
        }
    }

    public void setOnMediaModeUpdateListener(
            OnMediaModeUpdateListener onMediaModeUpdateListener) {
        this.mediaModeListener = onMediaModeUpdateListener;
    }

    public void setOnFollowUpdateListener(
            OnFollowUpdateListener onFollowUpdateListener) {
        this.followUpdateListener = onFollowUpdateListener;
    }

    public void setOnReceiveNamedListener(OnReceiveNamedListener onReceiveNamedListener) {
        this.receiveNamedListener = onReceiveNamedListener;
    }

    public void setOnStartNamedListener(OnStartNamedListener onStartNamedListener) {
        this.startNamedListener = onStartNamedListener;
    }

    public void setOnAnswerNamedListener(OnAnswerNamedListener onAnswerNamedListener) {
        this.answerNamedListener = onAnswerNamedListener;
    }

    public void setOnTeacherDownListener(
            OnTeacherDownListener onTeacherDownListener) {
        this.teacherDownListener = onTeacherDownListener;
    }

    public void setOnRoomTimerListener(OnRoomTimerListener onRoomTimerListener) {
        this.roomTimerListener = onRoomTimerListener;
    }

    public void setOnRollCallListener(OnRollCallListener onRollCallListener) {
        this.rollCallListener = onRollCallListener;
    }

    public void setOnLockListener(OnLockListener onLockListener) {
        this.lockListener = onLockListener;
    }

    public void setOnRecivePublishError(OnRecivePublishError onRecivePublishError) {
        this.publishErrorListener = onRecivePublishError;
    }

    public void setOnInterWramMediaListener(OnInterWramMediaListener mOnInterWramMediaListener) {
        this.interWramMediaListener = mOnInterWramMediaListener;
    }

    public void setOnVideoControlListener(OnVideoControlListener onVideoControlListener) {
        this.videoControlListener = onVideoControlListener;
    }

    public void setOnBrainStomListener(OnBrainStomListener brainStomListener) {
        this.brainStomListener = brainStomListener;
    }

    public void setOnBallotListener(OnBallotListener ballotListener) {
        this.ballotListener = ballotListener;
    }

    public void setOnSendCupListener(OnSendCupListener onSendCupListener) {
        this.sendCupListener = onSendCupListener;
    }

    public void setOnSendFlowerListener(OnSendFlowerListener onSendFlowerListener) {
        this.sendFlowerListener = onSendFlowerListener;
    }

    public void getRewardHistory(com.bokecc.sskt.base.callback.CCAtlasCallBack<RoomDocs> callBack) {
        // With no room id the method returns without making any request or calling back.
        if (interactBean.getRoom().getRoomId() == null) {
            return;
        }
        // This runs in two steps: the live status call supplies the liveId that the reward history
        // request needs. A failure in either step is silent, and callBack is never invoked.
        getLiveStatus(new com.bokecc.sskt.base.callback.CCAtlasCallBack() {
            public void handleLiveStatus(CCStartBean ccBaseLiveBean) {
                apiClient.requestRewardHistory(interactBean.getRoom().getRoomId(),
                        ccBaseLiveBean.getLiveId(), new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                // The reward reply is dropped when the room is no longer live by
                                // the time it arrives, so no user state changes after leaving.
                                if (!isRoomLive()) {
                                    return;
                                }
                                try {
                                    String json = response.string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    // Both objects are read before any user is touched. If either
                                    // key is missing, the JSONException aborts the whole update
                                    // and every user keeps its previous counts.
                                    JSONObject stuJsonObject = jsonObject
                                            .getJSONObject("total_cup");
                                    JSONObject teaJsonObject = jsonObject
                                            .getJSONObject("total_flower");
                                    if (mRoomContext != null) {
                                        for (CCUser ccUser : mRoomContext.getOnLineUsers()) {
                                            // Role 0 users take their count from total_flower.
                                            // Every other role takes it from total_cup. Users
                                            // absent from the matching object keep their old index
                                            // and flag.
                                            if (ccUser.getUserRole() == 0) {
                                                // Every key is scanned once per online user, so the
                                                // cost is users times keys.
                                                Iterator<String> iterator = teaJsonObject.keys();
                                                while (iterator.hasNext()) {
                                                    String userId = iterator.next();
                                                    if (ccUser.getUserId().equals(userId)) {
                                                        ccUser.setFlowerIndex(teaJsonObject.getInt(userId));
                                                        ccUser.setSendFlower(true);
                                                    }
                                                }
                                            } else {
                                                Iterator<String> iterator = stuJsonObject.keys();
                                                while (iterator.hasNext()) {
                                                    String userId = iterator.next();
                                                    if (ccUser.getUserId().equals(userId)) {
                                                        ccUser.setCupIndex(stuJsonObject.getInt(userId));
                                                        ccUser.setSendCup(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {

                            }
                        });
            }

            @Override
            public void onFailure(int code, String result) {

            }

            @Override
            public void onSuccess(Object data) {
                // The cast assumes getLiveStatus always delivers a CCStartBean on success.
                handleLiveStatus((CCStartBean) data);
            }
        });
    }

    public void setOnPublishMessageListener(
            OnPublishMessageListener onPublishMessageListener) {
        this.publishMessageListener = onPublishMessageListener;
    }

    public void setOnClassStatusListener(OnClassStatusListener onClassStatusListener) {
        this.classStatusListener = onClassStatusListener;
    }

    public void setOnMediaListener(OnMediaListener onMediaListener) {
        this.mediaListener = onMediaListener;
    }


    public void setOnOperationDocListener(OnOperationDocListener onOperationDocListener) {
        this.operationDocListener = onOperationDocListener;
    }

    public void setOnServerListener(OnServerListener onServerListener) {
        this.serverListener = onServerListener;
    }

    public void setOnDocViewListener(OnDocViewListener onDocViewListener) {
        this.docViewListener = onDocViewListener;
    }

    public void setOnBarLeyListener(OnBarLeyListener onBarLeyListener) {
        this.barLeyListener = onBarLeyListener;
    }

    public void setOnChatListener(OnChatManagerListener OnChatManagerListener) {
        this.chatManagerListener = OnChatManagerListener;
    }


    public void setOnRtmpListener(OnRtmpListener onRtmpListener) {
        this.rtmpListener = onRtmpListener;
    }

    public void setOnUserCountUpdateListener(OnUserCountUpdateListener onUserCountUpdateListener) {
        this.userCountListener = onUserCountUpdateListener;
    }

    public void setOnStreamStatsListener(OnStreamStatsListener onStreamStatsListener) {
        this.streamStatsListener = onStreamStatsListener;
    }

    public void setOnStreamNetStatsListener(OnStreamNetStatsListener onStreamNetStatsListener) {
        this.streamNetStatsListener = onStreamNetStatsListener;
    }

    public void setOnUserRoomStatus(OnUserRoomStatus onUserRoomStatus) {
        this.userRoomStatusListener = onUserRoomStatus;
    }

    public void setOnInterludeMediaListener(OnInterludeMediaListener onInterludeMediaListener) {
        this.interludeMediaListener = onInterludeMediaListener;
    }

    public void setOnRtmpSyncListener(OnRtmpSyncListener onRtmpSyncListener) {
        this.rtmpSyncListener = onRtmpSyncListener;
    }

    public void setOnUserHand(OnUserHand onUserHand) {
        this.userHandListener = onUserHand;
    }

    public void setOnTeacherGoListener(OnTeacherGoListener mOnTeacherGoListener) {
        this.teacherGoListener = mOnTeacherGoListener;
    }

    public void setOnTemplateTypeUpdateListener(
            OnTemplateTypeUpdateListener onTemplateTypeUpdateListener) {
        this.templateTypeListener = onTemplateTypeUpdateListener;
    }

    /**
     * 获取domain 、interval
     */
    EasyCallback domainCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                // The value is discarded. The call only makes a reply without "result" throw, so
                // it is ignored before any field is changed.
                object.getString("result");
                JSONObject data = object.getJSONObject("data");
                // Both domain and interval are read before either field is assigned, so a missing
                // key leaves heartbeatInterval and roomPassword unchanged.
                String domaintemp = data.getString("domain");
                int interval = data.getInt("interval");
                heartbeatInterval = interval;
                // The domain is kept in roomPassword and also pushed to chatRoomClient, so the
                // chat client uses the same value.
                roomPassword = domaintemp;
                chatRoomClient.setDomain(roomPassword);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };
    /**
     * 获取interval
     */
    EasyCallback timerCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                object.getString("result");
                // Unlike domainCallback, this reply carries the interval at the top level under
                // "timer", not inside "data".
                int interval = object.getInt("timer");
                heartbeatInterval = interval;
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };
    EasyCallback defaultCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                // Only checks that "result" is present. The rest of the reply is ignored, and
                // failures are swallowed.
                object.getString("result");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };
}
