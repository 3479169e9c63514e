/*
 * Describes a rollcall by its duration, the id of whoever published it, and its own id. The no-arg
 * constructor leaves duration at 0 and both ids null. The three-argument constructor sets all
 * fields at once. No unit for duration is fixed here.
 */
package com.bokecc.sskt.base.bean;

public class NamedInfo {

    private int duration;                   // 时长
    private String publisherId;             // 点名者id
    private String rollcallId;              // 点名id

    public NamedInfo(){}

    public NamedInfo(int duration,String publisherId,String rollcallId){

        this.duration = duration;
        this.publisherId = publisherId;
        this.rollcallId = rollcallId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getRollcallId() {
        return rollcallId;
    }

    public void setRollcallId(String rollcallId) {
        this.rollcallId = rollcallId;
    }
}
