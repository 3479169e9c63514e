/*
 * Covers raising a hand and moving the speaker between teacher and assistant. Each change is
 * watched from a raw teacher or assistant socket and from the SDK's own bar-ley listener and user
 * list. barLey turns the two callbacks of interest into strings in a shared list so waitFor can
 * poll for them, and leaves the rest empty. status reads a user's lianmai status from the client's
 * current user list, and every speak-switch assertion waits on that value.
 */
package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.TeacherControlTest.hear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.UserSettingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class HandUpTest extends ClassRoom {

    /** A bar-ley listener that notes hand-ups and mic-queue updates. */
    static CCAtlasClient.OnBarLeyListener barLey(List<String> seen) {
        return new CCAtlasClient.OnBarLeyListener() {
            public void onRoomContext(String roomContext) {
            }

            public void onQueueMai(String queue) {
                seen.add("queue");
            }

            public void onUpdate(int count) {
            }

            public void onHandup(String userId, boolean handup) {
                seen.add("hand " + userId + " " + handup);
            }

            public void onKickOut(String userId) {
            }

            public void onAllowKickOut() {
            }

            public void switchSetting(UserSettingResult userSettingResult) {
            }
        };
    }

    /**
     * Scans the client's user list for userId and returns its lianmai status. It returns -1 while
     * the user is absent, a value no wait here expects, so the waited condition stays false until
     * the user appears.
     */
    private int status(String userId) {
        for (CCUser user : client.getUserList()) {
            if (user.getUserId().equals(userId)) {
                return user.getLianmaiStatus();
            }
        }
        return -1;
    }

    @Test
    public void studentsHandUpAndTeacherDownReachTheTeacher() throws Exception {
        String me = join(StandInServer.ROOM, 1).getUserId();
        Party teacher = party(StandInServer.ROOM, 0, "teacher");
        // Both lists are filled from the teacher party's socket as those events arrive; hear is
        // shared from TeacherControlTest.
        List<String> hands = hear(teacher, "switch_user_settings"), down = hear(teacher, "warn_teacher_selfdown");
        List<String> seen = new CopyOnWriteArrayList<>();
        client.setOnBarLeyListener(barLey(seen));
        client.handup(true, me);
        // Both sides must see the hand-up: the teacher's socket gets the settings change, and this
        // client's listener gets its own hand-up for its user id.
        assertTrue(waitFor(() -> !hands.isEmpty() && seen.contains("hand " + me + " true")));
        // Only the first switch_user_settings message is read; it must name hand_up as the changed
        // setting and carry it as true.
        JSONObject hand = new JSONObject(hands.get(0));
        assertEquals("hand_up", hand.getString("changed"));
        assertTrue(hand.getJSONObject("settings").getBoolean("hand_up"));
        client.teacherDown(teacher.userId);
        assertTrue(waitFor(() -> !down.isEmpty()));
        teacher.socket.close();
    }

    @Test
    public void speakingSwitchesBetweenTeacherAndAssistant() throws Exception {
        String me = join(StandInServer.ROOM, 0).getUserId();
        Party assistant = party(StandInServer.ROOM, 4, "assistant");
        List<String> seen = new CopyOnWriteArrayList<>();
        client.setOnBarLeyListener(barLey(seen));
        Reply<Void> live = new Reply<>();
        client.startLive(0, live);
        // Starting the live comes first and must answer 0; the speak changes below happen inside
        // that live, and stopLive ends it.
        assertEquals(0, live.await().code);
        String a = assistant.userId;
        Reply<Void> up = new Reply<>();
        client.assistantUpdateSpeakStatus(a, StandInServer.ROOM, "1", "stream-a", up);
        up.await();
        // Waits for the assistant to reach status 3 and for a queue update; this is the state the
        // first switchSpeak starts from.
        assertTrue(waitFor(() -> status(a) == 3 && seen.contains("queue")));
        client.switchSpeak();  // the teacher is not speaking: the assistant is stepped down
        assertTrue(waitFor(() -> status(a) == 0));

        up = new Reply<>();
        client.assistantUpdateSpeakStatus(me, StandInServer.ROOM, "1", "stream-t", up);
        up.await();
        assertTrue(waitFor(() -> status(me) == 3));
        client.switchSpeak();  // the teacher speaks: it steps down (teacherDownSpeak), the assistant gets ready (5)
        assertTrue(waitFor(() -> status(me) == 0 && status(a) == 5));
        Reply<Void> down = new Reply<>();
        // assistantDownSpeakStatus takes the assistant from 5 back to 0 and must answer 0.
        client.assistantDownSpeakStatus(a, down);
        assertEquals(0, down.await().code);
        assertTrue(waitFor(() -> status(a) == 0));
        Reply<Void> stop = new Reply<>();
        client.stopLive(stop);
        stop.await();
        assistant.socket.close();
    }
}
