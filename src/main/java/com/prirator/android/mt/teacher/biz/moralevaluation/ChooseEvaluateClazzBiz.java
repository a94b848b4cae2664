/*
 * Fetches the teacher's grades and classes for moral evaluation and reports the outcome through
 * RequestCallBack. The caller builds it with a callback, sets the select type, then calls
 * getClassStus. The async GET ends in the empty, success or failure callback. Grades without
 * classes are pruned before success is reported.
 */
package com.prirator.android.mt.teacher.biz.moralevaluation;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluationGrade;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * @Package: com.prirator.android.mt.teacher.biz.moralevaluation
 * @ClassName: ChooseEvaluateClazzBiz
 * @Description: 选择评价班级的业务类
 */
public class ChooseEvaluateClazzBiz {

    public interface RequestCallBack {
        void onSuccess(List<EvaluationGrade> gradeList);

        void onFailure();

        void onEmpty(int msgId);
    }

    /**
     * Defaults to 0. getClassStus builds a URL only when this equals CHOOSE_CLAZZS_FOR_EVELUATION,
     * so call setmSelectType first.
     */
    private int mSelectType = 0;

    private RequestCallBack mCallBack;

    public ChooseEvaluateClazzBiz(RequestCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设置选择的类型
     */
    public void setmSelectType(int selectType) {
        mSelectType = selectType;
    }

    /**
     * 【获取老师的班级与学生】
     */
    public void getClassStus(){
        String url = "";
        if (mSelectType == Constants.ChooseReceiverType.CHOOSE_CLAZZS_FOR_EVELUATION) {
            url = APPConfiguration.getGradesUrl();
        }

        // The edu token from the application model is sent as the token parameter.
        String token = MTApplication.getModel().getEduToken();
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                List<EvaluationGrade> gradeList = JSONHelper.parseArray(value, EvaluationGrade.class);
                // An empty parsed array goes to onEmpty with the no-classes message instead of
                // onSuccess.
                if (gradeList.isEmpty()) {
                    empty(R.string.evaluation_clazz_is_null);
                } else {
                    success(gradeList);
                }
            }

            // Transport failures, HTTP code errors and other server codes all collapse into
            // onFailure with no detail.
            @Override
            public void onFailure(Request request, IOException e) {
                failure();
            }

            @Override
            public void httpCodeError(int stateCode) {
                failure();
            }

            @Override
            public void otherCodeWithValue(int code, String srtMessage) {
                failure();
            }
        }, new OkHttpManager.Param("token", token));
    }

    private void failure() {
        mCallBack.onFailure();
    }

    /**
     * Walks the list with the iterator so that removing an entry does not throw. The emptiness
     * check ran before this pruning. So a reply with two grades, neither of which has any classes,
     * reaches onSuccess as an empty list, not onEmpty.
     */
    private void success(List<EvaluationGrade> gradeList) {
        //数据结构处理，如果年级里面一个班级都没有则删除该年级
        Iterator<EvaluationGrade> gradeIterator = gradeList.iterator();
        while (gradeIterator.hasNext()) {
            EvaluationGrade grade = gradeIterator.next();
            if (grade.getClazzs() == null || grade.getClazzs().isEmpty()) {
                gradeIterator.remove();
            }
        }
        mCallBack.onSuccess(gradeList);
    }

    private void empty(int msgId) {
        mCallBack.onEmpty(msgId);
    }

}
