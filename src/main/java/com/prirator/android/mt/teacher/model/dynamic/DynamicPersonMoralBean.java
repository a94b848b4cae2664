/*
 * Forms the top of a three-level structure: this bean holds a list of DynamicPersonMoralItemRank,
 * and each of those holds a list of DynamicPersonMoralRank rows. An integer replayType sits
 * alongside the list.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicPersonMoralBean implements Serializable {
    private List<DynamicPersonMoralItemRank> itemRanks;
    /**
     * An int code with default 0; no values for it are defined or checked in this class.
     */
    private int replayType;

    public DynamicPersonMoralBean() {
    }

    public DynamicPersonMoralBean(List<DynamicPersonMoralItemRank> itemRanks, int replayType) {
        this.itemRanks = itemRanks;
        this.replayType = replayType;
    }

    public int getReplayType() {
        return replayType;
    }

    public void setReplayType(int replayType) {
        this.replayType = replayType;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<DynamicPersonMoralItemRank> getItemRanks() {
        return itemRanks;
    }

    public void setItemRanks(List<DynamicPersonMoralItemRank> itemRanks) {
        this.itemRanks = itemRanks;
    }


}
