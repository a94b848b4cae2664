/*
 * Tests the meeting confirmation screen. Each test adds a meeting for t1 to the server store, logs
 * in, opens the "会议确认" workbench module, waits for the meeting's row and taps "确认参加" on it.
 * Results are read from the views, found by an exact-text search over visible TextViews, and from
 * the meeting's status in the store. Themes end in System.nanoTime() so rows left by earlier tests
 * in the same store never match.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import stubserver.Store;

/** Meeting invitations: confirming attendance, and what a meeting deleted meanwhile shows. */
@RunWith(RobolectricTestRunner.class)
public class MeetingInfoTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000; the L suffix keeps the product a
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void confirmingAMeetingChangesItsState() throws Exception {
        Store store = StandInServer.start().store();
        String theme = "教学开放日筹备会" + System.nanoTime();
        // The meeting starts one day after the store's clock and lasts one hour (3,600,000 ms).
        String id = store.callMeeting("t1", theme, "第三会议室", store.now() + DAY, store.now() + DAY + 3600000L);
        Activity screen = open();
        View row = waitForRow(screen, theme);

        textIn(row, "确认参加").performClick();

        String confirmed = screen.getString(R.string.meeting_sure_state);
        assertTrue(Host.runUntil(() -> visibleText(rowWith(screen, theme), confirmed) != null, 15000));
        // After the confirm request the meeting's status in the store must be 2.
        assertEquals(2, store.find("meetings", "meetingComfirmId", id).getIntValue("status"));
    }

    @Test
    public void confirmingAMeetingDeletedMeanwhileSaysSoAndDropsIt() throws Exception {
        Store store = StandInServer.start().store();
        String theme = "临时安全检查会" + System.nanoTime();
        String id = store.callMeeting("t1", theme, "报告厅", store.now() + DAY, store.now() + DAY + 3600000L);
        Activity screen = open();
        View row = waitForRow(screen, theme);
        // the school withdraws the meeting while the list is on the screen
        store.find("meetings", "meetingComfirmId", id).put("deleted", true);

        textIn(row, "确认参加").performClick();

        String deleted = screen.getString(R.string.meeting_had_del);
        // The deletion message shows in a dialog, outside the activity's view tree, so the search
        // runs over the latest dialog's decor view.
        assertTrue(Host.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && visibleText(d.getWindow().getDecorView(), deleted) != null;
        }, 15000));
        assertTrue("the list is reloaded without it", Host.runUntil(() -> rowWith(screen, theme) == null, 15000));
        // A withdrawn meeting that was confirmed ends with status 3 in the store.
        assertEquals(3, store.find("meetings", "meetingComfirmId", id).getIntValue("status"));
    }

    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity screen = Host.openWorkbenchModule(menu, "会议确认", 20000);
        assertEquals(MeetingInfoActivity.class, screen.getClass());
        return screen;
    }

    private static View waitForRow(Activity screen, String theme) {
        // A one-slot array lets the lambda hand back the row it found, because a lambda can only
        // capture effectively final locals.
        final View[] row = new View[1];
        // On failure the message lists the screen's visible texts, so the log shows what was there
        // instead.
        assertTrue(theme + " in " + Host.visibleTexts(screen), Host.runUntil(() -> (row[0] = rowWith(screen, theme)) != null, 15000));
        return row[0];
    }

    /** The shown row of the meeting with this theme, or null. */
    private static View rowWith(Activity screen, String theme) {
        // The row's label joins the prefix "会议主题：" with the theme, so the search must use the same
        // prefix.
        View tv = visibleText(screen.getWindow().getDecorView(), "会议主题：" + theme);
        // Climbs from the matched text to the ancestor whose parent is the RecyclerView, which is
        // the list item itself. If no ancestor has that parent, the loop ends with null.
        while (tv != null && !(tv.getParent() instanceof RecyclerView)) {
            tv = tv.getParent() instanceof View ? (View) tv.getParent() : null;
        }
        return tv;
    }

    private static View textIn(View root, String text) {
        View v = visibleText(root, text);
        assertNotNull(text, v);
        return v;
    }

    /**
     * Depth-first search for the first visible TextView whose text equals text exactly. A null
     * view, or one that is not VISIBLE, yields null and hides its whole subtree.
     */
    private static View visibleText(View v, String text) {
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
}
