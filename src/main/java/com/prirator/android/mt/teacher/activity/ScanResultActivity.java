/*
 * Shows the result of a code scan. ScanResultBiz reads the launching Intent's extras and reports
 * back through the ResultCallBack methods this activity implements. These set an icon and a text:
 * success, success with a default password tip, or a remind icon for an exception. Going back
 * returns to MenuActivity.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.ScanResultBiz;

public class ScanResultActivity extends AbstractBaseSimpleActivity implements ScanResultBiz.ResultCallBack {
    private ImageView mScanResultIv;

    private TextView mScanResultTv;

    private TextView mScanPwdTipTv;

    private ScanResultBiz mBiz;

    @Override
    public void initView(Bundle savedInstanceState) {
        mScanResultIv = (ImageView) findViewById(R.id.iv_scan_result);
        mScanResultTv = (TextView) findViewById(R.id.tv_scan_result);
        mScanPwdTipTv = (TextView) findViewById(R.id.tv_scan_password_tip);
    }

    @Override
    public void initData() {
        // Passes this activity as the callback, so initData on the biz can call showDefaultPwd,
        // showResultSuccess or showResultException.
        mBiz = new ScanResultBiz(this);

        // The extras are read only when an Intent is present; the Bundle may be null if the Intent
        // carried no extras.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            mBiz.initData(bundle);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_scan_result;
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    public String getName() {
        return getString(R.string.scan_code);
    }

    @Override
    public void back() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MenuActivity to the front and finishes the
        // activities above it in the task, instead of stacking a new menu on top of this screen.
        Intent intent = new Intent(ScanResultActivity.this, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void showDefaultPwd(SpannableStringBuilder spannableStringBuilder) {
        // Uses the same success icon as showResultSuccess but also shows the password tip line,
        // which stays hidden in the other two outcomes.
        mScanResultIv.setImageResource(R.drawable.scan_result_tip_success);
        mScanResultTv.setText(spannableStringBuilder);
        mScanPwdTipTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResultSuccess(String result) {
        mScanResultIv.setImageResource(R.drawable.scan_result_tip_success);
        mScanResultTv.setText(result);
    }

    @Override
    public void showResultException(String result) {
        mScanResultIv.setImageResource(R.drawable.scan_result_tip_remind);
        mScanResultTv.setText(result);
    }
}
