// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: the local camera and microphone stream.
package com.intel.webrtc.base;

import java.util.HashMap;
import java.util.UUID;

public class LocalStream extends Stream {

    /**
     * audioConstraints is ignored; the library builds the stream's audio track from it.
     */
    public LocalStream(IcsVideoCapturer capturer, MediaConstraints.AudioTrackConstraints audioConstraints) {
        super(UUID.randomUUID().toString(), capturer != null, capturer == null ? 0 : capturer.constraints.width,
                capturer == null ? 0 : capturer.constraints.height, capturer == null ? 0 : capturer.constraints.fps);
    }

    public LocalStream(MediaConstraints.AudioTrackConstraints audioConstraints) {
        this(null, audioConstraints);
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }
}
