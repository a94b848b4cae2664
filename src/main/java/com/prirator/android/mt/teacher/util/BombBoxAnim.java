/*
 * Slides the ll_message panel of a PersonalView up from below when the view is added, and back
 * down before it is removed. The static isView flag records which of the two happened last. Both
 * slides measure the panel's unconstrained height and move it by that amount over 300 ms.
 * getAnimDownToTop adds the view over the whole activity content, getAnimTopToDown removes it
 * after the slide, and clearView removes it at once.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;

/**
 *  弹框从底部弹出与收回的动画
 */
public class BombBoxAnim {

    /**
     * Static, so one flag is shared by every PersonalView: true after a slide-in, false after a
     * slide-out or a clear.
     */
    public static boolean isView = false;

    public static int getHeight(LinearLayout llMessage) {
        // UNSPECIFIED in both directions lets the panel report its natural height even before it
        // has been laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        llMessage.measure(w, h);
        return llMessage.getMeasuredHeight();
    }

    public static void getAnimDownToTop(Activity act, final PersonalView view) {
        isView = true;
        LinearLayout llMessage = (LinearLayout)view.findViewById(R.id.ll_message);
        int height = getHeight(llMessage);
        llMessage.clearAnimation();
        // Starts one panel height below its place, e.g. 240 px down, and ends at its place;
        // fillAfter keeps that end position.
        TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
        anim.setFillAfter(true);
        anim.setDuration(300);
        llMessage.setAnimation(anim);

        // The animation set above has no start time, so it begins when the view is first drawn
        // after being added here.
        act.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public static void getAnimTopToDown(final PersonalView view) {
        isView = false;
        LinearLayout llMessage = (LinearLayout)view.findViewById(R.id.ll_message);
        int height = getHeight(llMessage);
        llMessage.clearAnimation();
        // Moves from its place to one panel height below it, so it ends out of sight.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
        anim.setFillAfter(true);
        anim.setDuration(300);
        llMessage.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Removal waits for the slide to end so the motion stays visible; the view must still
            // have a parent then, because the parent is cast and used without a null check.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        });
    }

    /**
     * 清除View，没动画
     */
    public static void clearView(final PersonalView view){
        // A non-null view that was never attached or was already removed has no parent, so the
        // cast-and-remove below is skipped then.
        if(view != null){
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null){
                parent.removeView(view);
            }
            isView = false;
        }

    }
}
