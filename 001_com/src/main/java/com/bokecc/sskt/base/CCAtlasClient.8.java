package com.bokecc.sskt.base;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCCustomBean;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.CustomCallback;
import com.bokecc.sskt.base.callback.OnBallotListener;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnBrainStomListener;
import com.bokecc.sskt.base.callback.OnClassStatusListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherDocListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherIsDrawListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherSpeakDown;
import com.bokecc.sskt.base.callback.OnInterWramMediaListener;
import com.bokecc.sskt.base.callback.OnInterludeMediaListener;
import com.bokecc.sskt.base.callback.OnMediaSyncListener;
import com.bokecc.sskt.base.callback.OnNotifyStreamListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.callback.OnRtmpSyncListener;
import com.bokecc.sskt.base.callback.OnSendCupListener;
import com.bokecc.sskt.base.callback.OnSendFlowerListener;
import com.bokecc.sskt.base.callback.OnServerListener;
import com.bokecc.sskt.base.callback.OnSwitchSpeak;
import com.bokecc.sskt.base.callback.OnVideoControlListener;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;
import com.bokecc.sskt.base.util.ObjectHelper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.conference.Publication;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStatsReport;

/**
 * This is the room client: it turns socket router messages into listener calls and controls remote
 * audio and video. Each listener is optional, and an event with no listener set is dropped.
 */
