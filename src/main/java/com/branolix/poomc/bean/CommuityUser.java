/*
 * Holds one person record: numeric ids, a level, a sex code, a name, an id code, an avatar URL, a
 * residence address, start and end times and a count. Each value sits behind a plain getter and
 * setter that store and return it unchanged, with no validation. The times stay unparsed Strings,
 * so comparing or ordering them is left to callers.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class CommuityUser implements Serializable {

    private String drug_name;
    private int drug_reg_id;
    private int drug_user_id;
    private int drug_user_level;
    /**
     * sex is a bare int code, and the class holds no mapping from a code to any text.
     */
    private int sex;
    private String avatar_url;
    private String id_code;
    /**
     * real_start_time and real_end_time are independent Strings, and nothing checks that the start
     * comes before the end or that either is well formed.
     */
    private String real_start_time;
    private String real_end_time;
    private String residence_address;
    /**
     * count defaults to 0 and the class never changes it itself, so a 0 can mean either never set
     * or an actual zero.
     */
    private int count;

    public String getResidence_address() {
        return residence_address;
    }

    public void setResidence_address(String residence_address) {
        this.residence_address = residence_address;
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public int getDrug_reg_id() {
        return drug_reg_id;
    }

    public void setDrug_reg_id(int drug_reg_id) {
        this.drug_reg_id = drug_reg_id;
    }

    public int getDrug_user_id() {
        return drug_user_id;
    }

    public void setDrug_user_id(int drug_user_id) {
        this.drug_user_id = drug_user_id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getReal_start_time() {
        return real_start_time;
    }

    public void setReal_start_time(String real_start_time) {
        this.real_start_time = real_start_time;
    }

    public String getReal_end_time() {
        return real_end_time;
    }

    public void setReal_end_time(String real_end_time) {
        this.real_end_time = real_end_time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDrug_user_level() {
        return drug_user_level;
    }

    public void setDrug_user_level(int drug_user_level) {
        this.drug_user_level = drug_user_level;
    }

    /**
     * Danger is a non-static inner class that does not implement Serializable, and no field of
     * CommuityUser holds one. Serializing a CommuityUser therefore never touches it. Building one
     * needs an outer instance, as in user.new Danger().
     */
    public class Danger{
        private int danger_assess_id;

        public int getDanger_assess_id() {
            return danger_assess_id;
        }

        public void setDanger_assess_id(int danger_assess_id) {
            this.danger_assess_id = danger_assess_id;
        }
    }
}
