/*
 * Turns a list of classes into the flat node list of a selection tree with up to three levels: a
 * grade node per gradeId, class nodes under it, and user nodes at the bottom. A class with a
 * positive grade number becomes a class node under its grade. Any other class becomes the
 * grade-level node itself and holds its users directly. A user is checked when getChooser() == 1,
 * and the later steps check a parent only when every child below it is checked. The returned list
 * holds users and class nodes in input order, followed by all grade nodes in the order their
 * gradeId first appeared.
 */
package com.prirator.android.mt.teacher.view.treeview;

import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.Node;
import com.prirator.android.mt.teacher.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClazzTreeViewHelper extends AbstractTreeViewHelper<Clazz> {

    @Override
    protected List<Node> createNode(List<Clazz> nodes) {
        List<Node> result = new ArrayList<Node>();

        // 对于只在小学或初高中教学的老师，因为教育身份一致，这里屏蔽教育身份的显示
        Map<String, Node> gradeNodesMap = new LinkedHashMap<String, Node>();
        // Per gradeId, the number of fully checked children: checked classes for class grades,
        // checked users for the others.
        Map<String, Integer> classSelectCount = new HashMap<String, Integer>(
                nodes.size());
        //去重
        Set<String> eduLevelNames = new HashSet<String>();
        for (Clazz clazz : nodes) {
            if (clazz.getEduLevelName() != null && !clazz.getEduLevelName().isEmpty()) {
                eduLevelNames.add(clazz.getEduLevelName());
            }
        }
        // The education level prefix is shown unless exactly one distinct non-empty level name
        // occurs, so zero names and two or more names both show it.
        boolean showEduLevel = eduLevelNames.size() != 1;

        for (Clazz clazz : nodes) {
            Integer type = clazz.getGradeNo();
            String gradeId = clazz.getGradeId();

            Node gradeNode = null;

            // The first class seen with a gradeId creates the grade node and sets its title; later
            // classes with the same gradeId reuse that node.
            if (gradeNodesMap.get(gradeId) == null) {
                String title = "";
                if (type > 0) {
                    if (clazz.getEduLevelName() != null) {
                        // For example, with levels "Primary" and "Junior" in the input the title
                        // is "Primary" followed by the grade name; with only "Primary" in the
                        // input just the grade name remains.
                        title += showEduLevel ? clazz.getEduLevelName() : "";
                    }
                    if (clazz.getGradeName() != null) {
                        title += clazz.getGradeName();
                    }
                } else {
                    title = clazz.getClassName();
                }

                // Grade nodes pass null as the parent id, where class nodes pass the grade id and
                // user nodes pass the class or grade id.
                gradeNode = new Node(title, null, gradeId);

                if (type <= 0) {
                    gradeNode.setObject(clazz);
                }
                gradeNodesMap.put(gradeId, gradeNode);

            } else {
                gradeNode = gradeNodesMap.get(gradeId);
            }
            if (type > 0) {
                // 教学班
                String title = clazz.getClassName();
                Node clazzNode = new Node(title, gradeId, clazz.getClassId());
                clazzNode.setObject(clazz);
                List<User> students = clazz.getUsers();

                // A class with no users is neither attached to its grade nor added to the result.
                if (students != null && students.size() > 0) {
                    int checkS = 0;
                    for (User user : students) {
                        title = user.getUserRealName();
                        Node userNode = new Node(title, clazz.getClassId(),
                                user.getUserId());
                        userNode.setParent(clazzNode);
                        userNode.setObject(user);
                        userNode.setChecked(user.getChooser() == 1);
                        if (user.getChooser() == 1) {
                            checkS++;
                        }
                        result.add(userNode);
                        clazzNode.addNode(userNode);
                    }
                    // For example, a class of 3 users with 2 chosen stays unchecked; with all 3
                    // chosen it is checked and adds one to the grade's count.
                    clazzNode.setChecked(checkS == students.size());
                    if (clazzNode.isChecked()) {
                        int count = 0;
                        if (classSelectCount.get(gradeId) != null) {
                            count = classSelectCount.get(gradeId);
                        }
                        classSelectCount.put(gradeId, count + 1);
                    }

                    clazzNode.setParent(gradeNode);
                    gradeNode.addNode(clazzNode); // 添加班级节点到年级节点
                    result.add(clazzNode);
                }

            } else {
                // 教研组或行政班
                List<User> students = clazz.getUsers();
                if (students != null && students.size() > 0) {
                    int checkS = 0;
                    for (User user : students) {
                        String title = user.getUserRealName();
                        Node userNode = new Node(title, gradeId, user.getUserId());
                        userNode.setParent(gradeNode);
                        userNode.setObject(user);
                        userNode.setChecked(user.getChooser() == 1);
                        if (user.getChooser() == 1) {
                            checkS++;
                        }
                        result.add(userNode);
                        gradeNode.addNode(userNode); // 添加用户节点到年级节点
                    }
                    gradeNode.setChecked(checkS == students.size());
                    // Stores the checked-user count, replacing any earlier value for this gradeId.
                    classSelectCount.put(gradeId, checkS);
                }
            }
        }

        int size = 0;
        for (Map.Entry<String, Node> entry : gradeNodesMap.entrySet()) {
            String key = entry.getKey();
            int count = 0;
            if (classSelectCount.get(key) != null) {
                count = classSelectCount.get(key);
            }
            if (gradeNodesMap.get(key) != null
                    && gradeNodesMap.get(key).getChildren() != null) {
                size = gradeNodesMap.get(key).getChildren().size();
            }
            if (gradeNodesMap.get(key) != null) {
                // A grade is checked when its count equals its number of children; e.g. 2 of 3
                // class nodes fully checked gives 2 != 3, so the grade stays unchecked.
                gradeNodesMap.get(key).setChecked(count == size);
            }
        }

        for (Map.Entry<String, Node> entry : gradeNodesMap.entrySet()) {
            String key = entry.getKey();
            if (gradeNodesMap.get(key) != null) {
                // Grade nodes are appended last, after all their users and classes.
                result.add(gradeNodesMap.get(key));
            }
        }

        return result;
    }

}
