/*
 * Holds one parameter entry: an int id and three strings, paratype, bm and parameter, with plain
 * accessors and a toString that lists all four. It does not implement Serializable, so it cannot
 * be passed where a Serializable is required.
 */
package com.branolix.poomc.bean;

public class VisitTypeBean {

    private int id;
    private String paratype;
    private String bm;
    private String parameter;

    @Override
    public String toString() {
        // Null strings print as null, and an unset id prints as 0.
        return "VisitTypeBean{" +
                "id=" + id +
                ", paratype='" + paratype + '\'' +
                ", bm='" + bm + '\'' +
                ", parameter='" + parameter + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParatype() {
        return paratype;
    }

    public void setParatype(String paratype) {
        this.paratype = paratype;
    }

    public String getBm() {
        return bm;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
