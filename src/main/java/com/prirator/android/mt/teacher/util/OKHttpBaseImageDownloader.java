/*
 * Replaces only the network fetch of Universal-Image-Loader's base downloader. It builds a GET
 * carrying the Device User-Agent and runs it synchronously on a client owned by this downloader.
 * It returns the body stream wrapped with its content length. The same timeouts are also passed to
 * BaseImageDownloader.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Universal-Image-Loader 的下载器：网络图片（http/https）经 OkHttp 下载，其它来源（文件、assets、
 * content、drawable）沿用 BaseImageDownloader。
 */
public class OKHttpBaseImageDownloader extends BaseImageDownloader {

    private final OkHttpClient client;

    /**
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读取超时（毫秒）
     */
    public OKHttpBaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        client = new OkHttpClient();
        client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request request = new Request.Builder()
                .url(imageUri)
                .addHeader("User-Agent", Device.getInstance().getUserAgent())
                .get()
                .build();
        // execute blocks the calling thread until the response headers arrive.
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            // The body is closed on failure so the connection is released; the IOException then
            // marks this load as failed.
            if (body != null) {
                body.close();
            }
            throw new IOException("Image request failed with response code " + response.code() + ": " + imageUri);
        }
        // contentLength is -1 when unknown and is passed through unchanged. Whoever reads the
        // stream must close it to release the connection.
        return new ContentLengthInputStream(body.byteStream(), (int) body.contentLength());
    }
}
