/*
 * Holds six int counters, three regular and three instant ones, each with a plain getter and
 * setter and each 0 until set.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class MessageCount implements Serializable {
    /**
     * Fields are package-private, so code in this package can write them without the setters.
     */
    int sign;//签到
    int uran;//尿检
    int interaction;//交互人员

    int instantSign;//即时签到
    /**
     * Each counter is stored on its own; nothing here totals them or ties an instant counter to
     * its regular one.
     */
    int instantUran;
    int instantInteraction;


    public int getUran() {
        return uran;
    }

    public void setUran(int uran) {
        this.uran = uran;
    }

    public int getInteraction() {
        return interaction;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getInstantUran() {
        return instantUran;
    }

    public void setInstantUran(int instantUran) {
        this.instantUran = instantUran;
    }

    public int getInstantInteraction() {
        return instantInteraction;
    }

    public void setInstantInteraction(int instantInteraction) {
        this.instantInteraction = instantInteraction;
    }

    public int getInstantSign() {
        return instantSign;
    }

    public void setInstantSign(int instantSign) {
        this.instantSign = instantSign;
    }
}
