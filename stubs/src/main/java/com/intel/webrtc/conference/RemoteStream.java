// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: a stream published in the conference.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.Stream;

public class RemoteStream extends com.intel.webrtc.base.RemoteStream {

    RemoteStream(Stream published) {
        super(published);
    }

    void end() {
        onEnded();
    }
}
