// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: a video codec choice.
package com.intel.webrtc.base;

public class VideoCodecParameters {

    public final MediaCodecs.VideoCodec name;

    public VideoCodecParameters(MediaCodecs.VideoCodec name) {
        this.name = name;
    }
}
