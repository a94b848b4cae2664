/*
 * Defines the int codes used in the type field of TeacherDynamicBean, one public constant per kind
 * of feed item, covering each value from 0 through 15 exactly once. The codes are plain ints
 * rather than an enum, so any int can reach a type field, and callers must handle values not
 * listed here.
 */
package com.prirator.android.mt.teacher.model.dynamic;

public class DynamicType {
    public static final int USER = 1;


    /**
     * Has the value 0, the default of an unset int, so a TeacherDynamicBean whose type was never
     * assigned reads as this code.
     */
    public static final int DERAULT = 0;

    /**
     * //电子照片圈
     */
    public static final int ELECTRONPIC = 4;

    /**
     * //电子公告
     */
    public static final int ELECTRONANNOUNCEMENT = 3;

    /**
     * //德育
     */
    public static final int MORALITY = 2;

    /**
     * 倒计时
     */
    public static final int ELECTRONCOUNTDOWN = 5;

    /**
     * 班级简介
     */
    public static final int CLAZZINFO = 6;

    /**
     * 班级荣誉
     */
    public static final int CLAZZHONOR = 7;

    /**
     * 出勤
     */
    public static final int ATTENDANCE = 8;

    /**
     * //大编辑器
     */
    public static final int EDITOR = 9;

    /**
     * //老师通知
     */
    public static final int NOTICE = 10;

    /**
     * 家长作业
     */
    public static final int HOMEWORK = 11;

    /**
     * 校园风采
     */
    public static final int SCHOOLBRAND= 12;

    /**
     * 德育成绩返回
     */
    public static final int PERSON_MORALITY = 13;

    /**
     * 展风采
     */
    public static final int GOOD_HOMEWORK = 14;

    /**
     * 教学管理
     */
    public static final int MY_COURSE = 15;

}
