package com.prirator.tm.components.oneway.net.codec.decoder;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Cuts head-and-body frames: lengthFieldOffset bytes of head before the body length field of
 * lengthFieldLength bytes, then lengthAdjustment more head bytes, then the body. The whole frame
 * is passed on (nothing stripped).
 */
public class HeadAndBodyBasedFrameDecoder extends LengthFieldBasedFrameDecoder {

    public HeadAndBodyBasedFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                                        int lengthAdjustment) {
        // Strips nothing. A HeadAndBody frame needs offset 4, length 4 and adjustment 1: a 10-byte
        // body makes a 19-byte frame.
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, 0);
    }
}
