/*
 * Forms the middle level of the per-person moral ranking: one titled item with a winNum count and
 * the list of DynamicPersonMoralRank rows ranked under it.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicPersonMoralItemRank implements Serializable {
    private List<DynamicPersonMoralRank> ranks;
    /**
     * Stored independently of ranks, so nothing keeps it equal to the number of entries or winners
     * in that list.
     */
    private int winNum;
    private String winTitle;

    public DynamicPersonMoralItemRank() {
    }

    public DynamicPersonMoralItemRank(List<DynamicPersonMoralRank> ranks, int winNum, String winTitle) {
        this.ranks = ranks;
        this.winNum = winNum;
        this.winTitle = winTitle;
    }

    /**
     * Returns the list reference as stored, so edits made through it change this item.
     */
    public List<DynamicPersonMoralRank> getRanks() {
        return ranks;
    }

    public void setRanks(List<DynamicPersonMoralRank> ranks) {
        this.ranks = ranks;
    }

    public int getWinNum() {
        return winNum;
    }

    public void setWinNum(int winNum) {
        this.winNum = winNum;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }
}
