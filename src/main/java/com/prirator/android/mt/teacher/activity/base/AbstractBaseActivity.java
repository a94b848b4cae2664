/*
 * Base for the app's plain activities. On create it records the page in ActivityManager, enables
 * event delivery and runs the login check, and on destroy it undoes both. onStop and onStart share
 * MTApplication.isRunningBackGround, so coming back from the background triggers an update check.
 * onResume and onPause report page timing to MobclickAgent under getName(). Subclasses that call
 * attachKeyboardListeners get soft-keyboard show and hide callbacks and local broadcasts, measured
 * from the view with id rootLayout.
 */
package com.prirator.android.mt.teacher.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.prirator.android.mt.teacher.Cycle;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AlertActivity;
import com.prirator.android.mt.teacher.activity.AlertInfoActivity;
import com.prirator.android.mt.teacher.activity.GuideActivity;
import com.prirator.android.mt.teacher.activity.LoadingActivity;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.UpdateAppActivity;
import com.prirator.android.mt.teacher.biz.AboutBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 抽象基类
 */
public abstract class AbstractBaseActivity extends Activity implements Named, Cycle {
    /**
     * One wrapper per activity; enable in onCreate and disable in onDestroy tie event registration
     * to the activity's lifetime.
     */
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);
    /**
     * Keyboard height in pixels: it starts from the estimate in initKeyboardHeight and is
     * overwritten each time the keyboard is seen opening.
     */
    public int keyboardHeight;
    /**
     * Pixels taken by an on-screen navigation bar; it stays 0 when the device reports a hardware
     * home key.
     */
    public int navigationHeight;
    private ViewGroup rootLayout;
    private boolean keyboardListenersAttached = false;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 判断页面是否是闪屏页/引导页 设置为全屏
    	if(this instanceof LoadingActivity || this instanceof GuideActivity){
    		// The flags are set before super.onCreate, so the splash and guide screens start
    		// without a status bar.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
        super.onCreate(savedInstanceState);
        
        // 添加打开的页面
        ActivityManager.getInstance().addActivity(this);
        
        mEventConf.enable();
        // Only this base passes true as the third argument; the list and fragment bases pass
        // false.
        ActivityUtil.checkLogin(this, savedInstanceState, true);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Excluded screens leave the background flag set, so the next other activity to start runs
    	// the update check instead.
    	if (MTApplication.isRunningBackGround && !(this instanceof LoadingActivity) && !(this instanceof GuideActivity)
				&& !(this instanceof AlertActivity) && !(this instanceof AlertInfoActivity)
				&& !(this instanceof UpdateAppActivity)) {
			// 从后台唤醒 检查升级
			MTApplication.isRunningBackGround = false;
			// 判断之前下载是否已经完成,并提示安装
			AboutBiz.checkFileExists(this);
			AboutBiz.checkNewUpdate(this, true, "none");
		} else if (this instanceof LoginActivity) {
			// 判断之前下载是否已经完成,并提示安装
			AboutBiz.checkFileExists(this);
			// The login screen runs the check on every start when the first branch did not apply,
			// even if the app was never in the background.
			AboutBiz.checkNewUpdate(this, true, "none");
		}
    }
    
    /**
     * The flag is set only here, when ApplicationUtil.isForeground reports false after a stop;
     * onStart clears it.
     */
    @Override
    protected void onStop() {
    	// 判断当前应用是否在后台
		if (!ApplicationUtil.isForeground(this)) {
			// 进入后台
			MTApplication.isRunningBackGround = true;
		}
    	super.onStop();
    }
    
    /**
     * UI线程接收Event事件
     */
    public void onEventMainThread(Event event) {
    	// Only a network drop is handled, by setting MTApplication.isReconnect; every other event
    	// is ignored here.
    	switch (event) {
    	case NETWORK_DISCONNECTED:
    		MTApplication.isReconnect = true;
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are keyed by getName(), so the name must be the same in onResume and
        // onPause for the pair to match.
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(this);
    } 
    
    /** 初始化虚拟键盘高度 */
    private void initNavigationHeight(){
    	// 判断当前手机是否有navationBar
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // Without a hardware home key, the system dimension navigation_bar_height is read;
        // otherwise the height stays 0.
        if (!hasHomeKey) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height","dimen","android");
            navigationHeight = resources.getDimensionPixelSize(resourceId);
        }
    }
    
    /** 初始化软键盘高度 */
    private void initKeyboardHeight(){
    	// Fills in an estimate only before any real measurement: the smaller of 253 dp in pixels
    	// and half the screen height. For example, 759 and 1280/2 give 640.
    	if (keyboardHeight == 0){
    		keyboardHeight = Math.min(((int) ActivityUtil.dip2px(this, 253)),ActivityUtil.getScreenHeight(this) / 2);
    	}
    }
    
    protected void onShowKeyboard(int keyboardHeight){
    	
    }
    
    protected void onHideKeyboard(){
    	
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    	
        // Kept inside the listener so that each open or close fires the callbacks and broadcast
        // once, not on every layout pass.
        private boolean isSoftKeyboardOpened = false;
         
        @Override
        public void onGlobalLayout() {
            // Height of the window not covered by rootLayout. For example, root view 1920 minus
            // rootLayout 1100 gives 820.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            Rect rect = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(rect);
            int contentViewTop = rect.top;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AbstractBaseActivity.this);
            // The keyboard counts as open when the gap exceeds status bar plus navigation bar.
            // With top 60 and no navigation bar, 820 > 60 opens it with keyboardHeight 760, and a
            // later gap of 60 closes it.
            if(isSoftKeyboardOpened && heightDiff <= contentViewTop + navigationHeight) {
                isSoftKeyboardOpened = false;
                onHideKeyboard();
                broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
            } else if(!isSoftKeyboardOpened && heightDiff > (contentViewTop + navigationHeight)) {
            	keyboardHeight = heightDiff  - contentViewTop - navigationHeight;
                isSoftKeyboardOpened = true;
                onShowKeyboard(keyboardHeight);
                Intent intent = new Intent("KeyboardWillShow");
                // Receivers read the height from the KeyboardHeight extra; the hide broadcast
                // carries no extra.
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };
     
    protected void attachKeyboardListeners() {
        // The guard keeps a single listener attached however often this is called.
        if (keyboardListenersAttached) {
            return;
        }
        initKeyboardHeight();
        initNavigationHeight();
        // The content view must already be set and must contain a view with id rootLayout.
        rootLayout = (ViewGroup)findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
    
   
    @Override
    protected void onDestroy() {
    	mEventConf.disable();
    	// 移除打开的页面
    	ActivityManager.getInstance().removeActivity(this);
        
        // The listener is removed only if it was attached, matching attachKeyboardListeners.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
            		keyboardLayoutListener);
        }
        super.onDestroy();
    }
    
    @Override
    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        // With a null bundle, the page starts with no extras.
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
