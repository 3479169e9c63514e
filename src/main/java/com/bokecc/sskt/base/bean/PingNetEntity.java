/*
 * Carries the input of one ping (host, count and timeout) together with its output.
 */
package com.bokecc.sskt.base.bean;

/**
 * One ping request and its answer: PingNet.ping fills resultBuffer with the ping output and sets
 * pingTime to the average round trip in ms, or leaves it null when the host was not reached.
 */
public class PingNetEntity {
    private String host;
    private int pingCount;
    private int timeOut;
    /**
     * This is the caller's own StringBuffer, kept by reference, so output appended to it is
     * visible through the caller's variable.
     */
    private StringBuffer resultBuffer;
    /**
     * Null until setPingTime runs, so null also means that no result has been set yet.
     */
    private String pingTime;

    public PingNetEntity(String host, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.host = host;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getHost() {
        return host;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
