/*
 * Application class that runs different startup work depending on which of the app's processes it
 * is in. onCreate finds the current process name by pid. It returns at once for the push, protect,
 * camera and process2 processes. The core process gets only configuration, logging and, outside
 * publish mode, Stetho. Every other process, including the main one, also sets up device info,
 * push registration, the SDK service binding, the image loader, thread pools, audio, analytics,
 * the crash handler, the recorder and the time check. Static fields hold state shared with the
 * rest of the app through static getters, and each is filled only if onCreate reached its step. On
 * devices below Android N, attachBaseContext also starts a daemon client for two process pairs.
 */
package com.prirator.android.mt.teacher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.prirator.android.components.mt.sdk.IBizInvokeService;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.MTCoreService;
import com.prirator.android.components.mt.sdk.android.service.keepalive.Receiver1;
import com.prirator.android.components.mt.sdk.android.service.keepalive.Receiver2;
import com.prirator.android.components.mt.sdk.android.service.keepalive.Service2;
import com.prirator.android.components.mt.sdk.support.audio.AudioPlayer;
import com.prirator.android.components.mt.sdk.util.Slf4jAndLogback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.CacheModel;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.model.impl.CacheModelImpl;
import com.prirator.android.mt.teacher.model.impl.IMModelImpl;
import com.prirator.android.mt.teacher.push.AppPushManager;
import com.prirator.android.mt.teacher.sdk.SDKCallback;
import com.prirator.android.mt.teacher.upload.UploadTaskPoolManager;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache.CacheType;
import com.prirator.android.mt.teacher.util.OKHttpBaseImageDownloader;
import com.prirator.android.mt.teacher.util.SystemTimeCheckManager;
import com.prirator.android.mt.teacher.util.audio.recorder.RecorderService;
import com.prirator.android.mt.teacher.util.crash.CrashHandler;
import com.prirator.android.mt.teacher.util.preupload.PreUploadManager;
import com.prirator.android.mt.teacher.util.preupload.UploadMethodImpl;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MTApplication extends MultiDexApplication {

    private static final String TAG = MTApplication.class.getSimpleName();

    /***** for process named *****/
    private static final String CAMERA_PROCESS_NAME     = ":camera";
    /**
     * Like the camera suffix above, each of these is appended to the package name to form a full
     * process name compared in onCreate; only the core process gets partial initialization.
     */
    private static final String SDK_PROCESS_NAME        = ":core";
    private static final String JPUSH_PROCESS_NAME      = ":pushcore";
    private static final String XIAOMI_PROCESS_NAME      = ":pushservice";
    private static final String SDK_PROTECT_PROCESS_NAME = ":protect";
    private static final String PROTECT2_PROCESS_NAME = ":process2";

    /**
     * Filled only through the setters; the getters fall back to a fresh default instance when this
     * is null, without storing it.
     */
    private static CacheModel cacheModel;
    private static IMModel model;
    /**
     * Assigned at the very start of onCreate, before any early return, so getContext works in
     * every process.
     */
    private static Context context;
    /**
     * Set only by initAudioSupport, so it stays null in processes that return before that step, as
     * does audioPlayer below.
     */
    private static File audioCacheDir;
    private static AudioPlayer audioPlayer;
    /**
     * Created in initLogFramework; null before that call and in processes that return before it.
     */
    private static Logger logger;
    /**
     * Created lazily by getPreUploadManager and cleared by releasePreUploadManager.
     */
    private static PreUploadManager mPreUploadManager;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    public static IBizInvokeService sdkService;
    public static IBizInvokeService getSdkService() { return sdkService; }

    public static long nowCancelDownload = 0;

    /** 记录是否从后台返回前台，control the time task( check whether the connection should be alive ) */
    public static boolean checkConnectionWhenBackToForeGround = false;

    /** 判断是否在后台 */
    public static boolean isRunningBackGround = false;

    public static boolean isReconnect = false;

    /**
     * tag when auto login relation with refresh.
     */
    public static boolean isLoginAutoRefresh = false;

    /** 全局的loading框显示状态 */
    public static Boolean hasLoading = false;

    /** 登录状态 */
    public static Boolean loginState = false;

    /**
     * Created only in attachBaseContext on devices below Android N.
     */
    private DaemonClient mDaemonClient;

    /**
     * Holds the result of the latest bindService call; if that call throws, the previous value is
     * kept.
     */
    public static boolean mBindSuccessful = false;
    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Null when no running-process entry matches this pid; none of the early returns below
        // then apply, so full initialization runs.
        String processName = getProcessName(getApplicationContext());
        Log.i("process", String.valueOf(processName));
        // 跳过推送、守护和相机进程的初始化
        if (processName != null && (processName.equals(MTApplication.class.getPackage().getName() + JPUSH_PROCESS_NAME)
                || processName.equals(MTApplication.class.getPackage().getName() + SDK_PROTECT_PROCESS_NAME)
                || processName.equals(MTApplication.class.getPackage().getName() + CAMERA_PROCESS_NAME))
                || processName != null && processName.equals(MTApplication.class.getPackage().getName() + XIAOMI_PROCESS_NAME)
                || processName != null && processName.equals(MTApplication.class.getPackage().getName() + PROTECT2_PROCESS_NAME)) {
            // Returns before configuration and logging, so every static apart from context stays
            // unset in these processes.
            return;
        }

        // Configuration comes first because the log framework below reads its log name, level,
        // retention days and format from APPConfiguration.
        initAppConfiguration();
        Log.i("init", "configuration successful");

        // Sets up logger before any use of it below, and also sets MTRuntime's publish flag, which
        // the Stetho check and initImageLoader read.
        initLogFramework();
        Log.i("init", "log framework successful");

        if (logger.isInfoEnabled()) {
            logger.info("app onCreate success. mode:{}", APPConfiguration.getMode());
        }

        if (! MTRuntime.isPublish()) {
            initSteho();
            if (logger.isInfoEnabled()) {
                logger.info("stetho init success.");
            }
        }
        // 此进程不需要执行如下内容
        if (processName != null && processName.equals(MTApplication.class.getPackage().getName() + SDK_PROCESS_NAME)) {
            // The core process stops here, with only configuration, logging and possibly Stetho
            // set up.
            return;
        } else {
            Device.getInstance().initDevice(this, BuildConfig.VERSION_NAME, BuildConfig.FLAVOR);
            AppPushManager.registerPush(getContext());
            // First bind attempt; the thread below repeats it every minute.
            bindSDKService();
            initImageLoader();
            initThreadPool();
            initAudioSupport();

            // Calls bindSDKService every 60 * 1000 ms, that is 60 seconds, for the life of the
            // process; an interrupt is ignored and the loop goes on.
            new Thread(){
                @Override
                public void run() {
                    while (true) {
                        bindSDKService();
                        try {
                            Thread.sleep(60 * 1000);
                        } catch (InterruptedException e) {
                            // ignored.
                        }
                    }
                }
            }.start();

            initStrictMode();

            initUmengAnalytics();

            initCrashHandler();

            // init the recorder service
            RecorderService.getInstance().init(context);

            // 开始系统时间校正
            SystemTimeCheckManager.getInstance().appCreated();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // onDestory releases the time check manager and the recorder service.
        onDestory();
    }

    /**
     * Releases the time check manager only when its singleton is non-null, then destroys the
     * recorder service.
     */
    public void onDestory() {
        if (SystemTimeCheckManager.getInstance() != null)
            SystemTimeCheckManager.getInstance().release();
        RecorderService.getInstance().destroy();
    }

    /**
     * Starts Umeng analytics with the app key from configuration and the build flavor as channel.
     * It then turns off encryption, automatic activity duration tracking and debug mode, and sets
     * the normal scenario type.
     */
    private void initUmengAnalytics() {
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), APPConfiguration.getUmengKeyOfApp(), BuildConfig.FLAVOR);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.enableEncrypt(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void initStrictMode() {
    }



    /**
     * Never returns null; with no model set, each call builds a separate IMModelImpl from three
     * empty strings and does not keep it.
     */
    public static IMModel getModel() {
        return model == null ? new IMModelImpl("", "", "") : model;
    }

    /**
     * Never returns null; with no cache model set, each call builds a separate CacheModelImpl and
     * does not keep it.
     */
    public static CacheModel getCacheModel() {
        return cacheModel == null ? new CacheModelImpl() : cacheModel;
    }

    public static void setCacheModel(CacheModel cacheModel) {
        MTApplication.cacheModel = cacheModel;
    }

    public static void setModel(IMModel model) {
        MTApplication.model = model;
    }

    public static Context getContext() {
        return context;
    }

    public static AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public static File getAudioCacheDir() {
        return audioCacheDir;
    }

    /**
     * Walks the running app processes from ActivityManager and returns the name of the entry whose
     * pid equals this process's pid, or null if none matches.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            if(appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }
        return null;
    }


    /**------ 子进程连接 ------**/

    /** bind sdk service */

    private static ServiceConnection connection = new ServiceConnection() {


        // Wraps the binder with the AIDL stub, then at once calls syncStart with the SDK config
        // file name and the SDKCallback singleton. If syncStart fails, the error is logged but
        // sdkService stays assigned.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if(logger.isInfoEnabled()) {
                logger.info("sdk service connected.");
            }

            sdkService = IBizInvokeService.Stub.asInterface(service);
            try {
                sdkService.syncStart(BuildConfig.SDK_FILE, SDKCallback.getInstance());
                if(logger.isInfoEnabled()) {
                    logger.info("sdk service callback bind successful.");
                }
            } catch (Exception e) {
                if(logger.isErrorEnabled()) {
                    logger.error("sdk service callback bind fail.", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(logger.isInfoEnabled()) {
                logger.info("sdk service on disconnected.");
            }

            sdkService = null;
        }
    };


    /**
     * Binds through an implicit action intent restricted to this app's package by setPackage, with
     * BIND_AUTO_CREATE so the service is created when needed. It uses the static context and
     * logger, so it needs onCreate to have passed initLogFramework first. Any Throwable is logged
     * rather than thrown.
     */
    public static void bindSDKService(){
        Intent intent = new Intent("mt.service.core.boot");
        intent.setPackage("com.prirator.android.mt.teacher");
        try {
            mBindSuccessful = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if(logger.isInfoEnabled()) {
                logger.info("bind sdk service:" + mBindSuccessful);
            }
        } catch (Throwable e) {
            if(logger.isErrorEnabled()) {
                logger.error("bind sdk service fail.", e);
            }
        }
    }

    private void initAppConfiguration() {
        APPConfiguration.init(getApplicationContext());
    }

    private void initLogFramework() {
        // Log files go into the LOGS cache directory, with the name, level, retention days and
        // format all taken from APPConfiguration.
        Slf4jAndLogback.initLogFramework(KeyValueDiskCache.getCacheDir(CacheType.LOGS).getAbsolutePath(),
                APPConfiguration.getLogName(),
                APPConfiguration.getLogLevel(),
                APPConfiguration.getLogDays(),
                APPConfiguration.getLogFormat());
        logger = LoggerFactory.getLogger(MTApplication.class);
        // Publish mode is derived from the configured mode here, so MTRuntime.isPublish is only
        // meaningful after this call.
        MTRuntime.setPublish(APPConfiguration.getMode() == APPConfiguration.Mode.PUBLISH);
    }

    private void initSteho() {
        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());
    }

    private void initAudioSupport() {
        // The audio cache directory and the player are shared through the static getters.
        audioCacheDir = KeyValueDiskCache.getCacheDir(CacheType.AUDIO);
        audioPlayer = new AudioPlayer(getContext());
    }

    private void initThreadPool() {
        // Four scheduled threads for general tasks, and one core thread for the upload pool so
        // uploads are handled one at a time.
        TaskUtil.initialize(Executors.newScheduledThreadPool(4));
        UploadTaskPoolManager.initialize(new ScheduledThreadPoolExecutor(1));
    }

    private void initImageLoader() {
        // Images use a disk cache of unlimited size in the IMAGES cache directory.
        File cacheDir = KeyValueDiskCache.getCacheDir(CacheType.IMAGES);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .threadPoolSize(APPConfiguration.getImageLoaderThreads())
                .imageDownloader(new OKHttpBaseImageDownloader(context, ImgLoaderUtil.connectTimeout, ImgLoaderUtil.readTimeout));

        // An LRU memory cache is added only when configuration enables it, sized by the configured
        // limit.
        if (APPConfiguration.isImageCacheInMemoryEnabled()) {
            configBuilder.memoryCache(new LRULimitedMemoryCache(APPConfiguration.limitImageCacheInMemory()));
        }
        // Debug logs from the image loader are written only outside publish mode.
        if (! MTRuntime.isPublish()) {
            configBuilder.writeDebugLogs();
        }
        ImageLoader.getInstance().init(configBuilder.build());
    }

    public static String getVersionName(Context context) {
        // Reads versionName from the PackageInfo of the given context's own package.
        return getPackageInfo(context).versionName;
    }

    public static Boolean getHasLoading() {
        return hasLoading;
    }

    public static void setHasLoading(Boolean hasLoading) {
        MTApplication.hasLoading = hasLoading;
    }

    public static Boolean getLoginState() {
        return loginState;
    }

    public static void setLoginState(Boolean loginState) {
        MTApplication.loginState = loginState;
    }

    /**
     * Asks PackageManager for this package's info with GET_CONFIGURATIONS; if the lookup throws,
     * it prints the stack trace and returns null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    private void initCrashHandler() {
        CrashHandler.getInstance().init(context);
    }

    /**
     * Replaces the shared manager that getPreUploadManager returns.
     */
    public static void initPreUploadManager(PreUploadManager preUploadManager) {
        mPreUploadManager = preUploadManager;
    }

    /**
     * Creates a manager backed by UploadMethodImpl when none is held, including after
     * releasePreUploadManager, so it never returns null.
     */
    public static PreUploadManager getPreUploadManager() {
        if (mPreUploadManager == null) {
            mPreUploadManager = new PreUploadManager(new UploadMethodImpl());
        }
        return mPreUploadManager;
    }

    /**
     * Purges the current manager and drops it, so the next getPreUploadManager call builds a new
     * one.
     */
    public static void releasePreUploadManager() {
        if (mPreUploadManager != null) {
            mPreUploadManager.purge();
            mPreUploadManager = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            mDaemonClient = new DaemonClient(createDaemonConfigurations());
            mDaemonClient.onAttachBaseContext(base);
        }
    }

    /**
     * Pairs the core process with MTCoreService and Receiver1, and process2 with Service2 and
     * Receiver2. Both names are this package plus the SDK_PROCESS_NAME and PROTECT2_PROCESS_NAME
     * suffixes.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.prirator.android.mt.teacher:core",
                MTCoreService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.prirator.android.mt.teacher:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        return new DaemonConfigurations(configuration1, configuration2);
    }

    /**
     * Bound to the main looper, so anything posted from any thread runs on the UI thread.
     */
    public static final Handler myHandler = new Handler(Looper.getMainLooper());
}
