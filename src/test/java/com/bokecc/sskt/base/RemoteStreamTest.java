package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCPublicStream;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;

import java.util.List;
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
        Publisher other = publisher(StandInServer.ROOM, "Bob", null);
        assertTrue(waitFor(() -> added.size() == 1));
        CCStream stream = added.get(0).getRemoteStream();
        assertEquals(other.party.userId, stream.getUserid());
        assertEquals("Bob", stream.getUserName());
        assertTrue(stream.hasVideo() && stream.hasAudio());
        Reply<CCStream> subscribed = new Reply<>();
        client.SubscribeStream(stream, subscribed);
        assertEquals(0, subscribed.await().code);
        // job 8: the subscription's figures come from the conference's report
        Reply<ConnectionStatsWrapper> stats = new Reply<>();
        client.getConnectionSubStats(stream, stats);
        assertTrue(stats.await().value.getVideoBytesSR() > 0);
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
        other.conference.mix(other.stream, null, into(mixed));
        mixed.get(10, TimeUnit.SECONDS);
        Reply<String> region = new Reply<>();
        client.getRegion(stream, region);
        assertEquals("1", region.await().value);
        Reply<String> wrongType = new Reply<>();
        client.getRegion(new CCStream(), wrongType);
        assertEquals(258, wrongType.await().code);
        Reply<Void> unsubscribed = new Reply<>();
        client.unSubscribeStream(stream, unsubscribed);
        assertEquals(0, unsubscribed.await().code);
        Reply<Void> notSubscribed = new Reply<>();
        client.pauseAudio(stream, notSubscribed);
        assertEquals(258, notSubscribed.await().code);
        other.publication.stop();
        assertTrue(waitFor(() -> removed.size() == 1));
        assertEquals(stream.getStreamId(), removed.get(0).getRemoteStream().getStreamId());
        other.conference.leave();
    }

    @Test
    public void barLeyClassHearsStreamsAgainAfterAStreamServerReconnect() throws Exception {
        final List<CCStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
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
            assertEquals(1, removed.size());
            assertTrue(waitFor(() -> added.size() == 2));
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
        for (SubscribeRemoteStream stream : added) {
            Reply<CCStream> subscribed = new Reply<>();
            client.SubscribeStream(stream.getRemoteStream(), subscribed);
            assertEquals(0, subscribed.await().code);
        }
        // both streams stop sending, so their received bytes stall until each is reported black
        bob.publication.stop();
        carol.publication.stop();
        assertTrue(waitFor(() -> stats.stream().anyMatch(s -> s.getStateId() == 1002 && bob.party.userId.equals(s.getStream().getUserid()))));
        // Bob's app reports its own stream abnormal, as sendPublishStreamExceptionEvent does
        bob.party.socket.emit("router", new JSONObject().put("type", "publishStreamEvent").put("action", "publishStreamEvent")
                .put("data", new JSONObject().put("streamid", bob.publication.id()).put("userid", bob.party.userId)).toString());
        assertTrue(waitFor(() -> stats.stream().filter(s -> s.getStateId() == 1003).count() == 2));
        for (CCPublicStream black : stats) {
            if (black.getStateId() == 1003) {
                assertEquals(black.getStream().getUserid().equals(bob.party.userId) ? 1 : 2, black.getStreamException());
            }
        }
        bob.conference.leave();
        carol.conference.leave();
    }
}
