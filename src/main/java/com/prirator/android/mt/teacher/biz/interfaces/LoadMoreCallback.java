/*
 * Load-more callback: the results, a flag that allows further loading, and a finish signal.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import java.util.List;

public interface LoadMoreCallback<T> {
    void onResult(List<T> list, boolean enableLoadMore);
    void finish();
}
