/*
 * Checks where the launcher activity leads: a first start goes from the LoadingActivity splash to
 * GuideActivity. If saved guide_info preferences mark the guide as seen for the current guide
 * version, the launcher lands on LoginActivity instead. Each test follows the next started
 * activity for up to 20 s.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start path: splash, then guide or login as the saved state says. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesFromSplashToGuide() throws Exception {
        Activity splash = Host.launchLauncher();
        assertEquals(LoadingActivity.class, splash.getClass());
        Activity next = Host.followNext(20000);
        assertNotNull("the splash moved on", next);
        assertEquals(GuideActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideSeenAndNobodyLoggedInLandsOnLogin() throws Exception {
        PreferencesUtils.putBoolean("guide", true, "guide_info");
        // Both the seen flag and a version taken from the app.update.guide.version system property
        // are stored; the test relies on the pair being present in guide_info.
        PreferencesUtils.putString("guideVersion", System.getProperty("app.update.guide.version"), "guide_info");
        Host.launchLauncher();
        Activity next = Host.followNext(20000);
        assertNotNull("the splash moved on", next);
        assertEquals(LoginActivity.class, next.getClass());
    }
}
