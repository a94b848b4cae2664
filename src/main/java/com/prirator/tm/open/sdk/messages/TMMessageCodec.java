package com.prirator.tm.open.sdk.messages;

import com.prirator.tm.components.oneway.CustomCodec;

/**
 * oneway codec for TMMessage: the frame body is the serialized Packet.
 */
public class TMMessageCodec implements CustomCodec {

    @Override
    public byte[] encode(Object message) throws Exception {
        // Casts, so only TMMessage or byte[] may be written while this codec is configured.
        return ((TMMessage) message).toByteArray();
    }

    @Override
    public Object decode(byte[] body) throws Exception {
        return TMMessage.parseFrom(body);
    }
}
