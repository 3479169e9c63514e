package com.bokecc.sskt.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCAuditBean;
import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicNetInfo;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserRoomStatus;
import com.bokecc.sskt.base.bean.NamedInfo;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.CustomCallback;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherDocListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherIsDrawListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherSpeakDown;
import com.bokecc.sskt.base.callback.OnSendCupListener;
import com.bokecc.sskt.base.callback.OnSendFlowerListener;
import com.bokecc.sskt.base.callback.OnSwitchSpeak;
import com.bokecc.sskt.base.callback.OnTalkerAudioStatusListener;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyUtils;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.AcquisitionDB;
import com.intel.webrtc.base.ContextInitialization;
import com.intel.webrtc.base.IcsVideoCapturer;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.Publication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;

public final class CCAtlasClient extends SocketEvent {

    private WorkerThread workerThread;
    private boolean useRtcEngine = false;

    public interface OnAnswerNamedListener {
        void onAnswered(String userId, ArrayList<String> userIds);
    }

    public interface OnAtlasServerListener {
        void onAtlasServerDisconnected();
    }

    public interface OnBallotListener {
        void onStart(Ballot ballot);

        void onStop(String ballotId);

        void onResult(BallotResult result);
    }

    public interface OnBarLeyClientObserver {
        void onServerDisconnected();

        void onStreamAdded(CCStream stream);

        void onStreamRemoved(CCStream stream);

        void onStreamError(String streamId, String errorMsg);
    }

    public interface OnBarLeyListener {
        void onRoomContext(String roomContext);

        void onQueueMai(String queue);

        void onUpdate(int count);

        void onHandup(String userId, boolean handup);

        void onKickOut(String userId);

        void onAllowKickOut();
    }

    public interface OnBrainStomListener {
        void onStart(BrainStom brainStom);

        void onStop(String brainStomId);
    }

    public interface OnClassStatusListener {
        void onStart();

        void onStop();
    }

    public interface OnDocSyncMessageListener {
        void OnDocSyncMessageReceived(String message);
    }

    public interface OnDocViewListener {
        void onImageView(String url);

        void onWebView(String url);

        void onDrawData(String data);
    }

    public interface OnFollowUpdateListener {
        void onFollow(String follow);
    }

    public interface OnGetVoiceVolumeListener {
        void setVoiceVolume(double volume);
    }

    public interface OnInterWramMediaListener {
        void onInterWram(Object data);
    }

    public interface OnInterludeMediaListener {
        void onInterlude(JSONObject data);
    }

    public interface OnLockListener {
        void onLock(String userId, boolean locked);
    }

    public interface OnMediaListener {
        void onAudio(String userId, boolean allow, boolean isSelf);

        void onVideo(String userId, boolean allow, boolean isSelf);
    }

    public interface OnMediaModeUpdateListener {
        void onUpdate(int mode);
    }

    public interface OnMediaSyncListener {
        void OnMediaSync(JSONObject data);
    }

    public interface OnNotifyStreamListener {
        void onStreamAllowSub(SubscribeRemoteStream stream);

        void onStreamRemoved(SubscribeRemoteStream stream);

        void onStreamError();
    }

    public interface OnOperationDocListener {
        void onAuth(String userId, boolean auth);

        void onSetTeacherStatus(String userId, boolean isTeacher);
    }

    public interface OnPublishMessageListener {
        void onPublishMessage(JSONObject message);
    }

    public interface OnPublishStreamErrListener {
        void publishStreamErr(String message);
    }

    public interface OnReceiveNamedListener {
        void onReceived(int duration);
    }

    public interface OnRecivePublishError {
        void onError(String code, String message);
    }

    public interface OnRollCallListener {
        void onStart(Vote vote);

        void onStop(String voteId);

        void onResult(VoteResult result);
    }

    public interface OnRoomTimerListener {
        void onTimer(long startTime, long duration);

        void onStop();
    }

    public interface OnRtmpListener {
        void getRtmpUrl(String url);
    }

    public interface OnRtmpSyncListener {
        void onRtmpSync(boolean on);
    }

    public interface OnServerListener {
        void onDisconnect(int code);

        void onConnect();

        void onReconnect();

        void onReconnecting();
    }

    public interface OnStartNamedListener {
        void onStartNamedResult(boolean success, ArrayList<String> userIds);
    }

    public interface OnStreamNetStatsListener {
        void OnStreamNetStats(CCPublicNetInfo info);
    }

    public interface OnStreamStatsListener {
        void OnStreamStats(CCPublicStream stream);
    }

    public interface OnTeacherDownListener {
        void onTeacherDown();
    }

    public interface OnTeacherGoListener {
        void OnTeacherGo(boolean go);
    }

    public interface OnTemplateTypeUpdateListener {
        void onTemplateUpdate(int template);
    }

