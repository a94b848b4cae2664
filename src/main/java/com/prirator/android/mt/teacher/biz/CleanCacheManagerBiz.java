/*
 * Clears the app's local storage while showing its progress. startBiz runs a worker thread that
 * measures the cache, files, image cache and database sizes. It asks a main-thread handler to
 * start a second thread that deletes them, then keeps re-measuring to update a progress bar and a
 * percentage label. When deleting ends, it removes NOTICE and WORK messages through the SDK
 * service, shows a toast and finishes the activity with a result; if the cancel flag is set, it
 * only finishes the activity. The progress value, the cancel flag and both views are static, so
 * every instance shares them and each constructor resets them.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.cachedatamanager.DynamicDataManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SubMsgDataManager;
import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.index.core.HomeworkDataManager;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 描述: 清除缓存业务类
 * 1、清除内部缓存（cache目录下）
 * 2、清除内部缓存（files目录下）
 * 3、清除ImageLoader缓存目录
 * 4、清除数据库缓存
 * 5、清除订阅号消息
 * 6、清除工作消息
 * 7、清除通知消息
 */
public class CleanCacheManagerBiz {

    /**
     * Static views, set by the constructor and changed only from the handler on the main looper.
     */
    private static ProgressBar settingClearCachePbar;
    private static TextView settingClearCachePtxt;
    /**
     * Percent done, from 0 to 100. The worker thread writes it and the handler reads it when
     * drawing progress.
     */
    private static long clearCacheSize = 0l;
    /**
     * Cancel flag. Once it is true, the polling loop and waitCleanDone stop, and message 3
     * finishes the activity without the success steps.
     */
    public static boolean cacleClearCache = false;
    /**
     * Makes sure message 10, which starts the deleting thread, is sent only once per run.
     */
    private boolean inClean = false;
    /**
     * Volatile because the deleting thread sets it and the worker thread reads it in
     * waitCleanDone.
     */
    private volatile boolean cleanDone = false;
    private Activity activity;

    public CleanCacheManagerBiz(Activity activity, ProgressBar pBar, TextView tvPbar) {
        this.activity = activity;
        clearCacheSize = 0l;
        cacleClearCache = false;
        settingClearCachePbar = pBar;
        settingClearCachePtxt = tvPbar;
        inClean = false;
    }

    /**
     * Runs on the worker thread started by startBiz. It measures the total once, sends message 10
     * so a separate thread deletes everything, then polls every 100 ms and publishes progress until
     * it reaches 100 or is cancelled.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!cacleClearCache){
                // Total bytes before deleting, used as the divisor for progress.
                long cacleCount = getAllFilesSize(activity);
                if (cacleCount > 0) {
                    while (clearCacheSize < 100l && !cacleClearCache) {
                        if(!inClean){
                            sendMsg(10);
                            inClean = true;
                        }
                        // The division is between longs. With a total of 500 bytes and 300 left,
                        // 300/500 is 0, so progress becomes 100; the value stays 0 only while
                        // nothing has been removed.
                        clearCacheSize = (100 * (1 - getAllFilesSize(activity) / cacleCount));
                        try {
                            Thread.sleep(100l);
                            sendMsg(1);
                            // If the size has not changed since the start, the run is treated as
                            // finished: progress is set to 100, the deleting thread is awaited and
                            // success is reported.
                            if (getAllFilesSize(activity) == cacleCount) {
                                clearCacheSize = 100l;
                                sendMsg(1);
                                waitCleanDone();
                                sendMsg(2);
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when progress hits 100 or cancel is set; the flag chooses success
                    // (2) or closing only (3).
                    if (!cacleClearCache) {
                        clearCacheSize = 100l;
                        waitCleanDone();
                        sendMsg(2);
                    } else {
                        sendMsg(3);
                    }
                }else{
                    // With nothing to clear, progress jumps to 100 and success is reported at
                    // once, without starting the deleting thread.
                    clearCacheSize = 100l;
                    sendMsg(1);
                    sendMsg(2);
                }
            }
        }
    };

    /** Success is reported only once the deleting thread has finished, unless cleaning is cancelled. */
    private void waitCleanDone() {
        while (!cleanDone && !cacleClearCache) {
            try {
                Thread.sleep(100l);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the caller then reports success anyway.
                return;
            }
        }
    }

