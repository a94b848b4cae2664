/*
 * Shows one student's replies to a homework in a pull-to-refresh list, loading them through
 * AssignmentReplyListBiz, which answers through the callback methods here. layout_message is a
 * single slot for the loading, empty, failure and offline views, shown in place of the hidden
 * list. Marking or unmarking an excellent answer, removing an answer and emptying the list each
 * post an AssignmentEvent for this class, homework and user. onEventMainThread re-requests the
 * replies when an incoming AssignmentEvent matches this homework and user.
 */
package com.prirator.android.mt.teacher.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.EventBusConfig;
import com.prirator.android.mt.teacher.activity.excellentwork.AddAssignmentReplyActivity;
import com.prirator.android.mt.teacher.adapter.AssignmentReplyListAdapter;
import com.prirator.android.mt.teacher.biz.AssignmentReplyListBiz;
import com.prirator.android.mt.teacher.event.AssignmentEvent;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.WorkReplyInfo;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.excelentwork.DealCommentView;
import com.prirator.android.mt.teacher.view.excelentwork.DealExcellentView;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 作业回复列表
 */
public class AssignmentReplyListFragment extends Fragment implements View.OnClickListener, AssignmentReplyListBiz.RequestCallback, PtrHandler, Named, DealExcellentView.OnDealClickListener, DealCommentView.ClickCommentCallBack {

    private AssignmentReplyListBiz assignmentReplyListBiz;
    private AssignmentReplyListAdapter assignmentReplyListAdapter;
    private ListView lvAssignmentReply;
    private LinearLayout layout_message;

    private String homeworkId;
    private String userId;
    private String classId;
    /**
     * Set once the server returns no replies, and read by back() to choose the activity result.
     */
    private boolean empty; //是否空页面
    /**
     * Consulted by checkCanDoRefresh to refuse a pull while a request is in flight. The callbacks
     * set it back to false.
     */
    public boolean isLoading = false;

    private PtrFrameLayout mReplyPfl;

    private EventBusConfig mEventConf;

