/*
 * Builds and refreshes the row view for one group node in the recipient-selection tree.
 * createNodeView inflates the row, keeps the group entity and its views in fields, and decides
 * whether the group may be selected. When useType is 1 or 3, the root type is a student group and
 * the group fails the check for the current serviceType, the select control is hidden and disabled
 * and a question icon is shown. Otherwise a click flips the group's selection, copies it onto
 * every person in the group and asks IChooseRecGroupView to refresh. refreshSelect and
 * toggleSelectionMode reuse those fields, so they rely on createNodeView having run first.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.model.TreeNode;

class SecondLastGroupLabelHolder extends TreeNode.BaseNodeViewHolder{

    private ImageView chooseCb;
    private RelativeLayout chooseIvRl;
    private TextView mGroupName;
    /**
     * Set in createNodeView and read by the click listeners, refreshSelect and
     * toggleSelectionMode; if one holder builds a second view, all of these point at the latest
     * node.
     */
    private RecGroupEntity nodeValue;
    private int serviceType = -1;
    private int useType = -1;
    private String rootType;

    private IChooseRecGroupView mIChooseRecGroupView;

    public SecondLastGroupLabelHolder(FragmentActivity context,IChooseRecGroupView iChooseRecGroupView,int serviceType,int useType,String rootType) {
        super(context);
        mIChooseRecGroupView = iChooseRecGroupView;
        this.serviceType = serviceType;
        this.useType = useType;
        this.rootType = rootType;
    }

    @Override
    public View createNodeView(final TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_second_last_group_label, null, false);
        nodeValue = (RecGroupEntity)value;
        ImageView questionIv = (ImageView)view. findViewById(R.id.question_iv);
        mGroupName = (TextView) view.findViewById(R.id.group_name_tv);
        chooseCb = (ImageView) view.findViewById(R.id.choose_iv);
        chooseIvRl = (RelativeLayout) view.findViewById(R.id.choose_iv_rl);
        if(useType == 1 || useType == 3){
            if(ChooseRecDataUtil.isStudentGroup(rootType)){
                // The blocking rule depends on serviceType: 3 blocks when isCheckbrand() is false,
                // 1 or 2 block when getDisplayStudent() is 0, and 4 blocks when
                // getHasParentStudent() is 0. Any other serviceType never blocks.
                if ((serviceType==3 && !nodeValue.isCheckbrand()) || ((serviceType==2||serviceType==1)&&nodeValue.getDisplayStudent()==0) || (serviceType==4&&nodeValue.getHasParentStudent()==0)){
                    //班级下面有需要选择学生
                    chooseCb.setVisibility(View.INVISIBLE);
                    // No listener is attached in this branch and the container is disabled, so a
                    // blocked group cannot be toggled; setChecked is not called either, so the
                    // icon image is not updated.
                    chooseIvRl.setEnabled(false);
                    questionIv.setVisibility(View.VISIBLE);
                    mGroupName.setTextColor(mGroupName.getContext().getResources().getColor(R.color.app_color_333333_op_30));
                }else{
                    questionIv.setVisibility(View.GONE);
                    chooseIvRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new state is taken from the entity, not the node, and written to
                            // both so the tree and the data stay in step.
                            boolean newSelectedState = !nodeValue.isSelect();
                            node.setSelected(newSelectedState);
                            nodeValue.setSelect(newSelectedState);
                            // Selecting the group cascades to each member; a null or empty member
                            // list just skips the cascade.
                            if(nodeValue.getPersonEntities()!=null&&!nodeValue.getPersonEntities().isEmpty()){
                                for(RecPersonEntity entity:nodeValue.getPersonEntities()){
                                    entity.setSelect(newSelectedState);
                                }
                            }
                            // The listener itself does not redraw the icon or the count; that is
                            // left to the IChooseRecGroupView callback.
                            mIChooseRecGroupView.refreshSelectChange();
                        }
                    });
                    // Visibility follows node.isSelectable(), which is separate from the blocking
                    // check above.
                    chooseCb.setVisibility(node.isSelectable() ? View.VISIBLE : View.GONE);
                    setChecked(chooseCb, nodeValue.isSelect());
                }
            }else{
                // Groups under a non-student root are never blocked, whatever serviceType is.
                questionIv.setVisibility(View.GONE);
                chooseIvRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean newSelectedState = !nodeValue.isSelect();
                        node.setSelected(newSelectedState);
                        nodeValue.setSelect(newSelectedState);
                        if(nodeValue.getPersonEntities()!=null&&!nodeValue.getPersonEntities().isEmpty()){
                            for(RecPersonEntity entity:nodeValue.getPersonEntities()){
                                entity.setSelect(newSelectedState);
                            }
                        }
                        mIChooseRecGroupView.refreshSelectChange();
                    }
                });
                chooseCb.setVisibility(node.isSelectable() ? View.VISIBLE : View.GONE);
                setChecked(chooseCb, nodeValue.isSelect());
            }
        }else{
            // Any useType other than 1 or 3 skips the blocking check entirely.
            questionIv.setVisibility(View.GONE);
            chooseIvRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newSelectedState = !nodeValue.isSelect();
                    node.setSelected(newSelectedState);
                    nodeValue.setSelect(newSelectedState);
                    if(nodeValue.getPersonEntities()!=null&&!nodeValue.getPersonEntities().isEmpty()){
                        for(RecPersonEntity entity:nodeValue.getPersonEntities()){
                            entity.setSelect(newSelectedState);
                        }
                    }
                    mIChooseRecGroupView.refreshSelectChange();
                }
            });
            chooseCb.setVisibility(node.isSelectable() ? View.VISIBLE : View.GONE);
            setChecked(chooseCb, nodeValue.isSelect());
        }

        // This repeats the label update inside setChecked, because the blocked branch never calls
        // setChecked. For example, with 3 selected the name is followed directly by num_person_n_1
        // formatted with 3; with 0 it is the bare name.
        int seleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue,serviceType,rootType);
        if(seleNums>0){
            mGroupName.setText(nodeValue.getGroupName() +String.format(mGroupName.getContext().getString(R.string.num_person_n_1),seleNums));
        }else{
            mGroupName.setText(nodeValue.getGroupName());
        }
        return view;
    }

    @Override
    public void refreshSelect() {
        // Only the entity's flag is read again; visibility and enabled state are left as they are.
        setChecked(chooseCb, nodeValue.isSelect());
    }

    /**
     * Besides swapping the icon, this rewrites the group label with the current count, so every
     * change of checked state also refreshes the number shown.
     */
    private void setChecked(ImageView chooseCb, boolean checked) {
        if (checked)
            chooseCb.setImageResource(R.drawable.common_radiobt_selected);
        else
            chooseCb.setImageResource(R.drawable.common_radiobt_unselected);
        int seleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue,serviceType,rootType);
        if(seleNums>0){
            mGroupName.setText(nodeValue.getGroupName() +String.format(mGroupName.getContext().getString(R.string.num_person_n_1),seleNums));
        }else{
            mGroupName.setText(nodeValue.getGroupName());
        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // Mirrors the blocking rule in createNodeView. A blocked group stays INVISIBLE, keeping
        // its space, whether edit mode is on or off. Other groups show the icon only when
        // editModeEnabled is true.
        if(useType == 1 || useType == 3){
            if(ChooseRecDataUtil.isStudentGroup(rootType)){
                if ((serviceType==3 && !nodeValue.isCheckbrand()) || ((serviceType==2||serviceType==1)&&nodeValue.getDisplayStudent()==0) || (serviceType==4&&nodeValue.getHasParentStudent()==0)){
                    //班级下面有需要选择学生
                    chooseCb.setVisibility(View.INVISIBLE);
                    chooseIvRl.setEnabled(false);
                }else{
                    chooseCb.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
                }
            }else{
                chooseCb.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
            }
        }else{
            chooseCb.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        }
        // Runs for blocked groups too, so the icon image and the count are refreshed even though
        // the icon stays hidden.
        setChecked(chooseCb, nodeValue.isSelect());
    }
}
