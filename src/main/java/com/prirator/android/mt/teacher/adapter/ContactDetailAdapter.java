/*
 * Binds a parent's children to a list, one row per child showing the name, the class and the
 * relationship to the child. Each row is inflated once. Its three TextViews are kept in a
 * ViewHolder stored as the row's tag, so recycled rows skip findViewById. The relation value is
 * turned into a string resource id by ContactDetailBiz.getRelation, and the activity resolves that
 * id to text.
 */
package com.prirator.android.mt.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.ContactDetailBiz;
import com.prirator.android.mt.teacher.model.UserExt;

import java.util.List;

/**
 * 联系人详情：家长的孩子列表（姓名、班级、与孩子的关系）
 */
public class ContactDetailAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserExt.Child> children;
    private LayoutInflater inflater;

    public ContactDetailAdapter(Activity activity, List<UserExt.Child> children) {
        this.activity = activity;
        this.children = children;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the children are known.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal_data_children, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_student);
            holder.tvClazz = (TextView) convertView.findViewById(R.id.tv_clazz);
            // The relation text goes into the view with id tv_subject of the children item layout.
            holder.tvRelation = (TextView) convertView.findViewById(R.id.tv_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserExt.Child child = children.get(position);
        holder.tvName.setText(child.getName());
        holder.tvClazz.setText(child.getClazz());
        // A missing relation clears the text explicitly, because a recycled row would otherwise
        // keep the previous child's relation.
        if (child.getRelation() != null) {
            // getRelation maps the stored relation to a string resource id, and getString on the
            // activity returns the text to show.
            holder.tvRelation.setText(activity.getString(ContactDetailBiz.getRelation(child.getRelation())));
        } else {
            holder.tvRelation.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvClazz;
        TextView tvRelation;
    }
}
