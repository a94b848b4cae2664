/*
 * Binds one delivery record into a row built in code: a colored type badge, a single-line title,
 * the arrival time, the location, an optional signer line and a sign button. createView builds the
 * views and captures the Context that the text and dp helpers need, so it must run before
 * showData. showData decides signed state from the list mode or the record. In the unsigned list
 * it either shows a disabled signed button or a live one whose tap shows a progress message and
 * asks the presenter to sign that position.
 */
package com.prirator.android.mt.teacher.view.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.ExpressInfoBiz;
import com.prirator.android.mt.teacher.model.ExpressInfo;
import com.prirator.android.mt.teacher.model.ExpressType;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

import in.srain.cube.views.list.ViewHolderBase;

/**
 * 快递中心列表项：类型标记（快信/邮件/订报）、快递公司与单号信息、存放地点、到达时间；
 * 已签收列表显示签收人，未签收列表显示“签收”按钮（点击提交签收，签收成功后显示“已签收”）。
 * 由ListViewDataAdapter按构造参数（当前用户id、列表状态、presenter）反射创建。
 */
public class ExpressInfoViewHolder extends ViewHolderBase<ExpressInfo> {

    /** 列表状态：1已签收，其它为未签收 */
    private final int mExpressState;
    /**
     * Compared with the record's signer id to show a "me" label when the signer name is blank.
     */
    private final String mCurrentUserId;
    /**
     * Receives sign requests together with the row position and the delivery id.
     */
    private final ExpressInfoBiz mPresenter;

    /**
     * Set in createView; text() and dp() read it, so both fail if called before createView.
     */
    private Context mContext;
    private TextView mTypeTv;
    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mAddressTv;
    private TextView mSignedTv;
    private TextView mSignBtn;

    public ExpressInfoViewHolder(String currentUserId, Integer expressState, ExpressInfoBiz presenter) {
        mCurrentUserId = currentUserId;
        // A null state becomes 0, which the code treats as the unsigned list.
        mExpressState = expressState == null ? 0 : expressState;
        mPresenter = presenter;
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        mContext = layoutInflater.getContext();
        int pad = dp(15);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, dp(12), pad, dp(12));

        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mTypeTv = text(12, Color.WHITE);
        mTypeTv.setPadding(dp(6), dp(1), dp(6), dp(1));
        header.addView(mTypeTv);
        mTitleTv = text(15, 0xFF333333);
        mTitleTv.setSingleLine(true);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title all space left between the badge and the time,
        // so long titles end with an ellipsis instead of pushing the time away.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        titleLp.leftMargin = dp(8);
        header.addView(mTitleTv, titleLp);
        mTimeTv = text(12, 0xFF999999);
        header.addView(mTimeTv);
        root.addView(header);

        LinearLayout footer = new LinearLayout(mContext);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(0, dp(8), 0, 0);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        mAddressTv = text(13, 0xFF666666);
        texts.addView(mAddressTv);
        mSignedTv = text(13, 0xFF999999);
        texts.addView(mSignedTv);
        footer.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mSignBtn = text(14, Color.WHITE);
        mSignBtn.setGravity(Gravity.CENTER);
        mSignBtn.setPadding(dp(14), dp(5), dp(14), dp(5));
        footer.addView(mSignBtn);
        root.addView(footer);
        return root;
    }

    @Override
    public void showData(final int position, final ExpressInfo info) {
        // Any type other than letter or subscription, including unknown codes, falls to the
        // default orange express badge.
        ExpressType type = ExpressType.parseCode(info.getExpressType());
        int typeColor;
        int typeText;
        switch (type) {
            case LETTER:
                typeColor = 0xFF3D7FE5;
                typeText = R.string.vw_express_letter;
                break;
            case SUBSCRIPTION:
                typeColor = 0xFF8E63D6;
                typeText = R.string.vw_express_subscription;
                break;
            case EXPRESS:
            default:
                typeColor = 0xFFFF9A2E;
                typeText = R.string.vw_express_express;
                break;
        }
        mTypeTv.setText(typeText);
        GradientDrawable typeBg = new GradientDrawable();
        typeBg.setColor(typeColor);
        typeBg.setCornerRadius(dp(3));
        mTypeTv.setBackgroundDrawable(typeBg);

        String title = info.getExpressCompany();
        // Joins company and details with two spaces; for example, company "A" and details "123"
        // give "A  123", and details alone are used as the whole title.
        if (!TextUtils.isEmpty(info.getExpressInfo())) {
            title = TextUtils.isEmpty(title) ? info.getExpressInfo() : title + "  " + info.getExpressInfo();
        }
        mTitleTv.setText(title);
        // A time of 0 or less shows nothing rather than a formatted zero time.
        mTimeTv.setText(info.getReceiveTime() > 0 ? TimeHelper.getExpressFormatTime(info.getReceiveTime()) : "");

        String address = info.getExpressAddress();
        // The door name goes in front of the address with one space, or stands alone when there is
        // no address.
        if (!TextUtils.isEmpty(info.getDoorName())) {
            address = TextUtils.isEmpty(address) ? info.getDoorName() : info.getDoorName() + " " + address;
        }
        mAddressTv.setText(mContext.getString(R.string.vw_express_address, address == null ? "" : address));

        // Every row in the signed list counts as signed; in the unsigned list a row counts as
        // signed once it has a signer id, such as after a successful sign.
        boolean signed = mExpressState == 1 || !TextUtils.isEmpty(info.getSignedUserId());
        if (signed) {
            String signer = info.getSignedUserName();
            // Falls back to the "me" string only when the name is blank and the signer id equals
            // the current user's id.
            if (TextUtils.isEmpty(signer) && mCurrentUserId != null && mCurrentUserId.equals(info.getSignedUserId())) {
                signer = mContext.getString(R.string.vw_express_me);
            }
            mSignedTv.setVisibility(View.VISIBLE);
            mSignedTv.setText(mContext.getString(R.string.vw_express_signer, signer == null ? "" : signer));
        } else {
            mSignedTv.setVisibility(View.GONE);
        }

        // The signed list never shows the button; the signer line replaces it.
        if (mExpressState == 1) {
            mSignBtn.setVisibility(View.GONE);
        } else {
            mSignBtn.setVisibility(View.VISIBLE);
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setCornerRadius(dp(4));
            if (signed) {
                btnBg.setColor(0xFFCCCCCC);
                mSignBtn.setText(R.string.vw_express_signed);
                // Each branch sets text, enabled state and listener, so nothing carries over when
                // these views are bound to another record.
                mSignBtn.setOnClickListener(null);
                mSignBtn.setEnabled(false);
            } else {
                btnBg.setColor(0xFF4CBD71);
                mSignBtn.setText(R.string.vw_express_sign);
                mSignBtn.setEnabled(true);
                mSignBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress message needs an Activity and is skipped otherwise, but the
                        // sign request is sent either way.
                        if (mContext instanceof Activity) {
                            TurnMessageUtil.showTurnMessage(mContext.getString(R.string.vw_express_signing),
                                    (Activity) mContext);
                        }
                        mPresenter.signExpress(position, info.getExpressId());
                    }
                });
            }
            mSignBtn.setBackgroundDrawable(btnBg);
        }
    }

    /**
     * Creates a TextView from mContext with the size in sp and the given color.
     */
    private TextView text(float sizeSp, int color) {
        TextView tv = new TextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(color);
        return tv;
    }

    /**
     * Converts dp to pixels and truncates; for example, 15dp at density 2 gives 30 and 6.5 pixels
     * would give 6.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
