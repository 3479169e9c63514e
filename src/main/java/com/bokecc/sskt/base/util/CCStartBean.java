/*
 * Plain holder pairing a class-started flag with a live id, set and read through its accessors.
 */
package com.bokecc.sskt.base.util;

/**
 * 开始上课标志类
 */
public class CCStartBean {
    private boolean start;
    private String liveId;

    public boolean getStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

}
