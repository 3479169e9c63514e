package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.exception.StreamException;
import com.bokecc.sskt.base.renderer.CCSurfaceRenderer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

public class LocalCameraTest extends ClassRoom {

    @Test
    public void talkerInAudioModeOfARoomWithoutAudioHasBothOffAndTheRoomHears() throws Exception {
        // Set before anyone joins, so the room already forbids audio when the client joins.
        server.room(StandInServer.ROOM).settings.put("allow_audio", false);
        try {
            Party teacher = party(StandInServer.ROOM, 0, "T");
            List<String> heard = new CopyOnWriteArrayList<>(), media = new CopyOnWriteArrayList<>();
            teacher.socket.on("switch_user_settings", args -> heard.add(String.valueOf(args[0])));
            client.setOnMediaListener(new CCAtlasClient.OnMediaListener() {
                public void onAudio(String userId, boolean allow, boolean isSelf) {
                    media.add("audio " + allow);
                }

                public void onVideo(String userId, boolean allow, boolean isSelf) {
                    media.add("video " + allow);
                }
            });
            String me = join(StandInServer.ROOM, 1).getUserId();
            client.createLocalStream(RuntimeEnvironment.getApplication(), 0, true);
            // Only the first two media callbacks are checked: video, then audio, both off.
            assertEquals(Arrays.asList("video false", "audio false"), media.subList(0, 2));
            assertTrue(waitFor(() -> heard.size() == 2));
            // The teacher's socket hears one settings change per medium, video first, and it names
            // this user.
            assertTrue(heard.get(0).contains("\"allow_video\"") && heard.get(0).contains(me));
            assertTrue(heard.get(1).contains("\"allow_audio\"") && heard.get(1).contains("\"allow_audio\":false"));
            // Turning video on reaches the listener synchronously, and it sends a third settings
            // change carrying allow_video true.
            client.enableVideo(true);
            assertTrue(media.contains("video true"));
            assertTrue(waitFor(() -> heard.size() == 3 && heard.get(2).contains("\"allow_video\":true")));
            teacher.socket.close();
        } finally {
            server.room(StandInServer.ROOM).settings.put("allow_audio", true);
            client.closeLocalCameraStream();
        }
    }

    @Test
    public void presenterPreviewsSwitchesAndClosesTheCamera() throws Exception {
        join(StandInServer.ROOM, 0);
        client.setCameraType(false);
        client.setResolution(1);
        client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
        // a second stream while the first is open is refused, not passed over in silence
        assertThrows(StreamException.class, () -> client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true));
        CCSurfaceRenderer renderer = new CCSurfaceRenderer(RuntimeEnvironment.getApplication());
        // The renderer gets its surface context before the stream is attached to it and detached
        // again.
        client.initSurfaceContext(renderer);
        client.attachLocalCameraStram(renderer);
        client.detachLocalCameraStram(renderer);
        // the back camera was asked for, so a switch turns to the front one
        Reply<Boolean> switched = new Reply<>();
        client.switchCamera(switched);
        // switchCamera answers true after a start on the back camera and false after a start on
        // the front one.
        assertEquals(true, switched.await().value);
        // The stream is closed before the second createLocalStream, which would otherwise throw
        // the StreamException checked above.
        client.closeLocalCameraStream();
        client.setCameraType(true);
        client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
        Reply<Boolean> back = new Reply<>();
        client.switchCamera(back);
        assertEquals(false, back.await().value);
        client.closeLocalCameraStream();
    }
}
