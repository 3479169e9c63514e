/*
 * Wraps a ConferenceClient for a classroom session and pairs it with HTTP calls made through
 * ServiceClient. The usual order is: join fetches room data and a token, parseJoinResponse fills
 * baseBean, and joinAtlas enters the conference; most later methods read baseBean, so join must
 * succeed first. Most conference and HTTP results are posted to the main thread through
 * notifySuccess and notifyFailure. After publish or subscribe, a per-stream Timer samples
 * connection stats every 2 s, marks video as flowing (1001), stalled (1002) or lost (1003) for the
 * stats listener, and sends the samples to StatsReporter in batches of 30. leave cancels every
 * stats timer and detaches the observer. "publish_sync" messages exchanged between peers collect
 * in statusCodes, which flushPublishSync then checks.
 */
package com.bokecc.sskt.base;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.bean.CCBaseBean;
import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStartBean;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.utils.SysUtils;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.ClientContext;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalCameraStreamParameters;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.RemoteScreenStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ExternalOutputAck;
import com.intel.webrtc.conference.PublishOptions;
import com.intel.webrtc.conference.SubscribeOptions;
import com.intel.webrtc.conference.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

/**
 * 功能描述：intel webrtc 对象的封装
 */
public final class CCAtlasClient {

	private static final String TAG = CCAtlasClient.class.getSimpleName();

	/**
	 * cc webrtc 管理客户端对象
	 */
	private ConferenceClient conferenceClient;
	/**
	 * 连接观察者
	 */
	private AtlasClientObserver observer;
	/**
	 * 流状态监听器
	 */
	private OnBaseStreamStatsListener statsListener;
	/**
	 * 远程流监听器
	 */
	private ConferenceObserver conferenceObserver;
	/**
	 * 视频渲染上下文对象
	 */
	private EglBase eglBase;
	/**
	 * 本地摄像头流
	 */
	private LocalCameraStream localCameraStream;
	/**
	 * 用于跟新UI线程的handler
	 */
	private Handler mainHandler;
	/**
	 * 服务类
	 */
	private ServiceClient serviceClient;
	/**
	 * 唯一标识该对象的锁
	 */
	private final Object lock = new Object();
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * cc云认证的基础对象
	 */
	private CCBaseBean baseBean;
	/**
	 * 区域接口对象
	 */
	private CCCityBean cityBean;
	/**
	 * 用户编号
	 */
	private String userId = "";
	/**
	 * 房间编号
	 */
	private String roomId = "";
	/**
	 * Sent with every stats and error report. It is set from the join reply only for talkers whose
	 * live status is 1; startLive and the live-status reply in startPublishStats also set it.
	 */
	private String liveId = "";
	/**
	 * The join reply's live isp; sent with the publish info report.
	 */
	private String liveIsp = "";
	/**
	 * Only the first entry of the join reply's chart_server array is kept.
	 */
	private String chartServer = "";
	/**
	 * Empty until createLocalStream runs; then "1280x720" or "640x480", matching the camera size
	 * actually requested.
	 */
	private String resolution = "";
	/**
	 * 订阅码率
	 */
	private final int subscribeBitrate = 0;
	/**
	 * 谈话码率
	 */
	private int talkerBitrate = 0;
	/**
	 * 发布码率
	 */
	private int publisherBitrate = 0;
	/**
	 * 媒体统计信息
	 */
	private StatsReporter statsReporter;
	/**
	 * 是否支持h264编码
	 */
	private boolean h264Supported = false;
	/**
	 * 是否支持VP8编码
	 */
	private boolean vp8Supported = false;
	/**
	 * 是否支持VP9编码
	 */
	private boolean vp9Supported = false;
	/**
	 * 视频码率
	 */
	private int videoBitrate;
	/**
	 * 音频码率
	 */
	private int audioBitrate;
	/**
	 * 是否推流
	 */
	private boolean published = false;
	/**
	 * Holds the id of the stream whose stats started most recently, whether publish or subscribe
	 * set it. Both stats timers put this shared field, not their own stream's id, into every
	 * sample they build.
	 */
	private String streamId;

	/**
	 * 是否已调用离开
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * 直播是否开始
	 */
	private boolean liveStarted = false;
	/**
	 * 接口请求容器
	 */
	private List<EasyCall> pendingCalls;
	/**
	 * Stats timers by stream id, cancelled by unpublish, unsubscribe and leave.
	 */
	private HashMap<String, Timer> publishStatsTimers = new HashMap<>();
	/**
	 * Subscribe-side stats timers, keyed by the subscribed wrapper's stream id;
	 * UnsubscribeCallback removes and cancels the matching entry.
	 */
	private HashMap<String, Timer> subscribeStatsTimers = new HashMap<>();
	/**
	 * Role string from the join reply. It picks roleType, and it decides whether publish info is
	 * reported right after the conference join (talker) or in startLive (presenter).
	 */
	private String role = "";
	/**
	 * presenter maps to 0, talker to 1, inspector to 3, and any other role to 2; this value is
	 * sent again when a failed join asks createToken for a new token.
	 */
	private int roleType = 0;
	/**
	 * Set only through setmAreaCode. The join retry and reconnectAndRepublish pass it to
	 * createToken, which requires it to be non-null.
	 */
	private String areaCode;

	private String getAreaCode() {
		return areaCode;
	}

	/**
	 * Call this before a join retry or a reconnect can happen, because both read the area code at
	 * that moment rather than when join was called.
	 */
	public void setmAreaCode(String mAreaCode) {
		this.areaCode = mAreaCode;
	}

	/**
	 * Starts at 60 and is replaced by the interval that the report-domain reply carries.
	 */
	private int reportInterval = 60;
	/**
	 * Stats report domain taken from the report-domain reply and passed to StatsReporter.
	 */
	private String domain = "";

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public CCAtlasClient(Context context) {
		// Any exception in this block is caught and the constructor simply returns, so every field
		// assigned after the failing step (for example mainHandler or pendingCalls) keeps its null
		// value.
		try {
			this.context = context;
			ConferenceClientConfiguration configuration = new ConferenceClientConfiguration();
			// One STUN server and four TURN relays covering TCP and UDP on ports 80 and 443, so
			// ICE can fall back to a relay when direct peer paths fail.
			ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
			iceServers.add(new PeerConnection.IceServer("stun:turn.edu-service.example:80"));
			iceServers
					.add(new PeerConnection.IceServer("turn:turn.edu-service.example:80?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
			iceServers
					.add(new PeerConnection.IceServer("turn:turn.edu-service.example:443?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
			iceServers
					.add(new PeerConnection.IceServer("turn:turn.edu-service.example:80?transport=udp", "TURN_USERNAME", "TURN_PASSWORD"));
			iceServers
					.add(new PeerConnection.IceServer("turn:turn.edu-service.example:443?transport=udp", "TURN_USERNAME", "TURN_PASSWORD"));
			configuration.setIceServers(iceServers);
			conferenceClient = new ConferenceClient(configuration);
			conferenceObserver = new ConferenceObserver();
			// One EglBase serves both the hardware encoder and decoder contexts; getEglBase hands
			// the same instance to renderers.
			eglBase = EglBase.create();
			ClientContext.setApplicationContext(context);
			ClientContext.setVideoHardwareAccelerationOptions(eglBase.getEglBaseContext(), eglBase.getEglBaseContext());
			CCSharePBaseUtil.getInstance().setCCSharePBaseUtil(context);
			// Every posted callback runs on the main looper through this handler.
			mainHandler = new Handler(Looper.getMainLooper());
			serviceClient = ServiceClient.getInstance();
			statsReporter = StatsReporter.getInstance();
			pendingCalls = new ArrayList<>();

			// Only encoders whose name exactly matches one of the three software encoder names set
			// a flag; encoders with other names leave all three false. doPublish and subscribe
			// then prefer H264, then VP8, then VP9, and set no codec when none was found.
			int count = MediaCodecList.getCodecCount();
			for (int i = 0; i < count; i++) {

				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (info.isEncoder()) {
					// 只关心编码器
					if (info.getName().equals("OMX.google.h264.encoder")) {
						h264Supported = true;
					} else if (info.getName().equals("OMX.google.vp8.encoder")) {
						vp8Supported = true;

					} else if (info.getName().equals("OMX.google.vp9.encoder")) {
						vp9Supported = true;
					}
				}
			}
			// Asks for the stats report domain at construction; domainCallback stores the domain
			// and interval when the reply arrives.
			serviceClient.requestReportDomain(domainCallback);
			
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 在UI线程提供成功消息
	 * 
	 * @param callBack
	 *            回调函数
	 * @param result
	 * @param <T>
	 *            T : 该操作成功返回数据类型
	 */
	private <T> void notifySuccess(final CCAtlasCallBack<T> callBack, final T result) {

		// The task is posted even when callBack is null, and the null check runs later on the main
		// thread. The caller therefore never gets this result synchronously, and results arrive in
		// posting order.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callBack != null)
					callBack.onSuccess(result);
			}
		});
	}

	/**
	 * 在UI线程提供失败消息
	 * 
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 * @param callBack
	 *            回调函数
	 * @param <T>
	 *            T : 该操作失败返回数据类型
	 */
	private <T> void notifyFailure(final int errCode, final String errMsg, final CCAtlasCallBack<T> callBack) {

		// Posted the same way as notifySuccess. Failures reported through here arrive after the
		// current call stack has unwound, unlike the direct callBack.onFailure calls used for
		// argument checks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callBack != null)
					callBack.onFailure(errCode, errMsg);
			}
		});
	}

