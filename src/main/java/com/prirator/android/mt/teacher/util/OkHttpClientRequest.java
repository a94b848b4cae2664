/*
 * Builds GET, form POST, form PUT and multipart avatar requests and queues them through
 * OkHttpUtil.enqueue, returning at once. Each entry point first runs parse, which reports a bad
 * URL to onFailure and stops. The rest then build the body and log the method and URL. Null form
 * and multipart values are sent as empty strings.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 直接使用 OkHttp 回调的 HTTP 请求。
 * <p>
 * 请求经 {@link OkHttpUtil#enqueue(Request, Callback)} 发出（共用其 30 秒超时的客户端，并带上
 * Device 的 User-Agent）。回调在 OkHttp 的线程上执行；响应体的 {code, value} 信封由调用方自己解析
 * （与 OkHttpManager 的回调不同，这里不拦截任何 code，响应体原样交给调用方）。
 */
public class OkHttpClientRequest {

    /** 头像上传时图片的表单字段名 */
    private static final String AVATAR_FIELD = "file";
    private static final String AVATAR_FILE_NAME = "avatar.jpg";
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private OkHttpClientRequest() {
    }

    /**
     * GET 请求，params 拼接为查询参数（键或值为空的参数被跳过），params 可以为 null。
     */
    public static void requestGet(String url, List<KeyValue> params, Callback callback) {
        // parse has already notified the callback when it returns null, so returning is enough.
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        // Only a non-empty list is passed to attachHttpGetParams; otherwise the URL is left as
        // given.
        if (params != null && !params.isEmpty()) {
            httpUrl = OkHttpUtil.attachHttpGetParams(httpUrl, params);
        }
        // The logged URL includes the query string, parameters and all.
        LogUtils.LOGI("OkHttpClientRequest", "GET " + httpUrl);
        OkHttpUtil.enqueue(new Request.Builder().url(httpUrl).get().build(), callback);
    }

    /**
     * POST 表单请求。
     */
    public static void requestPost(String url, Map<String, String> params, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        LogUtils.LOGI("OkHttpClientRequest", "POST " + httpUrl);
        // The form body is built from params by formBody, so it can be empty when params is null.
        OkHttpUtil.enqueue(new Request.Builder().url(httpUrl).post(formBody(params)).build(), callback);
    }

    /**
     * PUT 表单请求。
     */
    public static void requestPut(String url, Map<String, String> params, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        LogUtils.LOGI("OkHttpClientRequest", "PUT " + httpUrl);
        // PUT uses the same form encoding as POST.
        OkHttpUtil.enqueue(new Request.Builder().url(httpUrl).put(formBody(params)).build(), callback);
    }

    /**
     * 上传头像：multipart 表单，params 为普通字段，图片（JPEG 字节）在 "file" 字段。
     */
    public static void requestAvatarPost(String url, Map<String, String> params, byte[] image, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        // The FORM type sends the body as multipart/form-data.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The part is always named "avatar.jpg" with type image/jpeg, whatever bytes are given. A
        // null image becomes an empty part rather than dropping the field.
        builder.addFormDataPart(AVATAR_FIELD, AVATAR_FILE_NAME,
                RequestBody.create(MEDIA_TYPE_JPEG, image == null ? new byte[0] : image));
        LogUtils.LOGI("OkHttpClientRequest", "POST(avatar) " + httpUrl);
        OkHttpUtil.enqueue(new Request.Builder().url(httpUrl).post(builder.build()).build(), callback);
    }

    /**
     * 表单体；与 OkHttpManager.Param 一样，null 值按空串发送。
     */
    private static RequestBody formBody(Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field rather than being left out.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 地址无法解析时直接以 onFailure 通知调用方。
     */
    private static HttpUrl parse(String url, Callback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            LogUtils.LOGE("OkHttpClientRequest", "invalid url: " + url);
            try {
                // The request argument is null because no request was built. This failure is
                // delivered synchronously on the caller's thread, unlike network failures, which
                // arrive on OkHttp threads.
                callback.onFailure(null, new IOException("invalid url: " + url));
            } catch (RuntimeException e) {
                LogUtils.LOGE("OkHttpClientRequest", "callback failed: " + e);
            }
        }
        return httpUrl;
    }
}
