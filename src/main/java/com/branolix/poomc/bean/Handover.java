/*
 * Pairs an account's earlier details with the new person's. The flat fields hold the new holder,
 * the old_* fields the previous one, and member nests the account as it is now using this same
 * class again. The old_* set covers name, sex, phone and qq only.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/**
 * A handover of a work account (member) to a new person (username ... qq). old_* keep the account's
 * details from before the handover was passed.
 */
public class Handover implements Serializable {
    private int id;
    /**
     * An int code kept as received; handover_time_txt beside it is already display text.
     */
    private int status;
    private String handover_time_txt;
    private String username;
    private String realname;
    private int sex;
    /**
     * mobile_phone pairs with old_phone. The names differ, so copying new details into old ones
     * field by field has to map these two by hand.
     */
    private String mobile_phone;
    private String qq;
    /**
     * There is no old_role or old_placeName, so a change of role or place is not recorded in this
     * object.
     */
    private String role;
    private String placeName;
    private String old_username;
    private String old_realname;
    private int old_sex;
    private String old_phone;
    private String old_qq;
    /** The account as it is now: the same fields as the new person's. */
    private Handover member;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getHandover_time_txt() { return handover_time_txt; }
    public void setHandover_time_txt(String handover_time_txt) { this.handover_time_txt = handover_time_txt; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getRealname() { return realname; }
    public void setRealname(String realname) { this.realname = realname; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getMobile_phone() { return mobile_phone; }
    public void setMobile_phone(String mobile_phone) { this.mobile_phone = mobile_phone; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getPlaceName() { return placeName; }
    public void setPlaceName(String placeName) { this.placeName = placeName; }
    public String getOld_username() { return old_username; }
    public void setOld_username(String old_username) { this.old_username = old_username; }
    public String getOld_realname() { return old_realname; }
    public void setOld_realname(String old_realname) { this.old_realname = old_realname; }
    public int getOld_sex() { return old_sex; }
    public void setOld_sex(int old_sex) { this.old_sex = old_sex; }
    public String getOld_phone() { return old_phone; }
    public void setOld_phone(String old_phone) { this.old_phone = old_phone; }
    public String getOld_qq() { return old_qq; }
    public void setOld_qq(String old_qq) { this.old_qq = old_qq; }
    public Handover getMember() { return member; }
    public void setMember(Handover member) { this.member = member; }
}
