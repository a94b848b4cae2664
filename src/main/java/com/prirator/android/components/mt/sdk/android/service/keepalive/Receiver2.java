package com.prirator.android.components.mt.sdk.android.service.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive receiver of the ":process2" process: the daemon's broadcast brings the process
 * back, and its Service2 is started again.
 */
public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast starts Service2 again; starting a service that is already running only
        // delivers another onStartCommand to it.
        context.startService(new Intent(context, Service2.class));
    }
}
