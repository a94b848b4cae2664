/*
 * Lets the signed-in user type a new login name and hands the work to an UpdateNumberBiz. initView
 * finds the views and routes clear and confirm clicks to onClick. initData gives the input field,
 * confirm button and clear area to the biz and attaches the biz's text watcher. It also shows the
 * current user name when the account model has one. The confirm button only hides the keyboard and
 * calls updateNumber, so validation and the result handling stay inside the biz.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.UpdateNumberBiz;
import com.prirator.android.mt.teacher.util.ActivityUtil;

/**
 * 修改登录用户名。由设置页验证登录密码后打开（额外参数 password），
 * 校验与提交由 UpdateNumberBiz 完成，成功后以结果码 100 和 number 返回新用户名。
 */
public class UpdateNumberActivity extends AbstractBaseSimpleActivity {

    private EditText mNumberEt;
    private LinearLayout mClearLl;
    private TextView mSureTv;
    private TextView mCurrentTv;
    private UpdateNumberBiz mBiz;

    @Override
    public int getContentView() {
        return R.layout.activity_update_number;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mNumberEt = (EditText) findViewById(R.id.update_number_et);
        mClearLl = (LinearLayout) findViewById(R.id.update_number_clear_ll);
        mSureTv = (TextView) findViewById(R.id.update_number_sure_tv);
        mCurrentTv = (TextView) findViewById(R.id.update_number_current_tv);
        mClearLl.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The biz gets the views found in initView, so those fields must already be assigned when
        // this runs.
        mBiz = new UpdateNumberBiz(this, mNumberEt, mSureTv, mClearLl);
        mNumberEt.addTextChangedListener(mBiz.getTextWatcher());
        UserBase account = MTApplication.getModel().getAccount();
        // With no account or no user name, the current-name line keeps whatever the layout shows.
        if (account != null && account.getUserName() != null) {
            mCurrentTv.setText(getString(R.string.act_current_user_name, account.getUserName()));
        }
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.update_number_clear_ll:
                mNumberEt.setText("");
                break;
            case R.id.update_number_sure_tv:
                // isFastClick drops quick repeated taps, so one press starts at most one update
                // request.
                if (!ActivityUtil.isFastClick()) {
                    // The keyboard is hidden before the request starts, so it does not cover any
                    // feedback the biz shows.
                    hideInputSoft(mNumberEt);
                    mBiz.updateNumber();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void back() {
        // Hides the keyboard before going back, so it is not left open after this screen closes.
        hideInputSoft(mNumberEt);
        super.back();
    }

    @Override
    public String getName() {
        return getString(R.string.act_update_number_title);
    }
}
