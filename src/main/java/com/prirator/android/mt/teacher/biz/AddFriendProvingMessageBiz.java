/*
 * Merges add-friend notifications into a display list so that each requesting user appears once,
 * then binds that list to a ListView. Both lists belong to the caller, and showMessageList is
 * changed in place, so filterRepeatAddFriend should run before refurbishMessageList shows the
 * result. Each item is a ConversationData whose notify field holds AddFriendNotify JSON, which is
 * parsed and re-serialized on every comparison.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.mt.teacher.adapter.AddFriendProvingMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddFriendProvingMessageBiz {

    private List systemMessageList;

    private List showMessageList;

    private ListView lvAddFriendMessage;

    private Activity activity;

    public AddFriendProvingMessageBiz(List systemMessageList, List showMessageList, ListView lvAddFriendMessage, Activity activity) {
        this.systemMessageList = systemMessageList;
        this.lvAddFriendMessage = lvAddFriendMessage;
        this.showMessageList = showMessageList;
        this.activity = activity;
    }

    /**
     * Entries are copied by a JSON round trip, so later edits to shown items leave
     * systemMessageList untouched. A sender who is already shown is merged rather than added: ext
     * becomes the new text, a hyphen, then the old text, so new "hi" onto old "hello" gives
     * "hi-hello". svrMsgId and timestamp take the newer values. Items added earlier in the loop
     * count as shown for later ones.
     */
    public void filterRepeatAddFriend() {

        List listUserId = new ArrayList();
        for (int i = 0; i < systemMessageList.size(); i++) {
            ConversationData currentData = (ConversationData) systemMessageList.get(i);
            AddFriendNotify currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);
            if (showMessageList.isEmpty()) {
                String currentString = JSONObject.toJSONString(currentData);
                showMessageList.add(JSONObject.parseObject(currentString, ConversationData.class));
            } else {
                for (int j = 0; j < showMessageList.size(); j++) {
                    ConversationData conversationData = (ConversationData) showMessageList.get(j);
                    AddFriendNotify addFriendNotify = JSONObject.parseObject(conversationData.getNotify(), AddFriendNotify.class);
                    listUserId.add(addFriendNotify.getSrcUserId());
                }
                if (!listUserId.contains(currentNotify.getSrcUserId())) {
                    String currentString = JSONObject.toJSONString(currentData);
                    showMessageList.add(JSONObject.parseObject(currentString, ConversationData.class));
                } else {
                    for (int k = 0; k < showMessageList.size(); k++) {
                        ConversationData conversationData = (ConversationData) showMessageList.get(k);
                        AddFriendNotify addFriendNotify = JSONObject.parseObject(conversationData.getNotify(), AddFriendNotify.class);
                        if (addFriendNotify.getSrcUserId().equals(currentNotify.getSrcUserId())) { // userId相同
                            addFriendNotify.setExt(currentNotify.getExt() + "-" + addFriendNotify.getExt());
                            addFriendNotify.setSvrMsgId(currentNotify.getSvrMsgId());
                            addFriendNotify.setTimestamp(currentNotify.getTimestamp());
                            conversationData.setNotify(JSONObject.toJSONString(addFriendNotify));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh adapter over showMessageList on each call and replaces the ListView's adapter
     * with it.
     */
    public void refurbishMessageList(){
        AddFriendProvingMessageAdapter adapter = new AddFriendProvingMessageAdapter(activity,showMessageList,lvAddFriendMessage);
        lvAddFriendMessage.setAdapter(adapter);
    }


}
