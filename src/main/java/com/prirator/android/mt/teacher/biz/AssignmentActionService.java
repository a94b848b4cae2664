/*
 * Connects a pull-to-refresh frame and a load-more container to an AssignmentService. It decides
 * when a gesture may start a request and keeps at most one refresh and one load-more in flight.
 * The constructor installs a custom header and footer and both handlers. Starting a refresh or
 * load-more sets its lock and calls mService.onActionRefresh or onActionLoadMore. That lock stays
 * set until onRefreshFinished, onLoadFinished, onNoMoreHistory or forceReleaseRefreshLock clears
 * it. While a lock is held, further gestures are ended after one second without a new request.
 * Offline state comes both from markNoNetwork/markNetworkReconnect and from live checks in
 * checkNetwork, which also shows a throttled toast.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActionHandler.
 * Refresh Latest topic
 * LoadMore Latest history
 */
public class AssignmentActionService {

    /** the refresh handler. */
    private PtrFrameLayout ptrFrame;

    /** the more data handler. */
    private LoadMoreContainer loadMoreContainer;

    /** the mService. */
    private AssignmentService mService;

    /** the activity. */
    private Activity activity;

    /** the mHandler. */
    private Handler mHandler = new Handler();

    /** the refreshLock . */
    private boolean refreshLock = false;

    /** the loadMoreLock . */
    private boolean loadMoreLock = false;



    /** flagNoNetwork , true while the network is marked as offline. */
    private boolean flagNoNetwork = false;

    /** if true, we should stop to retriver the history message. */
    private boolean noMoreHistory = false;

    /** the mNoAlertTwice. */
    private AtomicBoolean mNoAlertTwice = new AtomicBoolean(false);
    
    /** the logger. */
    private Logger logger = LoggerFactory.getLogger(AssignmentActionService.class);

    /**
     * Mark no network.
     */
    public void markNoNetwork() {
        flagNoNetwork = true;
    }

    /**
     * Mark network reconnect.
     */
    public void markNetworkReconnect() {
        flagNoNetwork = false;
    }

    /**
     * Instantiates a new mAssignment action handler.
     * 
     * @param activity
     *            the activity
     * @param mService
     *            the mAssignment service
     * @param ptrFrame
     *            the refresh handler
     * @param loadMoreContainer
     *            the more data handler
     */
    public AssignmentActionService(Activity activity, AssignmentService mService, PtrFrameLayout ptrFrame,
            LoadMoreContainer loadMoreContainer) {
        this.activity = activity;
        this.ptrFrame = ptrFrame;
        this.loadMoreContainer = loadMoreContainer;
        this.mService = mService;

        // Starts in the offline-marked state when no network exists at construction; only
        // markNetworkReconnect clears the mark.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            markNoNetwork();
        }
        
