/*
 * Holds one risk record for a person: registration and person ids, the last punish and drug start
 * and end times, performance, a grade reason id and text, a level, five free-text fields and
 * uploaded files. Every field is private behind a plain getter and setter with no validation or
 * conversion, and times stay Strings. The sample above shows null for most keys; the String fields
 * can hold null, but the int fields cannot.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no serialVersionUID, so adding, removing or retyping a field changes the
 * computed stream identity and makes earlier serialized copies unreadable.
 */
public class RiskBean implements Serializable {

    /**
     * community_drug_reg_id : 1
     * drug_user_id : 1
     * last_punish_start_time : null
     * last_punish_end_time : null
     * last_drug_start_time : null
     * last_drug_end_time : null
     * performance : null
     * grade_reason_id : null
     * drug_user_level : 3
     * police_content : null
     * community_content : null
     * leader_content : null
     * government_content : null
     * content : null
     */

    private int community_drug_reg_id;
    private int drug_user_id;
    /**
     * The four last_* times are Strings, null in the sample; start and end are neither parsed nor
     * compared here.
     */
    private String last_punish_start_time;
    private String last_punish_end_time;
    private String last_drug_start_time;
    private String last_drug_end_time;
    private String performance;
    /**
     * An int, so it cannot carry the null shown in the sample. When unset it reads 0, which
     * callers cannot tell apart from an id of 0.
     */
    private int grade_reason_id;
    /**
     * A raw int, 3 in the sample; no range is enforced here.
     */
    private int drug_user_level;
    /**
     * The four *_content fields and content are separate free-text Strings with no link between
     * them.
     */
    private String police_content;
    private String community_content;
    private String leader_content;
    private String government_content;
    private String content;
    /**
     * A list of UpFilesBean entries, null until set; the getter hands back this list itself.
     */
    private List<UpFilesBean> up_files;
    /**
     * Stored independently of grade_reason_id; nothing here looks up the text or checks it against
     * the id.
     */
    private String grade_reason_text;

    /**
     * Prints the fourteen fields from the sample but not up_files or grade_reason_text. Null
     * Strings show as 'null' in quotes, for example performance='null', while unset ints show as
     * 0.
     */
    @Override
    public String toString() {
        return "RiskBean{" +
                "community_drug_reg_id=" + community_drug_reg_id +
                ", drug_user_id=" + drug_user_id +
                ", last_punish_start_time='" + last_punish_start_time + '\'' +
                ", last_punish_end_time='" + last_punish_end_time + '\'' +
                ", last_drug_start_time='" + last_drug_start_time + '\'' +
                ", last_drug_end_time='" + last_drug_end_time + '\'' +
                ", performance='" + performance + '\'' +
                ", grade_reason_id=" + grade_reason_id +
                ", drug_user_level=" + drug_user_level +
                ", police_content='" + police_content + '\'' +
                ", community_content='" + community_content + '\'' +
                ", leader_content='" + leader_content + '\'' +
                ", government_content='" + government_content + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    public String getGrade_reason_text() {
        return grade_reason_text;
    }

    public void setGrade_reason_text(String grade_reason_text) {
        this.grade_reason_text = grade_reason_text;
    }

    public List<UpFilesBean> getUp_files() {
        return up_files;
    }

    public void setUp_files(List<UpFilesBean> up_files) {
        this.up_files = up_files;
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

    public String getLast_punish_start_time() {
        return last_punish_start_time;
    }

    public void setLast_punish_start_time(String last_punish_start_time) {
        this.last_punish_start_time = last_punish_start_time;
    }

    public String getLast_punish_end_time() {
        return last_punish_end_time;
    }

    public void setLast_punish_end_time(String last_punish_end_time) {
        this.last_punish_end_time = last_punish_end_time;
    }

    public String getLast_drug_start_time() {
        return last_drug_start_time;
    }

    public void setLast_drug_start_time(String last_drug_start_time) {
        this.last_drug_start_time = last_drug_start_time;
    }

    public String getLast_drug_end_time() {
        return last_drug_end_time;
    }

    public void setLast_drug_end_time(String last_drug_end_time) {
        this.last_drug_end_time = last_drug_end_time;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public int getGrade_reason_id() {
        return grade_reason_id;
    }

    public void setGrade_reason_id(int grade_reason_id) {
        this.grade_reason_id = grade_reason_id;
    }

    public int getDrug_user_level() {
        return drug_user_level;
    }

    public void setDrug_user_level(int drug_user_level) {
        this.drug_user_level = drug_user_level;
    }

    public String getPolice_content() {
        return police_content;
    }

    public void setPolice_content(String police_content) {
        this.police_content = police_content;
    }

    public String getCommunity_content() {
        return community_content;
    }

    public void setCommunity_content(String community_content) {
        this.community_content = community_content;
    }

    public String getLeader_content() {
        return leader_content;
    }

    public void setLeader_content(String leader_content) {
        this.leader_content = leader_content;
    }

    public String getGovernment_content() {
        return government_content;
    }

    public void setGovernment_content(String government_content) {
        this.government_content = government_content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
