/*
 * Loads the signed-in teacher's profile in two ways. getPersonalInfo fetches it from the server
 * and passes the parsed TeacherExt to a main-looper handler, which attaches it to the account in
 * the application model, saves the account as JSON in the login-info disk cache and shows the
 * nickname. getMyUserBase reads that same cache entry back when the model has no account or no
 * ext. Both paths build the cache key from the user id hash and the hash of cacheUserBase, so the
 * two formulas must stay the same. mInGetPersonInfo stops a second request from starting while one
 * is still pending.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMySelfBiz {

    private final Logger logger = LoggerFactory.getLogger(SettingsMySelfBiz.class);
    private Activity activity;
    private MyHandler myHandler;
    /**
     * Set before the request starts and cleared in every callback, so repeat calls to
     * getPersonalInfo do nothing until the server answers or the request fails.
     */
    public boolean mInGetPersonInfo = false; 
    private TextView settingMyName;
    /**
     * Its hash forms the second half of the login-info cache key; StatusProvingBiz also uses it
     * when it rewrites the cached account.
     */
    public static String cacheUserBase = "myuserbase";
    public static String cacheUserHead = "myuserhead";
    private ImageView mSeedTeacherIv;
    /**
     * Written in the network callback and read in handleMessage case 1; message 1 is what hands
     * the parsed profile over to the main thread.
     */
    private TeacherExt entity;
    
    public SettingsMySelfBiz(Activity activity, TextView myName,ImageView sTeacherIv) {
        this.activity = activity;
        this.settingMyName = myName;
        this.mSeedTeacherIv = sTeacherIv;
        // Bound to the main looper, so the TextView update in handleMessage runs on the UI thread
        // whichever thread delivers the network callback.
        myHandler  = new MyHandler(activity.getMainLooper());
    }
    

    /**
     * 获取个人信息
     */
    public void getPersonalInfo(){
        if (!mInGetPersonInfo) {
            mInGetPersonInfo = true;
            logger.info("getPersonalInfo: begin.");
            OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherPersonalInfoUrl(),
                    new OkHttpManager.IRequestResult() {
                        @Override
                        public void onSuccessful(String value) {
                            mInGetPersonInfo = false;
                            entity = JSONObject.parseObject(value, TeacherExt.class);
                            // What 1 marks success; every failure callback sends the
                            // connect_service_fail resource id instead, and the handler does
                            // nothing with it.
                            myHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            mInGetPersonInfo = false;
                            myHandler.sendEmptyMessage(R.string.connect_service_fail);
                        }

                        @Override
                        public void httpCodeError(int code) {
                            mInGetPersonInfo = false;
                            myHandler.sendEmptyMessage(R.string.connect_service_fail);
                        }

                        @Override
                        public void otherCodeWithValue(int code, String value) {
                            mInGetPersonInfo = false;
                            myHandler.sendEmptyMessage(R.string.connect_service_fail);
                        }
                    }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
        }
    }
    
    
    // 获取我的信息 本地化
    public void getMyUserBase() {
        Log.d("getMyUserBase", CacheUtil.getUserId().hashCode() + "");
        logger.info("init get my userbase begin.");
        // The disk cache is read only when the model, its account or the account's ext is missing;
        // an already filled model is left as it is.
        if (MTApplication.getModel() == null || MTApplication.getModel().getAccount() == null || MTApplication.getModel().getAccount().getExt() == null) {
            logger.info("local cache model is empty.");
            // 读取localcache
            String myUserbase = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, (CacheUtil.getUserId().hashCode() + String.valueOf(cacheUserBase.hashCode())));

            // 如果查询到了数据
            if (StringUtils.isNotEmpty(myUserbase)) {
                logger.info("init get my userbase , is not empty.");
                try {
                    IMModel imModel = MTApplication.getModel();
                    UserBase myUserBase = UserBaseUtil.getUserBase(myUserbase);
                    if (myUserBase != null) {
                        imModel.setAccount(myUserBase);
                        if (myUserBase.getExt() != null) {
                            // The cast expects a TeacherExt; if it fails, the account has already
                            // been set on the model, and the catch below skips only the mobile
                            // number and setModel.
                            TeacherExt teacherExt = (TeacherExt) myUserBase.getExt();
                            imModel.setMobile(teacherExt.getUserMobilePhone());
                        }
                    }
                    MTApplication.setModel(imModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.info("init user base exception:" + e.toString());
                }
            }
        }
    }
    
    
    
    private class MyHandler extends Handler {
        /**
         * Held weakly so that pending messages do not keep the Activity from being collected.
         */
        WeakReference<Activity> mActivity;

        public MyHandler(Looper mainLooper) {
            super(mainLooper);
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity theActivity = mActivity.get();
            switch (msg.what) {
            // Merges the fetched ext into the existing account, saves it and shows the nickname;
            // if the model or the account is null, the fetched profile is dropped without being
            // saved.
            case 1:
                if (entity != null) {
                    IMModel imModel = MTApplication.getModel();
                    if (imModel != null) {
                        UserBase u = imModel.getAccount();
                        if (u != null) {
                            u.setExt(entity);
                            // Same key formula as getMyUserBase, so the next cold start can
                            // restore this account from disk.
                            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, (CacheUtil.getUserId().hashCode() + String.valueOf(cacheUserBase.hashCode())), JSONObject.toJSON(u).toString());
                            imModel.setAccount(u);
                            if (settingMyName != null) {
                                if (u != null && u.getUserNickName() != null) {
                                    settingMyName.setText(u.getUserNickName());
                                } else {
                                    settingMyName.setText("");
                                }
                            }
                        }
                    }
                }
                break;
            // Network failures end here with no feedback to the user.
            case R.string.connect_service_fail:
                break;
            default:
                break;
            }

        }

    }
    
}
