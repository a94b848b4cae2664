/*
 * Tab fragment for the confirmed express list. It matches NotSignedFragment except that it returns
 * state 1, uses its own no-more text and guards against a missing context.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.interfaces.IExpressIntentEvent;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;

/**
 * 本地文件：SignedFragment.java
 * <p/>
 * 类描述：已确认
 */
public class SignedFragment extends BaseExpressFragment implements IExpressIntentEvent {
    public static SignedFragment newInstance() {
        Bundle args = new Bundle();
        SignedFragment fragment = new SignedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("SignedFragment", "created");
    }

    @Override
    protected int getExpressState() {
        // 1 here, 0 in NotSignedFragment.
        return 1;
    }

    @Override
    public void locateExpress(String expressId) {
        // The id is ignored and the whole list reloads.
        doRefresh();
    }

    @Override
    public void notifyDoRefresh() {
        // getContext returns null once the fragment is detached, so the refresh is skipped then.
        if (getContext() == null) {
            return;
        }
        // Refreshes only with a network, so this call never shows the offline layout or toast.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            doRefresh();
        }
    }

    @Override
    protected String getNoMoreHistoryStr() {
        return getString(R.string.no_more_signed_express);
    }
}
