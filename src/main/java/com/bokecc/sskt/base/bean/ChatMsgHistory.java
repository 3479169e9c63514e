/*
 * Holds a list of public chat entries along with a self flag. The list is stored as given and is
 * null until it is set.
 */
package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

/**
 * 聊天历史记录
 */

public class ChatMsgHistory {
    private ArrayList<ChatPublic> chatHistoryData;
    private boolean self;

    public ArrayList<ChatPublic> getChatHistoryData() {
        return chatHistoryData;
    }

    public void setChatHistoryData(ArrayList<ChatPublic> chatHistoryData) {
        this.chatHistoryData = chatHistoryData;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
