/*
 * Lists classes from the static NoticeOverviewActivity.mClazzs list as toggleable rows for
 * choosing notice receivers. Each row shows grade plus class name and a selected or unselected
 * radio image, and a class counts as chosen when its chooser count is above zero. Tapping a row
 * flips that count between zero and the class's full user count, updates the row's views in place,
 * and then calls the registered ItemClickListener. The adapter keeps no copy of the data: it reads
 * and changes the shared static list directly, so anything else reading that list sees these
 * changes.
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
import com.prirator.android.mt.teacher.activity.NoticeOverviewActivity;
import com.prirator.android.mt.teacher.model.Clazz;

public class PickReceiverAdapter extends BaseAdapter {
    private Context context;
    /**
     * Called after every row tap and set through setItemClicked; onClick calls it without a check,
     * so it must be set before the first tap.
     */
    private ItemClickListener listener;

    public PickReceiverAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the static list, so it must be filled before the list
        // binds, and later changes to it need notifyDataSetChanged to show.
        return NoticeOverviewActivity.mClazzs.size();
    }

    @Override
    public Clazz getItem(int position) {
        return NoticeOverviewActivity.mClazzs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_pick_receiver, null);
            holder = new ViewHolder();

            holder.tvClazzName = (TextView) convertView
                    .findViewById(R.id.tv_class_name);
            holder.tvSelectedCount = (TextView) convertView
                    .findViewById(R.id.tv_selected_count);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        // A null grade name is replaced by an empty string on the shared model itself, so the name
        // below never contains the text "null"; e.g. grade null and class "Class 3" shows "Class
        // 3".
        if(getItem(position).getGradeName() == null) {
            getItem(position).setGradeName("");
        }
        holder.tvClazzName.setText(getItem(position).getGradeName() + getItem(position).getClassName());
        if(getItem(position).getChooserNums() > 0) {
            holder.ivChoose.setBackgroundResource(R.drawable.common_radiobt_selected);
            holder.tvSelectedCount.setVisibility(View.VISIBLE);
            // The number shown here is the size of the class's user list, not the chooser count
            // itself.
            holder.tvSelectedCount.setText(context.getString(R.string.notice_selected_count, getItem(position).getUsers().size()));
        }else{
            holder.ivChoose.setBackgroundResource(R.drawable.common_radiobt_unselected);
            holder.tvSelectedCount.setVisibility(View.GONE);
        }
        final ViewHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen class (count above 0) is cleared to 0 and an unchosen one is set to its
                // whole user list size, so a partial count is cleared on tap; views are updated
                // directly rather than through notifyDataSetChanged.
                if (getItem(position).getChooserNums() > 0) {
                    getItem(position).setChooserNums(0);
                    clickHolder.tvSelectedCount.setVisibility(View.GONE);
                    clickHolder.ivChoose.setBackgroundResource(R.drawable.common_radiobt_unselected);
                } else {
                    getItem(position).setChooserNums(getItem(position).getUsers().size());
                    clickHolder.tvSelectedCount.setVisibility(View.VISIBLE);
                    clickHolder.tvSelectedCount.setText(context.getString(R.string.notice_selected_count, getItem(position).getChooserNums()));
                    clickHolder.ivChoose.setBackgroundResource(R.drawable.common_radiobt_selected);
                }
                // Runs after the model and views are updated, so the listener sees the new chooser
                // count.
                listener.onItemClicked();
            }
        });
        return convertView;
    }

    /**
     * Keeps the three child views of a recycled row so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tvClazzName;
        TextView tvSelectedCount;
        ImageView ivChoose;
    }

    public void setItemClicked(ItemClickListener clickListener) {
        listener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClicked();
    }
}
