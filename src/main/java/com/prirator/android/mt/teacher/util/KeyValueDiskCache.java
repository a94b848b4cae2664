/*
 * Stores string values as files in per-type subdirectories of the image loader's cache directory.
 * Every public operation is static and synchronized on the class, so calls in this process never
 * interleave. set writes a ".tmp" sibling and renames it over the target; get reads the whole file
 * as UTF-8; remove deletes one key file. The two clear methods empty directories.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.prirator.android.mt.teacher.MTApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 磁盘键值缓存。
 * <p>
 * 每种缓存类型对应应用缓存目录（UIL {@link StorageUtils#getCacheDirectory(Context)}）下的一个子目录，
 * 目录名为类型名的小写（如 login_info、crash、images），与 CleanCacheManagerBiz 计算和清理缓存时拼出的路径一致。
 * 键值对以 "键 + .kv" 为文件名、UTF-8 文本为内容存放在该目录里；
 * 后缀让同一目录中的普通文件（如 CRASH 目录中的崩溃文本、CAMERA 目录中的照片）不会被当成键值。
 */
public class KeyValueDiskCache {

    private static final Logger logger = LoggerFactory.getLogger(KeyValueDiskCache.class);

    private static final String CHARSET = "UTF-8";
    private static final String SUFFIX = ".kv";

    /**
     * 缓存类型，各自一个目录。
     */
    public enum CacheType {
        /** 登录用户的资料（UserBase JSON）与头像，清理缓存时保留 */
        LOGIN_INFO,
        /** 作业、通知、问卷、请假的草稿 */
        DRAFT,
        /** 问卷首页草稿（标题、说明、截止时间） */
        QUES_FIRST_DRAFT,
        /** 德育评价最近选择的评价项与班级 */
        EVALUATE_CACHE,
        /** 崩溃记录：崩溃文本文件与其 CrashDump JSON，清理缓存时保留 */
        CRASH,
        /** 作业详情 */
        ASSIGNMENTINFO,
        /** 作业回复详情 */
        ASSIGNMENTREPLYINFO,
        /** 作业时间轴 */
        AssignmentTimeline,
        /** 作业列表 */
        HOMEWORKS,
        /** 已全部完成的作业完成情况 */
        FINISHLIST,
        /** 通知详情 */
        NOTICES,
        /** 学校公告详情 */
        SCHOOL_NOTICES,
        /** 拍照临时文件 */
        CAMERA,
        /** 日志文件（logback 写入） */
        LOGS,
        /** 日志压缩包 */
        ZIPS,
        /** 语音文件 */
        AUDIO,
        /** 图片（UIL 磁盘缓存） */
        IMAGES
    }

    private KeyValueDiskCache() {
    }

    private static Context getContext() {
        return MTApplication.getContext();
    }

    /**
     * 取得某缓存类型的目录，不存在时创建。
     */
    public static File getCacheDir(CacheType type) {
        // The directory name is the lowercased enum name, for example AssignmentTimeline becomes
        // "assignmenttimeline". Renaming a constant therefore moves its data to a new directory.
        File dir = new File(StorageUtils.getCacheDirectory(getContext()), type.name().toLowerCase());
        // A failure to create the directory is only logged. Later writes into it then fail with an
        // IOException and are logged too.
        if (!dir.exists() && !dir.mkdirs()) {
            logger.warn("can not create cache dir {}", dir.getAbsolutePath());
        }
        return dir;
    }

    private static File getFile(CacheType type, String key) {
        // Example: key "a/b" in DRAFT maps to ".../draft/a_b.kv", so a key can never create
        // subdirectories. The keys "a/b" and "a_b" share one file.
        return new File(getCacheDir(type), key.replace(File.separatorChar, '_') + SUFFIX);
    }

    /**
     * 写入键值，value 为 null 时删除该键。
     */
    public static synchronized void set(CacheType type, String key, String value) {
        // A null key is ignored without any error.
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(type, key);
            return;
        }
        File file = getFile(type, key);
        // The temp file sits beside the target, as in "a_b.kv.tmp", so the rename stays within one
        // directory.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes(CHARSET));
            out.flush();
            out.close();
            // out is set to null after an explicit close, so closeQuietly in finally does nothing
            // on the success path.
            out = null;
            // The old file is deleted first because renameTo is not guaranteed to replace an
            // existing file. Between the delete and the rename, the key briefly has no file.
            if (file.exists() && !file.delete()) {
                logger.warn("can not replace cache file {}", file.getAbsolutePath());
            }
            if (!tmp.renameTo(file)) {
                logger.warn("can not rename cache file {}", tmp.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.error("write cache " + type + "/" + key + " failed", e);
        } finally {
            closeQuietly(out);
            // Any leftover temp file is removed whether the write threw or the rename failed.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * 读取键值，不存在或读取失败时返回 null。
     */
    public static synchronized String get(CacheType type, String key) {
        if (key == null) {
            return null;
        }
        File file = getFile(type, key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The capacity is only a starting size; the loop reads to end of stream in any case.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding with the same UTF-8 charset that set used gives back the original string.
            return bos.toString(CHARSET);
        } catch (IOException e) {
            logger.error("read cache " + type + "/" + key + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 删除一个键。
     */
    public static synchronized void remove(CacheType type, String key) {
        if (key == null) {
            return;
        }
        File file = getFile(type, key);
        if (file.exists() && !file.delete()) {
            logger.warn("can not delete cache file {}", file.getAbsolutePath());
        }
    }

    /**
     * 清空某缓存类型目录下的全部内容（键值及其它文件）。
     */
    public static synchronized void clear(CacheType type) {
        // This deletes every entry, including non-key files such as photos or logs kept in that
        // directory.
        deleteContents(getCacheDir(type));
    }

    /**
     * 清空全部缓存类型，登录信息与未上传的崩溃记录除外（清理缓存时它们被保留，
     * CleanCacheManagerBiz 计算可清理大小时也把这两个目录除去）。
     */
    public static synchronized void clear() {
        for (CacheType type : CacheType.values()) {
            // These two directories keep their contents.
            if (type == CacheType.LOGIN_INFO || type == CacheType.CRASH) {
                continue;
            }
            deleteContents(getCacheDir(type));
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The directory
     * passed in is kept.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            if (!f.delete()) {
                logger.warn("can not delete {}", f.getAbsolutePath());
            }
        }
    }

    /**
     * Errors on close are ignored, so cleanup never masks the result or the exception of the
     * caller.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
