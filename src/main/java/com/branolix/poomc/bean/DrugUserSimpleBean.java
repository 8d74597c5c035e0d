package com.branolix.poomc.bean;

import java.io.Serializable;

/** A member as the lists show them: name, avatar, community and status. */
public class DrugUserSimpleBean implements Serializable {

    private int id;
    private int drug_user_id;
    private int drug_reg_id;
    private int community_drug_reg_id;
    private String drug_name;
    private String avatar_url;
    private String community_name;
    private int drug_user_status;
    private String drug_user_status_text;
    private String drug_user_level_text;
    private int sex;
    private String id_code;
    private String residence_address;
    private String residence_station;
    private String real_start_time;
    private String real_end_time;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public int getDrug_reg_id() {
        return drug_reg_id;
    }

    public void setDrug_reg_id(int drug_reg_id) {
        this.drug_reg_id = drug_reg_id;
    }

    public int getCommunity_drug_reg_id() {
        return community_drug_reg_id;
    }

    public void setCommunity_drug_reg_id(int community_drug_reg_id) {
        this.community_drug_reg_id = community_drug_reg_id;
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

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public int getDrug_user_status() {
        return drug_user_status;
    }

    public void setDrug_user_status(int drug_user_status) {
        this.drug_user_status = drug_user_status;
    }

    public String getDrug_user_status_text() {
        return drug_user_status_text;
    }

    public void setDrug_user_status_text(String drug_user_status_text) {
        this.drug_user_status_text = drug_user_status_text;
    }

    public String getDrug_user_level_text() {
        return drug_user_level_text;
    }

    public void setDrug_user_level_text(String drug_user_level_text) {
        this.drug_user_level_text = drug_user_level_text;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    public String getResidence_address() {
        return residence_address;
    }

    public void setResidence_address(String residence_address) {
        this.residence_address = residence_address;
    }

    public String getResidence_station() {
        return residence_station;
    }

    public void setResidence_station(String residence_station) {
        this.residence_station = residence_station;
    }

    public String getReal_start_time() {
        return real_start_time;
    }

    public void setReal_start_time(String real_start_time) {
        this.real_start_time = real_start_time;
    }

    public String getReal_end_time() {
        return real_end_time;
    }

    public void setReal_end_time(String real_end_time) {
        this.real_end_time = real_end_time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
