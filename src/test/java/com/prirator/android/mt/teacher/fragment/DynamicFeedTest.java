package com.prirator.android.mt.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.dynamic.DynamicDetailActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.util.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StandInServer;
import stubserver.Store;

/** The dynamics tab: the school's feed from the server, its unread dot, and an item's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

    @Before
    public void newProcess() {
        // each test is a new start of the app: no feed of an earlier test's login in memory
        CacheUtil.releaseAllDataWhenExit();
    }

    @Test
    public void feedFromTheServerListsNewestFirstAndAnItemOpensItsDetail() throws Exception {
        Store store = StandInServer.start().store();
        MenuActivity menu = (MenuActivity) Host.loginAs("wanglin", "teach001");
        View dot = menu.findViewById(R.id.menu_tab_dynamic_dot);
        // The dot is checked before the tab is opened; opening the tab must hide it again, as
        // checked below.
        assertTrue("the tab tells of dynamics not seen yet", Host.runUntil(() -> dot.getVisibility() == View.VISIBLE, 20000));

        menu.findViewById(R.id.menu_tab_dynamic).performClick();
        ListView list = feed(menu);
        // The first page holds at most 15 dynamics, so the expectation is cut to that count.
        List<String> expected = newestIds(store, 15);
        assertTrue(Host.runUntil(() -> ids(list).size() == expected.size(), 20000));
        assertEquals(expected, ids(list));
        assertEquals("seen now", View.GONE, dot.getVisibility());

        // the moral-star item has a detail: "查看更多" opens it
        int position = ids(list).indexOf("d4");
        list.setSelection(position);
        // The condition never holds, so this only runs the looper for 300 ms while the list lays
        // out its rows after the selection.
        Host.runUntil(() -> false, 300);
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View more = row.findViewById(R.id.tv_more_detail);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Activity detail = Host.followNext(5000);
        assertNotNull(detail);
        assertEquals(DynamicDetailActivity.class, detail.getClass());
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        // The detail screen's WebView must have loaded the info page for this dynamic's id.
        assertEquals(APPConfiguration.getFocusteachURL() + "/app/dynamic/info?id=d4", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNewDynamicShowsTheDotAndTheTabBringsItToTheTop() throws Exception {
        Store store = StandInServer.start().store();
        MenuActivity menu = (MenuActivity) Host.loginAs("zhangmin", "teach003");
        menu.findViewById(R.id.menu_tab_dynamic).performClick();
        ListView list = feed(menu);
        assertTrue(Host.runUntil(() -> !ids(list).isEmpty(), 20000));
        View dot = menu.findViewById(R.id.menu_tab_dynamic_dot);
        assertEquals(View.GONE, dot.getVisibility());

        // the teacher reads a moment (the pull header settles), then is on another screen when the
        // school publishes a dynamic
        Host.runUntil(() -> false, 1500);
        // Opening another module takes the menu off screen, so the publish below happens while the
        // menu is stopped.
        Host.openWorkbenchModule(menu, "校园日历", 20000);
        String id = publish(store, "运动会开幕式圆满举行。");
        // Returning resumes the menu, and the dot must then show within 20 seconds.
        assertEquals(menu, Host.back());
        assertTrue("the tab tells of it", Host.runUntil(() -> dot.getVisibility() == View.VISIBLE, 20000));

        menu.findViewById(R.id.menu_tab_dynamic).performClick();
        // Tapping the tab again must bring the new id to the head of the list.
        assertTrue("the new one comes on top", Host.runUntil(() -> id.equals(ids(list).get(0)), 20000));
        // The whole list, whatever its length, must follow the server's order.
        assertEquals(newestIds(store, ids(list).size()), ids(list));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void aFeedOfMoreThanOnePageShowsItsFirstPageAndLoadsTheNextAtTheBottom() throws Exception {
        Store store = StandInServer.start().store();
        List<Object> added = new ArrayList<>();
        // Tops the collection up to 16 records, one more than a page. Record i is published i
        // minutes before now, which fixes their order; when 16 or more are already seeded, nothing
        // is added.
        for (int i = store.coll("dynamics").size(); i < 16; i++) {
            // The found records are kept so that finally removes exactly these.
            added.add(store.find("dynamics", "dynamicId", publish(store, "第" + i + "条校园动态。", store.now() - 60000L * i)));
        }
        try {
            MenuActivity menu = (MenuActivity) Host.loginAs("liqiang", "teach002");
            menu.findViewById(R.id.menu_tab_dynamic).performClick();
            ListView list = feed(menu);
            // Only the first 15 may come before any scrolling.
            assertTrue(Host.runUntil(() -> ids(list).size() == 15, 20000));
            assertEquals(newestIds(store, 15), ids(list));
            View container = menu.getSupportFragmentManager().findFragmentByTag("DynamicFragment").getView()
                    .findViewById(R.id.layout_message);
            // Waits until the layout_message view has been hidden before the scroll.
            assertTrue("the loader is gone", Host.runUntil(() -> container.getVisibility() == View.GONE, 5000));
            assertEquals("seen now", View.GONE, menu.findViewById(R.id.menu_tab_dynamic_dot).getVisibility());

            // the teacher scrolls to the end: the next page comes under it
            list.setSelection(list.getAdapter().getCount() - 1);
            // Lets the selection take effect on the app's clock before the drag starts.
            Host.advance(100);
            // In this test, a drag on the last row is what asks for the next page.
            swipeUp(list);
            assertTrue(Host.runUntil(() -> ids(list).size() == 16, 20000));
            assertEquals(newestIds(store, 16), ids(list));
        } finally {
            // the other tests see the seeded feed
            synchronized (store) {
                // Removed under the same lock that publish and newestIds take.
                store.coll("dynamics").removeAll(added);
            }
        }
    }

    @Test
    public void aDynamicOfPicturesShowsThemOnceHoweverOftenItsRowIsDrawn() throws Exception {
        Store store = StandInServer.start().store();
        // The content is itself JSON naming a picture, and picIds below names one too, so the row
        // carries two pictures.
        JSONObject d = store.find("dynamics", "dynamicId", publish(store, "{\"picIds\":[\"f-dynamic-pic\"]}"));
        // The stored record is edited in place after publish: its type changes to 4 and it gains a
        // picture id.
        d.put("type", 4);
        d.getJSONArray("picIds").add("f-dynamic-pic");
        try {
            MenuActivity menu = (MenuActivity) Host.loginAs("chenhua", "teach004");
            menu.findViewById(R.id.menu_tab_dynamic).performClick();
            ListView list = feed(menu);
            String id = d.getString("dynamicId");
            assertTrue(Host.runUntil(() -> ids(list).contains(id), 20000));
            ListAdapter adapter = list.getAdapter();
            int position = 0;
            // Skips the rows that are not TeacherDynamicBean, such as headers, to reach the
            // adapter position of the new record.
            while (!(adapter.getItem(position) instanceof TeacherDynamicBean)
                    || !id.equals(((TeacherDynamicBean) adapter.getItem(position)).getDynamicId())) {
                position++;
            }
            // the row is drawn again each time it scrolls back into sight
            for (int i = 0; i < 3; i++) {
                // Each call passes no view to reuse, so any extra pictures would have to come from
                // state kept between draws; the count must stay 2 on all three calls.
                View row = adapter.getView(position, null, list);
                assertEquals("its own picture and the one in its content", 2, pictures(row.findViewById(R.id.ll_custom_view)));
            }
        } finally {
            synchronized (store) {
                store.coll("dynamics").remove(d);
            }
        }
    }

    /**
     * Counts the ImageViews in the tree depth first, the view itself included; a leaf that is not
     * an ImageView gives 0.
     */
    private static int pictures(View v) {
        int n = v instanceof ImageView ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += pictures(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** A finger drawn up the list, as a person scrolls to its end. */
    private static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts in the middle at 80% of the list's height. Five moves of 30 px each follow, 50 ms
        // apart, and the finger lifts 150 px higher at 300 ms.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 150, 0));
    }

    private static String publish(Store store, String content) {
        return publish(store, content, store.now());
    }

    /**
     * Builds a record with the fields the feed reads; publishTime and updateTimeStamp both take
     * now, which sets its place in newestIds.
     */
    private static String publish(Store store, String content, long now) {
        JSONObject d = new JSONObject();
        d.put("dynamicId", store.newId("dyn"));
        d.put("publishName", "学校办公室");
        d.put("headId", "");
        d.put("type", 1);
        d.put("title", "");
        d.put("content", content);
        d.put("picIds", new JSONArray());
        d.put("isDetail", false);
        d.put("shareWeixin", 0);
        d.put("spreadState", 0);
        d.put("contentLines", 0);
        d.put("publishTime", now);
        d.put("updateTimeStamp", now);
        // The collection changes only under the store's lock, the same lock that newestIds and the
        // finally blocks take.
        synchronized (store) {
            store.coll("dynamics").add(d);
        }
        return d.getString("dynamicId");
    }

    /** The ids of the server's newest dynamics, newest first. */
    private static List<String> newestIds(Store store, int max) {
        List<JSONObject> all = new ArrayList<>();
        synchronized (store) {
            for (Object o : store.coll("dynamics")) {
                all.add((JSONObject) o);
            }
        }
        // Newest first; Collections.sort is stable, so records with the same time keep their
        // stored order.
        Collections.sort(all, (a, b) -> Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime")));
        List<String> ids = new ArrayList<>();
        // With fewer records than max, all of them are returned.
        for (JSONObject d : all.subList(0, Math.min(max, all.size()))) {
            ids.add(d.getString("dynamicId"));
        }
        return ids;
    }

    private static ListView feed(MenuActivity menu) {
        // Looks the fragment up by its tag on each call, so the list is the one of the fragment
        // attached now.
        return (ListView) menu.getSupportFragmentManager().findFragmentByTag("DynamicFragment").getView().findViewById(android.R.id.list);
    }

    /** The dynamics the list holds, in its order (header and footer rows left out). */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the fragment has set one, which yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TeacherDynamicBean) {
                ids.add(((TeacherDynamicBean) item).getDynamicId());
            }
        }
        return ids;
    }
}
