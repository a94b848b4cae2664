/*
 * Runs the app's self-update: it asks a server whether a newer version exists, fetches a download
 * address, shows a forced or advised upgrade dialog, downloads the APK to external storage on a
 * background thread and opens the system installer. One lazily created instance holds the flow
 * state. Network callbacks and the download thread hand their results to a handler on the main
 * looper through message codes, and the handler calls back into the instance. Each server response
 * is stored in SettingsAppBiz shared settings (version, action, token, description, downloaded
 * file path), and later steps read those values back instead of receiving them as arguments. The
 * usual order is checkNewUpdate, getUpgradeJson, analyseUpgradeJson, getAdviseJson, then
 * mustUpgradeDownload or adviseUpgradeDownload, then downloadApk, then installApk when the
 * download finishes.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AboutActivity;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.UpdateAppActivity;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.AlertInfoUtil.AlertCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single object that stays registered on the default EventBus, so its flags and handler are
 * shared by every page that starts an update check.
 */
public class AppUpgradeUtils {
	private static String TAG = AppUpgradeUtils.class.getSimpleName();
	private static Logger mLog = LoggerFactory.getLogger(AppUpgradeUtils.class);
	
	/**
	 * This class only ever sets this to true. Because the field is public, it can be cleared from
	 * outside.
	 */
	public boolean mHasShowNotice = false;			// app 自动更新是否显示了alert
	public boolean mInAboutAct = false;				// 是否是在关于页面（只在关于页面才需要判断mHasShowNotice）
	/**
	 * Receives download progress from 0 to 100 on the main thread. When it is null, progress
	 * messages are dropped.
	 */
	private DownLoadCallBack mProCallBack;
	/**
	 * Created on the first getInstatnce call.
	 */
	private static AppUpgradeUtils INSTATNCE;
	/**
	 * Replaced by a new thread each time downloadApk(false) runs.
	 */
	private Thread downLoadThread; 
	/**
	 * Ends with a slash so that a file name can be appended directly.
	 */
	private String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
	private String APK_NAME_HEAD = "mtt_focustm_v";		// 升级apk名称格式为 mtt_focustm_v2.0.0.apk
	private String APK_NAME_TAIL = ".apk";

	/**
	 * Set to 0 when idle, 1 while the upgrade JSON is being fetched and 2 while the download
	 * address is being fetched. It is logged and switched on only in isInUpgradeProcess.
	 */
	private int mStatus = 0;
	
	/**
	 * The token from the last analysed upgrade JSON. The updateComplete retry sends this value.
	 */
	private String mUpdateToken = "";
	/**
	 * Filled by getUpgradeJsonUrl. It is "none" when no account is logged in.
	 */
	private String mLoginUserName = "";
	/**
	 * Set by the advise response, or to the default download URL plus the token, and read by the
	 * download thread.
	 */
	private String mDownloadUrl = "";
	/**
	 * The download loop checks this after each chunk. When it is true, writing stops.
	 */
	private boolean isInterceptDownload = false;
	/**
	 * When false, getAdviseJson stops after the version info is stored, so no download address is
	 * fetched and no dialog is shown.
	 */
	private boolean mFullUpgrade = true;
	
