/*
 * Lets the user filter a list of people passed in through the launching intent and return one of
 * them to the caller. Each edit of the search field sends the trimmed text to SearchRecPerBiz,
 * which is constructed with this activity as its ISearChRecPerView. Results come back through
 * showRec into the list adapter. Tapping a row finishes with RESULT_OK and that person's user id.
 * Tapping cancel finishes with RESULT_CANCELED and no data.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.SearchRecPerBiz;
import com.prirator.android.mt.teacher.chooseRec.ui.adapter.SearchResAdapter;

import java.util.List;

public class SearchRecPerActivity extends AbstractBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ISearChRecPerView{
    private EditText mSearchContentEt;
    private TextView mCancelTv;
    private ListView mResLv;
    private SearchRecPerBiz mSearchRecPerBiz;
    private SearchResAdapter mSearchResAdapter;
    private int serviceType;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_rec_person);
        mSearchContentEt = (EditText)findViewById(R.id.search_content_et);
        mCancelTv = (TextView)findViewById(R.id.cancel_tv);
        mResLv = (ListView)findViewById(R.id.result_lv);
        // The watcher reads mSearchRecPerBiz only when text changes, so it works even though the
        // biz is created later in initData, as long as no edit fires before createInit returns.
        mSearchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearchRecPerBiz.search(s.toString().trim());
            }
        });
        mCancelTv.setOnClickListener(this);
        mResLv.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        mSearchRecPerBiz = new SearchRecPerBiz(this);
        if (getIntent() != null) {
            // The full candidate list arrives as a Serializable extra under "key_all_person" and
            // is handed to the biz before any search can run.
            List<RecPersonEntity> datas = (List<RecPersonEntity>) getIntent().getSerializableExtra("key_all_person");
            // A missing extra leaves serviceType at -1, and that value is passed unchanged to the
            // adapter.
            serviceType = getIntent().getIntExtra("rec_service_type", -1);
            mSearchRecPerBiz.setRecPersonEntities(datas);
            mSearchResAdapter = new SearchResAdapter(this);
            mSearchResAdapter.setServiceType(serviceType);
            mResLv.setAdapter(mSearchResAdapter);
        }
    }

    @Override
    public String getName() {
        return "查找接收人";
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCancelTv)) {
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the adapter, so position refers to the list last passed to showRec,
        // not to the full list from the intent.
        RecPersonEntity recPersonEntity = mSearchResAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("result_search", recPersonEntity.getUserId());
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void showRec(List<RecPersonEntity> mDatas) {
        // The biz calls back here with each result list, and the adapter simply replaces what it
        // shows.
        mSearchResAdapter.setDatas(mDatas);
    }
}
