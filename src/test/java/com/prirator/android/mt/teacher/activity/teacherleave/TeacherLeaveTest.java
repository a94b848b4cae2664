/*
 * Robolectric tests drive the teacher app through its screens the way a person would, while a
 * local StandInServer plays the server and the other teachers' phones. Each test logs in through
 * Host, opens a workbench module by its title, and works lists, detail screens, pickers and
 * dialogs through the tap and look-up helpers. It then checks both what the screens show and the
 * leave records in the server's store. Leaves made on another phone go straight to the server over
 * HTTP with a token the store issues, so a test can set up or change a workflow without the UI.
 * Helpers wait with Host.runUntil instead of assuming a screen is ready.
 */
package com.prirator.android.mt.teacher.activity.teacherleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveAdapter;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * Staff leave (job 17): a teacher applies from "我的请假", the approver finds it under "请假审批"
 * and agrees, or hands it on to another approver; the applicant revokes a pending one; the apply
 * screen's own checks and the refusals of the workflow.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherLeaveTest {

    /** Applicant, approver and a third teacher: seed teachers that no seed staff leave needs. */
    private static final String A = "zhangmin", A_PW = "teach003", A_ID = "t3", A_NAME = "张敏";
    /**
     * Each teacher row holds the account and password for logging in through the UI, the id the
     * store uses in userId and applyUserId fields, and the display name that list rows and picker
     * rows are matched against.
     */
    private static final String B = "chenhua", B_PW = "teach004", B_ID = "t4", B_NAME = "陈华";
    private static final String C = "liqiang", C_PW = "teach002", C_ID = "t2", C_NAME = "李强";

    /**
     * Runs before every test of this class; ReflectionHelpers writes the static field whatever its
     * access, and zero puts the last tap far in the past so the test's first tap counts.
     */
    @Before
    public void freshProcess() {
        // a static of the app that outlives a test in the same sandbox, where each test is a new
        // process: the clock starts again, so the last tap's time would make every tap "too fast"
        ReflectionHelpers.setStaticField(ActivityUtil.class, "lastClickTime", 0L);
    }

    /**
     * The whole path of one application: the applicant submits through the form and the record is
     * checked in the store. The test then logs out and in as the approver, agrees from the detail
     * screen, and logs back in as the applicant to see the row change to agreed.
     */
    @Test
    public void applicationReachesTheApproverWhoAgreesAndTheApplicantSeesItAgreed() throws Exception {
        Activity mine = openModule(loginAs(A, A_PW), "我的请假");
        assertEquals(TeacherLeaveManagerActivity.class, mine.getClass());
        AddTeacherLeaveActivity form = openForm(mine);
        // freeDay picks a date after all of this teacher's stored leaves, so the submit cannot
        // fail for an overlap with a leave already in the store.
        fillForm(form, "事假", freeDay(A_ID), "家中老人住院，需要陪护。", B_NAME);
        tap(form.findViewById(R.id.tv_right));
        assertTrue("the form closes after the submit", Host.runUntil(form::isFinishing, 15000));
        // The form's own request is not seen here, so the record is found as the applicant's
        // newest one by addTime.
        JSONObject leave = newestLeaveOf(A_ID);
        assertEquals("家中老人住院，需要陪护。", leave.getString("reason"));
        assertEquals(1, leave.getIntValue("status"));
        // 9:00 to 17:00 is 8 hours, and 8 × 60 = 480, the figure the form is expected to store for
        // the day fillForm picks.
        assertEquals("a day from 9:00 to 17:00, in minutes", 480.0, leave.getDoubleValue("leaveTime"), 0.001);
        // The chosen approver is the first entry of users and has type 1, the same type
        // applyAsTeacher gives an approver.
        JSONObject approver = leave.getJSONArray("users").getJSONObject(0);
        assertEquals(B_ID, approver.getString("userId"));
        assertEquals(1, approver.getIntValue("type"));
        String id = leave.getString("id");
        // Going back from the finished form returns to the applicant's list, which has to show the
        // new row before the wait ends.
        Activity myList = Host.back();
        assertTrue("my list shows it pending",
                Host.runUntil(() -> rowTexts(myList, id).contains(str(R.string.approve_pending)), 10000));

        // logOut walks back to the main shell first, so it can start from any screen; logIn then
        // asserts it was given the login screen that logOut returns.
        Activity approve = openModule(logIn(logOut(myList), B, B_PW), "请假审批");
        assertEquals(LeaveApproveActivity.class, approve.getClass());
        assertTrue("the approver's list shows it",
                Host.runUntil(() -> rowTexts(approve, id).contains(A_NAME + "的请假"), 10000));
        // rowTexts rebuilds the row from the adapter on each call, so this reads the row as it
        // stands now.
        assertTrue(rowTexts(approve, id).contains(str(R.string.approve_pending)));
        Activity detail = openRow(approve, id);
        View agree = detail.findViewById(R.id.teacher_leave_detail_agree_btn);
        assertTrue("the approver may agree", Host.runUntil(agree::isShown, 10000));
        tap(agree);
        // The success toast is waited for before the store is read, so the read sees the agreed
        // record.
        assertTrue(Host.runUntil(() -> str(R.string.common_operation_success).equals(Host.latestToast()), 10000));
        assertEquals(3, leave(id).getIntValue("status"));
        // The agree button hiding and the has_agree text showing are waited for together.
        assertTrue(Host.runUntil(() -> !agree.isShown() && Host.visibleTexts(detail).contains(str(R.string.has_agree)), 10000));

        Activity mineAgain = openModule(logIn(logOut(detail), A, A_PW), "我的请假");
        assertTrue("the applicant's list shows it agreed",
                Host.runUntil(() -> rowTexts(mineAgain, id).contains(str(R.string.agreed)), 10000));
    }

    /**
     * A push of another kind (a URL notice) arrives while the approval screen is open, first on
     * its first tab and then after the copies tab is opened; the screen must still be open
     * afterwards.
     */
    @Test
    public void approvalListsStayOpenWhenANoticeOfAnotherKindComesIn() throws Exception {
        Activity approve = openModule(loginAs(B, B_PW), "请假审批");
        assertEquals(LeaveApproveActivity.class, approve.getClass());
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // one while the approval list shows, one after the copies' list is opened too
        for (int i = 1; i <= 2; i++) {
            if (i == 2) {
                tap(approve.findViewById(R.id.leave_approve_tab_cc));
                // A second passes so the copies tab can load before the second push.
                Host.advance(1000);
            }
            String text = "校园日历有更新 " + i;
            JSONObject notice = new JSONObject();
            notice.put("url", "/app/calendar/index");
            notice.put("content", text);
            // The notice goes to the approver's id, the user logged in on this device, with the
            // kind URL instead of a leave kind; StandInServer.start().store() is the same store
            // the store() helper returns.
            StandInServer.start().store().push(B_ID, "URL", notice);
            assertTrue("notice " + i + " came in", Host.runUntil(() -> {
                // The text may sit in either field; String.valueOf turns a missing one into the
                // text null instead of throwing.
                for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                    if (String.valueOf(n.tickerText).contains(text)
                            || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                        return true;
                    }
                }
                return false;
            }, 10000));
            // the workbench hears of it a moment after the notification
            Host.runUntil(() -> false, 1000);
        }
        // The point of the test: neither notice made the approval screen finish.
        assertFalse(approve.isFinishing());
    }

    /**
     * A pending leave made on another phone is revoked by its applicant: delete, confirm, the
     * detail closes, and the record is marked deleted and vanishes from the applicant's list and
     * from the approver's list as the server returns it.
     */
    @Test
    public void applicantRevokesAPendingApplication() throws Exception {
        // The application is set up over HTTP instead of through the form, so the test starts
        // straight at the applicant's list.
        String id = applyAsTeacher(A_ID, freeDay(A_ID), B_ID);
        Activity mine = openModule(loginAs(A, A_PW), "我的请假");
        assertTrue(Host.runUntil(() -> rowTexts(mine, id).contains(str(R.string.approve_pending)), 10000));
        Activity detail = openRow(mine, id);
        View delete = detail.findViewById(R.id.teacher_leave_detail_delete_btn);
        assertTrue("a pending application may be revoked", Host.runUntil(delete::isShown, 10000));
        // A pending leave offers delete but not release.
        assertFalse(detail.findViewById(R.id.teacher_leave_detail_release_btn).isShown());
        tap(delete);
        // The confirm dialog's button is found by its sure text, not by an id.
        tapDialogButton(str(R.string.sure));
        assertTrue(Host.runUntil(detail::isFinishing, 10000));
        assertTrue(leave(id).getBooleanValue("deleted"));
        Activity list = Host.back();
        // The non-null listOf keeps the wait from passing while the list is just not shown, since
        // rowTexts is empty then too.
        assertTrue("gone from my list", Host.runUntil(() -> rowTexts(list, id).isEmpty() && listOf(list) != null, 5000));
        // approvalListOf asks the server directly as the approver, not the screen.
        assertTrue("gone from the approver's pending ones", approvalListOf(B_ID).stream().noneMatch(l -> id.equals(l.getString("id"))));
    }

    /**
     * A race between two phones: the applicant has the detail open with delete shown when the
     * approver agrees elsewhere. The delete is refused with a dialog, the record stays, and the
     * detail then switches to release.
     */
    @Test
    public void revokingAfterTheApproverAgreedIsRefusedAndTheDetailOffersRelease() throws Exception {
        String id = applyAsTeacher(A_ID, freeDay(A_ID), B_ID);
        Activity mine = openModule(loginAs(A, A_PW), "我的请假");
        assertTrue(Host.runUntil(() -> !rowTexts(mine, id).isEmpty(), 10000));
        Activity detail = openRow(mine, id);
        View delete = detail.findViewById(R.id.teacher_leave_detail_delete_btn);
        assertTrue(Host.runUntil(delete::isShown, 10000));
        // meanwhile the approver agrees on his phone
        assertEquals(0, standIn("PUT", "/services/wrokflow/leave/teacher/change", B_ID, "id", id, "status", "2").getIntValue("code"));
        tap(delete);
        tapDialogButton(str(R.string.sure));
        assertTrue(Host.runUntil(() -> dialogShows(str(R.string.in_approval_forbid_delete)), 10000));
        assertFalse(leave(id).getBooleanValue("deleted"));
        // The refusal dialog is dismissed with the same sure text; the detail is then expected to
        // show release.
        tapDialogButton(str(R.string.sure));
        View release = detail.findViewById(R.id.teacher_leave_detail_release_btn);
        assertTrue("the reloaded detail offers the release", Host.runUntil(release::isShown, 10000));
        // delete was shown before; now only release remains.
        assertFalse(delete.isShown());
    }

    /**
     * The approver hands the leave on to a third teacher through the picker. The store still has
     * it pending, records the hand-on on the first approver's entry and adds the third teacher as
     * an approver, who then agrees.
     */
    @Test
    public void approverHandsItOnAndTheNewApproverAgrees() throws Exception {
        String id = applyAsTeacher(A_ID, freeDay(A_ID), B_ID);
        Activity approve = openModule(loginAs(B, B_PW), "请假审批");
        assertTrue(Host.runUntil(() -> !rowTexts(approve, id).isEmpty(), 10000));
        Activity detail = openRow(approve, id);
        View transfer = detail.findViewById(R.id.teacher_leave_detail_transfer_btn);
        assertTrue(Host.runUntil(transfer::isShown, 10000));
        tap(transfer);
        Activity picker = Host.followNext(5000);
        assertEquals(ChooseRecActivity.class, picker.getClass());
        View name = waitForText(picker, C_NAME, R.id.rec_name_tv);
        // In this picker a tap on a name hands the leave on at once, with no checkbox and no
        // confirm as in fillForm.
        tap(name);
        assertTrue("the picker closes once handed on", Host.runUntil(picker::isFinishing, 10000));
        JSONObject l = leave(id);
        // The status stays as it was right after applying; only the approvers change.
        assertEquals(1, l.getIntValue("status"));
        JSONObject mine = user(l, B_ID);
        assertEquals(4, mine.getIntValue("workflowUserStatus"));
        assertEquals(C_ID, mine.getString("transferUserId"));
        assertEquals(1, user(l, C_ID).getIntValue("type"));
        // Going back from the finished picker lands on the detail, which has already finished
        // itself.
        assertEquals(detail, Host.back());
        assertTrue("the detail closes after the hand-on", detail.isFinishing());

        // The next screen back from the finished detail is passed on, and logOut walks back from
        // it to the main shell.
        Activity approveC = openModule(logIn(logOut(Host.back()), C, C_PW), "请假审批");
        assertTrue(Host.runUntil(() -> rowTexts(approveC, id).contains(str(R.string.approve_pending)), 10000));
        Activity detailC = openRow(approveC, id);
        View agree = detailC.findViewById(R.id.teacher_leave_detail_agree_btn);
        assertTrue("the new approver may agree", Host.runUntil(agree::isShown, 10000));
        // The detail's flow shows a line naming the first approver together with the hand-on
        // label.
        assertTrue(Host.visibleTexts(detailC).stream().anyMatch(t -> t.contains(B_NAME) && t.contains(str(R.string.act_leave_flow_transfer))));
        tap(agree);
        // The store is polled here instead of waiting for a toast.
        assertTrue(Host.runUntil(() -> leave(id).getIntValue("status") == 3, 10000));
    }

    /**
     * The copied teacher is logged in on this device when the application is made elsewhere. They
     * get a notification that opens the detail, opening it adds them to readBy, and a copy sees no
     * action toolbar.
     */
    @Test
    public void copiedTeacherIsNotifiedAndReadingTheApplicationMarksItRead() throws Exception {
        // Logging in first makes this device the copied teacher's, so a push for that teacher
        // lands here.
        loginAs(C, C_PW);
        String id = applyAsTeacher(A_ID, freeDay(A_ID), B_ID, C_ID);
        // A one-slot array lets the lambda hand back the notification it found.
        final Notification[] posted = new Notification[1];
        assertTrue("a notification about the application", Host.runUntil(() -> (posted[0] = notificationAbout(id)) != null, 15000));
        // The saved intent of the PendingIntent is what a tap would start; it is launched directly
        // below.
        Intent opened = Shadows.shadowOf(posted[0].contentIntent).getSavedIntent();
        assertEquals(TeacherLeaveDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Not read yet: the notification alone must not mark it.
        assertFalse(readBy(leave(id)).contains(C_ID));

        Activity detail = Host.launch(TeacherLeaveDetailActivity.class, opened);
        assertTrue(Host.runUntil(() -> Host.visibleTexts(detail).contains(A_NAME + "的请假"), 10000));
        assertFalse("a copy only reads", detail.findViewById(R.id.teacher_leave_detail_toolbar_ll).isShown());
        assertTrue("read once opened", readBy(leave(id)).contains(C_ID));
    }

    /**
     * The apply form's own checks: no submit without a time, and a toast for a blank reason. A
     * time overlapping an earlier application is refused by the server, after which the form stays
     * open and no record is added.
     */
    @Test
    public void formRefusesAnApplicationWithoutTimeOrReasonOrOverlappingAnother() throws Exception {
        Calendar taken = freeDay(A_ID);
        // This leave takes 9:00 to 17:00 on the taken day.
        applyAsTeacher(A_ID, taken, B_ID);
        // The count before is kept to show later that the refused submit stored nothing.
        int before = store().filter("staffLeaves", "applyUserId", A_ID).size();
        AddTeacherLeaveActivity form = openForm(openModule(loginAs(A, A_PW), "我的请假"));
        View submit = form.findViewById(R.id.tv_right);

        fillForm(form, "病假", null, "感冒发烧", B_NAME);
        // The submit button stays disabled until both times are chosen.
        assertFalse("no time chosen: no submit", submit.isEnabled());

        // freeDay now looks past the leave just applied, so this is the day after the taken day.
        Calendar free = freeDay(A_ID);
        pickTime(form, R.id.add_teacher_leave_start_tv, free, 9);
        pickTime(form, R.id.add_teacher_leave_end_tv, free, 17);
        ((EditText) form.findViewById(R.id.add_teacher_leave_reason_et)).setText("  ");
        // A reason of only spaces still enables submit; the reason is checked on the tap.
        assertTrue(submit.isEnabled());
        tap(submit);
        // The blank-reason toast is read at once, with no wait.
        assertEquals(str(R.string.act_leave_input_reason), Host.latestToast());

        ((EditText) form.findViewById(R.id.add_teacher_leave_reason_et)).setText("感冒发烧");
        // 13:00 to 18:00 on the taken day overlaps the stored 9:00 to 17:00 from 13:00 to 17:00,
        // four hours, so the submit must be refused.
        pickTime(form, R.id.add_teacher_leave_start_tv, taken, 13);
        pickTime(form, R.id.add_teacher_leave_end_tv, taken, 18);
        tap(submit);
        assertTrue("a time taken by another application is refused",
                Host.runUntil(() -> str(R.string.submit_leave_fail_time_conflict).equals(Host.latestToast()), 10000));
        assertFalse(form.isFinishing());
        // The same count as before the submit.
        assertEquals(before, store().filter("staffLeaves", "applyUserId", A_ID).size());
    }

    // ------------------------------------------------------------------ the person's steps

    private static Activity loginAs(String account, String password) throws Exception {
        // Host.loginAs logs in by itself; logIn below drives a login screen already shown.
        Activity menu = Host.loginAs(account, password);
        assertNotNull("logged in", menu);
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
        return menu;
    }

    /**
     * Precondition: the activity is the login screen, as logOut returns it.
     */
    private static Activity logIn(Activity login, String account, String password) throws Exception {
        assertEquals(LoginActivity.class, login.getClass());
        Host.typeAndTapLogin(login, account, password);
        // Waits up to 30 seconds for the next screen, which must be the main shell.
        Activity menu = Host.followNext(30000);
        assertNotNull("logged in as " + account, menu);
        assertEquals(MenuActivity.class, menu.getClass());
        // The same six-second pause as loginAs.
        Host.advance(6000);
        return menu;
    }

    /** Back to the main shell, then 我 → 设置 → 退出登录 → 确定, until the login screen shows. */
    private static Activity logOut(Activity screen) throws Exception {
        // Walks back one screen at a time; the main shell has to be below the given screen in the
        // back stack.
        Activity a = screen;
        while (!(a instanceof MenuActivity)) {
            a = Host.back();
        }
        final Activity menu = a;
        tap(menu.findViewById(R.id.menu_tab_me));
        assertTrue(Host.runUntil(() -> menu.findViewById(R.id.setting_setting_rl) != null
                && menu.findViewById(R.id.setting_setting_rl).isShown(), 5000));
        tap(menu.findViewById(R.id.setting_setting_rl));
        Activity settings = Host.followNext(5000);
        tap(settings.findViewById(R.id.quit_app_btn));
        Activity alert = Host.followNext(5000);
        tap(alert.findViewById(R.id.dialog_confirm_action_right));
        // Screens may open on the way, so they are followed until the login screen shows or none
        // comes within 15 seconds, in which case the assert below fails.
        Activity next;
        do {
            next = Host.followNext(15000);
        } while (next != null && !(next instanceof LoginActivity));
        assertNotNull("the login screen comes back", next);
        return next;
    }

    /** Taps the module's cell on the workbench and returns the screen it opens. */
    private static Activity openModule(Activity menu, String title) throws Exception {
        // The operation tab shows the workbench, whose cells are matched by their exact title in
        // an operate_tv view.
        tap(menu.findViewById(R.id.menu_tab_operation));
        tap(waitForText(menu, title, R.id.operate_tv));
        Activity opened = Host.followNext(5000);
        assertNotNull(title + " opens", opened);
        return opened;
    }

    private static AddTeacherLeaveActivity openForm(Activity mine) throws Exception {
        // The right-hand title button of the applicant's list opens the form.
        tap(mine.findViewById(R.id.tv_right));
        AddTeacherLeaveActivity form = (AddTeacherLeaveActivity) Host.followNext(5000);
        // The form's scroll view showing is taken as the sign that the leave types came in.
        assertTrue("the leave types are loaded", Host.runUntil(() -> form.findViewById(R.id.add_teacher_leave_sv).isShown(), 10000));
        return form;
    }

    /** Type, a day from 9:00 to 17:00 (when given), the reason, and the approver from the picker. */
    private static void fillForm(AddTeacherLeaveActivity form, String type, Calendar day, String reason, String approver)
            throws Exception {
        // Tapping the type field opens an AlertDialog whose items are the leave types; the wanted
        // one is clicked by its index in that list.
        tap(form.findViewById(R.id.add_teacher_leave_type_tv));
        ShadowAlertDialog types = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> names = new ArrayList<>();
        for (CharSequence item : types.getItems()) {
            names.add(item.toString());
        }
        // On failure the message lists the types offered.
        assertTrue(type + " in " + names, names.contains(type));
        types.clickOnItem(names.indexOf(type));
        if (day != null) {
            pickTime(form, R.id.add_teacher_leave_start_tv, day, 9);
            pickTime(form, R.id.add_teacher_leave_end_tv, day, 17);
        }
        ((EditText) form.findViewById(R.id.add_teacher_leave_reason_et)).setText(reason);
        tap(form.findViewById(R.id.add_teacher_leave_approver_tv));
        Activity picker = Host.followNext(5000);
        assertEquals(ChooseRecActivity.class, picker.getClass());
        // The checkbox sits in the same row as the name text and is reached through the name
        // view's parent.
        CheckBox box = (CheckBox) ((View) waitForText(picker, approver, R.id.rec_name_tv).getParent()).findViewById(R.id.rec_person_cb);
        if (!box.isChecked()) {
            // (the form offers the approvers of the teacher's last application)
            box.performClick();
        }
        assertTrue(box.isChecked());
        // The picker's confirm is the tv_right view showing the sure text.
        tap(findText(picker.getWindow().getDecorView(), str(R.string.sure), R.id.tv_right));
        assertTrue(picker.isFinishing());
        assertEquals(form, Host.back());
        // The form then shows the chosen approver's name.
        assertEquals(approver, ((TextView) form.findViewById(R.id.add_teacher_leave_approver_tv)).getText().toString());
    }

    /** The date dialog, then the time dialog, as a person sets them. */
    private static void pickTime(Activity form, int field, Calendar day, int hour) {
        // The field opens a DatePickerDialog; after its confirm a TimePickerDialog comes, so the
        // latest dialog is read again after a short advance.
        tap(form.findViewById(field));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only year, month and day come from day; its time of day is ignored, and the hour comes
        // from the argument, with minute 0.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.advance(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.advance(100);
    }

    private static Activity openRow(Activity list, String leaveId) throws Exception {
        // Scans the adapter for the item whose id matches.
        ListView lv = listOf(list);
        TeacherLeaveAdapter adapter = adapterOf(lv);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (leaveId.equals(adapter.getItem(i).getId())) {
                Host.advance(1000);
                // Header rows come first in the ListView, so the click position is the adapter
                // index plus their count: with one header, item 0 is clicked at position 1.
                int position = i + lv.getHeaderViewsCount();
                lv.performItemClick(adapter.getView(i, null, lv), position, position);
                Activity detail = Host.followNext(5000);
                assertEquals(TeacherLeaveDetailActivity.class, detail.getClass());
                return detail;
            }
        }
        // Reached only when no item has that id.
        throw new AssertionError("no row " + leaveId);
    }

    /** Taps the button of the app's dialog (SFAlertDialog) that shows this text. */
    private static void tapDialogButton(String text) {
        // Takes the most recently shown dialog; with id 0, findText matches any view with exactly
        // that text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        tap(findText(dialog.getWindow().getDecorView(), text, 0));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false instead of failing, so it can be used inside a wait.
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text, 0) != null;
    }

    /** A tap: on the view or the nearest parent that takes clicks; a second apart, as a person taps. */
    private static void tap(View v) {
        // A second before each tap keeps taps apart for the app's too-fast check; the short
        // advance afterwards lets the click's posted work run.
        Host.advance(1000);
        View target = v;
        // Climbs to parents, since the view found by its text is often a child of the clickable
        // row; it stops at null when a parent is not a View.
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull("something to tap at " + v, target);
        target.performClick();
        Host.advance(100);
    }

    // ------------------------------------------------------------------ looking

    private static View waitForText(Activity a, String text, int id) {
        // The array carries the found view out of the lambda; the wait lasts up to 15 seconds.
        final View[] found = new View[1];
        assertTrue("shows " + text, Host.runUntil(() -> (found[0] = findText(a.getWindow().getDecorView(), text, id)) != null, 15000));
        return found[0];
    }

    /** The texts of the list row of that leave, empty when the list does not show it. */
    private static List<String> rowTexts(Activity list, String leaveId) {
        // Rows are rebuilt with getView instead of read off the screen, so a row scrolled out of
        // sight is still read; if several items shared the id, all their texts would be added.
        List<String> texts = new ArrayList<>();
        ListView lv = listOf(list);
        // A missing or hidden list gives an empty result, which the tests read as not shown.
        if (lv == null || !lv.isShown()) {
            return texts;
        }
        TeacherLeaveAdapter adapter = adapterOf(lv);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (leaveId.equals(adapter.getItem(i).getId())) {
                collect(adapter.getView(i, null, lv), texts);
            }
        }
        return texts;
    }

    private static ListView listOf(Activity a) {
        List<ListView> found = new ArrayList<>();
        collectLists(a.getWindow().getDecorView(), found);
        // The search is depth-first over visible subtrees only, so the first visible leave list
        // wins.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list's leave adapter, under the wrapper that its header and footer rows add. */
    private static TeacherLeaveAdapter adapterOf(ListView lv) {
        // Header or footer rows make the ListView wrap the adapter, so the inner one is unwrapped;
        // null when the list holds some other adapter.
        ListAdapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a instanceof TeacherLeaveAdapter ? (TeacherLeaveAdapter) a : null;
    }

    private static void collectLists(View v, List<ListView> out) {
        // A view that is not VISIBLE cuts off its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ListView && adapterOf((ListView) v) != null) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectLists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are trimmed and blank ones left out, so rows are compared on the words shown.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** A shown TextView with that text (and that id, when not 0). */
    private static View findText(View v, String text, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Unlike collect, the match is on the untrimmed text, so leading or trailing spaces make
        // it miss.
        if (v instanceof TextView && (id == 0 || v.getId() == id) && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text, id);
                if (f != null) {
                    return f;
                }
            }
        }
        // First match in depth-first order, or null.
        return null;
    }

    private static String str(int id) {
        // Resolves app strings, so assertions follow the app's own resources instead of copying
        // text.
        return Host.app().getString(id);
    }

    /** A notification the app posted whose tap opens that leave. */
    private static Notification notificationAbout(String leaveId) {
        // Looks through every posted notification; one with no content intent is skipped.
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            Intent target = n.contentIntent == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
            // The leave id is read from the extra that the detail screen is opened with.
            if (target != null && leaveId.equals(target.getStringExtra(Constants.Extra.LEAVE_DETAIL_ID))) {
                return n;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the other side: the stand-in

    /** Who has read a leave (the stand-in keeps it as readBy). */
    private static List<String> readBy(JSONObject leave) {
        List<String> out = new ArrayList<>();
        // A leave never read has no readBy array, which gives an empty list here.
        JSONArray r = leave.getJSONArray("readBy");
        if (r != null) {
            for (Object o : r) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    private static Store store() {
        // Every call goes through StandInServer.start() to reach the store.
        return StandInServer.start().store();
    }

    private static JSONObject leave(String id) {
        // Reads the record straight from the store, so each call sees its current state.
        return store().find("staffLeaves", "id", id);
    }

    private static JSONObject user(JSONObject leave, String userId) {
        for (Object o : leave.getJSONArray("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        // An absent user fails the test with the whole record in the message.
        throw new AssertionError(userId + " not in " + leave);
    }

    /** The newest staff leave the teacher applied for. */
    private static JSONObject newestLeaveOf(String userId) {
        JSONObject newest = null;
        for (JSONObject l : store().filter("staffLeaves", "applyUserId", userId)) {
            // With >=, among leaves with the same addTime the one filtered last wins.
            if (newest == null || l.getLongValue("addTime") >= newest.getLongValue("addTime")) {
                newest = l;
            }
        }
        assertNotNull("an application of " + userId, newest);
        return newest;
    }

    /** A day after every leave the teacher has, so a new application never overlaps one. */
    private static Calendar freeDay(String userId) {
        // Starting from now keeps the day in the future even for a teacher with no leaves.
        long last = System.currentTimeMillis();
        for (JSONObject l : store().filter("staffLeaves", "applyUserId", userId)) {
            last = Math.max(last, l.getLongValue("endDate"));
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(last);
        // A day after the latest end: a leave ending at 17:00 gives 17:00 on the next day, and
        // callers set the hour themselves.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** The teacher applies on another phone: a day from 9:00 to 17:00, one approver. Returns the id. */
    private static String applyAsTeacher(String userId, Calendar day, String approverId) throws Exception {
        return applyAsTeacher(userId, day, approverId, null);
    }

    /** As above, with a teacher to copy (CC) when ccId is not null. */
    private static String applyAsTeacher(String userId, Calendar day, String approverId, String ccId) throws Exception {
        // Cloned so the caller's day is left as it was.
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 9);
        from.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) from.clone();
        end.set(Calendar.HOUR_OF_DAY, 17);
        // An ordered JSONObject keeps its keys in insertion order in the JSON sent.
        JSONObject form = new JSONObject(true);
        form.put("id", "");
        form.put("selectLeaveTypeId", "lt1");
        form.put("fromDate", from.getTimeInMillis());
        form.put("endDate", end.getTimeInMillis());
        // 480 minutes is the 9:00 to 17:00 span set above.
        form.put("leaveTime", 480.0);
        form.put("reason", "家中有事。");
        form.put("ffsIds", new JSONArray());
        JSONArray users = new JSONArray();
        JSONObject u = new JSONObject(true);
        u.put("userId", approverId);
        // Type 1 marks the approver, as the tests check on the stored users.
        u.put("type", 1);
        users.add(u);
        if (ccId != null) {
            JSONObject cc = new JSONObject(true);
            cc.put("userId", ccId);
            // Type 2 marks a copy.
            cc.put("type", 2);
            users.add(cc);
        }
        form.put("selectUsers", users);
        // The whole form goes as one json query parameter of a POST.
        JSONObject reply = standIn("POST", "/services/wrokflow/leave/teacher/edit", userId, "json", form.toJSONString());
        assertEquals(reply.toJSONString(), 0, reply.getIntValue("code"));
        // value holds the new id as a JSON string, so it is parsed to a plain String.
        return JSON.parseObject(reply.getString("value"), String.class);
    }

    /** The approver's own list (another phone's view of the workflow). */
    private static List<JSONObject> approvalListOf(String userId) throws Exception {
        // Asks for the approval list as that user would, from time 0.
        JSONObject reply = standIn("GET", "/services/wrokflow/leave/teacher/approval/list", userId, "fromTime", "0", "latest", "1");
        List<JSONObject> out = new ArrayList<>();
        // The items sit under value.messages.
        for (Object o : reply.getJSONObject("value").getJSONArray("messages")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** A call to the stand-in as the teacher (with the eduToken it issues to that teacher). */
    private static JSONObject standIn(String method, String path, String userId, String... params) throws Exception {
        // The token comes from the store for that user id, so no login is needed.
        StringBuilder url = new StringBuilder(StandInServer.BASE).append(path).append("?token=")
                .append(URLEncoder.encode(store().issueEduToken(userId), "UTF-8"));
        // Params come as name, value pairs: id, x, status, 2 becomes &id=x&status=2, and an odd
        // last one is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        // getInputStream sends the request and throws on an HTTP error status, which fails the
        // test.
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads to the end in 4 KB chunks; read returns -1 at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 and parsed as one JSON object.
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // The connection is released whether or not reading and parsing succeed.
            c.disconnect();
        }
    }
}
