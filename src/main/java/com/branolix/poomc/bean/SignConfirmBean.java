/*
 * Holds one sign record as plain mutable fields: ids, names, times, media links, sign source and
 * sign type codes with their texts, coordinates and a nested DrugUserSimpleBean. Each getter
 * returns its field and each setter overwrites it, with no checks and no derived values, so
 * whatever fills the object decides all of its content. Unset int fields read 0, the two doubles
 * read 0.0 and object fields read null. toString builds a one-line text from most of the fields
 * for logging.
 */
package com.branolix.poomc.bean;

public class SignConfirmBean {

    /**
     * Int ids default to 0, so a 0 here cannot be told apart from an id that was never set.
     */
    private int work_id;
    private String drug_name;
    private String address;
    private String sign_time;
    /**
     * work_time is kept as text and work_time_diff as a separate int. Nothing here computes one
     * from the other, so they agree only if both are set together.
     */
    private String work_time;
    private int work_time_diff;
    private String department_name;
    private String member;
    private String avatar_url;
    private String video_url;
    private String photo1_url;
    private String photo2_url;
    /**
     * examination is a plain int with no range check, and any value passed to its setter is kept
     * as is.
     */
    private int examination;
    private int community_drug_extend_id;
    private int drug_user_id;
    /**
     * sign_source and sign_source_text are stored independently, and the class never maps the code
     * to its text. Whoever sets one must also set the other, and the same holds for sign_type and
     * sign_type_text.
     */
    private int sign_source;
    private String sign_source_text;
    private int sign_type;
    private String sign_type_text;
    /**
     * Unset coordinates read 0.0, which is also a valid position, so 0.0 alone cannot show that no
     * location was recorded.
     */
    private double longitude;
    private double latitude;
    private String sign_address;
    private String signature_url;
    private String remark;
    private String department_username;
    /**
     * The setter stores the given object itself, not a copy, so later changes to that object show
     * through this bean.
     */
    private DrugUserSimpleBean drugUser;
    private String test_method;
    private String reality_time;

    /**
     * work_time_text is not derived from work_time. It changes only through its own setter.
     */
    private String work_time_text;

    @Override
    public String toString() {
        // Concatenation prints null strings and a null drugUser as null, and otherwise inserts
        // drugUser's own toString text. The fields from work_id through drugUser appear;
        // test_method, reality_time and work_time_text are not part of the text, so a new field
        // shows up here only if it is added by hand.
        return "SignConfirmBean{" +
                "work_id=" + work_id +
                ", drug_name='" + drug_name + '\'' +
                ", address='" + address + '\'' +
                ", sign_time='" + sign_time + '\'' +
                ", work_time='" + work_time + '\'' +
                ", work_time_diff=" + work_time_diff +
                ", department_name='" + department_name + '\'' +
                ", member='" + member + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", photo1_url='" + photo1_url + '\'' +
                ", photo2_url='" + photo2_url + '\'' +
                ", examination=" + examination +
                ", community_drug_extend_id=" + community_drug_extend_id +
                ", drug_user_id=" + drug_user_id +
                ", sign_source=" + sign_source +
                ", sign_source_text='" + sign_source_text + '\'' +
                ", sign_type=" + sign_type +
                ", sign_type_text='" + sign_type_text + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", sign_address='" + sign_address + '\'' +
                ", signature_url='" + signature_url + '\'' +
                ", remark='" + remark + '\'' +
                ", department_username='" + department_username + '\'' +
                ", drugUser=" + drugUser +
                '}';
    }

    public String getWork_time_text() {
        return work_time_text;
    }

    public void setWork_time_text(String work_time_text) {
        this.work_time_text = work_time_text;
    }

    public String getTest_method() {
        return test_method;
    }

    public void setTest_method(String test_method) {
        this.test_method = test_method;
    }

    public String getReality_time() {
        return reality_time;
    }

    public void setReality_time(String reality_time) {
        this.reality_time = reality_time;
    }

    public String getWork_time() {
        return work_time;
    }

    public void setWork_time(String work_time) {
        this.work_time = work_time;
    }

    public int getExamination() {
        return examination;
    }

    public void setExamination(int examination) {
        this.examination = examination;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getCommunity_drug_extend_id() {
        return community_drug_extend_id;
    }

    public void setCommunity_drug_extend_id(int community_drug_extend_id) {
        this.community_drug_extend_id = community_drug_extend_id;
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public int getSign_source() {
        return sign_source;
    }

    public void setSign_source(int sign_source) {
        this.sign_source = sign_source;
    }

    public String getSign_source_text() {
        return sign_source_text;
    }

    public void setSign_source_text(String sign_source_text) {
        this.sign_source_text = sign_source_text;
    }

    public int getSign_type() {
        return sign_type;
    }

    public void setSign_type(int sign_type) {
        this.sign_type = sign_type;
    }

    public String getSign_type_text() {
        return sign_type_text;
    }

    public void setSign_type_text(String sign_type_text) {
        this.sign_type_text = sign_type_text;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getSign_address() {
        return sign_address;
    }

    public void setSign_address(String sign_address) {
        this.sign_address = sign_address;
    }

    public String getPhoto1_url() {
        return photo1_url;
    }

    public void setPhoto1_url(String photo1_url) {
        this.photo1_url = photo1_url;
    }

    public String getPhoto2_url() {
        return photo2_url;
    }

    public void setPhoto2_url(String photo2_url) {
        this.photo2_url = photo2_url;
    }

    public String getSignature_url() {
        return signature_url;
    }

    public void setSignature_url(String signature_url) {
        this.signature_url = signature_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getDepartment_username() {
        return department_username;
    }

    public void setDepartment_username(String department_username) {
        this.department_username = department_username;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this bean's nested
     * user.
     */
    public DrugUserSimpleBean getDrugUser() {
        return drugUser;
    }

    public void setDrugUser(DrugUserSimpleBean drugUser) {
        this.drugUser = drugUser;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returned exactly as set; a bean that was never given a value reports 0.
     */
    public int getWork_time_diff() {
        return work_time_diff;
    }

    public void setWork_time_diff(int work_time_diff) {
        this.work_time_diff = work_time_diff;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

}
