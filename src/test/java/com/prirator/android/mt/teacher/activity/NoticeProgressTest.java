/*
 * Tests a sent notice's read-progress screen and forwarding it. Each test logs in through
 * NoticeSendTest.login and posts a notice to class 一年级1班 straight to the server's send endpoint
 * with the app's token (sendToClass1). It then opens the notice from the list with openOverview,
 * which waits until three receivers show as unread. Receivers' read and remind fields are changed
 * or checked in the notice's JSON in the server store, found by its unique title through
 * sentNotice. The last test checks the picker's grouping of parsed classes without any screen.
 */
package com.prirator.android.mt.teacher.activity;

import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.clickRow;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.find;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.sentNotice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.notice.NewNoticeActivity;
import com.prirator.android.mt.teacher.activity.notice.NoticeSendTest;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.model.Clazz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A sent notice's read progress (NoticeOverviewActivity): reminding the unread, and forwarding it
 * from its detail (NoticeInfoActivity) to more receivers through the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeProgressTest {

    @Test
    public void remindingTheUnreadIsAccepted() throws Exception {
        Activity menu = NoticeSendTest.login();
        String title = sendToClass1("秋游报名");
        Activity overview = openOverview(menu, title);
        // Opening the unread tab shows the remind-all control that the next checks expect enabled
        // with the notice_all label.
        overview.findViewById(R.id.tv_notice_unread).performClick();
        TextView remindAll = (TextView) overview.findViewById(R.id.tv_remind_all);
        assertEquals(overview.getString(R.string.notice_all), remindAll.getText().toString());
        assertTrue(overview.findViewById(R.id.rl_notice_all).isEnabled());

        overview.findViewById(R.id.rl_notice_all).performClick();
        String done = overview.getString(R.string.notice_all_done);
        // The label turns to notice_all_done only after the server answered, so it is polled for
        // up to 10 s.
        assertTrue("reminded", Host.runUntil(() -> done.equals(remindAll.getText().toString()), 10000));
        assertFalse(overview.findViewById(R.id.rl_notice_all).isEnabled());
        assertTrue(Host.visibleTexts(overview).contains(overview.getString(R.string.has_remind_parent)));
        // the parents of both students with a bound parent were reminded
        for (Object o : sentNotice(title).getJSONArray("receivers")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("userId").equals("s11") || r.getString("userId").equals("s12")) {
                // Only s11 and s12 have a bound parent, so only their receiver entries must show
                // one reminder; s13 is not checked.
                assertEquals(r.getString("userId"), 1, r.getIntValue("remind"));
            }
        }
    }

    @Test
    public void remindingWhenEveryoneHasReadMeanwhileSaysSo() throws Exception {
        Activity menu = NoticeSendTest.login();
        String title = sendToClass1("家长会通知");
        Activity overview = openOverview(menu, title);
        overview.findViewById(R.id.tv_notice_unread).performClick();
        // while the teacher looks at the list, every parent reads the notice
        for (Object o : sentNotice(title).getJSONArray("receivers")) {
            ((JSONObject) o).put("read", true);
        }
        // Every receiver was marked read in the store after the list loaded, so the remind request
        // finds no one unread and the app answers with the all-read toast.
        overview.findViewById(R.id.rl_notice_all).performClick();
        String allRead = overview.getString(R.string.notice_all_has_read);
        assertTrue(Host.runUntil(() -> allRead.equals(Host.latestToast()), 10000));
        TextView remindAll = (TextView) overview.findViewById(R.id.tv_remind_all);
        // The label stays at notice_all but the control is disabled, and the loop below confirms
        // no receiver got a reminder.
        assertEquals(overview.getString(R.string.notice_all), remindAll.getText().toString());
        assertFalse("nothing left to remind", overview.findViewById(R.id.rl_notice_all).isEnabled());
        for (Object o : sentNotice(title).getJSONArray("receivers")) {
            assertEquals(0, ((JSONObject) o).getIntValue("remind"));
        }
    }

    @Test
    public void aNoticeReadByAllOpensAgainFromItsCacheAndTheServer() throws Exception {
        Activity menu = NoticeSendTest.login();
        String title = sendToClass1("运动会通知");
        // Marking all three receivers read before the list opens makes the overview show "已读(3)".
        for (Object o : sentNotice(title).getJSONArray("receivers")) {
            ((JSONObject) o).put("read", true);
        }
        Activity list = NoticeSendTest.openNoticeList(menu);
        assertTrue("listed", Host.runUntil(() -> find(list, title) != null, 10000));
        // the first visit caches the overview; the second shows the cache, then the server's answer
        for (int visit = 0; visit < 2; visit++) {
            // Host.back returns to the same list activity after each visit, so the second visit
            // finds the row in the same list again.
            clickRow(find(list, title));
            Activity overview = Host.followNext(5000);
            assertEquals(NoticeOverviewActivity.class, overview.getClass());
            assertTrue(Host.runUntil(() -> find(overview, "已读(3)") != null, 10000));
            Host.advance(1000);
            assertEquals(list, Host.back());
        }
    }

    @Test
    public void forwardingSendsTheNoticeToTheNewReceivers() throws Exception {
        Activity menu = NoticeSendTest.login();
        String title = sendToClass1("图书角捐书倡议");
        Activity overview = openOverview(menu, title);
        overview.findViewById(R.id.tv_check_notice_detail).performClick();
        Activity info = Host.followNext(5000);
        assertEquals(NoticeInfoActivity.class, info.getClass());
        TextView forward = (TextView) info.findViewById(R.id.tv_right);
        assertEquals(info.getString(R.string.forward_string), forward.getText().toString());

        forward.performClick();
        Activity picker = Host.followNext(5000);
        assertEquals(ChooseRecActivity.class, picker.getClass());
        assertTrue(Host.runUntil(() -> find(picker, "全体教职工") != null, 10000));
        // Ticks the whole "全体教职工" group; tv_right on the picker then sends the forward.
        NoticeSendTest.tickGroup(picker, "全体教职工");
        picker.findViewById(R.id.tv_right).performClick();
        String ok = picker.getString(R.string.work_forward_success);
        assertTrue("forwarded", Host.runUntil(() -> ok.equals(Host.latestToast()), 10000));
        assertTrue(picker.isFinishing());

        // the staff receive it as the teacher's new notice; the forwarded one keeps its class
        List<JSONObject> copies = StandInServer.start().store().filter("notices", "title", title);
        assertEquals(2, copies.size());
        assertEquals(receiversOf(copies.get(0)).toString(), new HashSet<>(Arrays.asList("s11", "s12", "s13")),
                receiversOf(copies.get(0)));
        assertTrue(receiversOf(copies.get(1)).toString(), receiversOf(copies.get(1)).containsAll(Arrays.asList("t2", "t3", "t4")));
        assertFalse(receiversOf(copies.get(1)).contains("s11"));

        // the detail and the overview close; the list shows the forward on top
        Activity back = Host.back();
        // Walks back through the stack. Every activity popped before NewNoticeActivity must
        // already be finishing, and the loop ends at the list or at null if the stack empties.
        while (back != null && !(back instanceof NewNoticeActivity)) {
            assertTrue(back + " closes after the forward", back.isFinishing());
            back = Host.back();
        }
        Activity list = back;
        assertTrue(Host.visibleTexts(list).toString(),
                Host.runUntil(() -> Host.visibleTexts(list).contains("教职工(4人)"), 10000));
        List<String> rows = Host.visibleTexts(list);
        // A missing class row gives indexOf -1, so this check also fails when the original
        // notice's row is gone.
        assertTrue("the forward heads the list", rows.indexOf("教职工(4人)") < rows.indexOf("一年级1班(3人)"));
    }

    @Test
    public void theReceiversOfAGradeKeepEachClassWhenOneNameHoldsAnother() {
        // Two classes of one grade where the name "1班" is contained in "11班"; the grade node must
        // still hold both as separate children.
        List<Clazz> classes = JSON.parseArray("[{\"eduLevelName\":\"小学\",\"gradeName\":\"一年级\",\"className\":\"11班\",\"users\":[]},"
                + "{\"eduLevelName\":\"小学\",\"gradeName\":\"一年级\",\"className\":\"1班\",\"users\":[]}]", Clazz.class);
        // The first child of the first top-level group is the grade, given the single level and
        // grade in the input.
        RecGroupEntity grade = ChooseRecDataUtil.conRecGroupByClazz(classes).get(0).getChildren().get(0);
        assertEquals(2, grade.getChildren().size());
    }

    private static Set<String> receiversOf(JSONObject notice) {
        // A set, so a user listed twice counts once and order is ignored in the comparisons.
        Set<String> ids = new HashSet<>();
        for (Object o : notice.getJSONArray("receivers")) {
            ids.add(((JSONObject) o).getString("userId"));
        }
        return ids;
    }

    /**
     * Sends a notice to 一年级1班 (two students with a bound parent, one without) as the logged-in
     * teacher, the way the app's compose screen posts it (tested in NoticeSendTest); returns its
     * title, made unique in the stand-in.
     */
    private static String sendToClass1(String title) throws Exception {
        // newId turns the title into one not yet used in the store, so sentNotice and the list
        // searches match only this notice.
        String unique = StandInServer.start().store().newId(title);
        JSONObject group = new JSONObject();
        // Selects the contact group C_c1 in groupDtos, the class whose three receivers
        // openOverview expects.
        group.put("concatGroupId", "C_c1");
        group.put("select", true);
        JSONArray groups = new JSONArray();
        groups.add(group);
        JSONObject json = new JSONObject();
        json.put("title", unique);
        json.put("noticeContent", unique + "，请家长知悉。");
        json.put("noticeType", 1);
        json.put("groupDtos", groups);
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/services/focus-teach/announcement/send")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Both form values are URL-encoded as UTF-8, so Chinese text and JSON punctuation survive
        // the form body.
        String form = "token=" + URLEncoder.encode(MTApplication.getModel().getEduToken(), "UTF-8")
                + "&json=" + URLEncoder.encode(json.toJSONString(), "UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the answer; any status other than 200
        // fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        sentNotice(unique);
        return unique;
    }

    /** The notice list, then the notice's row: its read progress with its three unread receivers. */
    private static Activity openOverview(Activity menu, String title) throws Exception {
        Activity list = NoticeSendTest.openNoticeList(menu);
        assertTrue("listed", Host.runUntil(() -> find(list, title) != null, 10000));
        clickRow(find(list, title));
        Activity overview = Host.followNext(5000);
        assertEquals(NoticeOverviewActivity.class, overview.getClass());
        // Waiting for "未读(3)" makes sure the overview has loaded its receivers before a test taps
        // its controls.
        assertTrue(Host.runUntil(() -> find(overview, "未读(3)") != null, 10000));
        return overview;
    }
}
