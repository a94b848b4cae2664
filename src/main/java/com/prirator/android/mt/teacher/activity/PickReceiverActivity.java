/*
 * Lets the user pick notice receivers by editing the shared static NoticeOverviewActivity.mClazzs
 * in place. Before any edits, a deep copy made by a JSON round trip is kept in tempClazzs. Back
 * restores that copy, while confirm keeps the edits and returns RESULT_OK. The confirm button is
 * enabled only while at least one class has a chooser count above zero, and this is checked again
 * after each adapter item click.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.PickReceiverAdapter;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接受人
 */
public class PickReceiverActivity extends AbstractBaseListActivity implements View.OnClickListener,
        PickReceiverAdapter.ItemClickListener {
    /** 控件 */
    private LinearLayout llBack;
    private TextView tvTitle, tvRight;
    private ListView listView;
    private PickReceiverAdapter pickReceiverAdapter;

    private List<Clazz> tempClazzs = new ArrayList<Clazz>();
    private int selectedCount = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            this.onBackPressed();
            break;
        case R.id.tv_right:
            // Confirming keeps whatever the adapter changed in mClazzs; no rollback happens on
            // this path.
            setResult(Activity.RESULT_OK);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pick_receiver);
        initView();
        initData();
    }

    private void initView(){
        listView = getListView();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvRight = (TextView) findViewById(R.id.tv_right);

        llBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    private void initData(){
        tvTitle.setText(this.getName());
        tvRight.setText(this.getString(R.string.sure));
        // Evaluated against the shared list as it was on entry, so a list with earlier selections
        // starts with confirm enabled.
        if (checkSelected()) {
            tvRight.setEnabled(true);
        } else {
            tvRight.setEnabled(false);
        }

        // Serializing and re-parsing builds new Clazz objects, so later edits to mClazzs do not
        // reach the snapshot.
        String classStr = JSONObject.toJSONString(NoticeOverviewActivity.mClazzs);
        tempClazzs = JSONHelper.parseArray(classStr, Clazz.class);

        pickReceiverAdapter = new PickReceiverAdapter(this);
        pickReceiverAdapter.setItemClicked(this);
        listView.setAdapter(pickReceiverAdapter);
    }

    @Override
    public String getName() {
        return this.getString(R.string.notice_select_receiver);
    }

    @Override
    public void onBackPressed() {
        //回滚以前的数据
        NoticeOverviewActivity.mClazzs = tempClazzs;
        finish();
    }

    private boolean checkSelected() {
        // Shadows the field of the same name; counts classes whose getChooserNums() is above 0, so
        // an empty list gives false and keeps confirm disabled.
        int selectedCount = 0;
        for (Clazz clazz : NoticeOverviewActivity.mClazzs) {
            if (clazz.getChooserNums() > 0) {
                selectedCount++;
            }
        }
        return selectedCount > 0;
    }

    @Override
    public void onItemClicked() {
        if (checkSelected()) {
            tvRight.setEnabled(true);
        } else {
            tvRight.setEnabled(false);
        }
    }
}
