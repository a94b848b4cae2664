/*
 * Resolves the app's working directory and creates or recursively deletes directories on disk;
 * each method takes plain paths and returns a path or a success flag.
 */
package com.prirator.android.mt.teacher.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用工作目录与文件操作。
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 应用的工作目录：外部存储可用时为应用的外部文件目录，否则为内部文件目录。
     */
    public static String getAppWorkPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // Also covers getExternalFilesDir returning null while storage reports as mounted.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 确保目录存在（不存在时逐级创建），返回该目录路径（原样返回，调用方在其后拼接文件名）。
     */
    public static String createNewFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 删除目录及其中的全部内容。
     *
     * @return 是否删除成功（目录不存在视为成功）
     */
    public static boolean deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return true;
        }
        return delete(dir);
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete fails on
     * a non-empty directory; if any child fails, the parent's delete fails too and false is
     * returned.
     */
    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
