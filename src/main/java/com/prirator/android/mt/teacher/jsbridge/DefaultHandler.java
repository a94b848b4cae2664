package com.prirator.android.mt.teacher.jsbridge;

/**
 * Handler for messages the page sends without a handler name (WebViewJavascriptBridge.send); it
 * only acknowledges them.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		// The reply reaches the page only if its message carried a callbackId.
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}

}
