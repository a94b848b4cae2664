/*
 * Screen driven by AddAssignmentReplyPresenter: busy indicator, success notice, error toast or
 * dialog.
 */
package com.prirator.android.mt.teacher.biz.excellentwork;

public interface IAddAssignmentReplyView {

    void showTurning(int resId);

    void hideTurning();

    void showSubmitSuccess(int resId);

    void showErrorToast(int resId);

    void showErrorDialog(int resId);
}