	/**
	 * Registration happens here, and the constructor is private, so the object is registered on
	 * EventBus once, through getInstatnce.
	 */
	private AppUpgradeUtils() {
		super();
		EventBus.getDefault().register(this);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppUpgradeUtils getInstatnce() {
		if (null == INSTATNCE)
			INSTATNCE = new AppUpgradeUtils();
		return INSTATNCE;
	}

	/**
	 * Writes the text to logcat under TAG and also passes it to the slf4j logger.
	 */
	public void printLog(String text) {
		mLog.info(TAG, text);
		Log.i(TAG, text);
	}
	
	/**
	 * Under greenrobot EventBus naming, this method receives posted Event values on the main
	 * thread. Only MUST_UPGRADE_TO_USE_THIS is handled: it shows a failure toast on the top
	 * activity.
	 */
	public void onEventMainThread(Event event) {
		if (event == Event.MUST_UPGRADE_TO_USE_THIS) {
			//强制更新
			Activity hActivity = ActivityManager.getInstance()
					.getLastActivity();
			DialogMessage.showToastFail(hActivity,
					R.string.use_this_please_upgrade);
		}
	}
	
	// msg what 消息类型
	private static final int LOCAL_VERSION_LASTEST_NOT_UPDATE = 1;
	/**
	 * Values for the what field of myHandler messages. Each value selects a case in
	 * MyHandler.handleMessage, and any other value falls to the default case.
	 */
	private static final int DOWNLOAD_FILE_AT_ONCE = 4;
	private static final int DOWNLOAD_FILE_AT_ONCE_ADVISE = 5;
	private static final int DOWNLOAD_PROCESS_CALLBACK = 2;
	private static final int DOWNLOAD_FINISH_AND_INSTALL = 0;
	private static final int ANALYSE_UPGRADE_JSON = 3;
	private static final int DOWNLOAD_ACT_NET_ERROR_NOTICE = 10;
	private static final int HOME_GET_UPDATE_JSON_FAILED = 11;
	private static final int DOWNLOAD_ACT_NET_DISCONNECT_NOTICE = 12;
	
	/**
	 * 判断是否处于 升级过程中
	 * @return
	 */
	private boolean isInUpgradeProcess() {
		// The switch has only a default branch, so this returns false for every mStatus value. As
		// a result, the callers' "already in progress" branches are never taken.
		printLog("check download status: " + mStatus);
		switch (mStatus) {
		default:
			// 任何状态都不视为正在升级
			return false;
		}
	}
	
	/**
	 * Returns to idle and clears the intercept flag, so a later download loop is not stopped on
	 * its first chunk.
	 */
	private void resetProcessStatus() {
		mStatus = 0;
		isInterceptDownload = false;
	}
	
	/**
	 * Callers in this class pass 1 or 2.
	 */
	private void setProcessStatus(int status) {
		mStatus = status;
	}
	
	public DownLoadCallBack getmProCallBack() {
		return mProCallBack;
	}

	/**
	 * The download page registers here to receive progress. Passing null stops progress delivery.
	 */
	public void setmProCallBack(DownLoadCallBack mProCallBack) {
		this.mProCallBack = mProCallBack;
	}

	/**
	 * When set to true, the running download loop exits after writing the chunk it already holds.
	 * The partial file stays on disk.
	 */
	public void setInterceptDownload(boolean interceptDownload) {
		isInterceptDownload = interceptDownload;
	}
	
	/**
	 * 进入页面后检查是否需要更新
	 * @param fullUpgrade
	 * @param userName
	 */
	public void checkNewUpdate(boolean fullUpgrade, String userName) {
		// Cleared first so that a new check does not inherit a stopped download.
		isInterceptDownload = false;
		
		// 在关于页面
		if (mInAboutAct) {
			// 如果已经显示了弹窗，则不在执行任何操作
			if (mHasShowNotice) {
				// A dialog is already showing, so VERSIONCOMPARISON is posted to let listeners
				// hide their version notice and the check is skipped. The About page and other
				// pages take exactly the same steps here.
				printLog("has show notice update , so return");
				// 取消弹框
				EventBus.getDefault().post(Event.VERSIONCOMPARISON);
				return;
			}
		} else {
			// 弹窗已显示则直接返回，不做任何操作
			if (mHasShowNotice) {
				printLog("has show notice update , so return");
				// 取消弹框（主页）
				EventBus.getDefault().post(Event.VERSIONCOMPARISON);
				return;
			}
		}
		printLog("checkNewUpdate entrance begin");
		// 当前升级还未结束，不执行任何操作
		if (isInUpgradeProcess()) {
			printLog("checkNewUpdate end , because progress is ing !");
		} else {
			// Stored before the request, because getAdviseJson reads it later from the network
			// callback.
			this.mFullUpgrade = fullUpgrade;
			// Passing false routes a positive result through ANALYSE_UPGRADE_JSON to the dialog
			// path instead of downloading directly.
			getUpgradeJson(false);
		}
	}
	
	/**
	 * 获取升级json串的请求地址
	 * @return
	 */
	private String getUpgradeJsonUrl() {
		// Builds the check URL as the configured base, plus the local version name, plus
		// "&userNameWithDomain=" and the upgrade domain joined to the user name with "_". For
		// example, with domain "d", user "u1" and version "2.1.0", the suffix is
		// "2.1.0&userNameWithDomain=d_u1". The user becomes "none" when there is no model or no
		// account.
		String userNameWithDomain = "";
		IMModel model = MTApplication.getModel();
		UserBase account = null;
		if (model != null) {
			account = model.getAccount();
		}
		if (account != null) {
			mLoginUserName = account.getUserName();
			userNameWithDomain = APPConfiguration.getUpgradeDomain() + "_" + mLoginUserName;
		} else {
			mLoginUserName = "none";
			userNameWithDomain = APPConfiguration.getUpgradeDomain() + "_" + mLoginUserName;
		}
		
		// The version is appended with no separator, so the configured base must end exactly where
		// the version value belongs.
		String url = APPConfiguration.getUpdateCurrentVersionUrl() + MTApplication.getVersionName(MTApplication.getContext()) + "&userNameWithDomain=" + userNameWithDomain;
		return url;
	}
	
	/**
	 * 获取升级相关 json 数据
	 */
	private void getUpgradeJson(final boolean isDirectlyDownload) {
		String url = getUpgradeJsonUrl();
		printLog("getUpgradeJson url: " + url);
		// Status 1 marks the JSON request as started.
		setProcessStatus(1);
		// The callback does not touch any activity. Every outcome is posted to myHandler, which
		// handles it on the main thread.
		OkHttpClientRequest.requestGet(url, null, new Callback() {
			
			@Override
			public void onFailure(Request request, IOException exception) {
				printLog("get upgrade json fail !");
				// HOME_GET_UPDATE_JSON_FAILED resets the status and tells the About or Login page.
				myHandler.sendEmptyMessage(HOME_GET_UPDATE_JSON_FAILED);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					// The body is read into a string once here, and that same string is reused
					// below.
					String result = response.body().string();
					try {
						printLog("get upgrade json success !");
						JSONObject jsonObject = JSONObject.parseObject(result);
						String updateVersion = jsonObject.getString("upgradeVersion");
						String upgradeAction = jsonObject.getString("upgradeAction");
						String localVersion = MTApplication.getVersionName(MTApplication.getContext());
						// For example, local "2.0.9" and server "2.1.0" make isAppNewVersion
						// return true, so the update path is taken.
						if (isAppNewVersion(localVersion, updateVersion)) {
							// With direct download, the dialog is skipped and the advise request
							// is asked to download right away. In this class getUpgradeJson is
							// only called with false.
							if (isDirectlyDownload) {
								//进入到登录页面请求升级广告软件接口
								getAdviseJson(jsonObject.getString("token"), true);
							} else {
								printLog("get upgrade json success, need update !");
								//需要升级的接口获取成功后需要加载
								Message message = myHandler.obtainMessage();
								message.what = ANALYSE_UPGRADE_JSON;
								// The raw JSON is passed on so that analyseUpgradeJson parses it
								// again on the main thread.
								message.obj = result;
								myHandler.sendMessage(message);
							}
						} else {
							printLog("get upgrade json success, but do not update !");
							// Storing the server's version and action here means that
							// analyseUpgradeJson, on a later newer release, compares against
							// current values.
							SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "upgradeVersion", updateVersion);
							SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "upgradeAction", upgradeAction);
							myHandler.sendEmptyMessage(LOCAL_VERSION_LASTEST_NOT_UPDATE);
						}
					} catch (Exception e) {
						// Any parse failure, such as a body that is not JSON, is handled the same
						// way as "already up to date".
						myHandler.sendEmptyMessage(LOCAL_VERSION_LASTEST_NOT_UPDATE);
						printLog("checkNewUpdate  Json obj  deal error" + e.toString());
					}
				} else {
					printLog("get upgrade json fail , not successful !");
					// The body is closed because it is never read on this path.
					response.body().close();
					myHandler.sendEmptyMessage(HOME_GET_UPDATE_JSON_FAILED);
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread from ANALYSE_UPGRADE_JSON. It writes every field to shared settings
	 * first, then decides whether to prompt, and the dialog and download steps read those settings
	 * back.
	 */
	private void analyseUpgradeJson(Activity hActivity, String result) {
		JSONObject jsonObject = JSONObject.parseObject(result);
		String upgradeAction = jsonObject.getString("upgradeAction");
		String upgradeStyle = jsonObject.getString("upgradeStyle");
		String upgradeDesc = jsonObject.getString("desc");
		String updateValidTime = jsonObject.getString("validTime");
		String updateSpeed = jsonObject.getString("thresholdSpeed");
		String upgradeVersion = jsonObject.getString("upgradeVersion");
		String upgradeMode = jsonObject.getString("upgradeMode");

		// Kept in a field for the advise request and the updateComplete retry, and also stored
		// under "token" for installApk.
		mUpdateToken = jsonObject.getString("token");
		
		// 保持updateToken到全局变量中
		if (!TextUtils.isEmpty(upgradeDesc)) {
			printLog("upgradeDesc: " + upgradeDesc);
			// A non-empty description is later prefixed with a newline when it is added to the
			// dialog text.
			SettingsAppBiz.setSharedSettingMode(hActivity, "desc",upgradeDesc );
		} else {
			// An empty value is stored explicitly so that a description from an earlier release is
			// not shown.
			SettingsAppBiz.setSharedSettingMode(hActivity, "desc", "");
		}
		SettingsAppBiz.setSharedSettingMode(hActivity, "token",mUpdateToken );
		// 升级有效期
		SettingsAppBiz.setSharedSettingMode(hActivity, "validTime", updateValidTime);
		SettingsAppBiz.setSharedSettingMode(hActivity, "thresholdSpeed", updateSpeed);

		// 判断是否是一个新版本
		if (!SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "upgradeVersion", "").equals(upgradeVersion)
				|| !SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "upgradeAction", "").equals(upgradeAction) ) {
			// This comparison must run before the writes below replace the stored version and
			// action. For example, if "2.0.0" is stored and the server sends "2.1.0", the cancel
			// time becomes 0, so the next throttle check in adviseUpgradeDownload always passes.
			MTApplication.nowCancelDownload = 0;
			SettingsAppBiz.setSharedSettingMode(hActivity, "cancelTime", "0");
		}
		// 保持升级json中的版本信息
		SettingsAppBiz.setSharedSettingMode(hActivity, "upgradeVersion", upgradeVersion );
		// 升级类型
		SettingsAppBiz.setSharedSettingMode(hActivity, "upgradeStyle", upgradeStyle);
		SettingsAppBiz.setSharedSettingMode(hActivity, "upgradeMode", upgradeMode);
		// 升级表现形式
		SettingsAppBiz.setSharedSettingMode(hActivity, "upgradeAction", upgradeAction);
		// 记录本次更新检查的时间
		SettingsAppBiz.setSharedSettingMode(hActivity, "nowTime", ""+ System.currentTimeMillis());
		
		// 判断是否需要升级
		if ("NONE".equals(upgradeAction) || "PRE_DOWNLOAD".equals(upgradeAction) || upgradeAction == null) {//不需要升级
			// For NONE, PRE_DOWNLOAD or a missing action, Menu, About and Login pages each update
			// their view and reset the status. On any other page the status stays at 1. Every
			// other action goes on to getAdviseJson.
			if (hActivity instanceof MenuActivity) {
				((MenuActivity) hActivity).showDownloadView(false);
				resetProcessStatus();
			} else if (hActivity instanceof AboutActivity) {
				((AboutActivity) hActivity).changeNoUpdateView();
				resetProcessStatus();
			} else if (hActivity instanceof LoginActivity) {
				EventBus.getDefault().post(Event.VERSIONCOMPARISON);
				resetProcessStatus();
			}
		} else {
			// 进入到登录页面请求升级广告软件接口
			getAdviseJson(mUpdateToken, false);
		}
	}
	
	/**
	 * 获取升级广告接口
	 * @param token
	 * @param isDirectlyDownload
	 */
	private void getAdviseJson(final String token, boolean isDirectlyDownload) {
		// With a partial check, only the version info stored above is kept, and the flow ends
		// here.
		if (!mFullUpgrade) {
			printLog("just show upgrade version info, so end get adviseJson, and reset status.");
			resetProcessStatus();
			return;
		}
		if (isInUpgradeProcess()) {
			printLog("in upgrade process, so end get Advise json.");
		} else {
			// 设置未正在获取 下载地址中
			setProcessStatus(2);
			printLog("in upgrade process, begin get Advise json.");
			List<KeyValue> params = new ArrayList<KeyValue>();
			// The token from the upgrade JSON is appended to the advise URL.
			String url = APPConfiguration.getUpdateAdviseUrl() + token;
			OkHttpClientRequest.requestGet(url, params, new Callback() {
				@Override
				public void onFailure(Request request, IOException exception) {
					myHandler.sendEmptyMessage(HOME_GET_UPDATE_JSON_FAILED);
					printLog("get updateAdvise onFailure");
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						String result = response.body().string();
						printLog("get updateAdvise json ok ");
						try {
							JSONObject jsonObject = JSONObject.parseObject(result);
							jsonObject.getString("policy");
							mDownloadUrl = jsonObject.getString("download");
							// 默认升级包下载路径
							if (TextUtils.isEmpty(mDownloadUrl)) {
								// When the response names no download, the default download URL
								// plus the token is used.
								mDownloadUrl = APPConfiguration.getUpdateDownloadUrl() + token;
							}
							//如果是广告模式升级
							String upgradeAction = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(),"upgradeAction","");
							// The action is read back from settings written by analyseUpgradeJson.
							// A direct call downloads on this callback thread. ADVISE_UPGRADE
							// shows the optional dialog. Any other action reaching this point
							// shows the forced dialog, because NONE and PRE_DOWNLOAD stop earlier.
							if (isDirectlyDownload) {
								//直接把文件下载下来
								todownloadApk();
							} else if (upgradeAction.equals(Constants.UpgradeMode.ADVISE_UPGRADE.toString())) {
								myHandler.sendEmptyMessage(DOWNLOAD_FILE_AT_ONCE_ADVISE);
							} else {
								//如果是强制更新的时候.直接把文件下载下来
								myHandler.sendEmptyMessage(DOWNLOAD_FILE_AT_ONCE);
							}
						} catch (Exception e) {
							printLog("deal JSONObject exception:  " + e.toString());
							myHandler.sendEmptyMessage(HOME_GET_UPDATE_JSON_FAILED);
						}
					} else {
						printLog("get updateAdvise json fail, code : " + response.code());
						myHandler.sendEmptyMessage(HOME_GET_UPDATE_JSON_FAILED);
						// Closed after the failure message is queued, because the body is not
						// read.
						response.body().close();
					}
				}
			});
		}
	}
	
	/**
	 * 登录页面需要更新一个新的版本
	 */
	private void todownloadApk() {
		//查看本地是否有对应的文件
		checkFileExists();
		// 判断是否和后台结束更新
		if (isInUpgradeProcess()) {
			// Unreachable while isInUpgradeProcess returns false for every status.
			printLog("must upgrade  ,bug is inUpgrade progress.");
		} else {
			final Activity activity = ActivityManager.getInstance().getLastActivity();
			// With no activity to start from, the flow ends and the status returns to idle.
			if (activity == null) {
				resetProcessStatus();
				return;
			}
			
			if (activity instanceof MenuActivity) {
				// While MenuActivity shows its overdue dialog, the update is skipped and the
				// status is left unchanged.
				boolean window_occupy = ((MenuActivity) activity).isShowingOverdue();
				Log.d(TAG, "Window Occupied by Login Overdue Dialog : " + window_occupy);
				
				if(window_occupy) return;
			}
			
			String descd = SettingsAppBiz.getSharedSettingMode(activity, "desc", "");
			if(!descd.equals("")) {
				descd = "\n" + descd;
			}
			// "download.version" is written when a download finishes, and checkFileExists above
			// may have just cleared it.
			final String updateDownloadVersion = SettingsAppBiz.getSharedSettingMode(activity, "download.version", "");
			final String updateUpgradeVersion = SettingsAppBiz.getSharedSettingMode(activity, "upgradeVersion", "");
			
			// Posted to the main looper because this method is reached from the network callback
			// thread.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					// Installs directly only when the downloaded version differs from the
					// installed one and equals the server's version (contains then holds too). For
					// example, with installed "2.0.0", download.version "2.1.0" and upgradeVersion
					// "2.1.0", an existing file is installed. An empty download.version against
					// "2.1.0" opens UpdateAppActivity instead.
					if (!MTApplication.getVersionName(activity).equals(updateDownloadVersion) &&
							updateDownloadVersion.equals(updateUpgradeVersion) &&
								updateDownloadVersion.contains(updateUpgradeVersion)) {
						String path = SettingsAppBiz.getSharedSettingMode(activity, "download.filepath", "");
						if (!TextUtils.isEmpty(path)) {
							File apkfile = new File(path);
							// The path is recorded but the file is gone, so the download page is
							// opened to fetch it again.
							if (!apkfile.exists()) {
								Intent intent = new Intent(activity, UpdateAppActivity.class);
								activity.startActivity(intent);
							} else {
								installApk(path);
							}
						}else {
							// 进入团团下载进度页面
							Intent intent = new Intent(activity, UpdateAppActivity.class);
							activity.startActivity(intent);
						}
					} else {
						// 进入团团下载进度页面
						Intent intent = new Intent(activity, UpdateAppActivity.class);
						activity.startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * 强制升级页面弹出升级提示框，如果点击取消按钮，时间需要写到全局变量中来
	 */
	private void mustUpgradeDownload() {
		// Clears a stale recorded path first, so the install-or-download choice below sees only a
		// file that exists and matches the current version.
		checkFileExists();
		// 判断是否和后台结束更新
		if (isInUpgradeProcess()) {
			printLog("must upgrade  ,bug is inUpgrade progress.");
		} else {
			final Activity activity = ActivityManager.getInstance().getLastActivity();
			if (activity == null) {
				resetProcessStatus();
				return;
			}
			
			if (activity instanceof MenuActivity) {
				boolean window_occupy = ((MenuActivity) activity).isShowingOverdue();
				Log.d(TAG, "Window Occupied by Login Overdue Dialog : " + window_occupy);
				
				if(window_occupy) return;
			}
			
			String descd = SettingsAppBiz.getSharedSettingMode(activity, "desc", "");
			if(descd.equals("")) {
				descd = "";
			} else {
				descd = "\n" + descd;
			}
			final String updateDownloadVersion = SettingsAppBiz.getSharedSettingMode(activity, "download.version", "");
			final String updateUpgradeVersion = SettingsAppBiz.getSharedSettingMode(activity, "upgradeVersion", "");
			
			// Set before the dialog appears, so a checkNewUpdate call made while it is open
			// returns early.
			mHasShowNotice = true;
			
			// The message is the "new version" text, then the version, then the update-now text,
			// then the description when one exists.
			AlertInfoUtil.alertOk(activity, 
				"升级", 
				activity.getResources().getString(R.string.has_published_new_version) + updateUpgradeVersion + activity.getString(R.string.update_immediately) + descd, 
				null,
				activity.getResources().getText(R.string.update_alert_ok).toString(), 
				false,
				new AlertCallback() {
					@Override
					public void onOKClicked() {
						// 如果是最新版本
						if (!MTApplication.getVersionName(activity).equals(updateDownloadVersion) && 
								updateDownloadVersion.equals(updateUpgradeVersion) && 
								updateDownloadVersion.contains(updateUpgradeVersion)) {
							String path = SettingsAppBiz.getSharedSettingMode(activity, "download.filepath", "");
							if (!TextUtils.isEmpty(path)) {
								File apkfile = new File(path);
								if (!apkfile.exists()) {
									// 进入团团下载进度页面
									Intent intent = new Intent(activity, UpdateAppActivity.class);
									activity.startActivity(intent);
								} else {
									// 直接跳转升级
									installApk(path);
								}
							} else {
								// 进入团团下载进度页面
								Intent intent = new Intent(activity, UpdateAppActivity.class);
								activity.startActivity(intent);
							}
						} else {
							// 进入团团下载进度页面
							Intent intent = new Intent(activity, UpdateAppActivity.class);
							activity.startActivity(intent);
						}
					}
					
					@Override
					public void onCancelClicked() {
						// Records the cancel time in memory only. Unlike the advise dialog,
						// nothing is written to "cancelTime".
						MTApplication.nowCancelDownload = System.currentTimeMillis();
					}
				},
				null);
		}
	}
	
	/**
	 * 检查下载的文件是否存在
	 */
	public void checkFileExists() {
		// If a recorded path no longer points to a file, or does not contain the current
		// upgradeVersion, both download keys are cleared. For example,
		// ".../mtt_focustm_v2.0.0.apk" with upgradeVersion "2.1.0" is cleared. An empty path is
		// left alone.
		Context cotnext = MTApplication.getContext();
		String path = SettingsAppBiz.getSharedSettingMode(cotnext, "download.filepath", "");
		if(!"".equals(path)) {
			File apkfile = new File(path);
			if(!apkfile.exists() ||
					!SettingsAppBiz.getSharedSettingMode(cotnext, "download.filepath", "").contains(SettingsAppBiz.getSharedSettingMode(cotnext, "upgradeVersion", ""))) {
				SettingsAppBiz.setSharedSettingMode(cotnext, "download.filepath", "");
				SettingsAppBiz.setSharedSettingMode(cotnext, "download.version", "");
			}
		}
	}
	
	/**
	 * 安装新版本的apk
	 * @param path
	 */
	public void installApk(String path) {
		// With no activity the status is reset and nothing is installed. When the action is
		// PRE_DOWNLOAD the method does nothing, and the file stays for later.
		final Activity activity = ActivityManager.getInstance().getLastActivity();
		if (activity == null) {
			resetProcessStatus();
		} else {
			// 发送更新成功的请求
			if ("PRE_DOWNLOAD".equals(SettingsAppBiz.getSharedSettingMode(activity, "upgradeAction", ""))) {
				// 静默下载
			} else {
				//如果是被安装了，那么算是更新
				updateComplete(SettingsAppBiz.getSharedSettingMode(activity, "token", ""));
				// The completion report above is sent before the file is checked.
				File apkfile = new File(path);
				if (apkfile.exists()) {
					// Using the current time as the cancel time holds back the advise dialog for
					// the configured interval after the installer opens.
					MTApplication.nowCancelDownload = System.currentTimeMillis();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A file URI with the package-archive MIME type opens the system installer.
					// The result comes back to the activity under INSTALL_REQUEST_CODE.
					i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
					activity.startActivityForResult(i, Constants.INSTALL_REQUEST_CODE);
				}
			}
		}
	}
	
	/**
	 * 升级完成请求
	 */
	public void updateComplete(String token) {
		// The public entry point allows one retry when the request fails.
		updateComplete(token, true);
	}

	/**
	 * POSTs the token to the configured completion URL. An unsuccessful response is ignored.
	 */
	private void updateComplete(String token, final boolean retry) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String url = APPConfiguration.getUpdateCompleteUrl(); 
		OkHttpClientRequest.requestPost(url, params, new Callback() {

			@Override
			public void onFailure(Request request, IOException exception) {
				// 如果发送updatecomplete失败则重新发送一次
				if (retry) {
					// The retry sends mUpdateToken, not the token that was passed in, and uses
					// retry false, so at most two attempts are made.
					updateComplete(mUpdateToken, false);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					String result = response.body().string();
					printLog("update complete success : " + result);
				}
			}
		});
	}
	
	/**
	 * 根据（非强制更新）建议弹出 升级提示框
	 */
	public void adviseUpgradeDownload(boolean type) {
		// 判断本地是否含有对应升级文件
		checkFileExists();
		// 判断是否和服务端的升级过程冲突
		if (isInUpgradeProcess()) {
			// Unreachable while isInUpgradeProcess returns false for every status.
			printLog("advise upgrade  ,bug is inUpgrade progress.");
		} else {
			final Activity activity = ActivityManager.getInstance().getLastActivity();
			if (activity == null) {
				resetProcessStatus();
				return;
			}
			
			// For PRE_DOWNLOAD the method does nothing at all, and the status is left as it is.
			if (!"PRE_DOWNLOAD".equals(SettingsAppBiz.getSharedSettingMode(activity, "upgradeAction", ""))) {
				if (activity instanceof AboutActivity) {
					// The About page switches to its "update available" view whether or not a
					// dialog follows.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((AboutActivity) activity).changeUpdateView();
						}
					});
				}
				// The overdue dialog on MenuActivity takes priority, so the method returns without
				// resetting the status.
				if (activity instanceof MenuActivity) {
					boolean window_occupy = ((MenuActivity) activity).isShowingOverdue();
					Log.d(TAG, "Window Occupied by Login Overdue Dialog : " + window_occupy);
					
					if(window_occupy) return;
				}
				//主页，登录页，关于本页点击的 动作 都要判断是否需要再次显示升级提示框
				//如果是用户已经点击了cancel再次填写升级状态需要记录时间
				if (System.currentTimeMillis() - MTApplication.nowCancelDownload >= APPConfiguration.getAppUrlUpdateShowdialog()) {
					// Reached only when at least getAppUrlUpdateShowdialog() milliseconds have
					// passed since nowCancelDownload. For example, an interval of 3600000 with a
					// cancel 600000 ms ago goes to the final else. A cancel time of 0 always
					// passes. When type is false, no dialog is shown.
					if(type) {
						boolean isBackExist = true;
						String desc = SettingsAppBiz.getSharedSettingMode(activity, "desc", "");
						
						if(desc.equals("")) {
							desc = "";
						} else {
							desc = "\n" + desc;
						}
						
						final String updateDownloadVersion = SettingsAppBiz.getSharedSettingMode(activity, "download.version", "");
						final String updateUpgradeVersion = SettingsAppBiz.getSharedSettingMode(activity, "upgradeVersion", "");
						// Set before showing, so checkNewUpdate returns early while the dialog is
						// open.
						mHasShowNotice = true;
						// A two-button dialog: confirm follows the same install-or-download rule
						// as the forced dialog, and "put off" starts the throttle.
						AlertInfoUtil.alertOKAndCancel(activity, 
								"升级", 
								activity.getResources().getString(R.string.has_published_new_version) + updateUpgradeVersion + activity.getString(R.string.advise_update_now) + desc, 
								null,
								activity.getResources().getText(R.string.update_alert_ok).toString(),
								activity.getResources().getString(R.string.update_put_off),
								true,
								isBackExist,
								new AlertCallback() {
									@Override
									public void onOKClicked() {
										// 如果是最新版本
										if (!MTApplication.getVersionName(activity).equals(updateDownloadVersion) && 
												updateDownloadVersion.equals(updateUpgradeVersion) && 
													updateDownloadVersion.contains(updateUpgradeVersion)) {
											// The recorded file is installed when present.
											// Otherwise the download page fetches it.
											String path = SettingsAppBiz.getSharedSettingMode(activity, "download.filepath", "");
											if (!TextUtils.isEmpty(path)) {
												File apkfile = new File(path);
												if (!apkfile.exists()) {
													// 进入下载中页面
													Intent intent = new Intent(activity, UpdateAppActivity.class);
													activity.startActivity(intent);
												} else {
													// 直接跳转升级
													installApk(path);
												}
											} else {
												// 进入下载中页面
												Intent intent = new Intent(activity, UpdateAppActivity.class);
												activity.startActivity(intent);
											}
										} else {
											// 进入下载中页面
											Intent intent = new Intent(activity, UpdateAppActivity.class);
											activity.startActivity(intent);
										}
									}
									
									@Override
									public void onCancelClicked() {
										// 暂停下载
										resetProcessStatus();
										// 记录用户点击取消时间，用于不时弹出升级提示框
										MTApplication.nowCancelDownload = System.currentTimeMillis();
										// The cancel time is also saved as a string under
										// "cancelTime", in addition to the in-memory value.
										SettingsAppBiz.setSharedSettingMode(activity,"cancelTime", String.valueOf( MTApplication.nowCancelDownload));
										// 如果在登录页，需要显示出升级按钮（隐藏版本提示框）
										if (activity instanceof LoginActivity) {
											// On the login page, VERSIONCOMPARISON tells it to
											// show the upgrade button instead of the version
											// notice.
											EventBus.getDefault().post(Event.VERSIONCOMPARISON);
										}
									}
								}, null);
					} else {
						// 如果在登录页，需要显示出升级按钮（隐藏版本提示框）
						if (activity instanceof LoginActivity) {
							// No dialog is wanted, so only the login page is told and the flow
							// ends.
							EventBus.getDefault().post(Event.VERSIONCOMPARISON);
						}
						resetProcessStatus();
					}
				} else {
					// 如果在登录页，需要显示出升级按钮（隐藏版本提示框）
					if (activity instanceof LoginActivity) {
						EventBus.getDefault().post(Event.VERSIONCOMPARISON);
					}
					// Still inside the throttle window, so the login page is told and the flow
					// ends without a dialog.
					resetProcessStatus();
				}
			}
		}
	}
	
	//
	//
	//	 下面是apk下载部分代码
	//
	//
	
	public void downloadApk() {
		// Always starts a fresh download.
		downloadApk(false);
	}
	
	/**
	 * 下载apk
	 * @param continued
	 */
	public void downloadApk(boolean continued) {
		// Only false starts a thread. With true the call returns without doing anything.
		if (!continued) {
			downLoadThread = new Thread(downApkRunnable);
			downLoadThread.start();	
		}
	}
	
	/**
	 * 下载 apk 的 惯例
	 */
	private Runnable downApkRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on downLoadThread. UI work and results go through myHandler.
			final Context context = MTApplication.getContext();
			
			// 判断sdcard
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Toast is posted to the main looper because this code runs on a background
				// thread.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,
								context.getResources().getString(R.string.update_no_sdcard),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			
			FileOutputStream fos = null;
			try {
				String updateUpgradeVersion = SettingsAppBiz.getSharedSettingMode(context,
						"upgradeVersion", "");
				// This name must match the one built in DOWNLOAD_FINISH_AND_INSTALL, because that
				// case records and installs the file by name.
				String downloadFilename = APK_NAME_HEAD + updateUpgradeVersion + APK_NAME_TAIL;
				String apkFile = DOWNLOAD_PATH + downloadFilename;
				File apkFileexits = new File(apkFile);
				if (apkFileexits.exists()) {
					// Any earlier file for this version is removed before writing, so the new
					// download replaces it.
					apkFileexits.delete();
				}
				// An empty or invalid mDownloadUrl throws MalformedURLException, which leads to
				// DOWNLOAD_ACT_NET_DISCONNECT_NOTICE.
				URL url = new URL(mDownloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// A connect or read stall longer than 30 seconds throws, and is handled by the
				// general catch.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.connect();
				// HttpURLConnection returns -1 here when the server sends no length.
				int length = conn.getContentLength();
				InputStream ins = conn.getInputStream();

				File file = new File(DOWNLOAD_PATH);
				if (!file.exists()) {
					// 打开downloadpath存放相应升级包
					file.mkdir();
				}
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numRead;
				do {
					numRead = ins.read(buf);
					count += numRead;
					// 计算进度条的当前位置
					int progress = (int) (((float) count / length) * 100);
					// 更新进度条
					Message msg = myHandler.obtainMessage();
					msg.what = DOWNLOAD_PROCESS_CALLBACK;
					msg.arg1 = progress;
					myHandler.sendMessage(msg);
					// An end-of-stream read sends the finish message and leaves the loop before
					// anything more is written.
					if (numRead <= 0) {
						// 下载完成！
						myHandler.sendEmptyMessage(DOWNLOAD_FINISH_AND_INSTALL);
						break;
					}
					
					// After each write the loop checks isInterceptDownload. If it is set, the loop
					// ends with no finish message and the file is left incomplete.
					fos.write(buf, 0, numRead);
				} while (!isInterceptDownload);// 点击取消就停止下载.
			} catch (MalformedURLException e) {
				// A bad URL is reported as a disconnect: a toast, and the download page is closed.
				printLog("malformedUrlException: " + e.toString());
				myHandler.sendEmptyMessage(DOWNLOAD_ACT_NET_DISCONNECT_NOTICE);
			} catch (FileNotFoundException e) {
				// HttpURLConnection throws this for a 404 response, and FileOutputStream throws it
				// when the file cannot be created. NET_ERROR then closes the download page, or
				// elsewhere runs checkNewUpdate again.
				printLog("FileNotFoundException: " + e.toString());
				myHandler.sendEmptyMessage(DOWNLOAD_ACT_NET_ERROR_NOTICE);
			} catch (Exception e) {
				// Any other failure, including timeouts, is reported as a disconnect.
				printLog("FileNotFoundException: " + e.toString());
				myHandler.sendEmptyMessage(DOWNLOAD_ACT_NET_DISCONNECT_NOTICE);
			} finally {
				try {
					// Closing here runs on success, interception and error alike.
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	};
	
	/**
	 * 在下载页面，暂停升级后删除升级包
	 */
	public void cancelAndDeleteDownloadVersion() {
		// 更新进入标志
		resetProcessStatus();
		
		// Resets the status, clears the cancel throttle both in memory and in settings, deletes
		// the recorded file, then clears both download keys.
		Context context = MTApplication.getContext();
		// 清除全局变量
		MTApplication.nowCancelDownload = 0;
		// A cancel time of "0" means the next advise check is not held back.
		SettingsAppBiz.setSharedSettingMode(context, "cancelTime", "0");
		
		// 删除下载的升级包
		try {
			// An empty recorded path gives a File that does not exist, so nothing is deleted.
			File apkFileexits = new File(SettingsAppBiz.getSharedSettingMode(context, "download.filepath", ""));
			if (apkFileexits.exists()) {
				apkFileexits.delete();
			}
		} catch (Exception e) {
		}
		SettingsAppBiz.setSharedSettingMode(context, "download.filepath", "");
		SettingsAppBiz.setSharedSettingMode(context, "download.version", "");
	}
	
	// 升级相关handler消息
	private class MyHandler extends Handler {
		private WeakReference<Activity> mActivity;

		/**
		 * Bound to the looper it is given. myHandler passes the main looper.
		 */
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The HOME_GET_UPDATE_JSON_FAILED case handles both JSON-request and advise-request
			// failures: it resets the status, shows the About page's no-network view, and tells
			// the Login page.
			case HOME_GET_UPDATE_JSON_FAILED:
				//不论任何情况下长时间没有返回任何结果,按失败处理.
				resetProcessStatus();
				Activity hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity != null) {
					printLog("checkNewUpdate/updateAdvise-> onFailure  activity===" + hActivity.getLocalClassName());
					if (hActivity instanceof AboutActivity) {
						((AboutActivity) hActivity).noNetworkView();
					}
					if (hActivity instanceof LoginActivity) {
						EventBus.getDefault().post(Event.UPDATE_VERSION_ERR);
					}
				}
				break;
			// Closes the download page with a toast. On any other page the check runs again in
			// full mode, unless mHasShowNotice makes it return early.
			case DOWNLOAD_ACT_NET_ERROR_NOTICE:
				resetProcessStatus();
				hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity != null) {
					if (hActivity instanceof UpdateAppActivity) {
						DialogMessage.showToast(hActivity, R.string.connect_service_fail);
						hActivity.finish();
					} else {
						checkNewUpdate(true, mLoginUserName);
					}
				}
				break;
			// Toast on any page. The login page also gets UPDATE_VERSION_ERR, and the download
			// page closes.
			case DOWNLOAD_ACT_NET_DISCONNECT_NOTICE:
				resetProcessStatus();
				hActivity = ActivityManager.getInstance().getLastActivity();
				printLog("DOWNLOAD_ACT_NET_DISCONNECT_NOTICE");
				if(hActivity != null) {
					if(hActivity != null) {
						DialogMessage.showToast(hActivity, R.string.connect_service_fail);
					}
					if (hActivity instanceof LoginActivity) {
						EventBus.getDefault().post(Event.UPDATE_VERSION_ERR);
					}
					if (hActivity instanceof UpdateAppActivity) {
						hActivity.finish();
					}
				}
				break;
			// When no activity is on top, the JSON is dropped and the status stays at 1.
			case ANALYSE_UPGRADE_JSON:
				// 更新摘要
				hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity == null) {
					printLog("ANALYSE_UPGRADE_JSON  activity is null");
					break;
				}
				analyseUpgradeJson(hActivity, msg.obj.toString());
				break;
			case DOWNLOAD_FILE_AT_ONCE:// 此处是下载强制升级的安装和生成一个视图
				mustUpgradeDownload();
				break;
			case DOWNLOAD_FILE_AT_ONCE_ADVISE:// 下载建议安装
				adviseUpgradeDownload(true);
				break;
			// The version and path are recorded before installing, so checkFileExists and the
			// dialogs later find this file instead of downloading again.
			case DOWNLOAD_FINISH_AND_INSTALL:
				hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity == null) {
					printLog("DOWNLOAD_FINISH_AND_INSTALL activity is null");
					break;
				}
				String updateUpgradeVersion = SettingsAppBiz.getSharedSettingMode(hActivity, "upgradeVersion","");
				SettingsAppBiz.setSharedSettingMode(hActivity, "download.version", updateUpgradeVersion);
				String downloadFilename = APK_NAME_HEAD + updateUpgradeVersion + APK_NAME_TAIL;
				SettingsAppBiz.setSharedSettingMode(hActivity, "download.filepath", DOWNLOAD_PATH + downloadFilename);
				installApk(DOWNLOAD_PATH + downloadFilename);
				break;
			// The local version is current: the status returns to idle, and the login or About
			// page shows its "no update" state.
			case LOCAL_VERSION_LASTEST_NOT_UPDATE:
				resetProcessStatus();
				hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity == null) {
					printLog("LOCAL_VERSION_LASTEST_NOT_UPDATE activity is null");
					break;
				}
				
				if (hActivity instanceof LoginActivity) {
					EventBus.getDefault().post(Event.VERSIONCOMPARISON);
				} else if (hActivity instanceof AboutActivity) {
					((AboutActivity) hActivity).changeNoUpdateView();
				}
				break;
			case DOWNLOAD_PROCESS_CALLBACK:
				// Progress is forwarded only when a listener is set.
				if (mProCallBack != null) {
					mProCallBack.updateProgress(msg.arg1);
				}
				break;
			// The DOWNLOAD_FILE_AT_ONCE-style codes that are not listed above land here, and only
			// the login page is told of a version error.
			default:
				hActivity = ActivityManager.getInstance().getLastActivity();
				if (hActivity != null &&
					hActivity instanceof LoginActivity) {
					EventBus.getDefault().post(Event.UPDATE_VERSION_ERR);
				}
				break;
			}
		}
	}
	
	/**
	 * Built with the main looper when the singleton is constructed, so messages sent from the
	 * network callbacks or the download thread are handled on the UI thread.
	 */
	public MyHandler myHandler = new MyHandler(Looper.getMainLooper());
	
	/**
	 * Implemented by the download page to receive progress percentages.
	 */
	public interface DownLoadCallBack {
		void updateProgress(int progress);
	}
	
	/**
	 * 判断update版本是否是新版本
	 * update 为更新版本
	 * old 为旧版本
	 * @param oldVersion
	 * @param updateVersion
	 * @return return true 需要更新
	 */
	public boolean isAppNewVersion(String oldVersion, String updateVersion) {
		// Compares the dot-separated parts as integers, up to the shorter length. For example,
		// "2.0.9" against "2.1.0" gives equal 2, then 1 > 0, so true.
		try {
			// Identical strings mean no update.
			if(!oldVersion.equals(updateVersion)) {
				String[] olds = oldVersion.split("\\.");
				String[] updates = updateVersion.split("\\.");
				int length;
				// When one version has extra parts, only the shared parts are compared.
				if(olds.length < updates.length) {
					length = olds.length;
				} else {
					length = updates.length;
				}
				// The first unequal part decides the result: a higher server part returns true, a
				// lower one returns false.
				for(int i = 0; i < length; i++) {
					if(Integer.parseInt(updates[i]) > Integer.parseInt(olds[i])) {
						return true;
					} else if(Integer.parseInt(updates[i]) < Integer.parseInt(olds[i])) {
						return false;
					}
				}
				// All shared parts are equal but the strings differ. For example, "2.1" against
				// "2.1.0" returns true.
				return true;
			} else {
				return false;
			}
		} catch(Exception e) {
			printLog(e.toString());
			// A non-numeric part or a null version throws here, and the result is then true, so
			// the update is offered.
			return true;
		}
	}
	
}
