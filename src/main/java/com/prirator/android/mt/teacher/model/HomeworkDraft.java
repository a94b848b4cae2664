/*
 * Serializable draft of homework text, one voice file and a list of images. Serializing it
 * succeeds only if the ReplyFile objects are serializable; otherwise NotSerializableException is
 * thrown.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class HomeworkDraft implements Serializable {

    private String    workContent;      //内容
    private ReplyFile voice;            //语音
    private List<ReplyFile> images;     //图片

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public ReplyFile getVoice() {
        return voice;
    }

    public void setVoice(ReplyFile voice) {
        this.voice = voice;
    }

    public List<ReplyFile> getImages() {
        return images;
    }

    /**
     * Stores the list as given; null is allowed.
     */
    public void setImages(List<ReplyFile> images) {
        this.images = images;
    }
}
