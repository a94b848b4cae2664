/*
 * Builds nested LinearLayout rows for a TreeNode tree inside a ScrollView and keeps expansion and
 * selection display in step with the nodes. Each node's view holder supplies its row and a
 * container for its children. Expanding a node empties that container and adds a row for each
 * child, recursing into children already marked expanded; collapsing only hides the container, so
 * child rows stay built until the next expansion. Clicking a row calls the node's listener and
 * then toggles the node. Selection mode is kept in a flag that addNode also applies to rows
 * created later.
 */
package com.prirator.android.mt.teacher.chooseRec.view.treeView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prirator.android.mt.teacher.chooseRec.model.TreeNode;

/**
 * 可展开的树形视图：把TreeNode树画成一层套一层的行，点击一行调用该节点的点击监听并展开/收起它的子节点。
 * 打开选择模式时各行显示选择框；selectNode改变节点选中状态并刷新该行，refreshAllSelect刷新所有已显示行的选中显示。
 */
public class AndroidTreeView {

    private final TreeNode mRoot;
    private final Context mContext;
    private boolean mSelectionModeEnabled = false;
    /**
     * When true, expanding and collapsing non-root nodes animate the child container's height
     * instead of switching its visibility at once.
     */
    private boolean mUseDefaultAnimation = false;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        mUseDefaultAnimation = defaultAnimation;
    }

    /**
     * 整棵树的视图（可纵向滚动），第一层节点及其已展开的子孙都已加入
     */
    public View getView() {
        // Each call builds a new ScrollView and container and points the root's holder at that
        // container.
        ScrollView scrollView = new ScrollView(mContext);
        final LinearLayout treeItems = new LinearLayout(mContext);
        treeItems.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(treeItems, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 根节点不显示，它的“子节点容器”就是整棵树的容器
        mRoot.setViewHolder(new TreeNode.BaseNodeViewHolder<Object>(mContext) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            public ViewGroup getNodeItemsView() {
                return treeItems;
            }
        });
        // The root is never animated, because its container is the whole tree.
        expandNode(mRoot, false);
        return scrollView;
    }

    private void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node, false);
        } else {
            expandNode(node, false);
        }
    }

    private void expandNode(TreeNode node, boolean includeSubnodes) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder parentViewHolder = getViewHolderForNode(node);
        ViewGroup itemsView = parentViewHolder.getNodeItemsView();
        // Children are rebuilt from scratch each time, so the rows follow the current children
        // list and its order.
        itemsView.removeAllViews();
        parentViewHolder.toggle(true);
        for (TreeNode child : node.getChildren()) {
            addNode(itemsView, child);
            // Passing includeSubnodes down expands the whole subtree; without it, only children
            // whose own expanded flag is already set are reopened.
            if (child.isExpanded() || includeSubnodes) {
                expandNode(child, includeSubnodes);
            }
        }
        if (mUseDefaultAnimation && node != mRoot) {
            expand(itemsView);
        } else {
            itemsView.setVisibility(View.VISIBLE);
        }
    }

    private void collapseNode(TreeNode node, boolean includeSubnodes) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder nodeViewHolder = getViewHolderForNode(node);
        if (mUseDefaultAnimation) {
            // Hiding the container keeps the child rows and their expanded flags, so a later
            // expand restores the same shape.
            collapse(nodeViewHolder.getNodeItemsView());
        } else {
            nodeViewHolder.getNodeItemsView().setVisibility(View.GONE);
        }
        nodeViewHolder.toggle(false);
        if (includeSubnodes) {
            for (TreeNode child : node.getChildren()) {
                collapseNode(child, true);
            }
        }
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        final TreeNode.BaseNodeViewHolder viewHolder = getViewHolderForNode(node);
        final View nodeView = viewHolder.getView();
        // A row view may still sit in its container from an earlier expansion; it is detached
        // first because a view can have only one parent.
        if (nodeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nodeView.getParent()).removeView(nodeView);
        }
        container.addView(nodeView);
        // Rows built after selection mode was switched on get their selection box here.
        if (mSelectionModeEnabled) {
            viewHolder.toggleSelectionMode(true);
        }

        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.getClickListener() != null) {
                    node.getClickListener().onClick(node, node.getValue());
                }
                // The listener runs before the toggle, so it sees the expansion state from before
                // the click.
                toggleNode(node);
            }
        });
    }

    /**
     * 打开或关闭选择模式；关闭时清除所有选中
     */
    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        if (!selectionModeEnabled) {
            // Clearing covers the whole tree, collapsed branches included, and happens before rows
            // leave selection mode.
            deselectAll(mRoot);
        }
        mSelectionModeEnabled = selectionModeEnabled;
        for (TreeNode node : mRoot.getChildren()) {
            toggleSelectionMode(node, selectionModeEnabled);
        }
    }

    private void toggleSelectionMode(TreeNode parent, boolean selectionModeEnabled) {
        toggleSelectionForNode(parent, selectionModeEnabled);
        // Only expanded branches are walked, since rows under collapsed nodes pick up the flag in
        // addNode when they are next shown.
        if (parent.isExpanded()) {
            for (TreeNode node : parent.getChildren()) {
                toggleSelectionMode(node, selectionModeEnabled);
            }
        }
    }

    private void toggleSelectionForNode(TreeNode node, boolean makeSelectable) {
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        // Holders whose views were never created are skipped.
        if (holder.isInitialized()) {
            holder.toggleSelectionMode(makeSelectable);
        }
    }

    private void deselectAll(TreeNode parent) {
        for (TreeNode node : parent.getChildren()) {
            node.setSelected(false);
            deselectAll(node);
        }
    }

    /**
     * 选中或取消一个节点（仅选择模式下有效），并刷新其所在行
     */
    public void selectNode(TreeNode node, boolean selected) {
        if (mSelectionModeEnabled) {
            node.setSelected(selected);
            // Re-applying selection mode to the node's own row makes it redraw its selection box
            // with the new state; outside selection mode nothing changes.
            toggleSelectionForNode(node, true);
        }
    }

    /**
     * 选中状态在数据中被改变后，刷新所有已显示行的选中显示
     */
    public void refreshAllSelect() {
        refreshSelect(mRoot);
    }

    private void refreshSelect(TreeNode parent) {
        for (TreeNode node : parent.getChildren()) {
            TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
            if (holder.isInitialized()) {
                holder.refreshSelect();
            }
            // Recurses into every node, so rows in collapsed branches are refreshed too when their
            // holders are initialized.
            refreshSelect(node);
        }
    }

    private TreeNode.BaseNodeViewHolder getViewHolderForNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder viewHolder = node.getViewHolder();
        if (viewHolder.getTreeView() == null) {
            // Links the holder back to this tree view the first time it is used.
            viewHolder.setTreeViewAdapter(this);
        }
        return viewHolder;
    }

    private static void expand(final View v) {
        // Measures at the parent's width with unbounded height to learn the full height before
        // growing from 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height returns to WRAP_CONTENT so later changes to the rows can
                // resize the container.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = v.getContext().getResources().getDisplayMetrics().density;
        // Duration is one millisecond per dp of height, at least 1; 300 px at density 2 takes 150
        // ms.
        animation.setDuration(Math.max(1, (int) (targetHeight / density)));
        v.startAnimation(animation);
    }

    private static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // Only at the end is the container hidden and its height reset to
                    // WRAP_CONTENT, ready for the next expansion.
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = v.getContext().getResources().getDisplayMetrics().density;
        animation.setDuration(Math.max(1, (int) (initialHeight / density)));
        v.startAnimation(animation);
    }
}
