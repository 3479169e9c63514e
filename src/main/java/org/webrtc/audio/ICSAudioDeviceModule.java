/*
 * Wraps a native audio device module whose recording side is fed by an application frame generator
 * and whose playout side hands audio to an application callback. The Builder collects the
 * generator, callback, stereo flag and output sample rate, and create builds an ICSAudioRecord and
 * an ICSAudioTrack from them. The constructor passes both objects to native code and keeps the
 * returned module handle. That handle is the shared state: the pointer getter exposes it, and
 * release drops it. Mute calls go to the record and track objects.
 */
package org.webrtc.audio;

import android.content.Context;

import org.webrtc.JNINamespace;
import org.webrtc.JniCommon;

@JNINamespace("webrtc::jni")
public class ICSAudioDeviceModule implements AudioDeviceModule {
    /**
     * Handle from nativeCreateAudioDeviceModule; release sets it to zero, so a second release does
     * nothing.
     */
    private long nativeAudioDeviceModule;

    private ICSAudioRecord audioInput;
    private ICSAudioTrack audioOutput;

    public static class Builder {
        private Context context;
        private boolean useStereoOutput = false;
        private ICSAudioRecord.AudioFrameGeneratorInterface generator;
        private ICSAudioTrack.AudioDataCallback callback;
        /**
         * At the default 16000 Hz, the track's 10 ms buffer holds 160 frames.
         */
        private int outputSampleRate = 16000;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setAudioInput(ICSAudioRecord.AudioFrameGeneratorInterface generator) {
            this.generator = generator;
            return this;
        }

        public Builder setAudioOutput(ICSAudioTrack.AudioDataCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUseStereoOutput(boolean useStereoOutput) {
            this.useStereoOutput = useStereoOutput;
            return this;
        }

        public Builder setOutputSampleRate(int outputSampleRate) {
            this.outputSampleRate = outputSampleRate;
            return this;
        }

        /**
         * setAudioInput must be called before this, because the ICSAudioRecord constructor reads
         * the rate, channel count and bit depth from the generator straight away.
         */
        public ICSAudioDeviceModule create() {
            return new ICSAudioDeviceModule(
                    new ICSAudioRecord(generator),
                    new ICSAudioTrack(useStereoOutput, outputSampleRate, callback),
                    useStereoOutput
            );
        }
    }

    public ICSAudioDeviceModule(ICSAudioRecord input, ICSAudioTrack output, boolean useStereoOutput) {
        audioInput = input;
        audioOutput = output;
        // Input is flagged stereo only when the generator reports exactly 2 channels; every other
        // count is passed as mono.
        nativeAudioDeviceModule = nativeCreateAudioDeviceModule(audioInput, audioOutput, audioInput.getChannelNum() == 2, useStereoOutput);
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return nativeAudioDeviceModule;
    }

    @Override
    public void release() {
        if (nativeAudioDeviceModule != 0) {
          JniCommon.nativeReleaseRef(nativeAudioDeviceModule);
          nativeAudioDeviceModule = 0;
        }
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        audioOutput.setSpeakerMute(mute);
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        audioInput.setMicrophoneMute(mute);
    }

    private static native long nativeCreateAudioDeviceModule(ICSAudioRecord input, ICSAudioTrack output, boolean inputStereo, boolean outputStereo);
}
