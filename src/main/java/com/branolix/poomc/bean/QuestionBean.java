/*
 * A question whose offered answers sit in items. Choices are marked through each AnswerBean's
 * ans_state, so type 0 should have at most one answer at 1, while type 1 may have several.
 * que_state is a separate per-question int.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

/** One questionnaire question: type 0 single choice, 1 multiple choice, 2 text. */
public class QuestionBean implements Serializable {

    /**
     * The question text shown above its answers.
     */
    private String title;
    private int type;
    private int que_state;
    private List<AnswerBean> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQue_state() {
        return que_state;
    }

    public void setQue_state(int que_state) {
        this.que_state = que_state;
    }

    public List<AnswerBean> getItems() {
        return items;
    }

    public void setItems(List<AnswerBean> items) {
        this.items = items;
    }
}
