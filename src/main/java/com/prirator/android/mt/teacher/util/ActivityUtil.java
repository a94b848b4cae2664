/*
 * Static helpers for pages: a creation gate that restarts the app when a recreated page finds no
 * logged-in user, display metric conversions, soft keyboard control, a shared click debounce and a
 * few device queries. The only mutable state is two static fields. One is the last accepted click
 * time, shared by every caller of isFastClick; the other is a flag set once LoadingActivity passes
 * through checkLogin in this process.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirator.android.mt.teacher.Cycle;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.LoadingActivity;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 页面相关的工具：页面创建时的登录状态检查、尺寸换算、软键盘、防重复点击等。
 */
public class ActivityUtil {

    private static final Logger logger = LoggerFactory.getLogger(ActivityUtil.class);

    /** 两次点击的最小间隔（毫秒），间隔内的再次点击视为重复点击 */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * 0 marks that no click has been accepted yet in this process.
     */
    private static long lastClickTime = 0;

    /** 本进程是否经过了启动页（LoadingActivity） */
    private static boolean startedFromLoading = false;

    private ActivityUtil() {
    }

    /**
     * 页面创建时由各基类调用，检查后调用页面的 {@link Cycle#createInit(Bundle)}。
     * <p>
     * 进程被系统回收后，系统会带着保存的状态（savedInstanceState 不为 null）直接重建之前的页面，
     * 这时内存中的登录信息（MTApplication 的 model）与 SDK 连接都已丢失，本进程也没有经过启动页。
     * restartIfLost 为 true 的页面遇到这种情况不再初始化，而是从启动页重新启动应用
     * （{@link CountlyUtil#restartApp(Activity)}，每个进程最多一次，并关闭当前页面）。
     *
     * @param activity           创建中的页面
     * @param savedInstanceState 页面保存的状态，首次创建时为 null
     * @param restartIfLost      登录状态丢失时是否从启动页重启
     */
    public static <T extends Activity & Cycle> void checkLogin(T activity, Bundle savedInstanceState,
                                                               boolean restartIfLost) {
        // The flag is set before the check, so the loading page itself is never restarted, and
        // every page created after it in this process skips the restart even when the user id is
        // empty.
        if (activity instanceof LoadingActivity) {
            startedFromLoading = true;
        }
        // All four must hold: the page opts in, it is recreated from saved state, the loading page
        // has not run, and the model has no user id. A first creation, with null state, always
        // goes on to createInit.
        if (restartIfLost && savedInstanceState != null && !startedFromLoading
                && StringUtils.isEmpty(MTApplication.getModel().getUserId())) {
            logger.info("login state lost after process restart, restart app from {}",
                    activity.getClass().getSimpleName());
            CountlyUtil.restartApp(activity);
            // Returning here means the page's createInit never runs on an empty model.
            return;
        }
        activity.createInit(savedInstanceState);
    }

    /**
     * dp 转为像素。
     */
    public static float dip2px(Context context, float dpValue) {
        // No rounding: at density 2.75, 10 dp gives 27.5, so callers needing whole pixels must
        // round themselves.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕宽度（像素）。
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）。
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（像素），取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // A missing framework resource yields id 0, hence the 0 fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 是否为重复点击：距上一次被接受的点击不足 500 毫秒时返回 true（时钟比上次点击还早时，
     * 例如进程重新计时，不算重复点击）。
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // With the 500 ms window, clicks at 1000 and 1300 make the second a repeat and leave
        // lastClickTime at 1000, so a third click at 1550 is accepted; rejected clicks never
        // extend the window.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 隐藏软键盘。
     */
    public static void hideSoftInput(View view, Context context) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 让输入框获得焦点并弹出软键盘。
     */
    public static void showKeyBoard(EditText editText, Context context) {
        // Focusability is forced first because requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 应用是否在后台（没有页面处于前台）。
     */
    public static boolean isRunInBack(Context context) {
        return !ApplicationUtil.isForeground(context);
    }

    /**
     * 是否安装了微信。
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 嵌在 ScrollView 中的 ListView 按全部子项的高度设置自身高度。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its unconstrained
            // natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 50 px with 2 px dividers give 150
        // + 4 = 154.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
