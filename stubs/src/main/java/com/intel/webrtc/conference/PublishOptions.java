// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: codecs and bitrates to publish with.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.AudioEncodingParameters;
import com.intel.webrtc.base.VideoEncodingParameters;

import java.util.ArrayList;
import java.util.List;

public class PublishOptions {

    final List<VideoEncodingParameters> videoParameters = new ArrayList<>();
    final List<AudioEncodingParameters> audioParameters = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PublishOptions options = new PublishOptions();

        public Builder addVideoParameter(VideoEncodingParameters parameter) {
            options.videoParameters.add(parameter);
            return this;
        }

        public Builder addAudioParameter(AudioEncodingParameters parameter) {
            options.audioParameters.add(parameter);
            return this;
        }

        public PublishOptions build() {
            return options;
        }
    }
}
