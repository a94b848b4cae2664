/*
 * Decodes one whole head-and-body frame already cut by the frame decoder. It checks the magic and
 * reads length, kind and body, then either handles a heartbeat or passes the decoded message down
 * the pipeline.
 */
package com.prirator.tm.components.oneway.net.codec.decoder;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.codec.HeadAndBody;
import com.prirator.tm.components.oneway.net.codec.CodecSupport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Reads a whole head-and-body frame (see HeadAndBody) into a message; heartbeats stop here.
 */
public class HeadAndBodyMessageDecoder extends MessageToMessageDecoder<ByteBuf> {
    private final Configuration configuration;

    public HeadAndBodyMessageDecoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        int magic = in.readInt();
        // A wrong magic throws CorruptedFrameException, which Netty raises on the pipeline instead
        // of producing a message.
        if (magic != HeadAndBody.MAGIC) {
            throw new CorruptedFrameException("bad frame magic: " + Integer.toHexString(magic));
        }
        int length = in.readInt();
        byte kind = in.readByte();
        byte[] body = new byte[length];
        in.readBytes(body);
        // A heartbeat is answered through CodecSupport and adds nothing to out, so later handlers
        // never see it.
        if (kind == HeadAndBody.KIND_HEARTBEAT) {
            CodecSupport.received(configuration, ctx);
            return;
        }
        out.add(CodecSupport.message(configuration, body));
    }
}
