// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: an audio codec choice.
package com.intel.webrtc.base;

public class AudioCodecParameters {

    public final MediaCodecs.AudioCodec name;

    public AudioCodecParameters(MediaCodecs.AudioCodec name) {
        this.name = name;
    }
}
