/*
 * Renders a tree node as a single text line showing the group name of its RecGroupEntity value.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.model.TreeNode;

class TestHolder extends TreeNode.BaseNodeViewHolder{

    public TestHolder(FragmentActivity context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.test_item, null, false);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        // The value must be a RecGroupEntity; any other type fails the cast with a
        // ClassCastException.
        tv.setText(((RecGroupEntity)value).getGroupName());
        return view;
    }

}
