/*
 * Coordinates how the teacher notice list is loaded: a first fetch, pull-to-refresh and load-more,
 * each handing its results to the NoticeDataManager singleton and reporting failures as EventBus
 * events. The refreshing and loadingMore flags keep these requests from overlapping, because each
 * entry point returns at once while either flag is set. The first fetch is gated by a latch of
 * count two, which prepareConditionCache and prepareConditionToken each release once.
 * startConditionCounter runs a thread that waits on that latch for up to 30 seconds and then calls
 * attemptSync. A separate operation queue is filled by offer and drained by poll.
 */
package com.prirator.android.mt.teacher.biz;

import android.util.Log;

import com.prirator.android.mt.teacher.biz.interfaces.IndexCallback;
import com.prirator.android.mt.teacher.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.teacher.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.IndexHttpClient;
import com.prirator.android.mt.teacher.index.NotifyModel;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class NewNoticeBiz {

    private static final String TAG = NewNoticeBiz.class.getSimpleName();

    /**
     * Row count for a fetch of newer notices when a head item exists; when the list is empty, and
     * for load-more, LOAD_DEFAULT_ROW is used instead.
     */
    public static final int REFRESH_DEFAULT_ROW = 100;
    public static final int LOAD_DEFAULT_ROW = 15;

    /**
     * Log formats filled with the result size, the length and the finish flag by each success
     * callback.
     */
    private final String FIRST_GET = "firstRequest-> t.size=%d, length=%d, finish=%b";
    private final String REFRESH_INFO = "pullToRefresh-> t.size=%d, length=%d, finish=%b";
    private final String LOADMORE_INFO = "loadMore.Network-> t.size=%d, length=%d, finish=%b";

    // ui使用，异常通知使用
    private int errorCode = -1;

    /** 维护一个操作列表 */
    private Queue<NotifyModel> mOperations = new LinkedList<>();

    /** 数据库以及token的预加载的记录 */
    private CountDownLatch prepared = new CountDownLatch(2);
    /**
     * Each condition flag makes its prepare method count the latch down at most once, so repeated
     * calls for one condition cannot release the latch while the other is still pending.
     */
    private final AtomicBoolean conditionDiskCache = new AtomicBoolean(false);
    private final AtomicBoolean conditionToken = new AtomicBoolean(false);
    /**
     * A non-null value means the counter thread has been started; clear sets it back to null.
     */
    private Thread mConditionalCounter;

    private final IndexHttpClient<TeacherNotice> mHttpClient = new IndexHttpClient<>();

    /** 下拉刷新是否正在运行 */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    /** 上拉加载是否正在运行 */
    private final AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * Stays true until a requestGetLatest call succeeds; a failed first fetch leaves it true.
     */
    private final AtomicBoolean isFirst = new AtomicBoolean(true);

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 返回是否正在刷新 */
    public boolean getRefreshing() {
        return refreshing.get();
    }

    /** 返回是否正在加载更多 */
    public boolean getLoadingMore() {
        return loadingMore.get();
    }

    /**
     * Observers get NOTICE_INDEX_UPDATE only when the queue accepts the model.
     */
    public boolean offer(NotifyModel notifyModel) {
        boolean offer = mOperations.offer(notifyModel);
        if (offer) {
            EventBus.getDefault().post(Event.NOTICE_INDEX_UPDATE);
        }
        return offer;
    }

    /**
     * Returns null when the queue is empty.
     */
    public NotifyModel poll() {
        return mOperations.poll();
    }

    /**
     * 获取最新消息
     */
    public void requestGetLatest() {
        // A call made while either request is running is dropped, not deferred.
        if (refreshing.get() || loadingMore.get()) {
            return;
        }
        refreshing.set(true);

        Log.d(TAG, "requestGetLatest");
        // With an empty list the id stays null, so the request asks for 15 rows from a null id;
        // with a head item it asks for 100 rows starting at that item's id.
        String id = null;
        if (NoticeDataManager.getInstance().getHead() != null) {
            id = NoticeDataManager.getInstance().getHead().id;
        }
        requestGet(id, null, id == null ? LOAD_DEFAULT_ROW : REFRESH_DEFAULT_ROW,
                new IndexCallback<TeacherNotice>() {
                    @Override
                    public void onSuccessful(List<TeacherNotice> t, long length, boolean finish) {
                        Log.d(TAG, String.format(Locale.getDefault(), FIRST_GET, t.size(),
                                length, finish));
                        // NOTICE_INDEX_FIRST_LOAD_EMPTY fires only when the server returned
                        // nothing and nothing is on screen.
                        if (t.size() == 0 && NoticeDataManager.getInstance().getDisplayCount()==0) {
                            EventBus.getDefault().post(Event.NOTICE_INDEX_FIRST_LOAD_EMPTY);
                        }
                        if (t.size() > 0) {
                            // When finish is true, the rows are prepended. When finish is false,
                            // any displayed rows are replaced by this result, and an empty display
                            // is filled by prepending.
                            if (finish) {
                                NoticeDataManager.getInstance().insertFromHead(t);
                            } else {
                                if (NoticeDataManager.getInstance().getDisplayCount() > 0) {
                                    NoticeDataManager.getInstance().replaceAll(t);
                                } else {
                                    NoticeDataManager.getInstance().insertFromHead(t);
                                }
                            }
                        }
                        // The flags are reset only here and in onFailed, so a request that never
                        // calls back leaves every later refresh and load-more blocked.
                        refreshing.set(false);
                        isFirst.set(false);
                    }

                    @Override
                    public void onFailed(String errorMsg, int errorCode) {
                        Log.d(TAG, "firstGetFailed->error:" + errorMsg);
                        refreshing.set(false);
                        // The code is stored before the event is posted, so a subscriber can read
                        // it through getErrorCode.
                        NewNoticeBiz.this.errorCode = errorCode;
                        EventBus.getDefault().post(Event.NOTICE_LIST_FIRST_LOADING_FAIL);
                    }
                });
    }

    /**
     * 下拉刷新，接口请求的返回值，需要添加入DataManager
     */
    public void pullToRefresh(final RefreshCallback<TeacherNotice> callback) {
        if (refreshing.get() || loadingMore.get()) {
            return;
        }
        refreshing.set(true);

        String id = null;
        if (NoticeDataManager.getInstance().getHead() != null) {
            id = NoticeDataManager.getInstance().getHead().id;
        }
        // Follows the same merge rules as requestGetLatest but passes an empty toId instead of
        // null, reports to the caller, and leaves isFirst alone.
        requestGet(id, StringUtils.EMPTY, id == null ? LOAD_DEFAULT_ROW : REFRESH_DEFAULT_ROW,
                new IndexCallback<TeacherNotice>() {
                    @Override
                    public void onSuccessful(List<TeacherNotice> t, long length, boolean finish) {
                        Log.d(TAG, String.format(Locale.getDefault(), REFRESH_INFO,
                                t.size(), length, finish));

                        if (t.size() == 0 && NoticeDataManager.getInstance().getDisplayCount()==0) {
                            EventBus.getDefault().post(Event.NOTICE_INDEX_FIRST_LOAD_EMPTY);
                        }
                        if (t.size() > 0) {
                            if (finish) {
                                NoticeDataManager.getInstance().insertFromHead(t);
                            } else {
                                if (NoticeDataManager.getInstance().getDisplayCount() > 0) {
                                    NoticeDataManager.getInstance().replaceAll(t);
                                } else {
                                    NoticeDataManager.getInstance().insertFromHead(t);
                                }
                            }
                        }
                        // The callback runs while refreshing is still true, so a refresh started
                        // from inside it is ignored.
                        callback.onResult(t, finish);
                        refreshing.set(false);
                    }

                    @Override
                    public void onFailed(String errorMsg, int errorCode) {
                        refreshing.set(false);
                        NewNoticeBiz.this.errorCode = errorCode;
                        EventBus.getDefault().post(Event.NOTICE_REFRESH_FAIL);
                    }
                });
    }

    /**
     * 上拉加载，接口请求的返回值，需要添加入DataManager
     */
    public void loadMore(final LoadMoreCallback<TeacherNotice> callback) {
        if (loadingMore.get() || refreshing.get()) {
            return;
        }
        loadingMore.set(true);

        // getEnd().id is read directly, so this expects at least one notice to be loaded; the last
        // item's id bounds the older page, and fromId is empty.
        String id = NoticeDataManager.getInstance().getEnd().id;
        requestGet(StringUtils.EMPTY, id, LOAD_DEFAULT_ROW, new IndexCallback<TeacherNotice>() {
            @Override
            public void onSuccessful(List<TeacherNotice> t, long length, boolean finish) {
                Log.d(TAG, String.format(Locale.getDefault(), LOADMORE_INFO, t.size(), length,
                        finish));
                // Results are passed to insert whatever their size, including an empty list.
                NoticeDataManager.getInstance().insert(t);
                callback.onResult(t, finish);
                loadingMore.set(false);
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                // On failure the caller's callback is not invoked; only the event reports the
                // error.
                loadingMore.set(false);
                NewNoticeBiz.this.errorCode = errorCode;
                EventBus.getDefault().post(Event.NOTICE_LOADMORE_FAIL);
            }
        });
    }

    /**
     * Fixes the element type to TeacherNotice for the shared HTTP client.
     */
    private void requestGet(String fromId, String toId, int length,
                            IndexCallback<TeacherNotice> callback) {
        mHttpClient.requestGet(fromId, toId, length, callback, TeacherNotice.class);
    }

    /** 只需要调用一次 */
    public void startConditionCounter() {
        // A second call throws while a counter thread reference is still held.
        if (mConditionalCounter != null) {
            throw new IllegalStateException("method startConditionCounter() is designed to call once");
        }
        // The latch is captured in a local variable, so the thread keeps its own reference after
        // clear nulls the field.
        final CountDownLatch latch = prepared;
        mConditionalCounter = new Thread(new Runnable() {
            @Override
            public void run() {
                // await returns once both conditions have counted down or 30 seconds pass, and its
                // result is ignored. An interrupt is only logged, so attemptSync runs in every
                // case.
                try {
                    /* condition 1 */
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.w(TAG, "interrupt.");
                }

                /*condition 2 */
                // 无论token是否完成, 都尝试同步一次; 未完成则发送同步错误事件.
                attemptSync();
            }
        }, "PrepareFirstRequest");
        mConditionalCounter.start();
    }

    public void prepareConditionCache() {
        // Repeated calls are no-ops after the first.
        if (!conditionDiskCache.get()) {
            conditionDiskCache.set(true);
            prepared.countDown();
            Log.d(TAG, "condition1-> loadDiskCache ok");
        }
    }

    public void prepareConditionToken(String eduToken) {
        // A null or empty token does not count as ready, and the latch stays unchanged.
        if (StringUtils.isNotEmpty(eduToken) && !conditionToken.get()) {
            conditionToken.set(true);
            prepared.countDown();
            Log.d(TAG, "condition2-> eduToken ok");
        }
    }

    private void attemptSync() {
        // A missing token always yields NOTICE_SYNC_ERROR. A present token without the disk cache
        // does nothing, and only both together trigger requestGetLatest.
        if (!conditionToken.get()) {
            EventBus.getDefault().post(Event.NOTICE_SYNC_ERROR);
        } else if (conditionDiskCache.get()) {
            requestGetLatest();
        }
    }

    /**
     * 用于判定首页首次加载是否尚未完成
     */
    public boolean isFirst() {
        return isFirst.get();
    }

    public void clear() {
        // Interrupting wakes the waiting thread, which still goes on to attemptSync.
        if (mConditionalCounter != null) {
            mConditionalCounter.interrupt();
            prepared = null;
            mConditionalCounter = null;
        }
    }

    /**
     * Overwrites the flag that isFirst() reports with the given value.
     */
    public void setIsFirst(boolean bPause) {
        isFirst.set(bPause);
    }
}
