// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: the conference's mixed stream type (the stand-in mixes no media, so it never hands one out).
package com.intel.webrtc.conference;

import com.intel.webrtc.base.Stream;

public class RemoteMixedStream extends RemoteStream {

    RemoteMixedStream(Stream published) {
        super(published);
    }
}
