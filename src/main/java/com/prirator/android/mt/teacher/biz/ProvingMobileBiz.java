/*
 * Runs a screen that checks a mobile number by SMS code. It sends the code, verifies the number
 * and code together, and then opens the password page, reopens the same screen for a new number,
 * or updates the bound number. The `type` extra from the launching intent picks the branch at each
 * step. Two fields filled in by the text watcher hold the typed number and code, and the click
 * methods read them. The request callbacks don't touch the views. They post codes to `MyHandler`:
 * 1 means success with nothing to show, 2 resets the SMS timer, and any other value is a string
 * resource shown to the user.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ProvingMobileActivity;
import com.prirator.android.mt.teacher.activity.SetPasswordActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.ManagerLoginInfo;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.SmsCountTimer;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvingMobileBiz {

	private Activity activity;
	
	private TextView tvNextStep;//下一步按钮
	private EditText etMobile;//手机号编辑
	private EditText etSms;//短信验证码编辑
	private LinearLayout llClearMobile;//清除手机号按钮
	private String mobile="";//获取的手机号
	private String sms="";//获取的短信验证码
	/**
	 * Code here tests for the values "1" to "4". "4" means changing the current number and is sent
	 * to the server as "3".
	 */
	private String type;//从哪个页面进入的获取短信验证码
	private MyHandler handler;
	private SmsCountTimer timer=null;//验证计时器
	private Intent intent;//意图
	/**
	 * A logger named after the class. It is used only to log whether the verification response
	 * succeeded.
	 */
	private static Logger logger =  LoggerFactory.getLogger("ProvingMobileBiz");
	
	public ProvingMobileBiz(Activity activity,TextView tvNextStep,EditText etMobile,EditText etSms,TextView tvGainProving,LinearLayout llClearMobile){
		this.activity=activity;
		this.tvNextStep=tvNextStep;
		this.etMobile=etMobile;
		this.etSms=etSms;
		this.llClearMobile=llClearMobile;
		type=activity.getIntent().getStringExtra("type");//获取从哪个页面进入的信息
		timer=new SmsCountTimer(tvGainProving,Color.parseColor("#ffa500"),Color.parseColor("#b1bbb5"),activity,etMobile);
		// The cast needs the activity to be a `ProvingMobileActivity`, or the constructor throws.
		// The handler holds it weakly, so the activity can still be collected while requests are
		// pending.
		handler=new MyHandler(new WeakReference<ProvingMobileActivity>((ProvingMobileActivity) activity),timer);
	}
	
	/**
	 * 获取输入框的监听器
	 * 
	 * @param position 为1时同时校验手机号
	 * @return watcher 返回对应的监听器
	 */
	public TextWatcher getWatcher(final int position){
		
		// Each call builds a new watcher, so the same logic can serve both fields, with `position`
		// set per field.
		TextWatcher watcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both fields are read again whatever field changed, so `mobile` and `sms` always
				// match the views after any edit. They stay empty until the user types.
				mobile=etMobile.getText().toString();
				sms=etSms.getText().toString();
				if(mobile.isEmpty()){//手机号为空,隐藏清除按钮，否则显示
					llClearMobile.setVisibility(View.GONE);
				}else{
					llClearMobile.setVisibility(View.VISIBLE);
				}
				if(position==1){
					timer.provingMobile();
				}
				//手机号与验证码均已输入时显示可点击颜色
				if(mobile.length()>0&&sms.length()>0){
					tvNextStep.setBackgroundResource(R.drawable.common_bt_orange);
				}else{//否则显示禁用颜色
					tvNextStep.setBackgroundResource(R.drawable.common_bt_disabled);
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
	 * 发送手机验证码
	 */
	public void tvGainProvingOnClick(){
		// Only an 11-character number goes on, so with "1381234" the click does nothing and shows
		// no message.
		if(mobile.length()>0&&mobile.length()==11){
			//根据不同的type进行不同的判断操作
				if("4".equals(type)){//更换手机号码
					// Type 4 checks the old number first, so the entered number must equal the
					// logged-in one. All other types reject the logged-in number.
					if(!MTApplication.getModel().getMobile().equals(etMobile.getText().toString())){//判断输入号码与当前登录号码是否一致
						DialogMessage.showToast(activity, R.string.not_same_as_current_phonenumber);
						return;
					}
				}else{//其他用途
					if(MTApplication.getModel().getMobile().equals(etMobile.getText().toString())){//判断输入号码是否与当前登录号码相同
						DialogMessage.showToast(activity, R.string.mobile_repeat);
						return;
					}
				}
				
				//校验手机号是否已存在
				if("1".equals(type)||"2".equals(type)||"3".equals(type)){
			    	TurnMessageUtil.showTurnMessage("数据加载中...",activity);
			    	//组拼字符串
					Map<String, String> params = new Hashtable<String, String>();  
					params.put("mobile", mobile);  
					params.put("countryCode", "+86");  
					params.put("roleType", "1");
					// The existence check fixes the country code at "+86" and sends `roleType`
					// "1".
					OkHttpClientRequest.requestPost(APPConfiguration.getMobileExistURL(), params,new Callback() {  
					    @Override  
					    public void onFailure(Request request, IOException e) {  
					    	// Each failure posts two messages. The string id shows a toast and
					    	// hides the loading indicator, and then 2 tells the timer the send
					    	// failed.
					    	handler.sendEmptyMessage(R.string.connect_service_fail);
					    	handler.sendEmptyMessage(2);
					    }  
					  
					    @Override  
					    public void onResponse(Response response) throws IOException {  
					    	if(response.isSuccessful()){
					    		try {
						    		//获取服务器的返回值
									String result=response.body().string();
						    		// The value "false" means the number is not registered. Type 2
						    		// needs an existing number; types 1 and 3 go on with an unused one
						    		// and send the code.
						    		if(JSONObject.parseObject(result).getString("value").equals("false")){
						    			if ("2".equals(type)) {
						    				handler.sendEmptyMessage(R.string.mobile_nonentity);
										}else{
											sendMobileCode();
										}
						    		}else{
						    			// For a registered number, type 3 reports it as taken and
						    			// type 2 goes on to send the code. Type 1 posts
						    			// `mobile_exist`, which the handler turns into a dialog
						    			// rather than a toast.
						    			if ("3".equals(type)) {
											handler.sendEmptyMessage(R.string.mobile_quilt_occupy);
											handler.sendEmptyMessage(2);
										}else if ("2".equals(type)) {
											sendMobileCode();
										}else{
											handler.sendEmptyMessage(R.string.mobile_exist);
											handler.sendEmptyMessage(2);
										}
										
						    		}
								} catch (Exception e) {
									handler.sendEmptyMessage(R.string.connect_service_fail);
									handler.sendEmptyMessage(2);
								}
					    	}else{
					    		//服务器连接失败
						    	handler.sendEmptyMessage(R.string.connect_service_fail);
						    	handler.sendEmptyMessage(2);
					    	}
					}  
				});
		    }else {
		    	sendMobileCode();
			}
			
		}
	}
	
	/**
	 * 发送短信验证码
	 */
	public void sendMobileCode(){
		
		//开始倒计时计时器
		timer.start();
		//设置计时器正在验证短信验证码
		timer.setSms(true);
		//封装请求参数
		Map<String, String> params = new HashMap<String, String>();  
		// The server receives "3" for type "4", and any other type as it stands, so "1" is sent as
		// "1".
		params.put("type", "4".equals(type)?"3":type);  
		params.put("mobile", mobile);  
		params.put("countryCode", "+86");
		
    	// Types 3 and 4 also send the session token, even when it is empty.
    	if("3".equals(type)||"4".equals(type)){
			params.put("token",MTApplication.getModel().getEduToken());
		}
		OkHttpClientRequest.requestPost(APPConfiguration.getSmsURL(), params,new Callback() {  
		    @Override  
		    public void onFailure(Request request, IOException e) {  
		    	handler.sendEmptyMessage(R.string.connect_service_fail);
		    	handler.sendEmptyMessage(2);
		    }  
		  
		    @Override  
		    public void onResponse(Response response) throws IOException {  
		    	if(response.isSuccessful()){
					try {
						//解析服务器响应的json数据
						String result=response.body().string();
						String code=JSONObject.parseObject(result).getString("code");
						// Each known error code posts its message and then 2, which resets the
						// timer. Code "0" posts 1, which only hides the indicator. Any other code
						// posts nothing, so the countdown keeps running.
						if("10029".equals(code)){//该手机号在系统不存在
							handler.sendEmptyMessage(R.string.mobile_nonentity);
							handler.sendEmptyMessage(2);
						}else if("10025".equals(code)){
							handler.sendEmptyMessage(R.string.sms_exceed_sequence);
							handler.sendEmptyMessage(2);
						}else if("10024".equals(code)){//该手机号已经存在
							handler.sendEmptyMessage(R.string.update_mobile_exist);
							handler.sendEmptyMessage(2);
						}else if("0".equals(code)){
							handler.sendEmptyMessage(1);
						}	
					} catch (Exception e) {
						handler.sendEmptyMessage(R.string.connect_service_fail);
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(R.string.connect_service_fail);
					handler.sendEmptyMessage(2);
				}
		}  
	});
	}
	
	/**
	 * 检查输入的信息正确性，并进行相关操作
	 */
	public void llNextStepOnClick(){
		// Nothing happens unless both fields hold text. After that, the number must be exactly 11
		// characters and the code exactly 6.
		if(mobile.length()>0&&sms.length()>0){//点击下一步按钮
			if(mobile.length()!=11){//手机号码长度不正确执行
				DialogMessage.showToast(activity, R.string.mobile_length);
			}else if(sms.length()!=6){//短信验证码长度不正确执行
				DialogMessage.showToast(activity, R.string.sms_code_length);
    		}else{//提交到服务器进行匹配
				mobileToCodeMatching();
			}
		}
	}
	
	
	
	
	/**
	 * 将手机号与验证码提交到服务器进行匹配
	 */
	public void mobileToCodeMatching(){
		TurnMessageUtil.showTurnMessage("数据加载中...",activity);
		//组拼字符串
		Map<String, String> params = new Hashtable<String, String>();  
		// This uses the same type mapping as `sendMobileCode`, so "4" is sent as "3".
		String typeStr="4".equals(type)?"3":type;
		params.put("type", typeStr);  
		params.put("countryCode", "+86");  
		params.put("mobile", mobile);  
		params.put("smsCode", sms);  
    	// Unlike `sendMobileCode`, the token is added here only when it is not empty.
    	if(("4".equals(type)||"3".equals(type))&&!MTApplication.getModel().getEduToken().isEmpty()){
            params.put("token",MTApplication.getModel().getEduToken());
		}
		OkHttpClientRequest.requestPost(APPConfiguration.getVerifySmsURL(), params,new Callback() {  
		    @Override  
		    public void onFailure(Request request, IOException e) {  
		    	// Verification failures post no 2, so the SMS countdown is left as it is.
		    	handler.sendEmptyMessage(R.string.connect_service_fail);
		    }  
		  
		    @Override  
		    public void onResponse(Response response) throws IOException {  
		    	logger.info("response.isSuccessful()='"+response.isSuccessful()+"'");
		    	if(response.isSuccessful()){
					try {
						//解析服务器响应的数据
						String result=response.body().string();
						String code=JSONObject.parseObject(result).getString("code");
						// On success, type 4 has only verified the old number, so the same screen
						// opens again with type "3" to take the new one. Type 3 binds the new
						// number. Other types go on to set a password, passing on the extras from
						// the launching intent.
						if("0".equals(code)){
							if("4".equals(type)){
								handler.sendEmptyMessage(1);//更换号码
								Intent intent = new Intent();
								intent.setClass(activity, ProvingMobileActivity.class);
								// The title is passed as an int resource id, not as a string.
								intent.putExtra("title", R.string.update_mobile);
								intent.putExtra("type", "3");
								// Unlike the SetPasswordActivity branch below, this starts the activity with a local Intent
								// and leaves the intent field untouched.
								activity.startActivityForResult(intent, Constants.REQUEST_CODE_MODIFY_PHONE_NUMBER);
							}else if ("3".equals(type)) {
								// No message is posted on this path, so the loading indicator
								// stays until `updateMobile` reports its result.
								updateMobile();
							}else{
								handler.sendEmptyMessage(1);//进入设置密码页面
								intent = new Intent(activity,  SetPasswordActivity.class);
								intent.putExtra("mobile", mobile);
								intent.putExtra("studentId", activity.getIntent().getStringExtra("studentId"));//关联码
								intent.putExtra("smsCode", sms);
								intent.putExtra("type", type);
								intent.putExtra("pollCode", activity.getIntent().getStringExtra("pollCode"));//轮询码
								activity.startActivityForResult(intent,0);
							}
						}else if("40028".equals(code)){
							// Code "40028" has its own message. Every other non-zero code is shown
							// as a mismatch between number and code.
							handler.sendEmptyMessage(R.string.verify_sms_failed_too_many_times);
						}else {
							handler.sendEmptyMessage(R.string.mobile_sms_code_no_matching);
						}
					} catch (Exception e) {
						//解析json数据异常问题，还有数据处理等异常
						handler.sendEmptyMessage(R.string.connect_service_fail);
					}
				} else {
					handler.sendEmptyMessage(R.string.connect_service_fail);
				}
		    	
		    	
		}  
	});

	}


	/**
	 * 更换手机号码
	 */
	private void updateMobile(){
		//组拼字符串
		Map<String, String> params = new HashMap<String, String>();  
		// The old number comes from the app model and the new one from the typed field. Both go
		// out in one PUT request.
		params.put("token", MTApplication.getModel().getEduToken());
		params.put("oldMobile", MTApplication.getModel().getMobile());  
		params.put("mobile", mobile); 
		params.put("countryCode", "+86"); 
		params.put("smsCode", sms); 
		OkHttpClientRequest.requestPut(APPConfiguration.getMobilePhone(), params,new Callback() {  
		    @Override  
		    public void onFailure(Request request, IOException e) {  
		    	handler.sendEmptyMessage(R.string.connect_service_fail);
		    }  
		  
		    @Override  
		    public void onResponse(Response response) throws IOException {  
		    	if(response.isSuccessful()){
		    		try {
		    			//解析服务器响应的json数据
						String result=response.body().string();
						String code=JSONObject.parseObject(result).getString("code");
						if("0".equals(code)){
							// On success the binding is applied in order: toast, cached account
							// record, app model, saved login name, and last the result returned to
							// the caller.
							handler.sendEmptyMessage(R.string.accomplish_binding);//绑定用户手机完成
							//调用修改缓存中的绑定信息
				        	UserBase userBase = MTApplication.getModel().getAccount();
				        	TeacherExt userExt = (TeacherExt) userBase.getExt();
			            	userExt.setUserMobilePhone(mobile);
					           // The cache key joins two hash codes as text. For example, hash
					           // codes 123 and 456 give "123456".
					           KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, CacheUtil.getUserId().hashCode()+String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSONString(userBase));
					           //修改公共变量的中的电话号码
					           MTApplication.getModel().setMobile(etMobile.getText().toString());
					           //判断缓存的登录用户名是否为手机号，如果是手机号登录则需要修改缓存的用户名为绑定的手机号
					           String user= PreferencesUtils.getString("login_infos", "account").substring(0,1);
					           String regex ="[0-9]";
					           if(user.matches(regex)){//判断是否为手机号登录
					        	   //修改登录名称为手机号登录
									PreferencesUtils.putString("account", mobile,"login_infos");//修改账号为手机号码
									//更新登陆信息列表
									ManagerLoginInfo.updateLoginInfo(activity,mobile, MTApplication.getModel().getUserId());
					           }
					           
						    intent = new Intent();
						    intent.putExtra("mobile", mobile);
						    // Result code 200 returns the new number to the activity that started
						    // this screen.
						    activity.setResult(200, intent);
						    activity.finish();
						}else if("10013".equals(code)){
							// Code "10013" is a wrong SMS code. Any other failure code gets the
							// generic update-failed message.
							handler.sendEmptyMessage(R.string.code_error);//验证码错误
						}else{
							handler.sendEmptyMessage(R.string.update_mobile_fail);//修改手机号码失败
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(R.string.connect_service_fail);
					}
				} else {
					handler.sendEmptyMessage(R.string.connect_service_fail);
				}
		}  
	});
		
	}

	/**
	 * 返回：有计时器时交给计时器处理，否则关闭页面
	 */
	public void back(){
		// Back is passed to the timer whenever one exists, and the timer decides how to leave the
		// screen.
		if(timer!=null){
			timer.back();
		}else{
			activity.finish();
		}
	}
	
	/**
	 * The handler is static and holds the activity weakly, so pending messages don't keep a
	 * finished screen alive. String resource ids are never 1 or 2, so they can't clash with the
	 * two control codes.
	 */
	private static class MyHandler extends Handler{
		WeakReference<ProvingMobileActivity> weakReference;
		SmsCountTimer timer;
		public MyHandler(WeakReference<ProvingMobileActivity> weakReference,SmsCountTimer timer){
			this.weakReference=weakReference;
			this.timer=timer;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is collected are dropped, and the indicator
			// is not hidden for them.
			if(weakReference.get()!=null){
				final ProvingMobileActivity activity=weakReference.get();
				TurnMessageUtil.hideTurnMessage();
				// Code 1 does nothing beyond hiding the indicator above.
				if(msg.what!=1){
					if(msg.what==2){//发送短信验证码失败
						if(timer!=null){
							// The SMS flag is cleared before `sendSmsFail`, so the timer sees the
							// send as finished when it handles the failure.
							timer.setSms(false);
								timer.sendSmsFail();
						}
					}else if(msg.what==R.string.mobile_exist){
						// The user can return the number with result code 300 by pressing OK, or
						// stay on the screen by pressing Cancel, which does nothing.
						AlertUtil.alertOKAndCancel(activity, activity.getString(R.string.mobile_exist), activity.getString(R.string.already_account),
								activity.getString(R.string.continue_reg), true, new AlertUtil.AlertCallback() {
									@Override
									public void onOKClicked() {
										Intent intent = new Intent();
										intent.putExtra("mobile", activity.getMobile());
										activity.setResult(300, intent);
										activity.finish();
									}
									public void onCancelClicked() {
										
									};
						}, null);
					}else if(msg.what==R.string.accomplish_binding){
						// The binding-complete message uses the OK-style toast. All other resource
						// ids get the plain toast.
						DialogMessage.showToastOK(activity, msg.what);
					}else{
						DialogMessage.showToast(activity, msg.what);
					}
					
					
				}
			}
		}
	}
}
