/*
 * Shows a notice's detail screen: it reads the notice fields from the launching intent, builds the
 * header, and embeds a web view for the HTML body with an audio service bound to it. Rendering and
 * reloading are handed to NoticeInfoBiz. Results arrive as event-bus events: completion fills the
 * header and questionnaire area, failure shows a retry view held back to at most once per second,
 * and retraction closes the screen. For notices of type 9, a per-person mode steps through
 * receivers that have peer records, marks the picked user in the shared static mClazzs list, and
 * pushes that user's fields into the page through JavaScript calls. A forward button and the
 * receiver views open ChooseRecActivity and handle its results.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.BaseAudioService;
import com.prirator.android.mt.teacher.biz.NoticeInfoBiz;
import com.prirator.android.mt.teacher.biz.WebAudioService;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.SelectPeerReceiverEvent;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.NoticePeer;
import com.prirator.android.mt.teacher.model.NoticeReceivers;
import com.prirator.android.mt.teacher.model.NoticeType;
import com.prirator.android.mt.teacher.model.PeerNoticeToPerson;
import com.prirator.android.mt.teacher.model.SignUpGroup;
import com.prirator.android.mt.teacher.model.SignUpUser;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.ellipsize.EllipsizeGlobalLayoutListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also listens for taps on spans in ellipsized receiver text; onClickSpan opens the read-only
 * receiver list.
 */
public class NoticeInfoActivity extends AbstractBaseSimpleActivity implements EllipsizeGlobalLayoutListener.OnClickSpanListener{
   
	private LinearLayout containerQuiz;
	private LinearLayout containerTime;
	private LinearLayout containerSendTime;
	private LinearLayout containerDeadline;
	private LinearLayout containerLoadStatus;
	private LinearLayout containerWebview;
	private TextView tvCheckReceiver;
	private TextView viewDeadline;
	private TextView viewNoticeTitle;
	private TextView viewTime;
	private TextView viewSendTime;
	private TextView viewReceivers;
	private TextView tvName;
	private RelativeLayout checkByPerson;
	private EmbeddedWebView viewNoticeContent;
	private String strClazz;
	
	private NoticeInfoBiz mBiz;
	private List<String> fileIds;
	private String noticeTitle;
	private long sendTime;
	private String noticeHtml;
	private boolean stopPlayer = false;
	private String mediaFileId;
	private String mainId;
	private boolean receiver;
	private Integer source;
	private WebAudioService mAudioService;
	/**
	 * Index into peerToPersons of the receiver shown in per-person mode; the iv_last and iv_next
	 * handlers keep it within the list's bounds.
	 */
	private int pickPosition=0;
	/**
	 * 通知类型
	 */
	private Integer noticeType;
	/**
	 * 是否是报名通知
	 */
	private boolean isSignUp;
	
	/**
	 * Receivers passed in by the launcher; sign-up notices use its group users and others use its
	 * per-class users.
	 */
	private NoticeReceivers receivers;
	
	//辅导详情，给webview中添加事件
	private List<PeerNoticeToPerson> peerToPersons;
	//辅导详情，给webview中添加事件
	private List<NoticePeer> peerTags;
	
	/**
	 * Flat list of the users from every class in receivers, in class order, built in getExtraData.
	 */
	private List<User> users;
	//按班级分组的接收人
	public static List<Clazz> mClazzs;
	/**
	 * False until the first tv_remind_all click enters per-person mode; after that, the same click
	 * opens the chooser instead.
	 */
	private boolean showPeerDetail = false;
	/**
	 * 记录上次请求的时间， 限制频繁操作
	 */
	private long mLastRequest;
	
	@Override
	public int getContentView() {
		return R.layout.activity_noticeinfo;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
	    // Must run first: findHeaderView reads noticeType, which getExtraData sets.
	    getExtraData();
		containerLoadStatus = (LinearLayout) findViewById(R.id.container_loading_status);
		
		findHeaderView();
		// The web view is created before findAudioView because the audio service is built around
		// it.
		createWebView();
		findAudioView();
		
		containerQuiz = (LinearLayout) findViewById(R.id.container_quiz);
	}

