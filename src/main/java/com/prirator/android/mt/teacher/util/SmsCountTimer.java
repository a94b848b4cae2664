/*
 * Runs a 60-second, one-tick-per-second countdown on a TextView that the caller starts with
 * start(). While it ticks, the view is disabled and shows the seconds left. When it finishes, or
 * sendSmsFail() cancels it, the view is re-enabled with resend text and provingMobile() recolours
 * it according to whether the mobile field holds 11 digits. back() closes the activity, and asks
 * first when isSms is set.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCountTimer extends CountDownTimer{
	public static final int TIME_COUNT = 60000;
	/**
	 * Holds the remaining whole seconds. A value of 60 marks the idle state, so provingMobile()
	 * recolours only when idle or at the last second.
	 */
	private Long currentMillis=60L;
	private EditText etMobile;
	private TextView tvGainProving;
	private Activity activity;
	private int normalColor;
	private int timingColor;
	private boolean isSms;

	public boolean isSms() {
		return isSms;
	}

	public void setSms(boolean isSms) {
		this.isSms = isSms;
	}

	public SmsCountTimer(TextView tvGainProving) {
		super(TIME_COUNT, 1000);//TIME_COUNT 总时间，1000 计时的时间间隔
		this.tvGainProving=tvGainProving;
	}
	
	public SmsCountTimer(TextView tvGainProving,int normalColor,int timingColor,Activity activity,EditText etMobile) {
		this(tvGainProving);
		this.etMobile = etMobile;
		this.activity = activity;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onFinish() {
		currentMillis=60L;
		provingMobile();
		tvGainProving.setText("重新发送");
		tvGainProving.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59400 ms shows as 59.
		currentMillis=millisUntilFinished/1000L;
		tvGainProving.setTextColor(timingColor);
		tvGainProving.setEnabled(false);
		tvGainProving.setText("正在发送("+currentMillis+")");
	}
	
	
	public void sendSmsFail() {
		// Cancelling first stops later ticks from overwriting the reset text.
		this.cancel();
		currentMillis=60L;
		provingMobile();
		tvGainProving.setText("重新发送");
		tvGainProving.setEnabled(true);
	}
	
	
	public void provingMobile(){
		// The single-argument constructor leaves etMobile null, so there is nothing to check then.
		if (etMobile == null) {
			return;
		}
		String mobile = etMobile.getText().toString();
		// Matches one or more digits, so together with the length test the field must hold exactly
		// 11 digits.
		String pattern="^[0-9]*[0-9][0-9]*$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(mobile);
		if (currentMillis>=60L || currentMillis<=1L) {
		    if(mobile.length() == 11 && m.matches()){
		    	tvGainProving.setTextColor(normalColor);
		    }else{
		    	tvGainProving.setTextColor(timingColor);
		    }
		}
	}
	
	public void back(){
		if(isSms()) {
			AlertUtil.alertOKAndCancel(activity, "验证码短信会有延迟，\n确定返回并重新开始吗？","返回","等待", true, new AlertUtil.AlertCallback() {
				@Override
				public void onOKClicked() {
					activity.finish();
				}
				@Override
				public void onCancelClicked() {
				}
			}, null);
		} else {
			TurnMessageUtil.hideTurnMessage();
			activity.finish();
		}
	}

	
}
