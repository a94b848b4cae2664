package com.prirator.android.components.mt.sdk.core;

import android.content.Context;

import com.prirator.android.components.mt.sdk.MTRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * <pre>
 * The core's settings, read by syncStart from the asset it names (mt-sdk-publish.conf). Every
 * entry is also set as a system property, as the app's APPConfiguration does.
 *   mt.server.host         IM server address (default 127.0.0.1)
 *   mt.server.port         IM server port (required)
 *   mt.http.base           file service root: heads, chat pictures, audio, uploads (MTRuntime.getHttpBase)
 *   mt.connect.timeout     ms to wait for the TCP connect (default 3000)
 *   mt.operation.timeout   ms to wait for an answer of the server (default 15000)
 *   mt.heartbeat.interval  s between heartbeats on an idle link (default 30)
 * </pre>
 */
public class CoreSettings {

    public static final String KEY_SERVER_HOST = "mt.server.host";
    public static final String KEY_SERVER_PORT = "mt.server.port";
    public static final String KEY_CONNECT_TIMEOUT = "mt.connect.timeout";
    public static final String KEY_OPERATION_TIMEOUT = "mt.operation.timeout";
    public static final String KEY_HEARTBEAT_INTERVAL = "mt.heartbeat.interval";

    private final String serverHost;
    private final int serverPort;
    private final long connectTimeout;
    private final long operationTimeout;
    private final int heartbeatInterval;

    /**
     * Reads system properties only. Any earlier System.setProperty of the same key counts as well,
     * and the asset's value replaces it when load runs.
     */
    private CoreSettings() {
        serverHost = System.getProperty(KEY_SERVER_HOST, "127.0.0.1");
        // No default here. A missing mt.server.port makes trim throw NullPointerException and a
        // non-number throws NumberFormatException; either one comes out of load.
        serverPort = Integer.parseInt(System.getProperty(KEY_SERVER_PORT).trim());
        // Values are trimmed, so "3000 " parses, while "3s" throws NumberFormatException.
        connectTimeout = Long.parseLong(System.getProperty(KEY_CONNECT_TIMEOUT, "3000").trim());
        operationTimeout = Long.parseLong(System.getProperty(KEY_OPERATION_TIMEOUT, "15000").trim());
        heartbeatInterval = Integer.parseInt(System.getProperty(KEY_HEARTBEAT_INTERVAL, "30").trim());
    }

    public static CoreSettings load(Context context, String confFile) throws IOException {
        InputStream in = context.getAssets().open(confFile);
        try {
            Properties properties = new Properties();
            // Standard Properties syntax: key=value lines, '#' comments and backslash escapes,
            // with every value read as a string.
            properties.load(in);
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Every key goes into the process-wide system properties, not only the mt.* keys,
                // and stays there after a later load.
                System.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        } finally {
            // Closed even when parsing fails; a missing asset throws from open before the try.
            in.close();
        }
        return new CoreSettings();
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getOperationTimeout() {
        return operationTimeout;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Not cached: it is taken from MTRuntime on every call, so a change there reaches the URLs
     * below.
     */
    public String getHttpBase() {
        return MTRuntime.getHttpBase();
    }

    /** 头像下载地址 */
    public String headUrl(String headId) {
        // The id is appended unencoded: base B and id a1 give B/head/a1, and a null id gives
        // B/head/null.
        return getHttpBase() + "/head/" + headId;
    }

    /** 聊天图片、语音的下载地址 */
    public String fileUrl(String fileId) {
        return getHttpBase() + "/file/" + fileId;
    }

    /** 聊天图片、语音的上传地址（RangeUploadTask） */
    public String uploadUrl() {
        return getHttpBase() + "/file/upload";
    }
}
