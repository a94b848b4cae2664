/*
 * Expandable list of grades as groups and their classes as children, for choosing one class to
 * evaluate, and also the header adapter that ClassStuTreeView uses to draw a pinned grade header.
 * setDataList copies the grades, collects their distinct education-level names, and expands and
 * selects each group that holds the class id given at construction. When more than one level name
 * is present, grade titles are prefixed with the level name. Child rows show the class name and a
 * check mark on the selected class only for the CHOOSE_CLAZZS_FOR_EVELUATION select type.
 * deleteClazzId removes a class and then drops any grade left with no classes.
 */
package com.prirator.android.mt.teacher.adapter.moralevaluation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluationClazz;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluationGrade;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;
import com.prirator.android.mt.teacher.view.EvaluateScoreTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChooseEvaluationClazzAdapter extends BaseExpandableListAdapter implements ClassStuTreeView.ClassStuTreeHeaderAdapter {

    /**
     * Groups in display order; a group position is its index in this list.
     */
    private List<EvaluationGrade> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Only CHOOSE_CLAZZS_FOR_EVELUATION makes getChildView set the class name and the check mark.
     */
    private int mSelectType;
    private ClassStuTreeView mClassStuTreeView;

    /**
     * 记录各分组头部的点击状态
     */
    private SparseIntArray groupStatusMap;

    /**
     * 当前选中的班级id
     */
    private String mSelectedClazzId;

    /**
     * 是否显示学段名称
     */
    private boolean showLevel = false;
    /**
     * Used as a set of distinct non-empty level names; only its size is read, to decide showLevel.
     */
    private HashMap<String, String> levelMap = new HashMap<String, String>();

    /**
     * classId is the preselected class; when it is null or empty, no group is auto-expanded and no
     * check mark is shown.
     */
    public ChooseEvaluationClazzAdapter(Context context, ClassStuTreeView classStuTreeView, int selectType, String classId) {
        this.mContext = context;
        mList = new ArrayList<EvaluationGrade>();
        this.mClassStuTreeView = classStuTreeView;
        this.mSelectType = selectType;
        mInflater = LayoutInflater.from(context);
        groupStatusMap = new SparseIntArray();
        this.mSelectedClazzId = classId;
    }

    /**
     * 获取当前选中的班级
     * 
     * @return
     */
    private String getCurEvaluateClazzId() {
        // The cache key is the decimal string of the hash code of the user id joined with the
        // literal suffix, read from the evaluate cache.
        String userId = MTApplication.getModel().getUserId();
        return KeyValueDiskCache.get(KeyValueDiskCache.CacheType.EVALUATE_CACHE,
                String.valueOf((userId + "evaluateClassId").hashCode()));
    }

    /**
     * A null or empty list returns without any change, so the previous data stays on screen;
     * showLevel is only ever set to true here.
     */
    public void setDataList(List<EvaluationGrade> list) {
        if (list != null && !list.isEmpty()) {

            levelMap.clear();
            mList.clear();
            mList.addAll(list);

            EvaluationGrade eGrade = null;
            EvaluationClazz eClazz = null;
            List<EvaluationClazz> clazzs = null;
            // 根据其选中的班级
            String clazzId = mSelectedClazzId;

            // Each grade adds its level name to levelMap and, when a class is preselected, is
            // scanned for that class id.
            for (int i = 0; i < mList.size(); i++) {
                eGrade = mList.get(i);
                String levelName = eGrade.getEduLevelName();
                if (StringUtils.isNotEmpty(levelName)) {
                    levelMap.put(levelName, levelName);
                }
                if (StringUtils.isNotEmpty(clazzId)) {
                    clazzs = eGrade.getClazzs();
                    if (clazzs == null || clazzs.isEmpty())
                        continue;
                    for (int j = 0; j < clazzs.size(); j++) {
                        eClazz = clazzs.get(j);
                        // Every grade containing the preselected class is expanded, and
                        // setSelectedGroup is called once for each such grade in list order.
                        if (eClazz.getClassId().equals(clazzId)) {
                            mClassStuTreeView.setSelectedGroup(i);
                            mClassStuTreeView.expandGroup(i);
                        }
                    }
                }
            }
            // Example: level names A, A and B give a map of size 2, so titles become the level
            // name followed by the grade name.
            if (levelMap.size() > 1) {
                showLevel = true;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 删除的班级id
     *
     * @param clazzId
     */
    public void deleteClazzId(String clazzId) {
        // Two passes: the first removes matching classes from every grade, the second drops every
        // grade whose class list is null or empty, including grades that were already empty. Later
        // groups then shift down one position, while groupStatusMap stays keyed by the old
        // positions.
        if (StringUtils.isEmpty(clazzId)) {
            return;
        }
        EvaluationGrade eGrade = null;
        List<EvaluationClazz> clazzs = null;
        EvaluationClazz eClazz = null;
        for (int i = 0; i < mList.size(); i++) {
            eGrade = mList.get(i);
            clazzs = eGrade.getClazzs();
            if (clazzs == null || clazzs.isEmpty())
                continue;
            for (Iterator<EvaluationClazz> iterator = clazzs.iterator(); iterator.hasNext();) {
                eClazz = iterator.next();
                if (eClazz.getClassId().equals(clazzId)) {
                    iterator.remove();
                }
            }
        }
        // 删除没有班级的年级
        for (Iterator<EvaluationGrade> iterator = mList.iterator(); iterator.hasNext();) {
            EvaluationGrade grade = iterator.next();
            if (grade.getClazzs() == null || grade.getClazzs().isEmpty()) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public List<EvaluationGrade> getmList() {
        return mList;
    }

    /**
     * Returns 2 when childPosition is the group's last child, 0 when childPosition is -1 and the
     * group is collapsed, and 1 otherwise. Example: with three classes, childPosition 2 gives 2; a
     * group with no classes has childCount - 1 equal to -1, so childPosition -1 gives 2 whether or
     * not it is expanded.
     */
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);

        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !mClassStuTreeView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    /**
     * The pinned header always shows the open indicator and the grade title; childPosition and
     * alpha are not used.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {

        ImageView expandIndicatorTv = (ImageView)header.findViewById(R.id.expand_collapse_iv);
        expandIndicatorTv
                .setImageDrawable(mContext.getResources().getDrawable(R.drawable.assignment_recipientslist_spinner_open));

        TextView gradeNameTv = (TextView)header.findViewById(R.id.parent_clazz_tv);
        gradeNameTv.setText(getGradeName(groupPosition));
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // Remembers the last status reported for each group position.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // The -1 default tells an unset position apart; an unset position returns 0, and so does
        // any negative status that was stored.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    /**
     * Header choose events have no effect in this adapter.
     */
    @Override
    public void onHeadViewChoose(View header, int groupPosition, ClassStuTreeView classStuTreeView) {

    }

    @Override
    public int getGroupCount() {
        return mList != null && !mList.isEmpty() ? mList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A grade whose class list is null counts as having no children; a position outside mList
        // throws.
        return (mList != null && !mList.isEmpty() && mList.get(groupPosition).getClazzs() != null ? mList
                .get(groupPosition).getClazzs().size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getClazzs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_choose_selector_parent, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.mIndicatorTv = (ImageView)convertView.findViewById(R.id.expand_collapse_iv);
            groupViewHolder.mGradeNameTv = (TextView)convertView.findViewById(R.id.parent_clazz_tv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }

        // The indicator follows the group's expansion state each time the row is bound.
        if (isExpanded) {
            groupViewHolder.mIndicatorTv.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.assignment_recipientslist_spinner_open));
        } else {
            groupViewHolder.mIndicatorTv.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.assignment_recipientslist_spinner_close));
        }
        groupViewHolder.mGradeNameTv.setText(getGradeName(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChilderViewHolder childerViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_choose_selector_children, parent, false);
            childerViewHolder = new ChilderViewHolder();
            childerViewHolder.mRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.student_name_ll);
            childerViewHolder.mClazzNameTv = (TextView)convertView.findViewById(R.id.children_name_tv);
            childerViewHolder.mScoreTv = (EvaluateScoreTextView)convertView.findViewById(R.id.children_content_tv);
            childerViewHolder.mEvaluateIv = (ImageView)convertView.findViewById(R.id.evaluate_iv);
            childerViewHolder.mItemDiverTv = (TextView)convertView.findViewById(R.id.item_diver);
            childerViewHolder.mDiverTv = (TextView)convertView.findViewById(R.id.bottom_line_tv);
            childerViewHolder.mChildSelectorIv = (ImageView)convertView.findViewById(R.id.chileren_selector_iv);
            convertView.setTag(childerViewHolder);
        } else {
            childerViewHolder = (ChilderViewHolder)convertView.getTag();
        }

        // The last class in a grade shows the bottom line in place of the item divider.
        if (isLastChild) {
            childerViewHolder.mDiverTv.setVisibility(View.VISIBLE);
            childerViewHolder.mItemDiverTv.setVisibility(View.GONE);
        } else {
            childerViewHolder.mDiverTv.setVisibility(View.GONE);
            childerViewHolder.mItemDiverTv.setVisibility(View.VISIBLE);
        }

        EvaluationGrade grade = mList.get(groupPosition);
        // Name and check mark are set only for this select type; the check mark is visible just on
        // the class whose id equals mSelectedClazzId.
        if (mSelectType == Constants.ChooseReceiverType.CHOOSE_CLAZZS_FOR_EVELUATION) {
            childerViewHolder.mClazzNameTv.setText(grade.getClazzs().get(childPosition).getClassName());
            if (mSelectedClazzId != null
                    && mSelectedClazzId.equals(grade.getClazzs().get(childPosition).getClassId())) {
                childerViewHolder.mChildSelectorIv.setVisibility(View.VISIBLE);
            } else {
                childerViewHolder.mChildSelectorIv.setVisibility(View.INVISIBLE);
            }

        }
        // The score view is hidden in every row bound by this adapter.
        childerViewHolder.mScoreTv.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the indicator and title views of a grade row for reuse.
     */
    static class GroupViewHolder {
        /** 指示器 **/
        ImageView mIndicatorTv;
        /** 年级名 **/
        TextView mGradeNameTv;
    }

    /**
     * Holds the views of a class row for reuse; only the name, dividers, score view and check mark
     * are touched in getChildView.
     */
    static class ChilderViewHolder {

        /**
         * 班级名称条目
         */
        RelativeLayout mRelativeLayout;
        TextView mClazzNameTv;
        /**
         * 班级评价条目
         */
        EvaluateScoreTextView mScoreTv;
        ImageView mEvaluateIv;
        TextView mItemDiverTv;
        TextView mDiverTv;
        ImageView mChildSelectorIv;
    }

    /**
     * 获取年级名称
     * 
     * @param position
     * @return
     */
    private String getGradeName(int position) {
        // Example: with showLevel true, level A and grade G1 give AG1; a null grade name leaves
        // just the level name, or an empty string when showLevel is false.
        String result = "";
        if (showLevel) {
            result += mList.get(position).getEduLevelName();
        }
        if (mList.get(position).getGradeName() != null) {
            result += mList.get(position).getGradeName();
        }
        return result;
    }
}
