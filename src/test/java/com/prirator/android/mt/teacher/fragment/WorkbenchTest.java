package com.prirator.android.mt.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AnnouncementManagerActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.assignment.NewAssignmentActivity;
import com.prirator.android.mt.teacher.activity.electronbrand.EBManageActivity;
import com.prirator.android.mt.teacher.activity.notice.NewNoticeActivity;
import com.prirator.android.mt.teacher.activity.teacherleave.LeaveApproveActivity;
import com.prirator.android.mt.teacher.activity.teacherleave.TeacherLeaveManagerActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;
import stubserver.Store;

/** The workbench tab: the school's modules from the server, their unread counts, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {

    @Test
    public void seedSchoolModulesShowInTheirGroupsAndAModuleOpensItsScreen() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        // Opening a module first waits until the grid is built, so groups can be read right after.
        Activity opened = Host.openWorkbenchModule(menu, "发通知", 20000);

        // Map.equals ignores key order, so the groups may come in any order, but the module titles
        // within each group are compared in order.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("教学管理", Arrays.asList("作业管理", "发通知", "德育评价"));
        expected.put("日常办公", Arrays.asList("校内公告", "内部消息", "我的考勤", "我的请假", "请假审批", "会议确认", "快件签收"));
        expected.put("家校互动", Arrays.asList("学生请假", "访客邀请", "班牌留言", "班牌管理", "扫一扫"));
        expected.put("校园应用", Arrays.asList("校园日历"));
        assertEquals(expected, groups(menu));

        assertNotNull("the module opened a screen", opened);
        assertEquals(NewNoticeActivity.class, opened.getClass());
    }

    @Test
    public void modulesThatShareTypeZeroEachOpenTheirOwnScreen() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        menu.findViewById(R.id.menu_tab_operation).performClick();
        // Waits until the server's modules are drawn before any tap.
        assertTrue(Host.runUntil(() -> module(menu, "作业管理") != null, 20000));

        // Each module must name its own activity, even where several modules share type zero.
        assertEquals(NewAssignmentActivity.class.getName(), tap(menu, "作业管理").getComponent().getClassName());
        assertEquals(NewNoticeActivity.class.getName(), tap(menu, "发通知").getComponent().getClassName());
        assertEquals(TeacherLeaveManagerActivity.class.getName(), tap(menu, "我的请假").getComponent().getClassName());
        assertEquals(EBManageActivity.class.getName(), tap(menu, "班牌管理").getComponent().getClassName());
        Intent approval = tap(menu, "请假审批");
        assertEquals(LeaveApproveActivity.class.getName(), approval.getComponent().getClassName());
        // The approval screen learns its role from this extra.
        assertEquals("approval", approval.getStringExtra("key_user_param"));
        assertEquals(AnnouncementManagerActivity.class.getName(), tap(menu, "校内公告").getComponent().getClassName());
    }

    @Test
    public void unreadCountsComeFromTheServerAndAreBroughtUpToDateOnReturn() throws Exception {
        Store store = StandInServer.start().store();
        // nanoTime makes the tracking number new on each run, because the store is kept across
        // tests.
        store.deliverParcel("t4", "顺丰速运", "SF-T4-" + System.nanoTime());
        Activity menu = Host.loginAs("chenhua", "teach004");
        menu.findViewById(R.id.menu_tab_operation).performClick();
        // The badge must equal this user's parcels that have status 0.
        int parcels = unsignedParcels(store, "t4");
        // badge returns null while the count is hidden, and null never equals the number.
        assertTrue(Host.runUntil(() -> String.valueOf(parcels).equals(badge(menu, "快件签收")), 20000));
        // the tab's number is the sum of the modules' numbers
        assertEquals(String.valueOf(sumOfBadges(menu)), ((TextView) menu.findViewById(R.id.menu_tab_operation_count)).getText().toString());

        // a parcel comes in while the teacher looks at another screen
        Host.openWorkbenchModule(menu, "校园日历", 20000);
        store.deliverParcel("t4", "中通快递", "ZT-T4-" + System.nanoTime());
        // Coming back must refresh the count from the server: it must grow by exactly the one
        // parcel delivered meanwhile.
        assertEquals(menu, Host.back());
        assertTrue("the count follows the server on return",
                Host.runUntil(() -> String.valueOf(parcels + 1).equals(badge(menu, "快件签收")), 20000));
        assertEquals(String.valueOf(sumOfBadges(menu)), ((TextView) menu.findViewById(R.id.menu_tab_operation_count)).getText().toString());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsRenewedAndTheModulesStillShow() throws Exception {
        // a new start of the app: no workbench of an earlier test's login in memory
        CacheUtil.releaseAllDataWhenExit();
        Activity menu = Host.loginAs("liqiang", "teach002");
        // Lets the app run for two seconds after the login before the token is revoked.
        Host.runUntil(() -> false, 2000);
        Store store = StandInServer.start().store();
        String old = MTApplication.getModel().getEduToken();
        // The server now rejects the token the store holds for t2, so loading the modules needs a
        // new one.
        store.revokeEduToken("t2");
        menu.findViewById(R.id.menu_tab_operation).performClick();
        assertTrue("the modules come with the new token", Host.runUntil(() -> module(menu, "校园日历") != null, 30000));
        // After the reload, the app's token must differ from the revoked one.
        assertTrue(!old.equals(MTApplication.getModel().getEduToken()));
    }

    /**
     * A parcel counts when its status is 0.
     */
    private static int unsignedParcels(Store store, String userId) {
        int n = 0;
        for (JSONObject p : store.filter("parcels", "toUserId", userId)) {
            n += p.getIntValue("status") == 0 ? 1 : 0;
        }
        return n;
    }

    /** Taps the module and returns the screen the app asked for (not started here). */
    private static Intent tap(Activity menu, String title) {
        View cell = module(menu, title);
        // The title view itself has no listener; the cell that takes the tap is its nearest
        // ancestor with one.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // Robolectric's getNextStartedActivity also takes the Intent off its queue, so each tap
        // reads only its own.
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(title + " opened nothing", next);
        return next;
    }

    /** Group title to module titles, as the workbench shows them. */
    private static Map<String, List<String>> groups(Activity menu) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        ViewGroup container = (ViewGroup) menu.findViewById(R.id.container_workbench_ll);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children that have no group title view are skipped.
            TextView name = (TextView) container.getChildAt(i).findViewById(R.id.workbench_name_tv);
            if (name == null) {
                continue;
            }
            List<String> titles = new ArrayList<>();
            collect(container.getChildAt(i), R.id.operate_tv, titles);
            out.put(name.getText().toString(), titles);
        }
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // A hidden view is not collected, but its children are still searched.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static int sumOfBadges(Activity menu) {
        List<String> numbers = new ArrayList<>();
        // Every visible badge text must be a number, or parseInt throws.
        collect(menu.findViewById(R.id.container_workbench_ll), R.id.no_read_count_tv, numbers);
        int sum = 0;
        for (String n : numbers) {
            sum += Integer.parseInt(n);
        }
        return sum;
    }

    /** The number on a module, or null when it shows none. */
    private static String badge(Activity menu, String title) {
        View cell = module(menu, title);
        if (cell == null) {
            return null;
        }
        // Climbs to the clickable cell, as tap does, because the badge lies in that cell and not
        // under the title view.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        TextView count = (TextView) cell.findViewById(R.id.no_read_count_tv);
        // A hidden badge reads as null rather than as its stale text.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    private static View module(Activity menu, String title) {
        return find(menu.findViewById(R.id.container_workbench_ll), title);
    }

    /**
     * Searches depth first: the first matching title view wins, and null comes back when none
     * matches.
     */
    private static View find(View v, String title) {
        if (v == null) {
            return null;
        }
        if (v.getId() == R.id.operate_tv && title.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), title);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
