/*
 * Drives the login screen end to end against StandInServer. Each test starts from a fresh launch
 * that lands on LoginActivity, types an account and password through Host, and checks where the
 * app goes next.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Logging in goes through the IM SDK core in MTCoreService to the stand-in's IM half. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The LoginActivity that openLoginScreen reached from the launcher; each test types into this
     * instance.
     */
    private Activity login;

    @Before
    public void openLoginScreen() throws Exception {
        StandInServer.start();
        // Marking the guide as seen, for the version read from the app.update.guide.version system
        // property, lets followNext land on LoginActivity.
        PreferencesUtils.putBoolean("guide", true, "guide_info");
        PreferencesUtils.putString("guideVersion", System.getProperty("app.update.guide.version"), "guide_info");
        Host.launchLauncher();
        login = Host.followNext(20000);
        assertEquals(LoginActivity.class, login.getClass());
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
    }

    @Test
    public void seedTeacherLogsInAndGetsThePlatformToken() throws Exception {
        Host.typeAndTapLogin(login, "wanglin", "teach001");
        Activity next = Host.followNext(30000);
        assertNotNull("the login led on", next);
        assertEquals(MenuActivity.class, next.getClass());
        String token = MTApplication.getModel().getEduToken();
        assertNotNull(token);
        // The token the app holds must resolve to user t1 in the server's own store, so a token
        // the server never issued would fail here.
        assertEquals("t1", StandInServer.start().store().userIdOfToken(token));
        assertTrue(PreferencesUtils.getBoolean("login_infos", "loginState"));
    }

    @Test
    public void wrongPasswordShowsTheFailure() throws Exception {
        Host.typeAndTapLogin(login, "liqiang", "not-the-password");
        String expected = login.getString(R.string.no_or_password_error);
        // The refusal comes back asynchronously from the server, so the test polls for the toast
        // for up to 30 seconds.
        assertTrue(Host.runUntil(() -> expected.equals(Host.latestToast()), 30000));
        Activity next = Host.followNext(2000);
        // Either no activity opens within two seconds, or only another login screen does.
        assertTrue("still logged out", next == null || next instanceof LoginActivity);
        assertFalse(PreferencesUtils.getBoolean("login_infos", "loginState"));
    }

    @Test
    public void emptyAccountIsRefusedByTheScreen() throws Exception {
        Host.typeAndTapLogin(login, "", "teach001");
        // The toast is already there right after the tap, with no waiting, and no activity
        // follows, so the empty account is refused on the screen itself.
        assertEquals(login.getString(R.string.input_no), Host.latestToast());
        assertNull(Host.followNext(2000));
    }
}
