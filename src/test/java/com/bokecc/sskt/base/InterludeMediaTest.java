package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.view.CCMediaSurfaceView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

public class InterludeMediaTest extends ClassRoom {
    private static final String ROOM = StandInServer.ROOM;

    /**
     * Builds an insertion-ordered map from alternating keys and values. An odd argument count
     * throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void playUrlOfAMedia() {
        join(ROOM, 1);
        Reply<String> url = new Reply<>();
        client.getPlayerVideoUrl("V1", url);
        // The URL is built from the server's API base, then upload/video/, then the media id.
        assertEquals(server.apiBase() + "upload/video/V1", url.await().value);
    }

    @Test
    public void playUrlFailsWithoutDataOrServer() {
        // Both failures, a reply that lacks the URL data and a server that cannot be reached, must
        // come back with the same code 260.
        client.put("severUrl", server.apiBase() + "upload/");  // answers a bare {"result":"OK"}
        client.setServiceDomain();
        Reply<String> url = new Reply<>();
        client.getPlayerVideoUrl("V1", url);
        assertEquals(260, url.await().code);
        client.put("severUrl", "http://127.0.0.1:9/");  // nothing listens there
        client.setServiceDomain();
        client.getPlayerVideoUrl("V1", url = new Reply<>());
        assertEquals(260, url.await().code);
    }

    @Test
    public void theConsolesInterludeDrivesTheMediaView() {
        // This init goes out before the join, so the view can learn of V1 only from what the join
        // saved.
        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/a.mp4", "id", "V1"));
        join(ROOM, 1);
        // the media URL saved at join starts the view's player
        CCMediaSurfaceView view = new CCMediaSurfaceView(RuntimeEnvironment.getApplication());
        List<Object> seen = new CopyOnWriteArrayList<>();
        view.setOnVideoPlayStateListener(seen::add);
        view.setOnIsVisiableMadieListener(seen::add);
        view.setOnMediaDelayListener((roomTime, playerTime, delay) -> seen.add(roomTime + "/" + playerTime));
        idle();
        // After idle, only one play-state callback, 0, has arrived.
        assertEquals(Arrays.asList(0), seen);

        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/b.mp4", "id", "V2"));
        waitFor(() -> seen.size() == 3);  // shown and prepared (the player's callbacks run on the main looper)
        server.avMedia(ROOM, "videoMedia", "play", map());
        server.avMedia(ROOM, "videoMedia", "pause", map());
        server.avMedia(ROOM, "videoMedia", "timeupdate", map("time", 12.5));
        server.avMedia(ROOM, "videoMedia", "play", map());
        waitFor(() -> seen.size() == 6);
        // The room time of 40 and the player time of 12 from the timeupdate reach the delay
        // listener as "40/12"; the 12.5 sent shows up there as 12.
        server.router(ROOM, "media_sync", map("data", map("current_time", "40")));  // 28 s off: the view seeks
        server.avMedia(ROOM, "videoMedia", "close", map());
        waitFor(() -> seen.size() == 9);
        // Counted out: the first 0 comes from the join, true and 0 from the V2 init, 0, 1, 0 from
        // the play, pause and play steps, then the sync entry, and false and 2 from close.
        assertEquals(Arrays.asList(0, true, 0, 0, 1, 0, "40/12", false, 2), seen);
    }

    /** Joins and makes a media view whose play states and sync delays go to seen. */
    private CCMediaSurfaceView viewSeeing(List<Object> seen) {
        join(ROOM, 1);
        CCMediaSurfaceView view = new CCMediaSurfaceView(RuntimeEnvironment.getApplication());
        view.setOnVideoPlayStateListener(seen::add);
        view.setOnMediaDelayListener((roomTime, playerTime, delay) -> seen.add(roomTime + "/" + playerTime));
        idle();
        // Clearing after idle drops the callbacks caused by the join and the view's start-up, so
        // the caller's list holds only what its own console events cause.
        seen.clear();
        return view;
    }

