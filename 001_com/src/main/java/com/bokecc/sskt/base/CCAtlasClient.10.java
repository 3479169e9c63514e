package com.bokecc.sskt.base;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyClientObserver;
import com.bokecc.sskt.base.callback.OnMediaListener;
import com.bokecc.sskt.base.callback.OnNotifyStreamListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.LogUtil;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.Publication;
import com.intel.webrtc.conference.RemoteMixedStream;
import com.intel.webrtc.conference.RemoteStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room client on top of SocketEvent. It collects remote streams from a primary and a backup
 * ConferenceClient and toggles local and remote media through stream objects or an RTC engine. It
 * also emits user-setting, kick and drawing events.
 */
public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();

    private CCInteractBean interactBean;

    private boolean autoSubscribe = false;

    public OnNotifyStreamListener mClientObserver;

    private OnBarLeyClientObserver barLeyClientObserver;

    private OnMediaListener mediaListener;

    private OnPublishMessageListener publishMessageListener;

    private int role;

    private ConferenceClient conferenceClient;


    private ConferenceClient backupConferenceClient;

    private PrimaryConferenceObserver conferenceObserver;

    private ApiClient apiClient;

    public volatile RoomContext mRoomContext;

    /**
     * mAllRemoteStreams and cachedStreams get every stream that has attributes. The two
     * SubscribeRemoteStream lists are filled only when autoSubscribe is off.
     */
    public CopyOnWriteArrayList<CCStream> mAllRemoteStreams;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mNotifyRemoteStreams;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mSubableRemoteStreams;
    private CopyOnWriteArrayList<CCStream> cachedStreams;

    private String roomToken;

    private boolean useRtcEngine = false;
    private WorkerThread workerThread;

    private boolean audioToggled = false; // 是否被设置过语音

    private boolean isSubscribing = false; // 是否被设置过视频

    private LocalStream localStream;

    private CCStream cameraStream;

    private Publication publication;

    private int liveStatus2; // 1 表示直播中

    private String auditRoomId;

    private ArrayList<String> cachedIds; // 被禁言的用户id
    private String mSessionId;

    private final class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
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
        // The room is live only while liveStatus2 equals 1.
        return liveStatus2 == 1;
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



    private boolean isDestroyed = false;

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
        String template = (String) remoteStream.getAttributes().get("template");
        // The template attribute is optional; when it is absent, CCStream keeps its own default. A
        // non-numeric value makes parseInt throw NumberFormatException out of this method.
        if (template != null)
            tempStream.setTemplate(Integer.parseInt(template));
        tempStream.setUserid((String) remoteStream.getAttributes().get("userid"));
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
                    subscribeRemoteStream.setUserRole(1);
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
                boolean hasVideo = Boolean.valueOf((String) remoteStream.getAttributes().get("video"));// 有无视频
                boolean hasAudio = Boolean.valueOf((String) remoteStream.getAttributes().get("audio"));// 有无音频
                tempStream.setHasVideo(hasVideo);
                tempStream.setHasAudio(hasAudio);
                tempStream.setScreenStream(false);
                try {
                    // The catch here guards against an attribute that is not a String, which would
                    // fail the cast.
                    boolean improve = Boolean.valueOf((String) remoteStream.getAttributes().get("improve"));
                    tempStream.setHasImprove(improve);
                } catch (Exception e) {

                }
                try {
                    String userName = (String) remoteStream.getAttributes().get("name");
                    tempStream.setUserName(userName);
                } catch (Exception e) {

                }
            }
        }
        else { // 流属性
            boolean hasVideo = Boolean.valueOf((String) remoteStream.getAttributes().get("video"));// 有无视频
            boolean hasAudio = Boolean.valueOf((String) remoteStream.getAttributes().get("audio"));// 有无音频
            tempStream.setHasVideo(hasVideo);
            tempStream.setHasAudio(hasAudio);
            tempStream.setScreenStream(false);
            try {
                boolean improve = Boolean.valueOf((String) remoteStream.getAttributes().get("improve"));
                tempStream.setHasImprove(improve);
            } catch (Exception e) {

            }
            try {
                String userName = (String) remoteStream.getAttributes().get("name");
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
            subscribeRemoteStream.setUserRole(0);
            subscribeRemoteStream.setUserId(tempStream.getUserid());
            // The label is the stream's own name only when the improve flag is set; otherwise a
            // fixed label is used.
            if(subscribeRemoteStream.getRemoteStream().getHasImprove())
                subscribeRemoteStream.setUserName(tempStream.getUserName());
            else
                subscribeRemoteStream.setUserName("主讲师");
            subscribeRemoteStream.setAllowVideo(tempStream.hasVideo());
            subscribeRemoteStream.setAllowAudio(tempStream.hasVideo());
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
            return 1;
        return interactBean.getMediaMode();
    }


    /**
     * Each remote stream is muted through the RTC engine or through its own stream object,
     * depending on useRtcEngine. In engine mode, streams whose user info is 0 are skipped. The
     * local audio is switched the same way.
     */
    public void setSubStreamAudio(boolean enableOrAble) {
        if (enableOrAble) {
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
        if (role != 0
                && (role != 4 || getMediaMode() == 0))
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
        isSubscribing = true;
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
        isSubscribing = true;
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
        if (role != 0 && role != 4)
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
        if (role != 0 && role != 4)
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

    private void setAllowAssistant(boolean allowVideo, String userId, String userRole) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("changed", "allow_assistant");
        data.put("role", userRole);
        updateUserSetting(data, allowVideo, userId);
    }

    /**
     * Uses the same preconditions and role rule as AuthTeacherToTalker, but sends allow_draw.
     */
    public boolean switchAuthUserDraw(boolean isAllow,  String userId) {
        if (role != 0 && role != 4)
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

    public void handup(boolean putDown, String userId) throws JSONException{
        JSONObject handup = new JSONObject();
        handup.put("changed", "hand_up");
        updateUserSetting(handup, putDown, userId);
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
        if (role != 0 && role != 4)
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

    void emitDrawLine(String viewerName, String viewerId, String imageName, int page, String docId, int pageWidth, int pageHeight, String imageColor, double imageWidth, ArrayList<LinePoint> linePoints, String imageId, String _time) throws JSONException {

        JSONObject data = new JSONObject();
        data.put("action", "draw");
        try {
            if (_time != null && _time.trim().length() != 0) {
                // Sends the elapsed live time in whole seconds, reading liveTime as epoch
                // milliseconds; for example, now 1000000120500 and liveTime 1000000000000 give
                // 120. A non-numeric liveTime throws NumberFormatException, which this catch does
                // not handle.
                data.put("time", (System.currentTimeMillis() - Long.valueOf(_time)) / 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject value = new JSONObject();
        JSONObject valueData = new JSONObject();
        JSONArray lineArr = new JSONArray();

        // alpha is always 1 and type is always 2 for a line.
        valueData.put("alpha", 1);
        valueData.put("color", imageColor);
        valueData.put("viewername", viewerName);
        valueData.put("viewerid", viewerId);
        valueData.put("drawid", imageId);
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
        valueData.put("name", imageName);
        valueData.put("page", page);
        try {
            valueData.put("thickness", imageWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        valueData.put("type", 2);
        valueData.put("width", pageWidth);
        // fileName and page are repeated at the outer level alongside the copies inside data.
        value.put("fileName", imageName);
        value.put("page", page);
        value.put("data", valueData);
        data.put("value", value);
        emit("draw", data.toString());
    }


    /**
     * Takes the same arguments as sendLine but goes through emitDrawLines; JSON errors are printed
     * and dropped.
     */
    public void sendEraser(final String fileName, final int page, final String docid, final int pageWidth, final int pageHeight, final String image_color, final float image_width, final ArrayList<LinePoint> linePoints, final String drawId) {
        try {
            emitDrawLines(interactBean.getUserName(), interactBean.getUserId(), fileName, page, docid, pageWidth, pageHeight, image_color, image_width, linePoints,
                    drawId, interactBean.getLiveTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
