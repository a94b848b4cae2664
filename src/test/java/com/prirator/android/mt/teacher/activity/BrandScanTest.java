package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.view.qrcode.MyCaptureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * Scanning (job 26) from the workbench's "扫一扫". The camera is a device: the decoded text is
 * handed to the scan screen where the decoder (MyCaptureManager) hands its result on, and what
 * follows runs for real against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandScanTest {

    @Before
    public void freshProcess() {
        // a static of the app that outlives a test in the same sandbox, where each test is a new
        // process: the clock starts again, so the last tap's time would make every tap "too fast"
        ReflectionHelpers.setStaticField(ActivityUtil.class, "lastClickTime", 0L);
        // the teacher let the app use the camera before
        Shadows.shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void decodedBrandBindingTextBindsTheBrandAndShowsTheResult() throws Exception {
        // A fresh id per run, so the binding found below can only come from this scan.
        String mac = "A0:B1:C2:D3:" + store().newId("");
        // meta is itself a JSON string inside the JSON, hence the double escaping.
        Activity result = scan(login(), "{\"scanType\":4,\"meta\":\"{\\\"macAddress\\\":\\\"" + mac
                + "\\\",\\\"currentVersion\\\":\\\"2.1.0\\\",\\\"fixVersion\\\":\\\"3\\\"}\"}");
        assertEquals(str(R.string.scan_qrcode_success), resultText(result));
        JSONObject binding = store().find("brandBindings", "macAddress", mac);
        assertNotNull("the brand is bound", binding);
        assertEquals("t1", binding.getString("userId"));
        assertEquals("2.1.0", binding.getString("currentVersion"));
    }

    @Test
    public void unknownTextShowsTheScanFailure() throws Exception {
        // Counted first, so the check below shows that an unknown text binds nothing.
        int bindings = store().coll("brandBindings").size();
        Activity result = scan(login(), "https://www.example.com/not-a-school-code");
        assertEquals(str(R.string.scan_qrcode_failed), resultText(result));
        assertEquals(bindings, store().coll("brandBindings").size());
    }

    @Test
    public void brandPasswordAndMeetingRoomSignInGoToTheSchool() throws Exception {
        Activity menu = login();
        // scanType 500 asks the school for its brand password, which the result screen then shows.
        Activity pwd = scan(menu, "{\"scanType\":500,\"meta\":\"{\\\"domainId\\\":\\\"school\\\",\\\"key\\\":\\\"k1\\\"}\"}");
        String password = store().school().getString("brandPassword");
        assertNotNull("the school answered its brand password", password);
        assertEquals(Host.app().getString(R.string.qrcode_scanner_notice, password), resultText(pwd));

        JSONObject meeting = store().find("roomMeetings", "meetingId", "rm1");
        // back from the result and the scanner to the workbench
        Host.back();
        Host.back();
        Activity signed = scan(menu, "{\"scanType\":2,\"meta\":\"{\\\"domainId\\\":\\\"school\\\",\\\"meetingId\\\":\\\"rm1\\\","
                + "\\\"meetingRoomId\\\":\\\"room1\\\"}\"}");
        assertEquals("the meeting began ten minutes ago", str(R.string.sign_meeting_success_later), resultText(signed));
        assertTrue(meeting.getJSONArray("signed").contains("t1"));
    }

    @Test
    public void brandLoginRightAfterTheLoginConfirmsTheKeyForTheTeachersSchool() throws Exception {
        // the 我 tab is never opened: the shell has fetched the teacher's school by itself
        String key = store().newId("brand-login-");
        Activity result = scan(login(), "{\"scanType\":501,\"meta\":\"{\\\"domainId\\\":\\\"school\\\",\\\"key\\\":\\\""
                + key + "\\\"}\"}");
        assertEquals(str(R.string.scan_qrcode_success), resultText(result));
        assertEquals("t1", store().find("brandLogins", "qrKey", key).getString("userId"));
    }

    // ------------------------------------------------------------------ steps

    private static Activity login() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        assertNotNull("logged in", menu);
        // Runs six seconds of app time on after login before the workbench is used.
        Host.advance(6000);
        return menu;
    }

    /**
     * 扫一扫 on the workbench; once the scanner decodes, the decoded text is handed on as the
     * decoder does; returns the result screen the app opens.
     */
    private static Activity scan(Activity menu, String decoded) throws Exception {
        Host.advance(1000);
        Activity scanner = Host.openWorkbenchModule(menu, "扫一扫", 15000);
        assertEquals(CustomScanActivity.class, scanner.getClass());
        DecoratedBarcodeView view = (DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner);
        // Waits until the scanner decodes in SINGLE mode, so the text is handed over only once a
        // real decode could have produced it.
        assertTrue("the scanner decodes (camera allowed, network on)", Host.runUntil(
                () -> "SINGLE".equals(String.valueOf((Object) ReflectionHelpers.getField(view.getBarcodeView(), "decodeMode"))), 5000));
        ((MyCaptureManager.OnReadStateListener) scanner).onGetScanInfo(decoded);
        Activity result = Host.followNext(10000);
        assertNotNull("a result screen", result);
        assertEquals(ScanResultActivity.class, result.getClass());
        // Runs 200 ms more so the result screen has set its text before it is read.
        Host.runUntil(() -> false, 200);
        return result;
    }

    private static String resultText(Activity result) {
        return ((TextView) result.findViewById(R.id.tv_scan_result)).getText().toString();
    }

    private static String str(int id) {
        return Host.app().getString(id);
    }

    private static Store store() {
        return StandInServer.start().store();
    }
}
