/*
 * Runs the login screen's forgot-password flow under Robolectric against the StandInServer store.
 * Each test starts the launcher, reaches LoginActivity, asks for an SMS code for a mobile number,
 * then reads the code the server kept in its "sms" collection. The right code leads to
 * SetPasswordActivity and a password that then logs in. A wrong code and an unknown mobile are
 * judged by the latest toast and by the store. The helpers depend on openLoginScreen having set
 * both login and store first.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * "Forgot password" on the login screen: the mobile gets an SMS code (read here from the stand-in,
 * as no phone is here), the right code lets a new password be set.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Fetched again in each openLoginScreen; smsCode and the assertions read the server's
     * collections through it.
     */
    private Store store;
    private Activity login;

    @Before
    public void openLoginScreen() throws Exception {
        store = StandInServer.start().store();
        PreferencesUtils.putBoolean("guide", true, "guide_info");
        // The guide flag and version are written under guide_info before the launcher starts; the
        // version is read from the app.update.guide.version system property.
        PreferencesUtils.putString("guideVersion", System.getProperty("app.update.guide.version"), "guide_info");
        Host.launchLauncher();
        // Waits up to 20 s for the launcher's next screen, which has to be LoginActivity.
        login = Host.followNext(20000);
        assertEquals(LoginActivity.class, login.getClass());
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
    }

    @Test
    public void rightSmsCodeSetsThePasswordForTheNextLogin() throws Exception {
        // The test relies on this mobile and the account chenhua, used for the later login, being
        // the same seeded teacher.
        Activity proving = askForCode("13800000004");
        ((EditText) proving.findViewById(R.id.et_sms)).setText(smsCode("13800000004"));
        // With the right code, next step opens SetPasswordActivity within 10 s.
        proving.findViewById(R.id.tv_next_step).performClick();
        Activity set = Host.followNext(10000);
        assertEquals(SetPasswordActivity.class, set.getClass());
        ((EditText) set.findViewById(R.id.et_set_password)).setText("newpass44");
        ((EditText) set.findViewById(R.id.et_sure_password)).setText("newpass44");
        set.findViewById(R.id.tv_accomplish).performClick();
        // Both fields hold the same text; the set screen finishing is the sign that the new
        // password was accepted.
        assertTrue(Host.runUntil(set::isFinishing, 10000));
        // both screens close and the login screen is back
        Host.returnTo(proving);
        assertTrue(proving.isFinishing());
        Host.returnTo(login);

        // The new password has to carry the login through to MenuActivity.
        Host.typeAndTapLogin(login, "chenhua", "newpass44");
        Activity next = Host.followNext(30000);
        assertNotNull("the new password logs in", next);
        assertEquals(MenuActivity.class, next.getClass());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity proving = askForCode("13800000003");
        String right = smsCode("13800000003");
        // The wrong code can never equal the sent one: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        String wrong = right.equals("000000") ? "111111" : "000000";
        ((EditText) proving.findViewById(R.id.et_sms)).setText(wrong);
        proving.findViewById(R.id.tv_next_step).performClick();
        String refused = proving.getString(R.string.mobile_sms_code_no_matching);
        assertTrue(Host.runUntil(() -> refused.equals(Host.latestToast()), 10000));
        // The test relies on followNext giving null when no screen opens within one second.
        assertNull("no new password can be set", Host.followNext(1000));
        // Teacher t3's stored password is unchanged, so the refused code set nothing.
        assertEquals("teach003", store.teacher("t3").getString("password"));
    }

    @Test
    public void unknownMobileGetsNoCode() throws Exception {
        // askFor rather than askForCode, because no code is expected and waiting for one would
        // fail.
        Activity proving = askFor("13811112222");
        String unknown = proving.getString(R.string.mobile_nonentity);
        assertTrue(Host.runUntil(() -> unknown.equals(Host.latestToast()), 10000));
        // No sms record for the mobile means no code was sent.
        assertNull(store.find("sms", "mobile", "13811112222"));
    }

    /** Forgot password, the mobile typed in, "get code" tapped: the stand-in has sent a code. */
    private Activity askForCode(String mobile) throws Exception {
        Activity proving = askFor(mobile);
        // Polls the store for up to 10 s until a code exists for this mobile.
        assertTrue("an SMS code was sent", Host.runUntil(() -> smsCode(mobile) != null, 10000));
        return proving;
    }

    private Activity askFor(String mobile) throws Exception {
        // The link is driven with touch events through tapUp, not with performClick.
        tapUp(login.findViewById(R.id.tv_forget_password));
        Activity proving = Host.followNext(5000);
        assertEquals(ProvingMobileActivity.class, proving.getClass());
        ((EditText) proving.findViewById(R.id.et_mobile)).setText(mobile);
        proving.findViewById(R.id.tv_gain_proving).performClick();
        return proving;
    }

    private String smsCode(String mobile) {
        // Returns null while no sms record exists for the mobile, which is what askForCode polls
        // on.
        JSONObject s = store.find("sms", "mobile", mobile);
        return s == null ? null : s.getString("code");
    }

    /** The link opens its screen when the finger is lifted. */
    private static void tapUp(View v) {
        // A down at time 0 and an up at time 10, both at point (1, 1) inside the view, with no
        // meta keys.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
