/*
 * Builds the first step of a new questionnaire: a title, a summary, the receivers and a cut-off
 * date and time. On start it restores a draft stored under the hash of the current user id, or
 * sets the cut-off to five days ahead at 00:00. The two pickers keep cutOffTime in step with the
 * endDate and endTime strings. The next-step button is enabled only when receivers are chosen and
 * both text fields are non-empty. Pressing it saves the draft and opens AddQuestionListActivity,
 * and a RESULT_OK return from there deletes the draft and closes this screen.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.AddNewNoticeBiz;
import com.prirator.android.mt.teacher.biz.ChooseReceiverBiz;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.QuesFirstDraft;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.LimitSizeAndEmojiTextWatcher;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.util.preupload.PreUploadManager;
import com.prirator.android.mt.teacher.util.preupload.UploadMethodImpl;
import com.prirator.android.mt.teacher.view.pickerview.TimePickerView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 新建问卷.
 * <p>
 */
public class CreateQuesSurveyActivity extends AbstractBaseActivity
                                      implements View.OnClickListener, ChooseReceiverBiz.RequestCallBack {

    private RelativeLayout rlSelectReceiver;    // 选择接受人脸曾
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvRight;
    private TextView tvSelectReceiver;          // 展示已经选择的接受人信息
    private ImageView ivNoReceiverWarn;         // 显示没选择接受人的警告
    private RelativeLayout rlSelectEndDate;    // 选择截止日期
    private TextView tvEndDate;
    private RelativeLayout rlSelectEndTime;    // 选择截止时间
    private TextView tvEndTime;

    private EditText etQuesSurveyTitle;         // 输入问卷标题
    private EditText etQuesSurveySummary;       // 输入问卷摘要

    private TimePickerView timePickerView;

    /**
     * Date and time are kept as separate formatted strings and are always joined with a single
     * space before being parsed into cutOffTime.
     */
    private String endDate;                     // 结束日期
    private String endTime;                     // 结束时间
    /**
     * Holds one of the three CHOOSE_ codes set by the receiver-request callbacks, and stays -1
     * until one of them runs.
     */
    private int rspClazzs = -1;                 // 获取班级学生的结果

    // 选择尾部返回状态, 1表示成功，有数据， 2表示成功，无数据， 3表示失败
    private static final int  CHOOSE_SUCCESS_DATA = 1;
    private static final int  CHOOSE_SUCCESS_EMPTY = 2;
    private static final int  CHOOSE_FAIL = 3;

    /**
     * Starts as the construction time and is overwritten in initData. Each accepted picker choice
     * recomputes it, and it is the value written to drafts and passed on as "endTime".
     */
    private long cutOffTime =  new Date().getTime();     // 截止时间
    /**
     * A snapshot of cutOffTime taken in initData. onBackPressed compares against it to decide
     * whether an otherwise empty form still needs a draft.
     */
    private long stableCutOffTime;     // 问卷草稿截止时间
    private AddNewNoticeBiz mBiz;
    private QuesFirstDraft draft;

    @Override
    public void onClick(View v) {
        ActivityUtil.hideSoftInput(v, this);

        switch (v.getId()) {
            case R.id.rl_select_receiver:
                // 选择联系人界面
                openChooseRec();
                break;
            case R.id.rl_select_cut_off_time:
                // 选择结束日期
                createTimePicker(Constants.TimePicker.PICKER_DATE);
                break;
            case R.id.rl_select_cut_off_hour_min:
                // 选择结束时间(小时+分钟)
                createTimePicker(Constants.TimePicker.PICKER_TIME);
                break;
            case R.id.tv_left:
                // 返回
                onBackPressed();
                break;
            // The draft is saved before navigating, so the title, summary and cut-off are kept if
            // the next screen is left. It is deleted only when that screen returns RESULT_OK.
            case R.id.tv_right:
                // 保存问卷标题、问卷摘要
                mBiz.saveQuesFirstDraft(cutOffTime,
                    etQuesSurveyTitle.getText().toString().trim(), // 问卷标题
                    etQuesSurveySummary.getText().toString().trim(), // 问卷摘要
                    String.valueOf(MTApplication.getModel().getUserId().hashCode()));

                // 跳转到添加问卷界面
                Bundle bundle = new Bundle();
                bundle.putString("title", etQuesSurveyTitle.getText().toString().trim());
                bundle.putLong("endTime", cutOffTime);
                // Only the entities kept by filterHadChoose are sent. The cast throws
                // ClassCastException unless the returned list is an ArrayList.
                bundle.putSerializable("re_choose_result", (ArrayList) ChooseRecDataUtil.filterHadChoose
                    (mBiz.getRecGroupEntities()));
                bundle.putString("noticeContent", etQuesSurveySummary.getText().toString().trim());
                // The request code is matched in onActivityResult, which finishes this screen once
                // the question list is saved.
                openActivityForResult(AddQuestionListActivity.class, bundle, Constants.REQUEST_CODE_NOTICE_QUESTION_LIST);
                break;
        }
    }

    /**
     * 跳转到选择联系人界面，跳转动画.
     * 
     */
    private void openChooseRec() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseRecActivity.class);
        // 设置角色
        if (UserBaseUtil.OwnBySchool("postSendInform")) {
            intent.putExtra("teacher_type", 1);
        } else {
            intent.putExtra("teacher_type", 0);
        }
        intent.putExtra("rec_choose_type", false);

        // 初始化数据
        intent.putExtra("rec_group_entity", (ArrayList) mBiz.getRecGroupEntities());
        intent.putExtra("rec_teach", (ArrayList) mBiz.getRecTeachEntities());

        // 设置接收人角色为老师
        intent.putExtra("rec_service_type", 1);
        // 261 is the request code that onActivityResult checks for the chooser's reply.
        startActivityForResult(intent, 261);

        // 导航动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public String getName() {
        return getString(R.string.ques_survey_send);
    }

    /**
     * 初始化控件.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        // The order matters. initView binds the fields, initListener attaches watchers that call
        // mBiz, and initData creates mBiz before the draft text is set, which fires those
        // watchers.
        setContentView(R.layout.activity_send_ques_survey);

        initView();

        initListener();

        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCancel = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        // The button starts disabled and is enabled only through mBiz.setSendEnable with the
        // result of enableSend.
        tvRight.setEnabled(false);
        tvTitle.setText(R.string.ques_survey_send);
        tvCancel.setText(R.string.cancle_string);
        tvRight.setText(R.string.reg_tv_next_step);

        // 选择接收人
        rlSelectReceiver = (RelativeLayout) findViewById(R.id.rl_select_receiver);
        tvSelectReceiver = (TextView) findViewById(R.id.tv_receiver);
        ivNoReceiverWarn = (ImageView) findViewById(R.id.view_receiver_empty_warning);

        // 设置结束日期
        rlSelectEndDate = (RelativeLayout) findViewById(R.id.rl_select_cut_off_time);
        tvEndDate = (TextView) findViewById(R.id.tv_cut_off_time);

        // 设置结束时间
        rlSelectEndTime = (RelativeLayout) findViewById(R.id.rl_select_cut_off_hour_min);
        tvEndTime = (TextView) findViewById(R.id.tv_cut_off_hour_min);

        // 输入问卷标题
        etQuesSurveyTitle = (EditText) findViewById(R.id.et_input_ques_survey_title);
        // 输入问卷摘要
        etQuesSurveySummary = (EditText) findViewById(R.id.et_input_ques_survey_summary);
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rlSelectReceiver.setOnClickListener(this);
        rlSelectEndDate.setOnClickListener(this);
        rlSelectEndTime.setOnClickListener(this);

        etQuesSurveyTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are reported as handled, so the title field ignores Enter.
                // Actions with a null event return false and keep the default behaviour.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // The title is limited to 200 and the summary to 10000. In onInputFinish the returned text
        // and cursor position are written back to the field. Every callback then recomputes
        // whether next step is allowed, so the button follows each edit.
        etQuesSurveyTitle.addTextChangedListener(new LimitSizeAndEmojiTextWatcher(200,
                new LimitSizeAndEmojiTextWatcher.OnInputFinishListener() {

                    @Override
                    public void onInputFinish(int position, String text) {
                        etQuesSurveyTitle.setText(text);
                        etQuesSurveyTitle.setSelection(position);
                        mBiz.setSendEnable(tvRight, enableSend());
                    }

                    @Override
                    public void onCheckIfNull() {
                        mBiz.setSendEnable(tvRight, enableSend());
                    }

                    @Override
                    public void onInputNull() {
                        mBiz.setSendEnable(tvRight, enableSend());
                    }
                }));

        etQuesSurveySummary.addTextChangedListener(new LimitSizeAndEmojiTextWatcher(10000,
                new LimitSizeAndEmojiTextWatcher.OnInputFinishListener() {

                    @Override
                    public void onInputFinish(int position, String text) {
                        etQuesSurveySummary.setText(text);
                        etQuesSurveySummary.setSelection(position);
                        mBiz.setSendEnable(tvRight, enableSend());
                    }

                    @Override
                    public void onCheckIfNull() {
                        mBiz.setSendEnable(tvRight, enableSend());
                    }

                    @Override
                    public void onInputNull() {
                        mBiz.setSendEnable(tvRight, enableSend());
                    }
                }));
    }

    /**
     * 初始化数据.
     * 
     */
    private void initData() {
        // mBiz must exist before the draft text is set below, because the text watchers call
        // mBiz.setSendEnable.
        mBiz = new AddNewNoticeBiz();
        // The pre-upload manager installed here is released in onDestroy.
        MTApplication.initPreUploadManager(new PreUploadManager(new UploadMethodImpl()));
        Calendar calendar = Calendar.getInstance();

        // 从数据库中获取草稿
        draft = mBiz.getQuesFirstDraft(String.valueOf(MTApplication.getModel().getUserId().hashCode()));

        Date date;
        // 已存草稿
        if (draft != null) {
            // 格式化截止时间
            date = new Date(draft.getCutOffTime());
            calendar.setTime(date);

            if (draft.getQuesTitle() != null && draft.getQuesTitle().length() > 0) {
                etQuesSurveyTitle.setText(draft.getQuesTitle());
                etQuesSurveyTitle.setSelection(draft.getQuesTitle().length());
            }
            if (draft.getQuesContent() != null && draft.getQuesContent().length() > 0) {
                etQuesSurveySummary.setText(draft.getQuesContent());
                etQuesSurveySummary.setSelection(draft.getQuesContent().length());
            }
            endTime = TimeHelper.formatDate(date, TimeHelper.FORMAT_H_M);
        }
        // 未存草稿
        else {
            // 获得当前时间后5天的时间
            date = new Date();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 5);
            endTime = "00:00";
        }

        // Both branches read the date back from the calendar, so endDate is either the draft's
        // date or today plus five days.
        date = calendar.getTime();
        endDate = TimeHelper.formatDate(date, TimeHelper.FORMAT_Y_M_D_ZN);

        tvEndDate.setText(endDate);
        tvEndTime.setText(endTime);

        SimpleDateFormat sdf = new SimpleDateFormat(TimeHelper.FORMAT_Y_M_D_H_M_ZN);
        try {
            // Both fields get the same parsed value, so an untouched screen counts as unchanged on
            // back. If parsing fails, cutOffTime keeps the creation time and stableCutOffTime
            // stays 0.
            stableCutOffTime = cutOffTime = sdf.parse(endDate + " " + endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MTApplication.releasePreUploadManager();
    }

    @Override
    public void onSuccess() {
        // 隐藏警告图标
        ivNoReceiverWarn.setVisibility(View.GONE);
        // 展示联系人列表
        tvSelectReceiver.setVisibility(View.VISIBLE);

        // 改变按钮状态
        EventBus.getDefault().post(Event.GET_CLASS_STU_SUCCESS);
        rspClazzs = CHOOSE_SUCCESS_DATA;
    }

    @Override
    public void onFailure() {
        // 改变按钮状态
        EventBus.getDefault().post(Event.GET_CLASS_STU_FAIL);
        rspClazzs = CHOOSE_FAIL;
    }

    @Override
    public void onEmpty() {
        // 隐藏联系人列表
        tvSelectReceiver.setVisibility(View.GONE);
        // 展示警告图标
        ivNoReceiverWarn.setVisibility(View.VISIBLE);

        // 改变按钮状态
        EventBus.getDefault().post(Event.GET_CLASS_STU_EMPTY);
        rspClazzs = CHOOSE_SUCCESS_EMPTY;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK replies are handled, and all other results leave the state untouched. A
        // RESULT_OK reply to 261 must carry a data Intent, because data is read without a null
        // check.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 261:
                    // 选择接收者
                    if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                        // 获取结果
                        if (data.getSerializableExtra("re_choose_result") != null) {
                            // Each list is replaced only when the reply contains it. The button
                            // state and the receiver text are refreshed afterwards.
                            mBiz.setRecResult((List) data.getSerializableExtra("re_choose_result"));
                        }

                        if (data.getSerializableExtra("rec_teach") != null) {
                            mBiz.setRecTeachEntities((List) data.getSerializableExtra("rec_teach"));
                        }

                        // 设置按钮状态，是否可以发送
                        mBiz.setSendEnable(tvRight, enableSend());
                        // 展示接受人列表{这里不会有联系人列表，不显示}
                        mBiz.showReceivers(tvSelectReceiver);
                    }
                    break;
                // 保存后返回
                case Constants.REQUEST_CODE_NOTICE_QUESTION_LIST:
                    // Once the question list is saved, the stored draft is deleted, RESULT_OK is
                    // passed up and this screen closes.
                    mBiz.removeQuesFirstDraft(String.valueOf(MTApplication.getModel().getUserId().hashCode()));
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * 设置发送按钮显示状态,是否能点击.
     * <p>
     */
    private boolean enableSend() {
        // Text is trimmed first, so a title or summary of only whitespace counts as empty.
        return mBiz.hasReceivers()
            // 问卷标题不为空
            && !etQuesSurveyTitle.getText().toString().trim().isEmpty()
            // 问卷内容不为空
            && !etQuesSurveySummary.getText().toString().trim().isEmpty();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 选择日期和时间.
     *
     */
    private  void createTimePicker(final int pickerType) {
        // The date picker is limited to the years 2016 to 2100, and the time picker offers hours
        // and minutes. Both open at the current cutOffTime.
        if (pickerType == Constants.TimePicker.PICKER_DATE) {
            timePickerView = new TimePickerView(
                this,
                TimePickerView.Type.QUES_YEAR_MONTH_DAY,
                Constants.TimePicker.PICKER_DATE);
            timePickerView.setRange(2016, 2100);
        }
        else {
            timePickerView = new TimePickerView(
                this,
                TimePickerView.Type.QUES_HOUR_MIN,
                Constants.TimePicker.PICKER_TIME);
        }

        timePickerView.setTime(new  Date(cutOffTime));
        timePickerView.setCancelable(false);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat(TimeHelper.FORMAT_Y_M_D_H_M_ZN);
                switch (pickerType) {
                    case Constants.TimePicker.PICKER_DATE:
                        // A date at or before now is rejected with a toast, leaving endDate and
                        // cutOffTime unchanged. The time branch accepts any hour and minute.
                        if (date.getTime() <= new Date().getTime()) {
                            DialogMessage.showToast(CreateQuesSurveyActivity.this,
                                getString(R.string.ques_pick_wrong_end_time));
                        }
                        else {
                            // Only the date part of the pick is used. It is joined with the
                            // current endTime to form the new cutOffTime.
                            endDate = TimeHelper.formatDate(date, TimeHelper.FORMAT_Y_M_D_ZN);
                            tvEndDate.setText(endDate);
                            try {
                                cutOffTime = sdf.parse(endDate + " " + endTime).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case Constants.TimePicker.PICKER_TIME:
                        // Only the hour and minute are taken. They are joined with the current
                        // endDate, so the day stays as it was.
                        endTime = TimeHelper.formatDate(date,
                            TimeHelper.FORMAT_H_M);
                        tvEndTime.setText(endTime);
                        try {
                            cutOffTime = sdf.parse(endDate + " " + endTime).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        timePickerView.show();
    }

    /**
     * 是否可以直接退出.
     * 若问卷标题和问卷摘要都为空，就可以直接退出
     */
    private boolean enableExit() {
       // Only the two text fields are checked. The receivers and the cut-off do not affect whether
       // the screen can close directly.
       return etQuesSurveyTitle.getText().toString().trim().isEmpty()
            && etQuesSurveySummary.getText().toString().trim().isEmpty();
    }

    @Override
    public void onBackPressed() {
        // 可以退出
        if (enableExit()) {
            // 若改变了截止时间，则保存草稿
            if (cutOffTime != stableCutOffTime) {
                mBiz.saveQuesFirstDraft(cutOffTime, "", "", String.valueOf(MTApplication.getModel().getUserId()
                                                                               .hashCode()));
            }
            // 如果没有改变截止时间，从数据库中清除草稿
            else {
                mBiz.removeQuesFirstDraft(String.valueOf(MTApplication.getModel().getUserId().hashCode()));
            }
            finish();
        }
        // 不可直接退出
        else {
            // When either field has text, an alert is shown. OK saves the trimmed texts with the
            // cut-off and closes the screen, while cancel stays on the screen without saving.
            AlertUtil.alertBackAndCancel(this, getString(R.string.back_edit_string),
                new AlertUtil.AlertCallback() {
                    public void onOKClicked() {
                        // 保存草稿
                        mBiz.saveQuesFirstDraft(cutOffTime,
                            etQuesSurveyTitle.getText().toString().trim(),
                            etQuesSurveySummary.getText().toString().trim(),
                            String.valueOf(MTApplication.getModel().getUserId().hashCode()));
                        finish();
                    }

                    public void onCancelClicked() {
                    }
                });
        }
    }
}
