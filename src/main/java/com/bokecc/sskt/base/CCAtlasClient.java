package com.bokecc.sskt.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.OkhttpNet.OKHttpStatusListener;
import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.OkhttpNet.ProgressListener;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCAuditBean;
import com.bokecc.sskt.base.bean.CCCallBackLogin;
import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCCityListSet;
import com.bokecc.sskt.base.bean.CCCustomBean;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicNetInfo;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCRtmpBean;
import com.bokecc.sskt.base.bean.CCSharePBaseUtil;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserRoomStatus;
import com.bokecc.sskt.base.bean.Count;
import com.bokecc.sskt.base.bean.NamedInfo;
import com.bokecc.sskt.base.bean.NamedResult;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.bean.Room;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.RoomDomain;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.UserSettingResult;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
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
import com.bokecc.sskt.base.config.ErrorConfig;
import com.bokecc.sskt.base.config.LocalStreamConfig;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.doc.RoomDocs;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.exception.ChatMsgIllegalException;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.model.AGEventHandler;
import com.bokecc.sskt.base.model.ConstantApp;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.mqtt.MqttManager;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.net.EasyUtils;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.socket.SocketManager;
import com.bokecc.sskt.base.util.AcquisitionDB;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CCStartBean;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ObjectHelper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.AudioCodecParameters;
import com.intel.webrtc.base.AudioEncodingParameters;
import com.intel.webrtc.base.ContextInitialization;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.IcsVideoCapturer;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaCodecs;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.base.VideoCodecParameters;
import com.intel.webrtc.base.VideoEncodingParameters;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ConferenceInfo;
import com.intel.webrtc.conference.ExternalOutputAck;
import com.intel.webrtc.conference.Participant;
import com.intel.webrtc.conference.Publication;
import com.intel.webrtc.conference.PublishOptions;
import com.intel.webrtc.conference.RemoteMixedStream;
import com.intel.webrtc.conference.RemoteStream;
import com.intel.webrtc.conference.SubscribeOptions;
import com.intel.webrtc.conference.Subscription;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;

