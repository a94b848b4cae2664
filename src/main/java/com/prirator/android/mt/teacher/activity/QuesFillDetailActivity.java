/*
 * Shows the replies to a fill-in question. initData reads the question id and the user and class
 * JSON strings from the intent, then requestData checks the network and shows either a no-network
 * view or a loading view before asking QuesAnswerDetailBiz for the detail, with no option id and
 * type 0. The result arrives as a QuesReplyEvent in onEventMainThread. On failure, a retry view is
 * shown; on success, the biz fills answerContainer from the reply's grade-class list.
 * layoutMessage holds one status view at a time, and each status helper hides answerContainer.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.QuesAnswerDetailBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.QuesReplyEvent;
import com.prirator.android.mt.teacher.model.QuesReplyInfo;
import com.prirator.android.mt.teacher.view.CustomView;

/**
 * <p>
 *     填空答案详情
 * </p>
 */
public class QuesFillDetailActivity extends AbstractBaseActivity implements View.OnClickListener{

    private LinearLayout llBack;
    private TextView tvTitle;

    private LinearLayout answerContainer;
    private LinearLayout layoutMessage;

    private String questionId;
    private QuesAnswerDetailBiz mBiz;

    /**
     * These are passed unchanged to every detail request, including retries.
     */
    private String userjson;
    private String xzClassJson = "";
    private String lcClassJson = "";


    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ques_fill_detail);
        initView();
        initData();
    }

    @Override
    public String getName() {
        // The same string also serves as the page title in initData.
        return getString(R.string.notice_ques_answer_statistic);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        llBack.setOnClickListener(this);

        answerContainer = (LinearLayout) findViewById(R.id.ll_answers);
        layoutMessage = (LinearLayout) findViewById(R.id.layout_message);
    }

    private void initData() {
        tvTitle.setText(getName());

        mBiz = new QuesAnswerDetailBiz();
        Bundle bundle = getIntent().getExtras();
        // Without extras, no request is sent and the page stays on its bare layout.
        if (bundle != null){
            questionId = bundle.getString("questionId");
            userjson = bundle.getString("userjson");
            xzClassJson = bundle.getString("xzClassJson");
            lcClassJson = bundle.getString("lcClassJson");
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Delivered on the main thread, so views can be changed directly. A successful event whose
     * info is null changes nothing, and the loading view stays.
     */
    public void onEventMainThread(QuesReplyEvent event){
        if (!event.isSuccess()){
            showLoadFailedLayout();
        }else{
            QuesReplyInfo quesReplyInfo = event.getQuesReplyInfo();
            if (quesReplyInfo != null){
                // Both containers are handed over so the biz can fill the answer rows and manage
                // the status area; the last argument is 2.
                mBiz.setupOtherReplyView(this,answerContainer,layoutMessage,quesReplyInfo.getAnswGradeClassList(),2);
            }
        }
    }


    /**
     * 数据空布局
     */
    private void showDataNullLayout() {
        // Each status helper first clears layoutMessage so only one status view shows, and hides
        // the answer list behind it.
        layoutMessage.removeAllViews();
        answerContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addDataNullView(QuesFillDetailActivity.this, layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }
    /**
     * 无网络布局
     */
    private void showNetworkErrLayout() {
        layoutMessage.removeAllViews();
        answerContainer.setVisibility(View.GONE);
        // The retry button goes through requestData, so the network is checked again before any
        // request.
        layoutMessage.addView(CustomView.addWifiOffView(QuesFillDetailActivity.this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 失败刷新布局
     */
    private void showLoadFailedLayout() {
        layoutMessage.removeAllViews();
        answerContainer.setVisibility(View.GONE);
        // Retrying after a failure shows the loading view again before the new request.
        layoutMessage.addView(CustomView.addLoadDataFailView(QuesFillDetailActivity.this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 正在获取
     */
    private void showLoadingLayout() {
        layoutMessage.removeAllViews();
        answerContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoaddingView(QuesFillDetailActivity.this, layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    private void requestData() {
        // The network is checked before any request, so an offline device gets the retry view
        // instead of a request.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNetworkErrLayout();
        } else {
            showLoadingLayout();
            // The option id is null and the type is 0 because this page asks for the whole
            // question's replies rather than one option.
            mBiz.requestAnswerDetail(questionId,null,0,userjson,xzClassJson,lcClassJson);
        }
    }

}
