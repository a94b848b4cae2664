/*
 * Callbacks a group-choice screen implements: results of loading the group list, the right
 * button's state, and refreshSelectChange, which the group row holders call after each selection
 * click.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.util.List;

public interface IChooseRecGroupView {
    void showData(List<RecGroupEntity> list);
    void showNoData();
    void showLoadingFail(String error);
    void setRightTvStatus();

    void refreshSelectChange();//刷新
}
