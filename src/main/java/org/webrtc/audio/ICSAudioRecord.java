/*
 * Feeds recorded audio to native code from an application generator, paced by a timer. The
 * constructor takes its format from the generator. Native code sets the handle, then calls
 * initRecording, which allocates a 10 ms direct buffer, registers its address and starts a handler
 * thread, and then startRecording. Every 10 ms a Timer task posts work to the handler thread; that
 * work fills the buffer through the generator and reports the byte count natively. stopRecording
 * sets the volatile stopped flag, which every stage checks, and cancels the timer. startRecording
 * returns false if initRecording has not run.
 */
package org.webrtc.audio;

import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.CalledByNative;
import org.webrtc.NativeClassQualifiedName;

class ICSAudioRecord {
  /**
   * Native peer handle, set by native code and passed back on each native call.
   */
  private long nativeAudioRecord;

  public static interface AudioFrameGeneratorInterface {
      public int generateFramesForNext10Ms(ByteBuffer byteBuffer);

      public int getChannelNumber();

      public int getSampleRate();

      public int getBitsPerSample();
  }

  @CalledByNative
  private void setNativeAudioRecord(long nativeAudioRecord) {
        this.nativeAudioRecord = nativeAudioRecord;
  }

  private AudioFrameGeneratorInterface generator;

  private int sampleRate;
  private int channelNumber;
  private int bitsPerSample;

  private HandlerThread audioRecordThread;
  private Handler audioRecordThreadHandler;

  private Timer recordingTimer;
  private int framesPerBuffer;

  private ByteBuffer audioByteBuffer;
  private boolean initialized = false;

  /**
   * Volatile because stopRecording writes it on the native caller's thread while the Timer and
   * handler threads read it.
   */
  private volatile boolean stopped = false;

  ICSAudioRecord(AudioFrameGeneratorInterface gen) {
      generator = gen;

      sampleRate = generator.getSampleRate();
      channelNumber = generator.getChannelNumber();
      bitsPerSample = generator.getBitsPerSample();

      // default 10ms per callback
      framesPerBuffer = sampleRate / 100;
  }

    @CalledByNative
    int getChannelNum() {
      return channelNumber;
    }

    @CalledByNative
  private int getSampleRate() {
        return sampleRate;
    }

    @CalledByNative
  private int getBitsPerSample() {
      return bitsPerSample;
    }

  @CalledByNative
  private int initRecording() {
      // Example: 16-bit stereo at 48000 Hz gives framesPerBuffer 480, so (16 / 8 * 2) * 480 = 1920
      // bytes.
      int byteSizePerCallback = (bitsPerSample / 8 * channelNumber) * framesPerBuffer;

      audioByteBuffer = ByteBuffer.allocateDirect(byteSizePerCallback);

      // The address is cached natively before any generator call, so native code reads the same
      // memory the generator writes.
      nativeCacheDirectBufferAddress(nativeAudioRecord, audioByteBuffer);

      // Generator calls run one at a time on this thread rather than on the Timer thread. The
      // thread of an earlier initialization is quit first.
      if (audioRecordThread != null) {
          audioRecordThread.quit();
      }
      audioRecordThread = new HandlerThread("IcsAudioRecord");
      audioRecordThread.start();
      audioRecordThreadHandler = new Handler(audioRecordThread.getLooper());
      initialized = true;
      // Returns frames per 10 ms buffer, not bytes.
      return framesPerBuffer;
  }

  @CalledByNative
  private boolean startRecording() {
    if (!initialized) {
        return false;
    }
    // Cleared so that ticks from the new timer run after an earlier stop.
    stopped = false;

    recordingTimer = new Timer();
    // run in every 10ms
    recordingTimer.schedule(new TimerTask() {
        @Override
        public void run() {
           if (!stopped) {
               doRecord();
           }
        }
    }, 0, 10);

    return true;
  }

    @CalledByNative
    private boolean stopRecording() {
        stopped = true;

        if (recordingTimer != null) {
            recordingTimer.cancel();
            // Purge drops cancelled tasks from the timer queue; the result is true only when a
            // timer was actually running.
            recordingTimer.purge();
            recordingTimer = null;
          return true;
        }
        return false;
    }

    private void doRecord() {
      // Checked again because a Timer tick can arrive after stopRecording.
      if (audioRecordThreadHandler != null && !stopped) {
          audioRecordThreadHandler.post(new Runnable() {
              @Override
              public void run() {
                  // A posted runnable can run after the stop, so the flag is checked once more on
                  // the handler thread.
                  if (!stopped) {
                      int written = generator.generateFramesForNext10Ms(audioByteBuffer);

                      // Resets position and limit so the next generator call writes from the
                      // start; the count sent natively comes from the generator's return value,
                      // not from the buffer position.
                      audioByteBuffer.clear();
                      nativeDataIsRecorded(nativeAudioRecord, written);
                  }
              }
          });
      }
    }

    @NativeClassQualifiedName("webrtc::android_adm::ICSAudioRecordJni")
    private native void nativeCacheDirectBufferAddress(long nativeAudioRecord, ByteBuffer byteBuffer);

    @NativeClassQualifiedName("webrtc::android_adm::ICSAudioRecordJni")
    private native void nativeDataIsRecorded(long nativeAudioRecord, int bytesRead);

    void setMicrophoneMute(boolean mute) {
  }
}
