/*
 * Lazy singleton that sets a may-toast flag once a 5-second CountTimer, started by appCreated(),
 * calls back onFinish(). Until then, ableToToast() returns false. release() cancels the timer,
 * clears the flag and drops the instance, so the next getInstance() builds a fresh one that needs
 * appCreated() again.
 */
package com.prirator.android.mt.teacher.util;

/**
 * 系统时间检查
 */
public class SystemTimeCheckManager implements CountTimer.CountDownCallBack{
	
	private static SystemTimeCheckManager INSTANCE;
	
	/**
	 * 是否可以显示Toast
	 */
	private boolean mAbleToast = false;
	
	private CountTimer mCountTimer;
	
	/**
	 * app启动5秒后
	 */
	private static final long TIME_AFTER = 5*1000;
	
	private SystemTimeCheckManager(){ 
		mAbleToast = false;
		mCountTimer = new CountTimer(TIME_AFTER , this);
	}
	
	public static SystemTimeCheckManager getInstance(){
		if(null == INSTANCE){
			INSTANCE = new SystemTimeCheckManager();
		}
		return INSTANCE;
	}
	
	/**
	 * 程序创建
	 */
	public void appCreated(){
		mCountTimer.start();
	}
	
	/**
	 * 是否可以Toast
	 * true，可以Toast，反之，不能Toast
	 */
	public boolean ableToToast(){
		return mAbleToast;
	}
	
	@Override
	public void onFinish() {
		mAbleToast = true;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
	
	public void release(){
		if (null != mCountTimer) {
			mCountTimer.cancel();
		}
		mAbleToast = false;
		INSTANCE = null;
	}
}
