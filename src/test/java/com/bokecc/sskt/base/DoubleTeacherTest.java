/*
 * Checks the double-teacher switch from the client's side. A lecturer publishes in the plain room,
 * and the client joins the double-teacher room as role 1. The server's switch_off and switch_on
 * router events then flip the listener's state and withdraw or re-offer the remote streams. The
 * lists are copy-on-write because listener callbacks add to them while waitFor polls them. The two
 * subscribe calls check which conference answers in each switch state.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import standin.server.StandInServer;

public class DoubleTeacherTest extends ClassRoom {

    @Test
    public void switchEventsReachTheListenersAndSubscriptionsGoThroughTheTechRoom() throws Exception {
        // Each switch event appends its state, so the list keeps the order that is asserted at the
        // end.
        final List<Boolean> states = new CopyOnWriteArrayList<>();
        final List<SubscribeRemoteStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();
        client.setDoubleTeacherListener(states::add);
        hearStreams(added, removed);
        // the main teacher publishes in the tech room (R1) of the double-teacher room (R3)
        Publisher lecturer = publisher(StandInServer.ROOM, "Lecturer", "8");
        join(StandInServer.DOUBLE_TEACHER_ROOM, 1);
        // Joining the double-teacher room reports the switch as on at once, before any router
        // event is sent.
        assertEquals(Collections.singletonList(true), states);
        client.setSubscribeRemoteStreams();
        // a template 8 stream is offered twice: as the talker and as the main lecturer
        assertTrue(waitFor(() -> added.size() == 2));
        server.router(StandInServer.DOUBLE_TEACHER_ROOM, "switch_off", Collections.emptyMap());
        assertTrue(waitFor(() -> states.size() == 2 && removed.size() == 2));
        // switched off, the room's own conference is asked, which does not hold the stream
        Reply<CCStream> refused = new Reply<>();
        // The stream withdrawn on switch_off is still tried, and the call must come back with 257
        // rather than succeed.
        client.SubscribeStream(removed.get(0).getRemoteStream(), refused);
        assertEquals(257, refused.await().code);
        server.router(StandInServer.DOUBLE_TEACHER_ROOM, "switch_on", Collections.emptyMap());
        // switch_on offers both entries again, so added grows from 2 to 4 and states gains its
        // third entry.
        assertTrue(waitFor(() -> states.size() == 3 && added.size() == 4));
        assertEquals(Arrays.asList(true, false, true), states);
        // the stream lives in the tech room's conference only: the second client subscribes to it
        CCStream stream = added.get(0).getRemoteStream();
        Reply<CCStream> subscribed = new Reply<>();
        client.SubscribeStream(stream, subscribed);
        assertEquals(0, subscribed.await().code);
        lecturer.conference.leave();
    }
}
