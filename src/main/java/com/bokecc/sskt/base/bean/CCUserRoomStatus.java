/*
 * Plain holder for a user's id and display name; both stay null until the setters run.
 */
package com.bokecc.sskt.base.bean;

/**
 * The user who joined or left the room, given to OnUserRoomStatus.
 */
public class CCUserRoomStatus {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
