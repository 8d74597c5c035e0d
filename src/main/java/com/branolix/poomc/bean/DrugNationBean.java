/*
 * Holds only the member's ethnic group as free text, with no coded value.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** The member's ethnic group, as text. */
public class DrugNationBean implements Serializable {

    private String nation;

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
