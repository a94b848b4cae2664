/*
 * Holds the settings for a Netty-based connection: the handlers and codec to plug in, heartbeat
 * and retry behaviour, timeouts, reactor threads, socket options and the packet formatter. It is a
 * plain bean whose defaults live in the field initializers. Setters store values as given with no
 * checks, and no field is recomputed when a related field changes. Most time values are
 * milliseconds, but readTimeout, writeTimeout and allTimeout are seconds.
 */
package com.prirator.tm.components.oneway;

import com.prirator.tm.components.oneway.net.ConnectHandler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Each instance stands alone; sharing one across connections also shares its handlers, thread
 * pool, event loop groups and heartbeat message object.
 */
public class Configuration {

    /** Handler 异步处理线程池 */
    private ScheduledExecutorService threadPool;

    /** 用户自定义ChannelHandler */
    private ChannelHandler channelHandler;

    /** 用户自定义编解码器 */
    private CustomCodec customCodec;

    /**
     * Declared with the raw Handler type, so the handler's message type T is not checked here.
     */
    private Handler messageHandler;

    /**
     * Null until set; no default connect handler is created.
     */
    private ConnectHandler connectHandler;

    /** 最大包体长度（默认1M） */
    private int maxPacketLength = 1048576;

    /** 是否允许回复心跳 */
    private boolean allowReplyHeartbeat = false;

    /** 是否自动发送心跳 */
    private boolean autoSendHeartbeat = true;

    /** 是否为主动心跳 */
    private boolean activeHeartbeat = false;

    /** 心跳间隔（默认30秒） */
    private long heartbeatInterval = 30 * 1000L;

    /** 心跳消息内容 */
    private Object heartbeatMsg = new byte[] { 00, 00, 00, 00 };

    /** 连接超时（默认3秒） */
    private long connectTimeout = 3 * 1000L;

    /** 是否允许连接失败后重试 */
    private boolean allowFailedRetry = true;

    /** 连接失败后重试次数（默认3次） */
    private int failedRetryTimes = 3;

    /** 连接失败后重试间隔（默认3秒） */
    private long failedRetryInterval = 3 * 1000L;

    /** 心跳检查间隔（默认5秒） */
    private long heartCheckInterval = 5 * 1000L;

    /** 同步模式的channel从等待响应返回的超时时间(ms) */
    private long syncTimeout = 3 * 1000L;

    /** 自定义EventLoop的线程数量 */
    private int reactorThreadCount = 1;

    /** client的reactor线程数量 */
    private int clientReactorThreadCount = 1;

    /** 客户端读超时时间（秒） */
    private int readTimeout = 30;

    /** 客户端写超时时间（秒） */
    private int writeTimeout = readTimeout / 2;

    /** 客户端读写超时时间（秒） */
    private int allTimeout = writeTimeout + readTimeout;

    /** 是否使用自定义netty reactor（mainGroup/workGroup） */
    private boolean useCustomReactor = false;

    /** 主EventLoopGroup */
    private EventLoopGroup mainGroup;

    /** 工作EventLoopGroup */
    private EventLoopGroup workGroup;

    /** 服务端选项： backlog选项 */
    private int soBacklog = 1024;

    /** TCP参数：TCP_NODELAY */
    private boolean soTcpNoDelay = true;

    /** TCP参数：SO_SNDBUF */
    private int soSendBuf = 1048576;

    /** TCP参数：SO_RCVBUF */
    private int soReceiveBuf = 1048576;

    /** 包体格式化方式 */
    private Formatter formatter = Formatter.LENGTH_FIELD_BASED;

    public ChannelHandler getChannelHandler() {
        return channelHandler;
    }

    public void setChannelHandler(ChannelHandler channelHandler) {
        this.channelHandler = channelHandler;
    }

    public int getSoBacklog() {
        return soBacklog;
    }

    /**
     * Default 1024.
     */
    public void setSoBacklog(int soBacklog) {
        this.soBacklog = soBacklog;
    }

    public boolean isUseCustomReactor() {
        return useCustomReactor;
    }

    public void setUseCustomReactor(boolean useCustomReactor) {
        this.useCustomReactor = useCustomReactor;
    }

    public EventLoopGroup getMainGroup() {
        return mainGroup;
    }

    /**
     * mainGroup and workGroup are null by default, and useCustomReactor stays false until it is
     * set, so setting the groups alone does not turn it on.
     */
    public void setMainGroup(EventLoopGroup mainGroup) {
        this.mainGroup = mainGroup;
    }

    public EventLoopGroup getWorkGroup() {
        return workGroup;
    }

    public void setWorkGroup(EventLoopGroup workGroup) {
        this.workGroup = workGroup;
    }

    /**
     * Defaults to 1, separate from reactorThreadCount, which also defaults to 1.
     */
    public int getClientReactorThreadCount() {
        return clientReactorThreadCount;
    }

    public void setClientReactorThreadCount(int clientReactorThreadCount) {
        this.clientReactorThreadCount = clientReactorThreadCount;
    }

