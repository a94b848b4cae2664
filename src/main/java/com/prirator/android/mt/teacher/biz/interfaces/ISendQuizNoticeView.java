/*
 * View contract for sending a quiz notice: errors, loading, commit outcomes and the empty-question
 * view.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

/**
 * 发送通知界面调用接口
 */
public interface ISendQuizNoticeView {
    void showError(int error_code);

    void initRightTv(boolean is_show);

    void startLoading();

    void commitOk();

    void commitFailed();

    void commitNoValidTime();

    void setNoneQuestionVisibility(boolean is_show);
}
