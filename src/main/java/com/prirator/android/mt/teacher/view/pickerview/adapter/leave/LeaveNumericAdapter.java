package com.prirator.android.mt.teacher.view.pickerview.adapter.leave;

import com.prirator.android.mt.teacher.view.pickerview.adapter.WheelAdapter;

/**
 * 连续整数的滚轮数据（年、月、日），取值从minValue到maxValue（含）。
 */
public class LeaveNumericAdapter implements WheelAdapter<Integer> {

    private final int minValue;
    private final int maxValue;

    public LeaveNumericAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Integer value) {
        return value - minValue;
    }
}
