/*
 * Keeps crash reports on disk until they can be sent to the crash report endpoint. When a crash is
 * reported, the cause text goes into its own file in the crash cache directory. The rest of the
 * dump is cached as JSON under a key built from that file's name. uploadCrash later walks the
 * directory, pairs each file with its cached JSON and starts one upload task per pair. Each task's
 * callbacks then delete the file and its cache entry.
 */
package com.prirator.android.mt.teacher.crash;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.support.crash.CrashDump;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 异常上传
 */
public class CrashUploadListener extends AbstractCrashListener {
    private static final CrashUploadListener INSTANCE = new CrashUploadListener();

    public static CrashUploadListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCrash(final CrashDump dump, final Throwable cause) {
        // Empty when no account is logged in, so the file name then starts with the dash.
        String userName = getUserName();

        // The user name comes first and the millisecond time keeps one user's files apart;
        // uploadCrash reads the user back as the text before the first dash.
        final String crashName = userName + "-" + System.currentTimeMillis() + "v190105.txt";
        File filePath = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CRASH);
        File file = new File(filePath, crashName);

        try {
            FileWriter fw = new FileWriter(file);
            fw.write(dump.getCause());
            fw.close();
            // The cause text now lives in the file, so it is cleared before the dump is turned
            // into JSON, keeping it out of the cached copy.
            dump.setCause(null);
            // The cache key is "dump_" and the whole file name, so for
            // "alice-1700000000000v190105.txt" the key is "dump_alice-1700000000000v190105.txt".
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.CRASH, dumpKey(crashName),
                    JSONObject.toJSONString(dump));
        } catch (IOException e) {
            // If writing fails, no JSON is cached under this file's key.
            e.printStackTrace();
        }

    }

    /**
     * <p>上传crash日志</p>
     */
    public static synchronized void uploadCrash() {
        File filePath = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CRASH);
        // Nothing to do when the directory is missing, cannot be listed, or holds no files.
        if (filePath == null || filePath.listFiles() == null || filePath.listFiles().length == 0) {
            return;
        }

        if (filePath != null && filePath.listFiles() != null) {
            for (final File crashFile : filePath.listFiles()) {
                String JSONDumpName = crashFile.getName();
                final String dumpKey = dumpKey(JSONDumpName);
                // The key is taken from the file name the same way onCrash builds it, or, for a
                // dump written before that, from its extension; files with no cached JSON are
                // skipped and left on disk.
                String info = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.CRASH, dumpKey);
                if (info == null) {
                    // For alice-1700000000000v190105.txt the fallback key is txt, the text after
                    // the last dot.
                    info = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.CRASH,
                            JSONDumpName.substring(JSONDumpName.lastIndexOf(".") + 1));
                }

                if (info != null) {
                    List<KeyValue> params = new ArrayList<>();
                    // With an empty user name the file name starts with a dash, so the first split
                    // part, and this value, is the empty string.
                    params.add(new KeyValue("user", JSONDumpName.split("-")[0]));
                    params.add(new KeyValue("sign", info));
                    params.add(new KeyValue("version", "2.8.0.0"));
                    params.add(new KeyValue("domain", APPConfiguration.getUpgradeDomain()));

                    try {
                        // One task per file: the file is sent under the form field myfile together
                        // with the params above, and the outcome comes back through the callback.
                        RangeUploadTask task = new RangeUploadTask(0L, APPConfiguration.getReportCrashURL(), crashFile.getAbsolutePath(), "myfile", params,
                                MTRuntime.Network.WIFI.getUpload(), new TaskCallback() {

                            @Override
                            public void onSuccessful(long taskId, String response) {
                                // Success, failure and cancel all delete the file and its cache
                                // entry, so a report is not sent again once its task ends in any
                                // of these ways.
                                crashFile.delete();
                                KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.CRASH, dumpKey);
                            }

                            @Override
                            public void onProcess(long taskId, long current, long total) {
                            }

                            @Override
                            public void onFailure(long taskId, Throwable ex) {
                                crashFile.delete();
                                KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.CRASH, dumpKey);
                            }

                            @Override
                            public void onCanceled(long taskId) {
                                crashFile.delete();
                                KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.CRASH, dumpKey);
                            }
                        });
                        // Files and cache entries are removed only in the callbacks, not here.
                        TaskUtil.execute(task);
                    } catch (IOException e) {
                        // A task that cannot be built leaves the file and its JSON in place for
                        // the next call.
                        Log.e("upload-crash", crashFile.getAbsolutePath(), e);
                    }
                }
            }
        }
    }

    /** The key under which a crash file's dump is cached. */
    private static String dumpKey(String crashFileName) {
        // Shared by onCrash and uploadCrash, so both build the key the same way; changing it here
        // changes both writer and reader together.
        return "dump_" + crashFileName;
    }

    private static String getUserName() {
        // Falls back to the empty string when there is no model or no account.
        String userName = "";
        IMModel model = MTApplication.getModel();
        if (null != model && null != model.getAccount()) {
            userName = model.getAccount().getUserName();
        }
        return userName;
    }
}
