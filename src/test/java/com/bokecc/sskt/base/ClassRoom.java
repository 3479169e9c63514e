package com.bokecc.sskt.base;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.util.CCInteractSDK;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
    static final String[] PASSWORDS = {StandInServer.PRESENTER_PASSWORD, "", "", StandInServer.INSPECTOR_PASSWORD,
            StandInServer.ASSISTANT_PASSWORD};
    protected static StandInServer server;
    protected CCAtlasClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointSdkAtServer() {
        if (CCInteractSDK.getInstance() == null) {
            CCInteractSDK.init(RuntimeEnvironment.getApplication(), false);
        }
        client = CCAtlasClient.getInstance();
        client.put("severUrl", server.apiBase());
        client.setServiceDomain();
    }

    @After
    public void leaveRoom() {
        client.leave(null);
        idle();
    }

    /** A callback that keeps what came back; await() idles the main looper until it came. */
    public static class Reply<T> implements CCAtlasCallBack<T> {
        public volatile boolean done;
        public T value;
        public int code;
        public String msg;

        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        public Reply<T> await() {
            if (!waitFor(() -> done)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }

    /** Idles the main looper until the condition holds, at most 10 s; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
        client.login(roomId, StandInServer.ACCOUNT, role, "role" + role, PASSWORDS[role], reply);
        return reply.await();
    }

    /** Logs in and joins; waits for the join and for the socket's room_context naming this user. */
    public CCInteractBean join(String roomId, int role) {
        Reply<CCInteractBean> reply = new Reply<>();
        client.join(login(roomId, role).value, StandInServer.ACCOUNT, "", reply);
        if (reply.await().value == null) {
            throw new AssertionError("join failed: " + reply.code + " " + reply.msg);
        }
        String me = reply.value.getUserId();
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
        p.sessionId = post("api/room/auth", "roomid=" + roomId + "&userid=" + StandInServer.ACCOUNT + "&role=" + role
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&password=" + PASSWORDS[role] + "&client=1")
                .getJSONObject("data").getString("sessionid");
        JSONObject data = post("api/room/join", "sessionid=" + p.sessionId + "&userid=" + StandInServer.ACCOUNT)
                .getJSONObject("data");
        p.userId = data.getJSONObject("user").getString("id");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        p.socket = IO.socket(data.getJSONArray("chart_server").getString(0) + "/" + roomId + "?sessionid="
                + p.sessionId + "&platform=2&terminal=1", options);
        p.socket.connect();
        if (!waitFor(p.socket::connected)) {
            throw new AssertionError("party not connected");
        }
        return p;
    }

    /** A form POST to the stand-in server's API; the answer as JSON. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
