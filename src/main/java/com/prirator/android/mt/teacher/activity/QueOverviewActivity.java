/*
 * Shows the answer statistics for one questionnaire notice, whose id comes from the intent extras.
 * NoticeOverviewBiz supplies a cached overview, which may be shown at once, and then a fresh
 * request whose result arrives as an Event in onEventMainThread. Until content is ready,
 * layoutMessage holds a loading, network-error or load-failed view in place of the scroll view.
 * Picking receivers (request 261) rebuilds selectedClazzs and the userjson/xzClassJson/lcClassJson
 * filters, then asks for answer details; the QuesAnswerRateEvent handler redraws the header, the
 * reply count and the reply lists. Reminder results arrive as NoticeReceiverEvent and change
 * remind and reply flags on the in-memory receiver lists, which the public static lists share with
 * other screens.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.BaseAudioService;
import com.prirator.android.mt.teacher.biz.NoticeOverviewBiz;
import com.prirator.android.mt.teacher.biz.WebAudioService;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.NoticeReceiverEvent;
import com.prirator.android.mt.teacher.event.QuesAnswerRateEvent;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.NoticeOverview;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.model.QuestionAnswer;
import com.prirator.android.mt.teacher.model.StudentReceiver;
import com.prirator.android.mt.teacher.model.TeacherReceiver;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.ListTagTextView;
import com.prirator.android.mt.teacher.view.ellipsize.EllipsizeGlobalLayoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问卷统计概览
 */
