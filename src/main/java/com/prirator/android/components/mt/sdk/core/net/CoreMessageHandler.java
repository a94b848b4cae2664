package com.prirator.android.components.mt.sdk.core.net;

import com.prirator.tm.open.sdk.messages.TMMessage;

import io.netty.channel.Channel;

/**
 * The core's handler on the IM link: messages go to the receiver, a closed link to the
 * connection.
 */
public class CoreMessageHandler extends MTMessageHandler {

    /** Where the messages of the server go. */
    public interface Receiver {
        void onReceived(TMMessage message);
    }

    private final Receiver receiver;
    /**
     * Set after construction because MTConnection takes this handler in its own constructor.
     */
    private MTConnection connection;

    public CoreMessageHandler(Receiver receiver) {
        this.receiver = receiver;
    }

    public void setConnection(MTConnection connection) {
        this.connection = connection;
    }

    @Override
    public void messageReceived(Channel channel, TMMessage message) {
        receiver.onReceived(message);
    }

    @Override
    public void onChannelClosed(Channel channel) {
        super.onChannelClosed(channel);
        // setConnection must have run before the link can close, since the connection decides
        // whether this close counts as a disconnect.
        connection.onChannelClosed(channel);
    }
}
