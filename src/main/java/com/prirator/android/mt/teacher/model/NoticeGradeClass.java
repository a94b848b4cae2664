/*
 * Extends BaseGradeBean with a class count, a chooserNums int starting at 0, a list of NoticeClass
 * entries and a teacher-class flag, and can copy itself deeply. deepClone writes the object graph
 * to an in-memory byte array with Java serialization and reads it back, so the copy gets its own
 * list and NoticeClass entries rather than shared references; any reachable object that is not
 * Serializable makes the copy fail.
 */
package com.prirator.android.mt.teacher.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class NoticeGradeClass extends BaseGradeBean implements Serializable {
    //用户指定的班级数量
    private int gradeCount;
    //是否选择年级
    private int chooserNums = 0;
    //班级列表
    private List<NoticeClass> noticeClassList;

    /**
     * Defaults to false; its accessors are named isTeacherClazz and setTeacherClazz.
     */
    private boolean isTeacherClazz;

    /**
     * 用户指定的班级数量
     */
    public int getGradeCount() {
        return gradeCount;
    }

    /**
     * 用户指定的班级数量
     *
     * @param gradeCount
     */
    public void setGradeCount(int gradeCount) {
        this.gradeCount = gradeCount;
    }

    /**
     * 获取是否选择年级
     */
    public int getChooserNums() {
        return chooserNums;
    }

    /**
     * 设置是否选择年级
     *
     * @param chooserNums
     */
    public void setChooserNums(int chooserNums) {
        this.chooserNums = chooserNums;
    }

    /**
     * 班级列表
     */
    public List<NoticeClass> getNoticeClassList() {
        return noticeClassList;
    }

    /**
     * 班级列表
     *
     * @param noticeClassList
     */
    public void setNoticeClassList(List<NoticeClass> noticeClassList) {
        this.noticeClassList = noticeClassList;
    }

    public boolean isTeacherClazz() {
        return isTeacherClazz;
    }

    public void setTeacherClazz(boolean teacherClazz) {
        isTeacherClazz = teacherClazz;
    }

    // 通过序列化再反序列化得到深拷贝，失败时返回 null
    public Object deepClone() {
        Object o = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // Writes this object and everything it references; a reachable non-serializable object
            // throws NotSerializableException here and no copy is made.
            oo.writeObject(this);

            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            // readObject returns Object, so callers cast the result back to NoticeGradeClass.
            o = oi.readObject();

        } catch (Exception ex) {
            // Only a stack trace is printed; the caller receives no exception.
            ex.printStackTrace();
        }
            return o;
    }

}
