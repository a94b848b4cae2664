/*
 * Renders attendance records as rows with a date, weekday text and an AttendanceDetailView built
 * from each record. Records live in an internal list that setData replaces, addToHead and
 * addToTail extend and removeAllData empties, and each change redraws. While binding, initItemData
 * decides per row whether to show a year header, aligns today's date differently, pads only the
 * first row and hides the divider on the last one. The year header depends on the row above, so
 * the list is expected to be ordered by upload time.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.AttendanceMsgBean;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.AttendanceDetailView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAttendanceAdapter extends BaseAdapter {

    private List<AttendanceMsgBean> mList;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * 20dp converted to pixels once in the constructor, used as the first row's top padding.
     */
    private int _20dp = 0;


    public TeacherAttendanceAdapter(Context cxt) {
        this.mContext = cxt;
        mList = new ArrayList<AttendanceMsgBean>();
        mInflater = LayoutInflater.from(mContext);
        _20dp = (int) ActivityUtil.dip2px(mContext, 20.0f);
    }

    /**
     * A null or empty list is ignored and leaves the old data in place; removeAllData is the way
     * to clear.
     */
    public void setData(List<AttendanceMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the batch, in its given order, before the existing records.
     */
    public void addToHead(List<AttendanceMsgBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    public void addToTail(List<AttendanceMsgBean> list) {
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
    public AttendanceMsgBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_attendance, parent, false);
            vh.rootLl = (LinearLayout) convertView.findViewById(R.id.root_ll);
            vh.attYearTv = (TextView) convertView.findViewById(R.id.attendance_year_tv);
            vh.attDateTv = (TextView) convertView.findViewById(R.id.attendance_date_tv);
            vh.attWeekTv = (TextView) convertView.findViewById(R.id.attendance_week_tv);
            vh.diverTv = (TextView) convertView.findViewById(R.id.diver_tv);
            vh.containerLl = (LinearLayout) convertView.findViewById(R.id.container_ll);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every per-row setting is rewritten here because a recycled convertView still carries the
        // last row's state.
        initItemData(vh, position);
        return convertView;
    }

    private void initItemData(ViewHolder vh, int position) {
        AttendanceMsgBean bean = getItem(position);
        long recordDateTime = bean.getUploadTime();
        boolean isThisYear = TimeHelper.isThisYear(recordDateTime);
        // Records from the current year never show a year header.
        if (isThisYear) {
            vh.attYearTv.setVisibility(View.GONE);
        } else {
            int prePos = position - 1;
            // Example: rows from older years A, B, B show the header on the first two rows only,
            // since the third shares its year with the row above.
            if (prePos > -1) {
                long preRecord = mList.get(prePos).getUploadTime();
                if (TimeHelper.isSameYear(preRecord, recordDateTime)) {
                    vh.attYearTv.setVisibility(View.GONE);
                } else {
                    vh.attYearTv.setVisibility(View.VISIBLE);
                    String yearFormat = TimeHelper.getFormatTime(recordDateTime, TimeHelper.FORMAT_Y);
                    vh.attYearTv.setText(yearFormat);
                }

            } else {
                // The first row has nothing above it, so a record from another year always shows
                // its year here.
                vh.attYearTv.setVisibility(View.VISIBLE);
                String yearFormat = TimeHelper.getFormatTime(recordDateTime, TimeHelper.FORMAT_Y);
                vh.attYearTv.setText(yearFormat);
            }

        }

        String dataFormat = TimeHelper.getAttenDateShowText(recordDateTime);
        String weekFormat = TimeHelper.getAttenWeekShowText(recordDateTime);
        vh.attDateTv.setText(dataFormat);
        // Today's entry is right-aligned and every other date left-aligned.
        if (TimeHelper.isToday(recordDateTime)) {
            vh.attDateTv.setGravity(Gravity.RIGHT);
        } else {
            vh.attDateTv.setGravity(Gravity.LEFT);
        }
        vh.attWeekTv.setText(weekFormat);


        // Old detail views are removed first; otherwise a recycled row would keep the previous
        // record's detail next to this one.
        vh.containerLl.removeAllViews();
        View v = new AttendanceDetailView(mContext, bean);
        vh.containerLl.addView(v);

        // Only the first row gets the top padding, and the others reset it to zero so a recycled
        // first row loses it.
        if (position == 0) {
            vh.rootLl.setPadding(0, _20dp, 0, 0);
        } else {
            vh.rootLl.setPadding(0, 0, 0, 0);
        }

        // The last row hides its divider.
        if (position == getCount() - 1) {
            vh.diverTv.setVisibility(View.GONE);
        } else {
            vh.diverTv.setVisibility(View.VISIBLE);
        }

    }

    class ViewHolder {
        LinearLayout rootLl, containerLl;
        TextView attYearTv, attDateTv, attWeekTv;
        TextView diverTv;
    }
}
