/*
 * Supplies the icons and labels for the actions of a tapped desk sign: one set for a head teacher,
 * with three icons, and one for a subject teacher, with two icons.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;

/**
 *  班主任和任课老师点击桌签需要跳转的操作功能的描述
 */
public class DeskOperationUtils {


    // 班主任操作
    public static int[] operateImgsHeadMaster = {
                                                    R.drawable.desk_bt_visitors_selector,
                                                    R.drawable.desk_bt_leave_selector,
                                                    R.drawable.desk_bt_attendance_selector
                                                };
    /**
     * Read once from a resource array when the class loads, which needs MTApplication's context
     * already set; code that pairs it with the icons by position relies on equal order and length.
     */
    public static String[] operateNamesHeadMaster =  MTApplication.getContext().getResources().getStringArray(R.array.desk_operate_array_head_master);

    // 任课老师操作
    public static int[] operateImgsNormalTeacher = {
                                                        R.drawable.desk_bt_visitors_selector,
                                                        R.drawable.desk_bt_attendance_selector
                                                    };
    /**
     * Same loading rule as the head-teacher labels; the matching icon array has two entries.
     */
    public static String[] operateNamesNormalTeacher =  MTApplication.getContext().getResources().getStringArray(R.array.desk_operate_array_normal_teacher);

}
