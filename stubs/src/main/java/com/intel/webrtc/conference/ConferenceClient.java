// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a
// conference server. Conferences live in this process: clients that joined with tokens for the same room see each
// other's publications. The token is Base64 of a JSON object whose "room" names the conference, e.g. {"room":"r1"}.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.LocalStream;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConferenceClient {

    public interface ConferenceClientObserver {
        void onStreamAdded(RemoteStream remoteStream);

        void onParticipantJoined(Participant participant);

        void onServerDisconnected();
    }

    /** The conferences by room; they change only on the signaling thread, which also runs every callback. */
    private static final Map<String, Room> ROOMS = new HashMap<>();
    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "conference-signaling");
        thread.setDaemon(true);
        return thread;
    });

    private static class Room {
        final List<ConferenceClient> clients = new ArrayList<>();
        final List<Publication> publications = new ArrayList<>();
        /** Stream ids in the mixed stream; a stream's region is its place here, from 1. */
        final List<String> mixed = new ArrayList<>();
        final Set<String> outputs = new HashSet<>();
    }

    private final Set<ConferenceClientObserver> observers = new CopyOnWriteArraySet<>();
    private String roomId;
    private Participant self;
    private volatile ConferenceInfo info;

    /**
     * The configuration is ignored, while the library takes ICE servers and other connection
     * settings from it.
     */
    public ConferenceClient(ConferenceClientConfiguration configuration) {
    }

    public void addObserver(ConferenceClientObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ConferenceClientObserver observer) {
        observers.remove(observer);
    }

    /** Null until joined and after leaving. */
    public ConferenceInfo info() {
        return info;
    }

    /** Joining while in a conference leaves that one first. */
    public void join(final String token, final ActionCallback<ConferenceInfo> callback) {
        SIGNALING.execute(() -> {
            // Only "room" is read here; the library instead reads the server host from the token
            // and connects to it.
            String id = roomOf(token);
            if (id == null) {
                fail(callback, "Invalid token");
                return;
            }
            leaveRoom();
            Room room = ROOMS.get(id);
            if (room == null) {
                ROOMS.put(id, room = new Room());
            }
            ConferenceInfo joined = new ConferenceInfo();
            for (Publication publication : room.publications) {
                joined.remoteStreams.add(new RemoteStream(publication.stream));
            }
            self = new Participant();
            for (ConferenceClient client : room.clients) {
                for (ConferenceClientObserver observer : client.observers) {
                    observer.onParticipantJoined(self);
                }
            }
            room.clients.add(this);
            roomId = id;
            info = joined;
            succeed(callback, joined);
        });
    }

    /** Stops this client's publications; its observers then hear onServerDisconnected. */
    public void leave() {
        SIGNALING.execute(() -> {
            if (leaveRoom()) {
                for (ConferenceClientObserver observer : observers) {
                    observer.onServerDisconnected();
                }
            }
        });
    }

    public void onRoomConnectFailed(String errorMessage) {
        leave();
    }

    public void onRoomDisconnected() {
        leave();
    }

    public void publish(final LocalStream stream, final PublishOptions options, final ActionCallback<Publication> callback) {
        SIGNALING.execute(() -> {
            if (roomId == null || published(stream.id()) != null) {
                fail(callback, roomId == null ? "Not in a conference" : "Stream already published");
                return;
            }
            Room room = ROOMS.get(roomId);
            Publication publication = new Publication(this, stream, options);
            room.publications.add(publication);
            succeed(callback, publication);
            for (ConferenceClient client : room.clients) {
                RemoteStream remoteStream = new RemoteStream(stream);
                client.info.remoteStreams.add(remoteStream);
                for (ConferenceClientObserver observer : client.observers) {
                    observer.onStreamAdded(remoteStream);
                }
            }
        });
    }

    /**
     * No peer connection is negotiated and no media flows, unlike the library; the Subscription
     * just references the publication.
     */
    public void subscribe(final RemoteStream stream, final SubscribeOptions options, final ActionCallback<Subscription> callback) {
        SIGNALING.execute(() -> {
            Publication publication = published(stream.id());
            if (publication == null) {
                fail(callback, "Stream not found");
            } else {
                succeed(callback, new Subscription(publication, options));
            }
        });
    }

    /**
     * mixedStreams is ignored: each room keeps one mix list, whereas the library sends the request
     * for each mixed stream given.
     */
    public void mix(final LocalStream stream, List<RemoteMixedStream> mixedStreams, final ActionCallback<Void> callback) {
        SIGNALING.execute(() -> {
            if (published(stream.id()) == null) {
                fail(callback, "Stream not published");
                return;
            }
            List<String> mixed = ROOMS.get(roomId).mixed;
            if (!mixed.contains(stream.id())) {
                mixed.add(stream.id());
            }
            succeed(callback, null);
        });
    }

    public void unmix(final LocalStream stream, List<RemoteMixedStream> mixedStreams, final ActionCallback<Void> callback) {
        SIGNALING.execute(() -> {
            if (published(stream.id()) == null) {
                fail(callback, "Stream not published");
                return;
            }
            ROOMS.get(roomId).mixed.remove(stream.id());
            succeed(callback, null);
        });
    }

    /**
     * mixedStream is ignored; the library asks the server for the region id its layout gives the
     * stream.
     */
    public void getRegion(final RemoteStream stream, RemoteMixedStream mixedStream, final ActionCallback<String> callback) {
        SIGNALING.execute(() -> {
            int index = roomId == null ? -1 : ROOMS.get(roomId).mixed.indexOf(stream.id());
            if (index < 0) {
                fail(callback, "Stream not in the mixed stream");
            } else {
                succeed(callback, String.valueOf(index + 1));
            }
        });
    }

    /**
     * Only a set of urls is kept; the library asks the server to start streaming the conference
     * there.
     */
    public void addExternalOutput(String url, ActionCallback<ExternalOutputAck> callback) {
        output(url, 1, callback, new ExternalOutputAck(url));
    }

    public void updateExternalOutput(String url, ActionCallback<ExternalOutputAck> callback) {
        output(url, 0, callback, new ExternalOutputAck(url));
    }

    public void removeExternalOutput(String url, ActionCallback<Void> callback) {
        output(url, -1, callback, null);
    }

    /** Adds (change 1), updates (0) or removes (-1) an output of the conference to an RTMP url. */
    private <T> void output(final String url, final int change, final ActionCallback<T> callback, final T result) {
        SIGNALING.execute(() -> {
            Set<String> outputs = roomId == null ? null : ROOMS.get(roomId).outputs;
            if (outputs == null) {
                fail(callback, "Not in a conference");
            } else if (change > 0 ? outputs.add(url) : change == 0 ? outputs.contains(url) : outputs.remove(url)) {
                succeed(callback, result);
            } else {
                fail(callback, change > 0 ? "Output exists" : "No such output");
            }
        });
    }

    void unpublish(final Publication publication) {
        SIGNALING.execute(() -> {
            Room room = roomId == null ? null : ROOMS.get(roomId);
            if (room != null && room.publications.contains(publication)) {
                unpublished(room, publication);
            }
        });
    }

    private static void unpublished(Room room, Publication publication) {
        room.publications.remove(publication);
        room.mixed.remove(publication.id());
        publication.ended();
        for (ConferenceClient client : room.clients) {
            for (RemoteStream remoteStream : client.info.remoteStreams) {
                if (remoteStream.id().equals(publication.id())) {
                    client.info.remoteStreams.remove(remoteStream);
                    remoteStream.end();
                }
            }
        }
    }

    private boolean leaveRoom() {
        if (roomId == null) {
            return false;
        }
        Room room = ROOMS.get(roomId);
        for (Publication publication : new ArrayList<>(room.publications)) {
            if (publication.client == this) {
                unpublished(room, publication);
            }
        }
        room.clients.remove(this);
        if (room.clients.isEmpty()) {
            ROOMS.remove(roomId);
        }
        self.left();
        roomId = null;
        self = null;
        info = null;
        return true;
    }

    private Publication published(String streamId) {
        Room room = roomId == null ? null : ROOMS.get(roomId);
        if (room != null) {
            for (Publication publication : room.publications) {
                if (publication.id().equals(streamId)) {
                    return publication;
                }
            }
        }
        return null;
    }

    private static String roomOf(String token) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getString("room");
        } catch (Exception e) {
            return null;
        }
    }

    static <T> void succeed(ActionCallback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    static void fail(ActionCallback<?> callback, String message) {
        if (callback != null) {
            callback.onFailure(new IcsError(message));
        }
    }
}