    public interface OnUserCountUpdateListener {
        void onUpdate(int classCount, int audienceCount);
    }

    public interface OnUserHand {
        void UserHand(CCUser user);
    }

    public interface OnUserRoomStatus {
        void OnExitRoomUser(CCUserRoomStatus status);

        void OnJoinRoomUser(CCUserRoomStatus status);
    }

    public interface OnUserSyncMessageListener {
        void OnUserSyncMessageReceived(long time);
    }

    public interface OnVideoControlListener {
        void OnVideoControl(String userId, String type);
    }

    private static class InstanceHolder {
        private static CCAtlasClient instance = new CCAtlasClient(com.bokecc.sskt.base.util.CCInteractSDK.getInstance()
                .getContext());
    }

    public static CCAtlasClient getInstance() {
        return InstanceHolder.instance;
    }

    private CCAtlasClient(Context context) {
        try {
            this.appContext = context;
            this.prefs = context.getSharedPreferences("cc_video_client", Context.MODE_PRIVATE);
            this.eglBase = EglBase.create();
            ContextInitialization.create().setApplicationContext(context)
                    .setCodecHardwareAccelerationEnabled(true)
                    .setVideoHardwareAccelerationOptions(this.eglBase.getEglBaseContext(), this.eglBase.getEglBaseContext())
                    .initialize();
            EasyUtils.setUpINSECURESSLContext();
            ConferenceClientConfiguration configuration = ConferenceClientConfiguration.builder()
                    .build();
            this.conferenceClient = new ConferenceClient(configuration);
            this.conferenceObserver = new PrimaryConferenceObserver();//监听器
            this.backupConferenceClient = new ConferenceClient(configuration);
            this.otherConferenceObserver = new ConferenceObserver();   //监听器
            this.mqttCallback = new MqttCallbackHandler();
            com.bokecc.sskt.base.bean.CCSharePBaseUtil.getInstance().setCCSharePBaseUtil(context);
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.apiClient = ApiClient.getInstance();
            this.chatRoomClient = ReportClient.getInstance();
            this.pendingCalls = new ArrayList<>();
            this.cachedIds = new ArrayList<>();
            this.uiHandler = new MessageHandler(Looper.getMainLooper());
            MediaCodecList.getCodecCount();

            subscribedStreams = new CopyOnWriteArrayList<>();
            mAllRemoteStreams = new CopyOnWriteArrayList<>();
            pendingStreams = new CopyOnWriteArrayList<>();
            mNotifyRemoteStreams = new CopyOnWriteArrayList<>();
            mSubableRemoteStreams = new CopyOnWriteArrayList<>();
            cachedStreams = new CopyOnWriteArrayList<>();
        } catch (Exception e) {

        }
    }

    private static final String TAG = CCAtlasClient.class.getSimpleName();
    public volatile RoomContext mRoomContext;
    private boolean autoSubscribe = false;
    private int liveStatus = 0;
    private CCInteractBean interactBean;

    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> subscribedStreams;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> mAllRemoteStreams;   //远端流
    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> pendingStreams;
    private ConcurrentHashMap<String, String> streamExceptions = new ConcurrentHashMap<>();
    private int publishedFlag = 0;
    private boolean streamsChanged = false;

    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.SubscribeRemoteStream> mNotifyRemoteStreams;
    public CopyOnWriteArrayList<com.bokecc.sskt.base.bean.SubscribeRemoteStream> mSubableRemoteStreams;

    private CopyOnWriteArrayList<com.bokecc.sskt.base.bean.CCStream> cachedStreams;

    private OnServerListener serverListener;
    private OnStreamStatsListener streamStatsListener;
    private OnStreamNetStatsListener streamNetStatsListener;
    private OnClassStatusListener classStatusListener;
    private OnPublishMessageListener publishMessageListener;
    private OnInterludeMediaListener interludeMediaListener;
    private OnMediaListener mediaListener;
    private OnOperationDocListener operationDocListener;
    private OnDocViewListener docViewListener;
    private OnUserCountUpdateListener userCountListener;
    private OnBarLeyListener barLeyListener;
    private OnChatManagerListener chatManagerListener;
    private OnUserRoomStatus userRoomStatusListener;
    private OnUserHand userHandListener;
    private OnTemplateTypeUpdateListener templateTypeListener;
    private OnTeacherGoListener teacherGoListener;
    private OnDocSyncMessageListener docSyncListener;
    private OnUserSyncMessageListener userSyncListener;
    private OnRtmpSyncListener rtmpSyncListener;
    private OnRtmpListener rtmpListener;
    private com.bokecc.sskt.base.callback.IPPTView pptView;
    private int role;

