/*
 * Shows students' real names as centred, single-line text cells, one per student, each 40dp tall
 * with 15dp dark grey text. Cells are TextViews built in code and reused when the recycled view is
 * a TextView. setStuList only swaps the list reference. The caller must call notifyDataSetChanged
 * afterwards for the view to show the new students.
 */
package com.prirator.android.mt.teacher.adapter;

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
import com.prirator.android.mt.teacher.model.Student;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import java.util.List;

/**
 * 阅读进度：学生姓名表格（已读或未读）
 */
public class ReadStudentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Student> stuList;

    public ReadStudentsAdapter(Context context, List<Student> stuList) {
        this.mContext = context;
        this.stuList = stuList;
    }

    public void setStuList(List<Student> stuList) {
        // The reference is stored as given and no refresh is triggered here.
        this.stuList = stuList;
    }

    @Override
    public int getCount() {
        // A null list shows no cells, so both the constructor and setStuList accept null before
        // data is loaded.
        return stuList == null ? 0 : stuList.size();
    }

    @Override
    public Object getItem(int position) {
        return stuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView instanceof TextView) {
            tvName = (TextView) convertView;
        } else {
            tvName = new TextView(mContext);
            tvName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) ActivityUtil.dip2px(mContext, 40)));
            tvName.setGravity(Gravity.CENTER);
            tvName.setSingleLine(true);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Size, gravity and colour are set once when the cell is created; a rebind only
            // replaces the name.
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_333333));
        }
        tvName.setText(stuList.get(position).getUserRealName());
        return tvName;
    }
}
