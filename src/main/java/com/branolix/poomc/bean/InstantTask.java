/*
 * Carries one instant task entry: its id, the person's id, name and avatar URL, an integer work
 * tag and a preformatted time text, each behind a plain getter and setter.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class InstantTask implements Serializable {
    int id;             //"id": 编号,
    int drug_user_id;   //"drug_user_id": 吸毒人员ID,
    String drug_name;   //"drug_name": 姓名,
    /**
     * Stored as a raw int; nothing here maps its values, and 0 doubles as the unset value.
     */
    int work_tag;       // "work_tag": 即时性工作标签
    String avatar_url;  //吸毒人员头像
    /**
     * Already text, so no date parsing happens in this class.
     */
    String work_time_text;

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWork_tag() {
        return work_tag;
    }

    public void setWork_tag(int work_tag) {
        this.work_tag = work_tag;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getWork_time_text() {
        return work_time_text;
    }

    public void setWork_time_text(String work_time_text) {
        this.work_time_text = work_time_text;
    }
}
