/*
 * Hosts the teacher's own attendance screen in one container with two fragments: a list tagged
 * AttendanceFragment and a single-day view tagged DayAttendanceFragment. Selecting a date hides
 * the list and adds the day view on the back stack; the back button or key pops that entry before
 * the activity finishes. The list is added only when no fragment with its tag exists, so a
 * recreated activity keeps the restored one. An intent flagged as coming from a notification
 * clears notifications and, when it reaches an existing instance through onNewIntent, returns to
 * the list and reloads it.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.adapter.interfaces.OnSelectDateListener;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.fragment.AttendanceFragment;
import com.prirator.android.mt.teacher.fragment.DayAttendanceFragment;
import com.prirator.android.mt.teacher.model.constants.Constants;

import java.util.Date;

/**
 * 我的考勤（教师本人的打卡与异常考勤）页面。默认显示 AttendanceFragment 的考勤列表；在日历（CalendarDialogFragment，
 * calendar_type=1）中选择某天后，把该天的 DayAttendanceFragment 压入返回栈，其退出按钮或返回键回到列表。
 * 从异常考勤通知进入（abnormal_attendance）时重新拉取列表。
 */
public class TeacherAttendanceActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,
        OnSelectDateListener {

    private static final String TAG_LIST = "AttendanceFragment";
    private static final String TAG_DAY = "DayAttendanceFragment";

    private LinearLayout mBackLl;
    private TextView mTitleTv;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_attendance);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // Checking the tag avoids a second list fragment when the FragmentManager has already
        // restored the first after recreation.
        if (fm.findFragmentByTag(TAG_LIST) == null) {
            Fragment fragment = AttendanceFragment.getInstance();
            Bundle args = new Bundle();
            // 0 表示从最新的考勤开始
            args.putLong("currentTimeStamp", 0L);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of that change being lost on restore.
            fm.beginTransaction().add(R.id.teacher_attendance_container, fragment, TAG_LIST).commitAllowingStateLoss();
        }
        clearNotificationIfNeeded(getIntent());
    }

    private void clearNotificationIfNeeded(Intent intent) {
        // Only intents flagged KEY_FROM_NOTIFICATION clear the notification bar; a missing extra
        // counts as false.
        if (intent.getBooleanExtra(Constants.Extra.KEY_FROM_NOTIFICATION, false)) {
            NotificationBiz.clearAllNotifications();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        clearNotificationIfNeeded(intent);
        FragmentManager fm = getSupportFragmentManager();
        // 回到考勤列表并重新拉取
        if (fm.findFragmentByTag(TAG_DAY) != null) {
            // popBackStackImmediate runs synchronously, so the list is shown again before it is
            // looked up and reloaded.
            fm.popBackStackImmediate();
        }
        Fragment list = fm.findFragmentByTag(TAG_LIST);
        // Reload only when the list fragment is an AttendanceFragment whose view has been created.
        if (list instanceof AttendanceFragment && list.getView() != null) {
            ((AttendanceFragment) list).loadNotificationData();
        }
    }

    /**
     * 日历选中某一天，显示该天的考勤
     */
    @Override
    public void onDateSelected(Date date) {
        FragmentManager fm = getSupportFragmentManager();
        // An open day view is popped first so at most one day entry sits on the back stack;
        // choosing day A and then day B leaves only B, and back goes straight to the list.
        if (fm.findFragmentByTag(TAG_DAY) != null) {
            fm.popBackStackImmediate();
        }
        Fragment dayFragment = DayAttendanceFragment.getInstance();
        Bundle args = new Bundle();
        // The chosen day's epoch milliseconds become currentTimeStamp, where the list is given 0.
        args.putLong("currentTimeStamp", date.getTime());
        dayFragment.setArguments(args);
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment list = fm.findFragmentByTag(TAG_LIST);
        // 列表只隐藏不销毁，返回时原样显示
        if (list != null) {
            ft.hide(list);
        }
        ft.add(R.id.teacher_attendance_container, dayFragment, TAG_DAY)
                .addToBackStack(TAG_DAY)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // An open day view is closed first; popping reverses both the add and the hide, so the
        // list reappears.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        // Only with no day view open does the activity finish with RESULT_OK and the slide-out
        // transition.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public String getName() {
        return getString(R.string.act_teacher_attendance);
    }
}
