/*
 * Turns vertical drags on the content child into a pull offset that shifts all three children
 * together, revealing a header above or a footer below, and drives a small state machine whose
 * labels appear in the first TextView of each. dispatchTouchEvent accumulates mPullDownY (header,
 * zero or positive) or mPullUpY (footer, zero or negative), and at most one of them is ever
 * nonzero. It then calls requestLayout so that onLayout places the children at their sum. On
 * release, a RELEASE_TO_* state becomes REFRESHING or LOADING and the listener is called, after
 * which animateBack either parks the header or footer fully shown or returns the offset to zero.
 * refreshFinish and loadmoreFinish show a result, enter DONE, and retract after a delay, and the
 * state returns to INIT once the offset is back at zero.
 */
package com.prirator.android.mt.teacher.view.pullableview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 下拉刷新、上拉加载布局。依次包含三个子视图：刷新头、可拉动的内容（实现Pullable）、加载尾。
 * 内容到顶时下拉露出刷新头，拉过刷新头高度松手即回调onRefresh；内容到底时上拉同理回调onLoadMore。
 * 刷新/加载完成后调用refreshFinish/loadmoreFinish（0成功，其它失败），提示片刻后收回。
 * 刷新头/加载尾中若有TextView，第一个TextView用来显示当前状态文字。
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Result codes for refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    /**
     * DONE holds the result text on screen until the offset is back at zero or a new drag crosses
     * below the threshold.
     */
    private static final int DONE = 5;

    /** 手指移动距离与布局拉动距离之比 */
    private static final float RADIO = 2f;
    /**
     * Milliseconds the success or failure text stays visible before animateBack retracts the
     * header or footer.
     */
    private static final long FINISH_DELAY = 800;

    private int mState = INIT;
    private OnRefreshListener mListener;

    private float mLastY;
    /**
     * Header offset, kept between 0 and the layout's measured height; mPullUpY is its negative
     * mirror for the footer.
     */
    private float mPullDownY = 0;
    private float mPullUpY = 0;
    /**
     * Release thresholds; the initial 200 is replaced in onLayout by the header or footer's
     * measured height.
     */
    private float mRefreshDist = 200;
    private float mLoadmoreDist = 200;

    private View mRefreshView;
    private View mPullableView;
    private View mLoadmoreView;
    /**
     * Null when the header or footer contains no TextView; setStateText then skips the update.
     */
    private TextView mRefreshStateTv;
    private TextView mLoadStateTv;

    /**
     * Ensures the children are looked up and the state is initialised only on the first layout
     * pass.
     */
    private boolean mIsLayout = false;
    /**
     * True while a finger is down, so a delayed finish callback does not retract the layout under
     * the user's finger.
     */
    private boolean mIsTouch = false;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新结束
     *
     * @param refreshResult SUCCEED或FAIL
     */
    public void refreshFinish(int refreshResult) {
        // Example: refreshFinish(FAIL) shows the fail text and enters DONE, then 800 ms later
        // animateBack runs with target 0. If a finger is down at that moment, animateBack returns
        // early and the retraction happens on ACTION_UP instead.
        setStateText(mRefreshStateTv, refreshResult == SUCCEED ? R.string.vw_refresh_succeed : R.string.vw_refresh_fail);
        changeState(DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBack();
            }
        }, FINISH_DELAY);
    }

    /**
     * 加载结束
     *
     * @param refreshResult SUCCEED或FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        setStateText(mLoadStateTv, refreshResult == SUCCEED ? R.string.vw_load_succeed : R.string.vw_load_fail);
        changeState(DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBack();
            }
        }, FINISH_DELAY);
    }

    /**
     * INIT resets both labels, and DONE changes no text so the result message set just before
     * stays visible.
     */
    private void changeState(int to) {
        mState = to;
        switch (mState) {
            case INIT:
                setStateText(mRefreshStateTv, R.string.vw_pull_to_refresh);
                setStateText(mLoadStateTv, R.string.vw_pull_up_to_load);
                break;
            case RELEASE_TO_REFRESH:
                setStateText(mRefreshStateTv, R.string.vw_release_to_refresh);
                break;
            case REFRESHING:
                setStateText(mRefreshStateTv, R.string.vw_refreshing);
                break;
            case RELEASE_TO_LOAD:
                setStateText(mLoadStateTv, R.string.vw_release_to_load);
                break;
            case LOADING:
                setStateText(mLoadStateTv, R.string.vw_loading);
                break;
            default:
                break;
        }
    }

    private void setStateText(TextView tv, int resId) {
        if (tv != null) {
            tv.setText(resId);
        }
    }

    /**
     * When the content is not a Pullable, both checks return false and pulling is disabled.
     */
    private boolean canPullDown() {
        return mPullableView instanceof Pullable && ((Pullable) mPullableView).canPullDown();
    }

    private boolean canPullUp() {
        return mPullableView instanceof Pullable && ((Pullable) mPullableView).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mIsTouch = true;
                // Cancelling freezes the offset wherever the finger catches the retracting
                // animation, and the drag continues from there.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Per-event delta, which is then halved by RADIO.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                boolean pulling = false;
                // Once the header is showing, movement in either direction keeps adjusting it
                // until it reaches 0. A new pull-down needs a downward drag, the content at its
                // top, no footer showing, and no load in progress.
                if (mPullDownY > 0 || (dy > 0 && mPullUpY == 0 && canPullDown() && mState != LOADING)) {
                    // Example: a 60 px finger move adds 30 px to the offset, clamped to the range
                    // 0 to the measured height.
                    mPullDownY = Math.max(0, Math.min(getMeasuredHeight(), mPullDownY + dy / RADIO));
                    if (mState == REFRESHING) {
                        // 刷新中继续拉动只移动视图，不改变状态
                        pulling = mPullDownY > 0;
                    } else {
                        pulling = mPullDownY > 0;
                        // Example: with a 120 px header, an offset of 130 gives RELEASE_TO_REFRESH
                        // and dragging back to 110 gives INIT. A DONE state also drops back to
                        // INIT here, so a new pull can begin while a result is still shown.
                        if (mPullDownY <= mRefreshDist && (mState == RELEASE_TO_REFRESH || mState == DONE)) {
                            changeState(INIT);
                        }
                        if (mPullDownY > mRefreshDist && mState == INIT) {
                            changeState(RELEASE_TO_REFRESH);
                        }
                    }
                } else if (mPullUpY < 0 || (dy < 0 && mPullDownY == 0 && canPullUp() && mState != REFRESHING)) {
                    // Mirror of the header case with a negative offset, clamped to the range from
                    // minus the measured height to 0.
                    mPullUpY = Math.min(0, Math.max(-getMeasuredHeight(), mPullUpY + dy / RADIO));
                    pulling = mPullUpY < 0;
                    // During loading the footer can be dragged, but its state does not change.
                    if (mState != LOADING) {
                        if (-mPullUpY <= mLoadmoreDist && (mState == RELEASE_TO_LOAD || mState == DONE)) {
                            changeState(INIT);
                        }
                        if (-mPullUpY > mLoadmoreDist && mState == INIT) {
                            changeState(RELEASE_TO_LOAD);
                        }
                    }
                }
                if (pulling) {
                    // Makes onLayout reposition the children for the new offset.
                    requestLayout();
                    // 拉动中不把移动事件交给内容，避免内容同时滚动或触发点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before animateBack so that the call below is not skipped.
                mIsTouch = false;
                // The listener is called synchronously before animateBack parks the header; until
                // refreshFinish is called, the state stays REFRESHING and a pull-up is refused.
                if (mState == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (mState == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                // Runs on every release, so a pull that did not cross the threshold snaps back to
                // zero.
                animateBack();
                break;
            default:
                break;
        }
        // Children still receive every event, possibly rewritten as cancel, and the layout always
        // reports the gesture as consumed.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** 收回：刷新/加载中停在头/尾完全露出处，否则回到原位 */
    private void animateBack() {
        // A pending retraction waits for the finger to lift.
        if (mIsTouch) {
            return;
        }
        // Direction follows whichever offset is nonzero; when both are 0, the up branch is taken
        // with from equal to 0.
        final boolean down = mPullDownY > 0;
        float from = down ? mPullDownY : mPullUpY;
        float to = 0;
        // Example: with a 120 px header and REFRESHING, an offset of 150 animates to 120. An
        // offset of 90 gives a target of min(90, 120) = 90, so the header stays where it is.
        if (mState == REFRESHING && down) {
            to = Math.min(mPullDownY, mRefreshDist);
        } else if (mState == LOADING && !down) {
            to = Math.max(mPullUpY, -mLoadmoreDist);
        }
        // With no movement there is no end callback, so a DONE layout already at rest is reset to
        // INIT here.
        if (from == to) {
            if (to == 0 && mState == DONE) {
                changeState(INIT);
            }
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        // A 250 ms decelerating slide that writes the offset and relays out on each frame.
        mAnimator.setDuration(250);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (down) {
                    mPullDownY = value;
                } else {
                    mPullUpY = value;
                }
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after cancel, so the reset happens only when
                // both offsets really reached 0 and the state is still DONE.
                if (mPullDownY == 0 && mPullUpY == 0 && mState == DONE) {
                    changeState(INIT);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are taken by index once: 0 is the header, 1 the content and 2 the footer, and
        // getChildAt gives null for any that are absent.
        if (!mIsLayout) {
            mRefreshView = getChildAt(0);
            mPullableView = getChildAt(1);
            mLoadmoreView = getChildAt(2);
            mRefreshStateTv = findFirstTextView(mRefreshView);
            mLoadStateTv = findFirstTextView(mLoadmoreView);
            mIsLayout = true;
            changeState(INIT);
        }
        // Without a header or content view, plain RelativeLayout placement is used.
        if (mRefreshView == null || mPullableView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Thresholds equal the child heights, at least 1 px, so the release point is exactly where
        // the header or footer is fully revealed.
        mRefreshDist = Math.max(1, mRefreshView.getMeasuredHeight());
        if (mLoadmoreView != null) {
            mLoadmoreDist = Math.max(1, mLoadmoreView.getMeasuredHeight());
        }
        // Only one term is nonzero, and the cast truncates to whole pixels.
        int offset = (int) (mPullDownY + mPullUpY);
        // At offset 0 the header occupies the range from minus its height to 0, just above the top
        // edge; the children's layout params and margins are not applied.
        mRefreshView.layout(0, offset - mRefreshView.getMeasuredHeight(), mRefreshView.getMeasuredWidth(), offset);
        mPullableView.layout(0, offset, mPullableView.getMeasuredWidth(), offset + mPullableView.getMeasuredHeight());
        if (mLoadmoreView != null) {
            // The footer sits directly below the content's bottom edge.
            int bottom = offset + mPullableView.getMeasuredHeight();
            mLoadmoreView.layout(0, bottom, mLoadmoreView.getMeasuredWidth(), bottom + mLoadmoreView.getMeasuredHeight());
        }
    }

    /**
     * Depth-first search in child order that returns the view itself if it is a TextView, or null
     * for null views or groups without one.
     */
    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findFirstTextView(group.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    /**
     * Callbacks run from the touch release, and the layout stays parked in REFRESHING or LOADING
     * until the matching finish method is called.
     */
    public interface OnRefreshListener {
        /** 刷新，完成后调用refreshFinish */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载更多，完成后调用loadmoreFinish */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
