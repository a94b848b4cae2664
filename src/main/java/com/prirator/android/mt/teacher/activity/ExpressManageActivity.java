/*
 * Shows two parcel lists, unconfirmed and confirmed, as fragments in one container, and switches
 * between them by hiding and showing. The switch happens on tab clicks or on the expressState
 * extra of each incoming intent. Fragments are first looked up by tag, so ones the system restored
 * are reused instead of duplicated; missing ones are created lazily by showList. Count callbacks
 * from the lists set the tab labels, and updates from the shared FTWorkbenchManager observable
 * refresh the visible list. The observer is registered in createInit and removed in onDestroy, so
 * that pair must stay balanced.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.IExpressIntentEvent;
import com.prirator.android.mt.teacher.fragment.BaseExpressFragment;
import com.prirator.android.mt.teacher.fragment.NotSignedFragment;
import com.prirator.android.mt.teacher.fragment.SignedFragment;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.constants.Constants;

import java.util.Observable;
import java.util.Observer;

/**
 * 快件签收：未确认（expressState 0）和已确认（expressState 1）两个列表。
 * 从快递通知进入时切到通知对应的列表并定位该快件。
 */
public class ExpressManageActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,
        BaseExpressFragment.OnExpressCountChangedListener, Observer {

    /**
     * These values are both the expressState extra values and the indexes into mFragments and
     * TAGS, so unconfirmed must stay 0 and confirmed 1.
     */
    private static final int STATE_UNSIGNED = 0;
    private static final int STATE_SIGNED = 1;
    /**
     * The tags are used to add the fragments and to find them again after recreation, and their
     * order follows the state constants.
     */
    private static final String[] TAGS = {"NotSignedFragment", "SignedFragment"};

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mUnsignedTab;
    private TextView mSignedTab;
    private Fragment[] mFragments = new Fragment[2];
    /**
     * The value -1 means no list is shown yet, so the first showList call never returns early.
     */
    private int mCurrentState = -1;
    /**
     * The value -1 means no count has been reported yet, and updateTabText then shows the bare
     * label without a number.
     */
    private int mUnsignedCount = -1;
    private int mSignedCount = -1;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_express_manage);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mUnsignedTab = (TextView) findViewById(R.id.express_tab_unsigned);
        mSignedTab = (TextView) findViewById(R.id.express_tab_signed);
        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);
        mUnsignedTab.setOnClickListener(this);
        mSignedTab.setOnClickListener(this);
        // This runs before any count arrives, so both tabs start with plain labels.
        updateTabText();

        FragmentManager fm = getSupportFragmentManager();
        // This recovers fragments the FragmentManager restored after recreation. Slots stay null
        // when nothing is found, and showList creates those on demand.
        for (int i = 0; i < TAGS.length; i++) {
            mFragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        // It is removed again in onDestroy.
        FTWorkbenchManager.getInstance().addObserver(this);
        dealIntent(getIntent());
    }

    private void dealIntent(Intent intent) {
        // Any value other than 1, including a missing extra, falls back to the unconfirmed list;
        // for example, 5 shows unconfirmed.
        int state = intent.getIntExtra(Constants.Extra.KEY_EXPRESS_STATE, STATE_UNSIGNED);
        showList(state == STATE_SIGNED ? STATE_SIGNED : STATE_UNSIGNED);
        // Only launches from a notification clear notifications and try to locate a parcel.
        if (intent.getBooleanExtra(Constants.Extra.KEY_FROM_NOTIFICATION, false)) {
            NotificationBiz.clearAllNotifications();
            final String expressId = intent.getStringExtra(Constants.Extra.KEY_EXPRESS_ID);
            // mCurrentState is valid here because showList has just set it.
            final Fragment current = mFragments[mCurrentState];
            if (expressId != null && current instanceof IExpressIntentEvent) {
                // Posting runs locateExpress on a later pass of the main thread. If the fragment
                // still has no view by then, the getView check drops the request.
                mUnsignedTab.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current.getView() != null) {
                            ((IExpressIntentEvent) current).locateExpress(expressId);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces the stored intent so later getIntent calls see the newest one, then
        // applies it exactly as at start-up.
        setIntent(intent);
        dealIntent(intent);
    }

    private Fragment createFragment(int state) {
        return state == STATE_SIGNED ? SignedFragment.newInstance() : NotSignedFragment.newInstance();
    }

    private void showList(int state) {
        // Re-selecting the tab that is already shown does nothing, and so it also skips the
        // refresh at the end.
        if (state == mCurrentState) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every other list that exists is hidden, and the target is then shown or added, so at
        // most one list is visible.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != state && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        // created tells the refresh step below to skip a fragment that was just added and will
        // load on its own.
        boolean created = false;
        if (mFragments[state] == null) {
            mFragments[state] = createFragment(state);
            ft.add(R.id.express_container, mFragments[state], TAGS[state]);
            created = true;
        } else {
            ft.show(mFragments[state]);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved. executePendingTransactions applies it now, so the fragment is attached
        // before it is refreshed.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        mCurrentState = state;
        mUnsignedTab.setTextColor(getResources().getColor(state == STATE_UNSIGNED ? R.color.act_tab_selected : R.color.act_tab_normal));
        mSignedTab.setTextColor(getResources().getColor(state == STATE_SIGNED ? R.color.act_tab_selected : R.color.act_tab_normal));
        // 另一个列表中签收后，这里的数据可能已变化
        if (!created && mFragments[state] instanceof IExpressIntentEvent) {
            ((IExpressIntentEvent) mFragments[state]).notifyDoRefresh();
        }
    }

    private void updateTabText() {
        String unsigned = getString(R.string.not_signed_express);
        String signed = getString(R.string.signed_express);
        // For example, a count of 3 gives the label followed by "(3)". A count of 0 still shows
        // "(0)", because only negative counts hide the number.
        mUnsignedTab.setText(mUnsignedCount >= 0 ? unsigned + "(" + mUnsignedCount + ")" : unsigned);
        mSignedTab.setText(mSignedCount >= 0 ? signed + "(" + mSignedCount + ")" : signed);
    }

    @Override
    public void onExpressCountChanged(int unSignedCount, int signedCount) {
        mUnsignedCount = unSignedCount;
        mSignedCount = signedCount;
        updateTabText();
    }

    /**
     * 收到新的快递通知时刷新当前列表
     */
    @Override
    public void update(Observable observable, Object data) {
        // The update counts as parcel-related when the payload is an ExpressTransmission itself or
        // a SecurityTypeMsg of type EXPRESS.
        boolean expressChanged = data instanceof ExpressTransmission
                || (data instanceof SecurityTypeMsg && SystemNoticeType.EXPRESS.equals(((SecurityTypeMsg) data).getType()));
        // A SecurityTypeMsg is unwrapped so the status check below sees the inner message.
        Object msg = data instanceof SecurityTypeMsg ? ((SecurityTypeMsg) data).getMsg() : data;
        // status -1: the counts a list load reports (ExpressInfoBiz), not a new parcel; refreshing
        // on it would make every open list reload the others' loads without end
        if (expressChanged && !(msg instanceof ExpressTransmission && ((ExpressTransmission) msg).getStatus() == -1)) {
            // The fragment is touched on the UI thread, whatever thread sent the notification.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the visible list refreshes; a hidden list is refreshed by showList when
                    // it comes back into view.
                    if (mCurrentState >= 0 && mFragments[mCurrentState] instanceof IExpressIntentEvent
                            && mFragments[mCurrentState].getView() != null) {
                        ((IExpressIntentEvent) mFragments[mCurrentState]).notifyDoRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.express_tab_unsigned:
                showList(STATE_UNSIGNED);
                break;
            case R.id.express_tab_signed:
                showList(STATE_SIGNED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is always reported to the caller before finishing, followed by the slide-back
        // animation.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // This unregisters from the singleton observable, which would otherwise keep referencing
        // this activity and keep calling update.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public String getName() {
        return getString(R.string.act_express_manage);
    }
}
