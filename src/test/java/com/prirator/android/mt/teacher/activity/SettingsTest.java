/*
 * Drives the settings screen through Host under Robolectric and checks two flows: clearing the
 * cache and logging out. Both tests log in, open SettingsActivity with openSettings, tap a row,
 * and then follow whichever activity Host reports as started next. The @Before step resets
 * ActivityUtil's static lastClickTime so that no tap in a new test looks too soon after the
 * previous test's last tap.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.im.ImServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Settings reached from the Me tab: clearing the cache and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void clearingTheCacheEmptiesTheCacheFoldersButKeepsTheLogin() throws Exception {
        Activity menu = Host.loginAs("zhangmin", "teach003");
        Activity settings = openSettings(menu);
        // Each helper call writes a 2048-byte file: one in a subfolder of the cache dir and one
        // directly in the files dir. The clear therefore has to reach both folders, including
        // nested ones.
        File picture = write(new File(menu.getCacheDir(), "pic/a.jpg"));
        File data = write(new File(menu.getFilesDir(), "b.dat"));
        // One entry goes into HOMEWORKS, which the clear must drop, and one into LOGIN_INFO, which
        // must survive. This lets the test tell a selective clear apart from wiping the whole
        // key-value cache.
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.HOMEWORKS, "list", "[1,2]");
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, "probe", "kept");

        settings.findViewById(R.id.setting_clear_cache).performClick();
        Activity clear = Host.followNext(5000);
        assertEquals(SettingClearCacheActivity.class, clear.getClass());
        clear.findViewById(R.id.setting_clear_cache_ok).performClick();
        // The toast and the disk checks below only mean something once the clear screen has
        // finished, so this waits up to 20 s of Host time for that.
        assertTrue(Host.runUntil(clear::isFinishing, 20000));

        assertEquals(clear.getString(R.string.setting_clear_result_true), Host.latestToast());
        assertFalse(picture.exists());
        assertFalse(data.exists());
        assertNull(KeyValueDiskCache.get(KeyValueDiskCache.CacheType.HOMEWORKS, "list"));
        assertEquals("kept", KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, "probe"));
    }

    @Test
    public void loggingOutReturnsToTheLoginScreen() throws Exception {
        Activity menu = Host.loginAs("zhangmin", "teach003");
        Activity settings = openSettings(menu);
        Host.advance(1000);
        settings.findViewById(R.id.quit_app_btn).performClick();
        Activity alert = Host.followNext(5000);
        assertEquals(AlertActivity.class, alert.getClass());
        // Prints the alert's visible texts to standard output and asserts nothing about them.
        System.out.println("ALERT " + Host.visibleTexts(alert));
        alert.findViewById(R.id.dialog_confirm_action_right).performClick();
        Activity next = Host.followNext(20000);
        assertNotNull(next);
        assertEquals(LoginActivity.class, next.getClass());
        // Logging out must finish the menu activity and leave loginState false in login_infos.
        // User t3 going offline on the IM server is polled for up to 10 s, because it need not
        // happen at once.
        assertTrue(menu.isFinishing());
        assertFalse(PreferencesUtils.getBoolean("login_infos", "loginState"));
        assertTrue(Host.runUntil(() -> !ImServer.current().isOnline("t3"), 10000));
    }

    /** ActivityUtil's last click time outlives a test, while the app's clock starts again with each one. */
    @Before
    public void forgetTheLastClick() throws Exception {
        // lastClickTime is static, so setLong takes a null receiver. Zero makes the last tap look
        // long past even though the app's clock has started again.
        Field last = ActivityUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /**
     * Taps the Me tab, lets 1 s pass, then taps the settings row. Fails the test unless the next
     * activity started within 5 s is SettingsActivity.
     */
    private static Activity openSettings(Activity menu) throws Exception {
        menu.findViewById(R.id.menu_tab_me).performClick();
        Host.advance(1000);
        menu.findViewById(R.id.setting_setting_rl).performClick();
        Activity settings = Host.followNext(5000);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Creates any missing parent folders and writes 2048 zero bytes, replacing an existing file.
     * It returns the same File so the caller can check later that it was deleted.
     */
    private static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }
}
