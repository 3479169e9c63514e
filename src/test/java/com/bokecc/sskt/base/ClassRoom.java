package com.bokecc.sskt.base;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.util.CCInteractSDK;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.AudioCodecParameters;
import com.intel.webrtc.base.AudioEncodingParameters;
import com.intel.webrtc.base.IcsError;
import com.intel.webrtc.base.IcsVideoCapturer;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaCodecs;
import com.intel.webrtc.base.MediaConstraints;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.VideoCodecParameters;
import com.intel.webrtc.base.VideoEncodingParameters;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ConferenceInfo;
import com.intel.webrtc.conference.Publication;
import com.intel.webrtc.conference.PublishOptions;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Base of the tests that run the SDK against the stand-in server: one server per test class, the SDK
 * (one user per process) pointed at it before each test and taken out of the room after it. Other
 * people in the room are plain socket.io clients (party).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClassRoom {
    /**
     * Indexed by role number: presenter (0), inspector (3) and assistant (4) use the server's
     * passwords, while talker (1) and auditor (2) send an empty one. A role outside 0–4 throws
     * ArrayIndexOutOfBoundsException in login and party.
     */
    static final String[] PASSWORDS = {StandInServer.PRESENTER_PASSWORD, "", "", StandInServer.INSPECTOR_PASSWORD,
            StandInServer.ASSISTANT_PASSWORD};
    /**
     * Shared by every test in a class; stopServer ends it after the last one.
     */
    protected static StandInServer server;
    /**
     * Reassigned before each test to the client that the freshly started SDK hands out.
     */
    protected CCAtlasClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The SDK holds its context weakly and Robolectric gives each test a new Application, so an earlier
     * test's may be collected at any time: start the SDK anew with this test's, as a new process would.
     */
    public static void startSdk() throws Exception {
        // The field is private, so it is reached by reflection and set to null before init runs
        // with the current Application.
        java.lang.reflect.Field instance = CCInteractSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CCInteractSDK.init(RuntimeEnvironment.getApplication(), false);
    }

    /** Notes the streams the client offers to subscribe (OnNotifyStreamListener) and takes away. */
    protected void hearStreams(List<SubscribeRemoteStream> added, List<SubscribeRemoteStream> removed) {
        // Replaces any listener set earlier; stream errors are ignored.
        client.setOnNotifyStreamListener(new CCAtlasClient.OnNotifyStreamListener() {
            public void onStreamAllowSub(SubscribeRemoteStream stream) {
                added.add(stream);
            }

            public void onStreamRemoved(SubscribeRemoteStream stream) {
                removed.add(stream);
            }

            public void onStreamError() {
            }
        });
    }

    /** Notes the streams of a bar-ley class (OnBarLeyClientObserver) as they come and go. */
    protected void hearBarLeyStreams(List<CCStream> added, List<CCStream> removed) {
        client.setOnBarLeyClientObserver(new CCAtlasClient.OnBarLeyClientObserver() {
            public void onServerDisconnected() {
            }

            public void onStreamAdded(CCStream stream) {
                added.add(stream);
            }

            public void onStreamRemoved(CCStream stream) {
                removed.add(stream);
            }

            public void onStreamError(String streamId, String errorMsg) {
            }
        });
    }

    /** A remote stream in the client's list; audio[0] follows its audio being switched on and off. */
    public static CCStream remoteStream(final boolean[] audio) {
        CCStream remote = new CCStream();
        // Only audio switching is overridden, so audio[0] records the last enableAudio or
        // disableAudio call on this stream.
        remote.setStream(new Stream("s", false, 0, 0, 0) {
            public void enableAudio() { audio[0] = true; }
            public void disableAudio() { audio[0] = false; }
        });
        // The stream goes straight into the client's shared list, and the caller must remove it;
        // MyBroadcastReceiverTest does so in finally.
        CCAtlasClient.getInstance().mAllRemoteStreams.add(remote);
        return remote;
    }

    @Before
    public void pointSdkAtServer() throws Exception {
        startSdk();
        client = CCAtlasClient.getInstance();
        // severUrl is stored first and setServiceDomain reads it afterwards; this order is kept
        // wherever a test changes the address.
        client.put("severUrl", server.apiBase());
        client.setServiceDomain();
    }

    @After
    public void leaveRoom() {
        // Leaves with no callback, then idles so that whatever the leave posted runs before the
        // next test resets the SDK.
        client.leave(null);
        idle();
    }

    /** A callback that keeps what came back; await() idles the main looper until it came. */
    public static class Reply<T> implements CCAtlasCallBack<T> {
        /**
         * done is volatile because await polls it from the test thread. value, code and msg are
         * written before done, so once done reads true they are visible too.
         */
        public volatile boolean done;
        public T value;
        public int code;
        public String msg;

        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        /**
         * On failure value stays null; code holds the SDK's error, for example 260 for a failed
         * request.
         */
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        public Reply<T> await() {
            // Gives up after waitFor's 30 s and fails the test.
            if (!waitFor(() -> done)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }

    /** Idles the main looper until the condition holds, at most 30 s; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, true);
    }

    /**
     * As waitFor(condition); without idling, what the SDK posts to the main looper (its HTTP answers)
     * waits, so socket events are seen first.
     */
    public static boolean waitFor(BooleanSupplier condition, boolean idling) {
        // The deadline is fixed once. The condition is tested before any idling, so a condition
        // that already holds returns at once. At 20 ms per round, 30 s allows about 1500 rounds.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (idling) {
                idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Logs the SDK in to a room as a role (0 presenter, 1 talker, 2 auditor, 3 inspector, 4 assistant). */
    public Reply<String> login(String roomId, int role) {
        Reply<String> reply = new Reply<>();
        // The display name is "role" plus the number, for example role3, and the password comes
        // from PASSWORDS at the same index.
        client.login(roomId, StandInServer.ACCOUNT, role, "role" + role, PASSWORDS[role], reply);
        // The value is the login answer that join and joinAudit take as their token.
        return reply.await();
    }

    /** Logs in and joins; waits for the join and for the socket's room_context naming this user. */
    public CCInteractBean join(String roomId, int role) {
        Reply<CCInteractBean> reply = new Reply<>();
        client.join(login(roomId, role).value, StandInServer.ACCOUNT, "", reply);
        // A null value means onFailure ran, so its code and message go into the error.
        if (reply.await().value == null) {
            throw new AssertionError("join failed: " + reply.code + " " + reply.msg);
        }
        String me = reply.value.getUserId();
        // contains gets a CCUser with only the id set, so the match rests on CCUser's equals. The
        // null test comes first because the list stays null until room_context arrives.
        if (!waitFor(() -> client.getUserList() != null && client.getUserList().contains(userWithId(me)))) {
            throw new AssertionError("no room_context naming " + me);
        }
        return reply.value;
    }

    private static CCUser userWithId(String id) {
        CCUser user = new CCUser();
        user.setUserId(id);
        return user;
    }

    /** Another person in the room: logged in over HTTP, on the room's socket.io namespace. */
    public static class Party {
        public String sessionId, userId;
        public Socket socket;
    }

    public static Party party(String roomId, int role, String name) throws Exception {
        Party p = new Party();
        // The auth answer's data.sessionid identifies this party in the join post and in the
        // socket URL.
        p.sessionId = post("api/room/auth", "roomid=" + roomId + "&userid=" + StandInServer.ACCOUNT + "&role=" + role
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&password=" + PASSWORDS[role] + "&client=1")
                .getJSONObject("data").getString("sessionid");
        // The join answer gives the party's user id and the chat server list; only the first
        // server is used.
        JSONObject data = post("api/room/join", "sessionid=" + p.sessionId + "&userid=" + StandInServer.ACCOUNT)
                .getJSONObject("data");
        p.userId = data.getJSONObject("user").getString("id");
        IO.Options options = new IO.Options();
        // forceNew gives each party its own connection rather than sharing a manager with other
        // sockets to the same server.
        options.forceNew = true;
        // The room id becomes the namespace path after the chat server address, and the session id
        // travels in the query.
        p.socket = IO.socket(data.getJSONArray("chart_server").getString(0) + "/" + roomId + "?sessionid="
                + p.sessionId + "&platform=2&terminal=1", options);
        p.socket.connect();
        // Throws rather than returning a socket that never connected.
        if (!waitFor(p.socket::connected)) {
            throw new AssertionError("party not connected");
        }
        return p;
    }

    /** A form POST to the stand-in server's API; the answer as JSON. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + path).openConnection();
        // With output enabled, writing the form body turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads byte by byte until -1. getInputStream throws on an HTTP error status, so a
            // failed post surfaces as an exception.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Another publisher in a room: a party whose camera a second conference client publishes. */
    public static class Publisher {
        public Party party;
        /**
         * Each publisher has its own ConferenceClient with the default configuration, apart from
         * the SDK's.
         */
        public ConferenceClient conference = new ConferenceClient(ConferenceClientConfiguration.builder().build());
        public LocalStream stream;
        public Publication publication;
    }

    /**
     * A talker who joins the room's conference with a token from the server and publishes a camera
     * stream carrying the attributes the SDK reads (template null: none), recorded with the server.
     */
    public static Publisher publisher(String roomId, String name, String template) throws Exception {
        Publisher p = new Publisher();
        p.party = party(roomId, 1, name);
        // The server issues a conference token for this party's user id, and the join below uses
        // it.
        String token = post("api/atlas/token/get", "roomid=" + roomId + "&userid=" + p.party.userId).getString("token");
        CompletableFuture<ConferenceInfo> joined = new CompletableFuture<>();
        p.conference.join(token, into(joined));
        // Blocks for at most 10 s. A failure makes get throw ExecutionException, and silence makes
        // it throw TimeoutException.
        joined.get(10, TimeUnit.SECONDS);
        p.stream = new LocalStream(new IcsVideoCapturer(MediaConstraints.VideoTrackConstraints.create(true)
                .setResolution(640, 480).setFramerate(15)), new MediaConstraints.AudioTrackConstraints());
        // userid, name, and the strings "true" for video and audio are always set; template is
        // added only when it is not null.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("userid", p.party.userId);
        attributes.put("name", name);
        attributes.put("video", "true");
        attributes.put("audio", "true");
        if (template != null) {
            attributes.put("template", template);
        }
        p.stream.setAttributes(attributes);
        CompletableFuture<Publication> published = new CompletableFuture<>();
        p.conference.publish(p.stream, PublishOptions.builder()
                .addVideoParameter(new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), 300))
                .addAudioParameter(new AudioEncodingParameters(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS), 32))
                .build(), into(published));
        p.publication = published.get(10, TimeUnit.SECONDS);
        // Once the publication exists, the stream id is posted to the server together with the
        // room and user.
        post("api/atlas/stream/added", "roomid=" + roomId + "&userid=" + p.party.userId + "&streamid=" + p.stream.id());
        return p;
    }

    /** A conference callback that completes the future. */
    public static <T> ActionCallback<T> into(CompletableFuture<T> future) {
        // Bridges the conference client's callbacks to futures, so setup can block on get with a
        // timeout.
        return new ActionCallback<T>() {
            public void onSuccess(T result) {
                future.complete(result);
            }

            public void onFailure(IcsError error) {
                // Wraps the error message in an AssertionError, so a failed get reports it as the
                // cause.
                future.completeExceptionally(new AssertionError(error.errorMessage));
            }
        };
    }
}
