package com.prirator.android.mt.teacher.index;

/**
 * A position in a time ordered list: the publish time of an item and its id, used together to
 * find the boundary item among items published at the same time. A new Timestamp has neither,
 * which the disk cache reads as an open end.
 */
public class Timestamp {

    /** 发布时间（毫秒），null表示不限 */
    public Long time;

    /** 该时间点上的条目id */
    public String id;

    public Timestamp() {
    }

    /**
     * getHead and getEnd fill it from an item's publish time and main id.
     */
    public Timestamp(Long time, String id) {
        this.time = time;
        this.id = id;
    }
}
