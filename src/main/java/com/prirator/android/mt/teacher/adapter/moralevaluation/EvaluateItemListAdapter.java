/*
 * Lists evaluation item names as single-line text rows, 48dp tall with 15dp side padding, and
 * highlights the row at mIndex in green. The adapter owns its list: setData copies the given items
 * in and refreshes. Later changes to the caller's list do not show until setData is called again.
 * Rows are TextViews built in code and reused when the recycled view is a TextView.
 */
package com.prirator.android.mt.teacher.adapter.moralevaluation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 德育评价：评价项列表，当前评价项高亮
 */
public class EvaluateItemListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Never null and empty at first, so getCount is 0 until setData is called.
     */
    private List<String> mItemList = new ArrayList<String>();
    /** 当前评价项 */
    private int mIndex;

    public EvaluateItemListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<String> itemList, int index) {
        // The list is cleared before copying, so a null itemList empties the adapter. The index is
        // stored unchecked. One outside the list, such as -1, highlights no row.
        mItemList.clear();
        if (itemList != null) {
            mItemList.addAll(itemList);
        }
        mIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvItem;
        if (convertView instanceof TextView) {
            tvItem = (TextView) convertView;
        } else {
            tvItem = new TextView(mContext);
            tvItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) ActivityUtil.dip2px(mContext, 48)));
            tvItem.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) ActivityUtil.dip2px(mContext, 15);
            tvItem.setPadding(padding, 0, padding, 0);
            tvItem.setSingleLine(true);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        tvItem.setText(mItemList.get(position));
        // The colour is set on every bind, so moving mIndex repaints recycled rows correctly.
        tvItem.setTextColor(ContextCompat.getColor(mContext,
                position == mIndex ? R.color.app_green_txt : R.color.text_333333));
        return tvItem;
    }
}
