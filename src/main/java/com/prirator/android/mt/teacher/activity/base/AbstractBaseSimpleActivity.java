/*
 * Base for pages with a title bar. createInit sets the layout, calls initView, wires the optional
 * back, right-text and right-icon views to one click handler, sets the title from getName() and
 * finally calls initData. Going forward and back adds slide animations. checkNetwork reports
 * connectivity and shows at most one failure toast per 1.5 seconds.
 */
package com.prirator.android.mt.teacher.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽象基类 带标题栏的页面
 */
public abstract class AbstractBaseSimpleActivity extends AbstractBaseActivity implements View.OnClickListener {
	
	public LinearLayout mBackLl;
	public TextView mTitleTv;
	public TextView mRightTv;
	public ImageView mRightIv;
	
	/**
	 * Suppresses repeated offline toasts; it is atomic because a Timer thread clears it. It is
	 * created in createInit, so checkNetwork needs createInit to have run first.
	 */
	private AtomicBoolean mNoAlertTwice;
	
	public abstract int getContentView();
	
	public abstract void initView(Bundle savedInstanceState);
	
	public abstract void initData();
	
	public abstract void onClick(int viewId);
	
	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(getContentView());
		initView(savedInstanceState);
		
		// The title bar views are looked up after initView and may be absent, so each is
		// null-checked before use.
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mRightTv = (TextView) findViewById(R.id.tv_right);
		mRightIv = (ImageView) findViewById(R.id.iv_right);
		
		if(mBackLl != null){
			mBackLl.setOnClickListener(this);
		}
		
		if(mRightTv != null){
			mRightTv.setOnClickListener(this);
		}
		
		if(mRightIv != null){
			mRightIv.setOnClickListener(this);
		}
		
		setTitle(getName());
		
		mNoAlertTwice = new AtomicBoolean(false);
		
		// Runs last, so it can use the views and title already in place.
		initData();
		
	}
	
	@Override
	public void openActivityForResult(Class<?> pageClass, Bundle bundle, int requestCode) {
		super.openActivityForResult(pageClass, bundle, requestCode);
		// 设置Activity切换动画
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void openActivity(Class<?> pageClass, Bundle bundle) {
		super.openActivity(pageClass, bundle);
		// 设置Activity切换动画
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void back() {
		finish();
		// 设置Activity切换动画
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		// Sends the system back key through back(), so it gets the same exit animation.
		this.back();
	}
	
	/**
	 * Writes to the title bar text view, not the window title; it does nothing when the layout has
	 * no tv_title.
	 */
	public void setTitle(String title) {
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}
	
	public void setBackLlVisiablity(int visiablity){
		if(mBackLl != null){
			mBackLl.setVisibility(visiablity);
		}
	}
	
	public void setmRightTvVisiablity(int visiablity){
		if(mRightTv != null){
			mRightTv.setVisibility(visiablity);
		}
	}
	
	public void rightMenuClick(){
		
	};
	
	/**
	 * Only views registered with this listener arrive here; ids other than the title bar ones go
	 * to onClick(int).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			back();
			break;
		case R.id.tv_right:
			rightMenuClick();
			break;
		case R.id.iv_right:
			rightMenuClick();
			break;
		default:
			onClick(v.getId());
			break;
		}
	}
	
	/**
	 * 当前网络是否可用
	 */
	public boolean checkNetwork() {
		boolean networkOk = NetworkUtil.isNetworkConnected(this);
		// Offline calls at 0 s, 0.5 s and 2 s show toasts at 0 s and 2 s, because the flag is
		// reset 1500 ms after it is set.
		if (!networkOk && !mNoAlertTwice.get()) {
			mNoAlertTwice.set(true);
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					mNoAlertTwice.set(false);
				}
			};
			timer.schedule(timerTask, 1500);
			DialogMessage.showToastFail(this, R.string.time_out);
		}
		return networkOk;
	}
	
}
