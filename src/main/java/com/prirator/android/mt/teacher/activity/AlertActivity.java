/*
 * Shows a confirm dialog as an activity, with its title, button labels, layout and callback taken
 * from shared options returned by AlertUtil.getOptions(). The options are read at creation and
 * again in onNewIntent. A button click is mapped to OK or cancel by isOkOnRight and the matching
 * callback runs. Then the options are cleared and the activity closes with a fade. The back key
 * closes it only when isOnBackExit is set.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.util.AlertUtil;

public class AlertActivity extends AbstractBaseActivity implements View.OnClickListener {

	private View layout;
	private TextView title;
	private TextView singleAction;
	private View multiAction;
	private TextView rightAction;
	private TextView leftAction;

	/**
	 * Replaced on each initOptions and cleared on every close.
	 */
	private AlertUtil.AlertOptions options;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the shared options, so a reused instance shows the newest alert rather than the
		// old one.
		initOptions();
	}

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_dialog_confirm);
		initView();
		initListeners();
		initOptions();
	}

	@Override
	public void onClick(View v) {
		// Starts as true so the single-action button, which falls to the default case, counts as
		// OK.
		boolean isOkClick = true;
		switch (v.getId()) {
		case R.id.dialog_confirm_action_left:
			// Example: with isOkOnRight true, the left button carries the cancel label and a click
			// on it calls onCancelClicked.
			if (options.isOkOnRight()) {
				isOkClick = false;
			} else {
				isOkClick = true;
			}
			break;

		case R.id.dialog_confirm_action_right:
			if (options.isOkOnRight()) {
				isOkClick = true;
			} else {
				isOkClick = false;
			}
			break;
		default:
			break;
		}
		// Whatever the callback throws, the finally block still clears the options and closes the
		// dialog.
		try {
			if (isOkClick) {
				options.getCallback().onOKClicked();
			} else {
				options.getCallback().onCancelClicked();
			}
		} catch (Throwable e) {
		} finally {
			options.clear();

			finish();
			overridePendingTransition(0, R.anim.activity_fade_out);
		}
	}

	private void initView() {
		this.layout = this.findViewById(R.id.dialog_confirm_layout);
		this.title = (TextView) this.findViewById(R.id.dialog_confirm_title);
		this.multiAction = this.findViewById(R.id.dialog_confirm_action_layout);
		this.singleAction = (TextView) this.findViewById(R.id.dialog_confirm_action_single);
		this.rightAction = (TextView) this.findViewById(R.id.dialog_confirm_action_right);
		this.leftAction = (TextView) this.findViewById(R.id.dialog_confirm_action_left);
		// An alpha of 100 out of 255 leaves the background about 40% opaque.
		this.layout.getBackground().setAlpha(100);
	}

	private void initListeners() {
		this.rightAction.setOnClickListener(this);
		this.leftAction.setOnClickListener(this);
		this.singleAction.setOnClickListener(this);
	}

	private void initOptions() {
		options = AlertUtil.getOptions();

		if (options.isSingleAction()) {
			multiAction.setVisibility(View.GONE);
			singleAction.setVisibility(View.VISIBLE);
		} else {
			multiAction.setVisibility(View.VISIBLE);
			singleAction.setVisibility(View.GONE);
		}

		this.title.setText(options.getTitle());
		this.singleAction.setText(options.getOkText());
		// Labels are swapped by the same isOkOnRight flag that onClick uses, so each button's text
		// matches the callback it fires.
		this.leftAction.setText(options.isOkOnRight() ? options.getCancelText() : options.getOkText());
		this.rightAction.setText(options.isOkOnRight() ? options.getOkText() : options.getCancelText());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes without calling either callback, then still passes the key to super.
			// When exit is off it returns false without super, so the default back handling does
			// not close the page.
			if (options.isOnBackExit()) {
				options.clear();
				finish();
				overridePendingTransition(0, R.anim.dialog_activity_close);
			} else {
				return result;
			}
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * 获取当前页面的名字
	 */
	@Override
	public String getName() {
		return "弹出层";
	}
}
