/*
 * Single-method callback that receives a string result for a bridge call.
 */
package com.prirator.android.mt.teacher.jsbridge;

public interface CallBackFunction {

	public void onCallBack(String data);
	
}
