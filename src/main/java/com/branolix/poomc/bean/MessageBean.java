/*
 * A system message: msg_id tells messages apart, topic and content are its text, and create_time
 * is display text.
 */
package com.branolix.poomc.bean;

/** 系统消息: one message of the user. */
public class MessageBean {
    private int msg_id;
    private String topic;
    private String content;
    private String create_time;
    /**
     * An int flag, not a boolean; an unset value reads as 0.
     */
    private int is_read;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
