/*
 * Slides a login logo and the block beneath it upward by the logo's height, fading the logo out,
 * when the soft keyboard opens, and reverses this when it closes. The constructor measures both
 * views once and caches the slide distance and the height the content needs. openKeyBoard and
 * closeKeyBoard read those cached values and animate only when the screen is too short to hold
 * that content twice over.
 */
package com.prirator.android.mt.teacher.biz;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.util.ActivityUtil;

public class LoginAnimationService {

    private Context context;
    
    private RelativeLayout logoContainer;
    private RelativeLayout rlTranslateObject;
    private RelativeLayout rlBottom;
    
    /**
     * Measured logo height. Both views slide up by this distance.
     */
    private float translateDistance;
    /**
     * Logo height plus the translated block's height plus 150dp of margin.
     */
    private float totalVisibleHeight;
    private float activityHeight;
    
    private int keyboardHeight;
    
    public LoginAnimationService(Context context, RelativeLayout logoContainer,
            RelativeLayout rlTranslateObject) {
        super();
        this.context = context;
        this.logoContainer = logoContainer;
        this.rlTranslateObject = rlTranslateObject;
        
        // Measuring with UNSPECIFIED specs gives each view's natural height even before layout has
        // run.
        measure(this.logoContainer);
        translateDistance = this.logoContainer.getMeasuredHeight();
        Log.i("loginAnim", "translateDistance=" + translateDistance);
        
        measure(rlTranslateObject);
        Log.i("loginAnim", "rlTranslateObject height=" + rlTranslateObject.getMeasuredHeight());
        
        // Example: a 300px logo, a 500px block and 150dp at density 2 (300px) give 1100px.
        totalVisibleHeight = translateDistance
                + rlTranslateObject.getMeasuredHeight()
                + ActivityUtil.dip2px(this.context, 150);
        Log.i("LoginAnim", "totalVisibleHeight=" + totalVisibleHeight);

        //获取activity高度：屏幕高度去掉状态栏高度
        activityHeight = ActivityUtil.getScreenHeight(context) 
                - ActivityUtil.getStatusBarHeight(context);
        Log.i("LoginAnim", "activityHeight=" + activityHeight);
    }

    /**
     * Asks the view for its preferred size with no width or height limit, so getMeasuredHeight
     * reflects its content rather than the space a parent would grant.
     */
    public void measure(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void openKeyBoard() {
        // Example: a total of 1100 with an activity height of 2400 gives 2200 <= 2400, so nothing
        // moves. A total of 1300 gives 2600 > 2400, so the views animate.
        if (2 * totalVisibleHeight <= activityHeight) {
            return;
        }
        
        AnimatorSet animatorSet = new AnimatorSet();
        // Both views move by the same distance together, which keeps the gap between them while
        // the logo fades out over 300 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(logoContainer, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(logoContainer, "translationY", 0.0f, -translateDistance),
                ObjectAnimator.ofFloat(rlTranslateObject, "translationY", 0.0f, -translateDistance));
        animatorSet.setDuration(300).start();
    }

    public void closeKeyBoard() {
        // Uses the same test as openKeyBoard on the same cached values, so a close runs only when
        // the matching open would have.
        if (2 * totalVisibleHeight <= activityHeight) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Reverses the open animation, returning both views to translationY 0 and the logo to full
        // opacity.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(logoContainer, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(logoContainer, "translationY", -translateDistance, 0.0f),
                ObjectAnimator.ofFloat(rlTranslateObject, "translationY", -translateDistance, 0.0f));
        animatorSet.setDuration(300).start();
    }
}
