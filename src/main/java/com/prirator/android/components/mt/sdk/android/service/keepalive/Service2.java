package com.prirator.android.components.mt.sdk.android.service.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the ":process2" process; it only keeps that process (and with it the
 * daemon watching ":core") running.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process has been killed.
        return START_STICKY;
    }
}
