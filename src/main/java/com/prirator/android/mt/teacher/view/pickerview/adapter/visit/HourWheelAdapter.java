package com.prirator.android.mt.teacher.view.pickerview.adapter.visit;

import com.prirator.android.mt.teacher.view.pickerview.adapter.WheelAdapter;

/**
 * 小时滚轮数据：从minValue到maxValue（含）的整点小时。
 */
public class HourWheelAdapter implements WheelAdapter<Integer> {

    private final int minValue;
    private final int maxValue;

    public HourWheelAdapter(int minValue, int maxValue) {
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
