/*
 * Bottom-anchored dialog with an hour wheel and a minute wheel for choosing a time of day. Fields
 * keep the last confirmed hour and minute index and a pending cyclic flag. They can be set before
 * onCreate builds the wheels and are put back on each show. Confirming sends the hour and the
 * minute value, read from the minute adapter, to the TimePickListener.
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
import com.prirator.android.mt.teacher.view.pickerview.adapter.visit.HourWheelAdapter;
import com.prirator.android.mt.teacher.view.pickerview.adapter.visit.MinuteWheelAdapter;
import com.prirator.android.mt.teacher.view.pickerview.lib.WheelView;

public class RangeTimePickView extends Dialog implements View.OnClickListener {
    private WheelView mToHour;
    private WheelView mToMin;

    private TextView mCancel;
    private TextView mOk;

    private TimePickListener mListener;

    /**
     * These are wheel indexes. onClick passes the hour index itself as the hour, while mMin stays
     * an index apart from its minute value. Before any confirm the wheels start at hour index 12
     * and minute index 3.
     */
    private int mHour = 12;
    private int mMin = 3;

    /**
     * Stays null until setCycle is called, so initData can tell "not set" from false and leave the
     * wheels' own setting alone.
     */
    private Boolean mCycle;

    private Context mContext;

    public interface TimePickListener {
        public void getTimeString(int hour, int min);
    }

    public RangeTimePickView(Context context) {
        super(context, R.style.FilterDialogStyle);
        mContext = context;

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initView() {
        mToHour = (WheelView) findViewById(R.id.to_hour);
        mToMin = (WheelView) findViewById(R.id.to_min);
        mCancel = (TextView) findViewById(R.id.btnCancel);
        mOk = (TextView) findViewById(R.id.btnSubmit);
    }

    private void initData() {
        // Selections come from the saved fields, so the first show starts at hour 12 and minute
        // index 3, and later shows start at the last confirmed pick.
        mToHour.setAdapter(new HourWheelAdapter(0, 23));
        mToHour.setCurrentItem(mHour);

        mToMin.setAdapter(new MinuteWheelAdapter(0, 59));
        mToMin.setCurrentItem(mMin);

        if (mCycle != null) {
            mToHour.setCyclic(mCycle);
            mToMin.setCyclic(mCycle);
        }
    }

    private void setListener() {
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
        // Before onCreate the wheels are null, and the stored flag is applied later in initData.
        if (mToHour != null && mToMin != null) {
            mToHour.setCyclic(cycle);
            mToMin.setCyclic(cycle);
        }
    }

    public void setDefault() {
        // Needs the wheels, so it works only after the dialog has been created. The fields are not
        // changed, so the next showPickDialog returns to the last confirmed pick.
        mToHour.setCurrentItem(11);
        mToMin.setCurrentItem(11);
    }

    public void setmListener(TimePickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pickerview_range_time);

        initView();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismissPickDialog();
                break;
            case R.id.btnSubmit:
                dismissPickDialog();
                int toHour = mToHour.getCurrentItem();
                int toMinIndex = mToMin.getCurrentItem();
                // The minute is read as the adapter's value at the index, while the hour is the
                // wheel index itself.
                int toMin = (Integer) mToMin.getAdapter().getItem(toMinIndex);

                if (mListener != null) {
                    // The pick is saved only when a listener is set; otherwise the next show
                    // returns to the earlier pick.
                    mHour = toHour;
                    mMin = toMinIndex;
                    mListener.getTimeString(toHour, toMin);
                }
                break;
            default:
                break;
        }
    }

    public void showPickDialog() {
        if (!((Activity) mContext).isFinishing() && !this.isShowing()) {
            // Restores the last confirmed pick before each show. On the first show the wheels
            // don't exist yet, and initData selects the same fields.
            resetTime();
            this.show();
        }
    }

    private void resetTime() {
        if (mToHour != null && mToMin != null){
            mToHour.setCurrentItem(mHour);
            mToMin.setCurrentItem(mMin);
        }
    }

    public void dismissPickDialog() {
        if (!((Activity) mContext).isFinishing() && this.isShowing()) {
            this.dismiss();
        }
    }

    public boolean isDialogShowing() {
        // Uses the same check as the show and dismiss guards, so it also needs an Activity
        // context.
        return !((Activity) mContext).isFinishing() && this.isShowing();
    }
}
