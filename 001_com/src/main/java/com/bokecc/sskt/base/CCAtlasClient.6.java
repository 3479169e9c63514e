package com.bokecc.sskt.base;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCSubScriptionBean;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.callback.OnClassStatusListener;
import com.bokecc.sskt.base.callback.OnPublishMessageListener;
import com.bokecc.sskt.base.callback.OnStreamStatsListener;
import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.model.WorkerThread;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketEvent;
import com.bokecc.sskt.base.util.CCInteractSDK;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;
import com.bokecc.sskt.base.util.ParseUtil;
import com.bokecc.sskt.base.util.SysUtils;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.AudioCodecParameters;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.MediaCodecs;
import com.intel.webrtc.base.VideoCodecParameters;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.RemoteStream;
import com.intel.webrtc.conference.SubscribeOptions;
import com.intel.webrtc.conference.Subscription;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CCAtlasClient extends SocketEvent {
	private static final String TAG = CCAtlasClient.class.getSimpleName();

	private CCInteractBean interactBean;
	private OnClassStatusListener classStatusListener;
	private OnPublishMessageListener publishMessageListener;
	private OnChatManagerListener chatManagerListener;
	private OnStreamStatsListener streamStatsListener;

	private CopyOnWriteArrayList<CCStream> subscribedStreams;
	private ConcurrentHashMap<String, String> streamExceptions = new ConcurrentHashMap<>();

	private ConferenceClient conferenceClient;
	private ConferenceClient backupConferenceClient;

	private boolean doubleTeacherOn = false;

	private int videoBitrate;
	private int audioBitrate;
	private ApiClient apiClient;

	private int liveStatus2;//直播开始标志

	private CopyOnWriteArrayList<CCSubScriptionBean> subscriptions = new CopyOnWriteArrayList<>();
	private List<EasyCall> pendingCalls;
	private String lastSubscribedStreamId;

	private static class InstanceHolder {
		/**
		 * The instance is built the first time InstanceHolder is touched, using the context
		 * CCInteractSDK holds at that moment.
		 */
		private static CCAtlasClient INSTANCE = new CCAtlasClient(CCInteractSDK.getInstance()
				.getContext());
	}

	private final class ClientHandler extends Handler {
		ClientHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}


	public synchronized void unSubscribeStream(CCStream remoteStream, CCAtlasCallBack<Void> callBack) throws StreamException {
		checkSdkInitialized();
		if (interactBean == null) {
			try {
				// This exception is caught right away, so a missing joinRoom only prints a stack
				// trace and the unsubscribe goes on.
				throw new InitializeException("please call CCInteractSession.joinRoom()");
			} catch (InitializeException e) {
				e.printStackTrace();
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
						notifyFailure(257, error.errorMessage, callBack);
						reportError(8001);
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
					notifyFailure(257, error.errorMessage, callBack);
					reportError(8001);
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
									video_bytesReceived = result.getVideoLastBytesReceived();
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
												if (streamExceptions.size() > 0) {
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
														if (streamExceptions.size() > 0) {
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
									// After 30 counted ticks the batch is uploaded and the tick
									// count is reset. The two records removed next are dropped
									// from the front, and the rest stay in the array for the next
									// upload.
									if (timeTemp.size() == 30) {
										chatRoomClient.uploadStreamInfo(interactBean.getRoom().getRoomId(),
												interactBean.getUserId(), interactBean.getLiveId(), SysUtils.getSystemInfo()
												, interactBean.getUserRole(), jsonArray, ackCallback);
										for (int i = 0; i < 2; i++) {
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

	private ReportClient chatRoomClient;
	private boolean useRtcEngine = false;
	EasyCallback ackCallback = new EasyCallback() {
		@Override
		public void onResponse(EasyCall call, EasyResponse response) {
			try {
				JSONObject object = ParseUtil.getJsonObj(response.string());
				String res = object.getString("result");
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(EasyCall call, Throwable t) {
			String error = t.toString();

		}
	};
	private WorkerThread workerThread;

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
		// liveStatus2 makes this run once. Later start events do not reset the live time or call
		// onStart again.
		if (liveStatus2 == 1) {
			return;
		}
		interactBean.setLiveTime(System.currentTimeMillis() + "");
		liveStatus2 = 1;
		if (useRtcEngine) {
			joinRtcChannel();
		}
		if (classStatusListener != null) {
			classStatusListener.onStart();
		}
	}
}
