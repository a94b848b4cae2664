/*
 * Callbacks for one connection: decoded messages of type T, heartbeats, read, write and combined
 * idle timeouts, channel close and exceptions; all of them except onHeartbeat receive the Channel.
 */
package com.prirator.tm.components.oneway;

import io.netty.channel.Channel;

/**
 * 消息处理
 * 
 * <T> 接收NIO服务端发送过来的消息
 */
public interface Handler<T> {
    void messageReceived(Channel channel, T message);

    void onHeartbeat();

    void onReadTimeout(Channel channel);

    void onWriteTimeout(Channel channel);

    void onAllTimeout(Channel channel);

    void onChannelClosed(Channel channel);

    void onException(Channel channel, Throwable cause);
}
