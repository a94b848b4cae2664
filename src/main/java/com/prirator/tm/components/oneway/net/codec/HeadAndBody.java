package com.prirator.tm.components.oneway.net.codec;

/**
 * Head-and-body frame: int32 MAGIC, int32 body length, 1 byte kind, body.
 */
public final class HeadAndBody {

    /**
     * Every frame starts with this; the decoder rejects any other first int.
     */
    public static final int MAGIC = 0x544D4F57;

    public static final byte KIND_HEARTBEAT = 0;

    public static final byte KIND_MESSAGE = 1;

    private HeadAndBody() {
    }
}
