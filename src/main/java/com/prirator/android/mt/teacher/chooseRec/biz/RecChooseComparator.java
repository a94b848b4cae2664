package com.prirator.android.mt.teacher.chooseRec.biz;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.Comparator;

public class RecChooseComparator implements Comparator<RecPersonEntity> {
    @Override
    public int compare(RecPersonEntity lhs, RecPersonEntity rhs) {
        // Sorts by select time, earliest first. Equal times compare as 0.
        return Long.compare(lhs.getSelectTime(), rhs.getSelectTime());
    }
}