    public static final String SHARE_SCREEN_STREAM_ID = "isScreen";
    public static final String SHARE_SCREEN_STREAM_NAME = "\u5171\u4eab\u684c\u9762";
    public static final int PC = 0;
    public static final int MOBILE = 1;
    public static final int MEDIA_MODE_AUDIO = 0;
    public static final int MEDIA_MODE_BOTH = 1;
    public static final int LIANMAI_MODE_FREE = 0;
    public static final int LIANMAI_MODE_NAMED = 1;
    public static final int LIANMAI_MODE_AUTO = 3;
    public static final int ROTATE_STATUS_OPEN = 1;
    public static final int ROTATE_STATUS_CLOSE = 0;
    public static final int ROTATE_STATUS_MODIFY = 2;
    public static final int TEMPLATE_SPEAK = 1;
    public static final int TEMPLATE_SINGLE = 2;
    public static final int TEMPLATE_TILE = 4;
    public static final int TEMPLATE_DOUBLE_TEACHER = 16;
    public static final int LIANMAI_STATUS_IDLE = 0;
    public static final int LIANMAI_STATUS_IN_MAI = 1;
    public static final int LIANMAI_STATUS_UP_MAI = 2;
    public static final int LIANMAI_STATUS_MAI_ING = 3;
    public static final int LIANMAI_STATUS_INVITE_MAI = 4;
    public static final int LIANMAI_STATUS_PRE_MAI = 5;
    public static final int PRESENTER = 0;
    public static final int TALKER = 1;
    public static final int AUDITOR = 2;
    public static final int INSPECTOR = 3;
    public static final int ASSISTANT = 4;
    public static final int PLATFORM_NETWORK = 1;
    public static final int PLATFORM_ATLAS = 2;
    public static final int PLATFORM_PUSHER = 3;
    public static final int Bitrate_Level1 = 100;
    public static final int Bitrate_Level2 = 200;
    public static final int Bitrate_Level3 = 300;
    public static final int Bitrate_Level4 = 500;
    public static final int Bitrate_Level5 = 1000;

    private String region;
    private String regionHost;
    private CCCityBean cityBean;
    private ConferenceClient conferenceClient;
    private PrimaryConferenceObserver conferenceObserver;
    private ConferenceClient backupConferenceClient;
    private ConferenceObserver otherConferenceObserver;
    private EglBase eglBase;
    private boolean conferenceJoined = false;
    private boolean backupConferenceJoined = false;
    private boolean applyingAudioSetting = false;
    public OnNotifyStreamListener mClientObserver;
    private OnBarLeyClientObserver barLeyClientObserver;
    private OnAtlasServerListener atlasServerListener;
    private OnPublishStreamErrListener publishStreamErrListener;

    /*********************************** 音视频相关 ****************************************/

    private IcsVideoCapturer capturer;
    private LocalStream localStream;
    private com.bokecc.sskt.base.bean.CCStream cameraStream;
    private boolean frontCamera = true;
    private int fps = 15;
    private int resolution = 0;
    private int videoBitrate;
    private int audioBitrate;
    private boolean audioToggled = false;
    private Handler mainHandler;
    private boolean isSubscribing = false;
    private ApiClient apiClient;
    private ReportClient chatRoomClient;
    private MessageHandler uiHandler;
    private Publication publication;
    private int publicationState;
    private AtomicBoolean inProgress = new AtomicBoolean(false);
    private List<EasyCall> pendingCalls;
    private String sessionId = "";
    private CCAuditBean auditBean;
    private String auditInfo;
    private String accountId = "";
    private Context appContext;
    private String roomId = "";
    private String userId = "";
    private String userName = "";
    private String userPassword = "";
    private String roomName = "";
    private String videoSize = "640x480";
    private String mediaServer = "";
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoRotation = 0;
    private String streamName;
    private long joinTime;
    private ArrayList<String> cachedIds;
    private String mediaUrl = "";
    private SharedPreferences prefs;
    public static final String IS_VIDEO = "cc_video_client_is_video_type";
    public static final String MEDIA_URL = "cc_video_client_media_url";
    private int heartbeatInterval = 60;
    private String recordId = "";
    private int retryCount = 5;
    private OnStartNamedListener startNamedListener;
    private OnReceiveNamedListener receiveNamedListener;
    private OnAnswerNamedListener answerNamedListener;
    private OnTeacherDownListener teacherDownListener;
    private OnRoomTimerListener roomTimerListener;
    private OnRollCallListener rollCallListener;
    private OnLockListener lockListener;
    private OnRecivePublishError recivePublishErrorListener;
    private OnInterWramMediaListener interWramMediaListener;
    private OnVideoControlListener videoControlListener;
    private OnBrainStomListener brainStomListener;
    private OnBallotListener ballotListener;
    private OnSendCupListener sendCupListener;
    private OnSendFlowerListener sendFlowerListener;
    private OnMediaModeUpdateListener mediaModeUpdateListener;
    private OnFollowUpdateListener followUpdateListener;
    private CustomCallback customCallback;
    private OnDoubleTeacherListener doubleTeacherListener;
    private OnDoubleTeacherDocListener doubleTeacherDocListener;
    private OnDoubleTeacherSpeakDown doubleTeacherSpeakDown;
    private OnDoubleTeacherIsDrawListener doubleTeacherIsDrawListener;
    private OnGetVoiceVolumeListener voiceVolumeListener;
    private OnMediaSyncListener mediaSyncListener;
    private OnTalkerAudioStatusListener talkerAudioStatusListener;
    private OnSwitchSpeak switchSpeakListener;
    private boolean isNamed = false;
    private boolean isAnswerNamed = false;
    private ArrayList<String> namedIds = new ArrayList<>();
    private NamedInfo namedInfo;
    private CopyOnWriteArrayList<CCSubScriptionBean> subscriptionBeans = new CopyOnWriteArrayList<>();
    AcquisitionDB acquisitionDB = null;
    private MqttCallbackHandler mqttCallback;

