package com.prirator.tm.open.sdk.messages;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * One IM message on the oneway link: a protobuf Messages.Packet (seq, code, one body).
 * Requests carry seq &gt; 0, their answers echo it; pushes carry seq 0.
 */
public class TMMessage {

    private final Messages.Packet packet;

    public TMMessage(Messages.Packet packet) {
        this.packet = packet;
    }

    public Messages.Packet getPacket() {
        return packet;
    }

    public long getSeq() {
        return packet.getSeq();
    }

    public int getCode() {
        return packet.getCode();
    }

    public boolean isSuccessful() {
        // Code 0 means success; any other code is a failure.
        return packet.getCode() == 0;
    }

    public Messages.Packet.BodyCase getBodyCase() {
        // BODY_NOT_SET when the packet carries no body.
        return packet.getBodyCase();
    }

    public byte[] toByteArray() {
        return packet.toByteArray();
    }

    public static TMMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // Throws on bytes that are not a valid Packet.
        return new TMMessage(Messages.Packet.parseFrom(data));
    }

    /** An answer to request: same seq, the given code and body. */
    public static TMMessage answer(TMMessage request, int code, Messages.Packet.Builder body) {
        // Sets seq and code on the given builder itself before building.
        return new TMMessage(body.setSeq(request.getSeq()).setCode(code).build());
    }

    @Override
    public String toString() {
        return "TMMessage{seq=" + packet.getSeq() + ", code=" + packet.getCode() + ", body=" + packet.getBodyCase() + "}";
    }
}
