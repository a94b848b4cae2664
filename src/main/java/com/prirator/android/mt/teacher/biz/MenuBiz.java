/*
 * Runs the teacher app's menu-level background work on one Handler created with the object, which
 * binds it to the constructing thread's Looper. A countdown runnable retries login until the
 * network and the SDK service are ready, and a self-rescheduling runnable keeps checking for
 * updates. The client IP upload is retried at most twice per cycle, and icon badge counts go
 * through a FrequentProcessManager that calls back into onFrequentCount. The class also fetches
 * the dynamic unread count for the GetServerUnreadCountCallBack and restores the cached user base
 * from disk into the application model.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.DynamicDataManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.FrequentProcessManager;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the FrequentProcessManager callback, so counts passed to updateIconCount or
 * removeIconCount come back through onFrequentCount.
 */
public class MenuBiz implements FrequentProcessManager.FrequentCallBack {

    /**
     * Login countdown: each run decrements remainingTime, calls login when it reaches zero, and
     * otherwise reposts itself one second later.
     */
    Runnable runnable;
    Runnable runnableDownload;
    Runnable uploadRunnable;
    private FrequentProcessManager FPManager;
    private Activity mContext;
    private GetServerUnreadCountCallBack mCallBack;

    /**
     * Number of countdown ticks before login retries. With 3, the first tick runs at once (3→2),
     * then after 1s (2→1), then after 2s (1→0), so login is retried about two seconds later. With
     * 1, the first tick reaches zero and login runs immediately.
     */
    private int remainingTime = 3;

    /**
     * Network saved by changeNetWorkNoLogin. Login treats the network as down only when both this
     * and MTRuntime's network are NULL.
     */
    public MTRuntime.Network notLoginNetwork = MTRuntime.Network.NULL;
    public static final int CLICK_OPERATION = 0;
    public static final int CLICK_MESSAGE = 1;
    public static final int CLICK_DYNAMIC = 2;
    public static final int CLICK_ME = 3;
    public static String cacheUserBase = "myuserbase";
    public static String cacheUserHead = "myuserhead";
    public static String NOW_FRAGMENT = "WorkbenchFragment";
    /**
     * IP upload requests sent in the current cycle. It is reset on success, on an empty user id,
     * and on reaching MaxTimes.
     */
    private int uploadIpCount=0;

    public static final int CLEANCACHE_REQUEST=105;
    public static final int CLEANCACHE_RESULT=106;

    /**
     * Cap on IP upload requests per cycle. Counting from 0, the first call sends request 1, the
     * first retry sends request 2, and the next retry sees 2, resets and stops.
     */
    private final int MaxTimes=2;

    public Handler mHandler = new Handler();

    private Logger logger;

