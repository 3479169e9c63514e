// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: client settings.
package com.intel.webrtc.conference;

public class ConferenceClientConfiguration {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ConferenceClientConfiguration build() {
            return new ConferenceClientConfiguration();
        }
    }
}
