/*
 * Lets the teacher pick classes or single students as receivers in an expandable class/student
 * tree, in a mode read once from the intent. The class list comes from ChooseReceiverBiz, through
 * its callbacks or through EventBus events, or from static lists held by AddNewWorkBiz,
 * QueOverviewActivity or NoticeInfoActivity. Ticks go through ClassStuAdapter, and the confirm
 * button's state is recomputed by the biz after each change. For the new-homework and
 * question-receiver modes, a deep-cloned snapshot is kept so that going back puts the earlier
 * selection back into the shared static list. The confirm button either returns RESULT_OK or
 * starts a forward request whose outcome arrives as an event.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.ClassStuAdapter;
import com.prirator.android.mt.teacher.biz.AddNewWorkBiz;
import com.prirator.android.mt.teacher.biz.ChooseReceiverBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.SelectPeerReceiverEvent;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收人
 * 发布新作业时，点击接收人，可以选择多个班级或者学生
 * 
 */
public class ChooseReceiverActivity extends AbstractBaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ChooseReceiverBiz.RequestCallBack {
	/**
	 * Tag for the touch logging in onTouchEvent.
	 */
	private final String TAG = getClass().getSimpleName();
	
	private ClassStuTreeView mRecevierCstv;
	private TextView mTitleTv, mSureTv;
	private LinearLayout mBackLl;
	private TextView mMsgTv;
	private ClassStuAdapter mClassStuAdapter;
	/**
	 * Mode read in initDatas from CHOOSE_SELECT_TYPE, defaulting to 0; setup, confirm, back and
	 * child clicks all branch on it.
	 */
	private int mFrom;
	/**
	 * Deep clones of the shared class list taken when it is first shown; onBackPressed swaps them
	 * back in so edits made here are dropped.
	 */
	private List<Clazz> tempClazzs = new ArrayList<Clazz>();
	private ChooseReceiverBiz mChooseReceiverBiz = new ChooseReceiverBiz(this);
	/**
	 * Stays true until the user taps reload; after that, failure views are shown with a one second
	 * delay instead of at once.
	 */
	private boolean mIsFirstShowOffline = true;
	/**
	 * Created with the activity and so bound to its looper; used only to post the delayed failure
	 * view.
	 */
	final Handler mHandler = new Handler();
	private LinearLayout layout_message;
	private ImageView mBackIv;
	private TextView mCancleTv;
	/**
	 * Only one of these is read, depending on whether a homework or a notice is being forwarded.
	 */
	private String homeworkId,noticeId;
	private int rspClazzs;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chooese_receiver_layout);
		initView();
		initDatas();
	}

	private void initView() {
		mRecevierCstv = (ClassStuTreeView) findViewById(R.id.receiver_cstv);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mSureTv = (TextView) findViewById(R.id.tv_right);
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mMsgTv = (TextView) findViewById(R.id.msg_clazz_empty_tv);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mCancleTv =  (TextView) findViewById(R.id.cancle_tv);
		mRecevierCstv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The loading view is the default state; modes that already hold their data remove it in
		// initDatas.
		layout_message.removeAllViews();
		layout_message.addView(CustomView.addLoaddingView(this, layout_message));
		// The activity handles child taps for every mode; the peer mode below replaces this
		// listener with its own.
		mRecevierCstv.setOnChildClickListener(this);
	}

	private void initDatas() {
		mBackLl.setOnClickListener(this);
		mFrom = getIntent().getIntExtra(Constants.Extra.CHOOSE_SELECT_TYPE, 0);
		rspClazzs = getIntent().getIntExtra("rspClazzs", -1);
		// 584 with a shared list from an earlier visit shows it at once; otherwise the class list is
		// requested here and loads through processSuccess, the loading view from initView staying up
		// until then.
		if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK || mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE){//添加作业 班级设置
			mSureTv.setText(R.string.sure);
			mTitleTv.setText(getName());
			if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK && AddNewWorkBiz.mClazzs != null && AddNewWorkBiz.mClazzs.size() > 0){
				processSuccess();
			}else{
				mChooseReceiverBiz.getClassStus(this,mFrom);
			}
			
		}else if(mFrom == Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ){
			// Read-only display of the classes passed as a JSON extra; if the extra is missing
			// nothing is set up and the loading view stays.
			mTitleTv.setText(R.string.recevier_string);
			String clazzStr = getIntent().getStringExtra("clazzs");
			if(clazzStr!=null){
				List<Clazz> clazzs = JSONObject.parseArray(clazzStr, Clazz.class);
				//这时候显示接收人
				layout_message.removeAllViews();
				layout_message.setVisibility(View.GONE);
				mSureTv.setVisibility(View.INVISIBLE);
				mClassStuAdapter = new ClassStuAdapter(this, clazzs, mRecevierCstv,mFrom);
				mRecevierCstv.setVisibility(View.VISIBLE);
				mRecevierCstv.setAdapter(mClassStuAdapter);
				mRecevierCstv.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false));
				mRecevierCstv.setGroupIndicator(null);
			}
		}else if(mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK || mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE){//转发作业 / 转发通知
			// Sending starts disabled; processSuccess disables it again and then lets
			// setSureStauts decide from the ticks.
			mChooseReceiverBiz.setSendEnable(mSureTv, false);
			mSureTv.setText(R.string.send_string);
			mCancleTv.setVisibility(View.VISIBLE);
			mBackIv.setVisibility(View.GONE);
			if(mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK)
				homeworkId = getIntent().getStringExtra("homeworkId");
			else if(mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE)
				noticeId = getIntent().getStringExtra("noticeId");
			mTitleTv.setText(getName());
			mSureTv.setOnClickListener(this);
			mChooseReceiverBiz.getClassStus(this,mFrom);
		}else if(mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER){
			mSureTv.setText(R.string.sure);
        	mTitleTv.setText(R.string.notice_select_receiver);
        	mBackIv.setVisibility(View.GONE);
        	mCancleTv.setVisibility(View.VISIBLE);
        	// The biz works directly on QueOverviewActivity's list, so ticks made here show there
        	// too; the snapshot is taken first so back can undo them.
        	mChooseReceiverBiz.mClazzs = QueOverviewActivity.mClazzs;
        	setTempClazzs(QueOverviewActivity.mClazzs);
        	layout_message.removeAllViews();
        	layout_message.setVisibility(View.GONE);
			mSureTv.setOnClickListener(this);
        	mClassStuAdapter = new ClassStuAdapter(this, mChooseReceiverBiz.mClazzs, mRecevierCstv,mFrom);
			mRecevierCstv.setVisibility(View.VISIBLE);
			mRecevierCstv.setAdapter(mClassStuAdapter);
			mRecevierCstv.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false));
			mRecevierCstv.setGroupIndicator(null);
			mChooseReceiverBiz.setSureStauts(mSureTv);
			//回调显示按钮
			mClassStuAdapter.setmDelChooserCallback(new ClassStuAdapter.DelChooserCallback() {
				@Override
				public void changehooser() {
					mChooseReceiverBiz.setSureStauts(mSureTv);
				}
			});
        }else if(mFrom == Constants.ChooseReceiverType.CHOOSE_PEER_TO_SHOW){
			mTitleTv.setText(R.string.notice_select_receiver);
        	mBackIv.setVisibility(View.GONE);
        	mCancleTv.setVisibility(View.VISIBLE);
        	final List<Clazz> clazzs = NoticeInfoActivity.mClazzs;
        	layout_message.removeAllViews();
        	layout_message.setVisibility(View.GONE);
			mSureTv.setVisibility(View.INVISIBLE);
			mClassStuAdapter = new ClassStuAdapter(this, clazzs, mRecevierCstv,mFrom);
			mRecevierCstv.setVisibility(View.VISIBLE);
			mRecevierCstv.setAdapter(mClassStuAdapter);
			mRecevierCstv.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false));
			mRecevierCstv.setGroupIndicator(null);
			// Single-pick mode: one tap marks the child, posts the picked user with both positions
			// over EventBus, and closes the screen, so no confirm button is needed.
			mRecevierCstv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					 mClassStuAdapter.markChildSelected(groupPosition, childPosition);
					 EventBus.getDefault().post(new SelectPeerReceiverEvent((User)clazzs.get(groupPosition).getUsers().get(childPosition), childPosition, groupPosition));
					 finish();
					return false;
				}
				
			});
        }
		
	}
	/**
	 * Appends a deep clone of each non-null class without clearing first, so nulls are dropped;
	 * for example [A, null, B] yields [A', B'].
	 */
	private void setTempClazzs(List<Clazz> clazzs){
		for(Clazz clazz : clazzs){
			if(clazz!=null)
				tempClazzs.add((Clazz)clazz.deepClone());
		}
	}
	
	@Override
	public void onEventMainThread(Event event) {
		super.onEventMainThread(event);
		switch (event) {
			case GET_CLASS_STU_EMPTY:
				processEmpty();
				break;
			case GET_CLASS_STU_FAIL:
				processFailure();
				break;
			case GET_CLASS_STU_SUCCESS:
				processSuccess();
				break;
			case FORWARD_FAIL:
				DialogMessage.showToastFail(this,R.string.work_forward_fail);
				TurnMessageUtil.hideTurnMessage();
				break;
			// A forward succeeded: hide the progress message, report RESULT_OK and close.
			case FORWARD_SUCCESS:
				DialogMessage.showToastOK(this, getString(R.string.work_forward_success));
				TurnMessageUtil.hideTurnMessage();
                setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Set at the end of processSuccess; after that, any later success is ignored, including one
	 * that follows a reload.
	 */
	private boolean hasInit;
	private void processSuccess() {
		if(hasInit == false){
			mChooseReceiverBiz.setSendEnable(mSureTv, false);
			if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK){
				// If the shared list already has classes and the biz has none (a return visit,
				// where initDatas calls here without a request), the biz adopts the shared list
				// and earlier ticks survive; otherwise the freshly loaded list becomes the shared
				// one.
				if(AddNewWorkBiz.mClazzs !=null && AddNewWorkBiz.mClazzs.size()>0 && mChooseReceiverBiz.getClazzs().size() == 0){
					mChooseReceiverBiz.setmClazzs(AddNewWorkBiz.mClazzs);
				}else{
					AddNewWorkBiz.mClazzs = mChooseReceiverBiz.getClazzs();
				}
				// The snapshot is taken after reconciling, so back restores the state as it was on
				// entry.
				setTempClazzs(AddNewWorkBiz.mClazzs);
			}else if(mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER){
				// Same reconciliation for question receivers, but with no snapshot here, since
				// initDatas already took it for this mode.
				if(QueOverviewActivity.mClazzs !=null  && QueOverviewActivity.mClazzs.size() > 0 && mChooseReceiverBiz.getClazzs().size() == 0){
					mChooseReceiverBiz.setmClazzs(QueOverviewActivity.mClazzs);
				}else{
					QueOverviewActivity.mClazzs = mChooseReceiverBiz.getClazzs();
				}
			}
			layout_message.removeAllViews();
			layout_message.setVisibility(View.GONE);
			mSureTv.setOnClickListener(this);
			// The adapter is built on the biz list as reconciled above.
			mClassStuAdapter = new ClassStuAdapter(this, mChooseReceiverBiz.getClazzs(), mRecevierCstv,mFrom);
			mRecevierCstv.setVisibility(View.VISIBLE);
			mRecevierCstv.setAdapter(mClassStuAdapter);
			mRecevierCstv.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false));
			mRecevierCstv.setGroupIndicator(null);
			mChooseReceiverBiz.setSureStauts(mSureTv);
			//回调显示按钮
			mClassStuAdapter.setmDelChooserCallback(new ClassStuAdapter.DelChooserCallback() {
				@Override
				public void changehooser() {
					mChooseReceiverBiz.setSureStauts(mSureTv);
				}
			});
			hasInit = true;
		}
	}

	private void processFailure() {
		// The first failure shows its view at once; after a reload, the view waits one second so
		// the loading view stays on screen at least that long.
		layout_message.setVisibility(View.VISIBLE);
		if(!mIsFirstShowOffline){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					layout_message.removeAllViews();
					// Whether the no-network or the load-failed view is shown is decided by
					// connectivity when the view is displayed, not when the request failed.
					if (! NetworkUtil.isNetworkConnected(ChooseReceiverActivity.this))
						layout_message.addView(CustomView.addWifiOffView(ChooseReceiverActivity.this, layout_message,new OnReloadClickListener()));
					else
						layout_message.addView(CustomView.addLoadDataFailView(ChooseReceiverActivity.this, layout_message,new OnReloadClickListener()));
				}
			},1000);
		}else{
			layout_message.removeAllViews();
			if (! NetworkUtil.isNetworkConnected(ChooseReceiverActivity.this))
				layout_message.addView(CustomView.addWifiOffView(ChooseReceiverActivity.this, layout_message,new OnReloadClickListener()));
			else
				layout_message.addView(CustomView.addLoadDataFailView(ChooseReceiverActivity.this, layout_message,new OnReloadClickListener()));
		}
	}
	class OnReloadClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			mIsFirstShowOffline = false;
			mChooseReceiverBiz.getClassStus(ChooseReceiverActivity.this,mFrom);
			layout_message.removeAllViews();
			layout_message.addView(CustomView.addLoaddingView(ChooseReceiverActivity.this, layout_message));
		}
		
	}

	/**
	 * No classes: shows the empty message with a link to HowAddClazzActivity, which gets the
	 * current mode, and hides the confirm button.
	 */
	private void processEmpty() {
		layout_message.setVisibility(View.VISIBLE);
		layout_message.removeAllViews();
		layout_message.addView(CustomView.addDataNullViewWithListener(ChooseReceiverActivity.this, layout_message, getString(R.string.msg_clazz_empty),getString(R.string.how_to_add), new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, mFrom);
				openActivityForResult(HowAddClazzActivity.class,bundle,Constants.REQUEST_CODE_OPEN_HOW_TO_ADD_CLASS);
			}
		}));
		mSureTv.setVisibility(View.INVISIBLE);
	}

	@Override
	public String getName() {
		return getString(R.string.choose_receiver_string);
	}

	//-------------------------------------测试-------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Logs the action of touches that no view consumed, then passes them on.
		Log.d(TAG, "onTouchEvent:" + event.getAction());
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			// Goes through onBackPressed so the snapshot restore also runs when the on-screen back
			// control is used.
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else if(v.getId() == R.id.tv_right){
			// In the add modes, ticks already live in the shared list, so confirming only needs to
			// report RESULT_OK.
			if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK){//新增作业 
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}else if(mFrom  == Constants.ChooseReceiverType.FORWARD_HOMEWORK || mFrom  == Constants.ChooseReceiverType.FORWARD_NOTICE){
				// Forwarding checks the network first; on success it shows a progress message, and
				// the result arrives as FORWARD_SUCCESS or FORWARD_FAIL.
				if(!NetworkUtil.isNetworkAvailable(this))
					DialogMessage.showToast(this, getResources().getString(R.string.common_net_error));
				else{
					TurnMessageUtil.showTurnMessage(getString(R.string.work_forwarding),this);
					if(mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK)
						mChooseReceiverBiz.requestForwardWorkOperation(homeworkId);
					else if( mFrom  == Constants.ChooseReceiverType.FORWARD_NOTICE)
						mChooseReceiverBiz.requestForwardNoticeOperation(noticeId);
				}
			}else if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE){
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}else if(mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER){
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			
		}else if(R.id.how_to_add_tv ==  v.getId()){
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, mFrom);
			openActivityForResult(HowAddClazzActivity.class,bundle,Constants.REQUEST_CODE_OPEN_HOW_TO_ADD_CLASS);
		}
	}
	@Override
	public void onBackPressed() {
		// 返回时恢复进入前的选择
		if(mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK){
			AddNewWorkBiz.mClazzs = tempClazzs;
		}else if(mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER){
			QueOverviewActivity.mClazzs = tempClazzs;
		}
		super.onBackPressed();
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// Detail mode is read-only, so taps there change nothing.
		if(mFrom != Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ){
			ImageView chooseIv = (ImageView) v.findViewById(R.id.children_iv);
			// Toggles the student and keeps the class's chosen count in step; for example, a class
			// showing 2 chosen goes to 3 when an unticked student is tapped, and back to 2 when
			// that student is tapped again.
			if(!mClassStuAdapter.childIsChoose(groupPosition, childPosition)){
				chooseIv.setImageDrawable(getResources().getDrawable(R.drawable.common_radiobt_selected));
				mClassStuAdapter.setChildStatus(groupPosition, childPosition, 1);
				mClassStuAdapter.getClazzs().get(groupPosition).setChooserNums(mClassStuAdapter.getClazzs().get(groupPosition).getChooserNums()+1);
			}else{
				chooseIv.setImageDrawable(getResources().getDrawable(R.drawable.common_radiobt_unselected));
				mClassStuAdapter.getClazzs().get(groupPosition).setChooserNums(mClassStuAdapter.getClazzs().get(groupPosition).getChooserNums()-1);
				mClassStuAdapter.setChildStatus(groupPosition, childPosition, 0);
			}
			// Confirm is re-evaluated after each toggle, and the list is redrawn so headers show
			// the new counts.
			mChooseReceiverBiz.setSureStauts(mSureTv);
			mClassStuAdapter.notifyDataSetChanged();
		}
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	public void onSuccess() {
		processSuccess();
	}

	@Override
	public void onFailure() {
		processFailure();
	}
	@Override
	public void onEmpty() {
		processEmpty();
	}
    
}
