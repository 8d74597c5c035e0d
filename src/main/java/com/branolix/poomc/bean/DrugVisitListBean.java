/*
 * Holds one visit record: the person and registration it concerns, start and end times as Strings,
 * topic and remark, signature, photo and wav_url Strings, registration data, the address, and who
 * was visited with their relation. It has no behaviour beyond accessors and a toString that prints
 * every field. Any rules on the values must be enforced by whoever fills the object.
 */
package com.branolix.poomc.bean;

/**
 * Not Serializable, unlike the bean classes that implement the interface, so it cannot be written
 * through Java serialization as is.
 */
public class DrugVisitListBean {
    private int id;
    private int community_drug_reg_id;
    private int drug_user_id;
    /**
     * signature_id is a String while the other ids are ints, so it can hold non-numeric values. Do
     * not convert it to an int without checking.
     */
    private String signature_id;
    private String signature_url;
    /**
     * start_time and end_time are unparsed Strings, and nothing checks their format or that the
     * start precedes the end.
     */
    private String start_time;
    private String end_time;
    private String topic;
    private String remark;
    /**
     * There are exactly two photo slots. Supporting another photo would need a new field, its
     * accessors and a new toString entry.
     */
    private String photo1_url;
    private String photo2_url;
    private String wav_url;
    /**
     * reg_id and community_work_id are plain ints that read 0 when never set.
     */
    private int reg_id;
    private String reg_time;
    private int community_work_id;
    private String address;
    /**
     * visits_type is a String while work_tag is an int, and the class never derives one from the
     * other.
     */
    private String visits_type;
    private String formatted_content;//html格式文本串
    private int target;//走访人员id; 0-本人  其他-社区工作人员id
    /**
     * relation and relation_name are stored separately, and the class never fills one from the
     * other.
     */
    private String relation;//走访人员关系
    private String relation_name;//走访人与本人关系名称

    private int work_tag;//走访类型

    @Override
    public String toString() {
        // Prints all 22 fields in declaration order. formatted_content is inserted as is, so any
        // HTML markup it holds lands in the output and can make it long.
        return "DrugVisitListBean{" +
                "id=" + id +
                ", community_drug_reg_id=" + community_drug_reg_id +
                ", drug_user_id=" + drug_user_id +
                ", signature_id='" + signature_id + '\'' +
                ", signature_url='" + signature_url + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", topic='" + topic + '\'' +
                ", remark='" + remark + '\'' +
                ", photo1_url='" + photo1_url + '\'' +
                ", photo2_url='" + photo2_url + '\'' +
                ", wav_url='" + wav_url + '\'' +
                ", reg_id=" + reg_id +
                ", reg_time='" + reg_time + '\'' +
                ", community_work_id=" + community_work_id +
                ", address='" + address + '\'' +
                ", visits_type='" + visits_type + '\'' +
                ", formatted_content='" + formatted_content + '\'' +
                ", target=" + target +
                ", relation='" + relation + '\'' +
                ", relation_name='" + relation_name + '\'' +
                ", work_tag=" + work_tag +
                '}';
    }

    public int getTarget() {
        return target;
    }

    /**
     * Accepts any int, including negatives. Nothing here enforces the rule stated on the target
     * field.
     */
    public void setTarget(int target) {
        this.target = target;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelation_name() {
        return relation_name;
    }

    public void setRelation_name(String relation_name) {
        this.relation_name = relation_name;
    }

    public int getWork_tag() {
        return work_tag;
    }

    public void setWork_tag(int work_tag) {
        this.work_tag = work_tag;
    }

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

    public String getSignature_id() {
        return signature_id;
    }

    public void setSignature_id(String signature_id) {
        this.signature_id = signature_id;
    }

    public String getSignature_url() {
        return signature_url;
    }

    public void setSignature_url(String signature_url) {
        this.signature_url = signature_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getWav_url() {
        return wav_url;
    }

    public void setWav_url(String wav_url) {
        this.wav_url = wav_url;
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

    public int getCommunity_work_id() {
        return community_work_id;
    }

    public void setCommunity_work_id(int community_work_id) {
        this.community_work_id = community_work_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVisits_type() {
        return visits_type;
    }

    public void setVisits_type(String visits_type) {
        this.visits_type = visits_type;
    }

    public String getFormatted_content() {
        return formatted_content;
    }

    /**
     * Stores the HTML text unchanged, with no escaping or length check, so the caller decides
     * whether it is well formed.
     */
    public void setFormatted_content(String formatted_content) {
        this.formatted_content = formatted_content;
    }
}
