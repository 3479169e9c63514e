/*
 * Bean for one stream's quality report: the CCStream, whether it is local or remote, its delay and
 * bandwidth, and a stall state. It also holds a flag for a first black stream and an exception
 * code for it. The fields stay null, 0 and false until the setters run, and nothing here checks
 * that the values fall in the listed ranges.
 */
package com.bokecc.sskt.base.bean;

/**
 * Quality report of one stream, given to OnStreamStatsListener.
 */
public class CCPublicStream {
    private CCStream stream;
    // 0 published (local), 1 subscribed (remote)
    private int type;
    private int delay;
    private int bandWidth;
    // 1001 normal, 1002 stalling, 1003 stalled for long
    private int stateId;
    private boolean firstBlackStream;
    // 1 or 2, set with a stalled black stream
    private int streamException;

    public CCStream getStream() {
        return stream;
    }

    public void setStream(CCStream stream) {
        this.stream = stream;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public boolean isFirstBlackStream() {
        return firstBlackStream;
    }

    public void setFirstBlackStream(boolean firstBlackStream) {
        this.firstBlackStream = firstBlackStream;
    }

    public int getStreamException() {
        return streamException;
    }

    public void setStreamException(int streamException) {
        this.streamException = streamException;
    }
}
