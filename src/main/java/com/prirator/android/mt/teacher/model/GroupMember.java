/*
 * Holds one row of a group member list. Unlike the other models it is not Serializable, and it
 * exposes slideView as a public field so the row's view can be reached directly from the item.
 */
package com.prirator.android.mt.teacher.model;

import com.prirator.android.mt.teacher.view.slidelistview.SlideView;

/**
 * 群成员列表的一项：图标资源、名称和成员类型；slideView 是该行的侧滑视图。
 */
public class GroupMember {

    /**
     * 该成员所在行的侧滑视图，由适配器设置
     */
    public SlideView slideView;

    /**
     * 头像资源id
     */
    private int memberIcon;
    /**
     * 成员名称
     */
    private String memberName;
    /**
     * 成员类型
     */
    private int memberType;

    public int getMemberIcon() {
        return memberIcon;
    }

    public void setMemberIcon(int memberIcon) {
        this.memberIcon = memberIcon;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * memberType is a raw int, and no meaning is assigned to its values here.
     */
    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
