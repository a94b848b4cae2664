/*
 * Bottom-anchored dialog with four wheels for year, month, day and a half-hour time, used to pick
 * a leave time. onCreate inflates the layout and fills the wheels with today's date and 12:30,
 * then hooks up the buttons and listeners. The month and year listeners rebuild the day wheel so
 * it holds only the days of the chosen month, and they clamp the selected day. setTime, setDefault
 * and setCycle act only once onCreate has built the wheels. Confirming sends year, month, day and
 * the time text to the TimePickListener.
 */
package com.prirator.android.mt.teacher.view.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.view.pickerview.adapter.leave.LeaveNumericAdapter;
import com.prirator.android.mt.teacher.view.pickerview.adapter.leave.LeaveStringAdapter;
import com.prirator.android.mt.teacher.view.pickerview.lib.WheelView;
import com.prirator.android.mt.teacher.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LeaveTimePickView extends Dialog implements View.OnClickListener {
    private WheelView mYear;
    private WheelView mMonth;
    private WheelView mDay;
    private WheelView mHourMin;

    private TextView mCancel;
    private TextView mOk;

    private TimePickListener mPickListener;

    private LeaveNumericAdapter mYearAdater;
    private LeaveNumericAdapter mMonthAdapter;
    private LeaveNumericAdapter mDayAdapter;
    private LeaveStringAdapter mHourMinAdapter;

    private Context mContext;

    /**
     * Months with 31 days. months_little holds the 30-day months, so February is the only month
     * left to the leap-year rule.
     */
    String months_big[] =
            { "1", "3", "5", "7", "8", "10", "12" };
    String months_little[] =
            { "4", "6", "9", "11" };

    /**
     * List views of the arrays. They are searched with String.valueOf(month), so month 3 matches
     * "3".
     */
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    /**
     * Receives the confirmed year, month (1–12), day and a time text such as "08:30".
     */
    public interface TimePickListener {
        public void getTimeString(int year, int month, int day, String hourMin);
    }

    /**
     * Filled once in initData with 48 texts from "00:00" to "23:30". The time wheel's index is an
     * index into this list, and onClick and setTime map between index and text through it.
     */
    private List<String> timeList = new ArrayList<String>();
    /**
     * First year on the year wheel. A year index plus startYear gives the year, so in 2024
     * startYear is 2023 and index 1 is 2024.
     */
    private int startYear = 0;


    public LeaveTimePickView(Context context) {
        super(context, R.style.FilterDialogStyle);
        mContext = context;

        Window window = this.getWindow();
        // Anchors the dialog to the bottom, full width and as tall as its content. Zeroing the
        // decor padding lets the content reach the screen edges.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wheels exist only after this call. initData needs the views and initListener needs
        // the adapters, so the three calls must run in this order.
        setContentView(R.layout.layout_pickerview_leave_time);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mYear = (WheelView) findViewById(R.id.choose_year);
        mMonth = (WheelView) findViewById(R.id.choose_month);
        mDay = (WheelView) findViewById(R.id.choose_day);
        mHourMin = (WheelView) findViewById(R.id.choose_hour_min);

        mCancel = (TextView) findViewById(R.id.btnCancel);
        mOk = (TextView) findViewById(R.id.btnSubmit);
    }

    private void initData() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // The year wheel starts at last year and goes up to startYear + 2, with the current year
        // selected at index 1.
        startYear = currentYear - 1;
        // Calendar.MONTH is zero-based, so 1 is added here, and the wheel index is month - 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        mYearAdater = new LeaveNumericAdapter(startYear, startYear + 2);
        mYear.setAdapter(mYearAdater);
        mYear.setLabel("年");
        mYear.setCurrentItem(currentYear - startYear);

        mMonthAdapter = new LeaveNumericAdapter(1, 12);
        mMonth.setAdapter(mMonthAdapter);
        mMonth.setLabel("月");
        mMonth.setCurrentItem(month - 1);

        // 初始化天里的数据
        if (list_big.contains(String.valueOf(month))) {
            // Day count for the current month. In February 2024 (divisible by 4, not by 100) the
            // wheel gets 1–29; in February 2100 it gets 1–28.
            mDayAdapter = new LeaveNumericAdapter(1, 31);
        } else if (list_little.contains(String.valueOf(month))) {
            mDayAdapter = new LeaveNumericAdapter(1, 30);
        } else {
            // 闰年
            if (((currentYear % 4 == 0) && (currentYear % 100 != 0))
                    || (currentYear % 400 == 0))
                mDayAdapter = new LeaveNumericAdapter(1, 29);
            else
                mDayAdapter = new LeaveNumericAdapter(1, 28);
        }

        mDay.setAdapter(mDayAdapter);
        mDay.setLabel("日");
        mDay.setCurrentItem(day - 1);

        //设置时间，每半小时一项
        for (int i = 0; i <= 23; i++) {
            // Each hour adds two entries, zero-padded below 10. For i = 8 this adds "08:00" then
            // "08:30", so hour h sits at index 2h and h:30 at index 2h + 1.
            String item_0 = "";
            if (i < 10) {
                item_0 = item_0 + "0" + i + ":00";
            } else {
                item_0 = item_0 + i + ":00";
            }
            timeList.add(item_0);
            String item_30 = "";
            if (i < 10) {
                item_30 = item_30 + "0" + i + ":30";
            } else {
                item_30 = item_30 + i + ":30";
            }
            timeList.add(item_30);
        }

        mHourMinAdapter = new LeaveStringAdapter(timeList);
        mHourMin.setAdapter(mHourMinAdapter);
        // Index 25 is hour 12's half-hour entry, "12:30".
        mHourMin.setCurrentItem(25);
    }

    public void setTime(String time) {
        // The wheels exist only once the dialog has been shown.
        if (mYear == null) {
            return;
        }
        // time must read year_month_day_time, such as "2024_2_29_08:30". The time part must equal
        // a timeList entry, or indexOf returns -1.
        String[] ss = time.split("_");
        int year = Integer.parseInt(ss[0]);
        int month = Integer.parseInt(ss[1]);
        int day = Integer.parseInt(ss[2]);
        String hourMin = ss[3];
        // The year index is relative to startYear: with startYear 2023, the year 2024 selects
        // index 1.
        mYear.setCurrentItem(year - startYear);
        mMonth.setCurrentItem(month - 1);
        // The day list is rebuilt before the day is selected, so a day such as 31 exists in the
        // list.
        setDayRange(year, month);
        mDay.setCurrentItem(day - 1);
        mHourMin.setCurrentItem(timeList.indexOf(hourMin));
    }

    /** The day wheel gets the days of the given month, as the month wheel's listener gives it. */
    private void setDayRange(int year, int month) {
        if (list_big.contains(String.valueOf(month))) {
            mDay.setAdapter(new LeaveNumericAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            mDay.setAdapter(new LeaveNumericAdapter(1, 30));
        } else if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
            mDay.setAdapter(new LeaveNumericAdapter(1, 29));
        } else {
            mDay.setAdapter(new LeaveNumericAdapter(1, 28));
        }
    }

    public void setDefault() {
        // The wheels exist only once the dialog has been shown.
        if (mYear == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        startYear = currentYear - 1;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        mYear.setCurrentItem(currentYear - startYear);
        mMonth.setCurrentItem(month - 1);
        // The day list is rebuilt from today's month, because the wheels may be showing another
        // month.
        setDayRange(currentYear, month);
        mDay.setCurrentItem(day - 1);
        // Sets the time back to index 25, "12:30".
        mHourMin.setCurrentItem(25);
    }


    public void setCycle(boolean cycle) {
        // The wheels exist only once the dialog has been shown.
        if (mYear == null) {
            return;
        }
        // Sets whether all four wheels wrap around.
        mYear.setCyclic(cycle);
        mMonth.setCyclic(cycle);
        mDay.setCyclic(cycle);
        mHourMin.setCyclic(cycle);
    }

    private void initListener() {
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);

        // Only February depends on the year, but the day wheel is rebuilt on every year change,
        // using the month wheel's current month.
        mYear.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                //获取选中的年
                int year_num = (Integer) mYearAdater.getItem(index);
                int maxItem = 31;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(mMonth.getCurrentItem() + 1))) {
                    maxItem = 31;
                    mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                } else if (list_little.contains(String.valueOf(mMonth
                        .getCurrentItem() + 1))) {
                    maxItem = 30;
                    mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                } else {
                    if (((year_num % 4 == 0) && (year_num % 100 != 0))
                            || (year_num % 400 == 0)) {
                        maxItem = 29;
                        mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                    } else {
                        maxItem = 28;
                        mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                    }
                }

                // Keeps the day index inside the new month. With 29 February 2024 selected (index
                // 28), choosing 2023 leaves 28 days, so the index moves to 27, the 28th.
                if (mDay.getCurrentItem() > (maxItem - 1)) {
                    mDay.setCurrentItem(maxItem - 1);
                }
            }
        });

        mMonth.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Index 0 is January, so month_num runs from 1 to 12.
                int month_num = index + 1;
                int maxItem = 31;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    maxItem = 31;
                    mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                } else if (list_little
                        .contains(String.valueOf(month_num))) {
                    maxItem = 30;
                    mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                } else {
                    // The year is read through the adapter at the year wheel's current index.
                    int year_num = (Integer) mYearAdater.getItem(mYear.getCurrentItem());
                    if (((year_num % 4 == 0) && (year_num % 100 != 0))
                            || (year_num % 400 == 0)) {
                        maxItem = 29;
                        mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                    } else {
                        maxItem = 28;
                        mDay.setAdapter(new LeaveNumericAdapter(1, maxItem));
                    }
                }

                // With 31 January selected (index 30), choosing April leaves 30 days, so the index
                // becomes 29, the 30th.
                if (mDay.getCurrentItem() > (maxItem - 1)) {
                    mDay.setCurrentItem(maxItem - 1);
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismissPickDialog();
                break;
            case R.id.btnSubmit:
                // The dialog closes before the values are read and sent. The wheels keep their
                // positions for the next show.
                dismissPickDialog();
                // Each index is turned back into a value: the year by adding startYear, month and
                // day by adding 1, and the time through timeList.
                int year = mYear.getCurrentItem() + startYear;
                int month = mMonth.getCurrentItem() + 1;
                int day = mDay.getCurrentItem() + 1;
                String hourMin = timeList.get(mHourMin.getCurrentItem());

                if (mPickListener != null) {
                    mPickListener.getTimeString(year, month, day, hourMin);
                }
                break;
            default:
                break;
        }
    }

    public void showPickDialog() {
        // mContext is cast to Activity, so the dialog needs an Activity context. Nothing is shown
        // while that Activity is finishing or while the dialog is already showing.
        if (!((Activity) mContext).isFinishing() && !this.isShowing()) {
            this.show();
        }
    }

    public void dismissPickDialog() {
        // Uses the same Activity guard as showing, and acts only while the dialog is showing.
        if (!((Activity) mContext).isFinishing() && this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * The listener is read only when OK is pressed, so it may be set before or after the dialog is
     * shown.
     */
    public void setmListener(TimePickListener mListener) {
        this.mPickListener = mListener;
    }
}
