/*
 * Carries one comment record: an id, text, a creation time kept as an unparsed String, a list of
 * attached UpFilesBean items and an inner Detail holding a realname. The fields are public as well
 * as having accessors, so callers can read and write them without the getters.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {

    public int id;
    public String comment_detail;
    public String create_time;
    public Detail comment;
    /**
     * upFiles is null until set, and getUpFiles returns this same list reference, so changes made
     * through it change this object.
     */
    public List<UpFilesBean> upFiles ;

    public List<UpFilesBean> getUpFiles() {
        return upFiles;
    }

    public void setUpFiles(List<UpFilesBean> upFiles) {
        this.upFiles = upFiles;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment_detail() {
        return comment_detail;
    }

    public void setComment_detail(String comment_detail) {
        this.comment_detail = comment_detail;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Detail getComment() {
        return comment;
    }

    public void setComment(Detail comment) {
        this.comment = comment;
    }

    /**
     * Detail is a non-static inner class, so creating one needs an enclosing CommentInfo, and
     * serializing a Detail also writes that outer instance.
     */
    public class Detail implements Serializable {
        String realname;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }
}
