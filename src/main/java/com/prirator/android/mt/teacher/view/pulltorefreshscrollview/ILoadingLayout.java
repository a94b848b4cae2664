/*
 * Setters for the labels, typeface and loading icon of a loading indicator, so callers can restyle
 * it through this interface alone.
 */
package com.prirator.android.mt.teacher.view.pulltorefreshscrollview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    /**
     * Labels are CharSequence, so styled text can be passed.
     */
    public void setLastUpdatedLabel(CharSequence label);
    public void setPullLabel(CharSequence pullLabel);
    
    public void setRefreshingLabel(CharSequence refreshingLabel);
    public void setReleaseLabel(CharSequence releaseLabel);
    /**
     * Set Typeface
     * @param tf
     */
    public void setTextTypeface(Typeface tf);
    /**
     * set the loading icon drawable
     *
     */
    public void setLoadingDrawable(Drawable loadingDrawable);

}
