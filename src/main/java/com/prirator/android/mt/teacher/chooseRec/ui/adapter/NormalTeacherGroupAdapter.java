/*
 * Feeds a ListView a flat list of selectable groups built from a group tree. The constructor
 * flattens the tree once into mShowRecGroups, and getCount, getItem and getView all read that flat
 * list. getView first decides whether the select control is shown and wires a click listener that
 * toggles the group and all its members. It then applies a blocking rule driven by useType and
 * serviceType that can grey out and disable the row. Every toggle reports back through
 * IChooseRecGroupView.setRightTvStatus.
 */
package com.prirator.android.mt.teacher.chooseRec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.IChooseRecGroupView;

import java.util.ArrayList;
import java.util.List;

public class NormalTeacherGroupAdapter extends BaseAdapter{
    private List<RecGroupEntity> mRecGroupEntities;
    private Context mContext;
    /**
     * When true, rows show no select control and get no click listener; see getView.
     */
    private boolean isCanOnlyOne = false;
    /**
     * Only conShowGroups fills this, and only from the constructor, so later changes to the tree's
     * shape are not reflected.
     */
    private List<RecGroupEntity> mShowRecGroups = new ArrayList<>();
    private IChooseRecGroupView mIChooseRecGroupView;
    private int serviceType;
    private int useType;

    public NormalTeacherGroupAdapter(List<RecGroupEntity> recGroupEntities,Context context,boolean isCanOnlyOne,IChooseRecGroupView iChooseRecGroupView,int serviceType,int useType){
        mRecGroupEntities = recGroupEntities;
        this.mContext = context;
        this.isCanOnlyOne = isCanOnlyOne;
        // Runs before serviceType and useType are stored, which is fine because flattening reads
        // neither.
        conShowGroups(recGroupEntities);
        mIChooseRecGroupView = iChooseRecGroupView;
        this.serviceType = serviceType;
        this.useType = useType;
    }

