/*
 * Shows a single row with the school, class and subject of the TeacherExt passed to the
 * constructor; getCount is fixed at 1 and getItem returns that same entity for any position.
 */
package com.prirator.android.mt.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.TeacherExt;

public class ChildrenAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private TeacherExt entity;
    private TextView tvNickName;

    public ChildrenAdapter(Activity activity, TeacherExt user, TextView tvNickName) {
        this.activity = activity;
        this.entity = user;
        this.tvNickName = tvNickName;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return entity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and entity has to be non-null because its getters
        // are called directly.
        convertView = inflater.inflate(R.layout.item_personal_data_children, parent, false);
        TextView tvStudent = convertView.findViewById(R.id.tv_student);
        TextView tvClazz = convertView.findViewById(R.id.tv_clazz);
        TextView subjectTv = convertView.findViewById(R.id.tv_subject);
        // The school name fills the view whose id is tv_student.
        tvStudent.setText(entity.getSchoolName());
        tvClazz.setText(entity.getClazzName());
        subjectTv.setText(entity.getSubjectName());
        return convertView;
    }
}
