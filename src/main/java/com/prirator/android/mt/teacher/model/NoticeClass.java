/*
 * Adds to BaseClazzBean a student count, a chooser int starting at 0 and a list of
 * NoticeReceiverInfo for the class's students. The list starts null until set and has package
 * access, so classes in this package can read or replace it without the getter.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class NoticeClass extends BaseClazzBean implements Serializable {
    //班级学生数量
    private int classCount;
    //是否选择班级
    private int chooser=0;
    //班级内每个学生
    List<NoticeReceiverInfo> receiverInfos;

    /**
     * 班级学生数量
     */
    public int getClassCount() {
        return classCount;
    }

    /**
     * 班级学生数量
     * @param classCount
     */
    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }
    /**
     * 是否选择班级
     */
    public int getChooser() {
        return chooser;
    }

    /**
     * 是否选择班级
     * @param chooser
     */
    public void setChooser(int chooser) {
        this.chooser = chooser;
    }

    /**
     * 班级内每个学生
     */
    public List<NoticeReceiverInfo> getReceiverInfos() {
        return receiverInfos;
    }

    /**
     * 班级内每个学生
     * @param receiverInfos
     */
    public void setReceiverInfos(List<NoticeReceiverInfo> receiverInfos) {
        this.receiverInfos = receiverInfos;
    }
}
