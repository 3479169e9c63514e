/*
 * Serializable holder for a list of LiveList entries; the getter returns the stored list itself,
 * not a copy.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveListSet implements Serializable {

    private ArrayList<LiveList> liveList;

    public ArrayList<LiveList> getLiveListSet() {
        return liveList;
    }

    public void setLiveListSet(ArrayList<LiveList> list){
        this.liveList = list;
    }
}
