/*
 * Turns millisecond timestamps into display strings and answers calendar questions about them,
 * such as whether a time is today, yesterday or in this year, or whether two times differ by day,
 * month or year. Each display method first tests whether the timestamp is today, then yesterday,
 * then this year, and uses the first test that passes to pick a localized label from string
 * resources or a pattern for getFormatTime. Resource lookups go through
 * MTApplication.getContext(), so those methods need the application context to be set up. Dates
 * are read in the device's default time zone, and no state is shared apart from the public pattern
 * fields and two resource tables.
 */
package com.prirator.android.mt.teacher.util;

import android.os.RemoteException;
import android.text.format.DateUtils;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

    public static String FORMAT_Y_M_D = "yyyy-MM-dd";
    public static String FORMAT_Y = "yyyy";
    public static String FORMAT_M_D = "MM-dd";
    public static String FORMAT_H_M = "HH:mm";
    public static String FORMAT_M_D_H_M = "MM-dd HH:mm";
    public static String FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";
    public static String FORMAT_M_D_ZN = "MM月dd日";

    // 带有汉字和时间
    public static String FORMAT_Y_M_D_ZN = "yyyy年M月d日";
    public static String FORMAT_Y_M_D_H_M_ZN = "yyyy年MM月dd日 HH:mm";

    /**
     * 获取当前时间戳（毫秒）
     *
     * @return long 当前时间（时间戳）
     */
    public static long getCurMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Creates a new SimpleDateFormat with the default locale on every call, so calls never share a
     * formatter; the result uses the device time zone.
     */
    public static String getFormatTime(long unixTime, String format) {
        SimpleDateFormat format2 = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(unixTime);
        return format2.format(date);
    }

    /**
     * 老师端 传入毫秒 显示时间
     */
    public static String getTeacherDynamicTimeShowText(long itemTime) {
        long timeStamp = com.prirator.android.mt.teacher.util.TimeHelper.getCurMillis();
        // Integer division drops partial minutes: 59,999 ms gives 0 and "just now", and a future
        // itemTime gives a negative value and also "just now".
        long minDif = (timeStamp - itemTime) / 1000 / 60;
        String result = "";
        if (minDif <= 0) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_just_now);
        } else if (minDif < 60) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_mins_before, minDif + "");
        } else if (minDif >= 60 && minDif < 24 * 60) {
            // The hour count is truncated, so 150 minutes becomes 2.
            long hourDif = minDif / 60;
            if (hourDif == 0) {
                hourDif = 1;
            }
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_hours_before, hourDif + "");
        } else {
            // Reached at 1440 minutes (one day) or more, so the output switches from a relative
            // phrase to an absolute date and time.
            if (isThisYear(itemTime)) {
                result = com.prirator.android.mt.teacher.util.TimeHelper.getFormatTime(itemTime, "MM-dd HH:mm");
            } else {
                result = com.prirator.android.mt.teacher.util.TimeHelper.getFormatTime(itemTime, "yyyy-MM-dd HH:mm");
            }

        }
        return result;
    }

    /**
     * Returns only a day label with no time of day. Today must be tested before yesterday and this
     * year, because a time from today would also pass the this-year test.
     */
    public static String getCommonFormatTime(long itemTime) {
        String result = "";
        if (isToday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_today);
        } else if (isYesterday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday);
        } else if (isThisYear(itemTime)) {
            // For a date this year, the month-day is followed by the localized weekday from
            // getDisplayDayOfWeek.
            result = com.prirator.android.mt.teacher.util.TimeHelper.getFormatTime(itemTime, FORMAT_M_D)
                     + " " + com.prirator.android.mt.teacher.util.TimeHelper.getDisplayDayOfWeek(itemTime);
        } else {
            result = com.prirator.android.mt.teacher.util.TimeHelper.getFormatTime(itemTime, FORMAT_Y_M_D)
                     + " " + com.prirator.android.mt.teacher.util.TimeHelper.getDisplayDayOfWeek(itemTime);
        }
        return result;
    }

    public static String getFormateTimeTwo(long unixTime) {
        return com.prirator.android.mt.teacher.util.TimeHelper.getFormatTime(unixTime, FORMAT_Y_M_D_H_M_ZN);
    }

    public static String getFormateTimeThree(long unixTime) {
        String result = "";
        if (isThisYear(unixTime)) {
            result = getFormatTime(unixTime, FORMAT_M_D_H_M);
        } else {
            result = getFormatTime(unixTime, FORMAT_Y_M_D_H_M);
        }
        return result;
    }

    public static String getFormateTimeFour(long unixTime) {
        return getFormatTime(unixTime, FORMAT_M_D_ZN);
    }

    /**
     * Puts a space between the today or yesterday label and HH:mm.
     */
    public static String getExpressFormatTime(long itemTime) {
        String result = "";
        if (isToday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_today)
                     + " " + getFormatTime(itemTime, "HH:mm");
        } else if (isYesterday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday)
                     + " " + getFormatTime(itemTime, "HH:mm");
        } else if (isThisYear(itemTime)) {
            result = getFormatTime(itemTime, "MM-dd HH:mm");
        } else {
            result = getFormatTime(itemTime, "yyyy-MM-dd HH:mm");
        }
        return result;
    }

    /**
     * Joins the today or yesterday label directly to HH:mm with no space between them.
     */
    public static String getAnBaoFormatTime(long itemTime) {
        String result = "";
        if (isToday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_today)
                     + getSpecificToMinute(itemTime);
        } else if (isYesterday(itemTime)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday)
                     + getSpecificToMinute(itemTime);
        } else if (isThisYear(itemTime)) {
            result = getFormatTime(itemTime, "MM-dd HH:mm");
        } else {
            result = getFormatTime(itemTime, "yyyy-MM-dd HH:mm");
        }
        return result;
    }

    /**
     * 格式化时间显示（今天/昨天 + 时分，否则为日期时间）
     *
     * @param time 时间戳
     * @return 格式化后的时间
     **/
    public static String formatSfTimeShow(long time) {
        String result;
        if (isToday(time)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_today) + getSpecificToMinute(time);
        } else if (isYesterday(time)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday)
                     + getSpecificToMinute(time);
        } else if (isThisYear(time)) {
            result = getFormatTime(time, "MM-dd HH:mm");
        } else {
            result = getFormatTime(time, "yyyy-MM-dd HH:mm");
        }
        return result;
    }

    /**
     * The label is chosen from the start time only, and the end time adds just its HH:mm. For
     * example, a start today at 09:00 and an end at 10:30 give "<today> 09:00-10:30", and an end
     * on a later day still shows only its clock time.
     */
    public static String formatTwoTimeSfShow(long meetTimeStart, long meetTimeEnd) {
        String result = "";
        if (isToday(meetTimeStart)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_today)
                     + " "
                     + com.prirator.android.mt.teacher.util.TimeHelper.getSpecificToMinute(meetTimeStart)
                     + "-"
                     + com.prirator.android.mt.teacher.util.TimeHelper.getSpecificToMinute(meetTimeEnd);
        } else if (isYesterday(meetTimeStart)) {
            result = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday)
                     + " "
                     + getSpecificToMinute(meetTimeStart)
                     + "-"
                     + getSpecificToMinute(meetTimeEnd);
        } else if (isThisYear(meetTimeStart)) {
            result = getFormatTime(meetTimeStart, "MM-dd")
                     + " "
                     + getSpecificToMinute(meetTimeStart)
                     + "-"
                     + getSpecificToMinute(meetTimeEnd);
        } else {
            result = getFormatTime(meetTimeStart, "yyyy-MM-dd")
                     + " "
                     + getSpecificToMinute(meetTimeStart)
                     + "-"
                     + getSpecificToMinute(meetTimeEnd);
        }
        return result;
    }

    /**
     * 格式化时间戳到分钟
     *
     * @param unixTime
     * @return 时分
     **/
    public static String getSpecificToMinute(long unixTime) {
        // No Locale is passed here, so the formatter uses the default locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(unixTime);
        return format.format(date);
    }

    /**
     * 获取星期
     */
    public static String getWeekOfDate(Date date) {
        String[] weekOfDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index from 0
        // to 6 into the Sunday-first array. A null date leaves the calendar at the current moment.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekOfDays[w];
    }

    /**
     * 判断年月日是否不同
     */
    public static boolean isDiffDay(long unixTime1, long unixTime2) {

        Date date1 = new Date(unixTime1);
        Date date2 = new Date(unixTime2);
        // The checks chain as day, then month, then year: isDiffMonth already covers a change of
        // year, so the day of the month is only compared once the year and month match.
        return isDiffMonth(unixTime1, unixTime2) || (date1.getDate() != date2.getDate());
    }

    /**
     * 判断年是否不同
     */
    public static boolean isDiffYear(long unixTime1, long unixTime2) {

        Date date1 = new Date(unixTime1);
        Date date2 = new Date(unixTime2);
        return date1.getYear() != date2.getYear();
    }

    /**
     * 判断年月是否不同
     */
    public static boolean isDiffMonth(long unixTime1, long unixTime2) {

        Date date1 = new Date(unixTime1);
        Date date2 = new Date(unixTime2);
        return isDiffYear(unixTime1, unixTime2) || (date1.getMonth() != date2.getMonth());
    }

    /**
     * 判断是否是今天的时间戳
     */
    public static boolean isToday(long unixTime) {
        // Android's DateUtils compares the timestamp with the current day in the default time
        // zone.
        return DateUtils.isToday(unixTime);

    }

    public static boolean isYesterday(long timestamp) {
        // Moves the timestamp to midnight of its own day and adds one day. For example, 22:00 on
        // day D becomes 00:00 on D+1, and the result is true only when the current time falls on
        // D+1.
        Date now = new Date();
        return org.apache.commons.lang.time.DateUtils.isSameDay(now, org.apache.commons.lang.time.DateUtils.addDays(
                                                                    calcDate(timestamp), 1));

    }

    private static Date calcDate(long timestamp) {
        // Truncating to DAY_OF_MONTH clears the hours, minutes, seconds and milliseconds, which
        // leaves local midnight of that day.
        return org.apache.commons.lang.time.DateUtils.truncate(new Date(timestamp), Calendar.DAY_OF_MONTH);
    }

    public static boolean isThisYear(long timestamp) {
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(calcDate(timestamp));

        Calendar now = Calendar.getInstance();
        now.setTime(org.apache.commons.lang.time.DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));

        // Only the YEAR fields of the two calendars are compared.
        return now.get(Calendar.YEAR) == tmp.get(Calendar.YEAR);

    }

    public static int getDate(long unixTime) {

        Date date = new Date(unixTime);
        return date.getDate();
    }

    public static int getMonth(long unixTime) {

        Date date = new Date(unixTime);
        // Date.getMonth is zero-based, so adding 1 returns a month from 1 to 12.
        return date.getMonth() + 1;
    }

    /**
     * 按指定格式格式化日期
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * Parses with the default locale and time zone. On a ParseException the stack trace is printed
     * and 0 is returned, so a caller cannot tell a failed parse from the epoch.
     */
    public static long getTimeMilFromString(String timeText, String format) {
        long time = 0;

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            time = sdf.parse(timeText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long currentTimeMillis() {
        long currentTimeMillis;
        try {
            // Asks the SDK service for an NTP-synced time. If the remote call fails, it falls back
            // to the device clock, which is the only source getCurMillis uses.
            currentTimeMillis = MTApplication.getSdkService().syncGetNtpTime();
        } catch (RemoteException e) {
            currentTimeMillis = System.currentTimeMillis();
        }
        return currentTimeMillis;
    }

    /**
     * Index 0 is filler because Calendar.DAY_OF_WEEK starts at 1. Calendar.SUNDAY (1) therefore
     * maps to msg_time_1, and Saturday (7) maps to msg_time_7.
     */
    private final static int[] DAY_IDS = new int[]{0, R.string.msg_time_1, R.string.msg_time_2,
                                                   R.string.msg_time_3, R.string.msg_time_4,
                                                   R.string.msg_time_5, R.string.msg_time_6,
                                                   R.string.msg_time_7};

    public static String getDisplayDayOfWeek(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return MTApplication.getContext().getString(
                   DAY_IDS[calendar.get(Calendar.DAY_OF_WEEK)]);
    }

    /**
     * 获取考勤日期显示形式（今天 昨天 09-09这种）
     */
    public static String getAttenDateShowText(long timeStamp) {
        String showText = "";
        if (isToday(timeStamp)) {
            showText = MTApplication.getContext().getResources().getString(R.string.msg_time_today);
        } else if (isYesterday(timeStamp)) {
            showText = MTApplication.getContext().getResources().getString(R.string.msg_time_yesterday);
        } else {
            // Dates other than today and yesterday show only month and day, even when they fall in
            // another year.
            showText = getFormatTime(timeStamp, TimeHelper.FORMAT_M_D);
        }
        return showText;
    }

    /**
     * Uses the same indexing as DAY_IDS: index 1 is Sunday, and index 0 is never read.
     */
    private final static int[] WEEK_IDS = new int[]{0, R.string.sunday, R.string.monday,
                                                    R.string.tuesday, R.string.wednesday,
                                                    R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * 获取考勤星期 （星期几）
     */
    public static String getAttenWeekShowText(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return MTApplication.getContext().getString(
                   WEEK_IDS[calendar.get(Calendar.DAY_OF_WEEK)]);
    }

    public static boolean isSameYear(long time1, long time2) {
        String y1 = getFormatTime(time1, FORMAT_Y);
        String y2 = getFormatTime(time2, FORMAT_Y);
        // Compares the four-digit year strings formatted in the default time zone.
        return y1.equals(y2) ? true : false;
    }

    /**
     * 分钟数转为小时分钟字符串
     */
    public static String getDaysHoursMinutes(double minutes) {
        String summary = "";
        double hour = minutes / 60;
        int h = (int)hour;
        int m = (int)(minutes - h * 60);
        if (h > 0) {
            summary = summary + h + MTApplication.getContext().getString(R.string.hour);
        }
        if (m > 0) {
            summary = summary + m + MTApplication.getContext().getString(R.string.minute);
        }
        return summary;
    }
}
