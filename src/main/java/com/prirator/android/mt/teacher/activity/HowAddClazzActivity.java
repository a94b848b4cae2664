/*
 * Shows a help screen on adding a class. The texts for the second step and the closing note are
 * chosen from an int extra passed by the opening screen, and the screen closes when the confirm
 * view is tapped.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.model.constants.Constants;

/**
 * 添加 完善  收件人  如何添加班级
 */
public class HowAddClazzActivity extends AbstractBaseActivity implements
		View.OnClickListener {

	@Override
	public void createInit(Bundle savedInstanceState) {
		// The layout must be set before initData runs, because findViewById looks up views in the
		// inflated layout.
		setContentView(R.layout.how_to_add_class_layout);
		initData();
	}

	/*
	 * 初始化
	 */
	private int mFrom = 0;

	private void initData() {
		TextView sureTv = (TextView) findViewById(R.id.sure_tv);
		sureTv.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// With no extras, mFrom stays 0 and falls to the default branch.
		if (bundle != null)
			mFrom = bundle.getInt(Constants.Extra.CHOOSE_SELECT_TYPE, 0);
		TextView secondDetailTv = (TextView) findViewById(R.id.second_step_detail_tv);
		TextView endMoreTv = (TextView) findViewById(R.id.end_more_tv);
		switch (mFrom) {
		// Only 592 and 593 show the first detail string alone. Any other value, including the 0
		// fallback, appends the second detail string and uses the other closing note.
		case 592:
		case 593:
			secondDetailTv.setText(R.string.add_class_detail_1);
			endMoreTv.setText(R.string.add_class_more_2);
			break;
		default:
			secondDetailTv.setText(getString(R.string.add_class_detail_1)
					+ getString(R.string.add_class_detail_2));
			endMoreTv.setText(R.string.add_class_more_1);
			break;
		}
	}

	@Override
	public String getName() {
		return "完善接收人";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_tv:
			// Finishing returns to whichever screen opened this one.
			finish();
			break;
		default:
			break;
		}
	}
	
}
