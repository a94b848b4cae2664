/*
 * Supplies a wheel picker with multiples of ten taken from an integer range, one item for each ten
 * values in that range.
 */
package com.prirator.android.mt.teacher.view.pickerview.adapter.visit;

import com.prirator.android.mt.teacher.view.pickerview.adapter.WheelAdapter;

/**
 * Wheel adapter for minute values in steps of ten
 */
public class MinuteWheelAdapter implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    // Values
    private static final int DEFAULT_MIN_VALUE = 0;

    // min value
    private int minValue;
    // max value
    private int maxValue;

    /**
     * Default constructor
     */
    public MinuteWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     */
    public MinuteWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The item value is (minValue + index) times ten; with min 0 and max 59 there are six
            // items, and index 5 gives 50.
            return (minValue + index)*10;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops any remainder: the default range 0 to 9 yields (9 - 0 + 1) / 10 =
        // 1 item.
        return (maxValue - minValue + 1)/10;
    }

    @Override
    public int indexOf(Object o) {
        // The cast unboxes o, so it must be an Integer; the result is that value minus minValue.
        return (int) o - minValue;
    }

}
