/*
 * Feeds an expandable list of classes (groups) and their users (children) to ClassStuTreeView, and
 * also serves as that view's header adapter, so the header row is drawn the same way as a group
 * row. Selection state lives on the model itself: each User carries a chooser flag and each Clazz
 * a chooserNums count. The choose-all handlers set both together, call notifyDataSetChanged, then
 * call the DelChooserCallback. The from value, fixed in the constructor, picks the mode: five
 * receiver-choosing sources show choose-all and per-user radio icons, DETAIL_TO_SHOW_CLAZZ shows
 * each class's size, and CHOOSE_PEER_TO_SHOW marks chosen users with an alert icon.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.NoticeInfoActivity;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;

import java.util.List;

public class ClassStuAdapter extends BaseExpandableListAdapter implements ClassStuTreeView.ClassStuTreeHeaderAdapter {
    private final String TAG = ClassStuAdapter.class.getSimpleName();
    private Context mContext;

    /**
     * Model list that is read and mutated in place by the selection methods; index i is group i of
     * the tree.
     */
    private List<Clazz> clazzs;

    // 表示分类的状态
    private SparseIntArray groupStatusMap;

    // 班级学生的view
    private ClassStuTreeView mClassStuTreeView;

    // 选择接收人的来源
    private int from = 0;

    // 改变选中人数接口
    private DelChooserCallback mDelChooserCallback;

    /**
     * groupStatusMap starts empty, so every group reports status 0 from getHeadViewClickStatus
     * until onHeadViewClick stores a value for it.
     */
    public ClassStuAdapter(Context context, List<Clazz> clazzs, ClassStuTreeView classStuTreeView, int from) {
        this.mContext = context;

        this.clazzs = clazzs;

        this.mClassStuTreeView = classStuTreeView;

        this.from = from;
        groupStatusMap = new SparseIntArray();
    }

    /**
     * Returns 2 when childPosition is the group's last child, 0 for the group row itself
     * (childPosition -1) while the group is collapsed, and 1 otherwise. Example: a group with 3
     * users and childPosition 2 gives 2. For a group with no users childCount - 1 is -1, so a
     * group-row query returns 2 whether or not the group is expanded.
     */
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !mClassStuTreeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Mirrors getGroupView on the header view supplied by ClassStuTreeView, except that the expand
     * indicator is always drawn in its open state. The label and the choose-all icon follow the
     * same rules as a group row.
     */
    public void configureTreeHeader(View headerView, int groupPosition, int childPosition, int alpha) {
        ((ImageView) headerView.findViewById(R.id.expand_collapse_iv)).setImageDrawable(mContext.getResources()
                .getDrawable(R.drawable.assignment_recipientslist_spinner_open));

        // 代表有多选接收人
        if (groupIshasChooser(groupPosition)) {
            // 如果当前班级选中了人
            String temp = getGradeClass(groupPosition) + "(" + clazzs.get(groupPosition).getChooserNums()
                    + mContext.getString(R.string.ren) + ")";
            ((TextView) headerView.findViewById(R.id.parent_clazz_tv)).setText(temp);
        } else {
            // With no one chosen, DETAIL_TO_SHOW_CLAZZ still appends a count, but it is the class
            // size instead of the chosen count. Example: 30 users gives the class name followed by
            // "(30" plus the ren string and ")".
            if (from == Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ) {
                String temp = getGradeClass(groupPosition) + "(" + clazzs.get(groupPosition).getUsers().size()
                        + mContext.getString(R.string.ren) + ")";
                ((TextView) headerView.findViewById(R.id.parent_clazz_tv)).setText(temp);
            } else {
                // 如果当前班级没选中人
                ((TextView) headerView.findViewById(R.id.parent_clazz_tv)).setText(getGradeClass(groupPosition));
            }
        }

        // 如果不是单选的显示
        if (from == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER || from == Constants.ChooseReceiverType.FROM_ADDNEWWORK || from == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE || from == Constants.ChooseReceiverType.FORWARD_HOMEWORK || from == Constants.ChooseReceiverType.FORWARD_NOTICE) {
            // 显示选中全部
            if (!groupIsChooseAll(groupPosition)) {
                // 这是没选中状态
                ((ImageView) headerView.findViewById(R.id.choose_all_iv)).setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.common_radiobt_unselected));
            } else {
                // 这是全选状态
                ((ImageView) headerView.findViewById(R.id.choose_all_iv)).setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.common_radiobt_selected));
            }

            // The listener is replaced on every configure call, so it always acts on the group the
            // header currently shows, not on the group it was first bound to.
            headerView.findViewById(R.id.choose_all_iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "choose_all_iv click!!");
                    // 这状态是没有都选中设置成选中状态
                    if (!groupIsChooseAll(groupPosition)) {
                        ((ImageView) v)
                                .setImageDrawable(mContext.getResources().getDrawable(
                                        R.drawable.common_radiobt_selected));
                        // 将这个组的所有的人都设置成选中的状态
                        setAllGroupChooseStatus(groupPosition, 1);

                        // 设置选中人数
                        clazzs.get(groupPosition).setChooserNums(clazzs.get(groupPosition).getUsers().size());

                        // Refreshes every row so the group label picks up the new chooserNums and
                        // the child radio icons pick up the new chooser flags. The callback must
                        // have been set through setmDelChooserCallback before the click, because
                        // it is called without a null check.
                        notifyDataSetChanged();

                        // 通知界面修改选中人数
                        mDelChooserCallback.changehooser();
                    } else {
                        ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.common_radiobt_unselected));
                        // 将这个组的所有的人都设置成未选中的状态
                        setAllGroupChooseStatus(groupPosition, 0);

                        // 设置选中人数
                        clazzs.get(groupPosition).setChooserNums(0);

                        notifyDataSetChanged();

                        // 通知界面修改选中人数
                        mDelChooserCallback.changehooser();
                    }
                }
            });
        } else {
            // Only the five multi-select sources keep the choose-all icon visible. Because from
            // never changes after construction, a recycled header never has to switch back to
            // visible.
            headerView.findViewById(R.id.choose_all_iv).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获得父群体的名字
     * 
     * @param groupPosition
     * @return
     */
    private String getGradeClass(int groupPosition) {
        // Builds the label from the grade name (only when gradeNo is not -1 and the name is
        // non-null) followed by the class name. Example: gradeNo 3 with grade name "G3" and class
        // name "C2" gives "G3C2", while gradeNo -1 gives just "C2".
        String classStr = "";
        Clazz clazz = clazzs.get(groupPosition);
        // 有年级编号时，将classStr 设置成年级名称+班级名称
        if (clazz.getGradeNo() != -1) {
            if (clazz.getGradeName() != null) {
                classStr += clazzs.get(groupPosition).getGradeName();
            }
            if (clazz.getClassName() != null) {
                classStr += clazzs.get(groupPosition).getClassName();
            } else {
                classStr += clazzs.get(groupPosition).getClassName();
            }
        } else {
            if (clazz.getClassName() != null) {
                classStr += clazzs.get(groupPosition).getClassName();
            } else {
                classStr += clazzs.get(groupPosition).getClassName();
            }
        }

        return classStr;
    }

    /**
     * Collapses and then re-expands the group in the tree view, so the group ends up expanded.
     */
    private void refreshChild(int groupPosition) {
        mClassStuTreeView.collapseGroup(groupPosition);
        mClassStuTreeView.expandGroup(groupPosition);
    }

    /**
     * Stores a per-group status chosen by the caller. A later call for the same group overwrites
     * the earlier value.
     */
    public void onHeadViewClick(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    public int getHeadViewClickStatus(int groupPosition) {
        // -1 is the lookup default for a group with no stored value. A missing entry, or any
        // negative stored value, therefore reads back as 0, and only values of 0 or more are
        // returned as stored.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    /**
     * 修改托管树状态
     * 
     * @param headerView
     * @param groupPosition
     * @param classStuTreeView
     */
    public void onHeadViewChoose(View headerView, int groupPosition, ClassStuTreeView classStuTreeView) {
        // In the multi-select modes, a click on the header toggles the whole class between all
        // chosen and none chosen, as the choose-all icon does. In every other mode the tree view
        // is asked to handle collapsing the group instead.
        if (from == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER || from == Constants.ChooseReceiverType.FROM_ADDNEWWORK || from == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE || from == Constants.ChooseReceiverType.FORWARD_HOMEWORK || from == Constants.ChooseReceiverType.FORWARD_NOTICE) {
            // 如果已经全部选中的话 那么设置全部未选中
            if (!groupIsChooseAll(groupPosition)) {
                // 这是部分选中 和未选中状态 都设置成选中状态
                ((ImageView) headerView.findViewById(R.id.choose_all_iv)).setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.common_radiobt_selected));
                // 将这个组的所有的人都设置成选中的状态
                setAllGroupChooseStatus(groupPosition, 1);

                // 设置选中人数
                clazzs.get(groupPosition).setChooserNums(clazzs.get(groupPosition).getUsers().size());

                notifyDataSetChanged();

                // 通知界面修改选中人数
                mDelChooserCallback.changehooser();
            } else {
                ((ImageView) headerView.findViewById(R.id.choose_all_iv)).setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.common_radiobt_unselected));

                // 将这个组的所有的人都设置成未选中的状态
                setAllGroupChooseStatus(groupPosition, 0);

                // 设置选中人数
                clazzs.get(groupPosition).setChooserNums(0);

                notifyDataSetChanged();

                // 通知界面修改选中人数
                mDelChooserCallback.changehooser();
            }
        } else {
            // 通知这个组切换
            classStuTreeView.dealHeaderCollapseGroup(groupPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the User object itself, so callers that change it also change the adapter's
        // model.
        return clazzs.get(groupPosition).getUsers().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null user list counts as zero children, which lets groups without loaded users still
        // be drawn.
        if (clazzs.get(groupPosition).getUsers() != null) {
            return clazzs.get(groupPosition).getUsers().size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return clazzs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return clazzs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they stay stable only while the clazzs list keeps its order.
        return true;
    }

    /**
     * Caches the three views of a group row on the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    static class GroupViewHolder {
        ImageView chooseIv;
        ImageView indicatorTv;
        TextView clazzNameTv;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;

        // A null convertView means no recycled row is available: the row is inflated and its
        // holder is attached. Otherwise the holder stored by the earlier inflate is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recevier_parent, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.chooseIv = (ImageView) convertView.findViewById(R.id.choose_all_iv);
            groupViewHolder.indicatorTv = (ImageView) convertView.findViewById(R.id.expand_collapse_iv);
            groupViewHolder.clazzNameTv = (TextView) convertView.findViewById(R.id.parent_clazz_tv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The indicator follows isExpanded, which the list passes in for each bind.
        if (isExpanded) {
            groupViewHolder.indicatorTv.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.assignment_recipientslist_spinner_open));
        } else {
            groupViewHolder.indicatorTv.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.assignment_recipientslist_spinner_close));
        }

        // 代表有多选接收人
        if (groupIshasChooser(groupPosition)) {
            // 如果当前班级选中了人
            String temp = getGradeClass(groupPosition) + "(" + clazzs.get(groupPosition).getChooserNums()
                    + mContext.getString(R.string.ren) + ")";
            // groupIshasChooser reads the chooserNums counter, not the users' flags. Code that
            // changes single children through setChildStatus must keep the counter in step, or
            // this label will show a stale number.
            groupViewHolder.clazzNameTv.setText(temp);
        } else {
            if (from == Constants.ChooseReceiverType.DETAIL_TO_SHOW_CLAZZ) {
                String temp = getGradeClass(groupPosition) + "(" + clazzs.get(groupPosition).getUsers().size()
                        + mContext.getString(R.string.ren) + ")";
                groupViewHolder.clazzNameTv.setText(temp);
            } else {
                // 如果当前班级没选中人
                groupViewHolder.clazzNameTv.setText(getGradeClass(groupPosition));
            }
        }
        // 如果不是单选的显示
        if (from == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER || from == Constants.ChooseReceiverType.FROM_ADDNEWWORK || from == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE || from == Constants.ChooseReceiverType.FORWARD_NOTICE || from == Constants.ChooseReceiverType.FORWARD_HOMEWORK) {
            // 显示选中全部
            if (!groupIsChooseAll(groupPosition)) {
                // 这是没选中状态
                groupViewHolder.chooseIv.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.common_radiobt_unselected));
            } else {
                // 这是全选状态
                groupViewHolder.chooseIv.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.common_radiobt_selected));
            }

            final GroupViewHolder holder = groupViewHolder;
            // The listener is set again on every bind, so a recycled row acts on its current
            // groupPosition. The icon is updated at once, and notifyDataSetChanged then redraws
            // the rest of the list.
            groupViewHolder.chooseIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 这状态是没有都选中设置成选中状态
                    if (!groupIsChooseAll(groupPosition)) {
                        holder.chooseIv.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.common_radiobt_selected));
                        // 将这个组的所有的人都设置成选中的状态
                        setAllGroupChooseStatus(groupPosition, 1);

                        // 设置选中人数
                        clazzs.get(groupPosition).setChooserNums(clazzs.get(groupPosition).getUsers().size());

                        notifyDataSetChanged();

                        // 通知界面修改选中人数
                        mDelChooserCallback.changehooser();
                    } else {
                        holder.chooseIv.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.common_radiobt_unselected));
                        // 将这个组的所有的人都设置成未选中的状态
                        setAllGroupChooseStatus(groupPosition, 0);

                        // 设置选中人数
                        clazzs.get(groupPosition).setChooserNums(0);

                        notifyDataSetChanged();

                        // 通知界面修改选中人数
                        mDelChooserCallback.changehooser();
                    }
                }
            });
        } else {
            // Hidden rather than gone, so the class name keeps the same position in every mode.
            groupViewHolder.chooseIv.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 判断该班级是否有选中的人
     */
    private boolean groupIshasChooser(int groupPosition) {
        // True for any non-zero count, including a negative one.
        if (clazzs.get(groupPosition).getChooserNums() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将所有的组里面的人员全部选中或全部没选中 就需要设置status
     */
    private void setAllGroupChooseStatus(int groupPosition, int status) {
        // Writes the same chooser value to every user of the class; chooserNums is left to the
        // caller.
        Clazz clazz = clazzs.get(groupPosition);
        for (User user : clazz.getUsers()) {
            user.setChooser(status);
        }
    }

    /**
     * 将学生设置为选中状态或未选中状态
     * 
     * @param groupPosition
     * @param childPosition
     * @param status
     */
    public void setChildStatus(int groupPosition, int childPosition, int status) {
        // Changes only the user's flag; the class's chooserNums and the views stay as they are
        // until the caller updates them.
        User user = clazzs.get(groupPosition).getUsers().get(childPosition);
        user.setChooser(status);
    }

    /**
     * Counts users whose chooser is exactly 1 and compares that count with the class size.
     * Example: 3 of 4 chosen gives false. An empty class gives 0 == 0, so it reads as fully
     * chosen. A chooser value other than 1 counts as not chosen.
     */
    private boolean groupIsChooseAll(int groupPosition) {
        Clazz clazz = clazzs.get(groupPosition);
        int temp = 0;
        for (User user : clazz.getUsers()) {
            if (user.getChooser() == 1) {
                temp += 1;
            }
        }

        if (temp != clazz.getUsers().size()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 子结点 是否是选中状态
     * 
     * @param groupPosition
     * @param childPosition
     * @return
     */
    public boolean childIsChoose(int groupPosition, int childPosition) {
        // Only a chooser value of exactly 1 counts as chosen here, while the CHOOSE_PEER_TO_SHOW
        // branch of getChildView treats any value above 0 as chosen.
        User u = clazzs.get(groupPosition).getUsers().get(childPosition);
        if (u.getChooser() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the child row's views. chooseTv is the radio icon and chooseIv is the alert icon used
     * by CHOOSE_PEER_TO_SHOW.
     */
    static class ChilderViewHolder {
        ImageView chooseTv;
        TextView stuNameTv;
        ImageView chooseIv;
        RelativeLayout mRelativeLayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final ChilderViewHolder childerViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recevier_children, parent, false);

            childerViewHolder = new ChilderViewHolder();
            childerViewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.student_name_ll);
            childerViewHolder.chooseTv = (ImageView) convertView.findViewById(R.id.children_iv);
            childerViewHolder.stuNameTv = (TextView) convertView.findViewById(R.id.children_name_tv);
            childerViewHolder.chooseIv = (ImageView) convertView.findViewById(R.id.expand_collapse_iv);
            convertView.setTag(childerViewHolder);
        } else {
            childerViewHolder = (ChilderViewHolder) convertView.getTag();
        }

        // Only the last user of a class shows the bottom divider, and it has to be reset on each
        // bind because rows are recycled across positions.
        if (isLastChild) {
            convertView.findViewById(R.id.bottom_line_iv).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bottom_line_iv).setVisibility(View.GONE);
        }

        childerViewHolder.stuNameTv.setText(clazzs.get(groupPosition).getUsers().get(childPosition).getUserRealName());

        // In the multi-select modes each child shows a radio icon that mirrors its chooser flag;
        // in other modes the icon is hidden.
        if (from == Constants.ChooseReceiverType.CHOOSE_NOTICE_QUES_RECEIVER || from == Constants.ChooseReceiverType.FROM_ADDNEWWORK || from == Constants.ChooseReceiverType.FROM_ADDNEWNOTICE || from == Constants.ChooseReceiverType.FORWARD_HOMEWORK || from == Constants.ChooseReceiverType.FORWARD_NOTICE) {
            if (!childIsChoose(groupPosition, childPosition)) {
                // 如果是没选中
                childerViewHolder.chooseTv.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.common_radiobt_unselected));
            } else {
                // 如果是选中的
                childerViewHolder.chooseTv.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.common_radiobt_selected));
            }
        } else {
            childerViewHolder.chooseTv.setVisibility(View.INVISIBLE);
        }
        // In CHOOSE_PEER_TO_SHOW, users with a positive chooser value get the alert icon. In other
        // modes chooseIv keeps whatever state the layout or a previous bind gave it.
        if (from == Constants.ChooseReceiverType.CHOOSE_PEER_TO_SHOW) {
            if (((User) getChild(groupPosition, childPosition)).getChooser() > 0) {
                childerViewHolder.chooseIv.setBackgroundResource(R.drawable.common_icon_selected_alert);
                childerViewHolder.chooseIv.setVisibility(View.VISIBLE);
            } else {
                childerViewHolder.chooseIv.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Implemented by the screen that shows the total chosen count; it is called after each
     * choose-all change.
     */
    public interface DelChooserCallback {
        public void changehooser();
    }

    /**
     * Must be set before any choose-all click or header choose, since those paths call the
     * callback directly.
     */
    public void setmDelChooserCallback(DelChooserCallback mDelChooserCallback) {
        this.mDelChooserCallback = mDelChooserCallback;
    }

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    /**
     * Replaces the model list without calling notifyDataSetChanged, so the caller has to refresh
     * the view afterwards.
     */
    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

    /**
     * 选择接收人，单选后的效果
     * 
     * @param groupPosition
     * @param childPosition
     */
    public void markChildSelected(int groupPosition, int childPosition) {

        // 将选中的学生 设置成选中状态
        NoticeInfoActivity.mClazzs.get(groupPosition).getUsers().get(childPosition).setChooser(1);

        // 其余学生全部设置成未选中状态
        for (int i = 0; i < NoticeInfoActivity.mClazzs.size(); i++) {
            // Every user in other classes is cleared, and in the target class every user except
            // childPosition is cleared, leaving exactly one chosen user. Example: (1, 2) keeps
            // only user 2 of class 1 set to 1. This loop walks NoticeInfoActivity.mClazzs, not
            // this adapter's clazzs field.
            if (i != groupPosition) {
                for (int j = 0; j < NoticeInfoActivity.mClazzs.get(i).getUsers().size(); j++) {
                    NoticeInfoActivity.mClazzs.get(i).getUsers().get(j).setChooser(0);
                }
            } else {
                for (int j = 0; j < NoticeInfoActivity.mClazzs.get(i).getUsers().size(); j++) {
                    if (j != childPosition) {
                        NoticeInfoActivity.mClazzs.get(i).getUsers().get(j).setChooser(0);
                    }
                }
            }
        }

        // Redraws the rows from the adapter's clazzs.
        notifyDataSetChanged();
    }

}
