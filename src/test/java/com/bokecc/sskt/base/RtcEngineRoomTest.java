/*
 * Runs the client in the RTC room with isBarLeyClass set before each test and cleared after it, so
 * streams arrive as CCStream entries. Other users are separate RtcEngine instances in the room's
 * channel that log joins as positive uids and departures as negative ones, which lets a test see
 * this client step down and come back. One test publishes as presenter and follows another
 * engine's stream from added to subscribed to removed; the other puts a broadcaster in a live
 * class before a talker joins.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

public class RtcEngineRoomTest extends ClassRoom {
    /**
     * Filled by engine callbacks from other threads, hence copy-on-write; JUnit creates a new test
     * object for each test, so every test starts with empty lists.
     */
    private final List<CCStream> added = new CopyOnWriteArrayList<>(), removed = new CopyOnWriteArrayList<>();

    @Before
    public void hearStreams() {
        client.isBarLeyClass(true);
        hearBarLeyStreams(added, removed);
    }

    @After
    public void stopHearing() {
        client.isBarLeyClass(false);
    }

    /** Another user's engine in the room's channel, as a broadcaster; it notes who comes (+uid) and goes (-uid). */
    private static RtcEngine engineIn(String channel, int uid, List<Integer> heard) {
        // Only join and offline events are handled, and each uid is logged with its sign.
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "standin-rtc", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) {
                heard.add(uid);
            }

            public void onUserOffline(int uid, int reason) {
                heard.add(-uid);
            }
        });
        engine.joinChannel(null, channel, null, uid);
        return engine;
    }

    @Test
    public void presenterPublishesThroughTheEngineAndSeesOthersComeAndGo() throws Exception {
        CCInteractBean me = join(StandInServer.RTC_ROOM, 0);
        // A worker thread must exist after joining and before any publish.
        assertNotNull(client.getWorkerThread());
        Reply<Void> started = new Reply<>(), published = new Reply<>();
        client.startLive(0, started);
        assertEquals(0, started.await().code);
        client.attachLocalCameraStram(null);
        client.publish(true, published);
        assertEquals(0, published.await().code);
        // the engine joined the room's channel with this user's uid
        assertTrue(waitFor(() -> client.getLocalUid() == me.getAid()));
        client.publishUrl();
        List<Integer> heard = new CopyOnWriteArrayList<>();
        // The other engine's uid comes back as the added stream's getUserInfo.
        RtcEngine other = engineIn(StandInServer.RTC_ROOM, 1999999999, heard);
        assertTrue(waitFor(() -> added.size() == 1));
        CCStream stream = added.get(0);
        assertEquals(1999999999, stream.getUserInfo());
        Reply<CCStream> subscribed = new Reply<>();
        client.SubscribeStream(stream, subscribed);
        assertNotNull(subscribed.await().value.getSurfaceView());
        client.setSubRender(client.getSurfaceView(), stream.getUserInfo());
        // stepping down makes this user an audience member; switching on makes it a broadcaster again
        Reply<Void> steppedDown = new Reply<>();
        // Stepping down shows at the other engine as this uid going offline, logged as its
        // negative aid.
        client.switchSpeakUnpublish(steppedDown);
        assertEquals(0, steppedDown.await().code);
        assertTrue(waitFor(() -> heard.contains(-me.getAid())));
        Reply<Void> switchedOn = new Reply<>();
        client.switchOnPublish(switchedOn);
        assertEquals(0, switchedOn.await().code);
        // The engine's first join already logged the positive aid, so a positive entry must come
        // after the negative one to prove the return.
        assertTrue(waitFor(() -> heard.lastIndexOf(me.getAid()) > heard.indexOf(-me.getAid())));
        other.leaveChannel();
        // Leaving the channel removes exactly that uid's stream and empties mAllRemoteStreams.
        assertTrue(waitFor(() -> removed.size() == 1 && removed.get(0).getUserInfo() == 1999999999));
        assertTrue("the stream left with its user", client.mAllRemoteStreams.isEmpty());
        client.removePublishUrl();
        Reply<Void> unpublished = new Reply<>();
        client.unpublish(unpublished);
        assertEquals(0, unpublished.await().code);
    }

    @Test
    public void talkerJoiningALiveClassJoinsTheChannelAndHearsTheBroadcaster() throws Exception {
        // The live is started through the API and the broadcaster is in the channel before the
        // talker joins; finally removes both even if the wait fails.
        post("api/live/start", "roomid=" + StandInServer.RTC_ROOM + "&isrecord=0");
        RtcEngine teacher = engineIn(StandInServer.RTC_ROOM, 1888888888, new CopyOnWriteArrayList<>());
        try {
            join(StandInServer.RTC_ROOM, 1);
            assertTrue(waitFor(() -> added.size() == 1 && added.get(0).getUserInfo() == 1888888888));
        } finally {
            teacher.leaveChannel();
            post("api/live/stop", "roomid=" + StandInServer.RTC_ROOM);
        }
    }
}
