/*
 * Shows per-class answer details for one question option. The arguments give the question, option,
 * answer type and user and class JSON, and requestData shows a loading view and asks
 * QuesAnswerDetailBiz for the data. The reply arrives as a QuesReplyEvent on the main thread,
 * which either shows a failure layout with retry or has the biz build the reply views into
 * replyContainer. Every status layout clears layoutMessage, hides the reply container and shows
 * the message container.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.QuesAnswerDetailBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.QuesReplyEvent;
import com.prirator.android.mt.teacher.model.OtherClassInfo;
import com.prirator.android.mt.teacher.model.QuesReplyInfo;
import com.prirator.android.mt.teacher.model.SelectClassInfo;
import com.prirator.android.mt.teacher.view.CustomView;

import java.util.List;

/**
 * 本地文件：SelectAnswerDetailFragment.java
 * <p>
 * 类描述：答案详情
 */
public class SelectAnswerDetailFragment extends AbstractBaseFragment {
    private LinearLayout layoutMessage;
    private LinearLayout replyContainer;
    private QuesAnswerDetailBiz mBiz;
    private String questionId;
    private String optionId;
    private int answerType;
    private String userjson;

    /**
     * These defaults are replaced by the bundle values, and Bundle.getString returns null for a
     * missing key.
     */
    private String xzClassJson = "";
    private String lcClassJson = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ques_answer_detail, null);
        replyContainer = (LinearLayout) view.findViewById(R.id.ll_reply_container);
        layoutMessage = (LinearLayout) view.findViewById(R.id.layout_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBiz = new QuesAnswerDetailBiz();
        Bundle bundle = getArguments();
        // Without arguments nothing is requested and the views stay as inflated.
        if(bundle != null) {
            questionId = bundle.getString("questionId");
            optionId = bundle.getString("optionId");
            answerType = bundle.getInt("answerType");
            userjson = bundle.getString("userjson");
            xzClassJson = bundle.getString("xzClassJson");
            lcClassJson = bundle.getString("lcClassJson");
            requestData();
        }
    }

    @Override
    public String getName() {
        // Returns no name.
        return null;
    }

    /**
     * The event's own answer type picks the layout, not the answerType field. A null reply info,
     * or a type other than 1 or 2, changes nothing, so the loading view stays up.
     */
    public void onEventMainThread(QuesReplyEvent event) {
        if(!event.isSuccess()) {
            showLoadFailedLayout();
        } else {
            QuesReplyInfo quesReplyInfo = event.getQuesReplyInfo();
            if(quesReplyInfo != null) {
                switch (event.getAnswerType()) {
                    case 1:
                        List<SelectClassInfo> selectClassInfos = quesReplyInfo.getSelectClassList();
                        mBiz.setupSelectReplyView(getContext(), replyContainer, layoutMessage, selectClassInfos);
                        break;
                    case 2:
                        List<OtherClassInfo> otherClassInfos = quesReplyInfo.getAnswGradeClassList();
                        mBiz.setupOtherReplyView(getContext(), replyContainer, layoutMessage, otherClassInfos, 1);
                        break;
                    default:break;
                }
            }
        }
    }

    /**
     * 空数据页面
     */
    private void showDataNullLayout() {
        layoutMessage.removeAllViews();
        replyContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addDataNullView(getContext(), layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 网络异常页面
     */
    private void showNetworkErrLayout() {
        layoutMessage.removeAllViews();
        replyContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addWifiOffView(getContext(), layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载失败页面
     */
    private void showLoadFailedLayout() {
        layoutMessage.removeAllViews();
        replyContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoadDataFailView(getContext(), layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading
     */
    private void showLoadingLayout() {
        layoutMessage.removeAllViews();
        replyContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoaddingView(getContext(), layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    private void requestData() {
        // Offline shows a retry layout instead of requesting, and its retry calls back into this
        // method.
        if(!NetworkUtil.isNetworkConnected(getContext())) {
            showNetworkErrLayout();
        } else {
            showLoadingLayout();
            mBiz.requestAnswerDetail(questionId, optionId, answerType, userjson, xzClassJson, lcClassJson);
        }
    }

    /**
     * Only shows the loading view; it starts no request.
     */
    public void startLoad() {
        showLoadingLayout();
    }
}
