// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: this client's subscription to a published stream.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.MediaConstraints;

import org.webrtc.RTCStatsReport;

import java.util.UUID;

public class Subscription {

    public final String id = UUID.randomUUID().toString();
    private final Publication publication;
    private final SubscribeOptions options;
    private final long start = System.currentTimeMillis();
    private volatile boolean stopped;

    Subscription(Publication publication, SubscribeOptions options) {
        this.publication = publication;
        this.options = options;
    }

    public void stop() {
        stopped = true;
    }

    public void mute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        answer(callback, null);
    }

    public void unmute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        answer(callback, null);
    }

    public void getStats(final ActionCallback<RTCStatsReport> callback) {
        // The stats are worked out as inbound counts from the publication's bitrate settings, not
        // measured from received media as in the real library.
        answer(callback, publication.report(false, options.audio, options.video, start));
    }

    private <T> void answer(final ActionCallback<T> callback, final T result) {
        ConferenceClient.SIGNALING.execute(() -> {
            if (stopped) {
                ConferenceClient.fail(callback, "Subscription stopped");
            } else {
                ConferenceClient.succeed(callback, result);
            }
        });
    }
}
