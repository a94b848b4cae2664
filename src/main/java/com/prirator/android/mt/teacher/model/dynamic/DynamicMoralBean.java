/*
 * Holds one moral-education entry as a serializable value: content text, a win title and an
 * integer rank, set through the constructor or setters with no logic.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicMoralBean implements Serializable {
    private String content;
    private String winTitle;
    /**
     * This is a plain int, so it reads 0 when unset. Nothing here checks that ranks start at 1 or
     * are unique.
     */
    private int rank;

    public DynamicMoralBean() {
    }

    public DynamicMoralBean(String content, String winTitle, int rank) {
        this.content = content;
        this.winTitle = winTitle;
        this.rank = rank;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
