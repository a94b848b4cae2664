/*
 * Shows a tree of classes and their students so a teacher can pick receivers, and behaves
 * differently for each CHOOSE_SELECT_TYPE value read into mFrom. The class list comes from one of
 * four places: static lists held by AddNewWorkBiz, QueOverviewActivity or NoticeInfoActivity
 * (which mBiz then shares), a JSON extra, or a network load. loadClassStus starts that load, and
 * its result arrives either as an Event or as a RequestCallBack call. initChooserView builds the
 * tree adapter, whose listeners write choices straight into the Clazz and User objects and switch
 * the right-hand button on or off. Confirming finishes with RESULT_OK or sends a forward request,
 * while back() puts the copies taken before editing into the static list.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.adapter.ChooseSchoolReceiverAdapter;
import com.prirator.android.mt.teacher.adapter.TreeViewAdapter;
import com.prirator.android.mt.teacher.biz.AddNewWorkBiz;
import com.prirator.android.mt.teacher.biz.ChooseReceiverBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.Node;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.treeview.ClazzTreeViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所有班级和收件人
 */
public class ChooseSchoolReceiverActivity extends AbstractBaseSimpleActivity implements ChooseReceiverBiz.RequestCallBack {
    private ListView viewTree;
    private LinearLayout containerLoadStatus;
    private ImageView ivBack;
    private TextView tvCancel;
    private LinearLayout llHowToAdd;
    private TextView tvHowToAdd;
    /**
     * Screen mode taken from the CHOOSE_SELECT_TYPE extra (default 0); every later branch in this
     * class switches on it.
     */
    private int mFrom;
    /**
     * Set once the loaded list has been shown, so a second success report (by event and by
     * callback) does not rebuild the tree.
     */
    private boolean hasInit;

    /**
     * Time loadClassStus started, used by processFailure to measure how fast a failure came back.
     */
    private long lastLoadTime;
    /**
     * Load state passed in by the caller; -1 when absent, and 2 or 3 mean initData may request the
     * list again.
     */
    private int rspClazzs;

    /**
     * Copies of the shared classes taken before editing; back() hands them to the static list so
     * changes made on this screen are not kept.
     */
    private List<Clazz> tempClazzs = new ArrayList<>();
    final Handler handler = new Handler();
    private ChooseSchoolReceiverAdapter mAdapter;
    private ChooseReceiverBiz mBiz;
    private boolean mIsNew = false;
    private String homeworkId;
    private String noticeId;

    @Override
    public int getContentView() {
        return R.layout.activity_choose_school_receiver;
    }

