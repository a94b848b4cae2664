/*
 * Shows a commit dialog as an activity, with a title, subtitle, up to three content lines and
 * buttons, all taken from options returned by AlertInfoUtil.getOptions(). The options are read
 * once at creation. A null or empty content line is hidden. A button click is mapped to OK or
 * cancel by isOkOnRight, then the options are cleared and the activity closes. The back key closes
 * it only when isOnBackExit is set.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.util.AlertInfoUtil;

public class AlertInfoActivity extends AbstractBaseActivity implements View.OnClickListener {

	private View layout;
	private TextView title;
	private TextView subtitle;
	private TextView firstLine;
	private TextView secondLine;
	private TextView thirdLine;
	private TextView singleAction;
	private View multiAction;
	private TextView rightAction;
	private TextView leftAction;

	/**
	 * Read once in init and cleared on every close.
	 */
	private AlertInfoUtil.AlertInfoOptions options;
	
	@Override
	public void createInit( Bundle savedInstanceState) {
		setContentView(R.layout.activity_questionnaire_dialog_commit);
		init();
	}
	
	@Override
	public void onClick(View v) {
		// There is no default case, so the single-action button keeps this initial true and counts
		// as OK.
		boolean isOkClick = true;
		switch (v.getId()) {
			case R.id.dialog_confirm_action_left:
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
			overridePendingTransition(0, R.anim.dialog_activity_close);
		}
	}

	private void init() {
		layout = this.findViewById(R.id.dialog_confirm_layout);
		title = (TextView) this.findViewById(R.id.dialog_confirm_title);
		subtitle = (TextView) this.findViewById(R.id.dialog_confirm_subtitle);
		firstLine = (TextView) this.findViewById(R.id.dialog_confirm_content_first_line);
		secondLine = (TextView) this.findViewById(R.id.dialog_confirm_content_second_line);
		thirdLine = (TextView) this.findViewById(R.id.dialog_confirm_content_third_line);
		singleAction = (TextView) this.findViewById(R.id.dialog_confirm_action_single);
		multiAction = this.findViewById(R.id.dialog_confirm_action_layout);
		rightAction = (TextView) this.findViewById(R.id.dialog_confirm_action_right);
		leftAction = (TextView) this.findViewById(R.id.dialog_confirm_action_left);

		// Read only here; unlike AlertActivity there is no onNewIntent, so a reused instance keeps
		// its first options.
		options = AlertInfoUtil.getOptions();

		// An alpha of 100 out of 255 leaves the background about 40% opaque.
		layout.getBackground().setAlpha(100);
		if (options.isSingleAction()) {
			multiAction.setVisibility(View.GONE);
			singleAction.setVisibility(View.VISIBLE);
		} else {
			multiAction.setVisibility(View.VISIBLE);
			singleAction.setVisibility(View.GONE);
		}
		
		this.rightAction.setOnClickListener(this);
		this.leftAction.setOnClickListener(this);
		this.singleAction.setOnClickListener(this);
		
		this.title.setText(options.getTitle());
		this.subtitle.setText(options.getSubtitle());
		// A null or empty line is set to GONE so it takes no space. For example, with only the
		// first line given, the second and third views collapse.
		if(options.getFirstLine()!=null && !options.getFirstLine().equals("")){
			this.firstLine.setText(options.getFirstLine());
		}else{
			this.firstLine.setVisibility(View.GONE);
		}
		if(options.getSecondLine()!=null && !options.getSecondLine().equals("")){
			this.secondLine.setText(options.getSecondLine());
		}else{
			this.secondLine.setVisibility(View.GONE);
		}
		if(options.getThirdLine()!=null && !options.getThirdLine().equals("")){
			this.thirdLine.setText(options.getThirdLine());
		}else{
			this.thirdLine.setVisibility(View.GONE);
		}
		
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
			// When exit is off it returns false without super, so the page stays open.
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
