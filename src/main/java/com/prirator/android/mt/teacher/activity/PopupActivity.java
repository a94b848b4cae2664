/*
 * Shows a dialog-styled screen with two buttons configured by the int extra "tag". Only tag 0
 * (POPUP_GROUPINFO) gets labels and click behaviour. Confirm only shows its label as a toast,
 * while cancel shows a toast and then closes.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;

/**
 * 弹出对话框样式的界面<br>
 */
public class PopupActivity extends AbstractBaseActivity implements View.OnKeyListener, View.OnClickListener {
	private final int POPUP_GROUPINFO = 0;
	private Button btn_popup_confirm;
	private Button btn_popup_cancle;
	private int mTag;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_popup);
		btn_popup_confirm = (Button) findViewById(R.id.btn_popup_confirm);
		btn_popup_cancle = (Button) findViewById(R.id.btn_popup_cancle);

		initData();
		initListener();
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Both a missing bundle and a missing "tag" key leave mTag at 0, which selects the
			// group-info layout.
			mTag = bundle.getInt("tag");
		}
		switch (mTag) {
		case POPUP_GROUPINFO:
			btn_popup_confirm.setText("清空聊天记录");
			btn_popup_cancle.setText("取消");
			break;
		default:
			break;
		}
	}

	private void initListener() {
		btn_popup_confirm.setOnClickListener(this);
		btn_popup_cancle.setOnClickListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back finishes the screen and reports the key as consumed; every other key returns false
		// so default handling continues.
		boolean flag = false;
		// 使用自定义的按键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// For any tag other than 0, both buttons do nothing when clicked.
		switch (mTag) {
		case POPUP_GROUPINFO:
			switch (v.getId()) {
			case R.id.btn_popup_confirm:
				Toast.makeText(this, btn_popup_confirm.getText().toString(), Toast.LENGTH_SHORT).show();
				break;

			case R.id.btn_popup_cancle:
				Toast.makeText(this, btn_popup_cancle.getText().toString(), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			break;

		default:
			break;
		}
	}

	/** 获取Activity名称 */
	@Override
	public String getName() {
		return "其他";
	}
}
