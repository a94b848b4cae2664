/*
 * Copies the whole remaining frame into a body, then either treats it as a heartbeat or decodes it
 * into the message passed down the pipeline.
 */
package com.prirator.tm.components.oneway.net.codec.decoder;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.codec.CodecSupport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Turns a frame body (the length prefix already stripped by LengthFieldBasedFrameDecoder) into
 * a message; heartbeats stop here.
 */
public class LengthFieldBasedMessageDecoder extends MessageToMessageDecoder<ByteBuf> {
    private final Configuration configuration;

    public LengthFieldBasedMessageDecoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        byte[] body = new byte[in.readableBytes()];
        in.readBytes(body);
        // Heartbeats are found by content: a body byte-equal to the configured heartbeat array
        // counts as one, and no body does when the heartbeat is not a byte[].
        if (CodecSupport.isHeartbeat(configuration, body)) {
            CodecSupport.received(configuration, ctx);
            return;
        }
        out.add(CodecSupport.message(configuration, body));
    }
}
