package com.prirator.android.components.mt.sdk.android.service.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.android.components.mt.sdk.android.service.MTCoreService;

/**
 * Keep-alive receiver of the ":core" process (MarsDaemon pair with Service2 / Receiver2): the
 * daemon's broadcast brings the process back, and the core service is started again.
 */
public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This starts the service rather than binding it, so onStartCommand runs the network
        // recheck and returns START_STICKY.
        context.startService(new Intent(context, MTCoreService.class));
    }
}
