package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.view.pickerview.LeaveTimePickView;
import com.prirator.android.mt.teacher.view.pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import stubserver.StandInServer;
import stubserver.Store;

/** Student leave requests: the list, a request's H5 detail page and the H5 form for a new one. */
@RunWith(RobolectricTestRunner.class)
public class LeaveManagerTest {

    @Test
    public void workbenchListsTheClassLeavesAndOpensOneWithTheToken() throws Exception {
        Activity list = open();
        // sl1 is of class c1 (taught by wanglin), sl2 of class c3
        waitForRow(list, "钱多多的请假申请");
        // The request of class c3 must not be listed.
        assertTrue(rowWith(list, "郑好的请假申请") == null);

        tapRow(list, "钱多多的请假申请");
        Activity detail = Host.followNext(10000);
        assertEquals(LeaveDetailActivity.class, detail.getClass());
        H5Page page = new H5Page(detail);
        // getLeaveDetail takes the leave id; the token is the only query parameter.
        assertEquals(APPConfiguration.getLeaveDetail("sl1") + "?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();
        // Opening the page marks sl1 read by t1 in the server store.
        assertTrue(readBy(StandInServer.start().store().find("studentLeaves", "leaveId", "sl1"), "t1"));
        // the page asks for the height of the native title bar
        String id = page.call("setTitleHeight", "");
        // The reply is 48 × density / 2 as a float string: density 1.0 gives "24.0".
        assertEquals(String.valueOf(48 * detail.getResources().getDisplayMetrics().density / 2f), page.responseTo(id));
    }

    @Test
    public void theStartTimePickedInTheWheelsIsReturnedToThePage() throws Exception {
        Activity list = open();
        list.findViewById(R.id.iv_right).performClick();
        Activity form = Host.followNext(10000);
        assertEquals(AddNewLeaveActivity.class, form.getClass());
        H5Page page = new H5Page(form);
        assertEquals(APPConfiguration.getLeaveNew() + "?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();

        String id = page.call("selectStartTime", "");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof LeaveTimePickView && picker.isShowing());
        // Read before picking, since the year wheel is relative to the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((WheelView) picker.findViewById(R.id.choose_year)).setCurrentItem(2);          // next year
        ((WheelView) picker.findViewById(R.id.choose_month)).setCurrentItem(2);         // March
        ((WheelView) picker.findViewById(R.id.choose_day)).setCurrentItem(14);          // the 15th
        ((WheelView) picker.findViewById(R.id.choose_hour_min)).setCurrentItem(17);     // 08:30
        picker.findViewById(R.id.btnSubmit).performClick();
        // Lets the picker's reply reach the page before it is read.
        Host.advance(50);

        // The reply is year_MM_dd_HH:mm, zero-padded: Y_03_15_08:30 with Y next year.
        assertEquals((year + 1) + "_03_15_08:30", page.responseTo(id));
        assertTrue(!picker.isShowing());
    }

    @Test
    public void aLeaveSubmittedByTheFormReturnsToARefreshedList() throws Exception {
        Activity list = open();
        waitForRow(list, "钱多多的请假申请");
        list.findViewById(R.id.iv_right).performClick();
        Activity form = Host.followNext(10000);
        H5Page page = new H5Page(form);
        page.load();
        View submit = form.findViewById(R.id.tv_right);
        // Submit stays disabled until the page calls submitHighlight.
        assertTrue(!submit.isEnabled());
        page.call("submitHighlight", "");
        assertTrue("the page enables the submit button", submit.isEnabled());

        // the teacher fills the form in on the page
        Host.advance(1000);
        submit.performClick();
        // the page posts the leave to the platform, then answers the app's createLeave call
        Store store = StandInServer.start().store();
        // The new leave of s11 shows in the list as 赵小明's request.
        store.addStudentLeave("s11", "病假：牙疼，请假半天");
        // Must follow the submit tap, whose createLeave call is the app's latest message to the
        // page.
        page.answer("createLeave", "{\"result\":\"success\"}");
        assertTrue(form.isFinishing());

        // The list refreshes only after the finished form is left.
        Host.back();
        waitForRow(list, "赵小明的请假申请");
    }

    @Test
    public void aLeaveRefusedForItsTimeKeepsTheFormAndAsksToPickAgain() throws Exception {
        Activity list = open();
        list.findViewById(R.id.iv_right).performClick();
        Activity form = Host.followNext(10000);
        H5Page page = new H5Page(form);
        page.load();
        page.call("submitHighlight", "");
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);

        form.findViewById(R.id.tv_right).performClick();
        // The page answers with the leave_time_pick_wrong text as its result; the app must keep
        // the form open.
        page.answer("createLeave", "{\"result\":\"" + form.getString(R.string.leave_time_pick_wrong) + "\"}");

        assertEquals(form.getString(R.string.leave_time_pick_wrong_pick_again), Host.latestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void aNewLeaveIsNotifiedAndTheNotificationOpensItsPage() throws Exception {
        Host.loginAs("wanglin", "teach001");
        // System.nanoTime keeps the summary unique, so only this leave's notification matches.
        String summary = "事假：参加区运动会，请假一天（" + System.nanoTime() + "）";
        String id = StandInServer.start().store().addStudentLeave("s13", summary);

        waitForNotification(summary).contentIntent.send();
        Activity detail = Host.followNext(10000);
        assertEquals(LeaveDetailActivity.class, detail.getClass());
        assertEquals(APPConfiguration.getLeaveDetail(id) + "?token=" + MTApplication.getModel().getEduToken(),
                new H5Page(detail).url());
    }

    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity list = Host.openWorkbenchModule(menu, "学生请假", 20000);
        assertEquals(LeaveManagerActivity.class, list.getClass());
        return list;
    }

    /** The notification the app has posted with this text, once it is there. */
    static Notification waitForNotification(String text) {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        assertTrue("a notification " + text, Host.runUntil(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // tickerText may be null; only an exact match counts.
                if (n.tickerText != null && text.equals(n.tickerText.toString())) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        }, 15000));
        return found[0];
    }

