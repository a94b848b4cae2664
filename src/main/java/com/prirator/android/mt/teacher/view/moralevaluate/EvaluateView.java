/*
 * Shows one evaluation item as a header, with a collapsible list of tickable sub-items, built from
 * the EvaluateItemBean list held in mEvaList. setData copies the caller's beans in and clears the
 * current choice. RefreshUiWithData then picks an item by index, clears the choice flags on every
 * item and sub-item, and rebuilds the sub-item rows for the picked item. Taps on the header, its
 * name or its arrow all report the current index to the OnEvaluateItemClickListener. Sub-item rows
 * flip the flags on the shared beans, so callers read the ticks through getmEvaList.
 */
package com.prirator.android.mt.teacher.view.moralevaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateItemBean;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateSubItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 班级行为自定义View
 */
public class EvaluateView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private View mRootView;
    private RelativeLayout mRlEvaluateItem;
    private TextView mEvaluateItemName;
    private ImageView mIvArrow;
    private TextView mDiver;
    private LinearLayout mContainer;
    private OnEvaluateItemClickListener mListener;
    /**
     * The list is this view's own, but it holds the caller's bean objects, so flag changes made
     * here show up wherever those beans are held.
     */
    private List<EvaluateItemBean> mEvaList;
    /**
     * -1 means no item has been picked since the last setData.
     */
    private int mChosedEvaluateIndex = -1;

    public EvaluateView(Context context) {
        super(context);
        initView(context);
        initData();
        initListener();
    }

    public EvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
        initListener();
    }

    public EvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener();
    }

    public void setmListener(OnEvaluateItemClickListener mListener) {
        this.mListener = mListener;
    }

    private void initView(Context context) {
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.view_evaluate_item, this);
        mRlEvaluateItem = (RelativeLayout) findViewById(R.id.rl_evaluate_item);
        mEvaluateItemName = (TextView) findViewById(R.id.item_detail_name);
        mIvArrow = (ImageView) findViewById(R.id.iv_open_arrow);
        mDiver = (TextView) findViewById(R.id.evaluate_diver);
        mContainer = (LinearLayout) findViewById(R.id.ll_sub_item_container);
    }

    private void initData() {
        mEvaList = new ArrayList<EvaluateItemBean>();
    }

    private void initListener() {
        mRlEvaluateItem.setOnClickListener(this);
        mEvaluateItemName.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
    }

    public List<EvaluateItemBean> getmEvaList() {
        return mEvaList;
    }

    /**
     * The stored index is used directly, so an item must already have been picked through
     * RefreshUiWithData; every flag is cleared and the rows are rebuilt unticked.
     */
    public void reSetDataAndUi() {

        resetBeanList(mEvaList);
        final EvaluateItemBean itemBean = mEvaList.get(mChosedEvaluateIndex);
        processUiByItemBean(itemBean);
    }

    public void setData(List<EvaluateItemBean> evaList) {
        // Null or empty input is ignored, and the previous list and choice stay in place.
        if (evaList != null && !evaList.isEmpty()) {
            mEvaList.clear();
            mChosedEvaluateIndex = -1;
            mEvaList.addAll(evaList);
        }
    }

    public void RefreshUiWithData(int choosedEvaluateIndex) {
        if (!mEvaList.isEmpty()) {
            // -1 always maps to the first item and always rebuilds, even when item 0 is already
            // shown. Any other index that matches the current one returns early, keeping the
            // sub-item ticks. Example: current 2, call with 2 does nothing; call with 3 rebuilds
            // for item 3.
            if (choosedEvaluateIndex == -1) {
                choosedEvaluateIndex = 0;
            } else {
                if (mChosedEvaluateIndex == choosedEvaluateIndex) {
                    return;
                }
            }
            mChosedEvaluateIndex = choosedEvaluateIndex;

            // Clearing first leaves the picked item as the only one flagged, and drops every tick
            // on the previous item's sub-items.
            resetBeanList(mEvaList);
            final EvaluateItemBean itemBean = mEvaList.get(mChosedEvaluateIndex);
            processUiByItemBean(itemBean);
        }
    }

    /**
     * The parameter hides the field of the same name, so the null check applies to the list passed
     * in, and the rows are only removed when that list is non-null.
     */
    private void resetBeanList(List<EvaluateItemBean> mEvaList) {

        if (mEvaList != null) {
            for (EvaluateItemBean itemBean : mEvaList) {
                itemBean.setChoosed(false);
                List<EvaluateSubItemBean> subList = itemBean.getSubItems();
                if (subList != null && !subList.isEmpty()) {
                    for (EvaluateSubItemBean subItemBean : subList) {
                        subItemBean.setChoosed(false);
                    }
                }
            }
            // Emptying the container means processUiByItemBean adds the new rows to an empty
            // container instead of appending them after the old ones.
            mContainer.removeAllViews();
        }
    }

    private void processUiByItemBean(EvaluateItemBean itemBean) {
        if (itemBean != null) {
            itemBean.setChoosed(true);
            mEvaluateItemName.setText(itemBean.getEvaluateName());
            final List<EvaluateSubItemBean> subList = itemBean.getSubItems();
            if (subList != null && !subList.isEmpty()) {
                mContainer.setVisibility(VISIBLE);
                mDiver.setVisibility(VISIBLE);
                for (final EvaluateSubItemBean subItemBean : subList) {
                    // The parent is passed without attaching, so the row's layout parameters come
                    // from its XML; the row is added to the container further down.
                    final View subView = mInflater.inflate(R.layout.view_sub_evaluate_item, mContainer, false);
                    final ImageView iv_check = (ImageView) subView.findViewById(R.id.iv_sub_item_check);
                    final TextView tv_content = (TextView) subView.findViewById(R.id.tv_sub_item_content);
                    // Both callers clear every flag before this method runs, so the rows start
                    // with the unticked icon.
                    if (subItemBean.isChoosed()) {
                        iv_check.setImageResource(R.drawable.common_checkbox_selected);
                    } else {
                        iv_check.setImageResource(R.drawable.messages_radiobt_normal);
                    }
                    tv_content.setText(subItemBean.getSubEvaluateName());
                    subView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bean flag and the icon are toggled together, and each sub-item
                            // toggles on its own, so any number of them can be ticked at once.
                            if (subItemBean.isChoosed()) {
                                subItemBean.setChoosed(false);
                                iv_check.setImageResource(R.drawable.messages_radiobt_normal);
                            } else {
                                subItemBean.setChoosed(true);
                                iv_check.setImageResource(R.drawable.common_checkbox_selected);
                            }
                        }
                    });
                    mContainer.addView(subView);
                }
            } else {
                // An item with no sub-items hides both the container and the divider.
                mContainer.setVisibility(GONE);
                mDiver.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_evaluate_item:
                if (mListener != null) {
                    // The reported index is -1 when no item has been picked yet.
                    mListener.evaluateClick(mChosedEvaluateIndex);
                }
                break;
            case R.id.iv_open_arrow:
            case R.id.item_detail_name:
                // performClick runs the header's own listener, which is this view, so the name and
                // the arrow land in the rl_evaluate_item case above.
                mRlEvaluateItem.performClick();
                break;
        }
    }

    public interface OnEvaluateItemClickListener {

        void evaluateClick(int position);
    }

    /**
     * Names come out in list order, so position i matches the index RefreshUiWithData takes; an
     * empty list gives an empty result.
     */
    public ArrayList<String> getActionList(){
        ArrayList<String> list = new ArrayList<>();
        for(EvaluateItemBean itemBean : mEvaList){
            list.add(itemBean.getEvaluateName());
        }
        return list;
    }
}
