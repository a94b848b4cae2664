/*
 * Holds one notice record with its sender, receivers, text, image, type and state flags, and
 * adapts it to TaskItemBase so notices can be shown as task items alongside homework. The adapter
 * methods read stored fields: content from noticeText, snapshot from descImg, title from the
 * stored title, and the receiver name built from the JSON array text in receiverList. The main id
 * depends on the receiver flag, giving recId when it is true and noticeId otherwise. Some answers
 * are constants, such as no attachment, read status true and overdue time 0.
 */
package com.prirator.android.mt.teacher.db.gen;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.TaskItemBase;
import com.prirator.android.mt.teacher.model.TaskItemStatus;

import java.util.List;

public class TeacherNotice implements TaskItemBase{
    private Long id;

    /** not-null */
    private String userId;
    private String recId;

    /**
     * Returned by getMainId unless receiver is true.
     */
    private String noticeId;

    /** 任务创建时间 */
    private long publishTime;

    /** 截至时间 */
    private Long endTime;

    /** 类型 */
    private Integer noticeType;
    private Integer source;
    private Integer totalCount;
    private String users;

    /** 标题 */
    private String title;
    private String senderName;

    /** 内容 */
    private String noticeText;

    /** 内容图片地址 */
    private String descImg;

    /** 接收人列表 */
    private String receiverList;

    /** 发送人 */
    private String addUserId;

    /** 区分学生与老师的通知
     老师角色：（T）
     学生角色: (S)   */
    private String role;

    /**
     * Returned as-is by getHasAudio, unlike homework where audio is derived from a media file id,
     * so it may be null.
     */
    private Boolean hasAudio;
    private Boolean expir;
    private Boolean withdrawn;
    /**
     * Selects which id getMainId returns; null is treated like false.
     */
    private Boolean receiver;
    private Integer flag;

    public TeacherNotice() {
    }

    public TeacherNotice(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the field declaration order; any code building notices positionally
     * must match it.
     */
    public TeacherNotice(Long id, String userId, String recId, String noticeId, long publishTime, Long endTime, Integer noticeType, Integer source, Integer totalCount, String users, String title, String senderName, String noticeText, String descImg, String receiverList, String addUserId, String role, Boolean hasAudio, Boolean expir, Boolean withdrawn, Boolean receiver, Integer flag) {
        this.id = id;
        this.userId = userId;
        this.recId = recId;
        this.noticeId = noticeId;
        this.publishTime = publishTime;
        this.endTime = endTime;
        this.noticeType = noticeType;
        this.source = source;
        this.totalCount = totalCount;
        this.users = users;
        this.title = title;
        this.senderName = senderName;
        this.noticeText = noticeText;
        this.descImg = descImg;
        this.receiverList = receiverList;
        this.addUserId = addUserId;
        this.role = role;
        this.hasAudio = hasAudio;
        this.expir = expir;
        this.withdrawn = withdrawn;
        this.receiver = receiver;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** not-null */
    public String getUserId() {
        return userId;
    }

    /** not-null */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    /** 任务创建时间 */
    @Override
    public long getPublishTime() {
        return publishTime;
    }

    /** 任务创建时间 */
    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /** 截至时间 */
    public Long getEndTime() {
        return endTime;
    }

    /** 截至时间 */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /** 类型 */
    public Integer getNoticeType() {
        return noticeType;
    }

    /** 类型 */
    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /** 标题 */
    @Override
    public String getTitle() {
        // Returns the stored title directly, whereas homework builds its title from its class
        // list.
        return title;
    }

    /** 标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /** 内容 */
    public String getNoticeText() {
        return noticeText;
    }

    /** 内容 */
    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    /** 内容图片地址 */
    public String getDescImg() {
        return descImg;
    }

    /** 内容图片地址 */
    public void setDescImg(String descImg) {
        this.descImg = descImg;
    }

    /** 接收人列表 */
    public String getReceiverList() {
        return receiverList;
    }

    /** 接收人列表 */
    public void setReceiverList(String receiverList) {
        this.receiverList = receiverList;
    }

    /** 发送人 */
    public String getAddUserId() {
        return addUserId;
    }

    /** 发送人 */
    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    /** 区分学生与老师的通知
     老师角色：（T）
     学生角色: (S)   */
    public String getRole() {
        return role;
    }

    /** 区分学生与老师的通知
     老师角色：（T）
     学生角色: (S)   */
    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public Boolean getExpir() {
        return expir;
    }

    public void setExpir(Boolean expir) {
        this.expir = expir;
    }

    public Boolean getWithdrawn() {
        return withdrawn;
    }

    public void setWithdrawn(Boolean withdrawn) {
        this.withdrawn = withdrawn;
    }

    public Boolean getReceiver() {
        return receiver;
    }

    public void setReceiver(Boolean receiver) {
        this.receiver = receiver;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public TaskItemStatus getCompleteStatus() {
        // Notices keep no completion status, so this returns null.
        return null;
    }

    @Override
    public Boolean getHasFile() {
        // Notices never report an attachment, whatever descImg holds.
        return false;
    }

    @Override
    public String getContent() {
        return getNoticeText();
    }

    @Override
    public String getSnapshot() {
        return getDescImg();
    }

    @Override
    public String getReceiverName() {
        // Parses receiverList on every call; an empty list yields an empty receiver name.
        List<Clazz> boradClazz = JSONObject.parseArray(receiverList, Clazz.class);
        if (null != boradClazz && boradClazz.size() > 0) {
            return getReceiverString(boradClazz);
        } else {
            return "";
        }
    }

    /**
     * Joins each receiver as its full name plus its group count in parentheses, with a full-width
     * semicolon between entries and none after the last. For example Class A with groupNum 12,
     * then Class B with groupNum 8, gives Class A(12人)；Class B(8人). A null or empty list returns
     * an empty string.
     */
    public String getReceiverString(List<Clazz> boradClazz) {
        StringBuilder sb = new StringBuilder("");
        if (null != boradClazz && boradClazz.size() > 0) {
            for (int i = 0; i < boradClazz.size(); i++) {
                Clazz item = boradClazz.get(i);
                sb.append(item.getFullName());

                sb.append("(").append(item.getGroupNum()).append("人)");

                if (i + 1 < boradClazz.size()) {
                    sb.append("；");
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    @Override
    public Boolean getReadStatus() {
        // Notices always report as read; no stored flag is consulted.
        return true;
    }

    @Override
    public String getMainId() {
        // Boolean.TRUE.equals treats a null receiver as false, so an unset flag selects noticeId
        // without a NullPointerException; for example receiver true, recId r1, noticeId n1 returns
        // r1, while null or false returns n1.
        return Boolean.TRUE.equals(receiver) ? recId : noticeId;
    }

    @Override
    public long getOverDueTime() {
        // Always 0; endTime is not consulted here.
        return 0;
    }
}
