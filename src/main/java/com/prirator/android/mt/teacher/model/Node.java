/*
 * Builds a selection tree in which each node links up through parent and down through children.
 * The two links are set separately, so whoever builds the tree must call both setParent and
 * addNode. Collapsing spreads down to the children, but expanding does not. The level is
 * recomputed on every call by walking up the parents, and the two count methods recurse through
 * the children to total checked leaves.
 */
package com.prirator.android.mt.teacher.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接收者选择树（ChooseSchoolReceiverActivity）的一个节点：年级/分组、班级或用户。
 * 节点保存标题、自身 id 与父节点 id、展开与选中状态、子节点，以及所代表的对象（Clazz 或 User）。
 * 层级由父节点推出：没有父节点为 0。
 */
public class Node {

    /**
     * 节点id（年级id、班级id或用户id）
     */
    private String id;

    /**
     * 父节点id，根节点为 null
     */
    private String pId;

    /**
     * 显示的标题
     */
    private String title;

    /**
     * 是否展开
     */
    private boolean isExpand = false;

    /**
     * 是否选中
     */
    private boolean isChecked = false;

    /**
     * 是否显示选择框
     */
    private boolean hasCheckBox = true;

    /**
     * 父节点
     */
    private Node parent;

    /**
     * 子节点
     */
    private List<Node> children = new ArrayList<Node>();

    /**
     * 节点代表的对象：年级或班级节点为 Clazz，用户节点为 User
     */
    private Object object;

    public Node() {
    }

    /**
     * Sets only the title, parent id and id. parent stays null and children start as an empty
     * list, so a new node is both a root and a leaf.
     */
    public Node(String title, String pId, String id) {
        this.title = title;
        this.pId = pId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时一并收起所有子节点
     */
    public void setExpand(boolean isExpand) {
        // Expanding changes only this node, so its children keep whatever state they had.
        // Collapsing a grade also collapses each class beneath it, recursively.
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    public void setHasCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * Replaces the list outright. Passing null makes isLeaf, addNode and both count methods throw
     * NullPointerException.
     */
    public void setChildren(List<Node> children) {
        this.children = children;
    }

    /**
     * Only appends to children and leaves the child's parent untouched, so getLevel and isRoot on
     * the child do not change until setParent is called.
     */
    public void addNode(Node node) {
        children.add(node);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Any node without children is a leaf, including a class node with no users, so the count
     * methods treat such a node like a user.
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 父节点是否展开；根节点返回 false
     */
    public boolean isParentExpand() {
        if (parent == null) {
            return false;
        }
        return parent.isExpand();
    }

    /**
     * 层级：根节点为 0，每往下一层加 1
     */
    public int getLevel() {
        // Walks up the parent chain on each call; for example, a grade, a class and a user give
        // levels 0, 1 and 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 本节点下已选中的叶子（用户）节点数
     */
    public int getCheckedCount() {
        // For example, a grade with two classes, each with two of its three users checked, returns
        // 2 + 2 = 4.
        int count = 0;
        for (Node node : children) {
            if (node.isLeaf()) {
                if (node.isChecked()) {
                    count++;
                }
            } else {
                count += node.getCheckedCount();
            }
        }
        return count;
    }

    /**
     * 本节点下已选中的用户数，同一用户（id 相同）在多个班级中只计一次。
     * map 记录已计入的用户id，调用前由调用者清空。叶子节点返回 0。
     */
    public int getGradeCheckedCount(Map<String, String> map) {
        int count = 0;
        for (Node node : children) {
            if (node.isLeaf()) {
                // For example, a user checked in two classes is counted in the first class visited
                // and skipped in the second, so the total is 1.
                if (node.isChecked() && !map.containsKey(node.getId())) {
                    map.put(node.getId(), node.getTitle());
                    count++;
                }
            } else {
                count += node.getGradeCheckedCount(map);
            }
        }
        return count;
    }
}
