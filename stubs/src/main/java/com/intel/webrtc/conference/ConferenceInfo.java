// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: what the client knows of the conference it joined; the stream list follows the conference.
package com.intel.webrtc.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceInfo {

    final List<RemoteStream> remoteStreams = new CopyOnWriteArrayList<>();

    public List<RemoteStream> getRemoteStreams() {
        return remoteStreams;
    }
}
