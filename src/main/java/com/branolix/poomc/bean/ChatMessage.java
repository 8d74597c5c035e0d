/*
 * Stored inside a Chat in the serialised chat cache, so every field must stay a Serializable type.
 * Chat rows with isMeSend 1 are drawn on the right.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** One chat message as cached: text, time (yyyy/MM/dd HH:mm:ss), sent by me (1) or received (0), read flag. */
public class ChatMessage implements Serializable {

    private String content;
    private String time;
    private int isMeSend;
    /**
     * JWebSocketClientService sets 1 when a message arrives while its conversation is on screen,
     * and 0 otherwise.
     */
    private int isRead;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsMeSend() {
        return isMeSend;
    }

    public void setIsMeSend(int isMeSend) {
        this.isMeSend = isMeSend;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
