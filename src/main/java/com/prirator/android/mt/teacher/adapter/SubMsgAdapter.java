/*
 * Backs a list of sub messages, each row showing title, content and formatted publish time, plus a
 * divider that marks where older, already-seen messages begin. New items arrive at the head
 * through addHeadDatas or at the tail through addFooterDatas. addHeadDatas moves the divider
 * boundary to the previous newest item and records the newest time through SubMsgDataManager.
 * getView compares each item's publish time with historyPublishTime to decide whether that row
 * shows the divider.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SubMsgDataManager;
import com.prirator.android.mt.teacher.model.SubMsg;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class SubMsgAdapter extends BaseAdapter {

    private List<SubMsg> datas = new ArrayList<SubMsg>();

    private Context context;

    /**
     * Publish-time boundary: rows at or below it count as history, and the divider sits on the
     * first such row.
     */
    private long historyPublishTime;

    public SubMsgAdapter(Context context, List<SubMsg> datas, long historyPublishTime) {
        this.context = context;
        this.datas = datas;
        this.historyPublishTime = historyPublishTime;
    }

    /**
     * dataList must be non-empty, since its first element's time is stored, and is expected newest
     * first; the caller's list is mutated and kept as the new backing list, with the old items
     * appended after it.
     */
    public void addHeadDatas(List<SubMsg> dataList) {
        if (datas != null && datas.size() != 0) {
            // Taken before the merge, so the divider ends up between the newly added items and
            // those already shown.
            historyPublishTime = getItem(0).getPublishTime();
        }
        SubMsgDataManager.getInstance().setLocalSubMsgTime(dataList.get(0).getPublishTime());
        dataList.addAll(datas);
        datas = dataList;

        notifyDataSetChanged();
    }

    public void addFooterDatas(List<SubMsg> dataList) {
        datas.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SubMsg getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_msg, parent, false);
            holder = new ViewHolder();
            holder.mContentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.mHistoryLineLl = (LinearLayout) convertView.findViewById(R.id.history_diver_line);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mContentTv.setText(getItem(position).getContent());
        holder.mTitleTv.setText(getItem(position).getTitle());
        holder.mTimeTv.setText(TimeHelper.getFormatTime(getItem(position).getPublishTime(), TimeHelper.FORMAT_Y_M_D_H_M));
        if(position>0){
        	// Example: boundary 100 and times 150, 120, 100, 90 give the divider only at position
        	// 2, where the previous row is newer and this one is not.
        	if (getItem(position - 1).getPublishTime() > historyPublishTime && getItem(position).getPublishTime() <= historyPublishTime) {
        		holder.mHistoryLineLl.setVisibility(View.VISIBLE);
        	} else {
        		holder.mHistoryLineLl.setVisibility(View.GONE);
        	}
        }else if(position == 0) {
        	// The first row has no predecessor, so it shows the divider whenever it is already
        	// history.
        	if( getItem(position).getPublishTime() <= historyPublishTime ){
        		holder.mHistoryLineLl.setVisibility(View.VISIBLE);
        	}else {
        		holder.mHistoryLineLl.setVisibility(View.GONE);
        	}
        } else {
        	holder.mHistoryLineLl.setVisibility(View.GONE);
        }
        // The tag is set on every bind, which stores the holder for freshly inflated views and
        // rewrites the same holder for recycled ones.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        TextView mContentTv, mTimeTv, mTitleTv;
        LinearLayout mHistoryLineLl;
    }
}
