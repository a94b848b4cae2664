/*
 * Shows a full-screen message overlay on top of an Activity and removes it later. showTurnMessage
 * inflates the overlay layout, adds it over the content with addContentView and sets the text.
 * hideTurnMessage looks up the view with id TurnMessageInflateView and detaches it from its
 * parent, so removal works only when the inflated layout carries that id. Each show call adds
 * another overlay, and each hide call removes one view that findViewById returns.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

public class TurnMessageUtil {


    public static void showTurnMessage(String message, Activity context){

       // The layout is inflated with no parent, so its size comes from the MATCH_PARENT params
       // given to addContentView.
       View progressView = LayoutInflater.from(context).inflate(R.layout.item_common_turn_message, null);

        context.addContentView(progressView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // A click listener, even an empty one, makes the overlay clickable, so it consumes taps
        // that would otherwise reach the views underneath.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免穿透到下层视图
            }
        });
        TextView tvProgress = (TextView) progressView.findViewById(R.id.loading_dialog_txt);
        tvProgress.setText(message);
    }

    public static void showTurnMessage(int resId, Activity context){

        View progressView = LayoutInflater.from(context).inflate(R.layout.item_common_turn_message, null);

        context.addContentView(progressView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免穿透到下层视图
            }
        });
        TextView tvProgress = (TextView) progressView.findViewById(R.id.loading_dialog_txt);
        tvProgress.setText(context.getString(resId));
    }

    public static void hideTurnMessage(){

        // Acts on the activity returned by ActivityManager.getLastActivity, so this form is useful
        // only when the overlay was shown on that activity.
        Activity activity = ActivityManager.getInstance().getLastActivity();
        hideTurnMessage(activity);
    }

    public static void hideTurnMessage(Activity activity) {

        View progressView = activity.findViewById(R.id.TurnMessageInflateView);

        if (progressView == null) {
            return;
        }

        // The parent is cast to ViewGroup only after the instanceof check, because removeView
        // exists only on ViewGroup.
        if (progressView != null && progressView.getParent() != null &&
                progressView.getParent() instanceof ViewGroup) {

            final ViewGroup procViewParent = (ViewGroup) progressView.getParent();
            procViewParent.removeView(progressView);
        }
    }
}
