/*
 * Backs a ListView of leave messages. The adapter keeps its own list of LeaveMsgBean, which
 * setDataList, addToHead, addToTail and removeAllData change before calling notifyDataSetChanged.
 * getView turns each entry into a row built from the item_visit_manager layout. Rows are recycled
 * through a ViewHolder kept in the row's tag, and initData rebinds every field on each call.
 * updateItemReadByMsgId flips matching unread entries to read, so those rows get the read
 * background on the next redraw.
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
import com.prirator.android.mt.teacher.model.LeaveMsgBean;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.ListTagTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LeaveManagerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Owned by the adapter: incoming lists are copied in with addAll, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<LeaveMsgBean> mList;

    private Context mContext;

    public LeaveManagerAdapter(Context cxt) {
        this.mContext = cxt;
        mList = new ArrayList<LeaveMsgBean>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null or empty list is ignored and does not clear the rows; removeAllData is the only way
     * to empty them.
     */
    public void setDataList(List<LeaveMsgBean> list) {
        if ((list != null) && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Inserts the whole batch before the existing entries and keeps the batch's own order; e.g.
     * current [C] plus head batch [A, B] gives [A, B, C].
     */
    public void addToHead(List<LeaveMsgBean> list) {
        if ((list != null) && !list.isEmpty()) {
            mList.addAll(0, list);
            this.notifyDataSetChanged();
        }
    }

    public void addToTail(List<LeaveMsgBean> list) {
        if ((list != null) && !list.isEmpty()) {
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public void removeAllData() {
        mList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Sets the read flag to 1 on every entry whose leave id equals msgId and whose flag is 0;
     * entries already read are left alone. The list is redrawn even when nothing matched, but an
     * empty or null id returns without a redraw.
     */
    public void updateItemReadByMsgId(String msgId) {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }

        if ((mList == null) || mList.isEmpty()) {
            return;
        }

        for (LeaveMsgBean msg : mList) {
            String messageId = msg.getLeaveId();
            int readStatus = msg.getIsRead();
            if (msgId.equals(messageId) && (readStatus == 0)) {
                msg.setIsRead(1);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LeaveMsgBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_visit_manager, parent, false);
            vh = new ViewHolder();
            vh.mBgLl = (LinearLayout)convertView.findViewById(R.id.root_ll);
            vh.mTitleTv = (TextView) convertView.findViewById(R.id.visit_title_tv);
            vh.mTimeTv = (TextView) convertView.findViewById(R.id.visit_update_time_tv);
            vh.mTagView = (ListTagTextView) convertView.findViewById(R.id.visit_status_tag);
            vh.mContentTv = (TextView) convertView.findViewById(R.id.visit_content_tv);
            vh.mDiverTv = (TextView) convertView.findViewById(R.id.diver_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LeaveMsgBean bean = getItem(position);
        initData(vh, bean, position);
        return convertView;
    }

    private void initData(ViewHolder vh, LeaveMsgBean bean, int position) {
        // The divider is hidden only under the last row; e.g. with 5 entries, position 4 has no
        // divider and positions 0 to 3 show it.
        if (position == mList.size() - 1) {
            vh.mDiverTv.setVisibility(View.GONE);
        } else {
            vh.mDiverTv.setVisibility(View.VISIBLE);
        }
        int readStatus = bean.getIsRead();
        // Read flag 0 selects the unread background and 1 selects the read one; any other value
        // leaves whatever background the recycled row already had.
        if (readStatus == 0) {
            vh.mBgLl.setBackgroundResource(R.drawable.selector_unread_background);
        }else if(readStatus == 1){
            vh.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
        }
        int status = bean.getStatus();
        // Status 1 gets an orange tag, and 2, 3 and 4 get a green tag, each with its own text; any
        // other status leaves the tag as it was last bound.
        switch (status) {
            case 1: // pending
                vh.mTagView.setType(ListTagTextView.Type.ORANGE);
                vh.mTagView.setText(R.string.leave_status_pending);
                break;
            case 2: // agreed
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.visit_status_agree_agree);
                break;
            case 3: // refused
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.visit_status_refuse);
                break;
            case 4: // special approval by teacher
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.teacher_special_approve);
                break;
            default:
                break;
        }
        long updateTime = bean.getUpdateTime();
        vh.mTimeTv.setText(TimeHelper.getAnBaoFormatTime(updateTime));
        vh.mTitleTv.setText(bean.getTitle());
        vh.mContentTv.setMaxLines(3);
        vh.mContentTv.setText(bean.getSummary());
    }

    class ViewHolder {
        LinearLayout mBgLl;
        TextView mTitleTv;
        TextView mTimeTv;
        TextView mDiverTv;
        ListTagTextView mTagView;
        TextView mContentTv;
    }
}
