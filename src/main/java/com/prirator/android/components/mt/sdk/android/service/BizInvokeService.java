/*
 * Exposes MTCore to bound clients over AIDL by forwarding each IBizInvokeService call, arguments
 * unchanged, to the single core given at construction. It parses, validates and stores nothing
 * else. Methods with a return value hand back the core's result directly, while the void async
 * methods leave any answer to the core. syncStart is the only method that catches anything,
 * turning an IOException into an unchecked exception.
 */
package com.prirator.android.components.mt.sdk.android.service;

import android.os.RemoteException;

import com.prirator.android.components.mt.sdk.IBizInvokeCallback;
import com.prirator.android.components.mt.sdk.IBizInvokeService;
import com.prirator.android.components.mt.sdk.core.MTCore;

import java.io.IOException;

/**
 * IBizInvokeService as MTCoreService hands it out: each call goes to the core; async* return at
 * once and answer through the callback given to syncStart.
 */
class BizInvokeService extends IBizInvokeService.Stub {

    /**
     * The one core every call goes to; it is set at construction and never replaced.
     */
    private final MTCore core;

    BizInvokeService(MTCore core) {
        this.core = core;
    }

    /**
     * The AIDL method declares only RemoteException, so the checked IOException from core.start is
     * rethrown as IllegalStateException. The cause is kept, and the conf file path goes into the
     * message.
     */
    @Override
    public void syncStart(String confFile, IBizInvokeCallback callback) throws RemoteException {
        try {
            core.start(confFile, callback);
        } catch (IOException e) {
            throw new IllegalStateException("sdk configuration " + confFile + " can not be read", e);
        }
    }

    @Override
    public void asyncLogin(String loginData) {
        // loginData is passed on as the raw string received; it is not decoded or checked here.
        core.login(loginData);
    }

    @Override
    public void asyncLogout() {
        core.logout();
    }

    @Override
    public long syncGetNtpTime() {
        return core.getNtpTime();
    }

    @Override
    public void asyncGetLocalConversationList() {
        core.getLocalConversationList();
    }

    @Override
    public void asyncGetLocalConversationMessageList(String contactType, String contactId, long beforeTimestamp, int limit) {
        core.getLocalConversationMessageList(contactType, contactId, beforeTimestamp, limit);
    }

    @Override
    public void asyncFetchGroupMessages(String fetchData) {
        core.fetchGroupMessages(fetchData);
    }

    @Override
    public void asyncSendMessage(String messageData) {
        core.sendMessage(messageData);
    }

    @Override
    public void asyncActiveConversation(String contactType, String contactId) {
        // Activating and deactivating share core.activeConversation and differ only in the flag:
        // true here, false in asyncInActiveConversation below.
        core.activeConversation(contactType, contactId, true);
    }

    @Override
    public void asyncInActiveConversation(String contactType, String contactId) {
        core.activeConversation(contactType, contactId, false);
    }

    @Override
    public String syncGetHeadImageDownloadURL(String headId) {
        return core.headImageUrl(headId);
    }

    @Override
    public String syncGetChatImageDownloadURL(String fileId) {
        // Chat images and audio both go through core.fileUrl with the file id alone, so these two
        // methods differ only in name. Head images use core.headImageUrl instead.
        return core.fileUrl(fileId);
    }

    @Override
    public String syncGetAudioImageDownloadURL(String fileId) {
        return core.fileUrl(fileId);
    }

    @Override
    public String syncGetImagePlaceholder() {
        return core.imagePlaceholder();
    }

    @Override
    public void asyncGetUserInfo(String userIds) {
        core.getUserInfo(userIds);
    }

    @Override
    public void asyncAddFriend(String addFriendAction) {
        core.addFriend(addFriendAction);
    }

    @Override
    public void asyncAddFriendAnswer(String addFriendAnswer) {
        core.addFriendAnswer(addFriendAnswer);
    }

    @Override
    public void asyncGetFriendRule(String userId) {
        core.getFriendRule(userId);
    }

    @Override
    public void asyncUpdateFriendNoDisturb(String userId, String enable) {
        // enable is forwarded as the string received and is not converted to an enum here.
        core.updateFriendNoDisturb(userId, enable);
    }

    @Override
    public void asyncUpdateConversationSetting(String conversationSetting) {
        core.updateConversationSetting(conversationSetting);
    }

    @Override
    public void asyncUpdateLocalUserExt(String userExt) {
        core.updateLocalUserExt(userExt);
    }

    @Override
    public void asyncUpdateUserSetting(String userSettingData) {
        core.updateUserSetting(userSettingData);
    }

    @Override
    public void asyncUpdateMySignature(String signature) {
        core.updateMySignature(signature);
    }

    @Override
    public void syncUpdateAccount(String userBase) {
        core.updateAccount(userBase);
    }

    @Override
    public void asyncDeleteLocalExtMessage(String messageType) {
        core.deleteLocalExtMessage(messageType);
    }

    @Override
    public void asyncGetSysNty() {
        core.getSysNty();
    }
}