/**
 * 云课
 *
 * Client for one classroom session, shared through InstanceHolder. It joins a room over HTTP, then
 * opens the chat socket and the MQTT connection. Remote stream lists stay filled until
 * disconnectSocket or changeDomainRelease clears them.
 *
 * On top of SocketEvent, it collects remote streams from a primary and a backup ConferenceClient,
 * publishes, and toggles local and remote media through stream objects or an RTC engine. It turns
 * socket router messages into listener calls and builds the socket payloads for drawing, documents,
 * chat, user settings and kicks. Each listener is optional, and an event with no listener set is
 * dropped; each setter replaces the single listener of its kind, and passing null clears it.
 *
 * Atlas Client
 */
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

        void switchSetting(UserSettingResult userSettingResult);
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
    private int recordStatus = 0;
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
    private boolean videoToggled = false;
    private ApiClient apiClient;
    private ReportClient chatRoomClient;
    private MessageHandler uiHandler;
    private Publication publication;
    private int publicationState;
    private AtomicBoolean inProgress = new AtomicBoolean(false);
    private List<EasyCall> pendingCalls;
    private CCAuditBean auditBean;
    private String auditInfo;
    private String accountId = "";
    private Context appContext;
    private String roomId = "";
    private String userId = "";
    private String userName = "";
    private String userPassword = "";
    private String reportDomain = "";
    private String roomName = "";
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
    private OnInterWramMediaListener interWramMediaListener;
    private OnVideoControlListener videoControlListener;
    private OnBrainStomListener brainStomListener;
    private OnBallotListener ballotListener;
    private OnSendCupListener sendCupListener;
    private OnSendFlowerListener sendFlowerListener;
    private OnFollowUpdateListener followUpdateListener;
    private CustomCallback customCallback;
    private OnDoubleTeacherListener doubleTeacherListener;
    private OnDoubleTeacherDocListener doubleTeacherDocListener;
    private OnGetVoiceVolumeListener voiceVolumeListener;
    private OnMediaSyncListener mediaSyncListener;
    private OnSwitchSpeak switchSpeakListener;
    private boolean isNamed = false;
    private boolean isAnswerNamed = false;
    private NamedInfo namedInfo;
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

    private <T> void notifySuccess(com.bokecc.sskt.base.callback.CCAtlasCallBack<T> callBack, T result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    private <T> void notifyFailure(int errCode, String errMsg, com.bokecc.sskt.base.callback.CCAtlasCallBack<T> callBack) {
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

            if (role == TALKER && mode == MEDIA_MODE_AUDIO) {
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
        } catch (StreamException e) {
            throw e;
        } catch (Exception e) {

        }
    }

    private void updateMediaStatus(boolean status, int mediaType) {
        if (mediaType == 0) {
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
            if (mediaType == 0) {
                user.getUserSetting().setAllowAudio(status);
            } else {
                user.getUserSetting().setAllowVideo(status);
            }
            break;
        }
    }

    public void setCameraType(boolean cameraType) {
        this.frontCamera = cameraType;
    }

    public void setResolution(int resolution) {
        // Only 0, 1 and 3 are accepted; every other value falls back to 0.
        if (resolution == 0 || resolution == 1 || resolution == 3) {
            this.resolution = resolution;
        } else {
            this.resolution = 0;
        }
    }

    private CCStream createLocalStream2(@NonNull LocalStreamConfig config, boolean openCamera) throws StreamException {
        try {
            ObjectHelper.requireNonNull(config, "config == null");

            // A second stream can only be created after releaseLocalStream has cleared
            // localStream.
            if (localStream != null) {
                throw new StreamException("Duplicate initialization is not allowed, please see destoryLocalStream");
            }

            videoBitrate = config.videoBitrate;
            audioBitrate = config.audioBitrate;

            // A cameraType of 0 selects the front camera; any other value selects the back camera.
            MediaConstraints.VideoTrackConstraints.CameraFacing cameraFacing = (config.cameraType == 0) ? MediaConstraints.VideoTrackConstraints.CameraFacing.FRONT : MediaConstraints.VideoTrackConstraints.CameraFacing.BACK;
            // The width and height are picked by separate tests. Resolution 0 gives 640x480 and 1
            // gives 1280x720; any other value, such as 3, gives width 1280 and height 480.
            MediaConstraints.VideoTrackConstraints vmc = MediaConstraints.VideoTrackConstraints.create(true)
                    .setCameraFacing(cameraFacing)
                    .setFramerate(config.fps)
                    .setResolution(config.resolution == 0 ? 640 : 1280, config.resolution == 1 ? 720 : 480);

            capturer = new IcsVideoCapturer(vmc);

            // Standard echo cancellation and the delay-agnostic variant are turned off, and only
            // the extended-filter variant is turned on.
            MediaConstraints.AudioTrackConstraints audioEcho = new MediaConstraints.AudioTrackConstraints();
            audioEcho.echoCancellation = false;
            audioEcho.extendedFilterEchoCancellation = true;
            audioEcho.delayAgnosticEchoCancellation = false;

            // The capturer is created in both cases, which keeps releaseLocalStream able to stop
            // and dispose it. The stream is still marked as having video.
            if (openCamera) {
                localStream = new LocalStream(capturer, audioEcho);
            } else {
                localStream = new LocalStream(audioEcho);
            }

            CCStream stream = new CCStream();
            stream.setStream(localStream);
            stream.setHasAudio(true);
            stream.setHasVideo(true);

            return stream;
        } catch (Exception e) {
            reportError(ErrorConfig.CCErrorCode_CreateLocalStreamError);
            throw new StreamException(e.getMessage());
        }
    }

    public void attachLocalCameraStram(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        // On the RtcEngine path the renderer argument is ignored. A new SurfaceView is created and
        // stored under key 0, the same uid passed to the canvas and to the preview.
        if (useRtcEngine) {
            SurfaceView surfaceV = RtcEngine.CreateRendererView(CCInteractSDK.getInstance().getContext());

            getWorkerThread().getRtcEngine().setupLocalVideo(new VideoCanvas(surfaceV, 2, 0));

            surfaceViews.put(0, surfaceV);

            getWorkerThread().preview(true, surfaceV, 0);
        } else {
            // If no camera stream exists, the renderer is left untouched. The local view is
            // mirrored.
            if (cameraStream != null) {
                surfaceRenderer.setMirror(true);
                cameraStream.attach(surfaceRenderer);
            }
        }

    }

    private CopyOnWriteArrayList<CCSurfaceRenderer> surfaceRenderers = new CopyOnWriteArrayList<>();

    /**
     * refer other method attachLocalCameraStram
     */

    public void initSurfaceContext(CCSurfaceRenderer surfaceRenderer) {
        // eglBase must be set before this is called, because its context is read without a check.
        // A null renderer is ignored, and nothing happens on the RtcEngine path.
        if (null == surfaceRenderer) return;
        if (!useRtcEngine) {
            // The renderer is recorded before init, so it stays in the list even if init throws.
            surfaceRenderers.add(surfaceRenderer);
            surfaceRenderer.init(eglBase.getEglBaseContext(), null);
        }
    }

    public void initSurfaceContext(CCSurfaceRenderer surfaceRenderer, RendererCommon.RendererEvents rendererEvents) {
        if (null == surfaceRenderer) return;
        if (!useRtcEngine) {
            surfaceRenderers.add(surfaceRenderer);
            surfaceRenderer.init(eglBase.getEglBaseContext(), rendererEvents);
        }
    }

    /**
     * @param surfaceRenderer 必须是和attachLocalCameraStram同一个View，否则会失败
     */
    public void detachLocalCameraStram(CCSurfaceRenderer surfaceRenderer) throws StreamException {
        if (!useRtcEngine) {
            if (cameraStream != null) {
                cameraStream.detach(surfaceRenderer);
            }
        }
    }

    public void closeLocalCameraStream() {
        releaseLocalStream();
    }

    /**
     * This does nothing unless both localStream and capturer are set. Capture is stopped before
     * the capturer is disposed, and the references are then cleared so a new local stream can be
     * created.
     */
    private void releaseLocalStream() {
        if (localStream == null) return;
        if (capturer == null) return;

        capturer.stopCapture();
        capturer.dispose();
        capturer = null;
        localStream = null;
        cameraStream = null;
    }

    public void switchCamera(final CCAtlasCallBack<Boolean> callBack) {
        // On this path the callback is not invoked.
        if (useRtcEngine) {
            workerThread.getRtcEngine().switchCamera();
        } else {
            // The local stream must exist before a camera switch. Errors reach the callback with
            // code 259.
            ObjectHelper.requireNonNull(localStream, "mCameraStream == null, please see createLocalStream");

            capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    notifySuccess(callBack, Boolean.valueOf(isFrontCamera));
                }

                @Override
                public void onCameraSwitchError(String errMsg) {
                    notifyFailure(ErrorConfig.ERR_CAMERA, errMsg, callBack);
                }
            });
        }
    }

    /**
     * The lock only covers enqueuing the request, not the response handling. Parse and network
     * errors both report 260.
     */
    public synchronized void getRoomMsg(String roomId, final CCAtlasCallBack<String> callBack) {
        apiClient.getRoomDesc(roomId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    String roomMsg = ParseUtil.parseRoomMsg(response.string());
                    notifySuccess(callBack, roomMsg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                } catch (ApiException e) {
                    e.printStackTrace();
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });
    }

    private EasyOptions buildRequestOptions(String path, Map<String, Object> params) {
        return new EasyOptions.OKHttpOptionsBuilder().path(path).params(params).build();
    }

    /**
     * Callers always get onSuccess from this method. Parse errors, network failures and unmatched
     * area codes all report success, so login and dispatch go on with whatever server URL is set
     * when the callback runs. The host argument is not read.
     */
    public void changeServerDomain(String host, final String code, String userId, final CCAtlasCallBack<Void> callBack) {

        // A server URL that is already set is kept. The default host is used only when none is
        // stored.
        if (ApiClient.getInstance().getServerUrl() != null) {
            ApiClient.getInstance().setServerUrl(ApiClient.getInstance().getServerUrl());
        } else {
            ApiClient.getInstance().setServerUrl("https://api.cloud.example/");
        }

        EasyOKHttp mEasyOKHttp = new EasyOKHttp.Builder().baseUrl("https://detect.cloud.example/").build();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        EasyCall call = mEasyOKHttp.createCall("api/detect", buildRequestOptions("api/detect", params));
        call.enqueue(new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    RoomDomain mRoomDomain = ParseUtil.parseRoomDomain(response.string());
                    // A missing or null "abroad" field counts as 0, which means the account is
                    // treated as domestic.
                    int mAbroad = 0;
                    if (!ParseUtil.getJsonObj(response.string()).isNull("abroad")) {
                        mAbroad = ParseUtil.getJsonObj(response.string()).getInt("abroad");
                    }

                    if (code == null) { // 判断是否为海外账号
                        if (mAbroad == 1) {//海外
                            ApiClient.getInstance().setServerUrl("https://api.asia-cloud.example/");
                            notifySuccess(callBack, null);
                        } else {//国内
                            notifySuccess(callBack, null);
                        }

                    } else { // 输入了节点

                        if (mRoomDomain.getDispatchBean().size() != 0) { // 判断有没有相应节点

                            for (int i = 0; i < mRoomDomain.getDispatchBean().size(); i++) {

                                String defaultCode = mRoomDomain.getDispatchBean().get(i).getAreaCode();

                                String dispatchUrl = mRoomDomain.getDispatchBean().get(i).getDomain();
                                final String domainUrl = "https://" + dispatchUrl + "/";
                                if (mRoomDomain.getDispatchBean().get(i).getAbroad() == 1) {
                                    if (defaultCode.equals(code)) {//海外,并且匹配上
                                        ApiClient.getInstance().setServerUrl(domainUrl);
                                        break;
                                    }


                                } else if (mRoomDomain.getDispatchBean().get(i).getAbroad() == 0) { //国内,并且dispatch是否能匹配上
                                    if (defaultCode.equals(code)) { //国内默认模式
                                        ApiClient.getInstance().setServerUrl("https://api.cloud.example/");
                                        break;
                                    }

                                }

                            }
                            notifySuccess(callBack, null);
                        } else { //国内默认模式
                            notifySuccess(callBack, null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifySuccess(callBack, null);
                } catch (ApiException e) {
                    e.printStackTrace();
                    notifySuccess(callBack, null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifySuccess(callBack, null);
            }
        });

    }

    public String getDomainUrl() {
        // The preference key is read exactly as "severUrl".
        return CCSharePBaseUtil.getInstance().getString("severUrl");
    }

    private String domain = "";

    public void login(final String roomId, final String userId, final int role, final String username, final String password, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(roomId, "roomid == null");
        ObjectHelper.requireNonNull(userId, "userid == null");

        // changeServerDomain always reports success, so roomAuth always runs after it. The empty
        // onFailure below is never reached from there.
        changeServerDomain(null, null, userId, new CCAtlasCallBack() {
            public void handleSuccess(Void bean) {

                EasyCall authCall = apiClient.roomAuth(roomId, userId, role, username, password, new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            String sessionId = ParseUtil.parseSessionid(response.string());
                            // The token is stored before the caller is notified, so requests made
                            // inside the callback already carry it.
                            apiClient.setToken(sessionId);
                            notifySuccess(callBack, sessionId);
                            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: login: success");
                        } catch (JSONException | ApiException e) {
                            if (callBack != null) {
                                notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                            }
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: login: " + t.getMessage());
                        notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                    }
                });
                pendingCalls.add(authCall);
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }


        });

    }

    public void joinCallBackRoom(String userid, String token, String clientId, String isp, final CCAtlasCallBack<CCCallBackLogin> callBack) {

        ObjectHelper.requireNonNull(userid, "userid == null");
        // The returned call is kept in pendingCalls together with the other outstanding requests.
        EasyCall loginCall = apiClient.loginRoomAsViewer(userid, token, clientId, isp, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CCCallBackLogin ccCallbackToken = ParseUtil.parseCallbackLogin(response.string());
                    notifySuccess(callBack, ccCallbackToken);
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(loginCall);
    }

    public void getCallbackPlayUrl(String userid, String recordid, int rnd, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(recordid, "recordid == null");

        // The response body is passed on unparsed, and it is also appended to CCApi.log.
        EasyCall playUrlCall = apiClient.getMobilePlayback(userid, recordid, rnd, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                notifySuccess(callBack, response.string());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackPlayUrl: " + response.string());
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackPlayUrl: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(playUrlCall);
    }

    public void getCallbackInfo(String userid, String roomid, String liveid, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(roomid, "roomid == null");
        ObjectHelper.requireNonNull(liveid, "liveid == null");

        // The response body is written to CCApi.log before the caller is notified, and it is
        // passed on unparsed.
        EasyCall infoCall = apiClient.getCallbackInfo(userid, roomid, liveid, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackInfo: " + response.string());
                notifySuccess(callBack, response.string());

            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackInfo: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(infoCall);
    }

    public void getLocalPlayInfo(String userid, String recordid, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(recordid, "recordid == null");

        // The raw body of the record search goes to the caller unchanged.
        EasyCall recordCall = apiClient.searchRecord(userid, recordid, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                notifySuccess(callBack, response.string());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getLocalPlayInfo: " + response.string());
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getLocalPlayInfo: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(recordCall);
    }

    /* 获取当前用户调度 */
    public void dispatch(String userid, final CCAtlasCallBack<CCCityBean> callBack) {

        // Dispatch waits for domain detection, so the request goes to the server URL chosen there.
        changeServerDomain(null, null, userid, new CCAtlasCallBack() {
            public void handleSuccess(Void bean) {

                EasyCall dispatchCall = apiClient.dispatch("1", new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            // saveDispatchResponse catches its own exceptions. A body that fails
                            // to read or parse still leads to notifySuccess, with a fresh
                            // CCCityBean whose base JSON was not set.
                            saveDispatchResponse(response);
                            // cityBean is replaced on every dispatch, so the callback gets the
                            // bean built from this response.
                            notifySuccess(callBack, cityBean);
                            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + response.string());
                        } catch (Exception e) {
                            notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + t.getMessage());
                        notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                    }
                });

                pendingCalls.add(dispatchCall);


            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }


        });


    }

    // 调度接口 后 json此处存储一份
    private void saveDispatchResponse(EasyResponse response) throws Exception {
        try {
            String dispatchjson = response.string();
            Log.i(TAG, "initdispatch: " + dispatchjson);
            cityBean = new CCCityBean();
            cityBean.setBaseJson(dispatchjson);
        } catch (Exception e) {
            Log.i(TAG, "initdispatch: " + e);
        }
    }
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

    private int roomLiveStatus;
    private String auditRoomId;
    /**
     * Sent as the reported resolution when a talker uploads base info after join.
     */
    private String videoResolution = "640x480";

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
                            notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + t.getMessage());
                        notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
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
                        notifyFailure(ErrorConfig.ERR_INTERFACE, "重新获取token失败", callBack);
                    }
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: createToken: " + response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: createToken: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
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
                        notifyFailure(ErrorConfig.ERR_INTERFACE, "重新获取token失败", callBack);
                    }
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getToken: " + response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getToken: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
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
                                    roomLiveStatus = interactBean.getLiveStatus();

                                    // Platform 1 selects the RTC engine path. Any other value uses
                                    // the Atlas path. The choice is made again on every join.
                                    if (interactBean.getPlatform() == PLATFORM_NETWORK) {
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
                                        if (role == PRESENTER || role == ASSISTANT) {
                                            configRtcEngine(1);
                                        }

                                        // The RTC channel is joined here only when the room is
                                        // already live, which is roomLiveStatus 1.
                                        if (roomLiveStatus == 1) {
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
                                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: join: " + t.getMessage());
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                                // Error 8003 is reported only when the join request itself fails,
                                // not when its response cannot be handled.
                                reportError(ErrorConfig.CCErrorCode_JoinError);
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
                                    roomLiveStatus = auditBean.getmLiveStatus();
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
                                } catch (Exception e) {
                                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: joinAudit: " + t.getMessage());
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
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
                                CCRtmpBean ccRtmpBean = new CCRtmpBean();
                                try {
                                    /**
                                     * 解析数据
                                     */
                                    ccRtmpBean = ParseUtil.parseAuitCCRtmpBeanLogin(response.string());
                                    notifySuccess(callBack, ccRtmpBean);
                                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getAuditRtmp: " + response.string());
                                } catch (Exception e) {
                                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getAuditRtmp: " + t.getMessage());
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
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
                role = PRESENTER;
                break;
            case "talker":
                role = TALKER;
                break;
            case "inspector":
                role = INSPECTOR;
                break;
            case "auditor":
                role = AUDITOR;
                break;
            case "assistant":
                role = ASSISTANT;
                break;
        }
    }

    public int getRole() {
        return role;
    }

    /**
     * 创建断开连接监听
     */
    private void registerDisconnectListener() {
        disconnectListener = new SocketManager.OnDisconnectListener() {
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
        pendingStreams.clear();
        mSubableRemoteStreams.clear();
        mAllRemoteStreams.clear();
        cachedStreams.clear();

        mRoomContext = null;
        interactBean = null;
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
        pendingStreams.clear();
        mSubableRemoteStreams.clear();
        mAllRemoteStreams.clear();
        mRoomContext = null;
        interactBean = null;
        cachedIds.clear();
        release();
    }
    private AtomicBoolean isConnecting = new AtomicBoolean(false);

    private boolean isPublishing = false;
    private boolean isBreakout = false;

    private String lastSubscribedStreamId;

    /**
     * ATLAS 加入会议
     */
    private void joinAtlas(String token,final CCAtlasCallBack<CCInteractBean> callBack) {
        conferenceClient.addObserver(conferenceObserver);
        conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo result) {
                Log.i(TAG, "joinAtlas success");
                apiClient.getVideoPlayUrl(roomToken,interactBean.getVideoId(), interactBean.getMediaType()+"", new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.string());
                            if(!jsonObject.isNull("data")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                if(!data.isNull("app_playurl")){
                                    String app_playurl = data.getString("app_playurl");
                                    interactBean.setWarmVideoUrl(app_playurl);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success is reported even if the play-URL JSON fails to parse; the warm
                        // video URL then simply stays unset.
                        notifySuccess(callBack,interactBean);
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        // A failed play-URL request still counts as a successful join, because the
                        // conference itself is already joined.
                        notifySuccess(callBack,interactBean);
                    }
                });

                // The role is compared as a string. Only "talker" uploads base info, and that
                // upload runs on the UI thread.
                if(interactBean.getUserRole().equals("talker")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                chatRoomClient.uploadBaseInfo(interactBean.getRoom().getRoomId()
                                        , interactBean.getUserId()
                                        , interactBean.getLiveId()
                                        , interactBean
                                        .getIsp()
                                        , videoResolution
                                        , interactBean.getTalkerBitrate()+"", SysUtils.getSystemInfo(),interactBean.getChatURL(),true, SysUtils.checkAudioPermission(appContext),interactBean.getLiveToken(), SysUtils.getVerName(appContext),
                                        interactBean.getUserRole(), defaultCallback);
                            } catch (Throwable throwable) {
                                // Failures in the base-info upload are only printed, so they do
                                // not affect the join result.
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IcsError e) {
                Log.i(TAG, "joinAtlas failure: [ " + e.errorMessage + " ]");
                // When errorMessage is null, neither notifySuccess nor notifyFailure is called, so
                // the caller's callback never fires.
                if(e.errorMessage != null){
                    if(e.errorMessage.contains("Wrong room status")) {
                        try{
                            conferenceClient.leave();
                        }catch (Exception e1){

                        }

                        // The retry has no attempt limit: while the server keeps answering "Wrong
                        // room status", this leaves and rejoins every 500 ms, each time on a new
                        // Timer thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // one run per timer: its thread ends here
                                timer.cancel();
                                joinAtlas(token,callBack);
                            }
                        }, 500);
                    }else{
                        notifyFailure(ErrorConfig.ERR_ATLAS,e.errorMessage,callBack);
                    }
                }
            }
        });
    }

    /**
     * The result of the backup join is ignored, whether it succeeds or fails.
     */
    private void joinOtherConference(){
        backupConferenceClient.addObserver(otherConferenceObserver);
        backupConferenceClient.join(interactBean.getOtherToken(), new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo user) {

            }

            @Override
            public void onFailure(IcsError icsError) {

            }
        });
    }

    /**
     * ATLAS 加入会议,失败重试
     */
    private void joinAtlasWithRetry(String token,final CCAtlasCallBack<String> callBack) {

        // A null token throws here, before any observer is added or any join is attempted.
        ObjectHelper.requireNonNull(token, "token == null");
        try {
            // Exceptions from adding the observer are ignored, so the join still goes ahead.
            conferenceClient.addObserver(conferenceObserver);
        } catch (Exception e) {
        }
        Log.i(TAG, "joinAtlas");
        try {
            // Exceptions thrown synchronously by join are swallowed, and then neither callback
            // runs.
            conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
                @Override
                public void onSuccess(ConferenceInfo result) {
                    Log.i(TAG, "joinAtlas success");
                    notifySuccess(callBack, token);
                }

                @Override
                public void onFailure(IcsError e) {
                    Log.i(TAG, "joinAtlas failure: [ " + e.errorMessage + " ]");
                    if(e.errorMessage != null && e.errorMessage.contains("Wrong room status")){
                        try{
                            conferenceClient.leave();
                        }catch (Exception e1){
                        }
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // one run per timer: its thread ends here
                                timer.cancel();
                                joinAtlasWithRetry(token,callBack);
                            }
                        }, 500);
                    }else{
                        notifyFailure(ErrorConfig.ERR_ATLAS,e.errorMessage,callBack);
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void onRoomConnectFailed() {
        conferenceClient.onRoomConnectFailed("connect failed");
    }

    public void onRoomDisconnect() {
        conferenceClient.onRoomDisconnected();
    }


    public void logOut(final CCAtlasCallBack callBack) {
        apiClient.logout(mSessionId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String json = response.string();
                try {
                    ParseUtil.getJsonObj(json);
                    notifySuccess(callBack,null);
                    // Success is sent to the caller before the log line is written.
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                            ,"[" + getTime(System.currentTimeMillis()) + "]: logOut: " + response.string());
                } catch (Exception e) {
                    // A response that ParseUtil rejects is reported as failure code 260.
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                        ,"[" + getTime(System.currentTimeMillis()) + "]: logOut: " + t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
            }
        });
    }

    public void leave(final CCAtlasCallBack<Void> callBack) {

        // The RTC engine is torn down only when it was used for publishing.
        if (useRtcEngine) {
            workerThread.eventHandler().removeEventHandler(agEventHandler);
            workerThread.leaveChannel(workerThread.getEngineConfig().mChannel);
            releaseWorkerThread();

            surfaceViews.clear();
        }

        isPublishing = false;
        // isConnecting is set to true here, at the start of leaving.
        isConnecting.set(true);

        // The observer is removed before leave() so that the disconnect events from leaving do not
        // reach it.
        conferenceClient.removeObserver(this.conferenceObserver);
        try {
            conferenceClient.leave();
        }catch (Exception e){
            Log.i(TAG, "leave: " + e.getMessage());
        }


        // Each renderer is released before the list is cleared, so that no renderer is dropped
        // while still holding its resources.
        for (int i = 0; i < surfaceRenderers.size(); i++) {
            surfaceRenderers.get(i).release();
        }
        surfaceRenderers.clear();

        subscriptions.clear();
        // In breakout mode, success is reported only after breakStream answers; otherwise it is
        // reported at once.
        if (isBreakout){
            EasyCall leaveBreak = apiClient.breakStream(interactBean.getUserId(), interactBean.getRoom().getRoomId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String json = response.string();
                    try {
                        ParseUtil.getJsonObj(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }

                    notifySuccess(callBack,null);
                    isBreakout = false;
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                            ,"[" + getTime(System.currentTimeMillis()) + "]: leave->leaveBreak: " + response.string());
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                            ,"[" + getTime(System.currentTimeMillis()) + "]: leave->leaveBreak: " + t.getMessage());
                    notifyFailure(ErrorConfig.ERR_INTERFACE,t.getMessage(),callBack);
                }
            });
            // The call is kept so that it can be tracked after leave() returns.
            pendingCalls.add(leaveBreak);
        }else {
            notifySuccess(callBack,null);
            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                    ,"[" + getTime(System.currentTimeMillis()) + "]: leave: ");
        }

        if(acquisitionDB != null){
            acquisitionDB.destoryAudioRecord();
            // a destroyed recorder can't capture again, so the next publish makes a new one
            acquisitionDB = null;
        }
        // The backup conference is joined with the other token, so it is only left when that token
        // exists.
        if(interactBean != null && interactBean.getOtherToken() != null){
            backupConferenceClient.removeObserver(otherConferenceObserver);
            backupConferenceClient.leave();
        }
        // The socket is closed last, after the conference and the breakout request have been
        // handled.
        disconnectSocket();
    }

    private boolean isMixed = false;
    public void switchOnPublish(CCAtlasCallBack<Void> callBack) {
        getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
            @Override
            public void onSuccess(CCStartBean startBean) {
                // Only roles 0 and 4 publish, and only once the live has started; in any other
                // case the callback is never invoked.
                if (startBean.getStart() && (role == PRESENTER || role == ASSISTANT)){
                    configRtcEngine(1);
                    apiClient.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()), videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                    assistantUpdateSpeakStatus(interactBean.getUserId(), interactBean.getRoom().getRoomId(), "1", String.valueOf(interactBean.getAid()), new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (callBack != null) {
                                callBack.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                        }
                    });
                    // The flag is set before the speak-status update answers, so it is true even
                    // if that update fails.
                    isPublishing = true;
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    public synchronized void publish(boolean isMix,final CCAtlasCallBack<Void> callBack) {

        isMixed = isMix;
        // A second publish while one is active fails at once with code 262.
        if (isPublishing) {
            if (callBack != null) {
                callBack.onFailure(262, "already publish");
            }
            return;
        }
        getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
            @Override
            public void onSuccess(CCStartBean startBean) {
                if (startBean.getStart()) {
                    if (useRtcEngine){
                        if (role == PRESENTER || role == ASSISTANT){
                            fetchToken(new CCAtlasCallBack<String>() {
                                @Override
                                public void onSuccess(String token) {
                                    Log.i(TAG, "xyz--->onSuccess");
                                    getWorkerThread().joinChannel(interactBean.getRoom().getRoomId(), String.valueOf(interactBean.getAid()), token);
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {

                                }
                            });
                        }else{
                            configRtcEngine(1);
                        }
                        apiClient.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()), videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                        assistantUpdateSpeakStatus(interactBean.getUserId(), interactBean.getRoom().getRoomId(), "1", String.valueOf(interactBean.getAid()), null);
                        isPublishing = true;
                        // Success is reported right away, without waiting for fetchToken or
                        // joinChannel to finish.
                        notifySuccess(callBack,null);
                    } else {
                        // In this branch useRtcEngine is already false, so only a null localStream
                        // stops here, and the callback is then never called.
                        if (!useRtcEngine & localStream == null) {
                            return;
                        }
                        doPublish(callBack);
                    }
                } else {
                    notifyFailure(ErrorConfig.ERR_LIVE_STATUS, "Live does not start", callBack);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyFailure(ErrorConfig.ERR_INTERFACE, errMsg, callBack);
            }
        });
    }

    /**
     * Returns an empty string, never null, when there is no publication or no publication id.
     */
    public String getCameraStreamId() {
        if (publication == null){
            return "";
        }
        if (publication.id() == null){
            return "";
        }
        return publication.id();
    }
    /**
     * Each thread starts with its own counter value of 0.
     */
    private static ThreadLocal<Integer> localCounter = new ThreadLocal<Integer>(){
        @Override
        protected Integer initialValue() {
            return initialCount();
        }
        protected Integer initialCount(){
            return 0;
        }
    };
    private synchronized void doPublish(final CCAtlasCallBack<Void> callBack) {
        VideoEncodingParameters videoEncodingParameters = null;

        // On HUAWEI and HONOR devices VP8 is used; H264 is used on all other devices.
        if ("HUAWEI".equals(SysUtils.getDeviceBrand()) || "HONOR".equals(SysUtils.getDeviceBrand())) {
            videoEncodingParameters = new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8), videoBitrate);
        }else {
            videoEncodingParameters = new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), videoBitrate);
        }
        AudioEncodingParameters audioParmsPCMU = new AudioEncodingParameters(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU), audioBitrate);
        AudioEncodingParameters audioParmsOPUS = new AudioEncodingParameters(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS), audioBitrate);
        // Opus is added ahead of PCMU, so it comes first in the offered audio list.
        PublishOptions publishOptions = PublishOptions.builder()
                .addVideoParameter(videoEncodingParameters)
                .addAudioParameter(audioParmsOPUS)
                .addAudioParameter(audioParmsPCMU)
                .build();

        // These attributes travel with the stream and identify the publisher's user id and role to
        // other participants.
        HashMap<String,String> atts = new HashMap<>();
        atts.put("userid",interactBean.getUserId());
        atts.put("video","true");
        atts.put("audio","true");
        atts.put("role",interactBean.getUserRole());

        localStream.setAttributes(atts);
        conferenceClient.publish(localStream, publishOptions, new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication result) {
                Log.i(TAG,"333333--RoomContextListener: ");
                // The first successful publish creates the recorder; later publishes reuse it and
                // turn the volume run flag back on.
                if(acquisitionDB != null) {
                    acquisitionDB.setGetVoiceRun(true);
                }else{
                    acquisitionDB = new AcquisitionDB();
                }
                publication = result;
                // publishedFlag is set only for roles 0 and 4.
                if(role == PRESENTER || role == ASSISTANT){
                    publishedFlag = 1;
                }
                Timer timer = new Timer();
                // Volume acquisition starts 1000 ms after the publish succeeds.
                timer.schedule(new TimerTask(){
                    @Override
                    public void run(){
                        // one run per timer: its thread ends here
                        timer.cancel();
                        if(acquisitionDB != null) {
                            acquisitionDB.startAcquisitionDB();
                        }
                    }}, 1000);
                // acquisitionDB is non-null here, because the branch above creates it when it is
                // missing.
                acquisitionDB.setOnGetVoiceVolumeListener(new AcquisitionDB.OnGetVoiceVolumeListener() {
                    @Override
                    public void OnGetVoiceVolume(double volume) {
                        if(voiceVolumeListener != null){
                            voiceVolumeListener.setVoiceVolume(volume);
                        }
                    }
                });
                if(result!=null){
                    publishWithRetry(result);
                }
                isPublishing = true;
                notifySuccess(callBack, null);
                addPublicationObserver(result);
                // A mix request is sent only when the caller passed isMix = false.
                if (!isMixed){
                    apiClient.mixStream(roomToken, interactBean.getRoom().getRoomId(), result.id(), role, new EasyCallback() {
                        @Override
                        public void onResponse(EasyCall call, EasyResponse response) {
                        }
                        @Override
                        public void onFailure(EasyCall call, Throwable t) {
                        }
                    });
                }
                CCStream ccStream = new CCStream();
                ccStream.setStream(localStream);
                ccStream.setUserid(interactBean.getUserId());
                // This records the local stream's id as the last stream id.
                lastSubscribedStreamId = ccStream.getStreamId();

                startStatsReporting(ccStream);

                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                        ,"[" + getTime(System.currentTimeMillis()) + "]: publish: OK");
            }

            @Override
            public void onFailure(IcsError e) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                        ,"[" + getTime(System.currentTimeMillis()) + "]: publish: " + e.errorMessage);
                // A publish failure reports code 257 to the caller and also reports error 9004.
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
                reportError(ErrorConfig.CCErrorCode_PublishedError);
            }
        });
    }
    // number of consecutive stalled stats samples before the stream is reported as frozen
    private int frozenThreshold = 5;

    EasyCallback ackCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                object.getString("result");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };

    private void publishWithRetry(final Publication result) {
        EasyCall call = apiClient.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), result.id(), videoBitrate, audioBitrate, System.currentTimeMillis(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // Success resets this thread's retry count, so the next failure starts again from
                // 1.
                if (localCounter.get() > 0) {
                    localCounter.set(0);
                    localCounter.remove();
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                // Failures 1 to 3 each retry, and the fourth stops, so there are at most four
                // addStream attempts. The count is kept per thread in localCounter.
                int count = localCounter.get();
                count++;
                localCounter.set(count);
                if (count <= 3) {
                    publishWithRetry(result);
                } else {
                    localCounter.set(0);
                    localCounter.remove();
                }
            }
        });
        pendingCalls.add(call);
    }

    private void addPublicationObserver(final Publication publication) {
        if (publication != null) {
            publication.addObserver(new Publication.PublicationObserver() {
                @Override
                public void onEnded() {
                    // Only an end while still marked as publishing is an unexpected end. That
                    // reports publishStreamErr and stops stats sampling. doUnpublish clears the
                    // flag first.
                    if (isPublishing) {
                        if (publishStreamErrListener != null) {
                            publishStreamErrListener.publishStreamErr(publication.id());
                        }
                        if (statsTimer != null) {
                            statsTimer.cancel();
                            statsTimer.purge();
                        }
                    }
                }

                @Override
                public void onMute(MediaConstraints.TrackKind trackKind) {
                }

                @Override
                public void onUnmute(MediaConstraints.TrackKind trackKind) {
                }
            });
        }
    }

    // made by each publish; null until the first
    private Timer statsTimer;
    private TimerTask statsTask;

    private void startStatsReporting(final CCStream ccStream) {
        getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
            @Override
            public void onSuccess(CCStartBean liveInfo) {
                interactBean.setLiveId(liveInfo.getLiveId());
                // The live id is stored even when there is no local video; stats sampling only
                // starts for a stream with video.
                if (localStream == null || !localStream.hasVideo()) {
                    return;
                }
                try {
                    final List<Long> list = new ArrayList<Long>();
                    final List<Integer> timeTemp = new ArrayList<Integer>();
                    final JSONArray jsonArray = new JSONArray();
                    statsTask = new TimerTask() {
                        @Override
                        public void run() {
                            getConnectionPubStats(new CCAtlasCallBack<ConnectionStatsWrapper>() {
                                @Override
                                public void onSuccess(ConnectionStatsWrapper statsWrapper) {
                                    timeTemp.add(1);
                                    // Seconds since the epoch, used as the sample time in each
                                    // queued entry.
                                    int timePub = (int) (System.currentTimeMillis() / 1000);
                                    //视频发送总包数
                                    long video_send_packets = statsWrapper.getVideoPacketsSR();
                                    //音频发送总包数
                                    long audio_send_packets = statsWrapper.getAudioPacketsSR();
                                    //视频丢包数
                                    long video_send_packets_lost = statsWrapper.getVideoLastPacketsLostReceived().longValue();
                                    statsWrapper.getAudioLastPacketsLostReceived().longValue();
                                    long availableSendBandwidth = 200;
                                    long retransmit_bitrate;
                                    // Guards the division below against a zero denominator when no
                                    // video packets were sent or lost.
                                    if (statsWrapper.getVideoPacketsSR() + statsWrapper.getVideoPacketsLostSR() == 0) {
                                        retransmit_bitrate = 0;
                                    } else {
                                        retransmit_bitrate = statsWrapper.getVideoPacketsLostSR() / (statsWrapper.getVideoPacketsSR() + statsWrapper.getVideoPacketsLostSR());
                                    }
                                    // bytes * 8 / 2000, e.g. 250000 bytes gives 2000000 bits /
                                    // 2000 = 1000. Integer division truncates.
                                    long transmit_bitrate = statsWrapper.getVideoBytesSR() * 8 / 2000;
                                    double delay = 0.0;
                                    long video_bytesSent = statsWrapper.getVideoLastBytesSent().longValue();
                                    long video_WidthSent = statsWrapper.getFrameWidth();
                                    long video_HeightSent = statsWrapper.getFrameHeight();

                                    CCPublicNetInfo net = new CCPublicNetInfo();
                                    net.setDelay(0);
                                    net.setPacketLost((int) video_send_packets_lost);
                                    if (streamNetStatsListener != null) {
                                        streamNetStatsListener.OnStreamNetStats(net);
                                    }

                                    //上传发布的本地流质量
                                    CCPublicStream ccPublicStream = new CCPublicStream();
                                    ccPublicStream.setStream(ccStream);
                                    ccPublicStream.setDelay(0);
                                    ccPublicStream.setBandWidth((int) transmit_bitrate);
                                    ccPublicStream.setType(0);

                                    if (streamStatsListener != null) {
                                        // A sample counts as stalled when no video bytes were sent
                                        // or no frame size is known. The list holds one entry per
                                        // consecutive sample since the last clear, so its size is
                                        // the current stall length.
                                        if (video_bytesSent == 0 || (video_WidthSent == 0 && video_HeightSent == 0)) {
                                            // From the fourth consecutive stalled sample on (three
                                            // earlier entries), every further stall also sends the
                                            // publish exception event, alongside 1002 or 1003.
                                            if (list.size() >= 3) {
                                                sendPublishStreamExceptionEvent();
                                            }
                                            // The size is checked before this sample's 0 is added.
                                            // The first stalled sample sees size 0 and the sixth
                                            // sees 5, so with frozenThreshold 5 the sixth
                                            // consecutive stalled sample reports 1003 and stops
                                            // the whole statsTimer.
                                            if (list.size() == frozenThreshold) {
                                                list.clear();
                                                ccPublicStream.setStateId(1003);
                                                streamStatsListener.OnStreamStats(ccPublicStream);
                                                Log.i(TAG, "PUB1003: " + list.size());
                                                cancelTimer(statsTimer);
                                            } else {
                                                ccPublicStream.setStateId(1002);
                                                streamStatsListener.OnStreamStats(ccPublicStream);
                                                Log.i(TAG, "PUB1002: " + list.size());
                                            }
                                            // This runs after a clear too, so after a 1003 the
                                            // list restarts at one entry, not empty.
                                            list.add(0L);
                                        } else {
                                            // The byte count is compared with the previous sample.
                                            // A single entry is only a baseline, and that sample
                                            // gets no 1001/1002/1003 state.
                                            list.add(video_bytesSent);
                                            if (list.size() > 1) {
                                                // Equal counts mean the sent byte total did not move
                                                // over one period, so it counts as a stall even
                                                // though the frame size is known.
                                                if (list.get(list.size() - 1) - list.get(list.size() - 2) == 0) {
                                                    if (list.size() >= 3) {
                                                        sendPublishStreamExceptionEvent();
                                                    }
                                                    if (list.size() < frozenThreshold) {
                                                        ccPublicStream.setStateId(1002);
                                                        streamStatsListener.OnStreamStats(ccPublicStream);
                                                        Log.i(TAG, "PUB1002: " + list.size());
                                                    } else {
                                                        list.clear();
                                                        ccPublicStream.setStateId(1003);
                                                        streamStatsListener.OnStreamStats(ccPublicStream);
                                                        Log.i(TAG, "PUB1003: " + list.size());
                                                        cancelTimer(statsTimer);
                                                    }
                                                } else {
                                                    // Progress resets stall tracking. The list is
                                                    // emptied, not re-seeded, so the next sample is
                                                    // again only a baseline.
                                                    list.clear();
                                                    if (streamStatsListener != null) {
                                                        ccPublicStream.setStateId(1001);
                                                        streamStatsListener.OnStreamStats(ccPublicStream);
                                                        Log.i(TAG, "PUB1001: " + list.size());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    JSONObject jo;
                                    // Every sample that is not 1001 is queued with code 1002,
                                    // including 1003 samples and baseline samples with no state.
                                    // Healthy samples are only queued on every 15th tick.
                                    if (ccPublicStream.getStateId() != 1001) {
                                        jo = ReportClient.buildStatInfo(lastSubscribedStreamId, "1", timePub, availableSendBandwidth + "", "0", video_send_packets + "", "0",
                                                audio_send_packets + "", "0", "0", "0", "0", "0", "0", "0", video_bytesSent + "",
                                                video_WidthSent + "", video_HeightSent + "", retransmit_bitrate + "", transmit_bitrate + "", 1002);
                                        jsonArray.put(jo);
                                    } else {
                                        if (timeTemp.size() % 15 == 0) {
                                            jo = ReportClient.buildStatInfo(lastSubscribedStreamId, "1", timePub, availableSendBandwidth + "", "0", video_send_packets + "", "0",
                                                    audio_send_packets + "", "0", "0", "0", "0", "0", "0", "0", video_bytesSent + "",
                                                    video_WidthSent + "", video_HeightSent + "", retransmit_bitrate + "", transmit_bitrate + "", 1001);
                                            jsonArray.put(jo);
                                        }
                                    }
                                    // timeTemp is only a tick counter; its size is the number of
                                    // successful stats samples. With the 2000 ms period, 30 ticks
                                    // is about 60 s per upload. A fully healthy minute queues
                                    // entries at ticks 15 and 30, so two entries are sent. Without
                                    // a room the entries wait for the next tick that has one.
                                    if (timeTemp.size() >= 30 && interactBean != null) {
                                        chatRoomClient.uploadStreamInfo(interactBean.getRoom().getRoomId(), interactBean.getUserId(), interactBean.getLiveId(), SysUtils.getSystemInfo(),
                                                interactBean.getUserRole(), jsonArray, ackCallback);
                                        // Every uploaded entry is dropped, so none is sent again.
                                        // JSONArray.remove exists only from API 19 (KITKAT), so
                                        // below that nothing is removed and the array keeps
                                        // growing.
                                        for (int i = jsonArray.length(); i > 0; i--) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //api>18才能使用
                                                jsonArray.remove(0);
                                            }
                                        }
                                        timeTemp.clear();
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                }
                            });
                        }
                    };
                    // The first sample comes 500 ms after scheduling, then one every 2000 ms. Each
                    // publication gets a new statsTimer, because the earlier one may have been
                    // cancelled when its publication ended, was unpublished or was reported frozen.
                    cancelTimer(statsTimer);
                    statsTimer = new Timer();
                    statsTimer.schedule(statsTask, 500, 2000);
                } catch (Exception e) {
                    e.toString();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }

    public void unpublish(final CCAtlasCallBack<Void> callBack) {
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        if (role == PRESENTER) {
            // publishedFlag becomes 2 as soon as unpublishing starts, before stopLive answers.
            // doUnpublish later moves it to 3 on the non-RTC path.
            publishedFlag = 2;
            if (recordStatus != 0) {
                stopLive(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Set before doUnpublish because the non-RTC path rejects with 262
                        // when isPublishing is false.
                        isPublishing = true;
                        Log.i(TAG, "dbg--->stop-->onSuccess: ");
                        doUnpublish(callBack);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // When stopping the live fails, role 0 still unpublishes: it leaves the
                        // channel or stops the publication and removes the stream from the server.
                        Log.i(TAG, "dbg---->stop--->onFailure: ");
                        doUnpublish(callBack);
                    }
                });
            } else {
                Log.i(TAG, "dbg---->unpublish: ");
                doUnpublish(callBack);
            }
        } else if (role == ASSISTANT) {
            publishedFlag = 2;
            // Role 4 asks isRoomLive() while role 0 relies on the cached recordStatus field. On
            // stopLive failure this role still unpublishes.
            if (isRoomLive()) {
                stopLive(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        doUnpublish(callBack);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        doUnpublish(callBack);
                    }
                });
            } else {
                doUnpublish(callBack);
            }
        } else {
            doUnpublish(callBack);
        }
    }


    public synchronized void switchSpeakUnpublish(final CCAtlasCallBack<Void> callBack) {
        configRtcEngine(2);
        isPublishing = false;
        apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()), videoBitrate, audioBitrate, System.currentTimeMillis(), null);
        Log.i(TAG, "dbg------>unAtlasPublish: OK");
        notifySuccess(callBack, null);
    }

    private synchronized void doUnpublish(CCAtlasCallBack<Void> callBack) {
        if (useRtcEngine) {
            if (role == PRESENTER || role == ASSISTANT) {
                workerThread.leaveChannel(workerThread.getEngineConfig().mChannel);
            } else {
                configRtcEngine(2);
            }
            isPublishing = false;
            // The RTC engine path identifies the stream by the user's aid. The other path uses
            // localStream.id().
            apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()), videoBitrate, audioBitrate, System.currentTimeMillis(), null);
            Log.i(TAG, "dbg------>unAtlasPublish: OK");
            notifySuccess(callBack, null);
        } else {
            // Without a local stream this returns without calling callBack at all.
            if (localStream == null) {
                return;
            }
            if (!isPublishing) {
                if (callBack != null) {
                    callBack.onFailure(262, "No stream has been published yet");
                }
                return;
            }
            if (role == PRESENTER || role == ASSISTANT) {
                publishedFlag = 3;
            }
            // isPublishing is cleared before publication.stop() so the onEnded observer treats
            // this as a deliberate stop and raises no publish error.
            isPublishing = false;
            if (publication != null) {
                publication.stop();
            }
            // stats sampling ends with the publication; the next publish starts a new timer
            cancelTimer(statsTimer);
            if (acquisitionDB != null) {
                acquisitionDB.setGetVoiceRun(false);
            }
            // Fire-and-forget: success is reported right away, not after the server answers. The
            // call is kept in pendingCalls.
            EasyCall call = apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), localStream.id(), videoBitrate, audioBitrate, System.currentTimeMillis(),
                    null);
            pendingCalls.add(call);
            notifySuccess(callBack, null);
            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: unpublish: OK");
        }
    }

    public synchronized void SubscribeStream(CCStream remoteStream, CCAtlasCallBack<CCStream> callBack) throws StreamException { // 订阅流
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        if (remoteStream == null) {
            throw new StreamException("remoteStream is null");
        }
        // The duplicate and removed checks use List.contains, so they follow CCStream.equals.
        if (subscribedStreams.contains(remoteStream)) {
            throw new StreamException("Can not subscribe to a stream that has been subscribed");
        }
        if (pendingStreams.contains(remoteStream)) {//如果removeStreams中包含了，说明已经被移除，不是说取消订阅
            throw new StreamException("Can not subscribe to a stream that has been removed");
        }
        subscribeRemoteStream(remoteStream, callBack);
    }

    private final class SubscribeCallback implements CCAtlasCallBack<CCStream> {

        private CCAtlasCallBack<CCStream> callBack;

        SubscribeCallback(CCAtlasCallBack<CCStream> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(CCStream ccStream) {
            LogUtil.i(TAG, "subscribe remotestream success -  | " + ccStream.getStreamId());
            // Streams of type 1 skip the user checks and are not added to subscribedStreams. The
            // callback gets null, and only if the stream is still in mSubableRemoteStreams.
            if (ccStream.getStreamType() == CCStream.REMOTE_NORMAL) {
                for (int i = 0; i < mSubableRemoteStreams.size(); i++) {
                    if (ccStream.getStreamId().equals(mSubableRemoteStreams.get(i).getRemoteStream().getStreamId())) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                        break;
                    }
                }
                return;
            }
            CCUser ccUser = null;
            // With no room context the online-user and lianmai checks are skipped entirely.
            if (mRoomContext != null) {
                for (CCUser user : mRoomContext.getOnLineUsers()) {
                    if (ccStream.getStreamId().equals(user.getStreamId())) {
                        ccUser = user;
                        break;
                    }
                }
                // Each rejection reports 257 and tears down the subscription that just succeeded,
                // so no half-subscribed stream is left.
                if (ccUser == null) {
                    if (callBack != null) {
                        callBack.onFailure(257, "没有找到该用户");
                    }
                    stopSubscription(ccStream, null);
                    return;
                }
                if (ccUser.getLianmaiStatus() != LIANMAI_STATUS_MAI_ING) {
                    if (callBack != null) {
                        callBack.onFailure(257, "该用户没有连麦");
                    }
                    stopSubscription(ccStream, null);
                    return;
                }
            }

            for (CCStream removedStream : pendingStreams) {
                if (removedStream.getStreamId().equals(ccStream.getStreamId())) {
                    if (callBack != null) {
                        callBack.onFailure(257, "该用户流已经被移除");
                    }
                    stopSubscription(ccStream, null);
                    return;
                }
            }

            // The caller receives the entry taken out of mSubableRemoteStreams, not ccStream. If
            // none matches, the callback is not called, but ccStream is still recorded as
            // subscribed below.
            for (int i = 0; i < mSubableRemoteStreams.size(); i++) {
                if (ccStream.getStreamId().equals(mSubableRemoteStreams.get(i).getRemoteStream().getStreamId())) {
                    if (callBack != null) {
                        callBack.onSuccess(mSubableRemoteStreams.remove(i).getRemoteStream());
                    }
                    break;
                }
            }
            subscribedStreams.add(ccStream);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (callBack != null) {
                callBack.onFailure(errCode, errMsg);
            }
        }

    }

    private void subscribeRemoteStream(CCStream remoteStream, CCAtlasCallBack<CCStream> callBack) {
        if (useRtcEngine) {
            // On the RTC engine path, getUserInfo() is the remote uid. Subscribing means unmuting
            // that user and binding a new render view, and it succeeds at once without a server
            // round trip.
            workerThread.getRtcEngine().muteRemoteVideoStream(remoteStream.getUserInfo(), false);
            workerThread.getRtcEngine().muteRemoteAudioStream(remoteStream.getUserInfo(), false);
            SurfaceView surfaceV = RtcEngine.CreateRendererView(appContext);
            // Keyed by uid, so subscribing again to the same user replaces the stored view.
            surfaceViews.put(remoteStream.getUserInfo(), surfaceV);
            getWorkerThread().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, 2, remoteStream.getUserInfo()));
            remoteStream.setSurfaceView(surfaceV);
            notifySuccess(callBack, remoteStream);
        } else {
            subscribeStream(remoteStream, new SubscribeCallback(callBack));
        }
    }

	private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList<>();


	public synchronized void unSubscribeStream(CCStream remoteStream, CCAtlasCallBack<Void> callBack) throws StreamException {
		checkSdkInitialized();
		if (interactBean == null) {
			try {
				// This exception is caught right away; a missing joinRoom prints a stack trace
				// and fails the unsubscribe, which needs the room.
				throw new InitializeException("please call CCInteractSession.joinRoom()");
			} catch (InitializeException e) {
				e.printStackTrace();
				notifyFailure(262, e.getMessage(), callBack);
				return;
			}
		}
		if (remoteStream == null) {
			throw new StreamException("remoteStream is null");
		}
		unsubscribeRemote(remoteStream, callBack);
	}


	private synchronized void subscribeStream(final CCStream stream, final CCAtlasCallBack<CCStream>
			callBack) {
		// A stream without an id is skipped without any callback.
		if (stream.getStream().id() == null) {  //流的id
			return;
		}
		// The improve flag is read before the asynchronous subscribe and written back to the
		// stream on success.
		final boolean improve = stream.getHasImprove();

		SubscribeOptions.VideoSubscriptionConstraints videoOption = SubscribeOptions.VideoSubscriptionConstraints.builder()
				.addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264))
				.addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8)).build();

		SubscribeOptions.AudioSubscriptionConstraints audioOption = SubscribeOptions.AudioSubscriptionConstraints.builder()
				.addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS))
				.addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU)).build();

		SubscribeOptions options = null;
		// Audio is requested only when the stream carries it. Video is always requested, with H264
		// and VP8 offered for video and OPUS and PCMU for audio.
		if (stream.hasAudio()) {
			options = SubscribeOptions.builder(true, true).setVideoOption(videoOption)
					.setAudioOption(audioOption).build();
		} else {
			options = SubscribeOptions.builder(false, true).setVideoOption(videoOption)
					.setAudioOption(audioOption).build();
		}
		// If subscribe throws, the exception is only logged and the callback is never called.
		try {
			// When double-teacher mode is on, all subscriptions go through the backup client.
			if (doubleTeacherOn) {
				backupConferenceClient.subscribe((RemoteStream) stream.getStream(), options, new ActionCallback<Subscription>() {
					@Override
					public void onSuccess(Subscription subs) {
						CCSubScriptionBean ccSubScriptionBean = new CCSubScriptionBean();
						ccSubScriptionBean.setSubscription(subs);
						ccSubScriptionBean.setStream(stream);
						// Subscriptions are stored here so that stopSubscription can later find
						// them by stream id.
						subscriptions.add(ccSubScriptionBean);
						// The server is told about the subscription only when a room is known. The
						// call is kept in pendingCalls.
						if (interactBean != null && interactBean.getRoom() != null) {
							EasyCall call = apiClient.subscribeStream(interactBean.getRoom().getRoomId(),
									interactBean.getUserId(), stream.getStreamId(),
									videoBitrate, audioBitrate, System.currentTimeMillis(), null);
							pendingCalls.add(call);
						}
						stream.setUserid(stream.getUserid());
						stream.setHasImprove(improve);
						notifySuccess(callBack, stream);
						lastSubscribedStreamId = stream.getStreamId();
						startStatsTimer(stream);
						CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: subscribe: OK "
								+ subs.id);
					}

					@Override
					public void onFailure(IcsError error) {
						notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
						reportError(ErrorConfig.CCErrorCode_SubStreamError);
						CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: subscribe: "
								+ error.errorMessage);
					}
				});
				// This return keeps the same stream from also being subscribed on the main client.
				return;
			}
			conferenceClient.subscribe((RemoteStream) stream.getStream(), options, new ActionCallback<Subscription>() {
				@Override
				public void onSuccess(Subscription subs) {
					CCSubScriptionBean ccSubScriptionBean = new CCSubScriptionBean();
					ccSubScriptionBean.setSubscription(subs);
					ccSubScriptionBean.setStream(stream);
					subscriptions.add(ccSubScriptionBean);
					if (interactBean != null && interactBean.getRoom() != null) {
						EasyCall call = apiClient.subscribeStream(interactBean.getRoom().getRoomId(),
								interactBean.getUserId(), stream.getStreamId(),
								videoBitrate, audioBitrate, System.currentTimeMillis(), null);
						pendingCalls.add(call);
					}
					stream.setUserid(stream.getUserid());
					stream.setHasImprove(improve);
					notifySuccess(callBack, stream);
					lastSubscribedStreamId = stream.getStreamId();
					startStatsTimer(stream);
					CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: subscribe: OK "
							+ subs.id);
				}

				@Override
				public void onFailure(IcsError error) {
					notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
					reportError(ErrorConfig.CCErrorCode_SubStreamError);
					CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: subscribe: "
							+ error.errorMessage);
				}
			});
		} catch (Exception e) {
			Log.i(TAG, "subscribe: " + e.getMessage());
		}
	}

	//订阅流的状态获取
	private void startStatsTimer(final CCStream ccStream) {
		//只有视频流才统计信息
		if (ccStream.getStream().hasVideo()) {
			try {
				final List<Long> list = new ArrayList<Long>();
				final List<Integer> timeTemp = new ArrayList<Integer>();
				final JSONArray jsonArray = new JSONArray();
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// The timer ends once the subscription it samples is gone (unsubscribed,
						// left or class stopped); a new subscription starts its own.
						boolean subscribed = false;
						for (CCSubScriptionBean bean : subscriptions) {
							subscribed |= bean.getStream() == ccStream;
						}
						if (!subscribed) {
							timer.cancel();
							return;
						}
						if (ccStream.getStream().id() != null) {
							getConnectionSubStats(ccStream, new CCAtlasCallBack<ConnectionStatsWrapper>() {
								@Override
								public void onSuccess(ConnectionStatsWrapper result) {
									// This is a timestamp in whole seconds, cut down to int for
									// the report.
									final int timeSub = (int) (System.currentTimeMillis() / 1000);
									long video_resv_packets = 0;
									long audio_resv_packets = 0;
									long video_resv_delay = 0;
									long video_lost_rate = 0;
									long audio_lost_rate = 0;
									long availableSendBandwidth = 200;
									long availableReceiveBandwidth = 0;
									long retransmit_bitrate = 0;
									long transmit_bitrate = 0;
									long video_bytesReceived = 0;
									long video_HeightReceived = 0;
									long video_WidthReceived = 0;
									long delay = 0;
									long video_delay = 0;
									long audio_delay = 0;
									video_resv_packets = result.getVideoPacketsSR();
									audio_resv_packets = result.getAudioPacketsLostSR();
									video_resv_delay = 0;
									video_lost_rate = result.getVideoPacketsLostSR();
									audio_lost_rate = result.getAudioPacketsLostSR();
									transmit_bitrate = result.getVideoBytesSR() * 8
											/ 2000;
									video_bytesReceived = result.getVideoLastBytesReceived().longValue();
									video_WidthReceived = result.getFrameWidth();
									video_HeightReceived = result.getFrameHeight();
									retransmit_bitrate = 0;
									availableSendBandwidth = 200;
									// Bytes are turned into bits and divided by 2000. For example,
									// 50,000 bytes gives 400,000 / 2000 = 200. The same value is
									// sent as the receive bandwidth.
									transmit_bitrate = result.getVideoBytesSR() * 8 / 2000;
									availableReceiveBandwidth = transmit_bitrate;
									if ((result.getVideoPacketsSR() + result.getVideoPacketsLostSR()) != 0) {
										retransmit_bitrate = result.getVideoPacketsLostSR() / (result.getVideoPacketsSR() + result.getVideoPacketsLostSR());
									}
									delay = Math.max(video_delay, audio_delay);
									CCPublicStream ccPublicStream = new CCPublicStream();
									ccPublicStream.setStream(ccStream);
									ccPublicStream.setBandWidth((int) availableReceiveBandwidth);
									ccPublicStream.setDelay((int) delay);
									ccPublicStream.setType(1);
									if (streamStatsListener != null) {
										// A tick with no bytes received, or with a 0x0 frame,
										// counts as a dead sample. Ticks with an empty list
										// through size 4 report 1002. The tick that finds five
										// stored samples reports 1003 and clears the list. Because
										// 0L is added after this check, the count then starts
										// again at 1.
										if (video_bytesReceived == 0 || (video_WidthReceived == 0 && video_HeightReceived == 0)) {
											if (list.size() == 5) {
												list.clear();
												ccPublicStream.setStateId(1003);
												// Only the first 1003 for a stream pauses its video
												// and sets firstBlackStream to true. Later 1003s
												// leave the video alone and send false while the
												// stream stays marked black.
												if (ccPublicStream.getStream().isBlackStream()) {
													ccPublicStream.setFirstBlackStream(false);
												} else {
													ccPublicStream.getStream().setBlackStream(true);
													pauseVideo(ccStream, null);
													ccPublicStream.setFirstBlackStream(true);
												}
												if (streamExceptions.containsKey(ccStream.getUserid())) {
													// Exception code 1 is sent only when the entry
													// recorded for this user contains this stream's id.
													// In every other case the code is 2.
													if (streamExceptions.get(ccStream.getUserid()).contains(ccStream.getStream().id())) {
														ccPublicStream.setStreamException(1);
													} else {
														ccPublicStream.setStreamException(2);
													}
												} else {
													ccPublicStream.setStreamException(2);
												}
												streamStatsListener.OnStreamStats(ccPublicStream);
												Log.i(TAG, "SUB1003: " + list.size());
											} else {
												ccPublicStream.setStateId(1002);
												streamStatsListener.OnStreamStats(ccPublicStream);
												Log.i(TAG, "SUB1002: " + list.size());
											}
											list.add(0L);
										} else {
											// Here the sample is added before comparing, so the
											// list holds byte totals. Two equal totals in a row
											// mean the stream stalled.
											list.add(video_bytesReceived);
											if (list.size() > 1) {
												long x2 = list.get(list.size() - 1);
												long x1 = list.get(list.size() - 2);
												// A stall that has built up fewer than five samples
												// reports 1002. At five or more it reports 1003,
												// clears the list and follows the same black-stream
												// rules as the zero-byte branch.
												if (x2 - x1 == 0) {
													if (list.size() < 5) {
														Log.i(TAG, "SUB叠加1002 :" + ccStream.getStream().id() + ":" + list.size());
														ccPublicStream.setStateId(1002);
														streamStatsListener.OnStreamStats(ccPublicStream);
													} else {
														Log.i(TAG, "SUB叠加1003: " + ccStream.getStream().id() + ":" + list.size());
														list.clear();
														ccPublicStream.setStateId(1003);
														if (ccPublicStream.getStream().isBlackStream()) {
															ccPublicStream.setFirstBlackStream(false);
														} else {
															ccPublicStream.getStream().setBlackStream(true);
															ccPublicStream.setFirstBlackStream(true);
															pauseVideo(ccStream, null);
														}
														if (streamExceptions.containsKey(ccStream.getUserid())) {
															if (streamExceptions.get(ccStream.getUserid()).contains(ccStream.getStream().id())) {
																ccPublicStream.setStreamException(1);
															} else {
																ccPublicStream.setStreamException(2);
															}
														} else {
															ccPublicStream.setStreamException(2);
														}
														streamStatsListener.OnStreamStats(ccPublicStream);
													}
												} else {
													// When the byte total moves, the stream is healthy
													// again. The stall history is dropped and any
													// exception recorded for this user is removed.
													list.clear();
													ccPublicStream.setStateId(1001);
													streamStatsListener.OnStreamStats(ccPublicStream);
													Log.i(TAG, "SUB叠加1001:" + ccStream.getStream().id() + ":" + list.size());
													if (streamExceptions.size() > 0) {
														streamExceptions.remove(ccStream.getUserid());
													}
												}
											}
										}
									}
									timeTemp.add(1);
									// Every tick that is not healthy adds a 1002 record. Healthy
									// ticks add a 1001 record only on every 15th counted tick.
									if (ccPublicStream.getStateId() != 1001) {
										JSONObject data = ReportClient.buildStatInfo(
												lastSubscribedStreamId, "0", timeSub, "0",
												availableReceiveBandwidth + "", "0", video_resv_packets + "",
												"0", audio_resv_packets + "", video_resv_delay + "", audio_lost_rate + "", video_lost_rate + "",
												video_bytesReceived + "", video_WidthReceived + "", video_HeightReceived + "", "0", "0", "0",
												retransmit_bitrate + "", transmit_bitrate + "", 1002);
										jsonArray.put(data);
									} else if (timeTemp.size() % 15 == 0) {
										JSONObject data = ReportClient.buildStatInfo(
												lastSubscribedStreamId, "0", timeSub, "0",
												availableReceiveBandwidth + "", "0", video_resv_packets + "",
												"0", audio_resv_packets + "", video_resv_delay + "", audio_lost_rate + "", video_lost_rate + "",
												video_bytesReceived + "", video_WidthReceived + "", video_HeightReceived + "", "0", "0", "0",
												retransmit_bitrate + "", transmit_bitrate + "", 1001);
										jsonArray.put(data);
									}
									// After 30 counted ticks the batch is uploaded (once a room
									// is known) and the tick count is reset. The uploaded records
									// are then dropped, so none is sent again.
									if (timeTemp.size() >= 30 && interactBean != null) {
										chatRoomClient.uploadStreamInfo(interactBean.getRoom().getRoomId(),
												interactBean.getUserId(), interactBean.getLiveId(), SysUtils.getSystemInfo()
												, interactBean.getUserRole(), jsonArray, ackCallback);
										for (int i = jsonArray.length(); i > 0; i--) {
											// JSONArray.remove only exists from API 19 (KITKAT).
											// On older devices nothing is removed.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												jsonArray.remove(0);
											}
										}
										timeTemp.clear();
									}
								}

								@Override
								public void onFailure(int errCode, String errMsg) {

								}
							});
						}
					}
				};
				// The first sample is taken 500 ms after subscribing and then every 2000 ms. The
				// counters below count ticks, so 5 ticks is about 10 s and 30 ticks is about 60 s.
				timer.schedule(timerTask, 500, 2000);
			} catch (Exception e) {

			}
		}
	}

	void cancelTimer(Timer timer) {
		if (timer == null)
			return;

		// cancel stops future runs, and purge then drops the cancelled tasks from the timer's
		// queue.
		timer.cancel();
		timer.purge();
	}

	private final class UnsubscribeCallback implements CCAtlasCallBack {

		private CCStream unsubStream;
		private CCAtlasCallBack<Void> callBack;

		UnsubscribeCallback(CCStream unsubStream, CCAtlasCallBack<Void> callBack) {
			this.unsubStream = unsubStream;
			this.callBack = callBack;
		}

		public void handleSuccess(Void aVoid) {
			subscribedStreams.remove(unsubStream);
			if (callBack != null) {
				callBack.onSuccess(aVoid);
			}
		}

		@Override
		public void onSuccess(Object o) {
			// The raw callback type passes an Object. On success it is cast to Void and the stream
			// is removed from subscribedStreams before the caller is told.
			handleSuccess((Void) o);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			if (callBack != null) {
				callBack.onFailure(errCode, errMsg);
			}
		}
	}

	private void unsubscribeRemote(CCStream remoteStream, CCAtlasCallBack<Void> callBack) {
		// On the RTC engine path, unsubscribing means muting the user's audio and video. The
		// stream is then dropped from subscribedStreams at once.
		if (useRtcEngine) {
			workerThread.getRtcEngine().muteRemoteAudioStream(remoteStream.getUserInfo(), true);
			workerThread.getRtcEngine().muteRemoteVideoStream(remoteStream.getUserInfo(), true);
			subscribedStreams.remove(remoteStream);
			notifySuccess(callBack, null);
		} else {
			stopSubscription(remoteStream, new UnsubscribeCallback(remoteStream, callBack));
		}
	}

	private synchronized void stopSubscription(CCStream stream, final CCAtlasCallBack<Void> callBack) {
		// The server is told about an unsubscribe whenever any subscription exists, even if none
		// matches this stream.
		if (subscriptions.size() > 0) {
			for (int i = 0; i < subscriptions.size(); i++) {
				if (subscriptions.get(i).getStream().getStreamId().equals(stream.getStreamId())) {
					subscriptions.get(i).getSubscription().stop();
					subscriptions.remove(i);
					Log.i(TAG, "wdh---->unsubcribe: ");
				}
			}
			EasyCall call = apiClient.unsubscribeStream(interactBean.getRoom().getRoomId(),
					interactBean.getUserId(),
					stream.getStreamId(), videoBitrate, audioBitrate, System.currentTimeMillis(), null);
			pendingCalls.add(call);
		}
		// The callback always gets success, even when no subscription matched.
		notifySuccess(callBack, null);
		CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: unsubscribe: OK");

	}

	@Override
	protected void chatmessagelistener(String chatmessageJson) {
		if (chatManagerListener != null) {
			chatManagerListener.onChatMessage(chatmessageJson);
		}
	}

	@Override
	protected void chatimagelistener(String chatimage) {
		if (chatManagerListener != null) {
			chatManagerListener.onChatImage(chatimage);
		}
	}

	@Override
	protected void startlivelistener(String startlive) {
		// roomLiveStatus makes this run once. Later start events do not reset the live time or call
		// onStart again.
		if (roomLiveStatus == 1) {
			return;
		}
		interactBean.setLiveTime(System.currentTimeMillis() + "");
		roomLiveStatus = 1;
		if (useRtcEngine) {
			joinRtcChannel();
		}
		if (classStatusListener != null) {
			classStatusListener.onStart();
		}
	}
    private long queueTimestamp;
    private OnRecivePublishError publishErrorListener;
    private OnMediaModeUpdateListener mediaModeListener;

    private OnTalkerAudioStatusListener talkerAudioListener;

    private boolean drawAllowed = false;
    private boolean assistantEnabled = false;
    private ArrayList<String> answeredUserIds = new ArrayList<>();

    @Override
    protected void AnnouncementListener(String announ) {

    }

    @Override
    protected void stoplistener(String stoplistener) {
        // roomLiveStatus of 0 means the stop was already handled, so a repeated stop event is a
        // no-op.
        if (roomLiveStatus == 0) {
            return;
        }
        roomLiveStatus = 0;
        recordStatus = 0;
        doubleTeacherOn = false;
        if (classStatusListener != null) {
            classStatusListener.onStop();
        }
        // Subscriptions are dropped on stop. After that, room-wide and per-user audio and video
        // are reset to allowed.
        subscriptions.clear();
        if (interactBean != null) {
            interactBean.getUserSetting().setAllowAudio(true);
            interactBean.getUserSetting().setAllowVideo(true);
            interactBean.setLiveTime(" ");
        }
        if (mRoomContext != null && mRoomContext.getOnLineUsers() != null) {
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                user.getUserSetting().setAllowAudio(true);
                user.getUserSetting().setAllowVideo(true);
                // Only the local user's stream is unmuted. Other users are changed in their
                // settings only, and listeners are told about the local user alone.
                if (interactBean != null
                        && user.getUserId().equals(interactBean.getUserId())) {
                    if (useRtcEngine) {
                        if (workerThread != null) {
                            workerThread.getRtcEngine().muteLocalVideoStream(false);
                            workerThread.getRtcEngine().muteLocalAudioStream(false);
                        }
                    } else {
                        if (cameraStream != null) {

                            cameraStream.enableVideo();
                            cameraStream.enableAudio();
                        }
                    }
                    if (mediaListener != null) {
                        mediaListener.onAudio(user.getUserId(), true, true);
                    }
                    if (mediaListener != null) {
                        mediaListener.onVideo(user.getUserId(), true, true);
                    }
                }
            }
        } else {
            return;
        }

    }

    @Override
    protected void roomusercountlistener(String roomusercount) {
        try {
            // Any parse failure is swallowed, and the count listener is not called.
            Count count = ParseUtil.parseUserCount(roomusercount);
            if (userCountListener != null) {
                userCountListener.onUpdate(count.getClassCount(),
                        count.getAudienceCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void RoomSettingListener(String roomset) {
        try {
            // 获取发生变化的数据
            ArrayList<String> changeds = ParseUtil.parseChangeAction(roomset);
            // 将变化的值设置到 interactBean 中
            ParseUtil.parseSetting(roomset, interactBean);

            // 更新界面
            for (String changeAction : changeds) {
                switch (changeAction) {
                    case "allow_chat":
                        if (chatManagerListener != null) {
                            chatManagerListener.onGag(interactBean.isAollowChat());
                        }
                        break;
                    case "allow_audio":
                        // Roles 0 and 4 are not affected by the room-wide audio switch. The return
                        // leaves the whole method, so changed keys after allow_audio in the same
                        // message are not handled either.
                        if (role != PRESENTER && role != ASSISTANT) {
                            // The flag is true only while enableAudio or disableAudio runs for a
                            // room-wide change, and it is reset right after.
                            applyingAudioSetting = true;
                            if (interactBean.isAllAllowAudio()) {
                                enableAudio(true);
                            } else {
                                disableAudio(true);
                            }
                            applyingAudioSetting = false;
                        } else {
                            return;
                        }
                        break;
                    case "allow_speak":
                        if (mRoomContext != null
                                && mRoomContext.getOnLineUsers() != null) {
                            if (barLeyListener != null) {
                                barLeyListener.onAllowKickOut();
                            }
                        } else {
                            // Without an online list the return also skips every remaining changed
                            // key in this message.
                            return;
                        }
                        break;
                    case "is_follow":
                        if (followUpdateListener != null) {
                            followUpdateListener.onFollow(interactBean.getFollowId());
                        }
                        break;
                    case "video_mode":
                        if (mediaModeListener != null) {
                            mediaModeListener.onUpdate(interactBean.getMediaMode());
                        }
                        break;
                    case "classtype":
                        if (barLeyListener != null) {
                            barLeyListener.onUpdate(interactBean.getLianmaiMode());
                        }
                        break;
                    case "talker_audio":
                        if (talkerAudioListener != null) {
                            talkerAudioListener.OnTalkerAudioStatus(interactBean.getTalkerOpenAudio());
                        }
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean kickedOut = false;
    /**
     * This is the snapshot of online users taken before a reconnect, and handleUserStatusChange
     * reads it.
     */
    ArrayList<CCUser> previousUsers = null;

    /**
     * It is volatile so that the one-time live-time correction is seen across threads.
     */
    private volatile boolean liveTimeAdjusted = false;

    @Override
    protected void RoomContextListener(String roomcontext) {
        try {
            boolean userStats = false;
            ArrayList<CCUser> oldUsers = null;
            // 计算直播时间

            // A blank live time (before class, or " " after a stop) has nothing to adjust yet.
            if (interactBean != null && interactBean.getLiveTime() != null && interactBean.getLiveTime().trim().length() != 0 && !liveTimeAdjusted) {
                long serverTime = ParseUtil.parseTimestamp(roomcontext);
                // The offset is local clock minus server time, and it moves the live start time
                // onto the device clock. For example, with a server time of 1000, a local time of
                // 1500 and a live time of 2000, the interval is 500 and the stored live time
                // becomes 2500. This happens only once per client, because liveTimeAdjusted is set
                // next.
                long timeInterval = System.currentTimeMillis() - serverTime;
                long currentTime = Long.valueOf(interactBean.getLiveTime());
                interactBean.setLiveTime(String.valueOf(currentTime + timeInterval));
                liveTimeAdjusted = true;
            }

            // 更新房间信息
            if (mRoomContext != null) {
                oldUsers = mRoomContext.getOnLineUsers();
            }
            // The previous context is passed in so the parser can build on it. oldUsers keeps the
            // list from before this update for the join and exit comparison.
            mRoomContext = ParseUtil.parseRoomContext(roomcontext, mRoomContext,
                    interactBean);

            // 回调用户加入/退出房间的提示信息
            if (oldUsers != null) {
                // Join or exit is decided only by comparing list sizes. When the sizes are equal,
                // the exit path runs, and it notifies no one if every old user is still present.
                if (mRoomContext.getOnLineUsers().size() > oldUsers.size()) {
                    notifyUserJoined(oldUsers);
                } else {
                    notifyUserExited(oldUsers);
                }
            }

            // 在线列表中找到当前用户时恢复其之前的状态
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                if (interactBean != null
                        && user.getUserId().equals(interactBean.getUserId())
                        && user.getUserRole() != INSPECTOR) {
                    handleUserStatusChange(user);
                    //正常用户
                    userStats = true;
                }
            }

            //巡检员
            if (interactBean != null && interactBean.getUserRole().equals("inspector")) {
                userStats = true;
            }

            // 当前用户不在房间内且未被踢出时重新连接
            if (!userStats && !kickedOut) {
                Log.i(TAG, "dev----->socket-------->RoomContextListener: "
                        + (oldUsers == null ? 0 : oldUsers.size()));
                previousUsers = oldUsers;
                release();
                connectSocket(buildChatUrl());
            }

            if (teacherGoListener != null) {
                // The teacher counts as gone only when no online user has role 0.
                boolean isGo = true;
                for (CCUser ccUser : mRoomContext.getOnLineUsers()) {
                    if (ccUser.getUserRole() == PRESENTER) {
                        isGo = false;
                    }
                }
                teacherGoListener.OnTeacherGo(isGo);
            }

            if (barLeyListener != null) {
                barLeyListener.onRoomContext(roomcontext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This restores the user's status from the snapshot taken before a reconnect. previousUsers is
     * cleared only when a patchSpeak call gets a response. If the call fails, or no patch is sent,
     * the snapshot stays and is used again on the next room context.
     */
    private void handleUserStatusChange(CCUser user) {
        if (previousUsers != null) {
            for (CCUser cc : previousUsers) {
                if (cc.getUserId().equals(user.getUserId())) {
                    //用户自定义状态
                    if (cc.getCustom() > 0) {
                        updateCustomStatus(cc.getCustom(), new CCAtlasCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i(TAG, "dev---->onSuccess: ");
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                            }
                        });
                    }
                    // Status 3 needs the current publication id. Without a publication nothing is
                    // sent, so previousUsers is not cleared on this path.
                    if (cc.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                        if (publication != null) {
                            apiClient.patchSpeak(interactBean.getRoom().getRoomId(),
                                    interactBean.getUserId(),
                                    cc.getLianmaiStatus(),
                                    publication.id(), new EasyCallback() {
                                        @Override
                                        public void onResponse(EasyCall call, EasyResponse response) {
                                            previousUsers = null;
                                        }

                                        @Override
                                        public void onFailure(EasyCall call, Throwable t) {

                                        }
                                    });
                        }
                    } else if (cc.getLianmaiStatus() == LIANMAI_STATUS_IN_MAI
                            || cc.getLianmaiStatus() == LIANMAI_STATUS_UP_MAI
                            || cc.getLianmaiStatus() == LIANMAI_STATUS_INVITE_MAI) {
                        apiClient.patchSpeak(interactBean.getRoom().getRoomId(),
                                interactBean.getUserId(),
                                cc.getLianmaiStatus(),
                                null, new EasyCallback() {
                                    @Override
                                    public void onResponse(EasyCall call, EasyResponse response) {
                                        previousUsers = null;
                                    }

                                    @Override
                                    public void onFailure(EasyCall call, Throwable t) {

                                    }
                                });
                    }
                }
            }
        }
    }

    // 只通知第一个新加入的用户
    private void notifyUserJoined(ArrayList<CCUser> oldUsers) {
        if (mRoomContext != null && mRoomContext.getOnLineUsers() != null) {
            if (oldUsers != null && oldUsers.size() > 0) {
                for (CCUser onLineUser : mRoomContext.getOnLineUsers()) {
                    if (!oldUsers.contains(onLineUser)) {
                        if (userRoomStatusListener != null) {
                            CCUserRoomStatus status = new CCUserRoomStatus();
                            status.setUserId(onLineUser.getUserId());
                            status.setUserName(onLineUser.getUserName());
                            userRoomStatusListener.OnJoinRoomUser(status);
                        }
                        return;
                    }
                }
            }
        }
    }

    // 只通知第一个退出的用户
    private void notifyUserExited(ArrayList<CCUser> oldUsers) {
        if (mRoomContext != null && mRoomContext.getOnLineUsers() != null) {
            if (oldUsers != null && oldUsers.size() > 0) {
                for (CCUser user : oldUsers) {
                    if (!mRoomContext.getOnLineUsers().contains(user)) {
                        if (userRoomStatusListener != null) {
                            CCUserRoomStatus status = new CCUserRoomStatus();
                            status.setUserId(user.getUserId());
                            status.setUserName(user.getUserName());
                            userRoomStatusListener.OnExitRoomUser(status);
                        }
                        return;
                    }
                }
            }
        }
    }

    private int speakStatus = 0;

    public int getSpeakStatus() {
        return speakStatus;
    }

    @Override
    protected void QueueMaiListener(String queue) {
        try {
            if (mRoomContext != null) {
                if (mRoomContext.getOnLineUsers() != null) {
                    queueTimestamp = ParseUtil.parseTimestamp(queue);
                    ArrayList<CCUser> onLineUsers = ParseUtil.parseOnLineUsers(queue,
                            mRoomContext.getOnLineUsers());
                    // The parsed list replaces the stored list before listeners run, so
                    // barLeyListener sees the updated users.
                    mRoomContext.setOnLineUsers(onLineUsers);
                    if (barLeyListener != null) {
                        barLeyListener.onQueueMai(queue);
                    }
                    for (CCUser user : onLineUsers) {
                        // A hand-up is reported only in lianmai mode 1, and only on the change
                        // from status 0 to status 1, so a repeated queue message with status 1
                        // reports nothing.
                        if (interactBean != null && interactBean.getLianmaiMode() == LIANMAI_MODE_NAMED) {
                            if (user.getLianmaiStatusPre() == LIANMAI_STATUS_IDLE
                                    && user.getLianmaiStatus() == LIANMAI_STATUS_IN_MAI && userHandListener != null) {
                                userHandListener.UserHand(user);
                            }
                        }
                        // speakStatus follows the role-4 user. If more than one role-4 user is
                        // listed, the last one in the list wins.
                        if (user.getUserRole() == ASSISTANT) {
                            if (user.getLianmaiStatus() == LIANMAI_STATUS_IDLE) {
                                speakStatus = 0;
                            } else {
                                speakStatus = 1;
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
    protected void StartRollCallListener(String startroll) {
        try {
            namedInfo = ParseUtil.parseNamedInfo(startroll);
            // Only role 1 is told that a roll call has started, along with its duration.
            if (role == TALKER) {
                if (receiveNamedListener != null) {
                    receiveNamedListener.onReceived(namedInfo.getDuration());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void RollCallListListener(String rollcall) {
        try {
            // A new roll call result starts a fresh round, so earlier answers are forgotten.
            answeredUserIds.clear();
            NamedResult namedResult = ParseUtil.parseNamedResult(rollcall);
            if ((role == PRESENTER || role == ASSISTANT && mRollCallListListener != null)
                    && startNamedListener != null) {
                startNamedListener.onStartNamedResult(namedResult.isAllow(),
                        namedResult.getNamedids());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void AnswerRollCallListener(String answerroll) {
        try {
            String userid = ParseUtil.parseUserId(answerroll);
            // Duplicate answers from one user are ignored. The listener receives the list before
            // the current user is added to it.
            if (!answeredUserIds.contains(userid)) {
                if (answerNamedListener != null) {
                    answerNamedListener.onAnswered(userid, answeredUserIds);
                }
                answeredUserIds.add(userid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void PageChangeListener(String pagechange) {
        if (docViewListener != null) {
            docViewListener.onImageView(pagechange);
        }
    }

    @Override
    protected void PPtAnimationListener(String pagechange) {
        if (docViewListener != null) {
            docViewListener.onWebView(pagechange);
        }
    }

    @Override
    protected void drawlistenerlistener(String drawjson) {
        if (docViewListener != null) {
            docViewListener.onDrawData(drawjson);
        }
    }

    @Override
    protected void KickOutListener(String kick) {
        if (barLeyListener != null) {
            barLeyListener.onKickOut(kick);
        }
        // After a kick the flag stops RoomContextListener from reconnecting. It is set after the
        // listener runs.
        kickedOut = true;
    }

    @Override
    protected void usersettinglistener(String usersettingjson) {
        try {
            UserSettingResult userSettingResult = ParseUtil.parseUserSetting(usersettingjson);
            if (barLeyListener != null) {
                barLeyListener.switchSetting(userSettingResult);
            }
            // 同步本地的用户设置
            if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
                boolean chatBefore = interactBean.getUserSetting().isAllowChat();
                boolean drawBefore = interactBean.getUserSetting().isAllowDraw();

                interactBean.setUserSetting(userSettingResult.getUserSetting());
                // A reset replaces the whole user setting, but chat and draw keep their earlier
                // local values. The reset branch below then applies only audio and video.
                if (userSettingResult.getChanged().equals("reset")) {
                    interactBean.getUserSetting().setAllowChat(chatBefore);
                    interactBean.getUserSetting().setAllowDraw(drawBefore);
                }
            }

            switch (userSettingResult.getChanged()) {
                case "reset":
                    applyAudioSetting(userSettingResult, true);
                    applyVideoSetting(userSettingResult, true);
                    break;

                case "allow_audio":
                    applyAudioSetting(userSettingResult, false);
                    break;
                case "allow_video":
                    applyVideoSetting(userSettingResult, false);
                    break;
                case "hand_up":
                    if (barLeyListener != null) {
                        barLeyListener.onHandup(userSettingResult.getUserId(),
                                userSettingResult.getUserSetting().isHandUp());
                    }
                    break;
                case "allow_chat":
                    if (chatManagerListener != null) {
                        chatManagerListener.onGagOne(userSettingResult.getUserId(),
                                userSettingResult.getUserSetting().isAllowChat());
                    }
                    break;
                case "allow_assistant":
                    // The flag is stored even while double-teacher mode is on. Only the listener
                    // call is suppressed in that mode.
                    assistantEnabled =
                            userSettingResult.getUserSetting().isSetupTeacher();
                    if (operationDocListener != null && !doubleTeacherOn) {
                        operationDocListener.onSetTeacherStatus(
                                userSettingResult.getUserId(),
                                userSettingResult.getUserSetting().isSetupTeacher());
                    }
                    break;
                case "allow_draw":
                    // The same rule applies here: drawAllowed always follows the update, and
                    // onAuth is skipped while doubleTeacherOn is set.
                    drawAllowed =
                            userSettingResult.getUserSetting().isAllowDraw();

                    if (operationDocListener != null && !doubleTeacherOn) {
                        operationDocListener.onAuth(userSettingResult.getUserId(),
                                userSettingResult.getUserSetting().isAllowDraw());
                    }

                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyAudioSetting(UserSettingResult userSettingResult,
                                   boolean isReset) {
        if (interactBean.getUserId().equals(userSettingResult.getUserId())) {

            // A set audioToggled flag swallows exactly one own allow_audio update and is then
            // cleared. In that case the local stream is left as it is and mediaListener is not
            // told either.
            if (audioToggled) {
                audioToggled = false;
                return;
            }
            if (useRtcEngine) {
                if (workerThread != null) {
                    if (userSettingResult.getUserSetting().isAllowAudio()) {
                        workerThread.getRtcEngine().muteLocalAudioStream(false);
                    } else {
                        workerThread.getRtcEngine().muteLocalAudioStream(true);
                    }
                }
            } else {
                if (cameraStream != null) {
                    if (userSettingResult.getUserSetting().isAllowAudio()) {
                        cameraStream.enableAudio();
                    } else {
                        cameraStream.disableAudio();
                    }
                }
            }
        }

        if (mediaListener != null) {
            mediaListener.onAudio(userSettingResult.getUserId(), userSettingResult
                    .getUserSetting().isAllowAudio(), isReset);
        }
    }

    private void applyVideoSetting(UserSettingResult userSettingResult,
                                   boolean isReset) {
        if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
            // This works like audioToggled. A set videoToggled flag skips one own video update,
            // including the mediaListener call, and is then cleared.
            if (videoToggled) {
                videoToggled = false;
                return;
            }
            if (useRtcEngine) {
                if (workerThread != null) {
                    if (userSettingResult.getUserSetting().isAllowVideo()) {
                        workerThread.getRtcEngine().muteLocalVideoStream(false);
                    } else {
                        workerThread.getRtcEngine().muteLocalVideoStream(true);
                    }
                }
            } else {
                if (cameraStream != null) {
                    if (userSettingResult.getUserSetting().isAllowVideo()) {
                        cameraStream.enableVideo();
                    } else {
                        cameraStream.disableVideo();
                    }
                }
            }
        }

        if (mediaListener != null) {
            mediaListener.onVideo(userSettingResult.getUserId(), userSettingResult
                    .getUserSetting().isAllowVideo(), isReset);
        }
    }

    @Override
    protected void teatcherdownlistener() {
        if (teacherDownListener != null) {
            teacherDownListener.onTeacherDown();// 老师下麦
        }
    }

    @Override
    protected void roomtimerlistener(String roomtimerjson) {
        try {
            long[] times = ParseUtil.parseRoomTimer(roomtimerjson);
            if (roomTimerListener != null) {
                // A negative second value means the timer has stopped. Otherwise both values are
                // passed on unchanged.
                if (times[1] < 0) {
                    roomTimerListener.onStop();
                } else {
                    roomTimerListener.onTimer(times[0], times[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void startanswerlistener(String startanswers) {
        try {
            Vote vote = ParseUtil.parseVote(startanswers);
            if (rollCallListener != null) {
                rollCallListener.onStart(vote);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void stopanswerlister(String stopanswers) {
        try {
            String voteid = ParseUtil.parseVoteId(stopanswers);
            if (rollCallListener != null) {
                rollCallListener.onStop(voteid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void answerresultlistener(String answerresult) {
        try {
            VoteResult voteResult = ParseUtil.parseVoteResult(answerresult);
            if (rollCallListener != null) {
                rollCallListener.onResult(voteResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void locklistener(String locklistener) {
        try {
            JSONObject lock = ParseUtil.parseLockData(locklistener);
            // Parse errors, including a missing id or lock key, are dropped silently with no
            // callback.
            String userid = lock.getString("id");
            boolean isLock = lock.getBoolean("lock");
            if (lockListener != null) {
                lockListener.onLock(userid, isLock);
            }
            // This assumes interactBean and mRoomContext are set. The lock flag is mirrored on the
            // local bean and on every matching online user.
            if (interactBean.getUserId().equals(userid)) {
                interactBean.setLock(isLock);
            }
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                if (user.getUserId().equals(userid)) {
                    user.setLock(isLock);
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    protected void devicefaillistener(String devicefaillistener) {
        try {
            // Both userid and name must be present, or no error is reported.
            JSONObject obj = new JSONObject(devicefaillistener);
            if (publishErrorListener != null) {
                publishErrorListener.onError(obj.getString("userid"),
                        obj.getString("name"));
            }
        } catch (JSONException e) {
        }

    }
    private OnDoubleTeacherIsDrawListener doubleTeacherDrawListener; // 双师画笔
    private OnDoubleTeacherSpeakDown doubleTeacherSpeakDownListener;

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
                    RoomContext roomContext = mRoomContext;
                    if (roomContext != null && roomContext.getOnLineUsers() != null && isRoomLive()) {
                        for (CCUser user : roomContext.getOnLineUsers()) {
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
                    roomContext = mRoomContext;
                    if (roomContext != null && roomContext.getOnLineUsers() != null && isRoomLive()) {
                        for (CCUser user : roomContext.getOnLineUsers()) {
                            // only users with role 0 take part in flower rewards
                            if (user.getUserRole() == PRESENTER) {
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
                    roomContext = mRoomContext;
                    if (roomContext != null) {
                        // Unlike cup and flower, this loop doesn't stop at the first match. Every
                        // online user with that id is updated, and customCallback fires once per
                        // match.
                        for (CCUser user : roomContext.getOnLineUsers()) {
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
                    JSONObject videoControl = new JSONObject();
                    videoControl.put("type", object.getString("type"));
                    videoControl.put("streamid", object.getString("streamid"));
                    if (mRoomContext != null && mRoomContext.getOnLineUsers() != null) {
                        for (CCUser user : mRoomContext.getOnLineUsers()) {
                            // Only the first online user whose stream id matches gets the control
                            // event. If nobody matches, the event is dropped.
                            if (user.getStreamId().equals(videoControl.getString("streamid"))) {
                                if (videoControlListener != null) {
                                    videoControlListener.OnVideoControl(user.getUserId(), videoControl.getString("type"));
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
                    JSONObject dataObject = object.getJSONObject("data");
                    String streamId = null;
                    String userId = null;
                    String streamIdObj = "streamid";
                    if (!dataObject.isNull(streamIdObj)) {
                        streamId = dataObject.getString(streamIdObj);
                    }
                    String userIdObj = "userid";
                    if (!dataObject.isNull(userIdObj)) {
                        userId = dataObject.getString(userIdObj);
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
        conferenceClient.mix(localStream, null, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                notifySuccess(callBack, result);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
                reportError(ErrorConfig.CCErrorCode_MixError);
            }
        });
    }


    public void unmix(final CCAtlasCallBack<Void> callBack) {
        if (localStream == null) {
            return;
        }
        conferenceClient.unmix(localStream, null, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                notifySuccess(callBack, result);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
                reportError(ErrorConfig.CCErrorCode_UnMixError);
            }
        });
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
        if (stream.getStreamType() == CCStream.LOCAL) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "stream type is wrong");
            }
            return;
        }
        conferenceClient.getRegion((RemoteStream) stream.getStream(), null, new ActionCallback<String>() {
            @Override
            public void onSuccess(final String region) {
                notifySuccess(callBack, region);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
            }
        });
    }


    // ==================== mcu ====================

    public void addExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_PARAM, "serverUrl is wrong");
            }
            return;
        }
        conferenceClient.addExternalOutput(serverUrl, new ActionCallback<ExternalOutputAck>() {
            @Override
            public void onSuccess(ExternalOutputAck result) {
                notifySuccess(callBack, null);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
                reportError(ErrorConfig.CCErrorCode_AddExternalOutputError);
            }
        });
    }


    /**
     * This uses the same serverUrl rule as addExternalOutput.
     */
    public void updateExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_PARAM, "serverUrl is wrong");
            }
            return;
        }
        conferenceClient.updateExternalOutput(serverUrl, new ActionCallback<ExternalOutputAck>() {
            @Override
            public void onSuccess(ExternalOutputAck result) {
                notifySuccess(callBack, null);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
            }
        });
    }


    /**
     * This uses the same serverUrl rule as addExternalOutput.
     */
    public void removeExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_PARAM, "serverUrl is wrong");
            }
            return;
        }
        conferenceClient.removeExternalOutput(serverUrl, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                notifySuccess(callBack, null);
            }

            @Override
            public void onFailure(IcsError e) {
                notifyFailure(ErrorConfig.ERR_ATLAS, e.errorMessage, callBack);
                reportError(ErrorConfig.CCErrorCode_RemoveExternalOutputError);
            }
        });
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
        if (stream.getStreamType() == CCStream.LOCAL) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "stream type is wrong");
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
                            notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
                        }
                    });
                }
            }

        } else {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "操作失败");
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
        if (stream.getStreamType() == CCStream.LOCAL) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "stream type is wrong");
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
                            notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
                        }
                    });
                }
            }
        }else {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "操作失败");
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
        if (stream.getStreamType() == CCStream.LOCAL) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "stream type is wrong");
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
                            notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
                        }
                    });
                }
            }

        }else {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "操作失败");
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
        if (stream.getStreamType() == CCStream.LOCAL) {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "stream type is wrong");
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
                            notifyFailure(ErrorConfig.ERR_ATLAS, error.errorMessage, callBack);
                        }
                    });
                }
            }
        }else {
            if (callBack != null) {
                callBack.onFailure(ErrorConfig.ERR_STREAM, "操作失败");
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




    /**
     * Needs mainHandler to be set first; tasks run on that handler's looper.
     */
    private void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }


    private boolean isDestroyed = false;




    public void setOnAtlasServerListener(CCAtlasClient.OnAtlasServerListener atlasServer) {
        this.atlasServerListener = atlasServer;
    }

    public void setOnPublishStreamErrListener(CCAtlasClient.OnPublishStreamErrListener listener) {
        this.publishStreamErrListener = listener;
    }

    public void setOnBarLeyClientObserver(CCAtlasClient.OnBarLeyClientObserver onBarLeyClientObserver) {
        this.barLeyClientObserver = onBarLeyClientObserver;
    }




    /**
     * Every subscription whose stream id matches and whose subscription is set is queried, so
     * duplicate entries fire the callback more than once. When nothing matches or getStats fails,
     * callBack is never called.
     */
    public void getConnectionSubStats(@NonNull com.bokecc.sskt.base.bean.CCStream stream, CCAtlasCallBack<ConnectionStatsWrapper> callBack) {
        if (this.subscriptions.size() > 0) {

            for(int j = 0; j < this.subscriptions.size(); ++j) {
                if (this.subscriptions.get(j).getStream().getStreamId().equals(stream.getStreamId()) && this.subscriptions.get(j).getSubscription() != null) {
                    this.subscriptions.get(j).getSubscription().getStats(new ActionCallback<RTCStatsReport>() {
                        public void onStatsReport(RTCStatsReport result) {
                            ConnectionStatsWrapper connectionStatsWrapper = new ConnectionStatsWrapper(result, false);
                            CCAtlasClient.this.notifySuccess(callBack, connectionStatsWrapper);
                        }

                        // Success and report both go through onStatsReport so the result is
                        // wrapped the same way.
                        public void onSuccess(RTCStatsReport result) {
                            this.onStatsReport(result);
                        }

                        public void onFailure(IcsError error) {
                        }
                    });
                }
            }
        }

    }



    public void getLiveStatus(final CCAtlasCallBack<CCStartBean> callBack) {
        EasyCall call = this.apiClient.getLiveStat(this.interactBean.getRoom().getRoomId(), new EasyCallback() {
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    JSONObject resData = ParseUtil.getJsonObj(response.string());
                    CCStartBean data = new CCStartBean();
                    // getBoolean throws when "started" is missing or not boolean, which ends in
                    // failure code 257. optString gives "" for a missing liveid.
                    data.setStart(resData.getBoolean("started"));
                    data.setLiveId(resData.optString("liveid"));

                    CCAtlasClient.this.notifySuccess(callBack, data);
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: getLiveStatus: " + response.string());

                } catch (Exception e) {
                    // Code 257 marks a response that could not be read; 260 marks a failed
                    // request.
                    CCAtlasClient.this.notifyFailure(257, e.getMessage(), callBack);
                }

            }

            public void onFailure(EasyCall call, Throwable t) {
                CCAtlasClient.this.notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: getLiveStatus: " + t.getMessage());

            }
        });
        // Kept so cancelAllRequest can cancel it.
        this.pendingCalls.add(call);
    }

    public void startLive(int isRecord, final CCAtlasCallBack<Void> callBack) {
        EasyCall call = this.apiClient.startLive(this.interactBean.getRoom().getRoomId(), this.roomToken, isRecord, new EasyCallback() {
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();

                try {
                    // Set before the response is parsed, so the status is 1 even when parsing
                    // later fails.
                    CCAtlasClient.this.roomLiveStatus = 1;
                    JSONObject resData = ParseUtil.getJsonObj(result);
                    // A null or absent liveId keeps the live id already stored in interactBean.
                    if (!resData.isNull("liveId")) {
                        CCAtlasClient.this.interactBean.setLiveId(resData.optString("liveId"));
                    }

                    CCAtlasClient.this.interactBean.setLiveId(CCAtlasClient.this.interactBean.getLiveId());
                    // isBreakout is true only between a successful startLive and the next
                    // successful stopLive.
                    CCAtlasClient.this.isBreakout = true;
                    CCAtlasClient.this.notifySuccess(callBack, null);

                    // Only presenter and assistant roles report publish info. The report carries
                    // videoResolution, which defaults to 640x480.
                    if (CCAtlasClient.this.interactBean.getUserRole().equals("presenter") || CCAtlasClient.this.interactBean.getUserRole().equals("assistant")) {
                        CCAtlasClient.this.chatRoomClient.uploadBaseInfo(CCAtlasClient.this.interactBean.getRoom().getRoomId(), CCAtlasClient.this.interactBean.getUserId(), CCAtlasClient.this.interactBean.getLiveId(), CCAtlasClient.this.interactBean.getIsp(), CCAtlasClient.this.videoResolution, CCAtlasClient.this.interactBean.getPresenterBitrate() + "", SysUtils.getSystemInfo(), CCAtlasClient.this.interactBean.getChatURL(), true, SysUtils.checkAudioPermission(CCAtlasClient.this.appContext), CCAtlasClient.this.interactBean.getLiveToken(), SysUtils.getVerName(CCAtlasClient.this.appContext), CCAtlasClient.this.interactBean.getUserRole(), CCAtlasClient.this.defaultCallback);
                    }

                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: startLive: " + response.string());

                } catch (Exception e) {
                    // startLive uses 260 for both parse and request failures.
                    CCAtlasClient.this.notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            public void onFailure(EasyCall call, Throwable t) {
                CCAtlasClient.this.notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: startLive: " + t.getMessage());

            }
        });
        this.pendingCalls.add(call);
    }

    public void stopLive(final CCAtlasCallBack<Void> callBack) {
        EasyCall call = this.apiClient.stopLive(this.interactBean.getRoom().getRoomId(), this.roomToken, new EasyCallback() {
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();

                try {
                    // Set before parsing, so the status is 0 even when the body cannot be parsed.
                    CCAtlasClient.this.roomLiveStatus = 0;
                    ParseUtil.getJsonObj(result);
                    CCAtlasClient.this.isBreakout = false;
                    CCAtlasClient.this.notifySuccess(callBack, null);
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: stopLive: " + response.string());

                    // Only role 0 in an RTC engine room (the CDN push) removes the publish URL.
                    if (CCAtlasClient.this.role == PRESENTER && CCAtlasClient.this.useRtcEngine) {
                        CCAtlasClient.this.removePublishUrl();
                    }

                } catch (Exception e) {
                    CCAtlasClient.this.notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }

            }

            public void onFailure(EasyCall call, Throwable t) {
                CCAtlasClient.this.notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: stopLive: " + t.getMessage());

            }
        });
        this.pendingCalls.add(call);
    }

    /**
     * Only calls reporting isExecuted() are cancelled, but the list is cleared either way. Calls
     * not yet executed are dropped from tracking without cancel().
     */
    public void cancelAllRequest() {
        Iterator iterator = this.pendingCalls.iterator();

        while(iterator.hasNext()) {
            EasyCall pendingCall = (EasyCall)iterator.next();
            if (pendingCall.isExecuted()) {
                pendingCall.cancel();
            }
        }

        this.pendingCalls.clear();
    }

    /**
     * Observer that owns stream teardown on disconnect. Unlike ConferenceObserver, it honours
     * useRtcEngine and isDestroyed and clears cached and subscribed streams.
     */
    private final class PrimaryConferenceObserver implements ConferenceClient.ConferenceClientObserver {

        public void onStreamAdded(RemoteStream remoteStream) {
          // With the RTC engine in use, remote streams from this conference are not tracked at
          // all.
          if(useRtcEngine)return;

            // Streams without attributes are skipped, because addRemoteStream reads userid, video,
            // audio and name from them.
            if (remoteStream.getAttributes() == null)
                return;

            CollectCrashToFile.getInstance().writeTxtToFile("CCStreamStatus.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onStreamAdded: " + remoteStream.id());


            CCAtlasClient.this.addRemoteStream(remoteStream);
        }

        public void onParticipantJoined(Participant participant) {

           participant.addObserver(new Participant.ParticipantObserver() {
               @Override
               public void onLeft() {
                   Log.i(TAG, "dev--->onParticipantJoined: ");
               }
           });


        }

        public void onMessageReceived(String s, String s1, String s2) {
        }

        public void onServerDisconnected() {
            CollectCrashToFile.getInstance().writeTxtToFile("CCServer.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onServerDisconnected: ");

            // Nothing is cleaned up once the client is destroyed or when the RTC engine path is in
            // use; only the log line above is written.
            if (!CCAtlasClient.this.useRtcEngine && !CCAtlasClient.this.isDestroyed) {

                if (CCAtlasClient.this.autoSubscribe) {
                    if (CCAtlasClient.this.barLeyClientObserver != null) {
                        CCAtlasClient.this.barLeyClientObserver.onServerDisconnected();
                    }

                    CCAtlasClient.this.reportError(ErrorConfig.CCErrorCode_ServerDisconnected);
                }

                // Empties cachedStreams one entry at a time so the observer hears onStreamRemoved
                // for each stream before it leaves the list. On a CopyOnWriteArrayList each remove
                // copies the backing array.
                for(int i = 0; i < CCAtlasClient.this.cachedStreams.size(); ++i) {
                    if (CCAtlasClient.this.barLeyClientObserver != null) {
                        CCAtlasClient.this.barLeyClientObserver.onStreamRemoved(CCAtlasClient.this.cachedStreams.get(i));
                    }

                    CCAtlasClient.this.cachedStreams.remove(i);
                    // the next stream has moved into slot i
                    --i;
                }

                // subscribedStreams is cleared only when a server listener is registered; without
                // one, the entries survive the disconnect.
                if (CCAtlasClient.this.atlasServerListener != null) {
                    CCAtlasClient.this.subscribedStreams.clear();
                    CCAtlasClient.this.atlasServerListener.onAtlasServerDisconnected();
                }
            }

        }
    }

    /**
     * Secondary observer. On disconnect it only reports the error when autoSubscribe is on and
     * leaves all stream lists untouched.
     */
    private final class ConferenceObserver implements ConferenceClient.ConferenceClientObserver {

        public void onStreamAdded(RemoteStream remoteStream) {

            if (remoteStream.getAttributes() == null)
                return;
            CollectCrashToFile.getInstance().writeTxtToFile("CCStreamStatus.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onStreamAdded: " + remoteStream.id());

            CCAtlasClient.this.addRemoteStream(remoteStream);
        }

        public void onParticipantJoined(Participant participant) {

            Log.i(TAG, "dev--->onParticipantJoined: CCOtherObserver");
        }

        public void onMessageReceived(String s, String s1, String s2) {
        }

        public void onServerDisconnected() {
            CollectCrashToFile.getInstance().writeTxtToFile("CCServer.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onServerDisconnected: ");

            if (CCAtlasClient.this.autoSubscribe) {
                if (CCAtlasClient.this.barLeyClientObserver != null) {
                    CCAtlasClient.this.barLeyClientObserver.onServerDisconnected();
                }

                CCAtlasClient.this.reportError(ErrorConfig.CCErrorCode_ServerDisconnected);
            }

        }
    }

    /**
     * Only registers an end observer; nothing is stored when the stream is added. When the stream
     * ends, it leaves the remote and cached lists, and a new CCStream is built, appended to
     * pendingStreams, and sent to barLeyClientObserver when autoSubscribe is on, otherwise to
     * mClientObserver wrapped in a SubscribeRemoteStream.
     */
    private void registerRemoteStream(com.intel.webrtc.base.RemoteStream remoteStream) {
        remoteStream.addObserver(new com.intel.webrtc.base.RemoteStream.StreamObserver() {
            public void onEnded() {

                if (remoteStream.getAttributes() == null)
                    return;

                CollectCrashToFile.getInstance().writeTxtToFile("CCStreamStatus.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onStreamRemoved: " + remoteStream.id());

                CCStream ccRemoteStream = new CCStream();
                String userid = remoteStream.getAttributes().get("userid");
                ccRemoteStream.setUserid(userid);
                ccRemoteStream.setStream(remoteStream);
                // Marks the stream as our own only while a local stream exists and its userid
                // equals this user's id.
                boolean isLocal = CCAtlasClient.this.localStream != null && ccRemoteStream.getUserid().equals(CCAtlasClient.this.interactBean.getUserId());
                ccRemoteStream.setRemoteIsLocal(isLocal);
                ccRemoteStream.setAttributes(remoteStream.getAttributes());
                boolean hasVideo;
                boolean hasAudio;
                if (remoteStream.getStreamSourceInfo().videoSourceInfo != null) {
                    // Screen-cast streams get fixed flags (video on, audio off, no improve) and
                    // ignore the stream attributes. They also tell the server the screen stream
                    // was removed, with the current bitrates.
                    if (!remoteStream.getStreamSourceInfo().videoSourceInfo.type.equals("screen-cast")) {
                        // Boolean.valueOf(String) gives true only for "true" in any case; a
                        // missing attribute gives false.
                        hasVideo = Boolean.valueOf(remoteStream.getAttributes().get("video"));
                        hasAudio = Boolean.valueOf(remoteStream.getAttributes().get("audio"));
                        ccRemoteStream.setHasVideo(hasVideo);
                        ccRemoteStream.setHasAudio(hasAudio);
                        ccRemoteStream.setScreenStream(false);

                        try {
                            // A failure reading the attribute leaves the flag unset instead of
                            // failing the whole removal.
                            boolean hasImprove = Boolean.valueOf(remoteStream.getAttributes().get("improve"));
                            ccRemoteStream.setHasImprove(hasImprove);
                        } catch (Exception e) {
                        }

                        String userName;
                        try {
                            userName = remoteStream.getAttributes().get("name");
                            ccRemoteStream.setUserName(userName);
                        } catch (Exception e) {
                        }
                    } else {
                        ccRemoteStream.setHasVideo(true);
                        ccRemoteStream.setHasAudio(false);
                        ccRemoteStream.setScreenStream(true);
                        ccRemoteStream.setHasImprove(false);
                        CCAtlasClient.this.apiClient.removeStreamWithSourceType(CCAtlasClient.this.interactBean.getRoom().getRoomId(), ccRemoteStream.getUserid(), ccRemoteStream.getStreamId(), CCAtlasClient.this.videoBitrate, CCAtlasClient.this.audioBitrate, System.currentTimeMillis(), null);
                    }
                } else {
                    hasVideo = Boolean.valueOf(remoteStream.getAttributes().get("video"));
                    hasAudio = Boolean.valueOf(remoteStream.getAttributes().get("audio"));
                    ccRemoteStream.setHasVideo(hasVideo);
                    ccRemoteStream.setHasAudio(hasAudio);
                    ccRemoteStream.setScreenStream(false);

                    try {
                        boolean hasImprove = Boolean.valueOf(remoteStream.getAttributes().get("improve"));
                        ccRemoteStream.setHasImprove(hasImprove);
                    } catch (Exception e) {
                    }

                    try {
                        String userName = remoteStream.getAttributes().get("name");
                        ccRemoteStream.setUserName(userName);
                    } catch (Exception e) {
                    }
                }

                // The stream listed when it was added leaves the remote and cached lists.
                for (com.bokecc.sskt.base.bean.CCStream stream : CCAtlasClient.this.mAllRemoteStreams) {
                    if (stream.getStream() == remoteStream) CCAtlasClient.this.mAllRemoteStreams.remove(stream);
                }
                for (com.bokecc.sskt.base.bean.CCStream stream : CCAtlasClient.this.cachedStreams) {
                    if (stream.getStream() == remoteStream) CCAtlasClient.this.cachedStreams.remove(stream);
                }
                CCAtlasClient.this.pendingStreams.add(ccRemoteStream);
                if (CCAtlasClient.this.autoSubscribe) {
                    if (CCAtlasClient.this.barLeyClientObserver != null) {
                        CCAtlasClient.this.barLeyClientObserver.onStreamRemoved(ccRemoteStream);
                    }
                } else {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(ccRemoteStream);
                    if (CCAtlasClient.this.mClientObserver != null) {
                        CCAtlasClient.this.mClientObserver.onStreamRemoved(subscribeRemoteStream);
                    }
                }
            }

            public void onUpdated() {
            }
        });
    }

    private final class MqttCallbackHandler implements MqttCallbackExtended {

        public void connectComplete(boolean reconnect, String serverURI) {
        }

        public void connectionLost(Throwable cause) {
        }

        public void messageArrived(String topic, MqttMessage message) throws Exception {
            try {
                JSONObject data = new JSONObject(new String(message.getPayload()));
                // The "type" key is read before "action" is checked, so an avMedia message without
                // "type" throws and is dropped. Messages whose type is neither list_sync nor
                // doc_sync fall through to the "action" lookup, which throws when "action" is
                // absent.
                if (data.getString("type").equals("list_sync")) {
                    JSONObject dataObject = data.getJSONObject("data");
                    long timestamp = dataObject.getLong("timestamp");
                    if (CCAtlasClient.this.userSyncListener != null) {
                        CCAtlasClient.this.userSyncListener.OnUserSyncMessageReceived(timestamp);
                    }
                } else if (data.getString("type").equals("doc_sync")) {
                    JSONObject dataObject = data.getJSONObject("data");
                    if (CCAtlasClient.this.docSyncListener != null) {
                        CCAtlasClient.this.docSyncListener.OnDocSyncMessageReceived(dataObject.toString());
                    }
                } else if (data.getString("action").equals("avMedia")) {
                    JSONObject dataObject = data.getJSONObject("data");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("timeId", dataObject.getString("id"));
                    jsonObject.put("type", dataObject.getString("type"));
                    jsonObject.put("handler", dataObject.getString("handler"));
                    // A JSON null "msg" reaches here as the string "null", because org.json's
                    // getString turns JSONObject.NULL into that text. Both the missing case and
                    // that case then call put with null, which in org.json removes the key, so the
                    // listener gets an object with no "msg" entry.
                    if (!dataObject.has("msg")) {
                        jsonObject.put("msg", null);
                    } else {
                        String mediaMsg = dataObject.getString("msg");
                        if (mediaMsg.equals("null")) {
                            jsonObject.put("msg", null);
                        } else {
                            // Any other "msg" must be a JSON object; a plain string or number
                            // throws JSONException here and the listener is not called.
                            jsonObject.put("msg", dataObject.getJSONObject("msg"));
                        }
                    }

                    if (CCAtlasClient.this.interludeMediaListener != null) {
                        CCAtlasClient.this.interludeMediaListener.onInterlude(jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The payload is parsed again in its own try, so a JSONException in the block above
            // does not stop this check.
            try {
                JSONObject data = new JSONObject(new String(message.getPayload()));
                if (data.getString("type").equals("publish_sync")) {
                    JSONObject dataObject = data.getJSONObject("data");
                    int status = dataObject.getInt("status");
                    String streamid = dataObject.getString("streamid");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /**
     * Only prints a stack trace and never throws, so callers go on running even when the SDK was
     * not initialised.
     */
    private void checkSdkInitialized(){
        if(CCInteractSDK.getInstance() == null){
            try {
                throw new InitializeException("\u8bf7\u8c03\u7528CCInteractSDK.init()\u8fdb\u884c\u521d\u59cb\u5316\u64cd\u4f5c");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Brief 获取直播间是否已经开始直播
     */
    public boolean isRoomLive() {
        // The room is live only while roomLiveStatus equals 1.
        return roomLiveStatus == 1;
    }

    /**
     * @Brief 获取本地用户流id
     */
    public String getLocalStreamId() {
        // Gives an empty string while nothing is published.
        return publication == null ? "" : publication.id();
    }

    /**
     * @Brief 获取加入房间session
     */
    public CCInteractBean getInteractBean() {
        checkSdkInitialized();
        // The exception is thrown and caught at once, which only logs it; a null bean is still
        // returned.
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        return interactBean;
    }

    /**
     * @Brief 获取本地用户id
     */
    public String getUserIdInPusher() {
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        return interactBean.getUserId();
    }

    public String getRoomId() {
        checkSdkInitialized();
        // Before joining, the room id comes from auditRoomId.
        if (interactBean != null) {
            return interactBean.getRoom().getRoomId();
        }
        return auditRoomId;
    }

    public void setSubscribeRemoteStreams() {
        checkSdkInitialized();
        if (conferenceClient == null || conferenceClient.info() == null || conferenceClient.info().getRemoteStreams() == null) {
            conferenceClient.removeObserver(conferenceObserver);
            try {
                conferenceClient.leave();
            } catch (Exception e) {
                Log.i(TAG, "leave: " + e.getMessage());
            }
            isDestroyed = true;
            Timer timer = new Timer();
            // When the conference info or its remote stream list is unavailable, the client leaves
            // the conference, sets isDestroyed and retries after 500 ms. The retry fetches a fresh
            // region token first, so it runs on the Timer's own thread rather than the main
            // looper. It repeats for as long as the info stays unavailable and tokens keep
            // arriving; a failed token request ends the chain silently.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // one retry per timer: its thread ends here
                    timer.cancel();
                    if (interactBean != null) {
                        createTokenForRegion(interactBean.getAreaCode(), role, "1", new CCAtlasCallBack<String>() {
                            @Override
                            public void onSuccess(String token) {
                                isDestroyed = false;
                                setSubscribeRemoteStreams();
                            }

                            @Override
                            public void onFailure(int error_code, String message) {

                            }
                        });
                    }
                }
            }, 500);
        } else {
            Log.i(TAG, "getSubscribeRemoteStreams: " + conferenceClient.info().getRemoteStreams().size());
            for (int i = 0; i < conferenceClient.info().getRemoteStreams().size(); i++) {
                // Mixed streams are skipped; only individual streams are registered.
                if (!(conferenceClient.info().getRemoteStreams().get(i) instanceof RemoteMixedStream)) {
                    addRemoteStream((RemoteStream) conferenceClient.info().getRemoteStreams().get(i));
                }
            }
        }

        // 备份
        if (interactBean != null && interactBean.getOtherToken() != null && backupConferenceClient != null
                && backupConferenceClient.info() != null && backupConferenceClient.info().getRemoteStreams() != null) {
            Log.i(TAG, "getSubscribeRemoteStreams: " + backupConferenceClient.info().getRemoteStreams().size());
            for (int i = 0; i < backupConferenceClient.info().getRemoteStreams().size(); i++) {
                if (!(backupConferenceClient.info().getRemoteStreams().get(i) instanceof RemoteMixedStream)) {
                    addRemoteStream((RemoteStream) backupConferenceClient.info().getRemoteStreams().get(i));
                }
            }
        }

    }

    /**
     * Registers every stream first, even one without attributes. Only a stream with attributes
     * goes on to the lists and listeners.
     */
    private void addRemoteStream(RemoteStream remoteStream) {
        Log.i(TAG, "getSubscribeRemoteStreams: ");
        registerRemoteStream(remoteStream);
        if (remoteStream.getAttributes() == null)
            return;
        CCStream tempStream = new CCStream();
        String template = remoteStream.getAttributes().get("template");
        // The template attribute is optional; when it is absent, CCStream keeps its own default. A
        // non-numeric value makes parseInt throw NumberFormatException out of this method.
        if (template != null)
            tempStream.setTemplate(Integer.parseInt(template));
        tempStream.setUserid(remoteStream.getAttributes().get("userid"));
        tempStream.setStream(remoteStream);
        // 远端流是否是本地用户自己的流
        tempStream.setRemoteIsLocal(localStream!=null
                && tempStream.getUserid().equals(interactBean.getUserId()));
        tempStream.setAttributes(remoteStream.getAttributes());
        if (remoteStream.getStreamSourceInfo().videoSourceInfo != null) {
            // A screen-cast stream is marked video-only and returns early, so the template 8
            // handling below never applies to it.
            if (remoteStream.getStreamSourceInfo().videoSourceInfo.type.equals("screen-cast")) { // 桌面共享流
                LogUtil.i(TAG, "current RemoteStream is screen stream [ " + tempStream.getStreamId() + " ]");
                tempStream.setHasVideo(true);
                tempStream.setHasAudio(false);
                tempStream.setScreenStream(true);
                tempStream.setHasImprove(false);
                mAllRemoteStreams.add(tempStream);
                cachedStreams.add(tempStream);
                // With autoSubscribe on, only onStreamAdded is told. With it off, the same
                // SubscribeRemoteStream goes into both the notify list and the subscribable list,
                // and the listener is called.
                if (autoSubscribe) {
                    if (barLeyClientObserver != null)
                        barLeyClientObserver.onStreamAdded(tempStream);
                } else {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(tempStream);
                    subscribeRemoteStream.setUserRole(TALKER);
                    // A screen subscription uses the fixed id "isScreen" and role 1, not the
                    // publisher's userid attribute.
                    subscribeRemoteStream.setUserId("isScreen");
                    subscribeRemoteStream.setUserName("共享桌面");
                    subscribeRemoteStream.setAllowVideo(true);
                    subscribeRemoteStream.setAllowAudio(true);
                    mNotifyRemoteStreams.add(subscribeRemoteStream);
                    mSubableRemoteStreams.add(subscribeRemoteStream);
                    if (mClientObserver != null) {
                        LogUtil.i(TAG, "notify from atlas");
                        mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                    }
                }
                return;
            } else {
                // Boolean.valueOf on a String yields true only for "true", ignoring case; a
                // missing or different value counts as false.
                boolean hasVideo = Boolean.valueOf(remoteStream.getAttributes().get("video"));// 有无视频
                boolean hasAudio = Boolean.valueOf(remoteStream.getAttributes().get("audio"));// 有无音频
                tempStream.setHasVideo(hasVideo);
                tempStream.setHasAudio(hasAudio);
                tempStream.setScreenStream(false);
                try {
                    // A failure reading the attribute leaves the flag unset instead of failing
                    // the whole add.
                    boolean improve = Boolean.valueOf(remoteStream.getAttributes().get("improve"));
                    tempStream.setHasImprove(improve);
                } catch (Exception e) {

                }
                try {
                    String userName = remoteStream.getAttributes().get("name");
                    tempStream.setUserName(userName);
                } catch (Exception e) {

                }
            }
        }
        else { // 流属性
            boolean hasVideo = Boolean.valueOf(remoteStream.getAttributes().get("video"));// 有无视频
            boolean hasAudio = Boolean.valueOf(remoteStream.getAttributes().get("audio"));// 有无音频
            tempStream.setHasVideo(hasVideo);
            tempStream.setHasAudio(hasAudio);
            tempStream.setScreenStream(false);
            try {
                boolean improve = Boolean.valueOf(remoteStream.getAttributes().get("improve"));
                tempStream.setHasImprove(improve);
            } catch (Exception e) {

            }
            try {
                String userName = remoteStream.getAttributes().get("name");
                tempStream.setUserName(userName);
            } catch (Exception e) {

            }
        }

        mAllRemoteStreams.add(tempStream);
        cachedStreams.add(tempStream);
        if (autoSubscribe) {
            if (barLeyClientObserver != null) {
                barLeyClientObserver.onStreamAdded(tempStream);
            }
        } else {
            SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
            subscribeRemoteStream.setRemoteStream(tempStream);
            mNotifyRemoteStreams.add(subscribeRemoteStream);
            mSubableRemoteStreams.add(subscribeRemoteStream);
            if (mClientObserver != null) {
                mClientObserver.onStreamAllowSub(subscribeRemoteStream);
            }
        }
        // A template 8 stream gets a second SubscribeRemoteStream with role 0, added only to
        // mSubableRemoteStreams and not to mNotifyRemoteStreams. With autoSubscribe off, such a
        // stream appears twice in the subscribable list and onStreamAllowSub fires twice.
        if (tempStream.getTemplate() == 8) {
            SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
            subscribeRemoteStream.setRemoteStream(tempStream);
            subscribeRemoteStream.setUserRole(PRESENTER);
            subscribeRemoteStream.setUserId(tempStream.getUserid());
            // The label is the stream's own name only when the improve flag is set; otherwise a
            // fixed label is used.
            if(subscribeRemoteStream.getRemoteStream().getHasImprove())
                subscribeRemoteStream.setUserName(tempStream.getUserName());
            else
                subscribeRemoteStream.setUserName("主讲师");
            subscribeRemoteStream.setAllowVideo(tempStream.hasVideo());
            subscribeRemoteStream.setAllowAudio(tempStream.hasAudio());
            mSubableRemoteStreams.add(subscribeRemoteStream);
            if (mClientObserver != null) {
                LogUtil.i(TAG, "wdh------>notify from other atlas");
                mClientObserver.onStreamAllowSub(subscribeRemoteStream);
            }
        }
    }

    /**
     * This is the live list, not a copy; CopyOnWriteArrayList lets callers iterate while streams
     * are being added.
     */
    public CopyOnWriteArrayList<SubscribeRemoteStream> getSubscribeRemoteStreams() {
        checkSdkInitialized();
        return mSubableRemoteStreams;
    }


    /**
     * @Brief obtain userid in room
     */
    public String getUserId() {
        // Returns roomToken as stored.
        return roomToken;
    }

    public String getmSessionId(){
        return mSessionId;
    }


    /**
     * @Brief 获取直播时间
     */
    public String getLiveTime() {
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        return interactBean.getLiveTime();
    }

    @Nullable
    public ArrayList<CCUser> getUserList() {
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        if (mRoomContext == null)
            return null;
        else
            return mRoomContext.getOnLineUsers();
    }

    public int getMediaMode() {
        checkSdkInitialized();
        // Reports media mode 1 until a bean exists.
        if (interactBean == null)
            return MEDIA_MODE_BOTH;
        return interactBean.getMediaMode();
    }


    /**
     * Each remote stream is muted through the RTC engine or through its own stream object,
     * depending on useRtcEngine. In engine mode, streams whose user info is 0 are skipped. The
     * local audio is switched the same way.
     */
    public void setSubStreamAudio(boolean enable) {
        if (enable) {
            //开启音频
            for (int i = 0; i < mAllRemoteStreams.size(); i++) {
                if (useRtcEngine) {
                    if (workerThread != null && mAllRemoteStreams.get(i).getUserInfo() != 0) {
                        workerThread.getRtcEngine().muteRemoteAudioStream(mAllRemoteStreams.get(i).getUserInfo(), false);
                    }
                } else {
                    mAllRemoteStreams.get(i).enableAudio();
                }
            }
            if (useRtcEngine) {
                if (workerThread != null) {
                    workerThread.getRtcEngine().muteLocalAudioStream(false);
                }
            } else {
                if (cameraStream != null) {
                    cameraStream.enableAudio();
                }
            }
        } else {
            //关闭音频
            for (int i = 0; i < mAllRemoteStreams.size(); i++) {
                if (useRtcEngine) {
                    if (workerThread != null && mAllRemoteStreams.get(i).getUserInfo() != 0) {
                        workerThread.getRtcEngine().muteRemoteAudioStream(mAllRemoteStreams.get(i).getUserInfo(), true);
                    }
                } else {
                    mAllRemoteStreams.get(i).disableAudio();
                }
            }
            if (useRtcEngine) {
                if (workerThread != null) {
                    workerThread.getRtcEngine().muteLocalAudioStream(true);
                }
            } else {
                if (cameraStream != null) {
                    cameraStream.disableAudio();
                }
            }
        }
    }

    public boolean toggleVideo(boolean isEnable, @NonNull String userId) {
        // Role 0 may always toggle video. Role 4 may do so only when the media mode is not 0.
        if (role != PRESENTER
                && (role != ASSISTANT || getMediaMode() == MEDIA_MODE_AUDIO))
            return false;

        // false means a rejected role or a JSON build error. It does not confirm that the server
        // applied the setting.
        boolean toggle = true;
        try {
            setAllowVideo2(isEnable, userId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            toggle = false;
        }
        return toggle;
    }

    public void enableVideo(boolean isMyself) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteLocalVideoStream(false);
            }
        } else {
            if (cameraStream != null) {
                cameraStream.enableVideo();
            }
        }
        videoToggled = true;
        if (isMyself) {
            // Only for the local user: reports the media status, with 1 for video and 0 for audio,
            // and broadcasts allow_video for the own id. JSON errors are dropped.
            updateMediaStatus(true, 1);
            try {
                setAllowVideo2(true, interactBean.getUserId());
            } catch (JSONException e) {

            }
        }
    }

    public void disableVideo(boolean isMyself) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteLocalVideoStream(true);
            }
        } else {
            if (cameraStream != null) {
                cameraStream.disableVideo();
            }
        }
        videoToggled = true;
        if (isMyself) {
            updateMediaStatus(false, 1);
            try {
                setAllowVideo2(false, interactBean.getUserId());
            } catch (JSONException e) {

            }
        }
    }

    public boolean toggleAudio(boolean isEnable, @NonNull String userId) {
        // Unlike toggleVideo, role 4 may toggle audio in every media mode.
        if (role != PRESENTER && role != ASSISTANT)
            return false;

        boolean toggle = true;
        try {
            setAllowAudio2(isEnable, userId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            toggle = false;
        }
        return toggle;
    }

    public void enableAudio(boolean isMyself) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteLocalAudioStream(false);
            }
        } else {
            if (cameraStream != null) {
                cameraStream.enableAudio();
            }
        }
        audioToggled = true;
        if (isMyself) {
            // Only for the local user: reports audio status 0 and broadcasts allow_audio for the
            // own id. JSON errors are dropped.
            updateMediaStatus(true, 0);
            try {
                setAllowAudio2(true, interactBean.getUserId());
            } catch (JSONException e) {
            }
        }

    }

    public void disableAudio(boolean isMyself) {
        if (useRtcEngine) {
            if (workerThread != null) {
                workerThread.getRtcEngine().muteLocalAudioStream(true);
            }
        } else {
            if (cameraStream!=null) {
                cameraStream.disableAudio();
            }
        }
        audioToggled = true;
        if (isMyself) {
            updateMediaStatus(false, 0);
            try {
                setAllowAudio2(false, interactBean.getUserId());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Every user setting goes through updateUserSetting, with "changed" naming the field being
     * set.
     */
    private void setAllowAudio2(boolean allowAudio, String userId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_audio");
        updateUserSetting(data, allowAudio, userId);
    }


    private void setAllowVideo2(boolean allowVideo, String userId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_video");
        updateUserSetting(data, allowVideo, userId);
    }


    public void setTalkerAudio(int isPrivate) {
        if (interactBean == null) {
            return;
        }

        apiClient.updateRoom(interactBean.getUserId(), interactBean.getRoom().getRoomId(), isPrivate, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
            }
        });
    }

    /**
     * Requires role 0 or 4, a non-empty userId and a loaded online user list. The user is labelled
     * "talker" only if currently online; true means the update was sent, not that it was accepted.
     */
    public boolean AuthTeacherToTalker(boolean isAllow, String userId) {
        if (role != PRESENTER && role != ASSISTANT)
            return false;

        if (TextUtils.isEmpty(userId))
            return false;
        if (mRoomContext == null || mRoomContext.getOnLineUsers() == null)
            return false;
        String userRole = "audience";
        for (CCUser user : mRoomContext.getOnLineUsers()) {
            if (user.getUserId().equals(userId)) {
                userRole = "talker";
            }

        }
        try {
            setAllowAssistant(isAllow, userId, userRole);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private void setAllowAssistant(boolean allow, String userId, String userRole) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_assistant");
        data.put("role", userRole);
        updateUserSetting(data, allow, userId);
    }

    /**
     * Uses the same preconditions and role rule as AuthTeacherToTalker, but sends allow_draw.
     */
    public boolean switchAuthUserDraw(boolean isAllow,  String userId) {
        if (role != PRESENTER && role != ASSISTANT)
            return false;

        if (TextUtils.isEmpty(userId))
            return false;
        if (mRoomContext == null || mRoomContext.getOnLineUsers() == null)
            return false;
        String userRole = "audience";
        for (CCUser user : mRoomContext.getOnLineUsers()) {
            if (user.getUserId().equals(userId)) {
                userRole = "talker";
            }
        }
        try {
            setAllowDraw2(isAllow, userId, userRole);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private void setAllowDraw2(boolean allow, String userId, String userRole) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_draw");
        data.put("role", userRole);
        updateUserSetting(data, allow, userId);
    }

    public void handup(boolean handUp, String userId) throws JSONException{
        JSONObject handup = new JSONObject();
        handup.put("changed", "hand_up");
        updateUserSetting(handup, handUp, userId);
    }



    /**
     * Reflects only gags issued through this client's gagOne, not the server state.
     */
    public boolean isAuditorGag(String userId) {
        return cachedIds.contains(userId);
    }

    /**
     * Allowed only for roles 0 and 4. allow_chat is sent as the inverse of isGag. The user's role
     * is "talker" when the id is in the online list, otherwise "audience".
     */
    public boolean gagOne(boolean isGag, @NonNull String userId) {
        if (role != PRESENTER && role != ASSISTANT)
            return false;

        String userRole = "audience";
        try {
            if (mRoomContext == null || mRoomContext.getOnLineUsers() == null)
                return false;
            for (CCUser realUser : mRoomContext.getOnLineUsers()) {
                if (realUser.getUserId().equals(userId)) {
                    userRole = "talker";

                }
            }
            setAllowChat2(!isGag, userId, userRole);
            // The local cache changes only after the setting was sent without a JSONException.
            // Each gag adds another copy of the id, and each ungag removes one copy.
            if (isGag) {
                cachedIds.add(userId);
            } else {
                cachedIds.remove(userId);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }



    private void setAllowChat2(boolean allowChat, String userId, String userRole) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_chat");
        data.put("role", userRole);
        updateUserSetting(data, allowChat, userId);
    }



    public void kickOut(String userId) throws JSONException {

        JSONObject data = new JSONObject();

        data.put("userId", userId);
        // The payload carries only the target userId.
        emit("kick_out", data.toString());

    }

    public void teacherDown(String teacherId) throws JSONException {

        JSONObject data = new JSONObject();

        data.put("teacherId", teacherId);
        emit("warn_teacher_selfdown", data.toString());

    }




    /**
     * The float thickness is widened to double. JSON errors are printed and dropped.
     */
    public void sendLine(final String name, final int page, final String docid, final int width, final int height, final String type, final float thickness, final ArrayList<LinePoint> pos, final String drawid) {
        try {
            emitDrawLine(interactBean.getUserName(), interactBean.getUserId(), name, page, docid, width, height, type, thickness, pos, drawid, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void emitDrawLine(String viewerName, String viewerId, String fileName, int page, String docId, int pageWidth, int pageHeight, String color, double thickness, ArrayList<LinePoint> linePoints, String drawId, String liveTime) throws JSONException {

        JSONObject data = new JSONObject();
        data.put("action", "draw");
        try {
            if (liveTime != null && liveTime.trim().length() != 0) {
                // Sends the elapsed live time in whole seconds, reading liveTime as epoch
                // milliseconds; for example, now 1000000120500 and liveTime 1000000000000 give
                // 120. A non-numeric liveTime throws NumberFormatException, which this catch does
                // not handle.
                data.put("time", (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject value = new JSONObject();
        JSONObject valueData = new JSONObject();
        JSONArray lineArr = new JSONArray();

        // alpha is always 1 and type is always 2 for a line.
        valueData.put("alpha", 1);
        valueData.put("color", color);
        valueData.put("viewername", viewerName);
        valueData.put("viewerid", viewerId);
        valueData.put("drawid", drawId);
        valueData.put("docid", docId);

        // Points are sent in list order; an empty list sends an empty draw array.
        for (LinePoint point : linePoints) {
            JSONObject position = new JSONObject();
            position.put("x", point.x);
            position.put("y", point.y);
            lineArr.put(position);
        }
        valueData.put("draw", lineArr);
        valueData.put("height", pageHeight);
        valueData.put("name", fileName);
        valueData.put("page", page);
        try {
            valueData.put("thickness", thickness);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        valueData.put("type", 2);
        valueData.put("width", pageWidth);
        // fileName and page are repeated at the outer level alongside the copies inside data.
        value.put("fileName", fileName);
        value.put("page", page);
        value.put("data", valueData);
        data.put("value", value);
        emit("draw", data.toString());
    }


    /**
     * Takes the same arguments as sendLine but goes through emitDrawLines; JSON errors are printed
     * and dropped.
     */
    public void sendEraser(final String fileName, final int page, final String docid, final int pageWidth, final int pageHeight, final String color, final float thickness, final ArrayList<LinePoint> linePoints, final String drawId) {
        try {
            emitDrawLines(interactBean.getUserName(), interactBean.getUserId(), fileName, page, docid, pageWidth, pageHeight, color, thickness, linePoints,
                    drawId, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 擦除画笔
     */
    public void clear(String clearData, int page, String docId, String drawid) {
        try {
            // The live time is passed last, and emitClearDraw derives "time" from
            // it.
            emitClearDraw(interactBean.getUserId(), clearData, page, docId, drawid, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void emitClearDraw(String userid, String fileurl, int page, String docId, String drawid, String liveTime)
            throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        try {
            // The blank check and the surrounding catch make "time" optional. A blank, null or
            // non-numeric liveTime leaves the key out, and the clear is still emitted.
            if (liveTime.trim().length() != 0) {
                // Elapsed whole seconds since the live start in liveTime, which callers fill with
                // the live time in epoch milliseconds. For example, now 1,700,000,090,900 minus a
                // start of 1,700,000,000,000 is 90,900 ms, and integer division gives 90. A start
                // later than now gives a negative value.
                long time = (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000;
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
     * Puts "time", the whole seconds since the live start that liveTime holds in epoch milliseconds.
     * As in emitDrawLine, a null or blank live time (before class, or " " once it has stopped)
     * leaves "time" out.
     */
    private static void putLiveSeconds(JSONObject obj, String liveTime) throws JSONException {
        if (liveTime != null && liveTime.trim().length() != 0) {
            long time = (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000;
            obj.put("time", time);
        }
    }

    /**
     * 画点
     */
    private void emitDrawLines(String viewername, String viewerid, String fileurl, int page,
                               String docId, int width, int height, String colorRgb, double size, ArrayList<LinePoint> pathPoints,
                               String drawid, String liveTime) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        putLiveSeconds(obj, liveTime);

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
            // As in clear, the live time is passed last. Only JSONException is caught
            // here.
            emitUndoDraw(interactBean.getUserId(), fileurl, page, docId, drawid, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void emitUndoDraw(String userid, String fileurl, int page, String docId, String drawid, String liveTime)
            throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "draw");
        putLiveSeconds(obj, liveTime);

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
        } else if (role == PRESENTER) {
            pptView.setPPTDocBackground(object);
        }
    }

    /**
     * 用于存放activity传递过来的文档视图; 画笔数据经 OnDocViewListener 送达, 这里只留下 PPT 视图
     */
    public void setDocView(com.bokecc.sskt.base.callback.IDocView idocView, com.bokecc.sskt.base.callback.IPPTView ippt) {
        pptView = ippt;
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
        // request needs. callBack gets null once the online users are updated, or the failure.
        getLiveStatus(new com.bokecc.sskt.base.callback.CCAtlasCallBack() {
            public void handleLiveStatus(CCStartBean ccBaseLiveBean) {
                apiClient.requestRewardHistory(interactBean.getRoom().getRoomId(),
                        ccBaseLiveBean.getLiveId(), new EasyCallback() {
                            @Override
                            public void onResponse(EasyCall call, EasyResponse response) {
                                // The reward reply is dropped when the room is no longer live by
                                // the time it arrives, so no user state changes after leaving.
                                if (!isRoomLive()) {
                                    notifyFailure(ErrorConfig.ERR_LIVE_STATUS, "Live does not start", callBack);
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
                                            if (ccUser.getUserRole() == PRESENTER) {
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
                                    notifySuccess(callBack, null);
                                } catch (JSONException e) {
                                    notifyFailure(257, e.getMessage(), callBack);
                                }
                            }

                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                            }
                        });
            }

            @Override
            public void onFailure(int code, String result) {
                notifyFailure(code, result, callBack);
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
                // key leaves heartbeatInterval and reportDomain unchanged.
                String domaintemp = data.getString("domain");
                int interval = data.getInt("interval");
                heartbeatInterval = interval;
                // The domain is kept in reportDomain and also pushed to chatRoomClient, so the
                // chat client uses the same value.
                reportDomain = domaintemp;
                chatRoomClient.setServerUrl(reportDomain);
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

    EasyCallback resultCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                object.getString("result");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };

    /**
     * The code is sent as a decimal string. Any exception, including a missing room or bean, is
     * swallowed so reporting never throws to the caller.
     */
    private void reportError(int errorCode) {
        try {
            chatRoomClient.reportError(interactBean.getRoom().getRoomId(), interactBean.getUserId(), interactBean.getLiveId(),
                    errorCode + "", interactBean.getUserRole(), errorReportCallback);
        } catch (Exception e) {
            e.toString();
        }
    }

    EasyCallback errorReportCallback = new EasyCallback() {
        @Override
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject object = ParseUtil.getJsonObj(response.string());
                object.getString("result");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };

    /**
     * Acts only while the room is live and the assistant switch equals 1. It finds the local user
     * among online users and handles only roles 0 and 4. With lianmai status 3 the local user
     * steps down first and then stops the other role's speakers; any other status hands over to
     * downSpeakOthers, which takes the floor from others.
     */
    public void switchSpeak() {
        if (!isRoomLive() || getInteractBean().getAssistantSwitch() != 1) {
            return;
        }
        for (final CCUser user : mRoomContext.getOnLineUsers()) {
            if (user.getUserId().equals(interactBean.getUserId())) {
                if (user.getUserRole() == PRESENTER) {
                    if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                        // Stopping the role-4 users waits for this step-down to succeed; on
                        // failure nothing further happens.
                        teacherDownSpeak(user.getUserId(), new CCAtlasCallBack<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                for (CCUser cc : mRoomContext.getOnLineUsers()) {
                                    if (!cc.getUserId().equals(user.getUserId()) && cc.getUserRole() == ASSISTANT) {
                                        stopUserSpeak(cc.getUserId(), null);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {

                            }
                        });
                    } else {
                        downSpeakOthers(user);
                    }
                } else if (user.getUserRole() == ASSISTANT) {
                    if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                        // Mirror of the role-0 branch: the role-0 users are stopped only after the
                        // local step-down succeeds.
                        assistantDownSpeakStatus(user.getUserId(), new CCAtlasCallBack<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                for (CCUser cc : mRoomContext.getOnLineUsers()) {
                                    if (!cc.getUserId().equals(user.getUserId()) && cc.getUserRole() == PRESENTER) {
                                        stopUserSpeak(cc.getUserId(), null);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {

                            }
                        });
                    } else {
                        downSpeakOthers(user);
                    }
                }
            }
        }
    }

    /**
     * For every other online user with role 0 or 4, this steps that user down and, on success,
     * brings the local user up. With the RTC engine that means configRtcEngine(1), addStream and
     * an assist report of "1"; otherwise it means publish with isMixed. The step-up runs once per
     * user stepped down, so two such users trigger it twice.
     */
    private void downSpeakOthers(final CCUser user) {
        for (CCUser cc : mRoomContext.getOnLineUsers()) {
            if (!cc.getUserId().equals(user.getUserId())) {
                if (cc.getUserRole() == PRESENTER) {
                    teacherDownSpeak(cc.getUserId(), new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (useRtcEngine) {
                                configRtcEngine(1);
                                apiClient.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
                                        videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                                assistantUpdateSpeakStatus(interactBean.getUserId(), interactBean.getRoom().getRoomId(), "1", String.valueOf(interactBean.getAid()),
                                        new CCAtlasCallBack<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        if (switchSpeakListener != null) {
                                            switchSpeakListener.OnSwitchSpeakOn();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {

                                    }
                                });
                            } else {
                                publish(isMixed, new CCAtlasCallBack<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                        }
                    });
                } else if (cc.getUserRole() == ASSISTANT) {
                    assistantDownSpeakStatus(cc.getUserId(), new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (useRtcEngine) {
                                configRtcEngine(1);
                                apiClient.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
                                        videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                                assistantUpdateSpeakStatus(interactBean.getUserId(), interactBean.getRoom().getRoomId(), "1", String.valueOf(interactBean.getAid()),
                                        new CCAtlasCallBack<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        if (switchSpeakListener != null) {
                                            switchSpeakListener.OnSwitchSpeakOn();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {

                                    }
                                });
                            } else {
                                publish(isMixed, new CCAtlasCallBack<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                        }
                    });
                }
            }
        }
    }

    public void teacherDownSpeak(final String userId, final CCAtlasCallBack<Void> callBack) {
        // A null userId targets the local user.
        apiClient.downPresenter((userId == null ? interactBean.getUserId(): userId), interactBean.getRoom().getRoomId(), new EasyCallback() {

            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // Both the success notice and the stream teardown below sit inside this null
                // check, so a null callBack skips the teardown as well.
                if (callBack != null) {
                    notifySuccess(callBack,null);

                    if (useRtcEngine) {
                        // 只有下麦的是自己时才移除自己的流
                        if (userId != null && userId.contains(interactBean.getUserId())) {
                            configRtcEngine(2);
                            apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
                                    videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                            if (switchSpeakListener != null) {
                                switchSpeakListener.OnSwitchSpeakOff();
                            }
                        }
                    } else if (userId == null || userId.equals(interactBean.getUserId())) {
                        // 同样只有下麦的是自己时才取消发布
                        doUnpublish(null);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null) {
                    // Failures reach the caller as code 260 with the throwable's message.
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                }
            }
        });
    }

    public void assistantDownSpeakStatus(final String userId, final CCAtlasCallBack<Void> callBack) {
        // A null userId targets the local user.
        apiClient.downAssist((userId == null ? interactBean.getUserId() : userId), interactBean.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // As in teacherDownSpeak, a null callBack skips both the notice and the teardown
                // of the local stream.
                if (null != callBack) {
                    notifySuccess(callBack,null);

                    // 只有下麦的是自己时才移除自己的流
                    if (userId != null && !userId.equals(interactBean.getUserId())) {
                        return;
                    }
                    if (useRtcEngine) {
                        configRtcEngine(2);
                        apiClient.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
                                videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                        if (switchSpeakListener != null) {
                            switchSpeakListener.OnSwitchSpeakOff();
                        }
                    } else {
                        doUnpublish(null);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                }
            }
        });
    }

    /**
     * The callBack hears only of success, and it is called directly rather than through
     * notifySuccess; an HTTP failure is never passed on.
     */
    public void assistantUpdateSpeakStatus(String userid, String roomid, String publishResult, String streamId, final CCAtlasCallBack<Void> callBack) {

        apiClient.reportAssistResult(userid, roomid, publishResult, streamId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {

                if (null != callBack) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {

            }
        });

    }

    /**
     * Sends preSpeak for the given user. A null callBack means the outcome is not reported;
     * failures map to code 260.
     */
    private void stopUserSpeak(String userId, final CCAtlasCallBack<Void> callBack) {
        apiClient.preSpeak(userId, interactBean.getRoom().getRoomId(), new EasyCallback() {

            @Override
            public void onResponse(EasyCall call, EasyResponse response) {

                if (callBack != null) {
                    notifySuccess(callBack,null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {

                if (callBack != null) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(), callBack);
                }
            }
        });
    }

    /**
     * 发送用户列表同步消息
     */
    public void dealUserSync(long timestamp){
        JSONObject jsonObject = new JSONObject();
        JSONObject dataJson = new JSONObject();

        try {
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("type", "list_sync");
            dataJson.put("userid", getInteractBean().getUserId());
            dataJson.put("timestamp", timestamp);
            jsonObject.put("data", dataJson);

            MqttManager.getInstance().publish(interactBean.getRoom().getRoomId(), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserSyncMessageListener(OnUserSyncMessageListener listener) {
        userSyncListener = listener;
    }

    /**
     * Same envelope as dealUserSync with type "doc_sync", plus pageData; userId is taken as given,
     * not from the local user.
     */
    public void dealDocSync(String userId, String pageData, long timestamp) {

        JSONObject jsonObject = new JSONObject();
        JSONObject dataJson = new JSONObject();

        try {
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("type", "doc_sync");
            dataJson.put("userid", userId);
            dataJson.put("timestamp", timestamp);
            dataJson.put("pageData", pageData);
            jsonObject.put("data", dataJson);

            MqttManager.getInstance().publish(interactBean.getRoom().getRoomId(), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDocSyncMessageListener(OnDocSyncMessageListener listener) {
        docSyncListener = listener;
    }

    /**
     * A new formatter per call, since SimpleDateFormat keeps mutable state. Uses the default time
     * zone: 3723000 ms formats as "01:02:03" in UTC.
     */
    private String getTime(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time);

        return sdf.format(date);
    }

    /**
     * 开始上报log数据
     */
    public void CCReportLogInfo() {

        if (roomToken == null || interactBean == null) return;

        // Needs both roomToken and interactBean, else returns at once. The token reply's URL gets
        // the zipped crash log first, and only that upload's result carries the form fields for
        // the second upload to the host.
        apiClient.getOssToken(roomToken, interactBean.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, final EasyResponse response) {

                String zippath = CollectCrashToFile.getInstance().setZipFile();
                // With no zip file produced, nothing is uploaded and no error is raised.
                if (zippath != null) {
                    final File file = new File(zippath);

                    try {
                        //此处进行文件上传
                        com.bokecc.sskt.base.OkhttpNet.OKHttpUtil.updateFileWithProgress(CCInteractSDK.getInstance().getContext(), response.url(),
                                file, null, new OKHttpStatusListener() {
                                    @Override
                                    public void onFailed(int error_code, String msg) {

                                    }

                                    @Override
                                    public void onSuccessed(String result) {

                                        Log.e(TAG, "onSuccessed: oss token received");

                                        try {
                                            JSONObject tokenObj = new JSONObject(result);

                                            final Map<String, String> parms = new HashMap<>();
                                            parms.put("OSSAccessKeyId", tokenObj.getString("accessid"));
                                            parms.put("policy", tokenObj.getString("policy"));
                                            parms.put("signature", tokenObj.getString("signature"));

                                            System.currentTimeMillis();

                                            // Object key is the returned dir plus the file name:
                                            // dir "logs" and file "a.zip" give "logs/a.zip".
                                            String path = tokenObj.getString("dir") + "/" + file.getName();

                                            parms.put("key", path);
                                            // Asks the OSS form upload to answer with status 200
                                            // instead of its default empty 204.
                                            parms.put("success_action_status", "200");

                                            String uploadHost = tokenObj.getString("host");
                                            OKHttpUtil.updateFile(CCInteractSDK.getInstance().getContext(), uploadHost,file, parms, new OKHttpStatusListener() {
                                                @Override
                                                public void onFailed(int error_code, String msg) {

                                                }

                                                @Override
                                                public void onSuccessed(String result) {

                                                    Log.e(TAG,"onSuccessed: crash file" + result);

                                                }
                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ProgressListener() {

                                    @Override
                                    public void onProgressStart(long totalBytes) {

                                    }

                                    @Override
                                    public void onProgressChanged(long numBytes,long totalBytes) {
                                    }

                                    @Override
                                    public void onProgressFinish() {

                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {

            }
        });
    }

    public void put(String key, String value) {

        // A null or empty key is silently ignored here, while the getters throw
        // NullPointerException for the same key.
        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor et = prefs.edit();
        et.putString(key, value);
        et.apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {

        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {

        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor et = prefs.edit();
        et.putBoolean(key, value);
        et.apply();
    }

    /**
     * An absent key reads as true.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defValue) {

        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        return prefs.getBoolean(key, defValue);
    }

    /**
     * commit writes synchronously, unlike the apply calls in the putters, so the clear is on disk
     * when this returns.
     */
    public void deleteContent(Context ctx) {
        SharedPreferences.Editor et = prefs.edit();
        et.clear();
        et.commit();
    }

    /**
     * 获取聊天室的在线人数
     */
    public void getUserCount() {
        checkSdkInitialized();
        if (interactBean == null) {
            try {
                throw new InitializeException("please call CCInteractSession.joinRoom()");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }

        emitUserCount();
    }

    /**
     * Emits with no payload; the count arrives through the socket event, not a return value.
     */
    void emitUserCount() {
        emit("room_user_count");
    }

    /**
     * 点名 学生回答点名接口
     */
    public boolean studentNamed() {
        if (role != TALKER) {
            return false;
        }

        if (null == namedInfo){
            return false;
        }

        try {
            emitAnswerRollcall(namedInfo.getPublisherId(),namedInfo.getRollcallId(),interactBean.getUserId(),interactBean.getUserName());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 点名 发起点名
     * @param duration 点名时长
     */
    public boolean startNamed(long duration) {

        if (role != PRESENTER && role != ASSISTANT) {
            return false;
        }

        try {
            emitStartRollcall(interactBean.getUserId(),duration);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * The presenter id is sent as both publisherId and rollcallId.
     */
    void emitStartRollcall(String presenterId,long duration) throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("publisherId",presenterId);
        obj.put("rollcallId",presenterId);
        obj.put("duration",duration);

        Log.e(TAG,"startNamed: " + obj.toString());

        emit("start_rollcall",obj.toString());
    }

    void emitAnswerRollcall(String rollcallId,String presenterId,String userid,String username) throws JSONException{

        JSONObject obj = new JSONObject();
        obj.put("publisherId",presenterId);
        obj.put("rollcallId",rollcallId);
        obj.put("userId",userid);
        obj.put("userName",username);

        emit("answer_rollcall",obj.toString());
    }

    /**
     * 提交投票答案
     */
    public void sendVoteSelected(String voteId, String publisherId, boolean isSingle, ArrayList<Integer> voteOption) {
        if (TextUtils.isEmpty(voteId) || TextUtils.isEmpty(publisherId) || voteOption == null || voteOption.size() == 0) {
            throw new NullPointerException("请检查参数");
        }
        if (isSingle && voteOption.size() != 1) {
            throw new IllegalArgumentException("单选不允许提交多个答案");
        }

        try {
            replyVote(voteId,publisherId,interactBean.getUserName(),isSingle,voteOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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
     * The callers pass the reply content, sent as "reply", and the title, sent as "title".
     */
    void sendBrainStomReply(String id, String uid, String reply, String uname, String title, String liveTime) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("uid", uid);
        data.put("title", title);
        data.put("uname", uname);
        data.put("reply", reply);
        JSONObject object = new JSONObject();
        object.put("type", "brainstom");
        object.put("action", "reply_brainstom");
        // liveTime holds the live start in milliseconds as a decimal string, so this is the whole
        // number of seconds since the live began. For example, start "1000" and now 61500 gives
        // 60.
        putLiveSeconds(object, liveTime);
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
            if (role == PRESENTER || role == ASSISTANT) {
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
            if (role == TALKER) {
                String touid = null;
                String uname = null;
                RoomContext roomContext = mRoomContext;
                if (roomContext == null || roomContext.getOnLineUsers() == null) return false;
                List<CCUser> onLineUsers = roomContext.getOnLineUsers();
                // The scan does not stop at a match, so the last online user with role 0 is
                // chosen. If there is none, touid and uname stay null and the reward is still
                // emitted.
                for (CCUser user : onLineUsers) {
                    if (user.getUserRole() == PRESENTER) {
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
                } catch (JSONException | ApiException e) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                // Every failure in this class is reported with the same code, 260.
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
            }
        });
    }

    /**
     * 获取录制状态
     *
     * @return 录制状态：0 空闲，1 录制中，2 暂停
     */
    public int getRecorderStatus() {
        return recordStatus;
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
                                // recordStatus is set before the body is parsed, so it reads 1 even
                                // when the callback then receives a failure.
                                recordStatus = 1;
                                try {
                                    ParseUtil.getJsonObj(result);
                                    notifySuccess(callBack, null);
                                } catch (Exception e) {
                                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                                }
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException | ApiException e) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                }
            });
        } else {
            EasyCall call = apiClient.startRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    recordStatus = 1;
                    try {
                        ParseUtil.getJsonObj(result);
                        notifySuccess(callBack, null);
                    } catch (Exception  e) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
                                // The end response is not parsed. Any response sets recordStatus to
                                // 0 and reports success.
                                recordStatus = 0;
                                notifySuccess(callBack, null);
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException | ApiException e) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                }
            });
        } else {
            EasyCall call = apiClient.endRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    recordStatus = 0;
                    notifySuccess(callBack, null);
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
                                recordStatus = 2;
                                try {
                                    ParseUtil.getJsonObj(result);
                                    notifySuccess(callBack, null);
                                } catch (Exception e) {
                                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                                }
                            }
                            @Override
                            public void onFailure(EasyCall call, Throwable t) {
                                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                            }
                        });
                        pendingCalls.add(call1);
                    } catch (JSONException | ApiException e) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
                }
            });
        } else {
            EasyCall call = apiClient.pauseRecord(interactBean.getLiveId(), new EasyCallback() {
                @Override
                public void onResponse(EasyCall call, EasyResponse response) {
                    String result = response.string();
                    recordStatus = 2;
                    try {
                        ParseUtil.getJsonObj(result);
                        notifySuccess(callBack, null);
                    } catch (Exception  e) {
                        notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                    }
                }
                @Override
                public void onFailure(EasyCall call, Throwable t) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
        // Unlike start, end and pause, this method has no getLiveStat lookup. As in recordStart,
        // an answer sets recordStatus back to 1 (recording).
        EasyCall call = apiClient.resumeRecord(interactBean.getLiveId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();
                recordStatus = 1;
                try {
                    ParseUtil.getJsonObj(result);
                    notifySuccess(callBack, null);
                } catch (Exception e) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
        RoomContext roomContext = mRoomContext;
        if (roomContext != null && roomContext.getOnLineUsers() != null && !Objects.equals(superImposedVideoStreamID, "")){
            List<CCUser> studentList = roomContext.getOnLineUsers();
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

    void sendBallotReply(String id, String uid, ArrayList<Integer> content, String uname, String title, String liveTime) throws JSONException {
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
        JSONObject object = new JSONObject();
        object.put("type", "vote");
        object.put("action", "reply_vote");
        // Same relative time as the brainstorm reply: (now - live start ms) / 1000, truncated
        // toward zero.
        putLiveSeconds(object, liveTime);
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
                    JSONObject jsonObject = ParseUtil.getJsonObj(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A missing or JSON-null "app_playurl" still reports success, with a null url.
                    // A missing "data" object throws JSONException, and the callback gets 260.
                    if (!data.isNull("app_playurl")) {
                        mediaUrl = data.getString("app_playurl");
                    }
                    notifySuccess(callBack, mediaUrl);
                } catch (JSONException | ApiException e) {
                    notifyFailure(ErrorConfig.ERR_INTERFACE, e.getMessage(), callBack);
                }
            }
            @Override
            public void onFailure(EasyCall call, Throwable t) {
                Log.i(TAG, "onFailure: "+t.getMessage());
                notifyFailure(ErrorConfig.ERR_INTERFACE, t.getMessage(),callBack);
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
                // one run per timer: its thread ends here
                timer.cancel();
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
                            notifyFailure(ErrorConfig.ERR_INTERFACE, errMsg,callBack);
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
                    callBack.onFailure(ErrorConfig.ERR_INTERFACE,t.getMessage());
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

    public void setOnDoubleTeacherIsDrawListener(OnDoubleTeacherIsDrawListener onDoubleTeacherIsDrawListener) {
        doubleTeacherDrawListener = onDoubleTeacherIsDrawListener;
    }

    public void setOnTalkerAudioStatusListener(OnTalkerAudioStatusListener onTalkerAudioStatusListener) {
        talkerAudioListener = onTalkerAudioStatusListener;
    }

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
        if (role != PRESENTER && role != ASSISTANT) {
            configRtcEngine(2);
            fetchToken(new com.bokecc.sskt.base.callback.CCAtlasCallBack<String>() {
                @Override
                public void onSuccess(String token) {
                    getWorkerThread().joinChannel(interactBean.getRoom().getRoomId(),
                            String.valueOf(interactBean.getAid()), token);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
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
            if (role == PRESENTER) {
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
            // The stream onUserJoined listed for this uid leaves both lists.
            for (com.bokecc.sskt.base.bean.CCStream stream : mAllRemoteStreams) {
                if (stream.getUserInfo() == uid) mAllRemoteStreams.remove(stream);
            }
            for (com.bokecc.sskt.base.bean.CCStream stream : cachedStreams) {
                if (stream.getUserInfo() == uid) cachedStreams.remove(stream);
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
                            callBack.onFailure(ErrorConfig.ERR_INTERFACE, t.getMessage());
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
}
