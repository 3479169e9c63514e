// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: codec names.
package com.intel.webrtc.base;

public class MediaCodecs {

    public enum VideoCodec {
        H264, VP8
    }

    public enum AudioCodec {
        OPUS, PCMU
    }
}
