/*
 * Runs one client's side of a live interactive class: it logs in over RoomApi, joins the media
 * room through CCAtlasClient, opens the room socket inherited from SocketEvent, and turns socket,
 * media and HTTP results into calls on its many listener fields. Joining, publishing,
 * unpublishing, external output and leaving are posted as numbered messages to RoomHandler on a
 * dedicated thread, while document drawing goes to DrawHandler on the main thread. The shared
 * state is interactBean for the local user and room settings, roomContext for the online user
 * list, and several stream lists that pair media streams with users for the UI. The expected order
 * is login, then joinRoom, then initCameraStream and publish; most getters throw
 * InitializeException until the join reply fills interactBean, and leaveRoom or releaseAll clear
 * the state again.
 */
package com.bokecc.sskt;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.CCAtlasCallBack;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.CCStream;
import com.bokecc.sskt.base.ConnectionStatsWrapper;
import com.bokecc.sskt.base.LocalStreamConfig;
import com.bokecc.sskt.base.bean.CCBaseBean;
import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStartBean;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.socket.SocketManager;
import com.bokecc.sskt.bean.Announcement;
import com.bokecc.sskt.bean.Ballot;
import com.bokecc.sskt.bean.BallotResult;
import com.bokecc.sskt.bean.BrainStom;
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
import com.bokecc.sskt.bean.UserSettingResult;
import com.bokecc.sskt.bean.Vote;
import com.bokecc.sskt.bean.VoteResult;
import com.bokecc.sskt.doc.DocInfo;
import com.bokecc.sskt.doc.LinePoint;
import com.bokecc.sskt.doc.PageInfo;
import com.bokecc.sskt.doc.RoomDocRelate;
import com.bokecc.sskt.doc.RoomDocs;
import com.bokecc.sskt.exception.ApiException;
import com.bokecc.sskt.exception.ChatMsgIllegalException;
import com.bokecc.sskt.exception.InitializeException;
import com.bokecc.sskt.net.NetStatusReceive;
import com.bokecc.sskt.net.Observer;
import com.bokecc.sskt.util.CCSharePUtil;
import com.bokecc.sskt.util.JsonUtil;
import com.bokecc.sskt.util.LogUtil;
import com.intel.webrtc.base.LocalCameraStreamParameters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

/**
 * Incoming socket events reach this class through the protected overrides below, and outgoing ones
 * leave through the inherited emit and updateUserSetting calls. Most code reaches one instance
 * through getInstance, but the constructor is public and every instance builds its own
 * CCAtlasClient, room thread and stream lists.
 */
public class CCInteractSession extends SocketEvent {

    // 常量
    private static final String TAG = CCInteractSession.class.getSimpleName();
    /**
     * SHARE_SCREEN_STREAM_ID is used as the user id and SHARE_SCREEN_STREAM_NAME as the user name
     * of the placeholder SubscribeRemoteStream built for a screen-share stream, which has no
     * online user to match; UI code can recognise that tile by this id.
     */
    public static final String SHARE_SCREEN_STREAM_ID = "isScreen";
    public static final String SHARE_SCREEN_STREAM_NAME = "共享桌面";
    /**
     * Values of the PlatForm annotation; no method in this class reads them.
     */
    public static final int PC = 0;
    public static final int MOBILE = 1;
    /**
     * Connection states read from User.getLianmaiStatus and getLianmaiStatusPre. The socket
     * handlers compare the previous and current value to fire events: for the local non-presenter,
     * IDLE, IN_MAI or INVITE_MAI to UP_MAI fires onUpMai; MAI_ING to IDLE after a publish fires
     * onDownMai; IDLE to INVITE_MAI fires onInvite; and any user going from MAI_ING to IDLE loses
     * their announced stream.
     */
    public static final int LIANMAI_STATUS_IDLE = 0;
    public static final int LIANMAI_STATUS_IN_MAI = 1;
    public static final int LIANMAI_STATUS_UP_MAI = 2;
    public static final int LIANMAI_STATUS_MAI_ING = 3;
    public static final int LIANMAI_STATUS_INVITE_MAI = 4;
    /**
     * Role codes stored in role at login. Most public operations gate on them, and login demands a
     * token only for PRESENTER.
     */
    public static final int PRESENTER = 0;
    public static final int TALKER = 1;
    public static final int AUDITOR = 2;
    public static final int INSPECTOR = 3;
    /**
     * Room media modes. With MEDIA_MODE_AUDIO a TALKER's camera stream is created with video
     * disabled and announced as such, and toggleVideo refuses to act.
     */
    public static final int MEDIA_MODE_AUDIO = 0;
    public static final int MEDIA_MODE_BOTH = 1;
    /**
     * Connection modes; no value 2 is defined. FREE makes invite, cancel-invite, accept, refuse
     * and certainHandup fail at once, and handup is allowed only in AUTO. After a subscribe server
     * error, AUTO mode also re-requests the connection automatically.
     */
    public static final int LIANMAI_MODE_FREE = 0;
    public static final int LIANMAI_MODE_NAMED = 1;
    public static final int LIANMAI_MODE_AUTO = 3;
    /**
     * Values of the RotateStatus annotation only; no method in this class reads them.
     */
    public static final int ROTATE_STATUS_OPEN = 1;
    public static final int ROTATE_STATUS_CLOSE = 0;
    public static final int ROTATE_STATUS_MODIFY = 2;
    /**
     * Template codes are distinct powers of two (1, 2, 4, 16). TEMPLATE_SINGLE also lets a
     * non-presenter call changeMainStreamInSigleTemplate.
     */
    public static final int TEMPLATE_SPEAK = 1;
    public static final int TEMPLATE_SINGLE = 2;
    public static final int TEMPLATE_TILE = 4;
    public static final int TEMPLATE_DOUBLE_TEACHER = 16;
    // 静态常量，方便大家调用视频质量接口
    public static final int Bitrate_Level1 = 100;
    public static final int Bitrate_Level2 = 200;
    public static final int Bitrate_Level3 = 300;
    public static final int Bitrate_Level4 = 500;
    public static final int Bitrate_Level5 = 1000;
    // 以上常量请勿改变


    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * CCInteractBean 用于存放用户自己的信息
     */
    private CCInteractBean interactBean;

    /**
     * RoomContext 用于存放聊天室中其他用户信息
     */
    private RoomContext roomContext;


    /**
     * roomId 用于请求服务器鉴权
     */
    private String roomId;

    /**
     * sessionId 用于请求服务器鉴权
     */
    private String sessionId;

    /**
     * userId 用于请求服务器鉴权
     */
    private String userId;

    /**
     * areaCode 用于记录上一次选择的地区
     */
    private String areaCode;

    /**
     * 角色，用于控制权限以及其他功能
     */
    private int role;

    /**
     * 直播状态 0未开始，1已开始
     */
    private int liveStatus;

    /**
     * 发布状态
     */
    private int publishStatus = 0;

    /**
     * 本地推流成功，等待下麦通知
     */
    private boolean pendingDownMai;

    /**
     * 已经展开的文档
     */
    private DocInfo currentDoc;

    /**
     * 已通知邀请上麦
     */
    private boolean inviteFlag = false;

    /**
     * 用户列表的时间戳
     */
    private long lastTimestamp;

    /**
     * 消息监听器
     */
    private CCInteractSession.OnChatListener chatListener;

    /**
     * 公告监听器
     */
    private CCInteractSession.OnAnnouncementListener announcementListener;

    /**
     * 用户列表变化监听器
     */
    private CCInteractSession.OnUserListUpdateListener userListListener;

    /**
     * 用户数量监听器
     */
    private CCInteractSession.OnUserCountUpdateListener userCountListener;

    /**
     * 单个禁言监听器
     */
    private CCInteractSession.OnGagOneListener gagOneListener;

    /**
     * 举手监听器
     */
    private CCInteractSession.OnHandupListener handupListener;

    /**
     * 锁定上麦监听器
     */
    private CCInteractSession.OnLockListener lockListener;

    /**
     * 文档授权监听器
     */
    private CCInteractSession.OnAuthDrawListener authDrawListener;


    /**
     * 开启关闭助教状态监听器
     */
    private CCInteractSession.OnSetupTeacherListener setupTeacherListener;

    /**
     * 老师翻页监听器
     */
    private CCInteractSession.OnTeacherSetupTeacherListener teacherSetupPageListener;

    /**
     * 音频权限监听器
     */
    private CCInteractSession.OnAudioListener audioListener;

    /**
     * 视频权限监听器
     */
    private CCInteractSession.OnVideoListener videoListener;

    /**
     * 全体禁言监听器
     */
    private CCInteractSession.OnGagAllListener gagAllListener;

    /**
     * 踢出会议室监听器
     */
    private CCInteractSession.OnKickOutListener kickOutListener;

    /**
     * 模式更改监听器
     */
    private CCInteractSession.OnMediaModeUpdateListener mediaModeListener;

    /**
     * 连麦模式更改监听器
     */
    private CCInteractSession.OnLianmaiModeUpdateListener lianmaiModeListener;

    /**
     * 老师跟随监听器
     */
    private CCInteractSession.OnFollowUpdateListener followListener;

    /**
     * 模板切换监听器
     */
    private CCInteractSession.OnTemplateTypeUpdateListener templateListener;

    /**
     * 连麦排麦更改监听器
     */
    private CCInteractSession.OnQueueMaiUpdateListener queueMaiListener;

    /**
     * 通知学生上麦监听器
     */
    private CCInteractSession.OnNotifyMaiStatusLisnter notifyMaiStatusListener;

    /**
     * 流状态监听器
     */
    private CCInteractSession.OnNotifyStreamListener notifyStreamListener;

    /**
     * 课堂状态监听器，开始，暂停结束
     */
    private CCInteractSession.OnClassStatusListener classStatusListener;

    /**
     * 通知被邀请上麦监听器
     */
    private CCInteractSession.OnNotifyInviteListener notifyInviteListener;

    /**
     * 老师发起点名监听器
     */
    private CCInteractSession.OnStartNamedListener startNamedListener;

    /**
     * 老师收到点名回复监听器
     */
    private CCInteractSession.OnReceiveNamedListener receiveNamedListener;

    /**
     * 学生收到点名监听器
     */
    private CCInteractSession.OnAnswerNamedListener answerNamedListener;

    /**
     * 老师掉线监听器
     */
    private CCInteractSession.OnTeacherDownListener teacherDownListener;

    /**
     * 课堂定时监听器
     */
    private CCInteractSession.OnRoomTimerListener roomTimerListener;

    /**
     * 答题投票监听器
     */
    private CCInteractSession.OnRollCallListener rollCallListener;

    /**
     * 连麦上报监听器
     */
    private CCInteractSession.OnRecivePublishError publishErrorListener;

    /**
     * 视屏控制状态
     */
    private CCInteractSession.OnVideoControlListener videoControlListener;


    /**
     * Receives the avMedia router payload as a rebuilt JSONObject holding type, handler and msg,
     * where msg is null when the server sent none or sent the text null.
     */
    private CCInteractSession.OnInterludeMediaListener interludeMediaListener;
    /**
     * Only stored by setOnInterruptPublishListener; no handler in this class calls either of its
     * methods.
     */
    private CCInteractSession.OnPublishBeakOffListener publishBeakOffListener;

    /**
     * 插播和共享监听器
     */
    private CCInteractSession.OnInterWramMediaListener interWramMediaListener;

    /**
     * 服务器相关监听器
     */
    private CCInteractSession.OnServerListener serverListener;

    /**
     * 翻页监听器
     */
    private CCInteractSession.OnPageChangeListener pageChangeListener;

    /**
     * 头脑风暴监听器
     */
    private CCInteractSession.OnBrainStomListener brainStomListener;

    /**
     * 投票监听器
     */
    private CCInteractSession.OnBallotListener ballotListener;

    /**
     * 献花监听器
     */
    private CCInteractSession.OnsendFlowerListener sendFlowerListener;

    /**
     * 送杯监听器
     */
    private CCInteractSession.OnsendCupListener sendCupListener;

    /**
     * atlas相关回调
     */
    private AtlasCallBack<Void> publishCallBack;
    /**
     * Like publishCallBack, these hold the callers of addExternalOutput and removeExternalOutput
     * until RoomHandler's result arrives. Each is a single slot, so a second call before the first
     * completes replaces the stored callback and the first caller is never answered.
     */
    private AtlasCallBack<Void> externalOutputCallBack;
    private AtlasCallBack<Void> removeExternalOutputCallBack;

    /**
     * 渲染上下文
     */
    private EglBase eglBase;


    /**
     * 本地已切换音频，忽略下一次设置回执
     */
    private boolean skipAudioBroadcast = false;

    /**
     * 本地已切换视频，忽略下一次设置回执
     */
    private boolean skipVideoBroadcast = false;

    /**
     * 被禁言的用户
     */
    private ArrayList<String> auditorGagList;

    /**
     * 正在应用全体音频设置
     */
    private boolean applyingRoomAudio = false;

    /**
     * Receives every CCPublicStream sample from the stats callback that the constructor registers
     * on the media client.
     */
    private CCInteractSession.OnStreamStatsListener streamStatsListener;

    /**
     * Last roll call received from the socket. studentNamed needs it to answer, and stoplistener
     * sets it back to null when the class ends.
     */
    private NamedInfo namedInfo;
    /**
     * User ids that answered the current roll call, in arrival order. RollCallListListener clears
     * it and AnswerRollCallListener appends without duplicates; getStudentNamedList and
     * answerNamedListener receive this same list object, not a copy.
     */
    private ArrayList<String> namedStudents = new ArrayList<>();

    /**
     * Animation view supplied by setDocView and used by the animation, history and doc_sync paths.
     * releaseState does not clear it, unlike docView.
     */
    private IPPTView pptView;

    /**
     * Page and drawing view supplied by setDocView. The socket page and draw handlers return early
     * while it is null, and releaseState sets it back to null so late drawing messages are
     * dropped.
     */
    private IDocView docView;

    /**
     * Media client for publishing, subscribing and server dispatch. releaseAll sets it to null,
     * and joinRoom or changeServerDomain build a fresh one, registering atlasObserver again each
     * time.
     */
    private CCAtlasClient atlasClient;

    /*************本地资源集合********************/
    // 本地流
    private CCStream localStream;

    // fps
    private int fps = 15;

    // 分辨率
    private int resolution = 1;


    /* 房间是否在离开  */
    private boolean leaving = false;

    /**
     * Previously subscribed streams
     */
    private CopyOnWriteArrayList<CCStream> subscribedStreams;

    /**
     * RemoteStream added to room
     */
    private CopyOnWriteArrayList<CCStream> remoteStreams;

    /**
     * RemoteStream removed from room
     */
    private CopyOnWriteArrayList<CCStream> removedStreams;

    /**
     * for call back
     */
    private CopyOnWriteArrayList<SubscribeRemoteStream> subscribeRemoteStreams;

    /**
     * for user to get current subRemotestream lists
     */
    private CopyOnWriteArrayList<SubscribeRemoteStream> subscribeRemoteStreamList;

    /**
     * roomHandler runs join, publish, unpublish, external output and leave on the Room Thread
     * looper so callers never block; drawHandler delivers drawing data to docView on the main
     * looper, where view calls are allowed.
     */
    private RoomHandler roomHandler;
    private DrawHandler drawHandler;

    /**
     * Set when an unpublish succeeds and cleared when a publish succeeds. onStreamRemoved uses it
     * to tell a requested removal of the local stream from an unexpected one.
     */
    private boolean unpublishing = false;
    /**
     * Wall-clock milliseconds of the last successful publish; this class only writes it.
     */
    private long publishTime;
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static CCInteractSession instance;
    /**
     * Compared against doc_sync timestamps in atlasMessageListener. Nothing in this class assigns
     * it after its initial 0, so every doc_sync with a positive timestamp is rendered.
     */
    private long docSyncTimestamp = 0L;

    /**
     * 网络状态接收器
     */
    private NetStatusReceive netStatusReceiver;
    /**
     * Guards registerNetReceiver and unregisterNetReceiver so neither runs twice for one receiver;
     * resetRoomState and releaseState also set it back to false.
     */
    private boolean netReceiverRegistered = false;

    /**
     * Source codes passed to OnServerListener.onDisconnect: PLATFORM_NETWORK comes from
     * netObserver, PLATFORM_ATLAS from atlasObserver and PLATFORM_PUSHER from the socket
     * disconnect listener installed in connectSocket.
     */
    public static final int PLATFORM_NETWORK = 1;
    public static final int PLATFORM_ATLAS = 2;
    public static final int PLATFORM_PUSHER = 3;

    /**
     * 网络变化监听器
     */
    private Observer netObserver = new Observer() {
        // Every update from NetStatusReceive is reported as a network disconnect; this observer
        // does not look at what changed.
        @Override
        public void update() {
            if (serverListener != null) {
                serverListener.onDisconnect(PLATFORM_NETWORK);
            }
        }
    };


    /**
     * Bridges media-server events into the session: stream arrivals and removals update
     * remoteStreams, removedStreams and the two wrapper lists and drive connection state, while
     * errors and disconnects are passed to listeners.
     */
    private CCAtlasClient.AtlasClientObserver atlasObserver = new CCAtlasClient.AtlasClientObserver() {

        @Override
        public void onServerDisconnected() {
            // A disconnect is expected while leaveRoom is running, so the leaving flag suppresses
            // the report; joinRoom clears the flag again.
            if (!leaving) {
                if (serverListener != null) {
                    serverListener.onDisconnect(PLATFORM_ATLAS);
                }
            }
        }

        @Override
        public void onStreamAdded(CCStream remoteStream) {
            // 当新流加入时，先判断是否是自己的流，然后再查询在线用户查找出流对应人员信息
            LogUtil.i(TAG, "onStreamAdded");
            // Mixed streams are never shown as tiles and are not stored in any list.
            if (remoteStream.getStreamType() == CCStream.REMOTE_MIX) {
                //在这里不处理混流
                LogUtil.i(TAG, "current RemoteStream is RemoteMixedStream");
                return;
            } else {
                // 判断是否是本地流，会直接在这个回调获取到上麦结果
                if (remoteStream.isRemoteIsLocal()) {
                    // The local stream coming back from the media server is the sign that publish
                    // reached it. The success is reported to the room service with the stream id,
                    // and that report completes the publishCallBack stored by publish.
                    LogUtil.i(TAG, "current RemoteStream is local stream");
                    // 通知进行上报状态
                    reportPublishResult("1", localStream.getStreamId(), publishCallBack, "");
                } else {
                    // Every other stream is stored in remoteStreams first, so addRemoteStream with
                    // action 1 can still pair it with a user once a later room context names its
                    // stream id.
                    remoteStreams.add(remoteStream);
                    // Stream type 3 is treated as a screen share here and in SubscribeCallback: it
                    // gets a placeholder user with TALKER role and full audio and video rights
                    // instead of a user lookup.
                    if (remoteStream.getStreamType() == 3) {
                        LogUtil.i(TAG, "current RemoteStream is screen stream [ " + remoteStream.getStreamId() + " ]");
                        // 如果是共享桌面，需要给一个固定的数据做假对象，才能传递给视频View
                        SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                        subscribeRemoteStream.setRemoteStream(remoteStream);
                        subscribeRemoteStream.setUserRole(TALKER);
                        subscribeRemoteStream.setUserId(SHARE_SCREEN_STREAM_ID);
                        subscribeRemoteStream.setUserName(SHARE_SCREEN_STREAM_NAME);
                        subscribeRemoteStream.setAllowVideo(true);
                        subscribeRemoteStream.setAllowAudio(true);
                        // 不管什么时候，只要多存储一对象，就在另外一个集合里面也添加一个
                        subscribeRemoteStreams.add(subscribeRemoteStream);
                        subscribeRemoteStreamList.add(subscribeRemoteStream);
                        // Screen shares are added to both wrapper lists even without a listener;
                        // only the callback depends on notifyStreamListener.
                        if (notifyStreamListener != null) {
                            LogUtil.i(TAG, "notify from atlas");
                            notifyStreamListener.onStreamAdded(subscribeRemoteStream);
                        }
                    } else {
                        // 普通连麦用户
                        LogUtil.i(TAG, "onStreamAdded current RemoteStream is lianmai stream [ " + remoteStream.getStreamId() + " ]");
                        // Action 0 matches the stream to an online user by stream id. If the user
                        // list has not arrived yet nothing is announced, and the next room context
                        // or queue update pairs the stream through remoteStreams.
                        addRemoteStream(0, remoteStream, null);
                    }
                }
            }
        }

        @Override
        public void onStreamRemoved(CCStream remoteStream) {
            LogUtil.i(TAG, "onStreamRemoved current RemoteStream is lianmai stream [ " + remoteStream.getStreamId() + " ]");
            // Recorded before anything else so subscribe and SubscribeCallback refuse this stream
            // id even when the removal races with a pending subscription.
            removedStreams.add(remoteStream);
            // 本地流被移除且不是主动下麦时，通知服务器下麦
            if (remoteStream.isRemoteIsLocal() && !unpublishing) {
                // The service is told this user stopped, with no callback, and the method returns
                // without touching the other lists.
                LogUtil.i(TAG, "current RemoteStream is local stream");
                stopLianMai(null);
                return;
            }
            // Finds the owner of the removed stream among the wrappers already announced to
            // notifyStreamListener.
            for (int i = 0; i < subscribeRemoteStreams.size(); i++) {
                SubscribeRemoteStream subscribeRemoteStream = subscribeRemoteStreams.get(i);
                // On a match the owner is also taken off the connection list at the service.
                // kickUserFromLianmai only sends that request when this client is PRESENTER; for
                // other roles it fails and the failure is dropped because no callback is given.
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(remoteStream.getStreamId())) {
                    // 老师的流被移除
                    if (subscribeRemoteStream.getUserRole() == CCInteractSession.PRESENTER) {
                        try {
                            // publishStatus 2 means the presenter asked to unpublish, so only a
                            // loss of the presenter's stream without that request emits the
                            // self-down warning, after which publishStatus is set back to 0.
                            if (publishStatus != 2) {
                                // 提醒老师已掉麦
                                emitWarnTeacherSelfDown(subscribeRemoteStream.getUserId());
                                publishStatus = 0;
                            }
                        } catch (JSONException ignord) {
                            // 理论上不会发生
                        }
                    }
                    // 通知直播服务器学生下麦
                    kickUserFromLianmai(subscribeRemoteStream.getUserId(), null);
                    // Whether or not an owner was found, removeRemoteStream with action 0 below
                    // drops the stream id from remoteStreams, subscribeRemoteStreamList and
                    // subscribeRemoteStreams.
                    break;
                }
            }

            // 更新真实状态
            removeRemoteStream(0, remoteStream, null);
        }

