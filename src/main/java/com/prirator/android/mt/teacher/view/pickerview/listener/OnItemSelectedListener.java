/*
 * Callback that receives the index of the item that was selected.
 */
package com.prirator.android.mt.teacher.view.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
