/*
 * One class serves three kinds of choice, so each instance fills only the field for its kind: name
 * for a department, parameter for a force type, punishname for a penalty. The other two fields
 * stay null, so getName() on a penalty item returns null.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** One choice of app.member/getAllParam: a department (name), a force type (parameter) or a penalty (punishname). */
public class Param implements Serializable {

    private int id;
    private String name;
    private String parameter;
    private String punishname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getPunishname() {
        return punishname;
    }

    public void setPunishname(String punishname) {
        this.punishname = punishname;
    }
}
