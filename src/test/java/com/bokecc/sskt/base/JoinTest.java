package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCInteractBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class JoinTest extends ClassRoom {

    @Test
    public void presenterLogsInJoinsTheRoomItsSocketAndMqtt() throws Exception {
        // login answers the session id that the join below takes.
        String sessionId = login(StandInServer.ROOM, 0).value;
        assertNotNull(sessionId);
        Reply<CCInteractBean> joined = new Reply<>();
        client.join(sessionId, StandInServer.ACCOUNT, "", joined);
        CCInteractBean bean = joined.await().value;
        assertNotNull(joined.msg, bean);
        assertEquals("presenter", bean.getUserRole());
        assertEquals(StandInServer.ROOM, client.getRoomId());
        assertEquals("Room 1", client.getRoom().getRoomName());
        assertEquals(0, client.getRole());
        assertFalse(client.isRoomLive());
        // room_context over the socket names this user
        assertTrue(waitFor(() -> client.getUserList() != null && client.getUserList().size() == 1));
        assertEquals(bean.getUserId(), client.getUserList().get(0).getUserId());
        // the joined bean, its interlude audio included, passes through Java serialization
        bean.setAudio(new JSONObject("{\"id\":\"a1\"}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bean);
        CCInteractBean copy = (CCInteractBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("a1", copy.getAudio().getString("id"));
        assertEquals(bean.getUserId(), copy.getUserId());
        // MQTT (connected in the background): a user sync published comes back through the room's topic
        final long[] sync = {0};
        client.setUserSyncMessageListener(t -> sync[0] = t);
        // The publish is repeated on each poll because MQTT may still be connecting, and a message
        // sent too early is not heard.
        assertTrue(waitFor(() -> {
            client.dealUserSync(5);
            return sync[0] == 5;
        }));
        // the conference is joined again with a fresh token from the server, naming the room
        Reply<String> token = new Reply<>();
        client.getToken(token);
        // The token is Base64 of JSON text; decoding it and finding the room field shows that the
        // server named R1.
        assertTrue(new String(Base64.getDecoder().decode(token.await().value)).contains("\"room\":\"R1\""));
    }

    @Test
    public void loginToAnUnknownRoomFails() {
        Reply<String> reply = new Reply<>();
        client.login("nowhere", StandInServer.ACCOUNT, 1, "x", "", reply);
        // The failure comes back through the reply as 260 with no value, not as an exception.
        assertEquals(260, reply.await().code);
        assertNull(reply.value);
    }

    @Test
    public void joinWithAWrongSessionFails() {
        Reply<CCInteractBean> reply = new Reply<>();
        client.join("wrong", StandInServer.ACCOUNT, "", reply);
        assertEquals(260, reply.await().code);
        assertNull(reply.value);
    }

    @Test(expected = NullPointerException.class)
    public void loginWithoutRoomIdThrows() {
        // A null room id throws at once instead of failing through the reply.
        client.login(null, StandInServer.ACCOUNT, 1, "x", "", new Reply<String>());
    }
}
