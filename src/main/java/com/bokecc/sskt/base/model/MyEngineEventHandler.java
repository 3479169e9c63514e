/*
 * Fans engine callbacks out to a set of AGEventHandler listeners. The engine is given this one
 * object, and listeners can join or leave at any time, even while events are being delivered.
 */
package com.bokecc.sskt.base.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the engine's events to every registered AGEventHandler; a handler added twice is called once.
 */
public class MyEngineEventHandler extends IRtcEngineEventHandler {

    /**
     * Each dispatch loops over a snapshot, so a listener can add or remove itself inside a
     * callback; one removed mid-dispatch can still get that event. Duplicates are judged by
     * equals.
     */
    private final Set<AGEventHandler> handlers = new CopyOnWriteArraySet<>();

    public void addEventHandler(AGEventHandler handler) {
        handlers.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler handler : handlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (AGEventHandler handler : handlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (AGEventHandler handler : handlers) {
            handler.onUserOffline(uid, reason);
        }
    }
}
