/*
 * Base screen for one page of express parcels, chosen by getExpressState (1 for signed, 0 for
 * unsigned in the names and empty messages). It builds an ExpressInfoBiz presenter for that state,
 * hands it to every list row's view holder, and routes the parent's refresh and load-more to
 * presenter.refreshAll and presenter.load. The presenter calls back the IExpressInfoView methods,
 * which update the adapter's list, the footer and the pull header. After a sign outcome the
 * progress message is hidden, and a success, a repeat sign or a not-found result reloads the list.
 * Count changes go to the host activity, which must implement OnExpressCountChangedListener.
 */
package com.prirator.android.mt.teacher.fragment;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.ExpressInfoBiz;
import com.prirator.android.mt.teacher.biz.interfaces.IExpressInfoView;
import com.prirator.android.mt.teacher.model.ExpressInfo;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.holder.ExpressInfoViewHolder;

import in.srain.cube.views.list.ListViewDataAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * 快递中心的父类
 */
public abstract class BaseExpressFragment extends SFListFragment<ExpressInfo> implements IExpressInfoView {

    protected ExpressInfoBiz presenter;

    @Override
    protected void initData() {
        // Built and attached before super.initData so it is non-null by the time initAdapter
        // passes it to the view holders.
        presenter = new ExpressInfoBiz(getExpressState());
        presenter.attachView(this);
        super.initData();
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ListViewDataAdapter<>();
        // The arguments after the holder class are handed on to each ExpressInfoViewHolder:
        // current user id, state and presenter.
        mAdapter.setViewHolderClass(null, ExpressInfoViewHolder.class, getCurrentUserId(), getExpressState(), presenter);
    }

    @Override
    public String getName() {
        return getExpressState() == 1 ? getString(R.string.signed_express) : getString(R.string.not_signed_express);
    }

    @Override
    protected void onRefresh() {
        presenter.refreshAll();
    }

    @Override
    protected void onLoadMore() {
        presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops presenter callbacks into a destroyed view; the null check covers a view
        // torn down before initData ran.
        if (presenter != null)
            presenter.detachView();
    }

    @Override//加载更多成功
    public void onExpressLoadSuccess(int expressState, List<ExpressInfo> allList, final List<ExpressInfo> newList) {
        setLoading(false);
        showDataReady();
        // The decision uses the total list from the presenter, not the new page: an allList of 12
        // ends paging, while one of 30 keeps the footer loadable.
        if (allList.size() < 15) {
            loadMoreContainer.loadMoreFinish(true, false);
        } else {
            loadMoreContainer.loadMoreFinish(false, true);
        }
        mAdapter.getDataList().addAll(newList);
        mAdapter.notifyDataSetChanged();
    }