        addRefreshListener();
        addLoadMoreListener();

    }

    /**
     * Adds the refresh listener.
     */
    private void addRefreshListener() {
        // The header is registered both as the header view and as a UI handler, so it follows the
        // pull progress.
        CustomPtrHeader header = new CustomPtrHeader(activity);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View headerView) {
                // If the service is loading, checkNetwork is skipped by short-circuit, so no toast
                // appears, and the inner test hides the header and refuses. Example: not loading,
                // connected, wifi-off false: the header becomes visible and the result is whether
                // the expandable list is scrolled to its top.
                if (mService.isLoading() || checkNetwork()) {
                    if(mService.isLoading() || mService.isOnWifiOff()){
                        headerView.setVisibility(View.INVISIBLE);
                        return false;
                    }else{
                        headerView.setVisibility(View.VISIBLE);
                    }
                    return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mService.getExpandableListView(), headerView);
                }
                // Reached only when not loading and offline; checkNetwork has already shown or
                // throttled the toast.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            	  // Runs on the UI thread.
            	  Log.i("onRefreshBegin","onRefreshBegin---------------");
                // Goes through the same refreshLock check as any other caller of onRefresh.
                onRefresh();
            }
        });
    }

    /**
     * Adds the load more listener.
     */
    private void addLoadMoreListener() {
        final CustomPtrFooter footer = new CustomPtrFooter(activity);
        // Hidden until a load-more request starts or one is already running.
        footer.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footer);
        loadMoreContainer.setLoadMoreUIHandler(footer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {

                Log.d("loadMore", "flagNoNetwork=" + flagNoNetwork +", noMoreHistory=" + 
                        noMoreHistory + ", loadMoreLock=" + loadMoreLock);
                // Once onNoMoreHistory has run, every later scroll ends at once with hasMore
                // false; noMoreHistory is never reset in this class.
                if (noMoreHistory) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else if (loadMoreLock) {
                    //already in loading state.
                    footer.setVisibility(View.VISIBLE);
                    // A load is already running, so no second request is made; the footer shows
                    // and is finished after one second with hasMore true.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreContainer.loadMoreFinish(false, true);
                        }
                    }, 1000);
                } else if (checkNetwork() && !flagNoNetwork) {
                	footer.setVisibility(View.VISIBLE);
                    // Set before the service call; released by onLoadFinished or onNoMoreHistory.
                    loadMoreLock = true;
                    mService.onActionLoadMore();
                } else {
                    //in case of network is not available
                    loadMoreContainer.loadMoreFinish(true, true);
                }
            }
        });
    }
    
    
    

    /**
     * Unlike onRefresh, this relies only on flagNoNetwork and never calls checkNetwork, so no
     * toast is shown; it shares refreshLock with onRefresh.
     */
    public void refreshDataWhenAppBackgroundBackToForeground() {
        if (!flagNoNetwork){
            if (logger.isInfoEnabled()) {
                logger.info("refreshDataWhenAppBackgroundBackToForeground refreshLock='" + refreshLock + "'");
            }
            // 互斥保护，使这个方法只能同时调用一次。
            if (refreshLock) {
                // While a refresh holds the lock, whatever backToFore.unlock() returns is posted
                // one second later; WaitForUnlock decides whether that is the retry task.
                handler.postDelayed(backToFore.unlock(), 1000);
            } else {
                refreshLock = true; 
                mService.onActionRefresh();
            }
        }
    }
    
    /**
     * Inner class <code>WaitForUnlock</code>.
     */
    class WaitForUnlock {
        private boolean loop = false;
        private int times = 1;
        private int count = 0;
        private Runnable task;
        WaitForUnlock(Runnable task){
            // The one-argument form sets loop to false, so unlock() on such an instance returns
            // the do-nothing Runnable.
            this(task, false, 1);
        }
        WaitForUnlock(Runnable task, boolean loop, int times){
            this.task = task;
            this.loop = loop;
            this.times = times;
        }
        /**
         * Counts each call and returns task only while loop is true and the incremented count is
         * below times; otherwise it returns an empty Runnable. Example: loop true, times 3: the
         * first two calls return task, and the third and later calls do not.
         */
        Runnable unlock() {
            count++;
            if (loop && count < times) {
                return task;
            } else {
                return new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            }
        }
    }
    
    /**
     * Its task re-enters refreshDataWhenAppBackgroundBackToForeground.
     */
    WaitForUnlock backToFore = new WaitForUnlock(
            new Runnable() {
                @Override
                public void run() {
                    refreshDataWhenAppBackgroundBackToForeground();
                }
            });
    /**
     * the handler.
     */
    Handler handler = new Handler();

    /**
     * Do action on ptr refresh.
     */
    public void onRefresh() {
        Log.d("onRefresh", "refreshLock='" + refreshLock + "'");
        if (refreshLock) {
            // Ends the pull animation after one second when a refresh is already running.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.refreshComplete();
                }
            }, 1000);
        } else {
            // Taken before calling the service; cleared by onRefreshFinished or
            // forceReleaseRefreshLock.
            refreshLock = true;
            mService.onActionRefresh();
        }
    }

    /**
     * On refresh finished.
     */
    public void onRefreshFinished() {
        // Ends the header animation and frees the lock, so the next pull can start a request.
        ptrFrame.refreshComplete();
        refreshLock = false;
    }

    /**
     * On load finished.
     */
    public void onLoadFinished() {
        // Finishes the footer with hasMore true, so further scrolling can trigger another load.
        loadMoreContainer.loadMoreFinish(false, true);
        loadMoreLock = false;
    }

    /**
     * Force release refresh lock.
     */
    public void forceReleaseRefreshLock() {
        refreshLock = false;
    }

  
    /**
     * On no more history.
     */
    public void onNoMoreHistory() {
        // Finishes with hasMore false and sets noMoreHistory, which makes every later onLoadMore
        // stop at once; loadMoreLock is cleared as well.
        loadMoreContainer.loadMoreFinish(true, false);
        noMoreHistory = true;
        loadMoreLock = false;
    }

    /**
     * Check network.
     * 
     * @return true, if successful
     */
    public boolean checkNetwork() {
        // Returns the live connection state; flagNoNetwork is not consulted here.
        if (NetworkUtil.isNetworkConnected(activity)) {
            return true;
        } else {
            // The first offline check shows the toast and blocks repeats for 1500 ms, after which
            // a Timer thread clears the flag. Example: offline checks at 0, 1000 and 1600 ms show
            // the toast at 0 and 1600 only.
            if (!mNoAlertTwice.get()) {
                //if alerting , will just ignore
                mNoAlertTwice.set(true);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //set false after 1500 mills
                        mNoAlertTwice.set(false);
                    }
                }, 1500);
                DialogMessage.showToastFail(activity, R.string.time_out);
            }
            return false;
        }
    }


}
