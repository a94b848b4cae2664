/*
 * Lets the user pick people from an alphabetised, indexed list and hands the choice back to the
 * host activity as approvers, CC recipients or a transfer target, depending on the use type. The
 * owner configures it through setters before the view exists. onViewCreated then wires the views
 * and the RecPersonAdapter and calls initData, which either reuses persons passed in the launching
 * intent or asks ChooseLeaveApprovalPersonBiz to load them. The biz answers through the
 * IChooseRecPersonView callbacks (showData, showNoData, showLoadFail and the dialog methods),
 * which check attach state before touching views. Selection lives in the adapter, and
 * refreshHadChoose mirrors it into the bottom bar and the confirm button. Results leave through
 * setResult extras or result codes 6 and 7, together with EventBus posts.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.HowAddClazzActivity;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.ChooseLeaveApprovalPersonBiz;
import com.prirator.android.mt.teacher.chooseRec.biz.RecChooseComparator;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.RecPersonAdapter;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.ShowPersonAdapter;
import com.prirator.android.mt.teacher.chooseRec.view.PinnedHeaderDecoration;
import com.prirator.android.mt.teacher.chooseRec.view.WaveSideBarView;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.teacherleave.LocalLeaveActionEvent;
import com.prirator.android.mt.teacher.fragment.AbstractBaseFragment;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host activity must implement IFragmentOperate, because onAttach casts the context to it. The
 * fragment is also the view of ChooseLeaveApprovalPersonBiz and the click target of the header,
 * search bar and chosen-people bar.
 */