    /**
     * Opens the help screen for adding a class, passing the current mode on.
     */
    @Override
    public void onClick(int v) {
        if (R.id.how_to_add_tv == v) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, mFrom);
            openActivityForResult(HowAddClazzActivity.class, bundle, Constants.REQUEST_CODE_OPEN_HOW_TO_ADD_CLASS);
        }
    }

    /**
     * Cancelling restores the copied list into whichever static list this mode edited; the detail
     * and new-notice modes have nothing to restore.
     */
    @Override
    public void back() {
        if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK) {
            AddNewWorkBiz.mClazzs = tempClazzs;
        } else if (mFrom == Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ || mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE) {

        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER) {
            QueOverviewActivity.mClazzs = tempClazzs;
        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_PEER_TO_SHOW) {
            NoticeInfoActivity.mClazzs = tempClazzs;
        }
        super.back();
    }

    /**
     * The confirm button finishes with RESULT_OK for the choosing modes, leaving edits in the
     * shared objects, or sends a forward request for the forward modes.
     */
    @Override
    public void rightMenuClick() {

        if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK) {//新增作业选择收件人班级，右上角是完成
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK || mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE) {//作业详情点击转发
            // Without a network, only a toast is shown and no request or progress message is
            // started.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                DialogMessage.showToast(this, getResources().getString(R.string.common_net_error));
            } else {
                // The progress message stays up until FORWARD_SUCCESS or FORWARD_FAIL hides it in
                // onEventMainThread.
                TurnMessageUtil.showTurnMessage(getString(R.string.work_forwarding),
                        this);
                if (mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK) {
                    mBiz.requestForwardWorkOperation(homeworkId);
                } else if (mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE) {
                    mBiz.requestForwardNoticeOperation(noticeId);
                }
            }
        } else if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_PEER_TO_SHOW) {

        }

    }

    @Override
    public void initView(Bundle arg0) {
        viewTree = (ListView) findViewById(R.id.lv_tree);
        containerLoadStatus = (LinearLayout) findViewById(R.id.container_loading_status);
        ivBack = (ImageView) findViewById(R.id.back_iv);
        tvCancel = (TextView) findViewById(R.id.cancle_tv);
        llHowToAdd = (LinearLayout) findViewById(R.id.how_to_add_ll);
        tvHowToAdd = (TextView) findViewById(R.id.how_to_add_tv);
        tvHowToAdd.setOnClickListener(this);
        // mBiz must exist before initData, which reads and writes its class list.
        mBiz = new ChooseReceiverBiz(this);

    }

    @Override
    public void initData() {
        // Defaults to 0 when the caller sets no type, in which case none of the branches below
        // runs.
        mFrom = getIntent().getIntExtra(Constants.Extra.CHOOSE_SELECT_TYPE, 0);
        rspClazzs = getIntent().getIntExtra("rspClazzs", -1);
        if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE || mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK) {
            mRightTv.setText(R.string.sure);
            mTitleTv.setText(R.string.choose_receiver_string);
            // noClassStuData only looks at AddNewWorkBiz's list, even in the new-notice mode.
            if (noClassStuData()) {//没有班级学生数据，需要请求
                if (rspClazzs == 2 || rspClazzs == 3) {// 如果可重新请求
                    loadClassStus();
                } else if (rspClazzs == -1) {// 首次进入
                    containerLoadStatus.removeAllViews();
                    containerLoadStatus.addView(CustomView.addLoaddingView(
                            this, containerLoadStatus));
                    containerLoadStatus.setVisibility(View.VISIBLE);
                }
            } else {
                // mBiz and AddNewWorkBiz now share one list, so ticks change the static data
                // directly, and the snapshot is taken before any change.
                if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK) {
                    mBiz.mClazzs = AddNewWorkBiz.mClazzs;
                    setCopyOfClazzs(AddNewWorkBiz.mClazzs);
                } else if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE) {

                }
                // Sets the right-hand button's state from the current selection before the tree is
                // drawn.
                mBiz.setSureStauts(mRightTv);
                initChooserView(mBiz.getClazzs(), true, false);
            }
        } else if (mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK || mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE) {
            tvCancel.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            mTitleTv.setText(R.string.choose_receiver_string);//收件人
            mRightTv.setText(R.string.send_string);
            mBiz.setSureStauts(mRightTv);
            if (mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK) {
                homeworkId = getIntent().getStringExtra("homeworkId");
            } else if (mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE) {
                noticeId = getIntent().getStringExtra("noticeId");
            }
            loadClassStus();
        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER) {
            mTitleTv.setText(R.string.notice_select_receiver);
            ivBack.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            // Same sharing and snapshot as the new-homework case, but the list comes from
            // QueOverviewActivity.
            mBiz.mClazzs = QueOverviewActivity.mClazzs;
            setCopyOfClazzs(QueOverviewActivity.mClazzs);
            mRightTv.setText(R.string.sure);
            mBiz.setSureStauts(mRightTv);
            initChooserView(mBiz.getClazzs(), true, false);
        } else if (mFrom == Constants.ChooseReceiverType.CHOOSE_PEER_TO_SHOW) {
            mTitleTv.setText(getString(R.string.notice_select_receiver));
            mRightTv.setVisibility(View.INVISIBLE);
            ivBack.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            // Single-choice mode: no checkboxes and no confirm button; tapping a student ends the
            // screen.
            mBiz.mClazzs = NoticeInfoActivity.mClazzs;
            setCopyOfClazzs(NoticeInfoActivity.mClazzs);
            initChooserView(mBiz.getClazzs(), false, true);
        } else if (mFrom == Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ) {
            mTitleTv.setText(R.string.recevier_string);
            mRightTv.setVisibility(View.INVISIBLE);
            // Read-only display of the receivers passed in as JSON; nothing is drawn if the extra
            // is missing or does not parse.
            String clazzsStr = getIntent().getStringExtra("clazzs");
            if (clazzsStr != null) {
                List<Clazz> clazzs = JSONObject.parseArray(clazzsStr, Clazz.class);
                if (clazzs != null) {
                    initChooserView(clazzs, false, false);
                }
            }
        }

    }

    /**
     * Handles the load and forward results posted as events on the main thread.
     */
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case GET_CLASS_STU_SUCCESS:
                processSuccess();
                break;
            case GET_CLASS_STU_EMPTY:
                processEmpty();
                break;
            case GET_CLASS_STU_FAIL:
                processFailure();
                break;
            // A successful forward closes the screen with RESULT_OK so the caller can react.
            case FORWARD_SUCCESS:
                DialogMessage.showToastOK(this, getString(R.string.work_forward_success));
                TurnMessageUtil.hideTurnMessage();
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case FORWARD_FAIL:
                DialogMessage.showToastFail(this, R.string.work_forward_fail);
                TurnMessageUtil.hideTurnMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the loaded list once; the send button starts disabled until onNodeSelected reports a
     * selection.
     */
    private void processSuccess() {
        if (!hasInit) {
            mBiz.setSendEnable(mRightTv, false);
            if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK) {
                // Keeps whichever list has data: an empty or null static list, or a non-empty
                // loaded one, is replaced by mBiz's list; only an empty load with an existing
                // static list makes mBiz adopt the static list.
                if (AddNewWorkBiz.mClazzs == null || AddNewWorkBiz.mClazzs.size() <= 0 || mBiz.getClazzs().size() != 0) {
                    AddNewWorkBiz.mClazzs = mBiz.getClazzs();
                } else {
                    mBiz.setmClazzs(AddNewWorkBiz.mClazzs);
                }
                setCopyOfClazzs(AddNewWorkBiz.mClazzs);
                initChooserView(mBiz.getClazzs(), true, false);
            } else if (mFrom == Constants.ChooseReceiverType.FORWARD_NOTICE || mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK) {
                initChooserView(mBiz.getClazzs(), true, false);
            } else if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE) {
                initChooserView(mBiz.getClazzs(), true, false);
            }
            hasInit = true;
        }
    }

    /**
     * Shows the hint on how to add classes and hides the confirm button, since there is nothing to
     * choose.
     */
    private void processEmpty() {
        containerLoadStatus.removeAllViews();
        containerLoadStatus.addView(CustomView.addDataNullView(this,
                containerLoadStatus, getString(R.string.temporarily_empty_data)));
        containerLoadStatus.setVisibility(View.GONE);
        llHowToAdd.setVisibility(View.VISIBLE);
        mRightTv.setVisibility(View.INVISIBLE);
    }

    private void processFailure() {
        long time2Consume = System.currentTimeMillis() - lastLoadTime;
        // A failure within one second of the request also schedules onFailure to run 1500 ms after
        // the load began; for example, a failure after 400 ms is re-run after a further 1100 ms.
        if (time2Consume > 0 && time2Consume < 1000) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onFailure();
                }
            }, 1500 - time2Consume);
        }

        if (mFrom == 274) {
            mBiz.setSendEnable(mRightTv, false);
        }

        // Both retry views call loadClassStus again; which one is shown depends on whether the
        // device is connected.
        containerLoadStatus.removeAllViews();
        if (!NetworkUtil.isNetworkConnected(this)) {
            containerLoadStatus.addView(CustomView.addWifiOffView(this,
                    containerLoadStatus, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadClassStus();
                        }
                    }));
        } else {
            containerLoadStatus.addView(CustomView.addLoadDataFailView(this,
                    containerLoadStatus, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadClassStus();
                        }
                    }));
        }
        containerLoadStatus.setVisibility(View.VISIBLE);
    }

    /**
     * isCheck shows checkboxes; singleChoose turns a tap on a student into the final choice.
     */
    private void initChooserView(List<Clazz> clazzs, boolean isCheck, final boolean singleChoose) {
        // 去掉第一个年级号为 -1 的班级
        if (mFrom == Constants.ChooseReceiverType.FROM_ADDNEWWORK || mFrom == Constants.ChooseReceiverType.FORWARD_HOMEWORK) {
            // Removes at most one class with grade number -1; the break right after remove stops
            // the loop before the iterator can throw ConcurrentModificationException.
            for (Clazz clazz : clazzs) {
                if (clazz.getGradeNo() == -1) {
                    clazzs.remove(clazz);
                    break;
                }
            }
        }
        containerLoadStatus.removeAllViews();
        containerLoadStatus.setVisibility(View.GONE);
        // An empty list after filtering shows the empty state instead of a tree.
        if (clazzs.size() == 0) {
            onEmpty();
        } else {

            try {
                mAdapter = new ChooseSchoolReceiverAdapter(this, viewTree, new ClazzTreeViewHelper(), clazzs, 0);
                mAdapter.setOnTreeNodeCheckedListener(new TreeViewAdapter.OnTreeNodeCheckedListener() {
                    @Override
                    public void onChecked(Node node, boolean isChecked) {
                        // Ticking a student at level 1 or 2 sets the User's chooser flag to 1 or 0
                        // and moves its class's count by one, so ticking two students of a class
                        // takes its count from 0 to 2.
                        if (node.isLeaf()) {
                            if (node.getLevel() == 1 || node.getLevel() == 2) {
                                ((User) node.getObject()).setChooser((isChecked ? 1 : 0));
                                if (node.getParent() != null && node.getParent().getObject() != null) {
                                    int chooserNums = ((Clazz) node.getParent().getObject()).getChooserNums();
                                    if (isChecked) {
                                        chooserNums++;
                                    } else {
                                        chooserNums--;
                                    }
                                    ((Clazz) node.getParent().getObject()).setChooserNums(chooserNums);
                                }
                            }
                        } else {
                            // A class node takes its count from the adapter's checked-children
                            // total instead of counting step by step.
                            if ((node.getObject() != null && node.getLevel() == 0) || node.getLevel() == 1) {
                                ((Clazz) node.getObject()).setChooserNums(node.getCheckedCount());
                            }
                        }
                    }
                });
                // Enables the send button only while at least one node is selected.
                mAdapter.setOnNodeSelectedListener(new ChooseSchoolReceiverAdapter.OnNodeSelectedListener() {
                    @Override
                    public void onNodeSelected(int selectedCount, List<Node> allNodes) {
                        if (selectedCount == 0) {
                            mBiz.setSendEnable(mRightTv, false);
                        } else {
                            mBiz.setSendEnable(mRightTv, true);
                        }
                    }
                });

                // In single-choice mode, a tap on a student clears every other selection, selects
                // that student and closes the screen at once.
                if (singleChoose) {
                    mAdapter.setOnTreeNodeClickListener(new TreeViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position, List<Node> allNodes) {
                            if (node.isLeaf() && (node.getLevel() == 1 || node.getLevel() == 2)) {
                                int count = 0;
                                if (allNodes != null && allNodes.size() > 0) {
                                    /**清除所有选中的状态和个数*/
                                    for (Node nodeAll : allNodes) {
                                        // For each checked student, its flag is cleared and its
                                        // class count is lowered by one; the count is clamped at 0
                                        // so it never goes negative.
                                        if(nodeAll.isChecked()){
                                            nodeAll.setChecked(!nodeAll.isChecked());

                                            if (nodeAll.getObject() != null && nodeAll.getObject() instanceof User) {
                                                ((User) nodeAll.getObject()).setChooser(0);
                                                int childNums = ((Clazz)nodeAll.getParent().getObject()).getChooserNums();
                                                childNums--;
                                                if (childNums < 0) {
                                                    childNums = 0;
                                                }
                                                ((Clazz) nodeAll.getParent().getObject()).setChooserNums(childNums);
                                                Log.d(getName(), "nowChooserNum = " + childNums);

                                                count++;
                                            }
                                        }
                                    }
                                }
                                Log.d(getName(), "checkedCount=" + count);
                                /**设置选中后的状态和个数*/
                                node.setChecked(true);
                                ((User) node.getObject()).setChooser(1);

                                if (node.getParent() != null && node.getParent().getObject() != null) {
                                    int chooserNums = ((Clazz) node.getParent().getObject()).getChooserNums();
                                    chooserNums++;
                                    ((Clazz)node.getParent().getObject()).setChooserNums(chooserNums);
                                }

                                mAdapter.notifyDataSetChanged();

                                // Finishes with RESULT_OK; the choice lives in the shared objects
                                // the caller passed through NoticeInfoActivity.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
                }

                // Checkbox and single-choice flags are set before the adapter is attached to the
                // list.
                mAdapter.setCheckBox(isCheck);
                mAdapter.setSingleChoose(singleChoose);
                viewTree.setAdapter(mAdapter);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the loading view and starts the request; the result comes back through the events or
     * callbacks above.
     */
    private void loadClassStus() {
        containerLoadStatus.removeAllViews();
        containerLoadStatus.addView(CustomView.addLoaddingView(this, containerLoadStatus));
        containerLoadStatus.setVisibility(View.VISIBLE);
        // Recorded just before the request so processFailure can measure how long it took.
        lastLoadTime = System.currentTimeMillis();
        mBiz.getClassStus(this, mFrom);
    }

    /**
     * True when AddNewWorkBiz holds no class list, or an empty one.
     */
    private boolean noClassStuData() {
        return AddNewWorkBiz.mClazzs == null
                || AddNewWorkBiz.mClazzs.size() <= 0;
    }


    /**
     * Appends deepClone results to tempClazzs and skips null entries; each call adds to the list
     * rather than replacing it.
     */
    private void setCopyOfClazzs(List<Clazz> clazzs) {
        for (Clazz obj : clazzs) {
            if (obj != null) {
                tempClazzs.add((Clazz) obj.deepClone());
            }
        }
    }

    @Override
    public String getName() {
        return getString(R.string.choose_receiver_string);
    }

    /**
     * The RequestCallBack methods go to the same handlers as the matching events.
     */
    @Override
    public void onSuccess() {
        processSuccess();
    }

    @Override
    public void onFailure() {
        processFailure();
    }

    @Override
    public void onEmpty() {
        processEmpty();
    }
}
