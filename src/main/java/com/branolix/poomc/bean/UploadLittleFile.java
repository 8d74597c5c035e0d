/*
 * Holds one document slot's name, category id, status and work id as package-visible fields with
 * plain accessors and no checks. Each int reads 0 until it is set, so a fresh object reports
 * status 0 and category 0.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class UploadLittleFile implements Serializable{
    String name;//名字;
    int business_type_id;//类别;
    int status;//确认状态;
    int work_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(int business_type_id) {
        this.business_type_id = business_type_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }
}
