/*
 * Shows a teacher's homework assignments in a pull-to-refresh RecyclerView with a load-more
 * footer, or a foreground panel for loading, empty, error or no-permission states. Rows come from
 * the HomeworkDataManager singleton, which this activity observes: update() only queues each
 * NotifyModel through mBiz.offer, and processNotifyModel, run on the ASSIGNMENT_INDEX_UPDATE
 * event, polls one and applies the matching adapter change. Refreshes, load-more pages and retries
 * go through NewAssignmentBiz with callbacks that hop back to the UI thread. EventBus events drive
 * the foreground state, failure toasts and auto refreshes.
 */
package com.prirator.android.mt.teacher.activity.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddNewWorkActivity;
import com.prirator.android.mt.teacher.activity.InspectWorkReplyActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.adapter.NewIndexAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.teacher.biz.NewAssignmentBiz;
import com.prirator.android.mt.teacher.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.teacher.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.DataSource;
import com.prirator.android.mt.teacher.index.NotifyModel;
import com.prirator.android.mt.teacher.index.core.HomeworkDataManager;
import com.prirator.android.mt.teacher.model.ForegroundType;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ApplicationUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.loadmore.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.teacher.view.loadmore.HeaderViewRecyclerAdapter;
import com.prirator.android.mt.teacher.view.loadmore.RecyclerViewFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the pull-to-refresh handler, an Observer of HomeworkDataManager and the row click
 * listener.
 */
public class NewAssignmentActivity extends AbstractBaseSimpleActivity implements PtrHandler, Observer, OnItemClickListener {

	private static final String TAG = NewAssignmentActivity.class.getSimpleName();

	private PtrFrameLayout mPtrFrame;

	private RecyclerView mRecycle;

	private NewAssignmentBiz mBiz;

	private HeaderViewRecyclerAdapter mAdapter;

	private LinearLayoutManager mLayoutManager;

	private LinearLayout mForeground;

	private RecyclerViewFooter mLoadMoreView;

	/**
	 * Starts true in initData and is set false by noMoreHistory once a page returns fewer than 15
	 * items; checkCanLoadMore then refuses further load-more, and nothing in this class sets it
	 * back to true.
	 */
	private AtomicBoolean mHistory;

	/**
	 * Set in onStop when the app has left the foreground and consumed in onResume, so coming back
	 * from the background triggers one auto refresh.
	 */
	private boolean mNeedSync;

