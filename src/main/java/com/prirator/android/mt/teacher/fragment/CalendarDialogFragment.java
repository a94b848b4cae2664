/*
 * Builds a date-picking dialog around a CalendarView whose selectable range depends on a type
 * argument. The day the user taps is kept in a shared Calendar. On confirm, that day's local
 * midnight goes to the hosting activity as a Date. Cancel returns nothing, and so does confirm
 * when the host lacks the listener.
 */
package com.prirator.android.mt.teacher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CalendarView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.interfaces.OnSelectDateListener;
import com.prirator.android.mt.teacher.model.constants.Constants;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历选择对话框
 * <p>
 * The argument "calendar_type" sets which days can be chosen: {@link
 * Constants#CALENDAR_TYPE_ATTENDANCE} allows today and earlier days (attendance history),
 * {@link Constants#CALENDAR_TYPE_ADD_VISIT} today and later days (visit date); other types allow
 * any day. The chosen day goes to the hosting activity, which implements {@link
 * OnSelectDateListener}.
 */
public class CalendarDialogFragment extends DialogFragment {

    public static final String TAG = CalendarDialogFragment.class.getSimpleName();

    /** 当前选中的日期 */
    private final Calendar mSelected = Calendar.getInstance();

    /**
     * Sets no arguments, so unless setArguments is called before the dialog is created,
     * onCreateDialog uses CALENDAR_TYPE_DEFAULT and no range is applied.
     */
    public static CalendarDialogFragment getInstance() {
        return new CalendarDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = Constants.CALENDAR_TYPE_DEFAULT;
        if (getArguments() != null) {
            type = getArguments().getInt(Constants.Extra.CALENDAR_TYPE, Constants.CALENDAR_TYPE_DEFAULT);
        }

        CalendarView calendarView = new CalendarView(getActivity());
        long now = System.currentTimeMillis();
        // The attendance limit is the current instant, which keeps today selectable and blocks
        // later days. The visit limit is moved back to today's midnight so that today itself stays
        // inside the range.
        if (type == Constants.CALENDAR_TYPE_ATTENDANCE) {
            calendarView.setMaxDate(now);
        } else if (type == Constants.CALENDAR_TYPE_ADD_VISIT) {
            calendarView.setMinDate(startOfDay(now));
        }
        // The view and mSelected both start at now, so confirming without tapping a day returns
        // today.
        calendarView.setDate(now);
        mSelected.setTimeInMillis(now);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Only year, month and day are replaced; the time of day stays from now, which is
                // why onClick truncates it with startOfDay.
                mSelected.set(year, month, dayOfMonth);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.biz_calendar_select_date)
                .setView(calendarView)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked at click time, so a host without the listener makes the confirm
                        // button only close the dialog.
                        if (getActivity() instanceof OnSelectDateListener) {
                            Date date = new Date(startOfDay(mSelected.getTimeInMillis()));
                            ((OnSelectDateListener) getActivity()).onDateSelected(date);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Truncates to midnight in the default time zone; for example, 15:42:10.500 on a given day
     * becomes 00:00:00.000 of that same day.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
