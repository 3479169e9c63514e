// Stand-in for WebRTC (org.webrtc, Android library with native code): one entry of a stats report.
package org.webrtc;

import java.util.Map;

/**
 * Unlike WebRTC's RTCStats, this carries no id and no timestamp.
 */
public class RTCStats {

    private final String type;
    private final Map<String, Object> members;

    public RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
