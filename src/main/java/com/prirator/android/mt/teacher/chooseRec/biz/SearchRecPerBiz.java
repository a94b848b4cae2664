/*
 * Filters a given list of people by a query and hands the matches to the view. A match is a
 * case-sensitive substring of pinyin, py or real name, and each person is added at most once.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ISearChRecPerView;

import java.util.ArrayList;
import java.util.List;

public class SearchRecPerBiz {
    private ISearChRecPerView mSearchRecPerView;
    private List<RecPersonEntity> mRecPersonEntities;

    public SearchRecPerBiz(ISearChRecPerView searchRecPerActivity) {
        mSearchRecPerView = searchRecPerActivity;
    }

    public void setRecPersonEntities(List<RecPersonEntity> recPersonEntities) {
        mRecPersonEntities = recPersonEntities;
    }

    /**
     * An empty query shows an empty list rather than everyone. The list must be set before a
     * non-empty search.
     */
    public void search(String s) {
        List<RecPersonEntity> mSearchResData = new ArrayList<>();
        if (s.isEmpty()) {
            mSearchRecPerView.showRec(mSearchResData);
        } else {
            for (RecPersonEntity entity : mRecPersonEntities) {
                if (entity.getPinyin() != null && entity.getPinyin().contains(s)) {
                    mSearchResData.add(entity);
                } else if (entity.getPy() != null && entity.getPy().contains(s)) {
                    mSearchResData.add(entity);
                } else if (entity.getUserRealName() != null && entity.getUserRealName().contains(s)) {
                    mSearchResData.add(entity);
                }
            }
            mSearchRecPerView.showRec(mSearchResData);
        }
    }

}
