/*
 * Tests MenuActivity's four tabs and how the launcher reaches it. TAB_IDS and TAB_FRAGMENTS are
 * read by the same index as the MenuBiz.CLICK_* positions, so assertOnlyTabShown can check for one
 * index that exactly that tab view is selected, only its fragment is visible, and
 * MenuBiz.NOW_FRAGMENT names it. The two start tests seed the preferences a past login leaves,
 * through loggedInBefore, and launch. The overdue test also flags the teacher in the server store
 * and counts LOGIN_OVERDUE events on EventBus.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.MenuBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.fragment.DynamicFragment;
import com.prirator.android.mt.teacher.fragment.IMFragment;
import com.prirator.android.mt.teacher.fragment.MeFragment;
import com.prirator.android.mt.teacher.fragment.WorkbenchFragment;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/** The main shell: its four tabs, and how the app reaches it at start when a teacher is logged in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTabsTest {

    /**
     * Index i of both arrays describes the same tab, in the order of the positions 0 to 3 that
     * showFragment takes.
     */
    private static final int[] TAB_IDS = {R.id.menu_tab_operation, R.id.menu_tab_message, R.id.menu_tab_dynamic, R.id.menu_tab_me};
    private static final Class<?>[] TAB_FRAGMENTS = {WorkbenchFragment.class, IMFragment.class, DynamicFragment.class, MeFragment.class};

    @Test
    public void afterLoginEachOfTheFourTabsCanBeShown() throws Exception {
        Activity next = Host.loginAs("wanglin", "teach001");
        assertEquals(MenuActivity.class, next.getClass());
        MenuActivity menu = (MenuActivity) next;
        // the login asks the shell for position 1, the messages tab
        assertOnlyTabShown(menu, MenuBiz.CLICK_MESSAGE);

        for (int tab = 0; tab < 4; tab++) {
            menu.showFragment(tab);
            // A condition that never holds just runs the app for 300 ms, so the fragment switch
            // settles before the check.
            Host.runUntil(() -> false, 300);
            assertOnlyTabShown(menu, tab);
        }
        // the same by the person's taps on the tab bar, in another order
        for (int tab : new int[] {MenuBiz.CLICK_DYNAMIC, MenuBiz.CLICK_OPERATION, MenuBiz.CLICK_ME, MenuBiz.CLICK_MESSAGE}) {
            // Taps the tab view, so the switch goes through the activity's own click handling
            // instead of showFragment.
            menu.findViewById(TAB_IDS[tab]).performClick();
            Host.runUntil(() -> false, 300);
            assertOnlyTabShown(menu, tab);
        }
        // each fragment is made once and kept
        assertEquals(4, menu.getSupportFragmentManager().getFragments().size());

        menu.showFragment(MenuBiz.CLICK_OPERATION);
        assertTrue("the workbench shows the school's modules",
                Host.runUntil(() -> Host.visibleTexts(menu).contains("作业管理"), 20000));
        menu.showFragment(MenuBiz.CLICK_ME);
        assertTrue("the me tab shows the teacher", Host.runUntil(() -> Host.visibleTexts(menu).contains("王琳"), 20000));
    }

    @Test
    public void startWhileLoggedInLogsInAgainAndFillsTheWorkbench() throws Exception {
        StandInServer.start();
        loggedInBefore("liqiang", "teach002");
        Host.launchLauncher();
        Activity next = Host.followNext(20000);
        assertNotNull(next);
        assertEquals(MenuActivity.class, next.getClass());
        // no position asked: the workbench tab; its modules come once MenuBiz's login has a token
        assertOnlyTabShown((MenuActivity) next, MenuBiz.CLICK_OPERATION);
        // "快件签收" is one of t2's workbench modules, and it only shows once the renewed login has
        // produced a token.
        assertTrue(Host.runUntil(() -> Host.visibleTexts(next).contains("快件签收"), 30000));
        // The token must belong to t2, the account loggedInBefore saved, which proves the start
        // logged in again with the saved credentials.
        assertEquals("t2", StandInServer.start().store().userIdOfToken(MTApplication.getModel().getEduToken()));
    }

    @Test
    public void accountStoppedAtStartShowsTheOverdueDialogThenTheLogin() throws Exception {
        StandInServer.start();
        // The teacher object is changed in place in the shared store, so the finally block must
        // remove the flag or later tests would find t4 overdue.
        JSONObject teacher = StandInServer.start().store().teacher("t4");
        OverdueCounter counter = new OverdueCounter();
        teacher.put("overdue", true);
        try {
            loggedInBefore("chenhua", "teach004");
            // The counter is registered before the launch, so every overdue answer from the
            // start's logins is counted.
            EventBus.getDefault().register(counter);
            Host.launchLauncher();
            MenuActivity menu = (MenuActivity) Host.followNext(20000);
            assertNotNull(menu);
            assertTrue("the overdue dialog shows", Host.runUntil(menu::isShowingOverdue, 30000));
            // while it shows, the app does not keep logging in (the server would refuse each time)
            int refusals = counter.overdue;
            Host.runUntil(() -> false, 3000);
            assertEquals(refusals, counter.overdue);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(menu.getString(R.string.act_login_overdue_tip)));
            // tapText is true only if a visible TextView with the OK text took the click.
            assertTrue(tapText(dialog.getWindow().getDecorView(), menu.getString(R.string.dialog_text_sure)));
            Activity login = Host.followNext(5000);
            assertNotNull("the OK leads to the login", login);
            assertEquals(LoginActivity.class, login.getClass());
            assertFalse(PreferencesUtils.getBoolean("login_infos", "loginState"));
            // Tapping OK clears the saved login state and finishes the menu behind the new login
            // screen.
            assertTrue(menu.isFinishing());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the counter on the
            // default bus for later tests.
            EventBus.getDefault().unregister(counter);
            teacher.remove("overdue");
        }
    }

    /** Counts the SDK's "account stopped" answers. */
    public static class OverdueCounter {
        /**
         * volatile, so a count written on the thread that delivers the event is seen by the test
         * thread.
         */
        volatile int overdue;

        /**
         * EventBus calls this by its onEvent name for every Event posted; values other than
         * LOGIN_OVERDUE are ignored.
         */
        public void onEvent(Event event) {
            if (event == Event.LOGIN_OVERDUE) {
                overdue++;
            }
        }
    }

    /**
     * What the login screen saves on a successful login, as left from an earlier run of the app;
     * the app starts in a new process, so nothing of the earlier tests' logins is in memory.
     */
    private static void loggedInBefore(String account, String password) {
        // Clearing the app model and cached data makes the launch start from nothing in memory, so
        // only the preferences written below tell it a teacher is logged in.
        MTApplication.setModel(null);
        CacheUtil.releaseAllDataWhenExit();
        PreferencesUtils.putBoolean("guide", true, "guide_info");
        PreferencesUtils.putString("guideVersion", System.getProperty("app.update.guide.version"), "guide_info");
        PreferencesUtils.putString("account", account, "login_infos");
        PreferencesUtils.putString("password", password, "login_infos");
        PreferencesUtils.putBoolean("loginState", true, "login_infos");
    }

    private static void assertOnlyTabShown(MenuActivity menu, int tab) {
        // Resource entry names are compared instead of raw ids, so a failure names the tabs
        // involved.
        assertEquals(menu.getResources().getResourceEntryName(TAB_IDS[tab]), selectedTabName(menu));
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            boolean shouldShow = TAB_FRAGMENTS[tab].isInstance(f);
            // Every fragment in the manager is checked, so a stale fragment still visible beside
            // the right one also fails.
            assertEquals(f.getClass().getSimpleName() + " shown", shouldShow, f.isVisible());
        }
        assertEquals(TAB_FRAGMENTS[tab].getSimpleName(), MenuBiz.NOW_FRAGMENT);
    }

    private static String selectedTabName(MenuActivity menu) {
        String selected = null;
        for (int id : TAB_IDS) {
            if (menu.findViewById(id).isSelected()) {
                // A second selected tab fails here; when no tab is selected the result is null,
                // and the caller's equality check fails.
                assertEquals("one tab selected", null, selected);
                selected = menu.getResources().getResourceEntryName(id);
            }
        }
        return selected;
    }

    /** The texts a person sees in a window other than the activity's (a dialog). */
    private static List<String> texts(View v) {
        // Collects texts depth-first with duplicates kept; an invisible view contributes nothing
        // from its subtree.
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Clicks the first visible TextView, depth-first, whose text matches exactly, and returns what
     * performClick returned. The search stops at that first match.
     */
    private static boolean tapText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
