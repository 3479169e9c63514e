/*
 * Checks that AudioDevice turns one float buffer per channel into interleaved float PCM on an
 * AudioTrack. It does this by installing a shadow that records what reaches native_write_float.
 */
package com.bokecc.sskt.base.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioDeviceTest.FloatPcmShadow.class)
public class AudioDeviceTest {

    /** Keeps the float PCM written to any AudioTrack. */
    @Implements(AudioTrack.class)
    public static class FloatPcmShadow extends ShadowAudioTrack {
        /**
         * Static because Robolectric creates a shadow per AudioTrack; it holds only the last
         * write, so each assertion has to follow the write it checks.
         */
        static float[] written;

        @Implementation
        protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
            // Keeps exactly size floats starting at offset and reports all of them as written.
            written = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }
    }

    @Test
    public void playsTheSamplesItIsGivenAsInterleavedFloatPcm() {
        AudioDevice device = new AudioDevice(44100, 2);
        FloatBuffer left = FloatBuffer.wrap(new float[]{0.5f, -0.25f});
        FloatBuffer right = FloatBuffer.wrap(new float[]{0.125f, 1f});
        device.writeSamples(new Buffer[]{left, right});

        // Samples are interleaved frame by frame: left {0.5, -0.25} and right {0.125, 1} become L0
        // R0 L1 R1 = {0.5, 0.125, -0.25, 1}.
        assertArrayEquals(new float[]{0.5f, 0.125f, -0.25f, 1f}, Arrays.copyOf(FloatPcmShadow.written, 4), 0f);
        device.release();
        // a mono device is handed one channel buffer
        device = new AudioDevice(44100, 1);
        device.writeSamples(new Buffer[]{FloatBuffer.wrap(new float[]{0.5f, -0.25f})});
        // Only the signs are checked here; the exact mono values are pinned by
        // monoFloatSamplesKeepTheirScale.
        assertTrue(FloatPcmShadow.written[0] > 0 && FloatPcmShadow.written[1] < 0);
        device.release();
    }

    @Test
    public void writesOnlyAsManySamplesAsItIsGiven() {
        AudioDevice device = new AudioDevice(44100, 2);
        device.writeSamples(new Buffer[]{FloatBuffer.wrap(new float[]{0.5f, -0.25f}), FloatBuffer.wrap(new float[]{0.125f, 1f})});
        // Two frames of two channels give 2 × 2 = 4 floats, with nothing padded out to a larger
        // buffer size.
        assertEquals(4, FloatPcmShadow.written.length);
        device.release();
    }

    @Test
    public void monoFloatSamplesKeepTheirScale() {
        AudioDevice device = new AudioDevice(44100, 1);
        device.writeSamples(new Buffer[]{FloatBuffer.wrap(new float[]{0.5f, -0.25f})});
        assertArrayEquals(new float[]{0.5f, -0.25f}, Arrays.copyOf(FloatPcmShadow.written, 2), 0f);
        device.release();
    }
}
