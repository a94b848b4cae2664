/*
 * Plays a one-shot score pop on this text view. The text is shown, scaled up to 1.6 and back over
 * 400 ms, then moved up 30 dp while fading out over 800 ms, and hidden when done. Each call
 * cancels any running animation and resets alpha, offset and scale first, so repeated calls
 * restart from the initial state.
 */
package com.prirator.android.mt.teacher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 德育评价返回选班页时，在被评价班级一行上飘出本次分数（如“+2”）：
 * 文字放大后上移并淡出，动画结束后隐藏。
 */
public class EvaluateScoreTextView extends TextView {

    private AnimatorSet mAnimator;

    public EvaluateScoreTextView(Context context) {
        super(context);
    }

    public EvaluateScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateScoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showScoreAni(String score) {
        if (score == null || score.isEmpty()) {
            return;
        }
        if (mAnimator != null) {
            // Cancelling an AnimatorSet also calls onAnimationEnd, so the old listener hides and
            // resets the view before the new text is made visible below.
            mAnimator.cancel();
        }
        String text = score;
        char first = score.charAt(0);
        // A bare number gets a plus sign, so "2" becomes "+2", while "-1" and "+3" are kept as
        // given.
        if (first != '+' && first != '-') {
            text = "+" + score;
        }
        setText(text);
        setAlpha(1f);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setVisibility(VISIBLE);

        // The value is negative so the text rises; 30 dp is 90 px at density 3.
        float rise = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.6f, 1f);
        ObjectAnimator up = ObjectAnimator.ofFloat(this, "translationY", 0, rise);
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        AnimatorSet pop = new AnimatorSet();
        pop.playTogether(scaleX, scaleY);
        pop.setDuration(400);
        AnimatorSet away = new AnimatorSet();
        away.playTogether(up, fade);
        away.setDuration(800);
        mAnimator = new AnimatorSet();
        // pop runs to completion before away starts, for 1200 ms in total.
        mAnimator.playSequentially(pop, away);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets alpha and offset so the hidden view is ready for the next call; scale
                // already ends at 1.
                setVisibility(GONE);
                setAlpha(1f);
                setTranslationY(0);
            }
        });
        mAnimator.start();
    }
}
