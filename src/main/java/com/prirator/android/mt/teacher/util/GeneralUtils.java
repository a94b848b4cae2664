/*
 * Null-safe emptiness checks for strings and collections, with their negations and a plain
 * non-null test.
 */
package com.prirator.android.mt.teacher.util;

import java.util.Collection;

/**
 * 常用的空值判断。
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * 字符串为 null 或长度为 0。
     */
    public static boolean isNullOrEmpty(String str) {
        // A string made only of spaces does not count as empty: "  " gives false.
        return str == null || str.length() == 0;
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 集合为 null 或没有元素。
     */
    public static boolean isNullOrZeroSize(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotNullOrZeroSize(Collection<?> collection) {
        return !isNullOrZeroSize(collection);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
