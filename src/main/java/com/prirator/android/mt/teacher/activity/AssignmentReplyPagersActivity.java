/*
 * Pages through the replies to one homework, one page per user. The launching intent supplies the
 * homework id, the class id, parallel lists of user ids and names, and a starting position.
 * ScreenSlidePagerAdapter builds an AssignmentReplyListFragment for each user id.
 * nowUserIdPosition, kept in step by the page-change listener and by the previous and next
 * buttons, decides which name is shown and which arrow buttons appear. Touches pass through a
 * gesture detector first, so a swipe reported through swipeRightToFinish can close the screen. The
 * reply audio cache is cleared in onDestroy.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.biz.AssignmentReplyAudioManager;
import com.prirator.android.mt.teacher.biz.AssignmentReplyPagersPresenter;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.fragment.AssignmentReplyListFragment;
import com.prirator.android.mt.teacher.gesturedetector.MyGestureListener;
import com.prirator.android.mt.teacher.gesturedetector.impl.SwipeFinishCallback;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.view.CustomViewPager;

import java.util.ArrayList;

/**
 * 作业回复批量操作页面
 * Browse the replies for assignment and so on.
 */
public class AssignmentReplyPagersActivity extends AbstractBaseFragmentActivity
        implements View.OnClickListener,SwipeFinishCallback {
    private LinearLayout llBack;
    private TextView tvTitle;
    private Button mNextBtn;
    private Button mPreBtn;
    /**
     * Stays -1 only if the intent has no extras; otherwise it is read from "position", defaulting
     * to 0.
     */
    private int nowUserIdPosition = -1;
    /**
     * userIds and names are index-aligned: names.get(i) labels the page built for userIds.get(i).
     */
    private ArrayList<String> userIds;
    private ArrayList<String> names;
    private String homeworkId;
    private String classId;

    /**
     * Center name display textView
     */
    private TextView tvName;
    private RelativeLayout mActionBarRl;
    // the view pager widget
    private CustomViewPager mPager;
    //是否有回复被删除
    private boolean empty;
    private GestureDetector myDectector;
    private AssignmentReplyPagersPresenter presenter;

    //左右上下滑动finish关闭当前页面情况的设置（允许的情况下，针对listView等Touch个Fling事件有冲突时，锁定为false）
    boolean flingFinishEnabled = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_btn:
                // At index 0 there is no previous page, so nothing happens. Otherwise the next
                // button gets its normal page-down image back, and the pager moves left; its
                // onPageSelected callback then refreshes the name and the buttons.
                int previousPosition = nowUserIdPosition - 1;
                if (previousPosition >= 0) {
                    mNextBtn.setBackgroundResource(R.drawable.chat_bt_pagedn_message);
                    mPager.setCurrentItem(previousPosition);
                    nowUserIdPosition = previousPosition;
                }
                break;
            case R.id.next_btn:
                int nextPosition = nowUserIdPosition + 1;
                // With three users at index 2, nextPosition is 3, which is not below size 3, so
                // the pager stays put.
                if (nextPosition < userIds.size()) {
                    mPreBtn.setBackgroundResource(R.drawable.chat_bt_pageup_message);
                    mPager.setCurrentItem(nextPosition);
                    nowUserIdPosition = nextPosition;
                }
                break;
            case R.id.ll_back:
                if (!ActivityUtil.isFastClick()) {
                    back();
                }
                break;
            default:
                break;
        }
    }

    private void back() {
        if (empty) {
            // Result code 2 tells the caller that a reply was deleted; without it the screen
            // closes with the default result.
            setResult(2);
        }
        finish();
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_assignment_reply);
        initView();
        initData();
        initListener();
        initGestureDetector();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvName = (TextView) findViewById(R.id.name_tv);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        mPreBtn = (Button) findViewById(R.id.pre_btn);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mPager = (CustomViewPager) findViewById(R.id.reply_pager);
        mActionBarRl = (RelativeLayout) findViewById(R.id.action_bar_rl);
    }

    private void initData() {
        tvTitle.setText(getName());

        //The original data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            homeworkId = bundle.getString("homeworkId");
            userIds = bundle.getStringArrayList("userIds");
            names = bundle.getStringArrayList("names");
            nowUserIdPosition = bundle.getInt("position", 0);
            classId = bundle.getString("clazz_id");
        }

        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setScanScroll(false);
        mPager.setAdapter(screenSlidePagerAdapter);
        // initListener runs after initData, so no page-change listener exists yet and
        // onPageSelected will not fire for the starting page; the name and arrows are therefore
        // set directly on the next line.
        mPager.setCurrentItem(nowUserIdPosition);
        checkViewPageShowState(nowUserIdPosition);
        // Keeps one page on each side of the current one alive; pages further away are destroyed
        // by the state adapter and rebuilt through getItem.
        mPager.setOffscreenPageLimit(1);

        //赋值快速回复文本的集合
        presenter = new AssignmentReplyPagersPresenter();
        presenter.getAllQuickReplyList();
    }

    private void initListener() {
        llBack.setOnClickListener(this);
        mPreBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                nowUserIdPosition = position;
                checkViewPageShowState(nowUserIdPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initGestureDetector() {
        // The detector is created once and reused; MyGestureListener reports swipes back through
        // this activity as the SwipeFinishCallback.
        if(null == myDectector) {
            myDectector = new GestureDetector(this, new MyGestureListener(this));
        }
    }

    /**
     * 检查ViewPager的显示状态
     *
     * @param position current position
     */
    private void checkViewPageShowState(int position) {
        //Change the center name display
        tvName.setText(names.get(position));

        // A single user hides the whole action_bar_rl layout, and this check wins over the
        // position tests. With three users, index 0 shows only next, index 2 only previous, and
        // index 1 both.
        if (userIds.size() == 1) {
            mActionBarRl.setVisibility(View.GONE);
        } else if (position == 0) {
            mPreBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.VISIBLE);
        } else if (position == userIds.size() - 1) {
            mPreBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.GONE);
        } else {
            mPreBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getName() {
        return getString(R.string.assignment_reply);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio manager is a shared instance, so the cached reply audio is cleared only after
        // this screen is destroyed.
        AssignmentReplyAudioManager.getInstance(this).removeAllCache();
    }

    //左右上下滑动finish关闭当前页面
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When flingFinishEnabled is true and the detector consumes the event, the ||
        // short-circuits and super.dispatchTouchEvent is skipped, so the pager and its children
        // never see that event.
        return flingFinishEnabled?(myDectector.onTouchEvent(ev) || super.dispatchTouchEvent(ev)) : super.dispatchTouchEvent(ev);
    }

    @Override
    public void swipeRightToFinish() {
        // Unlike back(), this path never sets result 2, even after a reply was deleted.
        finish();
        //The right to view the left from the screen in the animation
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            //In the list in the page ( 作业回复 )to detail information to click on the back button you need to handle the logic
            case BACK_TO_CLASS_REPLY_INFO:
                // Closing from a reply detail's back event reuses the swipe path, including its
                // slide-out animation.
                swipeRightToFinish();
                break;
        }
    }

    /**
     * Uses the v13 state adapter so it works with the platform android.app.Fragment and
     * getFragmentManager(). getItem builds a fresh fragment for every page it is asked to create.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            String userId = userIds.get(position);
            return AssignmentReplyListFragment.create(userId, homeworkId,classId);
        }

        @Override
        public int getCount() {
            return userIds.size();
        }
    }
}
