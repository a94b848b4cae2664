/*
 * Generic result callback: a list with its total, or a failure message and status.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import java.util.List;

public interface IndexCallback<T> {
	void onSuccessful(List<T> list, long total, boolean isRenderView);
	void onFailed(String message, int status);
}
