/*
 * A node in a tree of arbitrary values drawn by AndroidTreeView. Each parent hands out ids from
 * its own counter, so ids are unique only among one parent's children. deleteChild, isFirstChild
 * and isLastChild therefore compare ids, not references. Path and level are found by walking
 * parent links up to the root, an invisible node that cannot be selected. Each node may own a
 * BaseNodeViewHolder that lazily builds a vertical container: the node's own row on top and a
 * hidden container for the children's views below.
 */
package com.prirator.android.mt.teacher.chooseRec.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.chooseRec.view.treeView.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 接收人分组树的节点：保存一个值（RecGroupEntity）、子节点、展开/选中状态，
 * 以及负责显示该节点的 BaseNodeViewHolder。由 AndroidTreeView 负责绘制与展开。
 */
public class TreeNode {

    /**
     * Put between ids by getPath.
     */
    public static final String NODES_ID_SEPARATOR = ":";

    private int mId;
    /**
     * Counter for the ids this node gives its children. It only grows, so ids freed by deleteChild
     * are not reused. Example: adding three children gives ids 1, 2 and 3; deleting 2 and adding
     * another gives 4.
     */
    private int mLastId;
    private TreeNode mParent;
    private boolean mSelected;
    /**
     * Defaults to true; false hides mSelected in isSelected.
     */
    private boolean mSelectable = true;
    private final List<TreeNode> children;
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;
    private TreeNodeLongClickListener mLongClickListener;
    private Object mValue;
    private boolean mExpanded;

    /**
     * 树的根节点：不显示，只作为第一层节点的父节点
     */
    public static TreeNode root() {
        // The root's value is null and its id stays 0, because no parent ever assigns it one.
        TreeNode root = new TreeNode(null);
        root.setSelectable(false);
        return root;
    }

    public TreeNode(Object value) {
        children = new ArrayList<>();
        mValue = value;
    }

    private int generateId() {
        // Pre-increment, so the first child gets id 1 and 0 stays with nodes never added, the root
        // included.
        return ++mLastId;
    }

    public TreeNode addChild(TreeNode childNode) {
        // Returns this parent, not the child, so calls can be chained to add siblings.
        childNode.mParent = this;
        childNode.mId = generateId();
        children.add(childNode);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode n : nodes) {
            addChild(n);
        }
        return this;
    }

    public TreeNode addChildren(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            addChild(n);
        }
        return this;
    }

    public int deleteChild(TreeNode child) {
        for (int i = 0; i < children.size(); i++) {
            // Matches by id, so the argument must carry the id this parent gave it. The removed
            // child keeps its parent link and id. The result is the removed index, or -1 if
            // nothing matched.
            if (child.mId == children.get(i).mId) {
                children.remove(i);
                return i;
            }
        }
        return -1;
    }

    public List<TreeNode> getChildren() {
        // A read-only view backed by the live list, so later addChild and deleteChild calls show
        // through it.
        return Collections.unmodifiableList(children);
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public int getId() {
        return mId;
    }

    public boolean isLeaf() {
        return size() == 0;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        // An unselectable node reports false even when mSelected is true. setSelected still stores
        // the flag, so making the node selectable again restores it.
        return mSelectable && mSelected;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    /**
     * 节点路径：从第一层到本节点的 id，以 ":" 连接
     */
    public String getPath() {
        // Appends ids from this node upward and puts a separator only before a parent that is not
        // the root, so the root's id never appears. Example: a node with id 3 under a first-level
        // node with id 2 gives "3:2", and the root itself gives an empty string.
        final StringBuilder path = new StringBuilder();
        TreeNode node = this;
        while (node.mParent != null) {
            path.append(node.getId());
            node = node.mParent;
            if (node.mParent != null) {
                path.append(NODES_ID_SEPARATOR);
            }
        }
        return path.toString();
    }

    /**
     * 层级：第一层节点为 0，根节点为 -1
     */
    public int getLevel() {
        // Counts parent hops and subtracts one: a first-level node has one hop and gives 0, a
        // grandchild gives 1, and the root gives -1.
        int level = 0;
        TreeNode root = this;
        while (root.mParent != null) {
            root = root.mParent;
            level++;
        }
        return level - 1;
    }

    public boolean isLastChild() {
        if (!isRoot()) {
            // The size check covers a node deleted from a parent that now has no children; such a
            // node gets false.
            int parentSize = mParent.children.size();
            if (parentSize > 0) {
                return mParent.children.get(parentSize - 1).mId == mId;
            }
        }
        return false;
    }

    public boolean isFirstChild() {
        if (!isRoot()) {
            List<TreeNode> parentChildren = mParent.children;
            // Compared by id with the parent's first child; the root always gets false.
            return parentChildren.get(0).mId == mId;
        }
        return false;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public TreeNode getRoot() {
        TreeNode root = this;
        while (root.mParent != null) {
            root = root.mParent;
        }
        return root;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        // Links both ways so the holder's getNodeView can read this node's value. A null holder
        // clears only the node's side.
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return this.mClickListener;
    }

    public TreeNode setLongClickListener(TreeNodeLongClickListener listener) {
        mLongClickListener = listener;
        return this;
    }

    public TreeNodeLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public interface TreeNodeLongClickListener {
        boolean onLongClick(TreeNode node, Object value);
    }

    /**
     * 节点的视图持有者：子类通过 createNodeView 生成本节点的行视图；
     * getView 返回的容器中，行视图下方是放子节点视图的 getNodeItemsView。
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        private View mView;
        private ViewGroup mNodeItemsView;
        protected int containerStyle;
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Built once and cached, so later calls return the same wrapper and createNodeView runs
         * only on the first call, unless getNodeView is called directly.
         */
        public View getView() {
            if (mView != null) {
                return mView;
            }
            // mNode must already be set through setViewHolder, since getNodeView reads its value.
            final View nodeView = getNodeView();
            LinearLayout wrapper = new LinearLayout(nodeView.getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(nodeView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout items = new LinearLayout(nodeView.getContext());
            items.setOrientation(LinearLayout.VERTICAL);
            // The children container starts hidden; it is made visible when the node is shown
            // expanded.
            items.setVisibility(View.GONE);
            wrapper.addView(items, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mNodeItemsView = items;
            mView = wrapper;
            return mView;
        }

        public void setTreeViewAdapter(AndroidTreeView treeViewAdapter) {
            this.tView = treeViewAdapter;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        @SuppressWarnings("unchecked")
        public View getNodeView() {
            // The cast is unchecked, so a node whose value is not an E fails only where the
            // subclass uses the value.
            return createNodeView(mNode, (E) mNode.getValue());
        }

        public ViewGroup getNodeItemsView() {
            // getView builds the whole wrapper, the node's own row included, so the children
            // container exists afterwards.
            if (mNodeItemsView == null) {
                getView();
            }
            return mNodeItemsView;
        }

        /**
         * True once getView has built the wrapper.
         */
        public boolean isInitialized() {
            return mView != null;
        }

        public TreeNode getNode() {
            return mNode;
        }

        /**
         * Subclasses build the row for a node from the node and its value, typed as E; getNodeView
         * calls it.
         */
        public abstract View createNodeView(TreeNode node, E value);

        /**
         * 展开/收起时调用
         */
        public void toggle(boolean active) {
            // empty
        }

        /**
         * 打开/关闭选择模式时调用
         */
        public void toggleSelectionMode(boolean editModeEnabled) {
            // empty
        }

        /**
         * 选中状态在别处改变后刷新本行的显示
         */
        public void refreshSelect() {
            // empty
        }
    }
}
