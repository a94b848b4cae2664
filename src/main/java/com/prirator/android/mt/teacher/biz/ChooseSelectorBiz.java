/*
 * Fetches the class list for a selector screen. The endpoint and an optional version parameter
 * depend on selectType, and the parsed list goes straight to the caller without being stored.
 * Results reach RequestCallBack on the UI thread through the context given to the constructor, so
 * that context must be an AbstractBaseActivity.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseSelectorBiz {
    private Context mContext;


    public ChooseSelectorBiz(Context context) {
        this.mContext = context;
    }

    /**
     * Get the list of classes and student
     * @param callBack
     * @param selectType
     */
    public void getClassStus(final RequestCallBack callBack, int selectType) {
        String token = MTApplication.getModel().getEduToken();
        String url = "";

        List<OkHttpManager.Param> paraList = new ArrayList<>();
        paraList.add(new OkHttpManager.Param("token", token));
        // Invitation and electronic-message requests add a version parameter ("0.0.1" and
        // "0.0.2"), while leave requests send only the token. If selectType matches none of the
        // three, url stays the empty string it started as.
        if(selectType == Constants.ChooseReceiverType.CHOOSE_SELECTOR_TYPE_VISIT){ // 邀请函
            url = APPConfiguration.getInvitedReceiversUrl();
            paraList.add(new OkHttpManager.Param("version", "0.0.1"));
        } else if(selectType == Constants.ChooseReceiverType.CHOOSE_SELECTOR_TYPE_LEAVE){ // 请假
            url = APPConfiguration.getLeaveReceiversUrl();
        }else if(selectType == Constants.ChooseReceiverType.FROM_ADDNEWELECTRONMSG){ // 校讯通公告
            url = APPConfiguration.getElectronMsgReceiversUrl();
            paraList.add(new OkHttpManager.Param("version", "0.0.2"));
        }

        // The list lets the parameter count vary by type before it is turned into the array that
        // requestAsyncGet takes.
        OkHttpManager.Param[] para = paraList.toArray(new OkHttpManager.Param[paraList.size()]);

        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                // The parsed list is local and is passed straight to onSuccess; a zero-length list
                // goes to onEmpty instead.
                List<Clazz> mClazzs = JSONObject.parseArray(value, Clazz.class);
                if (mClazzs.isEmpty()) {
                    empty();
                } else {
                    success(mClazzs);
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

            // The cast throws ClassCastException if the constructor received a context that is not
            // an AbstractBaseActivity.
            private void failure() {
                ((AbstractBaseActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure();
                    }
                });

            }

            private void success(final List<Clazz> mClazzs) {
                ((AbstractBaseActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(mClazzs);
                    }
                });
            }

            private void empty() {
                ((AbstractBaseActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onEmpty();
                    }
                });
            }
        }, para);
    }

    /**
     * Unlike ChooseReceiverBiz.RequestCallBack, onSuccess carries the loaded list itself.
     */
    public interface RequestCallBack {
        void onSuccess(List<Clazz> mClazzs);

        void onFailure();

        void onEmpty();
    }

}
