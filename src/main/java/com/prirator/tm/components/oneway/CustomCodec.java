/*
 * Converts message objects to frame bodies and bodies back to messages.
 */
package com.prirator.tm.components.oneway;

/**
 * 包体与消息对象的互转。没有配置时包体以 byte[] 原样收发。
 */
public interface CustomCodec {

    byte[] encode(Object message) throws Exception;

    Object decode(byte[] body) throws Exception;
}
