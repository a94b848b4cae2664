/*
 * Sends string data over the bridge, with an optional callback for the response.
 */
package com.prirator.android.mt.teacher.jsbridge;

public interface WebViewJavascriptBridge {
	
	public void send(String data);
	public void send(String data, CallBackFunction responseCallback);

}
