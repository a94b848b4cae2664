package com.prirator.android.mt.teacher.adapter.interfaces;

import android.view.View;

/**
 * Reports a click on a view along with the position of its item.
 */
public interface OnItemClickListener {
    /**
     * item 点击事件
     * 
     * @param v
     * @param position
     */
    public void onItemClick(View v, int position);
}
