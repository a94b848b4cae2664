/*
 * Holds a lazily created LinkedList of AssignmentBlock. getBlocks creates an empty list on first
 * use, while getSize reports 0 without creating it.
 */
package com.prirator.android.mt.teacher.model;

import java.util.LinkedList;

/**
 * 作业列表时间轴
 */
public class AssignmentTimeline {

    private LinkedList<AssignmentBlock> blocks;

    public LinkedList<AssignmentBlock> getBlocks() {
        if (blocks == null) {
            blocks = new LinkedList<AssignmentBlock>();
        }
        return blocks;
    }

    public void setBlocks(LinkedList<AssignmentBlock> blocks) {
        this.blocks = blocks;
    }

    public int getSize() {
        return blocks == null ? 0 : blocks.size();
    }

}
