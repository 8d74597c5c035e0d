/*
 * Holds one entry of a sign work list: several int ids, names, a work time as text with a separate
 * int difference, an avatar link and a nested DrugUserSimpleBean. Each accessor passes its field
 * through unchanged, so the object has no rules of its own and keeps whatever its filler supplies.
 * Unset ints read 0 and unset references read null.
 */
package com.branolix.poomc.bean;

public class SignWorkListBean {

    /**
     * id and work_id are two distinct fields with their own accessors. toString shows work_id but
     * not id, so its output does not distinguish entries by id.
     */
    private int id;
    private int work_id;
    private String drug_name;
    private String avatar_url;
    private String work_time;
    private String police_name;
    private int drug_user_id;
    private int community_drug_reg_id;
    private int source_id;
    /**
     * work_time_diff is set separately from work_time and never recomputed here, so the two agree
     * only if they are set together.
     */
    private int work_time_diff;
    private String secretary_name;
    private DrugUserSimpleBean drugUser;

    @Override
    public String toString() {
        // Starts with work_id and runs through drugUser. A null string or a null drugUser prints
        // as null.
        return "SignWorkListBean{" +
                "work_id=" + work_id +
                ", drug_name='" + drug_name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", work_time='" + work_time + '\'' +
                ", police_name='" + police_name + '\'' +
                ", drug_user_id=" + drug_user_id +
                ", community_drug_reg_id=" + community_drug_reg_id +
                ", source_id=" + source_id +
                ", work_time_diff=" + work_time_diff +
                ", secretary_name='" + secretary_name + '\'' +
                ", drugUser=" + drugUser +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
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

    public String getPolice_name() {
        return police_name;
    }

    public void setPolice_name(String police_name) {
        this.police_name = police_name;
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

    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public String getWork_time() {
        return work_time;
    }

    public void setWork_time(String work_time) {
        this.work_time = work_time;
    }

    public int getWork_time_diff() {
        return work_time_diff;
    }

    public void setWork_time_diff(int work_time_diff) {
        this.work_time_diff = work_time_diff;
    }

    public String getSecretary_name() {
        return secretary_name;
    }

    public void setSecretary_name(String secretary_name) {
        this.secretary_name = secretary_name;
    }

    /**
     * Returns the stored nested object itself, not a copy.
     */
    public DrugUserSimpleBean getDrugUser() {
        return drugUser;
    }

    public void setDrugUser(DrugUserSimpleBean drugUser) {
        this.drugUser = drugUser;
    }
}
