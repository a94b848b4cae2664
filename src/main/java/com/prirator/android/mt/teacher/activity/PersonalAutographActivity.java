/*
 * Lets the user edit a personal signature. The text passed in under the "autograph" extra is
 * placed in an input field, and PersonalAutographBiz watches the field and sends the update. The
 * screen closes once an UPDATE_AUTOGRAPH event arrives. The publish button shows a progress
 * message, which the event handler or the back key hides again. On success, result code 300 tells
 * the caller to reread the signature from the account model.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.PersonalAutographBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

/**
 * 修改个性签名
 */

public class PersonalAutographActivity extends AbstractBaseActivity implements View.OnClickListener {
    
    private TextView tvTitle;
    private TextView tvTitleRight;
    private TextView tvInputLength;
    private EditText etInput;
    private LinearLayout llBack;
    private PersonalAutographBiz biz;
    
    
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personality_autograph);
        //设置标题
        tvTitle = (TextView) findViewById(R.id.tv_title);
        //设置标题内容
        tvTitle.setText(R.string.personal_personality_autograph);
        /** 标题左边的返回 */
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitleRight = (TextView) findViewById(R.id.tv_right);
        /** 个性签名发表 */
        tvTitleRight.setText(R.string.personal_autograph_publish);
        /** 输入框中的字符长度 */
        tvInputLength = (TextView) findViewById(R.id.tv_input_length);
        /** 输入框中的内容 */
        etInput = (EditText) findViewById(R.id.et_input);
        llBack.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        // The biz gets both the input field and the length label, so the counter and the upload
        // work from the same views.
        biz = new PersonalAutographBiz(this, etInput, tvInputLength);
        
        // The watcher is attached before the text is prefilled, so the setText below already
        // passes through it.
        etInput.addTextChangedListener(biz.getTextWatcher());
        /** 从来源Intent中获取数据信息 */
        etInput.setText(getIntent().getStringExtra("autograph"));
        //将光标移至末端。
        etInput.setSelection(etInput.getText().length());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.tv_right://修改个性签名
                // The progress message stays up until UPDATE_AUTOGRAPH arrives or back is pressed;
                // a failed request does not reach this class.
                etInput.clearFocus();
                TurnMessageUtil.showTurnMessage("发表中...", PersonalAutographActivity.this);
                biz.updateAutograph();
                break;
        }
    }
    
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case UPDATE_AUTOGRAPH:
                TurnMessageUtil.hideTurnMessage();
                DialogMessage.showToastOK(PersonalAutographActivity.this, R.string.set_autograph_success);
                // 300 is the code PersonalDataActivity.onActivityResult checks before it reloads
                // the signature from the account model.
                setResult(300);
                finish();
                break;
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TurnMessageUtil.hideTurnMessage();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public String getName() {
        return "个性签名修改";
    }
}
