/*
 * Validates outgoing chat text, binds the classroom's server events to the socket that
 * SocketManager creates, and sends per-user setting changes. bindInteractEvent registers
 * twenty-five listeners on mSocket. Each listener appends a timestamped event line to CCSocket.log
 * and then passes the payload to an abstract hook that a subclass implements. Every hook except
 * the teacher-down one receives the event's first argument cast to String, so the server must send
 * a string payload for those events. The listener fields are created with each instance, so they
 * already exist when init's worker thread calls bindInteractEvent on a fresh socket.
 */
package com.bokecc.sskt.base.socket;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.exception.BaseInitializeException;
import com.bokecc.sskt.base.util.CollectCrashToFile;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sits between SocketManager, which owns the socket and its connection lifecycle, and a concrete
 * subclass. That subclass must implement every abstract hook below, plus SocketManager's onConnet,
 * onReconnecting and onReconnect.
 */
public abstract class SocketEvent extends SocketManager {
    private static final String TAG = SocketEvent.class.getSimpleName();

    /**
     * Only checks and logs the text and never emits anything, so the caller sends the message
     * after this returns without throwing. A null or empty string is rejected first, before its
     * length is read.
     */
    protected void dealWithMsg(String msg) throws BaseInitializeException {
        if (TextUtils.isEmpty(msg)) {
            throw new BaseInitializeException("禁止发送空消息");
        }
        // The limit counts UTF-16 chars. A 399-character message passes, while one of exactly 400
        // characters already throws, because the test is >= rather than >.
        if (msg.length() >= 400) {
            throw new BaseInitializeException("聊天内容超出字符限制");
        }
        Log.i(TAG, "send chat message [ " + msg + " ]");

    }

    /**
     * Called by SocketManager.init right after bindBaseEvent, on the newly created socket. Uses
     * on() rather than once(), so every occurrence of each event reaches its hook until
     * disconnet() calls off(). Adding an event takes a constant in SocketManager, a listener field
     * and abstract hook here, and a registration line in this method.
     */
    @Override
    protected void bindInteractEvent() {
        mSocket.on(CHAT_MESSAGE, mChatMessageListener);
        mSocket.on(CHAT_IMG, mChatImageListener);
        mSocket.on(START_LIVE_RECEIVE, mStartLiveListener);
        mSocket.on(STOP_LIVE_RECEIVE, mStopLiveListener);
        mSocket.on(USER_USER_COUNT, mRoomCountListener);
        mSocket.on(ANNOUNCEMENT_RECEIVE, mAnnouncementListener);
        mSocket.on(ROOM_SETTING_RECEIVE, mRoomSettingListener);
        mSocket.on(ROOM_CONTEXT, mRoomContextListener);
        mSocket.on(KICK_OUT, mKickOutListener);
        mSocket.on(SPEAK, mQueueMaiListener);
        mSocket.on(START_ROLL_CALL, mStartRollCallListener);//开始点名
        mSocket.on(ROLL_CALL_LIST, mRollCallListListener);
        mSocket.on(ANSWER_ROLL_CALL, mAnswerRollCallListener);//回答点名
        mSocket.on(PAGE_CHANGE, mPageChangeListener);//ppt翻页
        mSocket.on(ANIMATION_CHANGE, mPPtAnimationListener);
        mSocket.on(DRAW, mDrawListener);
        mSocket.on(SWITCH_USER_SETTING, mUserSettingListener);
        mSocket.on(TEACHER_DOWN, mTeacherDownListener);
        mSocket.on(ROOM_TIMER, mRoomTimerListener);
        mSocket.on(START_ANSWER, mStartAnswerListener);
        mSocket.on(STOP_ANSWER, mStopAnswerListener);
        mSocket.on(ANSWER_RESULT, mAnswerResultListener);
        mSocket.on(LOCK, mLockListener);
        mSocket.on(DEVICE_FAIL, mDeviceFailListener);
        mSocket.on(ROUTER, mRouterListener);
    }


    /**
     * Every listener below follows this pattern: write the event name to CCSocket.log, then cast
     * args[0] and forward it. If the server sends no argument, the array access throws. A
     * non-string argument, such as a JSON object, throws ClassCastException. In both cases the
     * exception occurs before the hook runs.
     */
    protected Emitter.Listener mChatMessageListener = new Emitter.Listener() {  //房间聊天消息
        @Override
        public void call(Object... args) {
            // The log write happens before the cast, so an entry is recorded even when the payload
            // then fails the cast.
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: chat_message ->");
            String json = (String) args[0];
            // The hook runs inside call(), so any exception it throws propagates back into the
            // socket library's event dispatch.
            chatmessagelistener(json);
        }
    };

    /**
     * Hook for chat_message. It receives the raw JSON text unparsed, so parsing and any
     * JSONException handling are up to the subclass.
     */
    protected abstract void chatmessagelistener(String json);

