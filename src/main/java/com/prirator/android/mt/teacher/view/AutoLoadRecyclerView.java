/*
 * Ties a NativeImageLoader to this list's scroll state through a listener that every constructor
 * registers: drag and fling can each pause loading when their flag is set, and returning to idle
 * always resumes it. The listener reads the loader and flags at event time, so
 * setOnPauseListenerParams can be called before or after scrolling starts, and nothing happens
 * while no loader is set.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.prirator.android.mt.teacher.util.NativeImageLoader;

/**
 * 相册网格用的RecyclerView：滑动（拖动或惯性滑动）时暂停本地图片加载，停下后恢复，
 * 减少快速滑动时的解码与卡顿。
 */
public class AutoLoadRecyclerView extends RecyclerView {

    private NativeImageLoader mImageLoader;
    private boolean mPauseOnScroll;
    private boolean mPauseOnFling;

    public AutoLoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mImageLoader == null) {
                    return;
                }
                switch (newState) {
                    // Resume is unconditional, so a loader paused elsewhere is also resumed when
                    // scrolling stops.
                    case SCROLL_STATE_IDLE:
                        mImageLoader.resume();
                        break;
                    // A drag that turns into a fling passes through both states, so with only
                    // pauseOnFling set, loading pauses once the finger lifts.
                    case SCROLL_STATE_DRAGGING:
                        if (mPauseOnScroll) {
                            mImageLoader.pause();
                        }
                        break;
                    case SCROLL_STATE_SETTLING:
                        if (mPauseOnFling) {
                            mImageLoader.pause();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @param imageLoader   要暂停/恢复的图片加载器
     * @param pauseOnScroll 拖动时是否暂停
     * @param pauseOnFling  惯性滑动时是否暂停
     */
    public void setOnPauseListenerParams(NativeImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        // Passing null makes the listener ignore all later scroll changes.
        mImageLoader = imageLoader;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
    }
}
