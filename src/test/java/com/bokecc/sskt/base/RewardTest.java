/*
 * Checks cups sent by the teacher and flowers sent by a student, which go out over the router
 * socket event and succeed only while the class is live. The teacher test follows per-user cup and
 * flower counts through a new user joining, the teacher leaving and coming back without counts,
 * and getRewardHistory, which brings the counts back and is refused once the class stops. The
 * student test starts and stops the live by posting to the API as the teacher, because the client
 * itself joins as role 1.
 */
package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.TeacherControlTest.hear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.doc.RoomDocs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class RewardTest extends ClassRoom {
    private static final String ROOM = StandInServer.ROOM;

    /**
     * Searches the client's current user list by id; the AssertionError fails the test with the
     * missing id in its message.
     */
    private CCUser user(String id) {
        for (CCUser u : client.getUserList()) {
            if (u.getUserId().equals(id)) {
                return u;
            }
        }
        throw new AssertionError("not online: " + id);
    }

    @Test
    public void teacherGivesACupGetsAFlowerAndReadsTheTotals() throws Exception {
        String me = join(ROOM, 0).getUserId();
        Party student = party(ROOM, 1, "student");
        // The client must list both users before a cup can be addressed to the student.
        assertTrue(TeacherControlTest.inRoom(client, 2));
        List<String> heard = hear(student, "router");
        List<SendReward> cups = new CopyOnWriteArrayList<>(), flowers = new CopyOnWriteArrayList<>();
        client.setOnSendCupListener(cups::add);
        client.setOnSendFlowerListener(flowers::add);
        assertFalse("no cups while the class is off", client.ccSendCupData(student.userId, "student"));
        Reply<Void> live = new Reply<>();
        client.startLive(0, live);
        assertEquals(0, live.await().code);

        assertTrue(client.ccSendCupData(student.userId, "student"));
        // The cup reaches the student's socket, and the teacher's own cup listener fires as well.
        assertTrue(waitFor(() -> !heard.isEmpty() && !cups.isEmpty()));
        assertEquals("cup", new JSONObject(heard.get(0)).getString("action"));
        assertEquals(student.userId, cups.get(0).getUserId());
        // the student's SDK sends a flower (ccSendFlowerData) to the teacher
        student.socket.emit("router", new JSONObject().put("type", "reward").put("action", "flower")
                .put("data", new JSONObject().put("id", "x").put("uid", me).put("uname", "role0")
                        .put("sender", student.userId)).toString());
        assertTrue(waitFor(() -> !flowers.isEmpty()));
        // The flower's pusher is the student who sent it.
        assertEquals(student.userId, flowers.get(0).getPusherId());

        // someone joins: room_context brings the users afresh, and their counts carry over
        Party late = party(ROOM, 1, "late");
        assertTrue(TeacherControlTest.inRoom(client, 3));
        assertEquals(1, user(student.userId).getCupIndex());
        assertEquals(1, user(me).getFlowerIndex());
        // the teacher comes back without counts; the history restores them
        client.leave(null);
        idle();
        join(ROOM, 0);
        assertTrue(TeacherControlTest.inRoom(client, 3));
        // Right after rejoining, the student's cup count is 0 until the history is read.
        assertEquals(0, user(student.userId).getCupIndex());
        Reply<RoomDocs> history = new Reply<>();
        client.getRewardHistory(history);
        assertEquals(0, history.await().code);
        assertEquals(1, user(student.userId).getCupIndex());
        Reply<Void> stop = new Reply<>();
        client.stopLive(stop);
        stop.await();
        history = new Reply<>();
        client.getRewardHistory(history);
        assertEquals("no history once the class is off", 262, history.await().code);
        student.socket.close();
        late.socket.close();
    }

    @Test
    public void studentSendsAFlowerOnlyWhileTheClassIsOn() throws Exception {
        join(ROOM, 1);
        Party teacher = party(ROOM, 0, "teacher");
        assertTrue(TeacherControlTest.inRoom(client, 2));
        List<String> heard = hear(teacher, "router");
        assertFalse(client.ccSendFlowerData());
        // The client is role 1, so the live is started through the API as the teacher; isRoomLive
        // must turn true before a flower can go.
        post("api/live/start", "roomid=" + ROOM + "&userid=" + teacher.userId + "&isrecord=0");
        assertTrue(waitFor(client::isRoomLive));
        assertTrue(client.ccSendFlowerData());
        assertTrue(waitFor(() -> !heard.isEmpty()));
        JSONObject flower = new JSONObject(heard.get(0));
        assertEquals("flower", flower.getString("action"));
        // The flower is addressed to the teacher's id.
        assertEquals(teacher.userId, flower.getJSONObject("data").getString("uid"));
        // Stopped the same way so that the room is off for later tests.
        post("api/live/stop", "roomid=" + ROOM + "&userid=" + teacher.userId);
        teacher.socket.close();
    }
}
