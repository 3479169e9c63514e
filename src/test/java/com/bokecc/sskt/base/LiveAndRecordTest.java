/*
 * Exercises a teacher client's live and recording calls. It starts and stops a class as seen by a
 * student socket and the class-status listener. It steps through record start, pause, resume and
 * end. It also checks that recording is refused when the class was started without it, or when no
 * live id can be looked up. call wraps one callback-style method with a fresh Reply and blocks
 * until it answers, so each recording step fits in one assertion.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.util.CCStartBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Test;

import standin.server.StandInServer;

public class LiveAndRecordTest extends ClassRoom {

    /**
     * Returns the answered Reply so callers read its code directly; with Void, only the code
     * carries information.
     */
    private static Reply<Void> call(Consumer<Reply<Void>> method) {
        Reply<Void> reply = new Reply<>();
        method.accept(reply);
        return reply.await();
    }

    @Test
    public void teacherStartsRecordsAndStopsTheClass() throws Exception {
        join(StandInServer.ROOM, 0);
        Party student = party(StandInServer.ROOM, 1, "student");
        List<String> heard = new CopyOnWriteArrayList<>();
        student.socket.on("publish_stream", a -> heard.add("publish_stream"));
        student.socket.on("end_stream", a -> heard.add("end_stream"));
        client.setOnClassStatusListener(new CCAtlasClient.OnClassStatusListener() {
            public void onStart() {
                heard.add("onStart");
            }

            public void onStop() {
                heard.add("onStop");
            }
        });
        Reply<CCStartBean> status = new Reply<>();
        client.getLiveStatus(status);
        assertFalse(status.await().value.getStart());

        // the room's publish_stream reaches the SDK's socket before its answer, which waits on the main looper
        Reply<Void> start = new Reply<>();
        client.startLive(1, start);
        assertTrue(waitFor(() -> heard.contains("publish_stream") && heard.contains("onStart"), false));
        assertEquals(0, start.await().code);
        status = new Reply<>();
        client.getLiveStatus(status);
        assertTrue(status.await().value.getStart());
        // The live id that the status reports must match the one kept in the interact bean.
        assertEquals(client.getInteractBean().getLiveId(), status.value.getLiveId());
        // recorded on demand (manual_record): start, pause, resume, end
        assertEquals(0, call(client::recordStart).code);
        assertEquals(0, call(client::recordPause).code);
        // Recorder status reads 2 right after the pause answers and 1 right after the resume
        // answers.
        assertEquals(2, client.getRecorderStatus());
        assertEquals(0, call(client::recordResume).code);
        assertEquals(1, client.getRecorderStatus());
        assertEquals(0, call(client::recordEnd).code);

        Reply<Void> stop = new Reply<>();
        client.stopLive(stop);
        assertTrue(waitFor(() -> heard.contains("end_stream") && heard.contains("onStop"), false));
        stop.await();
        // idle runs pending main-looper work before the stop code is checked.
        idle();
        assertEquals("success only: no CDN push to remove in a conference room", 0, stop.code);
        student.socket.close();
    }

    @Test
    public void aClassStartedWithoutRecordingCannotBeRecorded() {
        join(StandInServer.ROOM, 0);
        assertEquals(0, call(r -> client.startLive(0, r)).code);
        // A class started with 0 instead of 1 refuses recordStart with 260, and stopLive still
        // answers 0.
        assertEquals(260, call(client::recordStart).code);
        assertEquals(0, call(client::stopLive).code);
    }

    @Test
    public void recordingFailsWhenItsLiveLookupIsRefused() {
        join(StandInServer.ROOM, 0);  // before class: no live id, so each call looks it up first
        // Changing the room id in the bean makes the lookup ask about a room the server lacks, so
        // all three calls fail with 260.
        client.getInteractBean().getRoom().setRoomId("R0");  // a room the server does not know
        assertEquals(260, call(client::recordStart).code);
        assertEquals(260, call(client::recordPause).code);
        assertEquals(260, call(client::recordEnd).code);
    }

    @Test
    public void recordingFailsWhenItsLiveLookupCannotReachTheServer() {
        join(StandInServer.ROOM, 0);
        client.put("severUrl", "http://127.0.0.1:9/");  // nothing listens there
        // setServiceDomain follows put so that the new URL is used; the three calls then fail with
        // the same 260 as a refused lookup.
        client.setServiceDomain();
        assertEquals(260, call(client::recordStart).code);
        assertEquals(260, call(client::recordPause).code);
        assertEquals(260, call(client::recordEnd).code);
    }
}
