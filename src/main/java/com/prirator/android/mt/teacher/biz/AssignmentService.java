/*
 * Runs a teacher's homework list screen: it reads a cached timeline for the current user, shows
 * cached homework or sends a first network request, and then handles pull-to-refresh and load-more
 * through the AssignmentBiz callbacks it implements. The string field firstRequestStatus records
 * how the first load ended, and refresh, load-more, login and retry-button handling each branch on
 * it. Fetched pages go to cacheBiz, whose result string says how they relate to the cached data;
 * they are then merged into the in-memory homeworks list and the AssignmentAdapter. Outcomes are
 * posted as Event values on the default EventBus, and layoutMessage and the list swap visibility
 * to show loading, empty, failure or offline states. loadLatestAssignmentTimeLine must run before
 * initAssignments, because it sets userId and the cached timeline.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.InspectWorkReplyActivity;
import com.prirator.android.mt.teacher.adapter.AssignmentAdapter;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.Assignment;
import com.prirator.android.mt.teacher.model.AssignmentBlock;
import com.prirator.android.mt.teacher.model.AssignmentTimeline;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.Homework;
import com.prirator.android.mt.teacher.util.ImgLoaderDisplayTaskManager;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignmentService implements AssignmentBiz.RequestCallBack {

	/**
	 * Returns null until initHomeworkListView has run at least once, and a new adapter object
	 * after each rebuild.
	 */
	public AssignmentAdapter getAssignmentAdapter() {
		return assignmentAdapter;
	}

	private String userId;//当前用户ID
	private Activity activity;
	/**
	 * Kept in step with the adapter rows, but refreshHomeworkListview can replace this reference
	 * with the list from a response.
	 */
	private List<Homework> homeworks = new ArrayList<Homework>();
	private AssignmentBiz networkBiz;
	private AssignmentAdapter assignmentAdapter;
	private AssignmentCacheHelper cacheBiz;
	private ExpandableListView lvAssignment;
	private LinearLayout layoutMessage;
	private boolean isOnLoadingAnimation = false;
	private boolean isOnWifiOffView = false;
	/**
	 * Holds one of "none", "sending", "noEduToken", "noNetwork", "success" or "afterGetCache", set
	 * by the setters below.
	 */
	private String firstRequestStatus = "none";
	private Logger logger;
	
	/**
	 * Registers this object with networkBiz, so every request result returns through the
	 * RequestCallBack methods here.
	 */
	public AssignmentService(Activity activity, ExpandableListView lvAssignment,
			LinearLayout layoutMessage) {
		logger = LoggerFactory.getLogger("AssignmentService");
		this.activity = activity;
		this.lvAssignment = lvAssignment;
		this.layoutMessage = layoutMessage;
		networkBiz = new AssignmentBiz(activity);
		networkBiz.attachInterface(this);
		cacheBiz = new AssignmentCacheHelper();
	}

	private void setFirstRequestSending(){
		firstRequestStatus = "sending";
	}
	
	private void setFirstRequestNoEduToken(){
		firstRequestStatus = "noEduToken";
	}
	
	private void setFirstRequestNoNetwork(){
		firstRequestStatus = "noNetwork";
	}
	
	private void setFirstRequestDataNull(){
		firstRequestStatus = "dataNull";
	}
	
	private void setFirstRequestSuccess(){
		firstRequestStatus = "success";
	}
	
	private void setFirstRequestAfterGetCache(){
		firstRequestStatus = "afterGetCache";
	}
	
	public boolean isLoading() {
		return isOnLoadingAnimation;
	}

	public boolean isOnWifiOff() {
		return isOnWifiOffView;
	}
	
	public ExpandableListView getExpandableListView(){
		return lvAssignment;
	}
	
	/**
	 * Shows the loading view, then installs the cached timeline, whose key is the hash code of the
	 * user id. getUserId must return non-null, or hashCode throws. With no stored string, an empty
	 * AssignmentTimeline is installed, so initAssignments falls back to a network request.
	 */
	public void loadLatestAssignmentTimeLine() {
		onLoadingAnimation();
		userId = cacheBiz.getUserId();
		String timelineString = cacheBiz.getTimeLineString(String
				.valueOf(userId.hashCode()));
		if (timelineString == null) {
			timelineString = "";
			cacheBiz.setTimeline(new AssignmentTimeline());
		} else {
			cacheBiz.setTimeline(JSONObject.parseObject(timelineString,
					AssignmentTimeline.class));
		}
		logger.info("timelineString='"+timelineString+"'");
	}
	
	/**
	 * Sends a first request tagged "none" when the timeline is missing or empty, or when the cache
	 * has no top homework. Otherwise it shows the cached rows at once and marks the status
	 * "afterGetCache", so later refreshes start from the cached head id.
	 */
	public void initAssignments() {
		if (cacheBiz.getTimeline() == null || cacheBiz.getTimeline().getSize() == 0) {
			logger.info("timeline_cache  null");
			setFirstRequestSending();
			networkBiz.firstRequestAssignmentsLatest("none");
		}else {
			List<Homework> homeworksInCache = cacheBiz.queryTopHomeworks();
			if (homeworksInCache.size() == 0) {
				setFirstRequestSending();
				networkBiz.firstRequestAssignmentsLatest("none");
				return;
			}
			setFirstRequestAfterGetCache();
			logger.info("getDiskCacheLatestHomeworks result="+homeworksInCache.toString());
			homeworks.addAll(homeworksInCache);
			initHomeworkListView();
			if(MTApplication.isLoginAutoRefresh && homeworksInCache.size()>0){
				EventBus.getDefault().post(Event.ASSIGNMENT_LIST_GET_CACHE_SUCCESS);
			}
		}
	}
	
	/**
	 * 此方法在删除作业后列表为空 或 刷新时没有最新作业ID时调用
	 */
	private void initDataFromDataNull() {
		onLoadingAnimation();
		setFirstRequestSending();
		networkBiz.firstRequestAssignmentsLatest("dataNull");
	}
	
	private void initDataFromNoNetwork(){
		onLoadingAnimation();
		setFirstRequestSending();
		networkBiz.firstRequestAssignmentsLatest("noNetwork");
	}
	
	@Override
	public void onFirstRequestSuccess(String value,String lastStatus) {
		if(lastStatus.equals("noNetwork") || lastStatus.equals("dataNull")){
			EventBus.getDefault().post(Event.ASSIGNMENT_FORCE_RELEASE_REFRESHLOCK);
		}
		
		setFirstRequestSuccess();
		Log.d("value", value);
		Assignment assignment = JSONObject.parseObject(value, Assignment.class);
		if (assignment.getHomeworks() != null && assignment.getHomeworks().size() > 0) {
			homeworks.addAll(assignment.getHomeworks());
			String result = cacheBiz.filterHeadRepeatCacheData(homeworks, userId,assignment.isFinish());
			logger.info("没缓存，第一次请求成功之后"+" "+"result="+result);
			initHomeworkListView();
		} else {
			onDataNullView();
			if(lastStatus.equals("dataNull"))
				EventBus.getDefault().post(Event.ASSIGNMENT_LIST_REFRESH_SUCCESS);
		}
	}
	
	@Override
	public void onFirstRequestEduTokenException() {
		setFirstRequestNoEduToken();
		onDataLoadFailView();
	}

	@Override
	public void onFirstRequestNoNetwork(String lastStatus) {
		if(lastStatus.equals("noNetwork") || lastStatus.equals("dataNull")){
			EventBus.getDefault().post(Event.ASSIGNMENT_FORCE_RELEASE_REFRESHLOCK);
		}
		setFirstRequestNoNetwork();
		onWifiOffView();
	}

	/**
	 * Any status other than "afterGetCache", "success" or "noNetwork" (for example "sending" or
	 * "noEduToken") just reports refresh failure. A missing or empty head id restarts the first
	 * request tagged "dataNull".
	 */
	public void onActionRefresh() {
		//已有列表数据时，从最新作业ID开始请求更新；否则按首次请求的状态处理
		if (firstRequestStatus.equals("afterGetCache")
				|| firstRequestStatus.equals("success")) {
			String lastHomeworkRequestTime = cacheBiz.getHeadId();
			if (lastHomeworkRequestTime != null && !"".equals(lastHomeworkRequestTime)) {
				networkBiz.requestAssignmentsNetworkData(cacheBiz.getHeadId(),"","refresh");
			}else {
				initDataFromDataNull();
			}
		}else if (firstRequestStatus.equals("noNetwork")) {
			initDataFromNoNetwork();
		}else {
			EventBus.getDefault().post(Event.ASSIGNMENT_LIST_REFRESH_FAIL);
		}
	}

	public void onActionLoadMore() {
		// Load-more runs only once a list exists; in other states it reports failure at once.
		Log.d("LoadMore", "firstRequestStatus='"+firstRequestStatus+"'");
		if (firstRequestStatus.equals("afterGetCache")
				|| firstRequestStatus.equals("success")) {
			//判断备份页数据是否存在，有则直接装配备份页数据到list中，无则发请求到后台请求剩余数据
			Log.d("LoadMore", "cacheBiz.getSurplusDataSize()='"+cacheBiz.getSurplusDataSize()+"'");
			if(cacheBiz.getSurplusDataSize()>0){
				int homeworkSize = 0;
				// With maximum M=10, a surplus of 25 takes 10 and leaves 15; a surplus of 15 takes
				// all 15; a surplus of 7 takes all 7. So a partial take always leaves at least M
				// rows for the next page, and the middle and last branches behave the same.
				if(cacheBiz.getSurplusDataSize()>=APPConfiguration.getAssignmentLoadMoreMaximum()*2){
					homeworkSize = APPConfiguration.getAssignmentLoadMoreMaximum();
				}else if(   (cacheBiz.getSurplusDataSize()>APPConfiguration.getAssignmentLoadMoreMaximum()) 
						&&  (cacheBiz.getSurplusDataSize()<APPConfiguration.getAssignmentLoadMoreMaximum()*2)){
					homeworkSize = cacheBiz.getSurplusDataSize();
				}else {
					homeworkSize = cacheBiz.getSurplusDataSize();
				}
				List<Homework> data = cacheBiz.getHomeworkOnCache(homeworkSize);
				homeworks.addAll(data);
				assignmentAdapter.insertDataInEnd(data);
				expandAllGroupView();
			}else{
				// With one timeline block, the request asks for items up to endId. With more
				// blocks, it is bounded by the second block's head id and endId, and the tag tells
				// the callback which case it was.
				if(!cacheBiz.isThereMoreThanOneBlock()){
					networkBiz.requestAssignmentsNetworkData("",cacheBiz.getEndId(),"loadMore_toId");
				}else {
					networkBiz.requestAssignmentsNetworkData(((AssignmentBlock) cacheBiz.getTimeline().getBlocks().get(1)).getHeadId(),cacheBiz.getEndId(),"loadMore_fromId_toId");
				}
			}
		}else {
			EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
		}
	}
	
	/**登录成功后刷新数据*/
	public void requestLatestNetworkDataWhenLoginSuccess(){
		// Only "noEduToken" (resend the first request) and "afterGetCache" (refresh from the
		// cached head id) send anything; every other status is only logged.
		if(firstRequestStatus.equals("none")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"读取缓存"+" "+"之前");
		}else if(firstRequestStatus.equals("success")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"首次请求成功"+" "+"之后");
		}else if(firstRequestStatus.equals("sending")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"无缓存/发送首次请求"+" "+"之前");
		}else if(firstRequestStatus.equals("noEduToken")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"无缓存/发送首次请求"+" "+"被拒绝之后");
			networkBiz.firstRequestAssignmentsLatest("none");
		}else if(firstRequestStatus.equals("noNetwork")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"首次刷新无网络"+" "+"之后");
		}else if(firstRequestStatus.equals("afterGetCache")){
			logger.info("自动登录成功"+" "+"发生在"+" "+"缓存加载成功"+" "+"之后");
			networkBiz.requestAssignmentsNetworkData(cacheBiz.getHeadId(),"","refresh");
		}
	}

	/**上拉加载更多，下拉刷新请求回来的数据 */
	@Override
	public void onRequestSuccess(String value, String tag) {
		// Dispatches on the tag given when the request was sent. For an empty page, "refresh"
		// means nothing newer, and "loadMore_toId" means no more history if the server marks it
		// finished and failure otherwise. "loadMore_fromId_toId" is always failure.
		logger.info("onRequestSuccess tag='" + tag + ", value='" + value + "'");
		Assignment assignment = JSONObject.parseObject(value, Assignment.class);
		if (assignment.getHomeworks() != null
				&& assignment.getHomeworks().size() > 0) {
			if (tag.equals("refresh")) {
				onRefreshTransaction(assignment.isFinish(),assignment.getHomeworks());
			} else if (tag.equals("loadMore_toId")||tag.equals("loadMore_fromId_toId")) {
				onLoadMoreTransaction(assignment.isFinish(), assignment.getHomeworks(),tag);
			}
		} else {
			if (tag.equals("refresh")) {
				EventBus.getDefault().post(Event.ASSIGNMENT_NO_MORE_UP_TO_DATE_DATA);
			} else if (tag.equals("loadMore_toId")) {
				if (assignment.isFinish())
					EventBus.getDefault().post(Event.ASSIGNMENT_NO_MORE_HISTORY);
				else
					EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
			} else if (tag.equals("loadMore_fromId_toId")) {
				EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
			}
		}
	}
	
	@Override
	public void onRequestNoNetwork(String tag) {
		if("refresh".equals(tag)){
			EventBus.getDefault().post(Event.ASSIGNMENT_LIST_REFRESH_FAIL);
		}else if("loadMore_toId".equals(tag)){
			EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
		}else if("loadMore_fromId_toId".equals(tag)){
			EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
		}else if("dataNull".equals(tag)){
			onFirstRequestNoNetwork("dataNull");
			EventBus.getDefault().post(Event.ASSIGNMENT_LIST_REFRESH_FAIL);
		}
	}

	/**
	 * cacheBiz returns one of "equal", "connect", "intersect" or "apart", which
	 * refreshHomeworkListview turns into a list change.
	 */
	private void onRefreshTransaction(boolean isFinish,List<Homework> homeworks) {
		String result = cacheBiz.filterHeadRepeatCacheData(homeworks, userId, isFinish);
		logger.info("onRefreshTransaction isFinish ='" + isFinish + "', result='" +
				result + "'");
		refreshHomeworkListview(result,homeworks);
	}

	/**
	 * The tag is passed to cacheBiz as well, since the two load-more kinds accept different result
	 * strings.
	 */
	private void onLoadMoreTransaction(boolean isFinish, List<Homework> homeworks,String tag) {
		String result = cacheBiz.filterEndRepeatCacheData(homeworks, userId, isFinish, tag);
		logger.info("onLoadMoreTransaction isFinish ='" + isFinish + "', result='"
				+ result + "'");
		loadMoreHomeworkListview(result,homeworks,tag);
	}
	
	public void onDeleteListViewData(String homeworkId,int groupPosition,int childPositon){
		// The adapter removes the row first. The disk cache and in-memory list are updated only
		// when it returns the removed homework, and an empty adapter triggers a fresh first
		// request as "dataNull".
		Homework homework = assignmentAdapter.deleteListViewData(homeworkId, groupPosition, childPositon);
		if(homework != null){
			boolean success = cacheBiz.deleteHomeworkInDiskCache(userId,homeworkId);
			logger.info("delete Homework(homeworkId='"+homeworkId+"') in DiskCache success='"+success+"'");
		}
		if(homework != null)
			this.homeworks.remove(homework);
		if(assignmentAdapter.getGroupCount() == 0)
			initDataFromDataNull();
	}

	/** 用当前作业数据重建列表适配器并展开全部分组 */
	private void initHomeworkListView() {
		// A new adapter is built each call, so the previous adapter and its insertions are
		// discarded.
		assignmentAdapter = new AssignmentAdapter(activity, homeworks,
				new ImgLoaderDisplayTaskManager(lvAssignment));
		lvAssignment.setAdapter(assignmentAdapter);
	
		// Returning true consumes group clicks, which stops the list from collapsing or expanding
		// a group on tap.
		lvAssignment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		// Opens the reply screen for the tapped homework with request code 278, passing its id and
		// both positions in the extras.
		lvAssignment.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.d("assignment", "childSelect  groupPosition='"+ groupPosition +"', childPosition='"+ childPosition+"'");
				Intent it = new Intent();
				it.setClass(activity, InspectWorkReplyActivity.class);
				Homework homework = (Homework)assignmentAdapter.getChild(groupPosition, childPosition);
				Bundle bundle = new Bundle();
				bundle.putString("homeworkId", homework.getHomeworkId());
				bundle.putInt("groupPosition", groupPosition);
				bundle.putInt("childPosition", childPosition);
				it.putExtras(bundle);
				activity.startActivityForResult(it, 278);
				return true;
			}
		});
		
		// expandAllGroupView throws if the new adapter has no groups, so callers only reach here
		// with non-empty homework lists.
		expandAllGroupView();
		// Hides the message panel and shows the list, ending the loading view started earlier.
		onRequestFinish();
	}

	private void refreshHomeworkListview(String result,List<Homework> homeworks) {
		// Any result other than "equal", "connect", "intersect" or "apart" leaves the list
		// unchanged but still reports refresh success.
		if (result.equals("equal")) {
			EventBus.getDefault().post(Event.ASSIGNMENT_NO_MORE_UP_TO_DATE_DATA);
		} else {
			//还原老师刷新后时间轴列表"按时间增长轨迹"
			if (result.equals("connect")) {
				// For "connect", the new items are prepended to both the list and the adapter,
				// keeping newest items first without a rebuild.
				this.homeworks.addAll(0, homeworks);
				assignmentAdapter.insertDataInHead(homeworks);
				expandAllGroupView();
			} else if (result.equals("intersect")||result.equals("apart")) {
				// The response list itself becomes the backing list, so later appends modify that
				// same object.
				this.homeworks = homeworks;
				initHomeworkListView();
			}
			EventBus.getDefault().post(Event.ASSIGNMENT_LIST_REFRESH_SUCCESS);
		}
	}
	
	private void loadMoreHomeworkListview(String result,
			List<Homework> homeworks,String tag) {
		if(homeworks.size() == 0){
			EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED);
		}
		// insertData is the same object as the homeworks parameter, so adding cached items to it
		// also grows that list, and the adapter gets response items followed by cached items.
		List<Homework> insertData = homeworks;
		if(tag.equals("loadMore_toId")){
			// For "loadMore_toId", any result other than "connect" changes nothing and posts no
			// event.
			if (result.equals("connect")) {
				this.homeworks.addAll(homeworks);
				assignmentAdapter.insertDataInEnd(insertData);
				expandAllGroupView();
				EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_SUCCESS);
			}
		}else if(tag.equals("loadMore_fromId_toId")){
			if (result.equals("apart")) {
				this.homeworks.addAll(homeworks);
				assignmentAdapter.insertDataInEnd(homeworks);
				expandAllGroupView();
				EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_SUCCESS);
			}else if(result.equals("connect")){
				
				/*
				 * 如果所有缓存数据加上新拉取的数据之和不大于默认加载数据的规定值则在原有基础上继续add 否则截取规定值的数据量
				 */
				int index = -this.homeworks.size() + cacheBiz.getIndexSize();
				
				// index is the cached index size minus rows shown. With index size 30, 20 shown
				// and M=10, index is 10 and all remaining cached rows follow the response. With
				// index 40 and a 4-item response, only 10-4=6 cached rows are added.
				if (index <= APPConfiguration.getAssignmentLoadMoreMaximum()) {
					// 自我刷新
					this.homeworks.addAll(homeworks);
					List<Homework> data = cacheBiz.getHomeworkOnCache(cacheBiz.getSurplusDataSize());
					if(data.size() > 0){
						this.homeworks.addAll(data);
						insertData.addAll(data);
					}

					// 插入显示
					assignmentAdapter.insertDataInEnd(insertData);
					expandAllGroupView();
					EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_SUCCESS);
				} else {
					// 自我刷新
					this.homeworks.addAll(homeworks);
					int more  = APPConfiguration.getAssignmentLoadMoreMaximum() - homeworks.size();
					List<Homework> data = cacheBiz.getHomeworkOnCache(more);
					if(data.size() > 0){
						this.homeworks.addAll(data);
						insertData.addAll(data);
					}

					// 插入显示
					assignmentAdapter.insertDataInEnd(insertData);
					expandAllGroupView();
					EventBus.getDefault().post(Event.ASSIGNMENT_LOAD_MORE_INTERNET_DATA_SUCCESS);
				}
			}
		}
	};

	/**
	 * INVISIBLE keeps the list's layout space while the loading view shows, and the flag is what
	 * isLoading reports.
	 */
	private void onLoadingAnimation() {
		layoutMessage.removeAllViews();
		layoutMessage.addView(CustomView.addLoaddingView(activity,
				layoutMessage));
		layoutMessage.setVisibility(View.VISIBLE);
		lvAssignment.setVisibility(View.INVISIBLE);
		isOnLoadingAnimation = true;
	}

	/**
	 * Uses GONE, unlike the other states, so the empty-state view takes the list's space.
	 */
	private void onDataNullView(){
		isOnLoadingAnimation = false;
		isOnWifiOffView = false;
		lvAssignment.setVisibility(View.GONE);
		layoutMessage.removeAllViews();
		layoutMessage.addView(CustomView.addPullableListDataNullView(activity,
				layoutMessage, activity.getString(R.string.assignment_null),
				R.string.no_more_assignment, true));
	}
	
	/**
	 * The retry button checks connectivity first. After a token rejection it resends the first
	 * request; otherwise it uses onActionRefresh, which reports failure for states that have no
	 * list yet.
	 */
	public void onDataLoadFailView() {
		isOnLoadingAnimation = false;
		lvAssignment.setVisibility(View.INVISIBLE);
		layoutMessage.removeAllViews();
		layoutMessage.addView(CustomView.addLoadDataFailView(activity,
				layoutMessage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (NetworkUtil.isNetworkAvailable(activity)) {
							onLoadingAnimation();
							if (firstRequestStatus.equals("noEduToken")) {
								setFirstRequestSending();
								networkBiz.firstRequestAssignmentsLatest("none");
							} else {
								onActionRefresh();
							}
						} else {
							onWifiOffView();
						}
					}
				}));
	}

	/**
	 * The retry button redraws this view while still offline. Once online, it shows loading and
	 * calls onActionRefresh, which resends the first request when the status is "noNetwork".
	 */
	private void onWifiOffView() {
		isOnLoadingAnimation = false;
		isOnWifiOffView = true;
		lvAssignment.setVisibility(View.INVISIBLE);
		layoutMessage.removeAllViews();
		layoutMessage.addView(CustomView.addWifiOffView(activity,
				layoutMessage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtil.isNetworkAvailable(activity)) {
							onLoadingAnimation();
							onActionRefresh();
						} else {
							onWifiOffView();
						}
					}
				}));
	}

	/**
	 * Clears both state flags, so isLoading and isOnWifiOff return false once the list is visible.
	 */
	private void onRequestFinish() {
		isOnLoadingAnimation = false;
		isOnWifiOffView = false;
		layoutMessage.removeAllViews();
		layoutMessage.setVisibility(View.GONE);
		lvAssignment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fails fast with a RuntimeException on a null or empty adapter or a null list, instead of
	 * silently expanding nothing.
	 */
	private void expandAllGroupView(){
		if(assignmentAdapter == null || assignmentAdapter.getGroupCount() == 0){
			throw new RuntimeException("assignmentAdapter == null");
		}
		if(lvAssignment == null){
			throw new RuntimeException("lvAssignment == null");
		}
		for (int i = 0; i < assignmentAdapter.getGroupCount(); i++) {
			lvAssignment.expandGroup(i);
		}
	}

	/**
	 * Joins each class as grade name, class name and "(N人)", skipping null names and separating
	 * entries with ";". A null or empty list gives "". Example: G1/A with 30 and null/B with 25
	 * gives "G1A(30人);B(25人)".
	 */
	public static String initClazzsString(List<Clazz> clazzs) {
		StringBuilder builder = new StringBuilder("");
		if (clazzs != null && clazzs.size() > 0){
			for (int i = 0; i < clazzs.size(); i++) {
				Clazz temp = clazzs.get(i);
				if (temp.getGradeName() != null) {
					builder.append(temp.getGradeName());
				}
				if (temp.getClassName() != null) {
					builder.append(temp.getClassName());
				}
				builder.append("(");
				builder.append(temp.getTotal());
				builder.append("人)");
				if (i + 1 < clazzs.size()) {
					builder.append(";");
				}
			}
		}
		return builder.toString();
	}
}
