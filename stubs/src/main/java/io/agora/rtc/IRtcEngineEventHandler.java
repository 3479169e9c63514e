// Stand-in for the third-party RTC engine SDK (io.agora.rtc), an AAR with native libraries that talks to its cloud: the engine's event callbacks (those the stand-in engine sends) and stats types.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * These are empty here, while the SDK's stats classes carry public fields.
     */
    public static class LastmileProbeResult {
    }

    public static class RemoteAudioStats {
    }

    public static class RemoteVideoStats {
    }

    public static class LocalVideoStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
