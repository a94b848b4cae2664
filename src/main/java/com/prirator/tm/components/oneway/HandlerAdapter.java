/*
 * Gives every Handler callback an empty body, so a subclass overrides only the events it needs.
 * Because messageReceived is empty too, a subclass that does not override it drops every message.
 * The class is abstract, so it must be subclassed before use.
 */
package com.prirator.tm.components.oneway;

import io.netty.channel.Channel;

/**
 * Handler的空实现
 * <T> 接收NIO服务端发送过来的消息
 */
public abstract class HandlerAdapter<T> implements Handler<T> {
    @Override
    public void onReadTimeout(Channel channel) {
    }

    @Override
    public void onWriteTimeout(Channel channel) {
    }

    @Override
    public void onAllTimeout(Channel channel) {
    }

    @Override
    public void onChannelClosed(Channel channel) {
    }

    @Override
    public void onException(Channel channel, Throwable cause) {
    }

    @Override
    public void messageReceived(Channel channel, T message) {
    }

    @Override
    public void onHeartbeat() {
    }
}
