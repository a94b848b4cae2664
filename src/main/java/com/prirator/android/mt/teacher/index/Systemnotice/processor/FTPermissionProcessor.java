/*
 * Handles permission payloads. The raw JSON is saved under a per-user key in the
 * "permission_control" preferences. When it differs from the string FTPermissionUtil last held,
 * the util is updated and EventBus broadcasts CHANGE_FT_PERMISSION so listeners can refresh.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;
import android.util.Log;

import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 初始化信息类型，对应老师端登录功能权限接口的返回
 */
public class FTPermissionProcessor extends AbstractSystemNotifyProcessor {

    @Override
    public void processMeta(Context context, String meta) {
        try {
            String partId = getUserId();
            // For user "42", the key is "user_permission_42".
            String key = "user_permission_" + partId;
            // The payload is saved on every call, even when it is unchanged.
            boolean result = PreferencesUtils.putString(key,meta,"permission_control");
            if(logger.isDebugEnabled()){
                Log.d("FTPermissionProcessor", "key=" + key + ":savePermission " + result);
            }
            // An identical repeat payload fires no event, and a null meta also takes the else
            // branch.
            if(meta != null && !meta.equals(FTPermissionUtil.getInstance().getLastPermissionJson())){
                //有权限变更，通知刷新主界面
                FTPermissionUtil.getInstance().setPermissionString(meta);
                EventBus.getDefault().post(Event.CHANGE_FT_PERMISSION);
            }else{
                if(logger.isDebugEnabled()){
                    logger.debug("repeat setting permission and don't change permission.");
                }
            }
        } catch (Exception e) {
            logger.error("exception occurred when parsing INITIALIZATION meta." + e.getMessage());
            e.printStackTrace();
        }
    }
}
