// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: which tracks to receive (the codec lists are accepted; no media is negotiated).
package com.intel.webrtc.conference;

import com.intel.webrtc.base.AudioCodecParameters;
import com.intel.webrtc.base.VideoCodecParameters;

public class SubscribeOptions {

    final boolean audio;
    final boolean video;

    private SubscribeOptions(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public static Builder builder(boolean audio, boolean video) {
        return new Builder(new SubscribeOptions(audio, video));
    }

    public static class Builder {
        private final SubscribeOptions options;

        Builder(SubscribeOptions options) {
            this.options = options;
        }

        /**
         * The constraints and the codecs added below are dropped here, while the real library
         * sends them with the subscription request.
         */
        public Builder setVideoOption(VideoSubscriptionConstraints constraints) {
            return this;
        }

        public Builder setAudioOption(AudioSubscriptionConstraints constraints) {
            return this;
        }

        public SubscribeOptions build() {
            return options;
        }
    }

    public static class VideoSubscriptionConstraints {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder addCodec(VideoCodecParameters codec) {
                return this;
            }

            public VideoSubscriptionConstraints build() {
                return new VideoSubscriptionConstraints();
            }
        }
    }

    public static class AudioSubscriptionConstraints {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder addCodec(AudioCodecParameters codec) {
                return this;
            }

            public AudioSubscriptionConstraints build() {
                return new AudioSubscriptionConstraints();
            }
        }
    }
}
