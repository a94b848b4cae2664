package com.prirator.android.mt.teacher.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * A call whose token the platform no longer knows answers 10005, and OkHttpManager sends the app
 * back to login (LoginBiz.backLogin): a new login with the saved account, or the login screen when
 * that login is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BackLoginTest {

    @Test
    public void forgottenTokenIsReplacedByALoginInTheBackground() throws Exception {
        Store store = StandInServer.start().store();
        Activity menu = Host.loginAs("liqiang", "teach002");
        // A wait whose condition never holds just runs the app for 2.5 s, so the work that follows
        // the login settles before the token is revoked.
        Host.runUntil(() -> false, 2500);
        String old = MTApplication.getModel().getEduToken();
        store.revokeEduToken("t2");

        // the next call (the dynamics feed) is refused
        menu.findViewById(R.id.menu_tab_dynamic).performClick();
        // Only a fresh login makes the model's token known to the store again, since the old token
        // was revoked.
        assertTrue("logged in again", Host.runUntil(() -> store.userIdOfToken(MTApplication.getModel().getEduToken()) != null, 20000));
        assertNotEquals(old, MTApplication.getModel().getEduToken());
        assertEquals("t2", store.userIdOfToken(MTApplication.getModel().getEduToken()));
        // without the login screen
        assertNull(Host.followNext(1000));
        assertEquals(menu, Host.current());
        assertTrue(PreferencesUtils.getBoolean("login_infos", "loginState"));
    }

    @Test
    public void forgottenTokenAndAPasswordChangedElsewhereLeadToTheLoginScreen() throws Exception {
        Store store = StandInServer.start().store();
        Activity menu = Host.loginAs("chenhua", "teach004");
        Host.runUntil(() -> false, 2500);
        JSONObject teacher = store.teacher("t4");
        // The store outlives this test, so the finally block must put the seeded password back;
        // later logins as this teacher would otherwise be refused.
        try {
            // the teacher changed the password on another device, which ended the old token
            teacher.put("password", "teach004-new");
            store.revokeEduToken("t4");

            menu.findViewById(R.id.menu_tab_dynamic).performClick();
            // The refused login has to end on the login screen, with the menu finishing behind it.
            Activity next = Host.followNext(20000);
            assertNotNull("led to the login screen", next);
            assertEquals(LoginActivity.class, next.getClass());
            assertTrue(menu.isFinishing());
            assertFalse(PreferencesUtils.getBoolean("login_infos", "loginState"));
            assertEquals("", MTApplication.getModel().getEduToken());
        } finally {
            teacher.put("password", "teach004");
        }
    }
}
