/*
 * Covers the client's session from start to end: choosing the service domain by area, dispatching
 * regions, reading a room description, leaving and releasing, how the socket reacts to a bad
 * address and to reconnects, and re-running an HTTP call. Some checks reach private parts of the
 * socket manager by reflection, its init method and its mSocket field, so socket events can be fed
 * straight in. Others count running threads, as the MQTT connections are seen only that way.
 * Watcher parties read room_context messages to see a user drop out of the room.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCCityBean;
import com.bokecc.sskt.base.bean.CCCityListSet;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.socket.SocketManager;
import com.bokecc.sskt.base.util.CCStartBean;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.socket.client.Socket;

import standin.server.StandInServer;

/** Service domain and region, and leaving and releasing. */
public class SessionTest extends ClassRoom {

    @Test
    public void serviceDomainRegionDispatchAndRoomDescription() throws Exception {
        // The abroad area's domain: changeServerDomain with that area, and a join on an account
        // flagged abroad, must both set getDomainUrl to it.
        String asia = "https://api.asia-cloud.example/";  // the abroad area's domain, served on 127.0.0.1:443
        Reply<Void> changed = new Reply<>();
        client.changeServerDomain(null, null, StandInServer.ACCOUNT, changed);
        assertEquals(0, changed.await().code);
        assertEquals(server.apiBase(), client.getDomainUrl());  // a domestic account keeps the saved address
        Reply<Void> nowhere = new Reply<>();
        // An unknown area leaves the address unchanged too; the reply code is not checked.
        client.changeServerDomain(null, "NOWHERE", "B1", nowhere);
        nowhere.await();
        assertEquals(server.apiBase(), client.getDomainUrl());
        Reply<Void> region = new Reply<>();
        client.changeServerDomain(null, StandInServer.ABROAD_AREA, "B1", region);
        region.await();
        assertEquals(asia, client.getDomainUrl());

        pointSdkAtServer();
        server.setAbroad(StandInServer.ACCOUNT, true);
        join(StandInServer.ROOM, 0);  // login (region code null) and join go on through the abroad area
        assertEquals(asia, client.getDomainUrl());
        // The abroad flag is cleared right after the join so later calls and tests see a domestic
        // account.
        server.setAbroad(StandInServer.ACCOUNT, false);
        Reply<CCCityBean> city = new Reply<>();
        client.dispatch(StandInServer.ACCOUNT, city);
        // The dispatch answer lists domains under data, and entry 1 is the abroad one.
        assertEquals("api.asia-cloud.example", new JSONObject(city.await().value.getBaseJson()).getJSONArray("data")
                .getJSONObject(1).getString("domain"));
        Reply<CCCityListSet> regions = new Reply<>();
        client.dispatchDelay(regions);  // pings each domain; without a ping command the time stays empty
        assertEquals(StandInServer.AREA, regions.await().value.getareacode());
        // The second region in the delay list is the asia one.
        assertEquals("asia", regions.value.getLiveListSet().get(1).getdataloc());
        Reply<String> desc = new Reply<>();
        client.getRoomMsg(StandInServer.ROOM, desc);
        assertEquals("Room 1", new JSONObject(desc.await().value).getString("name"));
        Reply<String> unknown = new Reply<>();
        client.getRoomMsg("nowhere", unknown);
        // An unknown room id is answered with 260.
        assertEquals(260, unknown.await().code);
    }

    @Test
    public void leavingAStartedClassBreaksItsStreamsAndClosesEverything() throws Exception {
        String me = join(StandInServer.ROOM, 0).getUserId();
        Reply<Void> started = new Reply<>();
        client.startLive(1, started);
        started.await();
        client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
        Reply<Void> published = new Reply<>();
        client.publish(false, published);
        assertEquals(0, published.await().code);
        String stream = client.getLocalStreamId();
        Party watcher = party(StandInServer.ROOM, 1, "watcher");
        String[] context = {null};
        watcher.socket.on("room_context", a -> context[0] = a[0].toString());
        // The MQTT connection threads running before leave; leaving must lower the count.
        int mqtt = mqttConnections();

        Reply<Void> left = new Reply<>();
        client.leave(left);
        assertEquals(0, left.await().code);
        // the break call: the server dropped the teacher's stream
        assertEquals("FAIL", post("api/atlas/stream/subscribe", "roomid=R1&streamid=" + stream).getString("result"));
        assertTrue(waitFor(() -> context[0] != null && !context[0].contains("\"" + me + "\"")));  // socket closed
        assertTrue(waitFor(() -> mqttConnections() < mqtt));  // MQTT closed
        // A separate conference client joins R1 with a token that is the room JSON in Base64, to
        // check from outside that the teacher's stream is no longer there.
        ConferenceClient conference = new ConferenceClient(ConferenceClientConfiguration.builder().build());
        conference.join(Base64.getEncoder().encodeToString("{\"room\":\"R1\"}".getBytes()), null);
        assertTrue(waitFor(() -> conference.info() != null));
        assertTrue(conference.info().getRemoteStreams().stream().noneMatch(r -> r.id().equals(stream)));  // left
        conference.leave();
        watcher.socket.disconnect();
        post("api/live/stop", "roomid=R1");
    }

