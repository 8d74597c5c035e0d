/*
 * A job offer as listed: employer, job type, position, pay, requirements, contact, address,
 * closing field and number of places. All are text except the id and the count, so the bean does
 * no parsing or validation.
 */
package com.branolix.poomc.bean;

/** 招聘信息 (job offer). */
public class Work {
    private int id;
    private String company_name;
    private String work_type;
    private String position_info;
    /**
     * Text, so ranges or words are kept as given; sorting by pay needs parsing first.
     */
    private String salary;
    private String requirement;
    private String contact;
    private String address;
    /**
     * Text like the other times, so comparing it with today's date needs parsing first.
     */
    private String end_time;
    /**
     * An int, so a value the data leaves out reads as 0.
     */
    private int works_number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getPosition_info() {
        return position_info;
    }

    public void setPosition_info(String position_info) {
        this.position_info = position_info;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getWorks_number() {
        return works_number;
    }

    public void setWorks_number(int works_number) {
        this.works_number = works_number;
    }
}
