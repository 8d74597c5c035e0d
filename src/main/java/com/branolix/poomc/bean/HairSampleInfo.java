/*
 * Holds the details of one hair sample record: the person and registration it belongs to, a status
 * code, and text for the sample's type, number, collector, place, time, unit and remark. Every
 * field is private and reached only through a plain getter and setter pair, so the object is a
 * mutable carrier with no logic. The label fields already hold text rather than codes, so nothing
 * here translates them.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so adding, removing or retyping a field changes the
 * computed stream identity and breaks reading copies serialized before the change.
 */
public class HairSampleInfo implements Serializable {
    private int id;  //编号
    /**
     * Registration and person ids are stored side by side; neither is checked against the other,
     * and both read 0 until set.
     */
    private int community_drug_reg_id;
    private int drug_user_id;
    /**
     * A raw int with no meaning attached in this class, and 0 is also the value it has before
     * anything is set.
     */
    private int status;     //状态
    private String avatar_url; //头像url
    private String community_name;//社区名称,
    private String drug_name;//吸毒人员姓名,
    private String drug_user_status_text;//社区现状文字内容
    private String hair_type;//采样类型文字
    private String sample_number;//样本编码
    private String take_member;//采样人员名称
    private String take_address;//采样地址
    /**
     * Kept as a String, so no date parsing or validation happens here.
     */
    private String take_time;//采样时间
    private String take_company;//采样单位
    private String remark;//备注
    private String drug_user_level_text;//吸毒人员标签

    /**
     * Accessors come in get/set pairs in an order that differs from the field declarations. Each
     * setter stores its argument as given, including null.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public int getCommunity_drug_reg_id() {
        return community_drug_reg_id;
    }

    public void setCommunity_drug_reg_id(int community_drug_reg_id) {
        this.community_drug_reg_id = community_drug_reg_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getDrug_user_status_text() {
        return drug_user_status_text;
    }

    public void setDrug_user_status_text(String drug_user_status_text) {
        this.drug_user_status_text = drug_user_status_text;
    }

    public String getHair_type() {
        return hair_type;
    }

    public void setHair_type(String hair_type) {
        this.hair_type = hair_type;
    }

    public String getSample_number() {
        return sample_number;
    }

    public void setSample_number(String sample_number) {
        this.sample_number = sample_number;
    }

    public String getTake_member() {
        return take_member;
    }

    public void setTake_member(String take_member) {
        this.take_member = take_member;
    }

    public String getTake_address() {
        return take_address;
    }

    public void setTake_address(String take_address) {
        this.take_address = take_address;
    }

    public String getTake_time() {
        return take_time;
    }

    public void setTake_time(String take_time) {
        this.take_time = take_time;
    }

    public String getTake_company() {
        return take_company;
    }

    public void setTake_company(String take_company) {
        this.take_company = take_company;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDrug_user_level_text() {
        return drug_user_level_text;
    }

    public void setDrug_user_level_text(String drug_user_level_text) {
        this.drug_user_level_text = drug_user_level_text;
    }
}
