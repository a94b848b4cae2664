/*
 * Tests the internal-message list opened from the workbench against the StandInServer's
 * internalMessages for user t1. messagesOf reads that collection newest first. waitForRows polls
 * until the list's wrapped adapter holds exactly that many rows, and the tests then check order
 * and placement by index in Host.visibleTexts. The second test sends a message between two visits
 * and expects it above the single history separator.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;
import stubserver.Store;

/** The staff mailbox (internal messages) opened from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class SubMsgTest {

    /**
     * Separator text between messages that are new since the last visit and older ones; the second
     * test requires exactly one.
     */
    private static final String HISTORY_LINE = "以下为历史消息";

    @Test
    public void workbenchListsTheTeachersMessagesNewestFirst() throws Exception {
        Activity screen = open(Host.loginAs("wanglin", "teach001"));
        List<JSONObject> mine = messagesOf("t1");
        waitForRows(screen, mine.size());
        List<String> texts = Host.visibleTexts(screen);
        // Each message's content must sit at a later index than the previous, newer one. Starting
        // at -1 means the first only has to be present. For example, indexes 3, 7, 12 pass, while
        // a missing content gives -1 and fails.
        int last = -1;
        for (JSONObject m : mine) {
            int at = texts.indexOf(m.getString("content"));
            assertTrue(m.getString("title") + " in " + texts, at > last);
            last = at;
        }
        assertTrue(texts.contains("办公用品领取"));
    }

    @Test
    public void aMessageSentSinceTheLastVisitShowsAboveTheHistoryLine() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity first = open(menu);
        waitForRows(first, messagesOf("t1").size());
        // The newest content as of the first visit; on the second visit it must appear below the
        // separator.
        String seenNewest = messagesOf("t1").get(0).getString("content");
        Host.back();

        Store store = StandInServer.start().store();
        store.sendInternalMessage("t1", "教研活动通知", "周四下午第三节在三楼会议室教研。");
        Activity again = open(menu);
        waitForRows(again, messagesOf("t1").size());
        // scrolled up to the top of the list
        ((ListActivity) again).getListView().setSelection(0);
        Host.advance(50);
        List<String> texts = Host.visibleTexts(again);
        int fresh = texts.indexOf("周四下午第三节在三楼会议室教研。");
        int line = texts.indexOf(HISTORY_LINE);
        int seen = texts.indexOf(seenNewest);
        // Order must be new message, separator, previously newest. The fresh >= 0 check is needed
        // because a missing text gives -1, which would also satisfy fresh < line.
        assertTrue(texts.toString(), fresh >= 0 && fresh < line && line < seen);
        assertEquals(1, texts.stream().filter(HISTORY_LINE::equals).count());
    }

    private static Activity open(Activity menu) throws Exception {
        Activity screen = Host.openWorkbenchModule(menu, "内部消息", 20000);
        assertEquals(SubMsgActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Rows are counted on the wrapped adapter of the HeaderViewListAdapter, so header and footer
     * views are excluded; the cast fails if the list has no such wrapper. Polls for up to 15 s.
     */
    private static void waitForRows(Activity screen, int rows) {
        ListView list = ((ListActivity) screen).getListView();
        assertTrue("rows: " + Host.visibleTexts(screen), Host.runUntil(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows, 15000));
    }

    /** The teacher's messages in the stand-in, newest first. */
    private static List<JSONObject> messagesOf(String userId) {
        // Copied into a new ArrayList so that sorting leaves the store's own list as it is.
        // Comparing b to a gives descending publishTime.
        List<JSONObject> l = new ArrayList<>(StandInServer.start().store().filter("internalMessages", "toUserId", userId));
        l.sort((a, b) -> Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime")));
        return l;
    }
}
