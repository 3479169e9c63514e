/*
 * A module with no native side: it reports a zero native pointer, and release has nothing to free.
 */
package org.webrtc.audio;

// Has no native module; mute calls are forwarded to the voiceengine classes.
@Deprecated
public class LegacyAudioDeviceModule implements AudioDeviceModule {

    public LegacyAudioDeviceModule() {

    }

    /**
     * Static factory that returns a new instance on each call.
     */
    public static AudioDeviceModule Create() {
        return new LegacyAudioDeviceModule();
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setSpeakerMute(boolean mute) {
        org.webrtc.voiceengine.WebRtcAudioTrack.setSpeakerMute(mute);
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        org.webrtc.voiceengine.WebRtcAudioRecord.setMicrophoneMute(mute);
    }
}
