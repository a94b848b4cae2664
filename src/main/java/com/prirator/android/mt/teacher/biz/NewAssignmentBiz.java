/*
 * Loads the teacher homework list in three modes: first load, pull-to-refresh and load-more. All
 * three go through one IndexHttpClient and write into the HomeworkDataManager singleton, and the
 * refreshing and loadingMore flags make a new request return early while one is running. The first
 * load waits for startConditionCounter's thread, which holds on a two-count latch released by
 * prepareConditionCache and prepareConditionToken for up to 30 seconds, then calls attemptSync.
 * Failures store the response code in errorCode and post an EventBus event. Separately,
 * NotifyModel entries are queued with offer and drained with poll.
 */
package com.prirator.android.mt.teacher.biz;

import android.util.Log;

import com.prirator.android.mt.teacher.biz.interfaces.IndexCallback;
import com.prirator.android.mt.teacher.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.teacher.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.IndexHttpClient;
import com.prirator.android.mt.teacher.index.NotifyModel;
import com.prirator.android.mt.teacher.index.core.HomeworkDataManager;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class NewAssignmentBiz {

	private static final String TAG = NewAssignmentBiz.class.getSimpleName();
	private final String FIRST_GET = "firstRequest-> t.size=%d, length=%d, finish=%b";
	private final String REFRESH_INFO = "pullToRefresh-> t.size=%d, length=%d, finish=%b";
	private final String LOADMORE_INFO = "loadMore.Network-> t.size=%d, length=%d, finish=%b";

	/**
	 * Stays -1 until a request fails; each failure overwrites it with that response code.
	 */
	private int errorCode = -1;
	/**
	 * FIFO queue of pending notifications. Each successful offer posts ASSIGNMENT_INDEX_UPDATE so
	 * listeners know to poll.
	 */
	private Queue<NotifyModel> mOperations = new LinkedList<>();

	/**
	 * Page size used for load-more and for refreshing an empty list.
	 */
	public static final int LOAD_DEFAULT_ROW = 15;
	/**
	 * Page size used when refreshing from a known head item.
	 */
	public static final int REFRESH_DEFAULT_ROW = 100;
	private Thread mConditionalCounter;
	/**
	 * One count per condition, disk cache and token. Each prepare method counts down at most once
	 * because of its flag.
	 */
	private CountDownLatch prepared = new CountDownLatch(2);

	private final AtomicBoolean conditionDiskCache = new AtomicBoolean(false);
	private final AtomicBoolean conditionToken = new AtomicBoolean(false);

	private final IndexHttpClient<TeacherHomework> mHttpClient = new IndexHttpClient<>();
	private final AtomicBoolean refreshing = new AtomicBoolean(false);
	private final AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * True until the first requestGetLatest succeeds, or until setIsFirst changes it.
     */
    private final AtomicBoolean isFirst = new AtomicBoolean(true);

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean getRefreshing() {
		return refreshing.get();
	}

	public boolean getLoadingMore() {
		return loadingMore.get();
	}

	public boolean offer(NotifyModel model) {
		// poll returns null once the queue is empty.
		boolean b = mOperations.offer(model);
		if (b) {
			EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_UPDATE);
		}
		return b;
	}

	public NotifyModel poll() {
		return mOperations.poll();
	}

	public void requestGetLatest() {
		// Refresh and load-more exclude each other, so their responses do not both write into the
		// data manager at once.
		if (refreshing.get() || loadingMore.get()) {
			return;
		}
		refreshing.set(true);
		//set: id null ? 15(LOAD_DEFAULT_ROW) : 100(REFRESH_DEFAULT_ROW)
		Log.d(TAG, "requestGetLatest");
		// With no head item, fromId stays null and 15 rows are requested; with a head, 100 rows
		// from that head are requested.
		String fromId = null;
		if (HomeworkDataManager.getInstance().getHead() != null) {
			fromId = HomeworkDataManager.getInstance().getHead().id;
		}
		requestGet(fromId, null, fromId == null ? LOAD_DEFAULT_ROW : REFRESH_DEFAULT_ROW, new IndexCallback<TeacherHomework>() {
			@Override
			public void onSuccessful(List<TeacherHomework> t, long length, boolean finish) {
				Log.d(TAG, String.format(Locale.getDefault(), FIRST_GET, t.size(), length, finish));
				// The empty event fires only when both the response and the displayed list are
				// empty.
				if (t.size() == 0 && HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_FIRST_LOAD_EMPTY);
				}
				if (t.size() > 0) {
					// New items are put at the head when the server reports finish or nothing is
					// displayed; otherwise the displayed list is replaced by t.
					if (finish || HomeworkDataManager.getInstance().getDisplayCount() <= 0) {
						HomeworkDataManager.getInstance().insertFromHead(t);
					} else {
						HomeworkDataManager.getInstance().replaceAll(t);
					}
				}
				refreshing.set(false);
                // isFirst is cleared only on success, so after a failure the load still counts as
                // first.
                isFirst.set(false);
			}

			@Override
			public void onFailed(String errInfo, int rspCode) {
				Log.d(TAG, "firstGetFailed->error:" + errInfo);
				refreshing.set(false);
                errorCode = rspCode;
				EventBus.getDefault().post(Event.ASSIGNMENT_LIST_FIRST_LOADING_FAIL);
			}
		});
	}

	public void pullToRefresh(final RefreshCallback<TeacherHomework> callback) {
		if (refreshing.get() || loadingMore.get()) {
			return;
		}
		refreshing.set(true);
		String fromId = null;
		//set: id null ? 15(LOAD_DEFAULT_ROW) : 100(REFRESH_DEFAULT_ROW)
		if (HomeworkDataManager.getInstance().getHead() != null) {
			fromId = HomeworkDataManager.getInstance().getHead().id;
		}
		// Uses the same head-based row choice as requestGetLatest, but passes an empty toId
		// instead of null.
		requestGet(fromId, "", fromId == null ? LOAD_DEFAULT_ROW : REFRESH_DEFAULT_ROW, new IndexCallback<TeacherHomework>() {
			@Override
			public void onSuccessful(List<TeacherHomework> t, long length, boolean finish) {
				Log.d(TAG, String.format(Locale.getDefault(), REFRESH_INFO, t.size(), length, finish));
				if (t.size() == 0 && HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_FIRST_LOAD_EMPTY);
				}
				if (t.size() > 0) {
					if (finish || HomeworkDataManager.getInstance().getDisplayCount() <= 0) {
						HomeworkDataManager.getInstance().insertFromHead(t);
					} else {
						HomeworkDataManager.getInstance().replaceAll(t);
					}
				}
				// The caller is notified before the refreshing flag is cleared.
				callback.onResult(t, finish);
				refreshing.set(false);
			}

			@Override
			public void onFailed(String errInfo, int rspCode) {
				refreshing.set(false);
                errorCode = rspCode;
				EventBus.getDefault().post(Event.ASSIGNMENT_REFRESH_FAIL);
			}
		});
	}

	public void loadMore(final LoadMoreCallback<TeacherHomework> callback) {
		if (loadingMore.get() || refreshing.get()) {
			return;
		}
		loadingMore.set(true);
		// The next page is requested from the id of the current tail item.
		String toId = HomeworkDataManager.getInstance().getEnd().id;
		requestGet("", toId, LOAD_DEFAULT_ROW, new IndexCallback<TeacherHomework>() {
			@Override
			public void onSuccessful(List<TeacherHomework> t, long length, boolean finish) {
				Log.d(TAG, String.format(Locale.getDefault(), LOADMORE_INFO, t.size(), length, finish));
				// Results are added without the head or replace logic used by the refresh paths.
				HomeworkDataManager.getInstance().insert(t);
				callback.onResult(t, finish);
				loadingMore.set(false);
			}

			@Override
			public void onFailed(String errInfo, int rspCode) {
				loadingMore.set(false);
                errorCode = rspCode;
				EventBus.getDefault().post(Event.ASSIGNMENT_LOADMORE_FAIL);
			}
		});
	}

	private void requestGet(String fromId, String toId, int row, IndexCallback<TeacherHomework> callback) {
		mHttpClient.requestGet(fromId, toId, row, callback, TeacherHomework.class);
	}

	/**
	 * 等待缓存和token条件满足（最多30秒）后尝试首次请求
	 */

	public void startConditionCounter() {
		/* condition counter should design to use once. */
		if (mConditionalCounter != null) {
			throw new IllegalStateException("method startConditionCounter() is designed to call once");
		}

		// A local copy of the latch, so clear() nulling the field does not affect the waiting
		// thread.
		final CountDownLatch latch = prepared;
		mConditionalCounter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The await result is ignored, so attemptSync runs after both conditions are
					// met, after the 30-second timeout, or after an interrupt from clear().
					latch.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.w(TAG, "interrupt.");
				}
				attemptSync();
			}
		}, "PrepareFirstRequest");
		mConditionalCounter.start();
	}

	public void prepareConditionCache() {
		if (!conditionDiskCache.get()) {
			conditionDiskCache.set(true);
			// The flag makes repeat calls no-ops, so this condition takes only one count off the
			// latch.
			prepared.countDown();
			Log.d(TAG, "condition1-> loadDiskCache ok");
		}
	}

	public void prepareConditionToken(String token) {
		// A null or empty token does not satisfy the condition.
		if (!StringUtils.isNotEmpty(token)) {
            return;
		}

		if (!conditionToken.get()) {
			conditionToken.set(true);
			prepared.countDown();
			Log.d(TAG, "condition2-> eduToken ok");
		}
	}

	private void attemptSync() {
		// Without a token a sync error is posted. With a token but no disk cache, nothing is
		// requested.
		if (!conditionToken.get()) {
			EventBus.getDefault().post(Event.ASSIGNMENT_SYNC_ERROR);
		} else {
			if (conditionDiskCache.get()) {
				// Runs on the PrepareFirstRequest thread, not the caller's.
				requestGetLatest();
			}
		}
	}

	public boolean isFirst() {
		return isFirst.get();
	}

	public void clear() {
		if (mConditionalCounter != null) {
			// Interrupting ends the wait early, so the counter thread goes on to attemptSync.
			mConditionalCounter.interrupt();
			prepared = null;
			mConditionalCounter = null;
		}
	}

    public void setIsFirst(boolean b) {
        isFirst.set(b);
    }
}
