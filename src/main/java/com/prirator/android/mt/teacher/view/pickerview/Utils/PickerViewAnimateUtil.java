/*
 * Maps a gravity value to a default picker slide animation, choosing the enter or exit resource by
 * a flag.
 */
package com.prirator.android.mt.teacher.view.pickerview.Utils;

import android.view.Gravity;

import com.prirator.android.mt.teacher.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by caller
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Every gravity other than Gravity.BOTTOM falls through and returns INVALID (-1), so
        // callers must check the result before using it.
        int animationResource = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                animationResource = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return animationResource;
    }
}
