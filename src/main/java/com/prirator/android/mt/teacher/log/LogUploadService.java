/*
 * IntentService that packs the cached log directory into a zip file and posts it to the url
 * carried in the start Intent's extras. onHandleIntent logs the bundle, then runs ZipTask with
 * this service as its listener. It starts the upload only if onZipSuccess has set zipSuccess. The
 * listener callbacks write zipFile and zipSuccess, which onHandleIntent and startUploadTask then
 * read, so the zip step must finish before the upload step. A failed zip is retried once, guarded
 * by zipRetried, and the upload callbacks only log outcomes.
 */
package com.prirator.android.mt.teacher.log;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志上传service，通过bundle(url,version,paramsMap)
 */
public class LogUploadService extends IntentService implements ZipTask.ZipTaskListener {

    private Logger logger = LoggerFactory.getLogger(LogUploadService.class);

    /**
     * Set by onZipSuccess to the archive ZipTask reports; startUploadTask sends this path.
     */
    private File zipFile;// 上传的日志文件

    /**
     * Becomes true in onZipSuccess; onHandleIntent reads it after startZipTask returns to decide
     * whether to upload.
     */
    private boolean zipSuccess = false;

    /**
     * Limits onZipError to one extra zip attempt; onHandleIntent clears it at the start of each
     * request.
     */
    private boolean zipRetried = false;

    /**
     * No-argument constructor that the system uses to create the service; it names the worker
     * thread "LogUploadService".
     */
    public LogUploadService() {
        super("LogUploadService");
    }