public class QueOverviewActivity extends AbstractBaseActivity implements View.OnClickListener,
        EllipsizeGlobalLayoutListener.OnClickSpanListener, NoticeOverviewBiz.AnswerChoiceClickListener {

    private TextView tvSendTime, tvEndTime;
    private LinearLayout llBack, llHeaderDetail, llAnswerDetail, layoutMessage;
    private RelativeLayout rlOpenHeaderDetail;
    /**
     * True while the header is expanded. Only the rl_open_header_detail click flips it, and it
     * starts false to match the single-line title that initData sets.
     */
    private boolean isHeaderOpen = false;
    private ScrollView quesOverviewContainer;
    /**
     * Read from the intent extras in initData. It stays null when there are no extras, and in that
     * case mBiz is never created.
     */
    private String noticeId;

    private RelativeLayout rlAnswerCount;
    private TextView tvTitle, tvRight;
    private TextView tvQuesTitle, autoQuesTitle, tvAnswerCount, tvReceiver;
    private ListTagTextView tvStatus, tvStatusBottom;
    private ImageView ivOpenArrow;
    private EmbeddedWebView mWebView;

    /**
     * Holds the cached overview first and is replaced by the biz cache after each successful
     * request. The reply-detail click reads isOverDue from it, and that row is only made visible
     * after this field has been set.
     */
    private NoticeOverview noticeOverview;
    private WebAudioService mAudioService;

    private String clazzStr = "";

    //所有接收人
    public static List<Clazz> mClazzs = new ArrayList<Clazz>();
    //已回复人
    public static List<NoticeReceiverInfo> hasReplyReceivers = new ArrayList<NoticeReceiverInfo>();
    //未回复人
    public static List<NoticeReceiverInfo> notReplyReceivers = new ArrayList<NoticeReceiverInfo>();

    /**
     * Student read-state tree from the receive DTO: each StudentReceiver holds TeacherReceiver
     * entries (getClassNoticeDtos), and each of those holds read and unread NoticeReceiverInfo
     * lists.
     */
    private List<StudentReceiver> studentReceivers;
    /**
     * Teacher read and unread lists from the receive DTO. Receivers in a class whose gradeNo is -1
     * are looked up here.
     */
    private TeacherReceiver teacherReceivers;
    /**
     * Stays -1 in this class and is only passed as the "rspClazzs" extra to the receiver chooser.
     */
    private int rspClazzs = -1;
    private NoticeOverviewBiz mBiz;
    /**
     * Receivers the statistics are currently narrowed to. It starts as the full receiver list and
     * is rebuilt from the chooser flags in onActivityResult.
     */
    private List<Clazz> selectedClazzs = new ArrayList<Clazz>();
    /**
     * null means no narrowing, with all receivers selected. Otherwise it is a JSON array of the
     * selected user ids. It is forwarded, with the two class lists below, to the answer-detail
     * screens.
     */
    private String userjson;
    /**
     * JSON arrays of selected class ids, split by clazzBusinessType 1 (xz) and 2 (lc). The empty
     * string means no selection has been made since the last load.
     */
    private String xzClassJson = "";
    private String lcClassJson = "";

    /**
     * Both counts are passed to QuesReplyStatisticActivity. setupPage recomputes them,
     * classifyReceivers recomputes only remindCount, and reminder events change them in place.
     */
    private int remindCount = 0;
    private int replyCount = 0;
    /**
     * Set when a single reminder fails. classifyReceivers then marks the unread receiver with this
     * id as replied.
     */
    private String noticedUserId;
    /**
     * Number of selected users summed class by class, so a user who sits in two selected classes
     * counts twice. It is the denominator passed to addAnswerStatisticView after filtering.
     */
    private int receiverCount = 0;


    /**
     * The order matters. initView must create the views and mAudioService before initData, because
     * initData may call setupPage, which uses both. The listeners need the views found in
     * initView.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_questionnaire_overview);
        initView();
        initListener();
        initData();
    }

    /**
     * Also used by initData as the toolbar title.
     */
    @Override
    public String getName() {
        return "通知";
    }

    /**
     * Single dispatcher for the four click targets registered in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;

            // 展开收缩头部内容
            case R.id.rl_open_header_detail:
                // Collapsing. The scroll to the top is posted so it runs after this handler
                // returns and the header detail has been hidden, and not while the old layout is
                // still in place.
                if (isHeaderOpen) {
                    quesOverviewContainer.post(new Runnable() {
                        public void run() {
                            quesOverviewContainer.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    // The collapsed title shows one line with an end ellipsis. The full title in
                    // autoQuesTitle is hidden.
                    tvQuesTitle.setSingleLine(true);
                    tvQuesTitle.setEllipsize(TextUtils.TruncateAt.END);
                    tvQuesTitle.setVisibility(View.VISIBLE);
                    autoQuesTitle.setVisibility(View.GONE);
                    ivOpenArrow.setBackgroundResource(R.drawable.open_arrow_icon);
                    llHeaderDetail.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    isHeaderOpen = false;
                } else {
                    // Expanding. The full title goes to autoQuesTitle, and the status tag moves
                    // from the top tag to the one at the bottom of the detail area.
                    tvQuesTitle.setSingleLine(false);
                    tvQuesTitle.setVisibility(View.GONE);
                    autoQuesTitle.setVisibility(View.VISIBLE);
                    ivOpenArrow.setBackgroundResource(R.drawable.close_arrow_icon);
                    llHeaderDetail.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    tvStatusBottom.setVisibility(View.VISIBLE);
                    isHeaderOpen = true;
                }
                break;

            // Hands the current counts and the overdue state to the reply statistics screen. The
            // counts reflect any reminder events received so far.
            case R.id.rl_reply_detail:
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", noticeId);
                bundle.putInt("remindCount", remindCount);
                bundle.putInt("replyCount", replyCount);
                bundle.putBoolean("isOverDue", noticeOverview.isOverDue());
                openActivity(QuesReplyStatisticActivity.class, bundle);
                break;

            case R.id.tv_right:
                forwardingOperation();
                break;
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 问卷标题
        tvQuesTitle = (TextView) findViewById(R.id.tv_que_title);
        autoQuesTitle = (TextView) findViewById(R.id.tv_auto_que_title);
        // 截止状态
        tvStatus = (ListTagTextView) findViewById(R.id.status_tag);
        // 底部截止状态
        tvStatusBottom = (ListTagTextView) findViewById(R.id.status_tag_gone);
        // 问卷接收人
        tvReceiver = (TextView) findViewById(R.id.tv_que_receiver);
        // 问卷"发布时间" ：xxxx-xx-xx
        tvSendTime = (TextView) findViewById(R.id.tv_notice_send_time);
        // 问卷"截止时间" ：xxxx-xx-xx
        tvEndTime = (TextView) findViewById(R.id.tv_notice_end_time);

        // 头部（折叠内容）详情
        llHeaderDetail = (LinearLayout) findViewById(R.id.ll_que_header_detail);
        // 头部内容 展开收缩 层
        rlOpenHeaderDetail = (RelativeLayout) findViewById(R.id.rl_open_header_detail);
        // 问卷答题统计容器
        llAnswerDetail = (LinearLayout) findViewById(R.id.ll_que_answer_count_container);
        // 问卷 回复统计 跳转到回复统计页面
        rlAnswerCount = (RelativeLayout) findViewById(R.id.rl_reply_detail);
        tvAnswerCount = (TextView) findViewById(R.id.tv_reply_detail);

        // 头部展开箭头
        ivOpenArrow = (ImageView) findViewById(R.id.iv_open_arrow);

        // Wraps all content. The show* helpers hide it while layoutMessage shows loading or error
        // views, and setupPage shows it again.
        quesOverviewContainer = (ScrollView) findViewById(R.id.sv_ques_overview_container);

        //数据错误提示区域
        layoutMessage = (LinearLayout) findViewById(R.id.layout_message);
        // 详情页面
        mWebView = (EmbeddedWebView) findViewById(R.id.web_view);
        //初始化
        mWebView.init();
        // Must come after mWebView is assigned, because the audio service is built on that web
        // view.
        findAudioView();

        // 顶部返回按钮
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        // 标题
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // Forward action. initData sets its visibility from the send-notice permission.
        tvRight = (TextView) findViewById(R.id.tv_right);


    }

    /**
     * Every target uses this activity as its listener, so all clicks go to onClick.
     */
    private void initListener() {
        rlOpenHeaderDetail.setOnClickListener(this);
        rlAnswerCount.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    /**
     * Shows cached data when it may be used, then fetches fresh data unless the device is offline.
     */
    private void initData() {
        tvTitle.setText(getName());
        tvQuesTitle.setSingleLine(true);
        // The forward button appears only when the user may send notices. The text is set either
        // way.
        if (FTPermissionUtil.getInstance().authSendNotice()) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
        tvRight.setText(R.string.forward_string);
        tvQuesTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Hidden until an overview is displayed, so the click handler never runs before
        // noticeOverview is set.
        rlAnswerCount.setVisibility(View.GONE);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras nothing is requested and the layout stays as inflated.
        if (null != bundle) {
            mBiz = new NoticeOverviewBiz(this);
            noticeId = bundle.getString("noticeId");
            mBiz.setChoiceClickListener(this);

            //从本地缓存中尝试请求数据
            noticeOverview = mBiz.getLocalCache(noticeId);
            //设置加载中页面
            showLoadingLayout();
            if (noticeOverview != null) {
                List<NoticeReceiverInfo> unreadReceivers = mBiz.getUnreadReceiverCache(noticeId);
                List<NoticeReceiverInfo> hasReadReceivers = mBiz.getHasReadReceiverCache(noticeId);
                // The cache is displayed without waiting when there is no unread cache, the device
                // is offline, or the notice is overdue. Example: cached, online, not overdue, with
                // three unread receivers: the page keeps the loading view and waits for the
                // request.
                if (unreadReceivers == null || unreadReceivers.size() == 0 || !NetworkUtil.isNetworkConnected(this) || noticeOverview.isOverDue()) {
                    setupPage(noticeOverview);
                    rlAnswerCount.setVisibility(View.VISIBLE);
                    // The initial selection is every receiver, so no filtering is applied.
                    mClazzs = noticeOverview.getUser().getUsers();
                    selectedClazzs = noticeOverview.getUser().getUsers();
                    hasReplyReceivers = filterSameReceiver(hasReadReceivers);
                    notReplyReceivers = filterSameReceiver(unreadReceivers);
                    studentReceivers = noticeOverview.getNoticeReceiveDto().getGradeClassStudents();
                    teacherReceivers = noticeOverview.getNoticeReceiveDto().getTeachers();
                    //本地缓存加载完成
                    mBiz.setHasLoadCache(true);
                    // Offline there is nothing to refresh, so the cached page stays. Online,
                    // control falls through and refreshes even after showing the cache.
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        return;
                    }
                }
            }
            //获取数据展示
            mBiz.requestNotcieInfo(noticeId);
        }
    }


    /**
     * 显示无数据提示页面
     */
    private void showDataNullLayout() {
        layoutMessage.removeAllViews();
        quesOverviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addDataNullView(this, layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 显示网络故障提示页面
     */
    private void showNetworkErrLayout() {
        // The retry button shows the loading view again and repeats the same request. The
        // load-failed view below works the same way.
        layoutMessage.removeAllViews();
        quesOverviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addWifiOffView(this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置加载过程页面
                showLoadingLayout();
                mBiz.requestNotcieInfo(noticeId);
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 显示从网络中去加载数据失败的界面
     */
    private void showLoadFailedLayout() {
        layoutMessage.removeAllViews();
        quesOverviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoadDataFailView(this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置加载过程页面
                showLoadingLayout();
                mBiz.requestNotcieInfo(noticeId);
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }


    /**
     * 数据加载过程界面展示，当要显示页面的内容时，作为入口处调用
     */
    private void showLoadingLayout() {
        // Each message view first removes the previous one, so layoutMessage holds only one state
        // view at a time.
        layoutMessage.removeAllViews();
        quesOverviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoaddingView(this, layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Handles request outcomes for the overview: success draws the page, the two error cases swap
     * in retry views, and a retracted notice closes the screen.
     */
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case NOTICE_OVERVIEW_REQUEST_NO_NETWORK:
                showNetworkErrLayout();
                break;
            // The overview is read back from the biz cache rather than from the event, so the biz
            // must have stored the response before posting success.
            case NOTICE_OVERVIEW_REQUEST_SUCCESS:
                noticeOverview = mBiz.getLocalCache(noticeId);
                studentReceivers = noticeOverview.getNoticeReceiveDto().getGradeClassStudents();
                teacherReceivers = noticeOverview.getNoticeReceiveDto().getTeachers();
                // This reveals the reply row, which initData keeps hidden until data is shown.
                rlAnswerCount.setVisibility(View.VISIBLE);
                setupPage(noticeOverview);
                mClazzs = noticeOverview.getUser().getUsers();
                selectedClazzs = noticeOverview.getUser().getUsers();
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < mClazzs.size(); i++) {
                    if (mClazzs.get(i).getUsers() != null && mClazzs.get(i).getUsers().size() > 0) {
                        for (User user : mClazzs.get(i).getUsers()) {
                            ids.add(user.getUserId());
                        }
                    }
                }

                // Fresh data drops any earlier receiver filter: userjson goes back to null (all
                // receivers) and the class lists go back to empty.
                userjson = null;
                xzClassJson = "";
                lcClassJson = "";
                // 已回复与未回复接收人
                hasReplyReceivers = filterSameReceiver(mBiz.getHasReadReceivers());
                notReplyReceivers = filterSameReceiver(mBiz.getUnreadReceivers());
                break;
            case NOTICE_OVERVIEW_REQUEST_FAILED:
                showLoadFailedLayout();
                break;
            // After the user confirms, the screen closes, the shared teacher-selection flag is
            // reset, and the local record for this notice is deleted.
            case NOTICE_OVERVIEW_DELETED:
                AlertUtil.alertOk(this, getString(R.string.notice_retracted), new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        finish();
                        ChooseNoticeReceiversActivity.isTeacherSelected = false;
                        NoticeDataManager.getInstance().deleteIfExist("", noticeId, false);
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 设置页面相关的数据
     *
     * @param noticeOverview
     */
    private void setupPage(NoticeOverview noticeOverview) {
        // Swaps the message area for the content. Both the cache path and the success event call
        // this method.
        layoutMessage.setVisibility(View.GONE);
        quesOverviewContainer.setVisibility(View.VISIBLE);
        tvQuesTitle.setText(noticeOverview.getTitle());
        autoQuesTitle.setText(noticeOverview.getTitle());

        List<Clazz> receivers = new ArrayList<Clazz>();
        // Sign-up notices take receivers from the group users, converted to Clazz. Other notices
        // use the class list, or an empty list when getUser is null.
        if (noticeOverview.isSignUp()) {
            noticeOverview.getUser().getGroupUsers();
            receivers = mBiz.convertToClazz(noticeOverview.getUser().getGroupUsers());
        } else if (noticeOverview.getUser() != null) {
            receivers = noticeOverview.getUser().getUsers();
        }
        // 设置问卷接收人
        setupHeaderReceiver(receivers);
        // 设置发布时间与截止时间
        String publishTime = TimeHelper.getFormateTimeTwo(noticeOverview.getPublishTime());
        // Both times are formatted by the same TimeHelper format.
        String endTime = TimeHelper.getFormateTimeTwo(noticeOverview.getEndTime());
        tvSendTime.setText(publishTime);
        tvEndTime.setText(endTime);
        // The top and bottom tags always show the same text and colour: gray for overdue, green
        // while the survey is still open.
        if (noticeOverview.isOverDue()) {
            tvStatus.setText(R.string.notice_ques_has_cut_off);
            tvStatusBottom.setText(R.string.notice_ques_has_cut_off);
            tvStatus.setType(ListTagTextView.Type.GRAY);
            tvStatusBottom.setType(ListTagTextView.Type.GRAY);
        } else {
            tvStatus.setText(R.string.notice_ques_on_survey);
            tvStatusBottom.setText(R.string.notice_ques_on_survey);
            tvStatus.setType(ListTagTextView.Type.GREEN);
            tvStatusBottom.setType(ListTagTextView.Type.GREEN);
        }
        // Loads the notice body with the shared audio service. The file ids go through a JSON
        // round trip to become a List of String.
        mWebView.load(noticeOverview.getNoticeHtml(), noticeOverview.getMediaFileId(), mAudioService,
                JSONHelper.parseArray(JSONHelper.toJson(noticeOverview.getFileIds()), String.class), null,
                noticeOverview.getNoticeType());
        // 问卷回复统计
        tvAnswerCount.setText(getString(R.string.notice_ques_reply_count, mBiz.getReplyCount(noticeOverview), mBiz.getReceiverCount(noticeOverview)));
        // Draws per-question statistics, using the total receiver count as the denominator.
        mBiz.addAnswerStatisticView(llAnswerDetail, noticeOverview.getNoticeAnStatDto().getAnswerStatisticsList(), mBiz.getReceiverCount(noticeOverview));

        // remindCount counts unread receivers who have not been reminded (remind == 0) and are not
        // flagged isdx. replyCount counts unread entries already marked as replied. Both are
        // reset here before counting.
        remindCount = 0;
        replyCount = 0;
        // Only the unread lists are scanned, so read receivers never add to either count.
        if (noticeOverview.getNoticeReceiveDto().getTeachers() != null) {
            for (NoticeReceiverInfo teacherInfo : noticeOverview.getNoticeReceiveDto().getTeachers().getNotReadUserList()) {
                if (teacherInfo.getRemind() == 0 && !teacherInfo.isdx()) {
                    remindCount++;
                }
                if (teacherInfo.isReply()) {
                    replyCount++;
                }
            }
        }
        // Walks grade entries, then class entries, then unread students. Example: two unread
        // students, one with remind 0 and not isdx, the other with remind 1 and isReply true, add
        // 1 to remindCount and 1 to replyCount.
        if (noticeOverview.getNoticeReceiveDto().getGradeClassStudents() != null && noticeOverview.getNoticeReceiveDto().getGradeClassStudents().size() > 0) {
            for (StudentReceiver classReceiver : noticeOverview.getNoticeReceiveDto().getGradeClassStudents()) {
                for (TeacherReceiver receiver : classReceiver.getClassNoticeDtos()) {
                    for (NoticeReceiverInfo studentReceiver : receiver.getNotReadUserList()) {
                        if (studentReceiver.getRemind() == 0 && !studentReceiver.isdx()) {
                            remindCount++;
                        }
                        if (studentReceiver.isReply()) {
                            replyCount++;
                        }
                    }
                }
            }
        }
    }


    /**
     * 设置问卷接收人
     *
     * @param receivers
     */
    private void setupHeaderReceiver(List<Clazz> receivers) {
        // The text is a label prefix followed by the receiver names that the biz builds.
        StringBuilder receiverStr = new StringBuilder(getString(R.string.notice_ques_receiver));
        // 问卷接收人
        receiverStr.append(mBiz.getReceiverString(receivers));
        SpannableString receiverSpan = new SpannableString(receiverStr);
        // Colours the first three characters gray. The built string must hold at least three
        // characters, or setSpan throws.
        receiverSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_999999)), 0, 3,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvReceiver.setText(receiverSpan);
        // Keeps the receiver text to one line and adds a yellow "  选择" tag. A click on the tag
        // calls onClickSpan.
        EllipsizeGlobalLayoutListener ellipseListener = new EllipsizeGlobalLayoutListener(tvReceiver);
        ellipseListener.setMaxLines(1);
        ellipseListener.setEndTag("  选择");
        ellipseListener.setEndTagColorId(R.color.task_yellow);
        ellipseListener.setEndTagClickListener(this);
        clazzStr = JSONHelper.toJson(receivers);
        if (receivers != null) {
            ellipseListener.setMessage(JSONHelper.toJson(receivers));
        }
        // The listener acts on layout passes, so the ellipsis is applied once the view has been
        // measured.
        tvReceiver.getViewTreeObserver().addOnGlobalLayoutListener(ellipseListener);
    }


    /**
     * 设置问卷回复统计
     *
     * @param clazzs
     */
    private void setupReplyStatistic(List<Clazz> clazzs) {
        // Counts each user id once across all classes. Example: user A in two classes with join 1
        // and user B with join 0 give readCount 1 and totalcount 2, so the text shows 1 of 2.
        int readCount = 0;
        int totalcount = 0;
        Map<String, String> userMap = new HashMap<String, String>();
        if (clazzs != null && clazzs.size() > 0) {
            for (Clazz clazz : clazzs) {
                for (User user : clazz.getUsers()) {
                    String userId = user.getUserId();
                    if (!userMap.containsKey(userId)) {
                        userMap.put(userId, userId);
                        totalcount++;
                        if (user.getJoin() == 1) {
                            readCount++;
                        }
                    }
                }
            }
        }
        tvAnswerCount.setText(getString(R.string.notice_ques_reply_count, readCount, totalcount));
    }

    // 对已回复与未回复进行分类
    private void classifyReceivers(List<Clazz> clazzs) {
        // Rebuilds both static lists from the selected classes. join 1 looks the user up in the
        // read lists, join 0 in the unread lists, and teacher classes search teacherReceivers
        // while other classes search the nested student lists.
        remindCount = 0;
        hasReplyReceivers = new ArrayList<NoticeReceiverInfo>();
        notReplyReceivers = new ArrayList<NoticeReceiverInfo>();
        if (clazzs != null && clazzs.size() > 0) {
            for (Clazz clazz : clazzs) {
                for (User user : clazz.getUsers()) {
                    String userId = user.getUserId();
                    if (user.getJoin() == 1) {
                        if (clazz.getGradeNo() == -1) {  //这是老师
                            if (teacherReceivers != null) {
                                for (NoticeReceiverInfo receiverInfo : teacherReceivers.getIsReadUserList()) {
                                    if (receiverInfo.getUserId().equals(userId)) {
                                        hasReplyReceivers.add(receiverInfo);
                                    }
                                }
                            }
                        } else {
                            if (studentReceivers != null && studentReceivers.size() > 0) {
                                for (StudentReceiver studentReceiver : studentReceivers) {
                                    for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                                        for (NoticeReceiverInfo receiverInfo : receiver.getIsReadUserList()) {
                                            if (receiverInfo.getUserId().equals(userId)) {
                                                hasReplyReceivers.add(receiverInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (user.getJoin() == 0) {
                        if (clazz.getGradeNo() == -1) {  //这是老师
                            if (teacherReceivers != null) {
                                for (NoticeReceiverInfo receiverInfo : teacherReceivers.getNotReadUserList()) {
                                    if (receiverInfo.getUserId().equals(userId)) {
                                        notReplyReceivers.add(receiverInfo);
                                    }
                                }
                            }
                        } else {
                            if (studentReceivers != null && studentReceivers.size() > 0) {
                                for (StudentReceiver studentReceiver : studentReceivers) {
                                    for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                                        for (NoticeReceiverInfo receiverInfo : receiver.getNotReadUserList()) {
                                            if (receiverInfo.getUserId().equals(userId)) {
                                                notReplyReceivers.add(receiverInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A user matched in several classes or lists is added more than once above, so both lists
        // are deduplicated here.
        notReplyReceivers = filterSameReceiver(notReplyReceivers);
        hasReplyReceivers = filterSameReceiver(hasReplyReceivers);
        if (notReplyReceivers != null && notReplyReceivers.size() > 0) {
            for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                // The receiver recorded by a failed single reminder is shown as replied.
                // remindCount is rebuilt over the filtered unread list, while replyCount is left
                // unchanged.
                if (receiverInfo.getUserId().equals(noticedUserId)) {
                    receiverInfo.setReply(true);
                }
                if (receiverInfo.getRemind() == 0 && !receiverInfo.isdx()) {
                    remindCount++;
                }
            }
        }
    }

    // 跳转去选择接收人
    @Override
    public void onClickSpan(View v, String message) {
        // Picks the school or the plain receiver chooser from the same "postSendInform" check used
        // for forwarding. The result returns with request code 261.
        Intent it = new Intent();
        if (UserBaseUtil.OwnBySchool("postSendInform")) {
            it.setClass(this, ChooseSchoolReceiverActivity.class);
        } else {
            it.setClass(this, ChooseReceiverActivity.class);
        }
        it.putExtra(Constants.Extra.CHOOSE_SELECT_TYPE, Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER);
        it.putExtra("rspClazzs", rspClazzs);
        // Copies this activity's extras, noticeId included, into the chooser intent.
        it.putExtras(this.getIntent());
        startActivityForResult(it, 261);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onChoiceSelected(List<QuestionAnswer.Answer> answers, QuestionAnswer.Answer answer, int position) {
        // The answers list must be an ArrayList, or the cast throws. The current filter JSON is
        // forwarded so the detail screen narrows to the same receivers.
        Bundle bundle = new Bundle();
        bundle.putSerializable("answers", (ArrayList<QuestionAnswer.Answer>) answers);
        bundle.putSerializable("answer", answer);
        bundle.putString("userjson", userjson);
        bundle.putString("xzClassJson", xzClassJson);
        bundle.putString("lcClassJson", lcClassJson);
        bundle.putInt("position", position);
        openActivity(QuesAnswerDetailActivity.class, bundle);
    }

    @Override
    public void onFillQuesSelected(String questionId) {
        // Forwards the same receiver filter for a fill-in question.
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        bundle.putString("userjson", userjson);
        bundle.putString("xzClassJson", xzClassJson);
        bundle.putString("lcClassJson", lcClassJson);
        openActivity(QuesFillDetailActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored. When offline, a toast is shown and OK results for both
        // request codes are dropped, including a finished forward.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                DialogMessage.showToast(this, R.string.common_net_error);
                return;
            }
            switch (requestCode) {
                // 选择接收人返回
                case 261:
                    // Rebuilds the selection from the chooser flag (getChooser() == 1) on every
                    // user in mClazzs. Classes with no chosen users are left out.
                    receiverCount = 0;
                    selectedClazzs = new ArrayList<Clazz>();
                    for (int i = 0; i < mClazzs.size(); i++) {
                        List<User> users = mClazzs.get(i).getUsers();
                        List<User> selectedUsers = new ArrayList<User>();
                        if (users != null && users.size() > 0) {
                            for (int j = 0; j < users.size(); j++) {
                                if (users.get(j).getChooser() == 1) {
                                    selectedUsers.add(users.get(j));
                                }
                            }
                            if (selectedUsers.size() > 0) {
                                // Copies the class metadata to a new Clazz whose total is the
                                // number of chosen users, not the class size.
                                Clazz clazz = new Clazz();
                                clazz.setClassId(mClazzs.get(i).getClassId());
                                clazz.setFullName(mClazzs.get(i).getFullName());
                                clazz.setClassName(mClazzs.get(i).getClassName());
                                clazz.setGroupNum(mClazzs.get(i).getGroupNum());
                                clazz.setGradeNo(mClazzs.get(i).getGradeNo());
                                clazz.setGradeName(mClazzs.get(i).getGradeName());
                                clazz.setEduLevelName(mClazzs.get(i).getEduLevelName());
                                clazz.setGradeId(mClazzs.get(i).getGradeId());
                                clazz.setClazzBusinessType(mClazzs.get(i).getClazzBusinessType());
                                clazz.setTotal(selectedUsers.size());
                                clazz.setUsers(selectedUsers);
                                selectedClazzs.add(clazz);
                            }
                        }
                    }
                    // Summed per class, so a user selected in two classes counts twice here.
                    for (Clazz clazz : selectedClazzs) {
                        receiverCount += clazz.getUsers().size();
                    }
                    List<String> ids = new ArrayList<String>();
                    List<String> xzClazzs = new ArrayList<String>();
                    List<String> lcClazzs = new ArrayList<String>();
                    for (int i = 0; i < selectedClazzs.size(); i++) {
                        Clazz clazz = selectedClazzs.get(i);
                        if (clazz.getUsers() != null && clazz.getUsers().size() > 0) {
                            for (User user : selectedClazzs.get(i).getUsers()) {
                                ids.add(user.getUserId());
                            }
                        }
                        // Class ids are split by business type. Types other than 1 and 2 go into
                        // neither list.
                        if (clazz.getClazzBusinessType() == 1) {
                            xzClazzs.add(clazz.getClassId());
                        } else if (clazz.getClazzBusinessType() == 2) {
                            lcClazzs.add(clazz.getClassId());
                        }
                    }
                    // Example: mClazzs totals of 30 and 20 give 50. If all 50 ids are selected,
                    // userjson becomes null (unfiltered); with 49 it becomes their JSON array.
                    int total = 0;
                    for (Clazz clazz : mClazzs) {
                        total += clazz.getTotal();
                    }
                    if (ids.size() == total) {
                        userjson = null;
                    } else {
                        userjson = JSONHelper.toJson(ids);
                    }
                    xzClassJson = JSONHelper.toJson(xzClazzs);
                    lcClassJson = JSONHelper.toJson(lcClazzs);
                    TurnMessageUtil.showTurnMessage(R.string.data_loading, this);
                    // The request always carries an id list: when userjson is null, the full id
                    // list is sent instead.
                    mBiz.requestQuesAnswerDetail(noticeId, userjson == null ? JSONHelper.toJson(ids) : userjson);
                    break;
                // 转发返回
                case 274: {
                    // A forward finished, so OK is passed back to the caller and this screen
                    // closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Hides the progress message shown in onActivityResult, whatever the outcome.
     */
    public void onEventMainThread(QuesAnswerRateEvent event) {
        TurnMessageUtil.hideTurnMessage(this);
        switch (event.getRespType()) {
            case 0:
                List<QuestionAnswer> questionAnswers = event.getQuestionAnswer();
                // A null or empty result leaves the page unchanged. Otherwise the order matters:
                // classifyReceivers resets remindCount, and answer stats use the receiverCount
                // computed in onActivityResult.
                if (questionAnswers != null && questionAnswers.size() != 0) {
                    // 设置问卷接收人
                    setupHeaderReceiver(selectedClazzs);
                    // 回复统计
                    setupReplyStatistic(selectedClazzs);
                    // 分类人员
                    classifyReceivers(selectedClazzs);
                    mBiz.addAnswerStatisticView(llAnswerDetail, questionAnswers, receiverCount);
                }
                break;
            case 1:
                // respType 1 is a failed request, shown as a retry toast. Other types are ignored.
                DialogMessage.showToast(this, getString(R.string.load_fail_try_again));
                break;
            default:
                break;
        }
    }


    /**
     * Clears the static receiver list and the shared teacher flag so the next screen that reads
     * them starts empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mClazzs.clear();
        ChooseNoticeReceiversActivity.isTeacherSelected = false;
        finish();
    }


    /**
     * Reminder outcome. A negative position means everyone, otherwise it indexes
     * notReplyReceivers. Success sets remind flags. Failure either marks all unread as replied or
     * records one user for classifyReceivers.
     */
    public void onEventMainThread(NoticeReceiverEvent event) {
        // 一键提醒
        if (event.isSuccess()) {
            if (event.getPosition() < 0) {   // 提醒全部人
                // After reminding everyone, no receiver is left to remind, so the count drops to 0
                // and every unread entry, flat or nested, gets remind 1.
                remindCount = 0;
                for (NoticeReceiverInfo info : notReplyReceivers) {
                    info.setRemind(1);
                }
                if (teacherReceivers != null) {
                    for (NoticeReceiverInfo info : teacherReceivers.getNotReadUserList()) {
                        info.setRemind(1);
                    }
                }
                if (studentReceivers != null && studentReceivers.size() > 0) {
                    for (StudentReceiver studentReceiver : studentReceivers) {
                        for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                            for (NoticeReceiverInfo info : receiver.getNotReadUserList()) {
                                info.setRemind(1);
                            }
                        }
                    }
                }
            } else {   //提醒单个人
                // A single reminder decrements replyCount, not remindCount, and flags the listed
                // receiver at that position.
                replyCount--;
                notReplyReceivers.get(event.getPosition()).setRemind(1);
                // The event ids are a JSON object with "teacherIds" and "studentIds" arrays. Only
                // the first id of each array is matched.
                JSONObject idsObj = JSONObject.parseObject(event.getIds());
                String teacherIdsStr = idsObj.getString("teacherIds");
                String studentIdsStr = idsObj.getString("studentIds");
                if (teacherIdsStr != null && teacherIdsStr.length() > 0) {
                    List<String> teacherIds = JSONHelper.parseArray(teacherIdsStr, String.class);
                    for (NoticeReceiverInfo receiverInfo : teacherReceivers.getNotReadUserList()) {
                        if (receiverInfo.getUserId().equals(teacherIds.get(0))) {
                            receiverInfo.setRemind(1);
                            break;
                        }
                    }
                }
                if (studentIdsStr != null && studentIdsStr.length() > 0) {
                    List<String> studentIds = JSONHelper.parseArray(studentIdsStr, String.class);
                    for (StudentReceiver studentReceiver : studentReceivers) {
                        for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                            for (NoticeReceiverInfo receiverInfo : receiver.getNotReadUserList()) {
                                if (receiverInfo.getUserId().equals(studentIds.get(0))) {
                                    receiverInfo.setRemind(1);
                                    // This break leaves only the innermost loop, so the id is
                                    // still checked in the other class lists.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A failed reminder for everyone marks every unread teacher and student as replied.
            if (event.getPosition() < 0) {
                if (teacherReceivers != null) {
                    for (NoticeReceiverInfo info : teacherReceivers.getNotReadUserList()) {
                        info.setReply(true);
                    }
                }
                if (studentReceivers != null && studentReceivers.size() > 0) {
                    for (StudentReceiver studentReceiver : studentReceivers) {
                        for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                            for (NoticeReceiverInfo info : receiver.getNotReadUserList()) {
                                info.setReply(true);
                            }
                        }
                    }
                }
            } else {
                // A single failure only records the user id. classifyReceivers uses it on the next
                // filter refresh.
                noticedUserId = notReplyReceivers.get(event.getPosition()).getUserId();
            }
        }
    }

    /**
     * 创建WebView的音频服务，状态变化时在主线程处理回调
     */
    private void findAudioView() {
        // Audio status may be reported off the UI thread, so processCallback is always posted to
        // the UI thread.
        mAudioService = new WebAudioService(mWebView);
        mAudioService.setStatusChangedListener(new BaseAudioService.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Integer status, String statusStr) {
                QueOverviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAudioService.processCallback();
                    }
                });
            }
        });
    }

    /**
     * 转发
     */
    private void forwardingOperation() {
        // The teacher type follows the school-ownership check used by onClickSpan. The result
        // returns with request code 274, which closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, ChooseRecActivity.class);
        if (UserBaseUtil.OwnBySchool("postSendInform")) {
            intent.putExtra("teacher_type", 1);
        } else {
            intent.putExtra("teacher_type", 0);
        }
        intent.putExtra("rec_choose_type", false);
        intent.putExtra("use_type", 3);
        intent.putExtra("rec_forward_data", noticeId);
        intent.putExtra("rec_service_type", 1);
        startActivityForResult(intent, 274);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        // mBiz is null when the intent had no extras. Otherwise the biz is told this screen is no
        // longer live before teardown.
        if (mBiz != null) {
            mBiz.setLive(false);
        }
        super.onDestroy();
    }

    /**
     * 过滤相同的接收人
     *
     * @param receivers
     */
    private List<NoticeReceiverInfo> filterSameReceiver(List<NoticeReceiverInfo> receivers) {

        // Without a biz there is nothing to filter against, so an empty list is returned rather
        // than null.
        return mBiz != null ? mBiz.filterSameReceiver(receivers) : new ArrayList<NoticeReceiverInfo>();

    }
}
