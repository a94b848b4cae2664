package com.prirator.android.mt.teacher.view.overscroll.adapters;

import android.view.View;

/**
 * Gives an over-scroll effect the view it works on and tells it whether the view's scroll limits are reached.
 */
public interface IOverScrollDecoratorAdapter {

    /**
     * Returns the view the over-scroll effect works on; the start and end checks below refer to
     * this same view.
     */
    View getView();

    /**
     * Tells whether the start limit of the view has been reached.
     *
     * @return true if the start limit is reached, else return false.
     */
    boolean isInAbsoluteStart();

    /**
     * Tells whether the end limit of the view has been reached.
     *
     * @return true if the end limit is reached, else returns false.
     */
    boolean isInAbsoluteEnd();

}
