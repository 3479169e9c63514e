// Stand-in for the third-party RTC engine SDK (io.agora.rtc), an AAR with native libraries that talks to its cloud: channels live in this
// process: engines in the same channel hear each other join and leave. Role 1 is a broadcaster, 2 an audience
// member; only broadcasters are announced to the others. No media is sent or drawn.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {

    /** The channels by name; they change only on the events thread, which also runs every callback. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtc-engine-events");
        thread.setDaemon(true);
        return thread;
    });

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int role = 1;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and the appId are ignored here.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** A uid of 0 lets the engine pick one. */
    public int joinChannel(String token, final String channelName, String optionalInfo, final int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        EVENTS.execute(() -> {
            if (channel != null) {
                return;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE) + 1;
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members == null) {
                CHANNELS.put(channel, members = new ArrayList<>());
            }
            // Elapsed is always 0 here, while the SDK passes the milliseconds since the join call.
            handler.onJoinChannelSuccess(channel, uid, 0);
            for (RtcEngine member : members) {
                if (member.role == 1) {
                    handler.onUserJoined(member.uid, 0);
                }
            }
            members.add(this);
            if (role == 1) {
                tellOthers(true, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        EVENTS.execute(() -> {
            if (channel == null) {
                return;
            }
            if (role == 1) {
                tellOthers(false, 0);
            }
            CHANNELS.get(channel).remove(this);
            if (CHANNELS.get(channel).isEmpty()) {
                CHANNELS.remove(channel);
            }
            channel = null;
        });
        return 0;
    }

    /** In a channel, becoming a broadcaster announces this user, becoming audience takes it off (reason 2). */
    public int setClientRole(final int role) {
        EVENTS.execute(() -> {
            if (channel != null && this.role != role) {
                tellOthers(role == 1, 2);
            }
            this.role = role;
        });
        return 0;
    }

    private void tellOthers(boolean joined, int reason) {
        for (RtcEngine member : CHANNELS.get(channel)) {
            if (member != this) {
                if (joined) {
                    member.handler.onUserJoined(uid, 0);
                } else {
                    member.handler.onUserOffline(uid, reason);
                }
            }
        }
    }

    /**
     * This and the video and mute calls below only return 0, success, and nothing is encoded,
     * shown or muted.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    /**
     * Only a null or empty url is rejected, with -2, and no stream is pushed anywhere.
     */
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        return url == null || url.isEmpty() ? -2 : 0;
    }

    public int removePublishStreamUrl(String url) {
        return url == null || url.isEmpty() ? -2 : 0;
    }
}
