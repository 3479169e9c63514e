package com.bokecc.sskt.base;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicNetInfo;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.callback.OnPublishStreamErrListener;
import com.bokecc.sskt.base.callback.OnStreamNetStatsListener;
import com.bokecc.sskt.base.callback.OnStreamStatsListener;
import com.bokecc.sskt.base.callback.OnUserRoomStatus;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.AcquisitionDB;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CCStartBean;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.conference.Publication;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CCAtlasClient extends SocketEvent {

    private final static String TAG = CCAtlasClient.class.getSimpleName();

    private CCInteractBean interactBean;
    private OnPublishMessageListener publishMessageListener;
    private OnUserRoomStatus userRoomStatusListener;
    private OnStreamStatsListener streamStatsListener;
    private OnStreamNetStatsListener streamNetStatsListener;
    private int role;
    public volatile RoomContext mRoomContext;
    private CopyOnWriteArrayList<CCStream> subscribedStreams;
    private CopyOnWriteArrayList<CCStream> removedStreams;
    public CopyOnWriteArrayList<SubscribeRemoteStream> mSubableRemoteStreams;
    private int publishedFlag = 0;
    private OnPublishStreamErrListener publishStreamErrListener;
    private LocalStream localStream;
    private int videoBitrate;
    private int audioBitrate;
    private boolean isPublishing = false;
    private StreamApiClient apiClient;
    private ReportClient chatRoomClient;
    private Publication publication;
    private int liveStatus;
    private List<EasyCall> pendingCalls;
    private Context appContext;
    private String lastSubscribedStreamId;
    // number of consecutive stalled stats samples before the stream is reported as frozen
    private int frozenThreshold = 5;
    AcquisitionDB acquisitionDB = null;

    /**
     * Holder idiom: class initialization creates the single instance on first access.
     * CCInteractSDK must already have a context by then.
     */
    private static class InstanceHolder {
        private static CCAtlasClient instance = new CCAtlasClient(CCInteractSDK.getInstance().getContext());
    }

    private final class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
        }
    }

    private final HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();
    private boolean useRtcEngine = false;

    // retry counter for reporting a published stream
    private static ThreadLocal<Integer> localCounter = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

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
    private WorkerThread workerThread;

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

    private Timer statsTimer = new Timer();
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
                                    long video_send_packets_lost = statsWrapper.getVideoLastPacketsLostReceived();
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
                                    long video_bytesSent = statsWrapper.getVideoLastBytesSent();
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
                                    // entries at ticks 15 and 30, so two entries are sent.
                                    if (timeTemp.size() == 30) {
                                        chatRoomClient.uploadStreamInfo(interactBean.getRoom().getRoomId(), interactBean.getUserId(), interactBean.getLiveId(), SysUtils.getSystemInfo(),
                                                interactBean.getUserRole(), jsonArray, ackCallback);
                                        // Only the two oldest entries are dropped after an upload;
                                        // any others stay and are sent again in the next batch.
                                        // JSONArray.remove exists only from API 19 (KITKAT), so
                                        // below that nothing is removed and the array keeps
                                        // growing.
                                        for (int i = 0; i < 2; i++) {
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
                    // The first sample comes 500 ms after scheduling, then one every 2000 ms. The
                    // same statsTimer is also cancelled when the publication ends or the stream is
                    // reported frozen.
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
        if (role == 0) {
            // publishedFlag becomes 2 as soon as unpublishing starts, before stopLive answers.
            // doUnpublish later moves it to 3 on the non-RTC path.
            publishedFlag = 2;
            if (liveStatus != 0) {
                stopLive(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callBack != null) {
                            // Set before doUnpublish because the non-RTC path rejects with 262
                            // when isPublishing is false.
                            isPublishing = true;
                            Log.i(TAG, "dbg--->stop-->onSuccess: ");
                            doUnpublish(callBack);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // When stopping the live fails, role 0 still leaves the channel and
                        // reports success to the caller without removing the stream from the
                        // server.
                        if (callBack != null) {
                            Log.i(TAG, "dbg---->stop--->onFailure: ");
                            workerThread.leaveChannel(workerThread.getEngineConfig().mChannel);
                            isPublishing = false;
                            notifySuccess(callBack, null);
                        }
                    }
                });
            } else {
                if (callBack != null) {
                    Log.i(TAG, "dbg---->unpublish: ");
                    doUnpublish(callBack);
                }
            }
        } else if (role == 4) {
            publishedFlag = 2;
            // Role 4 asks isRoomLive() while role 0 relies on the cached liveStatus field. On
            // stopLive failure this role reports success without unpublishing.
            if (isRoomLive()) {
                stopLive(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callBack != null) {
                            doUnpublish(callBack);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callBack != null) {
                            notifySuccess(callBack, null);
                        }
                    }
                });
            } else {
                if (callBack != null) {
                    doUnpublish(callBack);
                }
            }
        } else {
            if (callBack != null) {
                doUnpublish(callBack);
            }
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
            if (role == 0 || role == 4) {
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
            if (role == 0 || role == 4) {
                publishedFlag = 3;
            }
            // isPublishing is cleared before publication.stop() so the onEnded observer treats
            // this as a deliberate stop and raises no publish error.
            isPublishing = false;
            if (publication != null) {
                publication.stop();
            }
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
        if (removedStreams.contains(remoteStream)) {//如果removeStreams中包含了，说明已经被移除，不是说取消订阅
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
            if (ccStream.getStreamType() == 1) {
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
                if (ccUser.getLianmaiStatus() != 3) {
                    if (callBack != null) {
                        callBack.onFailure(257, "该用户没有连麦");
                    }
                    stopSubscription(ccStream, null);
                    return;
                }
            }

            for (CCStream removeStrem : removedStreams) {
                if (removeStrem.getStreamId().equals(ccStream.getStreamId())) {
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

}
