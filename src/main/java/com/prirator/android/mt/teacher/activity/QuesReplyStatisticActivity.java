/*
 * Shows reply statistics for a questionnaire as two ViewPager pages, a replied list and a
 * not-replied list, each held by its own fragment, with two tab labels that switch pages and
 * follow the selected one. The receiver lists are copied at creation from QueOverviewActivity's
 * static lists. initData then sets the remind-all row's enabled state, label and colour from the
 * overdue flag, remindCount and the reply flags. The same row state is worked out again on page
 * selection, on a NOTICE_HAS_REMIND_ALL event and on each NoticeReceiverEvent, which change the
 * shared NoticeReceiverInfo objects in notReplyReceivers. Tapping remind-all splits the
 * not-replied user ids into teachers and students and hands them to the registered
 * NoticeRemindAllListener.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.adapter.NoticeStuPagerAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.NoticeReceiverChangeListener;
import com.prirator.android.mt.teacher.adapter.interfaces.NoticeRemindAllListener;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.NoticeReceiverEvent;
import com.prirator.android.mt.teacher.fragment.HasReadPageFragment;
import com.prirator.android.mt.teacher.fragment.UnreadPageFragment;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName QuesReplyStatisticActivity
 * @Description 问卷调查统计
 */
public class QuesReplyStatisticActivity extends AbstractBaseFragmentActivity implements View.OnClickListener {

    //返回
    private LinearLayout llBack;
    //标题
    private TextView tvTitle;
    //查看和设置分组（弹窗）
    private TextView checkGroup;
    /**
     * Tab labels that also switch pages; initData writes the replied and not-replied counts into
     * their text.
     */
    private TextView tvHasReply;
    private TextView tvNotReply;

    /**
     * Read from the intent extras and passed to the unread fragment. A value above 0 enables
     * remind-all at start when the notice is not overdue, and it is set to 0 once a remind-all
     * succeeds.
     */
    private int remindCount;

    private ViewPager mViewPager;

    private Fragment hasReadFragment;
    private Fragment unreadFragment;

    /**
     * Index 0 is the replied page and index 1 the not-replied page; onPageSelected and the tab
     * clicks rely on this order.
     */
    private Fragment[] fragments;
    /**
     * Remind-all row, hidden while page 0 is shown and shown on page 1 only when there are
     * not-replied entries.
     */
    private RelativeLayout noticeAllRl;
    private TextView tvNoticeAll;

    /**
     * 传给分页的来源标记
     */
    private static final int CLICK = 2;
    /**
     * Created as ArrayList so the casts in initData succeed; they are filled only by
     * initReceiverInfo.
     */
    private List<NoticeReceiverInfo> hasReplyReceivers = new ArrayList<>();
    private List<NoticeReceiverInfo> notReplyReceivers = new ArrayList<>();