    @Test
    public void releasesCancelAndLogOut() throws Exception {
        join(StandInServer.ROOM, 4);
        Reply<CCStartBean> pending = new Reply<>();
        // The request is left pending on purpose; cancelAllRequest must end it with msg Canceled
        // and no value.
        client.getLiveStatus(pending);
        client.cancelAllRequest();
        assertEquals("Canceled", pending.await().msg);
        assertNull(pending.value);

        Party watcher = party(StandInServer.ROOM, 1, "watcher");
        String[] context = {null};
        watcher.socket.on("room_context", a -> context[0] = a[0].toString());
        String first = client.getInteractBean().getUserId();
        // changeDomainRelease takes the user out of the room, so the watcher's next room_context
        // no longer holds its id.
        client.changeDomainRelease();
        assertTrue(waitFor(() -> context[0] != null && !context[0].contains("\"" + first + "\"")));
        String second = join(StandInServer.ROOM, 4).getUserId();
        // Cleared so that the wait below sees only a context sent after disconnectSocket.
        context[0] = null;
        client.disconnectSocket();
        assertTrue(waitFor(() -> context[0] != null && !context[0].contains("\"" + second + "\"")));
        // disconnectSocket also clears the interact bean.
        assertNull(client.getInteractBean());
        watcher.socket.disconnect();

        // A session is joined, logged out and then released; joining with it again fails with 260,
        // yet a fresh login and join still work.
        String session = login(StandInServer.ROOM, 4).value;
        Reply<CCInteractBean> joined = new Reply<>();
        client.join(session, StandInServer.ACCOUNT, "", joined);
        joined.await();
        Reply<Object> out = new Reply<>();
        client.logOut(out);
        assertEquals(0, out.await().code);
        client.releaseAll();
        Reply<CCInteractBean> again = new Reply<>();
        client.join(session, StandInServer.ACCOUNT, "", again);
        assertEquals(260, again.await().code);  // the session ended
        assertFalse(join(StandInServer.ROOM, 4).getUserId().isEmpty());  // the released client joins again
    }

    /** What the app's server listener hears: "disconnect 3", "reconnecting", "reconnect". */
    private List<String> hearServer() {
        List<String> heard = new CopyOnWriteArrayList<>();
        // onConnect records nothing, so only drops and recoveries are kept, in arrival order.
        client.setOnServerListener(new CCAtlasClient.OnServerListener() {
            public void onDisconnect(int code) { heard.add("disconnect " + code); }
            public void onConnect() { }
            public void onReconnect() { heard.add("reconnect"); }
            public void onReconnecting() { heard.add("reconnecting"); }
        });
        return heard;
    }

    @Test
    public void aSocketAddressThatIsNoUriIsReportedAsADisconnect() throws Exception {
        join(StandInServer.ROOM, 0);
        List<String> heard = hearServer();
        // init is private, so reflection calls it with an address holding a space, which is no
        // valid URI; the listener must hear disconnect 3.
        Method init = SocketManager.class.getDeclaredMethod("init", String.class);
        init.setAccessible(true);
        init.invoke(client, "http://127.0.0.1:" + server.socketPort() + "/R 1");
        assertTrue(waitFor(() -> heard.contains("disconnect 3")));
    }

    @Test
    public void aConnectErrorAfterFiveRecoveredDropsIsNotGivingUp() throws Exception {
        join(StandInServer.ROOM, 0);
        List<String> heard = hearServer();
        Field field = SocketManager.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        Socket socket = (Socket) field.get(client);
        for (int i = 1; i <= 5; i++) {  // five drops each recovered at the first attempt, as the manager tells its sockets
            socket.emit(Socket.EVENT_RECONNECTING, 1);
            socket.emit(Socket.EVENT_RECONNECT, 1);
        }
        socket.emit(Socket.EVENT_CONNECT_ERROR, new Exception("timeout"));  // then one attempt of a sixth fails
        socket.emit(Socket.EVENT_RECONNECTING, 2);
        // Six reconnecting reports: five from the loop and one from the attempt after the error,
        // with no disconnect 3 among them.
        assertTrue(waitFor(() -> Collections.frequency(heard, "reconnecting") == 6));
        assertFalse(heard.contains("disconnect 3"));
    }

    @Test
    public void aCallRunsAgainThroughItsCloneQueuedOrAtOnce() throws Exception {
        // A call to api/live/stat built without the client; enqueued, cloned and enqueued, then
        // cloned and run synchronously, every answer must hold result OK.
        EasyCall call = new EasyOKHttp.Builder().baseUrl(server.apiBase()).build().createCall("api/live/stat",
                new EasyOptions.OKHttpOptionsBuilder().params(Collections.singletonMap("roomid", StandInServer.ROOM)).build());
        List<String> answers = new CopyOnWriteArrayList<>();
        EasyCallback callback = new EasyCallback() {
            public void onResponse(EasyCall c, EasyResponse response) { answers.add(response.string()); }
            public void onFailure(EasyCall c, Throwable t) { answers.add(String.valueOf(t)); }
        };
        call.enqueue(callback);
        assertTrue(waitFor(() -> answers.size() == 1));
        // Each rerun goes through clone() of the call that already ran.
        call.clone().enqueue(callback);  // a retry
        assertTrue(waitFor(() -> answers.size() == 2));
        answers.add(call.clone().execute().body().string());
        for (String answer : answers) {
            assertEquals("OK", new JSONObject(answer).getString("result"));
        }
    }

    /**
     * Counts threads named standin-mqtt-conn; the leave test reads a drop in this count as the
     * MQTT connection closing.
     */
    private static int mqttConnections() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.getName().equals("standin-mqtt-conn") ? 1 : 0;
        }
        return n;
    }
}
