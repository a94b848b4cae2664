/*
 * Shows how many recipients have read or not read an item, using a donut progress ring, two tabs
 * and a two-page ViewPager. createInit finds the views, builds the pager and the handler in that
 * order, then passes the pager adapter and handler to ReadProgressBiz, which fetches the data. Tab
 * clicks and page swipes both go through setPage, so the tab colours, arrows and pager page stay
 * in step. The ring is animated by a background thread that posts one-step messages to a
 * main-thread Handler. Bus events then swap the message area between loading, offline-retry and
 * hidden states.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.ReadProgressPagerAdapter;
import com.prirator.android.mt.teacher.biz.ReadProgressBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.circleProgress.DonutProgress;

import java.lang.ref.WeakReference;

public class ReadProgressActivity extends AbstractBaseActivity implements View.OnClickListener {

    private static final String TAG = "ReadProgressActivity";
    /**
     * These two values are both the pager item positions and the cases in setPage, so page 0 is
     * the unread list and page 1 the read list.
     */
    private static final int UNREAD_PAGE = 0;
    private static final int READ_PAGE = 1;

    // 控件
    private TextView tvUnreadText;
    private TextView tvUnreadNumber;
    private TextView tvReadText;
    private TextView tvReadNumber;
    private TextView tvUnreadPeople;
    private TextView tvReadPeople;
    private ImageView ivReadArrow; // 点击已读时的小箭头
    private ImageView ivUnreadArrow; // 点击未读时的小箭头
    private LinearLayout llBack;
    private LinearLayout llRead;
    private LinearLayout llUnRead;

    private TextView tvTitle;

    private ReadProgressPagerAdapter readProgressPagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout rlReadMain;
    /**
     * The page that is currently selected; it is written by tab clicks, by swipes and by initPage
     * before each call to setPage.
     */
    private int position;
    private ReadProgressBiz readBiz;
    /**
     * Set to true in initData so that the first onStart sends the request once; later onStart
     * calls, such as returning from another screen, send nothing.
     */
    private Boolean isFirstCreate;

    // donut progress bar
    private DonutProgress donutProgress;

    private LinearLayout llMessage;
    private Handler mHandler;
    /**
     * Stored in Message.arg1, not in what, and checked by ProgressHandler against arg1.
     */
    private final static int REFRESH_DONUT_PROGRESS = 0x111;
    private Thread progressThread;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_read_progress);
        // The order matters: setPage in initPage uses the text views from initView and the pager
        // from initViewPager, and ReadProgressBiz needs both the adapter and mHandler to exist
        // before it is built.
        initTitle();
        initView();
        initData();
        initViewPager();
        initPage();
        initHandler();
        readBiz = new ReadProgressBiz(this, readProgressPagerAdapter, mHandler);
        readBiz.setMarquee();// 跑马灯
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onstart()");
        super.onStart();
        if (isFirstCreate) {
            isFirstCreate = false;
            requestData();
        }
    }

    /**
     * Clears the message area first, so only one loading view is ever shown there.
     */
    public void addLoadingView() {
        llMessage.removeAllViews();
        View view = CustomView.addLoaddingView(this, llMessage);
        llMessage.addView(view);
    }

    private void requestData() {
        readBiz.requestData();
    }

    public void addWifiOffView() {
        Log.d(TAG, "addWifiOffView");
        llMessage.removeAllViews();
        // The retry listener swaps the offline view for a loading view and sends the request
        // again; the result comes back through onEventMainThread.
        View view = CustomView.addWifiOffView(this, llMessage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llMessage.removeAllViews();
				llMessage.addView(CustomView.addLoaddingView(ReadProgressActivity.this, llMessage));
                requestData();
            }
        });
        llMessage.addView(view);
    }

    /**
     * Starts a new thread on each call that raises the ring by progress steps. Each step is added
     * to the ring's current value, so two calls of 30 move it up by 60.
     */
    public void refreshProgress(int progress) {
        progressThread = new Thread(new ProgressTask(progress));
        progressThread.start();
    }
    private class ProgressTask implements Runnable {
        int  count = 0;
        int progress;

        public ProgressTask(int progress) {
            this.progress = progress;
        }
        @Override
        public void run() {
            // Sends one message per step with about 20 ms between them; for progress 50, that is
            // 50 messages over roughly one second. A progress of zero or below sends nothing.
            while (count < progress) {
                Message msg = new Message();
                msg.arg1 = REFRESH_DONUT_PROGRESS;
                count++;

                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 刷新已读人数
     * 
     * @param readCount
     */
    public void refreshReadNum(String readCount) {
        tvReadNumber.setText(readCount);
    }

    /**
     * 刷新未读人数
     * 
     * @param unReadCount
     */
    public void refreshUnreadNum(String unReadCount) {
        tvUnreadNumber.setText(unReadCount);
    }

    private void initTitle() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.read_progress));
    }

    private void initView() {
        this.rlReadMain = (RelativeLayout)findViewById(R.id.rl_read_main);
        this.llRead = (LinearLayout)findViewById(R.id.ll_read);
        this.llUnRead = (LinearLayout)findViewById(R.id.ll_unread);
        this.llBack = (LinearLayout)findViewById(R.id.ll_back);
        this.tvUnreadText = (TextView)findViewById(R.id.tv_unread_text);
        this.tvUnreadNumber = (TextView)findViewById(R.id.tv_unread_number);
        this.tvReadText = (TextView)findViewById(R.id.tv_read_text);
        this.tvReadNumber = (TextView)findViewById(R.id.tv_read_number);

        donutProgress = (DonutProgress)findViewById(R.id.read_progress);
        this.ivReadArrow = (ImageView)findViewById(R.id.iv_read_arrows);
        this.ivUnreadArrow = (ImageView)findViewById(R.id.iv_unread_arrows);

        this.llMessage = (LinearLayout)findViewById(R.id.layout_message);

        this.tvReadPeople = (TextView)findViewById(R.id.textview_read_people);
        this.tvUnreadPeople = (TextView)findViewById(R.id.textview_unread_people);

        llBack.setOnClickListener(this);
        llRead.setOnClickListener(this);
        llUnRead.setOnClickListener(this);
        // Both touch listeners return false, so the touch still reaches the click listeners above
        // and the tab switch happens in onClick.
        llUnRead.setOnTouchListener(new OnReadTouchListener());
        llRead.setOnTouchListener(new OnReadTouchListener());
    }

    private void initData() {
        isFirstCreate = true;
    }

    private void initViewPager() {
        this.viewPager = (ViewPager)findViewById(R.id.read_pager);
        this.readProgressPagerAdapter = new ReadProgressPagerAdapter(this);
        this.viewPager.setAdapter(readProgressPagerAdapter);
        // Only onPageSelected acts; it keeps position and the tab look in line with a swipe. Its
        // call to setCurrentItem then targets the page that is already shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled" + String.valueOf(position));
            }

            @Override
            public void onPageSelected(int page) {
                Log.d(TAG, "onPageSelected" + String.valueOf(page));
                position = page;
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged" + String.valueOf(state));
            }
        });
    }

    private void initPage() {
        // Starts on the unread page so that the tab colours and arrows match the pager's first
        // item.
        position = UNREAD_PAGE;
        setPage(position);
    }

    private void initHandler() {
        // A Handler built with no Looper argument binds to the looper of the thread that builds
        // it, and handleMessage runs on that thread, where ProgressTask's view updates are
        // applied.
        mHandler = new ProgressHandler(this);
    }

    /**
     * Holds the activity only through a WeakReference and drops a message when the reference has
     * been cleared.
     */
    private class ProgressHandler extends Handler {

        WeakReference<ReadProgressActivity> mActivityReference;

        public ProgressHandler(ReadProgressActivity activity) {
            this.mActivityReference = new WeakReference<ReadProgressActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ReadProgressActivity mActivity = mActivityReference.get();
            if (mActivity != null) {
                if (msg.arg1 == REFRESH_DONUT_PROGRESS) {
                    // Each message raises the ring by exactly one, so the final value depends on
                    // the value it started from.
                    mActivity.donutProgress.setProgress(mActivity.donutProgress.getProgress() + 1);
                }
            }
        }

    }

    /**
     * Looks at the two tab views but takes no action for any event type; it always returns false
     * so the event is not consumed.
     */
    private class OnReadTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v.getId() == R.id.ll_unread) {
                switch (event.getAction()) {
                    default:
                        break;
                }
            }
            else if (v.getId() == R.id.ll_read) {
                switch (event.getAction()) {
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * 设置不同页面的函数
     * 
     * @param position
     */
    public void setPage(int position) {
        // Highlights the chosen tab's label, count and people text and shows its arrow, greys out
        // the other tab, and scrolls the pager there. Values other than UNREAD_PAGE and READ_PAGE
        // change nothing.
        switch (position) {
            case UNREAD_PAGE:
                this.tvUnreadText.setTextColor(getResources().getColor(R.color.unread_select));
                this.tvUnreadNumber.setTextColor(getResources().getColor(R.color.unread_select));
                this.tvUnreadPeople.setTextColor(getResources().getColor(R.color.unread_select));

                this.tvReadText.setTextColor(getResources().getColor(R.color.unread_text_unselect));
                this.tvReadNumber.setTextColor(getResources().getColor(R.color.unread_unselect));
                this.tvReadPeople.setTextColor(getResources().getColor(R.color.unread_text_unselect));

                this.ivUnreadArrow.setVisibility(View.VISIBLE);
                this.ivReadArrow.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(position, true);
                break;

            case READ_PAGE:
                this.tvReadText.setTextColor(getResources().getColor(R.color.read_selected));
                this.tvReadNumber.setTextColor(getResources().getColor(R.color.read_selected));
                this.tvReadPeople.setTextColor(getResources().getColor(R.color.read_selected));

                this.tvUnreadText.setTextColor(getResources().getColor(R.color.unread_text_unselect));
                this.tvUnreadNumber.setTextColor(getResources().getColor(R.color.unread_unselect));
                this.tvUnreadPeople.setTextColor(getResources().getColor(R.color.unread_text_unselect));

                this.ivUnreadArrow.setVisibility(View.INVISIBLE);
                this.ivReadArrow.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(position, true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Leaves through the normal back handling instead of calling finish directly.
                onBackPressed();
                break;

            case R.id.ll_unread:
                Log.d(TAG, "onclick unread");
                position = UNREAD_PAGE;
                setPage(position);
                break;
            case R.id.ll_read:
                Log.d(TAG, "onclick read");
                position = READ_PAGE;
                setPage(position);
                break;
            default:
                break;
        }

    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // On failure, the offline view with its retry button replaces the message area. On
        // success, ReadProgressBiz refreshes the lists and the message area is emptied and hidden.
        // A cache hit is only logged.
        switch (event) {
            case READ_CLASSES_LIST_FAIL:
                Log.d(TAG, "INTERNET_FAIL");
                addWifiOffView();
                break;

            case READ_CLASSES_LIST_SUCCESS:
                // 请求成功，刷新列表
                Log.d(TAG, "READ_CLASSES_LIST_SUCCESS");
                readBiz.refreshAllList();
                llMessage.removeAllViews();
                llMessage.setVisibility(View.GONE);
                break;

            case READ_CLASSES_LIST_CACHE_SUCCESS:
                // 读取本地缓存成功
                Log.d(TAG, "READ_CLASSES_LIST_CACHE_SUCCESS");
                break;

            default:
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return getString(R.string.read_progress);
    }

}
