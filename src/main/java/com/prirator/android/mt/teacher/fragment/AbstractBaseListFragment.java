package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.prirator.android.mt.teacher.Named;
import com.prirator.android.mt.teacher.event.Event;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 列表页面Fragment基类（ListFragment版的 {@link AbstractBaseFragment}）
 * <p>
 * The layout of a subclass must hold a ListView with the id android:id/list. Subclasses are
 * registered on the default EventBus once their view is created and unregistered in onDestroy.
 */
public abstract class AbstractBaseListFragment extends ListFragment implements Named {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated while the fragment lives on, so
        // registration is checked first to avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, not onDestroyView, so events can still arrive while the view
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives every subclass at least one event method, which EventBus requires when register is
     * called.
     */
    public void onEventMainThread(Event event) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired by getName in onResume and onPause.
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
        // A null bundle opens the page with no extras.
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
}
