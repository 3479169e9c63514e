/*
 * Listener for RTC engine events, registered through MyEngineEventHandler.addEventHandler. Of
 * these methods, that dispatcher forwards onJoinChannelSuccess, onUserJoined and onUserOffline to
 * every registered listener. The stats and probe arguments are the engine's own nested types,
 * passed through unchanged.
 */
package com.bokecc.sskt.base.model;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * RTC引擎事件，由WorkerThread的事件分发转给注册的监听
 */
public interface AGEventHandler {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteAudioFrame(int uid, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);
}
