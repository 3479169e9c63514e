/*
 * Checks that generateNextFrame returns the very array stored in VideoFrameNetSourceYUV.bytes, not
 * a copy; 320 × 240 × 3 / 2 is one 4:2:0 frame.
 */
package com.bokecc.sskt.base.renderer;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VideoYUVInterfaceTest {

    @Test
    public void handsBackTheFrameTheSourceSet() {
        VideoYUVInterface generator = new VideoYUVInterface(320, 240, 15);
        VideoFrameNetSourceYUV.bytes = new byte[320 * 240 * 3 / 2];
        assertSame(VideoFrameNetSourceYUV.bytes, generator.generateNextFrame());
    }
}
