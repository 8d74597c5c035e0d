/*
 * Holds only the member's marital status as free text, with no coded value.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** The member's marital status, as text. */
public class DrugMaritalBean implements Serializable {

    private String marital;

    public String getMarital() {
        return marital;
    }

    public void setMarital(String marital) {
        this.marital = marital;
    }
}
