package com.prirator.android.mt.teacher.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part for android-gif-drawable: its GifInfoHandle decodes through a native library
 * built for Android only (libpl_droidsonroids_gif.so), which the JVM under Robolectric cannot
 * load. This shadow stands in for the native half: it skips the library load, reads the GIF's
 * logical screen size from the header of the bytes it is given, and renders one still frame (the
 * drawable's blank buffer). Registered for every test in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * incrementAndGet makes the first handle 1, so 0 is never handed out.
     */
    private static final AtomicLong NEXT = new AtomicLong();
    /** handle -> {width, height} */
    private static final Map<Long, int[]> OPEN = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static long openStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // The loop stops at the end of the stream, when read returns -1.
        while ((n = stream.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return open(out.toByteArray());
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        return open(bytes);
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        // The read goes through a duplicate, so the caller's buffer keeps its position.
        buffer.duplicate().get(bytes);
        return open(bytes);
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        return open(Files.readAllBytes(Paths.get(path)));
    }

    @Implementation
    protected static long openFd(FileDescriptor fd, long offset) throws IOException {
        try (FileInputStream in = new FileInputStream(fd)) {
            in.skip(offset);
            return openStream(in);
        }
    }

    private static long open(byte[] gif) throws IOException {
        // 10 bytes are the 6-byte signature and version plus the 2-byte width and height. Only
        // "GIF" is checked, not the version.
        if (gif.length < 10 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("not a GIF");
        }
        // Both sizes are 16-bit little-endian: bytes 0x40, 0x01 give 320.
        int width = (gif[6] & 0xff) | (gif[7] & 0xff) << 8;
        int height = (gif[8] & 0xff) | (gif[9] & 0xff) << 8;
        long handle = NEXT.incrementAndGet();
        // A size of 0 is raised to 1, so any bitmap made from it has a valid size.
        OPEN.put(handle, new int[] {Math.max(width, 1), Math.max(height, 1)});
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        int[] size = OPEN.get(handle);
        // A freed or unknown handle reads as size 0.
        return size == null ? 0 : size[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        int[] size = OPEN.get(handle);
        return size == null ? 0 : size[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    @Implementation
    protected static boolean isOpaque(long handle) {
        return false;
    }

    /** One still frame: no next frame to schedule. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap frameBuffer) {
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        OPEN.remove(handle);
    }
}
