/*
 * Error codes as int constants in three numeric blocks, so callers can tell the source apart by
 * value. 0x100–0x106 (256–262) cover room, atlas, stream, camera, interface, parameter and
 * live-status failures, 8001–8009 cover stream and room operations, and 9003–9005 form their own
 * block.
 */
package com.bokecc.sskt.base.config;

/**
 * 
 * 错误码与错误信息
 *
 */
public final class ErrorConfig {

	/**
	 * 登录房间报错码
	 */
	public static final int ERR_ROOM_STATE = 0x100;
	
	/**
	 * 图集报错码
	 */
	public static final int ERR_ATLAS = 0x101;
	
	/**
	 * 推流报错码
	 */
	public static final int ERR_STREAM = 0x102;
	
	/**
	 * 未开启摄像头报错码
	 */
	public static final int ERR_CAMERA = 0x103;
	
	/**
	 * 接口调用报错码
	 */
	public static final int ERR_INTERFACE = 0x104;

	/**
	 * 参数错误报错码
	 */
	public static final int ERR_PARAM = 0x105;
	
	/**
	 * 直播状态错误
	 */
	public static final int ERR_LIVE_STATUS = 0x106;

	/**
	 * 请先进入教室后再进行订阅流
	 */
	public static final int CCErrorCode_SubStreamError = 8001;
	/**
	 * 请先进入教室后再进行退订流
	 */
	public static final int CCErrorCode_UnSubStreamError = 8002;
	/**
	 * 相同房间不能重复加入
	 */
	public static final int CCErrorCode_JoinError = 8003;
	/**
	 * 主播不需要订阅自己的流
	 */
	public static final int CCErrorCode_MixError = 8004;
	/**
	 * 主播不需要退订自己的流
	 */
	public static final int CCErrorCode_UnMixError = 8005;
	/**
	 * 与服务器断开连接
	 */
	public static final int CCErrorCode_ServerDisconnected = 8006;
	/**
	 * 流号错误
	 */
	public static final int CCErrorCode_StreamError = 8007;
	/**
	 * 添加旁路输出失败
	 */
	public static final int CCErrorCode_AddExternalOutputError = 8008;
	/**
	 * 移除旁路输出失败
	 */
	public static final int CCErrorCode_RemoveExternalOutputError = 8009;


	/**
	 * This 9000 block sits apart from the 8000 codes, so a check for 8001–8009 does not match
	 * these values.
	 */
	public static final int CCErrorCode_SocketDisconnected = 9003;
	public static final int CCErrorCode_PublishedError = 9004;
	public static final int CCErrorCode_CreateLocalStreamError=9005;

}
