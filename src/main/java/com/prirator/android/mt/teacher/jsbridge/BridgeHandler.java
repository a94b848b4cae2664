/*
 * Handler contract: takes a data string and a CallBackFunction for the reply.
 */
package com.prirator.android.mt.teacher.jsbridge;

public interface BridgeHandler {
	
	public void handler(String data, CallBackFunction function);

}
