/*
 * Builds the row view for a first-level group node in the tree. It inflates the label layout and
 * writes the name of the RecGroupEntity passed in as the node's value.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.model.TreeNode;

class FirstGroupLabelHolder extends TreeNode.BaseNodeViewHolder {
    public FirstGroupLabelHolder(FragmentActivity context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        // 调用LayoutInflater的inflate方法复制布局生成视图
        View view = LayoutInflater.from(context).inflate(R.layout.item_first_group_label, null,false);
        TextView groupNameTv = (TextView) view.findViewById(R.id.group_name_tv);
        // Setting a listener makes the label clickable, so taps on it are consumed even though the
        // body is empty.
        groupNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The value must be a RecGroupEntity, otherwise the cast throws; a long run of spaces
        // follows the name.
        groupNameTv.setText(((RecGroupEntity)value).getGroupName() +
                "                                                                                                                                             ");
        // 返回视图
        return view;
    }
}
