/*
 * Collects a class invitation code and a student name, lets the user tick the agreement checkbox
 * or open the agreement page, and hands the actual checks to StatusProvingBiz. initView finds the
 * views and registers this activity as their click listener, then initData records the entry
 * position and builds the Biz from those views. The Biz's text watchers and focus listeners are
 * attached to both fields, keyed 1 for the code field and 2 for the name field. The next action
 * branches on the static position field, and a result from request code 0 is forwarded to the
 * caller.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.StatusProvingBiz;
import com.prirator.android.mt.teacher.util.ActivityUtil;

/**
 * 身份验证：输入班级邀请码和学生姓名并同意许可协议。额外参数 position 记录从哪里进入（"Login" 表示
 * 从登录页进入，此时“下一步”先验证邀请码再验证手机号，返回时回到登录页；其他情况直接添加孩子）。
 */
public class StatusProvingActivity extends AbstractBaseSimpleActivity {

    /** 进入本页的位置，StatusProvingBiz.back() 据此决定是否回到登录页 */
    public static String position = "";

    private EditText mPollCodeEt;
    private EditText mNameEt;
    private LinearLayout mCodeClearLl;
    private LinearLayout mNameClearLl;
    private ImageView mProtocolIv;
    private TextView mProtocolTv;
    private TextView mNextTv;
    private StatusProvingBiz mBiz;

    @Override
    public int getContentView() {
        return R.layout.activity_status_proving;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mPollCodeEt = (EditText) findViewById(R.id.status_proving_code_et);
        mNameEt = (EditText) findViewById(R.id.status_proving_name_et);
        mCodeClearLl = (LinearLayout) findViewById(R.id.status_proving_code_clear_ll);
        mNameClearLl = (LinearLayout) findViewById(R.id.status_proving_name_clear_ll);
        mProtocolIv = (ImageView) findViewById(R.id.status_proving_protocol_iv);
        mProtocolTv = (TextView) findViewById(R.id.status_proving_protocol_tv);
        mNextTv = (TextView) findViewById(R.id.status_proving_next_tv);
        mCodeClearLl.setOnClickListener(this);
        mNameClearLl.setOnClickListener(this);
        mProtocolIv.setOnClickListener(this);
        mProtocolTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String from = getIntent().getStringExtra("position");
        // A missing extra becomes the empty string so neither the "Login" check nor the Biz sees
        // null; because the field is static, each new instance overwrites the value left by the
        // previous one.
        position = from == null ? "" : from;
        // Must run after initView, since the Biz is built from the views found there and would
        // otherwise receive nulls.
        mBiz = new StatusProvingBiz(this, mPollCodeEt, mNameEt, mProtocolIv, mNextTv, mNameClearLl, mCodeClearLl);
        mPollCodeEt.addTextChangedListener(mBiz.getTextWatcher(1));
        mNameEt.addTextChangedListener(mBiz.getTextWatcher(2));
        mPollCodeEt.setOnFocusChangeListener(mBiz.setOnFocusChangeListener(1));
        mNameEt.setOnFocusChangeListener(mBiz.setOnFocusChangeListener(2));
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.status_proving_code_clear_ll:
                mPollCodeEt.setText("");
                break;
            case R.id.status_proving_name_clear_ll:
                mNameEt.setText("");
                break;
            case R.id.status_proving_protocol_iv:
                mBiz.ivSelectedOnClick();
                break;
            case R.id.status_proving_protocol_tv:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.status_proving_next_tv:
                // When ActivityUtil reports a fast click the tap is dropped, so one press cannot
                // start the next step twice.
                if (ActivityUtil.isFastClick()) {
                    break;
                }
                hideInputSoft(mNameEt);
                // For example, position "Login" runs llNextStepOnclick, while an empty or any
                // other value runs addStudent.
                if ("Login".equals(position)) {
                    mBiz.llNextStepOnclick();
                } else {
                    mBiz.addStudent();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void back() {
        hideInputSoft(mNameEt);
        // Where to go back to is decided by the Biz; the slide transition is applied afterwards
        // for the leaving animation.
        mBiz.back();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 手机验证完成后，结果交回打开本页的页面
        if (requestCode == 0 && resultCode != RESULT_CANCELED) {
            // Any non-cancelled result code is passed through with its data and this page closes,
            // so the caller gets the outcome directly; a cancel keeps the user here to try again.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public String getName() {
        return getString(R.string.status_proving);
    }
}
