/*
 * Renders a day's punches as rows built once in the constructor from an AttendanceMsgBean; nothing
 * updates them later, so a new bean needs a new view. Each row has a 60 dp time column, a weighted
 * status column and a right-aligned result whose color depends on the action type; a null bean or
 * empty list gives one gray placeholder row.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.model.AttendanceMsgBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 一天的考勤明细：每条打卡一行，左边时间（HH:mm），中间到/离，右边考勤结果
 * （签到、到、离、迟到、早退、潜到；类型0表示本地打卡还在等待上传）。
 */
public class AttendanceDetailView extends LinearLayout {

    /**
     * Indexed directly by the action type, so the order must match the type codes: 0 is the
     * waiting entry, 4 and 5 are late arrival and early leave.
     */
    private static final String[] ACTION_NAMES = {"等待上传", "签到", "到", "离", "迟到", "早退", "潜到"};

    public AttendanceDetailView(Context context, AttendanceMsgBean bean) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<AttendanceMsgBean.AttenActionBean> list = bean == null ? null : bean.getList();
        if (list == null || list.isEmpty()) {
            addView(createRow(context, "", "无考勤记录", "", 0xFF999999));
            return;
        }
        // Formats in the device's default time zone; one formatter is reused for all rows.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        for (AttendanceMsgBean.AttenActionBean action : list) {
            // Prefers the upload time and falls back to the other timestamp when it is zero or
            // negative; if both are non-positive the row shows "--:--".
            long time = action.getUploadTime() > 0 ? action.getUploadTime() : action.getUploadTimeData();
            String timeText = time > 0 ? format.format(new Date(time)) : "--:--";
            String statusText = action.getStatus() == 1 ? "到" : (action.getStatus() == 2 ? "离" : "");
            int type = action.getAttendanceActionType();
            // Out-of-range types show no result text and get the green color.
            String actionText = type >= 0 && type < ACTION_NAMES.length ? ACTION_NAMES[type] : "";
            // 迟到、早退用橙色提醒，等待上传用灰色，其余为绿色
            int color = (type == 4 || type == 5) ? 0xFFFF9A2E : (type == 0 ? 0xFF999999 : 0xFF4CBD71);
            addView(createRow(context, timeText, statusText, actionText, color));
        }
    }

    private LinearLayout createRow(Context context, String time, String status, String action, int actionColor) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padV = dp(6);
        row.setPadding(0, padV, 0, padV);
        row.addView(text(context, time, 0xFF333333), new LayoutParams(dp(60), ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(text(context, status, 0xFF666666), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView actionTv = text(context, action, actionColor);
        actionTv.setGravity(Gravity.RIGHT);
        row.addView(actionTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView text(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
