/*
 * A recorded position with the member's identifying details. For a gathering, the outer point can
 * hold the member's own point in drug_user_position, which is the same type nested one level.
 * Coordinates and times are plain strings, so every consumer parses them itself.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** A member's recorded position (coordinates as text) with the member's name and papers; drug_user_position holds the member of a gathering's point. */
public class DynamicPoint implements Serializable {
    private int id;
    /**
     * Latitude and longitude are strings, so a map needs Double.parseDouble first; an empty value
     * throws NumberFormatException and a null one throws NullPointerException.
     */
    private String latitude;
    private String longitude;
    private String address;
    /**
     * reg_time and regtime are separate fields with separate getters; filling one leaves the other
     * null, so a reader has to know which one its data sets.
     */
    private String reg_time;
    private String regtime;
    private String drug_name;
    /**
     * Held as text, which keeps leading zeros and any letters exactly as given.
     */
    private String id_code;
    private String live_address;
    private String photo_url;
    /**
     * Null unless set. A reader must check it before reading the nested point's coordinates, and
     * the nested point's own drug_user_position is normally left empty.
     */
    private DynamicPoint drug_user_position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    public String getLive_address() {
        return live_address;
    }

    public void setLive_address(String live_address) {
        this.live_address = live_address;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public DynamicPoint getDrug_user_position() {
        return drug_user_position;
    }

    public void setDrug_user_position(DynamicPoint drug_user_position) {
        this.drug_user_position = drug_user_position;
    }
}
