/*
 * Shows the groups a user can pick recipients from and sends the choice back to the hosting
 * activity. The groups come from the "rec_group_entity" intent extra, or from
 * ChooseRecGroupBiz.requestRecGroup when that extra is missing or empty; the biz then calls back
 * showData, showNoData or showLoadingFail through IChooseRecGroupView. With teacher type 0 the
 * groups appear as a flat ListView, and with teacher type 1 as an expandable AndroidTreeView.
 * Tapping a group opens the person picker through the host's showChoosePersonFragment, and picks
 * made there come back through refreshSelectChange. sureBack and back close the activity, and the
 * result they set depends on the use type.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.HowAddClazzActivity;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.ChooseRecGroupBiz;
import com.prirator.android.mt.teacher.chooseRec.model.TreeNode;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.NormalTeacherGroupAdapter;
import com.prirator.android.mt.teacher.chooseRec.view.treeView.AndroidTreeView;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.fragment.AbstractBaseFragment;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

import java.util.ArrayList;
import java.util.List;

//选择分组的全部班级
public class ChooseRecGroupFragment extends AbstractBaseFragment implements IChooseRecGroupView, View.OnClickListener, SFLoadingView.LoadingRefreshListener
        , AdapterView.OnItemClickListener {


    //给老师选分组只有进去是一个的时候，选择那个分组时，直接进入下一个页面，而学生分组不能是进去直接下一个，需要经过当前分组，
    //因每个分组下方都有选择本分组的项

    private SFLoadingView mSFLoadingView;

    /**
     * Created in onCreateView. Holds the group list, a backup copy and the service, teacher and
     * use types read from the intent, and every branch in this fragment reads them from here.
     */
    private ChooseRecGroupBiz mChooseRecGroupBiz;

    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mBackLl;
    private NormalTeacherGroupAdapter mNormalTeacherGroupAdapter;
    private ListView mLv;
    /**
     * Read from "rec_choose_type" in onCreateView and forced to true in initData when the use type
     * is 2. It is passed to the list adapter, the tree's selection mode and the person picker.
     */
    private boolean isOnlyChooseOne = false;

    /**
     * The host activity, cast in onAttach and cleared in onDetach. back, sureBack and the tap
     * handlers skip their work while it is null.
     */
    private IFragmentOperate mIFragmentOperate;
    private LinearLayout mLayoutContainer;
    /**
     * Built only for teacher type 1 in showData, so it stays null in list mode;
     * refreshSelectChange checks for that.
     */
    private AndroidTreeView atv;
    private ViewGroup groupV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_rec_group, container, false);
        mChooseRecGroupBiz = new ChooseRecGroupBiz(this);
        // Read here, before onViewCreated, because onViewCreated uses it to decide whether the
        // right text becomes a finish button.
        isOnlyChooseOne = getActivity().getIntent().getBooleanExtra("rec_choose_type",false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupV = (ViewGroup) view.findViewById(R.id.group_rl);
        mBackLl = (LinearLayout) view.findViewById(R.id.ll_back);
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mRightTv = (TextView) view.findViewById(R.id.tv_right);
        // Stays disabled until setRightTvStatus finds at least one selected entry.
        mRightTv.setEnabled(false);
        mLv = (ListView) view.findViewById(R.id.lv);
        mSFLoadingView = (SFLoadingView) view.findViewById(R.id.sf_load_view);

        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
        mBackLl.setOnClickListener(this);
        mSFLoadingView.setRefreshListener(this);
        // Only multi-choice mode turns the right text into a "finish" button that calls sureBack.
        // initData runs after this check, so a use type of 2 forcing single choice does not change
        // the listener; for that case initData hides the text instead.
        if (!isOnlyChooseOne) {
            mRightTv.setOnClickListener(this);
            mRightTv.setText(R.string.finish);
            mRightTv.setEnabled(false);
        }
        initData();
    }

