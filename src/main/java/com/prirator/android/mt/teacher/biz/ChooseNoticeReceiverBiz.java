/*
 * Enables the confirm button only when at least one receiver is chosen. That means a grade class
 * with a positive chooser count, or the static teacher-selected flag on
 * ChooseNoticeReceiversActivity.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.widget.TextView;

import com.prirator.android.mt.teacher.activity.ChooseNoticeReceiversActivity;
import com.prirator.android.mt.teacher.model.NoticeGradeClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择通知接收人Biz
 */
public class ChooseNoticeReceiverBiz {
    /**
     * Filled by callers; when it is empty, the result depends only on the teacher flag.
     */
    public List<NoticeGradeClass> mGradeClasses = new ArrayList<NoticeGradeClass>();
    private Context mContext;

    public ChooseNoticeReceiverBiz(Context context) {
        mContext = context;
    }

    /**
     * 设置进入下一步按钮可否点击
     */
    public void setSureStauts(TextView sendTv) {
        if (isHasChooser()) { // 可以进入下一步
            setSendEnable(sendTv, true);
        } else {
            setSendEnable(sendTv, false);
        }
    }

    /**
     * 是否选择了接收人
     */
    private boolean isHasChooser() {
        boolean isHasChooser = true;
        // 判断是否选择了家长或者老师
        for (NoticeGradeClass noticeGradeClass : mGradeClasses) {
            // The teacher flag is checked inside the loop, so when it is true the first element
            // already returns true.
            if (noticeGradeClass.getChooserNums() > 0 || ChooseNoticeReceiversActivity.isTeacherSelected) {
                isHasChooser = true;
                return isHasChooser;
            }
        }

        // Reached only when no class has choosers; for example, an empty list with the teacher
        // flag set still returns true.
        if (!ChooseNoticeReceiversActivity.isTeacherSelected) {
            isHasChooser = false;
        }
        return isHasChooser;
    }

    /**
     * 设置按钮的点击状态
     */
    public void setSendEnable(TextView txt, boolean flag) {
        txt.setEnabled(flag);
    }
}
