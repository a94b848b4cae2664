/*
 * Zips one source directory into a target directory and reports the outcome through a
 * ZipTaskListener. Callers may set a name, must set the listener, which start calls without a null
 * check, and then call start; start runs ZipUtil.zip and calls back before it returns.
 */
package com.prirator.android.mt.teacher.log;

import java.io.File;

/**
 * 启动zip任务
 */
public class ZipTask {

    private String srcDir;

    private String targetDir;

    private String zipName;

    private ZipTaskListener listener;

    public ZipTask(File srcDir, File targetDir) {
        this(srcDir.getPath(), targetDir.getPath());
    }

    public ZipTask(String srcDir, String targetDir) {
        this.srcDir = srcDir;
        this.targetDir = targetDir;
    }

    /**
     * 设置zip文件名（不含.zip后缀）
     * @param zipName
     */
    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public void setZipTaskListener(ZipTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Example: with no name set and srcDir "/x/logs", the archive is targetDir/logs.zip, while
        // setZipName("a") gives a.zip.
        zipName = (zipName != null) ? zipName +".zip" : new File(srcDir).getName() + ".zip";
        try {
            ZipUtil.zip(srcDir, targetDir, zipName);
            listener.onZipSuccess(new File(targetDir + File.separator + zipName));
        } catch (Exception e) {
            // Reached on any exception, including one thrown by onZipSuccess itself.
            listener.onZipError();
            e.printStackTrace();
        }
    }

    /**
     * Zip任务监听
     */
    public interface ZipTaskListener {
        /**
         * zip成功
         */
        public void onZipSuccess(File zipFile);

        /**
         * zip失败
         */
        public void onZipError();
    }

}