    private NoticeReceiverChangeListener noticeReceiverChangeListener;
    /**
     * Null until setNoticeRemindAllListener is called; onClick skips the callback while it is
     * null.
     */
    private NoticeRemindAllListener noticeRemindAllListener;


    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initData, which uses those views.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ques_reply_statistic);
        initView();
        initData();
    }

    /**
     * Also supplies the title that initData puts in tvTitle.
     */
    @Override
    public String getName() {
        return getString(R.string.notice_reply_statistic);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        checkGroup = (TextView) findViewById(R.id.tv_check_group);
        tvHasReply = (TextView) findViewById(R.id.tv_notice_read);
        tvNotReply = (TextView) findViewById(R.id.tv_notice_unread);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        noticeAllRl = (RelativeLayout) findViewById(R.id.rl_notice_all);

        tvNoticeAll = (TextView) findViewById(R.id.tv_remind_all);

        // Page 0 is shown first, so the tabs start in the same styles that onPageSelected uses for
        // case 0.
        tvHasReply.setBackgroundResource(R.drawable.assignment_tab_selected_left);
        tvNotReply.setBackgroundResource(R.drawable.assignment_tab_normal_right);
        tvHasReply.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvNotReply.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));

        llBack.setOnClickListener(this);
        tvHasReply.setOnClickListener(this);
        tvNotReply.setOnClickListener(this);
        checkGroup.setOnClickListener(this);
        noticeAllRl.setOnClickListener(this);
    }

    private void initData() {
        //默认设置不显示，未回复页面时显示
        noticeAllRl.setVisibility(View.GONE);

        tvTitle.setText(getName());
        // Without extras only the title is set: no lists are copied and no fragments or adapter
        // are created, so the pager stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            //初始回复与未回复人
            initReceiverInfo(QueOverviewActivity.hasReplyReceivers, QueOverviewActivity.notReplyReceivers);

            String noticeId = bundle.getString("noticeId");
            remindCount = bundle.getInt("remindCount");
            boolean isOverDue = bundle.getBoolean("isOverDue");

            //1.评估此次通知是否截止
            //未回复列表中已回复的数量
            int replyCount = 0;
            // Counts not-replied entries whose reply flag is already set; step 3 compares this
            // count with the list size.
            for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                if (receiverInfo.isReply()) {
                    replyCount++;
                }
            }
            // When overdue, each not-replied entry is flagged overdue and the row is disabled and
            // greyed. With an empty list this block does nothing, so the row keeps its layout
            // defaults.
            if (isOverDue) {
                if (notReplyReceivers != null && notReplyReceivers.size() > 0) {
                    for (NoticeReceiverInfo info : notReplyReceivers) {
                        info.setOverDue(true);
                    }
                    noticeAllRl.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                }
            } else {
                //2.评估每次提醒
                if (remindCount > 0) {
                    // Not overdue: remindCount > 0 enables the row in green, otherwise it shows
                    // notice_all_done in grey. Step 3 below can still override this.
                    noticeAllRl.setEnabled(true);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_green_txt));
                } else {
                    noticeAllRl.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all_done));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                }
                //3.如果未回复列表中的人全部已回复，则提醒按钮不可用
                if (replyCount == notReplyReceivers.size()) {
                    // For example, 3 not-replied entries all flagged replied give 3 == 3, which
                    // disables the row even when remindCount is 2. An empty list gives 0 == 0 and
                    // also disables it.
                    noticeAllRl.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(this, R.color.app_gray_txt));
                }
            }


            // These counts fill the format argument of each tab label string, e.g. 4 replied
            // entries put 4 into notice_has_reply.
            int replyNum = hasReplyReceivers == null ? 0 : hasReplyReceivers.size();
            int unReplyNum = notReplyReceivers == null ? 0 : notReplyReceivers.size();
            tvHasReply.setText(getString(R.string.notice_has_reply, replyNum));
            tvNotReply.setText(getString(R.string.notice_not_reply, unReplyNum));

            hasReadFragment = new HasReadPageFragment();
            unreadFragment = new UnreadPageFragment();

            Bundle arg1 = new Bundle();
            Bundle arg2 = new Bundle();

            // Each fragment gets the activity's own list object, the noticeId and from=CLICK; only
            // the unread fragment also gets remindCount.
            arg1.putSerializable("receivers", (ArrayList<NoticeReceiverInfo>) this.hasReplyReceivers);
            arg1.putString("noticeId", noticeId);
            arg1.putInt("from", CLICK);

            arg2.putSerializable("receivers", (ArrayList<NoticeReceiverInfo>) this.notReplyReceivers);
            arg2.putString("noticeId", noticeId);
            arg2.putInt("from", CLICK);
            arg2.putInt("remindCount", remindCount);


            hasReadFragment.setArguments(arg1);
            unreadFragment.setArguments(arg2);

            // Array order fixes pager positions: 0 is replied and 1 is not replied.
            fragments = new Fragment[]{hasReadFragment, unreadFragment};

            //添加viewPager的适配器和滑动监听
            NoticeStuPagerAdapter mNoticeStuPagerAdapter = new NoticeStuPagerAdapter(getSupportFragmentManager(), fragments);
            mViewPager.setAdapter(mNoticeStuPagerAdapter);

            // Only onPageSelected does work; it restyles the tabs and works out the remind-all row
            // again for page 1.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The adapter gets two fragments, so positions 0 and 1 are the cases handled.
                    switch (position) {
                        case 0:
                            tvHasReply.setBackgroundResource(R.drawable.assignment_tab_selected_left);
                            tvNotReply.setBackgroundResource(R.drawable.assignment_tab_normal_right);
                            tvHasReply.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.white));
                            tvNotReply.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_green_txt));

                            noticeAllRl.setVisibility(View.GONE);
                            break;
                        case 1:
                            tvHasReply.setBackgroundResource(R.drawable.assignment_tab_normal_left);
                            tvNotReply.setBackgroundResource(R.drawable.assignment_tab_selected_right);
                            tvHasReply.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_green_txt));
                            tvNotReply.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.white));

                            //未回复列表为空时隐藏全部提醒
                            if (notReplyReceivers == null || notReplyReceivers.size() == 0) {
                                noticeAllRl.setVisibility(View.GONE);
                                // With an empty list the loop runs zero times, so 0 == 0 holds and
                                // the hidden row is also disabled and greyed.
                                int replyCount = 0;
                                for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                                    if (receiverInfo.isReply()) {
                                        replyCount++;
                                    }
                                }
                                if (replyCount == notReplyReceivers.size()) {
                                    noticeAllRl.setEnabled(false);
                                    tvNoticeAll.setText(getString(R.string.notice_all));
                                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                                }

                            } else {

                                //有未回复人员时显示全部提醒
                                noticeAllRl.setVisibility(View.VISIBLE);
                                //记录可提醒
                                int canDoRemind = 0;
                                //记录未回复
                                int unReplyCount = 0;
                                // canDoRemind counts entries not yet reminded (getRemind() == 0),
                                // not replied and not isdx; unReplyCount drops the reminder test.
                                // For example, A (remind 0, unreplied), B (remind 1, unreplied)
                                // and C (replied) give 1 and 2.
                                for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                                    if (receiverInfo.getRemind() == 0 && !receiverInfo.isReply() && !receiverInfo.isdx()) {
                                        canDoRemind++;
                                    }
                                    if (!receiverInfo.isReply() && !receiverInfo.isdx()) {
                                        unReplyCount++;
                                    }
                                }
                                // When nothing is left to remind, the label is notice_all_done if
                                // someone is still unreplied (all were reminded) and notice_all if
                                // nobody is. When canDoRemind > 0, the enabled state is left as it
                                // was.
                                if (canDoRemind == 0) {
                                    noticeAllRl.setEnabled(false);
                                    if (unReplyCount > 0) {
                                        tvNoticeAll.setText(getString(R.string.notice_all_done));
                                    } else {
                                        tvNoticeAll.setText(getString(R.string.notice_all));
                                    }

                                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                                }
                            }

                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * 初始分组信息
     */
    private void initReceiverInfo(List<NoticeReceiverInfo> hasReplyReceivers, List<NoticeReceiverInfo> notReplyReceivers) {
        // Adds references, not copies, so later setRemind and setReply calls change the same
        // objects the source lists hold. It appends without clearing and is called once from
        // initData.
        if (hasReplyReceivers != null && hasReplyReceivers.size() > 0) {
            for (NoticeReceiverInfo receiverInfo : hasReplyReceivers) {
                this.hasReplyReceivers.add(receiverInfo);
            }
        }
        if (notReplyReceivers != null && notReplyReceivers.size() > 0) {
            for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                this.notReplyReceivers.add(receiverInfo);
            }
        }
    }

    /**
     * Dispatches on view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_notice_all:
                // The row is disabled and labelled as reminding before the callback, so further
                // taps do nothing. Only the event handlers below change its label and colour
                // again.
                noticeAllRl.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.reminding));
                tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));

                //全部提醒：未回复人员按老师和学生分开
                List<String> teacherIds = new ArrayList<>();
                List<String> studentIds = new ArrayList<>();

                // Every not-replied entry goes into one id list by isTeacher, including entries
                // already replied or reminded; the first callback argument is passed as null.
                for (NoticeReceiverInfo receiverInfo : this.notReplyReceivers) {
                    if (receiverInfo.isTeacher()) {
                        teacherIds.add(receiverInfo.getUserId());
                    } else {
                        studentIds.add(receiverInfo.getUserId());
                    }
                }
                if (noticeRemindAllListener != null) {
                    noticeRemindAllListener.onNoticeAll(null, teacherIds, studentIds);
                }
                break;
            case R.id.tv_notice_read:
                // Tapping a tab only moves the pager; the styling change happens in
                // onPageSelected.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_notice_unread:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
                break;
        }
    }

    public void setNoticeReceiverChangeListener(NoticeReceiverChangeListener noticeReceiverChangeListener) {
        this.noticeReceiverChangeListener = noticeReceiverChangeListener;
    }

    public void setNoticeRemindAllListener(NoticeRemindAllListener noticeRemindAllListener) {
        this.noticeRemindAllListener = noticeRemindAllListener;
    }

    @Override
    public void onEventMainThread(Event event) {
        // Event is an enum and only NOTICE_HAS_REMIND_ALL is handled; other values fall through
        // unchanged.
        switch (event) {
            case NOTICE_HAS_REMIND_ALL:
                // Gives the row the same end state as a successful remind-all result below, but
                // leaves the entries' remind flags unchanged.
                setRemindCount(0);
                noticeAllRl.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.notice_all_done));
                tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                break;
        }
    }

    //提醒或回复结果
    @SuppressWarnings("unused")
    public void onEventMainThread(NoticeReceiverEvent event) {
        // The turn message is hidden first, whatever the outcome.
        TurnMessageUtil.hideTurnMessage();
        if (event.isSuccess()) {
            // A negative position means remind-all; otherwise it indexes notReplyReceivers and
            // must be within its size.
            if (event.getPosition() < 0) {
                //全部提醒成功
                setRemindCount(0);
                noticeAllRl.setEnabled(false);
                tvNoticeAll.setText(getString(R.string.notice_all_done));
                tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));

                for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                    receiverInfo.setRemind(1);
                }
            } else {
                // Marks one entry reminded, then recounts. If it was the last remindable entry the
                // count is 0 and the row becomes disabled with notice_all_done; otherwise the row
                // is left as it was.
                notReplyReceivers.get(event.getPosition()).setRemind(1);
                int canDoRemind = 0;
                for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                    if (receiverInfo.getRemind() == 0 && !receiverInfo.isReply() && !receiverInfo.isdx()) {
                        canDoRemind++;
                    }
                }
                if (canDoRemind == 0) {
                    noticeAllRl.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all_done));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                }
            }
        } else {
            //回复： position < 0表示全部回复
            if (event.getPosition() < 0) {
                // isRead true marks every not-replied entry replied and disables the row; false
                // re-enables it in green.
                if (event.isRead()) {
                    for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                        receiverInfo.setReply(true);
                    }
                    noticeAllRl.setEnabled(false);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                } else {
                    noticeAllRl.setEnabled(true);
                    tvNoticeAll.setText(getString(R.string.notice_all));
                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_green_txt));
                }
            } else {
                //记录可提醒
                int canDoRemind = 0;
                //记录未回复
                int unReplyCount = 0;
                //刷新单独数据
                notReplyReceivers.get(event.getPosition()).setReply(true);
                // Same counting as in onPageSelected, done after the entry at the event's position
                // is marked replied.
                for (NoticeReceiverInfo receiverInfo : notReplyReceivers) {
                    if (receiverInfo.getRemind() == 0 && !receiverInfo.isReply() && !receiverInfo.isdx()) {
                        canDoRemind++;
                    }
                    if (!receiverInfo.isReply() && !receiverInfo.isdx()) {
                        unReplyCount++;
                    }
                }
                // For example, when the last unreplied entry replies, unReplyCount is 0 and the
                // row shows notice_all in grey, disabled.
                if (canDoRemind == 0) {
                    noticeAllRl.setEnabled(false);
                    if (unReplyCount > 0) {
                        tvNoticeAll.setText(getString(R.string.notice_all_done));
                    } else {
                        tvNoticeAll.setText(getString(R.string.notice_all));
                    }

                    tvNoticeAll.setTextColor(ContextCompat.getColor(QuesReplyStatisticActivity.this, R.color.app_gray_txt));
                }
            }
        }
    }

    public int getRemindCount() {
        return remindCount;
    }

    /**
     * Updates only the field; the callers change the row's appearance themselves.
     */
    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }
}
