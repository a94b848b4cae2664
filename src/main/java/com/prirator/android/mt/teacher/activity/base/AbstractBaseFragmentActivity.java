/*
 * Base for support-library FragmentActivity pages with the shared lifecycle: onCreate records the
 * page in ActivityManager, enables event delivery and runs the login check with false, and
 * onDestroy reverses this. Unlike the other bases, it reports only session resume and pause to
 * MobclickAgent, with no page start or end. hideInputSoft hands the given view to
 * ActivityUtil.hideSoftInput.
 */
package com.prirator.android.mt.teacher.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.prirator.android.mt.teacher.Cycle;
import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 抽象基类 FragmentActivity
 */
public abstract class AbstractBaseFragmentActivity extends FragmentActivity implements Named, Cycle {
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 添加打开的页面
        ActivityManager.getInstance().addActivity(this);
        // Enabled after the page is recorded, so the event handler stays active until onDestroy
        // disables it.
        mEventConf.enable();
        ActivityUtil.checkLogin(this, savedInstanceState, false);
    }
    
    @Override
    protected void onDestroy() {
        mEventConf.disable();
        // 移除打开的页面
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
        
    }
    
    /**
     * UI线程接收Event事件
     */
    public void onEventMainThread(Event event) {
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only session timing; this class reports no named page.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        // With a null bundle, no extras are added.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    
    @Override
    public void openActivityForResult(Class<?> pageClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, pageClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * 隐藏键盘
     */
    public void hideInputSoft(View view) {
        ActivityUtil.hideSoftInput(view, this);
    }
    
}
