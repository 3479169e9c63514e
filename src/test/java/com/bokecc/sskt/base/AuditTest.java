package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCAuditBean;
import com.bokecc.sskt.base.bean.CCCallBackLogin;
import com.bokecc.sskt.base.bean.CCRtmpBean;
import com.bokecc.sskt.base.bean.CCUser;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.StandInServer;

public class AuditTest extends ClassRoom {

    @Test
    public void inspectorJoinsARoomBeforeClassAndGetsItsPullAddress() throws Exception {
        Reply<CCAuditBean> audit = new Reply<>();
        // Role 3 is the inspector; its login answer is the token that joinAudit takes as its
        // second argument.
        client.joinAudit(StandInServer.ACCOUNT, login(StandInServer.ROOM, 3).value, "client1", audit);
        CCAuditBean bean = audit.await().value;
        assertEquals("inspector", bean.getmUserRole());
        assertEquals(StandInServer.ROOM, bean.getRoom().getRoomId());
        // Live status 0: no class has started in the room yet.
        assertEquals(0, bean.getmLiveStatus());
        // its socket joins the room: room_context lists the inspector
        assertTrue(waitFor(() -> client.getUserList() != null && hasUser(bean.getmUserId())));
        // a class that starts and stops with no room_context between blanks the live time; later ones still count
        post("api/live/start", "roomid=" + StandInServer.ROOM);
        post("api/live/stop", "roomid=" + StandInServer.ROOM);
        // waitFor keeps idling until the live time has become a single space.
        assertTrue(waitFor(() -> " ".equals(client.getInteractBean().getLiveTime())));
        // A teacher joining brings a fresh room_context. hasUser confirms the client has seen it
        // before the teacher's socket closes.
        Party teacher = party(StandInServer.ROOM, 0, "teacher");
        assertTrue(waitFor(() -> hasUser(teacher.userId)));
        teacher.socket.close();

        Reply<CCRtmpBean> rtmp = new Reply<>();
        client.getAuditRtmp(StandInServer.ACCOUNT, StandInServer.ROOM, rtmp);
        assertEquals(0, rtmp.await().value.getStatus());
        assertEquals(StandInServer.ROOM, rtmp.value.getStream());
        assertEquals("rtmp://127.0.0.1/origin/", rtmp.value.getHost().get(0));
    }

    /**
     * Linear scan of the current user list by id. The list must be non-null here; the first
     * waitFor checks that before it calls this.
     */
    private boolean hasUser(String id) {
        for (CCUser u : client.getUserList()) {
            if (u.getUserId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void auditLoginTheServerRefusesFails() {
        Reply<CCAuditBean> audit = new Reply<>();
        client.joinAudit(StandInServer.ACCOUNT, "no-such-token", "client1", audit);
        // The refused token fails with 260; onSuccess never ran, so value stays null.
        assertEquals(260, audit.await().code);
        assertNull(audit.value);
    }

    @Test
    public void auditAnswersWithoutTheirFieldsFail() {
        client.put("severUrl", server.apiBase() + "upload/");  // every call there answers a bare {"result":"OK"}
        // Makes the client read the changed severUrl, so the calls that follow go to the upload
        // path.
        client.setServiceDomain();
        Reply<CCAuditBean> audit = new Reply<>();
        client.joinAudit(StandInServer.ACCOUNT, "token", "client1", audit);
        assertEquals(260, audit.await().code);
        Reply<CCRtmpBean> rtmp = new Reply<>();
        client.getAuditRtmp(StandInServer.ACCOUNT, StandInServer.ROOM, rtmp);
        assertEquals(260, rtmp.await().code);
    }

    @Test
    public void playbackOfARecordedClass() throws Exception {
        // Joins as presenter (role 0), then starts a class, records it and stops it, so there is
        // something to play back.
        join(StandInServer.ROOM, 0);
        Reply<Void> r = new Reply<>();
        client.startLive(1, r);
        assertEquals(0, r.await().code);
        // liveId is read after startLive succeeds; the playback calls below look the recording up
        // by it.
        String liveId = client.getInteractBean().getLiveId();
        client.recordStart(r = new Reply<>());
        // The record answer's code goes unchecked; await only makes stopLive follow it.
        r.await();
        client.stopLive(r = new Reply<>());
        assertEquals(0, r.await().code);

        Reply<CCCallBackLogin> viewer = new Reply<>();
        // An auditor login (role 2) supplies the token for joining the playback room.
        client.joinCallBackRoom(StandInServer.ACCOUNT, login(StandInServer.ROOM, 2).value, "client1", "", viewer);
        assertEquals("Room 1", viewer.await().value.getName());
        Reply<String> play = new Reply<>();
        client.getCallbackPlayUrl(StandInServer.ACCOUNT, liveId, 7, play);
        assertEquals(server.apiBase() + "upload/record/" + liveId,
                new JSONObject(play.await().value).getJSONObject("data").getString("playurl"));
        Reply<String> info = new Reply<>();
        client.getCallbackInfo(StandInServer.ACCOUNT, StandInServer.ROOM, liveId, info);
        assertEquals("ended", new JSONObject(info.await().value).getJSONObject("data").getString("record"));
        Reply<String> search = new Reply<>();
        client.getLocalPlayInfo(StandInServer.ACCOUNT, liveId, search);
        assertEquals(StandInServer.ROOM, new JSONObject(search.await().value).getJSONObject("data").getString("roomid"));
    }
}
