/*
 * Gives an ExpandableListActivity the same lifecycle duties as the plain base. onCreate records
 * the page in ActivityManager, enables its event wrapper and runs the login check. onDestroy
 * disables events and removes the page before calling super. onResume and onPause report session
 * and named-page timing to MobclickAgent. There is no background update check and no keyboard
 * tracking.
 */
package com.prirator.android.mt.teacher.activity.base;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.prirator.android.mt.teacher.Cycle;
import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 抽象基类 具有题头的列表
 */
public abstract class AbstractBaseExpandableListActivity extends ExpandableListActivity implements Named, Cycle {
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 添加打开的页面
        ActivityManager.getInstance().addActivity(this);
        mEventConf.enable();
        // Passes false as the third argument, unlike the plain activity base.
        ActivityUtil.checkLogin(this, savedInstanceState, false);
    }
    
    @Override
    protected void onDestroy() {
        // Events are unregistered before super.onDestroy, so none reach a destroyed page.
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
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(this);
    }  
    
    @Override
    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        // With a null bundle, the intent carries no extras.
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
}
