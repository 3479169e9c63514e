/*
 * Each SDK call goes through step, which hands the call a callback and polls until either outcome
 * arrives. While polling it idles the Robolectric main looper so that callbacks posted there can
 * run. The calls run strictly in order, each using what the one before produced, against a
 * StandInServer that the finally block stops.
 */
package example;

import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.util.CCInteractSDK;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The library as an app uses it (Robolectric stands in for the app): a teacher joins a class, starts it,
 * publishes the camera, chats, stops the class and leaves, printing each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassExample {
    /**
     * Holds the first chat message the listener receives; await polls it until it is no longer
     * null.
     */
    private final String[] chat = {null};

    @Test
    public void teacherGivesAClass() throws Exception {
        StandInServer server = StandInServer.start(0, 0);
        try {
            // Skipped when an earlier test in the same process has already initialized the SDK.
            if (CCInteractSDK.getInstance() == null) {  // once per process
                CCInteractSDK.init(RuntimeEnvironment.getApplication(), false);
            }
            CCAtlasClient client = CCAtlasClient.getInstance();
            client.put("severUrl", server.apiBase());
            client.setServiceDomain();

            String sessionId = step("login", cb -> client.login(StandInServer.ROOM, StandInServer.ACCOUNT, 0, "Teacher",
                    StandInServer.PRESENTER_PASSWORD, cb));
            CCInteractBean bean = step("join", cb -> client.join(sessionId, StandInServer.ACCOUNT, "", cb));
            System.out.println("joined room " + client.getRoom().getRoomName() + " as " + bean.getUserRole()
                    + " (user " + bean.getUserId() + ")");
            // The class is started only after the joined room's user list has arrived.
            await(() -> client.getUserList() != null && !client.getUserList().isEmpty());

            // The explicitly typed parameter sets T to Void for calls that give no value.
            step("startLive", (CCAtlasCallBack<Void> cb) -> client.startLive(1, cb));
            System.out.println("class started: " + client.isRoomLive());
            client.createLocalStream(RuntimeEnvironment.getApplication(), 1, true);
            step("publish", (CCAtlasCallBack<Void> cb) -> client.publish(false, cb));
            System.out.println("published stream " + client.getLocalStreamId());

            client.setOnChatListener(new OnChatManagerListener() {
                public void onChatMessage(String value) {
                    chat[0] = value;
                }

                public void onChatImage(String url) {
                }

                public void onGagOne(String targetId, boolean state) {
                }

                public void onGag(boolean state) {
                }
            });
            client.socketsendMsg("Good morning, class");
            await(() -> chat[0] != null);
            System.out.println("chat came back: " + chat[0]);

            step("stopLive", (CCAtlasCallBack<Void> cb) -> client.stopLive(cb));
            step("leave", (CCAtlasCallBack<Void> cb) -> client.leave(cb));
        } finally {
            server.stop();
        }
    }

    interface Call<T> {
        /**
         * Starts one SDK call with the callback that reports its outcome; an exception thrown from
         * it ends the test.
         */
        void run(CCAtlasCallBack<T> callBack) throws Exception;
    }

    /** Runs one SDK call, waits for its callback and prints the result. */
    private static <T> T step(String name, Call<T> call) throws Exception {
        // result[0] keeps the success value and result[1] a status; result[1] turning non-null
        // signals that either callback has run.
        final Object[] result = new Object[2];
        call.run(new CCAtlasCallBack<T>() {
            public void onSuccess(T value) {
                result[0] = value;
                result[1] = "ok";
            }

            public void onFailure(int code, String msg) {
                result[1] = "failed: " + code + " " + msg;
            }
        });
        await(() -> result[1] != null);
        // A String value, such as the session id, is printed beside the status.
        System.out.println(name + ": " + result[1] + (result[0] instanceof String ? " (" + result[0] + ")" : ""));
        // The step's name is the assertion message, so a failure names the step; its code and
        // message were printed just above.
        assertTrue(name, "ok".equals(result[1]));
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. Each round idles the main looper so that
        // runnables posted to the main thread get to run.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
