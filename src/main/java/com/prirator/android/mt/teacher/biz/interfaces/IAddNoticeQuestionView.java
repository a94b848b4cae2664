/*
 * View contract for the screen that adds or edits a question in a notice. The caller sets titles
 * and button styles, appends normal or custom options, shows option pictures, moves focus and
 * finishes the screen. It reads the cursor state back through getCurrentSelection and
 * getCurrentFocusPosition.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

/**
 * 添加通知中的问题界面 需要实现的接口
 */
public interface IAddNoticeQuestionView {
    void showError(int err_code);

    void initTitle(int title_id, boolean is_edit);

    void initQuestionTitle(String q_title);

    void initRightTvStyle(boolean is_enable);

    void initAddOptionBtnStyle(boolean is_visible, boolean is_enable);

    int[] getCurrentSelection();
    int getCurrentFocusPosition();

    void drawNormalOptionAtLast(int op_title_id, String op_content, String image_url, String local_image);

    void drawCustomOptionAtLast(int op_title_id, String op_content);

    void showPicture(int op_title_id, int act_type, String image_path);

    void removeAllOptions();

    void focusOnOption(int op_position, int[] selection);

    void hideAddOption();

    void callFinish();
}
