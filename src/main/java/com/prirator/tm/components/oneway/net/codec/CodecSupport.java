package com.prirator.tm.components.oneway.net.codec;

import com.prirator.tm.components.oneway.Configuration;

import io.netty.channel.ChannelHandlerContext;

import java.util.Arrays;

/**
 * Shared by the codecs: body <-> message through the configured CustomCodec, and heartbeats (a
 * body equal to the configured heartbeat bytes is reported to the message handler and, if
 * allowed, answered with a heartbeat).
 */
public final class CodecSupport {

    private CodecSupport() {
    }

    /**
     * A body matches only when the configured heartbeat is a byte[] with the same content; a
     * heartbeat of any other type never matches.
     */
    public static boolean isHeartbeat(Configuration configuration, byte[] body) {
        Object heartbeat = configuration.getHeartbeatMsg();
        return heartbeat instanceof byte[] && Arrays.equals((byte[]) heartbeat, body);
    }

    public static void received(Configuration configuration, ChannelHandlerContext ctx) {
        if (configuration.getMessageHandler() != null) {
            configuration.getMessageHandler().onHeartbeat();
        }
        if (configuration.isAllowReplyHeartbeat()) {
            ctx.writeAndFlush(configuration.getHeartbeatMsg());
        }
    }

    /** 消息对象转包体：byte[] 原样，其余交给自定义编解码器 */
    public static byte[] body(Configuration configuration, Object message) throws Exception {
        // byte[] skips the codec, so heartbeats and raw payloads go out unchanged.
        if (message instanceof byte[]) {
            return (byte[]) message;
        }
        return configuration.getCustomCodec().encode(message);
    }

    /** 包体转消息对象 */
    public static Object message(Configuration configuration, byte[] body) throws Exception {
        // Without a codec the raw body is the message, an empty array included.
        return configuration.getCustomCodec() == null ? body : configuration.getCustomCodec().decode(body);
    }
}
