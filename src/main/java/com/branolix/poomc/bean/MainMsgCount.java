/*
 * Carries ten int counters, one per category, each with a plain getter and setter. Any count that
 * is not set reads 0, so a missing value and a true zero look the same to callers.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so any field change alters the computed stream identity.
 */
public class MainMsgCount implements Serializable {
    private int  sign; //签到计划消息数量
    private int  tempSign; //即时性签到消息数量
    private int  tempUrine; //即时性尿检消息数量
    private int  tempVisit; //即时性定期走访消息数量
    /**
     * Stored as received; this class does not sum the other counters into it, so it can differ
     * from tempSign + tempUrine + tempVisit.
     */
    private int  message; //消息数量（系统消息、区域内告警数量、即时性工作总数量）
    private int  urine;  //尿检数量
    private int  leave;     //请假数量
    private int  task;      //即时任务数量
    private int  expire;    //社区戒毒到期数量
    private int  out;    //出入数量

    public int getUrine() {
        return urine;
    }

    public void setUrine(int urine) {
        this.urine = urine;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getTempUrine() {
        return tempUrine;
    }

    public void setTempUrine(int tempUrine) {
        this.tempUrine = tempUrine;
    }

    public int getTempVisit() {
        return tempVisit;
    }

    public void setTempVisit(int tempVisit) {
        this.tempVisit = tempVisit;
    }

    public int getTempSign() {
        return tempSign;
    }

    public void setTempSign(int tempSign) {
        this.tempSign = tempSign;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getOut() {
        return out;
    }

    public void setOut(int out) {
        this.out = out;
    }
}
