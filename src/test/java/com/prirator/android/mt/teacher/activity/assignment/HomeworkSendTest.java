/*
 * Tests the homework screens through their UI under Robolectric, with StandInServer's store as the
 * backend whose JSON records are checked after each step. Every test logs in and opens the
 * workbench's 作业管理 module through openHomeworkList. From there it drives the compose, subject and
 * class picker screens; each picker is closed with Host.returnTo so its result reaches the compose
 * screen's onActivityResult. find, tap and rowOf walk the view tree the way a person would locate
 * and touch text. Content strings carry System.nanoTime, so each test finds only its own homework
 * among any others the store holds.
 */
package com.prirator.android.mt.teacher.activity.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddNewWorkActivity;
import com.prirator.android.mt.teacher.activity.AssignmentDetailActivity;
import com.prirator.android.mt.teacher.activity.ChooseSubjectActivity;
import com.prirator.android.mt.teacher.activity.InspectWorkReplyActivity;
import com.prirator.android.mt.teacher.activity.ReadProgressActivity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/** Homework from the workbench's homework module: the list, composing and sending, the detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkSendTest {

    @Test
    public void homeworkSentToAClassWithASubjectShowsInTheListAndItsDetail() throws Exception {
        Activity list = openHomeworkList();
        Activity compose = openCompose(list);
        chooseSubject(compose, "数学");
        chooseClass(compose, "一年级2班");
        // The nanoTime suffix makes the content unique, so both store().find and the list lookup
        // hit this run's record only.
        String content = "预习第三单元 " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.add_work_content_et)).setText(content);
        // Send is enabled here once subject, class and content are set, unlike the blank-content
        // case below.
        assertTrue(compose.findViewById(R.id.tv_right).isEnabled());
        // a person's pause: the screen takes no second tap within a moment of the last (isFastClick)
        Host.advance(1000);
        compose.findViewById(R.id.tv_right).performClick();
        // Sending goes to the server before the screen closes, so it polls for up to 15 s.
        assertTrue("sent", Host.runUntil(compose::isFinishing, 15000));
        assertEquals(compose.getString(R.string.send_work_success), Host.latestToast());

        // The server is started again only to reach its store; find returns the first homework
        // whose "content" equals the string, or null.
        JSONObject stored = StandInServer.start().store().find("homework", "content", content);
        assertNotNull(stored);
        assertEquals("数学", stored.getString("subject"));
        // The two student ids are the class's members; the "(2人)" label on the list counts the
        // same two.
        assertEquals("the class's students", "[\"s21\",\"s22\"]", stored.getJSONArray("students").toJSONString());

        // back on the list, which refreshes itself: the new homework heads it, under its class
        Host.returnTo(list);
        assertTrue("new homework listed", Host.runUntil(() -> find(list, content) != null, 15000));
        // Climbs from the content view to the RecyclerView's row, so the class label is searched
        // within this homework's row only.
        View row = rowOf(find(list, content));
        assertNotNull(find(row, "一年级2班(2人)"));

        tap(find(list, content));
        Activity inspect = Host.followNext(5000);
        assertEquals(InspectWorkReplyActivity.class, inspect.getClass());
        assertTrue(Host.runUntil(() -> find(inspect, content) != null, 10000));
        assertNotNull(find(inspect, "数学"));
        assertNotNull("the class's tab", find(inspect, "2班"));
        // Neither student has replied to a new homework, so the not-replied count is 2.
        assertTrue(Host.runUntil(() -> find(inspect, "未回复(2)") != null, 10000));

        // On this screen tv_right opens the homework's detail.
        inspect.findViewById(R.id.tv_right).performClick();
        Activity detail = Host.followNext(5000);
        assertEquals(AssignmentDetailActivity.class, detail.getClass());
        assertEquals("数学", ((TextView) detail.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("一年级2班(2人)", ((TextView) detail.findViewById(R.id.tv_assignment_receiver)).getText().toString());
    }

    @Test
    public void homeworkWithNoContentIsRefusedByTheScreen() throws Exception {
        Activity list = openHomeworkList();
        Activity compose = openCompose(list);
        chooseSubject(compose, "英语");
        chooseClass(compose, "一年级2班");
        ((EditText) compose.findViewById(R.id.add_work_content_et)).setText("   ");
        // The count taken beforehand lets the end of the test prove that no record was added.
        int before = StandInServer.start().store().coll("homework").size();

        View send = compose.findViewById(R.id.tv_right);
        // Whitespace-only text counts as no content.
        assertFalse("send is off without content or photos", send.isEnabled());
        Host.advance(1000);
        // performClick runs the listener even on a disabled view, so this reaches the screen's own
        // empty-content check and its toast.
        send.performClick();
        assertEquals(compose.getString(R.string.content_is_empty), Host.latestToast());
        // The condition never holds, so this just runs the looper for 2 real seconds, giving a
        // late send time to finish the screen or add a record.
        Host.runUntil(() -> false, 2000);
        assertFalse(compose.isFinishing());
        assertEquals("nothing sent", before, StandInServer.start().store().coll("homework").size());
    }

    @Test
    public void aSubjectTheTeacherTypesIsKeptWithHerSubjectsAndChosen() throws Exception {
        Activity compose = openCompose(openHomeworkList());
        compose.findViewById(R.id.add_work_subject_tv).performClick();
        Activity subjects = Host.followNext(5000);
        assertTrue(Host.runUntil(() -> find(subjects, "语文") != null, 10000));
        // The modulo keeps a suffix from 0 to 999, for example 书法417, so repeated runs seldom type
        // a subject already stored.
        String subject = "书法" + (System.nanoTime() % 1000);
        // This row reveals subject_et for typing; tv_right then saves the subject and finishes the
        // picker.
        subjects.findViewById(R.id.add_subject_rl).performClick();
        ((EditText) subjects.findViewById(R.id.subject_et)).setText(subject);
        subjects.findViewById(R.id.tv_right).performClick();
        assertTrue(subjects.isFinishing());
        Host.returnTo(compose);
        assertEquals(subject, ((TextView) compose.findViewById(R.id.add_work_subject_tv)).getText().toString());

        JSONObject teacher = StandInServer.start().store().teacher("t1");
        // The same teacher object is re-read on each poll; its "subjects" array may be null before
        // the first upload, hence the null check.
        assertTrue("kept on the server", Host.runUntil(() -> teacher.getJSONArray("subjects") != null
                && teacher.getJSONArray("subjects").contains(subject), 5000));
        assertTrue("with the earlier ones", teacher.getJSONArray("subjects").contains("语文"));
    }

    @Test
    public void subjectsTheNetworkDropsAreReportedAsNotSaved() throws Exception {
        Activity compose = openCompose(openHomeworkList());
        compose.findViewById(R.id.add_work_subject_tv).performClick();
        Activity subjects = Host.followNext(5000);
        assertTrue(Host.runUntil(() -> find(subjects, "语文") != null, 10000));
        // the network drops the upload of the teacher's subjects
        Field client = OkHttpManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        List<Interceptor> interceptors = ((OkHttpClient) client.get(OkHttpManager.getInstance())).interceptors();
        // Fails only the request whose URL equals the add-subjects URL, with an IOException; every
        // other request proceeds unchanged.
        Interceptor down = chain -> {
            if (chain.request().urlString().equals(APPConfiguration.getAddSubjectsURL())) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        };
        interceptors.add(down);
        // The singleton outlives this test, so finally removes the interceptor even when the
        // assertion fails.
        try {
            subjects.findViewById(R.id.add_subject_rl).performClick();
            ((EditText) subjects.findViewById(R.id.subject_et)).setText("书法");
            subjects.findViewById(R.id.tv_right).performClick();
            String notSaved = subjects.getString(R.string.common_save_fail);
            assertTrue(Host.runUntil(() -> notSaved.equals(Host.latestToast()), 10000));
        } finally {
            interceptors.remove(down);
        }
    }

    @Test
    public void leavingTheComposeScreenKeepsADraftForTheNextTime() throws Exception {
        Activity list = openHomeworkList();
        Activity compose = openCompose(list);
        String content = "草稿：抄写生字 " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.add_work_content_et)).setText(content);
        // Leaving through the back button saves the typed content as a draft.
        compose.findViewById(R.id.ll_back).performClick();
        assertTrue(compose.isFinishing());
        // Host.back pops the finished compose screen and returns the list under it.
        assertEquals(list, Host.back());

        Activity again = openCompose(list);
        assertEquals(content, ((EditText) again.findViewById(R.id.add_work_content_et)).getText().toString());
        // emptied and left again: no draft the time after
        ((EditText) again.findViewById(R.id.add_work_content_et)).setText("");
        again.findViewById(R.id.ll_back).performClick();
        Host.back();
        // An empty field on leaving leaves no draft, so the next compose screen opens blank.
        assertEquals("", ((EditText) openCompose(list).findViewById(R.id.add_work_content_et)).getText().toString());
    }

    @Test
    public void theTeacherSeesWhoHasReadAndRemindsOneWhoHasNotReplied() throws Exception {
        // a homework of hers to 2班 that 吴桐's parent has read and 周杰's has not
        Store store = StandInServer.start().store();
        String content = "背诵乘法口诀 " + System.nanoTime();
        JSONObject h = new JSONObject();
        // Written straight into the store, so the app sees this homework without it being sent
        // through the UI.
        h.put("homeworkId", store.newId("h"));
        h.put("senderId", "t1");
        h.put("senderName", "王琳");
        h.put("subject", "数学");
        h.put("content", content);
        h.put("files", new JSONArray());
        h.put("publishTime", store.now());
        h.put("withdrawn", false);
        // The same two ids as 2班; s22 is 吴桐, the one who has read it, and s21 is 周杰.
        h.put("students", JSON.parseArray("[\"s21\",\"s22\"]"));
        JSONObject reads = new JSONObject();
        reads.put("s22", store.now());
        // Read times are keyed by student id; one entry of two gives the progress screen's 1 read
        // and 1 unread.
        h.put("reads", reads);
        // Starts empty; the server appends the id of each reminded student here.
        h.put("reminds", new JSONArray());
        store.coll("homework").add(h);

        Activity list = openHomeworkList();
        assertTrue(Host.runUntil(() -> find(list, content) != null, 10000));
        tap(find(list, content));
        Activity inspect = Host.followNext(5000);
        assertTrue(Host.runUntil(() -> find(inspect, "未回复(2)") != null, 10000));

        // the not-replied tab (it answers the finger's touch) offers a remind for 周杰, who has not read it
        press(inspect.findViewById(R.id.op_inspect_no_reply_stu));
        assertTrue(Host.runUntil(() -> find(inspect, "周杰") != null, 5000));
        View row = find(inspect, "周杰");
        // Climbs from the name's TextView through its parents until one contains the remind
        // button, which is that student's row.
        while (row.findViewById(R.id.op_remind) == null) {
            row = (View) row.getParent();
        }
        TextView remind = (TextView) row.findViewById(R.id.op_remind);
        remind.performClick();
        // h is the object added to the store, so polling its array sees the server's update; only
        // s21 is reminded, not the one who has read.
        assertTrue("reminded on the server", Host.runUntil(() -> h.getJSONArray("reminds").contains("s21"), 10000));
        assertFalse(h.getJSONArray("reminds").contains("s22"));
        assertTrue(Host.runUntil(() -> inspect.getString(R.string.has_remind_parent).equals(remind.getText().toString()), 5000));

        // the read progress: one of two
        inspect.findViewById(R.id.inspect_work_reply_progress_tv).performClick();
        Activity progress = Host.followNext(5000);
        assertEquals(ReadProgressActivity.class, progress.getClass());
        // layout_message turning GONE marks the end of loading, after which the counts can be
        // read.
        assertTrue(Host.runUntil(() -> progress.findViewById(R.id.layout_message).getVisibility() == View.GONE, 10000));
        assertEquals("1", ((TextView) progress.findViewById(R.id.tv_read_number)).getText().toString());
        assertEquals("1", ((TextView) progress.findViewById(R.id.tv_unread_number)).getText().toString());
    }

    /** A finger's touch on the view (down, then up). */
    static void press(View v) {
        // Down then up at (1, 1) with zero times, which is enough for a view that reacts to raw
        // touches rather than to clicks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets any posts made by the touch handler run.
        Host.advance(10);
    }

    static Activity openHomeworkList() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
        // Loading after login can be slow, so both the module lookup and the screen launch get up
        // to 20 s.
        Activity list = Host.openWorkbenchModule(menu, "作业管理", 20000);
        assertEquals(NewAssignmentActivity.class, list.getClass());
        // The seeded homework's text marks that the list has loaded.
        assertTrue("seeded homework listed", Host.runUntil(() -> find(list, "朗读课文《春晓》三遍，并背诵。") != null, 20000));
        return list;
    }

    /** The list's add button opens the compose screen. */
    static Activity openCompose(Activity list) throws Exception {
        ((NewAssignmentActivity) list).mRightIv.performClick();
        // The add button makes the app start the compose screen, which followNext launches.
        Activity compose = Host.followNext(5000);
        assertEquals(AddNewWorkActivity.class, compose.getClass());
        return compose;
    }

    static void chooseSubject(Activity compose, String subject) throws Exception {
        compose.findViewById(R.id.add_work_subject_tv).performClick();
        Activity subjects = Host.followNext(5000);
        assertEquals(ChooseSubjectActivity.class, subjects.getClass());
        assertTrue("the teacher's subjects", Host.runUntil(() -> find(subjects, subject) != null, 10000));
        tap(find(subjects, subject));
        subjects.findViewById(R.id.tv_right).performClick();
        assertTrue(subjects.isFinishing());
        // Host.returnTo hands the picker's result to compose's onActivityResult and brings compose
        // back to the front.
        Host.returnTo(compose);
        assertEquals(subject, ((TextView) compose.findViewById(R.id.add_work_subject_tv)).getText().toString());
    }

    static void chooseClass(Activity compose, String clazz) throws Exception {
        compose.findViewById(R.id.add_work_receiver_tv).performClick();
        Activity picker = Host.followNext(5000);
        assertEquals(ChooseRecActivity.class, picker.getClass());
        assertTrue("the teacher's classes", Host.runUntil(() -> find(picker, clazz) != null, 10000));
        View row = find(picker, clazz);
        // Climbs from the class name to the row holding the choose_iv_rl select area.
        while (row.findViewById(R.id.choose_iv_rl) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.choose_iv_rl).performClick();
        picker.findViewById(R.id.tv_right).performClick();
        assertTrue(picker.isFinishing());
        Host.returnTo(compose);
        // startsWith allows any text the label adds after the class name.
        assertTrue(((TextView) compose.findViewById(R.id.add_work_receiver_tv)).getText().toString().startsWith(clazz));
    }

    /** The list row around a view of it. */
    static View rowOf(View v) {
        // v must lie inside a RecyclerView; the loop stops at the view whose parent is the
        // RecyclerView.
        View row = v;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The visible TextView showing exactly the text, or null. */
    static TextView find(Activity a, String text) {
        // Searches from the decor view; Host.find returns the first visible TextView, depth-first,
        // whose trimmed text equals the given text.
        return find(a.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        return Host.find(v, text);
    }

    /** Taps the view as a finger would: its own listener, its row's, or its list's item click. */
    static void tap(View v) {
        View row = v;
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (row.hasOnClickListeners()) {
                row.performClick();
                Host.advance(10);
                return;
            }
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                Host.advance(10);
                return;
            }
            row = parent;
        }
        // Reached when no ancestor below the root has a click listener or sits in an AdapterView.
        throw new AssertionError("nothing to tap around " + v);
    }
}
