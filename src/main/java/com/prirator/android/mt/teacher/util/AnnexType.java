/*
 * Maps a file suffix to a large icon resource id. The constructor normalizes the suffix once, and
 * getMatchIconBig checks it against fixed groups in order, returning the first matching group's
 * drawable or 0 when none matches.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.mt.teacher.R;

import java.util.Locale;

/**
 * 附件类型：由文件后缀确定附件详情页显示的大图标。
 */
public class AnnexType {

    private final String suffix;

    /**
     * @param suffix 文件后缀，可带或不带前导点，大小写不限
     */
    public AnnexType(String suffix) {
        // Trims, lowercases with Locale.US so the result does not depend on the device locale, and
        // strips one leading dot: " .DOCX" becomes "docx", while null becomes empty and matches no
        // group.
        String s = suffix == null ? "" : suffix.trim().toLowerCase(Locale.US);
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        this.suffix = s;
    }

    /**
     * 与后缀匹配的大图标资源 id，没有匹配时为 0。
     */
    public int getMatchIconBig() {
        if (is("doc", "docx", "wps")) {
            return R.drawable.util_annex_big_word;
        }
        if (is("xls", "xlsx", "et", "csv")) {
            return R.drawable.util_annex_big_excel;
        }
        if (is("ppt", "pptx", "pps", "dps")) {
            return R.drawable.util_annex_big_ppt;
        }
        if (is("pdf")) {
            return R.drawable.util_annex_big_pdf;
        }
        if (is("txt", "rtf", "log")) {
            return R.drawable.util_annex_big_txt;
        }
        if (is("zip", "rar", "7z", "tar", "gz")) {
            return R.drawable.util_annex_big_zip;
        }
        if (is("jpg", "jpeg", "png", "gif", "bmp", "webp")) {
            return R.drawable.util_annex_big_image;
        }
        if (is("mp3", "wav", "amr", "aac", "m4a", "wma", "ogg")) {
            return R.drawable.util_annex_big_audio;
        }
        if (is("mp4", "avi", "mov", "3gp", "rmvb", "rm", "mkv", "flv", "wmv")) {
            return R.drawable.util_annex_big_video;
        }
        return 0;
    }

    private boolean is(String... suffixes) {
        for (String s : suffixes) {
            // Exact equality only, so a compound suffix such as "tar.gz" matches no group; "gz"
            // alone would.
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }
}
