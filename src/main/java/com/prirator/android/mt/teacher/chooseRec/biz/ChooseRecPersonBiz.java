/*
 * Loads the people of one recipient group, keeps those linked to that group, adds A–Z and "#"
 * index headers and sorts everything for display. The group, root type, view and use type are all
 * read during a request, so their setters must run before requestRecPer. Use type 2 shows the
 * server list exactly as returned. Any other use type builds the indexed list, JSON-copies it,
 * stores the copy on the group entity and shows that same copy.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.IChooseRecPersonView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseRecPersonBiz {
    private RecGroupEntity mRecGroupEntity;
    private String mRootGroupType;
    private IChooseRecPersonView mIChooseRecPersonView;
    private List<RecPersonEntity> mTempRecPersons = null;
    private int useType;

    /**
     * Keeps a person when any of its concatGroupIds equals the current group's id. The break adds
     * a person at most once even if the id repeats. People with null or empty id lists are
     * dropped. When the group is selected, each kept person is marked selected on the passed-in
     * objects.
     */
    private List<RecPersonEntity> getCurrentGroupPerson(List<RecPersonEntity> testDatas) {
		// 根据当前组过滤所有人用于显示
        List<RecPersonEntity> datas = new ArrayList<>();
        for (RecPersonEntity entity : testDatas) {
            if (entity.getConcatGroupIds() != null && entity.getConcatGroupIds().size() > 0) {
                for (String groupId : entity.getConcatGroupIds()) {
                    if (groupId.equals(mRecGroupEntity.getConcatGroupId())) {
                        if (mRecGroupEntity.isSelect()) {
                            entity.setSelect(true);
                        }
                        datas.add(entity);
                        break;
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Adds a type-1 header holding the uppercased letter only if no header matches it ignoring
     * case, so "a" and "A" give a single "A" header.
     */
    private void addHeaderPinned(List<RecPersonEntity> headerPinned, String s) {
        if (!headerPinnedIsContain(headerPinned, s)) {
            RecPersonEntity recPersonEntity = new RecPersonEntity(s.toUpperCase(), 1);
            headerPinned.add(recPersonEntity);
        }
    }

    /**
     * Linear scan of the headers built so far. Every header gets a non-null pinyin from
     * addHeaderPinned.
     */
    private boolean headerPinnedIsContain(List<RecPersonEntity> headerPinned, String s) {
        boolean isContain = false;
        for (RecPersonEntity entity : headerPinned) {
            if (entity.getPinyin().equalsIgnoreCase(s)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public void setRecGroup(RecGroupEntity entity) {
        mRecGroupEntity = entity;
    }

    public void setRootGroupType(String finalRootType1) {
        mRootGroupType = finalRootType1;
    }

    public String getRootGroupType() {
        return mRootGroupType;
    }

    public RecGroupEntity getRecGroupEntity() {
        return mRecGroupEntity;
    }

    /**
     * The teacher parameter is 1 for a TEACHER root (ignoring case) and 0 otherwise. The request
     * also sends the token, the view's service type and the group's concatGroupId.
     */
    public void requestRecPer() {
        // concatGroupId 请求人 （集合）
        int i = 0;
        if ("TEACHER".equalsIgnoreCase(mRootGroupType)) {
            i = 1;
        }
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getRecPersonCommonUrl(),
            new OkHttpManager.IArrayRequestResult<RecPersonEntity>() {
                @Override
                public void onSuccessful(List<RecPersonEntity> entity) {
                    if (entity == null || entity.isEmpty()) {
                        mIChooseRecPersonView.showNoData();
                    } else {
                        if ("TEACHER".equalsIgnoreCase(mRootGroupType)) {
                            // Under a TEACHER root, the view receives the full server list before
                            // any group filtering.
                            mIChooseRecPersonView.cachePersons(entity);
                        }
                        dealRetEntity(entity);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.common_net_error));
                }

                @Override
                public void httpCodeError(int code) {
                    mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.common_net_error));
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    mIChooseRecPersonView.showLoadFail(MTApplication.getContext().getString(R.string.load_fail));
                }

            },
            RecPersonEntity.class,
            new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
            new OkHttpManager.Param("serviceType",
                mIChooseRecPersonView.getServiceType()),
            new OkHttpManager.Param("concatGroupId",
                mRecGroupEntity.getConcatGroupId()),
            new OkHttpManager.Param("teacher", i));
    }

    /**
     * With use type 2 the list is shown without filtering or headers, and the group entity is not
     * touched. In every other case the view and the group entity hold the same copied objects,
     * separate from the server list.
     */
    public void dealRetEntity(List<RecPersonEntity> entities) {
        if (useType == 2) {
            mIChooseRecPersonView.showData(entities);
        } else {
            List<RecPersonEntity> showDatas = addHeaderASort(entities);
            // 赋值背份
            List<RecPersonEntity> copyDatas = JSONObject.parseArray(JSONObject.toJSONString(showDatas),
                RecPersonEntity.class);
            mRecGroupEntity.setPersonEntities(copyDatas);
            mIChooseRecPersonView.showData(copyDatas);
        }
    }

    /**
     * Builds one header per first letter of py, plus "#" for empty or non-letter starts. For
     * example, py values "zhang", "li" and "1ab" add headers "Z", "L" and "#", and then
     * LetterComparator sorts people and headers together.
     */
    private List<RecPersonEntity> addHeaderASort(List<RecPersonEntity> datas) {
        List<RecPersonEntity> mShowData = getCurrentGroupPerson(datas);
        List<RecPersonEntity> headerPinned = new ArrayList<>();
        for (RecPersonEntity person : mShowData) {
            // 根据姓名截取第一个拼音字母
            String firstPy = "";
            if (person.getPy().length() >= 1) {
                firstPy = (person.getPy()).substring(0, 1);
            }
            // This is a string comparison on one character, so only ASCII A–Z and a–z get a letter
            // header.
            if ((firstPy.compareTo("A") >= 0 && firstPy.compareTo("Z") <= 0)
                || (firstPy.compareTo("a") >= 0 && firstPy
                    .compareTo("z") <= 0)) {
                addHeaderPinned(headerPinned, firstPy); // 添加A-Z 索引
            } else {
                addHeaderPinned(headerPinned, "#");
            }
        }
        mShowData.addAll(headerPinned);
        Collections.sort(mShowData, new LetterComparator());
        return mShowData;
    }

    public void setIChooseRecPersonView(IChooseRecPersonView IChooseRecPersonView) {
        mIChooseRecPersonView = IChooseRecPersonView;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }
}