	/**
	 * 添加连接监听类
	 * 
	 * @param observer
	 *            连接监听类
	 */
	public void addAtlasObserver(@NonNull AtlasClientObserver observer) {
		// Only one observer is held; each call replaces the previous one.
		Preconditions.requireNonNull(observer, "observer == null");
		this.observer = observer;
	}

	/**
	 * 获取GL渲染上下文对象
	 * 
	 * @return eglBase 渲染上下文对象
	 */
	public EglBase getEglBase() {

		// leave sets eglBase to null, so the next call builds a new context and binds it again as
		// the hardware acceleration context.
		if (eglBase == null) {
			eglBase = EglBase.create();
			ClientContext.setVideoHardwareAccelerationOptions(eglBase.getEglBaseContext(), eglBase.getEglBaseContext());
		}

		return eglBase;
	}

	/**
	 * 创建本地流
	 * 
	 * @param config
	 *            传入本地音视频对象
	 * @return CCStream 创建成功后返回本地流对象
	 * @throws StreamException
	 *             音视频解析异常,创建本地流出错,重复初始化出错
	 */
	public CCStream createLocalStream(@NonNull LocalStreamConfig config) throws StreamException {
		try {

			Preconditions.requireNonNull(config, "config == null");

			// Only one local camera stream may exist at a time. The StreamException thrown here is
			// caught by the catch below, reported as 9005 and rethrown with the same message.
			if (localCameraStream != null) {
				throw new StreamException("Duplicate initialization is not allowed, please see destoryLocalStream");
			}
			// Kept for doPublish's bandwidth limits and for the publish, unpublish, subscribe and
			// unsubscribe reports.
			videoBitrate = config.videoBitrate;
			audioBitrate = config.audioBitrate;
			LocalCameraStreamParameters cameraParameters = new LocalCameraStreamParameters(config.hasVideo,
					config.hasAudio, true);
			// Any resolution value other than Resolution_720P falls back to 640x480.
			if (config.resolution == LocalStreamConfig.Resolution_720P) {
				cameraParameters.setResolution(1280, 720);
				resolution = "1280x720";
			} else {
				cameraParameters.setResolution(640, 480);
				resolution = "640x480";
			}
			cameraParameters.setFps(config.fps);

			// Any cameraType other than CAMERA_FRONT selects the back camera.
			cameraParameters.setCamera(config.cameraType == LocalStreamConfig.CAMERA_FRONT ? LocalCameraStreamParameters.CameraType.FRONT
					: LocalCameraStreamParameters.CameraType.BACK);
			localCameraStream = new LocalCameraStream(cameraParameters);
			// 再次封装流
			CCStream stream = new CCStream();
			stream.setStream(localCameraStream);
			// The wrapper is always marked as carrying audio and video, even when config disabled
			// one of them.
			stream.setHasAudio(true);
			stream.setHasVideo(true);

			return stream;

		} catch (Exception e) {
			// Every exception thrown in the block, including the duplicate check above, is
			// reported with code 9005 and then rethrown as a StreamException.
			reportError(9005);
			throw new StreamException(e.getMessage());
		}

	}

	/**
	 * 销毁本地流对象
	 */
	public void destoryLocalStream() {
		// The stream is closed and the field cleared so createLocalStream can run again; this does
		// not unpublish it first.
		Preconditions.requireNonNull(localCameraStream, "mCameraStream == null, please see createLocalStream");
		localCameraStream.close();
		localCameraStream = null;
	}

