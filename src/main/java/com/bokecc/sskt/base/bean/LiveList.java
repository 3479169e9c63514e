/*
 * Serializable bean that holds one live session's name, id, status and time, each with a plain
 * getter and setter.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

public class LiveList implements Serializable {

    private String liveName;

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveName() {
        return liveName;
    }

    private String liveId;

    public void setmLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getmLiveId() {
        return liveId;
    }

    private int liveStatus;

    public void setmLiveStatus(int status) {
        this.liveStatus = status;
    }

    public int getmLiveStatus() {
        return liveStatus;
    }

    private long liveTime;

    /**
     * The parameter is an int widened into the long field, so only int-range times can be set
     * here.
     */
    public void setmLiveTime(int time) {
        this.liveTime = time;
    }

    public long getmLiveTime() {
        return liveTime;
    }
}
