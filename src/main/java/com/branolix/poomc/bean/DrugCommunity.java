/*
 * Holds only the community's name as text, with no logic of its own.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** The member's community. */
public class DrugCommunity implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
