/*
 * Tests the class-brand management module. Opening it must load the configured H5 URL with the edu
 * token, and a direct HTTP request checks that the server answers 200. The test then calls the
 * page's registered web_js_bridge object as the page's JS would, picks the camera option in the
 * dialog, and has Host supply a photo. It waits for the WebView to be sent a
 * loadedListOriginalFileId call whose id the StandInServer store holds as a file. findWebView and
 * findText are depth-first searches over view trees.
 */
package com.prirator.android.mt.teacher.activity.electronbrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StandInServer;

/**
 * Class-brand management (job 20) from the workbench's "班牌管理": the page is the platform's H5
 * app; when it asks for a picture (its JS call), the native side takes it, uploads it and tells the
 * page the file id.
 */
@RunWith(RobolectricTestRunner.class)
public class EBManageTest {

    @Before
    public void freshProcess() {
        // a static of the app that outlives a test in the same sandbox, where each test is a new
        // process: the clock starts again, so the last tap's time would make every tap "too fast"
        ReflectionHelpers.setStaticField(ActivityUtil.class, "lastClickTime", 0L);
    }

    @Test
    public void pageAsksForAPhotoThatIsUploadedAndHandedToThePage() throws Exception {
        Activity menu = Host.loginAs("zhangmin", "teach003");
        assertNotNull(menu);
        Host.advance(6000);
        Activity eb = Host.openWorkbenchModule(menu, "班牌管理", 15000);
        assertEquals(EBManageActivity.class, eb.getClass());
        WebView web = findWebView(eb.getWindow().getDecorView());
        ShadowWebView page = Shadows.shadowOf(web);
        assertEquals(APPConfiguration.getMessage2ebH5URL() + "?token=" + MTApplication.getModel().getEduToken(),
                page.getLastLoadedUrl());
        // ShadowWebView only records the URL without fetching it, so a separate connection checks
        // that the page is actually served.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(page.getLastLoadedUrl()).openConnection();
        assertEquals("the platform serves the page", 200, served.getResponseCode());

        // the page's JS: web_js_bridge.callCameraAndAlbum("callCameraAndAlbum load pic")
        Object bridge = page.getJavascriptInterface("web_js_bridge");
        // Invokes the bridge method by name with a String argument, in the way the page's JS call
        // would.
        ReflectionHelpers.callInstanceMethod(bridge, "callCameraAndAlbum",
                ReflectionHelpers.ClassParameter.from(String.class, "callCameraAndAlbum load pic"));
        Host.advance(100);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        Host.advance(1000);
        findText(choice.getWindow().getDecorView(), "拍照").performClick();

        Host.cameraTakes("brand", Color.rgb(200, 120, 40));

        // The native side answers by loading a javascript: URL; the group captures the quoted file
        // id. String.valueOf keeps the poll from throwing while no URL is recorded.
        Pattern loaded = Pattern.compile("javascript: loadedListOriginalFileId\\('(.+)'\\)");
        assertTrue("the page is told the uploaded file", Host.runUntil(
                () -> loaded.matcher(String.valueOf(page.getLastLoadedUrl())).matches(), 15000));
        // Matched again outside the lambda to read the captured group.
        Matcher m = loaded.matcher(page.getLastLoadedUrl());
        assertTrue(m.matches());
        assertNotNull("the stand-in holds the photo", StandInServer.start().store().file(m.group(1)));
    }

    /**
     * Returns the first WebView in depth-first order, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TextView, or subclass such as a Button, whose whole text equals the given
     * one exactly, searching depth-first; returns null if none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
