/*
 * Sends a friend request to the SDK service as JSON, then records the target user's friend group
 * in the local model.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAction;
import com.prirator.android.mt.teacher.MTApplication;

public class AddFriendBiz {

    public void addFriend(AddFriendAction addFriendAction){
        try{
            MTApplication.getSdkService().asyncAddFriend(JSONObject.toJSONString(addFriendAction));
        }catch (RemoteException e){
            e.printStackTrace();
        }
        // Runs even after a RemoteException, so the local group is recorded whether or not the
        // request was sent.
        MTApplication.getModel().addFriendGroup(addFriendAction.getTargetFriendUserId(), addFriendAction.getSrcFriendGroupId());
    }




}
