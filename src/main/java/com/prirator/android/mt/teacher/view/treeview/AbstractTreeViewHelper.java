/*
 * Flattens a tree built by createNode into a pre-order list and picks the rows to show.
 * getSortedNodes walks down from each parentless node through getChildren, so each root is
 * followed by its whole subtree, and it marks shallow nodes as expanded. filterVisibleNode then
 * keeps a node only if every ancestor is expanded, so the flags set by the first call are the
 * state the second reads.
 */
package com.prirator.android.mt.teacher.view.treeview;

import com.prirator.android.mt.teacher.model.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的数据整理：子类把业务数据转成已建立父子关系的Node（createNode），
 * 这里把它们排成先序（父节点紧跟其子节点）的列表，并给出当前应显示（祖先都展开）的节点。
 *
 * @param <T> 业务数据类型
 */
public abstract class AbstractTreeViewHelper<T> {

    /**
     * 把业务数据转成节点；返回的列表包含所有层级的节点，父子关系已建立（顺序不限）
     */
    protected abstract List<Node> createNode(List<T> datas);

    /**
     * 按树的先序排好所有节点，层级小于defaultExpandLevel的节点默认展开
     *
     * @throws IllegalAccessException 保留给读取业务数据失败的子类
     */
    public List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> result = new ArrayList<Node>();
        if (datas == null) {
            return result;
        }
        // Nodes are reached only through a root's children, so walks start only at nodes whose
        // parent is null.
        List<Node> nodes = createNode(datas);
        for (Node node : nodes) {
            if (node.getParent() == null) {
                addNode(result, node, defaultExpandLevel, 0);
            }
        }
        return result;
    }

    /**
     * 过滤出需要显示的节点：根节点，以及父节点已展开（且其祖先都可见）的节点
     */
    public List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        if (nodes == null) {
            return result;
        }
        for (Node node : nodes) {
            if (node.getParent() == null || isParentVisibleAndExpanded(node)) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Walks up to the root; a single collapsed ancestor hides the node, however deep it is.
     */
    private boolean isParentVisibleAndExpanded(Node node) {
        Node parent = node.getParent();
        while (parent != null) {
            if (!parent.isExpand()) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        // Levels count from 0 at a root. With defaultExpandLevel 1 only roots are expanded, and
        // with 0 none are. A node that is already expanded stays expanded.
        if (defaultExpandLevel > currentLevel) {
            node.setExpand(true);
        }
        if (node.isLeaf()) {
            return;
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }
}
