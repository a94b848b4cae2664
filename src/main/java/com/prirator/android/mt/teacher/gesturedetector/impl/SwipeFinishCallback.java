/*
 * Single-method callback that gesture code calls for a rightward swipe.
 */
package com.prirator.android.mt.teacher.gesturedetector.impl;

public interface SwipeFinishCallback {
	void swipeRightToFinish();
}
