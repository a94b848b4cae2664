package com.prirator.android.mt.teacher.activity.teacherleave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.biz.teacherleave.impl.LeaveUnDealCountCallBack;
import com.prirator.android.mt.teacher.fragment.teacherleaveapproval.TeacherLeaveApprovalFragment;
import com.prirator.android.mt.teacher.fragment.teacherleaveapproval.TeacherLeaveCcFragment;
import com.prirator.android.mt.teacher.model.constants.Constants;

/**
 * 请假审批：“待审批”（approval）和“抄送我的”（cc）两个列表，标签上显示各自的未处理数。
 * 额外参数 key_user_param 决定先显示哪个列表。
 */
public class LeaveApproveActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,
        LeaveUnDealCountCallBack {

    private static final int TAB_APPROVAL = 0;
    private static final int TAB_CC = 1;
    private static final String[] TAGS = {"TeacherLeaveApprovalFragment", "TeacherLeaveCcFragment"};

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mApprovalTab;
    private TextView mCcTab;
    private Fragment[] mFragments = new Fragment[2];
    private int mCurrentTab = -1;
    private int mUnApprovalCount = 0;
    private int mUnCCCount = 0;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_leave_approve);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mApprovalTab = (TextView) findViewById(R.id.leave_approve_tab_approval);
        mCcTab = (TextView) findViewById(R.id.leave_approve_tab_cc);
        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);
        mApprovalTab.setOnClickListener(this);
        mCcTab.setOnClickListener(this);
        updateTabText();

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            mFragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        String userParam = getIntent().getStringExtra(Constants.Extra.KEY_USER_PARAM);
        showTab(Constants.TeacherLeaveUserParam.CC.equals(userParam) ? TAB_CC : TAB_APPROVAL);
    }

    private void showTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != tab && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = tab == TAB_CC ? new TeacherLeaveCcFragment() : new TeacherLeaveApprovalFragment();
            ft.add(R.id.leave_approve_container, mFragments[tab], TAGS[tab]);
        } else {
            ft.show(mFragments[tab]);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        mCurrentTab = tab;
        mApprovalTab.setTextColor(getResources().getColor(tab == TAB_APPROVAL ? R.color.act_tab_selected : R.color.act_tab_normal));
        mCcTab.setTextColor(getResources().getColor(tab == TAB_CC ? R.color.act_tab_selected : R.color.act_tab_normal));
    }

    private void updateTabText() {
        String approval = getString(R.string.teacher_leave_for_approval);
        String cc = getString(R.string.teacher_leave_for_cc);
        mApprovalTab.setText(mUnApprovalCount > 0 ? approval + "(" + mUnApprovalCount + ")" : approval);
        mCcTab.setText(mUnCCCount > 0 ? cc + "(" + mUnCCCount + ")" : cc);
    }

    @Override
    public void unApprovalCountDesc() {
        if (mUnApprovalCount > 0) {
            mUnApprovalCount--;
        }
        updateTabText();
    }

    @Override
    public void updateUnApprovalCount(int count) {
        mUnApprovalCount = count;
        updateTabText();
    }

    @Override
    public void unCCCountDesc() {
        if (mUnCCCount > 0) {
            mUnCCCount--;
        }
        updateTabText();
    }

    @Override
    public void updateUnCCCount(int count) {
        mUnCCCount = count;
        updateTabText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.leave_approve_tab_approval:
                showTab(TAB_APPROVAL);
                break;
            case R.id.leave_approve_tab_cc:
                showTab(TAB_CC);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public String getName() {
        return getString(R.string.act_leave_approve);
    }
}