    /**
     * Takes exactly two levels below each top-level group. A second-level group with children is
     * replaced by those children, each labelled with the parent's name followed directly by its
     * own ("A" over "B" gives "AB"). A second-level group without children is shown under its own
     * name. Top-level groups are never listed themselves, and those with no children add nothing.
     */
    private void conShowGroups(List<RecGroupEntity> recGroupEntities){
        for(RecGroupEntity first:recGroupEntities){
            if(first.getChildren()!=null&&!first.getChildren().isEmpty()){
                for(RecGroupEntity last:first.getChildren()){
                    if(last.getChildren()!=null&&!last.getChildren().isEmpty()){
                        // Deeper levels are not visited; a third-level group with its own children
                        // still appears only as itself.
                        for(RecGroupEntity child:last.getChildren()){
                            child.setShowGroupName(last.getGroupName()+child.getGroupName());
                            mShowRecGroups.add(child);
                        }
                    }else{
                        last.setShowGroupName(last.getGroupName());
                        mShowRecGroups.add(last);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mShowRecGroups.size();
    }

    @Override
    public RecGroupEntity getItem(int position) {
        return mShowRecGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the flat list, not entity ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if(convertView!=null){
            viewHolder = (ViewHolder)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_second_last_group_label,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // The same three conditions reappear below, where they also clear the listener and disable
        // the container.
        if(isCanOnlyOne||useType == 5||useType == 2){
            viewHolder.mChooseIv.setVisibility(View.GONE);
        }else{
            viewHolder.mChooseIv.setVisibility(View.VISIBLE);
            if(getItem(position).isSelect()){
                viewHolder.mChooseIv.setImageResource(R.drawable.common_radiobt_selected);
            }else{
                viewHolder.mChooseIv.setImageResource(R.drawable.common_radiobt_unselected);
            }
            // position is captured as final, so the listener acts on whatever item sits at that
            // position in mShowRecGroups when clicked.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.mChooseIvRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle writes only the entity; the icon and label are then redrawn here
                    // directly instead of through notifyDataSetChanged.
                    getItem(position).setSelect(!getItem(position).isSelect());
                    if(getItem(position).isSelect()){
                        finalViewHolder.mChooseIv.setImageResource(R.drawable.common_radiobt_selected);
                    }else{
                        finalViewHolder.mChooseIv.setImageResource(R.drawable.common_radiobt_unselected);
                    }

                    if(getItem(position).getPersonEntities()!=null&&!getItem(position).getPersonEntities().isEmpty()){
                        for(RecPersonEntity entity:getItem(position).getPersonEntities()){
                            entity.setSelect(getItem(position).isSelect());
                        }
                    }

                    // The root type is fixed to "STUDENT" here and below, so the count is always
                    // computed as for a student root.
                    int seleNums = ChooseRecDataUtil.calcCurGroupSeleNums(getItem(position),serviceType,"STUDENT");
                    if(seleNums>0){
                        finalViewHolder.mGroupNameTv.setText(getItem(position).getShowGroupName()+" "+String.format(finalViewHolder.mGroupNameTv.getContext().getString(R.string.num_person_n_1),seleNums));
                    }else{
                        finalViewHolder.mGroupNameTv.setText(getItem(position).getShowGroupName());
                    }
                    mIChooseRecGroupView.setRightTvStatus();
                }
            });
        }
        // Recycled rows keep earlier colours, visibility and listeners, so each branch below
        // resets text colour, icon visibility and enabled state.
        if(useType == 1 || useType == 3){
            // The argument is the constant "STUDENT", so this test gives the same result for every
            // row.
            if(ChooseRecDataUtil.isStudentGroup("STUDENT")){
                // Same rule as the tree holder: serviceType 3 blocks when isCheckbrand() is false,
                // 1 or 2 block when getDisplayStudent() is 0, and 4 blocks when
                // getHasParentStudent() is 0.
                if((serviceType==3&&!getItem(position).isCheckbrand()) || ((serviceType==2||serviceType==1)&&getItem(position).getDisplayStudent()==0) || (serviceType==4&&getItem(position).getHasParentStudent()==0)){
                    //班级下面有需要选择学生
                    viewHolder.mQuestionIv.setVisibility(View.VISIBLE);
                    viewHolder.mChooseIv.setVisibility(View.INVISIBLE);
                    viewHolder.mChooseIvRl.setEnabled(false);
                    // Clearing the listener set in the first block is what stops clicks, so this
                    // must stay after that block or a blocked row would still toggle.
                    viewHolder.mChooseIvRl.setOnClickListener(null);
                    viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333_op_30));
                }else{
                    if(isCanOnlyOne||useType == 5||useType == 5||useType == 2){
                        viewHolder.mQuestionIv.setVisibility(View.GONE);
                        viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                        viewHolder.mChooseIv.setVisibility(View.GONE);
                        viewHolder.mChooseIvRl.setEnabled(false);
                        viewHolder.mChooseIvRl.setOnClickListener(null);
                    }else{
                        // This branch sets no listener of its own; it relies on the one attached
                        // in the first block, which ran because the same three conditions were
                        // false.
                        viewHolder.mQuestionIv.setVisibility(View.GONE);
                        viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                        viewHolder.mChooseIv.setVisibility(View.VISIBLE);
                        viewHolder.mChooseIvRl.setEnabled(true);
                    }
                }
            }else{
                if(isCanOnlyOne||useType == 5||useType == 5||useType == 2){
                    viewHolder.mQuestionIv.setVisibility(View.GONE);
                    viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                    viewHolder.mChooseIv.setVisibility(View.GONE);
                    viewHolder.mChooseIvRl.setEnabled(false);
                    viewHolder.mChooseIvRl.setOnClickListener(null);
                }else{
                    viewHolder.mQuestionIv.setVisibility(View.GONE);
                    viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                    viewHolder.mChooseIv.setVisibility(View.VISIBLE);
                    viewHolder.mChooseIvRl.setEnabled(true);
                }
            }
        }else{
            if(isCanOnlyOne||useType == 5||useType == 2){
                viewHolder.mQuestionIv.setVisibility(View.GONE);
                viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                viewHolder.mChooseIv.setVisibility(View.GONE);
                viewHolder.mChooseIvRl.setEnabled(false);
                viewHolder.mChooseIvRl.setOnClickListener(null);
            }else{
                viewHolder.mQuestionIv.setVisibility(View.GONE);
                viewHolder.mGroupNameTv.setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
                viewHolder.mChooseIv.setVisibility(View.VISIBLE);
                viewHolder.mChooseIvRl.setEnabled(true);
            }
        }

        // Label example: with 2 selected the row reads the show name, a space, then num_person_n_1
        // formatted with 2; with 0 it is just the show name.
        int seleNums = ChooseRecDataUtil.calcCurGroupSeleNums(getItem(position),serviceType,"STUDENT");
        if(seleNums>0){
            viewHolder.mGroupNameTv.setText(getItem(position).getShowGroupName() +" "+String.format(viewHolder.mGroupNameTv.getContext().getString(R.string.num_person_n_1),seleNums));
        }else{
            viewHolder.mGroupNameTv.setText(getItem(position).getShowGroupName());
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated item_second_last_group_label row, attached to the row
     * as its tag.
     */
    class ViewHolder{

        ImageView mChooseIv;
        TextView mGroupNameTv;
        ImageView mOpenListIv;
        ImageView mQuestionIv;
        RelativeLayout mChooseIvRl;

        public ViewHolder(View itemView){
            mChooseIv = (ImageView)itemView.findViewById(R.id.choose_iv);
            mGroupNameTv = (TextView)itemView.findViewById(R.id.group_name_tv);
            mOpenListIv = (ImageView)itemView.findViewById(R.id.open_list_iv);
            mQuestionIv = (ImageView)itemView.findViewById(R.id.question_iv);
            mChooseIvRl = (RelativeLayout)itemView.findViewById(R.id.choose_iv_rl);
        }
    }
}
