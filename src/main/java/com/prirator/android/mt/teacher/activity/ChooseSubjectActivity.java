/*
 * Lets the user pick one subject from a list loaded through ChooseSubjectBiz, or type a new one,
 * and returns the chosen name to the caller. createInit builds the biz with a handler, wires the
 * views, then starts a load. The handler's success message builds the adapter; until then
 * mSubjectListAdapter stays null, and the click code checks for that. One state container switches
 * between loading, no-network and failure views, and each retry goes back through loadSubjects.
 * Typed subjects are committed by dealEditSubject from the add row, list taps, keyboard Done,
 * keyboard hide and confirm, and each add or delete sends the whole list to the server through the
 * biz.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.SubjectListAdapter;
import com.prirator.android.mt.teacher.biz.ChooseSubjectBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.Subject;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.view.CustomView;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

/**
 * 选择科目对应的activity
 */
public class ChooseSubjectActivity extends AbstractBaseActivity implements View.OnClickListener,
                                                                           AdapterView.OnItemClickListener,
                                                                           SubjectListAdapter.ItemDelete,
                                                                           TextView.OnEditorActionListener {
    private static final String TAG = ChooseSubjectActivity.class.getSimpleName();

    private SubjectListAdapter mSubjectListAdapter;

    private TextView mTitleTv;
    
    private TextView mSureTv;

    private ListView mSubjectLv;

    private RelativeLayout mEditSubjectRl;

    private RelativeLayout mAddSubjectRl;

    private EditText mSubjectEt;

    private LinearLayout mBackLl;
    
    /**
     * Subject name passed in by the caller under the "ChooseSubject" extra. When it is non-empty,
     * initSubjects hands it to the adapter so that entry starts out selected.
     */
    private String oldChoose;

    // 页面状态
    private LinearLayout mStateLl;
    /**
     * Only one of mContentSv and mStateLl is visible at a time; the show* methods flip both
     * together.
     */
    private ScrollView mContentSv;

    private ChooseSubjectBiz mChooseSubjectBiz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_subject);
        // The handler is how the biz reports load results back, so it must exist before initData
        // starts the load.
        mChooseSubjectBiz = new ChooseSubjectBiz(new ChooseSubjectHandler(new WeakReference<Activity>(this)));
        // initView runs first because initData writes into mTitleTv and mSureTv.
        initView();
        initData();
    }

    private void initData() {
    	oldChoose = getIntent().getStringExtra("ChooseSubject");
    	mTitleTv.setText(getName());
        mSureTv.setText(R.string.sure);
        loadSubjects();
    }

    /**
     * Receives ChooseSubjectBiz result codes. Success swaps in the content and builds the adapter
     * from the loaded subjects, failure shows the retry view, and other codes are ignored.
     */
    public class ChooseSubjectHandler extends Handler {

        private WeakReference<Activity> mActivityWeakReference;

        public ChooseSubjectHandler(WeakReference<Activity> activityWeakReference) {
            this.mActivityWeakReference = activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChooseSubjectBiz.GET_SUBJECTS_SUCCESS:
                    showContent();
                    initSubjects();
                    break;
                case ChooseSubjectBiz.GET_SUBJECTS_FAIL:
                    showLoadFailView();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 开始加载科目
     */
    private void loadSubjects() {
        // With no network no request is made. The retry button on that view calls this method
        // again, so the check repeats on each retry.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullView();
        } else {
            showLoaddingView();
            this.mChooseSubjectBiz.loadSubjects();
        }
    }

    /**
     * 显示内容
     */
    private void showContent() {
        mContentSv.setVisibility(View.VISIBLE);
        mStateLl.setVisibility(View.GONE);
    }

    /**
     * 显示加载view
     */
    private void showLoaddingView() {
        mContentSv.setVisibility(View.GONE);
        mStateLl.setVisibility(View.VISIBLE);
        // removeAllViews keeps the state container holding exactly one state view, even after
        // repeated retries.
        mStateLl.removeAllViews();
        mStateLl.addView(CustomView.addLoaddingView(this, mStateLl));
    }

    /**
     * 显示获取数据失败的view
     */
    private void showLoadFailView() {
        mContentSv.setVisibility(View.GONE);
        mStateLl.setVisibility(View.VISIBLE);
        mStateLl.removeAllViews();
        mStateLl.addView(CustomView.addLoadDataFailView(this, mStateLl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubjects();
            }
        }));
    }

    /**
     * 显示网络为空的view
     */
    private void showNetNullView() {
        mContentSv.setVisibility(View.GONE);
        mStateLl.setVisibility(View.VISIBLE);
        mStateLl.removeAllViews();
        mStateLl.addView(CustomView.addWifiOffView(this, mStateLl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubjects();
            }
        }));
    }

    private void initView() {
        this.mTitleTv = (TextView) this.findViewById(R.id.tv_title);
        this.mSureTv = (TextView) this.findViewById(R.id.tv_right);
        this.mSubjectLv = (ListView) this.findViewById(R.id.subject_lv);
        this.mEditSubjectRl = (RelativeLayout) this.findViewById(R.id.edit_subject_rl);
        this.mAddSubjectRl = (RelativeLayout) this.findViewById(R.id.add_subject_rl);
        this.mSubjectEt = (EditText) this.findViewById(R.id.subject_et);
        this.mBackLl = (LinearLayout) this.findViewById(R.id.ll_back);
        this.mStateLl = (LinearLayout) this.findViewById(R.id.layout_state);
        this.mContentSv = (ScrollView) this.findViewById(R.id.content_sv);

        mSubjectEt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        this.mBackLl.setOnClickListener(this);
        this.mSubjectLv.setOnItemClickListener(this);
        this.mSureTv.setOnClickListener(this);
        this.mAddSubjectRl.setOnClickListener(this);
        this.mSubjectEt.setOnEditorActionListener(this);
    }


    
    @Override
    public String getName() {
        return getString(R.string.choose_subject);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_subject_rl:
            // 当无正常显示列表,且页面状态为加载失败或者自定义选择科目时.点击加载科目列表
            if (mSubjectListAdapter == null &&                 (mChooseSubjectBiz.LOAD_SUBJECT_STATE == 768 || mChooseSubjectBiz.LOAD_SUBJECT_STATE == 771)) {
                mChooseSubjectBiz.loadSubjects();
                return;
            }

            // A second tap while the edit row is open commits the typed name first; if the box is
            // empty the tap does nothing.
            if (this.mEditSubjectRl.getVisibility() == View.VISIBLE) {
                if (StringUtils.isEmpty(this.mSubjectEt.getText().toString())) {
                    return;
                }
                dealEditSubject();
            }
            // The list holds at most 13 subjects. At 12 entries the add row is hidden as the edit
            // row opens, because the typed one is the last allowed; 12 plus one typed gives 13,
            // and dealEditSubject only re-shows the row below 13.
            if (mSubjectListAdapter.getCount() < 13) {
                if (mSubjectListAdapter.getCount() == 12) {
                    mAddSubjectRl.setVisibility(View.GONE);
                }
                this.mEditSubjectRl.setVisibility(View.VISIBLE);
                this.mChooseSubjectBiz.showSoftKeyboard(mSubjectEt, this);
                // Clearing the selection makes the typed name the pending choice, which the
                // confirm branch relies on.
                this.mSubjectListAdapter.setChooseIndex(-1);
            }
            break;

        case R.id.ll_back:
            this.back();
            break;

        case R.id.tv_right:
            if (mSubjectListAdapter != null) {
                boolean isAdd = false;
                // 选择项为空
                if (this.mSubjectListAdapter.getChooseIndex() == -1 && this.mEditSubjectRl.getVisibility() == View.GONE) {
                    DialogMessage.showToast(ChooseSubjectActivity.this, "请选择科目");
                    return;
                    // 编辑框可能有值没加到列表
                } else if (this.mSubjectListAdapter.getChooseIndex() == -1 && this.mEditSubjectRl.getVisibility() == View.VISIBLE
                           && StringUtils.isEmpty(this.mSubjectEt.getText().toString().trim())) {
                    DialogMessage.showToast(ChooseSubjectActivity.this, "请填写科目名称");
                    return;
                    // 编辑框有值,没有加到列表
                } else if (this.mSubjectListAdapter.getChooseIndex() == -1 && this.mEditSubjectRl.getVisibility() == View.VISIBLE
                           && !StringUtils.isEmpty(this.mSubjectEt.getText().toString().trim())) {
                    // 判断输入科目已经在列表里面了
                    if (!dealEditSubject()) {
                        return;
                    }
                    // dealEditSubject has already synced the list, so isAdd skips a second sync
                    // below.
                    isAdd = true;
                }
                // 选择科目(科目框选择或编辑框选择)
                String subjectName = mSubjectListAdapter.chooseSubjName();
                // 没有添加科目
                if (!isAdd) {
                    this.mChooseSubjectBiz.syncSubjectsToServer(mSubjectListAdapter.getDatas());
                }
                Intent pData = new Intent();
                pData.putExtra("subjectName", subjectName);
                // The caller receives the name under "subjectName" with RESULT_OK; leaving through
                // back returns no data.
                setResult(Activity.RESULT_OK, pData);
                this.back();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 返回
     */
    private void back() {
        if (this.mSubjectEt != null) {
            ActivityUtil.hideSoftInput(this.mSubjectEt, this);
            try {
                // Sleeps 50 ms on the calling thread after asking the keyboard to hide, then
                // finishes. An interrupt only prints the trace, and finishing still proceeds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.finish();
        // The slide transitions are applied right after finish() so they govern the exit.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        this.back();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Any open edit row is committed before the tap changes the selection.
    	dealEditSubject();
        // Positions at or beyond the adapter count are not list entries and are ignored.
        if (position < mSubjectListAdapter.getCount()) {
            mSubjectListAdapter.selectItem(position);
        }
    }

    /**
     * 处理添加科目
     */
    private boolean dealEditSubject() {
        // Returns true only when a new, non-duplicate subject was appended. A closed edit row,
        // empty text or a duplicate all give false.
        boolean resultFlag = false;
        // 处理输入科目
        if (this.mEditSubjectRl.getVisibility() != View.GONE) {
            String subjectName = this.mSubjectEt.getText().toString().trim();
            // The box is cleared and the row hidden before validation, so a rejected or empty name
            // is discarded rather than left for editing.
            this.mSubjectEt.setText("");
            LogUtils.LOGI(TAG, "subjectName:" + subjectName);
            this.mEditSubjectRl.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(subjectName)) {
                // 判断输入科目已经在列表里面了
                if (this.mChooseSubjectBiz.isExistSubject(mSubjectListAdapter.getDatas(), subjectName)) {
                    DialogMessage.showToast(ChooseSubjectActivity.this, "已经存在该科目");
                    // On a duplicate the add row comes back so the user can try again. The list is
                    // unchanged and nothing is synced.
                    mAddSubjectRl.setVisibility(View.VISIBLE);
                } else {
                    Subject subject = new Subject(subjectName);
                    mSubjectListAdapter.addSubject(subject);
                    // Marks the sync as carrying a new subject; deleteItem sets the same flag to
                    // false before its own sync.
                    this.mChooseSubjectBiz.SERVER_SUBJECT_IS_NEW=true;
                    this.mChooseSubjectBiz.syncSubjectsToServer(mSubjectListAdapter.getDatas());
                    if (mSubjectListAdapter.getCount() < 13) {
                        mAddSubjectRl.setVisibility(View.VISIBLE);
                    }
                    resultFlag = true;
                }
            }
        }
        return resultFlag;
    }

    @Override
	public void deleteItem(int position) {
		// Called back by the adapter on a delete. The current list is sent with the flag cleared,
		// and dropping below 13 entries brings the add row back.
		this.mChooseSubjectBiz.SERVER_SUBJECT_IS_NEW=false;
		this.mChooseSubjectBiz.syncSubjectsToServer(mSubjectListAdapter.getDatas());
		if (mSubjectListAdapter.getCount() < 13) {
			mAddSubjectRl.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // Only the Done action, set in initView, is consumed. Other actions return false so the
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.dealEditSubject();
            this.mChooseSubjectBiz.hideSoftKeyboard(mSubjectEt, this);
            ret = true;
        }
        return ret;
    }

    private void initSubjects() {
        // The adapter is built only here, on load success, so it is non-null from this point on.
        this.mSubjectListAdapter = new SubjectListAdapter(this,mChooseSubjectBiz.getSubjects());
        this.mSubjectLv.setAdapter(mSubjectListAdapter);
        this.mSubjectListAdapter.setItemDelListener(this);
        //已经选择的科目
        if(!StringUtils.isEmpty(oldChoose)){
        	this.mSubjectListAdapter.setOldChoose(this.oldChoose);
        }
        // If the server list already has 13 or more subjects there is no room, so the add row is
        // hidden from the start.
        if(mChooseSubjectBiz.getSubjects().size()>=13){
        	mAddSubjectRl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHideKeyboard() {
        dealEditSubject();
    }

}
