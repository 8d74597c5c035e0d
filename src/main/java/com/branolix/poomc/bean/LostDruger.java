/*
 * Holds one entry that links a registration id, an eid and an id with a nested person object. The
 * name, avatar URL and status text are kept alongside it, and each field sits behind plain
 * accessors.
 */
package com.branolix.poomc.bean;

/**
 * Not Serializable, unlike several beans in this package.
 */
public class LostDruger {

    private int community_drug_reg_id;
    private int eid;
    private String avatar_url;
    private int id;
    /**
     * Null until set. drug_name and drug_user_status_text are separate fields, so nothing here
     * keeps them in step with this object.
     */
    private DrugUserSimpleBean drug_user;
    private String drug_name;
    private String drug_user_status_text;

    public int getCommunity_drug_reg_id() {
        return community_drug_reg_id;
    }

    public void setCommunity_drug_reg_id(int community_drug_reg_id) {
        this.community_drug_reg_id = community_drug_reg_id;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DrugUserSimpleBean getDrug_user() {
        return drug_user;
    }

    public void setDrug_user(DrugUserSimpleBean drug_user) {
        this.drug_user = drug_user;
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

}
