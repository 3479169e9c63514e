/*
 * Wraps one stream object from the underlying WebRTC library together with the user id and
 * audio/video flags that package code sets on it. setStream stores the stream and classifies it by
 * runtime type into one of the four type constants. Camera settings, renderer attach and detach,
 * media enable and disable, and the stream id are all delegated to that stored stream. setStream
 * must run before any of these delegating methods, because they dereference the stream without a
 * null check.
 */
package com.bokecc.sskt.base;

import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.RemoteScreenStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenIllegalArgumentException;
import com.intel.webrtc.conference.RemoteMixedStream;

/**
 * 音视频流
 */
public class CCStream {
	@Nullable
	private String userid;
	/**
	 * These flags are set only through the setters and are not read from the wrapped stream, so
	 * they can disagree with what the stream actually carries. hasImprove is only stored and
	 * returned.
	 */
	private boolean hasAudio, hasVideo,hasImprove;
	/**
	 * Set by package code to mark a screen-share stream that came from this device; it is not
	 * derived from the wrapped stream's type.
	 */
	private boolean remoteIsLocal = false;
	/**
	 * Defaults to 0, which equals LOCAL, until setStream assigns a type.
	 */
	private int streamType;
	private Stream stream;
	/**
	 * 本地流
	 */
	public static final int LOCAL = 0;
	/**
	 * 普通的远端流
	 */
	public static final int REMOTE_NORMAL = 1;
	/**
	 * 融流画面
	 */
	public static final int REMOTE_MIX = 2;
	/**
	 * 远端桌面共享流
	 */
	public static final int REMOTE_SCREEN = 3;
	
	void setUserid(String userid) { 
		this.userid = userid;
	}
	
	void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}
	
	void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean getHasImprove() {
		return hasImprove;
	}

	public void setHasImprove(boolean hasImprove) {
		this.hasImprove = hasImprove;
	}

	/**
	 * 流的包装
	 * @param stream 流
	 */
	void setStream(Stream stream) {
		this.stream = stream;
		// The local camera check comes first. Any other stream starts as REMOTE_NORMAL and is
		// narrowed by subclass. For example, a RemoteMixedStream ends as 2 and a
		// RemoteScreenStream ends as 3.
		if (stream instanceof LocalCameraStream) {
			streamType = LOCAL;
		} else {
			streamType = REMOTE_NORMAL;
			if (stream instanceof RemoteMixedStream) {
				streamType = REMOTE_MIX;
			} else if (stream instanceof RemoteScreenStream) {
				streamType = REMOTE_SCREEN;
			}
		}
	}
	/**
	 * 是否是本地的桌面共享流
	 * @return true是，false否
	 */
	public boolean isRemoteIsLocal() {
		return remoteIsLocal;
	}

	/**
	 * 设置是否是本地桌面共享流
	 * @param remoteIsLocal 是否是本地桌面共享流
	 */
	void setRemoteIsLocal(boolean remoteIsLocal) {
		this.remoteIsLocal = remoteIsLocal;
	}
	

	/**
	 * 获取原始的流，如：LocalCameraStream或RemoteCameraStream
	 * @return 原始的流
	 */
	Stream getStream() {
		return stream;
	}
	
	/**
	 * 获取摄像头设置对象，进行设置操作后需要调用 {@link #setCameraParameters(Camera.Parameters)} 设置进去
	 * @return Camera.Parameters 摄像头设置参数
	 */
	@Nullable
	public Camera.Parameters getCameraParameters() {
		// Returns null for every remote type and while no stream is set. Callers must check for
		// null before changing the parameters and passing them back.
		if (stream instanceof LocalCameraStream) {
			return ((LocalCameraStream)stream).getCameraParameters();
		}
		return null;
	}
	
	/**
	 * 设置摄像头设置对象
	 * @param parameter 摄像头设置参数
	 */
	public void setCameraParameters(@NonNull Camera.Parameters parameter) {
		if (stream instanceof LocalCameraStream) {
			((LocalCameraStream)stream).setCameraParameters(parameter);
		} else {
			// This is unchecked, so callers are not forced to handle it. Remote streams and an
			// unset stream both end up here.
			throw new RuntimeException("only LocalCameraStream can setCameraParameters");
		}
	}
	
	/**
	 * 获取对应的用户id
	 * @return 用户id
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * 渲染器绑定音视频流
	 * @param surfaceRenderer 渲染器
	 * @throws StreamException 绑定异常
	 */
	public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
		try {
			// The library's argument exception is rethrown as the SDK's checked StreamException,
			// which keeps only the message and drops the original cause.
			this.stream.attach(surfaceRenderer);
		} catch (WoogeenIllegalArgumentException e) {
			throw new StreamException(e.getMessage());
		}
	}
	
	/**
	 * 渲染器与音视频流解绑定
	 * @param surfaceRenderer 渲染器
	 * @throws StreamException 绑定异常
	 */
	public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
		try {
			this.stream.detach(surfaceRenderer);
		} catch (WoogeenIllegalArgumentException e) {
			throw new StreamException(e.getMessage());
		}
	}
	
	/**
	 * 流与所有的渲染器解绑定，防止内存泄漏
	 */
	public void detach() {
		// Drops every renderer at once, so a caller does not need to keep track of which renderers
		// it attached.
		this.stream.detach();
	}

	/**
	 * 返回是否有音频
	 * @return true有音频，false没有音频
	 */
	public boolean hasAudio() {
		return hasAudio;
	}

	/**
	 * 返回是否有视频
	 * @return true有视频，false没有视频
	 */
	public boolean hasVideo() {
		return hasVideo;
	}

	/**
	 * 关闭视频数据的发送
	 */
	public void disableVideo() {
		this.stream.disableVideo();
	}

	/**
	 * 关闭音频数据的发送
	 */
	public void disableAudio() {
		this.stream.disableAudio();
	}

	/**
	 * 打开视频数据的发送
	 */
	public void enableVideo() {
		this.stream.enableVideo();
	}

	/**
	 * 打开音频数据的发送
	 */
	public void enableAudio() {
		this.stream.enableAudio();
	}
	
	/**
	 * 获取stream的ID号，主要用于区分
	 * @return 流id
	 */
	public String getStreamId() {
		return this.stream.getId();
	}

	/**
	 * 获取通道的流类型
	 * @return 0表示{@link #LOCAL} 本地流 ，1表示{@link #REMOTE_NORMAL} 普通的远端流
	 */
	public int getStreamType() {
		// Returns whichever of the four constants setStream chose, so callers can also receive
		// REMOTE_MIX (2) or REMOTE_SCREEN (3).
		return streamType;
	}
}
