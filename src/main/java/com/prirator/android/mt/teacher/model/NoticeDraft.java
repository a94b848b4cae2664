/*
 * Holds the parts of an unsent notice as a bean. The voice and images reuse ReplyFile, and every
 * field is null until set.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新建通知的草稿：标题、内容、语音和图片，以 JSON 存在草稿缓存中。
 */
public class NoticeDraft implements Serializable {

    /**
     * 标题
     */
    private String noticeTitle;
    /**
     * 内容
     */
    private String noticeContent;
    /**
     * 语音
     */
    private ReplyFile voice;
    /**
     * 图片
     */
    private List<ReplyFile> images;

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public ReplyFile getVoice() {
        return voice;
    }

    public void setVoice(ReplyFile voice) {
        this.voice = voice;
    }

    /**
     * Returns the stored list itself, which is null if no images were set; any change the caller
     * makes alters the draft.
     */
    public List<ReplyFile> getImages() {
        return images;
    }

    public void setImages(List<ReplyFile> images) {
        this.images = images;
    }
}
