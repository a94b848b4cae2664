/*
 * Static helpers for the contact-list screen: ordering friend groups, keyword search into a
 * separate FriendGroups, attaching list, search and pull-to-refresh listeners, and fetching
 * friends' mobile numbers. sortFriendGroups sorts each group with the pinyin comparator, moves
 * friends with numeric display names to the front and then calls getContactsPhone. That method
 * requests numbers for every friend and writes each one back as a UserExt on the user model and to
 * the SDK service. The refresh listener reloads groups from the model in the background, re-sorts
 * them, and then either reruns the current filter or redisplays the full list.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.ChatActivity;
import com.prirator.android.mt.teacher.activity.ContactDetailActivity;
import com.prirator.android.mt.teacher.activity.ContactListActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.conf.PinyinComparator;
import com.prirator.android.mt.teacher.model.ContactPhone;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.UserExt;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.view.ContactListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListBiz {
	public static final int CLICK_SENDMSG = 101;
	public static final int CLICK_REMOVE = 102;
	public static final int CLICK_ADD = 103;
	/**
	 * Intent extra key under which the child-click handler passes the friend's id to the detail
	 * screen.
	 */
	public static final String USER_ID = "userId";
	public static final String BUSI_CARD = "businessCard";
	public static final String CONTACT_STRANGER = "stranger";
	public static final String CONTACT_DEFAULT = "default";

	/**
	 * Example: if the comparator yields [Amy, Bob, 123, 456], Amy and Bob are appended and 123 and
	 * then 456 are pushed to the front, giving [456, 123, Amy, Bob]. Numeric names therefore lead,
	 * in reverse comparator order.
	 */
	public static void sortFriendGroups(FriendGroups friendGroups, PinyinComparator comparator) {
		IMModel model = MTApplication.getModel();
		if(model == null) return;

		for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
			if(friendGroup.getFriends().size() == 0) continue;
			Collections.sort(friendGroup.getFriends(), comparator);
			LinkedList<FriendBase> friendBases = new LinkedList<FriendBase>();
			for (FriendBase friendBase : friendGroup.getFriends()) {
				// Every friend must resolve to a non-null user here, since getDisplayName is
				// called directly.
				UserBase userBase = model.getUser(friendBase.getFriendUserId());
				String displayName = userBase.getDisplayName();
				if (isNumeric(displayName)) {
					friendBases.addFirst(friendBase);
				} else {
					friendBases.addLast(friendBase);
				}
			}
			friendGroup.setFriends(friendBases.subList(0, friendBases.size()));
		}
		// The phone request is issued after every sort, including each pull-to-refresh.
		getContactsPhone(friendGroups);
	}
	
	/**
	 * 根据关键字搜索好友
	 */
	public static void searchFriendGroups(String filterStr, FriendGroups friendSearch, FriendGroups friendGroups) {
		// Results are appended to friendSearch and never cleared here, so the caller must pass an
		// empty instance.
		if (friendGroups != null) {
			for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
				friendSearch.setUserId(friendGroups.getUserId());
				FriendGroup tmpFriendGroup = new FriendGroup();
				tmpFriendGroup.setFriendGroupId(friendGroup.getFriendGroupId());
				tmpFriendGroup.setFriendGroupName(friendGroup.getFriendGroupName());
				tmpFriendGroup.setFriendGroupType(friendGroup.getFriendGroupType());
				List<FriendBase> listFriend = new ArrayList<FriendBase>();
				for (FriendBase friendBase : friendGroup.getFriends()) {
					UserBase userBase = (MTApplication.getModel() == null) 
							? null : MTApplication.getModel().getUser(friendBase.getFriendUserId());
					// A friend whose user cannot be resolved gets empty strings for all four
					// fields.
					String userName = (userBase == null) ? "" : userBase.getUserName();
					String userRemarkName = (userBase == null) ? "" : friendBase.getRemark();
					String nickName = (userBase == null) ? "" : userBase.getUserNickName();
					String mobilePhone = (userBase == null) ? "" : (userBase.getExt() == null) ? "" : (((UserExt) userBase.getExt()).getMobile() == null) ? "" : ((UserExt) userBase.getExt()).getMobile();
					// Fields are trimmed and lower-cased but filterStr is used as given, so
					// callers pass it lower-cased; for example, nickname " Alice " matches the
					// filter "lic".
					if ((userName != null && (userName.trim().toLowerCase().indexOf(filterStr.toString())) != -1) ||
							(userRemarkName != null && (userRemarkName.trim().toLowerCase().indexOf(filterStr.toString())) != -1) ||
							(nickName != null && (nickName.trim().toLowerCase().indexOf(filterStr.toString())) != -1) || 
							(mobilePhone != null && (mobilePhone.trim().toLowerCase().indexOf(filterStr.toString())) != -1)) {
						listFriend.add(friendBase);
					}
				}
				// Groups with no matches are left out, so group and child positions in
				// friendSearch differ from the full list; the click handler accounts for this.
				if (listFriend.size() > 0) {
					tmpFriendGroup.setFriends(listFriend);
					friendSearch.getFriendGroups().add(tmpFriendGroup);
				}
			}
		}
	}
	
	/**
	 * 是否为数字
	 * @param str
	 * @return  是：true； &nbsp;不是：false
	 */
	public static boolean isNumeric(String str){
		boolean result = false;
		if(str != null){
			// Matches digits with an optional separator and more digits; for example, "123" and
			// "12.5" return true and "abc" returns false. The pattern is recompiled on every call.
			Pattern pattern = Pattern.compile("[0-9]+(.[0-9]+)?");
			Matcher matcher = pattern.matcher(str);
			if(matcher.matches()){
				result = true;
			}
		}
		return result;
	}
	
	public static void setListViewOnListener (final ContactListActivity activity, 
			final ContactListView tchListView, final EditText contactEtSearch, final PinyinComparator pinyinComparator){
		/**
		 * 点击好友列表添加对应的点击事件
		 */
		tchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {   
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String userId;
				Intent intent = new Intent();
				
				// With an empty search box, positions index the full groups and open the detail
				// screen; otherwise they index the search result, set the current conversation and
				// open the chat without a userId extra.
				if(contactEtSearch.getText().toString().trim().equals("")){
					intent.setClass(activity, ContactDetailActivity.class);
					userId = MTApplication.getModel().getFriendGroups().
							getFriendBase(groupPosition, childPosition).getFriendUserId();
					intent.putExtra(ContactListBiz.USER_ID, userId);
				}else{
					intent.setClass(activity, ChatActivity.class);
					userId = activity.getFriendSearch().getFriendBase(groupPosition, childPosition).getFriendUserId();
					MTApplication.getModel().setCurrentConversation(userId);
				}
				activity.startActivityForResult(intent, 1);
				return false;
			}

		});

		//为编辑框添加文本改变监听器 根据用户名来过滤数据
		contactEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke refilters with the lower-cased, trimmed text.
				activity.filterData(s.toString().toLowerCase().trim());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/**
		 * 为ListView设置下拉刷新监听器
		 */
		tchListView.setonRefreshListener(new ContactListView.OnRefreshListener() {

		    @Override
		    public void onRefresh() {
		        // A new task per refresh; the background step waits one second, then reloads and
		        // re-sorts, and assigns activity.friendGroups off the UI thread for onPostExecute
		        // to read.
		        new AsyncTask<Void, Void, Void>() {

		            protected Void doInBackground(Void... params) {
		            	try {
		                    Thread.sleep(1000);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            	activity.friendGroups = MTApplication.getModel().getFriendGroups();
		            	ContactListBiz.sortFriendGroups(activity.friendGroups, pinyinComparator);
		                return null;
		            }

		            @Override
		            protected void onPostExecute(Void result) {
		            	//显示全部数据
		            	if(!contactEtSearch.getText().toString().trim().equals("")){
		            		activity.filterData(contactEtSearch.getText().toString().trim());
		            	}else{
		            		ContactListActivity.classListAdapter.setDatas(activity.friendGroups);
		            		activity.notifyExpandableList(activity.friendGroups);
		            	}
		                // Ends the refresh indicator in both branches.
		                tchListView.onRefreshComplete();
		                
		            }
		        }.execute(null, null, null);
		    }
		});
	}
	
    /** 
     * 获取好友列表手机号
     */
	public static void getContactsPhone(FriendGroups friendGroups){
		// One token parameter plus a repeated userIds parameter per friend; two friends a and b
		// give token, userIds=a, userIds=b.
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("token", MTApplication.getModel().getEduToken()));
		for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
			for(FriendBase friendBase : friendGroup.getFriends()){
				params.add(new KeyValue("userIds", friendBase.getFriendUserId()));
			}
		}

		OkHttpClientRequest.requestGet(APPConfiguration.getAppUrlFriendsURL(), params,
				new Callback() {
					
					// Failures are ignored, so existing numbers stay as they were.
					@Override
					public void onFailure(Request request, IOException e) {
					}
					@Override
					public void onResponse(Response response) throws IOException {
						if(response.isSuccessful()){
							String resultStr = response.body().string();
							JSONObject resultObj = JSONObject.parseObject(resultStr);
							// A success body is expected to hold a string code of "0" and a value
							// that is a JSON array of ContactPhone objects.
							if(resultObj.getString("code").equals("0")){
								List<ContactPhone> contactPhoneList = JSONObject.parseArray(
										resultObj.getString("value"), ContactPhone.class);
								for (ContactPhone contactPhone : contactPhoneList) {
									// Matches against the model's current groups, not the
									// friendGroups that were passed in.
									for (FriendGroup friendGroup : MTApplication.getModel().
											getFriendGroups().getFriendGroups()) {
										for(FriendBase friendBase : friendGroup.getFriends()){
											IMModel model = MTApplication.getModel();
											 // Returns from the whole callback, dropping the
											 // remaining numbers, if the model is gone.
											 if (model == null) return;
											if(contactPhone.getUserId().equals(friendBase.getFriendUserId())){
												// The new UserExt carries only the mobile number and
												// replaces the user's whole ext.
												UserExt userExt = new UserExt();
												userExt.setMobile(contactPhone.getMobile());
												model.getUser(friendBase.getFriendUserId()).
												setExt(userExt);
												try {
													MTApplication.getSdkService().asyncUpdateLocalUserExt(JSONObject.toJSONString(userExt));
												} catch (RemoteException e) {
													e.printStackTrace();
												}
												// 该分组已匹配，继续下一个分组
												break;
											}
										}
									}
								}
							}
						}
					}
				});
	}
}
