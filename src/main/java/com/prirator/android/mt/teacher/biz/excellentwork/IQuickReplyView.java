/*
 * Screen driven by QuickReplyManagerPresenter: busy indicator, reply list, save-success notice and
 * error toasts.
 */
package com.prirator.android.mt.teacher.biz.excellentwork;

import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;

import java.util.List;

public interface IQuickReplyView {

    void showTurning(int resId);

    void hideTurning();

    void submitSuccess(int resId);

    void showErrorToast(int resId);

    void showQuickReplyList(List<QuickReply> data);
}
