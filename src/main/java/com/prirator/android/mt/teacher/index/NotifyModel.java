/*
 * Describes one change to a displayed list: the operation, the affected range as a start position
 * and item count, and the data source. The three constructors cover a range, a single item, and a
 * change with no range.
 */
package com.prirator.android.mt.teacher.index;

import java.io.Serializable;

/**
 * 控制通知数量以及是否从网络或者数据库被查询到的通知
 *
 */
public class NotifyModel implements Serializable {

    private DataOperation operation;

    private int mStartPosition;
    private int mItemCount;


    /** 数据是从网络获取到的还是数据库 */
    private DataSource mLoadFrom;

    public NotifyModel(DataOperation operation, int mStartPosition, int mItemCount, DataSource loadFrom) {
        this.operation = operation;
        this.mStartPosition = mStartPosition;
        this.mItemCount = mItemCount;
        this.mLoadFrom = loadFrom;
    }

    /**
     * Start position and item count stay at 0 for changes that carry no range.
     */
    public NotifyModel(DataOperation operation, DataSource loadFrom) {
        this.operation = operation;
        this.mLoadFrom = loadFrom;
    }

    /**
     * A single-item change, so position 5 gives start 5 and count 1.
     */
    public NotifyModel(DataOperation operation, int position, DataSource loadFrom) {
        this(operation, position, 1, loadFrom);
    }

    public DataOperation getOperation() {
        return operation;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public DataSource getLoadFrom() {
        return mLoadFrom;
    }

    @Override
    public String toString() {
        // Both operation and source must be non-null, since name() is called on each.
        return "DataOperation=" + operation.name() + ", mStartPosition=" + mStartPosition
            + ", mItemCount=" + mItemCount + ", DataSource=" + mLoadFrom.name();
    }
}
