package com.prirator.tm.components.oneway.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public final class ListUtil {

    private ListUtil() {
    }

    /**
     * Cuts the list into consecutive pages of size elements; the last page may be shorter.
     */
    public static <T> List<List<T>> split(List<T> source, int size) {
        List<List<T>> pages = new ArrayList<List<T>>();
        // Example: 5 items with size 2 give pages of 2, 2 and 1. Each page is a copy. size must be
        // positive.
        for (int from = 0; from < source.size(); from += size) {
            pages.add(new ArrayList<T>(source.subList(from, Math.min(from + size, source.size()))));
        }
        return pages;
    }
}
