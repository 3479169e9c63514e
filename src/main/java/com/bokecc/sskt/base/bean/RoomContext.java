/*
 * A serializable room snapshot holding an action string, the room id, the online users and a user
 * count. userCount is stored on its own and is not derived from the size of onLineUsers, so the
 * two can differ. The user list is kept by reference.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomContext implements Serializable {

    private String action;                          // 指令
    private String roomId;                          // 房间ID
    private ArrayList<CCUser> onLineUsers;          // 房间在线信息（参考：CCUser）
    private int userCount;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ArrayList<CCUser> getOnLineUsers() {
        return onLineUsers;
    }

    public void setOnLineUsers(ArrayList<CCUser> onLineUsers) {
        this.onLineUsers = onLineUsers;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
