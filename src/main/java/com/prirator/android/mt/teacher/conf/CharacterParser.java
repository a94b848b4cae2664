/*
 * Converts the Han characters of a string into Latin letters for pinyin-order sorting, through one
 * shared instance. On Android 10 and later the constructor looks up the ICU Transliterator by
 * reflection, and convert tries it first. If it fails, leaves the character unchanged or is
 * absent, a GB2312 code lookup gives only a first letter. Other characters pass through unchanged.
 */
package com.prirator.android.mt.teacher.conf;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 汉字转拼音，用于按拼音排序（好友列表、相册文件夹）。
 * <p>
 * Android 10 及以上用系统 ICU 的 "Han-Latin" 转写得到全拼（去掉声调，小写）；
 * 更早的系统没有该转写，退而用 GB2312 区位码得到一级汉字的拼音首字母。
 * 非汉字字符原样保留。
 */
public class CharacterParser {

    /** GB2312 一级汉字按拼音首字母分段的起始区位码，最后一项为一级汉字的结束 */
    private static final int[] SEC_POS_VALUES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Has one entry fewer than SEC_POS_VALUES, so entry i covers codes from SEC_POS_VALUES[i] up
     * to but not including SEC_POS_VALUES[i + 1].
     */
    private static final String[] FIRST_LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    private static CharacterParser instance;

    /** android.icu.text.Transliterator 实例（仅 Android 10+），不可用时为 null */
    private Object transliterator;
    /**
     * Set together with the transliterator; both are null when the lookup fails.
     */
    private java.lang.reflect.Method transliterate;

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Class<?> clazz = Class.forName("android.icu.text.Transliterator");
                transliterator = clazz.getMethod("getInstance", String.class)
                        .invoke(null, "Han-Latin; Latin-ASCII; Lower");
                transliterate = clazz.getMethod("transliterate", String.class);
            } catch (Throwable e) {
                transliterator = null;
                transliterate = null;
            }
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 把字符串中的汉字转为拼音，如 "张三" 得到 "zhangsan"（旧系统上为 "zs"）。
     */
    public synchronized String getSelling(String chs) {
        // The method is synchronized, so one thread at a time uses the shared transliterator.
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Only characters in the basic CJK Unified Ideographs block are converted; each half
            // of a surrogate pair fails this test and is appended unchanged.
            if (c < 0x80 || !isHan(c)) {
                buffer.append(c);
            } else {
                buffer.append(convert(c));
            }
        }
        return buffer.toString();
    }

    private static boolean isHan(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    private String convert(char c) {
        String s = String.valueOf(c);
        if (transliterator != null) {
            try {
                String latin = ((String) transliterate.invoke(transliterator, s)).trim();
                // A blank result, or one equal to the input, means ICU gave no transliteration, so
                // the code lookup is tried.
                if (latin.length() > 0 && !latin.equals(s)) {
                    return latin.replace(" ", "").toLowerCase(Locale.US);
                }
            } catch (Throwable ignored) {
                // 退回区位码
            }
        }
        return firstLetter(c);
    }

    /**
     * GB2312 一级汉字的拼音首字母，二级汉字与无法编码的字符原样返回。
     */
    private static String firstLetter(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(c);
        }
        if (bytes.length != 2) {
            return String.valueOf(c);
        }
        // Each byte loses 160 and the two combine as row times 100 plus column; bytes 0xB0 0xA1
        // give 16 * 100 + 1 = 1601, which starts the first segment and maps to "a".
        int secPosValue = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < FIRST_LETTERS.length; i++) {
            // A code of 1700 lies between 1637 and 1833 and maps to index 1, "b"; codes outside
            // every segment fall through and the character is returned.
            if (secPosValue >= SEC_POS_VALUES[i] && secPosValue < SEC_POS_VALUES[i + 1]) {
                return FIRST_LETTERS[i];
            }
        }
        return String.valueOf(c);
    }
}
