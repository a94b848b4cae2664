/*
 * Binds a list of Student records to rows showing name, excellent and comment badges, a parent
 * look time and a remind button, with the layout shaped by the ListType given at construction.
 * REPLY lists show the works icon and hide look time and remind; NOREPLY lists show look time and,
 * when FTPermissionUtil allows sending homework, the remind button. Remind taps are wired only for
 * NOREPLY lists and, after the button is disabled and relabelled, passed with the row position to
 * the OnRemindClickListener, so the caller updates the student's remind state and refreshes the
 * list.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.fragment.ClazzReplyInfoFragment.ListType;
import com.prirator.android.mt.teacher.model.Student;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.List;

public class StuAdapter extends BaseAdapter{

    private List<Student> mStudents;
    private Context mContext;
    /**
     * Decides visibility in setViewsVisibility and whether remind taps are wired; any other type
     * leaves visibility as inflated.
     */
    private ListType mType;
    private OnRemindClickListener mRemindListener;
    public StuAdapter(Context context, ListType type, List<Student> students){
        mType = type;
        // The list is kept by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        mStudents = students;
        mContext = context;
    }

    public void setRemindListener(OnRemindClickListener listener){
        mRemindListener = listener;
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public Student getItem(int position) {
        return mStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_student_work_completion, null);
            holder.mStuName = (TextView) convertView.findViewById(R.id.view_student_name);
            holder.mLookTime = (TextView) convertView.findViewById(R.id.view_parent_look_time);
            holder.mRemind = (TextView) convertView.findViewById(R.id.op_remind);
            holder.mOpenList = (ImageView) convertView.findViewById(R.id.op_get_stu_works);

            holder.mIvExcellent = (ImageView) convertView.findViewById(R.id.iv_excellent);
            holder.mIvComment = (ImageView) convertView.findViewById(R.id.iv_comment);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Student stu = getItem(position);

        // Visibility and badges are set on every bind because the row may be recycled from one
        // that showed another student.
        setViewsVisibility(holder);
        showExcellentAndComment(holder, stu.isexcellent(), stu.iscomment());

        holder.mStuName.setText(stu.getUserRealName());

        // Text by getRemind: above 0 already reminded, 0 remind, -1 reminding; any other negative
        // value keeps the default remind text.
        String text = getString(R.string.remind);
        if (stu.getRemind() > 0) {
            text = getString(R.string.has_remind_parent);
        } else if (stu.getRemind() == 0) {
            text = getString(R.string.remind);
        } else if (stu.getRemind() == -1) {
            text = getString(R.string.reminding);
        }
        holder.mRemind.setText(text);

        // look times up to 315504000000L count as not looked yet
        if ((stu.getLookTime() != null && stu.getLookTime() > 315504000000L)|| stu.getRemind() != 0 || !stu.getHasParent() || stu.getJoin()) {
            // Disabled when the parent has looked, a remind is sent or in progress, the student
            // has no parent, or getJoin is true; e.g. remind -1 disables it even with no look
            // time.
            holder.mRemind.setEnabled(false);
        }else if (!FTPermissionUtil.getInstance().authSendHomework()){
            // Otherwise permission decides: without authSendHomework the button stays disabled
            // even for a qualifying student.
            holder.mRemind.setEnabled(false);
        }else {
            // Enabled state is set in every branch so a recycled row never keeps another student's
            // state.
            holder.mRemind.setEnabled(true);
        }
    	// The third argument is true when the student has no parent, which selects the SMS text
    	// when there is no look time.
    	formatTime(holder.mLookTime,stu.getLookTime(),!stu.getHasParent());
    	setClickEvent(holder, position);
        return convertView;
    }
    
    /**
     * The listener is set again on each bind with the current position, so a recycled row reports
     * its new position.
     */
    private void setClickEvent(final ViewHolder holder, final int position){
        if (mType == ListType.NOREPLY) {
            holder.mRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered the tap changes nothing; with one, the button is
                    // disabled and shows the reminding text before the callback, blocking repeat
                    // taps until the row is rebound.
                    if (mRemindListener != null) {
                        holder.mRemind.setEnabled(false);
                        holder.mRemind.setText(getString(R.string.reminding));
                        mRemindListener.onRemindClick(holder.mRemind, position);
                    }
                }
            });
        }
    }

    private void formatTime(TextView mLookTime, Long lookTime, Boolean smsReceive) {
    	String result = "";
    	// A look time above the same threshold shows the formatted time plus the checked text;
    	// otherwise the SMS text when the flag is true, else empty, which also clears text left by
    	// a recycled row.
    	if (lookTime!=null && lookTime>315504000000L) {
    		result = TimeHelper.getFormateTimeThree(lookTime) + mContext.getString(R.string.homework_has_checked);
    	} else if (smsReceive) {
    		result = getString(R.string.sms_receive);
    	}
		mLookTime.setText(result);
	}

    private void setViewsVisibility(ViewHolder holder) {
        if (mType == ListType.REPLY) {
            holder.mLookTime.setVisibility(View.GONE);
            holder.mOpenList.setVisibility(View.VISIBLE);
            holder.mRemind.setVisibility(View.GONE);
        } else if (mType == ListType.NOREPLY) {
            holder.mLookTime.setVisibility(View.VISIBLE);
            holder.mOpenList.setVisibility(View.GONE);

            if(FTPermissionUtil.getInstance().authSendHomework()) {
                holder.mRemind.setVisibility(View.VISIBLE);
            } else {
                holder.mRemind.setVisibility(View.GONE);
            }
        }
    }

    private void showExcellentAndComment(ViewHolder holder, boolean isExcellent, boolean isComment) {
        if(isExcellent){
            holder.mIvExcellent.setVisibility(View.VISIBLE);
        }else{
            holder.mIvExcellent.setVisibility(View.GONE);
        }
        if(isComment){
            holder.mIvComment.setVisibility(View.VISIBLE);
        }else{
            holder.mIvComment.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {

        TextView mStuName;
        TextView mLookTime;
        ImageView mOpenList;
        TextView mRemind;

        ImageView mIvComment;
        ImageView mIvExcellent;
    }

    /**
     * Reads string resources through the stored context.
     */
    private String getString(int resId) {
        return mContext.getString(resId);
    }
    /**
     * Receives the remind button view and the row position of the tapped student.
     */
    public interface OnRemindClickListener {
        public void onRemindClick(View view, int position);
    }
}
