/*
 * Shows homework in an expandable list grouped by day. formatTime turns each item's publish time
 * into a label, and a run of adjacent items with the same label forms one group. dates and
 * groupData are parallel lists, so dates at index i labels groupData at index i, and every change
 * must touch both. The constructor builds the groups, insertDataInHead and insertDataInEnd extend
 * them at either end, and deleteListViewData removes single items and drops any group left empty.
 * Only adjacent items are merged, so items of one day split by another day end up in separate
 * groups.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.AssignmentService;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.Homework;
import com.prirator.android.mt.teacher.util.ImageTextUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderDisplayTaskManager;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Description:使用Adapter展示作业列表信息
 */
public class AssignmentAdapter extends BaseExpandableListAdapter
{
    private Context context;

    private LayoutInflater inflater;

    /**
     * One inner list per day group, in display order.
     */
    private List<List<Homework>> groupData = new ArrayList<List<Homework>>();

    /**
     * Label of each group, at the same index as its list in groupData.
     */
    private List<String> dates = new ArrayList<String>();

    /**
     * Loader that receives each child's image request from getChildView.
     */
    private ImgLoaderDisplayTaskManager manager;

    public AssignmentAdapter(Context context, List<Homework> sourceData, ImgLoaderDisplayTaskManager manager)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.manager = manager;
        initGroupData(sourceData);
    }

    /**
     * 对数据进行分组
     * 
     * @param sourceData
     */
    private void initGroupData(List<Homework> sourceData)
    {
        // Single pass that closes the current group whenever the label changes. Labels A, A, B
        // give groups [h0, h1] and [h2] with dates A, B: at i=1 the label matches and h1 joins; at
        // i=2 it changes, so [h0, h1] is stored and [h2] is started; i is the last index, so [h2]
        // is stored too. sourceData must hold at least one item, since get(0) runs unguarded.
        String firstDate = formatTime(sourceData.get(0).getPublishTime());
        Log.d("assignment", firstDate);
        dates.add(firstDate);

        List<Homework> childData = new ArrayList<Homework>();
        childData.add(sourceData.get(0));
        // A single item never enters the loop, so its group is stored here rather than by the
        // last-index check.
        if (sourceData.size() == 1)
        {
            groupData.add(childData);
        }
        else
        {
            String tag = firstDate;
            for (int i = 1; i < sourceData.size(); i++)
            {
                String newDate = formatTime(sourceData.get(i).getPublishTime());
                Log.d("assignment", newDate);
                if (!newDate.equals(tag))
                {
                    groupData.add(childData);
                    dates.add(newDate);
                    childData = new ArrayList<Homework>();
                    childData.add(sourceData.get(i));
                    tag = newDate;
                }
                else
                {
                    childData.add(sourceData.get(i));
                }
                if (i + 1 == sourceData.size())
                {
                    groupData.add(childData);
                }
            }
        }
    }

    public void insertDataInHead(List<Homework> newData)
    {
        // newData must be non-empty and the adapter must already hold a group. If the first new
        // item's label matches the current first group, newData is placed in front of that group
        // as a whole; otherwise it is split into groups as in initGroupData, and the new groups
        // and labels are placed in front of the old ones.
        String newFirstDate = formatTime(newData.get(0).getPublishTime());
        Log.d("assignment", newFirstDate);
        String firstDate = dates.get(0);
        if (newFirstDate.equals(firstDate))
        {

            groupData.get(0).addAll(0, newData);
            notifyDataSetChanged();
        }
        else
        {
            List<String> newDates = new ArrayList<String>();
            // New groups collect in these lists and are prepended together once the last item is
            // reached, which keeps their order.
            List<List<Homework>> newGroupData = new ArrayList<List<Homework>>();
            newDates.add(newFirstDate);
            List<Homework> childData = new ArrayList<Homework>();
            childData.add(newData.get(0));
            if (newData.size() == 1)
            {
                groupData.add(0, childData);
                dates.add(0, newFirstDate);
                notifyDataSetChanged();
            }
            else
            {
                String tag = newFirstDate;
                for (int i = 1; i < newData.size(); i++)
                {
                    String newDate = formatTime(newData.get(i).getPublishTime());
                    Log.d("assignment", newDate);
                    if (!newDate.equals(tag))
                    {
                        newGroupData.add(childData);
                        newDates.add(newDate);
                        childData = new ArrayList<Homework>();
                        childData.add(newData.get(i));
                        tag = newDate;
                    }
                    else
                    {
                        childData.add(newData.get(i));
                    }
                    if (i + 1 == newData.size())
                    {
                        newGroupData.add(childData);
                        groupData.addAll(0, newGroupData);
                        dates.addAll(0, newDates);
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * 格式化时间
     * 
     * @param itemTime
     * @return
     */
    private String formatTime(long itemTime)
    {
        // Builds both the grouping key and the header text. Checks run today, then yesterday, then
        // this year, so an earlier time this year gets month-day plus weekday and an older one
        // gets the full date; two items group together only when these strings are equal.
        return TimeHelper.isToday(itemTime) ? context.getString(R.string.msg_time_today)
                : TimeHelper.isYesterday(itemTime) ? context.getString(R.string.msg_time_yesterday)
                        : TimeHelper.isThisYear(itemTime) ? TimeHelper.getFormatTime(itemTime, "MM-dd") + " "
                                + TimeHelper.getDisplayDayOfWeek(itemTime) : TimeHelper.getFormatTime(itemTime, "yyyy-MM-dd") + " "
                                        + TimeHelper.getDisplayDayOfWeek(itemTime);
    }

    // 在列表末尾追加作业，按日期归入已有或新建的分组
    public void insertDataInEnd(List<Homework> newData)
    {
        // Items join the last group while their label matches it, and a new group and label open
        // whenever the label changes; endDate holds the label of the current last group. Requires
        // non-empty newData and at least one existing group.
        String newFirstDate = formatTime(newData.get(0).getPublishTime());
        Log.d("assignment", newFirstDate);
        String endDate = dates.get(getGroupCount() - 1);
        if (newFirstDate.equals(endDate))
        {
            groupData.get(getGroupCount() - 1).add(newData.get(0));
        }
        else
        {
            dates.add(newFirstDate);
            groupData.add(new ArrayList<Homework>());
            endDate = newFirstDate;
            groupData.get(getGroupCount() - 1).add(newData.get(0));
        }
        // A single item needs only the step above.
        if (newData.size() == 1)
        {
            notifyDataSetChanged();
        }
        else
        {
            for (int i = 1; i < newData.size(); i++)
            {
                String newDate = formatTime(newData.get(i).getPublishTime());
                Log.d("assignment", newDate);
                if (newDate.equals(endDate))
                {
                    groupData.get(getGroupCount() - 1).add(newData.get(i));
                }
                else
                {
                    dates.add(newDate);
                    groupData.add(new ArrayList<Homework>());
                    endDate = newDate;
                    groupData.get(getGroupCount() - 1).add(newData.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    // 删除，返回一个homework作业，updateUI
    public Homework deleteListViewData(String homeworkId, int groupPosition, int childPositon)
    {
        // Removes the child only when the homework at the given position has the expected id, and
        // returns it; if the ids differ nothing changes and null is returned. A group left empty
        // loses its label too, which keeps dates and groupData aligned. With no groups left the
        // data set is invalidated; otherwise it is only changed.
        Homework deleteHomeWork = (Homework) getChild(groupPosition, childPositon);
        if (deleteHomeWork != null && deleteHomeWork.getHomeworkId().equals(homeworkId))
        {
            groupData.get(groupPosition).remove(childPositon);
            if (getChildrenCount(groupPosition) == 0)
            {
                dates.remove(groupPosition);
                groupData.remove(groupPosition);
            }
            if (getGroupCount() == 0)
            {
                notifyDataSetInvalidated();
            }
            else
            {
                notifyDataSetChanged();
            }
        }
        else
        {
            deleteHomeWork = null;
        }

        return deleteHomeWork;
    }

    @Override
    public int getGroupCount()
    {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groupData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return groupData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are positions and repeat across groups; hasStableIds returns false, so the list does
        // not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        Log.d("assignment", "groupPosition='" + groupPosition + "'");
        if (convertView == null)
        {
            // Inflated without a parent, so the layout_ attributes on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.view_task_date, null);
            holder = new GroupViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_date);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvDate.setText(dates.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
    	Log.d("assignment", "groupPosition='"+groupPosition+"', childPosition='"+childPosition+"'");
        ChildViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_assignment_child, null);
            holder = new ChildViewHolder();
            holder.tvReceiver = (TextView) convertView.findViewById(R.id.tv_homework_receiver);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_homework_content);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_homework_show);
            holder.headerLine = convertView.findViewById(R.id.view_homework_header_line);
            holder.dividerLine = convertView.findViewById(R.id.view_homework_divider_line);
            holder.endLine = convertView.findViewById(R.id.view_homework_end_line);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A recycled row may carry another position's state, so the header, divider and end lines
        // are set in both branches; only the first child of a group shows the header line.
        if (childPosition == 0)
        {
            holder.headerLine.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.headerLine.setVisibility(View.INVISIBLE);
        }

        Homework homework = groupData.get(groupPosition).get(childPosition);
        Log.d("assignment", homework.toString());
        holder.tvReceiver.setText(AssignmentService.initClazzsString(homework.getClazzs()));
        // 0 means no icon; a non-empty media file id selects the voice icon.
        int contentImg = 0;
        if (homework.getMediaFileId() != null && !homework.getMediaFileId().equals(""))
        {
            contentImg = R.drawable.assignment_iocn_vioce_green;
        }
        String homeworkContent = homework.getHomeworkContent();
        // An item with no text but with a file id shows the msg_pic string. Null text with no file
        // becomes an empty string, so the call below always gets a string.
        if (homeworkContent == null || homeworkContent.equals(""))
        {
            if (!StringUtils.isEmpty(homework.getFileId()))
            {
                homeworkContent = context.getString(R.string.msg_pic);
            }
            else if (homeworkContent == null)
            {
                homeworkContent = "";
            }
        }
        // 设置内容文字，有语音时附带语音图标
        ImageTextUtil.setImageSpanText(context, holder.tvContent, homeworkContent, contentImg);

        // 设置图片
        String descImg = homework.getFileId();
        if (!StringUtils.isEmpty(descImg))
        {
            holder.ivShow.setVisibility(View.VISIBLE);
            String url = APPConfiguration.getDownloadImgURL() + "/" + descImg;
            // The key joins group position, child position and file id, so the same image at
            // another position gets a different key.
            manager.process(groupPosition + "," + childPosition + "," + descImg, url, holder.ivShow, true);
        }
        else
        {
            holder.ivShow.setVisibility(View.GONE);
        }

        // The last child of a group closes it with the end line; every other child shows a
        // divider.
        if (isLastChild)
        {
            holder.endLine.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.endLine.setVisibility(View.INVISIBLE);
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Holders for group and child rows, kept in each row's tag so recycled rows skip findViewById.
     */
    class GroupViewHolder
    {
        TextView tvDate;
    }

    class ChildViewHolder
    {
        TextView tvReceiver;

        TextView tvContent;

        ImageView ivShow;

        View headerLine;

        View dividerLine;

        View endLine;
    }

}
