/*
 * Plays PCM audio through an AudioTrack in streaming mode. The constructor picks mono or stereo
 * from the channel count. It uses 16-bit samples below API 21 and float samples from 21 on, sizes
 * the track to the minimum buffer and starts playback at once. writeSamples takes one FloatBuffer
 * for mono, or two buffers as left and right planes. It copies them into a reusable array, scaled
 * to shorts or kept as floats, interleaves two planes, and writes that many samples. release must
 * come last, since it sets the track to null.
 */
package com.bokecc.sskt.base.renderer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AudioDevice {
    private AudioTrack audioTrack;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int minBufSize = 0;
    private int mode = AudioTrack.MODE_STREAM;

    /**
     * Scratch arrays reused on every write; they grow to fit a larger input and never shrink.
     */
    private short[] shortSamples = new short[1024];
    private float[] floatSamples = new float[1024];

    public AudioDevice(int sampleRate, int channelNumber) {
        this.sampleRate = sampleRate;
        channelConfig = channelNumber == 1 ?
                AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO;
        // Float PCM and the float write overload are only available from API 21, so this check
        // must match the one in writeSamples.
        audioFormat = Build.VERSION.SDK_INT < 21 ?
                AudioFormat.ENCODING_PCM_16BIT
                : AudioFormat.ENCODING_PCM_FLOAT;
        minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioTrack = new AudioTrack(streamType,
                sampleRate,
                channelConfig,
                audioFormat,
                minBufSize,
                mode);
        // Playback starts here, so samples written later play as soon as they are queued.
        audioTrack.play();
        Log.v("AudioDevice", toString());
    }

    public void writeSamples(Buffer[] samples) {
        if (Build.VERSION.SDK_INT < 21) {
            // Only the count returned by the fill is written, so old data past it in the reused
            // array is ignored.
            audioTrack.write(shortSamples, 0, fillShortSamples(samples));
        } else {
            // The final argument 0 is AudioTrack.WRITE_BLOCKING, so the call waits until all
            // samples are queued.
            audioTrack.write(floatSamples, 0, fillFloatSamples(samples), 0);
        }
    }

    /**
     * @return how many samples were filled, the rest of the array being left from earlier calls
     */
    private int fillShortSamples(Buffer[] samples) {
        if (samples.length == 1) {
            // Each entry must be a FloatBuffer, or the cast throws ClassCastException.
            FloatBuffer tmpBuffer = (FloatBuffer) samples[0];
            tmpBuffer.rewind();
            if (shortSamples.length < tmpBuffer.capacity())
                shortSamples = new short[tmpBuffer.capacity()];
            // Absolute get(i) up to capacity reads the whole buffer, whatever its position or
            // limit.
            for (int i = 0; i < tmpBuffer.capacity(); i++)
                shortSamples[i] = (short) (32767.0f * tmpBuffer.get(i));
            return tmpBuffer.capacity();
        } else {
            FloatBuffer tmpBuffer0 = (FloatBuffer) samples[0];
            FloatBuffer tmpBuffer1 = (FloatBuffer) samples[1];
            if (shortSamples.length < tmpBuffer0.capacity() + tmpBuffer1.capacity())
                shortSamples = new short[tmpBuffer0.capacity() + tmpBuffer1.capacity()];
            // The loop runs over the first buffer's capacity, so the second plane needs at least
            // as many samples. Two planes of 512 give 1024 values in L0 R0 L1 R1 order.
            for (int i = 0; i < tmpBuffer0.capacity(); i++) {
                shortSamples[2 * i] = (short) (32767.0f * tmpBuffer0.get(i));
                shortSamples[2 * i + 1] = (short) (32767.0f * tmpBuffer1.get(i));
            }
            return 2 * tmpBuffer0.capacity();
        }
    }

    /**
     * @return how many samples were filled, the rest of the array being left from earlier calls
     */
    private int fillFloatSamples(Buffer[] samples) {
        if (samples.length == 1) {
            FloatBuffer tmpBuffer = (FloatBuffer) samples[0];
            tmpBuffer.rewind();
            if (floatSamples.length < tmpBuffer.capacity())
                floatSamples = new float[tmpBuffer.capacity()];
            for (int i = 0; i < tmpBuffer.capacity(); i++)
                floatSamples[i] = tmpBuffer.get(i);
            return tmpBuffer.capacity();
        } else {
            // Same layout as the short path, but the float values are copied without scaling.
            FloatBuffer tmpBuffer0 = (FloatBuffer) samples[0];
            FloatBuffer tmpBuffer1 = (FloatBuffer) samples[1];
            if (floatSamples.length < tmpBuffer0.capacity() + tmpBuffer1.capacity())
                floatSamples = new float[tmpBuffer0.capacity() + tmpBuffer1.capacity()];
            for (int i = 0; i < tmpBuffer0.capacity(); i++) {
                floatSamples[2 * i] = tmpBuffer0.get(i);
                floatSamples[2 * i + 1] = tmpBuffer1.get(i);
            }
            return 2 * tmpBuffer0.capacity();
        }
    }

    public void release() {
        // The null check lets release be called more than once.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AudioDevice{");
        sb.append("streamType=").append(streamType);
        sb.append(", sampleRateInHz=").append(sampleRate);
        sb.append(", channelConfig=").append(channelConfig);
        sb.append(", audioFormat=").append(audioFormat);
        sb.append(", minBufSize=").append(minBufSize);
        sb.append(", mode=").append(mode);
        sb.append('}');
        return sb.toString();
    }
}
