/*
 * Tests parcel signing at the school gate. Each test has the server Store deliver a parcel whose
 * number carries System.nanoTime, so its row title does not collide with other parcels. The
 * signing tests open the module from the workbench, find the parcel's row by its title, and press
 * the sign text in that row. They then check both the screen (the row is gone and the tab counts
 * change) and the stored parcel. The notification test checks that a delivery posts a notification
 * whose intent opens the not-signed list. rowWith, textIn and visibleText walk the view tree, and
 * count reads the store to give the expected tab numbers.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;

/** Parcels at the school gate: the not-signed and signed lists, and signing one. */
@RunWith(RobolectricTestRunner.class)
public class ExpressManageTest {

    @Test
    public void signingAParcelMovesItFromNotSignedToSigned() throws Exception {
        Store store = StandInServer.start().store();
        String id = store.deliverParcel("t1", "韵达快递", "YD" + System.nanoTime());
        // The row title is the company name, two spaces, then the parcel's stored expressInfo,
        // read back from the store instead of being assumed.
        String title = "韵达快递  " + store.find("parcels", "expressId", id).getString("expressInfo");
        Activity screen = open();
        View row = waitForRow(screen, title);
        // Counted after the row appears, so the new parcel is already among the unsigned ones.
        // Signing must move exactly one parcel from one count to the other.
        int unsigned = count(store, 0), signed = count(store, 1);
        // Example: with 3 unsigned parcels the tab label must end in (3) now and in (2) after
        // signing.
        assertTrue(Host.visibleTexts(screen).contains("待签收(" + unsigned + ")"));

        textIn(row, "签收").performClick();

        assertTrue("the parcel leaves the not-signed list",
                Host.runUntil(() -> rowWith(screen, title) == null && Host.visibleTexts(screen).contains("待签收(" + (unsigned - 1) + ")"), 15000));
        JSONObject p = store.find("parcels", "expressId", id);
        // Status 1 marks a signed parcel, the same value count uses for the signed tab.
        assertEquals(1, p.getIntValue("status"));
        assertEquals("t1", p.getString("signedUserId"));

        screen.findViewById(R.id.express_tab_signed).performClick();
        View signedRow = waitForRow(screen, title);
        assertNotNull(textIn(signedRow, "签收人：王琳"));
        assertTrue(Host.visibleTexts(screen).contains("已签收(" + (signed + 1) + ")"));
    }

    @Test
    public void aParcelSignedMeanwhileIsReportedAndLeavesTheList() throws Exception {
        Store store = StandInServer.start().store();
        String id = store.deliverParcel("t1", "圆通速递", "YT" + System.nanoTime());
        String title = "圆通速递  " + store.find("parcels", "expressId", id).getString("expressInfo");
        Activity screen = open();
        View row = waitForRow(screen, title);
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
        // signed for at the gate while the list was on the screen
        store.find("parcels", "expressId", id).put("status", 1);

        textIn(row, "签收").performClick();

        String refused = screen.getString(R.string.repeat_sign_express);
        // The status was already set to 1 before the click, so the app's request meets a signed
        // parcel and the test expects the repeat-sign toast.
        assertTrue(Host.runUntil(() -> refused.equals(Host.latestToast()), 15000));
        assertTrue("the list is reloaded without it", Host.runUntil(() -> rowWith(screen, title) == null, 15000));
    }

    @Test
    public void aParcelArrivingIsNotifiedAndTheNotificationOpensTheNotSignedList() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Store store = StandInServer.start().store();
        String info = "ZT" + System.nanoTime();
        store.deliverParcel("t1", "中通快递", info);

        // The notification is matched by its ticker text, the company and the parcel number joined
        // by a colon, and its content intent is fired as a tap would.
        LeaveManagerTest.waitForNotification("中通快递：" + info).contentIntent.send();
        Activity screen = Host.followNext(10000);
        assertEquals(ExpressManageActivity.class, screen.getClass());
        View row = waitForRow(screen, "中通快递  " + info);
        assertNotNull(textIn(row, "签收"));
    }

    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity screen = Host.openWorkbenchModule(menu, "快件签收", 20000);
        assertEquals(ExpressManageActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Counts this teacher's parcels with the given status. Example: stored statuses 0, 0, 1 give 2
     * for status 0 and 1 for status 1.
     */
    private static int count(Store store, int status) {
        int n = 0;
        for (JSONObject p : store.filter("parcels", "toUserId", "t1")) {
            n += p.getIntValue("status") == status ? 1 : 0;
        }
        return n;
    }

    private static View waitForRow(Activity screen, String text) {
        // A one-element array carries the found row out of the lambda, since a local captured by a
        // lambda must be effectively final.
        final View[] row = new View[1];
        // On failure, the message lists the visible texts, showing what the screen held instead.
        assertTrue(text + " in " + Host.visibleTexts(screen), Host.runUntil(() -> (row[0] = rowWith(screen, text)) != null, 15000));
        return row[0];
    }

    /** The shown list row that holds this text, or null. */
    private static View rowWith(Activity screen, String text) {
        View tv = visibleText(screen.getWindow().getDecorView(), text);
        // Climbs from the matching text view until its parent is a ListView, so the result is the
        // list's direct child, the row. Reaching a parent that is not a View ends the climb with
        // null.
        while (tv != null && !(tv.getParent() instanceof ListView)) {
            tv = tv.getParent() instanceof View ? (View) tv.getParent() : null;
        }
        return tv;
    }

    private static View textIn(View root, String text) {
        View v = visibleText(root, text);
        assertNotNull(text, v);
        return v;
    }

    private static View visibleText(View v, String text) {
        // A hidden view hides its whole subtree, so the search stops here. Texts must match
        // exactly, not by containment.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first search that returns the first match in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
