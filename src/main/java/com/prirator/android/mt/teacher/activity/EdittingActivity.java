/*
 * Opens a one-field text editor whose title, action label and character limit are all chosen by
 * the integer "editTag" extra in the launching intent, and which starts from the "editContent"
 * extra. createInit binds the views and then runs initData, initTitleView and initView in that
 * order, because the two later steps both switch on the editTag that initData reads. The limit is
 * only shown: a watcher keeps a live character count and colours it as a warning once the text
 * passes the limit, but typing is never blocked.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;

public class EdittingActivity extends AbstractBaseActivity implements View.OnClickListener{
	
	private EditText et_edit;
	private LinearLayout ll_back;
	private TextView tv_title, tv_right, tv_edit_count_current, tv_edit_count_max;
	/**
	 * -1 matches no EditTag case, so with no extras the title and action label stay empty and the
	 * text, counters and watcher are never set up.
	 */
	private int editTag = -1;
	private String editContent = "";
	private int mLength = 0;
	
	interface EditTag {
		int EDIT_GROUP_NAME = 0;
		int EDIT_GROUP_SIGN = 1;
		int EDIT_GROUP_INTRO = 2;
		int EDIT_GROUP_KEY = 3;
		int EDIT_GROUP_REMARK = 4;
		int EDIT_GROUP_NICKNAME = 5;
	}

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editting);
		et_edit = (EditText) findViewById(R.id.et_edit);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_edit_count_current = (TextView) findViewById(R.id.tv_edit_count_current);
		tv_edit_count_max = (TextView) findViewById(R.id.tv_edit_count_max);
		
		initData();
		initTitleView();
		initView();
	}
	
	private void initTitleView() {
		String title = "";
		String right = "";
		ll_back.setOnClickListener(this);
		switch (editTag) {
		case EditTag.EDIT_GROUP_NAME:
			title = "群名称";
			right = "提交";
			break;
		case EditTag.EDIT_GROUP_SIGN:
			title = "群签名";
			right = "发表";
			break;
		case EditTag.EDIT_GROUP_INTRO:
			title = "群简介";
			right = "提交";
			break;
		case EditTag.EDIT_GROUP_KEY:
			title = "群关键字";
			right = "提交";
			break;
		case EditTag.EDIT_GROUP_REMARK:
			title = "群备注";
			right = "提交";
			break;
		case EditTag.EDIT_GROUP_NICKNAME:
			title = "我的群昵称";
			right = "提交";
			break;
		}
		tv_title.setText(title);
		tv_right.setText(right);
		tv_right.setOnClickListener(this);
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A bundle without "editTag" yields 0, which selects the group-name case.
			editTag = bundle.getInt("editTag");
			editContent = bundle.getString("editContent");
			// Kept so the counter and the cursor position start at the length of the preset text.
			mLength = editContent.length();
		}
	}

	private void initView() {
		switch (editTag) {
		case EditTag.EDIT_GROUP_NAME:
			initView(60);
			break;
		case EditTag.EDIT_GROUP_SIGN:
			initView(120);
			break;
		case EditTag.EDIT_GROUP_INTRO:
			initView(300);
			break;
		case EditTag.EDIT_GROUP_KEY:
			initView(20);
			break;
		case EditTag.EDIT_GROUP_REMARK:
			initView(24);
			break;
		case EditTag.EDIT_GROUP_NICKNAME:
			initView(36);
			break;
		}
	}
	
	/**
	 * Shared by every tag; only the limit differs, e.g. 60 for the group name and 300 for the
	 * introduction.
	 */
	private void initView(final int maxLength) {
		et_edit.setText(editContent);
		tv_edit_count_current.setText(String.valueOf(mLength));
		tv_edit_count_max.setText(String.valueOf(maxLength));
		initListener(maxLength);
	}
	
	private void initListener(final int maxLength) {
		// Must follow the setText in initView(int) so the cursor lands at the end of the existing
		// text, not at position 0.
		et_edit.setSelection(mLength);
		// Turning off horizontal scrolling lets long text wrap onto new lines.
		et_edit.setHorizontallyScrolling(false);
		et_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the colour changes: with a limit of 20, typing a 21st character turns the
				// count to the warning colour and it reads 21.
				if (s.length() > maxLength) {
					tv_edit_count_current.setTextColor(getResources().getColor(R.color.editting_count_current_warn));
				} else {
					tv_edit_count_current.setTextColor(getResources().getColor(R.color.editting_count_current_normal));
				}
				tv_edit_count_current.setText(String.valueOf(s.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			switch (editTag) {
			case EditTag.EDIT_GROUP_NAME:
				
				break;
			case EditTag.EDIT_GROUP_SIGN:
				
				break;
			case EditTag.EDIT_GROUP_INTRO:
				
				break;
			case EditTag.EDIT_GROUP_KEY:
				
				break;
			case EditTag.EDIT_GROUP_REMARK:
				
				break;
			case EditTag.EDIT_GROUP_NICKNAME:
				
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public String getName() {
		return "群修改";
	}
}
