package com.prirator.android.components.mt.sdk;

/**
 * SDK 运行时状态：发布模式、当前网络、文件服务地址。每个进程各有一份；
 * 网络由 SDK core 通过回调 onNetworkChanged / onConnected / onDisconnected 告知应用进程。
 */
public final class MTRuntime {

    /** 文件服务（头像、聊天图片、语音、验证码）的 HTTP 根地址，取自 mt-sdk-publish.conf */
    public static final String KEY_HTTP_BASE = "mt.http.base";

    /**
     * 网络类型。upload 为该网络下分段上传（RangeUploadTask）每段的字节数。
     */
    public enum Network {
        /**
         * NULL gives 0 bytes per segment. WIFI gives 512 * 1024 = 524288 bytes and MOBILE gives
         * 128 * 1024 = 131072 bytes.
         */
        NULL(0),
        WIFI(512 * 1024),
        MOBILE(128 * 1024);

        private final int upload;

        Network(int upload) {
            this.upload = upload;
        }

        public int getUpload() {
            return upload;
        }
    }

    private static volatile boolean publish = false;
    /**
     * These are volatile so a value set on one thread is seen by the others without locking. The
     * network stays NULL until setNetWork is called.
     */
    private static volatile Network network = Network.NULL;

    private MTRuntime() {
    }

    public static boolean isPublish() {
        return publish;
    }

    public static void setPublish(boolean publish) {
        MTRuntime.publish = publish;
    }

    public static Network getNetwork() {
        return network;
    }

    public static void setNetWork(Network network) {
        MTRuntime.network = network;
    }

    /**
     * Read from the system properties, which APPConfiguration (app side) and the core's
     * syncStart both fill from mt-sdk-publish.conf.
     */
    public static String getHttpBase() {
        // This is null until the system property has been set.
        return System.getProperty(KEY_HTTP_BASE);
    }
}
