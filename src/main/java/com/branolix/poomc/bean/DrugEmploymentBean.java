/*
 * Holds only the member's employment as free text, with no coded value.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** The member's employment, as text. */
public class DrugEmploymentBean implements Serializable {

    private String employment;

    public String getEmployment() {
        return employment;
    }

    public void setEmployment(String employment) {
        this.employment = employment;
    }
}
