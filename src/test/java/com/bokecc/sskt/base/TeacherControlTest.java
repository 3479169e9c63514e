package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCCustomBean;
import com.bokecc.sskt.base.callback.OnChatManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class TeacherControlTest extends ClassRoom {

    /** Records what a party hears of an event, as JSON text. */
    static List<String> hear(Party p, String event) {
        List<String> heard = new CopyOnWriteArrayList<>();
        p.socket.on(event, a -> heard.add(String.valueOf(a[0])));
        return heard;
    }

    static boolean inRoom(CCAtlasClient client, int users) {
        return waitFor(() -> client.getUserList() != null && client.getUserList().size() == users);
    }

    @Test
    public void teacherSwitchesAStudentsMediaChatAndRights() throws Exception {
        join(StandInServer.ROOM, 0);
        Party student = party(StandInServer.ROOM, 1, "student");
        assertTrue(inRoom(client, 2));
        List<String> settings = hear(student, "switch_user_settings");
        List<String> seen = new CopyOnWriteArrayList<>();
        client.setOnMediaListener(new CCAtlasClient.OnMediaListener() {
            public void onAudio(String userId, boolean allow, boolean isSelf) {
                seen.add("audio " + userId + " " + allow);
            }

            public void onVideo(String userId, boolean allow, boolean isSelf) {
                seen.add("video " + userId + " " + allow);
            }
        });
        client.setOnOperationDocListener(new CCAtlasClient.OnOperationDocListener() {
            public void onAuth(String userId, boolean auth) {
                seen.add("draw " + userId + " " + auth);
            }

            public void onSetTeacherStatus(String userId, boolean isTeacher) {
                seen.add("assistant " + userId + " " + isTeacher);
            }
        });
        client.setOnChatListener(new OnChatManagerListener() {
            public void onChatMessage(String value) {
            }

            public void onChatImage(String url) {
            }

            public void onGagOne(String targetId, boolean state) {
                seen.add("chat " + targetId + " " + state);
            }

            public void onGag(boolean state) {
            }
        });
        String id = student.userId;
        assertTrue(client.toggleVideo(false, id));
        assertTrue(client.toggleAudio(false, id));
        assertTrue(client.AuthTeacherToTalker(true, id));
        assertTrue(client.switchAuthUserDraw(true, id));
        assertTrue(client.gagOne(true, id));
        assertTrue(waitFor(() -> seen.size() == 5 && settings.size() == 5));
        assertEquals("[video " + id + " false, audio " + id + " false, assistant " + id + " true, draw " + id
                + " true, chat " + id + " false]", seen.toString());
        JSONObject last = new JSONObject(settings.get(4)).getJSONObject("settings");
        assertFalse(last.getBoolean("allow_chat") || last.getBoolean("allow_video") || last.getBoolean("allow_audio"));
        assertTrue(last.getBoolean("allow_draw") && last.getBoolean("allow_assistant"));
        assertTrue(client.isAuditorGag(id));
        student.socket.close();
    }

    @Test
    public void kickOutReachesOnlyTheTarget() throws Exception {
        join(StandInServer.ROOM, 0);
        Party target = party(StandInServer.ROOM, 1, "target"), other = party(StandInServer.ROOM, 1, "other");
        assertTrue(inRoom(client, 3));
        List<String> targetKicked = hear(target, "kick_out"), otherKicked = hear(other, "kick_out");
        client.kickOut(target.userId);
        assertTrue(waitFor(() -> !targetKicked.isEmpty()));
        assertTrue(inRoom(client, 2));
        assertTrue(otherKicked.isEmpty());
        other.socket.close();
    }

    @Test
    public void aKickedStudentsAppHearsTheServerDropItsSocket() throws Exception {
        String me = join(StandInServer.ROOM, 1).getUserId();
        List<Integer> disconnects = new CopyOnWriteArrayList<>();
        client.setOnServerListener(new CCAtlasClient.OnServerListener() {
            public void onDisconnect(int code) { disconnects.add(code); }
            public void onConnect() { }
            public void onReconnect() { }
            public void onReconnecting() { }
        });
        Party teacher = party(StandInServer.ROOM, 0, "teacher");
        teacher.socket.emit("kick_out", new JSONObject().put("userId", me).toString());
        assertTrue(waitFor(() -> disconnects.contains(3)));
        teacher.socket.close();
    }

    @Test
    public void talkerAudioAndCustomStatusGoThroughTheServer() throws Exception {
        String me = join(StandInServer.ROOM, 0).getUserId();
        Party student = party(StandInServer.ROOM, 1, "student");
        List<String> roomSettings = hear(student, "switch_settings");
        client.setTalkerAudio(0);
        assertTrue(waitFor(() -> !roomSettings.isEmpty()));
        JSONObject changed = new JSONObject(roomSettings.get(0));
        assertEquals("talker_audio", changed.getJSONArray("changed").getString(0));
        assertEquals(0, changed.getJSONObject("settings").getInt("talker_audio"));

        List<CCCustomBean> custom = new CopyOnWriteArrayList<>();
        client.setUpdateCustomStatus(custom::add);
        Reply<String> reply = new Reply<>();
        client.updateCustomStatus(2, reply);
        assertEquals(0, reply.await().code);
        assertTrue(waitFor(() -> !custom.isEmpty()));
        assertEquals(me, custom.get(0).getUserId());
        assertEquals(2, custom.get(0).getCustom());
        student.socket.close();
    }
}
