/*
 * Maps integer type codes to workbench modules; parse walks the constants in declaration order and
 * returns the first match, or NULL when none matches.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 工作台模块类型
 *
 */
public enum WorkbenchModule {
    NULL(0),
    HOMEWORK(0),                 //班级作业  0
    NOTICE_SEND(0),
    URL(90),
    NOTICE(1),                   //班级通知  1
    INVITED(7),
    LEAVE(8),
    ATTENDANCEERROR(9),
    ELECTRONMESSAGE(10),         //电子留言
    BRANDSCAN(91),
    EXPRESS(23),
    INTERNAL(3),                 //内部沟通
    MORALITY(22),                //德育评价
    MEETINGCOMFIRM(25),
    LEAVE_TEACHER_MY(0),          //我的请假审批  教师

    LEAVE_TEACHER(13),            //请假审批  教师
    ELECTRON(0);                  //电子试卷

    int type;

    WorkbenchModule(int type) {
        this.type = type;
    }

    /**
     * Five constants share code 0, so parse(0) returns NULL, which is declared first; parse(13)
     * returns LEAVE_TEACHER.
     */
    public static WorkbenchModule parse(int type) {
        for (WorkbenchModule module : WorkbenchModule.values()) {
            if (module.type == type) {
                return module;
            }
        }
        return NULL;
    }
}
