/*
 * RelativeLayout that consumes every touch reaching its own onTouchEvent. super still runs, so
 * press and click handling work, but returning true stops the event from reaching views
 * underneath. Children that handle a touch still get it first.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 个人资料相关的浮层根布局（选择头像来源、输入登录密码确认），由布局
 * item_personal_data_selected_head_sculpture 与 item_confirm_password 作为根节点使用，
 * 加在页面内容之上并占满整个内容区。浮层显示时拦下落在空白处的触摸，不让它们传到下面的页面。
 */
public class PersonalView extends RelativeLayout {

    public PersonalView(Context context) {
        super(context);
    }

    public PersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true on ACTION_DOWN also makes this view the target for the rest of that
        // gesture.
        return true;
    }
}
