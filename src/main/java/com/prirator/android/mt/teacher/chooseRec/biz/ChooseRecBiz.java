/*
 * Holds one list of RecPersonEntity for callers to set and read. The list is stored by reference,
 * with no copy and no checks.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.List;

public class ChooseRecBiz {

    private List<RecPersonEntity> mTeachStaffs;


    public List<RecPersonEntity> getTeachStaffs() {
        return mTeachStaffs;
    }

    public void setTeachStaffs(List<RecPersonEntity> teachStaffs) {
        mTeachStaffs = teachStaffs;
    }

}