    /**
     * Same pattern as the chat listener, for the media_chat event.
     */
    protected Emitter.Listener mChatImageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: media_chat ->");
            String json = (String) args[0];
            chatimagelistener(json);
        }
    };

    protected abstract void chatimagelistener(String json);

    protected Emitter.Listener mStartLiveListener = new Emitter.Listener() {   //直播推流
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: publish_stream ->");
            String json = (String) args[0];
            startlivelistener(json);
        }
    };
    protected abstract void startlivelistener(String json);

    protected Emitter.Listener mStopLiveListener = new Emitter.Listener() {   //停止直播
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: end_stream ->");
            String json = (String) args[0];
            stoplistener(json);
        }
    };
    protected abstract void stoplistener(String json);

    protected Emitter.Listener mRoomCountListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: room_user_count ->");
            String json = (String) args[0];
            roomusercountlistener(json);
        }
    };
    protected abstract void roomusercountlistener(String json);

    protected Emitter.Listener mAnnouncementListener = new Emitter.Listener() {  //房间公告
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: announcement ->");
            String json = (String) args[0];
            AnnouncementListener(json);
        }
    };
    protected abstract void AnnouncementListener(String json);

    protected Emitter.Listener mRoomSettingListener = new Emitter.Listener() {   //房间全体设置
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: switch_settings ->");
            String json = (String) args[0];
            RoomSettingListener(json);
        }
    };
    protected abstract void RoomSettingListener(String json);

    protected Emitter.Listener mRoomContextListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: room_context ->");
            String json = (String) args[0];
            RoomContextListener(json);
        }
    };
    protected abstract void RoomContextListener(String json);

    protected Emitter.Listener mKickOutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: kick_out ->");
            String json = (String) args[0];
            KickOutListener(json);
        }
    };
    protected abstract void KickOutListener(String json);

    /**
     * Registered under SPEAK, whose event name is speak_context. The field and hook names differ
     * from the event name, so bindInteractEvent is where to see which event feeds which hook.
     */
    protected Emitter.Listener mQueueMaiListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: speak_context ->");
            String json = (String) args[0];
            QueueMaiListener(json);
        }
    };
    protected abstract void QueueMaiListener(String json);

    protected Emitter.Listener mStartRollCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: start_rollcall ->");
            String json = (String) args[0];
            StartRollCallListener(json);
        }
    };
    protected abstract void StartRollCallListener(String json);

    protected Emitter.Listener mRollCallListListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: rollcall_list ->");
            String json = (String) args[0];
            RollCallListListener(json);
        }
    };
    protected abstract void RollCallListListener(String json);

    protected Emitter.Listener mAnswerRollCallListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: answer_rollcall ->");
            String json = (String) args[0];
            AnswerRollCallListener(json);
        }
    };
    protected abstract void AnswerRollCallListener(String json);

    protected Emitter.Listener mPageChangeListener = new Emitter.Listener() {  //翻页监听
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: page_change ->");
            String json = (String) args[0];
            PageChangeListener(json);
        }
    };
    protected abstract void PageChangeListener(String json);

    protected Emitter.Listener mPPtAnimationListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: animation_change ->");
            String json = (String) args[0];
            PPtAnimationListener(json);
        }
    };

    protected abstract void PPtAnimationListener(String json);

    /**
     * Its log line has no trailing arrow, unlike the others, but the payload is still forwarded
     * unchanged.
     */
    protected Emitter.Listener mDrawListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: draw");
            String json = (String) args[0];
            drawlistenerlistener(json);
        }
    };
    protected abstract void drawlistenerlistener(String json);

    protected Emitter.Listener mUserSettingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: switch_user_settings ->");
            String json = (String) args[0];
            usersettinglistener(json);
        }
    };

    protected abstract void usersettinglistener(String json);

    /**
     * The only listener that ignores args entirely. Its hook takes no parameter, so any payload
     * sent with warn_teacher_selfdown is dropped, and an empty args array does not throw here.
     */
    protected Emitter.Listener mTeacherDownListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: warn_teacher_selfdown ->");
            teatcherdownlistener();
        }
    };

    protected abstract void teatcherdownlistener();

    protected Emitter.Listener mRoomTimerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: room_timer ->");
            String json = (String) args[0];
            roomtimerlistener(json);
        }
    };
    protected abstract void roomtimerlistener(String json);

    protected Emitter.Listener mStartAnswerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: start_vote ->");
            String json = (String) args[0];
            startanswerlistener(json);
        }
    };
    protected abstract void startanswerlistener(String json);

    protected Emitter.Listener mStopAnswerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: stop_vote ->");
            String json = (String) args[0];
            stopanswerlister(json);
        }
    };
    protected abstract void stopanswerlister(String json);

    protected Emitter.Listener mAnswerResultListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: vote_result ->");
            String json = (String) args[0];
            answerresultlistener(json);
        }
    };

    protected abstract void answerresultlistener(String json);

    protected Emitter.Listener mLockListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: speak_lock ->");
            String json = (String) args[0];
            locklistener(json);
        }
    };
    protected abstract void locklistener(String json);

    /**
     * The payload is held in a variable named message here but is passed unchanged as
     * devicefaillistener's json parameter.
     */
    protected Emitter.Listener mDeviceFailListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: device_fail ->");
            String message = (String) args[0];
            devicefaillistener(message);
        }
    };

    protected abstract void devicefaillistener(String json);

    /**
     * Unlike the other listeners, this one also appends the payload to the log line, so router
     * messages themselves are recorded in CCSocket.log. args[0] is cast twice: once for the log
     * and once for the hook.
     */
    protected Emitter.Listener mRouterListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CollectCrashToFile.getInstance().writeTxtToFile("CCSocket.log", "[" + CollectCrashToFile.getInstance().getTime(System.currentTimeMillis()) + "]: router ->" + (String) args[0]);
            routerlistener((String) args[0]);
        }
    };
    protected abstract void routerlistener(String msg);


    //--------------------------------------------------------------------- 主动操作

    protected void updateUserSetting(JSONObject json, boolean flag, String userId) throws JSONException {
        // Adds userId and value to the caller's own object. The JSONObject passed in is modified
        // in place, and any existing key with the same name is overwritten.
        json.put("userId", userId);
        // The flag is sent as the string "true" or "false", not as a JSON boolean; for example,
        // flag=false produces "value":"false".
        json.put("value", String.valueOf(flag));
        Log.e(TAG, json.toString());
        // Sends through SocketManager.emit. When the socket is null or not connected, the change
        // is only logged and is neither queued nor retried.
        emit(SWITCH_USER_SETTING, json.toString());
    }

}
