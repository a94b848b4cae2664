package com.prirator.android.mt.teacher.index.Systemnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import stubserver.Store;
import stubserver.im.ImServer;

import java.util.Collections;
import java.util.List;

/**
 * System notices from the platform (pushed while online, or fetched after the login) reach the
 * processor of their type through SDKCallback; the processors show notifications that open the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

    @Test
    public void newAnnouncementShowsANotificationThatOpensIt() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Store store = StandInServer.start().store();
        store.announce("运动会通知", "本周五举行秋季运动会", Collections.singletonList("t1"));

        Notification n = awaitNotification("运动会通知");
        // Sending the content intent stands in for a tap; Robolectric only records the activity it
        // starts, so the test launches that activity itself.
        n.contentIntent.send();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SchoolAnnounceInfoActivity.class.getName(), open.getComponent().getClassName());
        Activity info = Host.launch(SchoolAnnounceInfoActivity.class, open);
        // The detail screen loads its text later, so the test polls for the title, with a limit of
        // 10000, instead of asserting once.
        assertTrue(Host.runUntil(() -> Host.visibleTexts(info).contains("运动会通知"), 10000));
    }

    @Test
    public void announcementSentWhileOfflineArrivesAfterTheLogin() throws Exception {
        Store store = StandInServer.start().store();
        // The recipient must not be online yet, so the announcement cannot arrive as a live push
        // and has to be delivered after the login.
        assertFalse(ImServer.current().isOnline("t2"));
        store.announce("家长会安排", "下周三下午召开家长会", Collections.singletonList("t2"));
        Host.loginAs("liqiang", "teach002");
        awaitNotification("家长会安排");
    }

    @Test
    public void loginBringsTheTeachersPermissions() throws Exception {
        FTPermissionUtil permissions = FTPermissionUtil.getInstance();
        // what an earlier login in this JVM left is dropped, as logging out does
        permissions.setPermissionString(null);
        Host.loginAs("wanglin", "teach001");
        // Permissions arrive after the login call returns, so only the first check waits; the
        // others then read the state already filled in.
        assertTrue(Host.runUntil(permissions::authSendNotice, 10000));
        assertTrue(permissions.authSendHomework());
        assertTrue("a headmaster sends to the whole school", permissions.authSchoolNoticePermission());
        assertTrue(permissions.authApprovalSystem());
        assertNotNull(PreferencesUtils.getString("permission_control", "user_permission_t1"));
        // the same permissions given again keep them
        permissions.setPermissionString(permissions.getLastPermissionJson());
        assertTrue(permissions.authSendNotice());
    }

    /** The notification whose text is the given one, once the app has shown it. */
    private static Notification awaitNotification(String text) {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A lambda can only capture effectively final locals, so the match is passed out through a
        // one-element array.
        final Notification[] found = new Notification[1];
        Host.runUntil(() -> {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            for (Notification n : all) {
                // Notifications without a ticker are skipped; the match is on the ticker text
                // only, not the title.
                if (n.tickerText != null && text.equals(n.tickerText.toString())) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        }, 15000);
        // The result of runUntil is ignored, so this assertion is the one that fails, naming the
        // missing text, when nothing matched in 15000.
        assertNotNull("a notification shows " + text, found[0]);
        return found[0];
    }
}
