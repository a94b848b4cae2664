/*
 * Holds the class-and-student list that a receiver-choosing screen works on, and sends forwarding
 * requests for homework or notices. getClassStus or getNoticeClassStus fetch the list with the
 * current edu token, replace mClazzs with the parsed result, and report success, empty or failure
 * through RequestCallBack on the handler's thread. The screen then marks users as chosen inside
 * those Clazz objects, and setSureStauts enables the confirm view only while some class reports a
 * chosen count above zero. The two forward methods post a JSON body and announce their outcome as
 * an EventBus event rather than through a callback.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.RequestNoticeForward;
import com.prirator.android.mt.teacher.model.RequestWorkForward;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChooseReceiverBiz {

	private final String TAG = ChooseReceiverBiz.class.getSimpleName();
	private Context mContext;
	/**
	 * Each successful fetch assigns a new list here rather than filling the old one, so a
	 * reference taken earlier from getClazzs keeps the previous data after a reload.
	 */
	public List<Clazz> mClazzs = new ArrayList<>();
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this object, so every RequestCallBack call below runs on that thread.
	 */
	final Handler handler = new Handler();

	public ChooseReceiverBiz(){

	}

	public ChooseReceiverBiz(Context context){
		this.mContext = context;
	}

	public List<Clazz> getClazzs() {
		return mClazzs;
	}

	public void setmClazzs(List<Clazz> mClazzs) {
		this.mClazzs = mClazzs;
	}

	/**
	 * Set whether the button is enabled
	 * @param txt
	 * @param enable
	 */
	public void setSendEnable(TextView txt, boolean enable) {
		txt.setEnabled(enable);
	}

	/**
	 * Judge there any people is selected.
	 * @return
	 */
	private boolean isHasChooser() {
		// Stops at the first class whose chooser count is above zero; an empty mClazzs gives
		// false.
		boolean result = false;
		for (Clazz clazz : mClazzs) {
			if (clazz.getChooserNums() > 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Set the state of confirm button
	 *
	 * @param tv
	 */
	public void setSureStauts(TextView tv) {
		// For example, chooser counts [0, 2] enable the view, while [0, 0] or no classes at all
		// disable it.
		if (isHasChooser()) {
			setSendEnable(tv, true);
		} else {
			setSendEnable(tv, false);
		}
	}

	/**
	 * Transfer the homework operation request
	 *
	 * @param homeworkId
	 */
	public void requestForwardWorkOperation(String homeworkId) {
        // The body holds only the homework id; the token travels as its own parameter beside the
        // "json" parameter.
        RequestWorkForward requestWorkForward = new RequestWorkForward();
        requestWorkForward.setHomeworkId(homeworkId);
        String json = JSONObject.toJSONString(requestWorkForward);
        String url = APPConfiguration.getWorkForwardingUrl();
        // Every non-success path posts FORWARD_FAIL, so a subscriber cannot tell a network failure
        // from an HTTP error or an unexpected server code.
        OkHttpManager.getInstance().requestAsyncPost(url, new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                Log.d(TAG, "转发成功:");
                EventBus.getDefault().post(Event.FORWARD_SUCCESS);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "转发失败");
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void httpCodeError(int code) {
                Log.d(TAG, "访问服务器异常，转发失败");
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken())
		, new OkHttpManager.Param("json", json));
	}

    /**
     * Transfer the notice operation request
     *
     * @param noticeId
     */
    public void requestForwardNoticeOperation(String noticeId) {
        // Unlike the homework request, this body also carries the user id read from CacheUtil.
        RequestNoticeForward requestNoticeForward = new RequestNoticeForward();
        requestNoticeForward.setNoticeId(noticeId);
        String userId = CacheUtil.getUserId();
        requestNoticeForward.setUserId(userId);
        String json = JSONObject.toJSONString(requestNoticeForward);
        String url = APPConfiguration.getNoticeForwardingUrl();
        OkHttpManager.getInstance().requestAsyncPost(url, new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                Log.d(TAG, "转发成功:");
                EventBus.getDefault().post(Event.FORWARD_SUCCESS);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "转发失败");
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void httpCodeError(int code) {
                Log.d(TAG, "访问服务器异常，转发失败");
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken())
		, new OkHttpManager.Param("json", json));
    }

    /**
     * Get Receviers
     *
     * @return
     */
    private List<Clazz> getReceviers() {
        // Builds a filtered copy: for each class it keeps the users whose chooser flag is 1 and
        // copies only the name, id and grade number into a new Clazz. For example, class A with
        // flags [1, 0, 1] yields an A holding two users, and class B with [0] is left out. The
        // User objects themselves are the same references as in mClazzs.
        List<Clazz> clazzs = new ArrayList<Clazz>();
        for (Clazz clazz : mClazzs) {
            Clazz tempClazz = new Clazz();
            List<User> users = new ArrayList<User>();
            for (User user : clazz.getUsers()) {
                if (user.getChooser() == 1) {
                    users.add(user);
                }
            }
            if (users.size() > 0) {
                tempClazz.setUsers(users);
				tempClazz.setClassName(clazz.getClassName());
				tempClazz.setClassId(clazz.getClassId());
				tempClazz.setGradeNo(clazz.getGradeNo());
				clazzs.add(tempClazz);
			}
		}
		return clazzs;
	}

	/**
	 * Get the list of classes and student
	 *
	 * @param callBack
	 */
	public void getClassStus(final RequestCallBack callBack, final int type) {
		// Notice forwarding and new-notice types read the announcement receivers URL; homework
		// forwarding and new-homework types read the class-students URL.
		String url = null;
		switch (type) {
			case Constants.ChooseReceiverType.FORWARD_NOTICE:
			case Constants.ChooseReceiverType.FROM_ADDNEWNOTICE:
				url = APPConfiguration.getAnnouncementReceiversUrl();
				break;
			case Constants.ChooseReceiverType.FORWARD_HOMEWORK:
			case Constants.ChooseReceiverType.FROM_ADDNEWWORK:
				url = APPConfiguration.getClassStus();
				break;
			default:
				Log.e(TAG, "getClassStus type=" + type);
				break;
		}
		// Any other type leaves url null, which StringUtils.isEmpty treats as empty, so the method
		// returns without a request and without calling any callback method.
		if(StringUtils.isEmpty(url)){
			return;
		}
		Log.d(TAG, "getClassStus url=" + url);
		String token = MTApplication.getModel().getEduToken();
		OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IRequestResult() {
			@Override
			public void onSuccessful(String value) {
				// A response that parses to zero classes goes to onEmpty instead of onSuccess.
				mClazzs = JSONObject.parseArray(value, Clazz.class);
				if (mClazzs.size() == 0) {
					empty();
				} else {
					success();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				failure();
			}

			@Override
			public void httpCodeError(int code) {
				failure();
			}

			@Override
			public void otherCodeWithValue(int code, String value) {
				failure();
			}

			// Each outcome is posted to the handler so that the callback runs on the constructing
			// thread, not on the network callback's thread.
			private void failure() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure();
					}
				});
			}

			private void success() {
				// When the type is FROM_ADDNEWELECTRONMSG, classes with a grade number above zero
				// have their name replaced by the app class name. This happens before onSuccess is
				// posted, so the caller already sees the new names.
				if (type == Constants.ChooseReceiverType.FROM_ADDNEWELECTRONMSG && mClazzs != null && !mClazzs.isEmpty()) {
					for (Clazz clazz : mClazzs) {
						if (clazz.getGradeNo() > 0) {
							clazz.setClassName(clazz.getAppClassName());
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess();
					}
				});
			}

			private void empty() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onEmpty();
					}
				});
			}
		}, new OkHttpManager.Param("token", token));
	}

	/**
	 * 获取班级
	 *
	 * @param callBack
	 * @param mIsNew
	 */
	public void getNoticeClassStus(final RequestCallBack callBack, boolean mIsNew) {
		// Always queries the class-students URL and adds the "isNew" parameter only when mIsNew is
		// true. Unlike getClassStus, it never renames classes.
		String token = MTApplication.getModel().getEduToken();
		OkHttpManager.Param[] params;
		if (mIsNew) {
			params = new OkHttpManager.Param[]{new OkHttpManager.Param("token", token), new OkHttpManager.Param("isNew", "true")};
		} else {
			params = new OkHttpManager.Param[]{new OkHttpManager.Param("token", token)};
		}
		OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getClassStus(), new OkHttpManager.IRequestResult() {
			@Override
			public void onSuccessful(String value) {
				mClazzs = JSONObject.parseArray(value, Clazz.class);
				if (mClazzs.size() == 0) {
					empty();
				} else {
					success();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				failure();
			}

			@Override
			public void httpCodeError(int code) {
				failure();
			}

			@Override
			public void otherCodeWithValue(int code, String value) {
				failure();
			}

			private void failure() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure();
					}
				});
			}

			private void success() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess();
					}
				});
			}

			private void empty() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onEmpty();
					}
				});
			}
		}, params);
	}

	/**
	 * Each result path calls exactly one of these methods. No data is passed, so after onSuccess
	 * the caller reads the list through getClazzs.
	 */
	public interface RequestCallBack {
		void onSuccess();
		void onFailure();
		void onEmpty();
	}

}
