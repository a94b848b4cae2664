/*
 * Lists the questions of a questionnaire notice and lets the teacher add, edit and send them.
 * AddQuestionListBiz is created and attached in initData; it reads the intent extras, loads a
 * saved draft and drives the view through callbacks that enable Send, toggle the empty placeholder
 * and report progress and outcome of sending. Question count and draft contents come from
 * NoticeQuestionCache, and each add or edit opens AddNoticeQuestionActivity with a question index
 * and type. When that editor returns RESULT_OK, or the adapter reports a removal, the adapter is
 * refreshed where needed, the presenter is told and the draft is saved again.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.adapter.QuestionListAdapter;
import com.prirator.android.mt.teacher.biz.AddQuestionListBiz;
import com.prirator.android.mt.teacher.biz.NoticeQuestionCache;
import com.prirator.android.mt.teacher.biz.interfaces.ISendQuizNoticeView;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.dialog.SFSelectDialog;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;

import java.util.Locale;

/**
 * 通知-发布问卷-问题列表页
 */
public class AddQuestionListActivity extends AbstractBaseSimpleActivity implements ISendQuizNoticeView,QuestionListAdapter.OnSizeChangedListener {

    private ListView mQuestionsLv;
    private TextView mAddQuestionTv;
    private TextView mLeftTv;

    /**
     * Created in setupSwipeList, so it is null until initData reaches that call.
     */
    private QuestionListAdapter mAdapter;

    /**
     * Placeholder for an empty list; shown at start and then toggled by the presenter through
     * setNoneQuestionVisibility.
     */
    private LinearLayout llNoneQuestion;

