package com.prirator.android.mt.teacher.view.pickerview.adapter;

/**
 * Wheel adapter interface. Represents a list of items used for wheel building.
 */
public interface WheelAdapter<T> {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item
     */
    T getItem(int index);

    /**
     * Gets the index of an item
     * 
     * @return the index of the given item
     */
    int indexOf(T value);
}
