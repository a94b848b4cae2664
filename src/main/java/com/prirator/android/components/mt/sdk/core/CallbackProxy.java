/*
 * Wraps the app's IBizInvokeCallback for the core. Each forwarding method builds a small Call and
 * hands it to call. call reads the volatile callback once, logs and returns when none is set, and
 * logs RemoteException and RuntimeException instead of letting them reach the core thread. The
 * typed hooks map one to one onto the callback interface and pass protocol enums by their names.
 * notify covers every other hook: it packs the arguments into one fastjson array string and sends
 * it through onNotify. set can be called again at any time to swap the target.
 */
package com.prirator.android.components.mt.sdk.core;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.IBizInvokeCallback;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * The app's callback as the core calls it: a dead or missing callback is logged, never thrown
 * into the core.
 */
class CallbackProxy {
    private static final Logger logger = LoggerFactory.getLogger(CallbackProxy.class);

    /**
     * Volatile because MTCore.start sets it on the caller's thread while the core thread reads it.
     * It is null until the first set.
     */
    private volatile IBizInvokeCallback callback;

    void set(IBizInvokeCallback callback) {
        this.callback = callback;
    }

    private interface Call {
        void run(IBizInvokeCallback callback) throws RemoteException;
    }

    private void call(String name, Call call) {
        // Read into a local once, so a concurrent set cannot swap the callback between the null
        // check and the call.
        IBizInvokeCallback target = callback;
        if (target == null) {
            logger.warn("no app callback for {}", name);
            return;
        }
        // Errors such as OutOfMemoryError are not caught here and reach the caller; on the core
        // thread, MTCore's post wrapper logs them.
        try {
            call.run(target);
        } catch (RemoteException e) {
            logger.warn("app callback {} failed", name, e);
        } catch (RuntimeException e) {
            logger.error("app callback {} threw", name, e);
        }
    }

    /** A hook of AbstractBizInvokeCallbackAdapter, with its arguments as a JSON array. */
    void notify(final String name, Object... args) {
        // Serialized before call runs, even when no callback is set, so a serialization failure is
        // thrown here, outside call's catch. For example, two string arguments "a" and "b" give
        // the text ["a","b"], and no arguments give [].
        final String json = JSON.toJSONString(args);
        call(name, new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onNotify(name, json);
            }
        });
    }

    void onConfigurationComplete() {
        call("onConfigurationComplete", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onConfigurationComplete();
            }
        });
    }

    void onDisconnected() {
        call("onDisconnected", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onDisconnected();
            }
        });
    }

    void onLoginSuccessful(final String userId, final String token, final String platformData) {
        call("onLoginSuccessful", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLoginSuccessful(userId, token, platformData);
            }
        });
    }

    void onLoginFailed(final int code) {
        call("onLoginFailed", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLoginFailed(code);
            }
        });
    }

    void onOperationTimeout(final Operation operation, final String data) {
        call("onOperationTimeout", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                // Operation, RecentContactType and Equipment cross as name() strings. A null one
                // throws NullPointerException inside the Call, and call logs it rather than
                // rethrowing.
                c.onOperationTimeout(operation.name(), data);
            }
        });
    }

    void onLogoutSuccessful(final String userId) {
        call("onLogoutSuccessful", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLogoutSuccessful(userId);
            }
        });
    }

    void onUsersPoolChanged(final List<UserBase> data) {
        call("onUsersPoolChanged", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                // The list goes over as given; MTCore hands in a fresh copy of its pool, so later
                // pool changes do not reach this argument.
                c.onUsersPoolChanged(data);
            }
        });
    }

    void onFriendGroupsChanged(final FriendGroups data) {
        call("onFriendGroupsChanged", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onFriendGroupsChanged(data);
            }
        });
    }

    void onFriendUserInfoChanged(final UserBase data) {
        call("onFriendUserInfoChanged", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onFriendUserInfoChanged(data);
            }
        });
    }

    void onLocalConversationList(final List<ConversationData> data) {
        call("onLocalConversationList", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLocalConversationList(data);
            }
        });
    }

    void onLocalConversation(final ConversationData data) {
        call("onLocalConversation", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLocalConversation(data);
            }
        });
    }

    void onHistoryMessageSyncComplete(final Messages.RecentContactType type, final String contactId) {
        call("onHistoryMessageSyncComplete", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onHistoryMessageSyncComplete(type.name(), contactId);
            }
        });
    }

    void onLocalConversationMessageList(final Messages.RecentContactType type, final String contactId,
                                        final List<MessageData> data) {
        call("onLocalConversationMessageList", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onLocalConversationMessageList(type.name(), contactId, data);
            }
        });
    }

    void onMessage(final String userId, final MessageData data) {
        call("onMessage", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onMessage(userId, data);
            }
        });
    }

    void onMessageSync(final String toUserId, final Messages.Equipment equipment, final MessageData data) {
        call("onMessageSync", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onMessageSync(toUserId, equipment.name(), data);
            }
        });
    }

    void onMessageExt(final String userId, final MessageData data) {
        call("onMessageExt", new Call() {
            public void run(IBizInvokeCallback c) throws RemoteException {
                c.onMessageExt(userId, data);
            }
        });
    }
}
