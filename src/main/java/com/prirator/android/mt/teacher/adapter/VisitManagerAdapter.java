/*
 * Shows visit and leave messages as rows with title, summary, update time, a colored status tag
 * and a background that marks unread items. setDataList replaces the internal list, addToHead and
 * addToTail extend it and removeAllData empties it, and each change triggers a redraw.
 * updateItemReadByMsgId flips matching unread messages to read in place, so the next bind draws
 * them with the read background. initData maps the numeric status and access type to tag colors
 * and string resources.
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
import com.prirator.android.mt.teacher.model.VisitMsgBean;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.ListTagTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class VisitManagerAdapter extends BaseAdapter {

    private List<VisitMsgBean> mList;

    private Context mContext;

    private LayoutInflater mInflater;

    public VisitManagerAdapter(Context cxt) {
        this.mContext = cxt;
        mList = new ArrayList<VisitMsgBean>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Null or empty input is ignored, keeping the current rows.
     */
    public void setDataList(List<VisitMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addToHead(List<VisitMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    public void addToTail(List<VisitMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void removeAllData() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 更新消息已读状态
     *
     * @param msgId 消息id
     */
    public void updateItemReadByMsgId(String msgId) {
        // An empty id or empty list does nothing. Otherwise every message whose access id matches
        // and is unread goes from 0 to 1, and the list redraws even when nothing matched.
        if (!StringUtils.isEmpty(msgId) && mList != null && !mList.isEmpty()) {
            for (VisitMsgBean msg : mList) {
                String messageId = msg.getAccessId();
                int readStatus = msg.getIsRead();
                if (msgId.equals(messageId) && readStatus == 0) {
                    msg.setIsRead(1);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public VisitMsgBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are looked up once on inflate and kept in the tag, and every bind then
        // rewrites the fields from the bean.
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_visit_manager, parent, false);
            vh = new ViewHolder();
            vh.mBgLl = (LinearLayout) convertView.findViewById(R.id.root_ll);
            vh.mTitleTv = (TextView) convertView.findViewById(R.id.visit_title_tv);
            vh.mTimeTv = (TextView) convertView.findViewById(R.id.visit_update_time_tv);
            vh.mTagView = (ListTagTextView) convertView.findViewById(R.id.visit_status_tag);
            vh.mContentTv = (TextView) convertView.findViewById(R.id.visit_content_tv);
            vh.mDiverTv = (TextView) convertView.findViewById(R.id.diver_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        VisitMsgBean bean = getItem(position);
        initData(vh, bean, position);
        return convertView;
    }

    private void initData(ViewHolder vh, VisitMsgBean bean, int position) {

    	// Only the last row hides its divider.
    	if(position==mList.size()-1){
    			vh.mDiverTv.setVisibility(View.GONE);
    	}else{
			vh.mDiverTv.setVisibility(View.VISIBLE);
    	}
        // A read status other than 0 or 1 leaves the background as the recycled view had it.
        int readStatus = bean.getIsRead();
        // 0 未读, 1 已读
        if (readStatus == 0) {
            vh.mBgLl.setBackgroundResource(R.drawable.selector_unread_background);
        } else if (readStatus == 1) {
            vh.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
        }

        // Status 1 is pending in orange and statuses 2 to 7 are green, while access type 2 picks
        // the leave wording where it differs. For example, status 4 with type 2 shows the agree
        // text and with any other type the arrived text; statuses 4 and 5 are handled the same
        // way.
        int status = bean.getStatus();
        int type = bean.getAccessType();
        switch (status) {
            case 1:
                vh.mTagView.setType(ListTagTextView.Type.ORANGE);
                if (type == 2) {
                    vh.mTagView.setText(R.string.leave_status_pending);
                } else {
                    vh.mTagView.setText(R.string.visit_status_pending);
                }
                break;
            case 2:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.visit_status_agree_agree);
                break;
            case 3:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.visit_status_refuse);
                break;
            case 4:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                if (type == 2) {
                    vh.mTagView.setText(R.string.visit_status_agree);
                } else {
                    vh.mTagView.setText(R.string.visit_status_has_arrivied);
                }
                break;
            case 5:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                if (type == 2) {
                    vh.mTagView.setText(R.string.visit_status_agree);
                } else {
                    vh.mTagView.setText(R.string.visit_status_has_arrivied);
                }
                break;
            case 6:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                vh.mTagView.setText(R.string.visit_status_has_overdue);
                break;
            case 7:
                vh.mTagView.setType(ListTagTextView.Type.GREEN);
                if (type == 2) {
                    vh.mTagView.setText(R.string.visit_status_agree_agree);
                } else {
                    vh.mTagView.setText(R.string.visit_status_bind_card);
                }
                break;
            // Statuses outside 1 to 7 leave the tag's type and text untouched, so a recycled row
            // keeps the tag it last showed.
            default:
                break;
        }

        long updateTime = bean.getUpdateTime();
        vh.mTimeTv.setText(TimeHelper.getAnBaoFormatTime(updateTime));
        vh.mTitleTv.setText(bean.getTitle());
        vh.mContentTv.setText(bean.getSummary());

    }

    class ViewHolder {
        LinearLayout mBgLl;
        TextView mTitleTv, mTimeTv, mContentTv,mDiverTv;
        ListTagTextView mTagView;
    }
}
