/*
 * Renders rows of a collapsible tree of Clazz nodes for choosing receivers. Each row is built in
 * code with an icon on the left, a title, and a radio-style selection image on the right. Tapping
 * the selection image toggles the node through checkNode, reports every selected node to
 * OnNodeSelectedListener and refreshes the list. Titles gain a checked-person count, leaf rows get
 * their own background, and in single-choice mode a checked leaf shows a selected mark. The indent
 * grows with the node's level.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.Node;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.view.treeview.AbstractTreeViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseSchoolReceiverAdapter extends TreeViewAdapter<Clazz> {

    private static final String TAG = "receiver";
    private OnNodeSelectedListener onNodeSelectedListener;

    /**
     * Scratch map passed to getGradeCheckedCount; it is cleared before each row's count.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Pixel sizes computed once from dp values and rounded, then reused for every row's size,
     * padding and margins.
     */
    private int _44dp;
    private int _10dp;
    private int _8dp;
    private int _15dp;

    public ChooseSchoolReceiverAdapter(Context context, ListView mTree,
                                       AbstractTreeViewHelper<Clazz> mTreeHelper, List<Clazz> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        super(context, mTree, mTreeHelper, datas, defaultExpandLevel);
        _44dp = (int) Math.round((ActivityUtil.dip2px(context, 44)));
        _10dp = (int) Math.round((ActivityUtil.dip2px(context, 10)));
        _8dp = (int) Math.round((ActivityUtil.dip2px(context, 8)));
        _15dp = (int) Math.round((ActivityUtil.dip2px(context, 15)));

    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener onNodeSelectedListener) {
        this.onNodeSelectedListener = onNodeSelectedListener;
    }

    @Override
    public View getConvertView(Node n, final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Node node = n;
        if (null != node) {
            // The node is stored as the selection image's tag, so the click handler resolves the
            // node currently bound to a recycled row rather than the one captured when the row was
            // first built.
            holder.opSelect.setTag(node);
            setChecked(holder.opSelect, node.isChecked());
            if (n.hasCheckBox() && hasCheckBox) {
                holder.opSelect.setVisibility(View.VISIBLE);
            } else {
                holder.opSelect.setVisibility(View.GONE);
            }
            holder.opSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Node node = (Node) v.getTag();
                    // Flips the check state through the tree helper's checkNode.
                    checkNode(node, !node.isChecked());

                    if (onNodeSelectedListener != null) {
                        List<Node> checks = getSelectedNodes();
                        onNodeSelectedListener.onNodeSelected(checks.size(), checks);
                    }
                    // Redraws every row so check images and the counts in titles reflect the
                    // change.
                    notifyDataSetChanged();
                }
            });


            String title = node.getTitle();
            // Clearing first keeps entries left by an earlier row out of this node's count.
            map.clear();

            int gradeCheckedCount = node.getGradeCheckedCount(map);
            // The count is appended in full-width parentheses, so 12 gives a suffix of "（12人）"; it
            // is added only when the count is positive and check boxes are on.
            if (gradeCheckedCount > 0 && hasCheckBox)
                title = node.getTitle() + String.format(Locale.CHINA, "（%d人）", gradeCheckedCount);
            holder.tvText.setText(title);

            if (node.isLeaf()) {
                // In single-choice mode a checked leaf shows the selected mark in the icon slot;
                // otherwise leaves hide the icon. Context.getDrawable exists from API 21, so older
                // devices go through Resources.getDrawable.
                if(node.isChecked() && singleChoose) {

                    Drawable drawable = null;
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        drawable = context.getDrawable(R.drawable.common_icon_selected_alert);
                    }else{
                        drawable =  context.getResources().getDrawable(R.drawable.common_icon_selected_alert);
                    }

                    holder.ivIcon.setVisibility(View.VISIBLE);
                    holder.ivIcon.setImageDrawable(drawable);
                }else{
                    holder.ivIcon.setVisibility(View.GONE);
                }
            } else {
                // Branch rows always show the icon, switching between the expanded and collapsed
                // images.
                holder.ivIcon.setVisibility(View.VISIBLE);
                if (node.isExpand()) {
                    holder.ivIcon.setImageResource(expandedIcon);
                } else {
                    holder.ivIcon.setImageResource(collapsedIcon);
                }
            }

            if(node.isLeaf()){
                convertView.setBackgroundResource(R.color.task_background);
            } else {
                convertView.setBackgroundResource(R.color.white);
            }

            // layout
            if (!node.isLeaf()) {
                // Indent is 10dp plus 18dp per level, so level 2 gives 10 + 20 + 16 = 46dp.
                convertView.setPadding(_10dp + _10dp * node.getLevel() + _8dp * node.getLevel(), 0, 0, 0);
            } else {
                if (node.getLevel() > 0){
                    if(node.isChecked() && singleChoose) {
                        // For a checked single-choice leaf, level 2 gives 10 + 10 + 8 = 28dp.
                        convertView.setPadding(_10dp + _10dp * (node.getLevel() - 1) + _8dp * (node.getLevel() - 1), 0, 0, 0);
                    }else{
                        // For a leaf in any other state, level 2 gives 10 + 20 + 8 = 38dp, and a
                        // level-0 leaf gets just 10dp below.
                        convertView.setPadding(_10dp + _10dp * node.getLevel() + _8dp * (node.getLevel() - 1), 0, 0, 0);
                    }
                }
                else
                    convertView.setPadding(_10dp, 0, 0, 0);
            }

        }
        return convertView;
    }

    /**
     * Swaps the radio image between selected and unselected.
     */
    private void setChecked(ImageView opSelect, boolean isChecked) {
        if(isChecked)
            opSelect.setImageResource(R.drawable.common_radiobt_selected);
        else
            opSelect.setImageResource(R.drawable.common_radiobt_unselected);
    }

    /**
     * Builds a 44dp-high row in code and fills the holder with its three views. The title sits
     * between the icon and the selection image, on a single line at 16dp text size.
     */
    public View createView(ViewHolder holder){
        RelativeLayout itemView = new RelativeLayout(context);
        AbsListView.LayoutParams relLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _44dp);
        itemView.setLayoutParams(relLp);
        itemView.setBackgroundColor(Color.WHITE);
        //icon
        ImageView ivIcon = new ImageView(context);
        // Explicit ids are needed because the title's RIGHT_OF and LEFT_OF rules refer to these
        // views by id.
        ivIcon.setId(2);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(_10dp, _44dp);
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivIcon.setImageResource(R.drawable.assignment_recipientslist_spinner_close);
        itemView.addView(ivIcon, iconLp);

        //select
        ImageView ivSelect = new ImageView(context);
        ivSelect.setId(3);
        RelativeLayout.LayoutParams sltLp = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, _44dp);
        sltLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sltLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivSelect.setImageResource(R.drawable.common_radiobt_unselected);
        itemView.addView(ivSelect, sltLp);
        // Horizontal padding widens the selection image's tap area by 10dp on each side.
        ivSelect.setPadding(_10dp, 0, _10dp, 0);
        ivSelect.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //title
        TextView tvText = new TextView(context);
        RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _44dp);
        txtLp.addRule(RelativeLayout.LEFT_OF, ivSelect.getId());
        txtLp.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
        txtLp.leftMargin = _8dp;
        tvText.setGravity(Gravity.CENTER_VERTICAL);
        tvText.setTextColor(getColor(R.color.app_black_txt));
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvText.setSingleLine(true);
        itemView.addView(tvText, txtLp);

        holder.ivIcon = ivIcon;
        holder.opSelect = ivSelect;
        holder.tvText = tvText;

        return itemView;
    }

    /**
     * checkCount is passed as the size of the nodes list.
     */
    public interface OnNodeSelectedListener {
        void onNodeSelected(int checkCount, List<Node> nodes);
    }

    /**
     * Holds a row's icon, title and selection image, so a recycled row skips rebuilding them.
     */
    public class ViewHolder {
        ImageView ivIcon;
        TextView tvText;
        ImageView opSelect;
    }
}
