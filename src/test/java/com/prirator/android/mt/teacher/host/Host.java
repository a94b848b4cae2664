package com.prirator.android.mt.teacher.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LoginActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.IntentAction;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric does not do by itself: run the main looper while the app's
 * background threads work, and start the activity that the app asked for (Robolectric only records
 * the Intent). Services are bound by Robolectric itself (-Drobolectric.bindRealServices=true).
 */
public final class Host {
    private static ActivityController<? extends Activity> current;
    /** The activities under the current one, the nearest first (see back()). */
    private static final java.util.ArrayDeque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    /** The app the activities above belong to; each test has its own app (a new process). */
    private static Application appOfActivities;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds or the time is out; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // the main looper's clock moves on as real time does, so timers and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinishedBelow();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app's clock run on (timers, delayed posts) without waiting for real. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches an activity as the system would, and makes it the current one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (appOfActivities != app()) {
            // a new test: the activities of the last one went with its process
            for (ActivityController<? extends Activity> c : OPENED) {
                unsubscribe(c.get());
            }
            current = null;
            below.clear();
            OPENED.clear();
            appOfActivities = app();
            // nor has the new process seen a tap yet (ActivityUtil.isFastClick's last-click time,
            // which the last test's clock may have left just before this one's)
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    com.prirator.android.mt.teacher.util.ActivityUtil.class, "lastClickTime", 0L);
            // nor does the bus's main-thread delivery wait on a message that went with the last
            // test's looper: it is set going again, as a new process's bus would be
            Object poster = org.robolectric.util.ReflectionHelpers.getField(
                    de.greenrobot.event.EventBus.getDefault(), "mainThreadPoster");
            org.robolectric.util.ReflectionHelpers.setField(poster, "handlerActive", true);
            ((android.os.Handler) poster).sendEmptyMessage(0);
        }
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
            below.push(current);
        } else if (current != null && !current.get().isDestroyed()) {
            // finished while on top: the system destroys it once the next one shows
            current.pause().stop().destroy();
            OPENED.remove(current);
        }
        destroyFinishedBelow();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        current = controller;
        OPENED.add(controller);
        controller.setup();
        // the system gives the top window the focus
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The app's EventBus is static, so it outlives the test's process: the subscriptions of an
     * activity of an earlier test (and of its fragments) are dropped, as that process's end would.
     */
    private static void unsubscribe(Activity activity) {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        if (bus.isRegistered(activity)) {
            bus.unregister(activity);
        }
        if (activity instanceof android.support.v4.app.FragmentActivity
                // (the support library's list is null until a fragment was added)
                && ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
            for (android.support.v4.app.Fragment f
                    : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && bus.isRegistered(f)) {
                    bus.unregister(f);
                }
            }
        }
    }

    /** Activities under the current one that the app finished are destroyed, as the system does. */
    private static void destroyFinishedBelow() {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = below.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing() && c != current) {
                it.remove();
                OPENED.remove(c);
                c.destroy();
            }
        }
    }

    /**
     * Returns from the current activity (finished by the app, or finished here as Back would) to
     * the nearest live one under it, as the system does: that one restarts, receives the result
     * when it had asked for one, and resumes. Returns it, or null when there is none.
     */
    public static Activity back() {
        ActivityController<? extends Activity> done = current;
        Activity child = done.get();
        if (!child.isFinishing()) {
            child.finish();
        }
        done.pause();
        ActivityController<? extends Activity> prev = below.poll();
        while (prev != null && prev.get().isFinishing()) {
            prev.destroy();
            OPENED.remove(prev);
            prev = below.poll();
        }
        current = prev;
        if (prev != null) {
            prev.restart();
            try {
                shadowOf(prev.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // the activity under it started this one without asking for a result
            }
            prev.resume();
            prev.windowFocusChanged(true);
        }
        done.stop().destroy();
        OPENED.remove(done);
        shadowOf(Looper.getMainLooper()).idle();
        return prev == null ? null : prev.get();
    }

    /** The launcher activity of the manifest, as the home screen would start it. */
    public static Activity launchLauncher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ComponentName component = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.getComponentName();
        return launch(Class.forName(component.getClassName()).asSubclass(Activity.class), main.setComponent(component));
    }

    /**
     * Follows the app's own navigation: waits until the app has asked to start an activity, then
     * starts it. Returns null when the app asked for nothing within the time.
     */
    public static Activity followNext(long timeoutMillis) throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMillis);
        if (next[0] == null) {
            return null;
        }
        return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /**
     * Starts the stand-in server and the app, and logs in from the login screen as a person would.
     * Returns the screen that the app opens after the login (the main shell), or null.
     */
    public static Activity loginAs(String account, String password) throws ClassNotFoundException {
        StandInServer.start();
        PreferencesUtils.putBoolean("guide", true, "guide_info");
        PreferencesUtils.putString("guideVersion", System.getProperty("app.update.guide.version"), "guide_info");
        launchLauncher();
        // the last test's IM core, gone with its process on a device, may still ask for its alert
        // (a failed auto-login) here: only the launcher's way to the login screen is followed
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()), 20000);
        Activity login = launch(LoginActivity.class, next[0]);
        typeAndTapLogin(login, account, password);
        return followNext(30000);
    }

    public static void typeAndTapLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_usermame)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * On the main shell: shows the workbench tab, taps the module with this title once the grid
     * shows it, and returns the screen the app opens (null when the module or the screen does not
     * come within the time).
     */
    public static Activity openWorkbenchModule(Activity menu, String title, long timeoutMillis) throws ClassNotFoundException {
        menu.findViewById(R.id.menu_tab_operation).performClick();
        final View[] cell = new View[1];
        runUntil(() -> (cell[0] = findModule(menu.getWindow().getDecorView(), title)) != null, timeoutMillis);
        if (cell[0] == null) {
            return null;
        }
        View tapped = cell[0];
        while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        return followNext(timeoutMillis);
    }

    private static View findModule(View view, String title) {
        if (view.getId() == R.id.operate_tv && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findModule(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The camera screen the app has just asked for is a device: the photo it takes (a small JPEG of
     * the colour) is written and handed back as that screen does, by its broadcast with the path.
     */
    public static void cameraTakes(String name, int color) throws Exception {
        Intent camera = shadowOf(app()).getNextStartedActivity();
        if (camera == null || !CameraActivity.class.getName().equals(camera.getComponent().getClassName())) {
            throw new AssertionError("the camera screen is not asked for: " + camera);
        }
        File photo = new File(app().getExternalCacheDir(), name + "-" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app().sendBroadcast(new Intent(IntentAction.CAMERA_ACTION).setPackage(app().getPackageName())
                .putExtra(Constants.Extra.CAMERA_PATH, photo.getAbsolutePath()));
        advance(100);
    }

    /** The text of the latest toast (the app's toasts are custom views), or null. */
    public static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            collect(toast.getView(), texts);
            return texts.isEmpty() ? null : texts.get(0);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The app has finished the current activity (started by caller for a result): closes it as the
     * system would, hands its result to caller's onActivityResult and brings caller to the front.
     */
    public static <T extends Activity> T returnTo(T caller) {
        ActivityController<? extends Activity> child = current;
        ActivityController<? extends Activity> back = null;
        for (ActivityController<? extends Activity> c : OPENED) {
            if (c.get() == caller) {
                back = c;
            }
        }
        Activity finished = child.get();
        child.pause();
        back.restart();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        back.resume().windowFocusChanged(true);
        child.stop().destroy();
        OPENED.remove(child);
        below.remove(back);
        current = back;
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

    public static Activity current() {
        return current == null ? null : current.get();
    }

    /** The texts that a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A finger's tap on the shown word: the window hands the touch to whatever lies under it. */
    public static void tap(Activity activity, String word) {
        View root = activity.getWindow().getDecorView();
        TextView shown = find(root, word);
        if (shown == null) {
            throw new AssertionError("no " + word + " is shown");
        }
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView in the view that reads the text, or null. */
    public static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
