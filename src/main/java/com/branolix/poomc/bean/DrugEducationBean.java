/*
 * Holds only the member's education as free text, with no coded value.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** The member's education, as text. */
public class DrugEducationBean implements Serializable {

    private String education;

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }
}