    public LogUploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras are expected in the LogUploadBundleFormat layout: startUploadTask reads url
        // from them and sends the other known keys as parameters.
        Bundle bundle = intent.getExtras();
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.SERVICE, L.Operation.INVOKE,
                    "bundle:" + LogUploadBundleFormat.toString(bundle)));
        }
        Log.d("test", L.format(L.LogModule.SERVICE, L.Operation.INVOKE,
                "bundle:" + LogUploadBundleFormat.toString(bundle)));
        // Reset before zipping so each request gets its own single retry.
        zipRetried = false;
        // ZipTask.start calls onZipSuccess or onZipError before it returns, so zipSuccess is
        // already settled when the next line checks it.
        startZipTask();
        if (zipSuccess) {
            startUploadTask(bundle);
        }
    }

    private void startZipTask() {

        // Logs are read from the LOGS cache directory, and the archive is written to the ZIPS one.
        File srcLogFileDir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.LOGS);// 源日志文件夹
        File targetLogFileDir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.ZIPS);// zip目标文件夹
        // A freshly created directory is empty, so hasFile then returns false and no zip runs for
        // this request.
        if (!srcLogFileDir.exists()) {
            srcLogFileDir.mkdirs();
        }
        if (hasFile(srcLogFileDir)) {// 压缩文件夹存在并且有file
            if (logger.isInfoEnabled()) {
                logger.info(L.format(L.LogModule.TASK, L.Operation.START, "zipLogTask start"));
            }
            Log.d("test", L.format(L.LogModule.TASK, L.Operation.START, "zipLogTask start"));
            // Registering this service as the listener routes the result into zipFile and
            // zipSuccess and enables the retry in onZipError.
            ZipTask zipTask = new ZipTask(srcLogFileDir, targetLogFileDir);
            zipTask.setZipTaskListener(this);
            zipTask.start();
        }

    }

    private void startUploadTask(Bundle bundle) {
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.START,
                    "uploadLogTask start" + LogUploadBundleFormat.toString(bundle)));
        }
        Log.d("test", L.format(L.LogModule.TASK, L.Operation.START,
                "uploadLogTask start" + LogUploadBundleFormat.toString(bundle)));
        try {
            // The current time in milliseconds serves as the task id. zipFile's path is sent under
            // the form field "file", and every known key except url goes as a parameter, or null
            // when there is none.
            RangeUploadTask task = new RangeUploadTask(System.currentTimeMillis(),
                    bundle.getString(LogUploadBundleFormat.url), zipFile.getPath(), "file",
                    LogUploadBundleFormat.bundleToKeyValue(bundle), new TaskCallback() {

                        // These callbacks only log; no retry or cleanup follows a failure or a
                        // cancellation.
                        @Override
                        public void onSuccessful(long taskId, String data) {
                            if (logger.isInfoEnabled()) {
                                logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE,
                                        "uploadLogTask success"));
                            }
                            Log.d("test", L.format(L.LogModule.TASK, L.Operation.COMPLETE,
                                    "uploadLogTask success"));
                        }

                        @Override
                        public void onFailure(long taskId, Throwable cause) {
                            if (logger.isInfoEnabled()) {
                                logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE,
                                        "uploadLogTask failure"));
                            }
                            Log.d("test", L.format(L.LogModule.TASK, L.Operation.COMPLETE,
                                    "uploadLogTask failure"));
                        }

                        @Override
                        public void onProcess(long taskId, long total, long complete) {
                            if (logger.isInfoEnabled()) {
                                logger.info(L.format(L.LogModule.TASK, L.Operation.ONPROCESS,
                                        "uploadLogTask onProcess taskId=" + taskId + "total="
                                                + total + "complete=" + complete));
                            }
                            Log.d("test", L.format(L.LogModule.TASK, L.Operation.ONPROCESS,
                                    "uploadLogTask onProcess taskId=" + taskId + "total="
                                            + total + "complete=" + complete));
                        }

                        @Override
                        public void onCanceled(long taskId) {
                            if (logger.isInfoEnabled()) {
                                logger.info(L.format(L.LogModule.TASK, L.Operation.ONPROCESS,
                                        "uploadLogTask canceled"));
                            }
                            Log.d("test", L.format(L.LogModule.TASK, L.Operation.ONPROCESS,
                                    "uploadLogTask canceled"));
                        }
                    });
            TaskUtil.execute(task);
        } catch (IOException e) {
            // An IOException thrown while creating or starting the task is only printed, and the
            // request then ends without an upload.
            e.printStackTrace();
        }
    }

    /**
     * 判断dir文件是否存在并且大于0
     * @param dir
     * @return true,dir是文件夹并且dir下面有文件；false，dir是文件夹并且dir/内无文件或者dir为非文件
     */
    private boolean hasFile(File dir) {
        // Returns true at the first regular file longer than zero bytes. A non-directory, an empty
        // directory, or one holding only empty files or subdirectories gives false. Example: a
        // directory with an empty a.log and a 10-byte b.log returns true when the loop reaches
        // b.log.
        boolean hasFile = false;
        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            for (File f : fileList) {
                if (f.isFile() && f.length() > 0) {
                    hasFile = true;
                    return hasFile;
                }
            }
        }
        return hasFile;
    }

    @Override
    public void onZipSuccess(File zipFile) {
        // Runs inside ZipTask.start on the service's worker thread and stores the archive for
        // startUploadTask.
        this.zipFile = zipFile;
        this.zipSuccess = true;
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE, "zipLogTask success "
                    + zipFile.getPath()));
        }
        Log.d("test", 
        		L.format(L.LogModule.TASK, L.Operation.COMPLETE, "zipLogTask success"
                + zipFile.getPath()));
    }

    @Override
    public void onZipError() {
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.ERROR, "zipLogTask failed"));
        }
        Log.d("test", L.format(L.LogModule.TASK, L.Operation.ERROR, "zipLogTask failed"));
        // 失败再来一次
        if (!zipRetried) {
            zipRetried = true;
            startZipTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.SERVICE, L.Operation.DESTORY, ""));
        }
        Log.d("test", L.format(L.LogModule.SERVICE, L.Operation.DESTORY, ""));
    }

}
