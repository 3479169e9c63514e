/*
 * A serializable room descriptor with an id, a name and a description. The accessors are plain and
 * do no validation, and each field stays null until set.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

/**
 * Room bean
 */
public class Room implements Serializable{

    private String roomId ;                     // 房间id

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    private String roomDesc ;                   // 房间描述
    private String roomName ;                   // 房间名称

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
