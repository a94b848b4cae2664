/*
 * Loads the subject list for ChooseSubjectActivity and keeps it along with a load-state code. The
 * outcome reaches the activity as a GET_SUBJECTS_SUCCESS or GET_SUBJECTS_FAIL message on its
 * handler, after which the activity reads getSubjects. syncSubjectsToServer posts an edited list
 * back with the same token. The keyboard helpers and the duplicate-name check serve the same
 * screen.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ChooseSubjectActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.Subject;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectBiz {
    private String TAG = ChooseSubjectBiz.class.getSimpleName();

    public boolean SERVER_SUBJECT_IS_NEW = true;
    // 科目获取
    public final static int LOAD_SUBJECT_INIT = (0x3 << 8) | 0x0;
    /**
     * All four state codes share the high byte 0x3 and differ only in the low byte, giving 768 for
     * INIT, 769 for ING, 770 for SUCCESS and 771 for FAIL.
     */
    public final static int LOAD_SUBJECT_ING = (0x3 << 8) | 0x1;
    public final static int LOAD_SUBJECT_SUCCESS = (0x3 << 8) | 0x2;
    public final static int LOAD_SUBJECT_FAIL = (0x3 << 8) | 0x3;

    /**
     * Starts at INIT, becomes ING when loadSubjects starts, then SUCCESS or FAIL when the response
     * callback runs.
     */
    public int LOAD_SUBJECT_STATE = LOAD_SUBJECT_INIT;

    private List<Subject> mSubjects = new ArrayList<>();

    private ChooseSubjectActivity.ChooseSubjectHandler mHandler;

    /**
     * These message codes (257, 258) are separate from the LOAD_SUBJECT_* state values (768 to
     * 771).
     */
    public static final int GET_SUBJECTS_SUCCESS = 257;
    public static final int GET_SUBJECTS_FAIL = 258;

    public ChooseSubjectBiz(ChooseSubjectActivity.ChooseSubjectHandler handler) {
        this.mHandler = handler;
    }

    /**
     * Load Subject information
     */
    public void loadSubjects() {
        // The state is set before the request starts, so a check made while the request is in
        // flight sees ING.
        LOAD_SUBJECT_STATE = LOAD_SUBJECT_ING;
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getSubjectsURL(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                LOAD_SUBJECT_STATE = LOAD_SUBJECT_SUCCESS;
                // The list is replaced before the success message is sent, so a handler that reads
                // getSubjects on that message gets the new data.
                mSubjects = JSONObject.parseArray(value, Subject.class);
                mHandler.sendEmptyMessage(GET_SUBJECTS_SUCCESS);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LOAD_SUBJECT_STATE = LOAD_SUBJECT_FAIL;
                mHandler.sendEmptyMessage(GET_SUBJECTS_FAIL);
                // The failed request's description is logged; the user is not told anything here.
                LogUtils.LOGD(TAG, request.toString());
            }

            @Override
            public void httpCodeError(int code) {
                LOAD_SUBJECT_STATE = LOAD_SUBJECT_FAIL;
                mHandler.sendEmptyMessage(GET_SUBJECTS_FAIL);
                LogUtils.LOGD(TAG, "subjects httpCodeError");
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                LOAD_SUBJECT_STATE = LOAD_SUBJECT_FAIL;
                mHandler.sendEmptyMessage(GET_SUBJECTS_FAIL);
                LogUtils.LOGD(TAG, "code:" + code);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }

    /**
     * Add Subject to server
     *
     * @param subjects the content of subject
     */
    public void syncSubjectsToServer(List<Subject> subjects) {
        // The same JSON text that is logged is sent as the "json" parameter of the post.
        LogUtils.LOGI(TAG, "subjects to server:" + JSON.toJSONString(subjects));
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getAddSubjectsURL(), new OkHttpManager.IRequestResult() {
            // Success is silent; a failure reported here is told to the user with a toast on the
            // application context, as the screen may already be closed.
            @Override
            public void onSuccessful(String value) {
            }

            @Override
            public void onFailure(Request request, IOException e) {
                DialogMessage.showToast(MTApplication.getContext(), R.string.common_save_fail);
            }

            @Override
            public void httpCodeError(int code) {
                DialogMessage.showToast(MTApplication.getContext(), R.string.common_save_fail);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                DialogMessage.showToast(MTApplication.getContext(), R.string.common_save_fail);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken())
        , new OkHttpManager.Param("json", JSON.toJSONString(subjects)));
    }


    /**
     * Show the keyboard
     * @param view the focus view
     * @param context page
     */
    public void showSoftKeyboard(View view, Context context){
        // requestFocus returns false when the view cannot take focus, and in that case no keyboard
        // is requested.
        if(view.requestFocus()){
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * hide the keyboard
     * @param view the focus view
     * @param context page
     */
    public void hideSoftKeyboard(View view, Context context){
        // The keyboard is hidden only if the view first takes focus; otherwise the call does
        // nothing.
        if(view.requestFocus()){
            ActivityUtil.hideSoftInput(view, context);
        }
    }

    public List<Subject> getSubjects() {
        return mSubjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.mSubjects = subjects;
    }

    /**
     * Judge subject is duplicate
     * @param subject the string of subject name
     * @return true if it exists
     */
    public boolean isExistSubject(List<Subject> datas,String subject) {
        // Comparison uses String.equals, so it is exact and case-sensitive; for example, a list
        // holding "Math" does not match "math". A subject entry whose name is null simply never
        // matches.
        boolean result = false;
        for (Subject sub : datas) {
            if (subject.equals(sub.getSubject())) {
                result = true;
                break;
            }
        }
        return result;
    }
}
