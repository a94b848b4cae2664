/*
 * Lets the user choose who receives a notice, from a tree of classes and students plus a single
 * option for all teachers. Edits go straight into the shared NoticeOverviewActivity.mGradeClasses
 * list, and on entry a deep copy of that list is kept. The back button puts that copy back and
 * restores the teacher flag it had on entry, while the confirm button returns RESULT_OK and keeps
 * the edits. The teacher choice lives in the static isTeacherSelected flag, so its value lasts
 * beyond this screen. After each selection change the logic class refreshes the confirm button's
 * state.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.NoticeClassStuAdapter;
import com.prirator.android.mt.teacher.biz.ChooseNoticeReceiverBiz;
import com.prirator.android.mt.teacher.model.NoticeGradeClass;
import com.prirator.android.mt.teacher.model.TeacherReceiver;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择通知接收人
 */
public class ChooseNoticeReceiversActivity extends AbstractBaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Static and shared: initDatas reads it to restore the teacher checkmark, and the back button
     * resets it to its value on entry.
     */
    public static boolean isTeacherSelected = false;
    /**
     * Deep copies of the grade classes taken before any edit, used by the back button to undo this
     * visit's changes.
     */
    private List<NoticeGradeClass> tempGradeClasses = new ArrayList<NoticeGradeClass>();
    /**
     * Selection type from the extras, 0 if absent; only CHOOSE_NOTICE_RECEIVERS loads the shared
     * class list and takes the snapshot.
     */
    private int from;
    private LinearLayout mHowToAddLL;
    private TextView mCancleTv;//取消按钮
    private ClassStuTreeView mRecevierCstv;//班级学生列表
    private TextView mHowAddTv;//怎么添加
    private TextView mSureTv;//确定按钮
    private ImageView mBackIv;//后退按钮
    private LinearLayout mBackLl;//后退布局
    private TextView mTitleTv;
    private ChooseNoticeReceiverBiz mBiz;//逻辑类
    private NoticeClassStuAdapter classStuAdapter;
    private boolean displayEduLevel;
    private TextView tvTeacherCount;
    private ImageView ivTeacherSelected;

    private TeacherReceiver teacherReceiver;
    /**
     * The static teacher flag as it was when the screen opened, so backing out can undo a toggle
     * made here.
     */
    private boolean teacherSelectedOnEntry;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_notice_receiver);
        initView();
        initDatas();
    }


    @Override
    public String getName() {
        return getString(R.string.choose_receiver_string);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ImageView chooseIv = (ImageView) v.findViewById(R.id.children_iv);
        // Tapping a student toggles their status between 1 (chosen) and 0, updating the row's
        // radio image at once.
        if (!classStuAdapter.childIsChoose(groupPosition, childPosition)) {
            chooseIv.setImageDrawable(getResources().getDrawable(R.drawable.common_radiobt_selected));
            classStuAdapter.setChildStatus(groupPosition, childPosition, 1);
        } else {
            chooseIv.setImageDrawable(getResources().getDrawable(R.drawable.common_radiobt_unselected));
            classStuAdapter.setChildStatus(groupPosition, childPosition, 0);
        }
        // 更新已经选择的个数
        int count = classStuAdapter.getCountByGroupPositionAndStatus(groupPosition, 1);
        classStuAdapter.getGroup(groupPosition).setChooserNums(count);
        mBiz.setSureStauts(mSureTv);
        classStuAdapter.notifyDataSetChanged();
        // Returning true marks the click as handled.
        return true;
    }

    /** The teacher count is the number of teachers who have read plus those who have not. */
    private void showTeacherCount() {
        // With 3 teachers who have read and 2 who have not, the text is "(5" followed by the
        // R.string.ren text and ")".
        tvTeacherCount.setText("(" + (teacherReceiver.getIsReadUserList().size() + teacherReceiver.getNotReadUserList().size()) + getString(R.string.ren) + ")");
        tvTeacherCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_name_ll:
                // Toggles the all-teachers option: the count is hidden when it is turned off and
                // shown when it is turned on, and both branches refresh the confirm button.
                if (isTeacherSelected) {
                    isTeacherSelected = false;
                    ivTeacherSelected.setImageDrawable(ContextCompat.getDrawable(ChooseNoticeReceiversActivity.this,
                            R.drawable.common_radiobt_unselected));
                    tvTeacherCount.setVisibility(View.GONE);
                    mBiz.setSureStauts(mSureTv);
                } else {
                    isTeacherSelected = true;
                    ivTeacherSelected.setImageDrawable(ContextCompat.getDrawable(ChooseNoticeReceiversActivity.this,
                            R.drawable.common_radiobt_selected));
                    // teacherReceiver must be non-null here, and it comes only from the "teachers"
                    // extra.
                    showTeacherCount();
                    mBiz.setSureStauts(mSureTv);
                }
                break;
            case R.id.ll_back:
                // Backing out swaps the shared list for the copies made on entry and restores the
                // entry value of the teacher flag, undoing this visit's changes.
                NoticeOverviewActivity.mGradeClasses = tempGradeClasses;
                isTeacherSelected = teacherSelectedOnEntry;
                finish();
                break;
            case R.id.tv_right://确定按钮
                // Confirming leaves the edits in the shared list and the static flag, where the
                // caller can read them.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }

    }

    private void initView() {
        mRecevierCstv = (ClassStuTreeView) findViewById(R.id.receiver_cstv);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mSureTv = (TextView) findViewById(R.id.tv_right);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mCancleTv = (TextView) findViewById(R.id.cancle_tv);
        mHowAddTv = (TextView) findViewById(R.id.how_to_add_tv);
        mHowToAddLL = (LinearLayout) findViewById(R.id.how_to_add_ll);
        tvTeacherCount = (TextView) findViewById(R.id.tv_selected_count);
        ivTeacherSelected = (ImageView) findViewById(R.id.children_iv);

        mRecevierCstv.setOverScrollMode(View.OVER_SCROLL_NEVER);// 不允许滚动超出
        mHowAddTv.setOnClickListener(this);
        mRecevierCstv.setOnChildClickListener(this);
    }


    private void initDatas() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras nothing is set up: the logic class and the back and confirm listeners are
        // left unset.
        if (bundle != null) {
            teacherReceiver = (TeacherReceiver) bundle.getSerializable("teachers");
            // Saved before any toggle on this screen so the back button can restore it.
            teacherSelectedOnEntry = isTeacherSelected;
            if (isTeacherSelected) {
                ivTeacherSelected.setImageDrawable(ContextCompat.getDrawable(ChooseNoticeReceiversActivity.this,
                        R.drawable.common_radiobt_selected));
                // The count is shown only when the "teachers" extra was present, because
                // showTeacherCount reads its lists.
                if (teacherReceiver != null) {
                    showTeacherCount();
                }
            }
            from = bundle.getInt(Constants.Extra.CHOOSE_SELECT_TYPE, 0);
            displayEduLevel = bundle.getBoolean("displayEduLevel");
            mBiz = new ChooseNoticeReceiverBiz(this);// 初始化逻辑类
            mBiz.setSureStauts(mSureTv);
            mBackLl.setOnClickListener(this);
            mSureTv.setText(R.string.sure);
            mTitleTv.setText(getName());
            if (from == Constants.ChooseReceiverType.CHOOSE_NOTICE_RECEIVERS) {
                mBackIv.setVisibility(View.GONE);
                mCancleTv.setVisibility(View.VISIBLE);
                // The logic class works on the same list object NoticeOverviewActivity holds, so
                // every change made here is visible there at once.
                mBiz.mGradeClasses = NoticeOverviewActivity.mGradeClasses;
                // 拷贝没有修改之前的对象
                setTempClazzs(NoticeOverviewActivity.mGradeClasses);
            }
            mSureTv.setOnClickListener(this);
            // The tree is set up only for a non-empty class list; otherwise it is not shown and
            // the adapter stays null.
            if (mBiz.mGradeClasses != null && mBiz.mGradeClasses.size() > 0) {
                classStuAdapter = new NoticeClassStuAdapter(this, mBiz.mGradeClasses, mRecevierCstv, displayEduLevel);
                mRecevierCstv.setVisibility(View.VISIBLE);
                mRecevierCstv.setAdapter(classStuAdapter);
                mRecevierCstv.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false));
                mRecevierCstv.setGroupIndicator(null);
                mRecevierCstv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true for a teacher class consumes the click, so that group
                        // does not expand or collapse.
                        return mBiz.mGradeClasses.get(groupPosition).isTeacherClazz();
                    }
                });
                mBiz.setSureStauts(mSureTv);
                // Removing a chooser through the adapter also refreshes the confirm button, as
                // taps on children do.
                classStuAdapter.setmDelChooserCallback(new NoticeClassStuAdapter.DelChooserCallback() {
                    @Override
                    public void changeChooser() {
                        mBiz.setSureStauts(mSureTv);
                    }
                });
            }
        }
    }

    private void setTempClazzs(List<NoticeGradeClass> noticeGradeClasses) {
        // Null entries are skipped, so a restored list leaves them out; each kept entry is a deep
        // clone so later edits to the shared list leave the copy unchanged.
        for (NoticeGradeClass gradeClass : noticeGradeClasses) {
            if (gradeClass != null) {
                tempGradeClasses.add((NoticeGradeClass) gradeClass.deepClone());
            }
        }
    }
}
