/*
 * Base fragment that ties each subclass to the default EventBus for as long as its view exists. It
 * reports page start and end to the analytics agent under getName(), and opens activities with
 * optional extras. It also checks connectivity, showing at most one failure toast per 1.5-second
 * window. mNoAlertTwice is created in onAttach, so checkNetwork must only run on an attached
 * fragment.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses get registered on the default EventBus once their view is created and unregistered in
 * onDestroyView, so one instance registers at most once per view.
 */
public abstract class AbstractBaseFragment extends Fragment implements Named{

	/**
	 * 防止网络错误二次弹Toast
	 */
	private AtomicBoolean mNoAlertTwice;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mNoAlertTwice = new AtomicBoolean(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register in onViewCreated. Without it, a fragment whose view is rebuilt
		// would try to register on the bus a second time.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * Catch-all subscriber for Event posts. EventBus 2 finds handlers by the onEvent name prefix,
	 * so this gives every subclass at least one handler for register to find.
	 */
	public void onEventMainThread(Event event) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same getName() value, so each visible
		// period is reported as one page session.
		MobclickAgent.onPageStart(getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getName());
	}

	@Override
	public void openActivity(Class<?> pageClass, Bundle bundle) {
		Intent intent = new Intent(getActivity(), pageClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void openActivityForResult(Class<?> pageClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(getActivity(), pageClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

    public boolean checkNetwork() {
        boolean networkState = NetworkUtil.isNetworkConnected(getActivity());
        // The flag blocks repeat toasts while it is true. A Timer thread clears it after 1500 ms,
        // which is why it is atomic. Example: failures at 0 s and 1 s give one toast, and a
        // failure at 2 s gives a second.
        if (!networkState && !mNoAlertTwice.get()) {
            mNoAlertTwice.set(true);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mNoAlertTwice.set(false);
                }
            }, 1500);
            DialogMessage.showToastFail(getActivity(), R.string.time_out);
        }
        return networkState;
    }

}
