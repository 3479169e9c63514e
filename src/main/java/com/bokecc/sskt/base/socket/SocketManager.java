/*
 * Owns the socket.io client connection for a room and turns its lifecycle into a few callbacks.
 * init replaces any previous socket on a background thread and connects with up to eight automatic
 * reconnection attempts. It then calls bindBaseEvent for connection-state listeners and the
 * subclass's bindInteractEvent for room events. The state listeners log to CCSocketStatus.log,
 * count reconnect attempts and connect errors, and call disconnectListener on an unrequested
 * disconnect or when either count reaches five. manuallyDisconnected is set by disconnet and
 * cleared at the end of init, so a requested shutdown is not reported as a drop.
 */
package com.bokecc.sskt.base.socket;

import android.util.Log;

import com.bokecc.sskt.base.util.CollectCrashToFile;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Arrays;

public abstract class SocketManager {  //监听事件， 封装message
    private static final String TAG = SocketManager.class.getSimpleName();

    /**
     * Replaced by each init on its worker thread and set to null by release. The shown uses check
     * for null, except the listener binding, which runs right after the assignment in init.
     */
    protected Socket mSocket;
    /**
     * Both counters are reset by the first connect, by each successful reconnect and by init.
     */
    private int reconnectingCount = 0;
    private int connectErrorCount = 0;
    /**
     * Set by a subclass. While it is null, the drop, threshold and init-failure paths notify no
     * one. The callback runs on whichever thread raised the event, including init's worker thread
     * when init fails.
     */
    protected OnDisconnectListener disconnectListener;
    /**
     * 手动断开socket
     */
    private boolean manuallyDisconnected = false;

    protected interface OnDisconnectListener {
        void onDisconnect();
    }

    /**
     * Event names as sent by the server. SocketEvent registers listeners under these strings, and
     * SWITCH_USER_SETTING is also used for sending.
     */
    protected static final String CHAT_MESSAGE = "chat_message"; //房间聊天
    protected static final String CHAT_IMG = "media_chat"; //房间图片
    protected static final String START_LIVE_RECEIVE = "publish_stream"; //推流
    protected static final String STOP_LIVE_RECEIVE = "end_stream"; //停止直播
    protected static final String USER_USER_COUNT = "room_user_count";//房间人数
    protected static final String ROOM_SETTING_RECEIVE = "switch_settings";//房间设置接受
    protected static final String ANNOUNCEMENT_RECEIVE = "announcement";//房间公告接受
    protected static final String ROOM_CONTEXT = "room_context";//房间初始信息
    protected static final String KICK_OUT = "kick_out"; //房间踢出
    protected static final String SPEAK = "speak_context";
    protected static final String ROOM_TIMER = "room_timer";
    protected static final String START_ROLL_CALL = "start_rollcall";
    protected static final String ROLL_CALL_LIST = "rollcall_list";
    protected static final String ANSWER_ROLL_CALL = "answer_rollcall";
    protected static final String PAGE_CHANGE = "page_change";
    protected static final String ANIMATION_CHANGE = "animation_change";
    protected static final String DRAW = "draw";
    protected static final String SWITCH_USER_SETTING = "switch_user_settings";
    protected static final String TEACHER_DOWN = "warn_teacher_selfdown";
    protected static final String START_ANSWER = "start_vote";
    protected static final String STOP_ANSWER = "stop_vote";
    protected static final String ANSWER_RESULT = "vote_result";
    protected static final String REPLY_VOTE = "reply_vote";
    protected static final String LOCK = "speak_lock";
    protected static final String DEVICE_FAIL = "device_fail";
    protected static final String ROUTER = "router";


