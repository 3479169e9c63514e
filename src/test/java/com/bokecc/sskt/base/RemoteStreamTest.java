/*
 * Covers how the client learns of, subscribes to, controls and drops other users' streams in a
 * conference room. Each test registers its stream listeners, brings in another publisher through
 * the base class, and waits on added and removed lists that callbacks fill from other threads.
 * Live java.util.Timer threads are captured before and after a call; the difference isolates the
 * timer that call started, so the test can check its count and wait for it to end. Further tests
 * cover unsubscribing after leaving the room, template 8 streams, a retry when conference info is
 * missing, the BarLey reconnect, and which stalled stream gets which exception code.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class RemoteStreamTest extends ClassRoom {

    @Test
    public void anotherPublishersStreamIsSubscribedControlledAndRemoved() throws Exception {
        final List<SubscribeRemoteStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        hearStreams(added, removed);
        join(StandInServer.ROOM, 1);
        // This publisher joins after the client, so its stream comes through the added listener;
        // its user id, name and audio and video flags must match.
        Publisher other = publisher(StandInServer.ROOM, "Bob", null);
        assertTrue(waitFor(() -> added.size() == 1));
        CCStream stream = added.get(0).getRemoteStream();
        assertEquals(other.party.userId, stream.getUserid());
        assertEquals("Bob", stream.getUserName());
        assertTrue(stream.hasVideo() && stream.hasAudio());
        // Timers alive before subscribing; the difference afterwards must be exactly one, the
        // subscription's stats timer.
        Set<Thread> timers = timerThreads();
        Reply<CCStream> subscribed = new Reply<>();
        client.SubscribeStream(stream, subscribed);
        assertEquals(0, subscribed.await().code);
        Set<Thread> statsTimers = timerThreads();
        statsTimers.removeAll(timers);
        assertEquals(1, statsTimers.size());
        // The subscription's figures come from the conference's report
        Reply<ConnectionStatsWrapper> stats = new Reply<>();
        client.getConnectionSubStats(stream, stats);
        assertTrue(stats.await().value.getVideoBytesSR() > 0);
        // Audio pause and play, then video pause and play, each awaited before the next so their
        // replies cannot interleave.
        for (int i = 0; i < 4; i++) {
            Reply<Void> done = new Reply<>();
            if (i == 0) client.pauseAudio(stream, done);
            if (i == 1) client.playAudio(stream, done);
            if (i == 2) client.pauseVideo(stream, done);
            if (i == 3) client.playVideo(stream, done);
            assertEquals(0, done.await().code);
        }
        Reply<Void> replaced = new Reply<>();
        client.setRegion(stream.getStreamId(), replaced);
        assertEquals(0, replaced.await().code);
        // the region is the stream's place in the conference's mixed stream
        CompletableFuture<Void> mixed = new CompletableFuture<>();
        // The other publisher mixes its own stream; into() completes the future, and get with a 10
        // second limit fails the test instead of hanging if no callback comes.
        other.conference.mix(other.stream, null, into(mixed));
        mixed.get(10, TimeUnit.SECONDS);
        Reply<String> region = new Reply<>();
        client.getRegion(stream, region);
        // The subscribed stream sits in region "1" of the mix.
        assertEquals("1", region.await().value);
        Reply<String> wrongType = new Reply<>();
        // A new, empty CCStream is rejected with 258.
        client.getRegion(new CCStream(), wrongType);
        assertEquals(258, wrongType.await().code);
        Reply<Void> unsubscribed = new Reply<>();
        client.unSubscribeStream(stream, unsubscribed);
        assertEquals(0, unsubscribed.await().code);
        // the subscription's stats timer ends with it
        assertTrue(waitFor(() -> statsTimers.stream().noneMatch(Thread::isAlive)));
        Reply<Void> notSubscribed = new Reply<>();
        // Once unsubscribed, controlling the stream fails with 258, the same code as the empty
        // stream above.
        client.pauseAudio(stream, notSubscribed);
        assertEquals(258, notSubscribed.await().code);
        // Stopping the publication while its conference stays joined must fire the removed
        // callback and drop the stream from mAllRemoteStreams.
        other.publication.stop();
        assertTrue(waitFor(() -> removed.size() == 1));
        assertEquals(stream.getStreamId(), removed.get(0).getRemoteStream().getStreamId());
        assertTrue(client.mAllRemoteStreams.stream().noneMatch(s -> s.getStreamId().equals(stream.getStreamId())));
        other.conference.leave();
    }

    /** The live threads of java.util.Timer. */
    static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Timer- is the default name prefix of java.util.Timer threads; getAllStackTraces is a
            // snapshot of all threads, and isAlive drops any that ended in between.
            if (t.getName().startsWith("Timer-") && t.isAlive()) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void unsubscribingOutsideARoomFailsInsteadOfCrashing() throws Exception {
        // The publisher is already in the room before this client joins, and the stream is offered
        // only after setSubscribeRemoteStreams.
        Publisher other = publisher(StandInServer.ROOM, "Bob", null);
        final List<SubscribeRemoteStream> offered = new CopyOnWriteArrayList<>();
        hearStreams(offered, new CopyOnWriteArrayList<>());
        join(StandInServer.ROOM, 1);
        client.setSubscribeRemoteStreams();
        assertTrue(waitFor(() -> offered.size() == 1));
        CCStream stream = offered.get(0).getRemoteStream();
        Reply<CCStream> subscribed = new Reply<>();
        client.SubscribeStream(stream, subscribed);
        assertEquals(0, subscribed.await().code);
        client.changeDomainRelease();  // out of the room, the subscription kept
        Reply<Void> unsubscribed = new Reply<>();
        client.unSubscribeStream(stream, unsubscribed);
        // With the room left but the subscription kept, unsubscribing must return 262 rather than
        // throw.
        assertEquals(262, unsubscribed.await().code);
        other.conference.leave();
    }

    @Test
    public void template8StreamIsOfferedToTheTeacherViewWithItsOwnAudioFlag() throws Exception {
        final List<SubscribeRemoteStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        hearStreams(added, removed);
        // The third argument "8" is the template given to the publisher helper.
        Publisher other = publisher(StandInServer.ROOM, "Bob", "8");
        other.stream.getAttributes().put("audio", "false");  // as those who join later see it
        join(StandInServer.ROOM, 1);
        client.setSubscribeRemoteStreams();
        // One stream is offered twice; the second entry, for role 0, allows video but takes its
        // audio flag from the attribute set to false above.
        assertTrue(waitFor(() -> added.size() == 2));
        assertEquals(0, added.get(1).getUserRole());
        assertTrue(added.get(1).isAllowVideo());
        assertFalse(added.get(1).isAllowAudio());
        other.conference.leave();
    }

    @Test
    public void conferenceInfoRetryTimerEndsAfterItsRetry() throws Exception {
        final List<SubscribeRemoteStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        final boolean[] left = {false};
        hearStreams(added, removed);
        Publisher other = publisher(StandInServer.ROOM, "Bob", null);
        join(StandInServer.ROOM, 1);
        // The listener shows when onRoomDisconnect has taken the client out; it is cleared in
        // finally so later tests do not run this callback.
        client.setOnAtlasServerListener(() -> left[0] = true);
        try {
            client.onRoomDisconnect();
            assertTrue(waitFor(() -> left[0]));
            Set<Thread> timers = timerThreads();
            client.setSubscribeRemoteStreams();  // no conference info: it rejoins and retries
            Set<Thread> retryTimers = timerThreads();
            retryTimers.removeAll(timers);
            // The difference of the two snapshots must be exactly one timer, the one for the
            // retry.
            assertEquals(1, retryTimers.size());
            assertTrue(waitFor(() -> added.size() == 1));
            // Once the retry has delivered the stream, its timer must end instead of firing again.
            assertTrue(waitFor(() -> retryTimers.stream().noneMatch(Thread::isAlive)));
        } finally {
            client.setOnAtlasServerListener(null);
            other.conference.leave();
        }
    }

    @Test
    public void barLeyClassHearsStreamsAgainAfterAStreamServerReconnect() throws Exception {
        final List<CCStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        // Turned on before the streams are heard, which is why hearBarLeyStreams and CCStream
        // lists are used, and turned off in finally for the tests that follow.
        client.isBarLeyClass(true);
        hearBarLeyStreams(added, removed);
        try {
            Publisher other = publisher(StandInServer.ROOM, "Bob", null);
            join(StandInServer.ROOM, 1);
            client.setSubscribeRemoteStreams();
            assertTrue(waitFor(() -> added.size() == 1));
            Reply<String> reconnected = new Reply<>();
            client.streamServerReConnect(reconnected);
            assertEquals(0, reconnected.await().code);
            // Removal happens before streamServerReConnect replies, so it is checked without
            // waiting; the re-add may come later.
            assertEquals(1, removed.size());
            assertTrue(waitFor(() -> added.size() == 2));
            // The second entry carries the same publication id, so the reconnect found the
            // existing stream again.
            assertEquals(other.publication.id(), added.get(1).getStreamId());
            other.conference.leave();
        } finally {
            client.isBarLeyClass(false);
        }
    }

    @Test
    public void blackStreamsGetExceptionCode1OnlyForTheUserWhoseAppReportedThatStream() throws Exception {
        final List<SubscribeRemoteStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        final List<CCPublicStream> stats = new CopyOnWriteArrayList<>();
        hearStreams(added, removed);
        client.setOnStreamStatsListener(stats::add);
        join(StandInServer.ROOM, 0);
        Publisher bob = publisher(StandInServer.ROOM, "Bob", null), carol = publisher(StandInServer.ROOM, "Carol", null);
        assertTrue(waitFor(() -> added.size() == 2));
        // Both streams are subscribed before they stop, since only subscribed streams are expected
        // to report stats here.
        for (SubscribeRemoteStream stream : added) {
            Reply<CCStream> subscribed = new Reply<>();
            client.SubscribeStream(stream.getRemoteStream(), subscribed);
            assertEquals(0, subscribed.await().code);
        }
        // both streams stop sending, so their received bytes stall until each is reported black
        bob.publication.stop();
        carol.publication.stop();
        // The report is sent only after bob's stream has shown state 1002.
        assertTrue(waitFor(() -> stats.stream().anyMatch(s -> s.getStateId() == 1002 && bob.party.userId.equals(s.getStream().getUserid()))));
        // Bob's app reports its own stream abnormal, as sendPublishStreamExceptionEvent does
        bob.party.socket.emit("router", new JSONObject().put("type", "publishStreamEvent").put("action", "publishStreamEvent")
                .put("data", new JSONObject().put("streamid", bob.publication.id()).put("userid", bob.party.userId)).toString());
        // Both streams must reach state 1003 before their exception codes are read.
        assertTrue(waitFor(() -> stats.stream().filter(s -> s.getStateId() == 1003).count() == 2));
        for (CCPublicStream black : stats) {
            if (black.getStateId() == 1003) {
                // Expected code by owner: 1 for the stream whose user sent the report, 2 for the
                // other.
                assertEquals(black.getStream().getUserid().equals(bob.party.userId) ? 1 : 2, black.getStreamException());
            }
        }
        bob.conference.leave();
        carol.conference.leave();
    }
}
