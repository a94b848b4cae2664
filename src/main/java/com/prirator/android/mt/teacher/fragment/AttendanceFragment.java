/*
 * Shows a teacher's attendance messages in a list with pull-to-refresh at the top and load-more at
 * the bottom, fetching pages through AttendanceBiz, which answers through the
 * QueryAttendanceCallBack methods below. Loading starts in onViewCreated, on a calendar day pick
 * (selectCalData), on NETWORK_CONNECTED events and on ATTENDANCEERROR notices from the
 * FTWorkbenchManager observable. mIsLoading blocks overlapping requests until a callback clears
 * it. isFirstLoading decides whether a result replaces the full-screen status container (loading,
 * no data, no network, failure) or only finishes the header or footer animation.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.TeacherAttendanceAdapter;
import com.prirator.android.mt.teacher.biz.AttendanceBiz;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.QueryAttendanceCallBack;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.AttendanceMsgBean;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AttendanceFragment extends AbstractBaseListFragment implements View.OnClickListener,
		PtrHandler, LoadMoreHandler, QueryAttendanceCallBack, Observer {

	private final String TAG = AttendanceFragment.class.getSimpleName();
	private ListView mAttenLv;
	private PtrFrameLayout mAttenPfl;
	private LoadMoreListViewContainer mAttenLmLvc;
	private ImageView mCalIv;
	private CalendarDialogFragment mCalDialogFragment;
	private AttendanceBiz mBiz;
	private TeacherAttendanceAdapter mAdapter;

	// 当前时间戳,作为参数传给AttendanceBiz
	private long timeStamp = 0L;
	/**
	 * Set true just before each biz request in refresh, load and pullToRefresh and cleared by
	 * every callback; while true those methods return at once and checkCanDoRefresh refuses the
	 * pull.
	 */
	private boolean mIsLoading = false;
	/**
	 * Stays true until the first success or empty result; while it is true, failures show the
	 * full-screen fail view instead of a toast, and a success hides the status container.
	 */
	private boolean isFirstLoading = true;

	/**
	 * Set by selectCalData and by every success or empty callback, so after the first result
	 * refresh() always takes the calendar branch.
	 */
	private boolean mInSelectCal = false;
	/**
	 * Holds at most one status view: each show method clears it before adding its own view.
	 */
	private LinearLayout mLayoutContainer;

	/**
	 * 获取实例
	 */
	public static Fragment getInstance() {
		AttendanceFragment attendanceFragment = new AttendanceFragment();
		return attendanceFragment;
	}

	/**
	 * 点击日历的某天后,刷新界面
	 */
	public void selectCalData(final long timeStamp) {
		// Clears the list and resets the biz cursor to the chosen day (lastTimeStamp = day,
		// oldTimeStamp = 0), then resets the flags so the answer goes through the first-load path.
		mInSelectCal = true;
		mAdapter.removeAllData();
		mBiz.lastTimeStamp = timeStamp;
		mBiz.oldTimeStamp = 0;
		mIsLoading = false;
		isFirstLoading = true;
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			showLoadAnimator();
			mBiz.loadSelectCalData();
		} else {
			showNetNullLayout();
		}
	}

	/**
	 * Resets both biz timestamps to 0 and reloads the default data, without showing the loading
	 * view or checking the network first.
	 */
	public void loadNotificationData() {
		mIsLoading = false;
		isFirstLoading = true;
		mBiz.oldTimeStamp = 0;
		mBiz.lastTimeStamp = 0;
		mBiz.loadDefaultData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initRefreshListener();
		initLoadMoreListener();
		initData();
		initListener();
	}

	private void initView(View view) {
		mAttenLv = (ListView) view.findViewById(android.R.id.list);
		mAttenPfl = (PtrFrameLayout) view.findViewById(R.id.attendance_pfl);
		mAttenLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.attendance_lmlvc);
		mCalIv = (ImageView) view.findViewById(R.id.cal_fab);
		mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
	}

	/**
	 * Only NETWORK_CONNECTED is handled: an empty list gets a full load with the loading view
	 * unless a request is already running, and a non-empty list goes through refresh().
	 */
	public void onEventMainThread(Event event) {
		switch (event) {
		case NETWORK_CONNECTED:
			if (mAdapter.getCount() == 0) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					if (!mIsLoading) {
						showLoadAnimator();
						mBiz.loadDefaultData();
					}
				} else {
					showNetNullLayout();
				}
			} else {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					refresh();
				}
			}
			break;
		}
	}

	/**
	 * 初始化下拉刷新listener
	 */
	private void initRefreshListener() {
		CustomPtrHeader header = new CustomPtrHeader(getContext());
		mAttenPfl.setHeaderView(header);
		mAttenPfl.addPtrUIHandler(header);
		mAttenPfl.setPtrHandler(this);
	}

	/**
	 * 上拉加载更多listener
	 */
	private void initLoadMoreListener() {
		CustomPtrFooter footer = new CustomPtrFooter(getContext());
		footer.setNoMoreHistoryTxt(getString(R.string.no_more_attendance));
		footer.setVisibility(View.GONE);
		mAttenLmLvc.setLoadMoreView(footer);
		mAttenLmLvc.setLoadMoreUIHandler(footer);
		mAttenLmLvc.setLoadMoreHandler(this);
	}
	
	private void initData() {

		FTWorkbenchManager.getInstance().addObserver(this);
		mAdapter = new TeacherAttendanceAdapter(getActivity());
		mAttenLv.setAdapter(mAdapter);
		// timeStamp was read from the arguments in onCreateView, which runs before onViewCreated,
		// so the biz starts from the caller's time.
		mBiz = new AttendanceBiz(timeStamp, this);
		// When the workbench reports abnormal attendance, the notification whose id is the hash
		// code of the current user id is cancelled.
		if (FTWorkbenchManager.getInstance().getAbnormalAtt() > 0) {
			NotificationBiz.cancelNotificationById(getActivity(), MTApplication
					.getModel().getUserId().hashCode());
		}
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			showLoadAnimator();
			mBiz.loadDefaultData();
		} else {
			showNetNullLayout();
		}
	}

	private void initListener() {
		mCalIv.setOnClickListener(this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The caller must set an arguments bundle before showing this fragment; a missing
		// "currentTimeStamp" key gives 0.
		timeStamp = getArguments().getLong("currentTimeStamp");

		View view = inflater.inflate(R.layout.fragment_attendance, container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in initData, so update() stops being called after destruction.
		FTWorkbenchManager.getInstance().deleteObserver(this);
	}
	
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cal_fab:
			Bundle bundle = new Bundle();
			mCalDialogFragment = CalendarDialogFragment.getInstance();
			// Type 1 is passed to the calendar dialog unchanged.
			bundle.putInt("calendar_type", 1);
			mCalDialogFragment.setArguments(bundle);
			mCalDialogFragment.show(getFragmentManager(), CalendarDialogFragment.TAG);
			break;
		default:
			break;
		}
	}

	private void refresh() {
		if (null == getActivity() || mIsLoading) {
			return;
		}

		// 没网络且列表为空时显示无网络页面,没网络但有数据时只提示
		if (!NetworkUtil.isNetworkAvailable(getActivity()) && mAdapter.getCount() == 0) {
			showNetNullLayout();
			mAttenPfl.refreshComplete();
		} else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			DialogMessage.showToast(getActivity(), R.string.common_net_error);
			mAttenPfl.refreshComplete();
		} else {
			// With a non-empty list, the default load is used even after a calendar pick; the
			// calendar load is used only when the list is empty.
			mIsLoading = true;
			if (mInSelectCal) {
				// 当list的item为空的时候,有可能是在选择日历之后发生,也有可能在默认界面发生
				if (mAdapter.getCount() == 0) {
					mBiz.loadSelectCalData();
				} else {
					mBiz.loadDefaultData();
				}
			} else {
				mBiz.loadDefaultData();
			}
		}
	}

	private void load() {
		if (null == getActivity() || mIsLoading) {
			return;
		}

		// 没网络且列表为空时显示无网络页面,没网络但有数据时只提示
		if (!NetworkUtil.isNetworkAvailable(getActivity()) && mAdapter.getCount() == 0) {
			showNetNullLayout();
			// Passing false, true keeps the footer ready for another attempt once the network
			// returns.
			mAttenLmLvc.loadMoreFinish(false, true);
		} else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			mAttenLmLvc.loadMoreFinish(false, true);
			DialogMessage.showToast(getActivity(), R.string.common_net_error);
		} else {
			mIsLoading = true;
			mBiz.loadMore();
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		load();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refuses a pull during a request or while the loading view (iv_loadding) sits in the
		// container, hiding the header so it does not show over the spinner; otherwise a pull is
		// allowed only when the list is scrolled to its top.
		if (mIsLoading) {
			return false;
		}

		if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
			header.setVisibility(View.INVISIBLE);
			return false;
		} else {
			header.setVisibility(View.VISIBLE);
		}

		return PtrDefaultHandler.checkContentCanBePulledDown(frame, mAttenLv, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		pullToRefresh();
	}

	/**
	 * Like refresh(), but always asks for the default data; update() also calls it.
	 */
	private void pullToRefresh() {
		if (null == getActivity() || mIsLoading) {
			return;
		}

		// 没网络且列表为空时显示无网络页面,没网络但有数据时只提示
		if (!NetworkUtil.isNetworkAvailable(getActivity()) && mAdapter.getCount() == 0) {
			showNetNullLayout();
			mAttenPfl.refreshComplete();
		} else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			DialogMessage.showToast(getActivity(), R.string.common_net_error);
			mAttenPfl.refreshComplete();
		} else {
			mIsLoading = true;
			mBiz.loadDefaultData();
		}

	}

	private void showLoadAnimator() {
		// The guard skips UI work when the fragment is detached, because the views need an
		// Activity context.
		if (null == getActivity()) {
			return;
		}
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoaddingView(getActivity(), mLayoutContainer));
	}

	private void showNoDataLayout() {
		if (null == getActivity()) {
			return;
		}
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addPullableListDataNullView(getActivity(),
				mLayoutContainer, getString(R.string.teacher_no_attendance),
				R.string.no_more_attendance, false));
	}

	private void showNetNullLayout() {
		if (null == getActivity()) {
			return;
		}
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addWifiOffView(getActivity(), mLayoutContainer,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry shows the spinner first and then calls refresh(); if a request is
						// still running, refresh() returns and the spinner stays until its
						// callback.
						showLoadAnimator();
						refresh();
					}
				}));
	}

	private void showLoadDataFail() {
		if (null == getActivity()) {
			return;
		}
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoadDataFailView(getActivity(), mLayoutContainer,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadAnimator();
						refresh();
					}
				}));
	}

	private void hideLayoutContainer() {
		mLayoutContainer.removeAllViews();
		mLayoutContainer.setVisibility(View.GONE);
	}

	/**
	 * 取消刷新动画
	 */
	public void retractPfl() {
		if (mAttenPfl.isRefreshing()) {
			mAttenPfl.refreshComplete();
		}
	}

	public void retractLmLv() {

	}

	/**
	 * Ends both the header animation and the footer.
	 */
	public void retractAnimator() {
		if (mAttenPfl.isRefreshing()) {
			mAttenPfl.refreshComplete();
		}
		mAttenLmLvc.loadMoreFinish(false, true);
	}

	private void refreshComplete() {
		if (mAttenPfl.isRefreshing()) {
			mAttenPfl.refreshComplete();
		}
	}

	/**
	 * Replaces the whole list; on a later refresh, fewer than 15 beans (say 10) finish the footer
	 * with no more pages, and 15 or more keep it loadable.
	 */
	@Override
	public void refreshAttenSuccess(List<AttendanceMsgBean> beans) {
		mInSelectCal = true;
		mIsLoading = false;
		hideLayoutContainer();
		if (isFirstLoading) {
			isFirstLoading = false;
		} else {
			if (beans.size() < 15) {
				mAttenLmLvc.loadMoreFinish(false, false);
			} else {
				mAttenLmLvc.loadMoreFinish(false, true);
			}
		}
		refreshComplete();
		mAdapter.setData(beans);
	}

	@Override
	public void refreshAttenFail() {
		mIsLoading = false;
		// On the first load the fail view offers a retry; after that the header is closed and a
		// toast is shown.
		if (isFirstLoading) {
			showLoadDataFail();
		} else {
			refreshComplete();
			DialogMessage.showToast(getActivity(), R.string.load_fail_try_again);
		}
	}

	/**
	 * Appends the page at the tail; on a later load, a page under 15 (say 8) marks the footer as
	 * empty with no more pages, while 15 or more keep it loadable.
	 */
	@Override
	public void loadAttenSuccess(List<AttendanceMsgBean> beans) {
		mInSelectCal = true;
		mIsLoading = false;
		if (isFirstLoading) {
			isFirstLoading = false;
			hideLayoutContainer();
		} else {
			if (beans.size() < 15) {
				mAttenLmLvc.loadMoreFinish(true, false);
			} else {
				mAttenLmLvc.loadMoreFinish(false, true);
			}
		}

		mAdapter.addToTail(beans);
	}

	@Override
	public void loadAttenFail() {
		mIsLoading = false;
		if (isFirstLoading) {
			showLoadDataFail();
		} else {
			mAttenLmLvc.loadMoreFinish(false, true);
			refreshComplete();
			DialogMessage.showToast(getActivity(), R.string.load_fail_try_again);
		}
	}

	/**
	 * The first empty result shows the no-data layout; a later one finishes the footer only when
	 * mBiz.currentType is 0, and always closes the header.
	 */
	@Override
	public void getAttenDataNull() {
		mInSelectCal = true;
		mIsLoading = false;
		if (isFirstLoading) {
			isFirstLoading = false;
			showNoDataLayout();
		} else {
			if (mBiz.currentType == 0) {
				mAttenLmLvc.loadMoreFinish(true, false);
			}
			mAttenPfl.refreshComplete();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only a SecurityTypeMsg of type ATTENDANCEERROR triggers a reload; any other data is
		// ignored.
		if (data instanceof SecurityTypeMsg) {
			SystemNoticeType type = ((SecurityTypeMsg) data).getType();
			if (type.equals(SystemNoticeType.ATTENDANCEERROR)) {
				pullToRefresh();
			}
		}
	}
}
