/*
 * Keeps only the reason and time of a disposal record; both are text and are shown as received.
 */
package com.branolix.poomc.bean;

/** One disposal record of a person (app.member/outRecord), as LostRecordListActivity shows it. */
public class OutRecord {

    private String reason;
    private String create_time;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
