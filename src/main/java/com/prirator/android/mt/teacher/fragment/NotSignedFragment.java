/*
 * Tab fragment for the not-yet-confirmed express list, reusing BaseExpressFragment and returning
 * state 0 where SignedFragment returns 1.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.interfaces.IExpressIntentEvent;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;

/**
 * 本地文件：NotSignedFragment.java
 * <p>
 * 类描述：未确认
 */
public class NotSignedFragment extends BaseExpressFragment implements IExpressIntentEvent {
    public static NotSignedFragment newInstance() {
        Bundle args = new Bundle();
        NotSignedFragment fragment = new NotSignedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("NotSignedFragment", "created");
    }

    @Override
    protected int getExpressState() {
        // Returned to the base class; 0 here, 1 in SignedFragment.
        return 0;
    }

    @Override
    public void locateExpress(String expressId) {
        // The express id is not used; the whole list is reloaded.
        doRefresh();
    }

    @Override
    public void notifyDoRefresh() {
        // Refreshes only when a network is available, so this call never shows the offline layout
        // or toast that doRefresh would.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            doRefresh();
        }
    }

    @Override
    protected String getNoMoreHistoryStr() {
        return getString(R.string.no_more_unsigned_express);
    }
}
