/*
 * Groups twelve UploadLittleFile slots, one for each kind of business document, and an int
 * category id behind matching getters and setters. A slot that was never set stays null, so
 * readers must check each one before use. Serializing this object also serializes every non-null
 * slot, which works because UploadLittleFile is Serializable too.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class UploadFiles implements Serializable{
    public UploadLittleFile getSummarize() {
        return summarize;
    }

    public void setSummarize(UploadLittleFile summarize) {
        this.summarize = summarize;
    }

    /**
     * The fields have default access, so code in the same package can read and write them without
     * going through the accessors.
     */
    UploadLittleFile summarize;//报告

    public UploadLittleFile getAssess() {
        return assess;
    }

    public void setAssess(UploadLittleFile assess) {
        this.assess = assess;
    }

    UploadLittleFile assess;//评估申请

    public UploadLittleFile getLeave() {
        return leave;
    }

    public void setLeave(UploadLittleFile leave) {
        this.leave = leave;
    }

    UploadLittleFile leave;//告假

    public UploadLittleFile getChange() {
        return change;
    }

    public void setChange(UploadLittleFile change) {
        this.change = change;
    }

    UploadLittleFile change;//变更申请

    public UploadLittleFile getProtocol() {
        return protocol;
    }

    public void setProtocol(UploadLittleFile protocol) {
        this.protocol = protocol;
    }

    UploadLittleFile protocol;//协议

    public UploadLittleFile getAdmonition() {
        return admonition;
    }

    public void setAdmonition(UploadLittleFile admonition) {
        this.admonition = admonition;
    }

    UploadLittleFile admonition;//警告

    public UploadLittleFile getPunish() {
        return punish;
    }

    public void setPunish(UploadLittleFile punish) {
        this.punish = punish;
    }

    UploadLittleFile punish;//处罚

    public UploadLittleFile getClosure() {
        return closure;
    }

    public void setClosure(UploadLittleFile closure) {
        this.closure = closure;
    }

    UploadLittleFile closure;

    public UploadLittleFile getEmployment() {
        return employment;
    }

    public void setEmployment(UploadLittleFile employment) {
        this.employment = employment;
    }

    UploadLittleFile employment;

    public UploadLittleFile getDifficult() {
        return difficult;
    }

    public void setDifficult(UploadLittleFile difficult) {
        this.difficult = difficult;
    }

    UploadLittleFile difficult;//生活困难

    public UploadLittleFile getFamily() {
        return family;
    }

    public void setFamily(UploadLittleFile family) {
        this.family = family;
    }

    UploadLittleFile family;

    public UploadLittleFile getSociology() {
        return sociology;
    }

    public void setSociology(UploadLittleFile sociology) {
        this.sociology = sociology;
    }

    UploadLittleFile sociology;

    public int getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(int business_type_id) {
        this.business_type_id = business_type_id;
    }

    /**
     * This id is separate from each slot's own business_type_id. Nothing here copies it into the
     * slots or reads it from them, so keeping them in line is up to the caller.
     */
    int business_type_id;//类别


}
