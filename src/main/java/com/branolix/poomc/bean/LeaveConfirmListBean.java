/*
 * Holds one leave entry in two layers: list-level fields (id, type code and text, start and end
 * times, destination, reason, names, avatar and a close flag) and, further down, detail fields for
 * visitor data, registration time and uploaded files. All fields are private behind plain
 * accessors except close, which is package-private. It does not implement Serializable, so it
 * cannot be written through Java serialization or passed where a Serializable is required.
 */
package com.branolix.poomc.bean;

import java.util.List;

public class LeaveConfirmListBean {

    private int leave_id;
    private String leave_type_text;
    /**
     * Times are plain Strings; no parsing and no check that start comes before end happens here.
     */
    private String start_time;
    private String end_time;
    /**
     * A nested object that is null until set. toString concatenates it, so its own toString
     * decides the text, and an unset value prints as null.
     */
    private DrugUserSimpleBean drugUser;
    private String destin_police;
    private String reason;
    private String destination;
    private String drug_name;
    private String avatar_url;
    /**
     * A numeric type kept beside leave_type_text; the two are stored independently, and nothing
     * keeps them in step.
     */
    private int leave_type;
    private String police_name;
    /**
     * Package-private and explicitly 0, which equals Java's default. Classes in this package can
     * change it without calling setClose.
     */
    int close=0;

    /**
     * Prints only the fields declared above it; reg_time, the visitor fields and up_files are left
     * out. Null Strings appear as the word null inside the quotes, for example reason='null'.
     */
    @Override
    public String toString() {
        return "LeaveConfirmListBean{" +
                "leave_id=" + leave_id +
                ", leave_type_text='" + leave_type_text + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", drugUser=" + drugUser +
                ", destin_police='" + destin_police + '\'' +
                ", reason='" + reason + '\'' +
                ", destination='" + destination + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", leave_type=" + leave_type +
                ", police_name='" + police_name + '\'' +
                ", close=" + close +
                '}';
    }

    public int getLeave_id() {
        return leave_id;
    }

    public void setLeave_id(int leave_id) {
        this.leave_id = leave_id;
    }

    public int getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(int leave_type) {
        this.leave_type = leave_type;
    }

    public String getLeave_type_text() {
        return leave_type_text;
    }

    public void setLeave_type_text(String leave_type_text) {
        this.leave_type_text = leave_type_text;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public DrugUserSimpleBean getDrugUser() {
        return drugUser;
    }

    public void setDrugUser(DrugUserSimpleBean drugUser) {
        this.drugUser = drugUser;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDestin_police() {
        return destin_police;
    }

    public void setDestin_police(String destin_police) {
        this.destin_police = destin_police;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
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

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    // The detail of one leave (app.member/getLeave), read by ApprovalLeaveActivity.
    private String reg_time;
    /**
     * An entry that never had these detail fields set returns null from each of their getters.
     */
    private String visitor_name;
    private String visitor_relation;
    private String visitor_profession;
    private String visitor_company;
    private String visitor_address;
    private String visitor_tel;
    /**
     * The getter returns the stored list itself, not a copy, so changes a caller makes to it show
     * up in this bean. It is null until set.
     */
    private List<UpFilesBean> up_files;

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getVisitor_name() {
        return visitor_name;
    }

    public void setVisitor_name(String visitor_name) {
        this.visitor_name = visitor_name;
    }

    public String getVisitor_relation() {
        return visitor_relation;
    }

    public void setVisitor_relation(String visitor_relation) {
        this.visitor_relation = visitor_relation;
    }

    public String getVisitor_profession() {
        return visitor_profession;
    }

    public void setVisitor_profession(String visitor_profession) {
        this.visitor_profession = visitor_profession;
    }

    public String getVisitor_company() {
        return visitor_company;
    }

    public void setVisitor_company(String visitor_company) {
        this.visitor_company = visitor_company;
    }

    public String getVisitor_address() {
        return visitor_address;
    }

    public void setVisitor_address(String visitor_address) {
        this.visitor_address = visitor_address;
    }

    public String getVisitor_tel() {
        return visitor_tel;
    }

    public void setVisitor_tel(String visitor_tel) {
        this.visitor_tel = visitor_tel;
    }

    public List<UpFilesBean> getUp_files() {
        return up_files;
    }

    public void setUp_files(List<UpFilesBean> up_files) {
        this.up_files = up_files;
    }
}