    /**
     * Attached in initData and detached in onDestroy, so its callbacks reach this activity only
     * between those two points.
     */
    private AddQuestionListBiz presenter;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only looks up views; mRightTv is not found here and is used as an inherited field.
        this.mLeftTv = (TextView) this.findViewById(R.id.tv_left);
        this.mQuestionsLv = (ListView) this.findViewById(R.id.lv_questions);
        this.mAddQuestionTv = (TextView) this.findViewById(R.id.add_question_tv);
        this.llNoneQuestion = (LinearLayout) this.findViewById(R.id.ll_none_question);
    }

    private void initListeners(){
        this.mAddQuestionTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is attached before it reads the extras, so any view callback it makes
        // during initData or loadDraft reaches this activity.
        this.presenter = new AddQuestionListBiz();
        this.presenter.attachView(this);
        presenter.initData(getIntent().getExtras());

        initListeners();

        this.mLeftTv.setText(this.getString(R.string.last_step));
        // Send starts disabled and is enabled only when the presenter calls initRightTv(true).
        this.mRightTv.setText(this.getString(R.string.send_string));
        this.mRightTv.setEnabled(false);

        llNoneQuestion.setVisibility(View.VISIBLE);

        // The draft is loaded before setupSwipeList creates mAdapter, so nothing in this step may
        // rely on the adapter.
        this.presenter.loadDraft();

        setupSwipeList();

        // Must come after setupSwipeList, because it reads mAdapter and would throw on null before
        // it.
        initAddQuestionTvColor();

        OverScrollDecoratorHelper.setUpOverScroll(mQuestionsLv);
    }

    /**
     * Shows the add button as enabled or disabled from allowAddQuestion; runs once at start and
     * again on every adapter size change.
     */
    private void initAddQuestionTvColor(){
        if(this.mAdapter.allowAddQuestion()){
            this.mAddQuestionTv.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_bottom_btn_text));
            this.mAddQuestionTv.setBackgroundResource(R.drawable.selector_bottom_btn_bg);
        }else{
            this.mAddQuestionTv.setTextColor(ContextCompat.getColor(this, R.color.app_disable_color));
            this.mAddQuestionTv.setBackgroundResource(R.drawable.shape_bottom_btn_disabled);
        }
    }

    private void setupSwipeList() {
        mAdapter = new QuestionListAdapter(this);

        mQuestionsLv.setAdapter(mAdapter);

        // Single mode lets only one row's swipe menu be open at a time.
        mAdapter.setMode(Attributes.Mode.Single);

        mQuestionsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the editor only when the adapter allows it; the tapped row's
                // position is passed, so the editor works on that existing question.
                if (mAdapter != null
                        && mAdapter.validOpenOperation()) {
                    openOptionsPage(position,mAdapter.getItem(position).getQuestionType());
                }
            }
        });

        mQuestionsLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("ListView", "OnTouch");
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles taps.
                return false;
            }
        });

        mQuestionsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it triggers nothing further.
                return true;
            }
        });

        mQuestionsLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("ListView", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mQuestionsLv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ListView", "onItemSelected:" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("ListView", "onNothingSelected:");
            }
        });

        // Lets the adapter report count changes to onSizeChanged, which recolours the add button.
        mAdapter.setOnSizeChangedListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_send_quiz_notice;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Receives clicks through the base class dispatch. Dialog rows 0, 1 and 2 map to radio,
     * multiple and answer types. The index passed is NoticeQuestionCache.count(), so with three
     * questions stored the new one gets index 3, after the last. When adding is not allowed, the
     * number 20 is formatted into the limit message instead.
     */
    @Override
    public void onClick(int id) {
        switch (id){
            case R.id.add_question_tv:
                if(this.mAdapter.allowAddQuestion()){
                    SFSelectDialog dialog = new SFSelectDialog(AddQuestionListActivity.this);
                    String[] dataList = new String[]{
                            getString(R.string.type_single_choice),
                            getString(R.string.type_multi_choice),
                            getString(R.string.type_ask_and_answer)
                    };
                    dialog.setSelectData(dataList).setListener(new SFSelectDialog.SFSelectDialogListener() {
                        @Override
                        public void selectDialogitemClick(int position) {
                            switch (position) {
                                case 0:
                                    openOptionsPage(NoticeQuestionCache.count(),NoticeQuestion.QUESTION_TYPE_RADIO);
                                    break;
                                case 1:
                                    openOptionsPage(NoticeQuestionCache.count(),NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                                    break;
                                case 2:
                                    openOptionsPage(NoticeQuestionCache.count(),NoticeQuestion.QUESTION_TYPE_ANSWER);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }else{
                    DialogMessage.showToast(this, String.format(Locale.getDefault(),getString(R.string.alert_max_questions_count),20));
                }
                break;
        }
    }

    /**
     * 打开添加问卷问题页面
     *
     * @param position 当前问题位置
     * @param questionType 问题类型
     * */
    private void openOptionsPage(int position,String questionType){
        // The editor gets the index as noticeQuestionNo and the type as noticeQuestionType, and
        // reports back under REQUEST_CODE_EDIT_NOTICE_QUESTION.
        Intent intent = new Intent(this, AddNoticeQuestionActivity.class);
        Bundle data = new Bundle();
        data.putInt("noticeQuestionNo",position);
        data.putString("noticeQuestionType",questionType);
        intent.putExtras(data);
        this.startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_NOTICE_QUESTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts; a cancelled editor leaves the list and the draft as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_EDIT_NOTICE_QUESTION: {
                    // The adapter is refreshed first, then the presenter re-checks its state, and
                    // only then is the draft saved from the current cache contents and
                    // attachments.
                    mAdapter.onQuestionAdded();
                    presenter.onQuestionChanged();
                    presenter.saveDraft(NoticeQuestionCache.get(),NoticeQuestionCache.attachments());
                }
                break;
            }
        }
    }

    @Override
    public String getName() {
        return getString(R.string.send_quiz_notice);
    }

    /**
     * The count itself is not used; the colour is recomputed from allowAddQuestion.
     */
    @Override
    public void onSizeChanged(int count) {
        initAddQuestionTvColor();
    }

    /**
     * 适配器通知 question 被删除了
     */
    public void notifyQuestionRemoved() {
        // Same update and save steps as after an edit, but without refreshing the adapter, since
        // the adapter itself reported the removal.
        if(presenter != null){
            presenter.onQuestionChanged();
            presenter.saveDraft(NoticeQuestionCache.get(),NoticeQuestionCache.attachments());
        }
    }

    @Override
    public void initRightTv(boolean enable) {
        this.mRightTv.setEnabled(enable);
    }

    @Override
    public void showError(int stringId) {
        DialogMessage.showToast(this, stringId);
    }

    @Override
    public void startLoading() {
        // The progress message shown here is hidden by each of the three commit callbacks.
        TurnMessageUtil.showTurnMessage(R.string.notice_sending, this);
    }

    @Override
    public void commitOk() {
        TurnMessageUtil.hideTurnMessage();
        DialogMessage.showToastOK(this, R.string.send_work_success);
        // RESULT_OK tells the calling screen the notice was sent before this page closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void commitFailed() {
        TurnMessageUtil.hideTurnMessage();
        DialogMessage.showToast(this, R.string.work_send_fail);
    }

    @Override
    public void commitNoValidTime() {
        TurnMessageUtil.hideTurnMessage();
        DialogMessage.showToast(this, R.string.questionnaire_no_valid_time);
    }

    @Override
    public void setNoneQuestionVisibility(boolean visibility) {
        llNoneQuestion.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void rightMenuClick() {
        // The Send button; the presenter decides whether to send and reports back through
        // startLoading, the commit callbacks or showError.
        this.presenter.onClickToSend();
    }


}
