/*
 * Writes each outgoing object as a big-endian int32 body length followed by the body, as
 * LengthFieldBasedMessageDecoder expects once the prefix is stripped.
 */
package com.prirator.tm.components.oneway.net.codec.encoder;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.codec.CodecSupport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes int32 length + body.
 */
public class LengthFieldMessageEncoder extends MessageToByteEncoder<Object> {
    private final Configuration configuration;

    public LengthFieldMessageEncoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object message, ByteBuf out) throws Exception {
        // Heartbeat bytes get no special frame here, and the receiver spots them by content. A
        // 5-byte body goes out as 9 bytes.
        byte[] body = CodecSupport.body(configuration, message);
        out.writeInt(body.length);
        out.writeBytes(body);
    }
}
