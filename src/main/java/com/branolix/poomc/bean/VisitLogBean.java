/*
 * Stores one visit log entry's registration time and topic as strings and a visit id as an int, in
 * a Serializable bean with plain accessors.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class VisitLogBean implements Serializable {

    private String reg_time;
    private String topic;
    /**
     * Unlike the two private fields, visits_id has package access, so code in the same package can
     * set it directly.
     */
    int visits_id;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public int getVisits_id() {
        return visits_id;
    }

    public void setVisits_id(int visits_id) {
        this.visits_id = visits_id;
    }
}
