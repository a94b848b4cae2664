package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.adapter.NoticeStuPagerAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.NoticeReceiverChangeListener;
import com.prirator.android.mt.teacher.adapter.interfaces.NoticeRemindAllListener;
import com.prirator.android.mt.teacher.biz.NoticeOverviewBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.ChangeReceiverEvent;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.NoticeReceiverEvent;
import com.prirator.android.mt.teacher.fragment.HasReadPageFragment;
import com.prirator.android.mt.teacher.fragment.UnreadPageFragment;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.NoticeClass;
import com.prirator.android.mt.teacher.model.NoticeGradeClass;
import com.prirator.android.mt.teacher.model.NoticeOverview;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.model.NoticeReceivers;
import com.prirator.android.mt.teacher.model.SignUpGroup;
import com.prirator.android.mt.teacher.model.SignUpUser;
import com.prirator.android.mt.teacher.model.StudentReceiver;
import com.prirator.android.mt.teacher.model.TeacherReceiver;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.StickyNavLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoticeOverviewActivity extends AbstractBaseFragmentActivity implements View.OnClickListener {

    private static String TAG = NoticeOverviewActivity.class.getSimpleName();

    private StickyNavLayout overviewContainer;
    private LinearLayout mTop; //顶部可隐藏区域
    private LinearLayout mNav; //tablayout区域
    private ViewPager mViewPager; //内容区域
    private LinearLayout ll_back;
    private TextView tv_title;
    private RelativeLayout rlNoticeAll; //全部提醒
    private TextView tvNoticeAll; // 全部提醒的Tv,修改tv的值使其动态更新

    private TextView tvTitle;
    private TextView tvDate; //通知的时间
    private TextView tvSummary; //通知概述
    private TextView tvCheckDetail; //查看通知详情

    private TextView tvCheckAll; //查看全部班级
    private TextView tvHasRead; //已读
    private TextView tvUnread; //未读
    private RelativeLayout checkAll;

    private List<NoticeReceiverInfo> unreadReceivers;
    private List<NoticeReceiverInfo> hasReadReceivers;
    private List<StudentReceiver> studentReceivers;
    private TeacherReceiver teacherReceivers;

    private NoticeOverviewBiz mBiz;
    private NoticeOverview noticeOverview;

    private String noticeId; //通知Id,用来请求接口的关键参数
    private boolean receiver; //根据此字段判断当前用户是【知悉】，还是【必读】
    private String noticeText; //传进来的Title作为SummaryText
    private LinearLayout layoutMessage;
    private NoticeStuPagerAdapter mNoticeStuPagerAdapter;
    private Fragment unreadFragment; //未读页面
    public static List<NoticeGradeClass> mGradeClasses = new ArrayList<>(); //通知接收人-班级到人的模型
    public static List<Clazz> mClazzs; //通知后台请求返回的班级数据

    public void setUnreadReceivers(List<NoticeReceiverInfo> unreadReceivers) {
        this.unreadReceivers = unreadReceivers;
    }

    public void setHasReadReceivers(List<NoticeReceiverInfo> hasReadReceivers) {
        this.hasReadReceivers = hasReadReceivers;
    }
    private int remindCount = 0; //可提醒人数
    private int dxCount = 0;
    private Integer noticeType;
    private String recId;
    private Integer source; //打开通知的途径
    private Fragment[] fragments; //已读页面和未读页面的合集
    private Fragment hasReadFragment; //已读页面
    private List<Clazz> clazzs; //通知接收人的班级数据
    private NoticeReceiverChangeListener noticeReceiverChangeListener;
    private NoticeRemindAllListener noticeRemindAllListener;
    private OnNestedScrollingListener mListener;



    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_n_work_overview);
        initView();
        createPage();
        initData();
    }


    @Override
    public String getName() {
        return getString(R.string.task_notice);
    }


    /**
     * 初始化View
     */
    private void initView() {
        overviewContainer = (StickyNavLayout) findViewById(R.id.snl_overview_container);
        layoutMessage = (LinearLayout) findViewById(R.id.layout_message);
        mTop = (LinearLayout) findViewById(R.id.view_top);
        mNav = (LinearLayout) findViewById(R.id.view_nav);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        rlNoticeAll = (RelativeLayout) findViewById(R.id.rl_notice_all);
        tvNoticeAll = (TextView) findViewById(R.id.tv_remind_all);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_back.setOnClickListener(this);
        rlNoticeAll.setOnClickListener(this);
    }

    private void createPage() {
        int _15dp = (int) ActivityUtil.dip2px(this, 15);
        View topView = LayoutInflater.from(this).inflate(R.layout.item_notice_top, null);
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLp.leftMargin = _15dp;
        topLp.rightMargin = _15dp;
        mTop.addView(topView, topLp);

        View navView = LayoutInflater.from(this).inflate(R.layout.item_notice_nav, null);
        mNav.addView(navView);

        tvTitle = (TextView) mTop.findViewById(R.id.tv_notice_title);
        tvDate = (TextView) mTop.findViewById(R.id.tv_notice_date);
        tvSummary = (TextView) mTop.findViewById(R.id.tv_notice_summary);
        tvCheckDetail = (TextView) mTop.findViewById(R.id.tv_check_notice_detail);

        tvCheckAll = (TextView) mNav.findViewById(R.id.tv_check_all);
        tvHasRead = (TextView) mNav.findViewById(R.id.tv_notice_read);
        tvUnread = (TextView) mNav.findViewById(R.id.tv_notice_unread);
        checkAll = (RelativeLayout) mNav.findViewById(R.id.rl_check_all);

        //设置导航点击切换样式
        tvHasRead.setBackgroundResource(R.drawable.assignment_tab_selected_left);
        tvUnread.setBackgroundResource(R.drawable.assignment_tab_normal_right);
        tvHasRead.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvUnread.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
        tvHasRead.setOnClickListener(this);
        tvUnread.setOnClickListener(this);
        tvCheckDetail.setOnClickListener(this);
        checkAll.setOnClickListener(this);
    }

    private void initData() {
        rlNoticeAll.setVisibility(View.GONE);
        tv_title.setText(getName());

        mBiz = new NoticeOverviewBiz(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noticeId = bundle.getString("noticeId");
            receiver = bundle.getBoolean("receiver");

            noticeType = bundle.getInt("noticeType");
            recId = bundle.getString("recId");
            source = bundle.getInt("source");

            noticeText = bundle.getString("noticeText");
            receiver = bundle.getBoolean("receiver"); //true是必读,false是知悉

            loadData();
        }
    }

    /**
     * 加载通知概览 优先使用本地缓存
     * 有缓存且未读回执缓存为空或没有联网时,直接用缓存展示页面,没有联网则不再请求
     * 其余情况发请求去获取
     * */
    private void loadData() {
        noticeOverview = mBiz.getLocalCache(noticeId);

        showLoadingLayout();
        if (noticeOverview != null) {
            LogUtils.LOGI(TAG, "load local cache data , noticeOverView is not null");
            unreadReceivers = mBiz.getUnreadReceiverCache(noticeId);
            hasReadReceivers = mBiz.getHasReadReceiverCache(noticeId);
            if (unreadReceivers == null || unreadReceivers.size() == 0 || !NetworkUtil.isNetworkConnected(this)) {
                LogUtils.LOGI(TAG, "load local cache data , noticeOverView set to ui");
                clazzs = noticeOverview.getUser().getUsers();
                setupPage(noticeOverview);
                initReceiverStatistic();
                initGradeClazz();
                initMClazzs(noticeOverview.getUser(), noticeOverview.isSignUp());
                mBiz.setHasLoadCache(true);
                if (!NetworkUtil.isNetworkConnected(this)) {
                    return;
                }
            }
        }
        LogUtils.LOGI(TAG, "load local cache data , biz request notice info");
        mBiz.requestNotcieInfo(noticeId);
    }

    /**
     * 当前布局设置滚动监听
     */
    public void setOnCanNestedScrollingListener(OnNestedScrollingListener listener) {
        mListener = listener;
    }

    public interface OnNestedScrollingListener {
        //自动滚动
        void autoScroll();
        //已读页面有数据
        void onHasReadPage();
        void onUnreadPage();
        void onPageDataNull();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case NOTICE_OVERVIEW_REQUEST_NO_NETWORK:
                showNetworkErrLayout();
                break;
            case NOTICE_OVERVIEW_REQUEST_SUCCESS:
                LogUtils.LOGI(TAG, "onEventMainThread request success , set data to ui");
                noticeOverview = mBiz.getLocalCache(noticeId);
                clazzs = noticeOverview.getUser().getUsers();

                //老师以及学生的 已读接收人，未读接收人 列表
                studentReceivers = noticeOverview.getNoticeReceiveDto().getGradeClassStudents();
                teacherReceivers = noticeOverview.getNoticeReceiveDto().getTeachers();

                setHasReadReceivers(mBiz.getHasReadReceivers());
                setUnreadReceivers(mBiz.getUnreadReceivers());
                setupPage(noticeOverview);

                initMClazzs(noticeOverview.getUser(), noticeOverview.isSignUp());
                initReceiverStatistic(); // 已读人数和未读人数初始化
                initGradeClazz(); // 初始化全部班级提醒的 模型
                break;
            case NOTICE_OVERVIEW_REQUEST_FAILED:
                showLoadFailedLayout();
                break;

            case NOTICE_OVERVIEW_DELETED:
                AlertUtil.alertOk(this, getString(R.string.notice_retracted), new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        finish();
                        ChooseNoticeReceiversActivity.isTeacherSelected = false;
                        //点击后移除缓存数据
                        NoticeDataManager.getInstance().deleteIfExist("", noticeId, false);

                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                break;
            case NOTICE_OVERVIEW_NO_PERMISSION:
                AlertUtil.alertOk(this, getString(R.string.notice_no_permission), new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        //点击后移除缓存数据
                        NoticeDataManager.getInstance().deleteIfExist("", noticeId, false);
                        ChooseNoticeReceiversActivity.isTeacherSelected = false;
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                break;
            case NOTICE_HAS_REMIND_ALL:
                setRemindCount(0);
                rlNoticeAll.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.notice_all_done));
                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                break;
            case FORWARD_SUCCESS:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 提醒结果回调
     * 成功时更新未读列表以及老师、学生接收人列表中对应人的提醒状态
     * 失败时根据是否已读更新未读列表和全部提醒按钮
     */
    public void onEventMainThread(NoticeReceiverEvent event) {
        TurnMessageUtil.hideTurnMessage();
        if (event.isSuccess()) {
            if (event.getPosition() < 0) {
                setRemindCount(0);
                rlNoticeAll.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.notice_all_done));
                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                for (NoticeReceiverInfo info : unreadReceivers) {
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
            } else {
                unreadReceivers.get(event.getPosition()).setRemind(1);
                //如果已经全部"提醒"了,那么禁用掉顶部的提醒按钮
                int canDoRemind = 0; //可执行提醒的数量
                for (NoticeReceiverInfo receiverInfo : unreadReceivers) {
                    if (receiverInfo.getRemind() == 0 && !receiverInfo.isRead() && !receiverInfo.isdx()) {
                        canDoRemind++;
                    }
                }

                if (canDoRemind == 0) {
                    rlNoticeAll.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all_done));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                }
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
                    for (StudentReceiver  studentReceiver : studentReceivers) {
                        for (TeacherReceiver receiver : studentReceiver.getClassNoticeDtos()) {
                            for (NoticeReceiverInfo receiverInfo : receiver.getNotReadUserList()) {
                                if (receiverInfo.getUserId().equals(studentIds.get(0))) {
                                    receiverInfo.setRemind(1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }else{
            if (event.getPosition() < 0) {
                if (event.isRead()) {
                    for (NoticeReceiverInfo info : unreadReceivers) {
                        info.setRead(true);
                    }
                    rlNoticeAll.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                } else {
                    rlNoticeAll.setEnabled(true);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
                }

            } else {
                int canDoRemind = 0; //可执行提醒的数量
                int unreadCount = 0;
                unreadReceivers.get(event.getPosition()).setRead(true);
                for (NoticeReceiverInfo receiverInfo : unreadReceivers) {
                    if (receiverInfo.getRemind() == 0 && !receiverInfo.isRead() && !receiverInfo.isdx()) {
                        canDoRemind++;
                    }
                    if (!receiverInfo.isRead() && !receiverInfo.isdx()) {
                        unreadCount++;
                    }
                }
                if (canDoRemind == 0) {
                    rlNoticeAll.setEnabled(false);
                    if (unreadCount > 0) {
                        tvNoticeAll.setText(getString(R.string.notice_all_done));
                    } else {
                        tvNoticeAll.setText(getString(R.string.notice_all));
                    }
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                }
            }
        }
    }

    private void setupPage(NoticeOverview noticeOverview) {
        layoutMessage.setVisibility(View.GONE);
        overviewContainer.setVisibility(View.VISIBLE);
        tvTitle.setText(noticeOverview.getTitle());
        tvDate.setText(TimeHelper.getCommonFormatTime(noticeOverview.getPublishTime()));

        //展示概述,如果有音频、图片,在noticeText前拼接对应的标记
        String summary;
        if (noticeOverview.getMediaFileId() != null && noticeOverview.getMediaFileId().length() > 0 &&
                noticeOverview.getFileIds() != null && noticeOverview.getFileIds().length > 0) {
            summary = getString(R.string.msg_audio) + getString(R.string.msg_pic) + noticeText;
        } else if (noticeOverview.getMediaFileId() != null && noticeOverview.getMediaFileId().length() > 0) {
            summary = getString(R.string.msg_audio) + noticeText;
        } else if (noticeOverview.getFileIds() != null && noticeOverview.getFileIds().length > 0) {
            summary = getString(R.string.msg_pic) + noticeText;
        } else {
            summary = noticeText;
        }
        //设置 概述内容
        tvSummary.setText(summary);

        // 初始化可提醒人数
        if (unreadReceivers != null && unreadReceivers.size() > 0) {
            for (NoticeReceiverInfo receiverInfo : unreadReceivers) {
                if (receiverInfo.getRemind() == 0 && !receiverInfo.isdx()) {
                    remindCount++;
                }
                if (receiverInfo.isdx()) {
                    dxCount++;
                }
            }
        }
        if (remindCount > 0) {
            rlNoticeAll.setEnabled(true);
            tvNoticeAll.setText(getString(R.string.notice_all));
            tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
        } else if (dxCount == unreadReceivers.size()) {
            rlNoticeAll.setEnabled(false);
            tvNoticeAll.setText(getString(R.string.notice_all));
            tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
        } else {
            rlNoticeAll.setEnabled(false);
            tvNoticeAll.setText(getString(R.string.notice_all_done));
            tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
        }
    }


    /**
     * 组装Notice接收人提醒的数据模型
     * 第一步获取老师的账户和 所管理的班级 放到第一个模型中
     * 第二步组装学生的提醒人数据
     */
    private void initGradeClazz() {
        LogUtils.LOGI(TAG, "initGradeClazz");
        studentReceivers = noticeOverview.getNoticeReceiveDto().getGradeClassStudents();
        List<NoticeGradeClass> gradeClasses = new ArrayList<>();

        Clazz teacherClazz = null;
        if (clazzs != null && clazzs.size() > 0) {
            for (Clazz clazz : clazzs) {
                if (clazz.getGradeNo() == -1) {
                    teacherClazz = clazz;
                    break;
                }
            }
        }
        if (teacherClazz != null) {
            //首先设置第一项为老师自己的班级
            NoticeGradeClass gradeClass = new NoticeGradeClass();
            gradeClass.setEduLevelName(teacherClazz.getEduLevelName());
            gradeClass.setGradeName(teacherClazz.getClassName()); //gradeName拟定为老师所管理的班级名称 合称
            gradeClass.setGradeId(teacherClazz.getGradeId());
            gradeClass.setTeacherClazz(true);
            gradeClass.setGradeCount(teacherClazz.getTotal());
            gradeClasses.add(gradeClass);

            List<NoticeClass> noticeClasses = new ArrayList<>();
            NoticeClass noticeClass = new NoticeClass();
            noticeClass.setClassId(teacherClazz.getClassId());
            noticeClass.setClassCount(teacherClazz.getTotal());
            noticeClasses.add(noticeClass);
            gradeClass.setNoticeClassList(noticeClasses);
        }

        if (studentReceivers != null && studentReceivers.size() > 0) {
            for (int i = 0; i < studentReceivers.size(); i++) {
                NoticeGradeClass gradeClass = new NoticeGradeClass();
                gradeClass.setGradeId(studentReceivers.get(i).getGradeId());
                gradeClass.setGradeName(studentReceivers.get(i).getGradeName());
                gradeClass.setGradeCount(studentReceivers.get(i).getGradeCount());
                gradeClass.setTeacherClazz(false);

                List<NoticeClass> noticeClasses = new ArrayList<>();
                List<TeacherReceiver> receivers = studentReceivers.get(i).getClassNoticeDtos();
                if (receivers == null || receivers.size() == 0) {
                    return;
                }
                for (int j = 0; j < receivers.size(); j++) {
                    NoticeClass noticeClass = new NoticeClass();
                    noticeClass.setClassId(receivers.get(j).getClassId());
                    noticeClass.setClassName(receivers.get(j).getClassName());
                    noticeClass.setClassCount(receivers.get(j).getClassCount());

                    List<NoticeReceiverInfo> receiverInfos = new ArrayList<>();
                    receiverInfos.addAll(receivers.get(j).getIsReadUserList());
                    receiverInfos.addAll(receivers.get(j).getNotReadUserList());

                    noticeClass.setReceiverInfos(receiverInfos);
                    noticeClasses.add(noticeClass);
                }
                gradeClass.setNoticeClassList(noticeClasses);
                gradeClasses.add(gradeClass);
            }
        }
        // 保存班级模型集合
        mGradeClasses = gradeClasses;
    }

    /**
     * 统计已读和未读人数,
     * 初始化已读和未读两个页面;
     * 设置页面切换监听;
     */
    private void initReceiverStatistic() {
        LogUtils.LOGI(TAG, "initReceiverStatistic");
        //去除重复的接收人
        hasReadReceivers = filterSameReceiver(hasReadReceivers);
        unreadReceivers = filterSameReceiver(unreadReceivers);

        tvHasRead.setText(getString(R.string.notice_read, hasReadReceivers.size()));
        tvUnread.setText(getString(R.string.notice_unread, unreadReceivers.size()));


        hasReadFragment = new HasReadPageFragment();
        unreadFragment = new UnreadPageFragment();

        Bundle arg1 = new Bundle();
        Bundle arg2 = new Bundle();
        arg1.putSerializable("receivers", (ArrayList<NoticeReceiverInfo>) hasReadReceivers);
        arg1.putString("noticeId", noticeId);
        arg1.putInt("from", 1); //noticeOverview页面

        arg2.putSerializable("receivers", (ArrayList<NoticeReceiverInfo>) unreadReceivers);
        arg2.putInt("from", 1); //noticeOverview页面

        arg2.putString("noticeId", noticeId);
        arg2.putInt("remindCount", remindCount); //初次加载Fragment之前, 设置可提醒的人数;


        hasReadFragment.setArguments(arg1);
        unreadFragment.setArguments(arg2);

        fragments = new Fragment[]{hasReadFragment, unreadFragment};
        mNoticeStuPagerAdapter = new NoticeStuPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mNoticeStuPagerAdapter);

        if (hasReadReceivers != null && hasReadReceivers.size() > 0) {
            mListener.onHasReadPage();
        }



        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 切换页面时执行自动滚动
                mListener.autoScroll();

                if (position == 0) {
                    tvHasRead.setBackgroundResource(R.drawable.assignment_tab_selected_left);
                    tvUnread.setBackgroundResource(R.drawable.assignment_tab_normal_right);
                    tvHasRead.setTextColor(ContextCompat.getColor(NoticeOverviewActivity.this, R.color.white));
                    tvUnread.setTextColor(ContextCompat.getColor(NoticeOverviewActivity.this, R.color.app_green_txt));
                    rlNoticeAll.setVisibility(View.GONE);
                    if(hasReadReceivers == null  || hasReadReceivers.size() <= 0){
                        //第一个页面数据为空
                        mListener.onPageDataNull();
                    }else{
                        mListener.onHasReadPage();
                    }
                } else if (position == 1) {
                    tvHasRead.setBackgroundResource(R.drawable.assignment_tab_normal_left);
                    tvUnread.setBackgroundResource(R.drawable.assignment_tab_selected_right);
                    tvHasRead.setTextColor(ContextCompat.getColor(NoticeOverviewActivity.this, R.color.app_green_txt));
                    tvUnread.setTextColor(ContextCompat.getColor(NoticeOverviewActivity.this, R.color.white));
                    if (unreadReceivers == null || unreadReceivers.size() == 0) {
                        rlNoticeAll.setVisibility(View.GONE);
                        mListener.onPageDataNull();
                    } else {
                        rlNoticeAll.setVisibility(View.VISIBLE);
                        //如果已经全部"提醒"了,那么禁用掉顶部的提醒按钮
                        int canDoRemind = 0; //可执行提醒的数量
                        int unreadCount = 0;
                        for (NoticeReceiverInfo receiverInfo : unreadReceivers) {
                            if (receiverInfo.getRemind() == 0 && !receiverInfo.isRead() && !receiverInfo.isdx()) {
                                canDoRemind++;
                            }
                            if (!receiverInfo.isRead() && !receiverInfo.isdx()) {
                                unreadCount++;
                            }
                        }
                        if (canDoRemind == 0) {
                            rlNoticeAll.setEnabled(false);
                            if (unreadCount > 0) {
                                tvNoticeAll.setText(getString(R.string.notice_all_done));
                            } else {
                                tvNoticeAll.setText(getString(R.string.notice_all));
                            }
                            tvNoticeAll.setTextColor(ContextCompat.getColor(NoticeOverviewActivity.this, R.color.app_gray_txt));
                        }
                        mListener.onUnreadPage();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.rl_notice_all:
                rlNoticeAll.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.reminding));
                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));

                List<String> teacherIds = new ArrayList<>();
                List<String> studentIds = new ArrayList<>();
                List<String> signUserId = new ArrayList<>(); //报名的被提醒人的 ID
                for (NoticeReceiverInfo receiverInfo: unreadReceivers) {
                    if (receiverInfo.isSignUp()){
                        //报名的
                        signUserId.add(receiverInfo.getUserId());
                    } else if (receiverInfo.isTeacher()) {
                        teacherIds.add(receiverInfo.getUserId());
                    } else {
                        studentIds.add(receiverInfo.getUserId());
                    }
                }

                // 回调执行发送全部提醒。
                if (noticeRemindAllListener != null) {
                    noticeRemindAllListener.onNoticeAll(signUserId,teacherIds, studentIds);
                }
                break;
            case R.id.tv_notice_read:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_notice_unread:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.rl_check_all:
                Bundle receiverBundle = new Bundle();
                if (noticeOverview.getNoticeReceiveDto().getTeachers() != null ) {
                    receiverBundle.putSerializable("teachers", noticeOverview.getNoticeReceiveDto().getTeachers());
                }
                Set<String> countEduLevel = new HashSet<>();
                for (Clazz clazz : noticeOverview.getUser().getUsers()) {
                    if (clazz.getEduLevelName() != null && !clazz.getEduLevelName().isEmpty()) {
                        countEduLevel.add(clazz.getEduLevelName());
                    }
                    for (NoticeGradeClass gradeClass : mGradeClasses) {
                        if (gradeClass.isTeacherClazz() == false && gradeClass.getGradeId().equals(clazz.getGradeId())) {
                            gradeClass.setEduLevelName(clazz.getEduLevelName());
                        }
                    }
                }
                receiverBundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, Constants.ChooseReceiverType.CHOOSE_NOTICE_RECEIVERS); //老师 选择接收人 默认选中
                receiverBundle.putBoolean("displayEduLevel", countEduLevel.size() > 1);

                if (FTPermissionUtil.getInstance().authSchoolNoticePermission()) {
                    if (noticeOverview.isSignUp()) {
                        // 报名提醒是全选
                        openActivityForResult(PickReceiverActivity.class, null, Constants.REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER_TEACHER);
                    } else {
                        openActivityForResult(ChooseNoticeReceiversActivity.class, receiverBundle, Constants.REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER);
                    }
                } else {
                    // 没有权限全选
                    openActivityForResult(PickReceiverActivity.class, null, Constants.REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER_TEACHER);
                }
                break;
            case R.id.tv_check_notice_detail:
                List<String> fileIds = JSONHelper.parseArray(JSONObject.toJSONString(noticeOverview.getFileIds()), String.class);
                Bundle bundle = new Bundle();

                bundle.putString("noticeTitle", noticeOverview.getTitle());
                bundle.putSerializable("receivers", noticeOverview.getUser());
                bundle.putLong("sendTime", noticeOverview.getPublishTime());
                bundle.putInt("noticeType", noticeOverview.getNoticeType());
                bundle.putString("noticeHtml", noticeOverview.getNoticeHtml());
                bundle.putBoolean("isSignUp", noticeOverview.isSignUp());
                bundle.putString("mediaFileId", noticeOverview.getMediaFileId());
                bundle.putSerializable("fileIds", (ArrayList<String>) fileIds);
                bundle.putSerializable("noticePeerTags", (ArrayList) noticeOverview.getNoticePeerList());
                bundle.putBoolean("receiver", receiver);
                bundle.putInt("source", source);
                bundle.putString("recId", recId);
                bundle.putString("noticeId", noticeId);


                openActivity(NoticeInfoActivity.class, bundle);
                break;
        }
    }

    private void showNetworkErrLayout() {
        layoutMessage.removeAllViews();
        overviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addWifiOffView(NoticeOverviewActivity.this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGI(TAG, "showNetworkErrLayout，do onClick");
                loadData();
            }
        }));
        layoutMessage.setVisibility(View.VISIBLE);
    }

    private void showLoadFailedLayout() {
        layoutMessage.removeAllViews();
        overviewContainer.setVisibility(View.GONE);

        layoutMessage.addView(CustomView.addLoadDataFailView(NoticeOverviewActivity.this, layoutMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGI(TAG, "showLoadFailedLayout，do onClick");
                loadData();
            }
        }));

        layoutMessage.setVisibility(View.VISIBLE);
    }

    private void showLoadingLayout() {
        layoutMessage.removeAllViews();
        overviewContainer.setVisibility(View.GONE);
        layoutMessage.addView(CustomView.addLoaddingView(NoticeOverviewActivity.this, layoutMessage));
        layoutMessage.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode_hasPermission, int resultCode, Intent data) {
        super.onActivityResult(requestCode_hasPermission, resultCode, data);
        //重新选择了接收人之后,更新所有的数据
        if (RESULT_OK == resultCode) {
            switch (requestCode_hasPermission) {
                case Constants.REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER: {
                    //具有权限 的老师
                    mListener.autoScroll();
                    LogUtils.LOGD("NoticeOverviewActivity", "" + mGradeClasses);
                    //根据mGradeClasses里的数据设置顶部的【查看全部】
                    List<NoticeGradeClass> gradeClasses = new ArrayList<>();

                    for (NoticeGradeClass gradeClass : mGradeClasses) {
                        NoticeGradeClass noticeGradeClass = new NoticeGradeClass();
                        noticeGradeClass.setGradeId(gradeClass.getGradeId());
                        noticeGradeClass.setGradeName(gradeClass.getGradeName());
                        noticeGradeClass.setGradeCount(gradeClass.getGradeCount());
                        noticeGradeClass.setChooserNums(gradeClass.getChooserNums());
                        noticeGradeClass.setTeacherClazz(gradeClass.isTeacherClazz());
                        List<NoticeClass> classes = new ArrayList<>();
                        for (NoticeClass noticeClass : gradeClass.getNoticeClassList()) {
                            if (noticeClass.getChooser() == 1) {
                                classes.add(noticeClass);
                            }
                        }
                        noticeGradeClass.setNoticeClassList(classes);
                        gradeClasses.add(noticeGradeClass);
                    }

                    List<NoticeReceiverInfo> hasReadReceivers = new ArrayList<>();
                    List<NoticeReceiverInfo> notReadReceivers = new ArrayList<>();
                    for (NoticeGradeClass gradeClass : gradeClasses) {
                        if (gradeClass.isTeacherClazz() && gradeClass.getNoticeClassList() != null && gradeClass.getNoticeClassList().size() > 0) {
                            //老师的
                            for (NoticeReceiverInfo receiverInfo : mBiz.getUnreadReceivers()) {
                                if (receiverInfo.isTeacher()) {
                                    notReadReceivers.add(receiverInfo);
                                }
                            }
                            for (NoticeReceiverInfo receiverInfo : mBiz.getHasReadReceivers()) {
                                if (receiverInfo.isTeacher()) {
                                    hasReadReceivers.add(receiverInfo);
                                }
                            }
                        } else {
                            if (studentReceivers == null || studentReceivers.size() <= 0) {
                                continue;
                            }

                            for (StudentReceiver receiver : studentReceivers) {
                                if (receiver.getGradeId().equals(gradeClass.getGradeId())) {
                                    for (NoticeClass noticeClass : gradeClass.getNoticeClassList()) {
                                        for (TeacherReceiver classReceivers : receiver.getClassNoticeDtos()) {
                                            if (classReceivers.getClassId().equals(noticeClass.getClassId())) {

                                                for (NoticeReceiverInfo receiverInfo : classReceivers.getNotReadUserList()) {
                                                    for (NoticeReceiverInfo info : mBiz.getUnreadReceivers()) {
                                                        if (info.getUserId().equals(receiverInfo.getUserId())) {
                                                            notReadReceivers.add(info);
                                                        }
                                                    }
                                                }

                                                for (NoticeReceiverInfo receiverInfo : classReceivers.getIsReadUserList()) {
                                                    for (NoticeReceiverInfo info : mBiz.getHasReadReceivers()) {
                                                        if (info.getUserId().equals(receiverInfo.getUserId())) {
                                                            hasReadReceivers.add(info);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }

                    List<String> className = new ArrayList<>();

                    // 拼接选中班级的名称
                    for (NoticeGradeClass gradeClass : gradeClasses) {
                        if (gradeClass.isTeacherClazz()) {
                            String gradeClassName = gradeClass.getGradeName();
                            //判断该班级是否被选中 通过chooserNums
                            if (gradeClass.getChooserNums() > 0) {
                                className.add(gradeClassName);
                            }
                        } else {

                            if (gradeClass.getNoticeClassList() != null && gradeClass.getNoticeClassList().size() > 0) {
                                for (NoticeClass noticeClass : gradeClass.getNoticeClassList()) {
                                    if (noticeClass != null) {
                                        String gradeClassName = gradeClass.getGradeName() + noticeClass.getClassName();
                                        className.add(gradeClassName);
                                    }
                                }
                            }
                        }
                    }
                    StringBuilder nameBuilder = new StringBuilder();
                    for (int i = 0; i < className.size(); i++) {
                        nameBuilder.append(className.get(i));
                        if (i != (className.size() - 1)) {
                            nameBuilder.append(";");
                        }
                    }

                    // 具化班级最大个数
                    int classCount = 0;
                    for (NoticeGradeClass gradeClass : mGradeClasses) {
                        classCount += gradeClass.getNoticeClassList().size();
                    }
                    if (className.size() == classCount) {
                        tvCheckAll.setText(getString(R.string.notice_show_all));
                    } else {
                        tvCheckAll.setText(nameBuilder);
                    }

                    hasReadReceivers = filterSameReceiver(hasReadReceivers);
                    notReadReceivers = filterSameReceiver(notReadReceivers);

                    tvHasRead.setText(getString(R.string.notice_read, hasReadReceivers.size()));
                    tvUnread.setText(getString(R.string.notice_unread, notReadReceivers.size()));
                    setHasReadReceivers(hasReadReceivers);
                    setUnreadReceivers(notReadReceivers);

                    if (mViewPager.getCurrentItem() == 0) {
                        if(hasReadReceivers == null || hasReadReceivers.size() == 0){
                            // 由于选择后刷新已读和未读数据源，如果当前选择的page没有item进行回调，进行UI调整
                            mListener.onPageDataNull();
                        }
                    } else {
                        if(notReadReceivers == null || notReadReceivers.size() == 0){
                            // 由于选择后刷新已读和未读数据源，如果当前选择的page没有item进行回调，进行UI调整
                            mListener.onPageDataNull();
                        }
                    }

                    if (notReadReceivers == null || notReadReceivers.size() == 0 || mViewPager.getCurrentItem() == 0) {
                        rlNoticeAll.setVisibility(View.GONE);
                    } else {
                        int dxCount = 0;
                        int remindCount = 0; //可提醒的老师和学生
                        int readCount = 0;
                        for (NoticeReceiverInfo receiverInfo : notReadReceivers) {
                            if (receiverInfo.isdx()) {
                                dxCount++;
                            }
                            if (receiverInfo.getRemind() == 0 && !receiverInfo.isdx()) {
                                remindCount++;
                            }
                            if (receiverInfo.isRead()) {
                                readCount++;
                            }
                        }
                        ((UnreadPageFragment) unreadFragment).setRemindCount(remindCount);
                        if (dxCount != notReadReceivers.size() && remindCount != 0) {

                            if (readCount == notReadReceivers.size()) {
                                rlNoticeAll.setEnabled(false);
                                tvNoticeAll.setText(getString(R.string.notice_all));
                                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                            } else {
                                rlNoticeAll.setEnabled(true);
                                tvNoticeAll.setText(getString(R.string.notice_all));
                                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
                            }
                        } else {
                            rlNoticeAll.setEnabled(false);
                            tvNoticeAll.setText(getString(R.string.notice_all_done));
                            tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                        }

                        rlNoticeAll.setVisibility(View.VISIBLE);
                    }

                    //通知到fragment
                    EventBus.getDefault().post(new ChangeReceiverEvent(hasReadReceivers, notReadReceivers));
                    break;
                }
                case Constants.REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER_TEACHER: {
                    mListener.autoScroll();
                    //没有权限的 老师
                    List<Clazz> selectedClazzs = new ArrayList<>();
                    for (Clazz clazz : mClazzs) {
                        if (clazz.getChooserNums() > 0) {
                            selectedClazzs.add(clazz);
                        }
                    }
                    StringBuilder selectedClassName = new StringBuilder();
                    if (selectedClazzs != null && selectedClazzs.size() > 0) {
                        if (selectedClazzs.size() == mClazzs.size()) {
                            selectedClassName.append(getString(R.string.notice_show_all));
                        } else {
                            for (int i = 0; i < selectedClazzs.size(); i++) {
                                String str = selectedClazzs.get(i).getGradeName() + selectedClazzs.get(i).getClassName();
                                selectedClassName.append(str);
                                if (i < selectedClazzs.size() - 1) {
                                    selectedClassName.append(";");
                                }
                            }
                        }

                        tvCheckAll.setText(selectedClassName);
                        List<NoticeReceiverInfo> hasReadReceivers = new ArrayList<>();
                        List<NoticeReceiverInfo> notReadReceivers = new ArrayList<>();
                        setUnreadReceivers(notReadReceivers);
                        setHasReadReceivers(hasReadReceivers);

                        for (Clazz clazz : selectedClazzs) {
                            for (User user : clazz.getUsers()) {
                                for (NoticeReceiverInfo info : mBiz.getUnreadReceivers()) {
                                    if (user.getUserId().equals(info.getUserId())) {
                                        notReadReceivers.add(info);
                                    }
                                }

                                for (NoticeReceiverInfo info : mBiz.getHasReadReceivers()) {
                                    if (user.getUserId().equals(info.getUserId())) {
                                        hasReadReceivers.add(info);
                                    }
                                }
                            }
                        }
                        hasReadReceivers = filterSameReceiver(hasReadReceivers);
                        notReadReceivers = filterSameReceiver(notReadReceivers);

                        tvHasRead.setText(getString(R.string.notice_read, hasReadReceivers.size()));
                        tvUnread.setText(getString(R.string.notice_unread, notReadReceivers.size()));

                        if (mViewPager.getCurrentItem() == 0) {
                            if(hasReadReceivers == null || hasReadReceivers.size() == 0){
                                // 由于选择后刷新已读和未读数据源，如果当前选择的page没有item进行回调，进行UI调整
                                mListener.onPageDataNull();
                            }
                        } else {
                            if(notReadReceivers == null || notReadReceivers.size() == 0){
                                // 由于选择后刷新已读和未读数据源，如果当前选择的page没有item进行回调，进行UI调整
                                mListener.onPageDataNull();
                            }
                        }

                        //如果已经全部"提醒"了,那么禁用掉顶部的提醒按钮
                        if (notReadReceivers == null || notReadReceivers.size() == 0 || mViewPager.getCurrentItem() == 0) {
                            rlNoticeAll.setVisibility(View.GONE);
                        } else {
                            int dxCount = 0;
                            int remindCount = 0;
                            int readCount = 0;
                            for (NoticeReceiverInfo receiverInfo : notReadReceivers) {
                                if (receiverInfo.isdx()) {
                                    dxCount++;
                                }
                                if (receiverInfo.getRemind() == 0 && !receiverInfo.isdx()) {
                                    remindCount++;
                                }
                                if (receiverInfo.isRead()) {
                                    readCount++;
                                }
                            }
                            ((UnreadPageFragment) unreadFragment).setRemindCount(remindCount);

                            if (dxCount != notReadReceivers.size() && remindCount != 0) {

                                if (readCount == notReadReceivers.size()) {
                                    rlNoticeAll.setEnabled(false);
                                    tvNoticeAll.setText(getString(R.string.notice_all));
                                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                                } else {
                                    rlNoticeAll.setEnabled(true);
                                    tvNoticeAll.setText(getString(R.string.notice_all));
                                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
                                }
                            } else {
                                rlNoticeAll.setEnabled(false);
                                tvNoticeAll.setText(getString(R.string.notice_all_done));
                                tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                            }

                            rlNoticeAll.setVisibility(View.VISIBLE);
                        }
                        //通知到fragment
                        EventBus.getDefault().post(new ChangeReceiverEvent(hasReadReceivers, notReadReceivers));
                    }
                    break;
                }
            }
        }

    }

    /**
     * 设置接收人改变的监听
     */
    public void setNoticeReceiverChangeListener(NoticeReceiverChangeListener listener){
        noticeReceiverChangeListener = listener;
    }

    public void setNoticeRemindAllListener(NoticeRemindAllListener listener){
        noticeRemindAllListener = listener;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mGradeClasses.clear();
        ChooseNoticeReceiversActivity.isTeacherSelected = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        if(mBiz != null) {
            mBiz.setLive(false);
        }
        super.onDestroy();
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    /**
     * 处理通知接收人的是否为报名的提醒，如果是一律转为全部班级
     */
    private void initMClazzs(NoticeReceivers receivers, boolean isSignUp) {
        List<Clazz> clazzs = new ArrayList<>();
        if (isSignUp) {
            //报名的显示为全部班级，全部人
            List<SignUpGroup> groups = receivers.getGroupUsers();
            for (SignUpGroup group : groups) {
                Clazz clazz = new Clazz();
                clazz.setGradeId(group.getGroupName());
                clazz.setGradeName(group.getGroupName());
                clazz.setClassName("");
                List<User> users = new ArrayList<>();
                for (SignUpUser signUpUser : group.getUsers()) {
                    User user = new User();
                    user.setUserId(signUpUser.getUserId());
                    user.setDisplay(signUpUser.isDisplay());
                    user.setUserRealName(signUpUser.getUserRealName());
                    user.setJoin(signUpUser.getJoin());
                    user.setRemind(signUpUser.getRemind());
                    users.add(user);
                }
                clazz.setUsers(users);
                clazzs.add(clazz);
            }
        } else {
            clazzs = receivers.getUsers();
        }
        mClazzs = clazzs;
        //默认选中第一个班级的第一个人
        mClazzs.get(0).getUsers().get(0).setChooser(1);

    }

    private List<NoticeReceiverInfo> filterSameReceiver(List<NoticeReceiverInfo> receiverInfos) {
        return mBiz != null ? mBiz.filterSameReceiver(receiverInfos) : new ArrayList<>();
    }
}
