package com.prirator.android.mt.teacher.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;
import stubserver.im.ImServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The server asks for a user's log (onPullLog): the app zips its log folder and uploads it with the log id. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void pullLogRequestUploadsTheLogFile() throws Exception {
        assertNotNull(Host.loginAs("liqiang", "teach002"));
        Store store = StandInServer.start().store();
        // Counted before the request, so the wait below can tell a new upload from any already
        // stored, and getJSONObject(before) picks the first record added after it.
        int before = store.coll("logUploads").size();
        // The log id sent here is the one the record must carry.
        ImServer.current().pullLog("t2", "log-7");

        // A one-element array, because the lambda can capture only effectively final locals; the
        // wait condition stores the intent it finds there for buildService.
        final Intent[] started = new Intent[1];
        assertTrue("the app starts its upload service",
                Host.runUntil(() -> (started[0] = startedService(LogUploadService.class)) != null, 10000));
        // the system runs the service the app started
        Robolectric.buildService(LogUploadService.class, started[0]).create().startCommand(0, 1);
        assertTrue(Host.runUntil(() -> store.coll("logUploads").size() > before, 15000));

        JSONObject upload = store.coll("logUploads").getJSONObject(before);
        assertEquals("log-7", upload.getString("logId"));
        assertEquals("2.8.0.0", upload.getString("version"));
        String log = logOf(store.file(upload.getString("fileId")).data);
        // Either name passes, so the check needs only one of these two sources to have logged
        // during the session.
        assertTrue("the zip holds the app's log of this session", log.contains("LoginBiz") || log.contains("SDKCallback"));
    }

    /** The latest start of the service the app asked for, or null. */
    private static Intent startedService(Class<?> service) {
        // Each getNextStartedService call removes the intent it returns, so intents for other
        // services are dropped on the way, and the result is the first matching one still queued.
        Intent next;
        while ((next = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The text of the .log files in the zip. */
    private static String logOf(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Entries not ending in .log are skipped without being read.
                if (e.getName().endsWith(".log")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    // Reading stops at the end of the current entry, where read returns -1.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    // Each entry is decoded as UTF-8 on its own and appended with no separator.
                    text.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }
}
