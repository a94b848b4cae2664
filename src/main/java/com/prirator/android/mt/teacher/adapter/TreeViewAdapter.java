/*
 * Base adapter for checkable tree lists. Subclasses only draw rows, in getConvertView. This class
 * keeps two lists: mAllNodes holds every node, and mNodes holds the visible subset, rebuilt from
 * expand flags on every notifyDataSetChanged. The constructor replaces the ListView's item click
 * listener, so the tree owns row clicks. hasCheckBox, singleChoose and the two icon ids are set
 * here but read by no code in this class; they are left for subclasses.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Node;
import com.prirator.android.mt.teacher.view.treeview.AbstractTreeViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器
 * <p>
 * The helper turns the data into nodes sorted in tree order; the list shows the nodes whose
 * ancestors are all expanded. A click on a row expands or collapses a branch and is then passed
 * to the {@link OnTreeNodeClickListener}. {@link #checkNode(Node, boolean)} checks or unchecks a
 * node with its whole branch, updates the parents, and reports every leaf whose state changed,
 * then the node and its ancestors, to the {@link OnTreeNodeCheckedListener}.
 *
 * @param <T> 业务数据类型
 */
public abstract class TreeViewAdapter<T> extends BaseAdapter {

    protected Context context;

    /** 是否显示选择框 */
    protected boolean hasCheckBox = true;

    /** 是否单选 */
    protected boolean singleChoose = false;

    /** 收起时的图标 */
    protected int collapsedIcon = R.drawable.assignment_recipientslist_spinner_close;

    /** 展开时的图标 */
    protected int expandedIcon = R.drawable.assignment_recipientslist_spinner_open;

    /** 全部节点（树的先序） */
    protected List<Node> mAllNodes;

    /** 当前显示的节点 */
    protected List<Node> mNodes;

    /**
     * Used at construction to build mAllNodes and on every notifyDataSetChanged to filter the
     * visible nodes.
     */
    private AbstractTreeViewHelper<T> mTreeHelper;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    private OnTreeNodeCheckedListener onTreeNodeCheckedListener;

    /**
     * defaultExpandLevel goes to the helper's getSortedNodes, which builds the nodes. The adapter
     * is not attached to mTree here; only its click listener is set.
     */
    public TreeViewAdapter(Context context, ListView mTree, AbstractTreeViewHelper<T> treeHelper,
                           List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        this.context = context;
        this.mTreeHelper = treeHelper;
        mAllNodes = treeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = treeHelper.filterVisibleNode(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNodes, the visible list, not mAllNodes. The listener gets
                // the node together with the full list.
                Node node = mNodes.get(position);
                // Toggling happens before the listener runs, so the listener already sees the new
                // expand state and the refreshed visible list.
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position, mAllNodes);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeNodeCheckedListener(OnTreeNodeCheckedListener onTreeNodeCheckedListener) {
        this.onTreeNodeCheckedListener = onTreeNodeCheckedListener;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    /**
     * 展开或收起一个分支
     */
    private void expandOrCollapse(Node node) {
        // A leaf has nothing to show or hide, so clicking it changes nothing and causes no
        // refresh.
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            // This calls the overridden notifyDataSetChanged, which recomputes mNodes from the new
            // expand flags.
            notifyDataSetChanged();
        }
    }

    /**
     * 选中或取消一个节点及其所有子节点，并更新父节点的状态
     */
    protected void checkNode(Node node, boolean checked) {
        List<Node> changedLeaves = new ArrayList<Node>();
        // The branch is updated first, then each ancestor from the nearest upward, each set to
        // checked only when all of its children are checked. Each parent reads the new state of
        // its children, so this order matters. Example: checking one leaf of a parent with two
        // leaves leaves the parent unchecked until the second leaf is checked too.
        setBranchChecked(node, checked, changedLeaves);
        Node parent = node.getParent();
        while (parent != null) {
            parent.setChecked(allChildrenChecked(parent));
            parent = parent.getParent();
        }

        // Reports go in this order: changed leaves, then the node itself if it is a branch, then
        // every ancestor with its recomputed state, nearest first. A leaf node is reported only
        // through changedLeaves. A leaf already in the requested state is therefore not reported,
        // although its ancestors still are.
        if (onTreeNodeCheckedListener != null) {
            for (Node leaf : changedLeaves) {
                onTreeNodeCheckedListener.onChecked(leaf, checked);
            }
            if (!node.isLeaf()) {
                onTreeNodeCheckedListener.onChecked(node, checked);
            }
            parent = node.getParent();
            while (parent != null) {
                onTreeNodeCheckedListener.onChecked(parent, parent.isChecked());
                parent = parent.getParent();
            }
        }
    }

    /**
     * Branch nodes are set without a check and are never collected. Only leaves whose state
     * actually flips are added, so leaves that were already in the requested state are not
     * reported again.
     */
    private void setBranchChecked(Node node, boolean checked, List<Node> changedLeaves) {
        if (node.isLeaf()) {
            if (node.isChecked() != checked) {
                node.setChecked(checked);
                changedLeaves.add(node);
            }
            return;
        }
        node.setChecked(checked);
        for (Node child : node.getChildren()) {
            setBranchChecked(child, checked, changedLeaves);
        }
    }

    /**
     * A node with an empty child list yields true.
     */
    private boolean allChildrenChecked(Node node) {
        for (Node child : node.getChildren()) {
            if (!child.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有选中的节点
     */
    public List<Node> getSelectedNodes() {
        List<Node> selected = new ArrayList<Node>();
        // mAllNodes includes collapsed nodes, so selections hidden inside closed branches are
        // returned as well, in tree order, along with checked branch nodes.
        for (Node node : mAllNodes) {
            if (node.isChecked()) {
                selected.add(node);
            }
        }
        return selected;
    }

    protected int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public void notifyDataSetChanged() {
        // The visible list is rebuilt before the base notifies observers, so getCount and getView
        // already use it. Any change to expand state or to mAllNodes needs this call to show.
        mNodes = mTreeHelper.filterVisibleNode(mAllNodes);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the visible list, so it changes whenever a branch above is
        // expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mNodes.get(position), position, convertView, parent);
    }

    /**
     * 绘制一个节点
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * 节点点击
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position, List<Node> allNodes);
    }

    /**
     * 节点选中状态改变
     */
    public interface OnTreeNodeCheckedListener {
        void onChecked(Node node, boolean isChecked);
    }
}
