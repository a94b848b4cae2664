/*
 * Screen for entering a new password twice and confirming it. createInit wires the views into
 * SetPasswordBiz, which sets the title and supplies the text watchers and focus listeners (keyed 1
 * for the first field, 2 for the confirm field), and handles the finish button. Both fields share
 * a length limit and a character filter. The clear buttons empty a field, and the back key hides
 * the turn message before closing.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.SetPasswordBiz;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

/**
 * 
 * <p>
 * Title:SetPasswordActivity
 * </p>
 * <p>
 * Description:输入新密码的界面
 * </p>
 */
public class SetPasswordActivity extends AbstractBaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText etSetPassword;
    private EditText etSurePassword;
    private LinearLayout llPasswordClear;
    private LinearLayout llSurePasswordClear;
    private TextView tvAccomplish;
    private SetPasswordBiz biz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_password);
        tvTitle = (TextView)this.findViewById(R.id.tv_title);

        this.llBack = (LinearLayout)findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        this.etSetPassword = (EditText)findViewById(R.id.et_set_password);
        this.etSurePassword = (EditText)findViewById(R.id.et_sure_password);
        this.tvAccomplish = (TextView)findViewById(R.id.tv_accomplish);
        tvAccomplish.setOnClickListener(this);

        this.llPasswordClear = (LinearLayout)findViewById(R.id.ll_password_clear);
        llPasswordClear.setOnClickListener(this);
        this.llSurePasswordClear = (LinearLayout)findViewById(R.id.ll_sure_password_clear);
        llSurePasswordClear.setOnClickListener(this);

        // biz业务层
        biz = new SetPasswordBiz(this, tvAccomplish, tvTitle, etSetPassword, etSurePassword,
                llPasswordClear, llSurePasswordClear);
        // The biz gets references to both fields, both clear buttons and the finish button, so it
        // can react to text and focus changes itself.
        biz.setTitle();
        etSetPassword.addTextChangedListener(biz.getTextWatcher(1));
        etSurePassword.addTextChangedListener(biz.getTextWatcher(2));
        InputFilter pwdFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                    int dend) {
                // Every character of the newly typed or pasted text is looked up in the
                // allowed-character string. If any lookup gives a position of zero or below, the
                // whole inserted chunk is replaced by an empty string, not just that one
                // character. Returning null accepts the input unchanged.
                for (int i = start; i < end; i++) {

                    if ("\\\\_)(#.,?!';\u2026~@/\\-:$+=`^*%&\\[\\]<>{|\u00b7\u00a5\u00a3\u20ac}\"1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                            .indexOf(source.charAt(i)) <= 0) {
                        return "";
                    }
                }
                return null;
            }
        };

        InputFilter maxFilter = new InputFilter.LengthFilter(25);

        // The array is applied in order: text is first cut to 25 characters, then checked by the
        // character filter. The same array is shared by both fields.
        InputFilter[] filters = { maxFilter, pwdFilter };
        etSetPassword.setFilters(filters);
        etSetPassword.setOnFocusChangeListener(biz.setOnFocusChangeListener(1));
        etSurePassword.setOnFocusChangeListener(biz.setOnFocusChangeListener(2));
        etSurePassword.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.ll_back:
                finish();
                break;

            //清除输入框的内容   
            case R.id.ll_password_clear:
                // Setting empty text also fires the TextWatcher added by the biz for that field.
                etSetPassword.setText("");
                break;
            case R.id.ll_sure_password_clear:
                etSurePassword.setText("");
                break;

            //点击完成   
            case R.id.tv_accomplish:
                biz.llAccomplishOnClick();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the turn message is hidden and the screen finished, then the event is
        // still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TurnMessageUtil.hideTurnMessage();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "找回修改密码";
    }

}
