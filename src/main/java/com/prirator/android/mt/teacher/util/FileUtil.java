/*
 * Formats a byte count as text in GB, MB, KB or B with 1024-based units, choosing the largest unit
 * the value reaches.
 */
package com.prirator.android.mt.teacher.util;

import java.util.Locale;

public class FileUtil {
    /**
     * 把文件大小格式化成带单位的大小显示
     *
     * @param len
     * @return
     */
    public static String convertFileLength(long len) {
        String length = "";
        long gb = 1024 * 1024 * 1024;
        long mb = 1024 * 1024;
        long kb = 1024;
        if(len >= gb) {
            // 显示单位为GB
            length = String.format(Locale.getDefault(), "%.1fGB", (float)len / gb);
        } else if(len >= mb) {
            // 显示单位为MB
            float f = (float)len / mb;
            // Example: 1572864 bytes is 1.5 MB and prints as "1.50MB". Unlike the GB and B
            // branches, this format is given no explicit locale.
            length = String.format("%.2fMB", f);
        } else if(len >= kb) {
            float f = (float)len / kb;
            length = String.format("%.2fKB", f);
        } else {
            // 显示单位为B
            long f = len;
            length = String.format(Locale.getDefault(), "%dB", f);
        }
        return length;
    }
}
