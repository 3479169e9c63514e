/*
 * Drives the client's publishing as a presenter and as an assistant: creating a local stream,
 * publishing only once startLive has run, reading publish stats and voice volume, mixing,
 * reporting a stream exception over the router socket event, and unpublishing. Every asynchronous
 * call takes a Reply that the test awaits, so each step finishes before the next one starts. A
 * later mix or update that fails with a non-zero code is how the tests see that a stream or output
 * is gone. The shared helper points the API address at a port with no listener so that stopLive
 * fails during unpublish, and restores it in a finally block.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.util.ConnectionStatsWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

public class PublishTest extends ClassRoom {

    @Test
    public void presenterPublishesOnceTheClassStartedReportsAndStops() throws Exception {
        // Two extra parties join first: a talker with role 1, whose socket records router
        // messages, and an assistant with role 4, so that there is someone to step down later.
        Party talker = party(StandInServer.ROOM, 1, "S"), assistant = party(StandInServer.ROOM, 4, "A");
        // Copy-on-write because the socket callback adds from another thread while waitFor reads
        // the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        talker.socket.on("router", args -> heard.add(String.valueOf(args[0])));
        join(StandInServer.ROOM, 0);
        client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
        Reply<Void> early = new Reply<>();
        // Publishing before startLive is expected to fail with 262; the same call after the class
        // starts is expected to return 0.
        client.publish(false, early);
        assertEquals(262, early.await().code);
        Reply<Void> started = new Reply<>();
        client.startLive(0, started);
        assertEquals(0, started.await().code);
        // Volume starts at 1, so a value other than 1 shows the volume listener fired; one-element
        // arrays let the lambdas write to them.
        final double[] volume = {1};
        final int[] netStats = {0};
        client.setOnGetVoiceVolumeListener(v -> volume[0] = v);
        client.setOnStreamNetStatsListener(info -> netStats[0]++);
        Reply<Void> published = new Reply<>();
        client.publish(false, published);
        assertEquals(0, published.await().code);
        String streamId = client.getCameraStreamId();
        // the server recorded the stream: its speak_context names it for this user
        assertTrue(waitFor(() -> {
            for (CCUser u : client.getUserList()) {
                if (streamId.equals(u.getStreamId())) return true;
            }
            return false;
        }));
        Reply<ConnectionStatsWrapper> stats = new Reply<>();
        client.getConnectionPubStats(stats);
        // Video bytes above zero show that media is already flowing on the published stream.
        assertTrue(stats.await().value.getVideoBytesSR() > 0);
        // Both the net stats listener and the volume listener must have run at least once since
        // the publish.
        assertTrue(waitFor(() -> netStats[0] > 0 && volume[0] != 1));
        // stepping the talker or an assistant down leaves the teacher's own stream published
        Reply<Void> steppedDown = new Reply<>(), assistantDown = new Reply<>();
        client.teacherDownSpeak(talker.userId, steppedDown);
        assertEquals(0, steppedDown.await().code);
        client.assistantDownSpeakStatus(assistant.userId, assistantDown);
        assertEquals(0, assistantDown.await().code);
        // Mix and unmix succeed here while the stream is published; after the final unpublish the
        // same mix returns 257.
        Reply<Void> mixed = new Reply<>(), unmixed = new Reply<>();
        client.mix(mixed);
        assertEquals(0, mixed.await().code);
        client.unmix(unmixed);
        assertEquals(0, unmixed.await().code);
        // Only the talker listens on router, so exactly one message must arrive, carrying the
        // event name and this stream's id.
        client.sendPublishStreamExceptionEvent();
        assertTrue(waitFor(() -> heard.size() == 1 && heard.get(0).contains("publishStreamEvent")
                && heard.get(0).contains(streamId)));
        Reply<Void> unpublished = new Reply<>();
        client.unpublish(unpublished);
        assertEquals(0, unpublished.await().code);
        // publishing again samples the stats again
        netStats[0] = 0;
        Reply<Void> again = new Reply<>();
        client.publish(false, again);
        assertEquals(0, again.await().code);
        assertTrue(waitFor(() -> netStats[0] > 0));
        // unpublishing without a callback unpublishes too
        client.unpublish(null);
        Reply<Void> gone = new Reply<>();
        // With no callback to await on the unpublish, a mix failing with 257 is what shows the
        // stream left the conference.
        client.mix(gone);
        assertEquals(257, gone.await().code);
        talker.socket.close();
        assistant.socket.close();
    }

    /**
     * Runs the same scenario as the role 4 test, but as role 0, which also starts recording first.
     */
    @Test
    public void presenterUnpublishesWhileRecordingWhenStoppingTheLiveFails() throws Exception {
        unpublishWhenStoppingTheLiveFails(0);
    }

    @Test
    public void assistantUnpublishesWhenStoppingTheLiveFails() throws Exception {
        unpublishWhenStoppingTheLiveFails(4);
    }

    /**
     * Publishes in a live class as the role, then unpublishes while the API is out of reach, so stopLive
     * fails. The publish comes after an earlier test's leave, and its volume is heard all the same.
     */
    private void unpublishWhenStoppingTheLiveFails(int role) throws Exception {
        join(StandInServer.ROOM, role);
        Reply<Void> started = new Reply<>(), recording = new Reply<>(), published = new Reply<>();
        client.startLive(1, started);  // the class may be live already
        started.await();
        if (role == 0) {  // the presenter stops the live on unpublish while recording
            client.recordStart(recording);
            recording.await();
        }
        client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
        final double[] volume = {1};
        client.setOnGetVoiceVolumeListener(v -> volume[0] = v);
        client.publish(false, published);
        assertEquals(0, published.await().code);
        // The volume must have changed before the API address is broken, so the publish is fully
        // up by then.
        assertTrue(waitFor(() -> volume[0] != 1));
        // With the API unreachable, the stopLive that unpublish makes fails, yet unpublish must
        // still return 0; setServiceDomain follows each put, here and in the restore.
        client.put("severUrl", "http://127.0.0.1:1/");
        client.setServiceDomain();
        try {
            Reply<Void> unpublished = new Reply<>(), mixed = new Reply<>();
            client.unpublish(unpublished);
            assertEquals(0, unpublished.await().code);
            // the stream is no longer published in the conference
            client.mix(mixed);
            assertEquals(257, mixed.await().code);
        } finally {
            client.put("severUrl", server.apiBase());
            client.setServiceDomain();
            Reply<Void> stopped = new Reply<>();
            client.stopLive(stopped);
            stopped.await();
        }
    }

    @Test
    public void externalOutputGoesToRtmpAddressesOnly() {
        join(StandInServer.ROOM, 0);
        // Add, update and remove run in that order on the same rtmp address, and each must return
        // 0; reply.msg becomes the assertion message on failure.
        for (int i = 0; i < 3; i++) {
            Reply<Void> reply = new Reply<>();
            if (i == 0) client.addExternalOutput("rtmp://127.0.0.1/live/R1", reply);
            if (i == 1) client.updateExternalOutput("rtmp://127.0.0.1/live/R1", reply);
            if (i == 2) client.removeExternalOutput("rtmp://127.0.0.1/live/R1", reply);
            assertEquals(reply.msg, 0, reply.await().code);
        }
        // the conference has no such output any more
        Reply<Void> gone = new Reply<>();
        // After removal, updating the same address fails with 257.
        client.updateExternalOutput("rtmp://127.0.0.1/live/R1", gone);
        assertEquals(257, gone.await().code);
        Reply<Void> wrong = new Reply<>();
        // An http address is refused with 261.
        client.addExternalOutput("http://127.0.0.1/live/R1", wrong);
        assertEquals(261, wrong.await().code);
    }
}
