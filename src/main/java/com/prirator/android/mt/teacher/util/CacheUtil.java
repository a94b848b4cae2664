/*
 * Reads the signed-in user's id and domain id, and empties the per-user caches held by singleton
 * managers when the user leaves. getUserId prefers the application model and falls back to the
 * saved login preferences; getDomainId walks from the account to its teacher extension. All three
 * methods are synchronized on the class, so none of them runs at the same time as another. Both
 * getters return an empty string instead of null.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.DynamicDataManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.MoralEvaluateDataManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SubMsgDataManager;
import com.prirator.android.mt.teacher.index.core.HomeworkDataManager;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.model.TeacherExt;

/**
 * 当前用户相关缓存数据的工具类
 */
public class CacheUtil {

    private static final String TAG = CacheUtil.class.getSimpleName();

    public synchronized static String getUserId() {
        String userID = "";
        // The model value is used only when it is non-null and non-empty; otherwise the userId
        // saved under "login_infos" is read.
        if (MTApplication.getModel().getUserId() != null && !MTApplication.getModel().getUserId().isEmpty()) {
            userID = MTApplication.getModel().getUserId();
        } else {
            userID = PreferencesUtils.getString("login_infos", "userId");
        }
        // Callers get "" rather than null when neither source holds an id.
        if (userID == null) {
            userID = "";
        }
        return userID;
    }

    public synchronized static String getDomainId(){
        UserBase account = MTApplication.getModel().getAccount();
        if(null == account){
            return "";
        }
        if(null == account.getExt()){
            return "";
        }
        // The ext object is cast to TeacherExt, so an account whose ext is another type throws
        // ClassCastException here.
        String domainId = ((TeacherExt)account.getExt()).getDomainId();
        if(null == domainId){
            return "";
        }
        return domainId;
    }

    /**
     * 清理所有来源于当前用户帐号的缓存数据
     */
    public synchronized static void releaseAllDataWhenExit(){
        // 权限信息
        FTPermissionUtil.getInstance().setPermissionString(null);
        // 通知的清理
        NoticeDataManager.getInstance().clear();
        // The notice and homework managers are cleared and then released; the other managers get
        // only their release call.
        NoticeDataManager.getInstance().release();
        // 待办的清理
        HomeworkDataManager.getInstance().clear();
        HomeworkDataManager.getInstance().release();
        // 德育评价信息的清理
        MoralEvaluateDataManager.getInstance().release();
        // 订阅号信息的清理
        SubMsgDataManager.getInstance().release();
        // 学校工作台的清理
        FTWorkbenchManager.getInstance().releaseAllData();
        // 教师动态的清理
        DynamicDataManager.getInstance().releaseAllData();
        // 学校公告的清理
        SchoolAnnouncementDataManager.getInstance().releaseAllData();
    }
}
