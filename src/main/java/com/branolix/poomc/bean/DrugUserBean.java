/*
 * Gathers one person's profile: ids, identity and contact Strings, coded attributes paired with
 * text or nested objects, nested extension, urine and community objects, and work and record ids.
 * All of these are plain fields whose getters and setters store values unchanged. Unlike DrugBean,
 * which it holds in a list, this class does not implement Serializable. toString prints the
 * profile fields through marital and none of those declared after it.
 */
package com.branolix.poomc.bean;

import java.util.List;

public class DrugUserBean {

    /**
     * user_id and the drug_user_id declared further down are separate fields with separate
     * accessors. Setting one never updates the other.
     */
    private int user_id;
    private int community_drug_reg_id;
    private String drug_name;
    private String another_name;
    /**
     * The numeric drug_user_status sits beside drug_user_status_text, and the class never derives
     * one from the other. Both must be set by the caller to stay consistent.
     */
    private int drug_user_status;
    /**
     * community_id and the community object are set independently, and the id is never read from
     * the object.
     */
    private int community_id;
    /**
     * sex and sex_text are likewise two independent fields with no mapping between them inside the
     * class.
     */
    private int sex;
    private String id_code;
    /**
     * birthday is an unparsed String and age is a separate int. age is not computed from birthday,
     * so the two can disagree unless the caller keeps them aligned.
     */
    private String birthday;
    /**
     * stature is an int with no unit or range check, and it reads 0 when never set.
     */
    private int stature;
    private String vehicle;
    private String residence_address;
    private String residence_station;
    private String live_address;
    private String live_station;
    private String avatar_url;
    private String mobile_phone;
    private String qq_code;
    private String organization;
    private String medical_department_name;
    private int is_treatment;
    /**
     * The nation_code, marital_bm, employment_bm and education_bm Strings each have a matching
     * object field below (nation, marital, employment, education). The class never resolves a code
     * into its object, so either side can be null while the other is filled.
     */
    private String nation_code;
    private String marital_bm;
    private String employment_bm;
    private String education_bm;
    /**
     * drug_type is a single String while drug_type_text is a List of DrugBean, and nothing here
     * splits one into the other. The list may therefore be null while drug_type is set.
     */
    private String drug_type;
    private String cycle;
    private String sex_text;
    private String drug_user_status_text;
    /**
     * In toString this list is printed inside single quotes using each element's own toString.
     * DrugBean does not override toString, so each element shows as its class name and hash.
     */
    private List<DrugBean> drug_type_text;
    private int age;
    /**
     * drugUserExtend repeats several values also held directly here: id_code, organization,
     * vehicle, drug_type, is_treatment and drug_user_status_text. The two copies are separate
     * fields, so setting one leaves the other unchanged.
     */
    private DrugUserExtendBean drugUserExtend;
    private DrugNationBean nation;
    private DrugEducationBean education;
    private DrugEmploymentBean employment;
    private DrugMaritalBean marital;
    private Urine urine;
    /**
     * danger_id, is_community and the other int fields default to 0 when never set, so 0 cannot be
     * told apart from an assigned value of 0.
     */
    private int danger_id;
    private int is_community;
    private DrugCommunity community;
    private String address;

    private int id;//个人基本信息ID
    private int drug_user_id;//吸毒人员ID
    private int work_tag;//工作标记
    private int work_id;//工作标记ID
    private int urine_id;//尿检基本信息ID
    private int leave_id;//活动ID
    /**
     * last_time is kept as a String in the documented layout, but nothing here parses or validates
     * it, so a value in another layout is stored as is.
     */
    private String last_time;//最后一次建档时间，格式为yyyy-MM-dd HH:mm:ss

    /**
     * Builds one line from user_id through marital in declaration order, with Strings in single
     * quotes, ints bare and nested beans via their own toString. A null String prints as 'null',
     * quoted like real text. urine, danger_id, is_community, community, address and the seven id
     * and time fields after them are left out of the output.
     */
    @Override
    public String toString() {
        return "DrugUserBean{" +
                "user_id=" + user_id +
                ", community_drug_reg_id=" + community_drug_reg_id +
                ", drug_name='" + drug_name + '\'' +
                ", another_name='" + another_name + '\'' +
                ", drug_user_status=" + drug_user_status +
                ", community_id=" + community_id +
                ", sex=" + sex +
                ", id_code='" + id_code + '\'' +
                ", birthday='" + birthday + '\'' +
                ", stature=" + stature +
                ", vehicle='" + vehicle + '\'' +
                ", residence_address='" + residence_address + '\'' +
                ", residence_station='" + residence_station + '\'' +
                ", live_address='" + live_address + '\'' +
                ", live_station='" + live_station + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", mobile_phone='" + mobile_phone + '\'' +
                ", qq_code='" + qq_code + '\'' +
                ", organization='" + organization + '\'' +
                ", medical_department_name='" + medical_department_name + '\'' +
                ", is_treatment=" + is_treatment +
                ", nation_code='" + nation_code + '\'' +
                ", marital_bm='" + marital_bm + '\'' +
                ", employment_bm='" + employment_bm + '\'' +
                ", education_bm='" + education_bm + '\'' +
                ", drug_type='" + drug_type + '\'' +
                ", cycle='" + cycle + '\'' +
                ", sex_text='" + sex_text + '\'' +
                ", drug_user_status_text='" + drug_user_status_text + '\'' +
                ", drug_type_text='" + drug_type_text + '\'' +
                ", age=" + age +
                ", drugUserExtend=" + drugUserExtend +
                ", nation=" + nation +
                ", education=" + education +
                ", employment=" + employment +
                ", marital=" + marital +
                '}';
    }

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

