/*
 * Callback that receives a single object of any type when a dismissal happens.
 */
package com.prirator.android.mt.teacher.view.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
