/*
 * Refresh result callback: the list, plus whether load-more should be enabled.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import java.util.List;

public interface RefreshCallback<T> {
    void onResult(List<T> list, boolean enableLoadMore);
}