	@SuppressWarnings("unchecked")
    private void getExtraData() {
	    Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noticeTitle = bundle.getString("noticeTitle");
            receivers = (NoticeReceivers) bundle.getSerializable("receivers");
            sendTime = bundle.getLong("sendTime");
            // Bundle.getInt returns 0 when the key is absent, so the boxed noticeType is never
            // null here.
            noticeType = bundle.getInt("noticeType");
            noticeHtml = bundle.getString("noticeHtml");
            isSignUp = bundle.getBoolean("isSignUp");
            mediaFileId = bundle.getString("mediaFileId");
            fileIds = (ArrayList<String>) bundle.getSerializable("fileIds");
            peerTags = (ArrayList<NoticePeer>) bundle.getSerializable("noticePeerTags");
            
            receiver = bundle.getBoolean("receiver");
            // Receivers open the record by its receipt id and senders by the notice id; both
            // retries and deletion use this value.
            mainId = receiver ? bundle.getString("recId"): bundle.getString("noticeId");
    		source = bundle.getInt("source");
    		
    		users = new ArrayList<User>();
    		for (Clazz clazz : receivers.getUsers()) {
                if (clazz.getUsers() != null && clazz.getUsers().size() > 0) {
                    for (User user : clazz.getUsers()) {
                        users.add(user);
                    }
                }
            }
    		
    		peerToPersons = new ArrayList<PeerNoticeToPerson>();
    		// Pairs each receiver with a peer record by userId, taking only the first matching tag
    		// per user and leaving out users without one, so peerToPersons keeps receiver order.
    		// Example: users A, B, C with tags for C and A give [A, C].
    		if(peerTags != null && peerTags.size() >0){
    			PeerNoticeToPerson peerToPerson;
    			// Sign-up notices hold their receivers in groups rather than classes, so the group
    			// users are walked instead of the flat list.
    			if(isSignUp){
    				for (SignUpGroup signUpGroup : receivers.getGroupUsers()) {
    					for(SignUpUser user:signUpGroup.getUsers()){
    						for(NoticePeer peerTag : peerTags){
    	    					if(user.getUserId().equals(peerTag.getUserId())){
    	    						peerToPerson = new PeerNoticeToPerson();
    	    						peerToPerson.setUserId(user.getUserId());
    	    						peerToPerson.setUserName(user.getUserRealName());
    	    						peerToPerson.setPeerList(peerTag.getNoticeRecordPeerList());
    	    						peerToPersons.add(peerToPerson);
    	    						break;
    	    					}
    	    				}
    					}
    					
    				}
    			}else{
    				for(User user:users){
    					for(NoticePeer peerTag : peerTags){
    						if(user.getUserId().equals(peerTag.getUserId())){
    							peerToPerson = new PeerNoticeToPerson();
    							peerToPerson.setUserId(user.getUserId());
    							peerToPerson.setUserName(user.getUserRealName());
    							peerToPerson.setPeerList(peerTag.getNoticeRecordPeerList());
    							peerToPersons.add(peerToPerson);
    							break;
    						}
    					}
    				}
    			}
    		}
    		//转换数据结构
    		initMClazzs(receivers);
        }
	}

	/**
	 * 初始化通知头部布局，包括通知标题，班级，提醒时间，收回时间，及问卷开放截止时间
	 */
	private void findHeaderView() {
		viewNoticeTitle = (TextView) findViewById(R.id.view_notice_title);
		viewReceivers = (TextView) findViewById(R.id.tv_notice_receivers);
		containerTime = (LinearLayout) findViewById(R.id.container_time);
		containerSendTime = (LinearLayout) findViewById(R.id.container_sending_time);
		containerDeadline = (LinearLayout) findViewById(R.id.container_notice_deadline);
		viewTime = (TextView) findViewById(R.id.tv_notice_time);
		viewSendTime = (TextView) findViewById(R.id.tv_notice_sending_time);
		viewDeadline = (TextView) findViewById(R.id.tv_notice_deadline);
		
		checkByPerson = (RelativeLayout)findViewById(R.id.rl_check_by_person);
		tvName = (TextView)findViewById(R.id.tv_remind_all);
		
		// Per-person checking is offered only when noticeType is 9.
		if(noticeType == 9){
			checkByPerson.setVisibility(View.VISIBLE);
		}else{
			checkByPerson.setVisibility(View.GONE);
		}
		
		checkByPerson.setOnClickListener(this);
		tvName.setOnClickListener(this);
	}
	/**
	 * 创建webview
	 */
	private void createWebView() {
		containerWebview = (LinearLayout) findViewById(R.id.container_web_view);
		// Created in code and added to the container so that releaseWebView can detach and destroy
		// it in onDestroy.
		viewNoticeContent = new EmbeddedWebView(this);
		containerWebview.addView(viewNoticeContent);
		viewNoticeContent.init();
	}
	/**
	 * 初始化声音播放服务
	 */
	private void findAudioView() {
		mAudioService = new WebAudioService(viewNoticeContent);
		mAudioService.setStatusChangedListener(new BaseAudioService.OnStatusChangedListener() {
			@Override
			public void onStatusChanged(final Integer status, String statusStr) {
				// runOnUiThread makes processCallback run on the main thread, whatever thread
				// reports the status change.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAudioService.processCallback();
					}
				});
			}
		});
		
	}

	@Override
	public void initData() {
		
		// mRightTv belongs to the base activity's title bar; its click arrives in rightMenuClick.
		mRightTv.setText(getString(R.string.forward_string));
		setRightBtnVisibility();
		
		// Only shows a toast; loading still goes ahead.
		if (!NetworkUtil.isNetworkConnected(this)) {
		    DialogMessage.showToast(this, R.string.common_net_error);
        }
		
		mBiz = new NoticeInfoBiz();
		mBiz.setNormalHeader(containerTime, containerSendTime, containerDeadline,
				viewNoticeTitle, viewReceivers, viewSendTime,
				noticeTitle, isSignUp, receivers, sendTime, this);
		// The Runnable clears and hides the loading view once the web content is in place.
		mBiz.loadWebContent(noticeHtml, mediaFileId, fileIds,
				viewNoticeContent, mAudioService, new Runnable() {
					@Override
					public void run() {
						containerLoadStatus.removeAllViews();
						containerLoadStatus.setVisibility(View.GONE);
					}
				}, noticeType);
		
		if(noticeType == 9){
			checkByPerson.setVisibility(View.VISIBLE);
		}else{
			checkByPerson.setVisibility(View.GONE);
		}
	}
	
	private void setRightBtnVisibility(){
		// Forwarding is offered only for normal, non-sign-up notices and only when the user may
		// send notices.
		if(noticeType.equals(NoticeType.NORMAL.code()) && !isSignUp
			&& FTPermissionUtil.getInstance().authSendNotice()){
		
			mRightTv.setVisibility(View.VISIBLE);
			
		}else{
			// INVISIBLE rather than GONE, so the title bar layout keeps its space.
			mRightTv.setVisibility(View.INVISIBLE);
		}
	}
	
	
	@Override
	public void onEventMainThread(Event event) {
		switch (event) {
		// Questionnaires get the header variant that fills the deadline view; the other types get
		// the normal one. Both cache the class text in strClazz.
		case NOTICE_INFO_COMPLETE:
			if (noticeType.equals(NoticeType.QUESTIONNAIRE.code())) {
				mBiz.setQuizHeader(viewNoticeTitle,
						containerDeadline, viewDeadline, viewReceivers, viewSendTime);
				strClazz = mBiz.getStrClazz();
			} else {
				mBiz.setNormalHeader(viewNoticeTitle,
						containerDeadline,viewReceivers, viewSendTime);
				strClazz = mBiz.getStrClazz();
			}
			mBiz.setupQuestionnaire(this, containerQuiz, receiver);
			break;
		case NOTICE_INFO_FAIL:
			long now = System.currentTimeMillis();
			// Defers a failure that arrives within a second of a retry click. Example: a click at
			// t=1000 and a failure at t=1400 give 400, so the event is reposted about 1000 ms
			// later; at t=2400 the gap is 1400 and the failure view shows. A zero or negative gap
			// is not deferred.
			if(now - mLastRequest < 1000L && (now - mLastRequest) > 0){
				// 1s之后再发送事件
				TimerTask clock = new TimerTask() {
					@Override
					public void run() {
						EventBus.getDefault().post(Event.NOTICE_INFO_FAIL);
					}
				};
				// The Timer thread posts back onto the bus, which delivers the event to
				// onEventMainThread again on the main thread.
				Timer timer = new Timer();
				timer.schedule(clock, 1000L);
				break;
			}
			
			containerLoadStatus.removeAllViews();
			containerLoadStatus.setVisibility(View.VISIBLE);
			// A connected device gets the generic failure view and an offline one gets the
			// wifi-off view; both retry the same way.
			if(NetworkUtil.isNetworkConnected(this)){
				containerLoadStatus.addView(CustomView.addLoadDataFailView(NoticeInfoActivity.this,
                        containerLoadStatus,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                    			// Stamping the retry time lets a failure that arrives within a
                    			// second of this click be deferred above.
                    			mLastRequest = System.currentTimeMillis();
                                // 点击了重新加载
                                containerLoadStatus.removeAllViews();
                                containerLoadStatus.setVisibility(View.VISIBLE);
                                containerLoadStatus.addView(CustomView
                                        .addLoaddingView(
                                        		NoticeInfoActivity.this,
                                                containerLoadStatus));
                                mBiz.requestGetNoticeInfo(mainId,source);
                            }
                        }));
			}else {
				containerLoadStatus.addView(CustomView
                        .addWifiOffView(NoticeInfoActivity.this,
                                containerLoadStatus,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                            			mLastRequest = System.currentTimeMillis();
                                        // 点击了重新加载
                                        containerLoadStatus.removeAllViews();
                                        containerLoadStatus
                                                .setVisibility(View.VISIBLE);
                                        containerLoadStatus
                                                .addView(CustomView
                                                        .addLoaddingView(
                                                        		NoticeInfoActivity.this,
                                                                containerLoadStatus));
                                        mBiz.requestGetNoticeInfo(mainId,source);
                                    }
                                }));
			}
			break;
		case NOTICE_INFO_DELETE:
			AlertUtil.alertOk(NoticeInfoActivity.this,
					getString(R.string.notice_retracted),
					new AlertUtil.AlertCallback() {
						@Override
						public void onOKClicked() {
							// Closes the screen, then removes the cached notice identified by
							// mainId.
							NoticeInfoActivity.this.back();
							NoticeDataManager.getInstance().deleteIfExist("", mainId, false);
						}

						@Override
						public void onCancelClicked() {
						}
					});
			break;
		// Permission changes can flip the forward button while the screen is open.
		case CHANGE_FT_PERMISSION:
		    setRightBtnVisibility();
		    break;
		default:
			break;
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes volume and other key presses to the audio service with the current media id
		// before the default handling.
		mAudioService.monitorVolumeChange(this, keyCode, event, mBiz.getMediaFileId());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(int id) {
		switch (id) {
			//查看名下接收人
			case R.id.tv_remind_all:

				// The first click enters per-person mode; later clicks open a single-choice
				// chooser over all receivers.
				if(showPeerDetail){
					Intent it = new Intent();
					it.setClass(NoticeInfoActivity.this, ChooseRecActivity.class);
					// School-level teachers get type 1 unless the notice is a sign-up notice.
					if(FTPermissionUtil.getInstance().authSchoolNoticePermission() && !isSignUp){
                        it.putExtra("teacher_type", 1);
                    } else {
                        it.putExtra("teacher_type", 0);
                    }
					it.putExtra("rec_choose_type",true);
					it.putExtra("use_type",5);
					if(isSignUp){
						it.putExtra("rec_group_entity", (ArrayList)ChooseRecDataUtil.conRecGroupBySignUpGroup(receivers.getGroupUsers()));
					}else{
						it.putExtra("rec_group_entity", (ArrayList)ChooseRecDataUtil.conRecGroupByClazz(receivers.getUsers()));
					}
					it.putExtra("rec_service_type",1);
					// onActivityResult handles request code 4 by pushing the chosen person's
					// fields into the page.
					startActivityForResult(it, 4);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else if(!peerToPersons.isEmpty()){
					mTitleTv.setText(getString(R.string.notice_check_by_person));
					// Sets chooser to 1 on the user at pickPosition and 0 on all others, so the
					// shared list marks exactly the shown person.
					for(Clazz clazz : mClazzs){
						for(User user : clazz.getUsers()){
							if(user.getUserId().equals(peerToPersons.get(pickPosition).getUserId())){
								user.setChooser(1);
							}else{
								user.setChooser(0);
							}
						}
					}
					// A javascript: URL runs the page's own replaceImgTag function before the
					// receiver's details are applied.
					viewNoticeContent.loadUrl("javascript:replaceImgTag()");
					mBiz.replyReceiver(viewReceivers,containerSendTime,viewNoticeContent,peerToPersons.get(pickPosition));
					tvName.setText(peerToPersons.get(pickPosition).getUserName());
					showPeerDetail = true;
				}
				break;
			case R.id.iv_last:
				// Stays on the first receiver when there is no earlier one.
				if(pickPosition <= 0){
					break;
				}
				pickPosition -- ;
				// Re-marks the chooser flags for the new index, then redraws the receiver, send
				// time and page for that person.
				for(Clazz clazz : mClazzs){
					for(User user : clazz.getUsers()){
						if(user.getUserId().equals(peerToPersons.get(pickPosition).getUserId())){
							user.setChooser(1);
						}else{
							user.setChooser(0);
						}
					}
				}
				mBiz.replyReceiver(viewReceivers,containerSendTime,viewNoticeContent,peerToPersons.get(pickPosition));
				tvName.setText(peerToPersons.get(pickPosition).getUserName());
				break;
			case R.id.iv_next:
				// Mirror of iv_last. Example: with three persons, index 2 is the last, so further
				// presses leave it unchanged.
				if(pickPosition >= peerToPersons.size() - 1){
					break;
				}
				pickPosition ++ ;
				for(Clazz clazz : mClazzs){
					for(User user : clazz.getUsers()){
						if(user.getUserId().equals(peerToPersons.get(pickPosition).getUserId())){
							user.setChooser(1);
						}else{
							user.setChooser(0);
						}
					}
				}
				mBiz.replyReceiver(viewReceivers,containerSendTime,viewNoticeContent,peerToPersons.get(pickPosition));
				tvName.setText(peerToPersons.get(pickPosition).getUserName());
				break;
			default:
				break;
		}
	}
	
	@Override
	public void rightMenuClick(){
		forwardingOperation();
	}
	
	@Override
	public void onClickSpan(View v, String msg){
		// An empty span message means there is no receiver data to open, so only a toast is shown.
		if (msg.isEmpty()) {
			Toast.makeText(MTApplication.getContext(), "找不到数据源", Toast.LENGTH_SHORT).show();
		} else {
			startReceiverActivity(msg);
		}
	}
	
	public void startReceiverActivity(String clazzsStr){
		Intent it = new Intent();
		it.setClass(NoticeInfoActivity.this, ChooseRecActivity.class);
		if(FTPermissionUtil.getInstance().authSchoolNoticePermission() && !isSignUp){
            it.putExtra("teacher_type", 1);
        } else {
            it.putExtra("teacher_type", 0);
        }
		// rec_choose_type false with use_type 2 opens the chooser for viewing the notice's
		// receivers rather than picking one.
		it.putExtra("rec_choose_type",false);
		it.putExtra("use_type",2);
		if(isSignUp){
			it.putExtra("rec_group_entity", (ArrayList)ChooseRecDataUtil.conRecGroupBySignUpGroup(receivers.getGroupUsers()));
		}else{
			it.putExtra("rec_group_entity", (ArrayList)ChooseRecDataUtil.conRecGroupByClazz(receivers.getUsers()));
		}
		it.putExtra("rec_service_type",1);
		startActivityForResult(it, Constants.REQUEST_SHOW_CLAZZ);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * 转发通知
	 */
	private void forwardingOperation(){
		Intent intent = new Intent();
		intent.setClass(NoticeInfoActivity.this, ChooseRecActivity.class);
		// Here teacher_type depends on the school-owned send permission, not on
		// authSchoolNoticePermission as in the other launches.
		if(UserBaseUtil.OwnBySchool("postSendInform")){
		    intent.putExtra("teacher_type", 1);
	    } else {
	        intent.putExtra("teacher_type", 0);
	    }
		intent.putExtra("rec_choose_type",false);
		intent.putExtra("use_type",3);
		// The chooser receives mainId so it can forward this record.
		intent.putExtra("rec_forward_data",mainId);
		intent.putExtra("rec_service_type",1);
		startActivityForResult(intent, Constants.REQUEST_FORWARD_NOTICE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void back() {
		stopPlayer = true;
		super.back();
	}
	
	/**
	 * Toggles playback through playOrPauseAudio only when the service reports status 2.
	 */
	private void pauseAudioWhenExit(){
		if(mBiz != null && mAudioService != null
				&& mAudioService.getCurrentStatus() == 2){
			mAudioService.playOrPauseAudio(this, mBiz.getMediaFileId());
		}
	}
	private void stopAudioWhenExit(){
		if(mBiz != null && mAudioService != null){
			mAudioService.stopAudioPlayer();
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case Constants.REQUEST_FORWARD_NOTICE:
				switch(resultCode){
					// -1 is Activity.RESULT_OK: a successful forward closes this screen and
					// reports success to its own caller.
					case -1:
						Log.i("notice info", "forward success");
						setResult(-1);
						finish();
						break;
				}
				break;
			case 4:
				// Any result other than RESULT_CANCELED (0) is treated as a pick from the chooser
				// launched in onClick.
				if(resultCode != 0){
					ArrayList<RecGroupEntity> datas = (ArrayList<RecGroupEntity>)data.getSerializableExtra("re_choose_result");
					// Reduces the returned groups to the single chosen person, or null when none
					// was chosen.
					RecPersonEntity personEntity = ChooseRecDataUtil.getChoosePer(datas) ;
					
					if(personEntity != null){
						for(NoticePeer peerTag : peerTags){
							if(personEntity.getUserId().equals(peerTag.getUserId())){
								for(NoticePeer.NoticeRecordPeer tempPeer: peerTag.getNoticeRecordPeerList()){
									final NoticePeer.NoticeRecordPeer peer = tempPeer;
									// Each script call is posted to the main looper, so it runs
									// after this callback returns, one per peer record in list
									// order.
									Handler mHandler = new Handler();
									
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// Values go through toJsString so that quotes,
											// backslashes and line breaks cannot end the
											// JavaScript string early.
											viewNoticeContent.loadUrl("javascript:setupReceiver(\"" + toJsString(peer.getNameTitle()) + "\",\"" + toJsString(peer.getNameValue()) + "\")");
										}
									});
								}
								// Stops at the first tag for this user, matching the first-match
								// pairing in getExtraData.
								break;
							}
						}
						tvName.setText(personEntity.getUserRealName());
						viewReceivers.setText(personEntity.getUserRealName());
					}
				}
				break;
		}
	}
	
	@Override
	protected void onStop() {
		// Stops the player whenever the screen leaves view, not only when the user presses back.
		stopAudioWhenExit();
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseWebView detaches the web view from its container before destroying it.
		releaseWebView();
	}

	private void releaseWebView() {
		if (viewNoticeContent != null) {
			containerWebview.removeView(viewNoticeContent);
			viewNoticeContent.destroy();
		}
	}

	@Override
	public String getName() {
		return getString(R.string.notice_detail_title);
	}
	
	/**
	 * Event-bus counterpart of the request-4 result: shows the selected user's name in both views
	 * and replays that user's peer fields into the page.
	 */
	public void onEventMainThread(SelectPeerReceiverEvent event){
		User user = event.getUser();
		viewReceivers.setText(user.getUserRealName());
		tvName.setText(user.getUserRealName());
		for(NoticePeer peerTag : peerTags){
			if(user.getUserId().equals(peerTag.getUserId())){
				for(NoticePeer.NoticeRecordPeer tempPeer: peerTag.getNoticeRecordPeerList()){
					final NoticePeer.NoticeRecordPeer peer = tempPeer;
					Handler mHandler = new Handler();
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							viewNoticeContent.loadUrl("javascript:setupReceiver(\"" + toJsString(peer.getNameTitle()) + "\",\"" + toJsString(peer.getNameValue()) + "\")");
						}
					});
				}
				break;
			}
		}
	}
	
	/**
	 * 转义后作为js双引号字符串的内容
	 */
	private static String toJsString(Object value){
		// Backslashes are doubled first, so the escapes added afterwards are not doubled again.
		// Example: a"b\c becomes a\"b\\c, and a null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void initMClazzs(NoticeReceivers receivers){
		List<Clazz> clazzs = new ArrayList<Clazz>();
		
		// Sign-up groups are rebuilt as Clazz objects holding new User copies, so chooser flags
		// set later do not touch the SignUpUser objects.
		if (isSignUp) {
			for(SignUpGroup group : receivers.getGroupUsers()){
				Clazz clazz = new Clazz();
				// The group name fills both the grade id and the grade name, and the class name is
				// left empty.
				clazz.setGradeId(group.getGroupName());
				clazz.setGradeName(group.getGroupName());
				clazz.setClassName("");
				List<User> users = new ArrayList<User>();
				for(SignUpUser signUpUser : group.getUsers()){
					User user = new User();
					user.setUserId(signUpUser.getUserId());
					user.setDisplay(signUpUser.isDisplay());
					user.setUserRealName(signUpUser.getUserRealName());
					user.setJoin(signUpUser.getJoin());
					user.setRemind(signUpUser.getRemind());
					users.add(user);
				}
				clazz.setUsers(users);
				clazzs.add(clazz);
			}
        }else{
            // Non-sign-up notices reuse the receivers' class list itself, so chooser flags set
            // later land on those same User objects.
            clazzs = receivers.getUsers();
        }
		mClazzs = clazzs;
	}
	
}
