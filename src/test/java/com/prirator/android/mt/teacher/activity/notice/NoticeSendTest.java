package com.prirator.android.mt.teacher.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddNewNoticeActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.NoticeOverviewActivity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class notices from the workbench's notice module: the list, composing with the receiver picker
 * and sending, then the sent notice in the list and in its read progress.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSendTest {

    @Test
    public void noticeToTwoClassesIsListedAndEveryReceiverIsUnread() throws Exception {
        Activity list = openNoticeList();
        Activity compose = startComposing(list, "普通通知");
        assertEquals(AddNewNoticeActivity.class, compose.getClass());

        pickClasses(compose, compose.findViewById(R.id.add_notice_receiver_tv), "1班", "2班");
        // Each count is matched exactly as that screen prints it: 2 for 1班 on the receiver row
        // here, 3 in the list's summary below.
        assertEquals("一年级1班(2人);一年级2班(2人)", text(compose, R.id.add_notice_receiver_tv));
        // sentNotice later finds the record by this exact title, so the title comes from the
        // store's newId.
        String title = StandInServer.start().store().newId("运动会通知");
        type(compose, R.id.add_notice_title_et, title);
        type(compose, R.id.add_notice_content_et, "周五上午举行运动会，请穿运动服。");
        tapSend(compose);
        // Sending closes the compose screen; runUntil waits up to 10 s for that.
        assertTrue("sent and closed", Host.runUntil(compose::isFinishing, 10000));
        assertEquals(compose.getString(R.string.send_work_success), Host.latestToast());

        // the stand-in holds every student of both classes as an unread receiver
        JSONObject sent = sentNotice(title);
        // 3 students of 1班 plus 2 of 2班, 5 in all.
        assertEquals(5, sent.getJSONArray("receivers").size());
        for (Object r : sent.getJSONArray("receivers")) {
            assertFalse(((JSONObject) r).getBooleanValue("read"));
        }

        Host.back();
        assertTrue("listed on top", Host.runUntil(() -> find(list, title) != null, 10000));
        // The list joins classes with a full-width '；' and the receiver row with ';'; both are
        // matched exactly.
        assertTrue(Host.visibleTexts(list).contains("一年级1班(3人)；一年级2班(2人)"));

        clickRow(find(list, title));
        Activity overview = Host.followNext(5000);
        assertEquals(NoticeOverviewActivity.class, overview.getClass());
        // The overview's counts load late, so its texts are read only after 未读(5) shows.
        assertTrue(Host.runUntil(() -> find(overview, "未读(5)") != null, 10000));
        List<String> seen = Host.visibleTexts(overview);
        assertTrue(seen.contains("已读(0)"));
        for (String name : new String[] {"赵小明", "钱多多", "孙悦", "周杰", "吴桐"}) {
            assertTrue(name + " among the unread", seen.contains(name));
        }
    }

    @Test
    public void noticeToAChosenStudentOfAClassReachesOnlyThatStudent() throws Exception {
        Activity list = openNoticeList();
        Activity compose = startComposing(list, "普通通知");
        compose.findViewById(R.id.add_notice_receiver_tv).performClick();
        Activity picker = Host.followNext(5000);
        assertTrue(Host.runUntil(() -> find(picker, "一年级") != null, 10000));
        clickRow(find(picker, "一年级"));
        // the class's name opens its students
        clickRow(find(picker, "1班"));
        assertTrue(Host.runUntil(() -> find(picker, "赵小明") != null, 10000));
        // one of the two students with a bound parent (both would stand for the whole class)
        tickPerson(picker, "赵小明");
        assertTrue(Host.visibleTexts(picker).contains("已选择1人"));
        // The picker stacks one page per level in container. The last child is the class's student
        // page, whose own right button confirms the choice back to the class level.
        ViewGroup pages = (ViewGroup) picker.findViewById(R.id.container);
        pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.tv_right).performClick();
        Host.advance(100);
        // The class level writes the count in full-width brackets, the compose screen in plain
        // ones.
        assertTrue(Host.visibleTexts(picker).toString(), Host.visibleTexts(picker).contains("1班（1人）"));
        // The picker's own right button then closes it.
        picker.findViewById(R.id.tv_right).performClick();
        Host.returnTo(compose);
        assertEquals("一年级1班(1人)", text(compose, R.id.add_notice_receiver_tv));

        String title = StandInServer.start().store().newId("个别家长通知");
        type(compose, R.id.add_notice_title_et, title);
        type(compose, R.id.add_notice_content_et, "请明天到校面谈。");
        tapSend(compose);
        assertTrue("sent", Host.runUntil(compose::isFinishing, 10000));
        Set<String> receivers = new HashSet<>();
        for (Object r : sentNotice(title).getJSONArray("receivers")) {
            receivers.add(((JSONObject) r).getString("userId"));
        }
        // Only the ticked student, not the rest of 1班.
        assertEquals(Collections.singleton("s11"), receivers);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void noticeWithAPhotoFromTheCameraIsStoredWithItsFile() throws Exception {
        // Set before the compose screen opens, so the camera step finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity compose = startComposing(openNoticeList(), "普通通知");
        pickClasses(compose, compose.findViewById(R.id.add_notice_receiver_tv), "1班");
        String title = StandInServer.start().store().newId("春游照片");
        type(compose, R.id.add_notice_title_et, title);
        compose.findViewById(R.id.add_notice_camera_tv).performClick();
        Host.cameraTakes("notice", Color.rgb(40, 160, 90));
        tapSend(compose);
        // A longer wait than the text-only sends, as the photo goes along with the notice.
        assertTrue("sent and closed", Host.runUntil(compose::isFinishing, 20000));
        // The one photo is the first and only file id.
        String fileId = sentNotice(title).getJSONArray("fileIds").getString(0);
        assertNotNull("the stand-in holds the photo", StandInServer.start().store().file(fileId));
    }

    @Test
    public void noticeWithoutTitleCannotBeSent() throws Exception {
        Activity list = openNoticeList();
        Activity compose = startComposing(list, "普通通知");
        pickClasses(compose, compose.findViewById(R.id.add_notice_receiver_tv), "1班");
        type(compose, R.id.add_notice_content_et, "明天放假一天。");
        View send = compose.findViewById(R.id.tv_right);
        // The button enables only with a title, content and receivers.
        assertFalse("no title", send.isEnabled());
        type(compose, R.id.add_notice_title_et, "   ");
        assertFalse("a blank title is no title", send.isEnabled());
        // the screen's own check stands behind the button as well
        int before = StandInServer.start().store().coll("notices").size();
        // performClick calls the listener even on a disabled view, so the tap reaches the screen's
        // own title check.
        tapSend(compose);
        assertEquals(compose.getString(R.string.title_is_empty), Host.latestToast());
        assertFalse(compose.isFinishing());
        // Gives any request the tap might have started time to land before the counts are
        // compared.
        Host.advance(1000);
        assertEquals(before, StandInServer.start().store().coll("notices").size());

        type(compose, R.id.add_notice_title_et, "放假通知");
        assertTrue("title, content and receivers", send.isEnabled());
    }

    // ------------------------------------------------------------------ shared steps

    /** Logs in as the seed teacher wanglin and opens the notice list from the workbench. */
    public static Activity openNoticeList() throws Exception {
        return openNoticeList(login());
    }

    /** Logs in as the seed teacher wanglin (head teacher of 一年级1班 and 2班); returns the main shell. */
    public static Activity login() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        assertEquals(MenuActivity.class, menu.getClass());
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
        return menu;
    }

    /** The workbench's notice module. */
    public static Activity openNoticeList(Activity menu) throws Exception {
        menu.findViewById(R.id.menu_tab_operation).performClick();
        // 20 s, because the workbench modules load after the login.
        assertTrue("workbench modules shown", Host.runUntil(() -> find(menu, "发通知") != null, 20000));
        clickRow(find(menu, "发通知"));
        Activity list = Host.followNext(5000);
        assertEquals(NewNoticeActivity.class, list.getClass());
        // the '+' shows once the teacher's send permission has come in
        assertTrue(Host.runUntil(() -> list.findViewById(R.id.iv_right).getVisibility() == View.VISIBLE, 10000));
        return list;
    }

    /** The list's '+' (a tap on its word 新建) and one of its choices (普通通知 / 问卷调查). */
    public static Activity startComposing(Activity list, String kind) throws Exception {
        Host.tap(list, "新建");
        // The choices come in a dialog; the latest dialog is that menu.
        clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind));
        return Host.followNext(5000);
    }

    /** Opens the picker from the given row, ticks the classes of 一年级 and confirms. */
    public static void pickClasses(Activity owner, View receiverRow, String... classes) throws Exception {
        receiverRow.performClick();
        Activity picker = Host.followNext(5000);
        assertEquals(ChooseRecActivity.class, picker.getClass());
        assertTrue(Host.runUntil(() -> find(picker, "一年级") != null, 10000));
        clickRow(find(picker, "一年级"));
        for (String c : classes) {
            tickGroup(picker, c);
        }
        picker.findViewById(R.id.tv_right).performClick();
        assertTrue(picker.isFinishing());
        Host.returnTo(owner);
    }

    /** Ticks the round check box of the picker row that shows the group name. */
    public static void tickGroup(Activity picker, String name) {
        View v = find(picker, name);
        assertNotNull("no row " + name, v);
        // Climbs to the first ancestor whose subtree holds the row's check box, since the name's
        // TextView itself does not hold it.
        while (v.findViewById(R.id.choose_iv_rl) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.choose_iv_rl).performClick();
        // Lets the tick's posted work run before the next step.
        Host.advance(10);
    }

    /** Ticks the check box of a student in the picker's list of a class. */
    private static void tickPerson(Activity picker, String name) {
        View row = find(picker, name);
        while (row.findViewById(R.id.rec_person_cb) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rec_person_cb).performClick();
        Host.advance(10);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The title bar's right button; a person does not tap it twice within a second. */
    public static void tapSend(Activity a) {
        // The app's click guard ignores a tap within a second of the last one, so a second passes
        // first.
        Host.advance(1000);
        a.findViewById(R.id.tv_right).performClick();
    }

    /** The stand-in's record of the notice with the title. */
    public static JSONObject sentNotice(String title) {
        JSONObject n = StandInServer.start().store().find("notices", "title", title);
        assertNotNull("the stand-in holds " + title, n);
        return n;
    }

    /** The visible TextView showing exactly the text, or null. */
    public static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    public static TextView find(View v, String text) {
        return Host.find(v, text);
    }

    /** Taps the row that shows the view, as a finger on it would (list rows go through their list). */
    public static void clickRow(View v) {
        assertNotNull("nothing to tap", v);
        View row = v;
        // A view's own click listener wins. A row without one is clicked through its AdapterView,
        // which calls onItemClick with the row's position and id, as a touch would.
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (row.hasOnClickListeners()) {
                row.performClick();
                Host.advance(10);
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                Host.advance(10);
                return;
            }
            row = parent;
        }
        // Reached at the root when neither a listener nor a list was found on the way up.
        throw new AssertionError("nothing to tap around " + v);
    }
}
