/*
 * Bundles three lists of Param entries, force_type, punish_type and departments, each null until
 * set.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

public class ParamColect implements Serializable{
    List<Param> force_type ;
    List<Param> punish_type;
    List<Param> departments;

    /**
     * Getters return the stored lists themselves, so edits made by a caller change this bean.
     */
    public List<Param> getForce_type() {
        return force_type;
    }

    public void setForce_type(List<Param> force_type) {
        this.force_type = force_type;
    }

    public List<Param> getPunish_type() {
        return punish_type;
    }

    public void setPunish_type(List<Param> punish_type) {
        this.punish_type = punish_type;
    }

    public List<Param> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Param> departments) {
        this.departments = departments;
    }
}
