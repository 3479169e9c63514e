package com.bokecc.sskt.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicNetInfo;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserRoomStatus;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.OnDoubleTeacherIsDrawListener;
import com.bokecc.sskt.base.callback.OnTalkerAudioStatusListener;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.model.AGEventHandler;
import com.bokecc.sskt.base.model.ConstantApp;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.ParseUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CCAtlasClient extends SocketEvent {
    private static final String TAG = CCAtlasClient.class.getSimpleName();
    private CCInteractBean interactBean;
    private OnOperationDocListener operationDocListener;
    private OnBarLeyListener barLeyListener;
    private int role;
    private boolean autoSubscribe = false;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> mAllRemoteStreams;
    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> cachedStreams;
    private String roomToken;
    private OnBarLeyClientObserver barLeyClientObserver;
    private int resolution = 0;
    private int videoBitrate;
    private int audioBitrate;
    private ApiClient apiClient;
    private Context appContext;
    private OnDoubleTeacherIsDrawListener doubleTeacherDrawListener;
    private OnTalkerAudioStatusListener talkerAudioListener;

    private static class InstanceHolder {
        /**
         * The holder idiom creates the instance on first access to InstanceHolder, and JVM class
         * initialisation makes that creation thread-safe. The SDK context must already be set at
         * that point, because it is read once here.
         */
        private static CCAtlasClient instance = new CCAtlasClient(com.bokecc.sskt.base.util.CCInteractSDK.getInstance()
                .getContext());
    }

    public void setOnDoubleTeacherIsDrawListener(OnDoubleTeacherIsDrawListener onDoubleTeacherIsDrawListener) {
        doubleTeacherDrawListener = onDoubleTeacherIsDrawListener;
    }

    public void setOnTalkerAudioStatusListener(OnTalkerAudioStatusListener onTalkerAudioStatusListener) {
        talkerAudioListener = onTalkerAudioStatusListener;
    }

    private boolean useRtcEngine = false;
    private WorkerThread workerThread;

    /**
     * Synchronized so that at most one WorkerThread is created. waitForReady blocks until the
     * thread can take engine calls. interactBean must be set before the first call, since its app
     * id is read here.
     */
    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(com.bokecc.sskt.base.util.CCInteractSDK.getInstance().getContext(), interactBean.getAgoAppId());
            workerThread.start();
            workerThread.waitForReady();
        }
        // This runs on every call, not only when the thread is created.
        workerThread.eventHandler().addEventHandler(agEventHandler);
    }

    private void joinRtcChannel() {
        // Roles 0 and 4 never join the RTC channel here. Other roles configure the engine with
        // role 2, then join with the room id as the channel name and aid as the uid, once the
        // token arrives.
        if (role != 0 && role != 4) {
            configRtcEngine(2);
            fetchToken(new com.bokecc.sskt.base.callback.CCAtlasCallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    getWorkerThread().joinChannel(interactBean.getRoom().getRoomId(),
                            String.valueOf(interactBean.getAid()), obj);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    private final class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
        }
    }

    /**
     * No initialValue override, so get() returns null on each thread until that thread calls
     * set().
     */
    private static ThreadLocal<NumberHolder> threadLocalNumber = new ThreadLocal<NumberHolder>() {
    };
    private static ThreadLocal<JSONArray> threadLocalJsonArray = new ThreadLocal<JSONArray>() {
    };
    private static ThreadLocal<List<Integer>> threadLocalIntList = new ThreadLocal<List<Integer>>() {
    };
    private NumberHolder numberHolder = new NumberHolder();
    private List<Long> longList = new ArrayList<>();
    private List<Integer> intList = new ArrayList<>();
    private JSONArray jsonArray = new JSONArray();

    /**
     * Stays 0 until onJoinChannelSuccess fires while role is 0.
     */
    public int getLocalUid() {
        return localUid;
    }

    private AGEventHandler agEventHandler = new AGEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {

        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {

        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Only role 0 records the uid assigned by the channel and forwards it to ageListener.
            if (role == 0) {
                localUid = uid;
                if (ageListener != null) {
                    ageListener.onJoinChannelListener(uid);
                }
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.i(TAG, "dev---->onUserOffline: " + uid);
            // A new CCStream is built from the uid alone, so the observer receives a different
            // object with the same user id, not the one passed to onStreamAdded.
            com.bokecc.sskt.base.bean.CCStream ccStream = new com.bokecc.sskt.base.bean.CCStream();
            ccStream.setUserid(String.valueOf(uid));
            ccStream.setRemoteIsLocal(false);
            ccStream.setHasVideo(true);
            ccStream.setHasAudio(true);
            ccStream.setHasImprove(false);
            ccStream.setUserInfo(uid);
            // uid 少于10位的是屏幕共享流
            if (String.valueOf(uid).length() < 10) {
                // Only one screen uid is tracked, so any screen stream leaving resets it to 0.
                screenStreamUid = 0;
                ccStream.setScreenStream(true);
            } else {
                uidMap.remove(uid);
                ccStream.setScreenStream(false);
            }
            // Observers are only notified when autoSubscribe is on. Otherwise the event is
            // dropped.
            if(autoSubscribe && barLeyClientObserver != null){
                barLeyClientObserver.onStreamRemoved(ccStream);
            }
            // 自己的 uid 掉线时通知服务端
            if (interactBean.getAid() == uid) {
                apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(uid),
                        videoBitrate, audioBitrate, System.currentTimeMillis(), null);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.i(TAG, "dev---->onUserJoined: " + uid);
            com.bokecc.sskt.base.bean.CCStream ccStream = new com.bokecc.sskt.base.bean.CCStream();
            ccStream.setUserid(String.valueOf(uid));
            // Same digit-count rule as onUserOffline. Screen streams are marked video-only.
            if (String.valueOf(uid).length() < 10) {
                screenStreamUid = uid;
                ccStream.setHasVideo(true);
                ccStream.setHasAudio(false);
                ccStream.setScreenStream(true);
                ccStream.setHasImprove(false);
                // The same CCStream reference is added to both lists. setUserInfo afterwards is
                // still seen through them because both lists hold that reference.
                mAllRemoteStreams.add(ccStream);
                cachedStreams.add(ccStream);
                ccStream.setUserInfo(uid);
                if (autoSubscribe && barLeyClientObserver != null) {
                    barLeyClientObserver.onStreamAdded(ccStream);
                }
            } else {
                // Keys and values are both the uid, so the map works as a set of joined user uids.
                uidMap.put(uid, uid);
                ccStream.setRemoteIsLocal(false);
                ccStream.setHasVideo(true);
                ccStream.setHasAudio(true);
                ccStream.setScreenStream(false);
                ccStream.setHasImprove(false);
                ccStream.setUserInfo(uid);
                mAllRemoteStreams.add(ccStream);
                cachedStreams.add(ccStream);
                if (autoSubscribe && barLeyClientObserver != null) {
                    barLeyClientObserver.onStreamAdded(ccStream);
                }
            }
        }

        @Override
        public void onLastmileQuality(int quality) {

        }

        @Override
        public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        }

        @Override
        public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        }
    };

    /**
     * toString reports only how many numbers are held, not their values.
     */
    private static class NumberHolder {
        private List<Long> numbers = new ArrayList<>();

        @Override
        public String toString() {
            return "Number [num=" + numbers.size() + "]";
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    /**
     * exit is requested first, then join waits for the thread to finish. If the wait is
     * interrupted it ends early, and the reference is still cleared. workerThread must be non-null
     * here.
     */
    private synchronized void releaseWorkerThread() {
        workerThread.exit();

        try {
            workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        workerThread = null;
    }


    /**
     * The role parameter shadows the role field, so the engine is configured with the value passed
     * in.
     */
    private void configRtcEngine(int role) {
        // 设置local视频流的配置
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(com.bokecc.sskt.base.util.CCInteractSDK.getInstance().getContext());
        // The stored index defaults to 4 and falls back to 4 when it is past the end of
        // VIDEO_DIMENSIONS. Only values that are too large are clamped.
        int prefIndex = pref.getInt("pref_profile_index", 4);
        if (prefIndex > ConstantApp.VIDEO_DIMENSIONS.length - 1) {
            prefIndex = 4;
        }

        // The dimension comes from resolution (0 by default), which must be a valid index into
        // VIDEO_DIMENSIONS or this throws.
        VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[resolution];

        getWorkerThread().configEngine(role, dimension);
    }

    private int localUid = 0;
    private Map<Integer, Integer> uidMap = new HashMap<>();
    private int screenStreamUid = 0;

    public void publishUrl() {
        // The second argument enables transcoding for the CDN push. workerThread is read directly,
        // so initWorkerThread must have run first.
        workerThread.getRtcEngine().addPublishStreamUrl(interactBean.getAgoRtmpCdn(), true);
    }

    public void removePublishUrl() {
        workerThread.getRtcEngine().removePublishStreamUrl(interactBean.getAgoRtmpCdn());
    }

    public interface OnAGEListener {

        void onRemoteVideoListener(int uid);

        void onJoinChannelListener(int uid);

        void onUserOfflineListener(int reason);
    }

    private volatile boolean running = false;
    private OnAGEListener ageListener;

    public void setOnAgeListener(OnAGEListener onAgeListener) {
        ageListener = onAgeListener;
    }

    private void fetchToken(final com.bokecc.sskt.base.callback.CCAtlasCallBack<String> callBack) {
        // The channel token is requested with the room id, room token and aid as the uid.
        apiClient.getAgoToken(interactBean.getRoom().getRoomId(), roomToken,
                String.valueOf(interactBean.getAid()),
                new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            Log.i(TAG, "dev---->onResponse");
                            // The "token" field of the response goes to onSuccess. If parsing or
                            // the API fails, the exception is only logged and the callback gets
                            // neither onSuccess nor onFailure.
                            JSONObject object = ParseUtil.getJsonObj(response.string());
                            if (callBack != null)
                                callBack.onSuccess(object.getString("token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        // Network failures are reported with code 260 and the throwable's message.
                        if (callBack != null)
                            callBack.onFailure(260, t.getMessage());
                    }
                });
    }

    public SurfaceView getSurfaceView() {
        // Returns null while the RTC engine is not in use, so callers must handle null.
        if (!useRtcEngine) {
            return null;
        }
        return RtcEngine.CreateRendererView(appContext);
    }

    public void setSubRender(SurfaceView surfaceV, int uid) {
        if (useRtcEngine) {
            // A uid of 0 means the local preview, and any other uid binds a remote user's video.
            // Render mode 2 is the engine's fit mode. Nothing happens while useRtcEngine is false.
            if (uid == 0) {
                getWorkerThread().getRtcEngine().setupLocalVideo(new VideoCanvas(surfaceV, 2, uid));
            } else {
                getWorkerThread().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, 2, uid));
            }
        }
    }

    /**
     * SOURCE retention: these annotations are dropped at compile time and only serve source-level
     * checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Role {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BitrateLevel {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Template {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlatForm {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LianmaiMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DisconnectSrc {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RotateStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LianmaiStatus {
    }

    /**
     * 事件回调
     */
    public interface OnDocSyncMessageListener {
        void OnDocSyncMessageReceived(String sOption);
    }

    public interface OnMediaSyncListener {
        void OnMediaSync(JSONObject sOption);
    }

    public interface OnRtmpSyncListener {
        void onRtmpSync(boolean onLive);
    }

    public interface OnMediaListener {
        void onVideo(String uid, boolean hasVideo, boolean allowed);

        void onAudio(String uid, boolean hasAudio, boolean allowed);
    }

    public interface OnNotifyStreamListener {
        void onStreamAllowSub(SubscribeRemoteStream stream);

        void onStreamRemoved(SubscribeRemoteStream stream);

        void onStreamError();
    }

    //授权文档
    public interface OnOperationDocListener {
        void onAuth(String userId, boolean locked);

        void onSetTeacherStatus(String teacherId, boolean status);
    }

    public interface OnVideoControlListener {
        void OnVideoControl(String data, String target);
    }

    //文档互动
    public interface OnDocViewListener {
        void onImageView(String image);

        void onWebView(String pageId);

        void onDrawData(String data);
    }

    public interface OnFollowUpdateListener {
        void onFollow(String someone);
    }

    public interface OnTeacherGoListener {
        void OnTeacherGo(boolean go);
    }

    public interface OnUserSyncMessageListener {
        void OnUserSyncMessageReceived(long message);
    }

    public interface OnBarLeyListener{
        void onRoomContext(String data);
        void onQueueMai(String target);
        void onUpdate(int role);
        void onHandup(String target, boolean locked);
        void onKickOut(String target);
        void onAllowKickOut();
    }

    public interface OnBarLeyClientObserver{
        void onStreamAdded(CCStream stream);
        void onStreamRemoved(CCStream stream);
        void onStreamError(String msg, String c);
        void onServerDisconnected();
    }

    public interface OnsendCupListener {
        void onSendCup(SendReward sendReward);
    }

    //鲜花
    public interface OnsendFlowerListener {
        void onSendFlower(SendReward sendReward);
    }

    //聊天模块
    public interface onChatListener {
        void onChatMessage(String msg);
        void onChatImage(String imgUrl);
        void onGagOne(String user, boolean locked);
        void onGag(boolean isGag);
    }

    //表态模块
    public interface OnBallotListener {
        void onStart(Ballot ballot);
        void onStop(String id);
        void onResult(BallotResult ballotResult);
    }

    public interface OnStartNamedListener {
        void onStartNamedResult(boolean isStart, ArrayList<String> nickArray);
    }

    public interface OnReceiveNamedListener {
        void onReceived(int answer);
    }

    public interface OnAnswerNamedListener {
        void onAnswered(String id, ArrayList<String> mList);
    }

    //用户房间加入退出
    public interface OnUserRoomStatus {
        void OnJoinRoomUser(CCUserRoomStatus ccUserRoomStatus);

        void OnExitRoomUser(CCUserRoomStatus ccUserRoomStatus);
    }

    //点名
    public interface OnRollCallListener {
        void onStart(Vote vote);
        void onStop(String id);
        void onResult(VoteResult result);
    }

    //头脑风暴
    public interface OnBrainStomListener {
        void onStart(BrainStom brainStom);

        void onStop(String id);
    }

    //音量
    public interface OnGetVoiceVolumeListener {
        void setVoiceVolume(double d);
    }

    public interface OnRtmpListener {
        void getRtmpUrl(String message);
    }

    public interface OnLockListener {
        void onLock(String id, boolean lock);
    }

    public interface OnTeacherDownListener {
        void onTeacherDown();
    }
    public interface OnTemplateTypeUpdateListener {
        void onTemplateUpdate(int type);
    }

    public interface OnInterWramMediaListener {
        void onInterWram(Object action);
    }

    public interface OnInterludeMediaListener {
        void onInterlude(JSONObject object);
    }

    public interface OnUserCountUpdateListener {
        void onUpdate(int total, int online);
    }

    public interface OnMediaModeUpdateListener {
        void onUpdate(int value);
    }

    //连接管理
    public interface OnServerListener {

        void onDisconnect(int time);

        void onConnect();

        void onReconnect();

        void onReconnecting();
    }

    public interface OnRoomTimerListener {
        void onTimer(long startTime, long duration);

        void onStop();
    }

    public interface OnRecivePublishError{
        void onError(String msg, String s);
    }

    public interface OnPublishMessageListener{
        void onPublishMessage(JSONObject jsonObject);
    }

    public interface OnUserHand {
        void UserHand(CCUser ccUser);
    }

    public interface OnClassStatusListener{
        void onStart();
        void onStop();
    }

    public interface OnAtlasServerListener{
        void onAtlasServerDisconnected();
    }

    public interface OnPublishStreamErrListener{
        void publishStreamErr(String err);
    }

    public interface OnStreamNetStatsListener {
        void OnStreamNetStats(CCPublicNetInfo option);
    }
	
    public interface OnStreamStatsListener {
        void OnStreamStats(CCPublicStream option);
    }
}
