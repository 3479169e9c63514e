/*
 * Holds one conference participant as seen by this client: the participant's identity, role,
 * permission flags, and an optional CCStream. Rendering calls are forwarded to the CCStream, and
 * while no stream is bound each of them throws StreamException. The query methods answer without
 * throwing, so isLocalCameraStream and getStreamId also give a result before a stream is bound.
 */
package com.bokecc.sskt;

import com.bokecc.sskt.base.CCStream;
import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;

public class SubscribeRemoteStream {
	
	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 用户角色
	 */
	private int userRole;
	/**
	 * 用户名称
	 */
	private String userName;
	
	/**
	 * 音视频流
	 */
	private CCStream remoteStream;
	/**
	 * 是否有音频
	 */
	private boolean allowAudio;
	/**
	 * 是否有视频
	 */
	private boolean allowVideo;
	/**
	 * 是否有画笔权限
	 */
	private boolean allowDraw;
	
	/**
	 * 是否有授权老师权限
	 */
	private boolean setupTeacher;
	/**
	 * 是否已锁定
	 */
	private boolean lock;
	
	public SubscribeRemoteStream() { }

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getUserRole() {
		return userRole;
	}

	/**
	 * @param userRole 用户角色
	 */
	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 得到绑定音视频流
	 * @return 音视频流
	 */
	public CCStream getRemoteStream() {
		return remoteStream;
	}

	/**
	 * 绑定音视频流
	 * @param remoteStream 远端流
	 */
	public void setRemoteStream(CCStream remoteStream) {
		this.remoteStream = remoteStream;
	}

	/**
	 * @return 是否有音频
	 */
	public boolean isAllowAudio() {
		return allowAudio;
	}

	public void setAllowAudio(boolean allowAudio) {
		this.allowAudio = allowAudio;
	}

	/**
	 * @return 是否有视频
	 */
	public boolean isAllowVideo() {
		return allowVideo;
	}

	public void setAllowVideo(boolean allowVideo) {
		this.allowVideo = allowVideo;
	}

	public boolean isAllowDraw() {
		return allowDraw;
	}

	public void setAllowDraw(boolean allowDraw) {
		this.allowDraw = allowDraw;
	}
	
	public boolean isSetupTeacher() {
		return setupTeacher;
	}

	public void setSetupTeacher(boolean allowSetupTeacher) {
		this.setupTeacher = allowSetupTeacher;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}
	
	/**
	 * 渲染器绑定远端流
	 * @param surfaceRenderer 渲染器
	 * @throws StreamException 流异常
	 */
	public void attach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
		// The null guard turns a missing stream into a checked StreamException rather than a
		// NullPointerException. CCStream.attach can raise the same exception type for a rejected
		// renderer.
		if (remoteStream == null) throw new StreamException("mRemoteStream == null");
		this.remoteStream.attach(surfaceRenderer);
	}
	
	/**
	 * 渲染器与远端流解绑定
	 * @param surfaceRenderer 渲染器
	 * @throws StreamException 流异常
	 */
	public void detach(CCSurfaceRenderer surfaceRenderer) throws StreamException {
		if (remoteStream == null) throw new StreamException("mRemoteStream == null");
		this.remoteStream.detach(surfaceRenderer);
	}
	
	/**
	 * 流与所有的渲染器解绑定，防止内存泄漏
	 * @throws StreamException 流异常
	 */
	public void detach() throws StreamException {
		// Unlike CCStream.detach(), this overload declares StreamException, because it throws when
		// no stream is bound.
		if (remoteStream == null) throw new StreamException("mRemoteStream == null");
		this.remoteStream.detach();
	}
	
	/**
	 * 是否是本地摄像头画面
	 * @return true是，false否
	 */
	public boolean isLocalCameraStream() {
		// A participant with no stream yet counts as local. For example, if remoteStream is null
		// the result is true, and a stream whose type is 1 gives false.
		return remoteStream == null || remoteStream.getStreamType() == CCStream.LOCAL;
	}
	
	/**
	 * 获取remoteStream的ID号，主要用于区分
	 * @return 远端流id
	 */
	public String getStreamId() {
		// Returns null rather than throwing, so callers comparing ids must handle an unbound
		// participant.
		if (remoteStream == null) return null;
		return this.remoteStream.getStreamId();
	}
}
