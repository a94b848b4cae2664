/*
 * Shows the app's brief notices: a progress dialog that stays up until hidden, a one-button alert,
 * and custom-layout toasts in plain, icon-free, success, failure, bottom and timed forms. Most
 * toast methods first ask SystemTimeCheckManager whether toasting is allowed and skip a null
 * context, then inflate a layout, set its text and show a new Toast. The latest dialog, builder
 * and toast are kept in shared static fields, so each new call replaces the previous reference.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;

/**
 * 直接显示消息的轻提示弹窗类
 */
public class DialogMessage {
	public static AlertDialog.Builder builder;
	/**
	 * Holds only the most recent progress dialog; a second show call overwrites it, and
	 * hideProgressDialogMessage then reaches only the newer one.
	 */
	public static ProgressDialog dialog;
	public static Toast toast;
	
	/**
	 *  显示等待中的进度对话框
	 */
	public static void showProgressDialogMessage(final Context activity) {
		dialog = new ProgressDialog(activity);
		// Window features must be requested before the dialog is shown, which is why this comes
		// before show().
		dialog.requestWindowFeature(Window.FEATURE_PROGRESS);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍候...");
		dialog.show();
	}
	
	/**
	 * 隐藏消息对话框
	 */
	public static void hideProgressDialogMessage() {
		// Nulling the field after dismissing makes a repeated call do nothing; a dialog that
		// exists but is not showing is left untouched.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 显示带确定按钮的提示对话框
	 */
	public static void showAlertDialog(Activity activity,int msg) {
		builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// The negative slot carries the only confirm button, which just dismisses the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * 直接显示 toast，短暂显示
	 */
	public static void showToast(Activity activity,int msg) {
		// If ableToToast returns false, nothing is shown and no view is inflated.
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				// Top-anchored with a 140 px vertical offset, the same position used by the other
				// top toasts here.
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
		
	}

	public static void showToast(Context activity, int msg) {
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				// The int overloads pass a string resource id, which setText resolves.
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}

	public static void showToast(Context activity, String msg) {
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}

	/**
	 * 注册成功后,显示大弹窗,显示注册相关信息
	 */
	public static void showRegSuccessToast(Activity activity, int msg) {
		if(activity != null){
			LayoutInflater factory = LayoutInflater.from(activity);
			View toast_view = factory.inflate(R.layout.item_set_password_reg_success, null);
			TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_reg_message);
			text_toast.setText(msg);

			LinearLayout llReg = (LinearLayout) toast_view.findViewById(R.id.ll_reg);
			llReg.getBackground().setAlpha(200);

			toast = new Toast(activity);
			// Long duration and default gravity; this variant skips the ableToToast check, so it
			// shows whenever activity is non-null.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(toast_view);
			toast.show();
		}

	}
	
	/**
	 * 带ICON 的 Toast
	 */
	public static void showToast(Activity activity,String msg) {
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}
	
	/**
	 * 不带ICON 的 Toast
	 */
	public static void showToastWithoutIcon(Activity activity,String msg) {
			// Uses the layout without an icon and, unlike showToast, skips the ableToToast check.
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast_without_icon, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
	}
	
	/**
	 * 带ICON 的 Toast 在指定的时间后消失
	 */
	public static void showToastInTime(Activity activity,String msg,int time) {
		if(activity != null){
			LayoutInflater factory = LayoutInflater.from(activity);
			View toast_view = factory.inflate(R.layout.common_toast, null);
			TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
			text_toast.setText(msg);
			toast = new Toast(activity);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 140);
			toast.setView(toast_view);
			toast.show();
			// Counts down time ms in 500 ms ticks that do nothing, then onFinish cancels the toast
			// in the shared field, e.g. time 1000 ends it after one second, before LENGTH_SHORT
			// would.
			new CountDownTimer(time, 500) {
					
					@Override
					public void onTick(long millisUntilFinished) {		

					}
					
					@Override
					public void onFinish() {
						toast.cancel();
					}
				}.start();
		}
	}
	
	/**
	 * 带ICON 的 Toast 在指定的时间后消失（字符串资源版本）
	 */
	public static void showToastInTime(Activity activity,int message,int time) {
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			// The ableToToast check happens here because the String overload it calls does not
			// check; activity must be non-null since getString runs before any null test.
			String msg = activity.getString(message);
			showToastInTime(activity, msg, time);
		}
	}
	
	
	/**
	 * No null or ableToToast checks; anchored at the bottom with a 20 px offset.
	 */
	public static void showToastBottom(Activity activity,String msg){
		LayoutInflater factory = LayoutInflater.from(activity);
		View toast_view = factory.inflate(R.layout.common_toast, null);
		TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
		text_toast.setText(msg);
		toast = new Toast(activity);
		toast.setGravity(Gravity.BOTTOM, 0, 20);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toast_view);
		toast.show();
	}

	/**
	 * 成功提示的toast(上面,短暂显示)
	 */
	public static void showToastOK(Context activity, int msg){
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				// Same flow as showToast but with the success layout.
				View toast_view = factory.inflate(R.layout.common_toast_ok, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}


	/**
	 * 成功提示的toast(上面,短暂显示)
	 */
	public static void showToastOK(Context activity,String msg){
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast_ok, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}
	
	/**
	 * 失败的
	 */
	public static void showToastFail(Activity activity,int msg){
		if(SystemTimeCheckManager.getInstance().ableToToast()){
			if(activity != null){
				LayoutInflater factory = LayoutInflater.from(activity);
				View toast_view = factory.inflate(R.layout.common_toast, null);
				TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
				text_toast.setText(msg);
				toast = new Toast(activity);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 140);
				toast.setView(toast_view);
				toast.show();
			}
		}
	}

	/**
	 * 失败的
	 *
	 * @param activity 上下文
	 * @param msg 显示文字内容
	 */
	public static void showToastFail(Context activity,int msg){
		// This Context overload skips the ableToToast check that the Activity overload makes.
		if(activity != null){
			LayoutInflater factory = LayoutInflater.from(activity);
			View toast_view = factory.inflate(R.layout.common_toast, null);
			TextView text_toast = (TextView) toast_view.findViewById(R.id.tv_toast);
			text_toast.setText(msg);
			toast = new Toast(activity);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 140);
			toast.setView(toast_view);
			toast.show();
		}
	}
}
