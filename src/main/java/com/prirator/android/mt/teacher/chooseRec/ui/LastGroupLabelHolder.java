/*
 * Renders a group row whose click selects the group and the persons directly in it, without
 * touching child groups or child tree nodes. It draws a full or short connector line depending on
 * whether the row is last. Selectability uses the same rule as the other group row holder. Here
 * setChecked also recomputes the selected-count label, so refreshSelect and toggleSelectionMode
 * refresh both the image and the text. All methods rely on the views and entity captured in
 * createNodeView.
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

class LastGroupLabelHolder extends TreeNode.BaseNodeViewHolder {

    private int serviceType = -1;//发送类型
    private int useType = -1;//用途
    private IChooseRecGroupView mIChooseRecGroupView;
    private String rootType;
    private RecGroupEntity nodeValue;
    private ImageView chooseCb;
    private RelativeLayout chooseIvRl;
    /**
     * Supplied by the caller and used to choose between the full and short connector line.
     */
    private boolean isLast = false;
    private TextView groupName;

    private ImageView mShortLineIv;
    private ImageView mFullLineIv;
    public LastGroupLabelHolder(FragmentActivity context ,IChooseRecGroupView iChooseRecGroupView, int serviceType, int useType, boolean isLast, String rootType) {
        super(context);
        this.mIChooseRecGroupView = iChooseRecGroupView;
        this.serviceType = serviceType;
        this.useType = useType;
        this.isLast = isLast;
        this.rootType = rootType;
    }

    @Override
    public View createNodeView(final TreeNode node, Object value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_last_group_label, null, false);
        nodeValue = (RecGroupEntity) value;
        groupName = ((TextView) view.findViewById(R.id.group_name_tv));



        mShortLineIv = (ImageView) view.findViewById(R.id.short_line);
        mFullLineIv = (ImageView) view.findViewById(R.id.full_line);
        // The last row shows the full line and the others the short one; exactly one of the two is
        // visible.
        mFullLineIv.setVisibility(isLast?View.VISIBLE:View.GONE);
        mShortLineIv.setVisibility(isLast?View.GONE:View.VISIBLE);

        chooseIvRl = ((RelativeLayout) view.findViewById(R.id.choose_iv_rl));
        ImageView questionIv = ((ImageView) view.findViewById(R.id.question_iv));
        chooseCb = (ImageView) view.findViewById(R.id.choose_iv);

        // The group is blocked only when use type is 1 or 3, the root is a student group, and the
        // service-type flag check fails. For example, useType 3, student root, serviceType 4 and
        // hasParentStudent 0 is blocked and shows the question icon. toggleSelectionMode repeats
        // this expression, so both must change together.
        if(!((useType == 1 || useType == 3) && ChooseRecDataUtil.isStudentGroup(rootType) && ((serviceType == 3 && !nodeValue.isCheckbrand()) || ((serviceType == 2||serviceType ==1)&&(nodeValue.getDisplayStudent()==0)) || (serviceType == 4&&(nodeValue.getHasParentStudent() == 0))))) {
            questionIv.setVisibility(View.GONE);
            chooseIvRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state comes from the entity's flag and is written to the tree node,
                    // the entity and each of its persons; no recursion is needed because only
                    // direct persons are updated.
                    boolean isSelected = !nodeValue.isSelect();
                    node.setSelected(isSelected);
                    nodeValue.setSelect(isSelected);
                    setChecked(chooseCb,isSelected);
                    if (nodeValue.getPersonEntities() != null && !nodeValue.getPersonEntities().isEmpty()) {
                        for (RecPersonEntity rp : nodeValue.getPersonEntities()) {
                            rp.setSelect(isSelected);
                        }
                    }

                    // Lets the hosting screen recount and redraw other rows after the change.
                    mIChooseRecGroupView.refreshSelectChange();
                }
            });
            // Selectable rows hide the box with GONE when the node is not selectable, while
            // blocked rows use INVISIBLE and keep its space.
            chooseCb.setVisibility(node.isSelectable() ? View.VISIBLE : View.GONE);
            setChecked(chooseCb,nodeValue.isSelect());

        } else {//不满足发送条件的学生分组不能选择
            chooseCb.setVisibility(View.INVISIBLE);
            chooseIvRl.setEnabled(false);
            // Blocked rows here always show the question icon, with no exception by group type.
            questionIv.setVisibility(View.VISIBLE);
            groupName.setTextColor(groupName.getContext().getResources().getColor(R.color.app_color_333333_op_30));
        }

        // Sets the label for blocked rows too, since setChecked is never called on that branch.
        // For a count of 2 it reads the name followed by num_person_n_1 formatted with 2; for 0 it
        // is the plain name.
        int curSleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue, serviceType, rootType);
        if (curSleNums > 0) {
            groupName.setText(nodeValue.getGroupName() + String.format(groupName.getContext().getString(R.string.num_person_n_1), curSleNums));
        } else {
            groupName.setText(nodeValue.getGroupName());
        }

        return view;
    }

    /**
     * Besides swapping the image, this recounts and rewrites the label, so groupName and nodeValue
     * must already be set, as createNodeView does before any call.
     */
    private void setChecked(ImageView chooseCb, boolean isCheck) {
        if(isCheck){
            chooseCb.setImageResource(R.drawable.common_radiobt_selected);
        }else{
            chooseCb.setImageResource(R.drawable.common_radiobt_unselected);
        }
        int curSleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue, serviceType, rootType);
        if (curSleNums > 0) {
            groupName.setText(nodeValue.getGroupName() + String.format(groupName.getContext().getString(R.string.num_person_n_1), curSleNums));
        } else {
            groupName.setText(nodeValue.getGroupName());
        }
    }


    @Override
    public void refreshSelect() {
        setChecked(chooseCb,nodeValue.isSelect());
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // Selectable groups show the box only in edit mode; blocked groups stay invisible and
        // disabled. Both branches then refresh the image and count label.
        if(!((useType == 1 || useType == 3) && ChooseRecDataUtil.isStudentGroup(rootType) && ((serviceType == 3 && !nodeValue.isCheckbrand()) || ((serviceType == 2||serviceType ==1)&&(nodeValue.getDisplayStudent()==0)) || (serviceType == 4&&(nodeValue.getHasParentStudent() == 0))))) {
            chooseCb.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);

        } else {
            chooseCb.setVisibility(View.INVISIBLE);
            chooseIvRl.setEnabled(false);
        }
        setChecked(chooseCb,nodeValue.isSelect());
    }
}
