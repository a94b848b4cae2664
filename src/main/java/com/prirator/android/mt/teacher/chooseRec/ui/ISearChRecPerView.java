/*
 * Callback through which a recipient search hands its matching persons to the view.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.List;

/**
 * 接收人搜索器view
 */
public interface ISearChRecPerView {

    void showRec(List<RecPersonEntity> recEntities);
}
