/*
 * Backs a list of notice messages held in an internal list that callers replace, prepend to,
 * append to or clear, with notifyDataSetChanged after each change. getView reuses rows through a
 * ViewHolder, and initData styles each row from its message: background by read status, a coloured
 * tag by mark value, then title, change time and content with CRLF pairs removed, plus a divider
 * on every row but the last. updateItemReadByMsgId flips unread rows to read in place.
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
import com.prirator.android.mt.teacher.model.ElectronMessage;
import com.prirator.android.mt.teacher.view.ListTagTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ElectronMsgManagerAdapter extends BaseAdapter {
    private Context mContext;
    private List<ElectronMessage> mList;
    private LayoutInflater mInflater;

    public ElectronMsgManagerAdapter(Context cxt) {
        this.mContext = cxt;
        this.mList = new ArrayList<ElectronMessage>();
        this.mInflater = LayoutInflater.from(mContext);
    }
    /**
     * A null or empty list is ignored and the current rows stay, so clearing must go through
     * removeAllData.
     */
    public void setDataList(List<ElectronMessage> list) {
        if(null == list || list.isEmpty())
            return;
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Inserts the whole batch at index 0 in its given order; for example, rows [C] plus [A, B]
     * give [A, B, C].
     */
    public void addToHead(List<ElectronMessage> list){
        if(null == list || list.isEmpty())
            return;
        mList.addAll(0, list);
        notifyDataSetChanged();
    }
    public void addToTail(List<ElectronMessage> list){
        if(null == list || list.isEmpty())
            return;
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public void removeAllData() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Every row whose id equals msgId and whose status is 0 becomes 1. Rows already read and rows
     * with other ids are untouched, and the list is refreshed even when nothing matched.
     */
    public void updateItemReadByMsgId(String msgId) {
        if(StringUtils.isEmpty(msgId) || mList == null || mList.isEmpty()){
            return;
        }
        for (ElectronMessage msg :
                mList) {
            String messageId = msg.getId();
            int readStatus = msg.getMsgStatus();
            if(msgId.equals(messageId) && readStatus == 0){
                msg.setMsgStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ElectronMessage getItem(int position) {
        // No bounds check is done here, so position must be below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_visit_manager, parent, false);
            vh = new ViewHolder();
            vh.mBgLl = (LinearLayout)convertView.findViewById(R.id.root_ll);
            vh.mTitleTv = (TextView)convertView.findViewById(R.id.visit_title_tv);
            vh.mTimeTv = (TextView)convertView.findViewById(R.id.visit_update_time_tv);
            vh.mTagView = (ListTagTextView)convertView.findViewById(R.id.visit_status_tag);
            vh.mContentTv = (TextView)convertView.findViewById(R.id.visit_content_tv);
            vh.mDiverTv = (TextView)convertView.findViewById(R.id.diver_tv);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        ElectronMessage bean = getItem(position);
        initData(vh, bean, position);
        return convertView;
    }

    private void initData(ViewHolder holder, ElectronMessage bean, int position) {
        // Status 0 marks an unread message and gets the unread selector; any other value uses the
        // normal task-item background.
        if(bean.getMsgStatus() == 0){
            holder.mBgLl.setBackgroundResource(R.drawable.selector_unread_background);
        }else{
            holder.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
        }
        holder.mTitleTv.setText(bean.getMsgTitle());
        //解析知会类型
        switch (bean.getMsgMarks()){
            // Marks 0, 1 and 2 map to an orange unchecked tag, a green checked tag and a gray
            // overdue tag. Any other value sets nothing, so a recycled row keeps its previous tag.
            case 0:
                holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                holder.mTagView.setText(R.string.electron_msg_unchecked);
                break;
            case 1:
                holder.mTagView.setType(ListTagTextView.Type.GREEN);
                holder.mTagView.setText(R.string.electron_msg_checked);
                break;
            case 2:
                holder.mTagView.setType(ListTagTextView.Type.GRAY);
                holder.mTagView.setText(R.string.electron_msg_overdue);
                break;
        }
        //解析知会的时间
        holder.mTimeTv.setText(bean.getChangeTime());
        String msgContent = bean.getMsgContent();
        // Only the two-character sequence \r\n is removed; a lone \n or \r stays in the text.
        msgContent = msgContent.replace("\r\n", "");
        //解析知会的内容
        holder.mContentTv.setText(msgContent);

        // The divider shows under each row except the last; with 3 rows, positions 0 and 1 show it
        // and position 2 hides it with GONE.
        if(position != getCount() - 1)
            holder.mDiverTv.setVisibility(View.VISIBLE);
        else
            holder.mDiverTv.setVisibility(View.GONE);
    }

    /**
     * Holds the six child views found once per inflated row.
     */
    class ViewHolder {
        LinearLayout mBgLl;
        TextView mTitleTv;
        TextView mTimeTv;
        ListTagTextView mTagView;
        TextView mContentTv;
        TextView mDiverTv;
    }
}
