/*
 * Shows the saved login accounts in a non-focusable dropdown list under the account field. The
 * caller supplies the arrow ImageView and the adapter; refreshData forwards new data to that
 * adapter, and show sizes the window to the field's width and up to four rows. On dismissal,
 * onDismiss switches the arrow back to its open image if its tag still reads "close", keeping the
 * arrow's tag in step with the window.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.LoginAdapter;
import com.prirator.android.mt.teacher.model.LoginInfo;

import java.util.List;

/**
 * 登录页账号输入框下方弹出的历史账号列表。
 * 以输入框为锚点、与其同宽显示；点外部关闭时把展开箭头恢复为“收起”状态。
 */
public class LoginPopWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private static final int MAX_VISIBLE_ITEMS = 4;

    private final ImageView mIvPop;
    private final LoginAdapter mAdapter;
    private final ListView mListView;
    private final Context mContext;

    public LoginPopWindow(Context context, ImageView ivPop, LoginAdapter adapter) {
        super(context);
        mContext = context;
        mIvPop = ivPop;
        mAdapter = adapter;
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDivider(new ColorDrawable(0xFFE5E5E5));
        mListView.setDividerHeight(1);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setAdapter(adapter);
        setContentView(mListView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside dismiss the window, and setting it non-focusable leaves focus and typing
        // with the account field behind it.
        setOutsideTouchable(true);
        setFocusable(false);
        setOnDismissListener(this);
    }

    public void refreshData(List<LoginInfo> loginInfos) {
        mAdapter.refreshData(loginInfos);
    }

    /**
     * 在账号输入框下方显示，宽度与输入框一致，最多显示MAX_VISIBLE_ITEMS条（多出的可滚动）
     */
    public void show(EditText anchor) {
        // Returns early while already showing, so repeated taps do not re-measure or re-show the
        // window.
        if (isShowing()) {
            return;
        }
        // Before the field is laid out its width is 0, so MATCH_PARENT is used instead.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                mContext.getResources().getDisplayMetrics());
        int count = Math.min(MAX_VISIBLE_ITEMS, mAdapter.getCount());
        // Each row counts as 44 dp plus a 1 px divider. With 6 accounts at density 3, count is 4
        // and the height is 4*132+4 = 532 px, with the remaining rows reachable by scrolling. With
        // no accounts the height wraps its content.
        setHeight(count > 0 ? itemHeight * count + count : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        // The tag string tracks the arrow state, and calling equals on the literal also handles a
        // null tag.
        if (mIvPop != null && "close".equals(mIvPop.getTag())) {
            mIvPop.setImageResource(R.drawable.login_account_open_normal);
            mIvPop.setTag("open");
        }
    }

}
