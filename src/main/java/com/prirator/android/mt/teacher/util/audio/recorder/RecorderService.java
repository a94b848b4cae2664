/*
 * Keeps one process-wide holder of the application context and the audio cache directory:
 * getInstance creates it lazily under the class lock, init fills both fields and destroy clears
 * them. init and destroy are synchronized on the instance, so they cannot interleave.
 */
package com.prirator.android.mt.teacher.util.audio.recorder;

import android.content.Context;

import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * 录音服务的进程级入口：应用启动时 init（记录上下文、准备语音缓存目录 KeyValueDiskCache AUDIO），
 * 应用结束时 destroy。本工程中只有 MTApplication 调用这两个方法（聊天录音走 SDK 的 AudioCapture）。
 */
public class RecorderService {

    private static final Logger logger = LoggerFactory.getLogger(RecorderService.class);

    private static RecorderService instance;

    private Context mContext;
    private File mRecordDir;

    private RecorderService() {
    }

    public static synchronized RecorderService getInstance() {
        if (instance == null) {
            instance = new RecorderService();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Storing the application context keeps the holder from pinning an activity in memory.
        mContext = context.getApplicationContext();
        mRecordDir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.AUDIO);
        logger.info("recorder service init, dir:{}", mRecordDir.getAbsolutePath());
    }

    public synchronized void destroy() {
        mContext = null;
        mRecordDir = null;
        logger.info("recorder service destroyed");
    }
}
