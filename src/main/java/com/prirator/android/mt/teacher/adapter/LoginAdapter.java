/*
 * Lists saved login accounts under the login form and wires each row to form fields that live in
 * the hosting Activity. Tapping a name fills the username field, clears the password and resets
 * the clear and pop icons, then notifies the OnClickListener. Tapping delete notifies the
 * listener, then asks for confirmation; on OK it removes the saved login and posts ACCOUNT_DELETE
 * on the default EventBus. The Context passed in must be that Activity, because it is cast to
 * Activity to find the form views and to delete the login.
 */
package com.prirator.android.mt.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.LoginAnimationService;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.LoginInfo;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.ManagerLoginInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LoginAdapter extends BaseAdapter {
    private List<LoginInfo> loginInfos;
    private LayoutInflater inflater;
    private ImageView ivPop;
    private EditText etUserName;
    private EditText etPasswrod;
    private ImageView ivClear;
    private OnClickListener listener;
    private Context context;
    private LoginAnimationService anim;

    public LoginAdapter(Context context, List<LoginInfo> loginInfos, OnClickListener listener,
            LoginAnimationService anim) {
        inflater = LayoutInflater.from(context);
        this.loginInfos = loginInfos;
        this.listener = listener;
        this.context = context;
        this.anim = anim;
    }

    /**
     * Stores the given list object itself rather than a copy; null is ignored and the old data
     * stays.
     */
    public void refreshData(List<LoginInfo> loginInfos) {
        if (loginInfos != null) {
            this.loginInfos = loginInfos;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return loginInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return loginInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View view = inflater.inflate(R.layout.item_login_listview, null);
        // Rows show the list in reverse order: with 3 entries, position 0 shows index 2 and
        // position 2 shows index 0.
        final LoginInfo loginInfo = loginInfos.get(loginInfos.size() - 1 - position);
        final TextView tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvUserName.setText(loginInfo.getUserName());
        // These form views are looked up in the Activity on every getView and kept in fields that
        // all rows' click handlers share.
        etUserName = (EditText) ((Activity) context).findViewById(R.id.et_usermame);
        etPasswrod = (EditText) ((Activity) context).findViewById(R.id.et_password);
        ivClear = (ImageView) ((Activity) context).findViewById(R.id.iv_clear);
        ivPop = (ImageView) ((Activity) context).findViewById(R.id.iv_pop);
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the row's displayed text into the username field, not a value read from
                // the LoginInfo.
                etUserName.setText(tvUserName.getText().toString());
                etPasswrod.setText("");
                ivClear.setVisibility(View.INVISIBLE);
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                ivPop.setTag("open");
                listener.onClickUserName(v);
            }
        });

        LinearLayout llDeleteUserName = (LinearLayout) view.findViewById(R.id.ll_delete_username);
        llDeleteUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told about the delete tap before the confirmation dialog
                // appears, so it runs whether or not the user goes on to confirm.
                listener.onClickDelete(v);
                AlertUtil.alertOKAndCancel(context, context.getString(R.string.if_delete_no),
                        context.getString(R.string.login_tv_dialog_right_delete),
                        context.getString(R.string.dialog_text_cancel), true, new AlertUtil.AlertCallback() {
                            @Override
                            public void onOKClicked() {
                                // Deletes the saved login by the row's user id, then posts
                                // ACCOUNT_DELETE so other code can react; choosing cancel does
                                // nothing.
                                ManagerLoginInfo.deleteLoginInfo((Activity) context, loginInfo.getUserId());
                                EventBus.getDefault().post(Event.ACCOUNT_DELETE);
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }, null);

            }
        });
        return view;
    }

    /**
     * Callbacks for the two row taps; each receives the view that was tapped.
     */
    public interface OnClickListener {
        public void onClickDelete(View v);

        public void onClickUserName(View v);
    }
}
