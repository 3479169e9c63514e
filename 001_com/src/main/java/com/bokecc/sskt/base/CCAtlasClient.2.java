package com.bokecc.sskt.base;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceView;
import com.bokecc.sskt.base.bean.CCCallBackLogin;
import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCDispatchBean;
import com.bokecc.sskt.base.bean.CCSharePBaseUtil;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.RoomDomain;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnDocViewListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.config.LocalStreamConfig;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ObjectHelper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.intel.webrtc.base.IcsVideoCapturer;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaConstraints;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

/**
 * 云课
 */
public final class CCAtlasClient extends SocketEvent {

    private static final String TAG = CCAtlasClient.class.getSimpleName();

    private ApiClient apiClient;

    private OnPublishMessageListener publishMessageListener;
    private OnDocViewListener docViewListener;
    private OnBarLeyListener barLeyListener;

    private CCCityBean cityBean;

    private int videoBitrate;
    private int audioBitrate;

    private List<EasyCall> pendingCalls;

    /**
     * The instance is built on first access to the holder class. The JVM runs this once, and the
     * SDK context must be available by then.
     */
    private static class InstanceHolder {
        private static CCAtlasClient instance = new CCAtlasClient(CCInteractSDK.getInstance().getContext());
    }

    private final class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * The key is the uid the view was set up for, with 0 used for the local preview.
     */
    private final HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    private boolean useRtcEngine = false;

    // Removes the stream from the subscribed list once unsubscribing succeeded
    private final class UnsubscribeCallBack implements CCAtlasCallBack {
        private CCStream unsubStream;
        private CCAtlasCallBack<Void> callBack;

        UnsubscribeCallBack(CCStream unsubStream, CCAtlasCallBack<Void> callBack) {
            this.unsubStream = unsubStream;
            this.callBack = callBack;
        }

        /**
         * A failed unsubscribe leaves the stream in subscribedStreams.
         */
        public void handleSuccess(Void aVoid) {
            subscribedStreams.remove(unsubStream);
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

        @Override
        public void onSuccess(Object result) {
            // The raw callback type means the result arrives as Object and is cast back to Void.
            handleSuccess((Void) result);
        }
    }

    private WorkerThread workerThread;

    private IcsVideoCapturer capturer;

    private boolean frontCamera = true;

    private int resolution = 0;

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

    private LocalStream localStream;
    private CCStream cameraStream;

    private EglBase eglBase;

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
            reportError(9005);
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
                    notifyFailure(259, errMsg, callBack);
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
                    notifyFailure(260, e.getMessage(), callBack);
                } catch (ApiException e) {
                    e.printStackTrace();
                    notifyFailure(260, e.getMessage(), callBack);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(260, t.getMessage(), callBack);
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

                                String defaultCode = ((CCDispatchBean) mRoomDomain.getDispatchBean().get(i)).getAreaCode();

                                String dispatchUrl = ((CCDispatchBean) mRoomDomain.getDispatchBean().get(i)).getDomain();
                                final String domainUrl = "https://" + dispatchUrl + "/";
                                if (((CCDispatchBean) mRoomDomain.getDispatchBean().get(i)).getAbroad() == 1) {
                                    if (defaultCode.equals(code)) {//海外,并且匹配上
                                        ApiClient.getInstance().setServerUrl(domainUrl);
                                        break;
                                    }


                                } else if (((CCDispatchBean) mRoomDomain.getDispatchBean().get(i)).getAbroad() == 0) { //国内,并且dispatch是否能匹配上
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

                EasyCall SessionId = apiClient.roomAuth(roomId, userId, role, username, password, new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            String Sessionid = ParseUtil.parseSessionid(response.string());
                            // The token is stored before the caller is notified, so requests made
                            // inside the callback already carry it.
                            apiClient.setToken(Sessionid);
                            notifySuccess(callBack, Sessionid);
                            CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: login: success");
                        } catch (JSONException | ApiException e) {
                            if (callBack != null) {
                                notifyFailure(260, e.getMessage(), callBack);
                            }
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: login: " + t.getMessage());
                        notifyFailure(260, t.getMessage(), callBack);
                    }
                });
                pendingCalls.add(SessionId);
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
        EasyCall SessionId = apiClient.loginRoomAsViewer(userid, token, clientId, isp, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CCCallBackLogin ccCallbackToken = ParseUtil.parseCallbackLogin(response.string());
                    notifySuccess(callBack, ccCallbackToken);
                } catch (JSONException | ApiException e) {
                    if (callBack != null) {
                        notifyFailure(260, e.getMessage(), callBack);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(260, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(SessionId);
    }

    public void getCallbackPlayUrl(String userid, String recordid, int rnd, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(recordid, "recordid == null");

        // The response body is passed on unparsed, and it is also appended to CCApi.log.
        EasyCall callBackPalyUrl = apiClient.getMobilePlayback(userid, recordid, rnd, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                notifySuccess(callBack, response.string());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackPlayUrl: " + response.string());
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackPlayUrl: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(callBackPalyUrl);
    }

    public void getCallbackInfo(String userid, String roomid, String liveid, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(roomid, "roomid == null");
        ObjectHelper.requireNonNull(liveid, "liveid == null");

        // The response body is written to CCApi.log before the caller is notified, and it is
        // passed on unparsed.
        EasyCall callBackPalyUrl = apiClient.getCallbackInfo(userid, roomid, liveid, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackInfo: " + response.string());
                notifySuccess(callBack, response.string());

            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getCallbackInfo: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(callBackPalyUrl);
    }

    public void getLocalPlayInfo(String userid, String recordid, final CCAtlasCallBack<String> callBack) {
        ObjectHelper.requireNonNull(userid, "userid == null");
        ObjectHelper.requireNonNull(recordid, "recordid == null");

        // The raw body of the record search goes to the caller unchanged.
        EasyCall callBackPalyUrl = apiClient.searchRecord(userid, recordid, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                notifySuccess(callBack, response.string());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getLocalPlayInfo: " + response.string());
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: getLocalPlayInfo: " + t.getMessage());
                notifyFailure(260, t.getMessage(), callBack);
            }
        });

        pendingCalls.add(callBackPalyUrl);
    }

    /* 获取当前用户调度 */
    public void dispatch(String userid, final CCAtlasCallBack<CCCityBean> callBack) {

        // Dispatch waits for domain detection, so the request goes to the server URL chosen there.
        changeServerDomain(null, null, userid, new CCAtlasCallBack() {
            public void handleSuccess(Void bean) {

                EasyCall callBackPalyUrl = apiClient.dispatch("1", new EasyCallback() {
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
                            notifyFailure(260, e.getMessage(), callBack);
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: dispatch: " + t.getMessage());
                        notifyFailure(260, t.getMessage(), callBack);
                    }
                });

                pendingCalls.add(callBackPalyUrl);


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


}
