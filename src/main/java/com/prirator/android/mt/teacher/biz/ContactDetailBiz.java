/*
 * Fills a contact-detail screen for the friend identified by userId. It finds that friend in the
 * model's friend groups and shows the avatar, nickname, signature and phone, and it wires two
 * toggles that send do-not-disturb and pin-to-top changes to the SDK service while mirroring them
 * in local objects. getPersonalInfo fetches extra personal data over HTTP, and each callback posts
 * a message to a Handler on the activity's main looper, which fills the phone and children list or
 * shows a failure toast. friendInfoData is set by initContactDetailData and read by the toggle
 * listener; entity is written by the HTTP callback and read by the handler.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationSetting;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.ContactDetailAdapter;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.UserExt;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ContactDetailBiz {
	
	private Activity activity;
	
	private String userId;
	
	/**
	 * Selects how the nickname is shown: 0 and 1 both set the nickname, and any other value leaves
	 * the view's text untouched.
	 */
	private int mType;
	
	private TextView contactDetailNickname;
	
	private TextView contactDetailRemark;
	
	private TextView contactDetailPhone;
	
	private ListView contactDetailListView;
	
	private ImageView contactIcon;
	
	/**
	 * Toggle for the friend's do-not-disturb flag, bound in initContactDetailData.
	 */
	private ToggleButton contactSettingMsgNonotic;
	
	/**
	 * Toggle for pinning the conversation, bound in initTopContactSettingMsg.
	 */
	private ToggleButton contactSettingMsgTop;
	
	private ScrollView contactDetailScrollview;
	
	/** 好友基本信息 */
	private FriendBase friendInfoData = null;
	
	/**
	 * 获取好友手机号
	 */
	private UserExt entity;
	
	/** 会话对象 */
	private IMConversation imConversation;
	
	/**
	 * Most views may be null and are checked before use, but contactIcon, contactSettingMsgTop and
	 * contactDetailPhone (inside the handler) are dereferenced without a check, so they must be
	 * non-null when those paths run.
	 */
	public ContactDetailBiz(Activity activity, String userId, int mType, TextView contactDetailNickname,
	                        TextView contactDetailRemark, ListView contactDetailListView, TextView contactDetailPhone,
	                        ImageView contactIcon, ToggleButton contactSettingMsgNonotic, ToggleButton contactSettingMsgTop,
	                        ScrollView contactDetailScrollview) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.mType = mType;
		this.contactDetailNickname = contactDetailNickname;
		this.contactDetailRemark = contactDetailRemark;
		this.contactDetailPhone = contactDetailPhone;
		this.contactDetailListView = contactDetailListView;
		this.contactIcon = contactIcon;
		this.contactSettingMsgNonotic = contactSettingMsgNonotic;
		this.contactSettingMsgTop = contactSettingMsgTop;
		this.contactDetailScrollview = contactDetailScrollview;
	}

	/*
     * 初始化好友信息
     */
	public void initContactDetailData() {
		/** 得到好友信息 */
    	if(userId != null){
    		// Linear scan over every group; the break leaves only the inner loop, so the outer
    		// loop keeps scanning and a later group containing the same user overwrites the match.
    		if(MTApplication.getModel() != null && MTApplication.getModel().getMTModel().getFriendGroups() != null){
	    		for (FriendGroup friendGroup : MTApplication.getModel().getMTModel().getFriendGroups().getFriendGroups()) {
					for(FriendBase friendBase : friendGroup.getFriends()){
						if(userId.equals(friendBase.getFriendUserId())){
							friendInfoData = friendBase;
							break;
						}
					}
    			}
    		}
    		// If the friend is not in any group, no view is touched and friendInfoData stays null.
    		if(friendInfoData != null){
    			UserBase userBase = MTApplication.getModel().getMTModel().getUserBase(friendInfoData.getFriendUserId());
				if(contactSettingMsgNonotic != null){
					contactSettingMsgNonotic.setChecked(friendInfoData.isNoDisturb());
					contactSettingMsgNonotic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A ToggleButton flips its checked state before the click listener
								// runs, so isChecked() is already the new state here; the local
								// flag is set only after the remote call returns without a
								// RemoteException.
								if(contactSettingMsgNonotic.isChecked()){
									MTApplication.getSdkService().asyncUpdateFriendNoDisturb(userId, String.valueOf(Messages.Enable.DISABLE));
									friendInfoData.setNoDisturb(true);
								}else{
									MTApplication.getSdkService().asyncUpdateFriendNoDisturb(userId, String.valueOf(Messages.Enable.ENABLE));
									friendInfoData.setNoDisturb(false);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
				}
    			if(userBase != null){
    				// Only a user with complete info and a non-system head type gets a downloaded
    				// avatar; every other case falls back to the bundled drawable.
    				if(userBase.isInfoComplete() && userBase.getUserHeadType() != Messages.HeadType.SYSTEM){
    					try {
							// This is a synchronous service call made on the calling thread before
							// the image loader is handed the URL.
							String headImageDownloadURL = MTApplication.getSdkService().syncGetHeadImageDownloadURL(userBase.getUserHeadId());
							ImgLoaderUtil.display(headImageDownloadURL,contactIcon, true);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
    				}else{
    					contactIcon.setImageResource(R.drawable.chat_icon_group); 
    				}
    				if(contactDetailNickname != null){
    					switch (mType) {
						case 0:
							contactDetailNickname.setText(userBase.getUserNickName());
							break;
						case 1:
							contactDetailNickname.setText(userBase.getUserNickName());
						default:
							break;
						}
    				}
    				if(contactDetailRemark != null){
						contactDetailRemark.setText(userBase.getUserSignature());
					}
    				if(contactDetailPhone != null && userBase.getExt() != null)
    					contactDetailPhone.setText(((UserExt)userBase.getExt()).getMobile());
    			}
    		}
    	}
	}
	/**
     * 顶置会话设置
     */
	public void initTopContactSettingMsg() {
		// imConversation stays null when there is no model or no person conversation for userId;
		// the toggle is still wired and still sends the setting.
		IMModel model = MTApplication.getModel();
		if (MTApplication.getModel() != null) {
			imConversation = model.getConversation(Messages.RecentContactType.PERSON, userId);
			if (imConversation != null) {
				contactSettingMsgTop.setChecked(imConversation.getData().getSetting().isTop());
			}
		}
		contactSettingMsgTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh PERSON setting for this contact is built on every click, serialized with
				// fastjson and sent; the cached conversation, if any, is updated in step.
				ConversationSetting conversationSetting = new ConversationSetting();
				conversationSetting.setType(Messages.RecentContactType.PERSON);
				conversationSetting.setContactId(userId);
				if (contactSettingMsgTop.isChecked()) {
					conversationSetting.setTop(true);
					if (imConversation != null) {
						imConversation.getData().getSetting().setTop(true);
					}
				} else {
					conversationSetting.setTop(false);
					if (imConversation != null) {
						imConversation.getData().getSetting().setTop(false);
					}
				}
				try {
					MTApplication.getSdkService().asyncUpdateConversationSetting(JSONObject.toJSONString(conversationSetting));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
    /** 
     * 根据userId获取个人信息（如手机号等信息）
     */
	public void getPersonalInfo(){
		// The token is read when the call is built, so MTApplication.getModel() must be non-null
		// before getPersonalInfo is called; the request carries token and userId as parameters.
		OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getPersonalInfoURL(), 
			new OkHttpManager.IRequestResult() {

			@Override
			public void onSuccessful(String value) {
				// Stored in the field rather than the message, so the handler reads whatever the
				// latest successful response left here.
				entity = JSONObject.parseObject(value, UserExt.class);
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				myHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				// The string resource id doubles as the message code and as the toast text; all
				// three failure callbacks use it.
				myHandler.sendEmptyMessage(R.string.connect_service_fail);
			}

			@Override
			public void httpCodeError(int httpCode) {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				myHandler.sendEmptyMessage(R.string.connect_service_fail);
			}

			@Override
			public void otherCodeWithValue(int errorCode, String value) {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				myHandler.sendEmptyMessage(R.string.connect_service_fail);
			}
		},new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),new OkHttpManager.Param("userId", userId));
	}
	
	/**
	 * Inner (non-static) class so handleMessage can reach the outer views and entity; setDatas
	 * must be called before a message is handled, or mActivity is null.
	 */
	private class MyHandler extends Handler {
		WeakReference<Activity> mActivity;
		
		public void setDatas(Activity activity){
			mActivity = new WeakReference<Activity>(activity);
		}
		
		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity hActivity = mActivity.get();
			switch (msg.what) {
			case 1:
				if(entity != null){
					contactDetailPhone.setText(entity.getMobile());
					if(contactDetailListView != null){
						// The list shows entity's children, then is resized to fit its rows so it
						// can sit inside the ScrollView, and the ScrollView is moved back to the
						// top.
						ContactDetailAdapter adapter = new ContactDetailAdapter(hActivity, entity.getChildren());
						contactDetailListView.setAdapter(adapter);
						ActivityUtil.setListViewHeightBasedOnChildren(contactDetailListView);
						if(contactDetailScrollview != null)
							contactDetailScrollview.smoothScrollTo(0, 0);
					}
				}
				break;
			case R.string.connect_service_fail:
				DialogMessage.showToast(hActivity, msg.what);
				break;
			}
		}

	};
	
	/**
	 * Maps a relation to a string resource, for example FATHER gives contact_detail_father; PARENT
	 * and any unlisted value give contact_detail_parent. relation must not be null, because
	 * switching on a null enum throws.
	 */
	public static int getRelation(UserExt.Relation relation) {
        int strRelation = R.string.contact_detail_parent;
        switch (relation) {
        case PARENT:
            strRelation = R.string.contact_detail_parent;
            break;
        case FATHER:
            strRelation = R.string.contact_detail_father;
            break;
        case MATHER:
            strRelation = R.string.contact_detail_mother;
            break;
        default:
            break;
        }
        return strRelation;
    }
	
}
