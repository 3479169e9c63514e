package com.bokecc.sskt.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.callback.OnOperationDocListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.mqtt.MqttManager;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.AcquisitionDB;
import com.bokecc.sskt.base.util.CCStartBean;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ObjectHelper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.AudioCodecParameters;
import com.intel.webrtc.base.AudioEncodingParameters;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaCodecs;
import com.intel.webrtc.base.VideoCodecParameters;
import com.intel.webrtc.base.VideoEncodingParameters;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceInfo;
import com.intel.webrtc.conference.Publication;
import com.intel.webrtc.conference.PublishOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class drives the primary and backup conference clients, publishing, and the socket, chat
 * and MQTT connections for one room session.
 */
public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();
    private OnOperationDocListener operationDocListener;
    private OnPublishMessageListener publishMessageListener;
    private OnChatManagerListener chatManagerListener;
    private OnBarLeyListener barLeyListener;

    private ApiClient apiClient;


    private ReportClient chatRoomClient;
    private ConferenceClient conferenceClient;
    private PrimaryConferenceObserver conferenceObserver;
    private ConferenceClient backupConferenceClient;
    private ConferenceObserver otherConferenceObserver;
    private AtomicBoolean isConnecting = new AtomicBoolean(false);
    private String mSessionId;
    private String roomToken;
    private CCInteractBean interactBean;
    private LocalStream localStream;
    private Publication publication;
    private int role;
    private int videoBitrate,audioBitrate;
    private int publishedFlag = 0;
    /**
     * This resolution is reported in the talker's base-info upload.
     */
    private String videoResolution = "640x480";

    private boolean isPublishing = false;
    private boolean isBreakout = false;

    /**
     * 保存断流请求
     */
    private List<EasyCall> pendingCalls;
    private Context appContext;

    private final HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    private WorkerThread workerThread;

    private String lastSubscribedStreamId;

    AcquisitionDB acquisitionDB = null;

    /**
     * 获取麦克风音量
     */
    public interface OnGetVoiceVolumeListener {
        void setVoiceVolume(double volume);
    }

    private OnGetVoiceVolumeListener voiceVolumeListener;
    
    /**
     * Copy-on-write lists let callbacks change the list while it is being iterated, without any
     * locking.
     */
    private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList();


    private CopyOnWriteArrayList<CCSurfaceRenderer> surfaceRenderers = new CopyOnWriteArrayList<>();

    /**
     * This callback parses the response but discards the result and any errors; it is used where
     * nothing depends on the outcome.
     */
    EasyCallback defaultCallback = new EasyCallback() {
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

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    private static class NumberList {
        private List<Long> numbers = new ArrayList<>();

        @Override
        public String toString() {
            // Only the count of numbers is printed, not the values themselves.
            return "Number [num=" + numbers.size() + "]";
        }
    }

    private static class InstanceHolder {
        /**
         * The holder class is loaded on first access, so the singleton is created lazily with the
         * context held by CCInteractSDK.
         */
        private static CCAtlasClient instance = new CCAtlasClient(com.bokecc.sskt.base.util.CCInteractSDK.getInstance().getContext());
    }

    private MqttCallbackHandler mqttCallback;

    /**
     * ATLAS 加入会议
     */
    private void joinAtlas(String token,final CCAtlasCallBack<CCInteractBean> callBack) {
        conferenceClient.addObserver(conferenceObserver);
        conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo result) {
                Log.i(TAG, "joinAtlas success");
                connectSocket(buildChatUrl());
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
                // Mqtt连接
                MqttManager.getInstance().creatConnect(interactBean.getNewMqServer(),interactBean.getRoom().getRoomId(),interactBean.getMqServerToken(),mqttCallback);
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
                                joinAtlas(token,callBack);
                            }
                        }, 500);
                    }else{
                        notifyFailure(257,e.errorMessage,callBack);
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
                    if(e.errorMessage.contains("Wrong room status")){
                        try{
                            conferenceClient.leave();
                        }catch (Exception e1){
                        }
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                joinAtlasWithRetry(token,callBack);
                            }
                        }, 500);
                    }else{
                        notifyFailure(257,e.errorMessage,callBack);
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
                    notifyFailure(260, e.getMessage(), callBack);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log"
                        ,"[" + getTime(System.currentTimeMillis()) + "]: logOut: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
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
                    notifyFailure(260,t.getMessage(),callBack);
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
    /**
     * When true, publishing uses the RTC worker thread instead of publishing to the conference.
     */
    private boolean useRtcEngine = false;
    public void switchOnPublish(CCAtlasCallBack<Void> callBack) {
        getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
            @Override
            public void onSuccess(CCStartBean startBean) {
                // Only roles 0 and 4 publish, and only once the live has started; in any other
                // case the callback is never invoked.
                if (startBean.getStart() && (role == 0 || role == 4)){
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
                        if (role == 0 || role == 4){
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
                    notifyFailure(262, "Live does not start", callBack);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyFailure(260, errMsg, callBack);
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
                if(role==0 || role == 4){
                    publishedFlag = 1;
                }
                Timer timer = new Timer();
                // Volume acquisition starts 1000 ms after the publish succeeds.
                timer.schedule(new TimerTask(){
                    @Override
                    public void run(){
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
                notifyFailure(257, e.errorMessage, callBack);
                reportError(9004);
            }
        });
    }

}
