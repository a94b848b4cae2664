/*
 * Describes the media kind a message carries and lists its attachments, nested as meta, then
 * custom meta, then descriptors. The kind checks read the custom meta's multimedia type. JSONField
 * keeps these derived flags out of the JSON, so only customMeta and its contents are written.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息元数据：多媒体类型与附件描述。在服务器上以 JSON 字符串（ChatMessage.meta）保存。
 */
public class MessageMeta implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 多媒体类型：文本 */
    public static final int TYPE_TEXT = 0;
    /** 多媒体类型：图片 */
    public static final int TYPE_PIC = 1;
    /** 多媒体类型：文件 */
    public static final int TYPE_FILE = 2;
    /** 多媒体类型：语音 */
    public static final int TYPE_AUDIO = 3;

    private CustomMeta customMeta;

    public CustomMeta getCustomMeta() {
        return customMeta;
    }

    public void setCustomMeta(CustomMeta customMeta) {
        this.customMeta = customMeta;
    }

    /** Without a custom meta a message is plain text. */
    @JSONField(serialize = false)
    public boolean isText() {
        // A null custom meta, a null type and TYPE_TEXT all count as text; a type outside the four
        // constants counts as none of the kinds.
        return customMeta == null || customMeta.getMultiMediaType() == null
                || customMeta.getMultiMediaType() == TYPE_TEXT;
    }

    @JSONField(serialize = false)
    public boolean isPic() {
        return is(TYPE_PIC);
    }

    @JSONField(serialize = false)
    public boolean isFile() {
        return is(TYPE_FILE);
    }

    @JSONField(serialize = false)
    public boolean isAudio() {
        return is(TYPE_AUDIO);
    }

    private boolean is(int type) {
        // The null check comes first because comparing the Integer with an int unboxes it, and
        // unboxing null throws.
        return customMeta != null && customMeta.getMultiMediaType() != null
                && customMeta.getMultiMediaType() == type;
    }

    public static class CustomMeta implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Boxed, so an unset type is null rather than 0; isText treats both cases as text.
         */
        private Integer multiMediaType;
        /**
         * Starts as an empty list so MessageData.addMultiMedia can append to it directly.
         */
        private List<MultiMediaDescriptor> multiMedias = new ArrayList<MultiMediaDescriptor>();

        public Integer getMultiMediaType() {
            return multiMediaType;
        }

        public void setMultiMediaType(Integer multiMediaType) {
            this.multiMediaType = multiMediaType;
        }

        public List<MultiMediaDescriptor> getMultiMedias() {
            return multiMedias;
        }

        public void setMultiMedias(List<MultiMediaDescriptor> multiMedias) {
            this.multiMedias = multiMedias;
        }
    }

    /**
     * 附件描述。file 是发送方本机路径（只在发送方本地存在），fileId 是上传后文件服务的编号。
     */
    public static class MultiMediaDescriptor implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Takes the same TYPE_ constants as CustomMeta.multiMediaType; MessageData.addMultiMedia
         * sets both to one value.
         */
        private Integer type;
        private String file;
        private String fileId;
        /** 语音时长（秒） */
        private Integer second;
        /** 扩展名对应的 MIME 编号 */
        private Integer extend;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public Integer getSecond() {
            return second;
        }

        public void setSecond(Integer second) {
            this.second = second;
        }

        public Integer getExtend() {
            return extend;
        }

        public void setExtend(Integer extend) {
            this.extend = extend;
        }
    }
}
