package com.prirator.android.components.mt.sdk.util;

/**
 * 以服务器时间为准的当前时间：本机时间加上最近一次与服务器对时得到的差值。
 */
public final class NTPTime {

    /**
     * volatile, so a sync on one thread is seen by now() on another.
     */
    private static volatile long offset = 0L;

    private NTPTime() {
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Server time read at the local moment localTime; the half of the round trip is left out.
     */
    public static void sync(long serverTime, long localTime) {
        // Example: server time 1000500 read at local time 1000000 gives offset 500, so now() runs
        // 500 ms ahead of the local clock.
        offset = serverTime - localTime;
    }
}
