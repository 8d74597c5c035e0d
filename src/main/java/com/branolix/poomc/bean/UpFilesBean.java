/*
 * Describes one uploaded document: an int id, two name strings, an extension, an uploader id kept
 * as a String, and an int size. It is Serializable and declares no serialVersionUID, so the
 * runtime derives one from the class shape, and changing its fields or members can make earlier
 * serialized copies fail to load.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class UpFilesBean implements Serializable {

    private int id;
    private String doc_name;
    private String doc_upname;
    private String doc_extend;
    private String up_userid;
    /**
     * Held as an int, so a size above Integer.MAX_VALUE cannot be stored.
     */
    private int doc_size;
    @Override
    public String toString() {
        // Every field except doc_size appears in the text, and null strings print as null.
        return "UpFilesBean{" +
                "id=" + id +
                ", doc_name='" + doc_name + '\'' +
                ", doc_upname='" + doc_upname + '\'' +
                ", doc_extend='" + doc_extend + '\'' +
                ", up_userid='" + up_userid + '\'' +
                '}';
    }

    public int getDoc_size() {
        return doc_size;
    }

    public void setDoc_size(int doc_size) {
        this.doc_size = doc_size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_upname() {
        return doc_upname;
    }

    public void setDoc_upname(String doc_upname) {
        this.doc_upname = doc_upname;
    }

    public String getDoc_extend() {
        return doc_extend;
    }

    public void setDoc_extend(String doc_extend) {
        this.doc_extend = doc_extend;
    }

    public String getUp_userid() {
        return up_userid;
    }

    public void setUp_userid(String up_userid) {
        this.up_userid = up_userid;
    }
}