public class ChooseLeaveApprovalPersonFragment extends AbstractBaseFragment implements View.OnClickListener, IChooseRecPersonView, SFLoadingView.LoadingRefreshListener, AdapterView.OnItemClickListener {
    private final String TAG = ChooseLeaveApprovalPersonFragment.class.getSimpleName();
    /**
     * Read when the adapter is built in onViewCreated, so it must be set before the view is
     * created. Values 3, 4 and 6 change the empty-view link, the name suffix and the side-bar
     * scroll target.
     */
    private int serviceType;
    private RecyclerView mRecyclerView;
    private WaveSideBarView mWaveSideBarView;
    private RecPersonAdapter mRecPersonAdapter;
    private RelativeLayout mSearchRl;
    private RelativeLayout mOpenChoosePerRl;
    private RelativeLayout mHadChooseRecRl;
    /**
     * Holds the use type, root group type, preselected users and temp persons. initData reads the
     * use type at view creation, so setUseType and setRecGroupRootType must run before then.
     */
    private ChooseLeaveApprovalPersonBiz mChooseRecPersonBiz = new ChooseLeaveApprovalPersonBiz();
    private TextView mChooseNumTv;
    private TextView mChoosePerTv;
    /**
     * 头部布局
     */
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private SFLoadingView mSFLoadingView;
    private LinearLayout mLayoutContainer;
    /**
     * Set in onAttach and cleared in onDetach. A null value means the fragment is not attached,
     * and initData and refreshHadChoose do nothing in that state.
     */
    private IFragmentOperate mIFragmentOperate;
    /**
     * 判断是否只选择一个老师
     */
    private boolean isOnlyChooseOne = false;
    /**
     * true 所以老师都被选中
     */
    private boolean isAllChoose = false;
    /**
     * leave id
     */
    private String leaveId;
    private ListView mLv;
    private TextView mApprovalNoticeTv;
    private ShowPersonAdapter showPersonAdapter;
    /**
     * 单选用户
     */
    public void setIsChooseOne(boolean isOnlyChooseOne) {
        this.isOnlyChooseOne = isOnlyChooseOne;
    }
    /**
     * set leave id
     */
    public void setLeaveId(String leaveId) {
        // Sent in every LocalLeaveActionEvent posted here and in the transfer request.
        this.leaveId = leaveId;
    }
    /**
     * 设置分组和用例
     * @param finalRootType1
     */
    public void setRecGroupRootType(String finalRootType1) {
        mChooseRecPersonBiz.setRootGroupType(finalRootType1);
    }
    public void setUseType(int useType) {
        // Use type 6 shows the approval notice and the choose_approvers title, 7 uses
        // choose_ccers, and 8 uses choose_transfers and submits a transfer directly instead of
        // returning a list.
        this.mChooseRecPersonBiz.setUseType(useType);
    }
    @Override
    public void showLoadFail(String e) {
        // Load callbacks can arrive after the fragment has been removed, so the three checks skip
        // view updates once it is detached, being removed or has passed onDetach.
        if (!isDetached() && !isRemoving() && !isDetach) {
            mSFLoadingView.showErr(e);
        }
    }
    @Override
    public void cachePersons(List<RecPersonEntity> entity) {
        if (!isDetached() && !isRemoving() && !isDetach) {
            if (mIFragmentOperate == null) {
                return;
            }
        }
    }
    @Override
    public void refreshHadChoose() {
        // Recomputes the chosen-people bar and the confirm button from the adapter's current
        // selection. It is called after data is shown and after chosen people are cancelled in the
        // opened list.
        if (mIFragmentOperate == null) {
            return;
        }
        if (isDetached() || isDetach) {
            return;
        }
        // In single-choice mode no names or counts are shown. A choice in the adapter hides the
        // bar and enables the right button, and with no choice the bar is shown and the button is
        // disabled.
        if (isOnlyChooseOne) {
            if (mRecPersonAdapter.isHasPerChoose()) {
                mHadChooseRecRl.setVisibility(View.GONE);
                mRightTv.setEnabled(true);
            } else {
                mHadChooseRecRl.setVisibility(View.VISIBLE);
                mRightTv.setEnabled(false);
            }
            return;
        }
        List<RecPersonEntity> mHadChooses = mRecPersonAdapter.getHadChoosePers();
        if (mHadChooses.isEmpty()) {
            mHadChooseRecRl.setVisibility(View.GONE);
            //没有选中任何人
            isAllChoose = false;
            // Only use type 6 disables confirm when nothing is chosen. For other use types the
            // button keeps its previous state, so an empty selection can still be confirmed.
            if (mChooseRecPersonBiz.getUseType() == 6) {
                mRightTv.setEnabled(false);
            }
        } else {
            mRightTv.setEnabled(true);
            mHadChooseRecRl.setVisibility(View.VISIBLE);
            // ChooseRecDataUtil compares the chosen count with the adapter's full data for this
            // service type to decide whether everything is chosen. isAllChoose records the
            // outcome.
            boolean isGroupAllChoose = ChooseRecDataUtil.isAllChoose(mHadChooses.size(), mRecPersonAdapter.getDatas(), serviceType);
            if (isGroupAllChoose) {
                //说明全选了
                isAllChoose = true;
                // With everything chosen, the bar shows only the count in the all_choose format
                // and hides the name list and the link that opens it.
                mChooseNumTv.setText(String.format(getString(R.string.all_choose), mHadChooses.size()));
                mOpenChoosePerRl.setVisibility(View.GONE);
                mChoosePerTv.setVisibility(View.GONE);
                mRecPersonAdapter.notifyDataSetChanged();
            } else {
                isAllChoose = false;
                mOpenChoosePerRl.setVisibility(View.VISIBLE);
                mChoosePerTv.setVisibility(View.VISIBLE);
                mChooseNumTv.setText(String.format(getString(R.string.num_person), mHadChooses.size()));
                // For two chosen entities A and B the text becomes "A，B". With service type 4,
                // each name is followed by the parent string.
                mChoosePerTv.setText(getStrFromEntity(mHadChooses));
            }
        }
    }
    @Override
    public void showNoData() {
        if (isDetached() || isRemoving() || isDetach) {
            return;
        }
        // Confirm is disabled because there is nothing to pick. The container's previous children
        // are removed so repeated calls do not stack empty views.
        mRightTv.setEnabled(false);
        mSFLoadingView.setGone();
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullViewWithListener(getActivity(),
                mLayoutContainer, getString(R.string.msg_clazz_empty),
                getString(R.string.how_to_add), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Service types 3 and 6 send select type 592 to HowAddClazzActivity, and
                        // every other type sends 584.
                        if (serviceType != 3 && serviceType != 6) {
                            bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 584);
                        } else {
                            bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 592);
                        }
                        // onActivityResult below handles only request codes 1 and 3, so a result
                        // for 293 causes no action in this fragment.
                        openActivityForResult(HowAddClazzActivity.class, bundle, 293);
                    }
                }));
    }
    @Override
    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
    @Override
    public void showTurning(int resId) {
        // The activity can be gone by the time the biz calls back, so the message is shown only
        // while one is attached. The same check guards the toasts below.
        if (getActivity() != null) {
            TurnMessageUtil.showTurnMessage(resId, getActivity());
        }
    }
    @Override
    public void hideTurning() {
        TurnMessageUtil.hideTurnMessage();
    }
    @Override
    public void onDealLeaveStatusSuccess() {
        // The event is posted before finishing so other screens can update for this leave. Result
        // code 7 tells the launching activity that the leave was handled.
        EventBus.getDefault().post(new LocalLeaveActionEvent(leaveId, 1));
        if (getActivity() != null) {
            getActivity().setResult(7);
            getActivity().finish();
        }
    }
    @Override
    public void showOkToast(int resId) {
        if (getActivity() != null) {
            DialogMessage.showToastOK(getActivity(), resId);
        }
    }
    @Override
    public void showErrorToast(int resId) {
        if (getActivity() != null) {
            DialogMessage.showToastFail(getActivity(), resId);
        }
    }
    @Override
    public void onLeaveDeleted(int resId) {
        if (getContext() != null) {
            SFAlertDialog sfAlertDialog = new
                    SFAlertDialog(getContext(), getString(resId), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            // With touch-outside cancelling off, the dialog closes only through its button, which
            // posts the leave event, sets result 7 and finishes.
            sfAlertDialog.setCanceledOnTouchOutside(false);
            sfAlertDialog.show();
            sfAlertDialog.setOKText(getString(R.string.sure));
            sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                @Override
                public void clickOk(String str, int tag) {
                }
                @Override
                public void clickCancel(int tag) {
                }
                @Override
                public void singleOk(String str, int tag) {
                    /*
                     * when show OK dialog then post action event
                      */
                    EventBus.getDefault().post(new LocalLeaveActionEvent(leaveId, 1));
                    if (getActivity() != null) {
                        getActivity().setResult(7);
                        getActivity().finish();
                    }
                }
            });
        }
    }
    @Override
    public void showApproversModifyDialog(int resId) {
        if (getContext() != null) {
            SFAlertDialog sfAlertDialog = new
                    SFAlertDialog(getContext(), getString(resId), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            // Same flow as the deleted-leave dialog: OK posts LocalLeaveActionEvent for this
            // leave, sets result 7 and closes the screen.
            sfAlertDialog.setCanceledOnTouchOutside(false);
            sfAlertDialog.show();
            sfAlertDialog.setOKText(getString(R.string.sure));
            sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                @Override
                public void clickOk(String str, int tag) {
                }
                @Override
                public void clickCancel(int tag) {
                }
                @Override
                public void singleOk(String str, int tag) {
                    /*
                     * when show OK dialog then post action event
                      */
                    EventBus.getDefault().post(new LocalLeaveActionEvent(leaveId, 1));
                    if (getActivity() != null) {
                        getActivity().setResult(7);
                        getActivity().finish();
                    }
                }
            });
        }
    }
    @Override
    public void showLeaveStatusUpdatedDialog(int resId) {
        if (getContext() != null) {
            SFAlertDialog sfAlertDialog = new
                    SFAlertDialog(getContext(), getString(resId), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            // Confirmation is required here because OK both refreshes the user's own leave and
            // returns.
            sfAlertDialog.setCanceledOnTouchOutside(false);
            sfAlertDialog.show();
            sfAlertDialog.setOKText(getString(R.string.sure));
            sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                @Override
                public void clickOk(String str, int tag) {
                }
                @Override
                public void clickCancel(int tag) {
                }
                @Override
                public void singleOk(String str, int tag) {
                    // This path posts the self-leave refresh event instead of a leave action. It
                    // returns result 6 with the temp persons under "rec_teach".
                    EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        // The cast requires the biz to hold its temp persons in an ArrayList, or
                        // it throws ClassCastException.
                        intent.putExtra("rec_teach", (ArrayList) mChooseRecPersonBiz.getTempRecPersons());
                        getActivity().setResult(6, intent);
                        getActivity().finish();
                    }
                }
            });
        }
    }
    @Override
    public void showTransferIsApproverDialog(int resId) {
        if (getContext() != null) {
            SFAlertDialog sfAlertDialog = new
                    SFAlertDialog(getContext(), getString(resId), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            // Confirming this dialog posts no event and sets no result, so the user stays on the
            // picker.
            sfAlertDialog.setCanceledOnTouchOutside(false);
            sfAlertDialog.show();
            sfAlertDialog.setOKText(getString(R.string.sure));
            sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                @Override
                public void clickOk(String text, int tag) {
                }
                @Override
                public void clickCancel(int tag) {
                }
                @Override
                public void singleOk(String str, int tag) {
                }
            });
        }
    }
    @Override
    public void onChooseTransfer(String userId) {
        // 转交审批人 单选
        if (mChooseRecPersonBiz.getUseType() == 8) {
            // Without a network the transfer request is not sent and only a failure toast appears.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                mChooseRecPersonBiz.requestTransferModify(leaveId, userId);
            } else {
                showErrorToast(R.string.common_net_error);
            }
        }
    }
    private String getStrFromEntity(List<RecPersonEntity> mHadChooses) {
        // Builds the name list shown in the chosen-people bar. The caller passes only non-empty
        // lists, so there is always a trailing separator to drop.
        StringBuilder sb = new StringBuilder();
        // Sorts the given list in place with RecChooseComparator before joining, so the displayed
        // order follows the comparator rather than the order of selection.
        Collections.sort(mHadChooses, new RecChooseComparator());
        for (RecPersonEntity entity : mHadChooses) {
            sb.append(entity.getUserRealName() + (serviceType == 4 ? getContext().getString(R.string.parent) : ""));
            sb.append("，");
        }
        // Removes the final full-width comma, for example "A，B，" becomes "A，B".
        return sb.toString().substring(0, sb.length() - 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_rec_person, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mWaveSideBarView = (WaveSideBarView) view.findViewById(R.id.side_view);
        mSearchRl = (RelativeLayout) view.findViewById(R.id.search_rl);
        mChooseNumTv = (TextView) view.findViewById(R.id.choose_num_tv);
        mChoosePerTv = (TextView) view.findViewById(R.id.choose_per_tv);
        mOpenChoosePerRl = (RelativeLayout) view.findViewById(R.id.open_choose_per_rl);
        mHadChooseRecRl = (RelativeLayout) view.findViewById(R.id.had_choose_rec_rl);
        /**
         * ## 头部布局
         */
        mBackLl = (LinearLayout) view.findViewById(R.id.ll_back);
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mRightTv = (TextView) view.findViewById(R.id.tv_right);
        mSFLoadingView = (SFLoadingView) view.findViewById(R.id.sf_load_view);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
        mLv = (ListView) view.findViewById(R.id.lv);
        mApprovalNoticeTv = (TextView) view.findViewById(R.id.tv_approval_notice);
        // The side bar and the letter jumps below cast this layout manager to LinearLayoutManager,
        // so it has to stay a LinearLayoutManager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 头部分割线
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Registers item view type 1 with the pinned-header decoration. The creator answers true
        // for every adapter position.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(decoration);
        // The right button's listener is set here and again in initData when not in single-choice
        // mode. Both route to onClick.
        mSearchRl.setOnClickListener(this);
        mOpenChoosePerRl.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mSFLoadingView.setRefreshListener(this);
        mHadChooseRecRl.setOnClickListener(this);
        mWaveSideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // The adapter returns -1 for a letter with no entries, and the list does not move
                // in that case.
                int pos = mRecPersonAdapter.getLetterPosition(letter);
                if (pos != -1) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // For service type 6 the target is one row before the letter's position.
                    // scrollToPositionWithOffset with offset 0 puts the target row at the top of
                    // the list.
                    if (serviceType == 6) {
                        mRecyclerView.scrollToPosition(pos - 1);
                        mLayoutManager.scrollToPositionWithOffset(pos - 1, 0);
                    } else {
                        mRecyclerView.scrollToPosition(pos);
                        mLayoutManager.scrollToPositionWithOffset(pos, 0);
                    }
                }
            }
        });
        // Must happen before initData, because dealRetEntity and requestRecPer report back through
        // this view.
        mChooseRecPersonBiz.setIChooseRecPersonView(this);
        // isOnlyChooseOne and serviceType are read here, so setIsChooseOne must be called before
        // the view is created, like setServiceType.
        mRecPersonAdapter = new RecPersonAdapter(getContext(), this, isOnlyChooseOne, serviceType);
        mRecyclerView.setAdapter(mRecPersonAdapter);
        // Runs last because it can trigger showData and refreshHadChoose, which need the adapter
        // and every view found above.
        initData();
    }
    private void initData() {
        // Skipped entirely when not attached, since it reads the host activity's intent.
        if (mIFragmentOperate != null) {
            // In single-choice mode the right button keeps its layout text. refreshHadChoose only
            // enables or disables it.
            if (!isOnlyChooseOne) {
                mRightTv.setText(R.string.sure);
                mRightTv.setOnClickListener(this);
            }
            if (mChooseRecPersonBiz.getUseType() == 6) {
                mApprovalNoticeTv.setVisibility(View.VISIBLE);
                mTitleTv.setText(R.string.choose_approvers);
            } else if (mChooseRecPersonBiz.getUseType() == 7) {
                mTitleTv.setText(R.string.choose_ccers);
            } else if (mChooseRecPersonBiz.getUseType() == 8) {
                mTitleTv.setText(R.string.choose_transfers);
            }

            // Users already chosen by the caller are handed to the biz under the same key this
            // screen returns them with.
            List<LeaveSelectUserBean> selectUserList = (List<LeaveSelectUserBean>) getActivity().getIntent().getSerializableExtra("rec_approval_list");
            if (null != selectUserList && !selectUserList.isEmpty()) {
                mChooseRecPersonBiz.setSelectUserList(selectUserList);
            }
            // Reads the persons list under "rec_teach", the key the confirm and status-updated
            // paths write back with.
            List<RecPersonEntity> temp = (List<RecPersonEntity>) getActivity().getIntent().getSerializableExtra("rec_teach");
            if (null != temp && !temp.isEmpty()) {
                mChooseRecPersonBiz.setTempRecPersons(temp);
            }
            // A non-empty "rec_teach" list is processed locally with no request. Otherwise the
            // list is loaded from the network, or the offline error is shown.
            if (null != temp && !temp.isEmpty()) {
                mChooseRecPersonBiz.dealRetEntity(temp);
            } else {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    mChooseRecPersonBiz.requestRecPer();
                } else {
                    showLoadFail(getString(R.string.common_net_error));
                }
            }
        }
    }
    @Override
    public void showData(List<RecPersonEntity> datas) {
        if (isDetached() || isRemoving() || isDetach) {
            return;
        }
        mSFLoadingView.setGone();
        //展示审批人抄送人
        if (mChooseRecPersonBiz.getUseType() == 6 || mChooseRecPersonBiz.getUseType() == 7 || mChooseRecPersonBiz.getUseType() == 8) {
            mLv.setOnItemClickListener(this);
            // The fastjson round trip builds new RecPersonEntity objects, so selection changes in
            // the adapter do not touch the list the biz passed in.
            String str = JSONObject.toJSONString(datas);
            List<RecPersonEntity> tempDatas = JSONObject.parseArray(str, RecPersonEntity.class);
            mRecPersonAdapter.addAll(tempDatas);
        }
        refreshHadChoose();
    }

    @Override
    public String getName() {
        // Returns an empty name for this fragment.
        return "";
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.search_rl:
                bundle = new Bundle();
                // The search screen receives the full list and the service type. Its chosen user
                // id comes back through request code 1.
                bundle.putSerializable("key_all_person", (ArrayList) mRecPersonAdapter.getDatas());
                bundle.putSerializable("rec_service_type", serviceType);
                openActivityForResult(SearchRecPerActivity.class, bundle, 1);
                break;
            case R.id.open_choose_per_rl:
                bundle = new Bundle();
                // Only the currently chosen people are passed on. The ids the user cancels there
                // come back through request code 3.
                bundle.putSerializable("all_choose_person", (ArrayList) mRecPersonAdapter.getHadChoosePers());
                bundle.putSerializable("rec_service_type", serviceType);
                bundle.putInt("use_type", mChooseRecPersonBiz.getUseType());
                openActivityForResult(HadChooseRecActivity.class, bundle, 3);
                // Called right after the launch so the chosen-list screen slides up over this one.
                getActivity().overridePendingTransition(R.anim.up_in, R.anim.activity_fade_out);
                break;
            case R.id.ll_back:
                if (mIFragmentOperate != null) {
                    mIFragmentOperate.onBackPressed();
                }
                break;
            case R.id.tv_right:
                // Use types 6 and 7 return the chosen people under "rec_approval_list" plus the
                // temp persons under "rec_teach" with RESULT_OK. Other use types do nothing on
                // this button.
                if (mChooseRecPersonBiz.getUseType() == 6) {
                    List<LeaveSelectUserBean> list = getApproverList();
                    Intent intent = new Intent();
                    intent.putExtra("rec_approval_list", (ArrayList) list);
                    intent.putExtra("rec_teach", (ArrayList) mChooseRecPersonBiz.getTempRecPersons());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (mChooseRecPersonBiz.getUseType() == 7) {
                    List<LeaveSelectUserBean> list = getApproverList();
                    Intent intent = new Intent();
                    intent.putExtra("rec_approval_list", (ArrayList) list);
                    intent.putExtra("rec_teach", (ArrayList) mChooseRecPersonBiz.getTempRecPersons());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
        }
    }

    private List<LeaveSelectUserBean> getApproverList() {
        // Converts every chosen entity into a LeaveSelectUserBean carrying the user id and real
        // name.
        List<LeaveSelectUserBean> list = new ArrayList<LeaveSelectUserBean>();
        List<RecPersonEntity> mHadChooses = mRecPersonAdapter.getHadChoosePers();
        for (RecPersonEntity entity : mHadChooses) {
            LeaveSelectUserBean bean = new LeaveSelectUserBean();
            // The bean type is 1 for use type 6 and 2 for use type 7. Any other use type leaves it
            // unset.
            if (mChooseRecPersonBiz.getUseType() == 6) {
                bean.setType(1);
            } else if (mChooseRecPersonBiz.getUseType() == 7) {
                bean.setType(2);
            }
            bean.setUserId(entity.getUserId());
            bean.setUserName(entity.getUserRealName());
            list.add(bean);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the search screen and request 3 is the chosen-list screen. Results that are
        // not RESULT_OK are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String userId = data.getStringExtra("result_search");
            // 转交
            if (mChooseRecPersonBiz.getUseType() == 8) {
                onChooseTransfer(userId);
            } else {
                mRecPersonAdapter.setUserIdSelect(userId);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            List<String> unChooseUserIds = (List<String>) data.getSerializableExtra("all_cancel_chose");
            // Deselects the returned ids, then refreshes the bar and confirm state to match.
            mRecPersonAdapter.cancelSelectWithUserIds(unChooseUserIds);
            refreshHadChoose();
        }
    }
    /**
     * when 没有网络，或者刷新失败，会出现重试的按钮，点击后调用此方法
     */
    @Override
    public void doRefresh() {
        // Shows the loading state first so the retry button disappears while the request runs. It
        // falls back to the error view when offline.
        mSFLoadingView.showLoading(R.string.try_loading);
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            mChooseRecPersonBiz.requestRecPer();
        } else {
            showLoadFail(getString(R.string.common_net_error));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IFragmentOperate.
        mIFragmentOperate = (IFragmentOperate) context;
    }
    /**
     * Set in onDetach and checked next to isDetached() and isRemoving() before late callbacks
     * touch views.
     */
    boolean isDetach = false;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference makes refreshHadChoose return at once after detach.
        mIFragmentOperate = null;
        isDetach = true;
    }
    private boolean isOnlyChildGroup;
    /****
     * 是否只有孩子
     * @param onlyOneChildGroup
     */
    public void setIsOnlyGroup(boolean onlyOneChildGroup) {
        this.isOnlyChildGroup = onlyOneChildGroup;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
