/*
 * One task row. status holds the code listed in the class comment, and distribute nests the person
 * who handed the task out, of whom only the real name is kept.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** A task of app.task/getTaskList; status 0 待确认, 1 进行中, 2 已完成. */
public class MyTask implements Serializable {
    private int task_id;
    private String task_title;
    private String create_time;
    /**
     * Per the class comment, a task not yet confirmed is 0, one under way 1 and a finished one 2;
     * no other value has a meaning given.
     */
    private int status;
    /**
     * Null when the data carries no distributor, in which case getDistribute().getRealname()
     * throws NullPointerException.
     */
    private Distribute distribute;

    /**
     * Serializable like MyTask, which Java serialisation requires of a nested field, so a task can
     * be written out together with its distributor.
     */
    public static class Distribute implements Serializable {
        private String realname;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Distribute getDistribute() {
        return distribute;
    }

    public void setDistribute(Distribute distribute) {
        this.distribute = distribute;
    }
}
