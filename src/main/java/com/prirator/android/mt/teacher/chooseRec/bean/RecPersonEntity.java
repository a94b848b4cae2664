/*
 * Plain data holder for one row of the recipient picker, with getters and setters only and no
 * logic of its own. The two-argument constructor builds an index header from a letter and a type,
 * leaving every person field null or false. isSelect and selectTime carry the picker's selection
 * state, and the class itself does no sorting.
 */
package com.prirator.android.mt.teacher.chooseRec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 接收人（人员）：来自 /services/focus-teach/common/second，或本地由班级学生转换而来。
 * type：0 人员行（无分组信息）、1 字母索引头（pinyin 为大写字母或 "#"）、2 可选择的人员。
 * 通过 Intent 传递，故实现 Serializable。
 */
public class RecPersonEntity implements Serializable {

    private String userId;
    private String userRealName;
    /**
     * 名字拼音首字母串（索引头时为字母本身）
     */
    private String pinyin;
    /**
     * 名字全拼
     */
    private String py;
    private int type;
    /**
     * 人员所属的分组（concatGroupId）
     */
    private List<String> concatGroupIds;
    /**
     * 学生是否可在班牌等显示
     */
    private boolean display;
    /**
     * 学生是否有家长
     */
    private boolean hasParent;
    /**
     * The picker's selection flag; its accessors are isSelect and setSelect.
     */
    private boolean isSelect;
    /**
     * 选中时间，用于按选择先后排序
     */
    private long selectTime;

    /**
     * Leaves type at 0 and every flag false, which matches the plain person row.
     */
    public RecPersonEntity() {
    }

    /**
     * For index headers, where pinyin holds the letter itself and userId and the names stay null.
     */
    public RecPersonEntity(String pinyin, int type) {
        this.pinyin = pinyin;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getConcatGroupIds() {
        return concatGroupIds;
    }

    public void setConcatGroupIds(List<String> concatGroupIds) {
        // The list reference is stored as given.
        this.concatGroupIds = concatGroupIds;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public long getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(long selectTime) {
        // Stored as given; ordering by selection time is up to the code that reads it.
        this.selectTime = selectTime;
    }
}
