/*
 * Feeds the home-screen operation grid. Each Operation's drawable id serves both as its icon and
 * as the key that picks its unread badge. The messages and express entries show a numeric count,
 * every other entry only a dot, and no badge shows when the unread count is zero or below. Rows
 * are reused through a ViewHolder stored as the row's tag.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Operation;

import java.util.List;

/**
 * 首页功能列表View
 */
public class OperateGridViewAdapter extends BaseAdapter {
    private List<Operation> datas;
    private Context context;
    private LayoutInflater mInflater;

    public OperateGridViewAdapter(Context context, List<Operation> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return datas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View conentview, ViewGroup parent) {
        ViewHolder vh;
        // A null convert view means a new row; otherwise the holder kept in the tag spares the
        // findViewById calls.
        if (conentview == null) {
            vh = new ViewHolder();
            conentview = mInflater.inflate(R.layout.operate_item, parent, false);
            vh.opeIv = (ImageView) conentview.findViewById(R.id.operate_iv);
            vh.opeNameTv = (TextView) conentview.findViewById(R.id.operate_tv);
            vh.noReadCountTv = (TextView) conentview.findViewById(R.id.no_read_count_tv);
            vh.opeUnreadIv = (ImageView) conentview.findViewById(R.id.operate_unread_iv);
            conentview.setTag(vh);
        } else {
            vh = (ViewHolder) conentview.getTag();
        }
        Operation operation = datas.get(position);
        vh.opeIv.setImageResource(operation.getId());
        vh.opeNameTv.setText(operation.getName());
        long unReadCount = operation.getUnReadCount();
        // Both badges get an explicit visibility on every path, so a reused row never keeps the
        // badge of the item it showed before.
        if (unReadCount > 0) {
            // Compared by drawable id, so only these two selectors get a number; any other entry
            // with unread items shows the dot.
            if (operation.getId() != R.drawable.desk_bt_messages_selector && operation.getId() != R.drawable.desk_bt_express_selector) {
                vh.noReadCountTv.setVisibility(View.GONE);
                vh.opeUnreadIv.setVisibility(View.VISIBLE);
            } else {//消息总数/快件总数
                vh.opeUnreadIv.setVisibility(View.GONE);
                vh.noReadCountTv.setVisibility(View.VISIBLE);
                // The count is capped: 150 shows 99+, while 99 shows 99.
                if (unReadCount > 99) {
                    vh.noReadCountTv.setText("99+");
                } else {
                    vh.noReadCountTv.setText(unReadCount + "");
                }
            }

        } else {//未读数为0
            vh.opeUnreadIv.setVisibility(View.GONE);
            vh.noReadCountTv.setVisibility(View.GONE);
        }
        return conentview;
    }

    class ViewHolder {
        ImageView opeIv;
        ImageView opeUnreadIv;
        TextView opeNameTv;
        TextView noReadCountTv;
    }
}
