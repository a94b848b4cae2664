/*
 * Lets the user edit a list of quick-reply texts and save them through QuickReplyManagerPresenter.
 * The presenter delivers the list via showQuickReplyList, and refreshReplyList rebuilds one
 * editable row per entry in mContainer. The add button inserts an empty entry at the top, and each
 * row's delete button removes its entry and reports it to the presenter. Text edits are written
 * straight into the QuickReply objects held in submitList, so the save button (mRightTv) hands the
 * edited list to the presenter, and submitSuccess closes the screen with RESULT_OK.
 */
package com.prirator.android.mt.teacher.activity.excellentwork;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.adapter.FilterEmojiTextWatcher;
import com.prirator.android.mt.teacher.adapter.excellentwork.QuickReplyManagerAdapter;
import com.prirator.android.mt.teacher.biz.excellentwork.IQuickReplyView;
import com.prirator.android.mt.teacher.biz.excellentwork.QuickReplyManagerPresenter;
import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.EmojiFilter;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.MyScrollView;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyManagerActivity extends AbstractBaseSimpleActivity implements IQuickReplyView, View.OnTouchListener, QuickReplyManagerAdapter.ModifyCallBack {
    private LinearLayout mAddReplyLl;
    private TextView mAddTv;
    private ImageView mAddIv;
    private QuickReplyManagerPresenter presenter;
    /**
     * Entries shown as rows, in display order; replaced wholesale by the presenter's list and
     * edited in place by the row watchers.
     */
    List<QuickReply> submitList = new ArrayList<>();
    private LinearLayout mContainer;
    private MyScrollView mScrollView;
    /**
     * Index of the row that gets focus and the keyboard on the next rebuild, or -1 for none; set
     * to 0 when a row is added and back to -1 on delete.
     */
    private int pos = -1;
    /**
     * Scroll offset saved before a delete and restored at the end of each rebuild, so the list
     * does not jump back to the top when its rows are recreated.
     */
    private int scrollY = 0;

    @Override
    public int getContentView() {
        return R.layout.activity_quick_reply_manager;
    }

    @Override
    public String getName() {
        return getString(R.string.quick_reply);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mAddReplyLl = (LinearLayout)findViewById(R.id.ll_add_reply);
        mAddTv = (TextView)findViewById(R.id.tv_add_reply);
        mAddIv = (ImageView)findViewById(R.id.iv_add_reply);
        mScrollView = (MyScrollView)findViewById(R.id.quick_reply_sv);
        mContainer = (LinearLayout)findViewById(R.id.quick_reply_container);
    }

    @Override
    public void initData() {
        presenter = new QuickReplyManagerPresenter(this);
        mRightTv.setText(R.string.save_quick_reply);
        presenter.initData();
        initListener();
        // Disabled only after presenter.initData(), so any enabling caused by rows being filled
        // during that call is cleared; later edits, adds and deletes turn it back on through
        // modifyResult(true).
        mRightTv.setEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(mScrollView);
    }

    private void initListener() {
        mAddReplyLl.setOnClickListener(this);
        mAddTv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
    }

    @Override
    public void rightMenuClick() {
        // Hides the keyboard first, then passes the current rows, including edits already copied
        // into each QuickReply, to the presenter.
        ActivityUtil.hideSoftInput(mTitleTv,this);
        presenter.constructQuickReplyList(submitList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    @Override
    public void back() {
        ActivityUtil.hideSoftInput(mTitleTv,this);
        super.back();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 添加快捷回复
            case R.id.ll_add_reply:
            case R.id.iv_add_reply:
            case R.id.tv_add_reply:
                // Adding a row counts as a change, so save becomes available; pos = 0 makes the
                // rebuild focus the new top row, and the scroll to the top afterwards overrides
                // the saved scrollY restored inside refreshReplyList.
                modifyResult(true);
                pos = 0;
                submitList.add(0,new QuickReply("", "", 1));
                refreshReplyList(mContainer, submitList);
                mScrollView.smoothScrollTo(0,0);

                break;
        }
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initData created the presenter; it is detached
        // before the base teardown runs.
        if(null != presenter) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showErrorToast(int resId) {
        DialogMessage.showToastFail(this, resId);
    }

    @Override
    public void showTurning(int resId) {
        TurnMessageUtil.showTurnMessage(resId,this);
    }

    @Override
    public void hideTurning() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void submitSuccess(int resId) {
        DialogMessage.showToastOK(this, resId);
        // RESULT_OK tells the caller the replies were saved before the screen closes.
        setResult(RESULT_OK);
        back();
    }

    @Override
    public void showQuickReplyList(List<QuickReply> list) {
        if(null != list) {
            // Keeps the presenter's list itself, so the row watchers and delete handlers change
            // the same list that save submits; a null list leaves the current rows as they are.
            submitList = list;

            refreshReplyList(mContainer,list);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ActivityUtil.hideSoftInput(mTitleTv,this);

        // Returning false hides the keyboard without consuming the touch.
        return false;
    }

    @Override
    public void modifyResult(boolean modify) {
        mRightTv.setEnabled(modify);
    }

    /**
     * Rebuilds every row from scratch; each row's listeners capture its index and its QuickReply,
     * so after any removal the whole set is recreated to keep those indices matching the list.
     */
    private void refreshReplyList(final LinearLayout container,final List<QuickReply> list) {
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for(int index = 0; index < list.size();index++) {
            final QuickReply quickReply = list.get(index);
            View view = inflater.inflate(R.layout.item_quick_reply_manager,null);
            final EditText editText = (EditText)view.findViewById(R.id.edt_quick_reply);
            final LinearLayout deleteLl = (LinearLayout) view.findViewById(R.id.ll_content_delete);
            ImageView deleteIv = (ImageView) view.findViewById(R.id.iv_content_delete);
            if(pos == index) {
                editText.requestFocus();
                ActivityUtil.showKeyBoard(editText,this);
            } else {
                editText.clearFocus();
            }
            final int finalIndex = index;
            deleteLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollY = mScrollView.getScrollY();
                    pos = -1;
                    modifyResult(true);
                    // Removes the entry from the list and its view from the container at the same
                    // index, then reports it to the presenter as deleted; the rebuild below
                    // renumbers the remaining rows.
                    list.remove(finalIndex);
                    container.removeViewAt(finalIndex);
                    presenter.addDeleteReply(quickReply);
                    ActivityUtil.hideSoftInput(mTitleTv,QuickReplyManagerActivity.this);
                    // 刷新ScrollView的滚动y坐标
                    refreshReplyList(container,list);
                }
            });

            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon forwards to the row's delete handler so both targets behave the
                    // same.
                    deleteLl.performClick();
                }
            });

            // The watcher is attached before setText, so filling the row also runs
            // afterTextChanged, which stores the filtered text back and calls modifyResult(true).
            editText.addTextChangedListener(new ReplyWatcher(editText, quickReply));
            editText.setText(quickReply.getContent());

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        // Puts the cursor at the end of the stored text when the row gains focus.
                        editText.setSelection(quickReply.getContent().length());
                    }
                }
            });

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the text box itself can scroll, the parent scroll view is asked not to
                    // take the gesture, and is released again on ACTION_UP; returning false still
                    // lets the EditText handle the touch.
                    if (canVerticalScroll(editText)) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }else{
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    return false;
                }
            });
            container.addView(view);
        }
        mScrollView.smoothScrollTo(0,scrollY);
    }

    /**
     * Compares the laid-out text height with the height visible inside the compound padding.
     * Example: text 300 px and visible 200 px give a difference of 100; with scrollY 0 the check 0
     * < 99 holds, so scrolling is possible. Equal heights return false at once.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        if(scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Per-row watcher that keeps one QuickReply in step with its EditText, storing the
     * emoji-filtered text after the superclass has handled the change.
     */
    class ReplyWatcher extends FilterEmojiTextWatcher {
        private QuickReply quickReply;

        public ReplyWatcher(EditText mInput,QuickReply quickReply) {
            super(mInput);
            this.quickReply = quickReply;
        }

        /**
         * Both of these do nothing here; the row update happens only in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Any change, including the initial setText, enables save.
            modifyResult(true);
            quickReply.setContent(EmojiFilter.filterEmoji(s.toString()));
        }
    }
}
