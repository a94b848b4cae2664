/*
 * Sends one message; the returned boolean tells whether the sender took it.
 */
package com.prirator.tm.components.oneway.net;

/**
 * 消息发送
 *
 */
public interface MessageSender {
    boolean send(Object message);
}
