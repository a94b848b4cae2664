/*
 * Shows one class's students for a homework, split into a replied tab and a not-replied tab, and
 * lets a teacher send reminders to students who have not replied. The view is inflated once and
 * kept in mView. lazyLoad fills it from a disk cache and then from a network request through
 * InspectWorkReplyBiz; results land in mData and are redrawn by updateView, posted through
 * mHandler. updateView calls setCount and select, and select rebuilds the list through setStudents
 * and then sets the remind-all button through setRemindAllButton. Reminder state lives in each
 * student's remind flag: -1 while a request is pending, then 1 on success or back to 0 on failure.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AssignmentReplyPagersActivity;
import com.prirator.android.mt.teacher.activity.InspectWorkReplyActivity;
import com.prirator.android.mt.teacher.adapter.StuAdapter;
import com.prirator.android.mt.teacher.biz.InspectWorkReplyBiz;
import com.prirator.android.mt.teacher.event.AssignmentEvent;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.ClazzInfo;
import com.prirator.android.mt.teacher.model.Student;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 已回复和未回复班级细则
 *
 */
public class ClazzReplyInfoFragment extends LazyBaseFragment implements View.OnClickListener {

    private static final String TAG = ClazzReplyInfoFragment.class.getSimpleName();
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; every biz callback that touches views is posted through it.
     */
    final Handler mHandler = new Handler();
    /**
     * Tells StuAdapter which list it is showing; REPLY pairs with tab index 0 and NOREPLY with
     * index 1 in select and setStudents.
     */
    public enum ListType {
        REPLY,
        NOREPLY
    }

    private View mView;
    private RelativeLayout containerHeader;
    private RelativeLayout containerRemindAll;
    /**
     * Holds whichever placeholder is current (loading, load failure or empty list) and is hidden
     * once the student list has rows to show.
     */
    private LinearLayout mForeground; // 前景，显示内容

    /**
     * Static, so every instance of this fragment reads and writes the same tab index; whichever
     * page last called select decides the tab that the next redraw shows.
     */
    private static int mCurrentIndex = 0;

    /**
     * Stays null until the disk cache or a request supplies it, and updateView treats null as
     * "nothing to show yet".
     */
    private ClazzInfo mData;
    private TextView opReply;
    private TextView opNoReply;
    private ListView viewStu;
    private TextView opRemindAll;
    /**
     * Only assigned in lazyLoad, and only when both ids are present; doRequest does nothing while
     * it is null.
     */
    private InspectWorkReplyBiz biz;
    /**
     * Reused id list for remind requests, cleared before each single or remind-all request is
     * built.
     */
    private List<String> userIds;

    /**
     * Set only after a request succeeds, so lazyLoad keeps loading on each visible call until one
     * does.
     */
    private boolean mHasLoadedOnce;
    /**
     * True once onCreateView has bound the views, so lazyLoad never touches views that do not
     * exist yet.
     */
    private boolean isPrepared;
    private String homeworkId;
    private String clazzId;
    private int clazzBusinessType;

    /**
     * 处于屏幕顶部时 触摸事件DOWN时，手指距离Y轴的位置坐标。（用于在手指上下移动时，
     * 控制actionbar的显示隐藏
     */
    private float mDownY;

    /**
     * 当 mTranslateChance>0时，说明手指处于上下移动，而mTranslateChance>1时，说明手指上下移动完毕。布尔值不行因为另一个方向需要保留上一个状态
     */
    private int mTranslateChance;

    /**
     * 页面是否处于向上滚动
     */
    private boolean isScrollUp;

    private StuAdapter mAdapter;

