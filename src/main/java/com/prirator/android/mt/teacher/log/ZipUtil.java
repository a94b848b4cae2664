/*
 * Packs a directory tree into one zip file. zip checks the source, prepares the target directory
 * and opens the output stream. addDirectory then walks the tree recursively and writes one entry
 * per regular file. Entry names are built from the path below the source, so the archive holds
 * relative paths.
 */
package com.prirator.android.mt.teacher.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩。
 */
public class ZipUtil {

    private static final int BUFFER_SIZE = 8192;

    private ZipUtil() {
    }

    /**
     * 把 srcDir 下的全部文件（含子目录，条目路径相对于 srcDir）压缩为 targetDir/zipName，
     * 目标目录不存在时创建，已有同名文件时覆盖。
     */
    public static void zip(String srcDir, String targetDir, String zipName) throws IOException {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            throw new IOException("not a directory: " + srcDir);
        }
        File target = new File(targetDir);
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("can not create directory: " + targetDir);
        }
        File zipFile = new File(target, zipName);
        // Opening the stream creates or truncates the zip. The finally block closes it even when a
        // file read fails, and closing also finishes the zip's central directory.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addDirectory(out, src, "");
        } finally {
            out.close();
        }
    }

    private static void addDirectory(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        for (File file : files) {
            String entryName = prefix + file.getName();
            if (file.isDirectory()) {
                // Directories get no entry of their own, so an empty subdirectory leaves no trace
                // in the archive. For example, prefix "" and a directory "a" give entries like
                // "a/x.log".
                addDirectory(out, file, entryName + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
