/*
 * Writes each outgoing object as one head-and-body frame, the mirror of HeadAndBodyMessageDecoder;
 * heartbeats go out as a heartbeat frame with no body.
 */
package com.prirator.tm.components.oneway.net.codec.encoder;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.codec.HeadAndBody;
import com.prirator.tm.components.oneway.net.codec.CodecSupport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a head-and-body frame (see HeadAndBody); the configured heartbeat goes out as a
 * heartbeat frame with an empty body.
 */
public class HeadAndBodyMessageEncoder extends MessageToByteEncoder<Object> {
    private final Configuration configuration;

    public HeadAndBodyMessageEncoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object message, ByteBuf out) throws Exception {
        out.writeInt(HeadAndBody.MAGIC);
        // Only a byte[] equal to the configured heartbeat takes this branch. It writes magic,
        // length 0 and the kind byte, 9 bytes in all, which the decoder reads as an empty body.
        if (message instanceof byte[] && CodecSupport.isHeartbeat(configuration, (byte[]) message)) {
            out.writeInt(0);
            out.writeByte(HeadAndBody.KIND_HEARTBEAT);
            return;
        }
        byte[] body = CodecSupport.body(configuration, message);
        // A 3-byte body makes a 12-byte frame: 9 head bytes, then the body.
        out.writeInt(body.length);
        out.writeByte(HeadAndBody.KIND_MESSAGE);
        out.writeBytes(body);
    }
}