	@Override
	public void initView(Bundle savedInstanceState) {
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.activity_new_task_ptr);
		mRecycle = (RecyclerView) findViewById(R.id.activity_new_task_recycle);
		mForeground = (LinearLayout) findViewById(R.id.activity_new_task_foreground);
		createRefreshView();
		createRecyclerView();
	}

	@Override
	public void initData() {
		super.setTitle(getString(R.string.task_work));
		// mBiz and mHistory must exist before initialize and loadCacheData, which both call into
		// mBiz.
		mBiz = new NewAssignmentBiz();
		mHistory = new AtomicBoolean(true);
		initRightBtn();
		initialize();
		loadCacheData();
	}

	@Override
	public int getContentView() {
		return R.layout.activity_new_task;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting the event rather than refreshing directly sends it through onEventMainThread,
		// which skips it when a refresh is already running.
		if (mNeedSync) {
			EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_AUTO_REFRESH);
			mNeedSync = false;
		}
	}

	@Override
	protected void onStop() {
		// Only leaving the app marks a sync; switching to another activity of this app does not.
		if (!ApplicationUtil.isForeground(this)) {
			mNeedSync = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroyView");
		// Unregisters from the singleton so it stops notifying this destroyed activity.
		HomeworkDataManager.getInstance().deleteObserver(this);
		if (mBiz != null) {
			mBiz.clear();
		}
		// NULL only clears the foreground's child views.
		setupForeground(ForegroundType.NULL);
		super.onDestroy();
	}

	/**
	 * 打开新增作业页
	 * */
	@Override
	public void rightMenuClick() {
		super.rightMenuClick();
		Intent intentAddHomework = new Intent();
		intentAddHomework.setClass(this, AddNewWorkActivity.class);
		startActivityForResult(intentAddHomework, Constants.REQUEST_CODE_ADD_NEW_HOMEWORK);
	}

	@Override
	public void onClick(int id) {

	}

	@Override
	public String getName() {
		return getString(R.string.assignment_list);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes fall through to the same handling: on RESULT_OK the list scrolls to
		// the top and an auto refresh is posted; other result codes are ignored.
		switch (requestCode) {
			case Constants.REQUEST_CODE_ADD_NEW_HOMEWORK:
			// 新增作业页返回
			case Constants.REQUEST_CODE_HOMEWORK_INFO:
				// 查看作业回复页返回
				switch (resultCode) {
					case RESULT_OK:
						mRecycle.scrollToPosition(0);
						EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_AUTO_REFRESH);
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 改变前景状态，如果true，则展示前景，否则展示recycle
	 * */
	private void showForeground(boolean visible) {
		if (visible) {
			mForeground.setVisibility(View.VISIBLE);
			mRecycle.setVisibility(View.GONE);
		} else {
			mForeground.setVisibility(View.GONE);
			mRecycle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据不同状态 init 前景
	 * */
	private void setupForeground(ForegroundType type) {
		// Guarded for null because onDestroy also calls this. It only swaps the foreground's
		// content; callers pair it with showForeground to make the panel visible.
		if (mForeground != null) {
			mForeground.removeAllViews();
			switch (type) {
				case NETERROR:
					mForeground.removeAllViews();
					// The retry listener goes back to the loading view and asks for the latest
					// page; the FAIL case below does the same.
					mForeground.addView(CustomView.addWifiOffView(this, mForeground, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setupForeground(ForegroundType.LOADING);
							mBiz.requestGetLatest();
						}
					}));
					break;
				case LOADING:
					mForeground.removeAllViews();
					mForeground.addView(CustomView.addLoaddingView(this, mForeground));
					break;
				case FAIL:
					mForeground.removeAllViews();
					mForeground.addView(CustomView.addLoadDataFailView(this, mForeground, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setupForeground(ForegroundType.LOADING);
							mBiz.requestGetLatest();
						}
					}));
					break;
				case EMPTY:
					mForeground.removeAllViews();
					mForeground.addView(CustomView.addPullableListDataNullView(this, mForeground, getString(R.string.assignment_null),
							R.string.no_more_assignment, true));
					break;
				// RESET shows the same loading view as LOADING.
				case RESET:
					mForeground.removeAllViews();
					mForeground.addView(CustomView.addLoaddingView(this, mForeground));
					break;
				case NOPERMISSION:
					mForeground.removeAllViews();
					mForeground.addView(CustomView.addDataNullView(this, mForeground, getString(R.string.no_work_permission)));
					break;
				case NULL:
					break;
			}
		}
	}

	/**
	 * 初始化数据
	 * */
	private void initialize() {
		mBiz.startConditionCounter();
		mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
	}

	/**
	 * 拉取本地数据
	 * */
	private void loadCacheData() {
		// The loading panel is shown before anything is read. The observer is added before
		// loadLatest so any notification the load produces reaches update().
		setupForeground(ForegroundType.LOADING);
		showForeground(true);
		// register observe to index cache data.
		HomeworkDataManager.getInstance().addObserver(this);
		int cacheSize = HomeworkDataManager.getInstance().loadLatest();
		Log.d(TAG, "load latest cache finished, data.size=" + cacheSize);
		// An empty cache with a network starts the cache setup; with no network the error panel
		// with a retry button is shown instead.
		if (cacheSize == 0) {
			if (checkNetwork()) {
				// 缓存初始化
				mBiz.prepareConditionCache();
			} else {
				setupForeground(ForegroundType.NETERROR);
				showForeground(true);
			}
		} else {
			// With cached rows the network check result is not used, and setIsFirst(false) makes
			// reconnect() return true on a later login.
			checkNetwork();
			mBiz.setIsFirst(false);
		}

	}

	@Override
	public void onEventMainThread(Event event) {
		switch (event) {
			// A sync error changes the screen only when no rows are displayed; otherwise the
			// current list stays.
			case ASSIGNMENT_SYNC_ERROR: {
				if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					if (!checkNetwork()) {
						setupForeground(ForegroundType.NETERROR);
					} else {
						setupForeground(ForegroundType.FAIL);
					}
					showForeground(true);
				}
				break;
			}
			case ASSIGNMENT_REFRESH_FAIL: {
				reboundHeader();
				if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					setupForeground(ForegroundType.FAIL);
					showForeground(true);
				} else {
					// 有网络且当前页面在最上层时才显示Toast
					if (checkNetwork() && getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
						DialogMessage.showToastFail(this, R.string.load_fail_try_again);
					}
				}
				break;
			}
			case ASSIGNMENT_LOADMORE_FAIL: {
				hideFooter();
				// 有网络且当前页面在最上层时才显示Toast
				if (checkNetwork() && getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
					DialogMessage.showToastFail(this, R.string.load_fail_try_again);
				}
				break;
			}
			// With no rows the method breaks inside the if, so the header and footer are not reset
			// in that case.
			case ASSIGNMENT_LIST_FIRST_LOADING_FAIL: {
				if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					if (!checkNetwork()) {
						setupForeground(ForegroundType.NETERROR);
					} else {
						setupForeground(ForegroundType.FAIL);
					}
					showForeground(true);
					break;
				}
				reboundHeader();
				hideFooter();
				// 有网络且当前页面在最上层时才显示Toast
				if (checkNetwork() && getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
					DialogMessage.showToastFail(this, R.string.load_fail_try_again);
				}
				break;
			}
			// Falls through into CHANGE_FT_PERMISSION: with no rows it shows the no-permission
			// panel when the teacher cannot send homework, else the empty panel; the add button is
			// re-evaluated either way.
			case ASSIGNMENT_INDEX_FIRST_LOAD_EMPTY: {
			}
			case CHANGE_FT_PERMISSION: {
				if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
					if (!FTPermissionUtil.getInstance().authSendHomework()) {
						setupForeground(ForegroundType.NOPERMISSION);
						showForeground(true);
					} else {
						setupForeground(ForegroundType.EMPTY);
						showForeground(true);
					}
				}
				initRightBtn();
				break;
			}
			case ASSIGNMENT_INDEX_UPDATE: {
				processNotifyModel();
				break;
			}
			case ASSIGNMENT_INDEX_NULL: {
				setupForeground(ForegroundType.EMPTY);
				showForeground(true);
				break;
			}
			case LOGIN_STATUS_SUCCESSFUL: {
				// The token is refreshed before any request; the latest page is fetched only when
				// this is not the first load.
				mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
				if (reconnect()) {
					mBiz.requestGetLatest();
				}
				break;
			}
			case ASSIGNMENT_INDEX_AUTO_REFRESH: {
				Log.d(TAG, "assignment index auto refresh.");
				if (!mBiz.getRefreshing()) {
					// Starts the pull-to-refresh animation, which leads into onRefreshBegin;
					// skipped while mBiz reports a refresh in progress.
					mPtrFrame.autoRefresh(false, 400);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 是否重连无需重新加载数据库
	 * */
	private boolean reconnect() {
		// True once setIsFirst(false) has run, for example after loadCacheData found cached rows.
		boolean reconnect = !mBiz.isFirst();
		Log.d(TAG, "reconnect=" + reconnect);
		return reconnect;
	}

	/**
	 * 处理接收到的数据通知
	 * */
	private void processNotifyModel() {
		// Handles one queued notification per call. Any notification hides the foreground, since
		// it means the list has data to show.
		NotifyModel notify = mBiz.poll();
		if (notify != null) {
			Log.d(TAG, "processNotifyModel->" + notify.toString());
			setupForeground(ForegroundType.NULL);
			showForeground(false);
			switch (notify.getOperation()) {
				case ADD: {
					// An ADD of zero items from the network posts ASSIGNMENT_INDEX_NULL, which
					// shows the empty panel; a zero-item ADD from the database does not.
					if (notify.getItemCount() > 0) {
						mAdapter.notifyDataSetChanged();
					} else {
						if (notify.getLoadFrom() == DataSource.NETWORK) {
							EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_NULL);
						}
					}
					// load cache data first, then pull network data
					// to refresh.
					if (!MTApplication.getModel().getEduToken().isEmpty()
							&& notify.getLoadFrom() == DataSource.DATABASE) {
						mBiz.pullToRefresh(new RefreshCallback<TeacherHomework>() {
							@Override
							public void onResult(final List<TeacherHomework> t, boolean exause) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										reboundHeader();
										if ((HomeworkDataManager.getInstance().getDisplayCount()) == 0 && t.size() == 0) {
											setupForeground(ForegroundType.EMPTY);
											showForeground(true);
										}
									}
								});
							}
						});
					}
					break;
				}
				case REPLACE: {
					// NOTE: swap adapter and recover all field(header and
					// footer).
					NewIndexAdapter mDataAdapter = new NewIndexAdapter(HomeworkDataManager
							.getInstance().getData(), this);
					mDataAdapter.setOnItemClickListener(this);
					mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
					mRecycle.swapAdapter(mAdapter, true);
					createLoadMoreView();
					break;
				}
				case DELETE: {
					// The removed position comes from the notification; when nothing is left the
					// empty panel is requested through ASSIGNMENT_INDEX_NULL.
					mAdapter.notifyItemRemoved(notify.getStartPosition());
					if ((HomeworkDataManager.getInstance().getDisplayCount()) == 0) {
						EventBus.getDefault().post(Event.ASSIGNMENT_INDEX_NULL);
					}
					break;
				}
				case UPDATE: {
					mAdapter.notifyItemChanged(notify.getStartPosition());
					break;
				}
				case CLEAR: {
					mAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 初始化右上角按钮，改变权限状态，不在头部重新初始化
	 */
	private void initRightBtn() {
		// mRightIv is the base class's top-right button; it opens the add-homework page and shows
		// only when sending homework is authorised.
		if (FTPermissionUtil.getInstance().authSendHomework()) {
			mRightIv.setVisibility(View.VISIBLE);
		} else {
			mRightIv.setVisibility(View.GONE);
		}
	}

	/**
	 * create ptr refresh view.
	 * */
	private void createRefreshView() {
		CustomPtrHeader header = new CustomPtrHeader(this);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setPtrHandler(this);
	}

	/**
	 * create footer view for load more.
	 * */
	private void createLoadMoreView() {
		mLoadMoreView = new RecyclerViewFooter(this);
		mAdapter.addFooterView(mLoadMoreView);
		// Load-more is allowed only when no refresh or load-more is running and mHistory is still
		// true.
		mRecycle.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager, ImageLoader.getInstance(), true, true) {
			@Override
			public boolean checkCanLoadMore() {
				return !mBiz.getRefreshing() && !mBiz.getLoadingMore() && mHistory.get();
			}

			@Override
			public void onLoadMore(int currentPage) {
				mLoadMoreView.startLoadMoreAnimation();
				mBiz.loadMore(new LoadMoreCallback<TeacherHomework>() {
					@Override
					public void onResult(final List<TeacherHomework> t, boolean exause) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 不足一页说明没有更多历史
								if (t.size() < 15) {
									noMoreHistory();
								} else {
									hideFooter();
								}
							}
						});
					}

					@Override
					public void finish() {
						hideFooter();
					}
				});
			}

			@Override
			public void onStop() {

			}
		});
	}

	/**
	 * create recycler view for show data set.
	 * */
	private void createRecyclerView() {
		// The data adapter reads HomeworkDataManager's list directly and is wrapped so the footer
		// can be added.
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecycle.setHasFixedSize(false);
		mRecycle.setLayoutManager(mLayoutManager);
		mRecycle.setItemAnimator(new DefaultItemAnimator());
		NewIndexAdapter mDataAdapter = new NewIndexAdapter(HomeworkDataManager.getInstance()
				.getData(), this);
		mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
		mRecycle.setAdapter(mAdapter);
		mDataAdapter.setOnItemClickListener(this);
		createLoadMoreView();
	}

	/**
	 * 检测能否出现下拉刷新
	 * */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Parsed as (not loading more and not refreshing and online) ? (list visible ? check list
		// : check content) : false, so while the foreground panel shows, the pull test uses the
		// content view instead of the hidden RecyclerView.
		return !mBiz.getLoadingMore()
				&& !mBiz.getRefreshing()
				&& checkNetwork()
				? mRecycle.getVisibility() == View.VISIBLE ? PtrDefaultHandler.checkContentCanBePulledDown(
				frame, mRecycle, header) : PtrDefaultHandler.checkContentCanBePulledDown(frame,
				content, header) : false;
	}

	/**
	 * 尝试下拉刷新
	 * */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The loading panel replaces the list only when no rows are displayed. With an empty token
		// no request is made here.
		if ((HomeworkDataManager.getInstance().getDisplayCount()) == 0) {
			setupForeground(ForegroundType.LOADING);
			showForeground(true);
		}
		if (!MTApplication.getModel().getEduToken().isEmpty()) {
			mBiz.pullToRefresh(new RefreshCallback<TeacherHomework>() {

				@Override
				public void onResult(final List<TeacherHomework> t, boolean exause) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							reboundHeader();
							// After the header closes, an empty display and empty response show
							// the no-permission or empty panel depending on the send-homework
							// permission.
							if ((HomeworkDataManager.getInstance().getDisplayCount()) == 0 && t.size() == 0) {
								if (!FTPermissionUtil.getInstance().authSendHomework()) {
									setupForeground(ForegroundType.NOPERMISSION);
									showForeground(true);
								} else {
									setupForeground(ForegroundType.EMPTY);
									showForeground(true);
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 从HomeworkDataManager收取通知
	 * */
	@Override
	public void update(Observable observable, Object data) {
		// data must be a NotifyModel. The notification is only queued here; adapter changes happen
		// in processNotifyModel on the main thread, and operations not listed are dropped.
		final NotifyModel notify = (NotifyModel) data;
		Log.d("assignment", "get Notify from Observable." + notify.toString());
		switch (notify.getOperation()) {
			case ADD:
			case REPLACE:
			case DELETE:
			case UPDATE:
			case CLEAR: {
				mBiz.offer(notify);
				break;
			}
			default:
				break;
		}
	}

	private void reboundHeader() {
		// Closes the pull-to-refresh header after a refresh ends or fails.
		mPtrFrame.refreshComplete();
	}

	private void hideFooter() {
		if (mLoadMoreView != null) {
			mLoadMoreView.onLoadFinish();
		}
	}

	private void noMoreHistory() {
		// Stops further load-more and shows the no-more text in the footer if it exists.
		mHistory.set(false);
		if (mLoadMoreView != null) {
			mLoadMoreView.noMoreHistory(getResources().getString(R.string.no_more_assignment));
		}
	}

	/**
	 * 点击cell，切换到 InspectWorkReplyActivity
	 * */
	@Override
	public void onItemClick(View v, int pos) {
		// pos is passed straight to getItem; the reply page opens with homeworkId, and its
		// RESULT_OK triggers a refresh in onActivityResult.
		TeacherHomework entity = HomeworkDataManager.getInstance().getItem(pos);
		Bundle bundle = new Bundle();
		bundle.putString("homeworkId", entity.getHomeworkId());
		openActivityForResult(InspectWorkReplyActivity.class, bundle, Constants.REQUEST_CODE_HOMEWORK_INFO);
	}

}
