/*
 * Binds leave messages to rows of an Android list and lets its owner replace, prepend, append or
 * edit them in place. Data arrives through setDataList, addToHead or addToTail, and each change
 * that touches rows calls notifyDataSetChanged. getView then recycles row views through ViewHolder
 * and fills them in initData. The user parameter given at construction picks which status field
 * drives each row's tag and which rule highlights a row, so one adapter serves the "my", "cc" and
 * "approval" lists.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.leave.TeacherLeaveMsgBean;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.ListTagTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeacherLeaveAdapter extends BaseAdapter {
    /**
     * Rows in display order; created once and never replaced, so every mutation method edits this
     * same list.
     */
    private List<TeacherLeaveMsgBean> mList;
    private Context mContext;
    /**
     * Must be non-null: initData switches on it, and a Java switch on a null String throws
     * NullPointerException.
     */
    private String mUserParam;
    private LayoutInflater mInflater;

    public TeacherLeaveAdapter(Context cxt, String userParam) {
        this.mContext = cxt;
        this.mList = new ArrayList<>();
        this.mUserParam = userParam;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * A null or empty list is ignored rather than clearing the rows, so old rows stay shown;
     * removeAllData is what empties the adapter.
     */
    public void setDataList(List<TeacherLeaveMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every row whose id equals leaveId, duplicates included, and returns true if any
     * went. An id failing isNotNullOrEmpty returns false with no redraw; any other id redraws even
     * when nothing matched.
     */
    public boolean removeItemByLeaveId(String leaveId) {
        boolean isUpdate = false;
        if (GeneralUtils.isNotNullOrEmpty(leaveId)) {
            for (Iterator<TeacherLeaveMsgBean> it = mList.iterator(); it.hasNext(); ) {
                TeacherLeaveMsgBean item = it.next();
                if (leaveId.equals(item.getId())) {
                    isUpdate = true;
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
        return isUpdate;
    }

    /**
     * Moves matching rows from status 1 to 2 and returns whether any changed; a match with status
     * 3 stays 3 and yields false.
     */
    public boolean setItemInApprovalByLeaveId(String leaveId) {
        boolean isUpdate = false;
        if (GeneralUtils.isNotNullOrEmpty(leaveId)) {
            for (Iterator<TeacherLeaveMsgBean> it = mList.iterator(); it.hasNext(); ) {
                TeacherLeaveMsgBean item = it.next();
                if (leaveId.equals(item.getId()) && item.getStatus() == 1) {
                    isUpdate = true;
                    item.setStatus(2);
                }
            }
            notifyDataSetChanged();
        }
        return isUpdate;
    }

    /**
     * Flips matching rows from isRead 0 to 1; in the "cc" list this swaps the row to the plain
     * background.
     */
    public boolean setItemReadByLeaveId(String leaveId) {
        boolean isUpdate = false;
        if (GeneralUtils.isNotNullOrEmpty(leaveId)) {
            for (Iterator<TeacherLeaveMsgBean> it = mList.iterator(); it.hasNext(); ) {
                TeacherLeaveMsgBean item = it.next();
                if (leaveId.equals(item.getId()) && item.getIsRead() == 0) {
                    isUpdate = true;
                    item.setIsRead(1);
                }
            }
            notifyDataSetChanged();
        }
        return isUpdate;
    }

    /**
     * Only reports whether a row with this id has workflow user status 1; no row changes and no
     * redraw happens.
     */
    public boolean setItemDealedByLeaveId(String leaveId) {
        boolean isUpdate = false;
        if (GeneralUtils.isNotNullOrEmpty(leaveId)) {
            for (Iterator<TeacherLeaveMsgBean> it = mList.iterator(); it.hasNext(); ) {
                TeacherLeaveMsgBean item = it.next();
                if (leaveId.equals(item.getId()) && item.getWorkflowUserStatus() == 1) {
                    isUpdate = true;
                }
            }
        }
        return isUpdate;
    }

    /**
     * Inserts the batch before existing rows in its own order: [c, d] added to [a, b] gives [c, d,
     * a, b].
     */
    public void addToHead(List<TeacherLeaveMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    public void addToTail(List<TeacherLeaveMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void removeAllData() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TeacherLeaveMsgBean getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift after addToHead or a removal.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_visit_manager, parent, false);
            holder = new ViewHolder();
            holder.mBgLl = (LinearLayout) view.findViewById(R.id.root_ll);
            holder.mTitleTv = (TextView) view.findViewById(R.id.visit_title_tv);
            holder.mTimeTv = (TextView) view.findViewById(R.id.visit_update_time_tv);
            holder.mTagView = (ListTagTextView) view.findViewById(R.id.visit_status_tag);
            holder.mContentTv = (TextView) view.findViewById(R.id.visit_content_tv);
            holder.mDiverTv = (TextView) view.findViewById(R.id.diver_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TeacherLeaveMsgBean item = getItem(position);
        initData(holder, item, position);
        return view;
    }

    private void initData(ViewHolder holder, TeacherLeaveMsgBean item, int position) {
        /**底部分割线*/
        if (position == mList.size() - 1) {
            // Compared with the current size, so after an append the former last row regains its
            // divider when redrawn.
            holder.mDiverTv.setVisibility(View.GONE);
        } else {
            holder.mDiverTv.setVisibility(View.VISIBLE);
        }

        // Tag visibility and text colors are reset on every bind because a recycled row may still
        // be hidden or faded from an earlier row.
        holder.mTagView.setVisibility(View.VISIBLE);

        holder.mTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
        holder.mTimeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
        holder.mContentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
        int status;
        // "my" and "cc" label rows by the leave's overall status, "approval" by this user's
        // workflow status; any other mode sets no tag type or text.
        switch (mUserParam) {
            case "my":
            case "cc":
                status = item.getStatus();
                switch (status) {
                    case 1:
                        holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                        holder.mTagView.setText(R.string.approve_pending);
                        break;
                    case 2:
                        holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                        holder.mTagView.setText(R.string.in_approve);
                        break;
                    case 3:
                        holder.mTagView.setType(ListTagTextView.Type.GREEN);
                        holder.mTagView.setText(R.string.agreed);
                        break;
                    case 4:
                        holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                        holder.mTagView.setText(R.string.refused);
                        break;
                    // Status 5 fades all three texts to half colors and shows a gray released tag.
                    case 5:
                        holder.mTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_333333));
                        holder.mTimeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_999999));
                        holder.mContentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_666666));
                        holder.mTagView.setType(ListTagTextView.Type.GRAY);
                        holder.mTagView.setText(R.string.released);
                        break;
                    default:
                        holder.mTagView.setVisibility(View.GONE);
                        holder.mTagView.setType(ListTagTextView.Type.GRAY);
                        break;
                }
                break;
            case "approval":
                // Workflow codes differ from overall ones: here 2 is agreed and 3 refused, while
                // overall 2 is in approval and 3 agreed.
                status = item.getWorkflowUserStatus();
                switch (status) {
                    case 1:
                        holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                        holder.mTagView.setText(R.string.approve_pending);
                        break;
                    case 2:
                        holder.mTagView.setType(ListTagTextView.Type.GREEN);
                        holder.mTagView.setText(R.string.agreed);
                        break;
                    case 3:
                        holder.mTagView.setType(ListTagTextView.Type.ORANGE);
                        holder.mTagView.setText(R.string.refused);
                        break;
                    case 5:
                        holder.mTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_333333));
                        holder.mTimeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_999999));
                        holder.mContentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_half_666666));
                        holder.mTagView.setType(ListTagTextView.Type.GRAY);
                        holder.mTagView.setText(R.string.released);
                        break;
                    // Unknown codes, including 4 here, hide the tag.
                    default:
                        holder.mTagView.setVisibility(View.GONE);
                        holder.mTagView.setType(ListTagTextView.Type.GRAY);
                        break;
                }
                break;
        }

        status = item.getStatus();
        switch (mUserParam) {
            case "my":
                if (status == 1 || status == 2) {
                    holder.mBgLl.setBackgroundResource(R.drawable.leave_undeal_bg_selector);
                } else {
                    holder.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
                }
                break;
            case "approval":
                // An approver's row is highlighted when the leave is pending, or in approval and
                // still waiting on this user; status 2 with workflow status 2 gets the plain
                // background.
                if (status == 1 || (status == 2 && item.getWorkflowUserStatus() == 1)) {
                    holder.mBgLl.setBackgroundResource(R.drawable.leave_undeal_bg_selector);
                } else {
                    holder.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
                }
                break;
            case "cc":
                // Any isRead value other than 1 counts as unread and keeps the highlight.
                if (item.getIsRead() == 1) {
                    holder.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
                } else {
                    holder.mBgLl.setBackgroundResource(R.drawable.leave_undeal_bg_selector);
                }
                break;
            default:
                holder.mBgLl.setBackgroundResource(R.drawable.selector_taskitem_background);
                break;
        }

        holder.mTimeTv.setText(TimeHelper.getCommonFormatTime(item.getAddTime()));

        // An empty applicant name falls back to R.string.me.
        String applyName = item.getApplyUserName();
        if (GeneralUtils.isNullOrEmpty(applyName)) {
            applyName = mContext.getString(R.string.me);
        }
        holder.mTitleTv.setText(mContext.getString(R.string.user_leave, applyName));
        holder.mContentTv.setMaxLines(3);
        // The content joins type name, two spaces, start date, R.string.to and end date; a null
        // type name prints as "null" through string concatenation.
        String summary = item.getLeaveTypeName();
        holder.mContentTv.setText(summary + "  " + TimeHelper.getFormateTimeThree(item.getFromDate())
                + mContext.getString(R.string.to) + TimeHelper.getFormateTimeThree(item.getEndDate()));
    }

    /**
     * Caches one row's child views; stored as that row view's tag.
     */
    class ViewHolder {
        LinearLayout mBgLl;
        TextView mTitleTv;
        TextView mTimeTv;
        TextView mContentTv;
        ListTagTextView mTagView;
        TextView mDiverTv;
    }
}