    public int getWork_tag() {
        return work_tag;
    }

    public void setWork_tag(int work_tag) {
        this.work_tag = work_tag;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    public int getUrine_id() {
        return urine_id;
    }

    public void setUrine_id(int urine_id) {
        this.urine_id = urine_id;
    }

    public int getLeave_id() {
        return leave_id;
    }

    public void setLeave_id(int leave_id) {
        this.leave_id = leave_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    /**
     * Returns the same list reference held by the bean, not a copy, so adding or removing through
     * it changes this object. It returns null until setDrug_type_text is called.
     */
    public List<DrugBean> getDrug_type_text() {
        return drug_type_text;
    }

    public void setDrug_type_text(List<DrugBean> drug_type_text) {
        this.drug_type_text = drug_type_text;
    }

    public DrugCommunity getCommunity() {
        return community;
    }

    public void setCommunity(DrugCommunity community) {
        this.community = community;
    }

    public int getIs_treatment() {
        return is_treatment;
    }

    public void setIs_treatment(int is_treatment) {
        this.is_treatment = is_treatment;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCommunity_drug_reg_id() {
        return community_drug_reg_id;
    }

    public void setCommunity_drug_reg_id(int community_drug_reg_id) {
        this.community_drug_reg_id = community_drug_reg_id;
    }

    public int getDrug_user_status() {
        return drug_user_status;
    }

    public void setDrug_user_status(int drug_user_status) {
        this.drug_user_status = drug_user_status;
    }

    public int getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(int community_id) {
        this.community_id = community_id;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getMedical_department_name() {
        return medical_department_name;
    }

    public void setMedical_department_name(String medical_department_name) {
        this.medical_department_name = medical_department_name;
    }

    public String getDrug_type() {
        return drug_type;
    }

    public void setDrug_type(String drug_type) {
        this.drug_type = drug_type;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getSex_text() {
        return sex_text;
    }

    public void setSex_text(String sex_text) {
        this.sex_text = sex_text;
    }

    public String getDrug_user_status_text() {
        return drug_user_status_text;
    }

    public void setDrug_user_status_text(String drug_user_status_text) {
        this.drug_user_status_text = drug_user_status_text;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getAnother_name() {
        return another_name;
    }

    public void setAnother_name(String another_name) {
        this.another_name = another_name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the nested urine object, null until set. It is unrelated to urine_id, which is
     * stored and read separately.
     */
    public Urine getUrine() {
        return urine;
    }

    public void setUrine(Urine urine) {
        this.urine = urine;
    }

    /**
     * Returns only the stored value, with no calculation from birthday, so it is 0 until setAge is
     * called.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNation_code() {
        return nation_code;
    }

    public void setNation_code(String nation_code) {
        this.nation_code = nation_code;
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public String getMarital_bm() {
        return marital_bm;
    }

    public void setMarital_bm(String marital_bm) {
        this.marital_bm = marital_bm;
    }

    public String getEducation_bm() {
        return education_bm;
    }

    public void setEducation_bm(String education_bm) {
        this.education_bm = education_bm;
    }

    public String getEmployment_bm() {
        return employment_bm;
    }

    public void setEmployment_bm(String employment_bm) {
        this.employment_bm = employment_bm;
    }

    public String getResidence_address() {
        return residence_address;
    }

    public void setResidence_address(String residence_address) {
        this.residence_address = residence_address;
    }

    public int getDanger_id() {
        return danger_id;
    }

    public void setDanger_id(int danger_id) {
        this.danger_id = danger_id;
    }

    public int getIs_community() {
        return is_community;
    }

    public void setIs_community(int is_community) {
        this.is_community = is_community;
    }

    public String getResidence_station() {
        return residence_station;
    }

    public void setResidence_station(String residence_station) {
        this.residence_station = residence_station;
    }

    public String getLive_address() {
        return live_address;
    }

    public void setLive_address(String live_address) {
        this.live_address = live_address;
    }

    public String getLive_station() {
        return live_station;
    }

    public void setLive_station(String live_station) {
        this.live_station = live_station;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getQq_code() {
        return qq_code;
    }

    public void setQq_code(String qq_code) {
        this.qq_code = qq_code;
    }

    /**
     * The nested extension is null until set, so callers reading values through it must check for
     * null first.
     */
    public DrugUserExtendBean getDrugUserExtend() {
        return drugUserExtend;
    }

    public void setDrugUserExtend(DrugUserExtendBean drugUserExtend) {
        this.drugUserExtend = drugUserExtend;
    }

    public DrugNationBean getNation() {
        return nation;
    }

    public void setNation(DrugNationBean nation) {
        this.nation = nation;
    }

    public DrugEducationBean getEducation() {
        return education;
    }

    public void setEducation(DrugEducationBean education) {
        this.education = education;
    }

    public DrugEmploymentBean getEmployment() {
        return employment;
    }

    public void setEmployment(DrugEmploymentBean employment) {
        this.employment = employment;
    }

    public DrugMaritalBean getMarital() {
        return marital;
    }

    public void setMarital(DrugMaritalBean marital) {
        this.marital = marital;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
