/*
 * Shows a full-screen password prompt over the activity and checks the password with the server
 * before opening the screen chosen by sign. showConfirmPassword must run first, because it creates
 * the view and sets the fields that the watcher and provingPassword read. provingPassword posts
 * the token and password, and the OkHttp callback reports through handler: what 1 means verified,
 * and any other value is a string resource id shown as a toast. On success the prompt is removed
 * and the password is passed to the next activity, started for a result.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ProvingMobileActivity;
import com.prirator.android.mt.teacher.activity.SetPasswordActivity;
import com.prirator.android.mt.teacher.activity.UpdateNumberActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.PersonalView;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 验证密码业务类
 */
public class ConfirmPasswordBiz {
	
	private Activity activity;
	private LayoutInflater inflater;
	private Intent intent=new Intent();
	private EditText etPassword;
	/**
	 * Static, so it reflects whether any instance's prompt is showing. showConfirmPassword sets it
	 * and deleteConfirmPassword clears it.
	 */
	public static boolean isView=false;
	private RelativeLayout rlProvingPassword;
	private LinearLayout llPasswordClear;
	/**
	 * Chooses both the prompt text and the destination: 1 opens UpdateNumberActivity, 2
	 * ProvingMobileActivity, 3 SetPasswordActivity.
	 */
	private int sign;
	private PersonalView view;
	
	public ConfirmPasswordBiz(Activity activity){
		this.activity=activity;
		inflater=LayoutInflater.from(activity);
	}
	public View showConfirmPassword(int sign) {
		this.sign=sign;
		isView=true;
		view=(PersonalView) inflater.inflate(R.layout.item_confirm_password, null);
		// Added on top of the activity's existing content and filling the window.
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		rlProvingPassword=(RelativeLayout) view.findViewById(R.id.rl_proving_password);
		// 自定义背景透明度
		rlProvingPassword.getBackground().setAlpha(100);
		TextView tvDialogMessage=(TextView) view.findViewById(R.id.tv_dialog_message);
		if(sign==1){
			tvDialogMessage.setText(R.string.update_number_input_login_password);
		}else if(sign==2){
			tvDialogMessage.setText(R.string.update_mobile_input_login_password);
		}else if(sign==3){
			tvDialogMessage.setText(R.string.update_password_input_login_password);
		}
		etPassword=(EditText) view.findViewById(R.id.et_password);
		etPassword.requestFocus();
		llPasswordClear=(LinearLayout) view.findViewById(R.id.ll_password_clear);
		return view;
	}
	/**
	 * 删除密码验证输入框
	 */
	public void deleteConfirmPassword() {
		// A second call does nothing, because view is set to null after removal.
		if(view!=null){
			((ViewGroup) view.getParent()).removeView(view);
			isView=false;
			view=null;
		}
	}
	/**
	 * 添加监听事件
	 * @return
	 */
	public TextWatcher setTextWatcher(){
		TextWatcher watcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the field has text.
				if(etPassword.getText().toString().isEmpty()){
					llPasswordClear.setVisibility(View.GONE);
				}else{
					llPasswordClear.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		return watcher;
	}
	
	/**
	 * Created without a looper, so it binds to the looper of the thread that builds this object;
	 * the OkHttp callbacks reach the views through it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading indicator is hidden for every outcome.
			TurnMessageUtil.hideTurnMessage();
			if(msg.what==1){
				deleteConfirmPassword();
				if(sign==1){
					intent.setClass(activity, UpdateNumberActivity.class);
				}else if(sign==2){
					intent.setClass(activity, ProvingMobileActivity.class);
					intent.putExtra("title", R.string.update_mobile);
					intent.putExtra("type", "3");
				}else if(sign==3){
					intent.putExtra("type", "3");
					intent.setClass(activity, SetPasswordActivity.class);
				}
				// The typed password is passed on to the next screen in every sign case.
				intent.putExtra("password",etPassword.getText().toString());
				activity.startActivityForResult(intent, 0);
			}else{
				DialogMessage.showToast(activity, msg.what);
			}
		}
	};
	
	/**
	 * 上传服务器验证密码
	 */
	public void provingPassword(){
		TurnMessageUtil.showTurnMessage("数据加载中...",activity);
		Map<String, String> params=new HashMap<String, String>();
		// Form fields are the session token from the model and the raw password text.
		params.put("token", MTApplication.getModel().getEduToken());
		params.put("password",etPassword.getText().toString());
		OkHttpClientRequest.requestPost(APPConfiguration.getVerifyPasswordURL(), params, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				handler.sendEmptyMessage(R.string.connect_service_fail);
			}
			
			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx status or a body that cannot be parsed shows the connection-failure
				// message. Only code "0" counts as verified; any other code shows the password
				// error.
				if(response.isSuccessful()){
					try{
						String body=response.body().string();
						JSONObject jso=JSONObject.parseObject(body);
						String code=jso.getString("code");
						if("0".equals(code)){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(R.string.password_error);
						}
					}catch(Exception e){
						handler.sendEmptyMessage(R.string.connect_service_fail);
					}
				}else{
					handler.sendEmptyMessage(R.string.connect_service_fail);
				}
			}
		});
	}
}