public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();

    public OnNotifyStreamListener mClientObserver;
    private OnMediaSyncListener mediaSyncListener;
    private OnInterludeMediaListener interludeMediaListener;
    private OnRtmpSyncListener rtmpSyncListener;
    private OnClassStatusListener classStatusListener;
    private OnServerListener serverListener;
    private OnSendCupListener sendCupListener;
    private OnSendFlowerListener sendFlowerListener;
    private OnBarLeyListener barLeyListener;
    private OnPublishMessageListener publishMessageListener;
    private OnSwitchSpeak switchSpeakListener;

    private ApiClient apiClient;
    private CCInteractBean interactBean;
    private String roomToken;
    private LocalStream localStream;
    private Publication publication;
    private int role;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mSubableRemoteStreams;
    private List<EasyCall> pendingCalls;
    public volatile RoomContext mRoomContext;
    private OnVideoControlListener videoControlListener;
    private OnInterWramMediaListener interWramMediaListener;
    private OnBrainStomListener brainStomListener;
    private OnBallotListener ballotListener;
    private CustomCallback customCallback;

    private OnDoubleTeacherDocListener doubleTeacherDocListener; //双师文档
    private OnDoubleTeacherIsDrawListener doubleTeacherDrawListener; // 双师画笔
    private OnDoubleTeacherSpeakDown doubleTeacherSpeakDownListener; // 双师放麦
    private OnDoubleTeacherListener doubleTeacherListener;
    /**
     * drawAllowed and assistantEnabled are only read here. The switch handlers call the draw
     * listener only when the matching flag is true.
     */
    private boolean drawAllowed = false;
    private boolean assistantEnabled = false;
    private boolean doubleTeacherOn = false;  // 双师开关
    // userId -> streamId, filled from publishStreamEvent messages
    private ConcurrentHashMap<String, String> streamExceptions = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * This picks the media control path. When it is true, pause and play go through workerThread's
     * RTC engine; otherwise they go through the matching entry in subscriptions.
     */
    private boolean useRtcEngine = false;
    private WorkerThread workerThread;

    public void setOnSwitchSpeak(OnSwitchSpeak listener) {
        this.switchSpeakListener = listener;
    }

    /**
     * This is the counterpart of onSwitchOff. Here, streams with template 8 are offered for
     * subscription and the doc listener gets the tech room id. There, the same streams are
     * reported removed and the doc listener gets the room's own id.
     */
    private void onSwitchOn() {
        CopyOnWriteArrayList<SubscribeRemoteStream> otherStreams = getSubscribeRemoteStreams();
        for (SubscribeRemoteStream stream : otherStreams) {
            if (mClientObserver != null && stream.getRemoteStream().getTemplate() == 8){
                mClientObserver.onStreamAllowSub(stream);
            }
        }
        if (interactBean != null && interactBean.getTechRoomId() != null) {
            if (doubleTeacherDocListener != null) {
                doubleTeacherDocListener.doubleTeacherToDoc(interactBean.getTechRoomId());
            }
        }
        if (doubleTeacherDrawListener != null) {
            // The draw listener is only called when the flag is true, so this always passes false.
            // onSwitchOff passes true.
            if (drawAllowed) {
                doubleTeacherDrawListener.DoubleTeacherIsDraw(!drawAllowed);
            }
            if (assistantEnabled) {
                doubleTeacherDrawListener.DoubleTeacherIsSetUpTeacher(!assistantEnabled);
            }
        }
        if (doubleTeacherListener != null) {
            doubleTeacherListener.isDoubleTeacher(doubleTeacherOn);
        }
        if (doubleTeacherSpeakDownListener != null) {
            doubleTeacherSpeakDownListener.doubleTeacherSpeakDown();
        }
    }


    private void onSwitchOff() {
        CopyOnWriteArrayList<SubscribeRemoteStream> otherStreams = getSubscribeRemoteStreams();
        for (SubscribeRemoteStream stream : otherStreams) {
            if (mClientObserver != null && stream.getRemoteStream().getTemplate() == 8) {
                mClientObserver.onStreamRemoved(stream);
            }
        }
        if (interactBean != null && doubleTeacherDocListener != null) {
            doubleTeacherDocListener.doubleTeacherToDoc(interactBean.getRoom().getRoomId());
        }
        if (doubleTeacherDrawListener != null) {
            if (drawAllowed) {
                doubleTeacherDrawListener.DoubleTeacherIsDraw(drawAllowed);
            }
            if (assistantEnabled) {
                doubleTeacherDrawListener.DoubleTeacherIsSetUpTeacher(assistantEnabled);
            }
        }
        if (doubleTeacherListener != null) {
            doubleTeacherListener.isDoubleTeacher(doubleTeacherOn);
        }

    }


    @Override
    protected void routerlistener(String msg) {
        // Only JSONException is caught. A required key that is missing or of the wrong kind ends
        // handling of that one message, and no listener is called for it.
        try {
            JSONObject object = new JSONObject(msg);
            String router = ParseUtil.parseRouterAction(msg);
            // The action is resolved in two steps, in this order. A "router" message carries its
            // real action in "operate". If that action, or the parsed one, is "video_sync", the
            // real action is in "type". So a router message whose operate is "video_sync" and
            // whose type is "video_scale" ends up in the video_scale case.
            if (router.equals("router")) {
                router = object.getString("operate");
            }
            if (router.equals("video_sync")) {
                router = object.getString("type");
            }
            switch (router) {
                case "avMedia":  // 插播视频音频
                    JSONObject media = new JSONObject();
                    // "id" is optional: if it is missing, the failure is only logged and the media
                    // object goes out without "timeId". "type" and "handler" below are required.
                    try {
                        media.put("timeId", object.getString("id"));
                    } catch (Exception e) {
                        Log.i(TAG, "routerlistener: " + e.getMessage());
                    }
                    media.put("type", object.getString("type"));
                    media.put("handler", object.getString("handler"));
                    if (object.has("msg")) {
                        String m = object.getString("msg");
                        // Both a JSON null and the text "null" give "null" here. Putting a null
                        // value into a JSONObject leaves the key out, so listeners see the same
                        // shape as when "msg" is absent.
                        if (m.equals("null")) {
                            media.put("msg", (JSONObject) null);
                        } else {
                            media.put("msg", object.getJSONObject("msg"));
                        }

                    } else {
                        media.put("msg", (JSONObject) null);
                    }
                    if (interludeMediaListener != null) {
                        interludeMediaListener.onInterlude(media);
                    }
                    break;
                case "rtmp_sync":
                    if (rtmpSyncListener != null) {
                        rtmpSyncListener.onRtmpSync(true);
                    }
                    break;
                case "warm_close":
                    if (interWramMediaListener != null) {
                        interWramMediaListener.onInterWram(router);
                    }
                    break;
                case "warm_open":
                    if (interWramMediaListener != null) {
                        interWramMediaListener.onInterWram(router);
                    }
                    break;
                case "send_brainstom":
                    BrainStom brainStom = ParseUtil.parseBrainStomData(msg);
                    if (brainStomListener != null) {
                        brainStomListener.onStart(brainStom);
                    }
                    break;
                case "end_brainstom":
                    JSONObject obj = object.getJSONObject("data");
                    String id = obj.getString("id");
                    if (brainStomListener != null) {
                        brainStomListener.onStop(id);
                    }
                    break;
                case "send_vote":
                    Ballot ballot = ParseUtil.parseBallotData(msg);
                    if (ballotListener != null) {
                        ballotListener.onStart(ballot);
                    }
                    break;
                case "end_vote":
                    BallotResult result = ParseUtil.parseBallotResultData(msg);
                    if (ballotListener != null) {
                        ballotListener.onResult(result);
                    }
                    break;
                case "cup":
                    SendReward sendCupBean = ParseUtil.parseRewardData(msg);
                    // Rewards apply only while the room is live. The listener fires only if the
                    // rewarded user is online, and only for the first user with that id.
                    if (mRoomContext != null && mRoomContext.getOnLineUsers() != null && isRoomLive()) {
                        for (CCUser user : mRoomContext.getOnLineUsers()) {
                            if (user.getUserId().equals(sendCupBean.getUserId())) {
                                user.setSendCup(true);
                                // The cup index is reset to 0 each time a cup is given.
                                user.setCupIndex(0);
                                if (sendCupListener != null) {
                                    sendCupListener.onSendCup(sendCupBean);
                                }
                                break;
                            }
                        }
                    }
                    break;
                case "flower":
                    SendReward sendFlowerBean = ParseUtil.parseRewardData(msg);
                    if (mRoomContext != null && mRoomContext.getOnLineUsers() != null && isRoomLive()) {
                        for (CCUser user : mRoomContext.getOnLineUsers()) {
                            // only users with role 0 take part in flower rewards
                            if (user.getUserRole() == 0) {
                                if (user.getUserId().equals(sendFlowerBean.getUserId())) {
                                    user.setSendFlower(true);
                                    user.setFlowerIndex(0);
                                    if (sendFlowerListener != null) {
                                        sendFlowerListener.onSendFlower(sendFlowerBean);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case "publish_message":
                    // "data" may arrive as a JSON-encoded string or as an object. getString yields
                    // JSON text in both cases, and that text is parsed again here.
                    JSONObject data = new JSONObject(object.getString("data"));
                    if (publishMessageListener != null)
                        publishMessageListener.onPublishMessage(data);
                    break;
                case "media_sync":
                    if (mediaSyncListener != null) {
                        mediaSyncListener.OnMediaSync(object);
                    }
                    break;
                case "audio_sync":
                    if (mediaSyncListener != null) {
                        mediaSyncListener.OnMediaSync(object);
                    }
                    break;
                case "information":
                    CCCustomBean customBean = ParseUtil.parseCustomData(msg);
                    if (mRoomContext != null) {
                        // Unlike cup and flower, this loop doesn't stop at the first match. Every
                        // online user with that id is updated, and customCallback fires once per
                        // match.
                        for (CCUser user : mRoomContext.getOnLineUsers()) {
                            if (user.getUserId().equals(customBean.getUserId())) {
                                user.setCustom(customBean.getCustom());
                                if (customCallback != null) {
                                    customCallback.customStatusUpdated(customBean);
                                }
                            }
                        }
                    }
                    break;
                case "video_scale": //视频云台操作
                    JSONObject VideoControl = new JSONObject();
                    VideoControl.put("type", object.getString("type"));
                    VideoControl.put("streamid", object.getString("streamid"));
                    if (mRoomContext != null && mRoomContext.getOnLineUsers() != null) {
                        for (CCUser user : mRoomContext.getOnLineUsers()) {
                            // Only the first online user whose stream id matches gets the control
                            // event. If nobody matches, the event is dropped.
                            if (user.getStreamId().equals(VideoControl.getString("streamid"))) {
                                if (videoControlListener != null) {
                                    videoControlListener.OnVideoControl(user.getUserId(), VideoControl.getString("type"));
                                }
                                break;
                            }
                        }
                    }
                    break;
                case "switch_on": // 开启双师
                    // The flag is set before onSwitchOn, because onSwitchOn passes it to
                    // doubleTeacherListener.
                    doubleTeacherOn = true;
                    onSwitchOn();
                    break;
                case "switch_off": // 关闭双师
                    // The flag is cleared before onSwitchOff for the same reason.
                    doubleTeacherOn = false;
                    onSwitchOff();
                    break;
                case "publishStreamEvent":
                    JSONObject dataJect = object.getJSONObject("data");
                    String streamId = null;
                    String userId = null;
                    String streamIdObj = "streamid";
                    if (!dataJect.isNull(streamIdObj)) {
                        streamId = dataJect.getString(streamIdObj);
                    }
                    String userIdObj = "userid";
                    if (!dataJect.isNull(userIdObj)) {
                        userId = dataJect.getString(userIdObj);
                    }
                    if (streamId != null && userId != null) {
                        // The first stream id seen for a user is kept, and later events for the
                        // same user don't replace it. An event with a missing or null streamid or
                        // userid adds nothing.
                        streamExceptions.putIfAbsent(userId, streamId);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConnet() {
        if (serverListener != null) {
            serverListener.onConnect();
        }
    }

    @Override
    protected void onReconnecting() {
        if (serverListener != null) {
            serverListener.onReconnecting();
        }
    }

    @Override
    protected void onReconnect() {
        if (serverListener != null) {
            serverListener.onReconnect();
        }
    }


    // ==================== media ====================

    public void mix(final CCAtlasCallBack<Void> callBack) {
        if (localStream == null) {
            return;
        }
    }


    public void unmix(final CCAtlasCallBack<Void> callBack) {
        if (localStream == null) {
            return;
        }
    }


    /**
     * Only the first subscribable stream with this id is replaced. If none matches, nothing is
     * sent and the callback never fires. The request is kept in pendingCalls.
     */
    public void setRegion(@NonNull final String streamid, final CCAtlasCallBack<Void> callBack) {
        for (final SubscribeRemoteStream remoteStream : mSubableRemoteStreams) {
            if (remoteStream.getRemoteStream().getStreamId().equals(streamid)) {
                EasyCall call = apiClient.replaceStream(interactBean.getRoom().getRoomId(), roomToken, remoteStream.getRemoteStream().getStreamId(), role, new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        notifySuccess(callBack, null);
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        notifyFailure(257, t.getMessage(), callBack);
                    }
                });
                pendingCalls.add(call);
                break;
            }
        }
    }


    /**
     * A stream of type 0 is rejected with 258.
     */
    public void getRegion(@NonNull CCStream stream, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(stream, "stream == null");
        if (stream.getStreamType() == 0) {
            if (callBack != null) {
                callBack.onFailure(258, "stream type is wrong");
            }
            return;
        }
    }


    // ==================== mcu ====================

    public void addExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(261, "serverUrl is wrong");
            }
            return;
        }
    }


    /**
     * This uses the same serverUrl rule as addExternalOutput.
     */
    public void updateExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(261, "serverUrl is wrong");
            }
            return;
        }
    }


    /**
     * This uses the same serverUrl rule as addExternalOutput.
     */
    public void removeExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(261, "serverUrl is wrong");
            }
            return;
        }
    }


    // ==================== subscription ====================

    public void pauseAudio(@NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {
        // With the RTC engine, the remote audio is muted by the stream's user info and the method
        // returns at once. The callback is never called on that path, and the stream-type and
        // subscription checks apply only to the other path.
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteRemoteAudioStream(stream.getUserInfo(), true);
            }
            return ;
        }
        ObjectHelper.requireNonNull(stream, "stream == null");
        if (stream.getStreamType() == 0) {
            if (callBack != null) {
                callBack.onFailure(258, "stream type is wrong");
            }
            return;
        }
        // If there are no subscriptions, the call fails with 258. If there are subscriptions but
        // none match, the callback never fires. If several match, each one is muted and the
        // callback fires once per match.
        if (subscriptions.size() > 0) {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subscriptions.get(i).getStream().getStreamId().equals(stream.getStreamId())) {
                    subscriptions.get(i).getSubscription().mute(MediaConstraints.TrackKind.AUDIO, new ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            notifySuccess(callBack,v);
                        }

                        @Override
                        public void onFailure(IcsError error) {
                            notifyFailure(257, error.errorMessage, callBack);
                        }
                    });
                }
            }

        } else {
            if (callBack != null) {
                callBack.onFailure(258, "操作失败");
            }
        }
    }


    /**
     * This follows the same rules as pauseAudio, but unmutes audio.
     */
    public void playAudio(@NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteRemoteAudioStream(stream.getUserInfo(), false);
            }
            return ;
        }
        ObjectHelper.requireNonNull(stream, "stream == null");
        if (stream.getStreamType() == 0) {
            if (callBack != null) {
                callBack.onFailure(258, "stream type is wrong");
            }
            return;
        }
        if (subscriptions.size() > 0) {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subscriptions.get(i).getStream().getStreamId().equals(stream.getStreamId())) {
                    subscriptions.get(i).getSubscription().unmute(MediaConstraints.TrackKind.AUDIO, new ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            notifySuccess(callBack, v);
                        }
                        @Override
                        public void onFailure(IcsError error) {
                            notifyFailure(257, error.errorMessage, callBack);
                        }
                    });
                }
            }
        }else {
            if (callBack != null) {
                callBack.onFailure(258, "操作失败");
            }
        }

    }


    /**
     * This follows the same rules as pauseAudio, but mutes video.
     */
    public void pauseVideo(@NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteRemoteVideoStream(stream.getUserInfo(), true);
            }
            return ;
        }
        ObjectHelper.requireNonNull(stream, "stream == null");
        if (stream.getStreamType() == 0) {
            if (callBack != null) {
                callBack.onFailure(258, "stream type is wrong");
            }
            return;
        }
        if (subscriptions.size() > 0) {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subscriptions.get(i).getStream().getStreamId().equals(stream.getStreamId())) {
                    subscriptions.get(i).getSubscription().mute(MediaConstraints.TrackKind.VIDEO, new ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            notifySuccess(callBack,v);
                        }

                        @Override
                        public void onFailure(IcsError error) {
                            notifyFailure(257, error.errorMessage, callBack);
                        }
                    });
                }
            }

        }else {
            if (callBack != null) {
                callBack.onFailure(258, "操作失败");
            }
        }

    }


    /**
     * This follows the same rules as pauseAudio, but unmutes video.
     */
    public void playVideo(@NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteRemoteVideoStream(stream.getUserInfo(), false);
            }
            return ;
        }
        ObjectHelper.requireNonNull(stream, "stream == null");
        if (stream.getStreamType() == 0) {
            if (callBack != null) {
                callBack.onFailure(258, "stream type is wrong");
            }
            return;
        }
        if (subscriptions.size() > 0) {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subscriptions.get(i).getStream().getStreamId().equals(stream.getStreamId())) {
                    subscriptions.get(i).getSubscription().unmute(MediaConstraints.TrackKind.VIDEO, new ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            notifySuccess(callBack, v);
                        }

                        @Override
                        public void onFailure(IcsError error) {
                            notifyFailure(257, error.errorMessage, callBack);
                        }
                    });
                }
            }
        }else {
            if (callBack != null) {
                callBack.onFailure(258, "操作失败");
            }
        }
    }




    // ==================== Stats ====================

    public void getConnectionPubStats(final CCAtlasCallBack<ConnectionStatsWrapper> callBack) {
        // Stats are fetched only once something is published. Without a publication, the callback
        // is never called.
        if (publication != null) {
            publication.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport result) {
                    ConnectionStatsWrapper stats = new ConnectionStatsWrapper(result, true);
                    notifySuccess(callBack, stats);
                }

                @Override
                public void onFailure(IcsError error) {

                }
            });
        }
    }



}
