/*
 * Checks the room's MQTT topic from the client's side. Doc sync and interlude media come back to
 * their listeners. A second join after changeDomainRelease does not double deliveries. A publish
 * after release reports false. The connection is made in the background after join, so each test
 * first polls with a publish until something is heard.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.mqtt.MqttManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class MqttSyncTest extends ClassRoom {

    @Test
    public void docSyncAndInterludeMediaComeThroughTheRoomsTopic() throws Exception {
        join(StandInServer.ROOM, 0);
        final String[] doc = {null};
        final JSONObject[] media = {null};
        client.setDocSyncMessageListener(message -> doc[0] = message);
        client.setOnInterludeMediaListener(data -> media[0] = data);
        // MQTT connects in the background: publish until the first message comes back
        assertTrue(waitFor(() -> {
            client.dealDocSync("u7", "{\"page\":2}", 9);
            return doc[0] != null;
        }));
        JSONObject sync = new JSONObject(doc[0]);
        // The doc sync comes back as JSON, with the sender under userid, the page data as a string
        // and the timestamp as a number.
        assertEquals("u7", sync.getString("userid"));
        assertEquals("{\"page\":2}", sync.getString("pageData"));
        assertEquals(9, sync.getLong("timestamp"));

        // the console's interlude message on the room's topic
        MqttManager.getInstance().publish(StandInServer.ROOM, "{\"type\":\"avMedia\",\"action\":\"avMedia\",\"data\":"
                + "{\"id\":\"12\",\"type\":\"videoMedia\",\"handler\":\"init\",\"msg\":{\"src\":\"http://127.0.0.1/v.mp4\"}}}");
        assertTrue(waitFor(() -> media[0] != null));
        // The data id reaches the listener as timeId, while handler and msg pass through as sent.
        assertEquals("12", media[0].getString("timeId"));
        assertEquals("init", media[0].getString("handler"));
        assertEquals("http://127.0.0.1/v.mp4", media[0].getJSONObject("msg").getString("src"));
    }

    @Test
    public void afterADomainChangeAndAnotherJoinEachMessageComesOnce() {
        join(StandInServer.ROOM, 0);
        client.changeDomainRelease();  // keeps the MQTT connection
        join(StandInServer.ROOM, 0);
        List<Long> heard = new CopyOnWriteArrayList<>();
        client.setUserSyncMessageListener(heard::add);
        assertTrue(waitFor(() -> {
            client.dealUserSync(1);
            return !heard.isEmpty();
        }));
        client.dealUserSync(2);
        client.dealUserSync(3);
        assertTrue(waitFor(() -> heard.contains(3L)));
        // Each message after the first must be heard exactly once; a duplicate delivery after the
        // repeated join would show 2 twice.
        assertEquals(1, Collections.frequency(heard, 2L));
    }

    @Test
    public void aPublishOnAClosedConnectionIsReportedUnsent() {
        join(StandInServer.ROOM, 0);
        MqttManager mqtt = MqttManager.getInstance();
        String sync = "{\"type\":\"list_sync\",\"data\":{\"userid\":\"u7\",\"timestamp\":1}}";
        assertTrue(waitFor(() -> mqtt.publish(StandInServer.ROOM, sync)));  // once connected in the background
        mqtt.release();
        // After release, the same publish that succeeded before returns false.
        assertFalse(mqtt.publish(StandInServer.ROOM, sync));
    }
}
