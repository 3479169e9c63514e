/*
 * Table of video sizes for WorkerThread.configEngine, read by index; an index outside 0 to 4
 * throws ArrayIndexOutOfBoundsException.
 */
package com.bokecc.sskt.base.model;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ConstantApp {

    /**
     * Indexed by the client's resolution (0, 1 or 3), sized as the conference path sizes them:
     * 0 is 640x480, 1 is 1280x720 and 3 is 1280x480.
     */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            new VideoEncoderConfiguration.VideoDimensions(640, 480),
            new VideoEncoderConfiguration.VideoDimensions(1280, 720),
            new VideoEncoderConfiguration.VideoDimensions(320, 240),
            new VideoEncoderConfiguration.VideoDimensions(1280, 480),
            new VideoEncoderConfiguration.VideoDimensions(640, 360)
    };
}
