/*
 * Shows a list of evaluation item names for EvaluateDetailActivity to choose from. The names and
 * the current position come from the "item_list" and "item_index" extras, and the adapter receives
 * both. Tapping a different row returns RESULT_OK with that row's position under "item_index".
 * Tapping the current row, or pressing back, closes the screen without setting a result, so the
 * caller keeps its state.
 */
package com.prirator.android.mt.teacher.activity.moralevaluation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.moralevaluation.EvaluateItemListAdapter;

import java.util.List;

public class EvaluateItemListActivity extends AbstractBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTitleTv;
    private ImageView mBackIv;
    private LinearLayout mBackLl;
    private ListView mListView;

    private EvaluateItemListAdapter mAdapter;
    // 标记传递过来的item
    private int mIndex = 0;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evaluate_item_list);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mListView = (ListView) findViewById(R.id.lv_evaluate_item);
    }

    private void initData() {
        mTitleTv.setText(getName());
        mAdapter = new EvaluateItemListAdapter(this);
        mListView.setAdapter(mAdapter);
        // With no extras, the adapter is left without data and mIndex stays 0.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                List<String> itemList = bundle.getStringArrayList("item_list");
                mIndex = bundle.getInt("item_index", 0);
                mAdapter.setData(itemList, mIndex);
            }
        }

    }

    private void initListener() {
        mBackIv.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.choose_evaluate_item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.back_iv:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, opened with item_index 1, tapping row 3 returns item_index 3, while tapping
        // row 1 just goes back. The row position matches the item's index in the caller's list.
        if (mIndex == position) {
            onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("item_index", position);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            onBackPressed();
        }

    }


}
