/*
 * Lists children by name, with a check mark on the selected child and a divider under each row
 * except the last. Selection lives in a boolean array built once in the constructor, with
 * initPosition (default 0) set true. A tap does not change that array; it only forwards the row
 * position to ChildListener. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.UserExt;

import java.util.List;

public class ChildrenNameAdapter extends BaseAdapter {

    private Context context;
    private List<UserExt.Child> children;
    private LayoutInflater inflater;

    /**
     * Sized to the children list at construction and indexed by row position, so the list has to
     * keep that size while this adapter is in use.
     */
    private boolean[] isSelected;
    private Integer initPosition;
    private ChildListener listener;

    public ChildrenNameAdapter(Context context, List<UserExt.Child> children,
                               ChildListener listener, @Nullable Integer initPosition) {
        this.context = context;
        this.children = children;
        this.listener = listener;
        isSelected = new boolean[children.size()];
        inflater = LayoutInflater.from(context);
        // A null initPosition means row 0. The list must be non-empty and the position in range,
        // or the array store throws ArrayIndexOutOfBoundsException.
        this.initPosition = initPosition == null ? 0 : initPosition;
        isSelected[this.initPosition] = true;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_children_name_list, null);
            holder = new ViewHolder();
            holder.rlItem = convertView.findViewById(R.id.rl_item_child);
            holder.tvChildName = convertView.findViewById(R.id.tv_child_name);
            holder.ivSelected = convertView.findViewById(R.id.iv_child_selected);
            holder.divider = convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row has its name, check visibility, divider and click listener all reset
        // here, so nothing from the row it last showed stays behind.
        holder.tvChildName.setText(children.get(position).getName());
        if (isSelected[position]) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.GONE);
        }
        setDividerLine(position, holder.divider);

        // The listener receives the tapped position; isSelected is left as it is, so the check
        // mark moves only if the caller arranges it.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildSelected(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlItem;
        TextView tvChildName;
        ImageView ivSelected;
        ImageView divider;
    }

    /**
     * With 3 children, rows 0 and 1 show the divider and row 2 hides it.
     */
    private void setDividerLine(int position, ImageView ivDivider) {
        if (position == getCount() - 1) {
            ivDivider.setVisibility(View.GONE);
        } else {
            ivDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback through which the adapter reports a tapped row's position.
     */
    public interface ChildListener {
        void onChildSelected(int position);
    }

}
