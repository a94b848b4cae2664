/*
 * Callbacks for when a connection drops and when it returns.
 */
package com.prirator.android.components.mt.sdk.core.net;

public interface ConnectionListener {

    void onDisconnected();

    void onReconnected();

}
