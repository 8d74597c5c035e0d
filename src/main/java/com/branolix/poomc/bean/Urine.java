/*
 * Pairs a work id with a work tag as two ints in a Serializable bean with direct accessors; both
 * read 0 until set.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class Urine implements Serializable{

    int work_id;
    int work_tag;

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    public int getWork_tag() {
        return work_tag;
    }

    public void setWork_tag(int work_tag) {
        this.work_tag = work_tag;
    }
}