//选择分组进入这个界面，获得数据-->展示分组
    private void initData() {
        if (getActivity().getIntent() != null) {
            // A missing extra yields null, which falls into the network-loading branch below.
            List<RecGroupEntity> mDatas = (ArrayList<RecGroupEntity>) getActivity().getIntent().getSerializableExtra("rec_group_entity");
            mChooseRecGroupBiz.setServiceType(getActivity().getIntent().getIntExtra("rec_service_type", -1));
            // The teacher type defaults to 1, which selects the tree layout in showData.
            mChooseRecGroupBiz.setTeacherType(getActivity().getIntent().getIntExtra("teacher_type", 1));
            mChooseRecGroupBiz.setUseType(getActivity().getIntent().getIntExtra("use_type", 1));
//如果支持多选，这里需要改
            if (mChooseRecGroupBiz.getUseType() == 2) {
                isOnlyChooseOne = true;
            }
            // With no groups passed in, loading is asynchronous; the result arrives later through
            // showData, showNoData or showLoadingFail.
            if (mDatas == null || mDatas.isEmpty()) {
                showLoading();
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    mChooseRecGroupBiz.requestRecGroup();
                } else {
                    showLoadingFail(getString(R.string.common_net_error));
                }
            } else {
                mChooseRecGroupBiz.setRecGroupEntities(mDatas);
                //保留原始数据，因每次选完需要刷新数据可能会修改，提前缓存下一开始的对象数据
                mChooseRecGroupBiz.saveBackRecGroup(mDatas);
                showData(mDatas);
            }

            // The title is picked by use type first, then by service type. Use type 2 gives
            // show_rec. Otherwise service 5 gives choose_leave_per, service 4 gives choose_visite
            // and anything else gives choose_rec_1.
            if (mChooseRecGroupBiz.getUseType() == 2) {
                mTitleTv.setText(R.string.show_rec);
                mRightTv.setVisibility(View.GONE);
            } else {
                if (mChooseRecGroupBiz.getServiceType() == 5) {
                    mTitleTv.setText(R.string.choose_leave_per);
                } else if (mChooseRecGroupBiz.getServiceType() == 4) {
                    mTitleTv.setText(R.string.choose_visite);
                } else {
                    mTitleTv.setText(R.string.choose_rec_1);
                }
            }
        }
    }

    /**
     * Set in onDetach so that biz callbacks arriving after the fragment has left its activity
     * return early, together with the isDetached and isRemoving checks.
     */
    boolean isDetach = false;


    /**
     * Hides the loading view before the detach check, so the spinner is cleared even when nothing
     * else is drawn.
     */
    @Override
    public void showData(List<RecGroupEntity> datas) {
        hideLoading();
        if (isDetached() || isRemoving() || isDetach) {
            return;
        }

        //给老师选分组只有当进去是一个的时候，选择那个分组时，直接进入下一个页面，而学生分组不能是进去直接下一个，需要经过当前分组，
        //因每个分组下方都有选择本分组的项,注意：只是老师减掉了一层
        //两个条件要满足：1.分组只有一个  2.能进入分组子列表

        if (mChooseRecGroupBiz.getTeacherType() == 0
                ) {//学生或老师，全部老师时的分组

            // Skips the list when isOnlyOneChildGroup holds and serviceTypeAllow passes, and goes
            // straight to the person picker for that single group. The last argument tells the
            // picker whether the full data set has only one child group.
            if (ChooseRecDataUtil.isOnlyOneChildGroup(datas) && serviceTypeAllow(datas)) {//如果是一个，就直接跳过列表进入下一级
                //进入老师选择界面
                mIFragmentOperate.showChoosePersonFragment(ChooseRecDataUtil.getOnlyGroup(datas)
                        , datas.get(0).getGroupType(), isOnlyChooseOne, mChooseRecGroupBiz.getUseType(), mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getTeacherType()
                        , ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities()));
            } else {//分组时学生或老师  选择选个老师去写推荐
                mNormalTeacherGroupAdapter = new NormalTeacherGroupAdapter(datas, getContext(), isOnlyChooseOne, this, mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getUseType());
                mLv.setAdapter(mNormalTeacherGroupAdapter);
                mLv.setOnItemClickListener(this);
                mLv.setVisibility(View.VISIBLE);//数据准备好就显示
            }
        } else if (mChooseRecGroupBiz.getTeacherType() == 1) {//比如家长选择某一类学生的某一类老师过来选择
            // Tree mode: the list stays hidden and an invisible root node collects the top-level
            // groups built by setRootData.
            mLv.setVisibility(View.GONE);  //有分组显示值先不显示列表
            TreeNode root = TreeNode.root();
            atv = new AndroidTreeView(getActivity(), root);
            setRootData(root, datas, 0, "");
            // Nodes are selectable only in multi-choice mode.
            atv.setSelectionModeEnabled(isOnlyChooseOne ? false : true);
            atv.setDefaultAnimation(false);
            groupV.addView(atv.getView());
        }
        // Runs for both layouts, so the finish button reflects any selection already present in
        // the incoming data.
        setRightTvStatus();
    }

    /**
     * Decides, from the first group only, whether the single-group shortcut is allowed. Service 1
     * or 2 needs displayStudent non-zero, service 4 needs hasParentStudent non-zero and service 3
     * needs isCheckbrand; other services always pass. For example, service 4 with hasParentStudent
     * 0 returns false, so the list is shown instead. It is reached only after isOnlyOneChildGroup
     * returned true.
     */
    private boolean serviceTypeAllow(List<RecGroupEntity> datas) {
        if ((mChooseRecGroupBiz.getServiceType() == 2 || mChooseRecGroupBiz.getServiceType() == 1) && datas.get(0).getDisplayStudent() == 0) {
            return false;
        } else if (mChooseRecGroupBiz.getServiceType() == 4 && datas.get(0).getHasParentStudent() == 0) {
            return false;
        } else if (mChooseRecGroupBiz.getServiceType() == 3 && !datas.get(0).isCheckbrand()) {
            return false;
        }
        return true;
    }

    private void showLoading() {
        mSFLoadingView.showLoading(R.string.try_loading);
    }

    private void hideLoading() {
        mSFLoadingView.setGone();
    }

    /**
     * Enables finish exactly when ChooseRecDataUtil.isHasSelect finds a selection anywhere in the
     * biz's full group list for the current service type.
     */
    @Override
    public void setRightTvStatus() {
        if (ChooseRecDataUtil.isHasSelect(mChooseRecGroupBiz.getRecGroupEntities(), mChooseRecGroupBiz.getServiceType(), null)) {
            mRightTv.setEnabled(true);
        } else {
            mRightTv.setEnabled(false);
        }
    }

    /**
     * Replaces the message container with an empty-data view whose "how to add" action opens
     * HowAddClazzActivity with request code 293.
     */
    @Override
    public void showNoData() {
        if (isDetached() || isRemoving() || isDetach) {
            return;
        }

        mSFLoadingView.setGone();
        mLayoutContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking several empty views.
        mLayoutContainer.removeAllViews();
        View view = CustomView.addDataNullViewWithListener(getActivity(), mLayoutContainer, getString(R.string.msg_clazz_empty), getString(R.string.how_to_add),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Services 3 and 5 pass select type 592; all others pass 584.
                        if (mChooseRecGroupBiz.getServiceType() == 3 || mChooseRecGroupBiz.getServiceType()==5) {
                            bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 592);
                        } else {
                            bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 584);
                        }
                        openActivityForResult(HowAddClazzActivity.class, bundle, 293);

                    }
                });
        mLayoutContainer.addView(view);

    }

    /**
     * Shows the fixed load_fail error on the loading view. Unlike the other callbacks, it does not
     * check isDetach.
     */
    @Override
    public void showLoadingFail(String msg) {
        if (isDetached() || isRemoving()) {
            return;
        }
        mSFLoadingView.showErr(R.string.load_fail);
    }

    /**
     * Called after a selection changes. When the data holds only one child group, the choice is
     * final and sureBack closes the screen at once. Otherwise the biz recalculates the selection
     * state and the visible list or tree is redrawn.
     */
    @Override
    public void refreshSelectChange() {
        if (isDetached() || isRemoving() || isDetach) {
            return;
        }
        if (ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities())) {
            sureBack();
        } else {
            //班级展示的时候需要判断是否显示全选等按钮，在那里设计逻辑，因为这里的数据意义是用来返回上层数据的，如果不显示树形或选择班级，就不增加TeacherAll,TeacherPARENT数据项
            mChooseRecGroupBiz.calcChooseState();//外部changee
            // In list mode where the single-group shortcut was taken, neither the adapter nor the
            // tree exists, so nothing is redrawn here.
            if (mChooseRecGroupBiz.getTeacherType() == 0 && mNormalTeacherGroupAdapter != null) {
                mNormalTeacherGroupAdapter.notifyDataSetChanged();
            } else if (atv != null) {
                atv.refreshAllSelect();
            }
            setRightTvStatus();
        }
    }

    /**
     * Builds the tree recursively. Depth-0 entries are expanded, non-selectable headers, and their
     * groupType becomes rootType for every descendant. Deeper entries that have children get a
     * GroupLabelHolder. Childless entries at depth 1 get a SecondLastGroupLabelHolder, and
     * childless entries at depth 2 or more get a LastGroupLabelHolder. Both childless kinds open
     * the person picker when tapped. For example, a top group with class A (no children) and class
     * B (child C) gives A a SecondLastGroupLabelHolder, B a GroupLabelHolder and C a
     * LastGroupLabelHolder.
     */
    private void setRootData(TreeNode root, List<RecGroupEntity> recGroupEntities, int deep, String rootType) {
        for (RecGroupEntity entity : recGroupEntities) {
            TreeNode node;
            if (deep == 0) {
                node = new TreeNode(entity).setViewHolder(new FirstGroupLabelHolder(getActivity()));
                node.setExpanded(true);
                node.setSelectable(false);
                rootType = entity.getGroupType();
            } else {
                // True unless the entry is childless at depth 1, which is the case the final else
                // branch handles.
                if ((entity.getChildren() != null && entity.getChildren().size() != 0) || deep != 1) {
                    if (entity.getChildren() != null && entity.getChildren().size() != 0) {
                        node = new TreeNode(entity).setViewHolder(new GroupLabelHolder(getActivity(), this,
                                mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getUseType(), rootType, deep));
                    } else {
                        // The boolean flag is true when this entry is the last in its sibling
                        // list.
                        node = new TreeNode(entity).setViewHolder(new LastGroupLabelHolder(getActivity(), this,
                                mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getUseType(),recGroupEntities.indexOf(entity)==recGroupEntities.size()-1,rootType));
                        // rootType is reassigned inside the loop, so the anonymous listener needs
                        // this final copy.
                        final String finalRootType1 = rootType;
                        node.setClickListener(new TreeNode.TreeNodeClickListener() {
                            @Override
                            public void onClick(TreeNode node, Object value) {
                                // Use type 4 makes leaf taps do nothing. For student groups under
                                // use type 1 or 3, three blocks apply: service 3 without brand
                                // shows un_use_brand, service 4 without bound parents shows
                                // clazz_all_unbind, and service 1 or 2 with displayStudent 0 shows
                                // clazz_all_unbind. Every other tap opens the picker for this
                                // entry.
                                if (mChooseRecGroupBiz.getUseType() != 4) {
                                    if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType1) && mChooseRecGroupBiz.getServiceType() == 3 && !entity.isCheckbrand()) {
                                        SFAlertDialog.showDialogMsg(getContext(),
                                                R.string.un_use_brand);
                                    } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType1) && mChooseRecGroupBiz.getServiceType() == 4 && entity.getHasParentStudent() == 0) {
                                        SFAlertDialog.showDialogMsg(getContext(), getString(R.string.clazz_all_unbind));
                                    } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType1) && (mChooseRecGroupBiz.getServiceType() == 2 || mChooseRecGroupBiz.getServiceType() == 1) && entity.getDisplayStudent() == 0) {
                                        SFAlertDialog.showDialogMsg(getContext(), R.string.clazz_all_unbind);
                                    } else {
                                        if (mIFragmentOperate != null) {
                                            mIFragmentOperate.showChoosePersonFragment(entity, finalRootType1, isOnlyChooseOne, mChooseRecGroupBiz.getUseType(), mChooseRecGroupBiz.getServiceType(),
                                                    mChooseRecGroupBiz.getTeacherType(),
                                                    ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities()));
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    node = new TreeNode(entity).setViewHolder(new SecondLastGroupLabelHolder(getActivity(), this,
                            mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getUseType(), rootType));
                    final String  finalRootType = rootType;
                    // Same tap rules as the deeper leaf listener above, applied to childless
                    // depth-1 entries.
                    node.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode node, Object value) {
                            if (mChooseRecGroupBiz.getUseType() != 4) {
                                if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType) && mChooseRecGroupBiz.getServiceType() == 3 && !entity.isCheckbrand()) {
                                    SFAlertDialog.showDialogMsg(getContext(),
                                            R.string.un_use_brand);
                                } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType) && mChooseRecGroupBiz.getServiceType() == 4 && entity.getHasParentStudent() == 0) {
                                    SFAlertDialog.showDialogMsg(getContext(), getString(R.string.clazz_all_unbind));
                                } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&ChooseRecDataUtil.isStudentGroup(finalRootType) && (mChooseRecGroupBiz.getServiceType() == 2 || mChooseRecGroupBiz.getServiceType() == 1) && entity.getDisplayStudent() == 0) {
                                    SFAlertDialog.showDialogMsg(getContext(), R.string.clazz_all_unbind);
                                } else {
                                    if (mIFragmentOperate != null) {
                                        mIFragmentOperate.showChoosePersonFragment(entity, finalRootType, isOnlyChooseOne, mChooseRecGroupBiz.getUseType(), mChooseRecGroupBiz.getServiceType(),
                                                mChooseRecGroupBiz.getTeacherType(),
                                                ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities()));
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // Children are attached to this node before the node is added to its parent, so whole
            // subtrees are built bottom-up.
            if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
                setRootData(node, entity.getChildren(), deep + 1, rootType);
            }
            root.addChild(node);
        }

    }

    /**
     * Always returns choose_rec_1, whichever title initData set.
     */
    @Override
    public String getName() {
        return getString(R.string.choose_rec_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                back();
                break;
            case R.id.tv_right:
                sureBack();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once the host has detached. Use type 1 or 5 returns RESULT_OK with
     * "re_choose_result": the raw list for use type 5 and the refreshStatus output for use type 1.
     * Staff picks go under "rec_teach" only when that list is non-empty. Use type 3 shows a
     * forwarding message and hands the "rec_forward_data" extra and the refreshed list to the biz
     * without finishing here. Every other use type just finishes.
     */
    public void sureBack() {
        if (mIFragmentOperate != null) {
            if (mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 5) {
                Intent intent = new Intent();
                if (mChooseRecGroupBiz.getUseType() == 5) {
                    intent.putExtra("re_choose_result", (ArrayList<RecGroupEntity>) mChooseRecGroupBiz.getRecGroupEntities());
                } else {
                    intent.putExtra("re_choose_result", ChooseRecDataUtil.refreshStatus((ArrayList<RecGroupEntity>) mChooseRecGroupBiz.getRecGroupEntities(), mChooseRecGroupBiz.getServiceType(), null));
                }
                if (mIFragmentOperate.getStaffs() != null && !mIFragmentOperate.getStaffs().isEmpty()) {
                    intent.putExtra("rec_teach", (ArrayList) mIFragmentOperate.getStaffs());
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (mChooseRecGroupBiz.getUseType() == 3) {
                TurnMessageUtil.showTurnMessage(getContext().getString(R.string.work_forwarding), getActivity());
                mChooseRecGroupBiz.forward(getActivity().getIntent().getStringExtra("rec_forward_data"), ChooseRecDataUtil.refreshStatus((ArrayList<RecGroupEntity>) mChooseRecGroupBiz.getRecGroupEntities(), mChooseRecGroupBiz.getServiceType(), null));
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * For use type 1, returns RESULT_CANCELED with the backup list saved in initData, so the
     * caller gets the groups as they were before this screen changed them. Other use types finish
     * without setting a result.
     */
    public void back() {
        if (mIFragmentOperate != null) {
            if (mChooseRecGroupBiz.getUseType() == 1) {
                Intent intent = new Intent();
                intent.putExtra("re_choose_result", (ArrayList<RecGroupEntity>) mChooseRecGroupBiz.getBackRecGroupEntities());
                if (mIFragmentOperate.getStaffs() != null && !mIFragmentOperate.getStaffs().isEmpty()) {
                    intent.putExtra("rec_teach", (ArrayList) mIFragmentOperate.getStaffs());
                }
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("onAttach");
        // Throws ClassCastException if the host activity does not implement IFragmentOperate.
        mIFragmentOperate = (IFragmentOperate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isDetach = true;
        System.out.println("onDetach");
        mIFragmentOperate = null;
    }

    /**
     * The LoadingRefreshListener callback registered in onViewCreated; it repeats the network
     * check that initData makes before requesting groups.
     */
    @Override
    public void doRefresh() {
        showLoading();
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            mChooseRecGroupBiz.requestRecGroup();
        } else {
            showLoadingFail(getString(R.string.common_net_error));
        }
    }

    /**
     * List-mode tap. It applies the same three blocks as the tree leaves under use type 1 or 3,
     * but without the student-group test, and always passes "STUDENT" as the root type to the
     * picker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

        if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&mChooseRecGroupBiz.getServiceType() == 3 && !mNormalTeacherGroupAdapter.getItem(position).isCheckbrand()) {
            SFAlertDialog.showDialogMsg(getContext(),
                    R.string.un_use_brand);
        } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&mChooseRecGroupBiz.getServiceType() == 4 && mNormalTeacherGroupAdapter.getItem(position).getHasParentStudent() == 0) {
            SFAlertDialog.showDialogMsg(getContext(), getString(R.string.clazz_all_unbind));
        } else if ((mChooseRecGroupBiz.getUseType() == 1 || mChooseRecGroupBiz.getUseType() == 3)&&(mChooseRecGroupBiz.getServiceType() == 2 || mChooseRecGroupBiz.getServiceType() == 1) && mNormalTeacherGroupAdapter.getItem(position).getDisplayStudent() == 0) {
            SFAlertDialog.showDialogMsg(getContext(), R.string.clazz_all_unbind);
        } else {
            if (mIFragmentOperate != null) {
                mIFragmentOperate.showChoosePersonFragment(mNormalTeacherGroupAdapter.getItem(position), "STUDENT", isOnlyChooseOne, mChooseRecGroupBiz.getUseType(), mChooseRecGroupBiz.getServiceType(), mChooseRecGroupBiz.getTeacherType(), ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities()));
            }
        }
    }

    /**
     * True when the data has only one child group and the screen is not in the view-only use type
     * 2.
     */
    public boolean isOnlyGroup() {
        return ChooseRecDataUtil.isOnlyOneChildGroup(mChooseRecGroupBiz.getRecGroupEntities()) && mChooseRecGroupBiz.getUseType() != 2;
    }

}
