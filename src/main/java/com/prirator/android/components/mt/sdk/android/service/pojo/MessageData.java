/*
 * Chat message bean that adds attachment building, id-based equality and parceling to the base
 * message. Parceling goes through JsonParcels with the object's runtime class name, so CREATOR can
 * read a subclass back as itself.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 聊天消息。两条消息的本地消息编号（没有时用服务器编号）相同即为同一条。
 */
@JSONType(ignores = "stability")
public class MessageData extends AbstractMessageData implements Parcelable {
    private static final long serialVersionUID = 1L;

    public static final Creator<MessageData> CREATOR = JsonParcels.creator(MessageData.class);

    /**
     * 附加一个多媒体附件，同时记下消息的多媒体类型。
     */
    public void addMultiMedia(Integer type, String file, Integer second, Integer extend) {
        // Meta and custom meta are created on first use. Each call appends a descriptor and
        // overwrites the multimedia type, so the last type added decides isPic, isAudio and
        // isFile.
        MessageMeta meta = getMsgMeta();
        if (meta == null) {
            meta = new MessageMeta();
            setMsgMeta(meta);
        }
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
        if (customMeta == null) {
            customMeta = new MessageMeta.CustomMeta();
            meta.setCustomMeta(customMeta);
        }
        customMeta.setMultiMediaType(type);
        MessageMeta.MultiMediaDescriptor descriptor = new MessageMeta.MultiMediaDescriptor();
        descriptor.setType(type);
        descriptor.setFile(file);
        descriptor.setSecond(second);
        descriptor.setExtend(extend);
        customMeta.getMultiMedias().add(descriptor);
    }

    private String identity() {
        // The local id takes precedence: a message with local id L and server id S does not equal
        // one that has only S.
        return getLocalMessageId() != null ? getLocalMessageId() : getSvrMsgId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageData)) {
            return false;
        }
        String id = identity();
        return id != null && id.equals(((MessageData) o).identity());
    }

    @Override
    public int hashCode() {
        String id = identity();
        // A message with neither id falls back to identity hashing. This matches equals, which
        // treats such a message as equal only to itself.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