    public int getMaxPacketLength() {
        return maxPacketLength;
    }

    /**
     * Default 1048576 bytes, that is 1024 * 1024.
     */
    public void setMaxPacketLength(int maxPacketLength) {
        this.maxPacketLength = maxPacketLength;
    }

    public Object getHeartbeatMsg() {
        return heartbeatMsg;
    }

    /**
     * The default is a four-byte array, and the getter returns that same array instance on every
     * call, so changing its contents changes the heartbeat for every later reader.
     */
    public void setHeartbeatMsg(Object heartbeatMsg) {
        this.heartbeatMsg = heartbeatMsg;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Milliseconds; default 3 * 1000 = 3000.
     */
    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isAllowFailedRetry() {
        return allowFailedRetry;
    }

    public void setAllowFailedRetry(boolean allowFailedRetry) {
        this.allowFailedRetry = allowFailedRetry;
    }

    public int getFailedRetryTimes() {
        return failedRetryTimes;
    }

    /**
     * Default 3, paired with a default failedRetryInterval of 3000 ms and allowFailedRetry set to
     * true.
     */
    public void setFailedRetryTimes(int failedRetryTimes) {
        this.failedRetryTimes = failedRetryTimes;
    }

    public boolean isActiveHeartbeat() {
        return activeHeartbeat;
    }

    public void setActiveHeartbeat(boolean activeHeartbeat) {
        this.activeHeartbeat = activeHeartbeat;
    }

    public long getFailedRetryInterval() {
        return failedRetryInterval;
    }

    public void setFailedRetryInterval(long failedRetryInterval) {
        this.failedRetryInterval = failedRetryInterval;
    }

    public long getHeartCheckInterval() {
        return heartCheckInterval;
    }

    /**
     * Milliseconds; default 5000, against a heartbeatInterval default of 30000.
     */
    public void setHeartCheckInterval(long heartCheckInterval) {
        this.heartCheckInterval = heartCheckInterval;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    /**
     * Null unless set; no pool is created here.
     */
    public ScheduledExecutorService getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ScheduledExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public ConnectHandler getConnectHandler() {
        return connectHandler;
    }

    public void setConnectHandler(ConnectHandler connectHandler) {
        this.connectHandler = connectHandler;
    }

    public long getSyncTimeout() {
        return syncTimeout;
    }

    /**
     * Milliseconds; default 3000.
     */
    public void setSyncTimeout(long syncTimeout) {
        this.syncTimeout = syncTimeout;
    }

    public int getReactorThreadCount() {
        return reactorThreadCount;
    }

    public void setReactorThreadCount(int reactorThreadCount) {
        this.reactorThreadCount = reactorThreadCount;
    }

    /**
     * Backed by a field declared further down, which has no initializer and so defaults to false.
     */
    public boolean isAllowSocketTimeout() {
        return allowSocketTimeout;
    }

    public void setAllowSocketTimeout(boolean allowSocketTimeout) {
        this.allowSocketTimeout = allowSocketTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Seconds. writeTimeout and allTimeout were derived from the initial 30 when the object was
     * built (30 / 2 = 15 and 15 + 30 = 45), so changing this later leaves them at 15 and 45 unless
     * they are set too.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public int getAllTimeout() {
        return allTimeout;
    }

    public void setAllTimeout(int allTimeout) {
        this.allTimeout = allTimeout;
    }

    /** 是否允许socket超时 */
    private boolean allowSocketTimeout;

    public boolean isAllowReplyHeartbeat() {
        return allowReplyHeartbeat;
    }

    public void setAllowReplyHeartbeat(boolean allowReplyHeartbeat) {
        this.allowReplyHeartbeat = allowReplyHeartbeat;
    }

    public boolean isSoTcpNoDelay() {
        return soTcpNoDelay;
    }

    public void setSoTcpNoDelay(boolean soTcpNoDelay) {
        this.soTcpNoDelay = soTcpNoDelay;
    }

    public int getSoSendBuf() {
        return soSendBuf;
    }

    public void setSoSendBuf(int soSendBuf) {
        this.soSendBuf = soSendBuf;
    }

    public int getSoReceiveBuf() {
        return soReceiveBuf;
    }

    /**
     * Default 1048576 bytes, the same as soSendBuf.
     */
    public void setSoReceiveBuf(int soReceiveBuf) {
        this.soReceiveBuf = soReceiveBuf;
    }

    public CustomCodec getCustomCodec() {
        return customCodec;
    }

    public void setCustomCodec(CustomCodec customCodec) {
        this.customCodec = customCodec;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * Default Formatter.LENGTH_FIELD_BASED.
     */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public boolean isAutoSendHeartbeat() {
        return autoSendHeartbeat;
    }

    public void setAutoSendHeartbeat(boolean autoSendHeartbeat) {
        // Default true, while allowReplyHeartbeat and activeHeartbeat default to false.
        this.autoSendHeartbeat = autoSendHeartbeat;
    }

}
