package com.prirator.android.mt.teacher.host;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.GuideActivity;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StandInServer;

/**
 * The start command (README): starts the stand-in server, lets Robolectric create the app from the
 * manifest, launches the manifest's launcher activity and follows the app's own navigation, doing
 * what a person does on each screen (leave the guide, log in as a seed teacher, look at each tab).
 * Prints each screen reached with its visible texts, and writes its PNG under target/screens/.
 * Not part of the test run: `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    /**
     * Counts the screens, so the PNG names sort in the order they were visited.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // The server starts first, so the app's first requests reach it.
        StandInServer.start();
        Activity activity = show(Host.launchLauncher());
        // The loop ends when no screen is asked for within 20 s, or after the menu.
        while ((activity = Host.followNext(20000)) != null) {
            show(activity);
            if (activity instanceof GuideActivity) {
                // the person pages to the end of the guide and taps its button
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                // The last page is count - 1. This needs the pager to have an adapter.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                // Gives the page change time on the app's clock to settle.
                Host.advance(500);
                View enter = activity.findViewById(R.id.iv_center);
                // When the page has no such button, nothing is tapped, and the loop ends unless
                // the app asks for another screen.
                if (enter != null) {
                    enter.performClick();
                }
            } else if (activity instanceof LoginActivity) {
                // Lets 6 s of the app's clock pass before typing, so the login screen's timers
                // have run.
                Host.advance(6000);
                // The -Dstart.account and -Dstart.password properties override these accounts.
                Host.typeAndTapLogin(activity, System.getProperty("start.account", "wanglin"),
                        System.getProperty("start.password", "teach001"));
            } else if (activity instanceof MenuActivity) {
                MenuActivity menu = (MenuActivity) activity;
                for (int tab = 0; tab < 4; tab++) {
                    menu.showFragment(tab);
                    // The condition never holds, so the looper runs the full 3 s and the tab's
                    // requests can settle before the picture.
                    Host.runUntil(() -> false, 3000);
                    show(menu);
                }
                // The menu is the last screen visited; nothing further is followed.
                break;
            }
        }
    }

    private Activity show(Activity activity) throws Exception {
        // Runs the looper 1.5 s so the screen has drawn its content.
        Host.runUntil(() -> false, 1500);
        // The third screen, a LoginActivity, is named "03-LoginActivity".
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        File png = Host.screenshot(activity, name);
        System.out.println("== screen " + name + ": " + activity.getClass().getName());
        System.out.println("   texts: " + Host.visibleTexts(activity));
        System.out.println("   picture: " + png);
        return activity;
    }
}
