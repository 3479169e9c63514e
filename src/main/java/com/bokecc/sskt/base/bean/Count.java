/*
 * A serializable holder of a class count and an audience count. Both default to 0 and are set
 * independently of each other.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

public class Count implements Serializable {

    private int classCount ;
    private int audienceCount ;

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public void setAudienceCount(int audienceCount) {
        this.audienceCount = audienceCount;
    }
}
