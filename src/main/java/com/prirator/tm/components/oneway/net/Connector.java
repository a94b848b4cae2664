/*
 * Keeps a client connection to one of a list of servers and tries to restore it when it drops.
 * connect() picks a server through BestHost, rebuilds the bootstrap and pipeline, and waits up to
 * the connect timeout. On success it schedules a link check that reruns every heart-check interval
 * on the thread pool. The check closes a dead channel, notifies the ConnectHandler, reconnects
 * when failed retries are allowed, and keeps rescheduling until the retry budget is spent and the
 * handler declines more. channel, isConnected, currentServer, retryCount and stopRetry are used by
 * both the caller's thread and the check thread.
 */
package com.prirator.tm.components.oneway.net;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.Formatter;
import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyBasedFrameDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.LengthFieldBasedMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.encoder.HeadAndBodyMessageEncoder;
import com.prirator.tm.components.oneway.net.codec.encoder.LengthFieldMessageEncoder;
import com.prirator.tm.components.oneway.util.BestHost;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Connector {
    /** 客户端通道 */
    private Channel channel;
    private final Configuration configuration;
    /** 检测链接线程 */
    private ScheduledExecutorService threadPool;
    private boolean isConnected;
    private ScheduledFuture<?> linkCheck;
    private Bootstrap bootstrap;
    private final List<Server> servers = new ArrayList<Server>();
    private InetSocketAddress currentServer;
    private int useIndex = 0;
    private MessageSender sender;
    private ChannelHandler channelHandler;
    /**
     * The default handler ignores failures and reconnections and refuses extra retries. Without a
     * configured one, the link check stops once the retry budget is used up.
     */
    private ConnectHandler connectHandler = new ConnectHandler() {
        public void onReconnected(String address, int port) {
        }

        public void onFailed(String address, int port) {
        }

        @Override
        public boolean continueRetry(String address, int port, int time) {
            return false;
        }
    };
    private EventLoopGroup group;
    /**
     * True when no group was passed in: the Connector then creates, replaces and shuts down its
     * own group. A caller's group is never shut down here.
     */
    private boolean ownGroup;
    private boolean stopRetry = false;
    /**
     * Counts reconnect attempts since the last success. It is reset to 0 on reconnecting, or when
     * the ConnectHandler grants more retries.
     */
    private int retryCount = 0;

    public Connector(Configuration configuration, Server... targetServers) {
        this(configuration, null, targetServers);
    }

    public Connector(Configuration configuration, EventLoopGroup group, Server... targetServers) {
        this.configuration = configuration;
        if(configuration.getConnectHandler() != null) {
            this.connectHandler = configuration.getConnectHandler();
        }
        if(configuration.getThreadPool() != null) {
            this.threadPool = configuration.getThreadPool();
        } else {
            this.threadPool = Executors.newScheduledThreadPool(1);
        }
        for(Server server : targetServers) {
            addServer(server);
        }
        // The same handler instance is added to every channel this Connector opens. A configured
        // handler must therefore be marked sharable, or Netty rejects it from the second
        // connection on.
        this.channelHandler = configuration.getChannelHandler();
        if(configuration.getChannelHandler() == null) {
            this.channelHandler = new DefaultMessageReceivedHandler(configuration);
        }
        this.group = group;
        this.ownGroup = group == null;
    }

    public boolean isCurrentChannel(Channel channel) {
        return this.channel == channel;
    }

    public InetSocketAddress getCurrentServer() {
        return currentServer;
    }

    /**
     * The link check is scheduled only if this first attempt succeeds; a failed connect() returns
     * false and leaves no background check running.
     */
    public boolean connect() {
        stopRetry = false;
        stopLinkCheck();
        connect0();
        if(this.isConnected()) {
            linkCheck = this.threadPool.schedule(new Runnable() {
                public void run() {
                    try {
                        if (!Connector.this.isConnected()) {
                            if (channel != null) {
                                channel.close();
                            }
                            connectHandler.onFailed(currentServer.getHostName(), currentServer.getPort());
                            if(configuration.isAllowFailedRetry()) {
                                connect0();
                                retryCount++;
                                if(isConnected()) {
                                    retryCount = 0;
                                    connectHandler.onReconnected(currentServer.getHostName(), currentServer.getPort());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // 检测出错时忽略，下面仍决定是否继续检测
                    } finally {
                        boolean continueRetry = false;
                        // With failedRetryTimes 3, checks continue while retryCount is 0 to 3.
                        // After the fourth failed reconnect retryCount is 4, so
                        // continueRetry(host, port, 4) decides; a true answer resets the count and
                        // keeps checking.
                        if(!stopRetry && configuration.getFailedRetryTimes() >= retryCount) {
                            continueRetry = true;
                        } else if(connectHandler != null && connectHandler.continueRetry(currentServer.getHostName(), currentServer.getPort(), retryCount)) {
                            // connectHandler重试重置retryCount
                            retryCount = 0;
                            continueRetry = true;
                        }
                        // stopRetry is checked again because close() may have set it while this
                        // run was executing.
                        if(continueRetry && !stopRetry) {
                            linkCheck = threadPool.schedule(this, configuration.getHeartCheckInterval(), TimeUnit.MILLISECONDS);
                        }
                    }
                }
            }, configuration.getHeartCheckInterval(), TimeUnit.MILLISECONDS);
        }
        return isConnected();
    }

    /**
     * Acts only once a group exists, so with its own group, a close() before any connect() does
     * nothing. Setting stopRetry keeps a running check from scheduling itself again.
     */
    public void close() {
        if(group != null) {
            if (channel != null) {
                channel.close();
            }
            if(ownGroup) {
                group.shutdownGracefully();
            }
            isConnected = false;
            stopRetry = true;
            stopLinkCheck();
        }
    }

    private void stopLinkCheck() {
        if(linkCheck != null) {
            // cancel(true) also interrupts a check that is running at this moment.
            linkCheck.cancel(true);
            linkCheck = null;
        }
    }

    /**
     * Every connect rebuilds the bootstrap, closing the old channel first; an own one-thread group
     * is shut down and recreated, a caller-supplied group is reused.
     */
    private void initConnector() {
        if(bootstrap != null) {
            if(channel != null) {
                channel.close();
            }
            bootstrap = null;
        }
        if(ownGroup) {
            if(group != null) {
                group.shutdownGracefully();
            }
            group = new NioEventLoopGroup(1);
        }
        bootstrap = new Bootstrap();
        bootstrap.group(group)
                .option(ChannelOption.TCP_NODELAY, configuration.isSoTcpNoDelay())
                .option(ChannelOption.SO_SNDBUF, configuration.getSoSendBuf())
                .option(ChannelOption.SO_RCVBUF, configuration.getSoReceiveBuf());
        bootstrap.channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                ChannelPipeline p = ch.pipeline();
                // Added first, nearest the socket, so it logs raw inbound bytes and fully encoded
                // outbound bytes.
                p.addLast("log", new LoggingHandler(LogLevel.DEBUG));
                if(configuration.isActiveHeartbeat()) {
                    // The heartbeat interval is in milliseconds and is turned into whole seconds.
                    // 30000 gives a 30-second write-idle timeout, while anything under 1000 gives
                    // 0, which turns write-idle detection off.
                    p.addLast("timeout", new IdleStateHandler(configuration.getReadTimeout(),
                            (int)(configuration.getHeartbeatInterval() / 1000),
                            configuration.getAllTimeout()));
                }
                if(configuration.getFormatter() == Formatter.LENGTH_FIELD_BASED) {
                    // Uses the same framing as the receiving side: a 4-byte length prefix at
                    // offset 0 is read and stripped before the body reaches the message decoder.
                    p.addLast("binary-decode", new LengthFieldBasedFrameDecoder(configuration.getMaxPacketLength(),
                            0, 4,
                            0, 4));
                    p.addLast("message-decode", new LengthFieldBasedMessageDecoder(configuration));
                    p.addLast("encode", new LengthFieldMessageEncoder(configuration));
                } else if(configuration.getFormatter() == Formatter.HEAD_BODY_BASED) {
                    p.addLast("binary-decode", new HeadAndBodyBasedFrameDecoder(configuration.getMaxPacketLength(),
                                                            4,
                                                            4,
                                                            1));
                    p.addLast("message-decode", new HeadAndBodyMessageDecoder(configuration));
                    p.addLast("encode", new HeadAndBodyMessageEncoder(configuration));
                }
                p.addLast(channelHandler);
            }
        });
    }

    private void connect0() {
        currentServer = this.currentServer();
        initConnector();
        try {
            ChannelFuture channelFuture = bootstrap.connect(currentServer);
            // await takes milliseconds and returns when the attempt finishes or the timeout
            // passes. An attempt still pending at the timeout is not successful, so isConnected
            // becomes false.
            channelFuture.await(configuration.getConnectTimeout());
            this.isConnected = channelFuture.isSuccess();
            // isSuccess 为真时，再检查本地端口号
            if(isConnected && ((InetSocketAddress)channelFuture.channel().localAddress()).getPort() == 0) {// 本地端口号为0，连接失败
                channelFuture.channel().close();
                isConnected = false;
            } else if(isConnected) {
                channel = channelFuture.channel();
                // The sender reads the channel field at call time, so it always writes to this
                // Connector's latest channel and refuses while the connection is down. getSender
                // returns null until the first successful connection.
                sender = new MessageSender() {
                    @Override
                    public boolean send(Object message) {
                        if(isConnected()) {
                            channel.writeAndFlush(message);
                            return true;
                        }
                        return false;
                    }
                };
            } else if(channel != null) {
                channel.close();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized InetSocketAddress currentServer() {
        if(useIndex >= servers.size()) {
            useIndex = 0;
        }
        Server server = BestHost.getInstance().getBestServer(servers);
        return new InetSocketAddress(server.getIp(), server.getPort());
    }

    public boolean isConnected() {
        // Combines the flag set by connect0 with the live channel state, so a dropped connection
        // reads false before any link check has run.
        return isConnected && channel != null && channel.isOpen() && channel.isActive();
    }

    public MessageSender getSender() {
        return sender;
    }

    public void addServer(String ip, int port) {
        addServer(new Server(ip, port));
    }
    public void addServer(Server server) {
        servers.add(server);
    }

    public ConnectHandler getConnectHandler() {
        return connectHandler;
    }

    public void setConnectHandler(ConnectHandler connectHandler) {
        // A null argument is ignored, so connectHandler is never null.
        if(connectHandler != null) {
            this.connectHandler = connectHandler;
        }
    }
}
