/*
 * Shows the members of one recipient group and lets the user pick them. Most use types get an
 * alphabetical RecyclerView with a letter side bar, in multi-choice or single-choice mode; use
 * types 2 and 5 get a plain ListView instead. The host activity must implement IFragmentOperate,
 * and the setters must run before the view is created, because onViewCreated reads the flags and
 * the biz state. initData sets the title, then loads people from the group itself, from the host's
 * cached staff, or from the network. ChooseRecPersonBiz reports back through the
 * IChooseRecPersonView callbacks, and the final choice is written back into the group entity
 * before the host is notified.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.ChooseRecPersonBiz;
import com.prirator.android.mt.teacher.chooseRec.biz.RecChooseComparator;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.RecPersonAdapter;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.ShowPersonAdapter;
import com.prirator.android.mt.teacher.chooseRec.view.PinnedHeaderDecoration;
import com.prirator.android.mt.teacher.chooseRec.view.WaveSideBarView;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.fragment.AbstractBaseFragment;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseRecPersonFragment extends AbstractBaseFragment implements View.OnClickListener, IChooseRecPersonView,
        SFLoadingView.LoadingRefreshListener, AdapterView.OnItemClickListener {
    private final String TAG = ChooseRecPersonFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private WaveSideBarView mWaveSideBarView;
    /**
     * Created together with the fragment, so setRecGroup, setRecGroupRootType and setUseType can
     * store the group, root type and use type here before any view exists.
     */
    private ChooseRecPersonBiz mChooseRecPersonBiz = new ChooseRecPersonBiz();
    private RelativeLayout mSearchRl;
    private TextView mChooseNumTv; // 显示已经选择人的数量
    private TextView mChoosePerTv; // 显示已经选择人的名字
    private RelativeLayout mOpenChoosePerRl;
    private RelativeLayout mHadChooseRecRl;
    private RecPersonAdapter mRecPersonAdapter;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private SFLoadingView mSFLoadingView;
    private LinearLayout mLayoutContainer;
    private IFragmentOperate mIFragmentOperate;
    private ListView mLv;
    /**
     * Values 3, 4 and 5 change behaviour in this class: the help-page extra, the title, the
     * "parent" suffix on names and the letter scroll target.
     */
    private int serviceType;
    private int teacherType;
    private boolean isOnlyChildGroup;
    /**
     * When true, the first person chosen in the adapter ends the screen through sureChoose, and
     * the finish button is only wired for use type 2.
     */
    private boolean isOnlyChooseOne = false;
    /**
     * Recomputed on every refreshHadChoose and copied into the group's select flag when the finish
     * button is pressed in multi-choice mode.
     */
    private boolean isAllChoose = false;
    private ShowPersonAdapter showPersonAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_rec_person, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mWaveSideBarView = (WaveSideBarView) view.findViewById(R.id.side_view);
        mSearchRl = (RelativeLayout) view.findViewById(R.id.search_rl);
        mChooseNumTv = (TextView) view.findViewById(R.id.choose_num_tv);
        mChoosePerTv = (TextView) view.findViewById(R.id.choose_per_tv);
        mOpenChoosePerRl = (RelativeLayout) view.findViewById(R.id.open_choose_per_rl);
        mHadChooseRecRl = (RelativeLayout) view.findViewById(R.id.had_choose_rec_rl);
        mBackLl = (LinearLayout) view.findViewById(R.id.ll_back);
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mRightTv = (TextView) view.findViewById(R.id.tv_right);
        mSFLoadingView = (SFLoadingView) view.findViewById(R.id.sf_load_view);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
        mLv = (ListView) view.findViewById(R.id.lv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Registers rows of view type 1 with the pinned-header decoration; the creator returns
        // true for every adapter position of that type.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(decoration);
        mSearchRl.setOnClickListener(this);
        mOpenChoosePerRl.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mSFLoadingView.setRefreshListener(this);
        mHadChooseRecRl.setOnClickListener(this);
        mWaveSideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // getLetterPosition gives -1 when no row starts with the touched letter, and in
                // that case the list does not move.
                int pos = mRecPersonAdapter.getLetterPosition(letter);
                if (pos != -1) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // For service type 5 the target is the row just above the letter's row, so a
                    // letter found at position 12 scrolls to 11.
                    if (serviceType == 5) {
                        mRecyclerView.scrollToPosition(pos - 1);
                        // A zero offset puts the row at the very top, whereas scrollToPosition
                        // alone only brings the row into view somewhere on screen.
                        mLayoutManager.scrollToPositionWithOffset(pos - 1, 0);
                    } else {
                        mRecyclerView.scrollToPosition(pos);
                        mLayoutManager.scrollToPositionWithOffset(pos, 0);
                    }

                }
            }
        });
        // The view must be set before initData runs, because requestRecPer and dealRetEntity
        // report their results through it.
        mChooseRecPersonBiz.setIChooseRecPersonView(ChooseRecPersonFragment.this);
        // The adapter receives isOnlyChooseOne and serviceType at construction time, so
        // setIsChooseOne and setServiceType have no effect on it once the view exists.
        mRecPersonAdapter = new RecPersonAdapter(getContext(), ChooseRecPersonFragment.this, isOnlyChooseOne, serviceType);
        mRecyclerView.setAdapter(mRecPersonAdapter);
        initData();
    }

    /**
     * Does nothing until a host is attached. The order of data sources matters: the group's own
     * non-null list comes first, then the host's cached staff for a TEACHER root, and only then a
     * network request.
     */
    private void initData() {
        if (mIFragmentOperate != null) {
            if (!isOnlyChooseOne) {
                mRightTv.setText(R.string.finish);
                mRightTv.setOnClickListener(this);
            }
            // Use type 2 gets the finish button even in single-choice mode, where its click only
            // finishes the host.
            if (mChooseRecPersonBiz.getUseType() == 2) {
                mRightTv.setText(R.string.finish);
                mRightTv.setOnClickListener(this);
            }
            if (mChooseRecPersonBiz.getUseType() == 2) {
                // The title shows the group name with the member count, for example a group "Class
                // A" with 30 people reads "Class A（30人）".
                mTitleTv.setText(mChooseRecPersonBiz.getRecGroupEntity().getGroupName() + "（" + mChooseRecPersonBiz.getRecGroupEntity().getPersonEntities().size() + "人）");
            } else if (mChooseRecPersonBiz.getUseType() == 5) {
                mTitleTv.setText(mChooseRecPersonBiz.getRecGroupEntity().getGroupName());
            } else if ((mChooseRecPersonBiz.getUseType() == 1 || mChooseRecPersonBiz.getUseType() == 3)
                    && teacherType == 0) {
                if (TextUtils.isEmpty(mChooseRecPersonBiz.getRecGroupEntity().getShowGroupName())) {
                    mTitleTv.setText(R.string.choose_rec_1);
                } else {
                    mTitleTv.setText(mChooseRecPersonBiz.getRecGroupEntity().getShowGroupName());
                }

            } else {
                mTitleTv.setText(mChooseRecPersonBiz.getRecGroupEntity().getGroupName());
            }
            // For teacher type 0 with only a child group, this block overrides whatever title was
            // chosen above.
            if (teacherType == 0 && isOnlyChildGroup) {
                if (mChooseRecPersonBiz.getUseType() == 2) {
                    mTitleTv.setText(R.string.show_rec);
                } else if (serviceType == 4) {
                    mTitleTv.setText(R.string.choose_visite);
                } else if (serviceType == 5) {
                    mTitleTv.setText(R.string.choose_leave_per);
                } else {
                    mTitleTv.setText(R.string.choose_rec_1);
                }
            }
            // A non-null list, even an empty one, is shown directly and never triggers a request.
            if (mChooseRecPersonBiz.getRecGroupEntity().getPersonEntities() != null) {
                showData(mChooseRecPersonBiz.getRecGroupEntity().getPersonEntities());
            } else {
                // Staff cached earlier through cachePersons is reused, which saves a second
                // request for teacher groups.
                if ("TEACHER".equals(mChooseRecPersonBiz.getRootGroupType()) && mIFragmentOperate.getStaffs() != null) {
                    mChooseRecPersonBiz.dealRetEntity(mIFragmentOperate.getStaffs());
                } else {
                    if (NetworkUtil.isNetworkAvailable(getContext())) {
                        mChooseRecPersonBiz.requestRecPer();
                    } else {
                        showLoadFail(getString(R.string.common_net_error));
                    }

                }
            }
        }
    }

    @Override
    public void showLoadFail(String message) {
        // isDetached() only reports an explicit detach from the UI; the isDetach flag set in
        // onDetach also covers the fragment leaving its activity.
        if (!isDetached() && !isRemoving() && !isDetach) {
            mSFLoadingView.showErr(message);
        }
    }

    /**
     * Hands the loaded staff to the host, but only while the fragment is shown and visible, so
     * that initData can reuse it later for TEACHER groups.
     */
    @Override
    public void cachePersons(List<RecPersonEntity> entity) {
        if (!isDetached() && !isRemoving() && !isDetach) {
            if (mIFragmentOperate != null) {
                if (!isDetached() && !isRemoving() && !isHidden() && isVisible()) {
                    mIFragmentOperate.setStaffs(entity);
                }
            }
        }
    }

    /**
     * Use type 2 only displays people, so there is no choice bar to update. In single-choice mode,
     * any chosen person immediately stores the adapter's list in the group and confirms through
     * the host.
     */
    @Override
    public void refreshHadChoose() {
        if (mIFragmentOperate != null && !isDetached() && !isDetach) {
            if (mChooseRecPersonBiz.getUseType() == 2) {
                return;
            }
            if (isOnlyChooseOne) {
                mHadChooseRecRl.setVisibility(View.GONE);
                if (mRecPersonAdapter.isHasPerChoose()) {
                    mChooseRecPersonBiz.getRecGroupEntity().setPersonEntities(mRecPersonAdapter.getDatas());
                    mIFragmentOperate.sureChoose();
                }
            } else {
                // In multi-choice mode the bar is hidden when nothing is chosen. When everyone
                // counts as chosen under the serviceType rules, only the "all" count is shown;
                // otherwise the bar shows the count and the joined names.
                List<RecPersonEntity> mHadChooses = mRecPersonAdapter.getHadChoosePers();
                if (mHadChooses.isEmpty()) {
                    mHadChooseRecRl.setVisibility(View.GONE);
                    isAllChoose = false;
                } else {
                    mHadChooseRecRl.setVisibility(View.VISIBLE);
                    if (ChooseRecDataUtil.isAllChoose(mHadChooses.size(), mRecPersonAdapter.getDatas(), serviceType)) {
                        isAllChoose = true;
                        mChooseNumTv.setText(String.format(getString(R.string.all_choose), mHadChooses.size()));
                        mOpenChoosePerRl.setVisibility(View.GONE);
                        mChoosePerTv.setVisibility(View.GONE);
                        mRecPersonAdapter.notifyDataSetChanged();
                    } else {
                        isAllChoose = false;
                        mOpenChoosePerRl.setVisibility(View.VISIBLE);
                        mChoosePerTv.setVisibility(View.VISIBLE);
                        mChooseNumTv.setText(String.format(getString(R.string.num_person), mHadChooses.size()));
                        mChoosePerTv.setText(getStrFromEntity(mHadChooses));
                    }

                }
            }

        }

    }

    @Override
    public void showNoData() {
        if (!isDetached() && !isRemoving() && !isDetach) {
            mRightTv.setEnabled(false);
            mSFLoadingView.setGone();
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addDataNullViewWithListener(getActivity(), mLayoutContainer, getString(R.string.msg_clazz_empty), getString(R.string.how_to_add), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    if (serviceType == 3 || serviceType == 5) {
                        bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 592);
                    } else {
                        bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, 584);
                    }

                    openActivityForResult(HowAddClazzActivity.class, bundle, 293);
                }
            }));
        }
    }

    @Override
    public int getServiceType() {
        return serviceType;
    }

    /**
     * Sorts the given list itself with RecChooseComparator, then joins the names with a full-width
     * comma. Service type 4 appends the parent string to each name. The callers must pass a
     * non-empty list, because the last step cuts off one trailing character.
     */
    private String getStrFromEntity(List<RecPersonEntity> mHadChooses) {
        StringBuilder sb = new StringBuilder();
        Collections.sort(mHadChooses, new RecChooseComparator());
        for (RecPersonEntity entity : mHadChooses) {
            sb.append(entity.getUserRealName() + (serviceType == 4 ? getContext().getString(R.string.parent) : ""));
            sb.append("，");
        }
        // Drops the final separator, so names A and B become "A，B，" and then "A，B".
        return sb.toString().substring(0, sb.length() - 1);
    }

    @Override
    public void showData(List<RecPersonEntity> datas) {
        if (!isDetached() && !isRemoving() && !isDetach) {
            mSFLoadingView.setGone();
            // Use types 2 and 5 show the group's list as-is in the ListView, and taps on it go to
            // onItemClick.
            if (mChooseRecPersonBiz.getUseType() == 2
                    || mChooseRecPersonBiz.getUseType() == 5) {
                mLv.setVisibility(View.VISIBLE);
                showPersonAdapter = new ShowPersonAdapter(getContext(), datas);
                mLv.setAdapter(showPersonAdapter);
                mLv.setOnItemClickListener(this);
            } else {
                // 通过 JSON 复制一份数据，避免修改原列表
                String str = JSONObject.toJSONString(datas);
                List<RecPersonEntity> tempDatas = JSONObject.parseArray(str, RecPersonEntity.class);
                // Because of the copy, ticking people in the adapter leaves the group's list
                // untouched until the finish button writes the adapter's data back.
                mRecPersonAdapter.addAll(tempDatas);
            }
            // Updates the choice bar in case some people in the loaded list were already selected.
            this.refreshHadChoose();
        }
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.open_choose_per_rl:
                // Sends the currently chosen people to the chosen-list screen; the ids that come
                // back under request code 3 are deselected in onActivityResult.
                bundle.putSerializable("all_choose_person", (ArrayList<RecPersonEntity>) mRecPersonAdapter.getHadChoosePers());
                bundle.putSerializable("rec_service_type", serviceType);
                openActivityForResult(HadChooseRecActivity.class, bundle, 3);
                getActivity().overridePendingTransition(R.anim.up_in, R.anim.activity_fade_out);
                break;
            case R.id.ll_back:
                if (mIFragmentOperate != null) {
                    mIFragmentOperate.onBackPressed();
                }
                break;
            case R.id.tv_right:
                if (!isOnlyChooseOne) {
                    // Multi-choice finish: stores the all-chosen flag and the adapter's list in
                    // the group, has the host refresh its group view, and then leaves this
                    // fragment.
                    mChooseRecPersonBiz.getRecGroupEntity().setSelect(isAllChoose);
                    mChooseRecPersonBiz.getRecGroupEntity().setPersonEntities(mRecPersonAdapter.getDatas());
                    mIFragmentOperate.refreshGroup();
                    getFragmentManager().popBackStack();
                } else {
                    if (mChooseRecPersonBiz.getUseType() == 2) {
                        mIFragmentOperate.finish();
                    }
                }
                break;
            case R.id.search_rl:
                // The search screen gets the full list, and it returns one user id under request
                // code 1.
                bundle.putSerializable("key_all_person", (ArrayList<RecPersonEntity>) mRecPersonAdapter.getDatas());
                bundle.putSerializable("rec_service_type", serviceType);
                openActivityForResult(SearchRecPerActivity.class, bundle, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 selects the person found by search; code 3 deselects the ids removed on the
        // chosen-list screen and then redraws the choice bar.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String userId = data.getStringExtra("result_search");
            mRecPersonAdapter.setUserIdSelect(userId);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            List<String> unChooseUserIds = (List<String>) data.getSerializableExtra("all_cancel_chose");
            mRecPersonAdapter.cancelSelectWithUserIds(unChooseUserIds);
            this.refreshHadChoose();
        }
    }

    public void setRecGroup(RecGroupEntity entity) {
        mChooseRecPersonBiz.setRecGroup(entity);
    }

    public void setRecGroupRootType(String rootGroupType) {
        mChooseRecPersonBiz.setRootGroupType(rootGroupType);
    }

    public void setIsChooseOne(boolean isOnlyChooseOne) {
        this.isOnlyChooseOne = isOnlyChooseOne;
    }

    /**
     * Retry from the loading view always goes to the network, skipping both the group's own list
     * and the staff cache used by initData.
     */
    @Override
    public void doRefresh() {
        mSFLoadingView.showLoading(R.string.try_loading);
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            mChooseRecPersonBiz.requestRecPer();
        } else {
            showLoadFail(getString(R.string.common_net_error));
        }
    }

    /**
     * Set in onDetach and never reset, so every view callback that arrives after detaching does
     * nothing.
     */
    boolean isDetach = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IFragmentOperate, otherwise this cast throws
        // ClassCastException.
        mIFragmentOperate = (IFragmentOperate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host makes the null checks in initData, cachePersons, refreshHadChoose and
        // onItemClick skip any late calls.
        mIFragmentOperate = null;
        isDetach = true;
    }

    public void setUseType(int useType) {
        mChooseRecPersonBiz.setUseType(useType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only use type 5 treats a tap as a choice: it stores the list, marks the tapped person as
        // selected and confirms through the host.
        if (mChooseRecPersonBiz.getUseType() == 5) {
            mChooseRecPersonBiz.getRecGroupEntity().setPersonEntities(showPersonAdapter.getDatas());
            showPersonAdapter.getItem(position).setSelect(true);
            if (mIFragmentOperate != null) {
                mIFragmentOperate.sureChoose();
            }
        }

    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setTeacherType(int teacherType) {
        this.teacherType = teacherType;
    }

    public void setIsOnlyGroup(boolean onlyOneChildGroup) {
        this.isOnlyChildGroup = onlyOneChildGroup;
    }

    /**
     * These and the remaining interface callbacks have empty bodies here, so they have no effect
     * on this screen.
     */
    @Override
    public void showTurning(int res) {
    }

    @Override
    public void hideTurning() {
    }

    @Override
    public void onDealLeaveStatusSuccess() {
    }

    @Override
    public void showOkToast(int resId) {
    }

    @Override
    public void showErrorToast(int resId) {
    }

    @Override
    public void onLeaveDeleted(int resId) {
    }

    @Override
    public void showApproversModifyDialog(int resId) {
    }

    @Override
    public void showLeaveStatusUpdatedDialog(int resId) {
    }

    @Override
    public void showTransferIsApproverDialog(int resId) {
    }

    @Override
    public void onChooseTransfer(String userId) {
    }
}
