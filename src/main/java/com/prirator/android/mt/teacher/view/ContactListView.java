package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 可下拉刷新的联系人分组列表：列表在顶部时向下拉出刷新头，拉过一定距离松手即刷新，
 * 刷新结束调用onRefreshComplete收起刷新头。
 */
public class ContactListView extends ExpandableListView {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** 手指移动距离与刷新头拉出距离之比 */
    private static final float RATIO = 2f;

    private LinearLayout mHeaderView;
    private TextView mTipsTv;
    private ProgressBar mProgressBar;
    private int mHeaderHeight;

    private int mState = STATE_DONE;
    private boolean mRecording = false;
    private float mStartY;

    private OnRefreshListener mRefreshListener;

    public ContactListView(Context context) {
        super(context);
        init(context);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHeight = dp(56);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        int pbSize = dp(24);
        LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(pbSize, pbSize);
        pbLp.rightMargin = dp(8);
        mHeaderView.addView(mProgressBar, pbLp);
        mTipsTv = new TextView(context);
        mTipsTv.setTextColor(0xFF999999);
        mTipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderView.addView(mTipsTv);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderView.setMinimumHeight(0);
        addHeaderView(mHeaderView, null, false);
        setHeaderPadding(-mHeaderHeight);
        changeHeaderByState();
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        changeHeaderByState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getFirstVisiblePosition() == 0 && !mRecording) {
                    mRecording = true;
                    mStartY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!mRecording && getFirstVisiblePosition() == 0) {
                    mRecording = true;
                    mStartY = y;
                }
                if (mRecording && mState != STATE_REFRESHING) {
                    float pulled = (y - mStartY) / RATIO;
                    if (pulled > 0) {
                        mState = pulled >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                        changeHeaderByState();
                        setHeaderPadding((int) (pulled - mHeaderHeight));
                        setSelection(0);
                        return true;
                    } else if (mState != STATE_DONE) {
                        mState = STATE_DONE;
                        changeHeaderByState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    mState = STATE_REFRESHING;
                    changeHeaderByState();
                    mRefreshListener.onRefresh();
                } else if (mState == STATE_PULL_TO_REFRESH) {
                    mState = STATE_DONE;
                    changeHeaderByState();
                }
                mRecording = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void changeHeaderByState() {
        switch (mState) {
            case STATE_PULL_TO_REFRESH:
                mProgressBar.setVisibility(GONE);
                mTipsTv.setText(R.string.vw_pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mProgressBar.setVisibility(GONE);
                mTipsTv.setText(R.string.vw_release_to_refresh);
                break;
            case STATE_REFRESHING:
                setHeaderPadding(0);
                mProgressBar.setVisibility(VISIBLE);
                mTipsTv.setText(R.string.vw_refreshing);
                break;
            case STATE_DONE:
            default:
                setHeaderPadding(-mHeaderHeight);
                mProgressBar.setVisibility(GONE);
                mTipsTv.setText(R.string.vw_pull_to_refresh);
                break;
        }
    }

    /** 刷新头高度为mHeaderHeight + top：top为负时部分或全部藏起，拉动时逐渐露出 */
    private void setHeaderPadding(int top) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = Math.max(1, mHeaderHeight + top);
        mHeaderView.setLayoutParams(lp);
        mHeaderView.setVisibility(lp.height <= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
