/*
 * Starts the core service on every broadcast this receiver gets, whatever its action or extras.
 * Nothing in the intent is read.
 */
package com.prirator.android.components.mt.sdk.android.service.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.android.components.mt.sdk.android.service.MTCoreService;

/**
 * <pre>
 * 
 * BroadcastReceiver 的子类 作为恢复信号的接收器
 * </pre>
 */
public class MTEventReceiver extends BroadcastReceiver {
   
   @Override
   public void onReceive(Context context, Intent intent) {
      // start service
      Intent serviceIntent = new Intent(context, MTCoreService.class);
      // An explicit intent targets the service class directly; if the service already runs,
      // Android only delivers another start request.
      context.startService(serviceIntent);
   }
}
