// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: audio codec and maximum bitrate (kbps) to publish with.
package com.intel.webrtc.base;

public class AudioEncodingParameters {

    public final AudioCodecParameters codec;
    public final int maxBitrate;

    public AudioEncodingParameters(AudioCodecParameters codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}
