/*
 * Shows one school announcement or questionnaire, identified by the rec id and notice id in the
 * launching intent. The code that sets up views reads the extras and builds the header, the
 * embedded web view and its audio service; initData then asks SchoolAnnounceInfoBiz to load the
 * notice. The biz reports back through the local, network, withdrawn and submit callbacks, which
 * fill the screen through setNoticeData or swap in an overlay. The right button either submits
 * questionnaire answers or forwards the notice, and read, join, overdue and withdrawn states are
 * written to SchoolAnnouncementDataManager once per screen. The activity observes
 * FTWorkbenchManager from initView until onDestroy so that a withdrawal of the shown notice raises
 * the retracted alert.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.biz.BaseAudioService;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.SchoolAnnounceInfoBiz;
import com.prirator.android.mt.teacher.biz.WebAudioService;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.biz.interfaces.ScrollViewListener;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.model.LocalSecurityDataUpdateMsg;
import com.prirator.android.mt.teacher.model.NoticeInfo;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.NoticeQuestionResults;
import com.prirator.android.mt.teacher.model.NoticeQuestionSubmit;
import com.prirator.android.mt.teacher.model.NoticeType;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.AutoTextView;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.MyScrollView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the callback target for the biz's query, submit and modify results, as the workbench
 * observer, and as the touch, gesture and scroll listener that hides the soft keyboard.
 */
