package com.prirator.android.components.mt.sdk.core.net;

import com.prirator.android.components.mt.sdk.util.LogFormat;
import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.Formatter;
import com.prirator.tm.components.oneway.net.ConnectHandler;
import com.prirator.tm.components.oneway.net.Connector;
import com.prirator.tm.components.oneway.net.MessageSender;
import com.prirator.tm.components.oneway.net.Server;
import com.prirator.tm.open.sdk.messages.TMMessage;
import com.prirator.tm.open.sdk.messages.TMMessageCodec;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 * The core's link to the IM server over the oneway Connector (length-field frames carrying
 * TMMessage, a heartbeat after heartbeatInterval seconds without writing). While the link is
 * wanted, Connector's link check reconnects a dropped link for as long as it takes; the
 * listener hears each drop and each reconnect.
 *
 * Every connect() uses a fresh Connector: Connector's rescheduled link checks cannot be
 * cancelled, so a closed Connector is only told, through its ConnectHandler, to stop retrying,
 * and a reconnect it still makes is closed at once.
 * </pre>
 */
public class MTConnection {
    private static final Logger logger = LoggerFactory.getLogger(MTConnection.class);

    private final String host;
    private final int port;
    private final long connectTimeout;
    private final int heartbeatInterval;
    private final MTMessageHandler handler;
    private final ConnectionListener listener;
    /** runs the link checks of every Connector made here */
    private final ScheduledExecutorService linkCheck = Executors.newSingleThreadScheduledExecutor();
    private final AtomicBoolean up = new AtomicBoolean(false);
    private volatile Connector connector;
    private volatile boolean wanted;

    public MTConnection(String host, int port, long connectTimeout, int heartbeatInterval,
                        MTMessageHandler handler, ConnectionListener listener) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.heartbeatInterval = heartbeatInterval;
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Opens the link (blocking at most connectTimeout); true when it is up.
     */
    public synchronized boolean connect() {
        // Stops the previous Connector first: with wanted false and connector replaced, its link
        // checks stop retrying and any late reconnect of it is closed.
        close();
        // Set only after close(), which clears it.
        wanted = true;
        Configuration configuration = new Configuration();
        configuration.setFormatter(Formatter.LENGTH_FIELD_BASED);
        configuration.setCustomCodec(new TMMessageCodec());
        configuration.setMessageHandler(handler);
        configuration.setThreadPool(linkCheck);
        configuration.setConnectTimeout(connectTimeout);
        configuration.setActiveHeartbeat(true);
        configuration.setAutoSendHeartbeat(true);
        // heartbeatInterval is in seconds; the configuration wants milliseconds, e.g. 30 becomes
        // 30000.
        configuration.setHeartbeatInterval(heartbeatInterval * 1000L);
        // only the writer-idle heartbeat: a silent server is not taken for a dead one
        configuration.setReadTimeout(0);
        configuration.setAllTimeout(0);
        final Connector created = new Connector(configuration, new Server(host, port));
        created.setConnectHandler(new ConnectHandler() {
            @Override
            public boolean continueRetry(String address, int port, int time) {
                // A replaced or closed Connector returns false here, so its rescheduled link
                // checks stop retrying.
                return wanted && connector == created;
            }

            @Override
            public void onFailed(String address, int port) {
                if (logger.isInfoEnabled()) {
                    logger.info(LogFormat.format(LogFormat.LogModule.NET, LogFormat.Operation.CONNECT,
                            "link to {}:{} lost, reconnecting"), address, port);
                }
            }

            @Override
            public void onReconnected(String address, int port) {
                // A reconnect of a Connector that is no longer current or wanted is closed at once
                // and never reported.
                if (!wanted || connector != created) {
                    created.close();
                    return;
                }
                up.set(true);
                listener.onReconnected();
            }
        });
        // Assigned before connect() so callbacks fired during the connect already see this
        // Connector as current.
        connector = created;
        boolean connected = created.connect();
        // up records that a disconnect is owed; onChannelClosed reports only when it turns from
        // true to false.
        up.set(connected);
        if (logger.isInfoEnabled()) {
            logger.info(LogFormat.format(LogFormat.LogModule.NET, LogFormat.Operation.CONNECT, "{}:{} connected: {}"),
                    host, port, connected);
        }
        return connected;
    }

    /**
     * Closes the link on purpose: no disconnect is reported and no reconnect made.
     */
    public synchronized void close() {
        wanted = false;
        // Cleared before the channel closes, so the resulting onChannelClosed finds up false and
        // reports nothing.
        up.set(false);
        if (connector != null) {
            connector.close();
            connector = null;
        }
    }

    public boolean isConnected() {
        // Reads the volatile field once so a concurrent close() cannot null it between the check
        // and the call.
        Connector current = connector;
        return current != null && current.isConnected();
    }

    /** false when the link is down */
    public boolean send(TMMessage message) {
        Connector current = connector;
        MessageSender sender = current == null ? null : current.getSender();
        return sender != null && sender.send(message);
    }

    /**
     * From the message handler: a close of the current link that was not asked for is a
     * disconnect.
     */
    void onChannelClosed(Channel channel) {
        Connector current = connector;
        // isCurrentChannel drops closes of earlier channels, and getAndSet lets only one of
        // several closes report a drop.
        if (current != null && current.isCurrentChannel(channel) && up.getAndSet(false)) {
            listener.onDisconnected();
        }
    }
}
