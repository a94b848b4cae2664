/*
 * Static helpers around one shared OkHttpClient whose 30-second timeouts are set once in the
 * static initializer. enqueue sends a request asynchronously after adding a User-Agent header,
 * attachHttpGetParams adds query parameters to a URL, and getStream runs a blocking GET and
 * returns the body as a stream.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class OkHttpUtil {

    public static final int TIMEOUT = 30;
    public static final int WRITE_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    private static final String CHARSET_NAME = "UTF-8";

    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    static {
        mOkHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
    }

    public static void enqueue(Request request, Callback responseCallback) {
        Request requestWithAgent = request.newBuilder().addHeader("User-Agent",
                Device.getInstance().getUserAgent()).build();
        mOkHttpClient.newCall(requestWithAgent).enqueue(responseCallback);
    }

    public static HttpUrl attachHttpGetParams(HttpUrl ori, List<KeyValue> params) {
        HttpUrl.Builder builder = ori.newBuilder();
        for (KeyValue kv : params) {
            // A pair whose key or value is null or empty is left out, rather than sent as "key=".
            if(StringUtils.isNotEmpty(kv.getKey()) && StringUtils.isNotEmpty(kv.getValue())) {
                builder.addQueryParameter(kv.getKey(), kv.getValue());
            }
        }
        return builder.build();
    }

    /**
     * execute() blocks, so this must run off the Android main thread. The status is not checked,
     * so an error response's body is returned as well, and the caller must close the stream.
     */
    public static InputStream getStream(String url) throws IOException {
        return mOkHttpClient.newCall(new Request.Builder()
                .url(url)
                .get()
                .build())
                .execute()
                .body()
                .byteStream();
    }
}
