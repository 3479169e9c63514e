package com.bokecc.sskt.base.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VideoYUVInterfaceTest {

    @Test
    public void handsTheSourceFramesWithTheFrameSizes() {
        VideoFrame frame = new VideoFrame();
        frame.setWidth(320);
        frame.setHeight(240);
        frame.setRate(15);
        VideoYUVInterface generator = new VideoYUVInterface(frame.getWidth(), frame.getHeight(), frame.getRate());
        assertEquals(320, generator.getWidth());
        assertEquals(240, generator.getHeight());

        VideoFrameNetSourceYUV.bytes = new byte[320 * 240 * 3 / 2];
        assertSame(VideoFrameNetSourceYUV.bytes, frame.getYUVByte());
        assertSame(VideoFrameNetSourceYUV.bytes, generator.generateNextFrame());
    }
}
