/*
 * Holds one message's fields as a serializable bean and turns its body into display parts. setMsg
 * drops the cached parts, getParts rebuilds them lazily through parse, and parse splits the body
 * with a regex that pattern() compiles from the emotion mapping system property and shares across
 * all instances. The message kind comes from msgMeta, and isSystem comes from the numeric
 * contactType.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一条消息的数据：收发双方、会话、正文、元数据、时间与发送状态。
 * 正文可以由 parse() 拆成文本、表情、图片三种片段（Part）用于显示。
 */
public abstract class AbstractMessageData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 图片消息的正文（syncGetImagePlaceholder） */
    public static final String IMAGE_PLACEHOLDER = "/:b0";

    /** 表情编码表所在的系统属性（"编码,序号;编码,序号…"，由应用配置载入） */
    private static final String EMOTION_MAPPING_KEY = "app.emotion.mapping";

    /**
     * The mapping string the cached pattern was built from; both statics are touched only inside
     * the synchronized pattern(), so a changed property is picked up on the next parse.
     */
    private static String patternSource;
    private static Pattern pattern;

    /** 发送状态 */
    public enum Status {
        PRE_SEND, SEND_FAIL, SEND_SUCCESSFUL
    }

    private String svrMsgId;
    private String localMessageId;
    private String fromUserId;
    private String fromUserName;
    private String contactId;
    /** Messages.RecentContactType 的编号 */
    private long contactType;
    /**
     * Unless a setter says otherwise, a new message is a CHAT message that counts as sent
     * successfully and as read.
     */
    private Messages.MessageType msgType = Messages.MessageType.CHAT;
    private String msg;
    private MessageMeta msgMeta;
    private long timestamp;
    private Status sendStatus = Status.SEND_SUCCESSFUL;
    private boolean read = true;

    /**
     * Transient, so Java serialization skips it and a deserialized object has parts null, because
     * field initializers do not run then; getParts and setMsg test for null for this reason.
     */
    private transient List<Part> parts = new ArrayList<Part>();

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getContactType() {
        return contactType;
    }

    public void setContactType(long contactType) {
        this.contactType = contactType;
    }

    public Messages.MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(Messages.MessageType msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // Only clears the parts; the next getParts sees an empty list for a non-empty body and
        // parses again.
        if (parts != null) {
            parts.clear();
        }
    }

    public MessageMeta getMsgMeta() {
        return msgMeta;
    }

    public void setMsgMeta(MessageMeta msgMeta) {
        this.msgMeta = msgMeta;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Status getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Status sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** The parts of msg; a message stored or received unparsed is parsed on first use. */
    @JSONField(serialize = false, deserialize = false)
    public List<Part> getParts() {
        // Parses when parts is null, or when it is empty while msg has text; a null or empty msg
        // keeps an empty list, and this test simply repeats on each call.
        if (parts == null || (parts.isEmpty() && msg != null && msg.length() > 0)) {
            parse();
        }
        return parts;
    }

    @JSONField(serialize = false)
    public boolean isSystem() {
        return contactType == Messages.RecentContactType.SYSTEM_NOTICE.getNumber();
    }

    @JSONField(serialize = false)
    public boolean isText() {
        // With no meta at all the message counts as text, while the other kind checks return false
        // without a meta.
        return msgMeta == null || msgMeta.isText();
    }

    @JSONField(serialize = false)
    public boolean isPic() {
        return msgMeta != null && msgMeta.isPic();
    }

    @JSONField(serialize = false)
    public boolean isAudio() {
        return msgMeta != null && msgMeta.isAudio();
    }

    @JSONField(serialize = false)
    public boolean isFile() {
        return msgMeta != null && msgMeta.isFile();
    }

    /**
     * Splits msg into text, face and picture parts. Faces are the codes of the emotion mapping,
     * a picture is the image placeholder.
     */
    public void parse() {
        List<Part> value = new ArrayList<Part>();
        // parts is replaced before the empty check, so an empty body still leaves a fresh empty
        // list.
        parts = value;
        if (msg == null || msg.length() == 0) {
            return;
        }
        Matcher matcher = pattern().matcher(msg);
        int last = 0;
        // Each match closes the text run before it. With mapping "[a],1" and msg "x[a]y", the loop
        // adds TEXT "x" and FACE "[a]" and sets last to 4, then the tail adds TEXT "y". The start
        // > last check means adjacent tags create no empty text parts.
        while (matcher.find()) {
            if (matcher.start() > last) {
                value.add(new Part(Part.TEXT, msg.substring(last, matcher.start())));
            }
            String tag = matcher.group();
            // Only an exact match of the image placeholder becomes PIC; any other match came from
            // a mapping code and becomes FACE.
            value.add(new Part(IMAGE_PLACEHOLDER.equals(tag) ? Part.PIC : Part.FACE, tag));
            last = matcher.end();
        }
        if (last < msg.length()) {
            value.add(new Part(Part.TEXT, msg.substring(last)));
        }
    }

    private static synchronized Pattern pattern() {
        // A missing property reads as empty, and split turns that into one empty entry that is
        // skipped, so the pattern then matches only the image placeholder.
        String mapping = System.getProperty(EMOTION_MAPPING_KEY, "");
        if (pattern == null || !mapping.equals(patternSource)) {
            // Pattern.quote makes every code literal. At any one position the first alternative
            // that matches wins, so the placeholder comes first, and the mapping order decides
            // between codes that share a prefix.
            StringBuilder regex = new StringBuilder(Pattern.quote(IMAGE_PLACEHOLDER));
            for (String entry : mapping.split(";")) {
                // Only the text before the first comma is used, and the number after it is ignored
                // here; an entry with no comma is used whole as the code.
                String code = entry.split(",")[0].trim();
                if (code.length() > 0) {
                    regex.append('|').append(Pattern.quote(code));
                }
            }
            pattern = Pattern.compile(regex.toString());
            patternSource = mapping;
        }
        return pattern;
    }

    /**
     * 正文片段
     */
    public static class Part implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A part stores the matched text itself as content, so a FACE or PIC part's content is its
         * tag.
         */
        public static final int TEXT = 0;
        public static final int FACE = 1;
        public static final int PIC = 2;

        private final int type;
        private final String content;

        public Part(int type, String content) {
            this.type = type;
            this.content = content;
        }

        public boolean isText() {
            return type == TEXT;
        }

        public boolean isFace() {
            return type == FACE;
        }

        public boolean isPic() {
            return type == PIC;
        }

        public String getContent() {
            return content;
        }

        /** 表情片段的编码 */
        public String getFaceTag() {
            // Null for text and picture parts.
            return isFace() ? content : null;
        }
    }
}
