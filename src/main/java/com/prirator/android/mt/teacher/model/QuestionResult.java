/*
 * Holds one answer to a question: the chosen option id and the answer text, both starting as empty
 * strings. Equality and hash use both fields, so two results match only when option id and text
 * both match.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class QuestionResult implements Serializable {
    /**
     * 选项ID
     */
    private String optionId = "";
    /**
     * 问题回答内容
     */
    private String answer = "";

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionResult that = (QuestionResult) o;

        if (optionId != null ? !optionId.equals(that.optionId) : that.optionId != null)
            return false;
        // Returns true when both answers are equal or both null; the double negation inverts the
        // same mismatch test used for optionId.
        return !(answer != null ? !answer.equals(that.answer) : that.answer != null);

    }

    @Override
    public int hashCode() {
        int result = optionId != null ? optionId.hashCode() : 0;
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "optionId='" + optionId + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