    @Test
    public void anInitWithoutPlayLeavesThePlayerStill() {
        List<Object> seen = new CopyOnWriteArrayList<>();
        viewSeeing(seen);
        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/c.mp4", "id", "V3"));
        waitFor(() -> seen.size() == 1);
        // Without a play, this sync must add no "40/..." entry; only the init's 0 and the close's
        // 2 may appear.
        server.router(ROOM, "media_sync", map("data", map("current_time", "40")));  // a playing player would seek
        server.avMedia(ROOM, "videoMedia", "close", map());
        waitFor(() -> seen.contains(2));
        assertEquals(Arrays.asList(0, 2), seen);
    }

    @Test
    public void aClosedPlayerTakesNoLaterPause() {
        List<Object> seen = new CopyOnWriteArrayList<>();
        viewSeeing(seen);
        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/d.mp4", "id", "V4"));
        waitFor(() -> seen.size() == 1);
        server.avMedia(ROOM, "videoMedia", "close", map());
        // The pause after close must add nothing, so the next entry is the 0 from the V5 init.
        server.avMedia(ROOM, "videoMedia", "pause", map());
        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/e.mp4", "id", "V5"));
        // lastIndexOf(0) > 0 holds only once a second 0 follows the first.
        waitFor(() -> seen.lastIndexOf(0) > 0);
        assertEquals(Arrays.asList(0, 2, 0), seen);
        server.avMedia(ROOM, "videoMedia", "close", map());
    }

    @Test
    public void aPlayerThatFailedTakesNoLaterPause() {
        List<Object> seen = new CopyOnWriteArrayList<>();
        List<String> progress = new CopyOnWriteArrayList<>();
        viewSeeing(seen).setOnProgressShowHide(new CCMediaSurfaceView.OnProgressShowHide() {
            public void show() {
                progress.add("show");
            }

            public void hide() {
                progress.add("hide");
            }
        });
        // An empty src makes the player fail, which the test sees as a progress hide.
        server.avMedia(ROOM, "videoMedia", "init", map("src", "", "id", "V6"));
        waitFor(() -> progress.contains("hide"));  // the player reported an error
        server.avMedia(ROOM, "videoMedia", "pause", map());
        server.avMedia(ROOM, "videoMedia", "init", map("src", "http://127.0.0.1/f.mp4", "id", "V7"));
        waitFor(() -> seen.contains(0));
        // Neither the failed V6 init nor the pause after it adds a play state; only V7's init adds
        // its 0.
        assertEquals(Arrays.asList(0), seen);
        server.avMedia(ROOM, "videoMedia", "close", map());
    }

    @Test
    public void consoleSyncEventsReachTheirListeners() throws Exception {
        join(ROOM, 0);
        Party student = party(ROOM, 1, "student");
        // The stream is registered through the HTTP API. The wait below then holds until the user
        // list carries S9, so that video_scale, which names only the stream, can be reported with
        // the student's user id.
        post("api/atlas/stream/added", "roomid=" + ROOM + "&userid=" + student.userId + "&streamid=S9");
        assertTrue(waitFor(() -> {
            for (CCUser u : client.getUserList()) {
                if ("S9".equals(u.getStreamId())) {
                    return true;
                }
            }
            return false;
        }));
        List<Object> seen = new CopyOnWriteArrayList<>();
        client.setOnInterWramMediaListener(seen::add);
        client.setOnRtmpSyncListener(seen::add);
        client.setOnMediaSyncListener(data -> seen.add(data.optString("action")));
        client.setOnVideoControlListener((userId, type) -> seen.add(userId + " " + type));
        server.router(ROOM, "warm_open", map());
        server.router(ROOM, "warm_close", map());
        server.router(ROOM, "rtmp_sync", map());
        server.router(ROOM, "audio_sync", map("data", map("current_time", "1")));
        server.router(ROOM, "video_scale", map("type", "zoom_in", "streamid", "S9"));
        waitFor(() -> seen.size() == 5);
        // warm_open and warm_close arrive as their names and rtmp_sync as true. audio_sync arrives
        // as the action field read by the media-sync listener, and video_scale as the user id plus
        // its type.
        assertEquals(Arrays.asList("warm_open", "warm_close", true, "audio_sync", student.userId + " zoom_in"), seen);
        student.socket.close();
    }
}
