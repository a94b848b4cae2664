/*
 * Runs a phone-number verification screen with mobile and SMS-code fields, handing the button
 * logic to ProvingMobileBiz, which receives the relevant views. The string extra "type" selects
 * the variant. "2" and "4" show a customer-service help line, "3" relabels the next button, and
 * "4" asks for the current number and returns the new one. The "title" extra supplies the title
 * resource. Result codes from screens started by the biz are mapped to this screen's own result in
 * onActivityResult.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ProvingMobileBiz;
import com.prirator.android.mt.teacher.model.constants.Constants;

/**
 * 通过验证码 来找会密码
 */
public class ProvingMobileActivity extends AbstractBaseActivity implements View.OnClickListener {
    private LinearLayout llBack,llClearMobile;
    private TextView tvTitle;
    private EditText etMobile;
    private EditText etSms;
    private TextView tvNextStep;
    private TextView tvGainProving;
    private String type;
    private ProvingMobileBiz biz;
    private LinearLayout llPhoneNumber;
    private TextView tvHelp;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_proving_mobile);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        int title = getIntent().getIntExtra("title", 0);
        type = getIntent().getStringExtra("type");
        tvTitle.setText(title);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etSms = (EditText) findViewById(R.id.et_sms);
        tvGainProving = (TextView) findViewById(R.id.tv_gain_proving);
        tvGainProving.setOnClickListener(this);

        llClearMobile = (LinearLayout) findViewById(R.id.ll_clear_mobile);
        llClearMobile.setOnClickListener(this);

        tvNextStep = (TextView) findViewById(R.id.tv_next_step);
        tvNextStep.setOnClickListener(this);
        tvHelp = (TextView) findViewById(R.id.customer_service_help_tv);
        llPhoneNumber = (LinearLayout)findViewById(R.id.service_phone_ll);
        // A missing "type" extra gives null; "4".equals(null) is false, so the service-phone row
        // is hidden.
        if ("4".equals(type)){
            configHelpSpan(getString(R.string.call_customer_service_for_proving_old_phone));
            llPhoneNumber.setVisibility(View.VISIBLE);
        }else if ("2".equals(type)){
            configHelpSpan(getString(R.string.call_customer_service_for_get_back_pwd));
            llPhoneNumber.setVisibility(View.VISIBLE);
        }else{
            llPhoneNumber.setVisibility(View.GONE);
        }
        // Built after every view it receives has been looked up, so it must stay below those
        // findViewById calls.
        biz = new ProvingMobileBiz(this, tvNextStep, etMobile, etSms, tvGainProving, llClearMobile);


        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear button; gaining focus shows it only when the
                // field already has text.
                if(!hasFocus){
                    llClearMobile.setVisibility(View.GONE);
                }else if(hasFocus && !etMobile.getText().toString().isEmpty()){
                    llClearMobile.setVisibility(View.VISIBLE);
                }
            }
        });
        //手机号
        etMobile.addTextChangedListener(biz.getWatcher(1));
        //验证码
        etSms.addTextChangedListener(biz.getWatcher(0));

        if ("3".equals(type)) {
            tvNextStep.setText(R.string.reg_tv_success);
        } else {
            tvNextStep.setText(getString(R.string.reg_tv_next_step));
        }
        if ("4".equals(type)) {
            etMobile.setHint(getString(R.string.hint_current_phonenumber));
        } else {
            etMobile.setHint(getString(R.string.hint_phonenumber));
        }
    }

    private void configHelpSpan(String pre) {
        String phoneNumber = getString(R.string.service_phone_number);
        String fullContent = pre + phoneNumber;
        // The span covers only the number. With a 10-char prefix and a 12-char number it spans
        // [10, 22); INCLUSIVE_EXCLUSIVE stretches it for text inserted at its start but not its
        // end.
        SpannableString spannableString = new SpannableString(fullContent);
        ClickableSpan phoneCallSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.app_orange_txt_selector));
                // Removes the default link underline so the number shows only in the app colour.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                jump2phoneCall();
            }
        };
        spannableString.setSpan(phoneCallSpan, pre.length(), pre.length()+phoneNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvHelp.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For type "4", code 200 returns the new mobile from the child's data to the caller; for
        // other types it only clears the mobile field and stays open.
        if (resultCode == 200) {
            if ("4".equals(type)) {
                // 返回新手机号
                Intent intent = new Intent();
                intent.putExtra("mobile", data.getStringExtra("mobile"));
                setResult(200, intent);
                finish();
            } else {
                etMobile.setText("");
            }
        } else if (resultCode == 400) {
            setResult(400);
            finish();
        } else if (resultCode == 500) {
            finish();
        } else if(resultCode == 0) {
			// A result of 0 closes this screen only when it answers the modify-phone request;
			// other requests are ignored.
			if(requestCode == Constants.REQUEST_CODE_MODIFY_PHONE_NUMBER) {
				setResult(0);
				finish();
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            biz.back();
            break;
        case R.id.tv_gain_proving:
            biz.tvGainProvingOnClick();
            break;
        case R.id.tv_next_step:
            biz.llNextStepOnClick();
            break;
        case R.id.ll_clear_mobile:
            etMobile.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Android返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // biz.back() runs first, and then the default key handling still proceeds through
            // super.
            biz.back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 获取当前手机号 */
    public String getMobile() {
        // Returns the raw field text without trimming or checking it.
        return etMobile.getText().toString();
    }

    private void jump2phoneCall(){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent= new Intent("android.intent.action.DIAL", Uri.parse("tel:"+getString(R.string.customer_service_phone_number)));
        startActivity(intent);
    }

    @Override
    public String getName() {
        return "验证修改手机号";
    }
}
