package com.prirator.android.mt.teacher.adapter.interfaces;

import java.util.Date;

/**
 * 日期选择
 */
public interface OnSelectDateListener {

    /**
     * 接收所选择时间
     */

    void onDateSelected(Date date);

}
