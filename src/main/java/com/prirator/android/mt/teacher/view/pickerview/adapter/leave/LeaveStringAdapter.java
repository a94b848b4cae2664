/*
 * Exposes a list of strings to a wheel picker by position, returning an empty string for positions
 * outside the list.
 */
package com.prirator.android.mt.teacher.view.pickerview.adapter.leave;

import com.prirator.android.mt.teacher.view.pickerview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaveStringAdapter implements WheelAdapter<String> {
    private List<String> mTimeList = new ArrayList<>();

    public LeaveStringAdapter(List<String> timeimeList) {
        // Keeps the caller's list itself, so later edits to that list change the wheel; a null
        // list makes every method throw.
        mTimeList = timeimeList;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return mTimeList.get(index);
        }
        return "";
    }

    @Override
    public int indexOf(String value) {
        // String.valueOf turns a null argument into the text "null"; a value not in the list gives
        // -1.
        return mTimeList.indexOf(String.valueOf(value));
    }

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount(){
        return mTimeList.size();
    }
}
