/*
 * Compound view that shows attendance as a ring chart, a rate and three labelled counts. initView
 * inflates the layout into this RelativeLayout and finds the chart and text views. setData then
 * sizes and fills the chart with the not-signed, leave and signed counts, and formats each text
 * from a string resource.
 */
package com.prirator.android.mt.teacher.view.paneldountchart;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

public class WisdomAttendanceView extends RelativeLayout {

    private PanelDountChart mPanelView;

    private TextView mRateTv;
    private TextView mUnSignTv;
    private TextView mLeaveTv;
    private TextView mSignedTv;

    private Context mContext;

    public WisdomAttendanceView(Context context) {
        super(context);
        initView(context);
    }

    public WisdomAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WisdomAttendanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the parent attaches the inflated views as children of this layout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_wisdom_attendance, this);

        mPanelView = (PanelDountChart) findViewById(R.id.panel_attendance);
        mRateTv = (TextView) findViewById(R.id.tv_sign_rate);
        mUnSignTv = (TextView) findViewById(R.id.tv_un_sign);
        mLeaveTv = (TextView) findViewById(R.id.tv_leave_approve);
        mSignedTv = (TextView) findViewById(R.id.tv_signed);
    }

    public void setData(String rate, int signed, int leave, int unSign) {
        // The dimension is cut to an int before it is doubled, so 61.5 px gives 122. That value is
        // the chart's diameter.
        int width = (int) getResources().getDimension(R.dimen.space_61) * 2;
        int innerRadius = (int) getResources().getDimension(R.dimen.space_41);
        // The values and the colours are in the same order (not signed, leave, signed), so each
        // count gets its own colour.
        mPanelView.setData(width, innerRadius,
                new float[]{unSign, leave, signed},
                new int[]{R.color.color_un_sign, R.color.color_leave_approve, R.color.color_signed});

        // The view gets the same square size the chart draws into, so the ring is neither clipped
        // nor padded. It is also centred horizontally.
        LayoutParams params = new LayoutParams(width, width);
        params.addRule(CENTER_HORIZONTAL);
        mPanelView.setLayoutParams(params);

        setRateStyle(rate);
        mUnSignTv.setText(mContext.getString(R.string.un_sign, unSign));
        mLeaveTv.setText(mContext.getString(R.string.leave_approve, leave));
        mSignedTv.setText(mContext.getString(R.string.signed, signed));
    }

    private void setRateStyle(String rate) {
        SpannableStringBuilder sp = new SpannableStringBuilder(rate);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        // Only the last character of rate is shown at 11 dip, such as the one after "95" in "95%".
        // rate must hold at least one character.
        sp.setSpan(sizeSpan, rate.length() - 1, rate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mRateTv.setText(sp);
    }

}
