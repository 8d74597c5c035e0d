/*
 * Holds one row of a sign confirmation list: two int ids, a work time and a drug name as text, an
 * avatar link and a nested DrugUserSimpleBean. The accessors read and write fields directly with
 * no checks. Unset ints read 0 and unset references read null.
 */
package com.branolix.poomc.bean;

public class SignConfirmListBean {

    /**
     * id and source_id are separate values, and nothing here ties one to the other.
     */
    private int id;
    private int source_id;
    private String work_time;
    private String drug_name;
    private String avatar_url;
    private DrugUserSimpleBean drugUser;

    @Override
    public String toString() {
        // Lists every field. A null drugUser prints as null; otherwise its own toString text is
        // inserted.
        return "SignConfirmListBean{" +
                "id=" + id +
                ", source_id=" + source_id +
                ", work_time='" + work_time + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", drugUser=" + drugUser +
                '}';
    }

    public DrugUserSimpleBean getDrugUser() {
        return drugUser;
    }

    public void setDrugUser(DrugUserSimpleBean drugUser) {
        this.drugUser = drugUser;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public String getWork_time() {
        return work_time;
    }

    public void setWork_time(String work_time) {
        this.work_time = work_time;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

}
