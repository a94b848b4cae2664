/*
 * Static helpers over a group tree of RecGroupEntity nodes, nested through children, with
 * RecPersonEntity lists holding the people. conRecGroupByClazz and conRecGroupBySignUpGroup build
 * that tree from classes or sign-up groups. calcUserNums then rolls counts up from leaves to
 * parents, and calcCurGroupSeleNums, conShowRec, isHasSelect and refreshStatus read those counts.
 * Several methods carry a root type down from the top level, so a nested group is judged by its
 * top ancestor's type rather than its own. The serviceType argument picks which count applies: the
 * display count for 1 and 2, the has-parent count for 4, the checkbrand flag for 3, and mostly the
 * total user count otherwise.
 */
package com.prirator.android.mt.teacher.chooseRec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.SignUpGroup;
import com.prirator.android.mt.teacher.model.SignUpUser;
import com.prirator.android.mt.teacher.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseRecDataUtil {

    // 通过服务类型计算选择的人数
    public static int calcCurGroupSeleNums(RecGroupEntity recGroup, int serviceType, String rootType) {
        // Counts the selected people in one group for the given service type. Under service type
        // 3, a group whose checkbrand flag is false counts as 0 whatever is selected in it.
        int curGroupNum = 0;
        if(recGroup.isCheckbrand() || serviceType != 3) {
            // A selected group takes its stored, rolled-up count instead of counting persons, so
            // for inner groups the value is whatever calcUserNums last wrote.
            if(recGroup.isSelect()) {
                // Only student-rooted trees narrow the count by service type; any other root uses
                // the full user total.
                if(isStudentGroup(rootType)) {
                    if(serviceType == 2 || serviceType == 1) {
                        curGroupNum = recGroup.getDisplayStudent();
                    } else if(serviceType == 4){
                        curGroupNum = recGroup.getHasParentStudent();
                    } else {
                        curGroupNum = recGroup.getAllUser();
                    }
                } else {
                    curGroupNum = recGroup.getAllUser();
                }
            } else {
                // An unselected group counts its individually selected persons, and only type 2
                // persons count. For example, under service type 4 in a student tree, three
                // selected type 2 persons of whom two have a parent give 2.
                if(recGroup.getPersonEntities() != null && recGroup.getPersonEntities().size() > 0) {
                    List<RecPersonEntity> recPersonEntities = recGroup.getPersonEntities();
                    curGroupNum = 0;
                    for (RecPersonEntity en : recPersonEntities) {
                        if (en.isSelect() && en.getType() == 2) {
                            if (isStudentGroup(rootType)) {
                                if (serviceType == 4) {
                                    if (en.isHasParent()) {
                                        curGroupNum++;
                                    }
                                } else if (serviceType == 2 || serviceType == 1) {
                                    if (en.isDisplay()) {
                                        curGroupNum++;
                                    }
                                } else {
                                    curGroupNum++;
                                }
                            } else {
                                curGroupNum++;
                            }
                        }
                    }
                } else {
                    // With no person list, the count is the sum over the children, each judged by
                    // the same rules, with rootType passed down unchanged.
                    if(recGroup.getChildren() != null && recGroup.getChildren().size() > 0) {
                        curGroupNum = 0;
                        List<RecGroupEntity> children = recGroup.getChildren();
                        for(RecGroupEntity childRec : children) {
                            curGroupNum += calcCurGroupSeleNums(childRec, serviceType, rootType);
                        }
                    }
                }
            }
        }

        // Stays 0 when the checkbrand guard fails, or when an unselected group has neither persons
        // nor children.
        return curGroupNum;
    }

    public static String getShowReceivers(List<RecGroupEntity> mRecGroupEntities, int serviceType) {
        StringBuilder rec = new StringBuilder();
        // Starts with no title prefix and no root type, so top-level groups supply their own type.
        conShowRec(mRecGroupEntities, rec, serviceType, "", null);
        // Drops the trailing semicolon of the last entry; for example "一班(30人);二班(28人);" becomes
        // "一班(30人);二班(28人)". An empty builder gives "".
        return rec.length() > 0 ? rec.toString().substring(0, rec.length() - 1) : "";
    }

    /**
     * Appends one "name(N人);" entry per leaf group that has something selected. classTitleName is
     * put before each entry name, and finalRootType is the type of the top-level ancestor, which
     * is null only at the top.
     */
    public static void conShowRec(List<RecGroupEntity> mRecGroupEntities, StringBuilder rec, int serviceType, @NonNull String classTitleName, String finalRootType) {
        for(RecGroupEntity en : mRecGroupEntities) {
            if(en.getChildren() == null || en.getChildren().isEmpty()) {
                // 组是最底层
                if(en.isSelect()) {
                    if(TextUtils.equals(finalRootType == null ? en.getGroupType() : finalRootType, "TEACHER")) {
                        // A top-level leaf group has no inherited root type, so its own group type
                        // is used instead.
                        rec.append(classTitleName + en.getGroupName() + "(" + en.getAllUser() + "人);");
                    } else {
                        // Student leaves show the count matching the service type and are omitted
                        // when that count is 0. Teacher leaves always show, even at 0.
                        if (serviceType == 2 || serviceType == 1) {
                            if (en.getDisplayStudent() > 0) {
                                rec.append(classTitleName + en.getGroupName() + "(" + en.getDisplayStudent() + "人);");
                            }
                        }
                        if (serviceType == 4) {
                            if (en.getHasParentStudent() > 0) {
                                rec.append(classTitleName + en.getGroupName() + "(" + en.getHasParentStudent() + "人);");
                            }
                        }
                        // Any service type other than 1, 2 and 4, including 3, falls back to the
                        // total user count.
                        if (serviceType != 2 && serviceType != 1 && serviceType != 4) {
                            if (en.getAllUser() > 0) {
                                rec.append(classTitleName + en.getGroupName() + "(" + en.getAllUser() + "人);");
                            }
                        }
                    }
                } else {
                    // An unselected leaf shows only how many of its persons are selected, whatever
                    // their type and whatever the service type; for example, 2 of 40 selected
                    // gives "name(2人);".
                    if(en.getPersonEntities() != null && !en.getPersonEntities().isEmpty()) {
                        int num = 0;
                        for(RecPersonEntity personEntity : en.getPersonEntities()) {
                            if(personEntity.isSelect()) {
                                num += 1;
                            }
                        }
                        if(num > 0) {
                            rec.append(classTitleName + en.getGroupName() + "(" + num + "人);");
                        }
                    }
                }
            } else {

                // 否则判断下一级是否为最底层
                String groupType = en.getGroupType();
                // 表示是年级
                if(TextUtils.equals(groupType, "_GRADE")) {
                    // A grade passes its own name as the new prefix, replacing rather than
                    // extending the old one. The first group type met on the path stays the root
                    // type for all descendants.
                    if(finalRootType == null) {
                        conShowRec(en.getChildren(), rec, serviceType, en.getGroupName(), en.getGroupType());
                    } else {
                        conShowRec(en.getChildren(), rec, serviceType, en.getGroupName(), finalRootType);
                    }
                } else {
                    // Non-grade inner groups reset the prefix to empty, so a title only reaches
                    // leaves lying directly under a grade.
                    if(finalRootType == null) {
                        conShowRec(en.getChildren(), rec, serviceType, "", en.getGroupType());
                    } else {
                        conShowRec(en.getChildren(), rec, serviceType, "", finalRootType);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first selected person, checking a group's own persons
     * before its children. Person type is not checked, and the result is null when nothing is
     * selected.
     */
    public static RecPersonEntity getChoosePer(List<RecGroupEntity> recGroupEntities) {
        for(RecGroupEntity en : recGroupEntities) {
            if(en.getPersonEntities() != null && !en.getPersonEntities().isEmpty()) {
                for(RecPersonEntity el : en.getPersonEntities()) {
                    if(el.isSelect()) {
                        return el;
                    }
                }
            }

            if(en.getChildren() != null && !en.getChildren().isEmpty()) {
                RecPersonEntity retPer = getChoosePer(en.getChildren());
                if(retPer != null) {
                    return retPer;
                }
            }
        }

        return null;
    }

    /**
     * Returns a pruned copy that keeps selected groups and the paths leading to selected persons.
     * Every removal happens on a copy made by a fastjson serialize-and-parse round trip, so the
     * caller's tree objects are not removed from.
     */
    public static List<RecGroupEntity> filterHadChoose(List<RecGroupEntity> mRecGroupEntities) {
        List<RecGroupEntity> temp = JSONObject.parseArray(JSONObject.toJSONString(mRecGroupEntities), RecGroupEntity.class);
        for (Iterator<RecGroupEntity> ite = temp.iterator(); ite.hasNext(); ) {
            RecGroupEntity en = ite.next();
            // For a group that is not selected, persons and children are both pruned, as the |
            // does not short-circuit.
            if (!en.isSelect() && !(filterAndCalIsChoose(en.getPersonEntities()) | filterGroupAndCalIsChoose(en.getChildren()))) {
                // Dropped only when the group is unselected and no kept person or kept descendant
                // remains under it.
                ite.remove();
            } else {
                // A selected group is kept, but its children and persons are still pruned down to
                // the selected ones.
                if (en.isSelect()) {
                    filterGroupAndCalIsChoose(en.getChildren());
                    filterAndCalIsChoose(en.getPersonEntities());
                }
            }
        }

        // A final pass strips any unselected or type 0/1 persons still left anywhere in the copy.
        clearNoUseData(temp);
        return temp;
    }

    /**
     * Recursively removes unselected persons and persons of type 0 or 1 from every group; groups
     * themselves are never removed here.
     */
    private static void clearNoUseData(List<RecGroupEntity> temp) {
        if(temp == null || temp.isEmpty()) return ;

        for (RecGroupEntity en : temp) {
            if (en.getPersonEntities() != null && en.getPersonEntities().size() > 0) {
                for (Iterator<RecPersonEntity> ite = en.getPersonEntities().iterator(); ite.hasNext();) {
                    RecPersonEntity per = ite.next();
                    if (!per.isSelect() || (per.getType() == 0 || per.getType() == 1)) {
                        ite.remove();
                    }
                }
            }

            if(en.getChildren() != null && !en.getChildren().isEmpty()) {
                clearNoUseData(en.getChildren());
            }
        }
    }

    /**
     * True as soon as any group is selected, or a selected type 2 person is found at any depth;
     * service type and root type play no part.
     */
    public static boolean groupHasPerChoose(List<RecGroupEntity> recGroupEntities) {

        for(RecGroupEntity recGroupEntity : recGroupEntities) {
            if(recGroupEntity.isSelect()) {
                return true;
            }

            if(recGroupEntity.getPersonEntities() != null && recGroupEntity.getPersonEntities().size() > 0) {
                for(RecPersonEntity recPersonEntity : recGroupEntity.getPersonEntities()) {
                    if(recPersonEntity.getType() == 2 && recPersonEntity.isSelect()) {
                        return true;
                    }
                }
            }

            if(recGroupEntity.getChildren() != null && recGroupEntity.getChildren().size() > 0) {
                if(groupHasPerChoose(recGroupEntity.getChildren())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Prunes a child list in place and reports whether anything selected remains. A child stays if
     * it is selected or if its persons or descendants hold a selection. A null or empty list gives
     * false.
     */
    private static boolean filterGroupAndCalIsChoose(List<RecGroupEntity> children) {
        boolean isHasChoose = false;
        if(children == null || children.isEmpty()) return isHasChoose;
        for (Iterator<RecGroupEntity> ite = children.iterator(); ite.hasNext(); ) {
            RecGroupEntity en = ite.next();
            if (!en.isSelect() && !(filterAndCalIsChoose(en.getPersonEntities()) | filterGroupAndCalIsChoose(en.getChildren()))) {
                ite.remove();
            } else {
                // Either branch reaching here means something selected survives in this list.
                if (en.isSelect()) {
                    isHasChoose = true;
                    filterGroupAndCalIsChoose(en.getChildren());
                    filterAndCalIsChoose(en.getPersonEntities());
                } else {
                    isHasChoose = true;
                }
            }
        }
        return isHasChoose;
    }

    /**
     * Removes unselected persons and type 0 or 1 persons in place, returning whether any person is
     * left. For example, [selected type 2, unselected type 2, selected type 1] leaves one person
     * and returns true.
     */
    private static boolean filterAndCalIsChoose(List<RecPersonEntity> recPersonEntities) {
        boolean isHaveChoose = false;
        if(recPersonEntities == null || recPersonEntities.isEmpty()) return isHaveChoose;
        for (Iterator<RecPersonEntity> ite = recPersonEntities.iterator(); ite.hasNext(); ) {
            RecPersonEntity per = ite.next();
            if (!per.isSelect() || (per.getType() == 0 || per.getType() == 1)) {
                ite.remove();
            } else {
                isHaveChoose = true;
            }
        }
        return isHaveChoose;
    }

    /**
     * Maps users to new person entries carrying only the name and id; selection is never set here.
     */
    private static List<RecPersonEntity> conPer(List<User> users) {
        List<RecPersonEntity> recPersonEntities = new ArrayList<>();
        for(User user : users) {
            RecPersonEntity recPersonEntity = new RecPersonEntity();
            recPersonEntity.setUserRealName(user.getUserRealName());
            recPersonEntity.setUserId(user.getUserId());
            recPersonEntities.add(recPersonEntity);
        }

        return recPersonEntities;
    }

    /**
     * Matches by exact group name, so for example "1班" and "11班" are distinct; an empty list
     * gives false.
     */
    private static boolean isHasThisGroup(@Nullable List<RecGroupEntity> recGroupEntities, @NonNull String groupName) {
        // A null list is treated as empty, so the result is false.
        if(recGroupEntities == null) {
            recGroupEntities = new ArrayList<>();
        }

        for(RecGroupEntity recGroupEntity : recGroupEntities) {
            if(TextUtils.equals(groupName, recGroupEntity.getGroupName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a STUDENT tree of education level, then grade, then class, each class holding its
     * users as persons. A class with no education level goes instead under a TEACHER group named
     * 教职工. Levels, grades and classes are matched by name, so repeats merge into one node, and the
     * first class seen with a given name keeps its user list.
     */
    public static List<RecGroupEntity> conRecGroupByClazz(List<Clazz> clazzs) {
        List<RecGroupEntity> recGroupEntities = new ArrayList<>();
        for(Clazz clazz : clazzs) {
            String eduLevelName = clazz.getEduLevelName();
            // Each class without an education level adds its own 教职工 group, holding that class as
            // its only child, and skips the grade handling.
            if(eduLevelName == null) {
                RecGroupEntity eduLevelGroup = new RecGroupEntity();
                eduLevelGroup.setGroupName("教职工");
                eduLevelGroup.setGroupType("TEACHER");
                eduLevelGroup.setChildren(new ArrayList<RecGroupEntity>());
                if(!isHasThisGroup(recGroupEntities, clazz.getClassName())) {
                    RecGroupEntity classGroup = new RecGroupEntity();
                    classGroup.setGroupName(clazz.getClassName());
                    classGroup.setGroupType("STUDENT");
                    classGroup.setPersonEntities(conPer(clazz.getUsers()));
                    eduLevelGroup.getChildren().add(classGroup);
                }
                recGroupEntities.add(eduLevelGroup);
                continue;
            } else {
                // showGroupName keeps a labelled form, such as "学生(X)" for level X, to be used
                // when more than one level exists.
                if(!isHasThisGroup(recGroupEntities, eduLevelName)) {
                    RecGroupEntity eduLevelGroup = new RecGroupEntity();
                    eduLevelGroup.setShowGroupName("学生" + "(" + eduLevelName + ")");
                    eduLevelGroup.setGroupName(eduLevelName);
                    eduLevelGroup.setGroupType("STUDENT");
                    recGroupEntities.add(eduLevelGroup);
                }
            }

            // Finds the level node by its raw name, whether it was just created or came from an
            // earlier class, then adds the grade and then the class if they are not yet present.
            for(RecGroupEntity recGroupEntity : recGroupEntities) {
                if(recGroupEntity.getGroupName().equals(eduLevelName)) {
                    // 这里还要进一步过滤年级
                    if(recGroupEntity.getChildren() == null) {
                        recGroupEntity.setChildren(new ArrayList<RecGroupEntity>());
                    }
                    if(!isHasThisGroup(recGroupEntity.getChildren(), clazz.getGradeName())) {
                        RecGroupEntity gradeGroup = new RecGroupEntity();
                        gradeGroup.setGroupName(clazz.getGradeName());
                        gradeGroup.setGroupType("STUDENT");
                        recGroupEntity.getChildren().add(gradeGroup);
                    }

                    for(RecGroupEntity recGroupGrade : recGroupEntity.getChildren()) {
                        if(recGroupGrade.getGroupName().equals(clazz.getGradeName())) {
                            // 这里再过滤班级
                            if(recGroupGrade.getChildren() == null) {
                                recGroupGrade.setChildren(new ArrayList<RecGroupEntity>());
                            }
                            if(!isHasThisGroup(recGroupGrade.getChildren(), clazz.getClassName())) {
                                RecGroupEntity classGroup = new RecGroupEntity();
                                classGroup.setGroupName(clazz.getClassName());
                                classGroup.setGroupType("STUDENT");
                                classGroup.setPersonEntities(conPer(clazz.getUsers()));
                                recGroupGrade.getChildren().add(classGroup);
                            }
                        }
                    }
                }
            }
        }

        // Counts the top-level STUDENT groups, that is, the distinct education levels.
        int gradeNums = 0;
            for(RecGroupEntity en : recGroupEntities) {
            if(TextUtils.equals("STUDENT", en.getGroupType())) {
                gradeNums += 1;
            }
        }

        // Renaming happens only after all classes are placed, because placement matches level
        // nodes by their raw level name. With two or more levels each gets its labelled form; with
        // one or none it is named from the student string resource.
        if(gradeNums > 1) { // 需要显示
            for(RecGroupEntity en : recGroupEntities) {
                if(TextUtils.equals("STUDENT", en.getGroupType())) {
                    en.setGroupName(en.getShowGroupName());
                }
            }
        } else { // 不需要显示
            for(RecGroupEntity en : recGroupEntities) {
                if(TextUtils.equals("STUDENT", en.getGroupType())) {
                    en.setGroupName(MTApplication.getContext().getString(R.string.student));
                }
            }
        }

        return recGroupEntities;
    }

    /**
     * Wraps all sign-up groups as children of one root entity that has an empty show name and no
     * group type; each child holds its users as persons.
     */
    public static List<RecGroupEntity> conRecGroupBySignUpGroup(List<SignUpGroup> signUpGroups) {
        List<RecGroupEntity> recGroupEntities = new ArrayList<>();
        RecGroupEntity entity = new RecGroupEntity();
        entity.setShowGroupName("");
        entity.setChildren(new ArrayList<RecGroupEntity>());
        for(SignUpGroup signUp : signUpGroups) {
            if(!isHasThisGroup(recGroupEntities, signUp.getGroupName())) {
                RecGroupEntity groupEntity = new RecGroupEntity();
                groupEntity.setGroupName(signUp.getGroupName());
                groupEntity.setPersonEntities(conRecPerBySignUpUser(signUp.getUsers()));
                entity.getChildren().add(groupEntity);
            }
        }

        recGroupEntities.add(entity);
        return recGroupEntities;
    }

    /**
     * Post-order roll-up. Each inner group's totals are overwritten with the sums from its
     * children, then added into this level's totals. These come back in a map under userNums,
     * hasParentStudent, displayStudent and checkBrand. Leaf groups keep their own stored counts.
     */
    public static Map<String, Object> calcUserNums(@NonNull List<RecGroupEntity> mRecGroupEntities, int serviceType) {
        int allUsers = 0;
        int allHasParentStudent = 0;
        int allDisplayStudent = 0;
        boolean checkBrand = false;
        for(RecGroupEntity en : mRecGroupEntities) {
            if(en.getChildren() != null && en.getChildren().size() > 0) {
                List<RecGroupEntity> temp = en.getChildren();
                // Children are summed first, so after this call a parent's values reflect its
                // whole subtree; the boxed map values are cast back to int and boolean.
                Map<String, Object> retMap = calcUserNums(temp, serviceType);
                en.setAllUser((int)retMap.get("userNums"));
                en.setHasParentStudent((int)retMap.get("hasParentStudent"));
                en.setDisplayStudent((int)retMap.get("displayStudent"));
                en.setCheckbrand((boolean)retMap.get("checkBrand"));
            }
            // Under service type 3, groups whose checkbrand flag is false add nothing to userNums;
            // for example, groups of 30 (flag set) and 25 (flag unset) give 30. The other two
            // totals are summed regardless.
            if(serviceType == 3 && !en.isCheckbrand()) {
                // 无需处理
            } else {
                allUsers += en.getAllUser();
            }
            allHasParentStudent += en.getHasParentStudent();
            allDisplayStudent += en.getDisplayStudent();
            // checkBrand is true if any group at this level has the flag set once its own roll-up
            // is done.
            if(en.isCheckbrand()) checkBrand = true;
        }

        Map<String, Object> rts = new HashMap<>();
        rts.put("userNums", allUsers);
        rts.put("hasParentStudent", allHasParentStudent);
        rts.put("displayStudent", allDisplayStudent);
        rts.put("checkBrand", checkBrand);
        return rts;
    }

    /**
     * Same mapping as conPer, applied to sign-up users.
     */
    private static List<RecPersonEntity> conRecPerBySignUpUser(List<SignUpUser> users) {
        List<RecPersonEntity> recPersonEntities = new ArrayList<>();
        for(SignUpUser signUpUser : users) {
            RecPersonEntity en = new RecPersonEntity();
            en.setUserRealName(signUpUser.getUserRealName());
            en.setUserId(signUpUser.getUserId());
            recPersonEntities.add(en);
        }
        return recPersonEntities;
    }

    /**
     * True when the tree is a single chain with one group at each level, down to a leaf; any level
     * holding two or more groups gives false.
     */
    public static boolean isOnlyOneChildGroup(List<RecGroupEntity> datas) {
        boolean result = false;
        if(datas.size() <= 1) {
            RecGroupEntity ideal = datas.get(0);
            // A null or empty children list ends the walk with true.
            if(ideal.getChildren() == null || ideal.getChildren().isEmpty()) {
                result = true;
            }else {
                result = isOnlyOneChildGroup(ideal.getChildren());
            }
        }

        return result;
    }

    public static RecGroupEntity getOnlyGroup(List<RecGroupEntity> datas) {
        // Follows the first group at each level down to a leaf. Where isOnlyOneChildGroup holds,
        // that leaf is the tree's only leaf.
        RecGroupEntity ideal = datas.get(0);
        if(ideal.getChildren() == null || ideal.getChildren().size() == 0) {
            return ideal;
        }else {
            return getOnlyGroup(ideal.getChildren());
        }
    }

    // 判断在服务类型下面是否有选人
    public static boolean isHasSelect(List<RecGroupEntity> recGroupEntities, int serviceType, String finalRootType) {
        // Depth-first check for a selection that counts under the service type. At the top level,
        // where finalRootType is null, a selected group does not count by itself. Deeper down, a
        // selected group under a TEACHER root counts at once, while one under any other root needs
        // a non-zero count or flag for the service type.
        for(RecGroupEntity en : recGroupEntities) {
            if(TextUtils.equals("TEACHER", finalRootType == null ? en.getGroupType() : finalRootType) || finalRootType == null) {
                if(finalRootType != null && en.isSelect()) {
                    return true;
                }
            } else {
                if(en.isSelect() && (serviceType == 2 || serviceType == 1)) {
                    if(en.getDisplayStudent() > 0) {
                        return true;
                    }
                }
                if(en.isSelect() && (serviceType == 4)) {
                    if(en.getHasParentStudent() > 0) {
                        return true;
                    }
                }
                if(en.isSelect() && (serviceType == 3)) {
                    if(en.isCheckbrand()) {
                        return true;
                    }
                }
                // Service types outside 1 to 4 need at least one user in the selected group.
                if(en.isSelect() && (serviceType != 2 && serviceType != 1 && serviceType != 4 && serviceType != 3)) {
                    if(en.getAllUser() > 0) {
                        return true;
                    }
                }
            }

            // Persons count only if selected and of type 2. Under a TEACHER root, or in a
            // top-level TEACHER group, nothing more is needed; otherwise service types 1, 2 and 4
            // also need the display or has-parent flag.
            if(en.getPersonEntities() != null && en.getPersonEntities().size() > 0) {
                for(RecPersonEntity personEntity : en.getPersonEntities()) {
                    if(TextUtils.equals("TEACHER", finalRootType == null ? en.getGroupType() : finalRootType)) {
                        if(personEntity.isSelect() && personEntity.getType() == 2) {
                            return true;
                        }
                    } else {
                        if (personEntity.isSelect() && personEntity.getType() == 2 && (serviceType == 2 || serviceType == 1)) {
                            if(personEntity.isDisplay()) {
                                return true;
                            }
                        }
                        if (personEntity.isSelect() && personEntity.getType() == 2 && (serviceType == 4)) {
                            if(personEntity.isHasParent()) {
                                return true;
                            }
                        }
                        if (personEntity.isSelect() && personEntity.getType() == 2 && (serviceType != 2 && serviceType != 1 && serviceType != 4)) {
                            return true;
                        }
                    }
                }
            }

            if(en.getChildren() != null && en.getChildren().size() > 0) {
                // Children inherit the first non-null root type along the path.
                if(isHasSelect(en.getChildren(), serviceType, finalRootType == null ? en.getGroupType() : finalRootType)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isStudentGroup(String finalRootType) {
        // True for the four student-side type values; null and "TEACHER" give false.
        return TextUtils.equals(finalRootType, "STUDENT") ||
                        TextUtils.equals(finalRootType, "_GRADE") ||
                        TextUtils.equals(finalRootType, "_CLAZZ") ||
                        TextUtils.equals(finalRootType, "_LC_CLAZZ");
    }

    /**
     * Counts the persons eligible under the service type: type 2, plus the display flag for types
     * 1 and 2 or the has-parent flag for 4. It then reports whether that count equals size,
     * ignoring selection. For example, size 3 with all type 2 persons flagged display, display and
     * hidden gives 2 under service type 1, so the result is false.
     */
    public static boolean isAllChoose(int size, List<RecPersonEntity> datas, int serviceType) {
        boolean result = true;
        int allNum = 0;
        for(RecPersonEntity en : datas) {
            if((serviceType == 2 || serviceType == 1)) {
                if(en.isDisplay() && en.getType() == 2) {
                    allNum += 1;
                }
            }
            if(serviceType == 4) {
                if(en.isHasParent() && en.getType() == 2) {
                    allNum += 1;
                }
            }
            // Service type 6 is left out here and handled below by the same rule, so each person
            // is counted at most once.
            if(serviceType != 2 && serviceType != 1 && serviceType != 4 && serviceType != 6) {
                if(en.getType() == 2) {
                    allNum += 1;
                }
            }
            if(serviceType == 6) {
                if(en.getType() == 2) {
                    allNum += 1;
                }
            }
        }

        return allNum == size ? result : false;
    }

    /**
     * True only when every eligible person is selected and at least one is; an empty list, or one
     * with no eligible person, gives false.
     */
    public static boolean isAllChoose(List<RecPersonEntity> datas, int serviceType) {
        boolean result = true;
        int retSelectNum = 0;
        for(RecPersonEntity en : datas) {
            if((serviceType == 2 || serviceType == 1)) {
                // The first eligible but unselected person ends the check with false.
                if(en.isDisplay() && en.isSelect() == false && en.getType() == 2) {
                    return false;
                }

                if(en.isDisplay() && en.isSelect() && en.getType() == 2) {
                    retSelectNum += 1;
                }
            }
            if(serviceType == 4) {
                if(en.isHasParent() && en.isSelect() == false && en.getType() == 2) {
                    return false;
                }
                if(en.isHasParent() && en.isSelect() && en.getType() == 2) {
                    retSelectNum += 1;
                }
            }
            if(serviceType != 2 && serviceType != 1 && serviceType != 4) {
                if(en.getType() == 2) {
                    if (en.isSelect() == false) {
                        return false;
                    }
                    if(en.isSelect()) {
                        retSelectNum += 1;
                    }
                }
            }
        }

        if(retSelectNum > 0) {
            return result;
        } else {
            return false;
        }
    }

    /**
     * Clears selections the service type makes invalid, working in place and returning the same
     * list. Under service types 1 and 2, persons without the display flag are unselected, and
     * under 4, persons without a parent. Selected non-teacher groups are unselected when their
     * matching count is 0, or under type 3 when their checkbrand flag is unset; teacher-rooted
     * groups keep their selection.
     */
    public static ArrayList<RecGroupEntity> refreshStatus(ArrayList<RecGroupEntity> recGroupEntities, int serviceType, String finalRootType) {
        for(RecGroupEntity en : recGroupEntities) {
            // 人员处理
            if(en.getPersonEntities() != null && en.getPersonEntities().size() > 0) {
                for(RecPersonEntity person : en.getPersonEntities()) {
                    if((serviceType == 2 || serviceType == 1)) {
                        if(person.isDisplay() == false) {
                            person.setSelect(false);
                        }
                    }

                    if(serviceType == 4) {
                        if(person.isHasParent() == false) {
                            person.setSelect(false);
                        }
                    }
                }
            }

            // Group counts are read as stored; for inner groups these are the values calcUserNums
            // writes.
            if(en.isSelect()) {
                if (TextUtils.equals(finalRootType == null ? en.getGroupType() : finalRootType, "TEACHER")) {

                } else {
                    if ((serviceType == 2 || serviceType == 1)) {
                        if (en.getDisplayStudent() == 0) {
                            en.setSelect(false);
                        }
                    }

                    if ((serviceType == 4)) {
                        if (en.getHasParentStudent() == 0) {
                            en.setSelect(false);
                        }
                    }

                    if ((serviceType == 3)) {
                        if (!en.isCheckbrand()) {
                            en.setSelect(false);
                        }
                    }
                }
            }

            if(en.getChildren() != null && en.getChildren().size() > 0) {
                if(finalRootType == null) {
                    // Child lists are cast to ArrayList here, so they must be ArrayList instances.
                    refreshStatus((ArrayList<RecGroupEntity>) en.getChildren(), serviceType, en.getGroupType());
                } else {
                    refreshStatus((ArrayList<RecGroupEntity>) en.getChildren(), serviceType, finalRootType);
                }
            }
        }

        return recGroupEntities;
    }

    /**
     * Unselects every person at every depth while leaving group selection flags as they are.
     * Returns the same list cast to ArrayList, or null for null.
     */
    public static ArrayList<RecGroupEntity> clearSelect(List<RecGroupEntity> recGroupEntities) {
        if(recGroupEntities == null) return null;

        for(RecGroupEntity en : recGroupEntities) {
            if(en.getPersonEntities() != null && en.getPersonEntities().size() > 0) {
                for(RecPersonEntity personEntity : en.getPersonEntities()) {
                    personEntity.setSelect(false);
                }
            }

            if(en.getChildren() != null && en.getChildren().size() > 0) {
                clearSelect(en.getChildren());
            }
        }

        return (ArrayList<RecGroupEntity>)recGroupEntities;
    }

    /**
     * Unselects every person in a flat list and returns it cast to ArrayList; null gives null.
     */
    public static ArrayList<RecPersonEntity> clearSelectPerson(List<RecPersonEntity> recTeachEntities) {
        if(recTeachEntities == null) return null;

        for(RecPersonEntity en : recTeachEntities) {
            en.setSelect(false);
        }

        return (ArrayList<RecPersonEntity>) recTeachEntities;
    }
}
