/*
 * Tests the workbench's H5 apps. Opening a module must load the configured page address with the
 * teacher's edu token appended, and the server must map that token back to the user and serve the
 * page over HTTP. WebViews run no script here, so fromPage plays the page by calling the bridge
 * object's send method by reflection with a handler message. The test then checks the resulting
 * title changes, new pages and closed pages on the screens. Two tests push URL notices through the
 * server store and check that the page is reloaded. In one the page was opened from the
 * notification, and in the other only a notice whose url matches the open page may reload it.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StandInServer;

/** H5 apps of the workbench: the page is loaded with the teacher's token and can call the app through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAppTest {

    @Test
    public void moduleLoadsItsPageWithTheToken() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity app = Host.openWorkbenchModule(menu, "校园日历", 20000);
        assertNotNull(app);
        assertEquals(HtmlAppActivity.class, app.getClass());
        assertEquals("校园日历", ((TextView) app.findViewById(R.id.tv_title)).getText().toString());

        String token = MTApplication.getModel().getEduToken();
        // getLastLoadedUrl is the address the activity handed the WebView, since no page is
        // rendered.
        String url = shadowOf(page(app)).getLastLoadedUrl();
        assertEquals(APPConfiguration.getFocusteachURL() + "/app/calendar/index?token=" + token, url);
        // The token must map back to the logged-in user's id on the server.
        assertEquals("t1", StandInServer.start().store().userIdOfToken(token));
        // the platform serves that page
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        // The body must mention the calendar path, showing that the server served this page.
        assertTrue(read(c.getInputStream()).contains("/app/calendar/index"));
    }

    @Test
    public void pageTitlesOpensAndClosesPagesThroughTheBridge() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity app = Host.openWorkbenchModule(menu, "校园日历", 20000);

        // setPageTitle replaces the native title bar text with the title field the page sends.
        fromPage(app, "setPageTitle", "{\"title\":\"十二月\"}");
        assertEquals("十二月", ((TextView) app.findViewById(R.id.tv_title)).getText().toString());

        String day = APPConfiguration.getFocusteachURL() + "/app/calendar/day?date=2026-12-12";
        fromPage(app, "openPage", "{\"supplementaryType\":\"calendar\",\"url\":\"" + day + "\"}");
        Activity second = Host.followNext(5000);
        assertNotNull("the page opened another page", second);
        assertEquals(HtmlAppActivity.class, second.getClass());
        // The new screen appends the token with & because this url already carries a query string,
        // while an address without one gets ?token=.
        assertEquals(day + "&token=" + MTApplication.getModel().getEduToken(), shadowOf(page(second)).getLastLoadedUrl());

        fromPage(second, "closePage", "{\"onePage\":true}");
        // closePage with onePage true must finish the second screen that received it.
        assertTrue(second.isFinishing());
    }

    @Test
    public void aNoticeForTheOpenPageReloadsIt() throws Exception {
        Host.loginAs("wanglin", "teach001");
        JSONObject notice = new JSONObject();
        notice.put("supplementaryType", "calendar");
        notice.put("url", "/app/calendar/index");
        notice.put("content", "校园日历有更新 " + System.nanoTime());
        // A notice of type URL for the user. Its url is a path, which the app matches against the
        // full address of the open page.
        StandInServer.start().store().push("t1", "URL", notice);

        // the teacher opens the page from the notification
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.runUntil(() -> shadowOf(nm).getAllNotifications().size() > 0, 10000));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        // Sending the pending intent only records the activity it starts, so the recorded intent
        // is taken from the application shadow and launched here.
        Activity app = Host.launch(HtmlAppActivity.class, shadowOf(Host.app()).getNextStartedActivity());
        String url = APPConfiguration.getFocusteachURL() + "/app/calendar/index?token=" + MTApplication.getModel().getEduToken();
        assertEquals(url, shadowOf(page(app)).getLastLoadedUrl());

        // The page is pointed at about:blank first, so a later return to the index address can
        // only come from a reload caused by the second notice.
        page(app).loadUrl("about:blank");
        notice.put("content", "校园日历又有更新");
        StandInServer.start().store().push("t1", "URL", notice);
        assertTrue("the page is loaded again", Host.runUntil(() -> url.equals(shadowOf(page(app)).getLastLoadedUrl()), 10000));
    }

    @Test
    public void aPageOpenedFromTheWorkbenchReloadsOnATypedNoticeForItsUrlOnly() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity app = Host.openWorkbenchModule(menu, "校园日历", 20000);
        String url = shadowOf(page(app)).getLastLoadedUrl();
        page(app).loadUrl("about:blank");
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

        JSONObject other = new JSONObject();
        other.put("supplementaryType", "calendar");
        other.put("url", "/app/calendar/day");
        other.put("content", "另一页有更新");
        StandInServer.start().store().push("t1", "URL", other);
        // Exactly one notification must appear: the notice for the other path is still shown, but
        // it must not reload this page.
        assertTrue(Host.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        // the app hands on notices that come close together as one, once they stop (HtmlAppCountRunnable)
        Host.runUntil(() -> false, 1000);
        // After the quiet second, the notice for the day page has left the open index page at
        // about:blank.
        assertEquals("about:blank", shadowOf(page(app)).getLastLoadedUrl());

        JSONObject notice = new JSONObject();
        notice.put("supplementaryType", "calendar");
        notice.put("url", "/app/calendar/index");
        notice.put("content", "校园日历有更新");
        StandInServer.start().store().push("t1", "URL", notice);
        // A notice for the page's own path must reload the address first loaded, token included.
        assertTrue("the page is loaded again", Host.runUntil(() -> url.equals(shadowOf(page(app)).getLastLoadedUrl()), 10000));
    }

    private static WebView page(Activity app) {
        return (WebView) app.findViewById(R.id.html_app_wv);
    }

    /** What the page's script sends through the bridge's Java object (WebViews run no script here). */
    private static void fromPage(Activity app, String handler, String data) throws Exception {
        // The bridge object is looked up by the name AndroidJsBridge. getDeclaredMethod finds send
        // whether or not it is public, and setAccessible lets reflection call it either way.
        Object bridge = shadowOf(page(app)).getJavascriptInterface("AndroidJsBridge");
        JSONObject message = new JSONObject();
        message.put("handlerName", handler);
        message.put("data", data);
        message.put("callbackId", "cb_" + handler);
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, message.toJSONString());
        // The condition never holds, so runUntil simply runs for 200 ms, giving the app time to
        // act on the message before the caller checks.
        Host.runUntil(() -> false, 200);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, and the loop stops on any count that is not
        // positive.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded as UTF-8 once the whole body has been read.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
