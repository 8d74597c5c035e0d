/*
 * Holds a secondary set of a person's attributes alongside a drug_user_id. Several numeric codes
 * are paired with display text: is_work with is_work_text and is_treatment with is_treatment_text.
 * The drug type is kept as both a code string and a text string. Values pass through plain
 * accessors unchanged, and toString prints all twelve fields on one line.
 */
package com.branolix.poomc.bean;

/**
 * Not Serializable, so an object holding one of these cannot be written with Java serialization
 * unless that field is excluded.
 */
public class DrugUserExtendBean {

    private int drug_user_id;
    private String id_code;
    private String organization;
    /**
     * is_work and is_work_text are independent, and setting the int never refreshes the text. A
     * caller changing one must change the other.
     */
    private int is_work;
    private String is_work_text;
    /**
     * Here drug_type_text is a single String, whereas DrugUserBean keeps a List of DrugBean under
     * the same name. Code moving values between the two must convert explicitly.
     */
    private String drug_type;
    private String drug_type_text;
    /**
     * is_treatment defaults to 0 when never set, and is_treatment_text stays null, so an unset
     * object shows a code with no text.
     */
    private int is_treatment;
    private String is_treatment_text;
    /**
     * medical_department is an int here, while DrugUserBean stores a String
     * medical_department_name. No lookup in these classes connects the two.
     */
    private int medical_department;
    private String vehicle;
    private String drug_user_status_text;

    /**
     * toString prints id_code without quotes while every other String is quoted. A null id_code
     * therefore appears as id_code=null, and a null organization appears as organization='null'.
     */
    @Override
    public String toString() {
        return "DrugUserExtendBean{" +
                "drug_user_id=" + drug_user_id +
                ", id_code=" + id_code +
                ", organization='" + organization + '\'' +
                ", is_work=" + is_work +
                ", is_work_text='" + is_work_text + '\'' +
                ", drug_type='" + drug_type + '\'' +
                ", drug_type_text='" + drug_type_text + '\'' +
                ", is_treatment=" + is_treatment +
                ", is_treatment_text='" + is_treatment_text + '\'' +
                ", medical_department=" + medical_department +
                ", vehicle='" + vehicle + '\'' +
                ", drug_user_status_text='" + drug_user_status_text + '\'' +
                '}';
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public int getIs_work() {
        return is_work;
    }

    public void setIs_work(int is_work) {
        this.is_work = is_work;
    }

    public String getIs_work_text() {
        return is_work_text;
    }

    public void setIs_work_text(String is_work_text) {
        this.is_work_text = is_work_text;
    }

    public String getDrug_type() {
        return drug_type;
    }

    public void setDrug_type(String drug_type) {
        this.drug_type = drug_type;
    }

    public String getDrug_type_text() {
        return drug_type_text;
    }

    public void setDrug_type_text(String drug_type_text) {
        this.drug_type_text = drug_type_text;
    }

    public int getIs_treatment() {
        return is_treatment;
    }

    public void setIs_treatment(int is_treatment) {
        this.is_treatment = is_treatment;
    }

    public String getIs_treatment_text() {
        return is_treatment_text;
    }

    public void setIs_treatment_text(String is_treatment_text) {
        this.is_treatment_text = is_treatment_text;
    }

    public int getMedical_department() {
        return medical_department;
    }

    public void setMedical_department(int medical_department) {
        this.medical_department = medical_department;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getDrug_user_status_text() {
        return drug_user_status_text;
    }

    public void setDrug_user_status_text(String drug_user_status_text) {
        this.drug_user_status_text = drug_user_status_text;
    }
}
