/*
 * Carries a document's name, upload name, int size and extension with plain accessors and no
 * checks. It is Serializable without a declared serialVersionUID, so the runtime derives one from
 * the class shape, and changing its fields can stop previously serialized copies from loading.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class UploadFile implements Serializable{

    private String doc_name;
    private String doc_upname;
    private int doc_size;
    private String doc_extend;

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

    public int getDoc_size() {
        return doc_size;
    }

    public void setDoc_size(int doc_size) {
        this.doc_size = doc_size;
    }

    public String getDoc_extend() {
        return doc_extend;
    }

    public void setDoc_extend(String doc_extend) {
        this.doc_extend = doc_extend;
    }
}
