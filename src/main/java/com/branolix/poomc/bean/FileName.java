/*
 * One document type from the list of document names. Unlike most beans here it is not
 * Serializable, so it cannot travel in an Intent as a Serializable extra or be cached as an
 * object.
 */
package com.branolix.poomc.bean;

/** A document type (app.member/getWordNames); isClick marks the row chosen on the upload screen. */
public class FileName {
    private int id;
    private String business_name;
    /**
     * 1 marks the chosen row. Because the flag lives on each item, choosing another row means
     * resetting the old one to keep a single choice.
     */
    private int isClick;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }
}
