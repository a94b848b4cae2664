/*
 * Fetches one page of notices or homework with a GET request and hands the parsed list to an
 * IndexCallback. The element class picks the URL, the log tag and the JSON key through three
 * lookups that accept only TeacherNotice and TeacherHomework. Any other class therefore throws
 * IllegalArgumentException before a request is sent. The response is checked in stages: transport
 * failure, HTTP status, empty body, JSON parse, then the server's code field. Each failing stage
 * reports to the callback with a message and a code, and every callback call is skipped when the
 * callback is null.
 */
package com.prirator.android.mt.teacher.index;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.LoginBiz;
import com.prirator.android.mt.teacher.biz.NewAssignmentBiz;
import com.prirator.android.mt.teacher.biz.NewNoticeBiz;
import com.prirator.android.mt.teacher.biz.interfaces.IndexCallback;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Index网络请求
 *
 */
public class IndexHttpClient<T> {

    /**
     * The token comes from the application model, and fromId, toId and row go out as query
     * parameters. fromId and toId may be null, and row is sent as its decimal string, so 20
     * becomes "20".
     */
    public void requestGet(@Nullable String fromId, @Nullable String toId, int row,
                           @Nullable final IndexCallback<T> callback, final Class<T> clazz) {
        String token = MTApplication.getModel().getEduToken();
        String url = matchUrl(clazz);
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("token", token));
        params.add(new KeyValue("fromId", fromId));
        params.add(new KeyValue("toId", toId));
        params.add(new KeyValue("row", String.valueOf(row)));

        final String TAG = getTAG(clazz);

        OkHttpClientRequest.requestGet(url, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Here there was no HTTP response at all, so the failure carries code -1 rather
                // than a status.
                if (callback != null)
                    callback.onFailed("common no response:wifi/GPRS closed or server closed", -1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read into a string once here, and all parsing below works on
                    // this string.
                    String result = response.body().string();

                    LogUtils.LOGI(TAG, "\n" + clazz.getSimpleName()+ " result = " + result);

                    if (result.isEmpty()) {
                        if (callback != null)
                            callback.onFailed("network problem:response.body().string() is empty.", -1);

                    } else {
                        // A null result from JSONHelper means the body is not a JSON object, and
                        // this is reported with the HTTP status code.
                        JSONObject object = JSONHelper.parseObject(result);
                        if (object == null) {
                            if (callback != null)
                                callback.onFailed("network problem:http code error", response.code());

                        } else {
                            JSONObject obj = JSONObject.parseObject(result);
                            if (obj != null) {
                                int code = obj.getIntValue("code");
                                // The value field holds the payload as a nested JSON string, which
                                // is parsed again below.
                                String value = JSONObject.parseObject(result).getString("value");
                                // Code 0 is success, and 10005 and 10011 send the user back to
                                // login. Any other code is reported as a server error carrying
                                // that code.
                                switch (code) {
                                    case 0:
                                        try {
                                            // This is the declared body size, which OkHttp gives
                                            // as -1 when unknown. It is passed to the callback as
                                            // is.
                                            long length = response.body().contentLength();
                                            JSONObject valueObj = JSONObject.parseObject(value);
                                            // The list sits inside value under the key for the
                                            // type. For example, value
                                            // {"noticeList":[...],"existMore":true} with
                                            // TeacherNotice yields those notices, and noMore is
                                            // false.
                                            List<T> list = JSONObject.parseArray(valueObj.getString(matchKey(clazz)), clazz);
                                            boolean noMore = !valueObj.getBoolean("existMore");

                                            if (callback != null)
                                                callback.onSuccessful(list, length, noMore);

                                        } catch (Exception e) {
                                            // Any exception while mapping value is reported with
                                            // code 0, which tells it apart from transport failures
                                            // (-1).
                                            if (callback != null)
                                                callback.onFailed("JSON parse error->" + clazz.getSimpleName(), 0);
                                        }

                                        break;

                                    // No break follows the login redirect, so these codes also run
                                    // the default branch, and the callback receives onFailed with
                                    // 10005 or 10011.
                                    case 10005:
                                    case 10011:
                                        /* 帐号被踢 */
                                        LoginBiz.backLogin(MTApplication.getContext());

                                    default:/* 未列出的code码 */
                                        if (callback != null)
                                            callback.onFailed("server error:", code);
                                }
                            }
                        }
                    }

                } else {
                    // A non-2xx status is reported with that status code.
                    if (callback != null)
                        callback.onFailed("network problem:http code error", response.code());
                }
            }
        });
    }

    /**
     * The tag is named after the biz class that handles the type, so TeacherNotice logs under
     * NewNoticeBiz.
     */
    private String getTAG(Class<T> clazz) {
        String tag;
        if (clazz == TeacherNotice.class) {
            tag = NewNoticeBiz.class.getSimpleName();

        } else if (clazz == TeacherHomework.class) {
            tag = NewAssignmentBiz.class.getSimpleName();
        } else {
            throw new IllegalArgumentException("unknown clazz, please register here.");
        }

        return tag;
    }

    /**
     * This names the array field inside value: noticeList for notices and lists for homework. A
     * new element type has to be added here, in matchUrl and in getTAG together.
     */
    private static String matchKey(Class clazz) {
        String key;
        if (clazz == TeacherNotice.class) {
            key = "noticeList";

        } else if (clazz == TeacherHomework.class) {
            key = "lists";
        } else {
            throw new IllegalArgumentException("unknown class, please register here.");
        }

        return key;
    }

    /**
     * Each element type has its own endpoint, taken from APPConfiguration.
     */
    private static String matchUrl(Class clazz) {
        String url;
        if (clazz == TeacherNotice.class) {
            url = APPConfiguration.getNoticeIndexNewUrl();

        } else if (clazz == TeacherHomework.class) {
            url = APPConfiguration.getAssignmentListNewUrl();
        } else {
            throw new IllegalArgumentException("unknown class, please register here.");
        }

        return url;
    }
}
