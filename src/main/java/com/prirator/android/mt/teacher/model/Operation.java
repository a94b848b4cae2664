/*
 * Describes one menu entry whose int id doubles as its icon resource id, together with a name and
 * an unread count. It is not Serializable or Parcelable, so it cannot be put into an Intent or
 * Bundle as is.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 工作台/菜单上的一个功能项：id 同时是图标资源 id，名称和未读数。
 */
public class Operation {

    /**
     * 功能id，即图标资源id
     */
    private int id;
    /**
     * 功能名称
     */
    private String name;
    /**
     * 未读数
     */
    private long unReadCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A long, so large counts do not overflow int, and the count is never reset here.
     */
    public long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(long unReadCount) {
        this.unReadCount = unReadCount;
    }
}
