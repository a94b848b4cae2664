package com.prirator.tm.components.oneway;

/**
 * 帧格式
 * <ul>
 * <li>LENGTH_FIELD_BASED：int32 长度 + 包体</li>
 * <li>HEAD_BODY_BASED：int32 魔数 + int32 包体长度 + 1 字节类型（0 心跳，1 消息）+ 包体</li>
 * </ul>
 */
public enum Formatter {
    /**
     * The length counts the body only, not the four prefix bytes.
     */
    LENGTH_FIELD_BASED,
    HEAD_BODY_BASED
}