    /**
     * The bundle keys must match those read in initData; the class id is stored under "clazz_id".
     */
    public static Fragment create(String userId, String homeworkId, String classId) {
        Fragment fragment = new AssignmentReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("homeworkId", homeworkId);
        bundle.putString("clazz_id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists. isVisible() is false until the fragment is
        // added with its view attached, so the views touched below are never null. Each time the
        // page becomes visible it rebuilds the biz and adapter and reloads.
        if (Build.VERSION.SDK_INT >= 15) {
            if (getUserVisibleHint() && isVisible()) { // 可见时加载数据
                showLoadingView();
                initData();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRefreshListener();
        // Enabled here and disabled in onDetach, so the pairing spans the whole attachment rather
        // than the view's life.
        mEventConf = EventBusConfig.getInstance(this);
        mEventConf.enable();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_assignment_reply_list, container, false);
        lvAssignmentReply = (ListView) rootView.findViewById(R.id.reply_list);
        mReplyPfl = (PtrFrameLayout) rootView.findViewById(R.id.assignment_reply_pfl);
        layout_message = (LinearLayout) rootView.findViewById(R.id.layout_message);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads once the host activity is ready. The visibility hint can trigger a further load
        // later.
        showLoadingView();
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback when the screen leaves the foreground, not only on explicit back.
        stopPlayingAudioWhenExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if initData never ran, for example when the fragment is destroyed
        // before its activity is created.
        if (assignmentReplyListAdapter != null) {
            assignmentReplyListAdapter.clearAudio();
        }
    }

    private void showLoadingView() {
        lvAssignmentReply.setVisibility(View.GONE);
        // Clearing first keeps only one state view in the slot at a time.
        layout_message.removeAllViews();
        layout_message.addView(CustomView.addLoaddingView(getActivity(), layout_message));
        layout_message.setVisibility(View.VISIBLE);
    }

    private void initData() {
        OverScrollDecoratorHelper.setUpOverScroll(lvAssignmentReply);

        assignmentReplyListBiz = new AssignmentReplyListBiz(this);
        assignmentReplyListAdapter = new AssignmentReplyListAdapter(getActivity(), lvAssignmentReply, AssignmentReplyListFragment.this, AssignmentReplyListFragment.this);
        lvAssignmentReply.setAdapter(assignmentReplyListAdapter);

        Bundle bundle = getArguments();
        // Without arguments nothing is requested, and the loading view stays up.
        if (bundle != null) {
            homeworkId = bundle.getString("homeworkId");
            userId = bundle.getString("userId");
            classId = bundle.getString("clazz_id");
            loadNetworkData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                if (!ActivityUtil.isFastClick()) {
                    back();
                }
                break;
        }
    }

    @Override
    public void onRequestAssignmentReplySuccess(List<WorkReplyInfo> workReplyInfos, boolean updateSingleComment, String updateAnswerId) {
        isLoading = false;
        // A null or empty result goes to the empty state even during a single-comment update.
        if (workReplyInfos != null && workReplyInfos.size() > 0) {
            mReplyPfl.refreshComplete();
            // A single-comment update patches only the entry for updateAnswerId and leaves the
            // state views alone. A full load hides the state slot and replaces all rows.
            if (updateSingleComment) {
                assignmentReplyListAdapter.setWorkReplyContent(workReplyInfos,updateAnswerId);
            }else {
                layout_message.setVisibility(View.GONE);
                assignmentReplyListAdapter.setData(workReplyInfos);
                lvAssignmentReply.setVisibility(View.VISIBLE);
            }
        } else {
            onRequestEmpty();
        }

    }

    private void onRequestEmpty() {
        // Marks the list as emptied, so back() returns result code 2.
        empty = true;
        layout_message.removeAllViews();
        layout_message.setVisibility(View.VISIBLE);
        layout_message.addView(CustomView.addDataNullView(getActivity(), layout_message, getString(R.string.parent_delete_reply)));
        AlertUtil.alertOk(getActivity(), getString(R.string.parent_delete_reply), false, new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
                // Posted first with an empty answer id so listeners refresh their data, then the
                // navigation event follows.
                EventBus.getDefault().post(new AssignmentEvent(classId, homeworkId, "", userId));
                 // click ok back to class reply info
                EventBus.getDefault().post(Event.BACK_TO_CLASS_REPLY_INFO);
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    @Override
    public void onRequestAssignmentReplyFailed() {
        onRequestFailed();
        mReplyPfl.refreshComplete();
    }

    @Override
    public void onRequestNoNetwork() {
        isLoading = false;
        onNetworkError();
        mReplyPfl.refreshComplete();
    }

    @Override
    public void showErrorToast(int textId) {
        DialogMessage.showToastFail(getActivity(), textId);
    }

    @Override
    public void showTurning(int strId) {
        TurnMessageUtil.showTurnMessage(strId, getActivity());
    }

    @Override
    public void hideTurning() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void setSuccess(String answerId, int textId) {
        // Posts before updating the adapter; the list then shows the answer as excellent and a
        // success toast appears.
        EventBus.getDefault().post(new AssignmentEvent(classId, homeworkId, answerId, userId));
        assignmentReplyListAdapter.setWorkReplyExcellent(true, answerId);
        DialogMessage.showToastOK(getActivity(), textId);

    }

    @Override
    public void cancelSuccess(String answerId, int textId) {
        assignmentReplyListAdapter.setWorkReplyExcellent(false, answerId);
        EventBus.getDefault().post(new AssignmentEvent(classId, homeworkId, answerId, userId));
        DialogMessage.showToastOK(getActivity(), textId);
    }

    @Override
    public void showErrorDialog(String answerId, final int resId) {
        // The answer is dropped from the list and listeners are told before the message is shown.
        // Both dialog buttons do nothing further.
        assignmentReplyListAdapter.deleteWorkReplyByAnswerId(answerId);
        EventBus.getDefault().post(new AssignmentEvent(classId, homeworkId, answerId, userId));
        AlertUtil.alertOk(getActivity(), getString(resId), false, new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }


    private void onNetworkError() {
        isLoading = false;
        layout_message.removeAllViews();
        layout_message.setVisibility(View.VISIBLE);
        layout_message.addView(CustomView.addWifiOffView(getActivity(), layout_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtil.isFastClick()) {
                    // isFastClick filters rapid repeat taps so one tap sends one request.
                    loadNetworkData();
                }
            }
        }));
        lvAssignmentReply.setVisibility(View.GONE);
    }

    private void onRequestFailed() {
        layout_message.removeAllViews();
        layout_message.setVisibility(View.VISIBLE);
        layout_message.addView(CustomView.addLoadDataFailView(getActivity(), layout_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtil.isFastClick()) {
                    loadNetworkData();
                }
            }
        }));
        lvAssignmentReply.setVisibility(View.GONE);
    }

    private void loadNetworkData() {
        // Always a full reload: false with an empty answer id asks for the whole list rather than
        // one comment.
        assignmentReplyListBiz.requestGetStudentReply(homeworkId, userId, false, "");
    }


    private void back() {
        stopPlayingAudioWhenExit();
        //回复列表为空时设置返回结果
        if (empty) {
            // Result code 2 tells the calling activity that this student's reply list is now
            // empty.
            getActivity().setResult(2);
        }
        getActivity().finish();
    }

    /**
     * 退出时，停止播放录音
     */
    private void stopPlayingAudioWhenExit() {
        if (assignmentReplyListAdapter != null) {
            assignmentReplyListAdapter.stopAudio();
        }
    }

    private void initRefreshListener() {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout in_frame, View content, View header) {
        if (!isLoading) {
            // While a loading, empty, failure or offline view occupies the slot, pulling is
            // refused and the header hidden. Otherwise the list must be scrolled to its top before
            // a pull can start.
            if (layout_message.isShown()) {
                header.setVisibility(View.INVISIBLE);
                return false;
            } else {
                header.setVisibility(View.VISIBLE);
                return PtrDefaultHandler.checkContentCanBePulledDown(in_frame, lvAssignmentReply, header);
            }
        }
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout in_frame) {
        // A pull always triggers a full reload through the same path as the retry buttons.
        loadNetworkData();
    }

    @Override
    public String getName() {
        // This label is the page name reported to analytics in onResume and onPause.
        return "查看孩子作业回复";
    }

    @Override
    public void openActivity(Class<?> pageClass, @Nullable Bundle bundle) {
        Intent intent = new Intent(getActivity(), pageClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
    }


    @Override
    public void openActivityForResult(Class<?> pageClass, @Nullable Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), pageClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onClick(boolean isExcellentBeforeClick, String answerId) {
        // Passes the state from before the click, so the biz can tell whether to set or cancel the
        // excellent mark.
        assignmentReplyListBiz.setExcellentAssignment(answerId, isExcellentBeforeClick);
    }

    @Override
    public void onClickComment(String answerId, String replyContent, int audioDateTime, String audioId) {
        // Keys the reply editor reads; the homework, user and class ids travel along so that
        // screen can address the same answer.
        Bundle bundle = new Bundle();
        bundle.putString("key_answer_id", answerId);
        bundle.putString("key_reply_content", replyContent);
        bundle.putInt("key_audio_duration", audioDateTime);
        bundle.putString("fileId", audioId);
        bundle.putString("homeworkId", homeworkId);
        bundle.putString("key_user_id", userId);
        bundle.putString("clazz_id", classId);
        openActivity(AddAssignmentReplyActivity.class, bundle);
        // The slide animation must follow startActivity to apply to this transition.
        AssignmentReplyListFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }


    @Override
    public void onDetach() {
        // Mirrors enable in onCreate and detaches the biz callback before the fragment loses its
        // activity.
        mEventConf.disable();
        assignmentReplyListBiz.detachCallBack();
        super.onDetach();
    }

    public void onEventMainThread(AssignmentEvent assignmentEvent) {
        String homeWorkId = assignmentEvent.getHomeWorkId();
        String userId = assignmentEvent.getUserId();
        String answerId = assignmentEvent.getAnswerId();
        // Update type 0 means a single-comment update, so only that answer is patched.
        boolean updateSingleComment = assignmentEvent.getUpdateType() == 0;

        // Events for another homework or user are ignored. Example: with homework "h1" and user
        // "u1" shown, an event for h1 and u2 does nothing.
        if (homeWorkId.equals(homeworkId) && userId.equals(this.userId)) {
            assignmentReplyListBiz.requestGetStudentReply(homeworkId, this.userId, updateSingleComment, answerId);
        }
    }
}
