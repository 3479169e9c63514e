// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: answer to an external (RTMP) output request.
package com.intel.webrtc.conference;

public class ExternalOutputAck {

    public final String url;

    ExternalOutputAck(String url) {
        this.url = url;
    }
}
