/*
 * Turns a millisecond timestamp into a chat-style label: the clock time for today, a yesterday
 * word, a weekday name within the last seven days, month and day within this year, and the full
 * date otherwise. An " HH:mm" suffix can be added. The checks run in that order and the first
 * match wins. The date patterns are built from string resources when the class loads, so the
 * application context must exist by then. The shared SimpleDateFormat objects are not thread-safe,
 * so calls from different threads must not overlap.
 */
package com.prirator.android.mt.teacher.util;

import android.text.format.DateUtils;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatTimeUtil {

	/**
	 * 七天的毫秒数 7 * 24 * 60 * 60 * 1000
	 */
	private final static long DAY_7 = 604800000;

	/**
	 * 按 Calendar.DAY_OF_WEEK 取下标
	 */
	private static final int[] TIME_IDS = {

		0,

		// 周日
		R.string.msg_time_1,

		// 周一
		R.string.msg_time_2,

		// 周二
		R.string.msg_time_3,

		// 周三
		R.string.msg_time_4,

		// 周四
		R.string.msg_time_5,

		// 周五
		R.string.msg_time_6,

		// 周六
		R.string.msg_time_7

		};

	/**
	 * Pattern of the form yyyy, year word, MM, month word, dd, day word; any ASCII letters in
	 * those resource words would be read as pattern letters.
	 */
	private static final DateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy"

	+ MTApplication.getContext().getString(R.string.msg_time_year)

	+ "MM"

	+ MTApplication.getContext().getString(R.string.msg_time_month)

	+ "dd"

	+ MTApplication.getContext().getString(R.string.msg_time_day));

	private static final DateFormat MONTH_FORMAT = new SimpleDateFormat("MM"

	+ MTApplication.getContext().getString(R.string.msg_time_month)

	+ "dd"

	+ MTApplication.getContext().getString(R.string.msg_time_day));

	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

	public static String getDisplayTime(long memoryTimeMills, boolean appendTime) {

		String time = "";

		if (appendTime) {

			// The leading space separates the clock time from the date word, e.g. yesterday word +
			// " 14:05".
			time = " " + TIME_FORMAT.format(memoryTimeMills);

		}

		String date;

		if (isToday(memoryTimeMills)) {

			// For today, appendTime gives the today word plus the time; without it only the bare
			// clock time is shown, never an empty label.
			date = appendTime ? MTApplication.getContext().getString(
									R.string.msg_time_today)
									+ time : TIME_FORMAT
									.format(memoryTimeMills);

		} else if (isYesterday(memoryTimeMills)) {

			date = MTApplication.getContext().getString(
					R.string.msg_time_yesterday)
					+ time;

		} else if (isRecentWeek(memoryTimeMills)) {

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is why TIME_IDS keeps an
			// unused 0 at index 0; a Wednesday gives 4 and msg_time_4.
			Calendar ca = Calendar.getInstance();

			ca.setTimeInMillis(memoryTimeMills);

			int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);

			date = MTApplication.getContext().getString(TIME_IDS[dayOfWeek])

			+ time;

		} else if (isCurrYear(memoryTimeMills)) {

			date = MONTH_FORMAT.format(memoryTimeMills) + time;

		} else {

			date = YEAR_FORMAT.format(memoryTimeMills) + time;
		}

		return date;
	}

	/**
	 * 参考 DateUtils.isToday
	 */
	private static boolean isToday(long when) {
		return DateUtils.isToday(when);
	}

	/**
	 * 与当前时间比较是否是昨天
	 */
	private static boolean isYesterday(long when) {
		Date now = new Date();

		// Adds one day to the message's midnight and tests whether the result falls on today, e.g.
		// 23:50 the day before becomes today 00:00 and matches.
		return org.apache.commons.lang.time.DateUtils.isSameDay(now,
				org.apache.commons.lang.time.DateUtils.addDays(calcDate(when), 1));
	}

	/**
	 * 最近一周
	 */
	private static boolean isRecentWeek(long when) {
		// Counts elapsed time, not calendar days: 6 days 23 hours back qualifies, exactly 7 days
		// back does not.
		long step = System.currentTimeMillis() - when;
		return step < DAY_7;
	}

	/**
	 * 是否是今年
	 */
	private static boolean isCurrYear(long when) {

		Calendar tmp = Calendar.getInstance();

		tmp.setTime(calcDate(when));

		Calendar currDay = Calendar.getInstance();

		currDay.setTime(org.apache.commons.lang.time.DateUtils.truncate(new Date(), Calendar.DATE));

		// Compares only the years, so 1 January and 31 December of the same year both match.
		return currDay.get(Calendar.YEAR) == tmp.get(Calendar.YEAR);

	}

	/**
	 * 截取到天
	 */
	private static Date calcDate(long when) {

		return org.apache.commons.lang.time.DateUtils.truncate(new Date(when), Calendar.DATE);

	}

}
