/*
 * Holds two ints, CODE and ID, with matching accessors and a toString that prints both. For the
 * sample values above it gives PushMessage{CODE=109, ID=57}.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class PushMessage implements Serializable {
    /**
     * CODE : 109
     * ID : 57
     */

    private int CODE;
    private int ID;

    @Override
    public String toString() {
        return "PushMessage{" +
                "CODE=" + CODE +
                ", ID=" + ID +
                '}';
    }

    public int getCODE() {
        return CODE;
    }

    public void setCODE(int CODE) {
        this.CODE = CODE;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
