/*
 * Turns a list of grades, each holding classes, into an expandable list where classes can be
 * chosen one at a time or a whole grade at once, and also fills in the pinned header of
 * ClassStuTreeView. Choice state lives on the caller's model objects and is changed in place: each
 * NoticeClass has a chooser flag (1 chosen, 0 not), and each NoticeGradeClass has a chooser count.
 * Group rows, the pinned header and onHeadViewChoose all toggle a grade the same way: they set
 * every class flag, set the count to the grade count or zero, call notifyDataSetChanged, and then
 * call DelChooserCallback.changeChooser. The callback must be set through setmDelChooserCallback
 * before any grade is toggled, because every toggle calls it directly.
 */
package com.prirator.android.mt.teacher.adapter;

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

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.NoticeClass;
import com.prirator.android.mt.teacher.model.NoticeGradeClass;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.view.ClassStuTreeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeClassStuAdapter extends BaseExpandableListAdapter implements ClassStuTreeView.ClassStuTreeHeaderAdapter {
    private Context context;
    private List<NoticeGradeClass> gradeClasses;
    /**
     * Holds a status for each group, keyed by group position, that ClassStuTreeView writes through
     * onHeadViewClick and reads back through getHeadViewClickStatus.
     */
    private SparseIntArray groupStatusMap;
    private ClassStuTreeView mClassStuTreeView;
    private DelChooserCallback mDelChooserCallback;
    /**
     * When true, non-teacher group titles are prefixed with the education level name.
     * Teacher-class groups and the pinned header never get this prefix.
     */
    private boolean displayEduLevel;
    public NoticeClassStuAdapter(Context context, List<NoticeGradeClass> gradeClasses, ClassStuTreeView mClassStuTreeView, boolean displayEduLevel) {
        this.context = context;
        this.gradeClasses = gradeClasses;
        this.mClassStuTreeView = mClassStuTreeView;
        groupStatusMap = new SparseIntArray();
        this.displayEduLevel = displayEduLevel;
    }

    @Override
    public int getGroupCount() {
        return gradeClasses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return gradeClasses.get(groupPosition).getNoticeClassList().size();
    }

    @Override
    public NoticeGradeClass getGroup(int groupPosition) {
        return gradeClasses.get(groupPosition);
    }

    @Override
    public NoticeClass getChild(int groupPosition, int childPosition) {
        return gradeClasses.get(groupPosition).getNoticeClassList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long)childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        final GroupViewHolder groupViewHolder;
        // A recycled row keeps its GroupViewHolder in the view tag, so findViewById runs only when
        // a row is first inflated.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recevier_parent, viewGroup, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.chooseIv = (ImageView) convertView.findViewById(R.id.choose_all_iv);
            groupViewHolder.indicatorTv = (ImageView) convertView.findViewById(R.id.expand_collapse_iv);
            groupViewHolder.gradeNameTv = (TextView) convertView.findViewById(R.id.parent_clazz_tv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Teacher-class groups hide the expand indicator. Their title shows a count only when
        // every class is chosen, so a partly chosen grade shows just its name.
        if (gradeClasses.get(groupPosition).isTeacherClazz()) {
            groupViewHolder.indicatorTv.setVisibility(View.GONE);
            String temp;
            if (!groupIsChooseAll(groupPosition)) {
                groupViewHolder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
                temp = gradeClasses.get(groupPosition).getGradeName();
            } else {
                groupViewHolder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
                // The title is the grade name, then "(", the chooser count, the ren string and
                // ")". For example, a count of 12 gives the name followed by "(12", the ren text
                // and ")".
                temp = gradeClasses.get(groupPosition).getGradeName() + "(" + gradeClasses.get(groupPosition).getChooserNums() + context.getString(R.string.ren) + ")";
            }
            groupViewHolder.gradeNameTv.setText(temp);
            final GroupViewHolder holder = groupViewHolder;
            // The listener is set again on every bind so that it captures the current
            // groupPosition. Otherwise a recycled row would toggle the grade it showed before.
            groupViewHolder.chooseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!groupIsChooseAll(groupPosition)) {
                        holder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
                        setAllGroupChooseStatus(groupPosition, 1);
                        // Choosing all sets the count from getGradeCount rather than summing the
                        // classes' receivers. Clearing the grade sets the count to 0.
                        gradeClasses.get(groupPosition).setChooserNums(gradeClasses.get(groupPosition).getGradeCount());
                        // Rebinding the whole list redraws child icons and other headers from the
                        // new flags. The callback runs after this, so its listener sees the
                        // updated flags and count.
                        NoticeClassStuAdapter.this.notifyDataSetChanged();
                        mDelChooserCallback.changeChooser();
                    } else {
                        holder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
                        setAllGroupChooseStatus(groupPosition, 0);
                        gradeClasses.get(groupPosition).setChooserNums(0);
                        NoticeClassStuAdapter.this.notifyDataSetChanged();
                        mDelChooserCallback.changeChooser();
                    }
                }
            });
        } else {
            groupViewHolder.indicatorTv.setVisibility(View.VISIBLE);
            if (isExpanded) {
                groupViewHolder.indicatorTv.setImageDrawable(context.getResources().getDrawable(R.drawable.assignment_recipientslist_spinner_open));
            } else {
                groupViewHolder.indicatorTv.setImageDrawable(context.getResources().getDrawable(R.drawable.assignment_recipientslist_spinner_close));
            }
            // Unlike teacher groups, these titles show the count whenever it is non-zero, so a
            // partial choice is visible here.
            if (groupIshasChooser(groupPosition)) {
                String temp;
                if(displayEduLevel) {
                   temp = gradeClasses.get(groupPosition).getEduLevelName() + gradeClasses.get(groupPosition).getGradeName() + "(" + gradeClasses.get(groupPosition).getChooserNums() + context.getString(R.string.ren) + ")";
                } else {
                    temp = gradeClasses.get(groupPosition).getGradeName() + "(" + gradeClasses.get(groupPosition).getChooserNums() + context.getString(R.string.ren) + ")";
                }
                groupViewHolder.gradeNameTv.setText(temp);
            } else {
                if(displayEduLevel) {
                    groupViewHolder.gradeNameTv.setText(gradeClasses.get(groupPosition).getEduLevelName() + gradeClasses.get(groupPosition).getGradeName());
                } else {
                    groupViewHolder.gradeNameTv.setText(gradeClasses.get(groupPosition).getGradeName());
                }

            }


            // The icon shows as selected only when every class in the grade has flag 1. A grade
            // with only some classes chosen shows as unselected.
            if (!groupIsChooseAll(groupPosition)) {
                groupViewHolder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
            } else {
                groupViewHolder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
            }
            final GroupViewHolder holder = groupViewHolder;
            groupViewHolder.chooseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!groupIsChooseAll(groupPosition)) {
                        holder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
                        setAllGroupChooseStatus(groupPosition, 1);
                        gradeClasses.get(groupPosition).setChooserNums(gradeClasses.get(groupPosition).getGradeCount());
                        NoticeClassStuAdapter.this.notifyDataSetChanged();
                        mDelChooserCallback.changeChooser();
                    } else {
                        holder.chooseIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
                        setAllGroupChooseStatus(groupPosition, 0);
                        gradeClasses.get(groupPosition).setChooserNums(0);
                        NoticeClassStuAdapter.this.notifyDataSetChanged();
                        mDelChooserCallback.changeChooser();
                    }
                }
            });
        }
        return convertView;

    }

    @Override
    public View getChildView(final int groupPosition, final int childposition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChilderViewHolder childerViewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recevier_children, viewGroup, false);
            childerViewHolder = new ChilderViewHolder();
            childerViewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.student_name_ll);
            childerViewHolder.chooseTv = (ImageView) convertView.findViewById(R.id.children_iv);
            childerViewHolder.classNameTv = (TextView) convertView.findViewById(R.id.children_name_tv);
            convertView.setTag(childerViewHolder);
        } else {
            childerViewHolder = (ChilderViewHolder) convertView.getTag();
        }
        // Only the last child shows the bottom divider. Visibility is set on every bind because a
        // recycled view may still carry the other state.
        if (isLastChild) {
            convertView.findViewById(R.id.bottom_line_iv).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bottom_line_iv).setVisibility(View.GONE);
        }
        childerViewHolder.classNameTv.setText(gradeClasses.get(groupPosition).getNoticeClassList().get(childposition).getClassName());
        if (!childIsChoose(groupPosition, childposition)) {
            childerViewHolder.chooseTv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
        } else {
            childerViewHolder.chooseTv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches the views of a child row in the view's tag.
     */
    static class ChilderViewHolder {
        ImageView chooseTv;
        TextView classNameTv;
        RelativeLayout mRelativeLayout;
    }


    class GroupViewHolder {
        ImageView chooseIv;
        TextView gradeNameTv;
        ImageView indicatorTv;
    }


    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !mClassStuTreeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(final View header, final int groupPosition, int childPosition, int alpha) {
        ((ImageView)header.findViewById(R.id.expand_collapse_iv)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.assignment_recipientslist_spinner_open));
        if (groupIshasChooser(groupPosition)) {
            String temp = gradeClasses.get(groupPosition).getGradeName() + "(" + gradeClasses.get(groupPosition).getChooserNums() + context.getString(R.string.ren) + ")";
            ((TextView)header.findViewById(R.id.parent_clazz_tv)).setText(temp);
        } else {
            ((TextView)header.findViewById(R.id.parent_clazz_tv)).setText(gradeClasses.get(groupPosition).getGradeName());
        }
        if (!groupIsChooseAll(groupPosition)) {
            ((ImageView)header.findViewById(R.id.choose_all_iv)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
        } else {
            ((ImageView)header.findViewById(R.id.choose_all_iv)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
        }
        header.findViewById(R.id.choose_all_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!groupIsChooseAll(groupPosition)) {
                    ((ImageView)view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
                    setAllGroupChooseStatus(groupPosition, 1);
                    gradeClasses.get(groupPosition).setChooserNums(gradeClasses.get(groupPosition).getGradeCount());
                    NoticeClassStuAdapter.this.notifyDataSetChanged();
                    mDelChooserCallback.changeChooser();
                } else {
                    ((ImageView)view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
                    setAllGroupChooseStatus(groupPosition, 0);
                    gradeClasses.get(groupPosition).setChooserNums(0);
                    NoticeClassStuAdapter.this.notifyDataSetChanged();
                    mDelChooserCallback.changeChooser();
                }
            }
        });
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // A later status for the same group overwrites the earlier one.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // Reading with a default of -1 separates a group with no stored status from one that has
        // one. Unknown groups, and any stored negative status, read as 0.
        if (groupStatusMap.get(groupPosition, -1) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void onHeadViewChoose(View header, int groupPosition, ClassStuTreeView classStuTreeView) {
        // Applies the same grade-wide toggle as the click listeners, using the header passed in by
        // the tree view.
        if (!groupIsChooseAll(groupPosition)) {
            ((ImageView)header.findViewById(R.id.choose_all_iv)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_selected));
            setAllGroupChooseStatus(groupPosition, 1);
            gradeClasses.get(groupPosition).setChooserNums(gradeClasses.get(groupPosition).getGradeCount());
            notifyDataSetChanged();
            mDelChooserCallback.changeChooser();
        } else {
            ((ImageView)header.findViewById(R.id.choose_all_iv)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_radiobt_unselected));
            setAllGroupChooseStatus(groupPosition, 0);
            gradeClasses.get(groupPosition).setChooserNums(0);
            notifyDataSetChanged();
            mDelChooserCallback.changeChooser();
        }
    }

    /**
     * Reads the stored chooser count rather than the class flags, so it is true only if a toggle
     * or the caller has set a non-zero count.
     */
    private boolean groupIshasChooser(int groupPosition) {
        boolean res = false;
        res = (gradeClasses.get(groupPosition).getChooserNums() != 0);
        return res;
    }

    /**
     * Counts classes whose flag is exactly 1 and compares that to the list size. Any other flag
     * value counts as not chosen. A grade with no classes gives 0 == 0, so it reads as fully
     * chosen.
     */
    public boolean groupIsChooseAll(int groupPosition) {
        boolean res = false;
        NoticeGradeClass gradeClass = gradeClasses.get(groupPosition);
        int temp = 0;
        for (NoticeClass noticeClass: gradeClass.getNoticeClassList()) {
            if (noticeClass.getChooser() == 1) {
              temp++;
            }
        }
        res = (temp == gradeClass.getNoticeClassList().size());
        return res;
    }

    /**
     * Changes only the class flags. Callers must update the grade's chooser count themselves to
     * keep the title in step.
     */
    private void setAllGroupChooseStatus(int groupPosition, int status) {
        NoticeGradeClass gradeClass = gradeClasses.get(groupPosition);
        for (NoticeClass noticeClass: gradeClass.getNoticeClassList()) {
            noticeClass.setChooser(status);
        }
    }

    /**
     * Must be called before any grade toggle, since each toggle calls changeChooser on this
     * callback.
     */
    public void setmDelChooserCallback(DelChooserCallback mDelChooserCallback) {
        this.mDelChooserCallback = mDelChooserCallback;
    }

    /**
     * Called after a grade is chosen or cleared through a group row or the header, once the flags
     * and count have been updated and the list has been told to redraw.
     */
    public interface DelChooserCallback {
        void changeChooser();
    }


    public boolean childIsChoose(int groupPosition, int childPosition) {
        boolean res = false;
        res = (gradeClasses.get(groupPosition).getNoticeClassList().get(childPosition).getChooser() == 1);
        return res;
    }

    /**
     * Sets one class's flag without touching the grade count, notifying the list or calling the
     * callback. The caller is responsible for all three.
     */
    public void setChildStatus(int groupPosition, int childPosition, int status) {
        gradeClasses.get(groupPosition).getNoticeClassList().get(childPosition).setChooser(status);
    }




    /**
     * Counts distinct receiver user ids across the classes in the group whose flag equals status.
     * A user in several such classes is counted once. For example, if class A has {u1, u2}, class
     * B has {u2, u3} and both have flag 1, status 1 gives 3.
     */
    public int getCountByGroupPositionAndStatus(int groupPosition, int status) {
        int count = 0;
        NoticeGradeClass gradeClass = gradeClasses.get(groupPosition);
        List<NoticeClass> noticeClassList = gradeClass.getNoticeClassList();
        // The map is used only as a set of user ids already seen, with each id stored as both key
        // and value.
        Map<String, String> userMap = new HashMap<>();
        for (NoticeClass noticeClass: noticeClassList) {
            if (noticeClass.getChooser() == status) {
                List<NoticeReceiverInfo> receiverInfos = noticeClass.getReceiverInfos();
                for (NoticeReceiverInfo receiverInfo: receiverInfos) {
                    String userId = receiverInfo.getUserId();
                    // The empty-map branch and the not-contained branch do the same thing: count
                    // the id and record it. As a result, the first receiver is always counted, and
                    // later duplicates are skipped.
                    if (userMap.isEmpty()){
                        count++;
                        userMap.put(userId, userId);
                    } else {
                        if (userMap.containsKey(userId)) {
                            continue;
                        } else {
                            count++;
                            userMap.put(userId, userId);
                        }
                    }
                }
            }
        }
        return count;
    }
}
