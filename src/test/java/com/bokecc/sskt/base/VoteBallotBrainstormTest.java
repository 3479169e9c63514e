package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.TeacherControlTest.hear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class VoteBallotBrainstormTest extends ClassRoom {
    private static final String ROOM = StandInServer.ROOM;

    /** Waits until the server has handled what this client sent before (one socket: in order). */
    private void sentThrough() {
        int[] counted = {-1};
        client.setOnUserCountUpdateListener((classCount, audience) -> counted[0] = classCount);
        client.getUserCount();
        assertTrue(waitFor(() -> counted[0] >= 0));
    }

    @Test
    public void studentAnswersSingleAndMultipleChoiceVotes() {
        join(ROOM, 1);
        List<Object> seen = new CopyOnWriteArrayList<>();
        client.setOnRollCallListener(new CCAtlasClient.OnRollCallListener() {
            public void onStart(Vote vote) {
                seen.add(vote);
            }

            public void onStop(String voteId) {
                seen.add(voteId);
            }

            public void onResult(VoteResult result) {
                seen.add(result);
            }
        });
        server.startVote(ROOM, "teacher", 4, 0);
        assertTrue(waitFor(() -> seen.size() == 1));
        Vote vote = (Vote) seen.get(0);
        assertEquals(4, vote.getVoteCount());
        client.sendVoteSelected(vote.getVoteId(), vote.getPublisherId(), true, new ArrayList<>(Arrays.asList(2)));
        sentThrough();
        server.stopVote(ROOM);
        server.voteResult(ROOM, 2);
        assertTrue(waitFor(() -> seen.size() == 3));
        assertEquals(vote.getVoteId(), seen.get(1));
        VoteResult single = (VoteResult) seen.get(2);
        assertEquals(1, single.getAnswerCount());
        assertEquals(2, single.getCorrectOptionSingle());
        assertEquals(1, single.getStatisics().get(2).getCount());

        server.startVote(ROOM, "teacher", 4, 1);
        assertTrue(waitFor(() -> seen.size() == 4));
        vote = (Vote) seen.get(3);
        client.sendVoteSelected(vote.getVoteId(), vote.getPublisherId(), false, new ArrayList<>(Arrays.asList(0, 3)));
        sentThrough();
        server.voteResult(ROOM, 0, 3);
        assertTrue(waitFor(() -> seen.size() == 5));
        VoteResult multiple = (VoteResult) seen.get(4);
        assertArrayEquals(new int[]{0, 3}, multiple.getCorrectOptionMul());
        int[] counts = new int[4];
        for (VoteResult.Statisic s : multiple.getStatisics()) {
            counts[s.getOption()] = s.getCount();
        }
        assertArrayEquals(new int[]{1, 0, 0, 1}, counts);
    }

    @Test
    public void studentRepliesToBallotAndBrainstorm() throws Exception {
        join(ROOM, 1);
        Party teacher = party(ROOM, 0, "teacher");
        // a class that started and stopped since the student joined leaves its live time blank
        post("api/live/start", "roomid=" + ROOM);
        post("api/live/stop", "roomid=" + ROOM);
        assertTrue(waitFor(() -> " ".equals(client.getInteractBean().getLiveTime())));
        List<String> replies = hear(teacher, "router");
        List<Object> seen = new CopyOnWriteArrayList<>();
        client.setOnBallotListener(new CCAtlasClient.OnBallotListener() {
            public void onStart(Ballot ballot) {
                seen.add(ballot);
            }

            public void onStop(String ballotId) {
            }

            public void onResult(BallotResult result) {
                seen.add(result);
            }
        });
        client.setOnBrainStomListener(new CCAtlasClient.OnBrainStomListener() {
            public void onStart(BrainStom brainStom) {
                seen.add(brainStom);
            }

            public void onStop(String brainStomId) {
                seen.add(brainStomId);
            }
        });
        server.sendBallot(ROOM, teacher.userId, "teacher", "Lunch?", 0, "rice", "noodles");
        assertTrue(waitFor(() -> seen.size() == 1));
        Ballot ballot = (Ballot) seen.get(0);
        assertEquals("noodles", ballot.getContent().get(1).getContent());
        client.sendBallotData(ballot.getBallotId(), new ArrayList<>(Arrays.asList(1)), ballot.getTileName());
        assertTrue(waitFor(() -> replies.size() == 2));  // the teacher hears send_vote, then the reply
        assertEquals("reply_vote", new JSONObject(replies.get(1)).getString("action"));
        server.endBallot(ROOM);
        assertTrue(waitFor(() -> seen.size() == 2));
        BallotResult result = (BallotResult) seen.get(1);
        assertEquals(1, result.getBallotResultNum());
        assertEquals("1", result.getContent().get(1).getContent());

        String id = server.sendBrainstorm(ROOM, teacher.userId, "teacher", "Ideas", "What to build?");
        assertTrue(waitFor(() -> seen.size() == 3));
        assertEquals("What to build?", ((BrainStom) seen.get(2)).getContent());
        client.sendBrainStomData(id, "a boat", "Ideas");
        assertTrue(waitFor(() -> replies.size() == 5));
        JSONObject reply = new JSONObject(replies.get(4));
        assertEquals("reply_brainstom", reply.getString("action"));
        assertEquals("a boat", reply.getJSONObject("data").getString("reply"));
        server.endBrainstorm(ROOM);
        assertTrue(waitFor(() -> seen.size() == 4));
        assertEquals(id, seen.get(3));
        teacher.socket.close();
    }
}
