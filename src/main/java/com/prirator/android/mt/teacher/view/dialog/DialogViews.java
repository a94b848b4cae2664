/*
 * Static builders shared by the package's dialogs: colors, dp conversion, rounded and pressed
 * backgrounds, 1 px dividers, centered text buttons and window setup. prepareWindow must be called
 * before setContentView, while centerWidth and bottomFull size the window afterwards.
 */
package com.prirator.android.mt.teacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 本包对话框共用的构建工具：圆角白底、分隔线、按钮文字和窗口尺寸。
 */
final class DialogViews {

    static final int COLOR_TITLE = 0xFF333333;
    static final int COLOR_CONTENT = 0xFF666666;
    static final int COLOR_LINE = 0xFFE5E5E5;
    static final int COLOR_OK = 0xFF4CBD71;
    static final int COLOR_CANCEL = 0xFF999999;

    private DialogViews() {
    }

    static int dp(Context context, float value) {
        // The cast truncates; for example, 8dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static GradientDrawable roundBg(Context context, int color, float radiusDp) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // The radius is taken in dp and converted here.
        bg.setCornerRadius(dp(context, radiusDp));
        return bg;
    }

    /** 按下时变灰的背景 */
    static StateListDrawable pressBg() {
        StateListDrawable sld = new StateListDrawable();
        // A StateListDrawable uses the first matching entry and the empty state set matches every
        // state, so the pressed entry must be added first.
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEEEEEE));
        sld.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return sld;
    }

    static View hLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        // The divider thickness is 1 raw pixel, not converted from dp.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    static View vLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        line.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return line;
    }

    static TextView text(Context context, float sizeSp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    static TextView button(Context context, int color) {
        // Buttons are 16sp centered text with the press background and are made clickable so the
        // pressed state applies on touch.
        TextView tv = text(context, 16, color);
        tv.setBackgroundDrawable(pressBg());
        tv.setClickable(true);
        return tv;
    }

    /** 去掉系统标题与背景，供setContentView之前调用 */
    static void prepareWindow(Dialog dialog) {
        // Window features must be requested before content is added, so this must run before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the content's own rounded background show its
            // corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 居中、宽为屏幕宽的比例 */
    static void centerWidth(Dialog dialog, float ratio) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A ratio of 0.8 on a 1080 px wide screen gives 864 px; the height follows the content.
        lp.width = (int) (dm.widthPixels * ratio);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /** 贴底、满宽 */
    static void bottomFull(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Clearing the decor view's padding lets the content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
