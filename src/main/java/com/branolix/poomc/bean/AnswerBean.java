/*
 * One answer held in QuestionBean's items list; ans_state 1 means chosen, and any other value,
 * including the default 0, means not chosen.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** One answer of a questionnaire question: its text and whether it is chosen (ans_state 1). */
public class AnswerBean implements Serializable {

    private String content;
    private int ans_state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAns_state() {
        return ans_state;
    }

    public void setAns_state(int ans_state) {
        this.ans_state = ans_state;
    }
}