    @Override//刷新成功
    public void onExpressRefreshSuccess(int expressState, List<ExpressInfo> allList, List<ExpressInfo> newList) {
        setLoading(false);
        showDataReady();
        if (allList.size() < 15) {
            loadMoreContainer.loadMoreFinish(true, false);
        } else {
            loadMoreContainer.loadMoreFinish(false, true);
        }
        ptrFrame.refreshComplete();
        // When allList equals newList, the adapter content is replaced outright; otherwise only
        // the new items are inserted at the head, above the rows already shown.
        if (allList.equals(newList)) {
            mAdapter.getDataList().clear();
            mAdapter.getDataList().addAll(allList);
        } else {
            mAdapter.getDataList().addAll(0, newList);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override//快递信息获取为空
    public void onExpressGetEmpty(int expressState, int loadType, List<ExpressInfo> expressList) {
        setLoading(false);
        // The empty layout appears only when the presenter's list is empty; loadType 0 closes the
        // footer, and loadType 1 or 2 closes the header.
        if (expressList.size() == 0) {
            String showMsg;
            if (getExpressState() == 1) {
                showMsg = getString(R.string.empty_signed_express);
            } else if (getExpressState() == 0) {
                showMsg = getString(R.string.empty_unsigned_express);
            } else {
                showMsg = "空";
            }
            notifyDataAllRemoved();
            showNoDataLayout(showMsg);
        }
        if (loadType == 0) {
            loadMoreContainer.loadMoreFinish(true, false);
        }
        if (loadType == 1 || loadType == 2) {
            ptrFrame.refreshComplete();
        }
    }

    @Override//快递信息获取失败
    public void onExpressGetFailed(int expressState, int loadType) {
        setLoading(false);
        // Uses a full-screen failure only when nothing is shown yet; both the header and the
        // footer are always finished so neither spinner remains.
        if (mAdapter.isEmpty()) {
            showLoadDataFail();
        } else {
            DialogMessage.showToast(getContext(), R.string.load_fail_try_again);
        }
        ptrFrame.refreshComplete();
        loadMoreContainer.loadMoreFinish(false, true);
    }

    @Override//快递签收成功
    public void onSignExpressSuccess(int clickPos, String expressId) {
        TurnMessageUtil.hideTurnMessage(getActivity());
        doRefresh();
    }

    protected void notifyAdapterSignSuccess(int clickPos, String expressId) {
        // First tries the clicked position, since rows may have shifted after the click; if the id
        // there differs, it scans the list and shows a toast when no row matches.
        if (clickPos < mAdapter.getDataList().size()) {
            ExpressInfo tempInfo = mAdapter.getDataList().get(clickPos);
            if (tempInfo != null && expressId.equals(tempInfo.getExpressId())) {
                mAdapter.getDataList().get(clickPos).setSignedUserId(getCurrentUserId());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        int i = 0;
        while (true) {
            if (i >= mAdapter.getCount()) {
                DialogMessage.showToast(getContext(), "没找到该快递，请退出页面重新进入");
                break;
            }
            ExpressInfo expressInfo = mAdapter.getItem(i);
            if (expressInfo != null && expressId.equals(expressInfo.getExpressId())) {
                mAdapter.getDataList().get(i).setSignedUserId(getCurrentUserId());
                mAdapter.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    @Override//快递签收失败
    public void onSignExpressFailed(int clickPos, String expressId) {
        TurnMessageUtil.hideTurnMessage(getActivity());
        DialogMessage.showToast(getContext(), R.string.sign_express_failed);
    }

    @Override//重复签收
    public void onRepeatSign(int clickPos, String expressId) {
        TurnMessageUtil.hideTurnMessage(getActivity());
        DialogMessage.showToast(getContext(), R.string.repeat_sign_express);
        doRefresh();
    }

    @Override//找不到该快递
    public void noFoundExpress(int clickPos, String expressId) {
        TurnMessageUtil.hideTurnMessage(getActivity());
        DialogMessage.showToast(getContext(), R.string.no_found_express);
        doRefresh();
    }

    protected void notifyRemoveExpress(int clickPos, String expressId) {
        // Same position-then-scan lookup as the sign update; the iterator's remove avoids changing
        // the list while looping, and nothing happens if the id is absent.
        if (clickPos < mAdapter.getDataList().size()) {
            ExpressInfo tempInfo = mAdapter.getDataList().get(clickPos);
            if (tempInfo != null && expressId.equals(tempInfo.getExpressId())) {
                mAdapter.getDataList().remove(clickPos);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        for (Iterator<ExpressInfo> iterator = mAdapter.getDataList().iterator(); iterator.hasNext(); ) {
            ExpressInfo expressInfo = iterator.next();
            if (expressInfo != null) {
                if (expressId.equals(expressInfo.getExpressId())) {
                    iterator.remove();
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns the index of the first row with this express id, or -1.
     */
    public int searchExpressInList(String expressId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ExpressInfo tempExpressInfo = mAdapter.getDataList().get(i);
            if (tempExpressInfo != null && expressId.equals(tempExpressInfo.getExpressId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void changeExpressCount(int unsignedNum, int signedNum) {
        // Fails with IllegalStateException when detached or when the host activity does not
        // implement the listener.
        if (getActivity() == null || !(getActivity() instanceof OnExpressCountChangedListener))
            throw new IllegalStateException("the attached activity need to implement OnExpressCountChangedListener");
        ((OnExpressCountChangedListener) getActivity()).onExpressCountChanged(unsignedNum, signedNum);
    }

    /**
     * Selects which parcels this page shows and drives the presenter, the title and the empty
     * message.
     */
    protected abstract int getExpressState();

    public interface OnExpressCountChangedListener {
        void onExpressCountChanged(int unSignedCount, int signedCount);
    }

}
