/*
 * Runs as a Runnable on whatever thread executes it. run reads the source one range at a time,
 * from the file through a RandomAccessFile or from the in-memory JPEG bytes, and hands each range
 * to post. post sends the range with the shared OkHttpClient and returns the response body.
 * Progress goes to the callback after every range, and the last body becomes the result. cancel
 * may come from another thread: it sets the volatile canceled flag, which is checked before each
 * range, and aborts the request stored in call, so an in-flight request ends in an exception that
 * run reports as canceled.
 */
package com.prirator.android.components.mt.sdk.support.http.range;

import android.graphics.Bitmap;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 分段上传一个文件（或一张压缩后的图片）到文件服务器。
 *
 * 文件按 rangeSize 字节切段，每段一次 multipart/form-data POST 到 url，表单字段：
 *   调用方给的 params，uploadId（本任务唯一，服务器据此拼接各段）、fileName、fileSize（总字节数）、
 *   rangeStart（本段起点），以及名为 field 的文件段（文件名 fileName）；
 *   请求头 Content-Range: bytes 起点-终点/总数（终点含）。
 * 每段都应答 2xx；最后一段应答的正文（去掉首尾空白）即结果（文件编号），交给 onSuccessful。
 * </pre>
 */
public class RangeUploadTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(RangeUploadTask.class);

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        CLIENT.setConnectTimeout(10, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
        CLIENT.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    private final long taskId;
    private final String url;
    private final File file;
    private final byte[] content;
    private final String fileName;
    private final String field;
    private final List<KeyValue> params;
    private final int rangeSize;
    private final TaskCallback callback;
    /**
     * One random 32-hex-digit value per task instance, sent unchanged with every range.
     */
    private final String uploadId = UUID.randomUUID().toString().replace("-", "");
    private volatile boolean canceled;
    /**
     * Holds the request in flight so that cancel, running on another thread, can abort it.
     */
    private volatile Call call;

    public RangeUploadTask(long taskId, String url, String path, String field, List<KeyValue> params,
                           TaskCallback callback) throws IOException {
        this(taskId, url, path, field, params, defaultRangeSize(), callback);
    }

    public RangeUploadTask(long taskId, String url, String path, String field, List<KeyValue> params,
                           int rangeSize, TaskCallback callback) throws IOException {
        this.file = new File(path);
        // A missing path or a directory fails here, before any field is set.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.taskId = taskId;
        this.url = url;
        this.content = null;
        this.fileName = file.getName();
        this.field = field;
        this.params = params;
        // A zero size would post zero-length ranges forever because start would never advance, so
        // non-positive sizes fall back to the network default.
        this.rangeSize = rangeSize > 0 ? rangeSize : defaultRangeSize();
        this.callback = callback;
    }

    /**
     * Uploads the bitmap as JPEG; path gives the file name.
     */
    public RangeUploadTask(long taskId, String url, Bitmap bitmap, String path, String field, List<KeyValue> params,
                           TaskCallback callback) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG, at quality 85, is kept in memory; path supplies only the file name and
        // is not read.
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
            throw new IOException("bitmap can not be compressed: " + path);
        }
        this.taskId = taskId;
        this.url = url;
        this.file = null;
        this.content = out.toByteArray();
        this.fileName = new File(path).getName();
        this.field = field;
        this.params = params;
        this.rangeSize = defaultRangeSize();
        this.callback = callback;
    }

    private static int defaultRangeSize() {
        MTRuntime.Network network = MTRuntime.getNetwork();
        // With no network, or with NULL, the WIFI upload size is used.
        return network == null || network == MTRuntime.Network.NULL ? MTRuntime.Network.WIFI.getUpload() : network.getUpload();
    }

    public long getTaskId() {
        return taskId;
    }

    public void cancel() {
        // The flag stops the loop before its next range; cancelling the call makes a running
        // execute throw, and run reports that as canceled rather than failed.
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        RandomAccessFile source = null;
        try {
            long total = file != null ? file.length() : content.length;
            if (file != null) {
                source = new RandomAccessFile(file, "r");
            }
            long start = 0;
            String result = null;
            // The do-while posts at least once, so an empty source still sends one zero-length
            // range and yields a result.
            do {
                if (canceled) {
                    callback.onCanceled(taskId);
                    return;
                }
                // E.g. total 250000 and rangeSize 100000 give ranges starting at 0, 100000 and
                // 200000, the last one 50000 bytes long; the cast cannot overflow because the
                // value never exceeds rangeSize.
                int length = (int) Math.min(rangeSize, total - start);
                byte[] range = new byte[length];
                if (source != null) {
                    source.seek(start);
                    // readFully throws EOFException if the file got shorter than total after it
                    // was measured, which ends the task with onFailure.
                    source.readFully(range);
                } else {
                    System.arraycopy(content, (int) start, range, 0, length);
                }
                result = post(start, range, total);
                start += length;
                // start moves on only after post has returned, and onProcess gets the running byte
                // count, e.g. 100000 of 250000 after the first range.
                callback.onProcess(taskId, start, total);
            } while (start < total);
            callback.onSuccessful(taskId, result == null ? null : result.trim());
        } catch (Throwable e) {
            // Once the flag is set, any failure, including one raised when cancel aborts the
            // request, is reported as canceled.
            if (canceled) {
                callback.onCanceled(taskId);
            } else {
                logger.warn("upload task {} to {} failed", taskId, url, e);
                callback.onFailure(taskId, e);
            }
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    private String post(long start, byte[] range, long total) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (KeyValue kv : params) {
                if (kv.getKey() != null && kv.getValue() != null) {
                    builder.addFormDataPart(kv.getKey(), kv.getValue());
                }
            }
        }
        builder.addFormDataPart("uploadId", uploadId);
        builder.addFormDataPart("fileName", fileName);
        builder.addFormDataPart("fileSize", String.valueOf(total));
        builder.addFormDataPart("rangeStart", String.valueOf(start));
        builder.addFormDataPart(field, fileName, RequestBody.create(OCTET_STREAM, range));
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Range", "bytes " + start + "-" + (start + range.length - 1) + "/" + total)
                .post(builder.build())
                .build();
        call = CLIENT.newCall(request);
        Response response = call.execute();
        // string() reads the body fully and closes it, so the response is consumed before the
        // status check whether it succeeded or not.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            // A non-2xx range ends the whole task, and earlier ranges are not resent.
            throw new IOException("HTTP " + response.code() + " for range " + start + " of " + url);
        }
        return body;
    }
}
