/*
 * Tests the school-announcement module of the workbench under Robolectric. Each test logs in as
 * wanglin, opens 校内公告 and checks the ListView in AnnouncementManagerActivity against notices in
 * the server store. Tests add their own notices with store.announce or a copied questionnaire,
 * then edit the store directly (withdrawing, read flags). The list has to follow these edits
 * either while open or after the module is reopened. rowShowing scrolls the list to a title's row,
 * and tap clicks the way a finger would. record and contains read receivers and answers out of the
 * notice JSON, with receiver t1 standing for the logged-in teacher.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * Announcements the school sent to the teacher, from the workbench's school-announcement module:
 * the list with its marks, the detail, answering a questionnaire, withdrawn ones, the offline sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolAnnouncementTest {

    /**
     * Set in setUp; tests read notices from it and change them in place.
     */
    private Store store;

    @Before
    public void setUp() {
        store = StandInServer.start().store();
        // a phone's screen starts in touch mode, where lists keep no keyboard selection
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void theListShowsTheSeededAnnouncementsWithUnreadMarks() throws Exception {
        Activity list = openList();
        // For each seeded notice, the unread dot is visible exactly when t1's receiver record is
        // not read.
        for (String id : new String[] {"sa1", "sa2", "sa4"}) {
            JSONObject n = store.find("notices", "noticeId", id);
            View row = rowShowing(list, n.getString("title"));
            assertNotNull(id + " listed", row);
            boolean read = record(n, "t1").getBooleanValue("read");
            assertEquals(id + " unread mark", !read, row.findViewById(R.id.view_task_unread).getVisibility() == View.VISIBLE);
        }
        // sa2 has to be read, so at least one of the three rows shows no dot.
        assertTrue("sa2 was read by all", record(store.find("notices", "noticeId", "sa2"), "t1").getBooleanValue("read"));
        // The sender 学校办公室 has to appear inside sa1's row.
        assertNotNull("newest first, with its sender", find(rowShowing(list, store.find("notices", "noticeId", "sa1").getString("title")), "学校办公室"));
    }

    @Test
    public void openingOneMarksItReadOnTheServerAndInTheList() throws Exception {
        // nanoTime makes the title differ on every run, so rowShowing matches only this notice.
        String title = "运动会报名 " + System.nanoTime();
        // announce returns the new notice's id, which is used to read its record back from the
        // store.
        String id = store.announce(title, "请各位老师于周五前报名。", Collections.singletonList("t1"));
        Activity list = openList();
        assertTrue("unread at first", rowShowing(list, title).findViewById(R.id.view_task_unread).getVisibility() == View.VISIBLE);

        // The row's title text is tapped; tap climbs to the list's item click when no view above
        // the text handles clicks.
        tap(find(rowShowing(list, title), title));
        Activity info = Host.followNext(5000);
        assertEquals(SchoolAnnounceInfoActivity.class, info.getClass());
        assertTrue(Host.runUntil(() -> find(info, title) != null, 10000));
        // Opening the detail is enough to mark t1's record read in the store.
        assertTrue("read on the server", record(store.find("notices", "noticeId", id), "t1").getBooleanValue("read"));

        Host.back();
        // Back on the open list, the dot has to go within 5 s without reopening the module.
        assertTrue("read in the list", Host.runUntil(
                () -> rowShowing(list, title).findViewById(R.id.view_task_unread).getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void answeringAQuestionnaireStoresTheAnswer() throws Exception {
        // A fresh copy of sa4 is answered, so the seeded questionnaire keeps its own answers.
        JSONObject survey = questionnaireFor("t1");
        String title = survey.getString("title");
        Activity list = openList();
        tap(find(rowShowing(list, title), title));
        Activity info = Host.followNext(5000);
        // The option 一般 appearing shows that the questions have loaded.
        assertTrue("the questions", Host.runUntil(() -> find(info, "一般") != null, 10000));

        tap(find(info, "一般"));
        EditText suggestion = (EditText) info.findViewById(R.id.notice_question_answer_edit);
        suggestion.setText("希望多一些蔬菜");
        // The option tapped and the suggestion typed are submitted by tv_right, which closes the
        // screen.
        info.findViewById(R.id.tv_right).performClick();
        assertTrue("submitted", Host.runUntil(info::isFinishing, 10000));

        JSONObject rec = record(survey, "t1");
        assertTrue(rec.getBooleanValue("reply"));
        JSONArray answers = survey.getJSONArray("answers");
        // The choice has to be stored as option sa4q1o2 of question sa4q1, and the text under
        // sa4q2; these ids come with the copy of sa4.
        assertTrue(answers.toJSONString(), contains(answers, "sa4q1", "sa4q1o2", null));
        assertTrue(answers.toJSONString(), contains(answers, "sa4q2", null, "希望多一些蔬菜"));

        Host.returnTo(list);
        // The row then carries the has_finish label.
        assertTrue("shown as answered", Host.runUntil(() -> find(rowShowing(list, title), list.getString(R.string.has_finish)) != null, 5000));
    }

    @Test
    public void aWithdrawnAnnouncementShowsAsWithdrawn() throws Exception {
        String title = "临时停水通知 " + System.nanoTime();
        String id = store.announce(title, "明天上午停水。", Collections.singletonList("t1"));
        Activity list = openList();
        String withdrawn = list.getString(R.string.has_withdrawn);
        // The seeded withdrawn notice already carries the label and the new one does not, so the
        // label can only come from the withdrawal.
        assertNotNull("the seeded withdrawn one", find(rowShowing(list, "教研活动时间调整（已撤回）"), withdrawn));
        assertNull(find(rowShowing(list, title), withdrawn));

        // the school withdraws it while the list is open: the system notice marks it
        store.withdraw(id);
        // The store changes while the list is open, and the label has to appear within 15 s.
        assertTrue(Host.runUntil(() -> find(rowShowing(list, title), withdrawn) != null, 15000));

        // opening it tells so, and confirming closes it
        tap(find(rowShowing(list, title), title));
        Activity info = Host.followNext(5000);
        assertEquals(SchoolAnnounceInfoActivity.class, info.getClass());
        // The detail opens first, then an AlertActivity on top of it, titled
        // school_notice_retracted.
        Activity alert = Host.followNext(10000);
        assertEquals(AlertActivity.class, alert.getClass());
        assertEquals(info.getString(R.string.school_notice_retracted),
                ((TextView) alert.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // The single confirm button closes both the alert and the detail, so back returns the list
        // itself.
        alert.findViewById(R.id.dialog_confirm_action_single).performClick();
        assertTrue(alert.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals("back on the list", list, Host.back());
        assertNotNull(find(rowShowing(list, title), withdrawn));
    }

    @Test
    public void stateChangesMissedWhileAwayComeWithTheOfflineSync() throws Exception {
        String readTitle = "图书馆开放时间 " + System.nanoTime();
        String readId = store.announce(readTitle, "周六开放。", Collections.singletonList("t1"));
        String goneTitle = "周末加班安排 " + System.nanoTime();
        String goneId = store.announce(goneTitle, "取消。", Collections.singletonList("t1"));
        Activity list = openList();
        assertTrue(rowShowing(list, readTitle).findViewById(R.id.view_task_unread).getVisibility() == View.VISIBLE);
        // The module is left before the store is edited, so the changes can only reach it when it
        // is reopened.
        Host.back();

        // meanwhile, with no system notice: read on another device, withdrawn by the school
        JSONObject read = record(store.find("notices", "noticeId", readId), "t1");
        // The JSON objects held by the store are edited in place, stamped with store.now().
        read.put("read", true);
        read.put("readTime", store.now());
        JSONObject gone = store.find("notices", "noticeId", goneId);
        gone.put("withdrawn", true);
        gone.put("withdrawnTime", store.now());

        Activity menu = Host.current();
        // Reopening the module from the current activity has to show both changes within 10 s.
        Activity again = Host.openWorkbenchModule(menu, "校内公告", 20000);
        assertEquals(AnnouncementManagerActivity.class, again.getClass());
        assertTrue("read mark synced", Host.runUntil(
                () -> rowShowing(again, readTitle).findViewById(R.id.view_task_unread).getVisibility() != View.VISIBLE, 10000));
        assertNotNull("withdrawn mark synced", find(rowShowing(again, goneTitle), again.getString(R.string.has_withdrawn)));
    }

    // ------------------------------------------------------------------ helpers

    private Activity openList() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity list = Host.openWorkbenchModule(menu, "校内公告", 20000);
        assertEquals(AnnouncementManagerActivity.class, list.getClass());
        // The list counts as loaded once it holds more than one item.
        assertTrue("listed", Host.runUntil(() -> ((ListView) list.findViewById(android.R.id.list)).getCount() > 1, 20000));
        return list;
    }

    /** A questionnaire of the school (a copy of the seeded lunch survey) sent to one teacher. */
    private JSONObject questionnaireFor(String teacherId) {
        // Round-tripping sa4 through JSON text gives a deep copy, so changing it leaves the seeded
        // notice unchanged.
        JSONObject n = JSON.parseObject(store.find("notices", "noticeId", "sa4").toJSONString());
        String id = store.newId("sq");
        // A new id, title, publish time and empty answers make it a separate notice that nobody
        // has answered.
        n.put("noticeId", id);
        n.put("title", "食堂菜品调查 " + id);
        n.put("publishTime", store.now());
        n.put("answers", new JSONArray());
        // Only this teacher receives it, with the record reset to unread and unanswered, and a
        // recId that joins the notice id and teacher id with a dash.
        JSONObject rec = store.receiver(teacherId);
        rec.put("recId", id + "-" + teacherId);
        rec.put("read", false);
        rec.put("reply", false);
        JSONArray recs = new JSONArray();
        recs.add(rec);
        n.put("receivers", recs);
        // Once added to the notices collection, the copy is listed by the app and read back by the
        // test.
        store.coll("notices").add(n);
        return n;
    }

    private static JSONObject record(JSONObject notice, String userId) {
        // Returns the first receiver whose userId matches, or null when the user is not a
        // receiver.
        for (Object o : notice.getJSONArray("receivers")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray answers, String question, String option, String text) {
        for (Object o : answers) {
            JSONObject a = (JSONObject) o;
            // Only t1's answers count; a null option or text leaves that field unchecked, so
            // (sa4q2, null, text) matches on question and text alone.
            if ("t1".equals(a.getString("userId")) && question.equals(a.getString("questionId"))
                    && (option == null || option.equals(a.getString("optionId")))
                    && (text == null || text.equals(a.getString("answer")))) {
                return true;
            }
        }
        return false;
    }

    /** The list row of the announcement with this title, scrolled into view as a person would, or null. */
    private static View rowShowing(Activity list, String title) {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // Searches adapter items rather than child views, so rows scrolled off screen are still
        // found.
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof TeacherSchoolAnnouncement && title.equals(((TeacherSchoolAnnouncement) item).getTitle())) {
                // An item outside the visible range is scrolled to with setSelection, and 10 ms
                // are advanced so the list lays out before its child is read.
                if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) {
                    lv.setSelection(i);
                    Host.advance(10);
                }
                // The child index is the item's position minus the first visible position.
                View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
                return row;
            }
        }
        return null;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        return Host.find(v, text);
    }

    /** Taps the view as a finger would: its own listener, its row's, or its list's item click. */
    private static void tap(View v) {
        View row = v;
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            // A view with its own click listener is clicked first, before any list around it is
            // checked.
            if (row.hasOnClickListeners()) {
                row.performClick();
                Host.advance(10);
                return;
            }
            // When no listener was found and the parent is an AdapterView, that list's item click
            // runs with the row's position and id.
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                // Both branches advance 10 ms so work posted by the click runs before the caller
                // goes on.
                Host.advance(10);
                return;
            }
            row = parent;
        }
        // Reaching the root without a listener or a list fails the test.
        throw new AssertionError("nothing to tap around " + v);
    }
}
