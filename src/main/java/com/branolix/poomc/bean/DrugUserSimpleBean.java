/*
 * Extends CommuityUser with the fields a list row needs. It keeps a numeric status for comparisons
 * beside its display text, plus the community name and residence station as text.
 */
package com.branolix.poomc.bean;

/** A member as the lists show them: CommuityUser's fields, plus status, community and registration. */
public class DrugUserSimpleBean extends CommuityUser {

    /**
     * The member's own id. community_drug_reg_id below is a separate number for the community
     * registration, and the two are not interchangeable.
     */
    private int id;
    private int community_drug_reg_id;
    private String community_name;
    /**
     * The numeric status used for logic; drug_user_status_text is its display form, and nothing
     * here keeps the two in step.
     */
    private int drug_user_status;
    private String drug_user_status_text;
    /**
     * The level exists only as text, so there is no numeric level to compare or sort on.
     */
    private String drug_user_level_text;
    private String residence_station;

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

    public String getResidence_station() {
        return residence_station;
    }

    public void setResidence_station(String residence_station) {
        this.residence_station = residence_station;
    }
}
