/*
 * Carries one record of ten fields, five ints and five Strings, each read and written through a
 * matching getter and setter. There are no checks, conversions or defaults beyond Java's own, so
 * an int reads 0 and a String reads null until it is set.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so the identity of the serialized form is computed from
 * the class shape. Adding, removing or retyping a field makes previously serialized copies
 * unreadable.
 */
public class ExpireInfo implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read or write them directly
     * without going through the setters.
     */
    int id;
    int community_drug_reg_id;
    int drug_user_id;
    String remark_community;
    String remark_Leader;
    int expire_type;
    int reg_id;
    /**
     * Kept as a String and never parsed, so its format is whatever was stored.
     */
    String reg_time;
    String police_name;
    String decide_document;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommunity_drug_reg_id() {
        return community_drug_reg_id;
    }

    public void setCommunity_drug_reg_id(int community_drug_reg_id) {
        this.community_drug_reg_id = community_drug_reg_id;
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public String getRemark_community() {
        return remark_community;
    }

    public void setRemark_community(String remark_community) {
        this.remark_community = remark_community;
    }

    public String getRemark_Leader() {
        return remark_Leader;
    }

    public void setRemark_Leader(String remark_Leader) {
        this.remark_Leader = remark_Leader;
    }

    public int getExpire_type() {
        return expire_type;
    }

    public void setExpire_type(int expire_type) {
        this.expire_type = expire_type;
    }

    public int getReg_id() {
        return reg_id;
    }

    public void setReg_id(int reg_id) {
        this.reg_id = reg_id;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getPolice_name() {
        return police_name;
    }

    public void setPolice_name(String police_name) {
        this.police_name = police_name;
    }

    public String getDecide_document() {
        return decide_document;
    }

    public void setDecide_document(String decide_document) {
        this.decide_document = decide_document;
    }
}
