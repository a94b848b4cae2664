/*
 * Operations a host exposes to its choice fragments: confirming or going back, refreshing groups,
 * opening the person-choice fragment for a group with its display options, and sharing a staff
 * list through setStaffs and getStaffs.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.List;

public interface IFragmentOperate {

    void sureChoose();
    void refreshGroup();
    void onBackPressed();
    void finish();
    void showChoosePersonFragment(RecGroupEntity groupEntity,String from,boolean isZeroGroup,int isOpenEdit,int useType,int serviceType,boolean isShowChooseAll);


    /**跟人员相关信息**/
    void setStaffs(List<RecPersonEntity> staffs);
    List<RecPersonEntity> getStaffs();

}
