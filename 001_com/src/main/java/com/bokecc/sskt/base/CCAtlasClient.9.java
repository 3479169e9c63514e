package com.bokecc.sskt.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCStartBean;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.Participant;
import com.intel.webrtc.conference.RemoteStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStatsReport;

public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();
    private CCAtlasClient.OnAtlasServerListener atlasServerListener;
    public OnNotifyStreamListener mClientObserver;

    private OnPublishMessageListener publishMessageListener;
    private OnBarLeyListener barLeyListener;
    private OnDocSyncMessageListener docSyncListener;
    private OnUserSyncMessageListener userSyncListener;
    private OnInterludeMediaListener interludeMediaListener;
    private CCAtlasClient.OnBarLeyClientObserver barLeyClientObserver;
    private int role;
    private String roomToken;

    private boolean useRtcEngine = false;

    private boolean autoSubscribe = false;
    private CCAtlasClient.OnPublishStreamErrListener publishStreamErrListener;
    private boolean isBreakout = false;

    private List<EasyCall> pendingCalls;
    private Handler mainHandler;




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

    private  CopyOnWriteArrayList<CCStream> subscribedStreams;
    private  CopyOnWriteArrayList<CCStream> endedStreams;
    private  CopyOnWriteArrayList<CCStream> cachedStreams;
    private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList();

    private  CCApiClient apiClient;
    private  CCReportClient chatRoomClient;

    private LocalStream localStream;
    private CCInteractBean interactBean;


    private int liveStatus2;

    private String videoResolution = "640x480";

    private Context appContext;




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
        EasyCall call = this.apiClient.getLiveStatus(this.interactBean.getRoom().getRoomId(), new EasyCallback() {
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
                CCAtlasClient.this.notifyFailure(260, t.getMessage(), callBack);
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: getLiveStatus: " + t.getMessage());

            }
        });
        // Kept so cancelAllRequest can cancel it.
        this.pendingCalls.add(call);
    }

    private int videoBitrate;
    private int audioBitrate;

    public void startLive(int isRecord, final CCAtlasCallBack<Void> callBack) {
        EasyCall call = this.apiClient.startLive(this.interactBean.getRoom().getRoomId(), this.roomToken, 1, new EasyCallback() {
            public void onResponse(EasyCall call, EasyResponse response) {
                String result = response.string();

                try {
                    // Set before the response is parsed, so the status is 1 even when parsing
                    // later fails.
                    CCAtlasClient.this.liveStatus2 = 1;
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
                        CCAtlasClient.this.chatRoomClient.reportPublishInfo(CCAtlasClient.this.interactBean.getRoom().getRoomId(), CCAtlasClient.this.interactBean.getUserId(), CCAtlasClient.this.interactBean.getLiveId(), CCAtlasClient.this.interactBean.getIsp(), CCAtlasClient.this.videoResolution, CCAtlasClient.this.interactBean.getPresenterBitrate() + "", SysUtils.getSystemInfo(), CCAtlasClient.this.interactBean.getChatURL(), true, SysUtils.checkAudioPermission(CCAtlasClient.this.appContext), CCAtlasClient.this.interactBean.getLiveToken(), SysUtils.getVerName(CCAtlasClient.this.appContext), CCAtlasClient.this.interactBean.getUserRole(), CCAtlasClient.this.defaultCallback);
                    }

                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: startLive: " + response.string());

                } catch (Exception e) {
                    // startLive uses 260 for both parse and request failures.
                    CCAtlasClient.this.notifyFailure(260, e.getMessage(), callBack);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            public void onFailure(EasyCall call, Throwable t) {
                CCAtlasClient.this.notifyFailure(260, t.getMessage(), callBack);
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
                    CCAtlasClient.this.liveStatus2 = 0;
                    JSONObject resData = ParseUtil.getJsonObj(result);
                    CCAtlasClient.this.isBreakout = false;
                    CCAtlasClient.this.notifySuccess(callBack, null);
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: stopLive: " + response.string());

                    // Only role 0 removes the publish URL after stopping.
                    if (CCAtlasClient.this.role == 0) {
                        CCAtlasClient.this.removePublishUrl();
                    }

                } catch (Exception e) {
                    CCAtlasClient.this.notifyFailure(260, e.getMessage(), callBack);
                }

            }

            public void onFailure(EasyCall call, Throwable t) {
                CCAtlasClient.this.notifyFailure(260, t.getMessage(), callBack);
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
     * Shared callback for reports whose outcome is not needed. The response is parsed but its
     * "result" is not used, and failures are ignored.
     */
    EasyCallback defaultCallback = new EasyCallback() {
        public void onResponse(EasyCall call, EasyResponse response) {
            try {
                JSONObject resData = ParseUtil.getJsonObj(response.string());
                String result = resData.getString("result");
            } catch (Exception e) {
            }

        }

        public void onFailure(EasyCall call, Throwable t) {
            t.toString();
        }
    };

    public interface OnAtlasServerListener {
        void onAtlasServerDisconnected();
    }

    public interface OnBarLeyClientObserver {
        void onServerDisconnected();

        void onStreamAdded(CCStream stream);

        void onStreamRemoved(CCStream stream);

        void onStreamError(String streamId, String message);
    }

    public interface OnPublishStreamErrListener {
        void publishStreamErr(String message);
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

                    CCAtlasClient.this.reportError(8006);
                }

                // Empties cachedStreams one entry at a time so the observer hears onStreamRemoved
                // for each stream before it leaves the list. On a CopyOnWriteArrayList each remove
                // copies the backing array.
                for(int i = 0; i < CCAtlasClient.this.cachedStreams.size(); ++i) {
                    if (CCAtlasClient.this.barLeyClientObserver != null) {
                        CCAtlasClient.this.barLeyClientObserver.onStreamRemoved((com.bokecc.sskt.base.bean.CCStream)CCAtlasClient.this.cachedStreams.get(i));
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

                CCAtlasClient.this.reportError(8006);
            }

        }
    }

    /**
     * Only registers an end observer; nothing is stored when the stream is added. The CCStream is
     * built when the stream ends, appended to endedStreams, and sent to barLeyClientObserver when
     * autoSubscribe is on, otherwise to mClientObserver wrapped in a SubscribeRemoteStream.
     */
    private void addRemoteStream(com.intel.webrtc.base.RemoteStream remoteStream) {
        remoteStream.addObserver(new com.intel.webrtc.base.RemoteStream.StreamObserver() {
            public void onEnded() {

                if (remoteStream.getAttributes() == null)
                    return;

                CollectCrashToFile.getInstance().writeTxtToFile("CCStreamStatus.log", "[" + CCAtlasClient.this.getTime(System.currentTimeMillis()) + "]: onStreamRemoved: " + remoteStream.id());

                CCStream ccRemoteStream = new CCStream();
                String userid = (String)remoteStream.getAttributes().get("userid");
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
                    // ignore the stream attributes. They also trigger a stream-info report with
                    // the current bitrates.
                    if (!remoteStream.getStreamSourceInfo().videoSourceInfo.type.equals("screen-cast")) {
                        // Boolean.valueOf(String) gives true only for "true" in any case; a
                        // missing attribute gives false.
                        hasVideo = Boolean.valueOf((String)remoteStream.getAttributes().get("video"));
                        hasAudio = Boolean.valueOf((String)remoteStream.getAttributes().get("audio"));
                        ccRemoteStream.setHasVideo(hasVideo);
                        ccRemoteStream.setHasAudio(hasAudio);
                        ccRemoteStream.setScreenStream(false);

                        try {
                            // A non-String attribute value throws ClassCastException here; the
                            // flag is then left unset instead of failing the whole removal.
                            boolean hasImprove = Boolean.valueOf((String)remoteStream.getAttributes().get("improve"));
                            ccRemoteStream.setHasImprove(hasImprove);
                        } catch (Exception e) {
                        }

                        String userName;
                        try {
                            userName = (String)remoteStream.getAttributes().get("name");
                            ccRemoteStream.setUserName(userName);
                        } catch (Exception e) {
                        }
                    } else {
                        ccRemoteStream.setHasVideo(true);
                        ccRemoteStream.setHasAudio(false);
                        ccRemoteStream.setScreenStream(true);
                        ccRemoteStream.setHasImprove(false);
                        CCAtlasClient.this.apiClient.reportStreamInfo(CCAtlasClient.this.interactBean.getRoom().getRoomId(), ccRemoteStream.getUserid(), ccRemoteStream.getStreamId(), CCAtlasClient.this.videoBitrate, CCAtlasClient.this.audioBitrate, System.currentTimeMillis(), (EasyCallback)null);
                    }
                } else {
                    hasVideo = Boolean.valueOf((String)remoteStream.getAttributes().get("video"));
                    hasAudio = Boolean.valueOf((String)remoteStream.getAttributes().get("audio"));
                    ccRemoteStream.setHasVideo(hasVideo);
                    ccRemoteStream.setHasAudio(hasAudio);
                    ccRemoteStream.setScreenStream(false);

                    try {
                        boolean hasImprove = Boolean.valueOf((String)remoteStream.getAttributes().get("improve"));
                        ccRemoteStream.setHasImprove(hasImprove);
                    } catch (Exception e) {
                    }

                    try {
                        String userName = (String)remoteStream.getAttributes().get("name");
                        ccRemoteStream.setUserName(userName);
                    } catch (Exception e) {
                    }
                }

                CCAtlasClient.this.endedStreams.add(ccRemoteStream);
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

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
        }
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

}
