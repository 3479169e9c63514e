/*
 * Plain holder that pairs a user id with an int custom status. The setters fill it and the getters
 * read it; the values are null and 0 until set.
 */
package com.bokecc.sskt.base.bean;

/**
 * A user's custom status, given to CustomCallback.
 */
public class CCCustomBean {
    private String userId;
    private int custom;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }
}