	/**
	 * 切换摄像头
	 * 
	 * @param callBack
	 *            回调函数
	 */
	public void switchCamera(final CCAtlasCallBack<Boolean> callBack) {
		Preconditions.requireNonNull(localCameraStream, "mCameraStream == null, please see createLocalStream");
		// Needs an existing local stream. The library's Boolean result is passed straight through,
		// and failures use code 259.
		localCameraStream.switchCamera(new ActionCallback<Boolean>() {
			@Override
			public void onSuccess(final Boolean isFrontCamera) {
				notifySuccess(callBack, isFrontCamera);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(259, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * Candidate API hosts for the fallback probe in changeServerDomain. Their order does not pick
	 * the winner; only reply time does.
	 */
	private static final String[] apiDomains = { "https://api-md.edu-service-asia.example/",
			"https://api-mx.edu-service-asia.example/", "https://api-eux.edu-service-asia.example/",
			"https://api-eud.edu-service-asia.example/", "https://api-dnysg.edu-service-asia.example/",
			"https://api-dnyhk.edu-service-asia.example/", };

	/**
	 * 改变服务器访问域名
	 * 
	 * @param host
	 *            域名
	 * @param code
	 *            区域编码
	 * @param callBack
	 *            回调函数
	 */
	public void changeServerDomain(final String host, final String code, final CCAtlasCallBack<String> callBack) {

		// Known region codes map straight to a fixed API domain without any network check, and the
		// new domain is posted to callBack.
		if ("HB".equals(code) || "HD".equals(code) || "HN".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api.edu-service.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("MD".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-md.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("MX".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-mx.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("OZD".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-eud.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("OZX".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-eux.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("DNY".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-dnyhk.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if ("DNYX".equals(code)) {
			ServiceClient.getInstance().setDomain("https://api-dnysg.edu-service-asia.example/");
			notifySuccess(callBack, ServiceClient.getInstance().getDomain());
		} else if (("HB".equals(code) ||"HD".equals(code)||"HN".equals(code)||"DNY".equals(code) || "MD".equals(code) || "MX".equals(code) || "OZD".equals(code) || "OZX".equals(code)|| "DNYX".equals(code)||code==null)&&host != null) {
			// Matches when host is a substring of this class URL, for example the full URL or a
			// prefix of it; an empty host matches as well.
			if ("https://class.edu-service-asia.example/".contains(host)) {
				ServiceClient.getInstance().setDomain("https://api.edu-service-asia.example/");
				// The default regional API domain is tried first by checking host against it; if
				// that check replies, that domain is kept.
				serviceClient.checkDomain(host, new EasyCallback() {
					@Override
					public void onResponse(EasyCall call, EasyResponse response) {
						notifySuccess(callBack, ServiceClient.getInstance().getDomain());
					}

					@Override
					public void onFailure(EasyCall call, Throwable t) {
						// Fallback probe: each entry is set in turn and checked against host. bestTime
						// keeps the shortest reply time, fastest its domain, and num counts replies
						// and failures. After the last one the fastest domain is set and callBack
						// notified, or told of the failure when no probe replied.
						final long[] bestTime = { 0 };
						final int[] num = { 0 };
						final String[] fastest = { null };
						// Each probe sets the shared domain just before its own checkDomain. Once
						// the loop ends, the last entry stays set until a reply settles the final
						// choice.
						for (int i = 0; i < apiDomains.length; i++) {
							ServiceClient.getInstance().setDomain(apiDomains[i]);
							final String probed = apiDomains[i];
							// Holds the probe's start time, and after the reply the elapsed time
							// in milliseconds.
							final long[] start = { System.currentTimeMillis() };
							serviceClient.checkDomain(host, new EasyCallback() {
								@Override
								public void onResponse(EasyCall call, EasyResponse response) {
									// Elapsed time: for example, started at 1000 and replied at
									// 1180 gives 180 ms.
									start[0] = System.currentTimeMillis() - start[0];

									num[0]++;
									// The first reply always becomes the fastest; later replies
									// replace it only if quicker. With replies of 180, 95 and 300
									// ms, the 95 ms domain wins.
									if (fastest[0] == null || start[0] < bestTime[0]) {
										bestTime[0] = start[0];
										fastest[0] = probed;
									}
									// num counts replies and failures together, so whichever
									// handler brings it to six (the number of entries) finishes
									// the probe.
									if (num[0] == apiDomains.length) {
										ServiceClient.getInstance().setDomain(fastest[0]);
										notifySuccess(callBack, ServiceClient.getInstance().getDomain());
									}
								}

								@Override
								public void onFailure(EasyCall call, Throwable t) {
									num[0]++;
									if (num[0] == apiDomains.length) {
										// When all six probes failed, callBack gets code 260 with
										// the last failure's message; if any probe replied, the
										// fastest domain is used.
										if (fastest[0] == null) {
											notifyFailure(260, t.getMessage(), callBack);
										} else {
											ServiceClient.getInstance().setDomain(fastest[0]);
											notifySuccess(callBack, ServiceClient.getInstance().getDomain());
										}
									}
								}
							});
						}

					}
				});
			} else if ("https://class.edu-service.example/".contains(host)) {
				// Any host matching this class URL uses the default API domain without a check.
				ServiceClient.getInstance().setDomain("https://api.edu-service.example/");
				notifySuccess(callBack, ServiceClient.getInstance().getDomain());
			} else {
				// Any other host is used directly as the API domain.
				ServiceClient.getInstance().setDomain(host);
				notifySuccess(callBack, ServiceClient.getInstance().getDomain());
			}
		}

	}

	/**
	 * 默认设置服务域名
	 */
	public void setServiceDomain() {
		// Puts ServiceClient back on its default domain.
		ServiceClient.getInstance().resetDomain();
	}
	/**
	 * 解析分发接口数据
	 *
	 * @param response
	 * @throws Exception
	 */
	private void parseDispatch(EasyResponse response) throws Exception {
		// The raw reply body is stored in a new CCCityBean. Any error is logged and rethrown, so
		// dispatch reports it to callBack as 260.
		try {
			String dispatchjson = response.string();
			Log.i(TAG, "initdispatch: " + dispatchjson);
			cityBean = new CCCityBean();
			cityBean.setBaseJson(dispatchjson);
		} catch (Exception e) {
			Log.i(TAG, "initdispatch: " + e);
			throw e;
		}
	}
	/**
	 * 区域分发接口
	 * @param roomid 房间号
	 * @param userid 用户编号
	 * @param callBack 回调函数
	 */
	public void dispatch(String roomid, String userid, final CCAtlasCallBack<CCCityBean> callBack) {
		Preconditions.requireNonNull(roomid, "roomid == null");
		Preconditions.requireNonNull(userid, "userid == null");

		// The call is tracked in pendingCalls so cancelAllRequest can cancel it.
		final EasyCall dispatchCall = serviceClient.dispatch(roomid, userid, new EasyCallback() {

			@Override
			public void onResponse(EasyCall call, EasyResponse response) {

				try {
					parseDispatch(response);
					notifySuccess(callBack, cityBean);
				} catch (Exception e) {
					notifyFailure(260, e.getMessage(), callBack);
				}
			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
			}
		});
		pendingCalls.add(dispatchCall);
	}
	/**
	 * 重新获取token接口
	 * @param region 区域编码
	 * @param mRole 角色
	 * @param callBack 回调函数
	 */
	public void createToken(String region, int mRole, final CCAtlasCallBack<CCBaseBean> callBack) {
		Preconditions.requireNonNull(region, "region == null");
		// Reads the room id from baseBean, so a join must have succeeded before. ispList carries
		// every isp seen so far, newest first.
		final EasyCall createTokenCall = serviceClient.createToken(baseBean.getRoomid(), userAccount,region, mRole,ispList,new EasyCallback() {
			@Override
			public void onResponse(EasyCall call, EasyResponse response) {
				String json = response.string();
				try{
					JSONObject object = new JSONObject(json);
					// The isp is stored even when result is not OK. A missing field throws
					// JSONException, which is reported to callBack.
					addIsp(object.getString("isp"));
					// On OK the new token goes straight into joinAtlas with the same callBack, so
					// the original join caller receives the rejoin result.
					if (object.getString("result").equals("OK")){
						joinAtlas(object.getString("token"),callBack);
					}else{
						notifyFailure(260, "重新获取token失败", callBack);
					}
				}catch (JSONException e){
					e.printStackTrace();
					notifyFailure(260, e.getMessage(), callBack);
				}

			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
			}
		});
		pendingCalls.add(createTokenCall);
	}
	/**
	 * Gains one entry for each join reply and each token reply; the shown code only ever adds to
	 * it.
	 */
	private ArrayList<String> ispList = new ArrayList<>();

	private void addIsp(String isp) {
		// Inserted at index 0, so the most recent isp comes first when the list is sent to
		// createToken.
		ispList.add(0,isp);
	}

	/**
	 * Account name saved by join and reused by createToken, startLive and stopLive.
	 */
	private String userAccount;
	/**
	 * Set while a failed join is retried with a new token, so that the retry does not retry again.
	 */
	private boolean joinRetried = false;

	/**
	 * 解析加入房间数据
	 *
	 * @param response
	 * @throws Exception
	 */
	private void parseJoinResponse(EasyResponse response) throws Exception {
		// Any missing field makes the getters below throw JSONException, which join reports to its
		// callBack as 260.
		String json = response.string();
		// 响应中含有token，不写入日志
		Log.i(TAG, "bean received");

		JSONObject object = ResponseParser.parse(json);
		JSONObject data = object.getJSONObject("data");
		// Talker and publisher bitrates go into the stats samples and into the publish info
		// reports.
		talkerBitrate=data.getInt("talker_bitrate");
		publisherBitrate=data.getInt("publisher_bitrate");
		chartServer=data.getJSONArray("chart_server").getString(0);
		JSONObject live = data.getJSONObject("live");
		liveIsp=live.getString("isp");
		String isp=live.getString("isp");

		String token = live.getString("atlas_token");
		int liveStatus = live.getInt("status");

		JSONObject user = data.getJSONObject("user");

		userId = user.getString("id");
		String sessionid = user.getString("sessionid");
		roomId = user.getString("roomid");
		role=user.getString("role");
		// Maps the role string to roleType. It must run before any retry, because createToken
		// sends roleType back to the server.
		if(role.equals("presenter")){
			roleType=0;
		}else if(role.equals("talker")){
			roleType=1;
		}else if (role.equals("inspector")){
			roleType=3;
		}else {
			roleType=2;
		}
		// Only talkers take the live id here, and only when the live status is 1. For everyone
		// else liveId keeps its old value until startLive or a live-status reply sets it.
		if(role.equals("talker")){
			if(liveStatus==1){
				liveId = live.getString("id");
			}
		}
		// A fresh baseBean replaces the old one on every join, including the bitrates and token
		// the later calls read.
		baseBean = new CCBaseBean();
		baseBean.setRoomid(roomId);
		baseBean.setUserid(userId);
		baseBean.setSessionid(sessionid);
		baseBean.setLiveStatusAtJoin(liveStatus);
		baseBean.setToken(token);
		baseBean.setBaseJson(json);
		baseBean.setIsp(isp);
	}

	/**
	 * 加入房间接口
	 * 
	 * @param sessionId
	 *            认证码
	 * @param userAcount
	 *            用户名
	 * @param areaCode
	 *            区域编码
	 * @param callBack
	 *            结果回调
	 */
	public void join(String sessionId, String userAcount, String areaCode,
			final CCAtlasCallBack<CCBaseBean> callBack) {
		Preconditions.requireNonNull(sessionId, "sessionId == null");
		Preconditions.requireNonNull(userAcount, "userAcount == null");
		this.userAccount=userAcount;
		// Cleared so that each new join gets its own single retry.
		joinRetried = false;
		final EasyCall joinCall = serviceClient.join(userAcount,sessionId,areaCode, new EasyCallback() {
			@Override
			public void onResponse(EasyCall call, EasyResponse response) {
				try {
					parseJoinResponse(response);
					// Pushes the join reply's isp to the front of ispList, the same way addIsp
					// does.
					ispList.add(0,baseBean.getIsp());
					joinAtlas(baseBean.getToken(), callBack);
				} catch (Exception e) {
					notifyFailure(260, e.getMessage(), callBack);
				}
			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
				// Error 8003 is reported only when the HTTP call fails, not when the reply fails
				// to parse.
				reportError(8003);
			}
		});
		pendingCalls.add(joinCall);
	}

	/**
	 * 加入直播接口
	 * 
	 * @param token
	 *            认证
	 * @param callBack
	 *            结果回调
	 */
	private void joinAtlas(String token, final CCAtlasCallBack<CCBaseBean> callBack) {
		Preconditions.requireNonNull(token, "token == null");
		// The observer is added again on every join because leave removes it; without this step a
		// rejoin would receive no stream events.
		conferenceClient.addObserver(conferenceObserver);
		Log.i(TAG, "joinAtlas");
		conferenceClient.join(token, new ActionCallback<User>() {
			@Override
			public void onSuccess(final User result) {
				Log.i(TAG, "joinAtlas success");
				joinRetried = false;
				// Success is posted before the talker publish info report is queued, so the caller
				// hears of the join first.
				notifySuccess(callBack, baseBean);
				// Talkers report their publish info as soon as they join; presenters do it in
				// startLive instead.
				if (role.equals("talker")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								statsReporter.reportPublishInfo(roomId, userId, liveId, liveIsp, resolution,
										String.valueOf(talkerBitrate), SysUtils.getSystemInfo(), chartServer,
										SysUtils.checkCameraPermission(context), SysUtils.checkAudioPermission(context),
										baseBean.getToken(), SysUtils.getVerName(context), role, publishReportCallback);
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							}
						}
					});

				}

			}

			@Override
			public void onFailure(WoogeenException e) {
				Log.i(TAG, "joinAtlas failure: [ " + e.getMessage() + " ]");
				// A failed join leaves and requests a new token for the same area and role once.
				// The retried join reports to callBack, and its failure is reported without
				// another retry.
				if (joinRetried) {
					joinRetried = false;
					notifyFailure(257, e.getMessage(), callBack);
					return;
				}
				// Trace: the first failure sets the flag, leaves, asks createToken for a new
				// token, and joins again. If that second join also fails, it sees the flag, clears
				// it and reports 257.
				joinRetried = true;
				leave(new CCAtlasCallBack<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						// Reads the current area code and roleType, so the new token is requested
						// for the same area and role.
						createToken(getAreaCode(),roleType,callBack);
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
						joinRetried = false;
						notifyFailure(errCode, errMsg, callBack);
					}
				});
			}
		});
	}

	/**
	 * 离开房间接口
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void leave(final CCAtlasCallBack<Void> callBack) {
		// Cleared at once, so publish can be called again even if the conference leave later
		// fails.
		published = false;
		cancelled.set(true);
		// Every stats timer is cancelled and both maps are emptied before the conference leave
		// starts, whatever its outcome.
		for (Timer timer : publishStatsTimers.values()) {
			cancelTimer(timer);
		}
		publishStatsTimers.clear();
		for (Timer timer : subscribeStatsTimers.values()) {
			cancelTimer(timer);
		}
		subscribeStatsTimers.clear();
		// The observer is removed first, so stream events arriving during teardown do not reach
		// the outer observer.
		conferenceClient.removeObserver(conferenceObserver);
		// getEglBase creates a new context after this.
		eglBase = null; 
		conferenceClient.leave(new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				// If startLive succeeded earlier, the server is told about the leave and callBack
				// waits for that reply; otherwise success is posted right away.
				if (liveStarted) {
					final EasyCall leaveBreak = serviceClient.leaveLive(baseBean.getUserid(), baseBean.getRoomid(),
							new EasyCallback() {

								@Override
								public void onResponse(EasyCall call, EasyResponse response) {
									String json = response.string();
									try {
										ResponseParser.parse(json);
										// liveStarted is reset only once the leave reply parses; a
										// failed reply leaves it true.
										notifySuccess(callBack, null);
										liveStarted = false;
										conferenceClient.onRoomConnectFailed(null);
									} catch (Exception e) {
										notifyFailure(260, e.getMessage(), callBack);
									}
								}

								@Override
								public void onFailure(EasyCall call, Throwable t) {
									notifyFailure(260, t.getMessage(), callBack);
								}
							});
					pendingCalls.add(leaveBreak);
				} else {
					conferenceClient.onRoomConnectFailed(null);
					notifySuccess(callBack, null);
				}
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});

	}


	/**
	 * 推流接口
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public synchronized void publish(final CCAtlasCallBack<Void> callBack) {
		Preconditions.requireNonNull(localCameraStream, "localstream == null, see createLocalStream");
		// This check answers synchronously on the caller's thread, not through the main-thread
		// post.
		if (published) {
			if (callBack != null) {
				callBack.onFailure(262, "already publish");
			}
			return;
		}
		// Publishing goes ahead only when the server says the live has started; otherwise callBack
		// gets 262.
		getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
			@Override
			public void onSuccess(CCStartBean ccStartBean) {
				if (ccStartBean.getStart()) {
					doPublish(callBack);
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

	private synchronized void doPublish(final CCAtlasCallBack<Void> callBack) {
		PublishOptions options = new PublishOptions();
		// Same codec preference as in subscribe: H264, then VP8, then VP9.
		if (h264Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.H264);
		} else if (vp8Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.VP8);

		} else if (vp9Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.VP9);

		}
		// Bandwidth caps come from the last createLocalStream config.
		options.setMaximumVideoBandwidth(videoBitrate);
		options.setMaximumAudioBandwidth(audioBitrate);
		// Peers read these attributes in onStreamAdded. "improve" is not set here, so peers read
		// it as false, because Boolean.valueOf(null) is false.
		HashMap<String, String> atts = new HashMap<String, String>();
		atts.put("userid", baseBean.getUserid());
		atts.put("video", "true");
		atts.put("audio", "true");
		localCameraStream.setAttributes(atts);

		conferenceClient.publish(localCameraStream, options, new ActionCallback<Void>() {
			@Override
			public void onSuccess(final Void result) {
				// The publish report is sent with no callback; it is tracked only so
				// cancelAllRequest can cancel it.
				final EasyCall call=serviceClient.reportPublish(baseBean.getRoomid(), baseBean.getUserid(), localCameraStream.getId(), videoBitrate,
						audioBitrate, System.currentTimeMillis(), null);
				pendingCalls.add(call);
				published = true;
				notifySuccess(callBack, null);
				CCStream stream=new CCStream();
				stream.setStream(localCameraStream);
				stream.setUserid(baseBean.getUserid());
				// Overwrites the shared streamId that every later stats sample uses.
				streamId=stream.getStreamId();
				startPublishStats(stream);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(9004);
			}
		});

	}

	/**
	 * Counts lost-video detections on the publish side. The third detection (count above 2) leaves
	 * and rejoins; the count goes back to 0 only when that rejoin succeeds.
	 */
	private int republishCount=0;
	/**
	 * 监听推流变化代码
	 *
	 * @param ccStream
	 */
	private void startPublishStats(final CCStream ccStream) {
		// Fetches the live status first to refresh liveId, and starts monitoring only if the local
		// stream has video.
		getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
			@Override
			public void onSuccess(CCStartBean ccStartBean) {
				liveId=ccStartBean.getLiveId();
				if (localCameraStream.hasVideo()) {
					try {
						// Cumulative sent-byte counts of recent samples; 0 marks a sample in which
						// nothing was sent.
						final List<Long> list = new ArrayList<>();
						final Handler handlerTemp = new Handler(Looper.getMainLooper());
						final JSONArray jsonArray = new JSONArray();

						final Timer timerPub = new Timer();
						// Stored under the wrapper's stream id. unpublish removes its timer using
						// localCameraStream.getId().
						publishStatsTimers.put(ccStream.getStreamId(), timerPub);
						final CCPublicStream ccPublicStream = new CCPublicStream();
						ccPublicStream.setStream(ccStream);
						ccPublicStream.setType(0);
						// Runs on the main thread 12 s after start and checks the publish_sync
						// statuses sent by subscribers.
						final Runnable runnableTemp = new Runnable() {
							@Override
							public void run() {
								flushPublishSync(ccPublicStream, list, timerPub);
							}
						};
						TimerTask timerTaskPub = new TimerTask() {
							@Override
							public void run() {
								if (ccStream.getStream().hasVideo()) {
									// The timer thread only requests stats; the classification
									// below runs on the main thread because getConnectionStats
									// posts its result there.
									getConnectionStats(ccStream, new CCAtlasCallBack<ConnectionStatsWrapper>() {
										@Override
										public void onSuccess(ConnectionStatsWrapper connectionStatsWrapper) {
											int timePub = (int) (System.currentTimeMillis() / 1000);
											long video_send_packets = connectionStatsWrapper.video_send_packets;
											long audio_send_packets = connectionStatsWrapper.audio_send_packets;
											long video_send_packets_lost = connectionStatsWrapper.video_send_packets_lost;
											long audio_send_packets_lost = connectionStatsWrapper.audio_send_packets_lost;
											double audio_lost_rate = 0;
											double video_lost_rate = 0;
											long video_bytesSent = connectionStatsWrapper.video_send_bytes;
											long video_WidthSent = connectionStatsWrapper.video_send_width;
											long video_HeightSent = connectionStatsWrapper.video_send_height;
											try {
												// An exception here leaves both loss rates at 0; a
												// ratio of zero packets gives a double NaN or
												// infinity rather than an exception.
												audio_lost_rate = SysUtils
														.getDoubleTwo((audio_send_packets_lost * 1.0) / audio_send_packets);
												video_lost_rate = SysUtils
														.getDoubleTwo((video_send_packets_lost * 1.0) / video_send_packets);
											} catch (Exception e) {
											}

											// Nothing sent in this sample. While the list is
											// shorter than 5 it reports 1002 and adds a 0. On the
											// sample that finds 5 entries, the list is cleared,
											// 1003 is reported and the timer is cancelled. Both
											// the 1002 report and the added 0 only happen while
											// enableVideo() returns true.
											if (video_bytesSent == 0 || (video_WidthSent == 0 && video_HeightSent == 0)) {
												if (list.size() == 5) {
													list.clear();
													notifyStreamState(ccPublicStream, 1003);
													handlerTemp.removeCallbacks(runnableTemp);
													Log.i(TAG, "PUB1003: " + list.size());
													cancelTimer(timerPub);
												} else {
													if (localCameraStream.enableVideo()) {
														notifyStreamState(ccPublicStream, 1002);
														Log.i(TAG, "PUB1002: " + list.size());
													}

												}
												if (localCameraStream.enableVideo()) {
													list.add(0l);
												}
											} else {
												// Byte counts are cumulative, so only the last two
												// are compared. For example, 5000 then 5000 gives
												// sub 0 (stalled), while 5000 then 7400 clears the
												// list and reports 1001.
												list.add(video_bytesSent);
												if (list.size() > 1) {
													long sub = list.get(list.size() - 1) - list.get(list.size() - 2);
													if (sub == 0) {
														// Any change in the count clears the list, so 5
														// entries here means 5 equal counts, about 8 s
														// without progress at a 2 s period.
														if (list.size() < 5) {
															if(localCameraStream.enableVideo()){
																notifyStreamState(ccPublicStream, 1002);
																Log.i(TAG, "PUB叠加1002: " + list.size());
															}
														} else {
															list.clear();
															republishCount++;
															// The first two detections report 1003; the third
															// leaves and rejoins through reconnectAndRepublish.
															if(republishCount>2) {
																reconnectAndRepublish(ccPublicStream, list);
															}else {
																Log.i(TAG, "PUB叠加1003: " + list.size());
																notifyStreamState(ccPublicStream, 1003);
															}
															handlerTemp.removeCallbacks(runnableTemp);
															cancelTimer(timerPub);

														}
													} else {
														list.clear();
														notifyStreamState(ccPublicStream, 1001);
														Log.i(TAG, "PUB叠加1001: " + list.size());
													}
												}
											}
											// "1" marks a publish-side sample; the subscribe side
											// uses "0".
											JSONObject data = StatsReporter.buildStatsData(streamId,"1",
													timePub, talkerBitrate+"", "0", video_send_packets + "","0",
													audio_send_packets + "", "0", "0", audio_lost_rate + "",
													video_lost_rate + "", "0", "0", "0",
													video_bytesSent + "", video_WidthSent + "", video_HeightSent + "");
											jsonArray.put(data);
											// 30 samples is about 60 s at the 2 s period.
											// JSONArray.remove exists only from API 19, so on
											// older devices the samples are never removed and the
											// array keeps growing.
											if (jsonArray.length() == 30) {
												statsReporter.reportStreamStats(roomId, userId, liveId, SysUtils.getSystemInfo(),
														role, jsonArray, subscribeReportCallback);
												for (int i = 0; i < 30; i++) {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
														jsonArray.remove(0);
													}
												}

											}

										}

										@Override
										public void onFailure(int errCode, String errMsg) {

										}
									});
								}
							}
						};
						// First sample after 500 ms, then one every 2000 ms, on the Timer's own
						// thread.
						timerPub.schedule(timerTaskPub, 500, 2000);
						// Subscribers send their publish_sync 10 s after subscribing; this check
						// runs 12 s after publish stats start.
						handlerTemp.postDelayed(runnableTemp, 12000);
					} catch (Exception e) {
						e.toString();
					}
				}

			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				reportError(262);
			}
		});

	}

	/**
	 * Counts the received codes that are not 1001 and acts only when all of them are. For example,
	 * [1003, 1003] reaches failedCount 2 == sum and counts as lost, [1001, 1003] does not, and an
	 * empty list does nothing. statusCodes is always cleared afterwards.
	 */
	private void flushPublishSync(CCPublicStream ccPublicStream, List<Long> list, Timer timerPub) {
		int failedCount=0;
		int sum=statusCodes.size();
		for(int i=0;i<sum;i++){
			if(statusCodes.get(i)==1001){
				Log.i(TAG, "延迟报告-推流成功: " + list.size());
			}else{
				failedCount++;
				if(failedCount==sum) {
					republishCount++;
					if (republishCount > 2) {
						reconnectAndRepublish(ccPublicStream, list);
					} else {
						notifyStreamState(ccPublicStream, 1003);
					}
					list.clear();
					cancelTimer(timerPub);
					Log.i(TAG, "PUB1003-接收SUB: " + list.size());
				}
			}
		}
		statusCodes.clear();
	}

	/**
	 * Leaves, which cancels every stats timer and clears published, then requests a new token to
	 * rejoin. Once the rejoin succeeds it reports 1003 and resets republishCount; any failure on
	 * the way is dropped silently.
	 */
	private void reconnectAndRepublish(final CCPublicStream ccPublicStream, final List<Long> list) {
		leave(new CCAtlasCallBack<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				createToken(getAreaCode(), roleType, new CCAtlasCallBack<CCBaseBean>() {
					@Override
					public void onSuccess(CCBaseBean ccBaseBean) {
						notifyStreamState(ccPublicStream, 1003);
						Log.i(TAG, "PUB叠加重连1003: " + list.size());
						republishCount = 0;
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
	}

	/**
	 * The same CCPublicStream instance is updated and passed on each time, so a listener that
	 * keeps it sees later states as well.
	 */
	private void notifyStreamState(CCPublicStream ccPublicStream, int stateCode) {
		ccPublicStream.setStateId(stateCode);
		if (statsListener != null) {
			statsListener.OnStreamStats(ccPublicStream);
		}
	}

	/**
	 * 停止推流接口
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public synchronized void unpublish(final CCAtlasCallBack<Void> callBack) {
		Preconditions.requireNonNull(localCameraStream, "localstream == null, see createLocalStream");
		// Answers synchronously when nothing is published, like publish does.
		if (!published) {
			if (callBack != null) {
				callBack.onFailure(262, "No stream has been published yet");
			}
			return;
		}
		conferenceClient.unpublish(localCameraStream, new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				published = false;
				// cancelTimer accepts null, so a missing map entry is harmless.
				cancelTimer(publishStatsTimers.remove(localCameraStream.getId()));
				final EasyCall call=serviceClient.reportUnpublish(baseBean.getRoomid(), baseBean.getUserid(), localCameraStream.getId(),
						videoBitrate, audioBitrate, System.currentTimeMillis(), null);
				pendingCalls.add(call);
				notifySuccess(callBack, null);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 订阅流接口
	 * 
	 * @param stream
	 *            远程流
	 * @param callBack
	 *            结果回调
	 */
	public synchronized void subscribe(final CCStream stream, final CCAtlasCallBack<CCStream> callBack) {
		SubscribeOptions options = new SubscribeOptions();
		// Read before the async call so the new wrapper built on success can keep the caller's
		// improve flag.
		final boolean improve = stream.getHasImprove();
		if (h264Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.H264);
		} else if (vp8Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.VP8);

		} else if (vp9Supported) {
			options.setVideoCodec(MediaCodec.VideoCodec.VP9);

		}
		options.setVideoQualityLevel(SubscribeOptions.VideoQualityLevel.BEST_SPEED);

		// The cast requires the wrapper to hold a remote stream.
		conferenceClient.subscribe((RemoteStream) stream.getStream(), options, new ActionCallback<RemoteStream>() {
			@Override
			public void onSuccess(final RemoteStream result) {
				final EasyCall call=serviceClient.reportSubscribe(baseBean.getRoomid(), baseBean.getUserid(), result.getId(), videoBitrate,
						audioBitrate, System.currentTimeMillis(), null);
				pendingCalls.add(call);
				CCStream streamTemp=new CCStream();
				streamTemp.setUserid(result.getRemoteUserId());
				streamTemp.setStream(result);
				streamTemp.setHasImprove(improve);
				notifySuccess(callBack, streamTemp);
				// Overwrites the shared streamId, so from now on samples from any running publish
				// timer carry this id too.
				streamId=streamTemp.getStreamId();
				startSubscribeStats(streamTemp);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(8001);
			}
		});
	}

	/**
	 * 监听订阅流变化代码
	 *
	 * @param ccStream
	 */
	private void startSubscribeStats(final CCStream ccStream) {

		// Unlike the publish side there is no live-status check first; streams without video are
		// not monitored.
		if (ccStream.getStream().hasVideo()) {
			try {
				final List<Long> list = new ArrayList<>();
				final JSONArray jsonArray = new JSONArray();
				final CCPublicStream ccPublicStream = new CCPublicStream();
				ccPublicStream.setStream(ccStream);
				ccPublicStream.setType(1);
				final Timer timer = new Timer();
				subscribeStatsTimers.put(ccStream.getStreamId(), timer);
				final Handler handlerTemp = new Handler(Looper.getMainLooper());
				// Sent 10 s after subscribing unless a loss was found first. It always reports
				// status 1001, which the publisher's flushPublishSync counts as success.
				final Runnable runnableTemp = new Runnable() {
					@Override
					public void run() {
						conferenceClient.send(createBlackStreamJson("publish_sync", ccStream.getStream().getId(), 1001).toString(), null);
						Log.i(TAG, "SUB-Send消息: ");
					}
				};
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						getConnectionStats(ccStream, new CCAtlasCallBack<ConnectionStatsWrapper>() {
							@Override
							public void onSuccess(ConnectionStatsWrapper connectionStatsWrapper) {
								int timeSub = (int) (System.currentTimeMillis() / 1000);

								long video_resv_packets = connectionStatsWrapper.video_resv_packets;
								//音频接收包数
								long audio_resv_packets = connectionStatsWrapper.audio_resv_packets;
								//视频延迟
								long video_resv_delay = connectionStatsWrapper.video_resv_delay;
								long video_resv_packets_lost = connectionStatsWrapper.video_resv_packets_lost;
								long audio_resv_packets_lost = connectionStatsWrapper.audio_resv_packets_lost;
								double audio_lost_rate = 0;
								double video_lost_rate = 0;
								long video_bytesReceived = connectionStatsWrapper.video_resv_bytes;
								long video_WidthReceived = connectionStatsWrapper.video_resv_width;
								long video_HeightReceived = connectionStatsWrapper.video_resv_height;
								try {
									audio_lost_rate = SysUtils.getDoubleTwo(audio_resv_packets_lost * 1.0 / audio_resv_packets);
									video_lost_rate = SysUtils.getDoubleTwo(video_resv_packets_lost * 1.0 / video_resv_packets);
								} catch (Exception e) {
								}
								// Unlike the publish side, the 0 is added without checking
								// enableVideo. On reaching 5 zero samples it reports 1003 locally
								// first, then sends publish_sync 1003 if the live has started.
								if (video_bytesReceived == 0 || (video_WidthReceived == 0 && video_HeightReceived == 0)) {
									if (list.size() == 5) {
										list.clear();
										notifyStreamState(ccPublicStream, 1003);
										getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
											@Override
											public void onSuccess(CCStartBean ccStartBean) {
												if (ccStartBean.getStart()) {
													conferenceClient.send(createBlackStreamJson("publish_sync", ccStream.getStream().getId(), 1003).toString(), null);
												}
											}

											@Override
											public void onFailure(int errCode, String errMsg) {

											}
										});
										cancelTimer(timer);
										handlerTemp.removeCallbacks(runnableTemp);
										Log.i(TAG, "SUB1003: " + list.size());
									} else {
										notifyStreamState(ccPublicStream, 1002);
										Log.i(TAG, "SUB1002: " + list.size());

									}
									list.add(0l);
								} else {

									list.add(video_bytesReceived);
									if (list.size() > 1) {
										// Same comparison of the last two cumulative byte counts
										// as on the publish side; here a loss reports 1003 only
										// after the live status confirms the live has started.
										long sub = list.get(list.size() - 1) - list.get(list.size() - 2);
										if (sub == 0) {

											if (list.size() < 5) {
												Log.i(TAG, "SUB叠加1002 :" + ccStream.getStream().getId() + ":" + list.size());
												notifyStreamState(ccPublicStream, 1002);
											} else {
												list.clear();
												getLiveStatus(new CCAtlasCallBack<CCStartBean>() {
													@Override
													public void onSuccess(CCStartBean ccStartBean) {
														// 直播已经开始
														if (ccStartBean.getStart()) {
															conferenceClient.send(createBlackStreamJson("publish_sync", ccStream.getStream().getId(), 1003).toString(), null);
															notifyStreamState(ccPublicStream, 1003);
														}

													}

													@Override
													public void onFailure(int errCode, String errMsg) {

													}
												});
												cancelTimer(timer);
												handlerTemp.removeCallbacks(runnableTemp);
												Log.i(TAG, "SUB叠加1003: " + ccStream.getStream().getId() + ":" + list.size());
											}
										} else {
											list.clear();
											notifyStreamState(ccPublicStream, 1001);
											Log.i(TAG, "SUB叠加1001:" + ccStream.getStream().getId() + ":" + list.size());
										}
									}
								}
								// "0" marks a subscribe-side sample; subscribeBitrate is fixed at
								// 0.
								JSONObject data = StatsReporter.buildStatsData(streamId,"0",
										timeSub, "0", subscribeBitrate + "", "0",
										video_resv_packets + "", "0", audio_resv_packets + "", video_resv_delay + "",
										audio_lost_rate + "", video_lost_rate + "", video_bytesReceived + "",
										video_WidthReceived + "", video_HeightReceived + "", "0", "0", "0");
								jsonArray.put(data);
								if (jsonArray.length() == 30) {
									statsReporter.reportStreamStats(roomId, userId, liveId, SysUtils.getSystemInfo(), role,
											jsonArray, subscribeReportCallback);
									for (int i = 0; i < 30; i++) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											jsonArray.remove(0);
										}
									}
								}

							}

							@Override
							public void onFailure(int errCode, String errMsg) {

							}
						});
					}
				};
				// First sample after 500 ms, then every 2000 ms.
				timer.schedule(timerTask, 500, 2000);
				handlerTemp.postDelayed(runnableTemp, 10000);
			} catch (Exception e) {
				e.toString();
			}

		}
	}

	/**
	 * Accepts null, so map removals that find no entry can be passed straight in; purge drops the
	 * cancelled tasks from the timer's queue.
	 */
	private void cancelTimer(Timer timer){
		if(timer!=null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Builds {"type": type, "data": {"streamid": ..., "status": ...}}, the shape that
	 * onMessageReceived parses into statusCodes. An exception leaves the object partly filled and
	 * it is still returned.
	 */
	public static JSONObject createBlackStreamJson(String type,String streamid,int status) {
		JSONObject object=new JSONObject();

		try {
			object.put("type", type);
			JSONObject object_data = new JSONObject();
			object_data.put("streamid", streamid);
			object_data.put("status", status);
			object.put("data", object_data);
			System.out.println(object.toString());


		} catch (Exception e) {
		}
		return object;

	}
	/**
	 * 取消订阅流接口
	 *
	 * @param stream
	 *            远程流
	 * @param callBack
	 *            结果回调
	 */
	public synchronized void unsubcribe(final CCStream stream, final CCAtlasCallBack<Void> callBack) {
		// The callback object carries the wrapper's stream id so success can cancel the stats
		// timer stored under that id.
		conferenceClient.unsubscribe((RemoteStream) stream.getStream(), new UnsubscribeCallback(callBack, stream.getStreamId()));
			
	}

	/**
	 * On success it cancels the stats timer, sends the unsubscribe report and notifies; on failure
	 * it reports 257 to the caller and error 8002.
	 */
	private final class UnsubscribeCallback implements ActionCallback<Void> {
		private CCAtlasCallBack<Void> callback;

		private String streamId;

		UnsubscribeCallback(CCAtlasCallBack<Void> callback, String streamId) {
			this.callback = callback;
			this.streamId = streamId;
		}

		@Override
		public void onSuccess(Void result) {
			cancelTimer(subscribeStatsTimers.remove(streamId));
			final EasyCall call=serviceClient.reportUnsubscribe(baseBean.getRoomid(), baseBean.getUserid(), streamId, videoBitrate,
					audioBitrate, System.currentTimeMillis(), null);
			pendingCalls.add(call);
			notifySuccess(callback, result);
		}

		@Override
		public void onFailure(WoogeenException e) {
			notifyFailure(257, e.getMessage(), callback);
			reportError(8002);
		}
	}

	/**
	 * 添加混流流，直接把local添加进去即可
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void mix(final CCAtlasCallBack<Void> callBack) {
		Preconditions.requireNonNull(localCameraStream, "stream == null");
		// Adds the local camera stream to the mix; failures report 257 and error 8004.
		conferenceClient.mix(localCameraStream, null, new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(8004);
			}
		});
	}

	/**
	 * 取消混流，直接把local 移除
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void unmix(final CCAtlasCallBack<Void> callBack) {
		Preconditions.requireNonNull(localCameraStream, "stream == null");
		conferenceClient.unmix(localCameraStream, null, new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(8005);
			}
		});
	}

	/**
	 * 设置流显示位置接口
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	public void setRegion(final @NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {
		Preconditions.requireNonNull(stream, "stream == null");
		// Local streams are rejected synchronously with 258; remote ones are set to region "1".
		if (stream.getStreamType() == CCStream.LOCAL){
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
			return;
		}
		conferenceClient.setRegion((RemoteStream) stream.getStream(), null, "1", new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 获取流显示位置接口
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	public void getRegion(final @NonNull CCStream stream, final CCAtlasCallBack<String> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// Same synchronous rejection of local streams as in setRegion.
		if (stream.getStreamType() == CCStream.LOCAL){
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
			return;
		}
		
		conferenceClient.getRegion((RemoteStream) stream.getStream(), null, new ActionCallback<String>() {
			@Override
			public void onSuccess(final String region) {
				notifySuccess(callBack, region);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 添加推RTMP流接口
	 * 
	 * @param serverUrl
	 *            流地址
	 * @param callBack
	 *            结果回调
	 */
	public void addExternalOutput(final @NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {

		if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
			if (callBack != null)
				callBack.onFailure(261, "serverUrl is wrong");
			return;
		}

		conferenceClient.addExternalOutput(serverUrl, new ActionCallback<ExternalOutputAck>() {
			@Override
			public void onSuccess(ExternalOutputAck result) {
				notifySuccess(callBack, null);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(8008);
			}
		});
	}

	/**
	 * 更新RTMP流接口
	 * 
	 * @param serverUrl
	 *            流地址
	 * @param callBack
	 *            结果回调
	 */
	public void updateExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
		// Same URL check as addExternalOutput; unlike add and remove, a failure here sends no
		// error report.
		if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
			if (callBack != null)
				callBack.onFailure(261, "serverUrl is wrong");
			return;

		}

		conferenceClient.updateExternalOutput(serverUrl, new ActionCallback<ExternalOutputAck>() {
			@Override
			public void onSuccess(ExternalOutputAck result) {
				notifySuccess(callBack, null);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 停止推流RTMP流接口
	 * 
	 * @param serverUrl
	 *            流地址
	 * @param callBack
	 *            结果回调
	 */
	public void removeExternalOutput(@NonNull String serverUrl, final CCAtlasCallBack<Void> callBack) {
		// Same URL check; failures report error 8009.
		if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("rtmp")) {
			if (callBack != null)
				callBack.onFailure(261, "serverUrl is wrong");
			return;
		}
		conferenceClient.removeExternalOutput(serverUrl, new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, null);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
				reportError(8009);
			}
		});
	}

	/**
	 * 停止远程音频流
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	@SuppressWarnings("unchecked")
	public void pauseAudio(final @NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// Local streams are rejected synchronously with 258; only remote audio can be paused.
		if (stream.getStreamType() == CCStream.LOCAL){
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
			return;
		}

		conferenceClient.pauseAudio((RemoteStream) stream.getStream(), new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 播放远程音频流
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	@SuppressWarnings("unchecked")
	public void playAudio(final @NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// Same local-stream rejection as pauseAudio.
		if (stream.getStreamType() == CCStream.LOCAL){
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
				return;
		}
		conferenceClient.playAudio((RemoteStream) stream.getStream(), new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {

				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 暂停远程视频流
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	@SuppressWarnings("unchecked")
	public void pauseVideo(final @NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// Same local-stream rejection; only remote video can be paused.
		if (stream.getStreamType() == CCStream.LOCAL){
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
			return;
		}

		conferenceClient.pauseVideo((RemoteStream) stream.getStream(), new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 播放远程视频流
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	@SuppressWarnings("unchecked")
	public void playVideo(final @NonNull CCStream stream, final CCAtlasCallBack<Void> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// Same local-stream rejection as pauseVideo.
		if (stream.getStreamType() == CCStream.LOCAL) {
			if (callBack != null)
				callBack.onFailure(258, "stream type is wrong");
			return;

		}
		conferenceClient.playVideo((RemoteStream) stream.getStream(), new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifySuccess(callBack, result);
			}

			@Override
			public void onFailure(WoogeenException e) {
				notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 获取流媒体相关信息
	 * 
	 * @param stream
	 *            流
	 * @param callBack
	 *            结果回调
	 */
	public void getConnectionStats(@NonNull final CCStream stream, final CCAtlasCallBack<ConnectionStatsWrapper> callBack) {

		Preconditions.requireNonNull(stream, "stream == null");

		// The stats timers call this every 2 s. A failure with a null exception calls nothing back
		// at all.
		conferenceClient.getConnectionStats(stream.getStream(), new ActionCallback<ConnectionStats>() {
			@Override
			public void onSuccess(ConnectionStats connectionStats) {
				ConnectionStatsWrapper wrapper = new ConnectionStatsWrapper(connectionStats);
				notifySuccess(callBack, wrapper);
			}

			@Override
			public void onFailure(WoogeenException e) {
				if (e != null)
					notifyFailure(257, e.getMessage(), callBack);
			}
		});
	}

	/**
	 * 获取直播是否开始
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void getLiveStatus(final CCAtlasCallBack<CCStartBean> callBack) {

		// Reads the room id from baseBean, so join must have succeeded. "started" is required,
		// while "liveid" is optional and becomes "" when absent (optString's default).
		final EasyCall statCall = serviceClient.requestLiveStatus(baseBean.getRoomid(), new EasyCallback() {

			@Override
			public void onResponse(EasyCall call, EasyResponse response) {
				try {
					JSONObject object = ResponseParser.parse(response.string());
					CCStartBean ccStartBean = new CCStartBean();
					ccStartBean.setStart(object.getBoolean("started"));
					ccStartBean.setLiveId(object.optString("liveid"));
					notifySuccess(callBack, ccStartBean);
				} catch (Exception e) {
					notifyFailure(257, e.getMessage(), callBack);
				}
			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
			}
		});
		pendingCalls.add(statCall);
	}

	/**
	 * 开始直播
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void startLive(final CCAtlasCallBack<Void> callBack) {
		final EasyCall startLiveCall = serviceClient.startLive(baseBean.getRoomid(), userAccount, new EasyCallback() {

			@Override
			public void onResponse(EasyCall call, EasyResponse response) {
				final String json = response.string();
				// Parsing happens on the main thread, so liveId and liveStarted are set there
				// before the presenter's publish info is sent.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = ResponseParser.parse(json);
							liveId = jsonObject.optString("liveId");
							// While this is true, leave also tells the server that the live was
							// left.
							liveStarted = true;
							notifySuccess(callBack, null);
							if (role.equals("presenter")) {
								statsReporter.reportPublishInfo(roomId, userId,liveId, liveIsp, resolution,
										String.valueOf(publisherBitrate), SysUtils.getSystemInfo(), chartServer,
										SysUtils.checkCameraPermission(context), SysUtils.checkAudioPermission(context),
										baseBean.getToken(), SysUtils.getVerName(context), role, publishReportCallback);
							}
						} catch (Exception e) {
							// Exceptions are reported as 260; other Throwables are only printed
							// and callBack hears nothing.
							notifyFailure(260, e.getMessage(), callBack);
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
			}
		});
		pendingCalls.add(startLiveCall);

	}

	/**
	 * 结束直播
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void stopLive(final CCAtlasCallBack<Void> callBack) {

		final EasyCall stopLiveCall = serviceClient.stopLive(baseBean.getRoomid(), userAccount, new EasyCallback() {

			@Override
			public void onResponse(EasyCall call, EasyResponse response) {
				String json = response.string();
				try {
					ResponseParser.parse(json);
					// Cleared only when the reply parses, so a failed stop keeps leave's
					// live-leave call active.
					liveStarted = false;
					notifySuccess(callBack, null);

				} catch (Exception e) {
					notifyFailure(260, e.getMessage(), callBack);
				}
			}

			@Override
			public void onFailure(EasyCall call, Throwable t) {
				notifyFailure(260, t.getMessage(), callBack);
			}
		});
		pendingCalls.add(stopLiveCall);

	}

	/**
	 * 取消所有请求
	 */
	public void cancelAllRequest() {

		// Only calls whose isExecuted() returns true are cancelled, but the list is cleared either
		// way, so the rest are no longer tracked.
		for (EasyCall call : pendingCalls) {
			if (call.isExecuted()) {
				call.cancel();
			}
		}
		pendingCalls.clear();
	}

	/**
	 * 切换到主线程
	 * 
	 * @param task
	 *            更新UI线程
	 */
	private void runOnUiThread(Runnable task) {
		// Always posts, even from the main thread, so the task runs after the current call
		// returns.
		mainHandler.post(task);
	}
    /**
     * 观察者实现类
     */
	private final class ConferenceObserver implements ConferenceClient.ConferenceClientObserver {
		@Override
		public void onServerDisconnected() {
			if (observer != null) {
				observer.onServerDisconnected();
			}
			// Error 8006 is reported after the observer has been told of the disconnect.
			reportError(8006);
		}
		
		@Override
		public void onStreamAdded(RemoteStream remoteStream) {
			// Streams without attributes are skipped, so the observer never sees them.
			if(remoteStream.getAttributes() == null){
				return;
			}
			CCStream stream = new CCStream();
			String userid = remoteStream.getAttributes().get("userid");
			// Screen streams are treated as video only. For other streams, any attribute value
			// other than "true" (ignoring case), including a missing one, reads as false.
			if (!(remoteStream instanceof RemoteScreenStream)){
				boolean hasVideo =  Boolean.valueOf(remoteStream.getAttributes().get("video"));
				boolean hasAudio =  Boolean.valueOf(remoteStream.getAttributes().get("audio"));
				boolean hasImprove =  Boolean.valueOf(remoteStream.getAttributes().get("improve"));
				stream.setHasVideo(hasVideo);
				stream.setHasAudio(hasAudio);
				stream.setHasImprove(hasImprove);
			}else{
				stream.setHasVideo(true);
				stream.setHasAudio(false);
				stream.setHasImprove(false);
			}
			stream.setUserid(userid);
			stream.setStream(remoteStream);
			// True when the server announces the stream this client published itself, matched by
			// id.
			stream.setRemoteIsLocal(
					localCameraStream != null && remoteStream.getId().equals(localCameraStream.getId()));


			if (observer != null) {

				observer.onStreamAdded(stream);
			}
		}

		@Override
		public void onStreamRemoved(RemoteStream remoteStream) {
			// Streams without attributes were never added, so their removal is ignored too.
			if(remoteStream.getAttributes() == null){
				return;
			}
			CCStream stream = new CCStream();
			String userid = remoteStream.getAttributes().get("userid");
			if (!(remoteStream instanceof RemoteScreenStream)){
				boolean hasVideo =  Boolean.valueOf(remoteStream.getAttributes().get("video"));
				boolean hasAudio =  Boolean.valueOf(remoteStream.getAttributes().get("audio"));
				boolean hasImprove =  Boolean.valueOf(remoteStream.getAttributes().get("improve"));
				stream.setHasVideo(hasVideo);
				stream.setHasAudio(hasAudio);
				stream.setHasImprove(hasImprove);
			}else{
				stream.setHasVideo(true);
				stream.setHasAudio(false);
				stream.setHasImprove(false);
			}
			stream.setUserid(userid);
			stream.setStream(remoteStream);
			stream.setRemoteIsLocal(
					localCameraStream != null && remoteStream.getId().equals(localCameraStream.getId()));

			if (observer != null) {
				observer.onStreamRemoved(stream);
			}

		}

		@Override
		public void onStreamError(Stream stream, WoogeenException e) {
			if (observer != null) {
				observer.onStreamError(stream.getId(), e.getMessage());
			}
			// Error 8007 is reported for every stream error, whether or not an observer is set.
			reportError(8007);

		}

		@Override
		public final void onUserJoined(final User user) {

		}

		@Override
		public final void onUserLeft(final User user) {

		}

		@Override
		public void onMessageReceived(String from, String message, boolean broadcast) {
			Log.i(TAG, "onMessageReceived: " + from + "---" + message);
			// Every raw message goes to the listener before any parsing, including messages that
			// are not JSON.
			if(messageListener!=null )
				messageListener.OnMessageReceived(message);
			try {
				JSONObject jsonObject = new JSONObject(message);
				String type=jsonObject.getString("type");
				// Any publish_sync status is appended whatever its stream id. A missing data field
				// or streamid throws, so that status is not added.
				if(type.equals("publish_sync")){
					JSONObject data=jsonObject.getJSONObject("data");
					int status=data.getInt("status");
					data.getString("streamid");
					statusCodes.add(status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}




		}
	}
	/**
	 * Filled by onMessageReceived and emptied by flushPublishSync; the statuses of all streams
	 * share this one list.
	 */
	private List<Integer> statusCodes = new ArrayList<>();
	/**
	 * 发送list_sync
	 * @param userId
	 * @param time
	 * @param callBack
	 */
	public void CCAtlasSendMessage(String userId,long time,CCAtlasCallBack<Void> callBack){
		JSONObject jsonObject=new JSONObject();
		JSONObject dataJson=new JSONObject();
		try {
			// The envelope "time" is the current clock, while data.timestamp is the caller's time
			// value.
			jsonObject.put("time",System.currentTimeMillis());
			jsonObject.put("type","list_sync");
			dataJson.put("userid",userId);
			dataJson.put("timestamp",time);
			jsonObject.put("data",dataJson);
			conferenceClient.send(jsonObject.toString(),null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送doc_sync
	 *
	 * @param userId
	 * @param pageData
	 * @param time
	 */
	public void CCAtlasSendDocSync(String userId, String pageData, long time) {
		JSONObject jsonObject = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			// Same envelope as list_sync, with pageData added to data.
			jsonObject.put("time", System.currentTimeMillis());
			jsonObject.put("type", "doc_sync");
			dataJson.put("userid", userId);
			dataJson.put("timestamp", time);
			dataJson.put("pageData", pageData);
			jsonObject.put("data", dataJson);
			conferenceClient.send(jsonObject.toString(), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 消息监听
	 */
	public interface OnAtlasMessageReceived{
		/**
		 * 消息接收
		 * @param message 消息
		 */
		void OnMessageReceived(String message);
	}

	/**
	 * Receives every raw conference message before the publish_sync parsing.
	 */
	private OnAtlasMessageReceived messageListener;

	/**
	 * 消息监听
	 * @param onAtlasMessageReceived
	 */
	public void setAtlasMessageReceived(OnAtlasMessageReceived onAtlasMessageReceived){
	     this.messageListener=onAtlasMessageReceived;
	}



	/**
	 * 连接监听器
	 */
	public interface AtlasClientObserver {
		/**
		 * 远程断开通知
		 */
		void onServerDisconnected();

		/**
		 * 增加流通知
		 * 
		 * @param remoteStream
		 *            远程流
		 */
		void onStreamAdded(CCStream remoteStream);

		/**
		 * 删除流通知
		 * 
		 * @param stream
		 *            远程流
		 */
		void onStreamRemoved(CCStream stream);

		/**
		 * 流发生错误通知
		 * 
		 * @param streamid
		 *            流id
		 * @param err
		 *            错误信息
		 */
		void onStreamError(String streamid, String err);

	}

	/**
	 * 流连接状态监听
	 */
	public interface OnBaseStreamStatsListener {
		/**
		 * 状态通知接口
		 * 
		 * @param publicStream
		 *            媒体状态
		 */
		void OnStreamStats(CCPublicStream publicStream);

	}

	/**
	 * 设置连接监听器
	 * 
	 * @param onStreamStatsListener
	 */
	public void setOnBaseStreamStatsListener(OnBaseStreamStatsListener onStreamStatsListener) {
		this.statsListener = onStreamStatsListener;
	}

	/**
	 * The domain and interval are stored only when every field is present, because both are
	 * assigned after the last getter that could throw; any error leaves both unchanged.
	 */
	EasyCallback domainCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				JSONObject object = ResponseParser.parse(response.string());
				String status = object.getString("result");
				JSONObject data = object.getJSONObject("data");
				String domaintemp = data.getString("domain");
				int interval = data.getInt("interval");
				reportInterval = interval;
				domain = domaintemp;
				statsReporter.setDomain(domain);

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			t.toString();
		}
	};

	EasyCallback intervalCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				JSONObject object = ResponseParser.parse(response.string());
				String status = object.getString("result");
				// Reads the interval from a top-level "timer" field rather than from data.
				int interval = object.getInt("timer");
				reportInterval = interval;
			} catch (Exception e) {

			}

		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			t.toString();
		}
	};
	EasyCallback publishReportCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				// The reply is parsed and its result read, but the outcome affects nothing.
				JSONObject object = ResponseParser.parse(response.string());
				String status = object.getString("result");

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			t.toString();
		}
	};

	EasyCallback subscribeReportCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				JSONObject object = ResponseParser.parse(response.string());
				String status = object.getString("result");

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			t.toString();
		}
	};

	/**
	 * Uses the current room, user, live id and role, which are still empty strings before join.
	 * Exceptions are caught so an error report never breaks the operation that triggered it.
	 */
	private void reportError(int error_code) {
		try {
			statsReporter.reportError(roomId, userId, liveId, error_code + "", role, errorReportCallback);
		} catch (Exception e) {
			e.toString();
		}

	}

	EasyCallback errorReportCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				// As with the other report callbacks, the reply is parsed and then discarded.
				JSONObject object = ResponseParser.parse(response.string());
				String status = object.getString("result");
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			t.toString();
		}
	};

}
