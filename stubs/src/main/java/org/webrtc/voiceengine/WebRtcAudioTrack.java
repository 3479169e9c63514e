// Stand-in for WebRTC (org.webrtc, Android library with native code): no audio device, so muting changes nothing.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    /**
     * Ignored here; WebRTC plays silence while muted.
     */
    public static void setSpeakerMute(boolean mute) {
    }
}
