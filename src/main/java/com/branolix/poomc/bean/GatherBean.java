/*
 * A gathering record: num counts the members who met, and the address and time come as text ready
 * to show.
 */
package com.branolix.poomc.bean;

/** A gathering warning: how many members met, where and when. */
public class GatherBean {
    private int id;
    private int num;
    private String address;
    /**
     * Kept as text, so sorting by it follows time order only if every value has the same fixed
     * format.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
