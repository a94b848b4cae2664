package com.prirator.android.mt.teacher.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Abstract classes encapsulate some common operations such as: text, voice, pictures, files, send messages, etc.
 */
public abstract class AbstractChatSendService {
    /**
     * Text body sent with every picture message, resolved once when the class is first loaded.
     */
    private static String PIC_TAG;
    static {
        // Asks the SDK service for the placeholder; if the remote call fails, a fixed fallback
        // string is used instead.
        try {
            PIC_TAG = MTApplication.getSdkService().syncGetImagePlaceholder();
        } catch (RemoteException e) {
            PIC_TAG = "/:b0";
        }
    }

    /**
     * Send text message
     * 
     * @param msg
     *            Message text content
     */
    public void sendTextMessage(String msg) {
        // Type 0 is the text multimedia type; no media file is attached, so the message carries
        // only its text.
        doSend(msg, getMessageData(Integer.valueOf(0)));
    }

    /**
     * Send voice message
     * 
     * @param audioFileName
     *            Audio path
     * @param second
     *            Audio length seconds
     */
    public void sendAudioMessage(String audioFileName, int second) {
        // Type 3 with the audio path and its length in seconds; the text body is empty.
        doSend("", getMessageData(Integer.valueOf(3), audioFileName, Integer.valueOf(second)));
    }

    /**
     * Send image message
     * 
     * @param picFileName
     *            Picture path
     */
    public void sendPicMessage(String picFileName) {
        // Type 1 with the picture path; the body is the shared image placeholder rather than empty
        // text.
        doSend(PIC_TAG, getMessageData(Integer.valueOf(1), picFileName));
    }

    /**
     * Send file message
     * 
     * @param fileName
     *            File path
     */
    public void sendFileMessage(String fileName) {
        // Type 2 with the file path and an empty text body.
        doSend("", getMessageData(Integer.valueOf(2), fileName));
    }

    /**
     * Resend messages that failed to send or timed out to send
     * 
     * @param data
     */
    public void resend(MessageData data) {
        // The status is reset to PRE_SEND before resending, so the message passes through the same
        // send states as a new one.
        data.setSendStatus(AbstractMessageData.Status.PRE_SEND);
        try {
            // A fresh NTP timestamp replaces the original send time. If a remote call throws,
            // nothing is sent and the message is marked failed again.
            data.setTimestamp(MTApplication.getSdkService().syncGetNtpTime());
            // Asynchronous sending information
            MTApplication.getSdkService().asyncSendMessage(JSONObject.toJSONString(data));
        } catch (RemoteException e) {
            e.printStackTrace();
            MTApplication.getModel().chatMessageStatusChanged(Messages.RecentContactType.valueOf((int) data.getContactType()),
                    data.getContactId(), data.getLocalMessageId(), AbstractMessageData.Status.SEND_FAIL);
        }
    }

    /**
     * Text form: no media file and no duration.
     */
    private MessageData getMessageData(Integer type) {
        return getMessageData(type, null);
    }

    /**
     * Picture and file form: there is no duration, so null is passed.
     */
    private MessageData getMessageData(Integer type, String multiMediaFile) {
        return getMessageData(type, multiMediaFile, null);
    }

    /**
     * Message meta data
     * 
     * @param type
     *            The type of chat content
     * @param multiMediaFile
     *            The path to the media file attached to the message
     * @param second
     *            The length of audio
     * @return message meta information
     */
    private MessageData getMessageData(Integer type, String multiMediaFile, Integer second) {
        // The multimedia type is kept in the custom meta even when no file is attached.
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        customMeta.setMultiMediaType(type);
        MessageMeta meta = new MessageMeta();
        meta.setCustomMeta(customMeta);
        MessageData data = new MessageData();
        data.setMsgMeta(meta);
        // A media entry is added only when a path is given.
        if (multiMediaFile != null) {
            // The MIME code is looked up by the lower-cased text after the last dot, e.g.
            // "a/b.JPG" gives "jpg". With no dot the whole path is used as the key. An unmapped
            // extension yields null.
            Integer extend = (Integer) APPConfiguration.getMIMEMapping().get(
                    multiMediaFile.substring(multiMediaFile.lastIndexOf(".") + 1).toLowerCase());
            data.addMultiMedia(type, multiMediaFile, second, extend);
        }
        return data;
    }

    /**
     * The specific implementation of sending the message
     * 
     * @param msg
     *            The text content of the message that is currently sent
     * @param data
     *            Messages that further encapsulate information
     */
    private void doSend(String msg, MessageData data) {

        // Sends to whatever conversation is current at call time; that conversation must not be
        // null.
        IMModel model = MTApplication.getModel();
        IMConversation conversation = model.getCurrentConversation();
        data.setFromUserName(MTApplication.getModel().getAccount().getUserName());
        // Add content to the message
        data.setMsg(msg);
        // Set message type
        data.setMsgType(Messages.MessageType.CHAT);
        // Set the message sender
        data.setFromUserId(model.getUserId());
        // Set message recipients
        data.setContactId(conversation.getContactId());
        // The contact type is sent as the protobuf enum number.
        data.setContactType(conversation.getType().getNumber());
        // Assign local message ID
        data.setLocalMessageId(IDGenerator.getLocalMessageId());
        data.setSendStatus(AbstractMessageData.Status.PRE_SEND);
        try {
            // The timestamp is taken first and the message is added to the local model before the
            // async send. If a remote call throws, the message is shown as failed, with the local
            // time when the NTP call was the one that threw.
            data.setTimestamp(MTApplication.getSdkService().syncGetNtpTime());
            model.addNewChatMessage(conversation, data);
            // asynchronous send message
            MTApplication.getSdkService().asyncSendMessage(JSONObject.toJSONString(data));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (data.getTimestamp() == 0) {
                data.setTimestamp(System.currentTimeMillis());
                model.addNewChatMessage(conversation, data);
            }
            model.chatMessageStatusChanged(conversation.getType(), conversation.getContactId(),
                    data.getLocalMessageId(), AbstractMessageData.Status.SEND_FAIL);
        }
    }
}
