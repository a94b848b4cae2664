package com.prirator.android.components.mt.sdk.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirator.android.components.mt.sdk.core.MTCore;

/**
 * <pre>
 * The IM SDK's service (process ":core" in the app): binds as IBizInvokeService (action
 * "mt.service.core.boot") and hosts the core, MTCore, whose header describes the protocol and the
 * settings. A start (MTEventReceiver, keep-alive) has the core look at the network again.
 * </pre>
 */
public class MTCoreService extends Service {

    private MTCore core;
    private BizInvokeService binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The core is created before the binder because the binder holds it from construction.
        core = MTCore.getInstance(this);
        binder = new BizInvokeService(core);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance goes to every client.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        core.checkNetwork();
        // START_STICKY means the system recreates the service after the process is killed.
        // onStartCommand may then get a null intent.
        return START_STICKY;
    }
}