    /**
     * Packs the ids under the same keys onCreateView reads back; clazzBusinessType is only passed
     * on to the class-info request.
     */
    public static ClazzReplyInfoFragment newInstance(String homeworkId, String clazzId, int clazzBusinessType) {
        Bundle args = new Bundle();
        args.putString("homeworkId", homeworkId);
        args.putString("clazzId", clazzId);
        args.putInt("clazzBusinessType", clazzBusinessType);

        ClazzReplyInfoFragment fragment = new ClazzReplyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView mView == null ? " + (mView == null) );
        // A later onCreateView returns the saved view and skips all setup, so the bound listeners
        // and the data already shown are kept.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_inspect_clazz_reply, container, false);
            containerHeader = (RelativeLayout) mView.findViewById(R.id.rl_header);
            containerRemindAll = (RelativeLayout) mView.findViewById(R.id.inspect_work_reply_container_remind_all);
            mForeground = (LinearLayout) mView.findViewById(R.id.fragment_foreground);

            opRemindAll = (TextView) mView.findViewById(R.id.inspect_work_reply_remind_all);
            opRemindAll.setOnClickListener(this);

            opReply = (TextView) mView.findViewById(R.id.op_inspect_reply_stu);
            opNoReply = (TextView) mView.findViewById(R.id.op_inspect_no_reply_stu);


            // Each tab switches on ACTION_DOWN and returns true, consuming the whole gesture, so
            // the tab changes as soon as the finger lands rather than on release.
            opReply.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            select(0);
                            break;
                    }
                    return true;
                }
            });
            opNoReply.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            select(1);
                            break;
                    }
                    return true;
                }
            });

            viewStu = (ListView) mView.findViewById(R.id.lv_students);

            // Created here because both remind paths clear and refill it before every request.
            userIds = new ArrayList<>();

            Bundle bundle = getArguments();
            homeworkId = bundle.getString("homeworkId");
            clazzId = bundle.getString("clazzId");
            // Bundle.getInt gives 0 when the key is absent, so a missing type is sent to the
            // request as 0.
            clazzBusinessType = bundle.getInt("clazzBusinessType");
            // Set before lazyLoad runs, otherwise this first call would return early even when the
            // page is already visible.
            isPrepared = true;
            lazyLoad();
        }
        return mView;
    }

    @Override
    protected void lazyLoad() {
        // Only loads when the views exist, the page is visible and no request has succeeded yet.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // The header stays hidden and a loading view fills the page until select shows data.
            containerHeader.setVisibility(View.GONE);
            mForeground.setVisibility(View.VISIBLE);
            mForeground.removeAllViews();
            mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));

            // The disk cache is shown first so the page fills without waiting, and the network
            // request always follows to refresh it. This runs until a load has succeeded, so a
            // page left on cached data after a failed refresh asks again when next shown.
            if (clazzId != null && homeworkId != null) {
                biz = new InspectWorkReplyBiz();
                ClazzInfo info = biz.getReplyInfoDiskCache(homeworkId, clazzId);
                // On a cache miss the loading view stays until doRequest answers.
                if (info != null) {
                    mData = info;
                    Log.d(TAG, "LoadDiskCache homeworkId=" + homeworkId + ",clazzId=" + clazzId + ", " + info.toString());

                    updateView(false);
                }

                doRequest();

            }
        }
    }

    /**
     * Redraws from mData without a new request; it also reapplies the shared static tab index,
     * which another page may have changed.
     */
    public void onPageSelected() {
        updateView(false);
    }

    /**
     *更新页面显示
     */
    public void updateView(boolean showErrorView) {
        //确保Fragment与Activity成功绑定
        if (getActivity() != null) {
            // With data, counts and the current tab are redrawn; without it, showErrorView chooses
            // between a retry view (a failed request or a permission change) and the plain loading
            // view.
            if (mData != null) {
                setCount();
                select(mCurrentIndex);
            } else {
                if (showErrorView) {
                    mForeground.setVisibility(View.VISIBLE);
                    mForeground.removeAllViews();
                    // The retry view puts the loading view back and reissues the same request.
                    mForeground.addView(CustomView.addLoadDataFailView(getActivity(), mForeground, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            containerHeader.setVisibility(View.GONE);
                            mForeground.setVisibility(View.VISIBLE);
                            mForeground.removeAllViews();
                            mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
                            doRequest();
                        }
                    }));
                } else {
                    containerHeader.setVisibility(View.GONE);
                    mForeground.setVisibility(View.VISIBLE);
                    mForeground.removeAllViews();
                    mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
                }

            }
        }
    }

    private void setCount() {
        // Fills the two tab labels from format strings with the reply and no-reply counts.
        opReply.setText(String.format(getString(R.string.stu_has_reply), mData.getReplyNum()));
        opNoReply.setText(String.format(getString(R.string.stu_no_reply), mData.getNoReplyNum()));
    }

    /**
     * Shows the header, then styles the tabs: index 0 selects replied and any other value selects
     * not-replied, so select(2) behaves like select(1) and stores 1.
     */
    private void select(int index) {
        containerHeader.setVisibility(View.VISIBLE);

        if (index == 0) {
            mCurrentIndex = 0;
            opReply.setTextColor(getResources().getColor(R.color.white));
            opReply.setBackgroundResource(R.drawable.assignment_tab_selected_left);
            opNoReply.setBackgroundResource(R.drawable.assignment_tab_normal_right);
            opNoReply.setTextColor(getResources().getColor(R.color.task_green));

        } else {
            mCurrentIndex = 1;
            opReply.setBackgroundResource(R.drawable.assignment_tab_normal_left);
            opReply.setTextColor(getResources().getColor(R.color.task_green));
            opNoReply.setTextColor(getResources().getColor(R.color.white));
            opNoReply.setBackgroundResource(R.drawable.assignment_tab_selected_right);
        }


        // Both following calls read mCurrentIndex, so it must be assigned above first.
        setStudents();

        setRemindAllButton();
    }

    /**
     * The button is shown only on the not-replied tab, with data, a positive no-reply count and
     * send-homework permission; it is enabled only if some student can still be reminded.
     */
    private void setRemindAllButton() {
        if (mCurrentIndex == 0) {
            containerRemindAll.setVisibility(View.GONE);
        } else if (mCurrentIndex == 1) {
            if (mData == null || mData.getNoReplyNum() <= 0) {
                containerRemindAll.setVisibility(View.GONE);
            } else {
                if (!FTPermissionUtil.getInstance().authSendHomework()) {
                    containerRemindAll.setVisibility(View.GONE);
                } else {
                    containerRemindAll.setVisibility(View.VISIBLE);
                    boolean enabled = false;

                    // A student qualifies when look time is null or at or below the fixed cutoff,
                    // remind flag is 0, a parent exists and join is false; after a remind-all tap
                    // every qualifying student is -1, so the button stays visible but disabled.
                    for (Student stu:mData.getNoReplyUsers()) {
                        if ((stu.getLookTime() == null || stu.getLookTime() <= 315504000000L) && stu.getRemind() == 0 && stu.getHasParent() && !stu.getJoin() && FTPermissionUtil.getInstance().authSendHomework()) {
                            enabled = true;
                            break;
                        }

                    }

                    opRemindAll.setEnabled(enabled);

                }
            }

        }

    }

    /**
     * Builds a fresh adapter for the current tab on every call, invalidating the previous one
     * first.
     */
    private void setStudents() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetInvalidated();
        }
        if (mCurrentIndex == 0) {
            if(mData != null && mData.getReplyUsers()!=null) {
                mAdapter = new StuAdapter(getActivity(), ListType.REPLY, mData.getReplyUsers());
                // The listener stays on the list after switching tabs, so the click re-checks the
                // tab to keep the not-replied list from opening the pager.
                viewStu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mCurrentIndex == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("homeworkId", homeworkId);
                            bundle.putString("userId", mData.getReplyUsers().get(position).getUserId());

                            //传递所有的学生
                            ArrayList<String> userIds = new ArrayList<String>();
                            ArrayList<String> names = new ArrayList<String>();
                            for (Student student : mData.getReplyUsers()) {
                                userIds.add(student.getUserId());
                                names.add(student.getUserRealName());
                            }
                            bundle.putStringArrayList("userIds", userIds);
                            bundle.putStringArrayList("names", names);
                            bundle.putInt("position", position);
                            bundle.putString("clazz_id", clazzId);

                            // Request code 288 is matched in onActivityResult to reload after the
                            // pager returns.
                            openActivityForResult(AssignmentReplyPagersActivity.class, bundle, 288);
                        }
                    }
                });
            }
        } else {
            if(mData!=null && mData.getNoReplyUsers()!=null) {
                mAdapter = new StuAdapter(getActivity(), ListType.NOREPLY, mData.getNoReplyUsers());
                mAdapter.setRemindListener(new StuAdapter.OnRemindClickListener() {
                    @Override
                    public void onRemindClick(View v, final int position) {
                        // Without a network no request is made and the list is only redrawn.
                        if (!checkNetwork()) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            userIds.clear();
                            Student student = mAdapter.getItem(position);
                            userIds.add(student.getUserId());
                            // Marked pending (-1) before the request, so the button check no
                            // longer counts this student and a second tap is not offered.
                            mData.getNoReplyUsers().get(position).setRemind(-1);
                            mAdapter.notifyDataSetChanged();
                            setRemindAllButton();

                            biz.requestPostRemind(homeworkId, userIds, new InspectWorkReplyBiz.RequestCallback<String>() {
                                @Override
                                public void onResult(final String value) {
                                    // Results are posted to mHandler, and skipped when the
                                    // fragment is no longer attached to an activity.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != getActivity()) {
                                                mData.getNoReplyUsers().get(position).setRemind(1);
                                                mAdapter.notifyDataSetChanged();
                                                setRemindAllButton();
                                                if (value != null && !value.isEmpty()) {
                                                    DialogMessage.showToast(getActivity(), value);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String message) {
                                    // Failure code "10004" posts ASSIGNMENT_INFO_DELETE instead of
                                    // rolling back; any other failure shows a toast and resets the
                                    // flag to 0 so the student can be reminded again.
                                    if (message.equals("10004")) {
                                        EventBus.getDefault().post(Event.ASSIGNMENT_INFO_DELETE);
                                    } else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != getActivity()) {
                                                    DialogMessage.showToast(getActivity(), getString(R.string.remind_fail));
                                                    mData.getNoReplyUsers().get(position).setRemind(0);
                                                    mAdapter.notifyDataSetChanged();
                                                    setRemindAllButton();
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    }
                });
            }
        }
        // With no adapter or zero rows, a tab-specific empty message replaces the list in
        // mForeground.
        if (viewStu == null || mAdapter == null || mAdapter.getCount() <= 0) {
            mForeground.removeAllViews();

            String s = mCurrentIndex == 0 ? getString(R.string.zero_reply_user):getString(R.string.zero_noreply_user);
            mForeground.addView(CustomView.addDataNullView(getActivity(), mForeground, s));
            mForeground.setVisibility(View.VISIBLE);
            viewStu.setVisibility(View.GONE);
        } else {
            viewStu.setAdapter(mAdapter);
            viewStu.setVisibility(View.VISIBLE);
            OverScrollDecoratorHelper.setUpOverScroll(viewStu);
            mForeground.setVisibility(View.GONE);

            // DOWN sets the counter to 1; the first MOVE away from mDownY raises it to 2, which
            // toggles the header once and resets it to 0. For example, down at y=500 then a move
            // to 480 hides the header, and later moves in that gesture do nothing until the next
            // DOWN.
            viewStu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTranslateChance = 1;
                            mDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            final float moveY = event.getY();

                            if (mDownY > moveY) { //手指向上移动，则让Actionbar滚到到看不见的位置

                                isScrollUp = true;

                                if (mTranslateChance > 0)
                                    mTranslateChance++;
                            } else if (mDownY < moveY) { //手指向下移动，则让Actionbar向下恢复显示

                                isScrollUp = false;

                                if (mTranslateChance > 0)
                                    mTranslateChance++;
                            }

                            if (mTranslateChance > 1) { //手指上下移动完毕。
                                mTranslateChance=0;
                                if(isScrollUp){
                                    ((InspectWorkReplyActivity) getActivity()).setHeaderVisible(false);
                                }else{
                                    ((InspectWorkReplyActivity) getActivity()).setHeaderVisible(true);
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mTranslateChance = 0;
                            break;
                    }
                    // Returning false leaves the event to the ListView so it still scrolls.
                    return false;
                }
            });
        }

    }

    private void doRequest() {

        // Needs biz from lazyLoad and both ids; otherwise the call is silently skipped.
        if (biz!=null && homeworkId!=null && clazzId != null) {
            Log.d(TAG, "doRequest homeworkId=" + homeworkId + ",clazzId=" + clazzId + ", clazzBusinessType=" + clazzBusinessType);
            biz.requestGetClazzInfo(homeworkId, clazzId, clazzBusinessType, new InspectWorkReplyBiz.RequestCallback<ClazzInfo>() {
                @Override
                public void onResult(ClazzInfo info) {
                    // mData is replaced in the callback before the redraw is posted, and the
                    // result is saved to the disk cache as a fastjson string for the next
                    // lazyLoad.
                    mData = info;

                    if (biz!=null) {
                        biz.setReplyInfoDiskCache(homeworkId, clazzId, JSONObject.toJSONString(info));

                        Log.d(TAG, "onResult homeworkId=" + homeworkId + ",clazzId=" + clazzId + info.toString());
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView(false);
                        }
                    });

                    // Marks the page loaded so lazyLoad no longer repeats the request.
                    mHasLoadedOnce = true;
                }

                @Override
                public void onFailure(final String message) {
                    Log.d(TAG, "onFailure:" + message);
                    // updateView(true) shows the retry view only when mData is null; cached data
                    // already on screen stays.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView(true);
                        }
                    });

                    if (message.equals("10004")) {
                        EventBus.getDefault().post(Event.ASSIGNMENT_INFO_DELETE);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "I received the onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        // Only request 288 returning result code 2 reloads; any other result leaves the page as it
        // is.
        if (requestCode == 288 && resultCode == 2) {
            mForeground.setVisibility(View.VISIBLE);
            mForeground.removeAllViews();
            mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
            doRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inspect_work_reply_remind_all:
                // Remind-all is skipped entirely when checkNetwork fails.
                if (checkNetwork()) {
                    remindAllUsers();
                }
                break;
        }
    }

    /**
     * Uses the same student rules as the button check but without the permission test, marking
     * each match -1 and collecting its id; mAdapter here is the not-replied adapter, since the
     * button is hidden on the other tab.
     */
    private void remindAllUsers() {
        if (mData != null && mData.getNoReplyNum() > 0) {
            userIds.clear();
            for (int i = 0; i < mData.getNoReplyUsers().size(); i++) {
                Student st = mData.getNoReplyUsers().get(i);
                if ((st.getLookTime() == null || st.getLookTime() <= 315504000000L) && st.getRemind() == 0 && st.getHasParent() && !st.getJoin()) {
                    userIds.add(st.getUserId());
                    mData.getNoReplyUsers().get(i).setRemind(-1);
                }

            }
            mAdapter.notifyDataSetChanged();
            setRemindAllButton();

            biz.requestPostRemind(homeworkId, userIds, new InspectWorkReplyBiz.RequestCallback<String>() {
                @Override
                public void onResult(final String value) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getActivity()) {
                                // On success every pending (-1) student becomes 1, which also
                                // covers any single remind still pending.
                                for (Student st : mData.getNoReplyUsers()) {
                                    if (st.getRemind() == -1)
                                        st.setRemind(1);
                                }
                                mAdapter.notifyDataSetChanged();
                                setRemindAllButton();
                                if (value != null && !value.isEmpty()) {
                                    DialogMessage.showToast(getActivity(), value);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    if (message.equals("10004")) {
                        EventBus.getDefault().post(Event.ASSIGNMENT_INFO_DELETE);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != getActivity()) {
                                    DialogMessage.showToast(getActivity(), getString(R.string.remind_fail));
                                }
                                // Pending students are reset to 0 so they can be reminded again.
                                for (int i = 0; i < mData.getNoReplyUsers().size(); i++) {
                                    Student st = mData.getNoReplyUsers().get(i);
                                    if (st.getRemind() == -1) {
                                        userIds.add(st.getUserId());
                                        mData.getNoReplyUsers().get(i).setRemind(0);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                setRemindAllButton();
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // A permission change redraws with showErrorView true, so setRemindAllButton rechecks
        // permission, and a page with no data shows the retry view.
        switch (event) {
            case CHANGE_FT_PERMISSION:
                updateView(true);
                break;
        }
    }

    @Override
    public String getName() {
        // Returns a fixed Chinese label meaning "view replied and not-replied students".
        return "查看已回复和未回复学生";
    }

    public void onEventMainThread(AssignmentEvent event) {
        final String hwId = event.getHomeWorkId();
        event.getClassId();

        // Reloads only when the event's homework id matches this page; the class id is read but
        // not compared, so every class page of that homework reloads.
        if(hwId.equals(homeworkId)){
            doRequest();
        }
    }
}
