/*
 * Holds one page of the class brand message list: the unread count, an end-of-list flag, the
 * messages on this page, and extra info in an ExtendDto.
 */
package com.prirator.android.mt.teacher.model.electronmessage;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.model.ElectronMessage;
import com.prirator.android.mt.teacher.model.ExtendDto;

import java.io.Serializable;
import java.util.List;

/**
 * 班牌消息列表接口（app.url.electron.message）的结果：未读数、是否已到末页、
 * 本页消息和扩展信息（是否有班牌班级）。
 */
public class ElectronMsgResp implements Serializable {

    /**
     * 未读数
     */
    private int unreadCount;
    /**
     * 是否已没有更多，JSON 键为 EOF
     */
    private boolean eof;
    /**
     * 本页消息
     */
    private List<ElectronMessage> messages;
    /**
     * 扩展信息
     */
    private ExtendDto extendDto;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @JSONField(name = "EOF")
    public boolean isEOF() {
        return eof;
    }

    @JSONField(name = "EOF")
    public void setEOF(boolean eof) {
        this.eof = eof;
    }

    /**
     * Returns the list field itself, which is null until set.
     */
    public List<ElectronMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ElectronMessage> messages) {
        this.messages = messages;
    }

    public ExtendDto getExtendDto() {
        return extendDto;
    }

    public void setExtendDto(ExtendDto extendDto) {
        this.extendDto = extendDto;
    }
}
