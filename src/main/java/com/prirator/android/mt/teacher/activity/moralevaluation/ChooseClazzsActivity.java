/*
 * Shows grades and their classes in an expandable tree and returns the class the user taps.
 * Loading goes through ChooseEvaluateClazzBiz only when the network is up; mLayoutContainer swaps
 * between loading, empty, offline and failure views, each retry calling refresh again. A child
 * click puts the class id and the joined grade and class name into the result and finishes. Group
 * listeners keep at most one grade expanded, and a result for request 311 either animates a score
 * on the last tapped row or removes a class from the adapter.
 */
package com.prirator.android.mt.teacher.activity.moralevaluation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.moralevaluation.ChooseEvaluationClazzAdapter;
import com.prirator.android.mt.teacher.biz.moralevaluation.ChooseEvaluateClazzBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluationClazz;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluationGrade;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.EvaluateScoreTextView;

import java.util.List;

/**
 * 选择班级界面
 */
public class ChooseClazzsActivity extends AbstractBaseActivity implements ChooseEvaluateClazzBiz.RequestCallBack,
        View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {

    private LinearLayout mBackLl;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private LinearLayout mLayoutContainer;

    /**
     * Class id from the caller, passed to the adapter; empty string when the extra is absent.
     */
    private String mSelectedClazzId;
    private ClassStuTreeView mRecevierCstv;
    private ChooseEvaluationClazzAdapter mAdapter;
    private final String TAG = getClass().getSimpleName();
    private int mSelectType = 0;
    private ChooseEvaluateClazzBiz mBiz;
    /**
     * Position of the single expanded group, or -1 when none is open.
     */
    private int mExpandIndex = -1;

    /**
     * 选中的班级条目
     */
    private View mChildView;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chooese_receiver_layout);
        initView();
        getIntentData();
        initData();
        initListener();
    }

    private void initView() {
        mRecevierCstv = (ClassStuTreeView) findViewById(R.id.receiver_cstv);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
    }

    private void getIntentData() {
        // Missing intent or extras leave the type at 0 and the class id null; a present bundle
        // without the keys gives 0 and "".
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mSelectType = bundle.getInt(Constants.Extra.CHOOSE_SELECT_TYPE, 0);
                mSelectedClazzId = bundle.getString("selected_clazz_id", "");
            }
        }
    }

    private void initData() {
        mTitleTv.setText(getName());
        mRecevierCstv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new ChooseEvaluationClazzAdapter(this, mRecevierCstv, mSelectType, mSelectedClazzId);
        mRecevierCstv.setAdapter(mAdapter);
        mBiz = new ChooseEvaluateClazzBiz(this);
        mBiz.setmSelectType(mSelectType);
        refresh();
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mRecevierCstv.setOnChildClickListener(this);
        mRecevierCstv.setOnGroupCollapseListener(this);
        mRecevierCstv.setOnGroupExpandListener(this);
    }

    private void refresh() {
        // Without a network no request is made; the offline view's retry button calls refresh
        // again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            mBiz.getClassStus();
        } else {
            showNetNullLayout();
        }

    }

    @Override
    public String getName() {
        return mSelectType == Constants.ChooseReceiverType.CHOOSE_CLAZZS_FOR_EVELUATION ? getString(R.string.clazz_select) : getString(R.string.clazz_select);
    }

    /**
     * 设置加载动画
     */
    private void showLoadAnimator() {
        // Hides the tree and shows only the loading view until a callback replaces it.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mRecevierCstv.setVisibility(View.GONE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    /**
     * 数据为空时
     */
    private void showNoDataLayout(int resId) {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer,
                getString(resId)));
    }

    /**
     * 网络不可用时的layout
     */
    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        }));
    }

    /**
     * 网络正常获取数据失败时的layout
     */
    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        }));
    }

    /**
     * 班级选择成功后的界面显示
     */
    private void showDataSuccessView() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        mRecevierCstv.setVisibility(View.VISIBLE);

        // Inflated with the tree as parent for layout params but not attached; the choose-all icon
        // is hidden and the default group indicator removed.
        View view = LayoutInflater.from(this).inflate(R.layout.item_recevier_parent, mRecevierCstv, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.choose_all_iv);
        imageView.setVisibility(View.GONE);
        mRecevierCstv.setHeaderView(view);
        mRecevierCstv.setGroupIndicator(null);
    }

    @Override
    public void onSuccess(List<EvaluationGrade> gradeList) {
        // Only CHOOSE_CLAZZS_FOR_EVELUATION is handled; any other type leaves the loading view in
        // place.
        switch (mSelectType) {
            case Constants.ChooseReceiverType.CHOOSE_CLAZZS_FOR_EVELUATION:
                processEvaluationClazzsToShow(gradeList);
                break;
        }
    }

    @Override
    public void onFailure() {
        showLoadDataFail();
    }

    @Override
    public void onEmpty(int resId) {
        showNoDataLayout(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.back_iv:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        mChildView = v;
        // Casts the adapter's group and child entries by position. Example: grade name "Grade 3"
        // and class name "Class 2" give clazz_name "Grade 3Class 2", with no separator; returning
        // true marks the click handled.
        EvaluationGrade grade = (EvaluationGrade) mAdapter.getmList().get(groupPosition);
        EvaluationClazz clazz = (EvaluationClazz) grade.getClazzs().get(childPosition);
        Intent intent = new Intent();
        intent.putExtra("clazz_id", clazz.getClassId());
        intent.putExtra("clazz_name", grade.getGradeName() + clazz.getClassName());
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    /**
     * 处理评价进入选择班级时动画效果
     * 
     * @param score
     */
    private void dealScoreAni(final String score) {
        // Does nothing if no row was tapped; the 200 ms delay is posted on the title view, and the
        // score view is looked up inside the last tapped row when it runs.
        if (mChildView != null) {
            mTitleTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EvaluateScoreTextView tv = (EvaluateScoreTextView) mChildView.findViewById(R.id.children_content_tv);
                    if (tv != null) {
                        tv.showScoreAni(score);
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 返回请求的数据
            case 311 :
                // RESULT_OK plays the score animation, defaulting to "0"; result code 4 removes
                // the returned class id from the adapter; other codes are ignored.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String score = bundle.getString("evaluate_score", "0");
                            dealScoreAni(score);
                        }
                    }
                } else if (resultCode == 4) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String classId = bundle.getString("clazz_id", "");
                            mAdapter.deleteClazzId(classId);
                        }
                    }
                }
                break;
        }
    }

    private void processEvaluationClazzsToShow(List<EvaluationGrade> gradeList) {
        // An empty list shows the empty view; otherwise the tree is made visible before the
        // adapter gets the data.
        if (gradeList.isEmpty()) {// 班级为空
            showNoDataLayout(R.string.evaluation_clazz_is_null);
        } else {
            showDataSuccessView();
            mAdapter.setDataList(gradeList);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Only clears the tracking when the tracked group itself collapses.
        if (mExpandIndex == groupPosition) {
            mExpandIndex = -1;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: group 1 open and group 3 expanded; collapseGroup(1) fires onGroupCollapse(1),
        // which resets the index to -1, then it is set to 3. Expanding the tracked group again
        // changes nothing.
        if (mExpandIndex == -1) {
            mExpandIndex = groupPosition;
        } else {
            if (!(groupPosition == mExpandIndex)) {
                mRecevierCstv.collapseGroup(mExpandIndex);
                mExpandIndex = groupPosition;
            }
        }
    }
}
