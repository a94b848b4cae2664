/*
 * Lists user groups with an icon and a name. getView fills the shared holder field, and initData
 * and initListener then read that same field, so they must run right after the holder for the
 * current row is assigned. Tapping the icon shows a short toast and opens GroupInfoActivity, while
 * tapping the row only shows a toast.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.GroupInfoActivity;
import com.prirator.android.mt.teacher.model.GroupIntro;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserGroupAdapter extends BaseAdapter {
    private ArrayList<GroupIntro> list = new ArrayList<GroupIntro>();
    private LayoutInflater inflater;
    /**
     * Holder of the row currently being bound; every getView call overwrites it before initData
     * and initListener read it.
     */
    private ViewHolder holder = null;
    private Context context;

    public UserGroupAdapter(Context context, ArrayList<GroupIntro> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the GroupIntro; rows read their data by index in
     * initData.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_usergroup, parent, false);
            //初始化控件
            holder.iv_group_icon = (CircleImageView) convertView.findViewById(R.id.iv_group_icon);
            holder.layout_group = (RelativeLayout) convertView.findViewById(R.id.layout_group);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        initData(position);
        initListener();
        return convertView;
    }

    private void initData(int position) {
        // getGroupIcon is used as a drawable resource id.
        holder.iv_group_icon.setImageResource(list.get(position).getGroupIcon());
        holder.tv_group_name.setText(list.get(position).getGroupName());
    }

    /**
     * New listeners are attached on every bind, replacing those left on a recycled view by the row
     * it showed before.
     */
    private void initListener() {
        //进入群资料界面
        holder.iv_group_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "\u8fdb\u5165\u7fa4\u8d44\u6599\u754c\u9762", Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                // Starts GroupInfoActivity from the adapter's context with no extras, so the
                // screen is not told which group was tapped.
                it.setClass(context, GroupInfoActivity.class);
                context.startActivity(it);

            }
        });
        //点击群组时仅提示打开聊天窗口
        holder.layout_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "\u6253\u5f00\u804a\u5929\u7a97\u53e3", Toast.LENGTH_SHORT).show();

            }
        });
    }


    class ViewHolder {
        CircleImageView iv_group_icon;
        RelativeLayout layout_group;
        TextView tv_group_name;
    }
}