    /**
     * @param context 上下文
     */
    public MenuBiz(Activity context, GetServerUnreadCountCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        logger = LoggerFactory.getLogger(MenuBiz.class);
        FPManager = new FrequentProcessManager(this);
        runnable = new Runnable() {
            @Override
            public void run() {
                remainingTime--;
                if (remainingTime == 0) {
                    login();
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

        // Reschedules itself after every check, so once autoDownload starts it runs until
        // removeAutoDownload cancels it.
        runnableDownload = new Runnable() {
            @Override
            public void run() {
                if (logger.isDebugEnabled()) {
                    logger.debug("autoDownload checkNewUpdate");
                }
                // The stored login account is passed only when the model or its account is
                // missing; otherwise an empty account is passed.
                if (MTApplication.getModel()==null||MTApplication.getModel().getAccount()==null) {
                    String account = PreferencesUtils.getString("login_infos", "account");
                    AboutBiz.checkNewUpdate(mContext, true, account);
                }else{
                    AboutBiz.checkNewUpdate(mContext, true, "");
                }
                mHandler.postDelayed(this, APPConfiguration.getappUrlUpdateRunupdate());
            }
        };
        // Retry entry point for the IP upload, posted one second after a failed or unsuccessful
        // request.
        uploadRunnable=new Runnable() {
            @Override
            public void run() {
                asyUploadClientIpToServer();
            }
        };
    }


    /**
     * 网络改变
     *
     * @param nw network
     */
    public void netWorkChange(MTRuntime.Network nw) {
        switch (nw) {
            case NULL:
        }
    }

    public void autoDownload() {
        if (logger.isDebugEnabled()) {
            logger.debug("autoDownload start ");
        }
        // The first update check waits a full interval rather than running immediately.
        mHandler.postDelayed(runnableDownload, APPConfiguration.getappUrlUpdateRunupdate());
    }

    public void removeAutoDownload() {
        if (runnableDownload != null) {
            mHandler.removeCallbacks(runnableDownload);
        }
    }

    //EVENT CENTER CONSUMER ***********************************************************************
    public void login() {
        // Uses the credentials stored under login_infos, or restarts the countdown while the
        // network or the SDK service is unavailable.
        LogUtils.LOGI("LoginBiz","menu login");
        // 网络不通或服务未就绪时，延时重试
        if (MTRuntime.getNetwork() == MTRuntime.Network.NULL &&
                notLoginNetwork == MTRuntime.Network.NULL) {
            // A three-tick wait when no network is known, as opposed to the one-tick wait used
            // when only the service is missing.
            remainingTime = 3;
            mHandler.postDelayed(runnable, 0);
        } else if (MTApplication.getSdkService() == null) {
            remainingTime = 1;
            mHandler.postDelayed(runnable, 0);
        } else {
            // The flag is set before the asynchronous call and is not cleared here.
            LoginBiz.isLogining = true;
            try {
                String account = PreferencesUtils.getString("login_infos", "account");
                String password = PreferencesUtils.getString("login_infos", "password");
                LoginData data = new LoginData(account, password,
                        Messages.Status.ONLINE.name(),
                        Messages.Role.TEACHER_MOBILE.name(),
                        Device.getInstance().info()
                );

                // The LoginData is serialized to JSON for the SDK. Exceptions here are only
                // printed, so a failed attempt does not reschedule the countdown.
                MTApplication.getSdkService().asyncLogin(JSONObject.toJSONString(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only the login countdown, not the update or IP upload runnables.
     */
    public void removeCallback() {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    public void changeNetWorkNoLogin() {
        // This does nothing when the network is already NULL, so a second call cannot overwrite
        // the saved network with NULL.
        if (MTRuntime.getNetwork() != MTRuntime.Network.NULL) {
            notLoginNetwork = MTRuntime.getNetwork();
            MTRuntime.setNetWork(MTRuntime.Network.NULL);
            EventBus.getDefault().post(Event.NETWORK_CHANGED);
        }
    }

    public void changeNetWorkLogin() {
        // Only posts the change event; notLoginNetwork and MTRuntime's network are left as they
        // are.
        EventBus.getDefault().post(Event.NETWORK_CHANGED);
    }

    //END EVENT CENTER CONSUMER *******************************************************************
    //client IP *************************************************************************************
    public void asyUploadClientIpToServer(){
        // When the cap is reached the counter is reset before returning, so the next external call
        // starts a fresh cycle of two.
        if(uploadIpCount==MaxTimes){
            resetUploadCount();
            logger.info("MenuBiz", "asyUploadClientIpToServer: reach max count ,return;");
            return ;
        }
        String userId = CacheUtil.getUserId();
        // Without a user id nothing is sent, and the cycle is reset.
        if(StringUtils.isEmpty(userId)){
            logger.info("MenuBiz", "asyUploadClientIpToServer: userId is null ,return;");
            resetUploadCount();
            return ;
        }
        logger.info("MenuBiz", "asyUploadClientIpToServer, uploadIpCount:"+uploadIpCount);
        // The counter is incremented before sending, so it counts requests sent, not responses.
        uploadCountIncrement();
        // The user id is appended directly to the configured URL.
        String url = APPConfiguration.getAsyUploadIpUrl() + userId;
        OkHttpClientRequest.requestGet(url, null, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(request!=null){
                    RequestBody requestBody = request.body();
                    if(requestBody!=null)
                        logger.info("MenuBiz", "uploadId fail : "+requestBody.toString());
                }
                logger.info("MenuBiz", "uploadId fail exception : "+e.toString());
                // Network failures retry through uploadRunnable, which counts against the cap.
                mHandler.postDelayed(uploadRunnable,1000L);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    logger.info("MenuBiz", "upload ip ok");
                    resetUploadCount();
                    return ;
                }
                // Non-successful HTTP responses are retried the same way as network failures.
                mHandler.postDelayed(uploadRunnable,1000L);
            }
        });
    }

    private void resetUploadCount(){
        uploadIpCount=0;
    }

    private int uploadCountIncrement(){
        uploadIpCount++;
        return uploadIpCount;
    }


    //END client IP ********************************************************************************
    //enter class for update app Icon message count
    public void removeIconCount() {
        if(FPManager!=null){
            // Submitting 0 clears the badge through the same path as updateIconCount.
            FPManager.addNewEvent(0);
        }
    }
    public void updateIconCount(int count) {
        if(FPManager!=null){
            FPManager.addNewEvent(count);
        }

    }

    public void releaseData(){
        if(FPManager!=null){
            FPManager.releaseAllData();
        }

    }

    @Override
    public void onFrequentCount(int total) {
        try {
            // Badge failures are printed and swallowed.
            ShortcutBadger.applyCount(MTApplication.getContext(), total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //dynamic unread count
    //防止拉取信息太过频繁
    private boolean mGettingDynamicCount = false;

    public void getDynamicUnreadCount(){
        // Requires a non-null model.
        String token = MTApplication.getModel().getEduToken();
        // An empty token aborts the fetch and clears the guard.
        if (GeneralUtils.isNullOrEmpty(token)) {
            mGettingDynamicCount = false;
            return ;
        } else if (!mGettingDynamicCount){
            mGettingDynamicCount = true;
            OkHttpManager.Param tokenValue = new OkHttpManager.Param("token", token);
            // The server is asked for items newer than DynamicDataManager's stored time.
            OkHttpManager.Param timeValue = new OkHttpManager.Param("newTime", "" +DynamicDataManager.getInstance().getDynamicFromTime());
           OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherDynamicUnreadCount(),
                    new OkHttpManager.ITRequestResult<Integer>() {
                        @Override
                        public void onSuccessful(Integer resule) {
                            mGettingDynamicCount = false;
                            // A null result leaves the stored count unchanged and skips the
                            // callback.
                            if (resule != null){

                                DynamicDataManager.getInstance().setDynamicUnreadCount(resule);
                                mCallBack.onGetCount(resule);
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            mGettingDynamicCount = false;
                        }

                        @Override
                        public void httpCodeError(int code) {
                            mGettingDynamicCount = false;
                        }

                        @Override
                        public void otherCodeWithValue(int code, String error) {
                            mGettingDynamicCount = false;
                        }
                    }, Integer.class, tokenValue, timeValue);
        }
    }

    //userbase
    public void getMyUserBase(){
        // get from disk cache
        Log.d("getMyUserBase", ""+ CacheUtil.getUserId().hashCode());
        // The cache key concatenates the decimal hashCodes of the user id and of cacheUserBase; if
        // they were 12 and 34, the key would be "1234".
        String varcharStr = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, CacheUtil.getUserId().hashCode()+""+cacheUserBase.hashCode());
        logger.info("init get my userbase begin.");
        // An empty cache entry leaves the model untouched.
        if(StringUtils.isNotEmpty(varcharStr)){
            logger.info("init get my userbase , is not empty.");
            try {
                IMModel model =MTApplication.getModel();
                UserBase userBase = UserBaseUtil.getUserBase(varcharStr);
                if(userBase!=null){
                    model.setAccount(userBase);
                    if(userBase.getExt()!=null){
                        // Assumes ext is a TeacherExt; a failed cast is caught below and only
                        // logged.
                        TeacherExt teacherExt = (TeacherExt)userBase.getExt();
                        model.setMobile(teacherExt.getUserMobilePhone());
                    }
                }
                // Stores the same model instance back after updating it.
                MTApplication.setModel(model);
            }catch (Exception ex){
                ex.printStackTrace();
                logger.info("init user base exception:"+ex.toString());
            }
        }
    }
    // callback
    public interface GetServerUnreadCountCallBack{
        /**
         * Receives the dynamic unread count after it is saved to DynamicDataManager.
         */
        public void onGetCount(int count);
    }
}
