// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: video codec and maximum bitrate (kbps) to publish with.
package com.intel.webrtc.base;

public class VideoEncodingParameters {

    public final VideoCodecParameters codec;
    public final int maxBitrate;

    public VideoEncodingParameters(VideoCodecParameters codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}
