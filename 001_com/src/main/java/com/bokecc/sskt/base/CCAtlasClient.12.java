package com.bokecc.sskt.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.OkhttpNet.OKHttpStatusListener;
import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.OkhttpNet.ProgressListener;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.NamedInfo;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnMediaListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.callback.OnSwitchSpeak;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.mqtt.MqttManager;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ParseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();
    /**
     * The holder class is initialized on first use of instance, so the client is built once,
     * lazily, with the context CCInteractSDK holds at that moment.
     */
    private static class InstanceHolder {
        private static CCAtlasClient instance = new CCAtlasClient(CCInteractSDK.getInstance().getContext());
    }

    private CCInteractBean               interactBean;
    /**
     * volatile so a room context replaced on one thread is seen by callbacks running on another.
     */
    public volatile RoomContext          mRoomContext;
    private ApiClient http;

    private String roomToken;
    private ReportClient chatRoomClient;

    private SharedPreferences prefs;

    private int videoBitrate;
    private int audioBitrate;
    private int role;

    private NamedInfo namedInfo;
    private OnSwitchSpeak switchSpeakListener;

    private boolean isMixed = false;
    private boolean useRtcEngine = false;

    private WorkerThread     workerThread;

    private OnMediaListener mediaListener;
    private OnBarLeyListener barLeyListener;

    private OnDocSyncMessageListener docSyncListener;
    private OnUserSyncMessageListener userSyncListener;

    private OnPublishMessageListener publishMessageListener;

    private final class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * 取消订阅成功后将流从订阅列表中移除
     */
    private final class UnsubscribeCallBack implements CCAtlasCallBack<Void> {
        private CCStream stream;
        private CCAtlasCallBack<Void> callBack;

        UnsubscribeCallBack(CCStream unsubStream, CCAtlasCallBack<Void> callBack) {
            stream = unsubStream;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(Void aVoid) {
            subscribedStreams.remove(stream);
            if (callBack != null) {
                callBack.onSuccess(aVoid);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (callBack != null) {
                callBack.onFailure(errCode, errMsg);
            }
        }
    }

    /**
     * toString reports only the number of recorded values, not the values.
     */
    private static class NumberRecord {
        private List<Long> values = new ArrayList<>();

        @Override
        public String toString() {
            return "Number [num=" + values.size() + "]";
        }
    }

    public interface OnDocSyncMessageListener {
        void OnDocSyncMessageReceived(String msg);
    }

    public interface OnUserSyncMessageListener {
        void OnUserSyncMessageReceived(long timestamp);
    }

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
    private void reportErrorCode(int error_code) {
        try {
            chatRoomClient.reportError(interactBean.getRoom().getRoomId(), interactBean.getUserId(), interactBean.getLiveId(),
                    error_code + "", interactBean.getUserRole(), errorReportCallback);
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
                if (user.getUserRole() == 0) {
                    if (user.getLianmaiStatus() == 3) {
                        // Stopping the role-4 users waits for this step-down to succeed; on
                        // failure nothing further happens.
                        teacherDownSpeak(user.getUserId(), new CCAtlasCallBack<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                for (CCUser cc : mRoomContext.getOnLineUsers()) {
                                    if (!cc.getUserId().equals(user.getUserId()) && cc.getUserRole() == 4) {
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
                } else if (user.getUserRole() == 4) {
                    if (user.getLianmaiStatus() == 3) {
                        // Mirror of the role-0 branch: the role-0 users are stopped only after the
                        // local step-down succeeds.
                        assistantDownSpeakStatus(user.getUserId(), new CCAtlasCallBack<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                for (CCUser cc : mRoomContext.getOnLineUsers()) {
                                    if (!cc.getUserId().equals(user.getUserId()) && cc.getUserRole() == 0) {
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
                if (cc.getUserRole() == 0) {
                    teacherDownSpeak(cc.getUserId(), new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (useRtcEngine) {
                                configRtcEngine(1);
                                http.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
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
                } else if (cc.getUserRole() == 4) {
                    assistantDownSpeakStatus(cc.getUserId(), new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (useRtcEngine) {
                                configRtcEngine(1);
                                http.addStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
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
        http.downPresenter((userId == null ? interactBean.getUserId(): userId), interactBean.getRoom().getRoomId(), new EasyCallback() {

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
                            http.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
                                    videoBitrate, audioBitrate, System.currentTimeMillis(), null);
                            if (switchSpeakListener != null) {
                                switchSpeakListener.OnSwitchSpeakOff();
                            }
                        }
                    } else {
                        doUnpublish(null);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null) {
                    // Failures reach the caller as code 260 with the throwable's message.
                    notifyFailure(260, t.getMessage(), callBack);
                }
            }
        });
    }

    public void assistantDownSpeakStatus(final String userId, final CCAtlasCallBack<Void> callBack) {
        // A null userId targets the local user.
        http.downAssist((userId == null ? interactBean.getUserId() : userId), interactBean.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // As in teacherDownSpeak, a null callBack skips both the notice and the teardown
                // of the local stream.
                if (null != callBack) {
                    notifySuccess(callBack,null);

                    if (useRtcEngine) {
                        configRtcEngine(2);
                        http.removeStream(interactBean.getRoom().getRoomId(), interactBean.getUserId(), String.valueOf(interactBean.getAid()),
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
                    notifyFailure(260, t.getMessage(), callBack);
                }
            }
        });
    }

    /**
     * The callBack hears only of success, and it is called directly rather than through
     * notifySuccess; an HTTP failure is never passed on.
     */
    public void assistantUpdateSpeakStatus(String userid, String roomid, String publishResult, String streamId, final CCAtlasCallBack<Void> callBack) {

        http.reportAssistResult(userid, roomid, publishResult, streamId, new EasyCallback() {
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
        http.preSpeak(userId, interactBean.getRoom().getRoomId(), new EasyCallback() {

            @Override
            public void onResponse(EasyCall call, EasyResponse response) {

                if (callBack != null) {
                    notifySuccess(callBack,null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {

                if (callBack != null) {
                    notifyFailure(260, t.getMessage(), callBack);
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
        http.getOssToken(roomToken, interactBean.getRoom().getRoomId(), new EasyCallback() {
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

                                            String uplodPath = tokenObj.getString("host");
                                            OKHttpUtil.updateFile(CCInteractSDK.getInstance().getContext(), uplodPath,file, parms, new OKHttpStatusListener() {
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

    public String getString(String key, String delValue) {

        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        return prefs.getString(key, delValue);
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

    public boolean getBoolean(String key, boolean delValue) {

        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        return prefs.getBoolean(key, delValue);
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
        if (role != 1) {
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

        if (role != 0 && role != 4) {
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
}
