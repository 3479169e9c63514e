/*
 * Pulls playout audio from native code every 10 ms and passes it to the application callback. The
 * constructor fixes the format: 1 or 2 channels from the stereo flag, at 16 bits. Native code sets
 * the handle, calls initPlayout to allocate and register a 10 ms direct buffer and start a handler
 * thread, then startPlayout. Each timer tick posts work to that thread, which asks native code to
 * fill the buffer and then hands it to the callback. stopPlayout sets the volatile stopped flag
 * and cancels the timer.
 */
package org.webrtc.audio;

import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.CalledByNative;
import org.webrtc.NativeClassQualifiedName;

// All playout data will read from this class
public class ICSAudioTrack {
    private HandlerThread audioTrackThread;
    private Handler audioTrackThreadHandler;
    private AudioDataCallback callback;

    private int sampleRate;
    private int channels;
    /**
     * Fixed at 16 bits, so native code fills 2 bytes per sample.
     */
    private int bitsPerSample = 16;

    private ByteBuffer byteBuffer;
    private Timer playoutTimer;
    private boolean initialized = false;
    /**
     * Volatile because it is written by the native caller and read on the Timer and handler
     * threads.
     */
    private volatile boolean stopped = false;
    private long nativeAudioTrack;

    public interface AudioDataCallback {
        public void onData(ByteBuffer data, int sampleRate, int channels, int bitsPerSample);
    }

    @CalledByNative
    public void setNativeAudioTrack(long nativeAudioTrack) {
        this.nativeAudioTrack = nativeAudioTrack;
    }

    ICSAudioTrack(boolean stereoOutput, int outputSampleRate, AudioDataCallback cb) {
        sampleRate = outputSampleRate;
        channels =  stereoOutput ? 2 : 1;
        callback = cb;
    }

    @CalledByNative
    int getChannelNum() {
        return channels;
    }

    @CalledByNative
    private int getSampleRate() {
        return sampleRate;
    }

    @CalledByNative
    public boolean stopPlayout() {
        stopped = true;
        // Returns true whether or not a timer was running, unlike ICSAudioRecord.stopRecording.
        if (playoutTimer != null) {
            playoutTimer.cancel();
            playoutTimer = null;
        }
        return true;
    }

    @CalledByNative
    private boolean initPlayout() {
        int bytesPerSample = bitsPerSample / 8;
        // Example: stereo at 16000 Hz gives 2 * 2 * 160 = 640 bytes per 10 ms.
        byteBuffer = ByteBuffer.allocateDirect(channels * bytesPerSample * (sampleRate / 100));

        nativeCacheDirectBufferAddress(nativeAudioTrack, byteBuffer);

        // The thread of an earlier initialization is quit first.
        if (audioTrackThread != null) {
            audioTrackThread.quit();
        }
        audioTrackThread = new HandlerThread("IcsAudioTrack");
        audioTrackThread.start();
        audioTrackThreadHandler = new Handler(audioTrackThread.getLooper());

        initialized = true;

        return true;
    }

    @CalledByNative
    private boolean startPlayout() {
        if (!initialized) {
            return false;
        }

        stopped = false;
        playoutTimer = new Timer();

        playoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    doPlayout();
                }
            }
        }, 0, 10);

        return true;
    }

    private void doPlayout() {
        if (audioTrackThreadHandler != null && !stopped) {
            audioTrackThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        // Native code fills the whole capacity before the callback reads it. The
                        // runnables run one at a time, so the buffer is never refilled while
                        // onData runs. It is refilled on the next tick, so data kept after onData
                        // returns is overwritten.
                        nativeGetPlayoutData(nativeAudioTrack, byteBuffer.capacity());
                        // The callback is called without a null check, so the track must be built
                        // with one through setAudioOutput.
                        callback.onData(byteBuffer, sampleRate, channels, bitsPerSample);
                    }
                }
            });
        }
    }

    @CalledByNative
    private boolean setStreamVolume(int volume) {
        return true;
    }

    /**
     * Maximum and current volume are both reported as 1.
     */
    @CalledByNative
    private int getStreamMaxVolume() {
        return 1;
    }

    @CalledByNative
    private int getStreamVolume() {
        return 1;
    }

    public void setSpeakerMute(boolean mute) {

    }

    @NativeClassQualifiedName("webrtc::android_adm::ICSAudioTrackJni")
    private static native void nativeCacheDirectBufferAddress(long audioTrack, ByteBuffer byteBuffer);

    @NativeClassQualifiedName("webrtc::android_adm::ICSAudioTrackJni")
    private static native void nativeGetPlayoutData(long audioTrack, int bytes);
}
