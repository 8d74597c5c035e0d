/*
 * One decoded reply for a test-result code. The list of Items drives both display (view) and what
 * is sent back (post), and drug_user carries the sampled person. status is kept as received.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

/** hair/qrCode's reply for a test-result code (type "2"): the sampled person and the result items. */
public class HairTestResult implements Serializable {
    /**
     * A String, so checking for "2" needs equals; == compares references.
     */
    private String type;
    private int status;
    private List<Item> data;
    private HairSampleInfo drug_user;

    /** One result line: shown when view is 1, sent back as key=value when post is 1. */
    public static class Item implements Serializable {
        private String name;
        private String key;
        /**
         * value stays text even for numbers, so the key=value pair is sent exactly as received.
         */
        private String value;
        private int view;
        private int post;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public int getView() { return view; }
        public void setView(int view) { this.view = view; }
        public int getPost() { return post; }
        public void setPost(int post) { this.post = post; }
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public List<Item> getData() { return data; }
    public void setData(List<Item> data) { this.data = data; }
    public HairSampleInfo getDrug_user() { return drug_user; }
    public void setDrug_user(HairSampleInfo drug_user) { this.drug_user = drug_user; }
}