    /** Whether the stand-in saw this teacher open the item's detail page. */
    static boolean readBy(JSONObject item, String userId) {
        // No readBy array means nobody opened the item: false.
        return item.getJSONArray("readBy") != null && item.getJSONArray("readBy").contains(userId);
    }

    static void waitForRow(Activity screen, String text) {
        assertTrue(text + " in " + Host.visibleTexts(screen), Host.runUntil(() -> rowWith(screen, text) != null, 15000));
    }

    /** The shown list row that holds this text, or null. */
    static View rowWith(Activity screen, String text) {
        View tv = visibleText(screen.getWindow().getDecorView(), text);
        // Climbs to the ListView's direct child, the row itself; null if the text is not inside a
        // list.
        while (tv != null && !(tv.getParent() instanceof ListView)) {
            tv = tv.getParent() instanceof View ? (View) tv.getParent() : null;
        }
        return tv;
    }

    /** Taps the list row that shows this text. */
    static void tapRow(Activity screen, String text) {
        View row = rowWith(screen, text);
        assertNotNull(text, row);
        // rowWith returns a direct child of the list, so its parent is the list.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        // The id is taken from the adapter so the click carries what a real tap would.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        Host.advance(10);
    }

    static View visibleText(View v, String text) {
        // Null is accepted, e.g. when a screen has no decor view.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The platform's H5 page inside a screen's BridgeWebView, played the way the page does it: the
     * WebView fetches the address from the stand-in and reports the page loaded; the page then
     * talks to the app only through the bridge object (window.AndroidJsBridge.send(json)) and hears
     * back through WebViewJavascriptBridge._handleMessageFromNative(message).
     */
    static final class H5Page {
        /**
         * Every message from the app is a call of this function with the JSON as its only
         * argument.
         */
        private static final String FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative(";
        final BridgeWebView web;
        /**
         * Per page: the first call gets id "cb_1".
         */
        private int ids;

        H5Page(Activity screen) {
            web = (BridgeWebView) screen.findViewById(R.id.web_view);
        }

        String url() {
            return shadowOf(web).getLastLoadedUrl();
        }

        /** The WebView fetches the page from the stand-in, then reports it loaded. */
        void load() throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url()).openConnection();
            assertEquals(200, c.getResponseCode());
            // Only the status matters; the body is discarded.
            c.getInputStream().close();
            // what the WebView tells its client once the page is in
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Started then finished, the order a WebView reports a load, to the client the screen
            // installed.
            client.onPageStarted(web, url(), null);
            client.onPageFinished(web, url());
            Host.advance(50);
        }

        /** The page calls a handler the app registered; returns the id the reply will carry. */
        String call(String handler, String data) throws Exception {
            String id = "cb_" + (++ids);
            // true keeps insertion order, so the keys go out as handlerName, data, callbackId.
            JSONObject m = new JSONObject(true);
            m.put("handlerName", handler);
            m.put("data", data);
            m.put("callbackId", id);
            send(m);
            return id;
        }

        /** What the app answered to the page's call with this id. */
        String responseTo(String id) {
            JSONObject m = lastFromApp();
            // Fails if another message from the app followed the reply.
            assertEquals(id, m.getString("responseId"));
            return m.getString("responseData");
        }

        /** The page answers the app's latest call, which must be to the given handler. */
        void answer(String handler, String data) throws Exception {
            // Only the latest script evaluated is kept, so an earlier call is lost once another
            // follows.
            JSONObject call = lastFromApp();
            assertEquals(handler, call.getString("handlerName"));
            JSONObject m = new JSONObject(true);
            m.put("responseId", call.getString("callbackId"));
            m.put("responseData", data);
            send(m);
        }

        JSONObject lastFromApp() {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue("the app sent the page nothing: " + js, js != null && js.startsWith(FROM_NATIVE));
            // Strips the prefix and the trailing ");": "…_handleMessageFromNative({json});" gives
            // {json}.
            return JSONObject.parseObject(js.substring(FROM_NATIVE.length(), js.lastIndexOf(");")));
        }

        private void send(JSONObject m) throws Exception {
            Object bridge = shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
            Method send = bridge.getClass().getDeclaredMethod("send", String.class);
            send.setAccessible(true);
            send.invoke(bridge, m.toJSONString());
            // Lets the app's handler finish on the main looper before the test reads its effects.
            Host.advance(50);
        }
    }
}
