/*
 * Holds one snapshot of status counts for a community: a long update_time, a String community name
 * and int tallies, each with a plain getter and setter and no logic between them. Nothing ties the
 * tallies together. Whoever fills the object decides what total means and whether it equals any
 * sum of the others.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/**
 * The class is Serializable but declares no serialVersionUID, so the stream version is computed
 * from the class shape. Adding, removing or retyping a field therefore makes previously serialized
 * copies unreadable.
 */
public class AnalysisInfo implements Serializable {
    /**
     * This field is a long rather than an int, so values past 2,147,483,647 fit. The class itself
     * never reads, converts or compares it.
     */
    private long update_time;
    /**
     * setTotal stores whatever it is given and does no check against the other counts. A fresh
     * object reports 0 for total and every other count until each is set.
     */
    private int total;
    private int leave;
    private int death;
    private int expiration_return;
    private int go_abroad;
    private int uncontrol;
    private int finish;
    private int outside;
    private int comm_drug;
    private int comm_recovery;
    private int pause;
    /**
     * community is the only String here, so it stays null until setCommunity is called, while
     * every count defaults to 0.
     */
    private String community;
    /**
     * 迁入他处
     */
    private int transfer_to_other_places;

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getOutside() {
        return outside;
    }

    public void setOutside(int outside) {
        this.outside = outside;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getComm_drug() {
        return comm_drug;
    }

    public void setComm_drug(int comm_drug) {
        this.comm_drug = comm_drug;
    }

    public int getComm_recovery() {
        return comm_recovery;
    }

    public void setComm_recovery(int comm_recovery) {
        this.comm_recovery = comm_recovery;
    }



    public int getExpiration_return() {
        return expiration_return;
    }

    public void setExpiration_return(int expiration_return) {
        this.expiration_return = expiration_return;
    }

    public int getGo_abroad() {
        return go_abroad;
    }

    public void setGo_abroad(int go_abroad) {
        this.go_abroad = go_abroad;
    }

    public int getDeath() {
        return death;
    }

    public void setDeath(int death) {
        this.death = death;
    }

    public int getUncontrol() {
        return uncontrol;
    }

    public void setUncontrol(int uncontrol) {
        this.uncontrol = uncontrol;
    }

    public int getTransfer_to_other_places() {
        return transfer_to_other_places;
    }

    public void setTransfer_to_other_places(int transfer_to_other_places) {
        this.transfer_to_other_places = transfer_to_other_places;
    }
}