    /**
     * Called from init after connect(). Every listener here writes its state change to
     * CCSocketStatus.log.
     */
    protected void bindBaseEvent() {
        // Registered with once(), so only the first connect of this socket resets the counters and
        // calls onConnet(). Later reconnects arrive as EVENT_RECONNECT, which resets them too.
        mSocket.once(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(TAG, "--socket-- connect ----");
                reconnectingCount = 0;
                connectErrorCount = 0;
                onConnet();
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: connect");
            }
        });
        // Fires both for server drops and for disconnet(); the manuallyDisconnected flag tells the
        // two apart. The counters are not touched here, so the next connect or reconnect resets
        // them.
        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i(TAG, "--socket-- disconnect ---- " + Arrays.toString(args));
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: disconnect");
                if (!manuallyDisconnected) {
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnect();
                    }
                }
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: connect timeout");
                Log.i(TAG, "--socket-- timeout ---- " + Arrays.toString(args));
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: connect error");
                Log.i(TAG, "--socket-- error ---- " + Arrays.toString(args));
                connectErrorCount++;
                // The threshold is 5 errors or 5 reconnect attempts since the last successful
                // connect. Every later error of the same outage notifies again. The 5th, 6th, 7th
                // and 8th attempts can each lead to onDisconnect, so that hook must tolerate
                // repeated calls.
                if ((reconnectingCount >= 5 || connectErrorCount >= 5)) {
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnect();
                    }
                }
            }
        });
        // Incremented before onReconnecting runs. On the 5th attempt the count is already 5 when
        // the subclass hook and any later error listener see it.
        mSocket.on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: onReconnecting");
                Log.i(TAG, "--socket-- onReconnecting ---- ");
                reconnectingCount++;
                onReconnecting();
            }
        });
        // Both counters are cleared before onReconnect, so the next outage starts counting from
        // zero. manuallyDisconnected is not changed here.
        mSocket.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: onReconnect");
                Log.i(TAG, "--socket-- onReconnect ---- ");
                reconnectingCount = 0;
                connectErrorCount = 0;
                onReconnect();
            }
        });
        // Uses the same threshold test as the connect-error listener, but does not increment any
        // counter itself.
        mSocket.on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: onReconnect error");
                Log.i(TAG, "--socket-- onReconnect error ---- ");
                if ((reconnectingCount >= 5 || connectErrorCount >= 5)) {
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnect();
                    }
                }
            }
        });
        // Raised once the 8 attempts configured in init are used up. It notifies only if a counter
        // has reached 5, using the same test as the error listeners.
        mSocket.on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                CollectCrashToFile.getInstance().writeTxtToFile("CCSocketStatus.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: onReconnect failed");
                Log.i(TAG, "--socket-- onReconnect failed ---- ");
                if ((reconnectingCount >= 5 || connectErrorCount >= 5)) {
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnect();
                    }
                }
            }
        });
    }

    /**
     * Called by the once() connect listener after both counters are reset to 0.
     */
    protected abstract void onConnet();

    /**
     * Called after reconnectingCount has been incremented for the current attempt.
     */
    protected abstract void onReconnecting();

    /**
     * Called after both counters are back at 0.
     */
    protected abstract void onReconnect();

    //  ------------------------------------------------------------------------------------------------------------------

    protected abstract void bindInteractEvent();

    /**
     * Work runs on a new thread and init returns at once. Until that thread assigns the new
     * socket, mSocket is still the old socket or null. Any exception is logged on the worker
     * thread and reported to disconnectListener, never to the caller.
     */
    protected void init(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shuts down the previous socket first. Because disconnet sets
                    // manuallyDisconnected, the old socket's disconnect is not reported through
                    // disconnectListener.
                    release();
                    IO.Options opts = new IO.Options();
                    // forceNew makes socket.io build a new manager for this URL instead of reusing
                    // a cached one, so the options below take effect.
                    opts.forceNew = true;
                    opts.reconnection = true;
                    // Allows up to 8 automatic reconnection attempts, waiting from 1000 ms up to a
                    // cap of 5000 ms between them. After that the library stops and raises
                    // EVENT_RECONNECT_FAILED.
                    opts.reconnectionAttempts = 8;
                    opts.reconnectionDelay = 1000;
                    opts.reconnectionDelayMax = 5000;
                    mSocket = IO.socket(url, opts);
                    mSocket.connect();
                    bindBaseEvent();
                    bindInteractEvent();
                    // Counters and the manual flag are reset only after both bind methods return.
                    // If anything above throws, manuallyDisconnected stays true from release, and
                    // the catch block reports the failure.
                    connectErrorCount = 0;
                    reconnectingCount = 0;
                    // Cleared last, so from here on a server-side disconnect of the new socket
                    // reaches disconnectListener.
                    manuallyDisconnected = false;
                } catch (Exception e) {
                    Log.e(TAG, "--socket-- init failed ---- " + url, e);
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Public teardown: disconnects, removes all listeners and drops the reference, so emit only
     * logs "offline" until init runs again. manuallyDisconnected stays true, so later disconnect
     * events are not reported.
     */
    public void release() {
        disconnet();
        mSocket = null;
    }

    protected void disconnet() {
        // Set before disconnect() so the resulting disconnect event is treated as requested. It
        // stays set until the next init completes.
        manuallyDisconnected = true;
        if (mSocket != null)
            mSocket.disconnect();
        // off() with no arguments removes every listener, including SocketEvent's, so this socket
        // receives no further events. init binds all of them again on its new socket.
        if (mSocket != null)
            mSocket.off();
    }

    /**
     * Drops the event when there is no connected socket. Nothing is queued, so a call made while
     * reconnecting, or before init's thread has connected, is lost and only logged.
     */
    protected void emit(String event, Object... args) {
        if (mSocket != null && mSocket.connected()) {
            mSocket.emit(event, args);
        } else {
            Log.e(TAG, "pusher offline please wait...");
        }
    }
}
