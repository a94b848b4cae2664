/*
 * Renders one group row of a recipient-choice tree and keeps its selection state in step with the
 * group data. createNodeView inflates the row and decides from use type, root type, service type
 * and the group's flags whether the group may be chosen. If it may, a click flips the group's
 * selection, pushes it into every nested group and person and into the child tree nodes, then
 * tells the IChooseRecGroupView to refresh. The views and the RecGroupEntity are captured in
 * createNodeView, so toggle, refreshSelect and toggleSelectionMode only work after it has run.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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

import java.util.List;

class GroupLabelHolder extends TreeNode.BaseNodeViewHolder {


    private ImageView stateIv;//收展按钮
    private ImageView chooseCb;
    private RelativeLayout chooseIvRl;
    private TextView mGroupName;
    private RecGroupEntity nodeValue;
    private int serviceType;//发送类型
    private IChooseRecGroupView mIChooseRecGroupView;
    private String rootType;
    private int useType = -1;//用途

    /**
     * Nesting depth given by the caller; rows at depth 2 or more get the lighter background below.
     */
    private int deep = 0;



    public GroupLabelHolder(FragmentActivity context ,IChooseRecGroupView iChooseRecGroupView,int serviceType,int useType,String rootType,int deep) {
        super(context);
        this.mIChooseRecGroupView = iChooseRecGroupView;
        this.serviceType = serviceType;
        this.useType = useType;
        this.rootType = rootType;
        this.deep = deep;
    }

    @Override
    public View createNodeView(final TreeNode node, Object value) {

        nodeValue = (RecGroupEntity) value;
        final View view = LayoutInflater.from(context).inflate(R.layout.item_group_label, null, false);
        mGroupName = ((TextView) view.findViewById(R.id.group_name_tv));

        mGroupName.setText(((RecGroupEntity) value).getGroupName());

        ImageView questionIv = ((ImageView) view.findViewById(R.id.question_iv));
        chooseIvRl = ((RelativeLayout) view.findViewById(R.id.choose_iv_rl));
        chooseCb = (ImageView) view.findViewById(R.id.choose_iv);

        RelativeLayout rootRl = ((RelativeLayout) view.findViewById(R.id.root_ll));
        if (deep >= 2) {
            //第二层及更深的节点使用浅色背景
            rootRl.setBackgroundColor(context.getResources().getColor(R.color.app_color_f8f8f8));
        }

        // A group is blocked only when use type is 1 or 3, the root is a student group, and the
        // service-type check fails. That means type 3 without isCheckbrand, types 1 or 2 with
        // getDisplayStudent 0, or type 4 with getHasParentStudent 0. Other service types never
        // block. For example, useType 1, student root, serviceType 2 and displayStudent 1 is
        // selectable. toggleSelectionMode repeats this expression, so both must change together.
        if (!((useType == 1 || useType == 3) && ChooseRecDataUtil.isStudentGroup(rootType) && ((serviceType == 3 && !nodeValue.isCheckbrand()) || ((serviceType == 2 || serviceType == 1) && (nodeValue.getDisplayStudent() == 0)) || (serviceType == 4 && (nodeValue.getHasParentStudent() == 0))))) {
            //可选择的分组
            questionIv.setVisibility(View.GONE);
            chooseIvRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state comes from the entity's flag, and both the tree node and the
                    // entity are set to it so they cannot drift apart.
                    boolean isSelected = !nodeValue.isSelect();
                    node.setSelected(isSelected);
                    nodeValue.setSelect(isSelected);
                    setChecked(chooseCb, isSelected);


                    // This updates the data model at every depth, while the loop below updates
                    // only the direct child tree nodes through the tree view; both are needed so
                    // model and tree agree.
                    if (nodeValue.getChildren() != null && !nodeValue.getChildren().isEmpty()) {
                        setAllChildSelect(nodeValue.getChildren(), isSelected);
                    }
                    for (TreeNode n : node.getChildren()) {
                        getTreeView().selectNode(n, isSelected);
                    }
                    // Lets the hosting screen recount and redraw after the change.
                    mIChooseRecGroupView.refreshSelectChange();
                }
            });
            // Selectable rows hide the box with GONE when the node is not selectable, while
            // blocked rows use INVISIBLE and keep its space.
            chooseCb.setVisibility(node.isSelectable() ? View.VISIBLE : View.GONE);
            setChecked(chooseCb, nodeValue.isSelect());
        } else {//不满足发送条件的学生分组不能选择
            chooseCb.setVisibility(View.INVISIBLE);
            chooseIvRl.setEnabled(false);
            if (TextUtils.equals(nodeValue.getGroupType(), "_GRADE")) {//年级不显示问号
                questionIv.setVisibility(View.GONE);
            } else {
                questionIv.setVisibility(View.VISIBLE);
            }
            // Blocked groups get dimmed name text as well as a disabled, invisible selector.
            mGroupName.setTextColor(mGroupName.getContext().getResources().getColor(R.color.app_color_333333_op_30));
        }


        stateIv = (ImageView) view.findViewById(R.id.open_list_iv);
        // Replaces the plain name set earlier. With a count of 3, the label becomes the group
        // name, a space, then the num_person_n_1 string formatted with 3. A count of 0 leaves just
        // the name.
        int curSleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue, serviceType, rootType);
        if (curSleNums > 0) {
            mGroupName.setText(nodeValue.getGroupName() + " " + String.format(mGroupName.getContext().getString(R.string.num_person_n_1), curSleNums));
        } else {
            mGroupName.setText(nodeValue.getGroupName());
        }
        return view;
    }

    /**
     * Depth-first: marks each group, then every person in it, then recurses into its child groups;
     * null or empty lists are skipped.
     */
    private void setAllChildSelect(List<RecGroupEntity> childGroups, boolean select) {
        for (RecGroupEntity recGroup : childGroups) {
            recGroup.setSelect(select);
            if (recGroup.getPersonEntities() != null && !recGroup.getPersonEntities().isEmpty()) {
                for (RecPersonEntity rp : recGroup.getPersonEntities()) {
                    rp.setSelect(select);
                }
            }
            if (recGroup.getChildren() != null && !recGroup.getChildren().isEmpty()) {
                setAllChildSelect(recGroup.getChildren(), select);
            }
        }
    }

    private void setChecked(ImageView chooseCb, boolean isCheck) {
        if (isCheck) {
            chooseCb.setImageResource(R.drawable.common_radiobt_selected);
        } else {
            chooseCb.setImageResource(R.drawable.common_radiobt_unselected);
        }
    }


    /**
     * Active shows the close spinner image and inactive the open one; stateIv is found in
     * createNodeView.
     */
    @Override
    public void toggle(boolean active) {
        stateIv.setImageResource(active ? R.drawable.assignment_recipientslist_spinner_close : R.drawable.assignment_recipientslist_spinner_open);
    }

    /**
     * Re-reads the entity's flag and recounts, so a change made elsewhere in the tree is reflected
     * in this row's image and label.
     */
    @Override
    public void refreshSelect() {
        setChecked(chooseCb, nodeValue.isSelect());

        int curSleNums = ChooseRecDataUtil.calcCurGroupSeleNums(nodeValue, serviceType, rootType);
        if (curSleNums > 0) {
            mGroupName.setText(nodeValue.getGroupName() + String.format(mGroupName.getContext().getString(R.string.num_person_n_1), curSleNums));
        } else {
            mGroupName.setText(nodeValue.getGroupName());
        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // Selectable groups show the box only while edit mode is on; blocked groups stay invisible
        // and disabled in either mode.
        if (!((useType == 1 || useType == 3) && ChooseRecDataUtil.isStudentGroup(rootType) && ((serviceType == 3 && !nodeValue.isCheckbrand()) || ((serviceType == 2 || serviceType == 1) && (nodeValue.getDisplayStudent() == 0)) || (serviceType == 4 && (nodeValue.getHasParentStudent() == 0))))) {
            chooseCb.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
            setChecked(chooseCb, nodeValue.isSelect());
        } else {
            chooseCb.setVisibility(View.INVISIBLE);
            chooseIvRl.setEnabled(false);
        }
    }
}
