/*
 * Holds a list of CCDispatchBean entries. The getter returns the stored list itself, and it is
 * null until set.
 */
package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

public class RoomDomain {

    private ArrayList<CCDispatchBean> dispatchBean;

    public ArrayList<CCDispatchBean> getDispatchBean() {
        return dispatchBean;
    }

    public void setDispatchBean(ArrayList<CCDispatchBean> dispatchBean) {
        this.dispatchBean = dispatchBean;
    }

}
