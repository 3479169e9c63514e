/*
 * Tests roll call in both directions over socket events: the teacher starts a call and hears the
 * answers, and a student receives a call and answers it. The other side is a raw socket party that
 * emits the events the other user's SDK would send and records what this client sends.
 */
package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.TeacherControlTest.hear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class RollCallTest extends ClassRoom {

    @Test
    public void teacherCallsTheRollAndHearsTheAnswers() throws Exception {
        join(StandInServer.ROOM, 0);
        Party student = party(StandInServer.ROOM, 1, "student");
        assertTrue(TeacherControlTest.inRoom(client, 2));
        List<String> started = hear(student, "start_rollcall");
        List<ArrayList<String>> lists = new CopyOnWriteArrayList<>();
        List<String> answered = new CopyOnWriteArrayList<>();
        // The id list is kept only on success; a null entry would mark a failed start.
        client.setOnStartNamedListener((success, ids) -> lists.add(success ? ids : null));
        client.setOnAnswerNamedListener((userId, before) -> answered.add(userId));
        // startNamed(30) must send start_rollcall with duration 30 and report the one student in
        // the room as the call list.
        assertTrue(client.startNamed(30));
        assertTrue(waitFor(() -> !started.isEmpty() && !lists.isEmpty()));
        assertEquals(Collections.singletonList(student.userId), lists.get(0));
        JSONObject call = new JSONObject(started.get(0));
        assertEquals(30, call.getInt("duration"));
        // the student's SDK answers (studentNamed)
        student.socket.emit("answer_rollcall", new JSONObject().put("publisherId", call.getString("publisherId"))
                .put("rollcallId", call.getString("rollcallId")).put("userId", student.userId).put("userName", "student")
                .toString());
        // The answer copies publisherId and rollcallId from the call the student received.
        assertTrue(waitFor(() -> answered.contains(student.userId)));
        student.socket.close();
    }

    @Test
    public void studentReceivesTheRollCallAndAnswers() throws Exception {
        server.addRoom("R9", "Roll call room");  // a room without the other test's roll call running
        String me = join("R9", 1).getUserId();
        Party teacher = party("R9", 0, "teacher");
        List<String> answers = hear(teacher, "answer_rollcall");
        List<Integer> received = new CopyOnWriteArrayList<>();
        client.setOnReceiveNamedListener(received::add);
        // The teacher's raw socket starts a 20 second roll call, using its own id as the
        // rollcallId.
        teacher.socket.emit("start_rollcall", new JSONObject().put("publisherId", teacher.userId)
                .put("rollcallId", teacher.userId).put("duration", 20).toString());
        assertTrue(waitFor(() -> !received.isEmpty()));
        assertEquals(20, (int) received.get(0));
        // studentNamed answers the call just received, and the teacher hears answer_rollcall
        // carrying this client's user id.
        assertTrue(client.studentNamed());
        assertTrue(waitFor(() -> !answers.isEmpty()));
        assertEquals(me, new JSONObject(answers.get(0)).getString("userId"));
        teacher.socket.close();
    }
}
