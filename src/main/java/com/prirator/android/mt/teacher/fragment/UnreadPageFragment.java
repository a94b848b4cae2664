package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.NoticeOverviewActivity;
import com.prirator.android.mt.teacher.activity.QuesReplyStatisticActivity;
import com.prirator.android.mt.teacher.adapter.NoticeUnreadStuAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.NoticeRemindAllListener;
import com.prirator.android.mt.teacher.biz.ReceiveStatisticBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.ChangeReceiverEvent;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.NoticeReceiverEvent;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.model.NoticeRemindParam;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people who have not yet read a notice (from == 1) or not yet replied to a question
 * (from == 2), and sends reminders to one person or to everyone. Server results come back as
 * EventBus events handled in onEventMainThread.
 */
public class UnreadPageFragment extends AbstractBaseFragment implements
        NoticeUnreadStuAdapter.OnNoticeButtonListener, NoticeRemindAllListener{
    private RecyclerView mRecyclerView;
    private NoticeUnreadStuAdapter mAdapter;
    private LinearLayout layoutMessage;

    private ReceiveStatisticBiz mBiz;
    private List<NoticeReceiverInfo> receiverInfos;
    private String noticeId;
    /**
     * 1 means the host is NoticeOverviewActivity, and any other value means
     * QuesReplyStatisticActivity. It is read from the "from" argument and decides the casts, the
     * empty-list text and the failure toasts.
     */
    private int from;
    // 是否是通知老师
    private boolean noticeTeacher;

    // 通知群发时，列表未读人数
    private int remindCount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root's layout params come from the
        // fragment's container only when it is attached.
        View view = inflater.inflate(R.layout.fragment_notice_receive_statistic, null);
        initView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        layoutMessage = (LinearLayout)view.findViewById(R.id.layout_message);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The Serializable is cast to ArrayList, so the caller must put an ArrayList under
            // "receivers" or this cast throws.
            receiverInfos = (ArrayList<NoticeReceiverInfo>)bundle.getSerializable("receivers");
            noticeId = bundle.getString("noticeId");
            from = bundle.getInt("from");
            remindCount = bundle.getInt("remindCount");

            // Any "from" other than 1 assumes the host is QuesReplyStatisticActivity. A different
            // host makes this cast throw ClassCastException.
            if (from == 1) {
                ((NoticeOverviewActivity)getContext()).setNoticeRemindAllListener(this);
            } else {
                ((QuesReplyStatisticActivity)getContext()).setNoticeRemindAllListener(this);
            }

            mBiz = new ReceiveStatisticBiz();
            setupView(receiverInfos, noticeId);
        }
    }

    private void setupView(List<NoticeReceiverInfo> list, String noticeId) {
        // A null or empty list hides the list and shows a placeholder. A "from" that is neither 1
        // nor 2 adds no placeholder, so the message area stays blank.
        if (list == null || list.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            if (from == 1) {
                layoutMessage.addView(CustomView.addDataNullView(getContext(),
                        layoutMessage, getString(R.string.notice_all_stu_read)));
            } else if (from == 2) {
                layoutMessage.addView(CustomView.addDataNullView(getContext(),
                        layoutMessage, getString(R.string.notice_ques_all_replied)));
            }
            layoutMessage.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new NoticeUnreadStuAdapter(getContext(), list, from);
            mAdapter.setOnNoticeButtonListener(this);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void notice(int position) {
        TurnMessageUtil.showTurnMessage(R.string.reminding, getActivity());
        NoticeRemindParam remindParam = new NoticeRemindParam();
        remindParam.setNoticeId(noticeId);
        List<String> userIds = new ArrayList<>();
        List<String> teacherIds = new ArrayList<>();
        List<String> signIds = new ArrayList<>();
        if (receiverInfos.get(position).isSignUp()) {
            signIds.add(receiverInfos.get(position).getUserId());
            remindParam.setSignUserId(signIds);
            noticeTeacher = false;
        } else if (receiverInfos.get(position).isTeacher()) {
            teacherIds.add(receiverInfos.get(position).getUserId());
            remindParam.setTeacherids(teacherIds);
            noticeTeacher = true;
        } else {
            userIds.add(receiverInfos.get(position).getUserId());
            remindParam.setStudentIds(userIds);
            noticeTeacher = false;
        }
        // A position of 0 or more marks a single reminder, and the result event carries it back to
        // the handler.
        mBiz.remindReceiver(JSONObject.toJSONString(remindParam), position);
    }

    @Override
    public void onNoticeAll(List<String> signIds, List<String> teacherIds, List<String> userIds) {
        // The connection is checked only here. A single reminder goes to the server with no
        // network check.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            DialogMessage.showToast(getContext(), R.string.common_net_error);
        } else {
            TurnMessageUtil.showTurnMessage(R.string.reminding, getActivity());
            NoticeRemindParam remindParam = new NoticeRemindParam();
            remindParam.setSignUserId(signIds);
            remindParam.setNoticeId(noticeId);
            remindParam.setTeacherids(teacherIds);
            remindParam.setStudentIds(userIds);
            // -1 is the "remind all" marker. The result handler treats any negative position as a
            // bulk reminder.
            mBiz.remindReceiver(JSONObject.toJSONString(remindParam), -1);
        }
    }

    /**
     * Each empty event adds another placeholder view to layoutMessage without removing the old
     * one, so repeated empty events stack placeholders. The "all read" text is used here even when
     * from == 2.
     */
    public void onEventMainThread(ChangeReceiverEvent event) {
        if (event.getNotReadReceivers() == null || event.getNotReadReceivers().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            layoutMessage.addView(CustomView.addDataNullView(getContext(),
                    layoutMessage, getString(R.string.notice_all_stu_read)));
            layoutMessage.setVisibility(View.VISIBLE);
        } else {
            // When the list was empty at setup, mAdapter was never created, so it is built here.
            if (mAdapter == null) {
                setupView(event.getNotReadReceivers(), noticeId);
            } else {
                mAdapter.setReceiverInfos(event.getNotReadReceivers());
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);
            // The fragment takes the list the adapter is handed, so that later positions passed to
            // notice() index the same entries the adapter shows.
            receiverInfos = event.getNotReadReceivers();
        }
    }

    public void onEventMainThread(NoticeReceiverEvent event) {
        TurnMessageUtil.hideTurnMessage();
        if (event.isSuccess()) {
            if (event.getPosition() < 0) {
                mAdapter.setAllNoticed();
                // A bulk success clears every outstanding reminder. Example: remindCount 5 becomes
                // 0 in one step, and NOTICE_HAS_REMIND_ALL is posted.
                remindCount = 0;
                EventBus.getDefault().post(Event.NOTICE_HAS_REMIND_ALL);
            } else {
                // Each single success lowers the count by one, and the "all reminded" event fires
                // only when it reaches exactly 0. Example: 1 becomes 0 and fires, while a starting
                // count of 0 drops to -1 and never fires.
                remindCount--;
                if (remindCount == 0) {
                    EventBus.getDefault().post(Event.NOTICE_HAS_REMIND_ALL);
                }
                mAdapter.setReadStatus(event.getPosition());
            }
        } else {
            mAdapter.notifyDataSetChanged();
            // The failure is because the receiver has already read or replied. noticeTeacher only
            // changes the single-person toast text. A bulk reminder leaves noticeTeacher at its
            // last value.
            if (event.isRead()) {
                if (noticeTeacher) {
                    if (from == 1) {
                        if (event.getPosition() < 0) {
                            DialogMessage.showToast(getContext(), R.string.notice_all_has_read);
                            mAdapter.setAllRead();
                        } else {
                            DialogMessage.showToast(getContext(), R.string.notice_has_already_read_teacher);
                            mAdapter.setIsReadStatus(event.getPosition());
                        }
                    } else if (from == 2) {
                        if (event.getPosition() < 0) {
                            DialogMessage.showToast(getContext(), R.string.notice_all_replied);
                            mAdapter.setAllReply();
                        } else {
                            DialogMessage.showToast(getContext(), R.string.notice_ques_teacher_has_replied);
                            mAdapter.setIsReplyStatus(event.getPosition());
                        }
                    }
                } else {
                    if (from == 1) {
                        if (event.getPosition() < 0) {
                            DialogMessage.showToast(getContext(), R.string.notice_all_has_read);
                            mAdapter.setAllRead();
                        } else {
                            DialogMessage.showToast(getContext(), R.string.notice_has_already_read_student);
                            mAdapter.setIsReadStatus(event.getPosition());
                        }
                    } else if (from == 2) {
                        if (event.getPosition() < 0) {
                            DialogMessage.showToast(getContext(), R.string.notice_all_replied);
                            mAdapter.setAllReply();
                        } else {
                            DialogMessage.showToast(getContext(), R.string.notice_ques_stu_has_replied);
                            mAdapter.setIsReplyStatus(event.getPosition());
                        }
                    }
                }
            } else {
                DialogMessage.showToast(getContext(), R.string.remind_fail);
            }
        }
    }

    public void setReceiverInfos(List<NoticeReceiverInfo> receiverInfos) {
        this.receiverInfos = receiverInfos;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

}
