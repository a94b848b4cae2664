/*
 * Singleton that loads and clears messages for the model's current conversation.
 * loadLocalMessageList asks the SDK service to read stored messages asynchronously, anchored at
 * the model's earliest timestamp and limited to the configured in-memory count. For a non-person
 * conversation it also requests a group-message fetch once, using the conversation's fetched flag
 * to avoid repeats. clearMemoryMessageList empties the in-memory list for the current
 * conversation.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.FetchData;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 聊天业务类
 */
public class ChatService extends AbstractChatSendService {

    private static final ChatService INSTANCE = new ChatService();

    private ChatService() {
    }

    public static ChatService getInstance() {
        return INSTANCE;
    }

    public void loadLocalMessageList() {
        IMModel model = MTApplication.getModel();
        // Unlike clearMemoryMessageList, this method assumes a current conversation exists and
        // dereferences it without a null check.
        IMConversation imConversation = model.getCurrentConversation();
        String currentID = imConversation.getContactId();
        Messages.RecentContactType currentRecentContactType = imConversation.getType();
        long timestamp = model.getEarliestTimestamp(currentRecentContactType, currentID);
        try {
            // A RemoteException is ignored, and the group fetch below still runs.
            MTApplication
                    .getSdkService()
                    // 读取数据库消息
                    .asyncGetLocalConversationMessageList(currentRecentContactType.name(),
                            currentID, timestamp, APPConfiguration.limitMessageCountInMemory());
        } catch (RemoteException e) {
        }

        // Only conversations that are not person chats and not yet fetched qualify.
        if (!imConversation.getData().isPerson() && (!imConversation.fetched())) {
            FetchData fetchData = new FetchData();
            fetchData.setContactId(imConversation.getContactId());
            fetchData.setType(imConversation.getType());
            try {
                MTApplication.getSdkService()
                        .asyncFetchGroupMessages(JSONObject.toJSONString(fetchData));
                // The flag is set only when the call returned without a RemoteException, so a
                // failed request is tried again on the next load.
                imConversation.setFetched(true);
            } catch (RemoteException e) {
            }
        }
    }

    public void clearMemoryMessageList() {
        IMModel model = MTApplication.getModel();
        // Without a current conversation this does nothing.
        if (null != model.getCurrentConversation()) {
            String currentID = model.getCurrentConversation().getContactId();
            Messages.RecentContactType currentRecentContactType = model.getCurrentConversation().getType();
            model.getConversationMessageList(currentRecentContactType, currentID).clear();
        }
    }
}
