/*
 * Tests the About screen's version check against the StandInServer's appVersion seed object. The
 * newer-version test edits the seed with serverHolds, which keeps a copy in saved for @After to
 * restore, then follows the offer alert, the download screen and the install intent. @Before
 * mounts external storage and resets two statics, ActivityUtil's lastClickTime and
 * AppUpgradeUtils' instance, so each test starts as a new process would. The same-version test
 * expects the "already new" row and expects that a tap opens nothing.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AppUpgradeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * "Version update" on the About screen asks the update server (the seed holds the app's own
 * 2.8.0.0; a test that needs a newer one sets it first) and offers, downloads and installs what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private JSONObject saved;

    @Before
    public void prepare() throws Exception {
        // the device's shared storage, where the package is downloaded to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ActivityUtil's last click time outlives a test, while the app's clock starts again with each one;
        Field last = ActivityUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // so is the upgrade helper's state (whether it has shown its offer): a new app process starts without it
        Field upgrade = AppUpgradeUtils.class.getDeclaredField("INSTATNCE");
        upgrade.setAccessible(true);
        upgrade.set(null, null);
    }

    @After
    public void restoreTheServersVersion() {
        if (saved != null) {
            JSONObject v = StandInServer.start().store().seedObject("appVersion");
            // Refills the same object serverHolds changed, first clearing the keys it put, so the
            // seed ends up holding exactly the saved values.
            v.clear();
            v.putAll(saved);
        }
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndInstalled() throws Exception {
        Activity menu = Host.loginAs("liqiang", "teach002");
        // Set after login but before the About screen opens, so the check the screen runs on
        // opening already sees 2.9.0.0.
        serverHolds("2.9.0.0");
        Activity about = openAbout(menu);
        // the screen's own check has learnt of the version, and claims nothing before the tap
        assertTrue(Host.runUntil(() -> "2.9.0.0".equals(SettingsAppBiz.getSharedSettingMode(about, "upgradeVersion", "")), 10000));
        Host.advance(1000);
        assertTrue(!Host.visibleTexts(about).contains(about.getString(R.string.update_alread_new)));

        about.findViewById(R.id.about_new_rl).performClick();
        Activity alert = Host.followNext(10000);
        assertEquals(AlertInfoActivity.class, alert.getClass());
        assertTrue(String.join("|", Host.visibleTexts(alert)).contains("V2.9.0.0"));
        assertEquals(about.getString(R.string.about_has_new), rowText(about));

        alert.findViewById(R.id.dialog_confirm_action_right).performClick();
        Activity download = Host.followNext(10000);
        assertEquals(UpdateAppActivity.class, download.getClass());
        final Intent[] install = new Intent[1];
        // The intent is stored in a one-element array because a lambda cannot assign a local.
        // getNextStartedActivity takes intents off the application's queue until one appears.
        assertTrue(Host.runUntil(() -> (install[0] = shadowOf(Host.app()).getNextStartedActivity()) != null, 15000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The downloaded file must hold exactly the apkText that serverHolds put, which shows it
        // came from this server.
        assertEquals("stand-in apk 2.9.0.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Completion must be reported back to the server, whose updateCompletes collection is
        // polled for at least one entry.
        assertTrue(Host.runUntil(() -> StandInServer.start().store().coll("updateCompletes").size() > 0, 10000));
    }

    @Test
    public void sameVersionOnTheServerIsNotOffered() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity about = openAbout(menu);
        String current = about.getString(R.string.update_alread_new);
        // rowText gives "" while the row's text is hidden, so this waits until it is visible and
        // reads update_alread_new.
        assertTrue(Host.runUntil(() -> current.equals(rowText(about)), 10000));
        Host.advance(1000);
        about.findViewById(R.id.about_new_rl).performClick();
        // followNext returns null when nothing starts within 3 s.
        assertNull("nothing is offered", Host.followNext(3000));
    }

    /**
     * The clone is taken before any key is put, so saved holds the pre-test values. A second call
     * in one test would overwrite it with values that are already changed.
     */
    private void serverHolds(String version) {
        JSONObject v = StandInServer.start().store().seedObject("appVersion");
        saved = (JSONObject) v.clone();
        v.put("upgradeVersion", version);
        v.put("upgradeAction", "ADVISE_UPGRADE");
        v.put("apkText", "stand-in apk " + version);
    }

    private static Activity openAbout(Activity menu) throws Exception {
        menu.findViewById(R.id.menu_tab_me).performClick();
        Host.advance(1000);
        menu.findViewById(R.id.setting_about_rl).performClick();
        Activity about = Host.followNext(5000);
        assertEquals(AboutActivity.class, about.getClass());
        return about;
    }

    /**
     * Treats both INVISIBLE and GONE as empty text.
     */
    private static String rowText(Activity about) {
        TextView t = (TextView) about.findViewById(R.id.about_new_right_txt);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }
}
