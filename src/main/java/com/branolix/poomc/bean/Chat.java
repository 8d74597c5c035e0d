/*
 * One entry of the cached chat list. JWebSocketClientService finds a conversation by uid, creates
 * it with an empty message list if none exists, and appends each arriving message.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

/** A conversation with one user (uid, name) and its messages. */
public class Chat implements Serializable {

    private int uid;
    private String name;
    /**
     * Kept in arrival order, since the service adds each new message at the end.
     */
    private List<ChatMessage> chatMessageList;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChatMessage> getChatMessageList() {
        return chatMessageList;
    }

    public void setChatMessageList(List<ChatMessage> chatMessageList) {
        this.chatMessageList = chatMessageList;
    }
}