        // Only errors on the local stream are reported, and onStreamError carries neither the
        // stream id nor the error text.
        @Override
        public void onStreamError(String StreamId, String error) {
            //自己的流发生错误
            if (localStream != null && localStream.getStreamId().equals(StreamId)) {
                if (notifyStreamListener != null) {
                    notifyStreamListener.onStreamError();
                }
            }
        }
    };

    /**
     * Requires CCInteractSDK to be initialised first, otherwise ensureSdkInit throws before any
     * field is set. The media client is created here so eglBase is ready for initSurfaceContext
     * before any join.
     */
    public CCInteractSession() {
        ensureSdkInit();
        mContext = CCInteractSDK.getInstance().getContext();
        auditorGagList = new ArrayList<>();
        atlasClient = new CCAtlasClient(mContext);
        atlasClient.addAtlasObserver(atlasObserver);
        eglBase = atlasClient.getEglBase();
        // The thread started here backs roomHandler for the life of the instance; all room-level
        // media requests are serialised on it.
        HandlerThread handlerThread = new HandlerThread("Room Thread");
        handlerThread.start();
        roomHandler = new RoomHandler(handlerThread.getLooper());
        // Drawing touches views, so its handler uses the main looper while room work stays off it.
        drawHandler = new DrawHandler(Looper.getMainLooper());
        subscribedStreams = new CopyOnWriteArrayList<>();
        remoteStreams = new CopyOnWriteArrayList<>();
        removedStreams = new CopyOnWriteArrayList<>();
        subscribeRemoteStreams = new CopyOnWriteArrayList<>();
        subscribeRemoteStreamList = new CopyOnWriteArrayList<>();

        // Stats are forwarded only while a stream stats listener is set; otherwise each sample is
        // dropped.
        atlasClient.setOnBaseStreamStatsListener(new CCAtlasClient.OnBaseStreamStatsListener() {
            @Override
            public void OnStreamStats(CCPublicStream ccPublicStream) {
                if(streamStatsListener != null){
                    streamStatsListener.OnStreamStats(ccPublicStream);
                }
            }
        });

        // atlasMessageListener is declared further down, but instance field initialisers run
        // before this constructor body, so it is already set here.
        atlasClient.setAtlasMessageReceived(atlasMessageListener);
    }

    /**
     * Socket connection events are passed straight to serverListener without changing session
     * state.
     */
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

    /**
     * Parses a text message and sets isSelf by comparing the sender's id with the local user's id;
     * a parse failure goes to onError instead of onReceived. The join chain fills interactBean
     * before connectSocket, so it is set when socket events arrive.
     */
    @Override
    protected void chatmessagelistener(String data) {
        try {
            ChatPublic publicMsg = JsonUtil.parseChatMsg(data);
            if (chatListener != null) {
                chatListener.onReceived(publicMsg.getFrom(), publicMsg.getMsg(), publicMsg.getFrom().getUserId().equals(interactBean.getUserId()));
            }
        } catch (JSONException e) {
            if (chatListener != null) {
                chatListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Same flow as chatmessagelistener, but JsonUtil's image parser builds the ChatPublic from an
     * image message.
     */
    @Override
    protected void chatimagelistener(String data) {
        try {
            ChatPublic publicMsg = JsonUtil.parseChatImageMessage(data);
            if (chatListener != null) {
                chatListener.onReceived(publicMsg.getFrom(), publicMsg.getMsg(), publicMsg.getFrom().getUserId().equals(interactBean.getUserId()));
            }
        } catch (JSONException e) {
            if (chatListener != null) {
                chatListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Ignored when already live, so a repeated start event neither resets liveTime nor fires
     * onStart twice. liveTime is stored as local epoch milliseconds in text form and is the base
     * for the relative time field of draw, brainstorm and ballot messages.
     */
    @Override
    protected void startlivelistener(String data) {
        if (liveStatus == 1) {
            return;
        }
        interactBean.setLiveTime(System.currentTimeMillis() + "");
        liveStatus = 1;
        if (classStatusListener != null) {
            classStatusListener.onStart();
        }
    }

    /**
     * Ignored unless live. Ending the class drops the pending roll call and stops the timer
     * listener; audio and video rights become true for the local bean and every online user, and
     * flower and cup marks are cleared.
     */
    @Override
    protected void stoplistener(String data) {
        if (liveStatus == 0) {
            return;
        }
        namedInfo = null;
        liveStatus = 0;
        if (classStatusListener != null) {
            classStatusListener.onStop();
        }

        if (roomTimerListener != null) {
            roomTimerListener.onStop();
        }

        // The local bean is reset before the user-list check, so it changes even when no user list
        // exists.
        interactBean.getUserSetting().setAllowAudio(true);
        interactBean.getUserSetting().setAllowVideo(true);

        // Without a user list the method returns here, so the local stream is not re-enabled and
        // no audio or video callback fires.
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        for (User user : roomContext.getOnLineUsers()) {
            user.getUserSetting().setAllowAudio(true);
            user.getUserSetting().setAllowVideo(true);
            user.setSendFlower(false);
            user.setSendCup(false);
            // Only the local user's stream is re-enabled, and the callbacks pass isReset true for
            // that user alone.
            if (user.getUserId().equals(interactBean.getUserId())) {
                if (localStream != null) {
                    localStream.enableVideo();
                    localStream.enableAudio();
                }
                if (audioListener != null) {
                    audioListener.onAudio(user.getUserId(), true, true);
                }
                if (videoListener != null) {
                    videoListener.onVideo(user.getUserId(), true, true);
                }
            }
        }
    }

    /**
     * Reports the class and audience counts from the message; a parse failure is only printed.
     */
    @Override
    protected void roomusercountlistener(String data) {
        try {
            Count countData = JsonUtil.parseUserCount(data);
            if (userCountListener != null) {
                userCountListener.onUpdate(countData.getClassCount(), countData.getAudienceCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announcement parse failures are reported through the listener's onError rather than dropped.
     */
    @Override
    protected void AnnouncementListener(String data) {
        try {
            Announcement announcement = JsonUtil.parseAnnouncement(data);
            if (announcementListener != null) {
                announcementListener.onAnnouncement(announcement);
            }
        } catch (JSONException e) {
            if (announcementListener != null) {
                announcementListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Applies a room settings message to interactBean first, then fires one callback per changed
     * key. A return inside the loop, for a PRESENTER on allow_audio or a missing user list on
     * allow_speak, ends handling of the whole message, so keys listed after it get no callback.
     */
    @Override
    protected void RoomSettingListener(String data) {
        try {
            ArrayList<String> changeds = JsonUtil.parseChangeAction(data);
            JsonUtil.parseSetting(data, interactBean);
            for (String changed : changeds) {
                switch (changed) {
                    case "allow_chat":
                        if (gagAllListener != null) {
                            gagAllListener.onGag(interactBean.isAollowChat());
                        }
                        break;
                    case "allow_audio":
                        // The presenter's own audio is never switched by a room-wide audio
                        // setting.
                        if (role == PRESENTER) {
                            return;
                        }
                        // applyingRoomAudio makes updateLocalMediaSetting report isReset false,
                        // marking the change as room-wide. enableAudio and disableAudio with true
                        // also broadcast the new permission for this user, and do nothing at all
                        // when there is no local stream.
                        applyingRoomAudio = true;
                        if (interactBean.isAllAllowAudio()) {
                            enableAudio(true);
                        } else {
                            disableAudio(true);
                        }
                        applyingRoomAudio = false;
                        break;
                    // When allow_speak changes, the local user is stopped at the service whatever
                    // their status, and onDownMai fires only if that user was at MAI_ING.
                    case "allow_speak":
                        if (roomContext == null || roomContext.getOnLineUsers() == null) {
                            return;
                        }
                        for (User user : roomContext.getOnLineUsers()) {
                            if (interactBean.getUserId().equals(user.getUserId())) {
                                stopLianMai(null);
                                if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING && notifyMaiStatusListener != null) {
                                    notifyMaiStatusListener.onDownMai();
                                }
                            }
                        }
                        break;
                    case "video_mode":
                        if (mediaModeListener != null) {
                            mediaModeListener.onUpdate(interactBean.getMediaMode());
                        }
                        break;
                    case "classtype":
                        if (lianmaiModeListener != null) {
                            lianmaiModeListener.onUpdate(interactBean.getLianmaiMode());
                        }
                        break;
                    // Bitrate changes are already stored in interactBean by parseSetting and need
                    // no callback; initCameraStream reads them when the next local stream is
                    // built.
                    case "talker_bitrate":
                        break;
                    case "publisher_bitrate":
                        break;
                    case "templatetype":
                        if (templateListener != null) {
                            templateListener.onTemplateUpdate(interactBean.getTemplate());
                        }
                        break;
                    case "is_follow":
                        if (followListener != null) {
                            followListener.onFollow(interactBean.getFollowId());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces roomContext with a newer snapshot of the online users and then syncs streams and
     * connection events with it. resubscribing is cleared first, so addRemoteStream goes back to
     * skipping streams already announced.
     */
    @Override
    protected void RoomContextListener(String data) {
        try {
            resubscribing = false;
            // The old user list is kept aside because parseRoomContext replaces it and
            // removeOfflineStreams needs to compare old against new.
            ArrayList<User> previousOnlineUsers = null;
            if (roomContext != null) {
                previousOnlineUsers = roomContext.getOnLineUsers();
            }
            // lastTimestamp is only advanced by QueueMaiListener and reset to -1 on login and
            // release, so a context not newer than the latest queue update is dropped; with
            // lastTimestamp 500, a context stamped 500 is ignored and one stamped 501 is applied.
            long timestamp = JsonUtil.parseTimestamp(data);
            // 过滤出最新消息
            if (timestamp <= lastTimestamp) {
                return;
            }
            // The current context and interactBean are passed in so the parser can carry previous
            // user state into the new snapshot.
            roomContext = JsonUtil.parseRoomContext(data, roomContext, interactBean);
            // 移除已离开房间的连麦用户的流
            removeOfflineStreams(previousOnlineUsers);
            // 提取连麦标识，建立通信
            for (User user : roomContext.getOnLineUsers()) {
                // 自己进入上麦中状态，通知上麦
                if (user.getUserRole() != CCInteractSession.PRESENTER
                        && user.getUserId().equals(interactBean.getUserId())
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_UP_MAI
                        && (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IDLE
                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IN_MAI
                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_INVITE_MAI)
                        && notifyMaiStatusListener != null && !user.isUpmai()) {
                    // Fires only when the local non-presenter reaches UP_MAI from IDLE, IN_MAI or
                    // INVITE_MAI and the user is not flagged isUpmai; the listener gets the
                    // previous status.
                    notifyMaiStatusListener.onUpMai(user.getLianmaiStatusPre());
                }
                // 自己被下麦
                if (user.getUserRole() != CCInteractSession.PRESENTER
                        && user.getUserId().equals(interactBean.getUserId())
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_IDLE
                        && user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_MAI_ING
                        && pendingDownMai && notifyMaiStatusListener != null) {
                    // pendingDownMai is armed by a successful publish and cleared here, so a
                    // MAI_ING to IDLE change reports onDownMai once per publish and never for a
                    // user who did not publish from this client.
                    pendingDownMai = false;
                    notifyMaiStatusListener.onDownMai();
                }
                // 同步监听流状态
                if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                    // Every MAI_ING user is offered to addRemoteStream with action 1, which skips
                    // users whose stream is already announced or not yet present in remoteStreams.
                    addRemoteStream(1, null, user);
                }
            }
            // The user list listener is called after all stream and connection events for this
            // snapshot have fired.
            if (userListListener != null) {
                userListListener.onUpdate(roomContext.getOnLineUsers());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void KickOutListener(String data) {
        try {
            // Any kick_out message with a non-empty user id makes this client leave; the id is not
            // compared with the local user in this method.
            String userId = JsonUtil.parseUserId(data);
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            // onKickOut fires only after the leave request succeeds; leave failures produce no
            // callback.
            leaveRoom(new AtlasCallBack() {
                @Override
                public void onSuccess(Object data) {
                    if (kickOutListener != null) {
                        kickOutListener.onKickOut();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // 暂时不处理
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles queue updates, which carry every online user with their previous and current
     * connection status. Unlike RoomContextListener it always applies the data and records its
     * timestamp into lastTimestamp, but it needs an existing roomContext to update.
     */
    @Override
    protected void QueueMaiListener(String data) {
        try {
            resubscribing = false;
            if (roomContext == null || roomContext.getOnLineUsers() == null) {
                return;
            }
            // The old list is captured before setOnLineUsers so removeOfflineStreams can find
            // users who left.
            ArrayList<User> previousOnlineUsers = roomContext.getOnLineUsers();
            lastTimestamp = JsonUtil.parseTimestamp(data);
            // 因为不能二次更新，所以需要多创建一个对象
            ArrayList<User> nowUsers = JsonUtil.parseOnLineUsers(data, roomContext.getOnLineUsers());
            roomContext.setOnLineUsers(nowUsers);

            // 移除已离开房间的连麦用户的流
            removeOfflineStreams(previousOnlineUsers);

            for (User user : nowUsers) {
                // 提取连麦标志位
                if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                    addRemoteStream(1, null, user);
                }
                // 不再处于邀请状态时重置邀请标记
                if (user.getUserId().equals(interactBean.getUserId())) {
                    // inviteFlag keeps onInvite from firing again while the local user stays at
                    // INVITE_MAI across several updates; any other status re-arms it.
                    if (user.getLianmaiStatus() != CCInteractSession.LIANMAI_STATUS_INVITE_MAI) {
                        inviteFlag = false;
                    }
                }
                // 邀请上麦通知
                if (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IDLE
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_INVITE_MAI
                        && user.getUserId().equals(interactBean.getUserId())
                        && !inviteFlag) {
                    inviteFlag = true;
                    if (notifyInviteListener != null) {
                        notifyInviteListener.onInvite();
                    }
                }
                // 邀请上麦取消通知
                if (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_INVITE_MAI
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_IDLE
                        && user.getUserId().equals(interactBean.getUserId())) {
                    // A cancelled invitation is an INVITE_MAI to IDLE change for the local user.
                    if (notifyInviteListener != null) {
                        notifyInviteListener.onCancel();
                    }
                }
                // Any user, not only the local one, going from MAI_ING to IDLE has their announced
                // stream withdrawn by user id.
                if (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_MAI_ING
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_IDLE) {
                    removeRemoteStream(1, null, user);
                }
                // 自己进入上麦中状态，通知上麦
                if (user.getUserRole() != CCInteractSession.PRESENTER
                        && user.getUserId().equals(interactBean.getUserId())
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_UP_MAI
                        && (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IDLE
                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IN_MAI
                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_INVITE_MAI)
                        && notifyMaiStatusListener != null && !user.isUpmai()) {
                    // Same up-connection and down-connection rules as in RoomContextListener,
                    // applied to queue updates.
                    notifyMaiStatusListener.onUpMai(user.getLianmaiStatusPre());
                }
                // 自己被下麦
                if (user.getUserRole() != CCInteractSession.PRESENTER
                        && user.getUserId().equals(interactBean.getUserId())
                        && user.getLianmaiStatus() == CCInteractSession.LIANMAI_STATUS_IDLE
                        && user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_MAI_ING
                        && pendingDownMai && notifyMaiStatusListener != null) {
                    pendingDownMai = false;
                    notifyMaiStatusListener.onDownMai();
                }
            }

            // Receives the list just stored in roomContext, after all per-user events have fired.
            if (queueMaiListener != null) {
                queueMaiListener.onUpdate(nowUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /************************************ 聊天室等相关回调 ****************************************/

    @Override
    protected void StartRollCallListener(String data) {
        // Every role stores the roll call, but only a TALKER is told, with its duration;
        // studentNamed later answers with the stored ids.
        try {
            namedInfo = JsonUtil.parseNamedInfo(data);
            if (role == TALKER && receiveNamedListener != null) {
                receiveNamedListener.onReceived(namedInfo.getDuration());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void RollCallListListener(String data) {
        try {
            // A new roll call result starts a fresh answer list before the verdict is passed to a
            // PRESENTER.
            namedStudents.clear();
            NamedResult namedResult = JsonUtil.parseNamedResult(data);
            if (role == PRESENTER && mRollCallListListener != null && startNamedListener != null) {
                startNamedListener.onStartNamedResult(namedResult.isAllow(), namedResult.getNamedids());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void AnswerRollCallListener(String data) {
        try {
            // answerNamedListener receives the list as it was before this id is added; answers A,
            // A, B give two callbacks, the second receiving [A].
            String answerId = JsonUtil.parseUserId(data);
            // 已经点过名字就不再重复通知
            if (!namedStudents.contains(answerId)) {
                if (answerNamedListener != null) {
                    answerNamedListener.onAnswered(answerId, namedStudents);
                }
                namedStudents.add(answerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void PageChangeListener(String data) {
        // Without docView the whole page message is ignored, including all listener callbacks.
        try {
            if (docView == null) {
                return;
            }
            LogUtil.e(TAG, data);
            JSONObject jsonObject = new JSONObject(data);
            PageInfo pageInfo = new PageInfo(jsonObject.getJSONObject("value"));
            int totalPage = jsonObject.getJSONObject("value").getInt("totalPage");
            // 学生和助教才会走这里，所以统一先把DocInfo对象存好
            if (role == TALKER || role == CCInteractSession.INSPECTOR) {
                // For TALKER and INSPECTOR currentDoc is rebuilt from scratch on every page
                // change, taking the assistant flag from setupTeacherFlag.
                currentDoc = new DocInfo();
                currentDoc.setDocId(pageInfo.getDocId());
                currentDoc.setName(pageInfo.getFileName());
                currentDoc.setPageTotalNum(totalPage);
                currentDoc.setRoomId(roomId);
                currentDoc.setUseSDK(pageInfo.isUseSDK());
                currentDoc.setDocMode(pageInfo.getDocMode());

                ArrayList<String> images = new ArrayList<>();
                // The doc id WhiteBorad gets no image list. For other docs page i's image is the
                // current page URL up to its last slash plus i and .jpg; pageUrl p/q/7.jpg with
                // totalPage 3 gives p/q/0.jpg, p/q/1.jpg and p/q/2.jpg, and a URL with no slash
                // gives bare 0.jpg, 1.jpg and so on.
                if (!pageInfo.getDocId().equals("WhiteBorad")) {
                    for (int i = 0; i < totalPage; i++) {
                        String imgUrl = pageInfo.getPageUrl().substring(0, pageInfo.getPageUrl().lastIndexOf("/") + 1);
                        imgUrl = imgUrl + i + ".jpg";
                        images.add(imgUrl);
                    }
                }
                currentDoc.setPosition(pageInfo.getPageIndex());
                currentDoc.setAllImgUrls(images);
                currentDoc.setSetupTeacher(setupTeacherFlag);
                if (setupTeacherListener != null) {
                    // onDocChange is sent only while this user holds assistant rights.
                    if (currentDoc.isSetupTeacher()) {
                        setupTeacherListener.onDocChange(currentDoc, currentDoc.getPosition());
                    }
                }
            }
            // A PRESENTER only receives the page index through teacherSetupPageListener.
            if (role == PRESENTER && teacherSetupPageListener != null) {
                teacherSetupPageListener.onTeacherSetupTeacher(pageInfo.getPageIndex());
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(pageInfo.getPageIndex(), pageInfo.isUseSDK());
            }
            // The raw value object goes to the web view before its background is set from the
            // parsed PageInfo.
            docView.setWebViewData(jsonObject.getJSONObject("value"));
            docView.setDocBackground(pageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void PPtAnimationListener(String data) {
        // Keeps docid, step and page from the value, uses step to update currentDoc for TALKER and
        // INSPECTOR, then passes the full message, not the trimmed object, to pptView.
        try {
            if(docView == null){
                return;
            }
            LogUtil.e(TAG, data);
            JSONObject jsonObject = new JSONObject(data);
            JSONObject valueObject = jsonObject.getJSONObject("value");
            JSONObject jsonObjectPpt = new JSONObject();
            jsonObjectPpt.put("docid", valueObject.get("docid"));
            jsonObjectPpt.put("step", valueObject.get("step"));
            jsonObjectPpt.put("page", valueObject.get("page"));
            if (role == TALKER || role == CCInteractSession.INSPECTOR) {
                if (currentDoc != null) {
                    currentDoc.setStep(jsonObjectPpt.getInt("step"));
                }
            }
            pptView.setPPTDocBackground(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawlistenerlistener(String data) {
        // Live strokes are queued to DrawHandler as a JSONObject so the main thread draws them;
        // what is set to 1, but DrawHandler picks the overload by the object's type only.
        try {
            LogUtil.e(TAG, data);
            if (docView == null) {
                return;
            }
            Message message = new Message();
            message.obj = new JSONObject(data).getJSONObject("value").getJSONObject("data");
            message.what = 1;
            drawHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void usersettinglistener(String data) {
        try {
            // Applies a per-user settings change to the matching online user and, on its own path,
            // to interactBean when it targets this user, then dispatches on the changed key.
            UserSettingResult userSettingResult = JsonUtil.parseUserSetting(data);
            if (roomContext != null && roomContext.getOnLineUsers() != null) {
                for (User user : roomContext.getOnLineUsers()) {
                    if (user.getUserId().equals(userSettingResult.getUserId())) {
                        // 重置时保留聊天和画笔权限
                        boolean allowChat = user.getUserSetting().isAllowChat();
                        boolean allowDraw = user.getUserSetting().isAllowDraw();
                        user.setUserSetting(userSettingResult.getUserSetting());
                        // Only a reset keeps the previous chat and draw flags; any other change
                        // takes every flag from the message.
                        if (userSettingResult.getChanged().equals("reset")) {
                            user.getUserSetting().setAllowChat(allowChat);
                            user.getUserSetting().setAllowDraw(allowDraw);
                        }
                        break;
                    }
                }
            }
            // interactBean is updated even when no user list exists yet.
            if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
                boolean allowChat = interactBean.getUserSetting().isAllowChat();
                boolean allowDraw = interactBean.getUserSetting().isAllowDraw();
                interactBean.setUserSetting(userSettingResult.getUserSetting());
                if (userSettingResult.getChanged().equals("reset")) {
                    interactBean.getUserSetting().setAllowChat(allowChat);
                    interactBean.getUserSetting().setAllowDraw(allowDraw);
                }
            }
            switch (userSettingResult.getChanged()) {
                // A reset reaches listeners with isReset true, and the local stream follows the
                // new audio and video flags unless a local change is still waiting for its echo.
                case "reset":
                    applyAudioSetting(userSettingResult, true);
                    applyVideoSetting(userSettingResult, true);
                    break;
                case "hand_up":
                    if (handupListener != null) {
                        handupListener.onHandup(userSettingResult.getUserId(), userSettingResult.getUserSetting().isHandUp());
                    }
                    break;
                case "allow_chat":
                    if (gagOneListener != null) {
                        gagOneListener.onGagOne(userSettingResult.getUserId(), userSettingResult.getUserSetting().isAllowChat());
                    }
                    break;
                case "allow_video":
                    applyVideoSetting(userSettingResult, false);
                    break;
                case "allow_audio":
                    applyAudioSetting(userSettingResult, false);
                    break;
                case "allow_draw":
                    if (authDrawListener != null) {
                        authDrawListener.onAuth(userSettingResult.getUserId(), userSettingResult.getUserSetting().isAllowDraw());
                    }
                    break;
                // INSPECTOR and PRESENTER hear every assistant change; other roles only hear their
                // own, and a TALKER also records it in setupTeacherFlag and refreshes the open
                // document through onChangePage.
                case "allow_assistant":
                    if (setupTeacherListener != null) {
                        if (role == INSPECTOR) {
                            setupTeacherListener.onSetupTeacher(userSettingResult.getUserId(),
                                    userSettingResult.getUserSetting().isSetupTeacher());
                            break;
                        }
                        if (role == PRESENTER) {
                            setupTeacherListener.onSetupTeacher(userSettingResult.getUserId(),
                                    userSettingResult.getUserSetting().isSetupTeacher());
                            break;
                        }
                        if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
                            if (role == TALKER) {
                                setupTeacherFlag = userSettingResult.getUserSetting().isSetupTeacher();
                                if (currentDoc != null) {
                                    currentDoc.setSetupTeacher(userSettingResult.getUserSetting().isSetupTeacher());
                                    setupTeacherListener.onChangePage(currentDoc, currentDoc.getPosition());
                                }
                            }
                            setupTeacherListener.onSetupTeacher(userSettingResult.getUserId(),
                                    userSettingResult.getUserSetting().isSetupTeacher());
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 被设为助教的状态
     */
    private boolean setupTeacherFlag = false;

    @Override
    protected void teatcherdownlistener() {
        // Forwarded as is; no session state changes.
        if (teacherDownListener != null) {
            teacherDownListener.onTeacherDown();
        }
    }

    @Override
    protected void roomtimerlistener(String data) {
        // times[0] is passed as the total and times[1] as the remaining time, and a negative
        // remaining value is reported as onStop; [600, 120] calls onTimer(600, 120) while [600,
        // -1] calls onStop.
        try {
            long[] times = JsonUtil.parseRoomTimer(data);
            if (roomTimerListener != null) {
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
    protected void startanswerlistener(String data) {
        // Answer polls: start, stop and result events all go to rollCallListener, and parse errors
        // are only printed.
        try {
            Vote vote = JsonUtil.parseVote(data);
            if (rollCallListener != null) {
                rollCallListener.onStart(vote);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void stopanswerlister(String data) {
        try {
            String voteId = JsonUtil.parseVoteId(data);
            if (rollCallListener != null) {
                rollCallListener.onStop(voteId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void answerresultlistener(String data) {
        try {
            VoteResult voteResult = JsonUtil.parseVoteResult(data);
            if (rollCallListener != null) {
                rollCallListener.onResult(voteResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void locklistener(String data) {
        // Notifies first, then stores the lock flag on interactBean when it targets this user and
        // on every matching online user.
        try {
            JSONObject result = JsonUtil.parseLockData(data);
            String userid = result.getString("id");
            boolean isLock = result.getBoolean("lock");
            if (lockListener != null) {
                lockListener.onLock(userid, isLock);
            }

            if (interactBean.getUserId().equals(userid)) {
                interactBean.setLock(isLock);
            }

            for (User user : roomContext.getOnLineUsers()) {
                if (user.getUserId().equals(userid)) {
                    user.setLock(isLock);
                }
            }
        } catch (JSONException e) {

        }
    }

    @Override
    protected void devicefaillistener(String data) {
        // Reports a member's device failure by user id and name; payloads missing either field are
        // dropped without a callback.
        try {
            JSONObject result = new JSONObject(data);
            if (publishErrorListener != null) {
                publishErrorListener.onError(result.getString("userid"), result.getString("name"));
            }
        } catch (JSONException e) {
        }
    }

    @Override
    protected void routerlistener(String data) {
        // Dispatches the generic router event by action. Every exception, not only JSON errors, is
        // caught and logged, so a bad payload or a listener that throws never escapes to the
        // socket layer.
        try {
            JSONObject result = new JSONObject(data);
            String action = JsonUtil.parseRouterAction(data);
            switch (action) {
                case "avMedia":

                    JSONObject msg = new JSONObject();
                    msg.put("type", result.getString("type"));
                    msg.put("handler", result.getString("handler"));
                    // msg is forwarded as null both when absent and when it is the literal text
                    // null, so listeners need only one null check.
                    if (!result.has("msg")) {
                        msg.put("msg", (JSONObject) null);
                    } else {
                        String key = result.getString("msg");
                        if (key.equals("null")) {
                            msg.put("msg", (JSONObject) null);
                        } else {
                            msg.put("msg", result.getJSONObject("msg"));
                        }
                    }
                    if (interludeMediaListener != null) {
                        interludeMediaListener.onInterlude(msg);
                    }
                    break;
                case "video_scale":
                    JSONObject videoScale = new JSONObject();
                    videoScale.put("type", result.getString("type"));
                    videoScale.put("streamid", result.getString("streamid"));
                    // Maps the stream id to its owner and reports that user's id with the scale
                    // type; an unknown stream id or a missing user list produces no callback.
                    if(roomContext == null || roomContext.getOnLineUsers() == null){
                        return;
                    }
                    for(User user : roomContext.getOnLineUsers()){
                        if(user.getStreamId().equals(videoScale.getString("streamid"))){
                            if(videoControlListener != null){
                                videoControlListener.OnVideoControl(user.getUserId(), videoScale.getString("type"));
                            }
                            break;
                        }
                    }
                    break;
                // Both warm actions pass the action name itself as the payload.
                case "warm_close":
                    if (interWramMediaListener != null) {
                        interWramMediaListener.onInterWram(action);
                    }
                    break;
                case "warm_open":
                    if (interWramMediaListener != null) {
                        interWramMediaListener.onInterWram(action);
                    }
                    break;
                case "send_brainstom":
                    // 此处必须走Util类统一转换
                    BrainStom brainStom = JsonUtil.parseBrainStomData(data);
                    if (brainStomListener != null) {
                        brainStomListener.onStart(brainStom);
                    }
                    break;
                // Only the id of the ended brainstorm is forwarded.
                case "end_brainstom":
                    JSONObject brainstomObject = result.getJSONObject("data");
                    String brainStomId = brainstomObject.getString("id");
                    if (brainStomListener != null) {
                        brainStomListener.onStop(brainStomId);
                    }
                    break;
                case "send_vote":
                    // 此处必须走Util类统一转换
                    Ballot ballot = JsonUtil.parseBallotData(data);
                    if (ballotListener != null) {
                        ballotListener.onStart(ballot);
                    }
                    break;
                case "end_vote":
                    // 此处必须走Util类统一转换
                    BallotResult ballotResult = JsonUtil.parseBallotResultData(data);
                    if (ballotListener != null) {
                        ballotListener.onResult(ballotResult);
                    }
                    break;
                // Rewards are ignored unless the class is live and a user list exists. A cup marks
                // the receiving user and restarts its cupIndex at 0 before notifying.
                case "cup":
                    SendReward cup = JsonUtil.parseRewardData(data);
                    if(roomContext == null || roomContext.getOnLineUsers() == null || !isRoomLive()){
                        return;
                    }
                    for(User user : roomContext.getOnLineUsers()){
                        if(user.getUserId().equals(cup.getUserId())){
                            user.setSendCup(true);
                            user.setCupIndex(0);
                            if(sendCupListener != null){
                                sendCupListener.onSendCup(cup);
                            }
                            break;
                        }
                    }
                    break;
                // Flowers only count for users with the PRESENTER role; a flower naming anyone
                // else is ignored.
                case "flower":
                    SendReward flower = JsonUtil.parseRewardData(data);
                    if(roomContext == null || roomContext.getOnLineUsers() == null || !isRoomLive()){
                        return;
                    }
                    for(User user : roomContext.getOnLineUsers()){
                        if (user.getUserRole() == PRESENTER) {
                            if (user.getUserId().equals(flower.getUserId())) {
                                user.setSendFlower(true);
                                user.setFlowerIndex(0);
                                if(sendFlowerListener != null){
                                    sendFlowerListener.onSendFlower(flower);
                                }
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "call: [ " + e.toString() + " ]");
        }
    }

    /**
     * 单例，避免重复创建实例
     *
     * @return CCInteractSession
     */
    public static CCInteractSession getInstance() {
        // Double-checked creation under the class lock; the constructor stays public, so other
        // instances can exist next to this one.
        if (instance == null) {
            synchronized (CCInteractSession.class) {
                if (instance == null) {
                    instance = new CCInteractSession();
                }
            }
        }
        return instance;
    }

    /**
     * 确保SDK初始化完成
     */
    private void ensureSdkInit() {
        // A null CCInteractSDK instance means init was never called; every entry point that needs
        // mContext or the SDK calls this first.
        if (null == CCInteractSDK.getInstance()) {
            throw new InitializeException("请调用CCInteractSDK.init()进行初始化操作");
        }
    }

    /**
     * 初始化结果展示
     *
     * @param surfaceRenderer
     */
    public void initSurfaceContext(CCSurfaceRenderer surfaceRenderer) {
        if (surfaceRenderer == null) {
            return;
        }
        // eglBase is re-read so a renderer set up after releaseAll and a new join shares the
        // current client's EGL context; the two-argument overload below uses the cached field.
        eglBase = atlasClient.getEglBase();
        surfaceRenderer.init(eglBase.getEglBaseContext(), null);
    }

    /**
     * 初始化结果展示
     *
     * @param surfaceRenderer
     * @param rendererEvents
     */
    public void initSurfaceContext(CCSurfaceRenderer surfaceRenderer, RendererCommon.RendererEvents rendererEvents) {
        if (surfaceRenderer == null) {
            return;
        }
        surfaceRenderer.init(eglBase.getEglBaseContext(), rendererEvents);
    }

    /**
     * 获取图片上传的鉴权信息
     *
     * @param docName  文件名字
     * @param docSize  文件大小
     * @param callBack 回调
     */
    public void getUpLoadImageUrl(String docName, long docSize, AtlasCallBack<String> callBack) {
        // Registers the document with the room service under the login user id and room id; the
        // success text is passed through unparsed.
        RoomApi.addDoc(mContext, userId, docName, docSize, roomId, new RoomApi.ResultCallback<String>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(String description) {
                if (callBack != null) {
                    callBack.onSuccess(description);
                }
            }

        });
    }

    /**
     * 用于存放activity传递过来的webView对象
     *
     * @param idocView
     * @param ippt
     */
    public void setDocView(IDocView idocView, IPPTView ippt) {
        // Call after joinRoom, since the history request uses interactBean's session id. Both
        // views must be non-null, and pptView is used at once.
        docView = idocView;
        pptView = ippt;
        pptView.setDocBackground();
        RoomApi.getViewInfo(mContext, userId, roomId, interactBean.getUserSessionId(), new RoomApi.ResultCallback<JSONObject>() {
            @Override
            public void onFailed(String errorMsg) {
            }

            @Override
            public void onSuccess(JSONObject object) {
                // History is replayed only while live: the last page first, then its animation
                // step, which needs the currentDoc the page step builds, then the stroke history
                // through DrawHandler. A missing array stops the remaining steps.
                if (isRoomLive()) {
                    try {
                        restorePageChanges(object.getJSONArray("pageChange"));
                        restoreAnimations(object.getJSONArray("pageChange"), object.getJSONArray("animation"));
                        restoreDraws(object.getJSONArray("draw"));
                    } catch (JSONException ignord) {
                    }
                }
            }
        });
    }

    /**
     * Only the last page change matters. It is replayed like a live PageChangeListener message,
     * using docTotalPage for the page count and setHistoryData instead of setWebViewData; an empty
     * array changes nothing.
     */
    private void restorePageChanges(JSONArray pageChanges) throws JSONException {
        try {
            if (pageChanges.length() > 0) {
                // 取历史翻页记录的最后一个对象
                JSONObject historyObject = (JSONObject) pageChanges.get(pageChanges.length() - 1);

                int totalPage = historyObject.getInt("docTotalPage");
                PageInfo pageInfo = new PageInfo();
                pageInfo.setHistoryPageInfo(historyObject);
                if (role == TALKER || role == CCInteractSession.INSPECTOR) {
                    currentDoc = new DocInfo();
                    currentDoc.setDocId(pageInfo.getDocId());
                    currentDoc.setName(pageInfo.getFileName());
                    currentDoc.setPageTotalNum(totalPage);
                    currentDoc.setRoomId(roomId);
                    currentDoc.setUseSDK(pageInfo.isUseSDK());
                    currentDoc.setDocMode(pageInfo.getDocMode());

                    ArrayList<String> images = new ArrayList<>();
                    if (!pageInfo.getDocId().equals("WhiteBorad")) {
                        for (int i = 0; i < totalPage; i++) {
                            String imgUrl = pageInfo.getPageUrl().substring(0, pageInfo.getPageUrl().lastIndexOf("/") + 1);
                            imgUrl = imgUrl + i + ".jpg";
                            images.add(imgUrl);
                        }
                    }
                    currentDoc.setAllImgUrls(images);
                    currentDoc.setPosition(pageInfo.getPageIndex());
                    currentDoc.setSetupTeacher(setupTeacherFlag);
                    if (setupTeacherListener != null) {
                        if (currentDoc.isSetupTeacher()) {
                            setupTeacherListener.onDocChange(currentDoc, currentDoc.getPosition());
                        }
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChange(pageInfo.getPageIndex(), pageInfo.isUseSDK());
                }
                docView.setHistoryData(historyObject);
                docView.setDocBackground(pageInfo);
            }
        } catch (JSONException e) {
            Log.i(TAG, "parseLogin: " + e);
        }
    }

    private void restoreAnimations(JSONArray pageChanges, JSONArray animations) throws JSONException {
        if (pageChanges.length() > 0 && animations.length() > 0) {
            JSONObject jsonObject = (JSONObject) pageChanges.get(pageChanges.length() - 1);
            JSONObject jsonObjectAnimation = (JSONObject) animations.get(animations.length() - 1);
            // The latest animation applies only to the same doc and page as the latest page change
            // and only if it is not older; a page change at time 40 with an animation at 35 fails,
            // and pptView is told there is no animation state.
            if (!jsonObject.getString("docId").equals(jsonObjectAnimation.getString("docId"))
                    || !jsonObject.getString("pageNum").equals(jsonObjectAnimation.getString("pageNum"))
                    || jsonObject.getInt("time") > (jsonObjectAnimation.getInt("time"))) {
                Log.e(TAG, "not available animation data");
                pptView.setNOPPTDocBackground();
                return;
            }

            JSONObject jsonObjectPpt = new JSONObject();
            jsonObjectPpt.put("docid", jsonObjectAnimation.get("docId"));
            jsonObjectPpt.put("step", jsonObjectAnimation.get("step"));
            jsonObjectPpt.put("page", jsonObjectAnimation.get("pageNum"));
            // currentDoc was rebuilt by restorePageChanges just before, which setDocView always
            // calls first.
            if (role == TALKER || role == CCInteractSession.INSPECTOR) {
                currentDoc.setStep(jsonObjectPpt.getInt("step"));
            }
            pptView.setPPTHistory(jsonObjectAnimation);
        }
    }

    private void restoreDraws(JSONArray drawObject) throws JSONException {
        // History strokes go to DrawHandler as a JSONArray, which it draws through the array
        // overload of drawContent.
        Message message = new Message();
        message.obj = drawObject;
        message.what = 0;
        drawHandler.sendMessage(message);
    }

    /**
     * 获取房间文档信息
     *
     * @param callBack 回调
     */
    public void getRoomDoc(@Nullable final String roomid, @NonNull final String docid, final AtlasCallBack<DocInfo> callBack) {
        // An empty roomid falls back to the logged-in room.
        RoomApi.getDocInfo(mContext, interactBean.getDocServer(), TextUtils.isEmpty(roomid) ? roomId : roomid, docid, new RoomApi.ResultCallback<DocInfo>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(DocInfo docInfo) {
                if (callBack != null) {
                    callBack.onSuccess(docInfo);
                }
            }
        });
    }

    /**
     * Filled by getRoomDocs from the authorised-docs reply and read by delDoc to choose between
     * unrelating and deleting a document.
     */
    private RoomDocRelate roomDocRelate;
    /**
     * 房间文档列表
     *
     * @param callBack 回调
     */
    public void getRoomDocs(@Nullable final String roomid, final AtlasCallBack<RoomDocs> callBack) {
        // 只有老师有这个权限
        if (role == PRESENTER) {
            // Only a PRESENTER sends requests; for other roles this method returns without any
            // callback. On success callBack gets two onSuccess calls: first the room's own docs,
            // then the authorised docs.
            if (role == PRESENTER) {
                RoomApi.getRoomDocs(mContext, interactBean.getDocServer(), TextUtils.isEmpty(roomid) ? this.roomId : roomid, new RoomApi.ResultCallback<RoomDocs>() {
                    @Override
                    public void onFailed(String errorMsg) {
                        if (callBack != null) {
                            callBack.onFailure(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(RoomDocs roomDocs) {
                        if (callBack != null) {
                            callBack.onSuccess(roomDocs);
                        }
                        RoomApi.getAuthorizedDocs(CCInteractSession.this.mContext, CCInteractSession.this.userId, TextUtils.isEmpty(roomid) ? CCInteractSession.this.roomId : roomid, new RoomApi.ResultCallback<RoomDocs>() {
                            @Override
                            public void onFailed(String errorMsg) {
                                if (callBack != null) {
                                    callBack.onFailure(errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(RoomDocs roomDocs) {
                                if (callBack != null) {
                                    // The loop overwrites a single RoomDocRelate, so it ends
                                    // holding the last done doc; done docs A in room r1 and B in
                                    // room r2 leave B and r2. It is only built when callBack is
                                    // non-null.
                                    roomDocRelate = new RoomDocRelate();
                                    for (int i = 0; i < roomDocs.getDoneDocs().size(); i++) {
                                        roomDocRelate.setmDocid(((DocInfo) roomDocs.getDoneDocs().get(i)).getDocId());
                                        roomDocRelate.setmRoomId(((DocInfo) roomDocs.getDoneDocs().get(i)).getRoomId());
                                    }
                                    callBack.onSuccess(roomDocs);
                                }
                            }
                        });
                    }
                });
            } else {
                if (callBack != null) {
                    callBack.onFailure("没有权限");
                }
            }

        }
    }

    /**
     * 删除指定房间指定文档
     *
     * @param roomid   房间ID
     * @param docid    文档ID
     * @param callBack 回调
     */
    public void delDoc(final String roomid, final String docid, final AtlasCallBack<Void> callBack) {
        // 只有老师有这个权限
        if (role == PRESENTER) {
            // A roomid equal to the room recorded in roomDocRelate makes the document be unrelated
            // from the logged-in room instead of deleted; otherwise it is deleted from roomid, or
            // from the logged-in room when roomid is empty. roomid must be non-null once
            // roomDocRelate exists.
            if (roomDocRelate != null && roomid.equals(roomDocRelate.getmRoomId())){
                RoomApi.unrelateDoc(mContext, userId, roomId, docid, new RoomApi.ResultCallback<Void>() {
                    @Override
                    public void onFailed(String errorMsg) {
                        if (callBack != null) {
                            callBack.onFailure(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callBack != null) {
                            callBack.onSuccess(aVoid);
                        }
                    }
                });
            }else {
                RoomApi.deleteDoc(mContext, interactBean.getDocServer(), TextUtils.isEmpty(roomid) ? roomId : roomid, docid, new RoomApi.ResultCallback<Void>() {
                    @Override
                    public void onFailed(String errorMsg) {
                        if (callBack != null) {
                            callBack.onFailure(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callBack != null) {
                            callBack.onSuccess(aVoid);
                        }
                    }
                });
            }
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
        }
    }

    /**
     * 切换动态文档的前缀
     */
    public String changeServerDomin(String path){
        // String.replace swaps every occurrence, not just the first; a/class/b/class becomes
        // a/ccapi/b/ccapi.
        return path.replace("class","ccapi");
    }

    /**
     * 根据房间号获取房间信息
     *
     * @param roomId   房间ID
     * @param callBack 回调
     */
    public synchronized void getRoomMsg(String roomId, final AtlasCallBack<String> callBack) {
        // synchronized only covers starting the request; the result arrives later through the
        // callback.
        RoomApi.getRoomDesc(mContext, roomId, new RoomApi.ResultCallback<String>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(String description) {
                if (callBack != null) {
                    callBack.onSuccess(description);
                }
            }
        });
    }

    /**
     * 获取拼好的服务地址
     */
    public String getSeverUrl() {
        // Returns the address saved by the last successful changeServerDomain, which the join flow
        // passes back in.
        return CCSharePUtil.getIntsance().getString("SeverUrl");
    }

    public void changeServerDomain(String host, String areaCode, final AtlasCallBack<String> callBack) {
        // 为了避免再次创建的问题，用空判断
        if (atlasClient == null) {
            atlasClient = new CCAtlasClient(mContext);
            atlasClient.addAtlasObserver(atlasObserver);
            eglBase = atlasClient.getEglBase();
        }
        // areaCode is stored on the session and on the client before the request, so join and
        // createToken later use the same area.
        this.areaCode = areaCode;
        atlasClient.setmAreaCode(areaCode);
        atlasClient.changeServerDomain(host, areaCode, new CCAtlasCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                // The resolved address is persisted before the caller is told, so getSeverUrl
                // already returns it inside the callback.
                CCSharePUtil.getIntsance().put("SeverUrl", data);
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callBack.onFailure(errMsg);
            }
        });
    }

    public void dispatch(String roomId, String userId, final AtlasCallBack<CCCityListSet> callBack) {
        // Returns silently when the client was released. Parse errors and API errors both surface
        // as onFailure with their message.
        if (atlasClient == null) {
            return;
        }
        atlasClient.setServiceDomain();
        atlasClient.dispatch(roomId, userId, new CCAtlasCallBack<CCCityBean>() {
            @Override
            public void onSuccess(CCCityBean data) {
                try {
                    CCCityListSet mCityList = JsonUtil.parseDispatch(data.getBaseJson());
                    if (callBack != null) {
                        callBack.onSuccess(mCityList);
                    }
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        callBack.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callBack != null) {
                    callBack.onFailure(errMsg);
                }
            }
        });
    }

    /**
     * 根据roomId、userId、role、name、token获取sessionId
     *
     * @param roomId
     * @param userId
     * @param role             角色对应0：老师 1：学生 2：观众 3：助教
     * @param name
     * @param token
     * @param loginStatusLisnter
     */
    public void login(String roomId, String userId, int role, String name, String token, String areaCode, final CCInteractSession.OnLoginStatusListener loginStatusLisnter) {
        ensureSdkInit();
        // Room id, user id and name are required for every role; the failure is reported through
        // the listener, never thrown.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(name)) {
            if (loginStatusLisnter != null) {
                loginStatusLisnter.onFailed("Available parameters");
            }
            return;
        }

        // A PRESENTER must supply a token; other roles may pass none.
        if (role == CCInteractSession.PRESENTER && TextUtils.isEmpty(token)) {
            if (loginStatusLisnter != null) {
                loginStatusLisnter.onFailed("Available parameters");
            }
            return;
        }

        this.roomId = roomId;
        this.userId = userId;
        this.role = role;
        this.areaCode = areaCode;
        atlasClient.setmAreaCode(areaCode);
        // Runs before the request, so users, streams, the local camera and the socket of a
        // previous room are gone even if this login then fails.
        resetRoomState();
        RoomApi.joinRoom(mContext, roomId, userId, role, name, token, new RoomApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String sessionid) {
                sessionId = sessionid;
                // The session id is kept for joinRoom's media join, and the network receiver is
                // registered only after the service accepts the login.
                registerNetReceiver();
                if (loginStatusLisnter != null) {
                    loginStatusLisnter.onSuccess();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if (loginStatusLisnter != null) {
                    loginStatusLisnter.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * roomContext and interactBean become null here, so the getters throw again until joinRoom
     * succeeds.
     */
    private void resetRoomState() {
        roomContext = null;
        interactBean = null;
        lastTimestamp = -1L;
        netReceiverRegistered = false;
        subscribeRemoteStreams.clear();
        subscribedStreams.clear();
        removedStreams.clear();
        subscribeRemoteStreamList.clear();
        remoteStreams.clear();
        closeLocalCameraStream();
        releaseRoom();
    }

    private void registerNetReceiver() {
        // 多次登录同一个实例可能会存在重复注册的问题
        if (netReceiverRegistered) {
            return;
        }
        // Listens for connectivity and Wi-Fi state broadcasts; netObserver is handed to the
        // receiver, which is how network changes reach OnServerListener.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netStatusReceiver = new NetStatusReceive();
        netStatusReceiver.registerNetStatusReceiver(netObserver);
        mContext.registerReceiver(netStatusReceiver, filter);
        netReceiverRegistered = true;
    }

    /**
     * Undoes registerNetReceiver in reverse order and does nothing when no receiver is registered.
     */
    private void unregisterNetReceiver() {
        if (!netReceiverRegistered) {
            return;
        }
        mContext.unregisterReceiver(netStatusReceiver);
        netStatusReceiver.unregisterNetStatusReceiver(netObserver);
        netStatusReceiver = null;
        netReceiverRegistered = false;
    }

    /**
     * 释放所有资源
     */
    public void releaseAll() {
        // Unlike leaveRoom, this tears down the media client itself: the local stream is
        // destroyed, leave runs directly with no callback, and atlasClient becomes null so
        // joinRoom or changeServerDomain must build a new one.
        if (atlasClient != null) {
            // 先关闭本地流
            closeLocalCameraStream();
            // 离开房间
            atlasClient.leave(null);
            atlasClient = null;
        }
        // 删除状态记录
        releaseState();
    }

    /**
     * 进房
     *
     * @param callBack 回调
     */
    public void joinRoom(AtlasCallBack callBack) {
        // The join runs on the room thread through message 4096, and the caller learns the play
        // URL through callBack. login must have succeeded, since the join uses its session id.
        if (atlasClient != null) {
            atlasClient.setServiceDomain();
            sendJoinRequest(callBack);
        } else {
            // releaseAll时候会把atlasClient置为空
            atlasClient = new CCAtlasClient(mContext);
            atlasClient.addAtlasObserver(atlasObserver);
            atlasClient.setServiceDomain();
            eglBase = atlasClient.getEglBase();
            sendJoinRequest(callBack);
        }
        // leaving is cleared right after posting, before the join completes, so a later disconnect
        // is reported again.
        leaving = false;
    }

    /**
     * 正常退房操作
     *
     * @param callBack 回调
     */
    public void leaveRoom(AtlasCallBack callBack) {
        // leaving is set first so the disconnect caused by leaving is not reported. The leave is
        // only posted, while releaseState runs at once on the caller's thread, so state is cleared
        // before the server confirms.
        leaving = true;
        if (atlasClient != null) {
            sendLeaveRequest(callBack);
        }
        //删除状态记录
        releaseState();
    }

    /**
     * Resets everything a new join rebuilds. fps, resolution and cameraType go back to their
     * defaults, so setFps, setResolution and setCameraType must be called again before the next
     * initCameraStream.
     */
    private void releaseState() {
        // 先关闭本地流
        closeLocalCameraStream();
        // 尝试释放聊天室IO
        releaseRoom();
        // 反注册网络接收器
        unregisterNetReceiver();
        // 清空禁言记录
        auditorGagList.clear();

        // 订阅相关
        subscribeRemoteStreams.clear();
        subscribedStreams.clear();
        removedStreams.clear();
        subscribeRemoteStreamList.clear();
        remoteStreams.clear();

        //数据清空
        roomContext = null;
        interactBean = null;
        docView = null;

        // 配置项删除
        lastTimestamp = -1L;
        netReceiverRegistered = false;
        //将老师分配助教权限置空
        setupTeacherFlag = false;
        //恢复fps
        fps = 15;
        //恢复前置摄像头
        cameraType = LocalCameraStreamParameters.CameraType.FRONT;
        //恢复分辨率
        resolution = 1;
    }
    /**
     * 交给房间线程处理进房
     *
     * @param callBack 回调
     */
    private void sendJoinRequest(AtlasCallBack callBack) {
        // 4096 selects the join case in RoomHandler, and the callback rides in obj.
        Message message = new Message();
        message.what = 4096;
        message.obj = callBack;
        roomHandler.sendMessage(message);
    }

    /**
     * 4103 selects the leave case in RoomHandler.
     */
    private void sendLeaveRequest(AtlasCallBack callBack) {
        Message message = new Message();
        message.what = 4103;
        message.obj = callBack;
        roomHandler.sendMessage(message);
    }

    private void removeOfflineStreams(ArrayList<User> previousOnlineUsers) {
        // 已离开房间且正在连麦的用户，移除其流
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        // Users present before but missing now, by User.equals, who were at MAI_ING lose their
        // announced stream. Only subscribeRemoteStreams and the listener are updated;
        // remoteStreams and subscribeRemoteStreamList keep their entries.
        if (previousOnlineUsers != null && previousOnlineUsers.size() > 0) {
            for (User user : previousOnlineUsers) {
                if (!roomContext.getOnLineUsers().contains(user)) {
                    if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                        for (SubscribeRemoteStream subscribeRemoteStream : subscribeRemoteStreams) {
                            if (subscribeRemoteStream.getUserId().equals(user.getUserId())) {
                                // Removing inside the for-each is allowed because
                                // CopyOnWriteArrayList iterates over a snapshot; the break stops
                                // after one stream per user.
                                subscribeRemoteStreams.remove(subscribeRemoteStream);
                                if (notifyStreamListener != null) {
                                    notifyStreamListener.onStreamRemoved(subscribeRemoteStream);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void applyAudioSetting(UserSettingResult userSettingResult, boolean reset) {
        // For this user, the first settings echo after a local enableAudio or disableAudio is
        // swallowed whole, listener call included, because the local state already matches; later
        // echoes drive the local stream. Settings for other users only reach audioListener.
        if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
            if (skipAudioBroadcast) {
                skipAudioBroadcast = false;
                return;
            }
            if(localStream != null){
                if (userSettingResult.getUserSetting().isAllowAudio()) {
                    localStream.enableAudio();
                } else {
                    localStream.disableAudio();
                }
            }
        }
        if (audioListener != null) {
            audioListener.onAudio(userSettingResult.getUserId(), userSettingResult.getUserSetting().isAllowAudio(), reset);
        }
    }

    private void applyVideoSetting(UserSettingResult userSettingResult, boolean reset) {
        if (interactBean.getUserId().equals(userSettingResult.getUserId())) {
            // Same echo handling as applyAudioSetting, using skipVideoBroadcast.
            if (skipVideoBroadcast) {
                skipVideoBroadcast = false;
                return;
            }
            // 同步操作强制保护本地流的调用
            if(localStream != null){
                if (userSettingResult.getUserSetting().isAllowVideo()) {
                    localStream.enableVideo();
                } else {
                    localStream.disableVideo();
                }
            }
        }
        if (videoListener != null) {
            videoListener.onVideo(userSettingResult.getUserId(), userSettingResult.getUserSetting().isAllowVideo(), reset);
        }
    }

    private synchronized void removeRemoteStream(int action, CCStream ccStream, User ccUser) {
        // 删除流的时候只会有两种情况 1.pusher监听到直接删除 2.atlas返回回调进行删除
        String removeId = null;
        // Action 0 comes from the media client with the stream; action 1 comes from the user list
        // with the user, and the stream id is found through the announced wrappers. Being
        // synchronized with addRemoteStream keeps the two from interleaving over the lists.
        if (action == 0) {
            // 此时删除流可以直接删除了
            for (int i = 0; i < remoteStreams.size(); i++) {
                if (remoteStreams.get(i).getStreamId().equals(ccStream.getStreamId())) {
                    remoteStreams.remove(i);
                    break;
                }
            }

            // 业务内订阅流轮询移除
            for (int i = 0; i < subscribeRemoteStreamList.size(); i++) {
                if (ccStream.getStreamId().equals(subscribeRemoteStreamList.get(i).getRemoteStream().getStreamId())) {
                    subscribeRemoteStreamList.remove(i);
                    break;
                }
            }

            for (int i = 0; i < subscribeRemoteStreams.size(); i++) {
                SubscribeRemoteStream subscribeRemoteStream = subscribeRemoteStreams.get(i);
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(ccStream.getStreamId())) {
                    if (notifyStreamListener != null) {
                        // Wrappers leave subscribeRemoteStreams only when a listener is set,
                        // matching addRemoteStream, which only adds them there when one is set.
                        subscribeRemoteStreams.remove(i);
                        notifyStreamListener.onStreamRemoved(subscribeRemoteStream);
                    }
                    break;
                }
            }
        } else {
            // 按用户查找对应的流
            for (SubscribeRemoteStream subscribeRemoteStream : subscribeRemoteStreams) {
                if (subscribeRemoteStream.getUserId().equals(ccUser.getUserId())) {
                    if (notifyStreamListener != null) {
                        subscribeRemoteStreams.remove(subscribeRemoteStream);
                        notifyStreamListener.onStreamRemoved(subscribeRemoteStream);
                    }
                    removeId = subscribeRemoteStream.getRemoteStream().getStreamId();
                    break;
                }
            }
            // If the user had no announced wrapper, nothing else is removed for action 1, even
            // when their stream sits in remoteStreams.
            if (!TextUtils.isEmpty(removeId)) {
                //每次只删除一条流，所以直接删了并跳出
                for (int i = 0; i < remoteStreams.size(); i++) {
                    if (remoteStreams.get(i).getStreamId().equals(removeId)) {
                        remoteStreams.remove(i);
                        break;
                    }
                }
                // 业务内订阅流轮询移除
                for (int i = 0; i < subscribeRemoteStreamList.size(); i++) {
                    if (removeId.equals(subscribeRemoteStreamList.get(i).getRemoteStream().getStreamId())) {
                        subscribeRemoteStreamList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * True after SubscribeCallback fetched a new token; while set, addRemoteStream announces
     * streams even if their id is already announced. RoomContextListener and QueueMaiListener
     * clear it.
     */
    private boolean resubscribing = false;
    private synchronized void addRemoteStream(int action, CCStream ccStream, User ccUser) {
        // 没有在线用户信息时无法匹配流
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        Timer timer = new Timer();
        // Action 0 starts from a stream and searches online users; action 1 starts from a user and
        // searches remoteStreams. Both build the same wrapper from the user's id, name, role,
        // rights, assistant flag and lock flag.
        if (action == 0) {
            for (SubscribeRemoteStream subscribeRemoteStream : subscribeRemoteStreams) {
                if (!resubscribing && subscribeRemoteStream.getRemoteStream().getStreamId().equals(ccStream.getStreamId())) {
                    return;
                }
            }
            // Users without a published stream have an empty streamId, so they are skipped.
            for (User user : roomContext.getOnLineUsers()) {
                //没有推流的用户streamId为空
                if (!TextUtils.isEmpty(user.getStreamId()) && ccStream.getStreamId().equals(user.getStreamId())) {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(ccStream);
                    subscribeRemoteStream.setUserRole(user.getUserRole());
                    subscribeRemoteStream.setUserId(user.getUserId());
                    subscribeRemoteStream.setUserName(user.getUserName());
                    subscribeRemoteStream.setAllowVideo(user.getUserSetting().isAllowVideo());
                    subscribeRemoteStream.setAllowAudio(user.getUserSetting().isAllowAudio());
                    subscribeRemoteStream.setAllowDraw(user.getUserSetting().isAllowDraw());
                    subscribeRemoteStream.setSetupTeacher(user.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setSetupTeacher(user.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setLock(user.isLock());
                    // 无论如何先添加进去
                    subscribeRemoteStreamList.add(subscribeRemoteStream);
                    // subscribeRemoteStreamList always gains the wrapper, so
                    // getSubscribeRemoteStreams shows it; subscribeRemoteStreams and the callback
                    // are updated only when a listener is set.
                    if (notifyStreamListener != null) {
                        LogUtil.i(TAG, "notify from atlas");
                        subscribeRemoteStreams.add(subscribeRemoteStream);
                        notifyStreamListener.onStreamAdded(subscribeRemoteStream);
                    }
                }
            }
        } else {
            //这里使用streamId匹配
            if (TextUtils.isEmpty(ccUser.getStreamId())) {
                return;
            }
            // A user at MAI_ING whose streamId is still empty has already returned above; this
            // duplicate check stops a stream from being announced twice.
            for (SubscribeRemoteStream subscribeRemoteStream : subscribeRemoteStreams) {
                if (!resubscribing && subscribeRemoteStream.getRemoteStream().getStreamId().equals(ccUser.getStreamId())) {
                    return;
                }
            }
            // A user whose stream has not yet arrived from the media client is not announced here;
            // onStreamAdded announces it later through action 0.
            for (CCStream remoteStream : remoteStreams) {
                // 用户的streamId与远端流的streamId匹配
                if (ccUser.getStreamId().equals(remoteStream.getStreamId())) {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(remoteStream);
                    subscribeRemoteStream.setUserRole(ccUser.getUserRole());
                    subscribeRemoteStream.setUserId(ccUser.getUserId());
                    subscribeRemoteStream.setUserName(ccUser.getUserName());
                    subscribeRemoteStream.setAllowVideo(ccUser.getUserSetting().isAllowVideo());
                    subscribeRemoteStream.setAllowAudio(ccUser.getUserSetting().isAllowAudio());
                    subscribeRemoteStream.setAllowDraw(ccUser.getUserSetting().isAllowDraw());
                    subscribeRemoteStream.setSetupTeacher(ccUser.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setLock(ccUser.isLock());
                    // 无论如何先添加进去
                    subscribeRemoteStreamList.add(subscribeRemoteStream);
                    if (notifyStreamListener != null) {
                        LogUtil.i(TAG, "notify from pusher");
                        subscribeRemoteStreams.add(subscribeRemoteStream);
                        notifyStreamListener.onStreamAdded(subscribeRemoteStream);
                    }
                }
            }
        }
    }

    /**
     * 创建Socket断线监听
     */
    private void attachDisconnectListener() {
        // Assigns the inherited disconnectListener field; connectSocket calls this before init, so
        // a socket drop reaches OnServerListener as PLATFORM_PUSHER.
        disconnectListener = new SocketManager.OnDisconnectListener() {
            @Override
            public void onDisconnect() {
                if (CCInteractSession.this.serverListener != null) {
                    CCInteractSession.this.serverListener.onDisconnect(PLATFORM_PUSHER);
                }
            }
        };
    }

    /**
     * 组装聊天连接
     */
    private String buildChatUrl() {
        // Combines the chat base from the join reply, the room id as a path segment and the
        // session id as a query value, with platform fixed at 2 and terminal at 1.
        return interactBean.getChatURL() + "/" + roomId + "?sessionid=" + interactBean.getUserSessionId() + "&platform=2&terminal=1";
    }

    private void connectSocket(String url) {
        // The disconnect listener is installed before the inherited init receives the URL and
        // role.
        LogUtil.e(TAG, url);
        attachDisconnectListener();
        init(url, role);
    }

    /**
     * 释放实际聊天室房间IO, 直接释放IO
     */
    private void releaseRoom() {
        // Delegates to the inherited release; resetRoomState, releaseState and a failed media join
        // all call it.
        release();
    }

    /**
     * 禁止视频
     */
    public void disableVideo(boolean doBroadcast) {
        // Does nothing without a local stream. skipVideoBroadcast is set even when doBroadcast is
        // false, so the next video settings echo for this user is ignored either way; with
        // doBroadcast the bean, user list and listener update locally before the permission is
        // emitted.
        if (localStream != null) {
            skipVideoBroadcast = true;
            localStream.disableVideo();
            if (doBroadcast) {
                updateLocalMediaSetting(false, 1);
                try {
                    emitVideoPermission(false, interactBean.getUserId());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * 禁止音频
     */
    public void disableAudio(boolean doBroadcast) {
        // Same rules as disableVideo, for audio and skipAudioBroadcast.
        if (localStream != null) {
            skipAudioBroadcast = true;
            localStream.disableAudio();
            if (doBroadcast) {
                updateLocalMediaSetting(false, 0);
                try {
                    emitAudioPermission(false, interactBean.getUserId());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Returns 0 before join instead of throwing like the other getters.
     */
    public int getshowExit() {
        int showExit = 0;
        if (interactBean != null) {
            showExit = interactBean.getShowExit();
        }
        return showExit;
    }

    public String getVideoZoom() {
        // Maps the zoomed stream id from interactBean to its owner; null when there is no user
        // list, the id is empty, or no online user has that stream.
        ensureSdkInit();
        if (interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        String zoomStreamId = interactBean.getVideZoom();
        String userid = null;

        if(roomContext == null || roomContext.getOnLineUsers() == null || Objects.equals(zoomStreamId, "")){
            return userid;
        }
        for(User user : roomContext.getOnLineUsers()){
            if(user.getStreamId().equals(zoomStreamId)){
                userid = user.getUserId();
                break;
            }
        }

        return userid;
    }

    /**
     * 开启视频
     */
    public void enableVideo(boolean doBroadcast) {
        // Mirror of disableVideo; the server is told only with doBroadcast, but the echo is
        // skipped in both cases.
        if (localStream != null) {
            skipVideoBroadcast = true;
            localStream.enableVideo();
            // 自行屏蔽的话需要通知服务器状态
            if (doBroadcast) {
                updateLocalMediaSetting(true, 1);
                try {
                    emitVideoPermission(true, interactBean.getUserId());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * 开启音频
     */
    public void enableAudio(boolean doBroadcast) {
        if (localStream != null) {
            skipAudioBroadcast = true;
            localStream.enableAudio();
            // 自行屏蔽的话需要通知服务器状态
            if (doBroadcast) {
                updateLocalMediaSetting(true, 0);
                try {
                    emitAudioPermission(true, interactBean.getUserId());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public void setSubStreamAudio(boolean flag){
        // Switches audio on every stream subscribed through this session and on the local stream
        // together; announced but unsubscribed streams are not affected.
        if(flag){
            for(int i = 0; i < subscribedStreams.size(); i++){
                subscribedStreams.get(i).enableAudio();
            }
            if (localStream != null) {
                localStream.enableAudio();
            }
        }else{
            for(int i = 0; i < subscribedStreams.size(); i++){
                subscribedStreams.get(i).disableAudio();
            }
            if (localStream != null) {
                localStream.disableAudio();
            }
        }
    }

    public void pauseAudio(SubscribeRemoteStream subscribeRemoteStream, final AtlasCallBack<Void> persistentCallBack){
        // A null wrapper is ignored without a callback; the media client's errCode is dropped when
        // adapting to AtlasCallBack. playAudio below works the same way.
        if(subscribeRemoteStream == null){
            return;
        }
        CCAtlasCallBack<Void> actionCallback = new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void data) {
                if(persistentCallBack != null){
                    persistentCallBack.onSuccess(data);
                }
            }
            @Override
            public void onFailure(int errCode, String errMsg) {
                if(persistentCallBack != null){
                    persistentCallBack.onFailure(errMsg);
                }
            }
        };
        atlasClient.pauseAudio(subscribeRemoteStream.getRemoteStream(), actionCallback);
    }
    public void playAudio(SubscribeRemoteStream subscribeRemoteStream, final AtlasCallBack<Void> persistentCallBack){
        if(subscribeRemoteStream == null){
            return;
        }
        CCAtlasCallBack<Void> actionCallback = new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void data) {
                if(persistentCallBack != null){
                    persistentCallBack.onSuccess(data);
                }
            }
            @Override
            public void onFailure(int errCode, String errMsg) {
                if(persistentCallBack != null){
                    persistentCallBack.onFailure(errMsg);
                }
            }
        };
        atlasClient.playAudio(subscribeRemoteStream.getRemoteStream(), actionCallback);
    }

    /**
     * 更新本地音视频状态，本来服务器会回调，但是避免延时还是自己更新一下
     *
     * @param allow 是否允许
     * @param mediaType 0是音频，1是视频
     */
    private void updateLocalMediaSetting(boolean allow, int mediaType) {
        // 先更新本地设置
        if (mediaType == 0) {
            // The third listener argument is !applyingRoomAudio, so changes made by this client
            // report isReset true and changes applied from the room-wide audio setting report
            // false; the same flag is used for video.
            interactBean.getUserSetting().setAllowAudio(allow);
            if (audioListener != null) {
                audioListener.onAudio(interactBean.getUserId(), allow, !applyingRoomAudio);
            }
        } else {
            interactBean.getUserSetting().setAllowVideo(allow);
            if (videoListener != null) {
                videoListener.onVideo(interactBean.getUserId(), allow, !applyingRoomAudio);
            }
        }
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        // The matching entry in the online list is changed too, so user-list views agree with
        // interactBean before the server echo arrives.
        for (User user : roomContext.getOnLineUsers()) {
            if (user.getUserId().equals(interactBean.getUserId())) {
                if (mediaType == 0) {
                    user.getUserSetting().setAllowAudio(allow);

                } else {
                    user.getUserSetting().setAllowVideo(allow);

                }
                break;
            }
        }
    }

    /**
     * Camera for the next initCameraStream and the mirror flag in attachLocalCameraStram;
     * switchCamera keeps it in step with the real camera and releaseState sets it back to FRONT.
     */
    private LocalCameraStreamParameters.CameraType cameraType = LocalCameraStreamParameters.CameraType.FRONT;
    /**
     * 初始化流设置为后置摄像头模式，默认情况下为前置模式
     */
    public void setCameraType(LocalCameraStreamParameters.CameraType cameraType){
        this.cameraType = cameraType;
    }

    public void switchCamera(@Nullable final CCSurfaceRenderer cameraSurfaceRenderer, final AtlasCallBack<Void> listener) {
        // Ignored without a local stream. The client reports true for the front camera, which
        // turns mirroring on and records FRONT; false records BACK.
        if (localStream == null) {
            return;
        }
        atlasClient.switchCamera(new CCAtlasCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (cameraSurfaceRenderer != null) {
                    cameraSurfaceRenderer.setMirror(result);
                }
                cameraType = result ? LocalCameraStreamParameters.CameraType.FRONT : LocalCameraStreamParameters.CameraType.BACK;
                if(listener != null){
                    listener.onSuccess(null);
                }
            }
            @Override
            public void onFailure(int errCode, String errMsg) {
                if(listener != null){
                    listener.onFailure(errMsg);
                }
            }
        });
    }

    /**
     * fps限制在15到30之间
     */
    public void setFps(int fps) {
        // Clamps to the range 15 to 30; 10 becomes 15, 45 becomes 30 and 24 stays 24. It takes
        // effect at the next initCameraStream.
        if (fps < 15) {
            this.fps = 15;
        } else if (fps > 30) {
            this.fps = 30;
        } else {
            this.fps = fps;
        }
    }

    /**
     * 可选值是0或1, 默认是1
     */
    public void setResolution(int resolution) {
        // Any value other than 0 or 1 falls back to 1; 2 becomes 1. It takes effect at the next
        // initCameraStream.
        if(resolution == 0 || resolution == 1){
            this.resolution = resolution;
        }else{
            this.resolution = 1;
        }
    }

    /**
     * 开启摄像头，在进房成功后
     */
    public void initCameraStream(int mediaMode) throws StreamException {
        // Requires the join reply in interactBean. The camera index is 0 for FRONT and 1
        // otherwise, and the bitrate is the room's presenter or talker value depending on role.
        if (this.interactBean == null) {
            throw new StreamException("please call CCInteractSession.joinRoom()");
        }
        LocalStreamConfig config = new LocalStreamConfig.LocalStreamConfigBuilder()
                .fps(fps)
                .cameraType(cameraType == LocalCameraStreamParameters.CameraType.FRONT ? 0:1)
                .resolution(resolution)
                .videoBitrate(role == PRESENTER ? interactBean.getPresenterBitrate() : interactBean.getTalkerBitrate())
                .build();
        localStream = atlasClient.createLocalStream(config);
        // 如果是音频模式，学生不开视频
        if (role == TALKER && mediaMode == MEDIA_MODE_AUDIO) {
            // Video is turned off directly without setting skipVideoBroadcast, so the server echo
            // of this permission is also applied to the stream.
            localStream.disableVideo();
            updateLocalMediaSetting(false, 1);
            try {
                emitVideoPermission(false, interactBean.getUserId());
            } catch (JSONException ignord) {
            }
        }
        // 全体禁麦时，学生关闭音频
        if (role == TALKER && !interactBean.isAllAllowAudio()) {
            // A room-wide audio ban switches off a new TALKER stream's audio and announces it,
            // again without arming the echo skip.
            localStream.disableAudio();
            updateLocalMediaSetting(false, 0);
            try {
                emitAudioPermission(false, interactBean.getUserId());
            } catch (JSONException ignord) {
            }
        }
    }

    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (localStream == null) {
            return null;
        }
        return localStream.getCameraParameters();
    }

    public void setCameraParameters(@NonNull Camera.Parameters parameters) {
        // A non-null argument is required, and the local stream must already exist from
        // initCameraStream.
        if (parameters == null) {
            throw new NullPointerException("parameters == null");
        }
        localStream.setCameraParameters(parameters);
    }

    /**
     * 给服务器发送时间戳
     */
    public void CCInteractSendMessage(long timestamp) {
        // Skipped silently before join or after releaseAll; the caller's timestamp is sent tagged
        // with the local user id.
        if (this.atlasClient == null || this.interactBean == null) {
            return;
        }
        atlasClient.CCAtlasSendMessage(interactBean.getUserId(),timestamp, null);
    }

    /**
     * 订阅远端流
     *
     * @param remoteStream 远端流
     * @param callBack SubscribeRemoteStream subscribeRemoteStream
     */
    public synchronized void subscribe(SubscribeRemoteStream remoteStream, final AtlasCallBack<SubscribeRemoteStream> callBack) throws StreamException {
        // Precondition failures throw synchronously; the subscription result arrives through
        // callBack. A stream already subscribed here, or already removed by the media server, is
        // refused.
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        if (remoteStream == null) {
            throw new StreamException("remoteStream is null");
        }
        if (subscribedStreams.contains(remoteStream.getRemoteStream())) {
            throw new StreamException("Can not subscribe to a stream that has been subscribed");
        }
        if (removedStreams.contains(remoteStream.getRemoteStream())) {
            throw new StreamException("Can not subscribe to a stream that has been removed");
        }
        subscribeStream(remoteStream, callBack);
    }

    /**
     * Completes a subscription: checks that the stream still belongs to a connected user, moves
     * its wrapper out of subscribeRemoteStreamList to the caller, and on a server error rejoins
     * and fetches a new token.
     */
    private final class SubscribeCallback implements CCAtlasCallBack<CCStream> {

        private AtlasCallBack<SubscribeRemoteStream> callBack;

        SubscribeCallback(AtlasCallBack<SubscribeRemoteStream> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(CCStream subscribedStream) {
            LogUtil.i(TAG, "subscribe remotestream success -  | " + subscribedStream.getStreamId());

            // Screen shares skip the user checks and only need their placeholder wrapper.
            if (subscribedStream.getStreamType() == 3) {
                for (int i = 0; i < subscribeRemoteStreamList.size(); i++) {
                    SubscribeRemoteStream subscribeRemoteStream = subscribeRemoteStreamList.get(i);
                    if (subscribedStream.getStreamId().equals(subscribeRemoteStream.getRemoteStream().getStreamId())) {
                        if (callBack != null) {
                            callBack.onSuccess(subscribeRemoteStreamList.remove(i));
                        }
                        break;
                    }
                }
            } else {
                // roomContext must exist here; the owner is found by stream id.
                User currentStreamUser = null;
                for (User user : roomContext.getOnLineUsers()) {
                    if (subscribedStream.getStreamId().equals(user.getStreamId())) {
                        currentStreamUser = user;
                        break;
                    }
                }
                // If the owner is gone, is no longer at MAI_ING, or the stream was removed
                // meanwhile, the caller gets a failure and the new subscription is dropped again
                // with unsubcribe.
                if (currentStreamUser == null) {
                    if (callBack != null) {
                        callBack.onFailure("没有找到该用户");
                    }
                    atlasClient.unsubcribe(subscribedStream, null);
                    return;
                } else if (currentStreamUser.getLianmaiStatus() != LIANMAI_STATUS_MAI_ING){
                    if (callBack != null) {
                        callBack.onFailure("该用户没有连麦");
                    }
                    atlasClient.unsubcribe(subscribedStream, null);
                    return;
                }
                for (CCStream removedStream : removedStreams) {
                    if (removedStream.getStreamId().equals(subscribedStream.getStreamId())) {
                        if (callBack != null) {
                            callBack.onFailure("该用户流已经被移除");
                        }
                        atlasClient.unsubcribe(subscribedStream, null);
                        return;
                    }
                }


                // The wrapper leaves subscribeRemoteStreamList and goes to the caller;
                // UnsubscribeCallback later puts a new one back.
                for (int i = 0; i < subscribeRemoteStreamList.size(); i++) {
                    SubscribeRemoteStream subscribeRemoteStream = subscribeRemoteStreamList.get(i);
                    if (subscribedStream.getStreamId().equals(subscribeRemoteStream.getRemoteStream().getStreamId())) {
                        if (callBack != null) {
                            callBack.onSuccess(subscribeRemoteStreamList.remove(i));
                        }
                        break;
                    }
                }
                // Recorded so subscribe refuses a second subscription and setSubStreamAudio can
                // reach the stream.
                subscribedStreams.add(subscribedStream);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            LogUtil.i(TAG, "subscribe failed [ " + errMsg + " ]");
            // 服务器返回错误时，离开后重新获取token，自动连麦模式下重新申请上麦
            if (errMsg.contains("Server replied with error message")) {
                atlasClient.leave(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void data) {

                        subscribeRemoteStreams.clear();
                        subscribedStreams.clear();
                        removedStreams.clear();

                        // 对象清空
                        subscribeRemoteStreamList.clear();
                        remoteStreams.clear();
                        atlasClient.createToken(areaCode, role, new CCAtlasCallBack<CCBaseBean>() {

                            @Override
                            public void onSuccess(CCBaseBean data) {
                                // resubscribing lets addRemoteStream announce again streams whose
                                // ids were known before the lists were cleared.
                                resubscribing = true;
                                if (getLianmaiMode() == LIANMAI_MODE_AUTO) {
                                    requestLianMai(new AtlasCallBack() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            // After the new request, the local non-presenter is
                                            // told onUpMai from any earlier status including
                                            // UP_MAI, unless flagged isUpmai.
                                            for (User user : roomContext.getOnLineUsers()) {
                                                if (user.getUserRole() != CCInteractSession.PRESENTER
                                                        && user.getUserId().equals(interactBean.getUserId())
                                                        && (user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IDLE
                                                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_IN_MAI
                                                        || user.getLianmaiStatusPre() == CCInteractSession.LIANMAI_STATUS_INVITE_MAI
                                                        || user.getLianmaiStatusPre() == LIANMAI_STATUS_UP_MAI)
                                                        && notifyMaiStatusListener != null && !user.isUpmai()) {
                                                    notifyMaiStatusListener.onUpMai(user.getLianmaiStatusPre());
                                                }
                                                resubscribing = true;
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }
                });
            } else {
                if (callBack != null) {
                    callBack.onFailure(errMsg);
                }
            }
        }
    }

    private void subscribeStream(SubscribeRemoteStream remoteStream, final AtlasCallBack<SubscribeRemoteStream> callBack) {
        atlasClient.subscribe(remoteStream.getRemoteStream(), new SubscribeCallback(callBack));
    }

    /**
     * After a successful unsubscribe the stream is offered again in subscribeRemoteStreamList
     * through a fresh wrapper that carries only the stream, so the user name, role and rights of
     * the old wrapper are not restored.
     */
    private final class UnsubscribeCallback implements CCAtlasCallBack<Void> {

        private CCStream unsubStream;
        private AtlasCallBack<Void> callBack;

        UnsubscribeCallback(CCStream subscribedStream, AtlasCallBack<Void> callBack) {
            this.unsubStream = subscribedStream;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(Void data) {
            // 先将业务内移除流
            subscribedStreams.remove(unsubStream);
            // 对象复原
            SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
            subscribeRemoteStream.setRemoteStream(unsubStream);
            subscribeRemoteStreamList.add(subscribeRemoteStream);
            if (callBack != null) {
                callBack.onSuccess(data);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (callBack != null) {
                callBack.onFailure(errMsg);
            }
        }
    }

    /**
     * 取消订阅远端流
     *
     * @param remoteStream 远端流
     * @param callBack 回调
     */
    public synchronized void unsubscribe(SubscribeRemoteStream remoteStream, final AtlasCallBack<Void> callBack) throws StreamException {
        // Same preconditions as subscribe, except that nothing checks the stream was subscribed
        // here.
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        if (remoteStream == null) {
            throw new StreamException("remoteStream is null");
        }
        unsubscribeStream(remoteStream, callBack);
    }

    private void unsubscribeStream(SubscribeRemoteStream remoteStream, final AtlasCallBack<Void> callBack) {
        atlasClient.unsubcribe(remoteStream.getRemoteStream(), new UnsubscribeCallback(remoteStream.getRemoteStream(), callBack));
    }


    /**
     * 发布本地流,上麦
     *
     * @param callBack 回调
     */
    public synchronized void publish(final AtlasCallBack<Void> callBack) {
        // A PRESENTER first starts the live session and only then posts message 4097; other roles
        // post it at once. In both cases callBack is kept in publishCallBack and completed after
        // the media server shows the local stream and the room service accepts the report, or
        // fails in reportPublishResult.
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        if (role == PRESENTER) {
            atlasClient.startLive(new CCAtlasCallBack<Void>() {

                @Override
                public void onSuccess(Void data) {
                    publishCallBack = callBack;
                    Message message = new Message();
                    message.what = 4097;
                    roomHandler.sendMessage(message);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (callBack != null) {
                        callBack.onFailure(errMsg);
                    }
                }
            });
        } else {
            this.publishCallBack = callBack;
            Message message = new Message();
            message.what = 4097;
            roomHandler.sendMessage(message);
        }
    }

     /**
     * 添加混流外部输出
     *
     * @param serverUrl rtmp推流地址
     * @param callBack 回调
     */
    public void addExternalOutput(String serverUrl, AtlasCallBack<Void> callBack) {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Only the push URL from the join reply is accepted, and it must start with rtmp. The room
        // id is appended as a path segment, so push URL P with room r1 becomes P/r1, and the
        // request runs as message 4101.
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp") || !serverUrl.equals(interactBean.getPushUrl())) {
            if (callBack == null) {
                return;
            }
            callBack.onFailure("serverUrl is wrong");
            return;
        }
        externalOutputCallBack = callBack;
        Message message = new Message();
        message.obj = serverUrl + "/" + roomId;
        message.what = 4101;
        roomHandler.sendMessage(message);
    }
    /**
     * 删除混流外部输出
     *
     * @param serverUrl rtmp推流地址
     * @param callBack 回调
     */
    public void removeExternalOutput(String serverUrl, AtlasCallBack<Void> callBack) {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Unlike addExternalOutput, any URL starting with rtmp is accepted; it runs as message
        // 4102.
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
            if (callBack == null) {
                return;
            }
            callBack.onFailure("serverUrl is wrong");
            return;
        }
        removeExternalOutputCallBack = callBack;
        Message message = new Message();
        message.obj = serverUrl + "/" + roomId;
        message.what = 4102;
        roomHandler.sendMessage(message);
    }

    public void sendStopCommand(final AtlasCallBack<Void> callBack) {
        // Asks the room service to end the live session. On success liveStatus drops to 0 locally
        // at once, so a later socket stop event is ignored by stoplistener and its listeners do
        // not fire.
        RoomApi.stopLive(mContext, roomId, userId, interactBean.getUserId(), new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                liveStatus = 0;
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 取消发布本地流,下麦
     *
     * @param callBack 回调
     */
    public void unpublish(AtlasCallBack callBack) {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // A PRESENTER sets publishStatus to 2 so losing the stream does not raise the self-down
        // warning, and ends the live session first when live; the unpublish itself runs as message
        // 4098.
        if (role == PRESENTER) {
            publishStatus = 2;
            if (liveStatus == 0) {
                Message message = new Message();
                message.what = 4098;
                message.obj = callBack;
                roomHandler.sendMessage(message);
                return;
            }
            sendStopCommand(new AtlasCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Message message = new Message();
                    message.what = 4098;
                    message.obj = callBack;
                    roomHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String error) {
                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }
            });
        }else {
            Message message = new Message();
            message.what = 4098;
            message.obj = callBack;
            roomHandler.sendMessage(message);
        }
    }

    /**
     * @param result      上报结果，1成功 0失败
     * @param streamId    流ID
     * @param callBack    回调
     * @param errorMsg    错误信息
     */
    void reportPublishResult(final String result, String streamId, final AtlasCallBack<Void> callBack, final String errorMsg) {
        // Result 1 reports a successful publish and completes callBack with success; result 0
        // reports a failed one, and even when that report is accepted callBack gets errorMsg as a
        // failure. If reporting a success fails, the local stream is unpublished so the media side
        // matches the service.
        RoomApi.reportSpeakResult(mContext, roomId, interactBean.getUserId(), result, streamId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
                if ("1".equals(result)) {
                    // 上报失败时取消本地推流
                    if (localStream == null) {
                        return;
                    }
                    atlasClient.unpublish(null);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if ("1".equals(result) && callBack != null) {
                    callBack.onSuccess(aVoid);
                }
                if ("0".equals(result) && callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }
        });
    }

    public String getLocalStreamId() {
        // An empty string when no local stream exists.
        if (localStream == null) {
            return "";
        }
        return localStream.getStreamId();
    }

    public void inviteUserLianMai(String userId, final AtlasCallBack<Void> callBack) {
        // Fails at once in FREE mode, for a TALKER, or before the class is live; only then is the
        // service asked to invite the user.
        if (interactBean.getLianmaiMode() == CCInteractSession.LIANMAI_MODE_FREE) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (role == CCInteractSession.TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        RoomApi.inviteSpeaker(mContext, roomId, interactBean.getUserId(), userId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    public void cancleInviteUserLianMai(String userId, final AtlasCallBack<Void> callBack) {
        // Same checks as inviteUserLianMai; cancelling uses the same cancelSpeak request a student
        // uses to withdraw.
        if (interactBean.getLianmaiMode() == CCInteractSession.LIANMAI_MODE_FREE) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (role == CCInteractSession.TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        cancelLianmaiRequest(userId, callBack);
    }

    public void handup(boolean handup, final AtlasCallBack<Void> callBack) {
        // Only non-presenters in AUTO mode while live. Success is reported as soon as the setting
        // is emitted, not when the server confirms it.
        if (role == PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (interactBean.getLianmaiMode() != CCInteractSession.LIANMAI_MODE_AUTO) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        try {
            emitHandup(handup, interactBean.getUserId());
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (JSONException e) {
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    public void certainHandup(String userId, final AtlasCallBack<Void> callBack) {
        // Same checks as inviteUserLianMai, then allowSpeaker is sent for the given user.
        if (interactBean.getLianmaiMode() == CCInteractSession.LIANMAI_MODE_FREE) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (role == CCInteractSession.TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        RoomApi.allowSpeaker(mContext, roomId, interactBean.getUserId(), userId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    public void refuseTeacherInvite(final AtlasCallBack<Void> callBack) {
        // Checked for non-presenters; refusing an invitation is sent as a cancelSpeak for the
        // local user.
        if (interactBean.getLianmaiMode() == CCInteractSession.LIANMAI_MODE_FREE) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (role == CCInteractSession.PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        // 往服务端发送一条取消上麦的消息
        cancelLianmaiRequest(interactBean.getUserId(), callBack);
    }

    public void acceptTeacherInvite(final AtlasCallBack<Void> callBack) {
        // Same checks as refuseTeacherInvite; acceptance is sent for the local user.
        if (interactBean.getLianmaiMode() == CCInteractSession.LIANMAI_MODE_FREE) {
            if (callBack != null) {
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (role == CCInteractSession.PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        RoomApi.acceptSpeak(mContext, roomId, interactBean.getUserId(), new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    public void requestLianMai(final AtlasCallBack<Void> callBack) {
        // Only a TALKER while live, and only when the room allows more than one stream;
        // getRoomMaxMaiCount of 1 fails. A failed request is followed by a cancelSpeak for the
        // local user with no callback.
        if (role != CCInteractSession.TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播未开始");
            }
            return;
        }
        if (interactBean.getRoomMaxMaiCount() <= 1) {
            if (callBack != null) {
                callBack.onFailure("老师已关闭连麦功能");
            }
            return;
        }
        RoomApi.requestSpeak(mContext, roomId, interactBean.getUserId(), new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
                RoomApi.cancelSpeak(mContext, roomId, interactBean.getUserId(), null);
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    public void cancleLianMai(final AtlasCallBack<Void> callBack) {
        // Returns without a callback when there is no user list. The request is refused while the
        // local user is at UP_MAI or MAI_ING; from any other status it is withdrawn.
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        for (User user : roomContext.getOnLineUsers()) {
            if (user.getUserId().equals(getUserIdInPusher())) {
                if (user.getLianmaiStatus() == LIANMAI_STATUS_UP_MAI) {
                    if (callBack != null) {
                        callBack.onFailure("正在上麦");
                    }
                    return;
                } else if (user.getLianmaiStatus() == LIANMAI_STATUS_MAI_ING) {
                    if (callBack != null) {
                        callBack.onFailure("已经上麦成功");
                    }
                    return;
                }
            }
        }
        cancelLianmaiRequest(interactBean.getUserId(), callBack);
    }

    private void cancelLianmaiRequest(String userId, final AtlasCallBack<Void> callBack) {
        RoomApi.cancelSpeak(mContext, roomId, userId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * Only a PRESENTER may stop another user; other roles get an immediate failure.
     */
    public void kickUserFromLianmai(@NonNull String userId, final AtlasCallBack<Void> callBack) {
        if (role != PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        stopLianmaiUser(userId, callBack);
    }

    /**
     * Any role can stop its own connection; interactBean must be set.
     */
    public void stopLianMai(final AtlasCallBack<Void> callBack) {
        stopLianmaiUser(interactBean.getUserId(), callBack);
    }

    private void stopLianmaiUser(String userId, final AtlasCallBack<Void> callBack) {
        RoomApi.stopSpeak(mContext, roomId, userId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 发布公告
     *
     * @param content 内容
     */
    public void releaseAnnouncement(@NonNull String content, AtlasCallBack<Void> callBack) {
        // Only a PRESENTER may publish; the content is sent as given.
        if (role != PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        RoomApi.publishAnnouncement(mContext, roomId, userId, content, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 删除公告
     */
    public void removeAnnouncement(AtlasCallBack<Void> callBack) {
        if (role != PRESENTER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        // Only a PRESENTER may remove; the removal goes through RoomApi.removeLive.
        RoomApi.removeLive(mContext, roomId, userId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 处理atlas下发的同步消息
     */
    private CCAtlasClient.OnAtlasMessageReceived atlasMessageListener = new CCAtlasClient.OnAtlasMessageReceived() {
        // list_sync only reads its timestamp, which throws JSONException when missing. doc_sync
        // carries a page message as text under pageData, rendered on both pptView and docView, so
        // both views must be set.
        @Override
        public void OnMessageReceived(String message) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getString("type").equals("list_sync")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    data.getLong("timestamp");
                } else if (jsonObject.getString("type").equals("doc_sync")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (docSyncTimestamp < data.getLong("timestamp")) {
                        JSONObject json = new JSONObject(data.getString("pageData"));
                        PageInfo pageInfo = new PageInfo(json.getJSONObject("value"));
                        pptView.setPPTBackground(json);
                        docView.setDocBackground(pageInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 在主线程绘制文档画笔
     */
    private final class DrawHandler extends Handler {

        DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Draws nothing after releaseState clears docView, so strokes that arrive late are
            // dropped.
            if (docView == null) {
                return;
            }
            // 在线的socket画图
            if (msg.obj instanceof JSONObject) {
                docView.drawContent((JSONObject) msg.obj);
            } else if (msg.obj instanceof JSONArray) {// 主要针对断线重连history画图
                docView.drawContent((JSONArray) msg.obj);
            }
        }
    }

    /**
     * 在房间线程处理进房、推流、退房等操作
     */
    private final class RoomHandler extends Handler {

        RoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Every case returns quietly while atlasClient is null, that is after releaseAll,
            // without calling the posted callback.
            switch (msg.what) {
                case 4096:
                    if (atlasClient == null) {
                        return;
                    }
                    final AtlasCallBack joinCallBack = (AtlasCallBack) msg.obj;
                    // The join chain: resolve the server for the saved address and area, join the
                    // media room with the login session id, parse the reply into interactBean,
                    // open the socket, load live status and reward history, then fetch the play
                    // URL whose app_playurl value is handed to joinCallBack.
                    changeServerDomain(getSeverUrl(), areaCode, new AtlasCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            atlasClient.join(sessionId, userId, areaCode, new CCAtlasCallBack<CCBaseBean>() {

                                @Override
                                public void onSuccess(CCBaseBean data) {
                                    try {
                                        // interactBean is only replaced here, so every getter that
                                        // checks it starts working once this line runs.
                                        interactBean = JsonUtil.parseLogin(data.getBaseJson());
                                        connectSocket(buildChatUrl());
                                        // liveStatus comes from the join reply, so a class already
                                        // live is reported by isRoomLive right after joining.
                                        liveStatus = interactBean.getLiveStatus();
                                        // 拉取播放链接
                                        String videoId = interactBean.getVideoId();
                                        int mediaType = interactBean.getMediaType();
                                        getRewardHistory(null);
                                        fetchPlayUrl(videoId, mediaType + "", new AtlasCallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject((String) data);
                                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                                    String url = jsonData.getString("app_playurl");
                                                    if (joinCallBack != null) {
                                                        joinCallBack.onSuccess(url);
                                                    }
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                    if (joinCallBack != null) {
                                                        joinCallBack.onFailure(ex.getMessage());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                joinCallBack.onFailure(error);
                                            }
                                        });
                                    } catch (JSONException | ApiException e) {
                                        if (joinCallBack != null) {
                                            joinCallBack.onFailure(e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    // A failed media join releases the socket IO before reporting.
                                    releaseRoom();
                                    if (joinCallBack != null) {
                                        joinCallBack.onFailure(errMsg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            if (joinCallBack != null) {
                                joinCallBack.onFailure(error);
                            }
                        }
                    });
                    break;
                case 4097:
                    if (atlasClient == null) {
                        return;
                    }
                    // Success here only records state; the caller hears back later, when the local
                    // stream appears in onStreamAdded and the report completes.
                    atlasClient.publish(new CCAtlasCallBack<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            if (role == PRESENTER) {
                                publishStatus = 1;
                            }
                            unpublishing = false;
                            // pendingDownMai arms one onDownMai report for the next MAI_ING to
                            // IDLE change of this user.
                            pendingDownMai = true;
                            publishTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // A TALKER's failure goes through the room service as result 0 before
                            // reaching the caller; other roles fail directly.
                            if (role == TALKER && interactBean != null) {
                                reportPublishResult("0", "", publishCallBack, errMsg);
                            } else {
                                if (publishCallBack != null) {
                                    publishCallBack.onFailure(errMsg);
                                }
                            }
                        }
                    });
                    break;
                case 4098:
                    // Nothing happens, and the callback is never called, when there is no local
                    // stream.
                    final AtlasCallBack unpublishCallBack = (AtlasCallBack) msg.obj;
                    if (localStream == null) {
                        return;
                    }
                    if (atlasClient == null) {
                        return;
                    }
                    atlasClient.unpublish(new CCAtlasCallBack<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            // unpublishing is set so the following onStreamRemoved for the local
                            // stream does not call stopLianMai.
                            unpublishing = true;
                            if (unpublishCallBack != null) {
                                unpublishCallBack.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // publishStatus 3 records a failed presenter unpublish.
                            if (role == PRESENTER) {
                                publishStatus = 3;
                            }
                            if (unpublishCallBack != null) {
                                unpublishCallBack.onFailure(errMsg);
                            }
                        }
                    });
                    break;
                case 4101:
                    if (atlasClient == null) {
                        return;
                    }
                    // The URL with the room id appended comes in obj; the result goes to whichever
                    // callback addExternalOutput stored last.
                    atlasClient.addExternalOutput((String) msg.obj, new CCAtlasCallBack<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            if (externalOutputCallBack != null) {
                                externalOutputCallBack.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            if (externalOutputCallBack != null) {
                                externalOutputCallBack.onFailure(errMsg);
                            }
                        }
                    });
                    break;
                case 4102:
                    if (atlasClient == null) {
                        return;
                    }
                    atlasClient.removeExternalOutput((String) msg.obj, new CCAtlasCallBack<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            if (removeExternalOutputCallBack != null) {
                                removeExternalOutputCallBack.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            if (removeExternalOutputCallBack != null) {
                                removeExternalOutputCallBack.onFailure(errMsg);
                            }
                        }
                    });
                    break;
                case 4103:
                    if (atlasClient == null) {
                        return;
                    }
                    // The leave result goes to the callback from leaveRoom; by then releaseState
                    // has already cleared the session state.
                    final AtlasCallBack leaveCallBack = (AtlasCallBack) msg.obj;
                    atlasClient.leave(new CCAtlasCallBack<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            if (leaveCallBack != null) {
                                leaveCallBack.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            if (leaveCallBack != null) {
                                leaveCallBack.onFailure(errMsg);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    public ArrayList<User> getUserList() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Throws before join, and returns null between join and the first room context message.
        return roomContext == null ? null : roomContext.getOnLineUsers();
    }


    public CCInteractBean getInteractBean() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return this.interactBean;
    }

    /**
     * 获取Room对象
     */
    public Room getRoom() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return this.interactBean.getRoom();
    }

    public String getPushUrl() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getPushUrl();
    }

    public String getUserName() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getUserName();
    }

    /**
     * Throws before join, like most getters below; the pusher id and the user id are the same
     * value.
     */
    public String getUserIdInPusher() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // 这里让用户id和pusherId一致了
        return interactBean.getUserId();
    }

    public long getInitStartTime() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getStartTime();
    }

    public long getInitLastTime() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getLastTime();
    }

    public String isAreaCode() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getAreaCode();
    }

    public boolean isAllowAudio() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getUserSetting().isAllowAudio();
    }

    public boolean isAllowVideo() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getUserSetting().isAllowVideo();
    }

    public boolean isAllowDraw() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getUserSetting().isAllowDraw();
    }

    public boolean isSetupTeacher() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getUserSetting().isSetupTeacher();
    }

    public boolean isLock() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.isLock();
    }

    public boolean isRoomGag() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Inverts the room chat flag: true means chat is closed for everyone.
        return !interactBean.isAollowChat();
    }

    public SpeakRotate getSpeakRotate() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getSpeakRotate();
    }

    public boolean isAllAllowAudio() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // 全员禁麦信息
        return interactBean.isAllAllowAudio();
    }

    public boolean isGag() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // A PRESENTER is never gagged; for others the result is the inverse of their own allowChat
        // flag.
        if (role == PRESENTER) {
            return false;
        }
        return !interactBean.getUserSetting().isAllowChat();
    }

    /**
     * Only reflects gags issued through gagOne on this instance; releaseState clears the list.
     */
    public boolean isAuditorGag(String userId) {
        return auditorGagList.contains(userId);
    }

    public boolean isRoomLive() {
        // Reads the cached liveStatus, set from the join reply and then by start and stop events
        // and sendStopCommand.
        return this.liveStatus == 1;
    }

    /**
     * 解绑本地流渲染
     *
     * @param cameraSurfaceRenderer CCSurfaceRenderer
     */
    public void detachLocalCameraStram(CCSurfaceRenderer cameraSurfaceRenderer) throws StreamException {
        if (localStream != null) {
            localStream.detach(cameraSurfaceRenderer);
        }
    }

    /**
     * 远端流通话质量参数回调
     */
    private final class ConnectionStatsCallback implements CCAtlasCallBack<ConnectionStatsWrapper> {

        /**
         * Adapts the media client's stats callback to AtlasCallBack, dropping errCode.
         */
        private AtlasCallBack<ConnectionStatsWrapper> callBack;

        ConnectionStatsCallback(AtlasCallBack<ConnectionStatsWrapper> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(ConnectionStatsWrapper data) {
            if (callBack != null) {
                callBack.onSuccess(data);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (callBack != null) {
                callBack.onFailure(errMsg);
            }
        }

    }

    public void getConnectionStats(SubscribeRemoteStream remoteStream, final AtlasCallBack<ConnectionStatsWrapper> callBack) {
        // Does nothing, without a callback, for a null wrapper or a released client.
        if (remoteStream == null || atlasClient == null) {
            return;
        }
        atlasClient.getConnectionStats(remoteStream.getRemoteStream(), new ConnectionStatsCallback(callBack));
    }

    /**
     * 绘制本地流
     *
     * @param cameraSurfaceRenderer CCSurfaceRenderer
     */
    public void attachLocalCameraStram(CCSurfaceRenderer cameraSurfaceRenderer) throws StreamException {
        if (localStream != null) {
            // The preview is mirrored for the front camera only.
            cameraSurfaceRenderer.setMirror(cameraType == LocalCameraStreamParameters.CameraType.FRONT);
            localStream.attach(cameraSurfaceRenderer);
        }
    }
    /**
     * 退房后取消摄像头
     */
    public void closeLocalCameraStream() {
        // Needs both the stream and the client; localStream is set to null only after the client
        // destroyed it.
        if (localStream == null || atlasClient == null) {
            return;
        }
        atlasClient.destoryLocalStream();
        localStream = null;
    }

    /**
     * 获取房间模式
     * @return 房间模式
     */
    public int getTemplate() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getTemplate();
    }

    /**
     * 获取房间最大流个数
     * @return 房间最大流数
     */
    public int getRoomMaxStreams() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // The same value requestLianMai compares against 1.
        return interactBean.getRoomMaxMaiCount();
    }

    /**
     * 获取房间最大成员数
     * @return 房间最大成员数
     */
    public int getRoomMaxMemberCount() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getVunionCount();
    }

    /**
     * 学生码率
     * @return bitrate
     */
    public int getTalkerBitrate() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getTalkerBitrate();
    }

    /**
     * 老师码率
     * @return bitrate
     */
    public int getPresenterBitrate() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getPresenterBitrate();
    }

    /**
     * 从房间信息获取，然后给外部判断，开启本地流的状态
     * @return 媒体模式
     */
    public int getMediaMode() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getMediaMode();
    }

    /**
     * 连麦模式
     * @return MaiMode
     */
    public int getLianmaiMode() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getLianmaiMode();
    }

    private void checkChatAllowed() throws ChatMsgIllegalException {
        // Only TALKER messages are checked. A closed room or a personal gag throws
        // ChatMsgIllegalException, which sendMsg and sendPic turn into onError.
        if (role == TALKER){
            if (isRoomGag() || isGag()) {
                throw new ChatMsgIllegalException("当前用户被禁言或者直播间处于禁言状态");
            }
        }
    }

    public void getUserCount() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Only emits the request; the count is not returned here.
        requestUserCount();
    }

    /**
     * 返回订阅远端流模块
     * @return SubscribeRemoteStream
     */
    public CopyOnWriteArrayList<SubscribeRemoteStream> getSubscribeRemoteStreams() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        // Returns the live list, not a copy; it holds announced streams that are not currently
        // subscribed through this session.
        return subscribeRemoteStreamList;
    }

    /**
     * 文档翻页
     */
    public boolean docPageChange(String docId, String fileName, int totalPage, String url, boolean useSDK, int pageIndex, int docMode, int width, int height) {
        // Returns false only when building the JSON fails; before the class is live a PRESENTER's
        // change is rendered locally instead of sent.
        try {
            emitPageChange(docId, fileName, totalPage, url, useSDK, pageIndex, docMode, width, height);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean pptAnimationChange(String docId, int step, int pageNum) {
        // The animation is stamped with the current time; like docPageChange it is rendered
        // locally for a PRESENTER before the class is live.
        try {
            emitAnimationChange(docId, step, pageNum, System.currentTimeMillis());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String teacherFollowUserID() {
        ensureSdkInit();
        if (this.interactBean == null) {
            throw new InitializeException("please call CCInteractSession.joinRoom()");
        }
        return interactBean.getFollowId();
    }

    /**
     * @param userId   用户id
     * @param callBack 回调
     */
    public void changeMainStreamInSigleTemplate(String userId, final AtlasCallBack<Void> callBack) {
        // Allowed for a PRESENTER or in TEMPLATE_SINGLE, otherwise returns without a callback; a
        // null or empty userId is sent as an empty id.
        if (role == PRESENTER || interactBean.getTemplate() == CCInteractSession.TEMPLATE_SINGLE) {
            RoomApi.setFollowStatus(mContext, this.userId, roomId, TextUtils.isEmpty(userId) ? "" : userId, new RoomApi.ResultCallback<Void>() {
                @Override
                public void onFailed(String errorMsg) {
                    if (callBack != null) {
                        callBack.onFailure(errorMsg);
                    }
                }

                @Override
                public void onSuccess(Void aVoid) {
                    if (callBack != null) {
                        callBack.onSuccess(aVoid);
                    }
                }
            });
        }
    }

    /**
     * 将扬声器聚焦到一路流上面
     */
    public void setRegion(String streamId) {
        // Ignored for a TALKER; the id is looked up only in subscribeRemoteStreamList.
        if(role == TALKER){
            return;
        }
        for(SubscribeRemoteStream subscribeRemoteStream : subscribeRemoteStreamList){
            if(subscribeRemoteStream.getRemoteStream().getStreamId().equals(streamId)){
                atlasClient.setRegion(subscribeRemoteStream.getRemoteStream(), null);
                break;
            }
        }
    }

    /**
     * 获取图片上传Token
     *
     * @param callBack 回调
     */
    public void getPicUploadToken(final AtlasCallBack<PicToken> callBack) {
        // The token request uses the joined user id, so interactBean must be set.
        RoomApi.getChatImageToken(mContext, interactBean.getUserId(), roomId, new RoomApi.ResultCallback<PicToken>() {

            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(PicToken picToken) {
                if (callBack != null) {
                    callBack.onSuccess(picToken);
                }
            }
        });
    }

    /**
     * 发送图片聊天信息
     *
     * @param url 图片url地址
     */
    public void sendPic(String url) {
        // Empty URLs, JSON errors and gagged talkers surface through chatListener.onError, not as
        // exceptions.
        try {
            checkChatAllowed();
            sendImageMessage(url);
        } catch (ChatMsgIllegalException | JSONException e) {
            if (chatListener != null) {
                chatListener.onError(e.getMessage());
            }
        }
    }

    /**
     * 发送图片信息到房间
     */
    void sendImageMessage(String url) throws ChatMsgIllegalException, JSONException {
        if (TextUtils.isEmpty(url)) {
            throw new ChatMsgIllegalException("禁止发送空消息");
        }
        // The image is sent as a media_chat message with type img and the URL as content.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "img");
        jsonObject.put("content", url);
        emit("media_chat", jsonObject.toString());
    }

    /**
     * 设置消息监听器
     *
     * @param listener 监听器
     */
    public void setOnChatListener(CCInteractSession.OnChatListener listener) {
        chatListener = listener;
    }

    /**
     * 发送消息到房间
     */
    void sendChatMessage(String content) throws ChatMsgIllegalException {
        // The text is emitted unchanged as chat_message after the inherited dealWithMsg check.
        dealWithMsg(content);
        emit("chat_message", content);
    }

    public void sendMsg(String msg) {
        try {
            checkChatAllowed();
            sendChatMessage(msg);
        } catch (ChatMsgIllegalException e) {
            if (chatListener != null) {
                chatListener.onError(e.getMessage());
            }
        }
    }

    /**
     * 线段绘制
     */
    public void sendLine(String fileName, int page, String docId, int docwidth, int docheight,String color, float thickness, ArrayList<LinePoint> linePoints, String drawId) {
        // The stroke time is whole seconds since liveTime; JSON errors are printed and dropped.
        try {
            emitLineDraw(interactBean.getUserName(),interactBean.getUserId(),fileName,page,docId,docwidth,docheight,color,thickness, linePoints,drawId,interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤回操作
     */
    public void undo(String fileName, int page, String docId, String drawId) {
        // Same time base as sendLine; clear below works the same way.
        try {
            emitUndoDraw(interactBean.getUserId(),fileName,page,docId,drawId,interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除画笔
     */
    public void clear(String fileName, int page, String docId, String drawId) {
        try {
            emitClearDraw(interactBean.getUserId(),fileName,page,docId,drawId,interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交答题结果
     *
     * @param vid
     * @param pid
     */
    public void sendVoteSelected(String vid, String pid, boolean allowSingle, ArrayList<Integer> ids) {
        // Missing ids or an empty selection throw NullPointerException, and a single-choice vote
        // with more than one id throws IllegalArgumentException; allowSingle with ids [1, 3]
        // throws.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(pid) || ids == null || ids.size() == 0) {
            throw new NullPointerException("请检查参数");
        }
        if (allowSingle && ids.size() != 1) {
            throw new IllegalArgumentException("单选不允许提交多个答案");
        }
        try {
            emitVoteReply(vid, pid, interactBean.getUserName(), allowSingle, ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头脑风暴作答
     *
     * @param id id
     * @param content 内容
     */
    public void sendBrainStomData(String id, String content, String title) {
        // id and content are required; title may be empty.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(content)) {
            throw new NullPointerException("请检查参数");
        }
        try {
            emitBrainStomReply(id, interactBean.getUserId(), content, interactBean.getUserName(), title, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 投票功能接口
     *
     * @param id id
     * @param ids 选项集合数字
     */
    public void sendBallotData(String id, ArrayList<Integer> ids, String title) {
        // Only id is checked; ids must still be non-null because emitBallotReply iterates it.
        if (TextUtils.isEmpty(id)) {
            throw new NullPointerException("请检查参数");
        }
        try {
            emitBallotReply(id, interactBean.getUserId(), ids, interactBean.getUserName(), title, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each private sender wraps one RoomApi setter under the login user id and room id; only the
     * bitrate senders also update interactBean on success.
     */
    private void sendMediaMode(final int mode, final AtlasCallBack<Void> callBack) {
        RoomApi.setVideoMode(mContext, userId, roomId, mode, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    private void sendLianmaiMode(final int mode, final AtlasCallBack<Void> callBack) {
        RoomApi.setClassType(mContext, userId, roomId, mode, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    private void sendStudentBitrate(final int level, final AtlasCallBack<Void> callBack) {
        RoomApi.setTalkerBitrate(mContext, userId, roomId, level, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                // The local copy changes only after the server accepts, and initCameraStream then
                // uses the new value.
                interactBean.setTalkerBitrate(level);
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    private void sendTeacherBitrate(final int level, final AtlasCallBack<Void> callBack) {
        RoomApi.setPublisherBitrate(mContext, userId, roomId, level, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                interactBean.setPresenterBitrate(level);
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    private void sendTemplate(final int template, final AtlasCallBack<Void> callBack) {
        RoomApi.setTemplateType(mContext, userId, roomId, template, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /***
     * 拉取播放链接
     *
     * @param vid      视频对应的vid
     * @param callBack 回调
     */
    private void fetchPlayUrl(String vid, String type, final AtlasCallBack<String> callBack) {
        // vid and the media type come from the join reply; the raw JSON text is passed on and
        // parsed in the join chain.
        RoomApi.getPlayUrl(mContext, userId, vid, type, new RoomApi.ResultCallback<String>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * 设置媒体模式
     */
    public boolean setMediaMode(@MediaMode final int mode, final AtlasCallBack<Void> callBack) {
        // 直播一旦开始无法改变媒体属性
        if (isRoomLive()) {
            // Refused while live and for non-presenters. true means only that the request was
            // sent; the result arrives through callBack.
            if (callBack != null) {
                callBack.onFailure("直播中不支持该操作");
            }
            return false;
        }
        if (role == PRESENTER) {
            sendMediaMode(mode, callBack);
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return false;
        }
        return true;
    }

    /**
     * 设置连麦模式
     */
    public boolean setLianmaiMode(@LianmaiMode final int mode, final AtlasCallBack<Void> callBack) {
        // 直播一旦开始无法改变连麦模式
        if (isRoomLive()) {
            // Same rules as setMediaMode.
            if (callBack != null) {
                callBack.onFailure("直播中不支持该操作");
            }
            return false;
        }
        if (role == PRESENTER) {
            sendLianmaiMode(mode, callBack);
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return false;
        }
        return true;
    }

    /**
     * 设置全局学生码率
     */
    public void changeRoomStudentBitrate(@BitrateLevel final int level, final AtlasCallBack<Void> callBack) {
        // Same rules as setMediaMode, but no result is returned.
        if (isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播中不支持该操作");
            }
            return;
        }
        if (role == PRESENTER) {
            sendStudentBitrate(level, callBack);
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
        }
    }

    /**
     * 设置房间主播码率
     */
    public void changeRoomTeacherBitrate(@BitrateLevel int level, final AtlasCallBack<Void> callBack) {
        // Same rules as changeRoomStudentBitrate, for the presenter's bitrate.
        if (isRoomLive()) {
            if (callBack != null) {
                callBack.onFailure("直播中不支持该操作");
            }
            return;
        }
        if (role == PRESENTER) {
            sendTeacherBitrate(level, callBack);
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
        }
    }

    public void rotateLockUser(String userId, final AtlasCallBack<Void> callBack) {
        // Refused only for a TALKER, so other roles may lock. The userId parameter shadows the
        // field, so the target user's id is what gets sent.
        if (role == TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        RoomApi.setSpeakLocked(mContext, userId, roomId, true, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * Same as rotateLockUser with the lock flag false.
     */
    public void rotateUnLockUser(String userId, final AtlasCallBack<Void> callBack) {
        if (role == TALKER) {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
            return;
        }
        RoomApi.setSpeakLocked(mContext, userId, roomId, false, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }



    /**
     * 设置房间模板
     */
    public void changeRoomTemplateMode(@Template final int mode, final AtlasCallBack<Void> callBack) {
        // Only a PRESENTER may change the template.
        if (role == PRESENTER) {
            sendTemplate(mode, callBack);
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
        }
    }

    /**
     * 设置房间名称
     */
    public void setRoomName(@NonNull final String roomName, final AtlasCallBack<Void> callBack) {
        // No role check; the local Room copy is renamed only after the server accepts. setRoomDesc
        // below works the same way.
        RoomApi.setClassName(mContext, userId, roomId, roomName, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                interactBean.getRoom().setRoomName(roomName);
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 设置房间简介
     */
    public void setRoomDesc(@NonNull final String roomDesc, final AtlasCallBack<Void> callBack) {
        RoomApi.setClassDesc(mContext, userId, roomId, roomDesc, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                interactBean.getRoom().setRoomDesc(roomDesc);
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 全体禁言
     */
    public void gagAll(AtlasCallBack<Void> callBack) {
        // gagAll sends allow false and cancelGagAll sends allow true through setGagAll.
        setGagAll(false, callBack);
    }

    /**
     * 取消全体禁言
     */
    public void cancelGagAll(AtlasCallBack<Void> callBack) {
        setGagAll(true, callBack);
    }


    /**
     * 设置全员禁言
     *
     * @param allow    是否允许
     * @param callBack 回调
     */
    private void setGagAll(final boolean allow, final AtlasCallBack<Void> callBack) {
        // Only a PRESENTER may change the room chat flag.
        if (role == PRESENTER) {
            RoomApi.setChatAllowed(mContext, userId, roomId, allow, new RoomApi.ResultCallback<Void>() {
                @Override
                public void onFailed(String errorMsg) {
                    if (callBack != null) {
                        callBack.onFailure(errorMsg);
                    }
                }

                @Override
                public void onSuccess(Void aVoid) {
                    if (callBack != null) {
                        callBack.onSuccess(aVoid);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onFailure("没有权限");
            }
        }
    }

    /**
     * 文档授权
     *
     * @param authDraw 是否授权
     * @param userId   用户Id
     * @return bool
     */
    private boolean setAuthDraw(boolean authDraw, String userId) {
        // Only a PRESENTER. The target is labelled talker when found in the online list and
        // audience otherwise, and that label is sent with the setting; false is returned for an
        // empty id, no user list or a JSON error.
        if (role == PRESENTER) {
            if (TextUtils.isEmpty(userId)) {
                return false;
            }
            if (roomContext == null || roomContext.getOnLineUsers() == null) {
                return false;
            }
            String roleName = "audience";
            for (User user : roomContext.getOnLineUsers()) {
                if (user.getUserId().equals(userId)) {
                    roleName = "talker";
                }
            }
            try {
                switchAuthDraw(authDraw, userId, roleName);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 文档授权用户
     *
     * @param userId
     * @return bool
     */
    public boolean authUserDraw(@NonNull String userId) {
        return setAuthDraw(true, userId);
    }

    /**
     * 取消授权指定用户文档
     *
     * @param userId
     * @return bool
     */
    public boolean cancleAuthUserDraw(@NonNull String userId) {
        return setAuthDraw(false, userId);
    }

    /**
     * 最近一次设置助教的状态
     */
    private boolean lastSetupTeacherFlag = false;

    /**
     * 设置助教
     *
     * @param setupTeacher 是否设为助教
     * @param userId   用户Id
     * @return bool
     */
    private boolean setSetupTeacher(boolean setupTeacher, String userId) {
        // lastSetupTeacherFlag records the request even when the role check then fails; no other
        // method in this class reads it.
        lastSetupTeacherFlag = setupTeacher;
        if (role == PRESENTER) {
            if (TextUtils.isEmpty(userId)) {
                return false;
            }
            if (roomContext == null || roomContext.getOnLineUsers() == null) {
                return false;
            }
            String roleName = "audience";
            for (User user : roomContext.getOnLineUsers()) {
                if (user.getUserId().equals(userId)) {
                    roleName = "talker";
                }
            }
            try {
                SetupTeacher(setupTeacher, userId, roleName);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * This one-argument overload grants assistant rights; the three-argument SetupTeacher further
     * down builds and sends the setting.
     */
    public boolean SetupTeacher(@NonNull String userId) {
        return setSetupTeacher(true, userId);
    }

    /**
     * 取消指定用户的助教
     *
     * @param userId
     * @return bool
     */
    public boolean cancleSetupTeacher(@NonNull String userId) {
        return setSetupTeacher(false, userId);
    }


    /**
     * 单个用户禁言开关
     *
     * @param gag    是否禁言
     * @param userId 禁言Id
     * @return bool
     */
    public boolean gagOne(boolean gag, @NonNull final String userId) {
        // Only a PRESENTER. auditorGagList, which isAuditorGag reads, changes only after the
        // permission is emitted.
        if (role == PRESENTER) {
            try {
                String roleName = "audience";
                if (roomContext == null || roomContext.getOnLineUsers() == null) {
                    return false;
                }
                for (User user : roomContext.getOnLineUsers()) {
                    if (user.getUserId().equals(userId)) {
                        roleName = "talker";
                    }
                }
                emitChatPermission(!gag, userId, roleName);
                if (gag) {
                    auditorGagList.add(userId);
                } else {
                    auditorGagList.remove(userId);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 用户踢出功能
     *
     * @param userId 用户Id
     * @return bool
     */
    public boolean kickUserFromRoom(@NonNull String userId) {
        // true means the kick_out message was emitted.
        if (role == PRESENTER) {
            try {
                emitKickOut(userId);
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 单个用户音频触发
     *
     * @param allow  是否允许
     * @param userId 用户Id
     * @return bool
     */
    public boolean toggleAudio(boolean allow, @NonNull String userId) {
        // Only a PRESENTER; the permission is sent for any user id without checking the online
        // list.
        if (role == PRESENTER) {
            try {
                emitAudioPermission(allow, userId);
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 单个用户视频触发
     *
     * @param allow  是否允许
     * @param userId 用户Id
     * @return bool
     */
    public boolean toggleVideo(boolean allow, @NonNull String userId) {
        // Also refused in MEDIA_MODE_AUDIO; getMediaMode throws before join.
        if (role == PRESENTER && getMediaMode() != CCInteractSession.MEDIA_MODE_AUDIO) {
            try {
                emitVideoPermission(allow, userId);
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }


    /**
     * 开始点名
     *
     * @return bool
     */
    public boolean startNamed(long sec) {
        // The roll call id sent is the presenter's own user id, as emitStartNamed shows.
        if (role == PRESENTER) {
            try {
                emitStartNamed(interactBean.getUserId(), sec);
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 学生答复点名
     *
     * @return bool
     */
    public boolean studentNamed() {
        // Needs a roll call received since the last class stop; it answers with that roll call's
        // ids and this user's id and name.
        if (role == TALKER && namedInfo != null) {
            try {
                emitAnswerNamed(namedInfo.getRollcallId(), namedInfo.getPublisherId(), interactBean.getUserId(), interactBean.getUserName());
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }


    /**
     * 返回当前点名学生id
     */
    public ArrayList<String> getStudentNamedList() {
        // Returns the shared answer list, which the next roll call result clears.
        return namedStudents;
    }

    /**
     * 全体下麦
     */
    public void allKickDownMai(final AtlasCallBack<Void> callBack) {
        // No role check is made before the request.
        RoomApi.kickAllFromMic(mContext, userId, roomId, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 全体音频触发
     *
     * @param allow
     */
    public void changeRoomAudioState(boolean allow, final AtlasCallBack<Void> callBack) {
        // No role check is made; the local room-wide audio flag changes only on success, after the
        // caller has been told.
        RoomApi.setAudioAllowed(mContext, userId, roomId, allow, new RoomApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                }
                interactBean.setAllAllowAudio(allow);
            }
        });
    }

    public void setOnPageChangeListener(CCInteractSession.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnInterWramMediaListener(CCInteractSession.OnInterWramMediaListener listener) {
        interWramMediaListener = listener;
    }

    public void setOnBrainStomListener(CCInteractSession.OnBrainStomListener listener) {
        brainStomListener = listener;
    }

    public void setOnBallotListener(CCInteractSession.OnBallotListener listener) {
        ballotListener = listener;
    }

    void emitUndoDraw(String userid,String fileName,int page,String docId,String drawid,String livetime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "draw");
        // time is whole seconds since liveTime, which must be a decimal string or Long.valueOf
        // throws; liveTime 1000000 with now 1065500 gives 65. type 9 marks an undo, and userid is
        // not put into the payload.
        long interval = (System.currentTimeMillis() - Long.valueOf(livetime)) / 1000;
        jsonObject.put("time", interval);
        JSONObject valueJsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put("drawid", drawid);
        dataJsonObject.put("docid", docId);
        dataJsonObject.put("page", page);
        dataJsonObject.put("type", 9); // 撤销
        valueJsonObject.put("fileName", fileName);
        valueJsonObject.put("page", page);
        valueJsonObject.put("data", dataJsonObject);
        jsonObject.put("value", valueJsonObject);
        emit("draw", jsonObject.toString());
    }

    /**
     * Same layout as emitUndoDraw, with type 0 for clearing.
     */
    void emitClearDraw(String userid,String fileName,int page,String docId,String drawid,String livetime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "draw");
        long interval = (System.currentTimeMillis() - Long.valueOf(livetime)) / 1000;
        jsonObject.put("time", interval);
        JSONObject valueJsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put("drawid", drawid);
        dataJsonObject.put("docid", docId);
        dataJsonObject.put("page", page);
        dataJsonObject.put("type", 0); // 清空画笔
        valueJsonObject.put("fileName", fileName);
        valueJsonObject.put("page", page);
        valueJsonObject.put("data", dataJsonObject);
        jsonObject.put("value", valueJsonObject);
        emit("draw", jsonObject.toString());
    }


    /**
     * Points go into draw as x and y objects in their list order; canvas width, height, color and
     * thickness travel with them, alpha is fixed at 1 and type 2 marks a line segment.
     */
    void emitLineDraw(String username,String userid,String fileName,int page,String docId,int docwidth,int docheight,String color,float thickness,ArrayList<LinePoint> linePoints,String drawId,String livetime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "draw");
        long interval = (System.currentTimeMillis() - Long.valueOf(livetime)) / 1000;
        jsonObject.put("time", interval);
        JSONObject valueJsonObject = new JSONObject();
        JSONObject lineJSONObject = new JSONObject();
        JSONArray lineDraws = new JSONArray();
        lineJSONObject.put("alpha", 1); // 透明度固定为1
        lineJSONObject.put("color", color);
        lineJSONObject.put("viewername", username);
        lineJSONObject.put("viewerid", userid);
        lineJSONObject.put("drawid", drawId);
        lineJSONObject.put("docid", docId);
        for (LinePoint linePoint : linePoints) {
            JSONObject point = new JSONObject();
            point.put("x", linePoint.x);
            point.put("y", linePoint.y);
            lineDraws.put(point);
        }
        lineJSONObject.put("draw", lineDraws); // 一根线的所有点
        lineJSONObject.put("height", docheight); // 画布高
        lineJSONObject.put("name", fileName); // 画布文件名称
        lineJSONObject.put("page", page); // 画布页码
        lineJSONObject.put("thickness", thickness); // 画笔粗细
        lineJSONObject.put("type", 2); // 线段绘制
        lineJSONObject.put("width", docwidth); // 画布宽
        valueJsonObject.put("fileName", fileName);
        valueJsonObject.put("page", page);
        valueJsonObject.put("data", lineJSONObject);
        jsonObject.put("value", valueJsonObject);
        emit("draw", jsonObject.toString());
    }

    /**
     * 指定用户允许文档绘制
     */
    public void switchAuthDraw(boolean allow, String userId, String role) throws JSONException {
        // Builds the changed and role fields and hands them with allow and userId to the inherited
        // updateUserSetting.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "allow_draw");
        jsonObject.put("role", role);
        updateUserSetting(jsonObject, allow, userId);
    }

    /**
     * 指定用户开启助教
     */
    public void SetupTeacher(boolean allow, String userId, String role) throws JSONException {
        // Same shape as switchAuthDraw with changed set to allow_assistant; this public overload
        // has no role check of its own.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "allow_assistant");
        jsonObject.put("role", role);
        updateUserSetting(jsonObject, allow, userId);
    }

    /**
     * 用户聊天权限
     *
     * @param allow  是否允许聊天
     * @param userId    用户id
     * @param role 角色名字
     */
    void emitChatPermission(boolean allow, String userId, String role) throws JSONException {
        // Same shape with changed set to allow_chat; gagOne passes the inverse of its gag flag as
        // allow.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "allow_chat");
        jsonObject.put("role", role);
        updateUserSetting(jsonObject, allow, userId);
    }

    /**
     * 禁止/开启音频
     *
     * @param allow bool值
     * @param targetId 用户id
     */
    void emitAudioPermission(boolean allow, String targetId) throws JSONException {
        // No role label is sent, unlike the chat, draw and assistant settings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "allow_audio");
        updateUserSetting(jsonObject, allow, targetId);
    }

    /**
     * 禁止/开启视频
     *
     * @param allow bool值
     * @param targetId 用户id
     */
    void emitVideoPermission(boolean allow, String targetId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "allow_video");
        updateUserSetting(jsonObject, allow, targetId);
    }

    /**
     * 举手
     *
     * @param allow bool值
     * @param userId 用户id
     */
    void emitHandup(boolean allow, String userId) throws JSONException {
        // A raised hand is sent as the hand_up setting for the given user.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("changed", "hand_up");
        updateUserSetting(jsonObject, allow, userId);
    }

    /**
     * 踢人功能
     *
     * @param userId 用户id
     */
    void emitKickOut(String userId) throws JSONException {
        // The target user id is the only field.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        emit("kick_out", jsonObject.toString());
    }


    /** 获取直播间观看人数 */
    void requestUserCount() {
        // The request carries no payload.
        emit("room_user_count");
    }

    /**
     * rollcallId reuses publisherId, so every roll call from one presenter carries the same id.
     */
    void emitStartNamed(String publisherId, long sec) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("publisherId", publisherId);
        jsonObject.put("rollcallId", publisherId);
        jsonObject.put("duration", sec);
        Log.e(TAG, "startNamed: " + jsonObject.toString());
        emit("start_rollcall", jsonObject.toString());
    }

    /**
     * Echoes the stored roll call ids so the presenter can match the answer.
     */
    void emitAnswerNamed(String rollcallId, String publisherId, String userId, String userName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("publisherId", publisherId);
        jsonObject.put("rollcallId", rollcallId);
        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        emit("answer_rollcall", jsonObject.toString());
    }

    /**
     * Sent when the presenter's stream vanished without an unpublish request.
     */
    void emitWarnTeacherSelfDown(String teacherId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("teacherId", teacherId);
        emit("warn_teacher_selfdown", jsonObject.toString());
    }

    /**
     * A single choice is sent as a bare number and several as an array; ids [2] with allowSingle
     * give voteOption 2, ids [0, 3] without it give [0, 3].
     */
    void emitVoteReply(String voteId, String publisherId, String userName, boolean allowSingle, ArrayList<Integer> ids) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voteId", voteId);
        jsonObject.put("publisherId", publisherId);
        jsonObject.put("userName", userName);
        if (allowSingle) {
            jsonObject.put("voteOption", ids.get(0));
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < ids.size(); j++) {
                jsonArray.put(j, ids.get(j));
            }
            jsonObject.put("voteOption", jsonArray);
        }
        Log.e(TAG, jsonObject.toString());
        emit("reply_vote", jsonObject.toString());
    }

    /**
     * Goes out on the generic router event with type brainstom and a time in whole seconds since
     * liveTime.
     */
    void emitBrainStomReply(String id, String publishId, String content, String userName, String title, String liveTime) throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("id", id);
        jsonData.put("uid", publishId);
        jsonData.put("title", title);
        jsonData.put("uname", userName);
        jsonData.put("reply", content);
        long interval = (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "brainstom");
        jsonObject.put("action", "reply_brainstom");
        jsonObject.put("time", interval);
        jsonObject.put("data", jsonData);
        Log.e(TAG, jsonObject.toString());
        emit("router", jsonObject.toString());
    }

    /**
     * Goes out on the router event with type vote; choices keep the order of ids, and time is
     * seconds since liveTime.
     */
    void emitBallotReply(String id, String publishId, ArrayList<Integer> ids, String userName, String title, String liveTime) throws JSONException {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonChoice = new JSONArray();
        jsonData.put("id", id);
        jsonData.put("uid", publishId);
        jsonData.put("title", title);
        jsonData.put("uname", userName);
        for (int i = 0; i < ids.size(); i++) {
            jsonChoice.put(i, ids.get(i));
        }
        jsonData.put("choices", jsonChoice);
        long interval = (System.currentTimeMillis() - Long.valueOf(liveTime)) / 1000;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "vote");
        jsonObject.put("action", "reply_vote");
        jsonObject.put("time", interval);
        jsonObject.put("data", jsonData);
        Log.e(TAG, jsonObject.toString());
        emit("router", jsonObject.toString());
    }

    /**
     * Before the class is live nothing is emitted: a PRESENTER renders the page locally through
     * docView and other roles do nothing. While live the page is only emitted.
     */
    void emitPageChange(String docid, String file, int totalPage, String url, boolean useSDK, int page, int docMode, int width, int height) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "page_change");
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("docid", docid); //文档原始id
        jsonValue.put("fileName", file); //文档名称
        jsonValue.put("totalPage", totalPage); //页面张数
        jsonValue.put("url", url); // 页面地址
        jsonValue.put("useSDK", useSDK);
        jsonValue.put("mode", docMode); //文档类型
        jsonValue.put("page", page); // 页面索引号
        jsonValue.put("width", width); //基础宽度
        jsonValue.put("height", height); //基础高度
        jsonValue.put("currentTime", System.currentTimeMillis()); //时间戳
        // The user id is only added after join; currentTime and time both take the current epoch
        // milliseconds.
        if(interactBean != null){
            jsonValue.put("userid", interactBean.getUserId());
        }
        jsonObject.put("value", jsonValue);
        jsonObject.put("time", System.currentTimeMillis());
        if (!isRoomLive()) {
            if (role == PRESENTER) {
                docView.setWebViewData(jsonObject.getJSONObject("value"));
                PageInfo pageInfo = new PageInfo(jsonObject.getJSONObject("value"));
                docView.setDocBackground(pageInfo);
            }
        } else {
            emit("page_change", jsonObject.toString());
        }
    }

    void emitAnimationChange(String docid, int step, int page, long time) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "animation_change");
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("docid", docid); //文档原始id
        jsonValue.put("step", step); //文档动画的步骤索引
        jsonValue.put("page", page); // 页面索引号
        jsonObject.put("value", jsonValue);
        jsonObject.put("time", time);
        // Same live rule as emitPageChange: emitted while live, rendered locally on pptView for a
        // PRESENTER otherwise.
        if (isRoomLive()) {
            emit("animation_change", jsonObject.toString());
        } else if (role == PRESENTER) {
            pptView.setPPTDocBackground(jsonObject);
        }
    }

    /**
     * 学生给老师送花
     */
    public boolean CCsendFlowerData() {
        // Only a TALKER while live with a user list. The last PRESENTER in the list is the target;
        // with none, the id and name stay null.
        if (!isRoomLive()) {
            return false;
        }
        if (role != TALKER) {
            return false;
        }
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return false;
        }
        String userid = null;
        String userName = null;
        for (User user : roomContext.getOnLineUsers()) {
            if (user.getUserRole() == CCInteractSession.PRESENTER) {
                userid = user.getUserId();
                userName = user.getUserName();
            }
        }
        try {
            emitFlower(userid, userName, interactBean.getUserId());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * 发送鲜花
     *
     * @param userID  用户id
     * @param userName 用户名字
     */
    void emitFlower(String userID, String userName, String sender) throws JSONException {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonChoice = new JSONArray();
        // The id is the device's Build.SERIAL, and time is plain epoch seconds, unlike the
        // relative times in draw and vote messages.
        jsonData.put("id", Build.SERIAL);
        jsonData.put("uid", userID);
        jsonData.put("uname", userName);
        jsonData.put("sender", sender);
        long interval = System.currentTimeMillis() / 1000;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "reward");
        jsonObject.put("action", "flower");
        jsonObject.put("time", interval);
        jsonObject.put("data", jsonData);
        Log.e(TAG, jsonObject.toString());
        emit("router", jsonObject.toString());
    }


    /**
     * 老师给学生发奖杯
     *
     * @param userID  用户id
     * @param userName 用户名字
     */
    public boolean CCsendCupData(String userID, String userName) {
        // Only a PRESENTER while live, with a target id and a user list; the target is not checked
        // against that list.
        if (!isRoomLive()) {
            return false;
        }
        if (role != PRESENTER) {
            return false;
        }
        if (TextUtils.isEmpty(userID)) {
            return false;
        }
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return false;
        }
        try {
            emitCup(userID, userName, interactBean.getUserId());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    void emitCup(String userID, String userName, String sender) throws JSONException {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonChoice = new JSONArray();
        // Same layout as emitFlower, with action cup.
        jsonData.put("id", Build.SERIAL);
        jsonData.put("uid", userID);
        jsonData.put("uname", userName);
        jsonData.put("sender", sender);
        long interval = System.currentTimeMillis() / 1000;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "reward");
        jsonObject.put("action", "cup");
        jsonObject.put("time", interval);
        jsonObject.put("data", jsonData);
        Log.e(TAG, jsonObject.toString());
        emit("router", jsonObject.toString());
    }

    /**
     * Listener setters only store the reference; passing null turns the callbacks off, since the
     * call sites in this class check for null.
     */
    public void setOnSendCupListener(CCInteractSession.OnsendCupListener listener) {
        sendCupListener = listener;
    }

    public void setOnSendFlowerListener(CCInteractSession.OnsendFlowerListener listener) {
        sendFlowerListener = listener;
    }

    /**
     * 设置连麦用户失败监听器
     *
     * @param listener 监听器
     */
    public void setOnRecivePublishError(CCInteractSession.OnRecivePublishError listener) {
        publishErrorListener = listener;
    }

    /**
     * 视屏监听器
     *
     * @param listener 监听器
     */
    public void setOnVideoControlListener(CCInteractSession.OnVideoControlListener listener) {
        videoControlListener = listener;
    }

    /**
     * 设置插播监听器
     *
     * @param listener 监听器
     */
    public void setOnInterludeMediaListener(CCInteractSession.OnInterludeMediaListener listener) {
        interludeMediaListener = listener;
    }

    /**
     * 设置推流中断监听器
     *
     * @param listener 监听器
     */
    public void setOnInterruptPublishListener(CCInteractSession.OnPublishBeakOffListener listener) {
        publishBeakOffListener = listener;
    }

    /**
     * 设置公告监听器
     *
     * @param listener 监听器
     */
    public void setOnAnnouncementListener(CCInteractSession.OnAnnouncementListener listener) {
        announcementListener = listener;
    }

    /**
     * 设置用户数量监听器
     *
     * @param listener 监听器
     */
    public void setOnUserCountUpdateListener(CCInteractSession.OnUserCountUpdateListener listener) {
        userCountListener = listener;
    }

    /**
     * 设置用户列表监听器
     *
     * @param listener 用户列表监听器
     */
    public void setOnUserListUpdateListener(CCInteractSession.OnUserListUpdateListener listener) {
        userListListener = listener;
    }

    /**
     * 设置单个用户禁言监听器
     *
     * @param listener 监听器
     */
    public void setOnGagOneListener(CCInteractSession.OnGagOneListener listener) {
        gagOneListener = listener;
    }

    /**
     * 设置举手监听器
     *
     * @param listener 监听器
     */
    public void setOnHandupListener(CCInteractSession.OnHandupListener listener) {
        handupListener = listener;
    }

    /**
     * 设置锁定学生连麦监听器
     *
     * @param listener 监听器
     */
    public void setOnLockListener(CCInteractSession.OnLockListener listener) {
        lockListener = listener;
    }

    /**
     * 设置文档授权监听器
     *
     * @param listener 监听器
     */
    public void setOnAuthDrawListener(CCInteractSession.OnAuthDrawListener listener) {
        authDrawListener = listener;
    }

    /**
     * 设置老师翻页监听器
     *
     * @param listener 监听器
     */
    public void setOnTeacherSetupPageListener(CCInteractSession.OnTeacherSetupTeacherListener listener) {
        teacherSetupPageListener = listener;
    }

    /**
     * 设置助教监听器
     *
     * @param listener 监听器
     */
    public void setOnSetupTeacher(CCInteractSession.OnSetupTeacherListener listener) {
        setupTeacherListener = listener;
    }

    /**
     * 设置音频权限监听器
     *
     * @param listener 音频权限监听器
     */
    public void setOnAudioListener(CCInteractSession.OnAudioListener listener) {
        audioListener = listener;
    }

    /**
     * 设置视频权限监听器
     *
     * @param listener 视频权限监听器
     */
    public void setOnVideoListener(CCInteractSession.OnVideoListener listener) {
        videoListener = listener;
    }

    /**
     * 设置全体禁言监听器
     *
     * @param listener 全体禁言监听
     */
    public void setOnGagAllListener(CCInteractSession.OnGagAllListener listener) {
        gagAllListener = listener;
    }

    /**
     * 设置房间被踢监听器
     *
     * @param listener 房间被踢监听器
     */
    public void setOnKickOutListener(CCInteractSession.OnKickOutListener listener) {
        kickOutListener = listener;
    }

    /**
     * 设置排麦监听器
     *
     * @param listener 排麦监听器
     */
    public void setOnQueueMaiUpdateListener(CCInteractSession.OnQueueMaiUpdateListener listener) {
        queueMaiListener = listener;
    }

    /**
     * 设置上下麦监听
     *
     * @param listener 上下麦监听
     */
    public void setOnNotifyMaiStatusLisnter(CCInteractSession.OnNotifyMaiStatusLisnter listener) {
        notifyMaiStatusListener = listener;
    }


    /**
     * 设置流状态监听
     *
     * @param listener 流状态监听
     */
    public void setOnNotifyStreamListener(CCInteractSession.OnNotifyStreamListener listener) {
        notifyStreamListener = listener;
    }

    /**
     * 设置课堂状态监听
     *
     * @param listener 课堂状态监听
     */
    public void setOnClassStatusListener(CCInteractSession.OnClassStatusListener listener) {
        classStatusListener = listener;
    }

    /**
     * 设置邀请上麦监听
     *
     * @param listener 邀请上麦监听
     */
    public void setOnNotifyInviteListener(CCInteractSession.OnNotifyInviteListener listener) {
        notifyInviteListener = listener;
    }

    /**
     * 设置模式监听器
     *
     * @param listener 模式监听器
     */
    public void setOnMediaModeUpdateListener(CCInteractSession.OnMediaModeUpdateListener listener) {
        mediaModeListener = listener;
    }

    /**
     * 设置连麦模式监听器
     *
     * @param listener 连麦模式监听器
     */
    public void setOnLianmaiModeUpdateListener(CCInteractSession.OnLianmaiModeUpdateListener listener) {
        lianmaiModeListener = listener;
    }

    /**
     * 设置老师跟随监听器
     *
     * @param listener 老师跟随监听器
     */
    public void setOnFollowUpdateListener(CCInteractSession.OnFollowUpdateListener listener) {
        followListener = listener;
    }

    /**
     * 设置模板切换监听器
     *
     * @param listener 模板切换监听器
     */
    public void setOnTemplateTypeUpdateListener(CCInteractSession.OnTemplateTypeUpdateListener listener) {
        templateListener = listener;
    }

    /**
     * 设置点名答复监听器
     *
     * @param listener 点名答复监听器
     */
    public void setOnAnswerNamedListener(CCInteractSession.OnAnswerNamedListener listener) {
        answerNamedListener = listener;
    }

    /**
     * 设置老师掉线监听器
     *
     * @param listener 老师掉线监听器
     */
    public void setOnTeacherDownListener(CCInteractSession.OnTeacherDownListener listener) {
        teacherDownListener = listener;
    }

    /**
     * 设置课堂定时监听器
     *
     * @param listener 课堂定时监听器
     */
    public void setOnRoomTimerListener(CCInteractSession.OnRoomTimerListener listener) {
        roomTimerListener = listener;
    }

    /**
     * 设置答题投票监听器
     *
     * @param listener 答题投票监听器
     */
    public void setOnRollCallListener(CCInteractSession.OnRollCallListener listener) {
        rollCallListener = listener;
    }

    /**
     * 设置收到点名监听器
     *
     * @param listener 收到点名监听器
     */
    public void setOnReceiveNamedListener(CCInteractSession.OnReceiveNamedListener listener) {
        receiveNamedListener = listener;
    }

    /**
     * 设置开始点名监听器
     *
     * @param listener 设置开始点名监听器
     */
    public void setOnStartNamedListener(CCInteractSession.OnStartNamedListener listener) {
        startNamedListener = listener;
    }

    /**
     * 设置服务器连接状态监听器
     *
     * @param listener 服务器连接状态监听器
     */
    public void setOnServerListener(CCInteractSession.OnServerListener listener) {
        serverListener = listener;
    }

    /**
     * Source-only int annotations such as this one let lint check the constants passed in; they do
     * not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLATFORM_NETWORK, PLATFORM_ATLAS, PLATFORM_PUSHER})
    public @interface DisconnectSrc {
    }

    /**
     * onDisconnect says which link dropped; connect, reconnecting and reconnect come only from the
     * socket.
     */
    public interface OnServerListener {
        void onDisconnect(@DisconnectSrc int source);

        void onConnect();

        void onReconnect();

        void onReconnecting();
    }

    /**
     * Fed by devicefaillistener with the failing member's user id and name.
     */
    public interface OnRecivePublishError {
        void onError(String userid, String name);
    }

    /**
     * videoStatus is the type text from a video_scale router message, and userid is the owner of
     * the scaled stream.
     */
    public interface OnVideoControlListener {

        void OnVideoControl(String userid, String videoStatus);
    }

    /**
     * Only stored; neither method is called from this class.
     */
    public interface OnPublishBeakOffListener {
        void onPublishBeakOff(JSONObject data);
        void onNotifyPublish(String userid, String streamId);
    }

    public interface OnInterludeMediaListener {
        void onInterlude(JSONObject data);
    }

    /**
     * 答题相关接口
     */
    public interface OnRollCallListener {
        void onStart(Vote vote);

        void onStop(String voteId);

        void onResult(VoteResult voteResult);
    }

    /**
     * 课堂时间定时
     */
    public interface OnRoomTimerListener {
        /**
         * Receives times[0] and times[1] from roomtimerlistener; onStop also fires when the class
         * stops.
         */
        void onTimer(long totalTime, long remainedTime);

        void onStop();
    }

    /**
     * 点名答复结果监听
     */
    public interface OnAnswerNamedListener {

        /**
         * namedMember is the shared answer list as it was before userid was added.
         */
        void onAnswered(String userid, ArrayList<String> namedMember);
    }

    /**
     * 老师掉线
     */
    public interface OnTeacherDownListener {

        void onTeacherDown();
    }

    /**
     * Reaches a PRESENTER when a roll call result arrives.
     */
    public interface OnStartNamedListener {
        //老师发起点名
        void onStartNamedResult(boolean allow, ArrayList<String> namedMember);
    }

    /**
     * time is the roll call duration, sent only to a TALKER.
     */
    public interface OnReceiveNamedListener {
        // 学生收到点名
        void onReceived(int time);
    }

    /**
     * onStreamAdded and onStreamRemoved receive the same wrapper objects kept in
     * subscribeRemoteStreams; onStreamError concerns the local stream only.
     */
    public interface OnNotifyStreamListener {
        void onStreamAdded(SubscribeRemoteStream remoteStream);

        void onStreamRemoved(SubscribeRemoteStream remoteStream);

        void onStreamError();
    }

    /**
     * onUpMai is called with the status before the change, read from getLianmaiStatusPre.
     */
    public interface OnNotifyMaiStatusLisnter {
        void onUpMai(int nowStatus);

        void onDownMai();
    }

    /**
     * onInvite fires once per invitation of the local user; onCancel fires when that invitation
     * returns to IDLE.
     */
    public interface OnNotifyInviteListener {
        void onInvite();

        void onCancel();
    }

    /**
     * onChangePage follows an assistant change for a TALKER, and onDocChange follows page changes
     * while the local user holds assistant rights.
     */
    public interface OnSetupTeacherListener {
        void onSetupTeacher(String userid, boolean allow);

        void onChangePage(DocInfo docInfo, int pageIndex);

        void onDocChange(DocInfo docInfo, int pageIndex);
    }

    /**
     * Receives the page index of every page change while this client is PRESENTER.
     */
    public interface OnTeacherSetupTeacherListener {
        void onTeacherSetupTeacher(int index);
    }

    public interface OnClassStatusListener {
        void onStart();

        void onStop();
    }

    /**
     * 错误回调
     */
    public interface ErrorListener {
        void onError(String message);
    }

    /**
     * 公告监听器
     */
    public interface OnAnnouncementListener extends CCInteractSession.ErrorListener {
        void onAnnouncement(Announcement announcement);
    }

    /**
     * 消息监听器
     */
    public interface OnChatListener extends CCInteractSession.ErrorListener {
        /**
         * isSelf is true when the sender's id equals the local user's id.
         */
        void onReceived(User sender, ChatMsg msg, boolean isSelf);
    }

    /**
     * 被踢出房间监听器
     */
    public interface OnKickOutListener {
        void onKickOut();
    }

    /**
     * 用户数量监听器
     */
    public interface OnUserCountUpdateListener {
        void onUpdate(int classCount, int audienceCount);
    }

    /**
     * 用户列表监听器
     */
    public interface OnUserListUpdateListener {
        void onUpdate(ArrayList<User> userList);
    }

    /**
     * 翻页监听器
     */
    public interface OnPageChangeListener {
        void onPageChange(int index, boolean useSDK);
    }


    /**
     * 单个用户禁言监听器
     */
    public interface OnGagOneListener {
        void onGagOne(String userId, boolean allow);
    }

    /**
     * 举手监听
     */
    public interface OnHandupListener {
        void onHandup(String userId, boolean status);
    }

    /**
     * 锁定学生连麦
     */
    public interface OnLockListener {
        void onLock(String userId, boolean status);
    }

    /**
     * 文档授权监听器
     */
    public interface OnAuthDrawListener {
        void onAuth(String userId, boolean allow);
    }

    /**
     * 音频权限监听器
     */
    public interface OnAudioListener {
        /**
         * isReset is true for reset events, class stops and changes this client made itself, and
         * false for single-user permission changes and the room-wide audio setting.
         */
        void onAudio(String userId, boolean allow, boolean isReset);
    }

    /**
     * 视频权限监听器
     */
    public interface OnVideoListener {
        /**
         * Same isReset meaning as OnAudioListener, for video.
         */
        void onVideo(String userId, boolean allow, boolean isReset);
    }

    /**
     * 全体禁言监听器
     */
    public interface OnGagAllListener {
        /**
         * allow is the room chat flag after the change, so false means everyone is gagged.
         */
        void onGag(boolean allow);
    }

    /**
     * 模式更改监听器
     */
    public interface OnMediaModeUpdateListener {
        void onUpdate(@MediaMode int mode);
    }

    /**
     * 连麦模式更改监听器
     */
    public interface OnLianmaiModeUpdateListener {
        void onUpdate(@LianmaiMode int mode);
    }

    /**
     * 老师跟随监听器
     */
    public interface OnFollowUpdateListener {
        void onFollow(String userId);
    }

    /**
     * 模板切换监听器
     */
    public interface OnTemplateTypeUpdateListener {
        @Template
        void onTemplateUpdate(int type);
    }

    /**
     * 排麦更新监听器
     */
    public interface OnQueueMaiUpdateListener {
        void onUpdate(ArrayList<User> userList);
    }

    /**
     * 登录结果回调
     */
    public interface OnLoginStatusListener {
        void onSuccess();

        void onFailed(String s);
    }

    /**
     * 插播和共享接口监听
     */
    public interface OnInterWramMediaListener {
        /**
         * data is the action name, warm_open or warm_close.
         */
        void onInterWram(Object data);
    }

    /**
     * 头脑风暴监听器
     */
    public interface OnBrainStomListener {
        // 头脑风暴开始
        void onStart(BrainStom brainStom);

        // 头脑风暴结束
        void onStop(String id);
    }


    /**
     * 投票监听器
     */
    public interface OnBallotListener {
        // 投票开始
        void onStart(Ballot ballot);

        // 投票结束
        void onStop(String id);

        // 投票结果
        void onResult(BallotResult ballotResult);
    }


    /**
     * The failure side carries only a message; CCAtlasCallBack error codes are dropped whenever a
     * result is adapted to this type.
     */
    public interface AtlasCallBack<Result> {
        void onSuccess(Result data);

        void onFailure(String error);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PRESENTER, TALKER, AUDITOR, INSPECTOR})
    public @interface Role {
    }

    // 枚举状态，音频连麦，音视频连麦
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_MODE_AUDIO, MEDIA_MODE_BOTH})
    public @interface MediaMode {
    }

    // 枚举状态，自由连麦，点名连麦，自动连麦
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LIANMAI_MODE_FREE, LIANMAI_MODE_NAMED, LIANMAI_MODE_AUTO})
    public @interface LianmaiMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LIANMAI_STATUS_IDLE, LIANMAI_STATUS_IN_MAI, LIANMAI_STATUS_UP_MAI, LIANMAI_STATUS_MAI_ING, LIANMAI_STATUS_INVITE_MAI})
    public @interface LianmaiStatus {
    }

    // 枚举状态，手机端或者PC端
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PC, MOBILE})
    public @interface PlatForm {
    }

    /**
     * 轮播状态，开启/关闭/修改
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ROTATE_STATUS_OPEN, ROTATE_STATUS_CLOSE, ROTATE_STATUS_MODIFY})
    public @interface RotateStatus {
    }

    /**
     * 房间模板
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TEMPLATE_SPEAK, TEMPLATE_SINGLE, TEMPLATE_TILE, TEMPLATE_DOUBLE_TEACHER})
    public @interface Template {
    }

    /**
     * Values accepted by changeRoomStudentBitrate and changeRoomTeacherBitrate; they are sent as
     * given and, once accepted, stored into interactBean.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Bitrate_Level1, Bitrate_Level2, Bitrate_Level3, Bitrate_Level4, Bitrate_Level5})
    public @interface BitrateLevel {
    }

    /**
     * 送花监听器
     */
    public interface OnsendFlowerListener {
        void onSendFlower(SendReward flower);
    }

    /**
     * 奖杯监听器
     */
    public interface OnsendCupListener {
        void onSendCup(SendReward cup);
    }

    /**************************** 获取历史奖励信息 ***************************/
    public void getRewardHistory(final AtlasCallBack<RoomDocs> callBack) {
        // Fetches the current live id, then the reward totals, and applies them only while live
        // and only if a user list exists. total_flower maps user ids to counts for presenters and
        // total_cup for everyone else; total_cup {u7: 3} gives user u7 cupIndex 3 and marks it as
        // holding a cup.
        if (this.atlasClient == null) {
            return;
        }
        this.atlasClient.getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
            @Override
            public void onSuccess(CCStartBean bean) {
                RoomApi.getRewardHistory(mContext,roomId,bean.getLiveId(), new RoomApi.ResultCallback<JSONObject>() {
                    @Override
                    public void onFailed(String errorMsg) {
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        if(!isRoomLive()){
                            return;
                        }
                        try{
                            JSONObject total_cup = object.getJSONObject("total_cup");
                            JSONObject total_flower = object.getJSONObject("total_flower");
                            if(roomContext != null){
                                for(User user : roomContext.getOnLineUsers()){
                                    // 老师鲜花
                                    if(user.getUserRole() == CCInteractSession.PRESENTER){
                                        // Each presenter is checked against every key of
                                        // total_flower; other users are checked against total_cup
                                        // in the branch below.
                                        Iterator iterator =  total_flower.keys();
                                        while(iterator.hasNext()){
                                            String key = (String)iterator.next();
                                            if(user.getUserId().equals(key)){
                                                user.setFlowerIndex(total_flower.getInt(key));
                                                user.setSendFlower(true);
                                            }
                                        }
                                    }else{
                                        Iterator iterator =  total_cup.keys();
                                        while(iterator.hasNext()){
                                            String key = (String)iterator.next();
                                            if(user.getUserId().equals(key)){
                                                user.setCupIndex(total_cup.getInt(key));
                                                user.setSendCup(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Replaces any earlier stats listener; null stops forwarding.
     */
    public void setOnStreamStatsListener(OnStreamStatsListener listener){
        streamStatsListener = listener;
    }

    public interface OnStreamStatsListener{
        void OnStreamStats(CCPublicStream publicStream);
    }

}
