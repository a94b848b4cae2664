package com.prirator.android.mt.teacher.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StandInServer;
import stubserver.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * An uncaught exception is dumped to the crash folder (CrashHandler, CrashUploadListener) and
 * reported to the server's crash address when the SDK next reports a network.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsDumpedAndReportedWhenTheNetworkChanges() throws Exception {
        assertNotNull(Host.loginAs("zhangmin", "teach003"));
        Store store = StandInServer.start().store();
        // The store keeps the reports of earlier tests, so the new report is the one found at this
        // index.
        int before = store.coll("crashReports").size();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the worker");
        }, "worker");
        worker.start();
        // The uncaught-exception handler runs on the dying thread itself, so once join returns the
        // dump has been written.
        worker.join();
        File crashes = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CRASH);
        // A one-element array, because the lambda at the end may only read an effectively final
        // variable.
        final File[] dump = new File[1];
        // Any file whose name starts with the user's name and a dash counts; when several match,
        // the last one listed is kept.
        for (File f : crashes.listFiles()) {
            if (f.getName().startsWith("zhangmin-")) {
                dump[0] = f;
            }
        }
        assertNotNull("the crash is dumped under the user's name", dump[0]);

        // the phone moves to wifi: the SDK reports the network, the app reports its crashes
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(() -> store.coll("crashReports").size() > before, 20000));

        JSONObject report = store.coll("crashReports").getJSONObject(before);
        assertEquals("zhangmin", report.getString("user"));
        assertEquals("school", report.getString("domain"));
        assertEquals(dump[0].getName(), report.getString("fileName"));
        String cause = new String(store.file(report.getString("fileId")).data, StandardCharsets.UTF_8);
        assertTrue(cause.startsWith("thread: worker"));
        assertTrue(cause.contains("IllegalStateException: boom in the worker"));
        // The dump is removed only after its upload has ended, so this waits up to five more
        // seconds.
        assertTrue("a reported crash is removed", Host.runUntil(() -> !dump[0].exists(), 5000));
    }
}