public class SchoolAnnounceInfoActivity extends AbstractBaseSimpleActivity implements SchoolAnnounceInfoBiz.QueryInfoCallBack, SchoolAnnounceInfoBiz.SubmitQuestionCallBack, Observer, SchoolAnnounceInfoBiz.ModifyQuestinCallBack,
        View.OnTouchListener, GestureDetector.OnGestureListener, ScrollViewListener {
    private TextView mInfoReceiver;
    private TextView mInfoSender;
    private TextView mInfoSendTime;
    private TextView mDetailActionTv;
    private TextView mRetractActionTv;
    private AutoTextView mInfoTitle;
    private TextView mInfoDeadLine;
    /**
     * Key of the shown notice: it is passed to the biz loader, compared in update, and its
     * hashCode is used as the notification id to cancel.
     */
    public String mRecId;
    private LinearLayout mHeaderContainer;
    private LinearLayout mInfoDetailLl;
    private RelativeLayout mInfoSummaryRl;
    private TextView mInfoSummary;
    private LinearLayout mContainerWebview;
    private LinearLayout mContainerQuiz;
    private EmbeddedWebView mWebView;
    private SchoolAnnounceInfoBiz mBiz;
    private LinearLayout mLayoutContainer;
    private RelativeLayout mTimeLineRl;
    private WebAudioService mAudioService;
    private String mNoticeId;
    /**
     * Boxed Integer compared with equals against NoticeType codes; it starts from the intent and
     * is replaced by the loaded notice's own type in the success callbacks.
     */
    private Integer noticeType;
    /**
     * Flags mRead, mJoin and mOverDue start from the extras and are set true after their first
     * write, so each data-manager update happens at most once per screen.
     */
    private boolean mRead = false;
    private boolean mWithDrawn = false;
    private boolean mFromNotification = false;
    private boolean mJoin = false;
    private boolean softInputTag = true;//软键盘弹起后是否尚未滑动
    private boolean isSoftInputShowing = false;//软键盘是否显示
    /**
     * The activity is its own gesture listener; onTouch feeds header and quiz touches into it, and
     * only onScroll acts on them.
     */
    private GestureDetector detector = new GestureDetector(this);
    private MyScrollView mScrollView;
    private boolean mOverDue = false;
    private boolean stopPlayer = false;

    @Override
    public int getContentView() {
        return R.layout.activity_task_announcement_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        attachKeyboardListeners();
        // Must run before initData, which reads noticeType, mRecId and mWithDrawn from the fields
        // set here.
        getExtraData(getIntent());
        findHeaderView();
        // The web view must exist before findAudioView, because WebAudioService is built around
        // mWebView.
        createWebView();
        findAudioView();
        mScrollView = (MyScrollView) findViewById(R.id.sv_announcement_container);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mTimeLineRl = (RelativeLayout) findViewById(R.id.rl_notice_questionnaire_timeline);
        mContainerQuiz = (LinearLayout) findViewById(R.id.container_quiz);
        initListener();
        // Registration is paired with deleteObserver in onDestroy so the manager does not keep
        // notifying a destroyed screen.
        FTWorkbenchManager.getInstance().addObserver(this);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Scroll changes drive the keyboard hiding in onScrollChanged, and touches on the header
        // and quiz go to onTouch and from there to the gesture detector.
        mScrollView.setScrollViewListener(this);
        mHeaderContainer.setOnTouchListener(this);
        mContainerQuiz.setOnTouchListener(this);
        mHeaderContainer.setOnClickListener(this);
        mContainerQuiz.setOnClickListener(this);
        mDetailActionTv.setOnClickListener(this);
        mRetractActionTv.setOnClickListener(this);
    }

    /**
     * Copies the extras into fields, keeping the defaults for any key that is missing, and then
     * removes the matching system notification.
     */
    private void getExtraData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.mRecId = bundle.getString("recId");
            // Bundle.getInt returns 0 when the key is absent, so noticeType is then 0 rather than
            // null.
            this.noticeType = bundle.getInt("noticeType");
            this.mNoticeId = bundle.getString("noticeId");
            this.mRead = bundle.getBoolean("read", false);
            this.mWithDrawn = bundle.getBoolean("withdrawn", false);
            this.mJoin = bundle.getBoolean("join", false);
            this.mOverDue = bundle.getBoolean("overDue", false);
            this.mFromNotification = bundle.getBoolean("isFromNotification", false);
        }
        // Opening from a notification clears every notification; otherwise only an unread notice
        // with a rec id cancels its own notification, whose id is the rec id's hashCode.
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
        } else {
            if (!mRead) {
                if (!TextUtils.isEmpty(mRecId)) {
                    NotificationBiz.cancelNotificationById(this, mRecId.hashCode());
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new notice, then reloads the
        // whole screen for it.
        setIntent(intent);
        getExtraData(intent);
        initData();
    }

    private void findHeaderView() {
        mHeaderContainer = (LinearLayout) findViewById(R.id.layout_info_head);
        mInfoTitle = (AutoTextView) findViewById(R.id.tv_info_head_title);
        mInfoDeadLine = (TextView) findViewById(R.id.tv_info_head_endTime);

        mInfoDetailLl = (LinearLayout) findViewById(R.id.ll_sender_receiver_date_detail);
        mInfoSender = (TextView) findViewById(R.id.tv_info_head_sender);
        mInfoReceiver = (TextView) findViewById(R.id.tv_info_head_receiver);
        mInfoSendTime = (TextView) findViewById(R.id.tv_noticeinfo_head_date);
        mRetractActionTv = (TextView) findViewById(R.id.tv_action_retract);

        mInfoSummaryRl = (RelativeLayout) findViewById(R.id.rl_sender_receiver_date_summary);
        mInfoSummary = (TextView) findViewById(R.id.tv_info_summary);
        mDetailActionTv = (TextView) findViewById(R.id.tv_action_detail);
    }

    private void createWebView() {
        mContainerWebview = (LinearLayout) findViewById(R.id.container_web_view);
        // The view is added to its container before init so that it is attached when it is
        // configured.
        mWebView = new EmbeddedWebView(this);
        mContainerWebview.addView(mWebView);
        mWebView.init();
    }

    private void findAudioView() {
        mAudioService = new WebAudioService(mWebView);
        // Status changes are posted with runOnUiThread, so processCallback, which works on the web
        // view, always runs on the main thread.
        mAudioService.setStatusChangedListener(new BaseAudioService.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Integer status, String statusStr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAudioService.processCallback();
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        mTitleTv.setText(getName());
        // Normal and P2P notices keep the forward button hidden and disabled until a permission
        // event enables it; questionnaires show the button but keep it disabled until the biz
        // calls showRightBtn.
        if (this.noticeType.equals(NoticeType.NORMAL.code()) || this.noticeType.equals(NoticeType.P2P.code())) {
            mRightTv.setVisibility(View.INVISIBLE);
            mRightTv.setEnabled(false);
            mRightTv.setText(getString(R.string.forward_string));
        } else if (this.noticeType.equals(NoticeType.QUESTIONNAIRE.code())) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setEnabled(false);
        }
        // A new biz is created on every initData, including from onNewIntent; the activity is
        // passed as each of its four callback interfaces.
        this.mBiz = new SchoolAnnounceInfoBiz(this, this, this, this);
        // A withdrawn notice still has its notification cancelled here; mRecId must be non-null on
        // this path because hashCode is called on it.
        if (mWithDrawn) {
            NotificationBiz.cancelNotificationById(this, mRecId.hashCode());
        }
        // The loading overlay stays up until loadWebContent finishes or a failure callback
        // replaces it.
        showLoadAnimator();
        mBiz.loadNoticeInfoByRecId(mRecId, mNoticeId, mWithDrawn);
    }

    private void refresh() {
        mBiz.loadNoticeInfoByRecId(mRecId, mNoticeId, mWithDrawn);
    }

    /**
     * Collapses the header to the summary row; the summary uses getFormateTimeFour for the
     * deadline and the detail view uses getFormateTimeTwo. Both read mBiz.info, so they need a
     * loaded notice.
     */
    private void showSummary() {
        mInfoDetailLl.setVisibility(View.GONE);
        mInfoSummaryRl.setVisibility(View.VISIBLE);
        mInfoDeadLine.setText(getString(R.string.task_deadline) + TimeHelper.getFormateTimeFour(mBiz.info.getEndTime()));
    }

    private void showDetail() {
        mInfoDetailLl.setVisibility(View.VISIBLE);
        mInfoSummaryRl.setVisibility(View.GONE);
        mInfoDeadLine.setText(getString(R.string.task_deadline) + TimeHelper.getFormateTimeTwo(mBiz.info.getEndTime()));
    }

    /**
     * Shared by the local and network success paths: the header starts collapsed, the biz fills it
     * in questionnaire or normal style, the loading overlay is dismissed only when the web content
     * is ready, and then the quiz views are added.
     */
    private void setNoticeData(NoticeInfo info, String recId) {
        showSummary();
        if (noticeType.equals(NoticeType.QUESTIONNAIRE.code())) {
            this.mBiz.setQuizHeader(mRightTv, mInfoTitle, mTimeLineRl, mInfoDeadLine, mInfoSender, mInfoReceiver, mInfoSendTime, mInfoSummary);
        } else {
            this.mBiz.setNormalHeader(mRightTv, mInfoTitle, mTimeLineRl, mInfoDeadLine, mInfoSender, mInfoReceiver, mInfoSendTime, mInfoSummary);
        }
        this.mBiz.loadWebContent(mWebView, mAudioService, new Runnable() {
            @Override
            public void run() {
                dismissLayout();
            }
        });
        this.mBiz.addQuestionView(mContainerQuiz, info, recId);
    }

    /**
     * Does nothing before a notice is loaded; for normal and P2P notices the forward button is
     * visible and enabled exactly when authSendNotice returns true.
     */
    private void updateRightBtnByPermissionEvent() {
        if ((this.mBiz != null) && (this.mBiz.info != null)) {
            if (NoticeType.NORMAL.code().equals(this.noticeType) || NoticeType.P2P.code().equals(this.noticeType)) {
                if (!FTPermissionUtil.getInstance().authSendNotice()) {
                    this.mRightTv.setText(getString(R.string.forward_string));
                    this.mRightTv.setVisibility(View.INVISIBLE);
                    this.mRightTv.setEnabled(false);
                } else {
                    this.mRightTv.setText(getString(R.string.forward_string));
                    this.mRightTv.setVisibility(View.VISIBLE);
                    this.mRightTv.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case CHANGE_FT_PERMISSION:
                updateRightBtnByPermissionEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are also reported to the audio service with the current media file id; the
        // event still goes on to the default handling.
        mAudioService.monitorVolumeChange(this, keyCode, event, mBiz.getMediaFileId());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.ll_back:
                back();
                break;
            case R.id.container_quiz:
            case R.id.layout_info_head:
                // Tapping the header or quiz background only hides the soft keyboard.
                mBiz.hideInputSoft(mContainerQuiz);
                break;
            case R.id.tv_action_retract:
                mBiz.hideInputSoft(mRetractActionTv);
                this.showSummary();
                break;
            case R.id.tv_action_detail:
                mBiz.hideInputSoft(mDetailActionTv);
                this.showDetail();
                break;
            default:
                break;
        }
    }

    /**
     * 直接提交答案
     */
    private void submitAnswersDirectly(NoticeQuestionSubmit noticeQuestionSubmit) {
        this.mBiz.submitPostQuestion(noticeQuestionSubmit);

    }

    /**
     * For questionnaires, submits only when the biz returns answers with at least one question and
     * the network is up, and the progress text follows the operation type. An empty answer list
     * shows the unanswered toast instead. Every other notice type forwards.
     */
    @Override
    public void rightMenuClick() {
        mBiz.hideInputSoft(mTitleTv);
        if (this.noticeType.equals(NoticeType.QUESTIONNAIRE.code())) {
            NoticeQuestionSubmit noticeQuestionSubmit = this.mBiz.getNoticeQuestionSubmits();
            if (noticeQuestionSubmit != null && noticeQuestionSubmit.getNoticeQuestions().size() != 0) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    DialogMessage.showToastFail(this, R.string.common_net_error);
                } else {
                    if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.COMMIT) {
                        TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting, this);
                    } else if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.MODIFY) {
                        TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_revising, this);
                    }
                    submitAnswersDirectly(noticeQuestionSubmit);
                }
            } else {
                DialogMessage.showToastFail(this, R.string.unanswer);
            }
        } else {
            forwardingOperation();
        }
    }

    /**
     * Builds the message from the count and the list of unanswered indexes returned by
     * getUnanswerIndex.
     */
    private String createNoticeContent(int unAnswerNum, List<NoticeQuestionResults> noticeQuestions, List<NoticeQuestion> questions) {
        String returnStr = getUnanswerIndex(unAnswerNum, noticeQuestions, questions);
        return String.format(getString(R.string.format_notice_content), unAnswerNum, returnStr);
    }

    /**
     * Collects the indexes of questions that have no result with the same question id, keeping the
     * first three, joined by slashes. For example, with questions 1 to 5 and results for 2 and 4,
     * the builder holds "1/3/5/" and the trim gives "1/3/5". The ellipsis depends on the
     * unAnswerNum argument, not on the counted misses, and the trim needs at least one unanswered
     * question.
     */
    private String getUnanswerIndex(int unAnswerNum, List<NoticeQuestionResults> noticeQuestions, List<NoticeQuestion> questions) {
        StringBuilder sb = new StringBuilder();
        String questionStr;
        int temp = 0;
        boolean isHasNoticeQuestion = false;
        for (NoticeQuestion noticeQuestion : questions) {
            isHasNoticeQuestion = false;
            for (NoticeQuestionResults noticeQuestionResult : noticeQuestions) {
                if (noticeQuestion.getQuestionId().equals(noticeQuestionResult.getQuestionId())) {
                    isHasNoticeQuestion = true;
                    break;
                }
            }
            if (!isHasNoticeQuestion) {
                if (++temp <= 3) {
                    sb.append(noticeQuestion.getQuestionIndex() + "/");
                }
            }
        }
        questionStr = sb.substring(0, sb.length() - 1);
        if (unAnswerNum > 3) {
            questionStr = questionStr + "...";
        }
        return questionStr;
    }


    /**
     * Opens the recipient chooser with the notice id as forward data; teacher_type is 1 when
     * OwnBySchool("postSendInform") holds, else 0. The result comes back in onActivityResult under
     * REQUEST_FORWARD_NOTICE.
     */
    private void forwardingOperation() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseRecActivity.class);
        if (UserBaseUtil.OwnBySchool("postSendInform")) {
            intent.putExtra("teacher_type", 1);
        } else {
            intent.putExtra("teacher_type", 0);
        }
        intent.putExtra("rec_choose_type", false);
        intent.putExtra("use_type", 3);
        intent.putExtra("rec_forward_data", mNoticeId);
        intent.putExtra("rec_service_type", 1);
        startActivityForResult(intent, Constants.REQUEST_FORWARD_NOTICE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void back() {
        mBiz.hideInputSoft(mTitleTv);
        stopPlayer = true;
        // If the biz reports unsaved questionnaire edits, a confirmation dialog decides instead of
        // leaving at once.
        if (mBiz.dealModifyMode()) {
            showHasModify();
        } else {
            dealBackAction();
            super.back();
        }
    }

    /**
     * When no AnnouncementManagerActivity is in the stack, unwinds to MenuActivity and shows its
     * fragment 0, so leaving never lands on an unrelated screen.
     */
    private void dealBackAction() {
        boolean listExist = ActivityManager.getInstance().IsActivityExist(AnnouncementManagerActivity.class.getName());
        if (!listExist) {
            ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
            Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
            if (mLastActivity != null
                    && mLastActivity instanceof MenuActivity
                    ) {
                System.out.println("567");
                ((MenuActivity)mLastActivity).showFragment(0);
                System.out.println("569");
            }
        }
    }

    private void showHasModify() {
        SFAlertDialog sfAlertDialog = new SFAlertDialog(this,
                getString(R.string.sure_to_exit_question), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        sfAlertDialog.setCanceledOnTouchOutside(false);
        sfAlertDialog.show();
        sfAlertDialog.setOKText(getString(R.string.sure));
        sfAlertDialog.setCancelText(getString(R.string.cancel));
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {

            @Override
            public void singleOk(String inputValue, int dialogId) {
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                // Confirming repeats the normal back path but finishes directly with the reverse
                // slide animation.
                dealBackAction();
                SchoolAnnounceInfoActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    private void pauseAudioWhenExit() {
        if (this.mBiz != null && this.mBiz.getMediaFileId() != null
                && mAudioService != null) {
            if (mAudioService.getCurrentStatus().intValue() == 2) {
                mAudioService.playOrPauseAudio(this, this.mBiz.getMediaFileId());
            }
        }
    }

    /**
     * Called from onStop; it stops playback only when a biz with a media file id and an audio
     * service exist.
     */
    private void stopAudioWhenExit() {
        if (this.mBiz != null && this.mBiz.getMediaFileId() != null
                && mAudioService != null) {
            mAudioService.stopAudioPlayer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful forward closes this screen, unwinds to the menu's first fragment and
            // posts WORKBENCH_GOTO_NOTICE_ACTIVITY; any other result leaves the screen as it is.
            case Constants.REQUEST_FORWARD_NOTICE:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i("notice info", "forward success");
                        setResult(RESULT_OK);
                        finish();
                        ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
                        Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
                        if (mLastActivity != null
                                && mLastActivity instanceof MenuActivity
                                ) {
                            ((MenuActivity)mLastActivity).showFragment(0);
                            EventBus.getDefault().post(Event.WORKBENCH_GOTO_NOTICE_ACTIVITY);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        stopAudioWhenExit();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is detached from its container before destroy, and the observer is removed
        // afterwards.
        releaseWebView();
        FTWorkbenchManager.getInstance().deleteObserver(this);
    }

    private void releaseWebView() {
        if (mWebView != null) {
            mContainerWebview.removeView(mWebView);
            mWebView.destroy();
        }
    }

    @Override
    public String getName() {
        return getString(R.string.task_school_announcement);
    }

    /**
     * The overlay container is shared by the loading, no-data, offline and failure views; each one
     * clears it before adding its own view.
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showNoDataLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer,
                getString(R.string.no_school_announcement)));
    }

    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoadAnimator();
                        refresh();
                    }
                }));
    }

    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoadAnimator();
                        refresh();
                    }
                }));
    }

    private void dismissLayout() {
        // Nothing happens when the container is not visible, for example when it is already gone.
        if (mLayoutContainer.getVisibility() == View.VISIBLE) {
            mLayoutContainer.removeAllViews();
            mLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Used for a locally withdrawn notice: the overlay stays visible but empty on a white
     * background behind the retracted alert.
     */
    private void showNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void initLocalNull() {
        showNoDataLayout();
    }

    @Override
    public void initLocalSuccess(NoticeInfo info) {
        // The stored type from the loaded notice replaces the one from the intent, so later
        // branches follow the real notice type.
        this.noticeType = info.getNoticeType();
        setNoticeData(info, info.getRecId());
        if (mWithDrawn) {
            // 本地数据撤销显示
            queryWithdrawn(this.mRecId);
        }

    }

    @Override
    public void queryNetNull() {
        showNetNullLayout();
    }

    @Override
    public void querysuccess(NoticeInfo info) {
        // Network data marks the notice read with updateCount true, and records a join, unless
        // notifyOverDue reports true, in which case it is marked read without updating the count
        // and the join is not recorded.
        this.noticeType = info.getNoticeType();
        if(notifyOverDue(info)){
            notifyReadThisNotice(info.getRecId(), false);
        }else{
            notifyReadThisNotice(info.getRecId(), true);
            notifyJoinThisQuestionnaire(info);
        }
        setNoticeData(info, info.getRecId());
    }

    @Override
    public void queryFail() {
        showLoadDataFail();
    }

    @Override
    public void localWithdrawn(final String recId) {
        showNullLayout();
        queryWithdrawn(this.mRecId);
    }

    @Override
    public void queryWithdrawn(final String recId) {
        // Marks the notice read without updating counts, then on OK records the withdrawal in the
        // data manager and leaves through back.
        notifyReadThisNotice(recId, false);
        AlertUtil.alertOk(this, getString(R.string.school_notice_retracted), false, new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
                notifyDeleteThisNotice(recId);
                back();
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    @Override
    public void checklocalOverdue(NoticeInfo announcement) {
        if (!notifyOverDue(announcement)) {
            this.notifyJoinThisQuestionnaire(announcement);
        }

    }

    /**
     * Only for questionnaires: marks the notice overdue in the data manager when it is past its
     * deadline, not already flagged here and not joined.
     */
    private boolean notifyOverDue(NoticeInfo info) {
        if (this.noticeType.equals(NoticeType.QUESTIONNAIRE.code())) {
            if (info.isOverDue() && !mOverDue && !info.isJoin()) {
                SchoolAnnouncementDataManager.getInstance().setAnnOverDueByRecId(info.getRecId());
                mOverDue = true;
            }
        }
        return false;
    }

    private void notifyJoinThisQuestionnaire(NoticeInfo info) {
        // Writes the join for this screen's mRecId, not for the id inside info.
        if (info.isJoin() && !mJoin) {
            SchoolAnnouncementDataManager.getInstance().setAnnJoinByRecId(this.mRecId);
            mJoin = true;
        }
    }

    private void notifyDeleteThisNotice(String recId) {
        SchoolAnnouncementDataManager.getInstance().setAnnWithDrawnByRecId(recId);
    }

    private void notifyReadThisNotice(String recId, boolean updateCount) {
        // Writes at most once; if the intent already said read, nothing is written.
        if (!this.mRead) {
            SchoolAnnouncementDataManager.getInstance().setAnnReadByRecId(recId, updateCount);
            this.mRead = true;
        }
    }

    @Override
    public void submitSuccess(NoticeInfo info, NoticeQuestionSubmit noticeQuestionSubmit) {
        TurnMessageUtil.hideTurnMessage();
        info.setJoin(true);
        notifyJoinThisQuestionnaire(info);
        if (noticeQuestionSubmit != null) {
            mBiz.setNoticeInfoCache(info, noticeQuestionSubmit);
        }
        if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.COMMIT) {
            DialogMessage.showToastOK(this, getString(R.string.common_commit_success));
        } else if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.MODIFY) {
            DialogMessage.showToastOK(this, getString(R.string.common_modify_success));
        }
        dealBackAction();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void submitFail() {
        TurnMessageUtil.hideTurnMessage();
        if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.COMMIT) {
            DialogMessage.showToastFail(this, R.string.common_commit_fail);
        } else if (mBiz.mOperationType == SchoolAnnounceInfoBiz.OperationType.MODIFY) {
            DialogMessage.showToastFail(this, R.string.common_modify_fail);
        }
    }

    @Override
    public void submitOverDeadLine(NoticeInfo info) {
        notifyOverDue(info);
        TurnMessageUtil.hideTurnMessage();
        DialogMessage.showToastFail(this, R.string.notice_questionnaire_submit_over_deadline);
        mTimeLineRl.setVisibility(View.VISIBLE);
        if (FTPermissionUtil.getInstance().authSchoolNoticePermission()) {
            mRightTv.setVisibility(View.VISIBLE);
        } else {
            mRightTv.setVisibility(View.INVISIBLE);
        }
        mRightTv.setEnabled(false);
        mInfoDeadLine.setTextColor(ContextCompat.getColor(this, R.color.questionary_over_due));
        this.mBiz.requestGetNoticeInfo(this.mRecId);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof SecurityTypeMsg) {
        } else {
            if (data instanceof LocalSecurityDataUpdateMsg) {
                LocalSecurityDataUpdateMsg msg = (LocalSecurityDataUpdateMsg) data;
                SystemNoticeType type = msg.getType();
                if (type.equals(SystemNoticeType.NOTICE)) {
                    LocalDataOperation operation = msg.getOperation();
                    String recId = (String) msg.getMsg();
                    if (!TextUtils.isEmpty(recId) && recId.equals(this.mRecId)) {
                        if (operation.equals(LocalDataOperation.WITHDRAWN)) {
                            // 本地数据撤销显示
                            queryWithdrawn(recId);
                        } else if (operation.equals(LocalDataOperation.WITHDRAWN_READED)) {
                            // 本地数据撤销显示
                            queryWithdrawn(recId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showRightBtn(boolean modify) {
        mRightTv.setEnabled(modify);
    }

    @Override
    public void hasModify(boolean modify) {
    }

    /**
     * 点击其它区域时隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mBiz.hideInputSoft(mContainerQuiz);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LogUtils.LOGD("onTouch", "onTouch");
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mBiz.hideInputSoft(mContainerQuiz);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        isSoftInputShowing = true;
    }

    @Override
    protected void onHideKeyboard() {
        // Hiding the keyboard resets softInputTag, so the next keyboard session again ignores its
        // first scroll.
        isSoftInputShowing = false;
        softInputTag = true;
    }

    @Override
    public void onEventMovedY(MyScrollView scrollView, int moveY) {

    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y - oldy > 10 || y - oldy < -10) {
            if (isSoftInputShowing) {
                //当软键盘弹起滑动主面板时隐藏软键盘
                if (!softInputTag) {
                    mBiz.hideInputSoft(mScrollView);
                }
                softInputTag = false;
            }
        }
    }
}
