/*
 * Base fragment that puts off loading until the page is first shown to the user. It listens on the
 * event bus from attach to detach and reports page start and end to Umeng analytics under getName.
 * It also offers helpers to open activities and to check the network. Subclasses supply lazyLoad
 * and getName.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.EventBusConfig;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyBaseFragment extends Fragment implements Named {

    /**
     * Stays true until lazyLoad has run once for this instance.
     */
    protected boolean isFirst = true;
    protected boolean isVisible;

    private AtomicBoolean mNoAlertTwice;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager calls this as the page gains or loses the user's view. isVisible tracks the
        // latest state, and each change goes to onVisible or onInvisible.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // lazyLoad runs at most once. Later visible calls only set isVisible.
        if (isFirst) {
            lazyLoad();
            isFirst = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBusConfig.getInstance(this).enable();
        // Created in onAttach, so checkNetwork works only once the fragment is attached.
        mNoAlertTwice = new AtomicBoolean(false);
    }

    protected abstract void lazyLoad();

    /***
     * onInvisible译作不可见，也就是切换到其他页面时的回调
     */
    protected void onInvisible() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // getName is the analytics page name; onStop closes the same page.
        MobclickAgent.onPageStart(getName()); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd(getName());
    }

    @Override
    public void onDetach() {
        EventBusConfig.getInstance(this).disable();
        super.onDetach();
    }

    public void onEventMainThread(Event event) {

    }

    @Override
    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 判断网络情况
     */
    public boolean checkNetwork() {
        boolean netSatus = NetworkUtil.isNetworkConnected(getActivity());
        // Returns the connection state. When offline, it shows the time_out toast at most once per
        // 1.5 s: the flag is raised, and a Timer clears it after 1500 ms. Offline calls at 0 s,
        // 0.5 s and 2 s show toasts at 0 s and 2 s.
        if (!netSatus && mNoAlertTwice.get() == false) {
            mNoAlertTwice.set(true);
            //1.5 秒内只操作一次
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mNoAlertTwice.set(false);
                }
            }, 1500L);
            DialogMessage.showToastFail(getActivity(), R.string.time_out);
        }
        return netSatus;
    }
}
