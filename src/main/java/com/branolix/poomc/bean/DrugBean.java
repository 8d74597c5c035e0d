/*
 * Wraps a single drug_name String so several can be carried in a list, as
 * DrugUserBean.drug_type_text does.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class DrugBean implements Serializable {
    String drug_name;

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }
}