    public void isBarLeyClass(boolean isBarLey) {
        autoSubscribe = isBarLey;
    }

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {}
    }

    private <T> void postSuccess(com.bokecc.sskt.base.callback.CCAtlasCallBack<T> callBack, T result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    private <T> void postFailure(int errCode, String errMsg, com.bokecc.sskt.base.callback.CCAtlasCallBack<T> callBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(errCode, errMsg);
                }
            }
        });
    }

    public void setServiceDomain() {
        ApiClient.getInstance().setServiceDomain();
    }

    public void setOnNotifyStreamListener(@NonNull OnNotifyStreamListener observer) {
        com.bokecc.sskt.base.util.ObjectHelper.requireNonNull(observer, "observer == null");
        mClientObserver = observer;
    }

    public EglBase getEglBase() {
        return eglBase;
    }

    public void releaseEglBase() {
        eglBase.release();
    }

    private final HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    public HashMap<Integer, SurfaceView> getSurfaceViewList() {
        return surfaceViews;
    }

    public void createLocalStream(final Context context, int mode, boolean openCamera) throws StreamException {
        try {
            if(interactBean==null)
                return;
            if (interactBean.getBitrateLimit() == 720) {
                resolution = 1;
            }
            com.bokecc.sskt.base.config.LocalStreamConfig config = new com.bokecc.sskt.base.config.LocalStreamConfig.LocalStreamConfigBuilder()
                    .fps(fps)
                    .cameraType(frontCamera ? 0 : 1)
                    .resolution(resolution)
                    .videoBitrate(resolution == 1 ? 750 : 300)
                    .build();

            if (!useRtcEngine) {
                cameraStream = createLocalStream2(config, openCamera);
            }

            if (role == TALKER && mode == 0) {
                if (useRtcEngine) {
                    if (workerThread != null) workerThread.getRtcEngine().muteLocalVideoStream(true);
                } else {
                    if (cameraStream != null) {
                        cameraStream.disableVideo();
                    }
                }
                updateMediaStatus(false, 1);
                try {
                    setAllowVideo2(false, interactBean.getUserId());
                } catch (JSONException e) {
                }
            }
            if (role == TALKER) {
                if (!interactBean.isAllAllowAudio()) {
                    if (useRtcEngine) {
                        if (workerThread != null)
                            workerThread.getRtcEngine().muteLocalAudioStream(true);
                    } else {
                        if (cameraStream != null) {
                            cameraStream.disableAudio();
                        }
                    }
                    updateMediaStatus(false, 0);
                    try {
                        setAllowAudio2(false, interactBean.getUserId());
                    } catch (JSONException e) {

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void updateMediaStatus(boolean status, int video) {
        if (video == 0) {
            interactBean.getUserSetting().setAllowAudio(status);
            if (mediaListener != null) {
                mediaListener.onAudio(interactBean.getUserId(), status, !applyingAudioSetting);
            }
        } else {
            android.util.Log.i(TAG, "xyz--->callBackForMediaStatus: " + status);
            interactBean.getUserSetting().setAllowVideo(status);
            if (mediaListener != null) {
                mediaListener.onVideo(interactBean.getUserId(), status, !applyingAudioSetting);
            }
        }

        // 把自己的流的状态开关修改
        if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) {
            return;
        }
        for (CCUser user : mRoomContext.getOnLineUsers()) {
            if (!user.getUserId().equals(interactBean.getUserId())) {
                continue;
            }
            if (video == 0) {
                user.getUserSetting().setAllowAudio(status);
            } else {
                user.getUserSetting().setAllowVideo(status);
            }
            break;
        }
    }

}
