// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: a stream this client publishes.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.AudioEncodingParameters;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.base.VideoEncodingParameters;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Publication {

    public interface PublicationObserver {
        void onEnded();

        void onMute(MediaConstraints.TrackKind trackKind);

        void onUnmute(MediaConstraints.TrackKind trackKind);
    }

    final ConferenceClient client;
    final LocalStream stream;
    private final PublishOptions options;
    private final long start = System.currentTimeMillis();
    /** When the publication stopped; 0 while it runs. */
    private volatile long end;
    private final List<PublicationObserver> observers = new CopyOnWriteArrayList<>();

    Publication(ConferenceClient client, LocalStream stream, PublishOptions options) {
        this.client = client;
        this.stream = stream;
        this.options = options;
    }

    public String id() {
        return stream.id();
    }

    public void addObserver(PublicationObserver observer) {
        observers.add(observer);
    }

    public void stop() {
        client.unpublish(this);
    }

    public void mute(final MediaConstraints.TrackKind trackKind, final ActionCallback<Void> callback) {
        // Observers are told and the callback succeeds right away, with no server round trip,
        // whereas the real library asks the conference server to mute.
        ConferenceClient.SIGNALING.execute(() -> {
            for (PublicationObserver observer : observers) {
                observer.onMute(trackKind);
            }
            ConferenceClient.succeed(callback, null);
        });
    }

    public void unmute(final MediaConstraints.TrackKind trackKind, final ActionCallback<Void> callback) {
        ConferenceClient.SIGNALING.execute(() -> {
            for (PublicationObserver observer : observers) {
                observer.onUnmute(trackKind);
            }
            ConferenceClient.succeed(callback, null);
        });
    }

    public void getStats(final ActionCallback<RTCStatsReport> callback) {
        ConferenceClient.SIGNALING.execute(() -> {
            if (end != 0) {
                ConferenceClient.fail(callback, "Publication stopped");
            } else {
                ConferenceClient.succeed(callback, report(true, true, true, start));
            }
        });
    }

    void ended() {
        end = System.currentTimeMillis();
        for (PublicationObserver observer : observers) {
            observer.onEnded();
        }
    }

    /**
     * What was sent (outbound) or received since {@code since}, counted as if each track ran at its
     * maximum bitrate until the publication stopped.
     */
    RTCStatsReport report(boolean outbound, boolean audio, boolean video, long since) {
        long ms = Math.max(0, (end == 0 ? System.currentTimeMillis() : end) - since);
        Map<String, RTCStats> map = new HashMap<>();
        if (video && stream.hasVideo() && !options.videoParameters.isEmpty()) {
            VideoEncodingParameters parameters = options.videoParameters.get(0);
            add(map, outbound, "video", parameters.codec.name.name(), parameters.maxBitrate, ms);
            Map<String, Object> track = new HashMap<>();
            track.put("kind", "video");
            track.put("frameWidth", (long) stream.width);
            track.put("frameHeight", (long) stream.height);
            track.put("framesPerSecond", (double) stream.fps);
            map.put("track-video", new RTCStats("track", track));
        }
        if (audio && !options.audioParameters.isEmpty()) {
            AudioEncodingParameters parameters = options.audioParameters.get(0);
            add(map, outbound, "audio", parameters.codec.name.name(), parameters.maxBitrate, ms);
        }
        return new RTCStatsReport(map);
    }

    private static void add(Map<String, RTCStats> map, boolean outbound, String kind, String codec, int kbps, long ms) {
        // For 1000 kbps over 4000 ms this gives 500000 bytes and 416 packets, with none lost; the
        // real library reports counters measured on the peer connection instead.
        long bytes = ms * kbps / 8;
        Map<String, Object> rtp = new HashMap<>();
        rtp.put("mediaType", kind);
        rtp.put("codecId", "codec-" + kind);
        rtp.put(outbound ? "bytesSent" : "bytesReceived", BigInteger.valueOf(bytes));
        rtp.put(outbound ? "packetsSent" : "packetsReceived", bytes / 1200);
        rtp.put("packetsLost", 0L);
        map.put("rtp-" + kind, new RTCStats(outbound ? "outbound-rtp" : "inbound-rtp", rtp));
        map.put("codec-" + kind, new RTCStats("codec", Collections.<String, Object>singletonMap("mimeType", kind + "/" + codec)));
    }
}
