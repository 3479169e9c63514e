package com.bokecc.sskt.base;
import android.util.Log;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserRoomStatus;
import com.bokecc.sskt.base.bean.Count;
import com.bokecc.sskt.base.bean.NamedInfo;
import com.bokecc.sskt.base.bean.NamedResult;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.UserSettingResult;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnAnswerNamedListener;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.callback.OnClassStatusListener;
import com.bokecc.sskt.base.callback.OnDocViewListener;
import com.bokecc.sskt.base.callback.OnFollowUpdateListener;
import com.bokecc.sskt.base.callback.OnLockListener;
import com.bokecc.sskt.base.callback.OnMediaListener;
import com.bokecc.sskt.base.callback.OnMediaModeUpdateListener;
import com.bokecc.sskt.base.callback.OnOperationDocListener;
import com.bokecc.sskt.base.callback.OnReceiveNamedListener;
import com.bokecc.sskt.base.callback.OnRecivePublishError;
import com.bokecc.sskt.base.callback.OnRollCallListener;
import com.bokecc.sskt.base.callback.OnRoomTimerListener;
import com.bokecc.sskt.base.callback.OnStartNamedListener;
import com.bokecc.sskt.base.callback.OnTalkerAudioStatusListener;
import com.bokecc.sskt.base.callback.OnTeacherDownListener;
import com.bokecc.sskt.base.callback.OnTeacherGoListener;
import com.bokecc.sskt.base.callback.OnUserCountUpdateListener;
import com.bokecc.sskt.base.callback.OnUserHand;
import com.bokecc.sskt.base.callback.OnUserRoomStatus;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.ParseUtil;
import com.intel.webrtc.conference.Publication;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public final class CCAtlasClient extends SocketEvent {
    private static final String TAG = CCAtlasClient.class.getSimpleName();

    private CCInteractBean interactBean;
    private OnClassStatusListener mRoomStatusListener;
    private OnMediaListener mediaListener;
    private OnOperationDocListener operationDocListener;
    private OnDocViewListener docViewListener;
    private OnBarLeyListener barLeyListener;
    private OnChatManagerListener chatManagerListener;
    private OnUserRoomStatus userRoomStatusListener;
    private OnUserHand userHandListener;
    private OnTeacherGoListener teacherGoListener;
    private OnUserCountUpdateListener userCountListener;
    private int role;

    public volatile RoomContext mRoomContext;// 房间信息

    private int liveStatus = 0;
    private boolean doubleTeacherOn = false;
    private boolean audioToggled = false;
    private boolean isSubscribing = false;
    private boolean applyingAudioSetting = false;
    private com.bokecc.sskt.base.bean.CCStream cameraStream;
    private ApiClient apiClient;
    private Publication publication;
    private int liveStatus2;
    private long queueTimestamp;
    private OnStartNamedListener startNamedListener;
    private OnReceiveNamedListener receiveNamedListener;
    private OnAnswerNamedListener answerNamedListener;
    private OnTeacherDownListener teacherDownListener;
    private OnRoomTimerListener roomTimerListener;
    private OnRollCallListener rollCallListener;
    private OnLockListener lockListener;
    private OnRecivePublishError publishErrorListener;
    private OnMediaModeUpdateListener mediaModeListener;
    private OnFollowUpdateListener followUpdateListener;

    private OnTalkerAudioStatusListener talkerAudioListener;

    private boolean drawAllowed = false;
    private boolean assistantEnabled = false;
    private ArrayList<String> answeredUserIds = new ArrayList<>();
    private NamedInfo namedInfo;
    private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList<>();
    private boolean useRtcEngine = false;
    private WorkerThread workerThread;

    /**
     * toString reports only how many values are held, not the values themselves.
     */
    private static class NumberRecord {
        private List<Long> values = new ArrayList<>();

        @Override
        public String toString() {
            return "Number [num=" + values.size() + "]";
        }
    }

    @Override
    protected void AnnouncementListener(String announ) {

    }

    @Override
    protected void stoplistener(String stoplistener) {
        // liveStatus2 of 0 means the stop was already handled, so a repeated stop event is a
        // no-op.
        if (liveStatus2 == 0) {
            return;
        }
        liveStatus2 = 0;
        liveStatus = 0;
        doubleTeacherOn = false;
        if (mRoomStatusListener != null) {
            mRoomStatusListener.onStop();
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
                        if (role != 0 && role != 4) {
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

            if (interactBean != null && interactBean.getLiveTime() != null && !liveTimeAdjusted) {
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
                        && user.getUserRole() != 3) {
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
                    if (ccUser.getUserRole() == 0) {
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
                    if (cc.getLianmaiStatus() == 3) {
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
                    } else if (cc.getLianmaiStatus() == 1
                            || cc.getLianmaiStatus() == 2
                            || cc.getLianmaiStatus() == 4) {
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
                        if (interactBean != null && interactBean.getLianmaiMode() == 1) {
                            if (user.getLianmaiStatusPre() == 0
                                    && user.getLianmaiStatus() == 1 && userHandListener != null) {
                                userHandListener.UserHand(user);
                            }
                        }
                        // speakStatus follows the role-4 user. If more than one role-4 user is
                        // listed, the last one in the list wins.
                        if (user.getUserRole() == 4) {
                            if (user.getLianmaiStatus() == 0) {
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
            if (role == 1) {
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
            if ((role == 0 || role == 4 && mRollCallListListener != null)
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
            // This works like audioToggled. A set isSubscribing flag skips one own video update,
            // including the mediaListener call, and is then cleared.
            if (isSubscribing) {
                isSubscribing = false;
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
}