    /**
     * Each message gets a new handler bound to the activity's main looper, so all view work in
     * the handler runs on the UI thread, whatever thread calls this.
     */
    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        MyHandler myHandler = new MyHandler(activity.getMainLooper());
        myHandler.setDatas(activity);
        myHandler.sendMessage(msg);
    }

    /**
     * Handles what codes 0 and 1 (progress), 2 (success), 3 (close only) and 10 (start deleting).
     * It holds the activity weakly, and setDatas fills that reference before each send.
     */
    private class MyHandler extends Handler {
        WeakReference<Activity> mActivity;
        public void setDatas(Activity activity){
            mActivity=new WeakReference<>(activity);
        }

        public MyHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            Activity hActivity=mActivity.get();
            // This runs on the main thread, so it checks the main thread's interrupt status; if
            // that is set, the message is ignored.
            if (Thread.currentThread().isInterrupted()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                // Case 0 sets the bar's maximum to 100 and falls through to draw the current
                // progress as well.
                case 0:
                    int clearCountSize = 100;
                    settingClearCachePbar.setMax(clearCountSize);
                    // 继续刷新进度
                case 1:
                    settingClearCachePbar.setProgress((int)clearCacheSize);
                    settingClearCachePtxt.setText(clearCacheSize + "%");
                    break;
                case 2:
                    try {
                        // The message types are passed as JSON strings. A RemoteException from the
                        // service is ignored, and the toast and finish still happen.
                        MTApplication.getSdkService().asyncDeleteLocalExtMessage(JSONObject.toJSONString(Messages.MessageType.NOTICE));
                        MTApplication.getSdkService().asyncDeleteLocalExtMessage(JSONObject.toJSONString(Messages.MessageType.WORK));
                        MTApplication.getModel().setWorkMessagesList(null);
                    }catch (RemoteException e){

                    }
                    showToast(hActivity);
                    // The caller receives MenuBiz.CLEANCACHE_RESULT as the result code.
                    hActivity.setResult(MenuBiz.CLEANCACHE_RESULT);
                    hActivity.finish();
                    break;
                case 3:
                    hActivity.finish();
                    break;
                // The deletions run on a separate background thread, while the worker thread keeps
                // polling the sizes as files disappear.
                case 10:
                    final Activity cActivity = hActivity;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                cleanInternalCache(cActivity);
                                cleanFiles(cActivity);
                                cleanImageLoader(cActivity);
                                cleanDatabase();
                            } finally {
                                // Set in finally so that waitCleanDone stops even if a step
                                // throws.
                                cleanDone = true;
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 清除内部缓存
     *
     * @param context
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除数据库缓存
     */
    public static void cleanDatabase() {
        // Clears each per-user table for the current user id, then drops the in-memory copies held
        // by the five data managers.
        String userId = CacheUtil.getUserId();
        DBHelper.getNoticeService().clear(userId);
        DBHelper.getHomeworkService().clear(userId);
        DBHelper.getKeyValueInfoService().clear(userId);
        DBHelper.getAnnouncementService().clear(userId);
        DBHelper.getDynamicService().clear(userId);
        //清除相关内存数据
        SchoolAnnouncementDataManager.getInstance().clearLocalCache();
        DynamicDataManager.getInstance().clearLocalCache();
        SubMsgDataManager.getInstance().clearLocalCache();
        NoticeDataManager.getInstance().clearLocalCache();
        HomeworkDataManager.getInstance().clearLocalCache();
    }

    /**
     * 清除文件缓存
     *
     * @param context
     */
    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清除图片缓存
     *
     * @param context
     */
    public static void cleanImageLoader(Context context) {
        // Clears the key-value disk cache and the image loader cache; the context is not used.
        KeyValueDiskCache.clear();
        ImgLoaderUtil.cleanCache();
    }

    /**
     * 获取应用所有需要清理的存储
     *
     * @param context
     * @return
     */
    public long getAllFilesSize(Context context) {
        // Sum of the four measured areas. It is called over and over while deleting, so each call
        // walks the directories again.
        long result = getInternalCacheSize(context) + getFiles(context) + getImageLoaderSize(context) + getDatabaseSize(context);
        return result;
    }

    /**
     * 获取数据库大小
     *
     * @param context
     * @return
     */
    public long getDatabaseSize(Context context) {
        // File.length returns 0 when the database file is absent.
        return context.getDatabasePath("focusedu-t.db").length();
    }

    /**
     * 获取内部缓存
     *
     * @param context
     * @return
     */
    public long getInternalCacheSize(Context context) {
        return getFolderSize(context.getCacheDir());
    }

    /**
     * 获取文件缓存
     *
     * @param context
     * @return
     */
    public long getFiles(Context context) {
        return getFolderSize(context.getFilesDir());
    }


    /**
     * 获得imageLoader中的缓存大小,排除登录信息以及crash文件
     *
     * @param context
     * @return
     */
    public long getImageLoaderSize(Context context) {
        // The login-info and crash subfolders of the image-loader cache directory are subtracted,
        // so they do not count toward the size to clear.
        File pathlogin = new File(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath() + File.separator + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase());
        File pathcrash = new File(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath() + File.separator + KeyValueDiskCache.CacheType.CRASH.name().toLowerCase());
        return getFolderSize(StorageUtils.getCacheDirectory(context)) - getFolderSize(pathlogin) - getFolderSize(pathcrash);
    }

    /**
     * 清除指定类型的缓存
     */
    public static void cleanCacheType(KeyValueDiskCache.CacheType type) {
        // Deletes inside the folder named after the type in lower case under the image-loader
        // cache directory, so LOGIN_INFO maps to login_info.
        deleteFilesByDirectory(new File(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath() + File.separator + type.name().toLowerCase()));
    }

    /**
     * 清除指定类型中当前用户的缓存
     */
    public static void cleanCacheTypeByUserId(KeyValueDiskCache.CacheType protype) {
        deleteFilesUserId(new File(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath() + File.separator + protype.name().toLowerCase()));
    }

    /**
     * Deletes entries whose name contains the current user id as text, so id 42 matches cache_42
     * and also 1425. A matching directory that fails to delete is recursed into.
     */
    private static void deleteFilesUserId(File file) {
        if (file != null && file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) { // 判断是否是文件夹
                File[] files = file.listFiles();
                for (File cfile : files) {
                    if (cfile.getName().contains(MTApplication.getModel().getUserId() + "")) {
                        boolean isSuccess = cfile.delete(); // 如果是文件，删除
                        if (!isSuccess) {
                            if (cfile.exists() && cfile.isDirectory()) {
                                deleteFilesUserId(cfile); // 如果是文件夹，递归
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * get folder size
     *
     * @param file
     * @return
     */
    public long getFolderSize(File file) {
        // If the folder is missing, listFiles returns null and the loop throws; the catch then
        // returns the bytes counted so far, which is 0 in that case.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static void deleteFilesByDirectory(File file) {
        if (file != null && file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) { // 判断是否是文件夹
                for (File cfile : file.listFiles()) {
                    // The login_info folder under the image-loader cache is skipped, so its
                    // contents are kept through a clean.
                    if (cfile.isDirectory() && cfile.getPath().toString().equals(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath() + File.separator + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase())) {
                    } else {
                        // delete succeeds only on files and empty directories. A non-empty
                        // directory fails, and its contents are then removed recursively.
                        boolean isSuccess = cfile.delete(); // 如果是文件，删除
                        if (!isSuccess) {
                            if (cfile.exists() && cfile.isDirectory()) {
                                deleteFilesByDirectory(cfile); // 如果是文件夹，递归
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动清除缓存功能
     */
    public void startBiz() {
        // Each call starts a new worker thread that runs the same runnable.
        Thread mThread = new Thread(runnable);
        //开始执行线程
        mThread.start();
    }

    private void showToast(Activity activity){
        Toast toast = Toast.makeText(activity, R.string.setting_clear_result_true, Toast.LENGTH_SHORT);
        View toastRoot = activity.getLayoutInflater().inflate(R.layout.view_toast_clean_cache, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The inflated layout replaces the toast's default view, and the toast is centered on
        // screen.
        toast.setView(toastRoot);
        toast.show();
    }
}
