// Stand-in for WebRTC (org.webrtc, Android library with native code): a stats report, entries by id.
package org.webrtc;

import java.util.Map;

/**
 * Unlike WebRTC's report, this carries no timestamp.
 */
public class RTCStatsReport {

    private final Map<String, RTCStats> statsMap;

    public RTCStatsReport(Map<String, RTCStats> statsMap) {
        this.statsMap = statsMap;
    }

    public Map<String, RTCStats> getStatsMap() {
        return statsMap;
    }
}
