/*
 * Shared holder for the current channel name, volatile so that other threads see WorkerThread's
 * writes to it.
 */
package com.bokecc.sskt.base.model;

/**
 * The channel the engine is in, null when it is in none.
 */
public class EngineConfig {
    public volatile String mChannel;
}
