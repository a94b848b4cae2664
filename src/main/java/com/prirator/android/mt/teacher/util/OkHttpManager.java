/*
 * Sends HTTP requests asynchronously with OkHttp, unwraps the server's JSON reply of the form
 * {"code":…, "value":…}, and hands the outcome to a caller's listener on the Android main thread.
 * Every request method builds a Request, adds a User-Agent header from Device, and enqueues it on
 * one shared client with a callback class chosen by the listener type: RequestCallBack passes
 * value on as a raw string, TRequestCallBack parses it into one object of a given class, and
 * ArrayRequestCallBack parses it into a list. The callbacks send transport failures to onFailure.
 * A non-2xx status, a body that is not JSON, or a missing code goes to httpCodeError; an empty
 * body goes to otherCodeWithValue with -1, and code 0 goes to onSuccessful. A few codes post an
 * EventBus event or call LoginBiz.backLogin instead. GET and DELETE parameters go into the query
 * string through constructUrl, POST and PUT parameters go into a form-encoded body, and tagged
 * GETs can be cancelled through cancelRequest.
 */
package com.prirator.android.mt.teacher.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.LoginBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class OkHttpManager {

    private final String TAG = OkHttpManager.class.getSimpleName();

    /**
     * Connect, write and read timeouts, in seconds, that the constructor applies to the client, so
     * a call that stalls ends in onFailure after about 30 seconds.
     */
    public final int TIMEOUT = 30;
    public final int WRITE_TIMEOUT = 30;
    public final int READ_TIMEOUT = 30;

    /**
     * Handler on the main looper: OkHttp runs callbacks on its own worker threads, so each
     * listener call is posted here to run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private final String USER_AGENT = "User-Agent";
    /**
     * Message passed with code -1 when a 2xx response has an empty body, so callers can tell it
     * apart from real server codes.
     */
    private final String ERROR_EMPTY_RESULT = "result is empty.";

    /**
     * Client created in the constructor and shared by all requests from this manager; its
     * dispatcher is also the one cancelRequest searches by tag.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static OkHttpManager manager;

    /**
     * Listener that receives the envelope's "value" as raw text. For a given response the
     * callbacks below call at most one of its methods, and for codes 60000, 10005 and 10011 they
     * call none.
     */
    public interface IRequestResult {

        /**
         * Called only when the envelope's code is 0; result is the "value" field read with
         * getString, so it can be JSON text of an object or array, or null if the field is absent.
         */
        void onSuccessful(String result);

        /**
         * Receives the HTTP status. It is also used for a 2xx reply whose body is not JSON or has
         * a blank code, so a value of 200 here means the envelope was unusable, not that the
         * status was bad.
         */
        void httpCodeError(int httpCode);

        /**
         * responseCode is -1 with ERROR_EMPTY_RESULT for an empty 2xx body; otherwise it is the
         * envelope's nonzero code, with its "value" text.
         */
        void otherCodeWithValue(int responseCode, String result);

        void onFailure(Request request, IOException e);

    }

    /**
     * Same contract as IRequestResult except that a code-0 value is parsed by fastjson into T. For
     * codes 10005 and 10011 this listener is also told through otherCodeWithValue, after backLogin
     * runs.
     */
    public interface ITRequestResult<T> {

        void onSuccessful(T t);

        void httpCodeError(int httpCode);

        void otherCodeWithValue(int responseCode, String result);

        void onFailure(Request request, IOException e);

    }

    /**
     * Same contract as IRequestResult except that a code-0 value is parsed with parseArray into a
     * List of T, so the "value" must hold a JSON array.
     */
    public interface IArrayRequestResult<T> {

        void onSuccessful(List<T> t);

        void httpCodeError(int httpCode);

        void otherCodeWithValue(int responseCode, String result);

        void onFailure(Request request, IOException e);

    }

    /**
     * One key/value pair, used as a query parameter by constructUrl and as a form field by the
     * POST and PUT methods; the fields are package-private and read directly by the manager.
     */
    public static class Param {
        String key;
        String value;

        /**
         * Leaves key and value null; only the other two constructors guarantee a non-null value.
         */
        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            // A null value becomes "", so Param("name", null) ends up in a query as "name=".
            this.value = value == null ? "" : value;
        }

        public Param(String key, int value) {
            this.key = key;
            // Stores the int as decimal text, e.g. 42 becomes "42" and -5 becomes "-5".
            this.value = "" + value;
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static OkHttpManager getInstance() {
        if (manager == null) {
            synchronized (OkHttpManager.class) {
                if (manager == null) {
                    manager = new OkHttpManager();
                }
            }
        }
        return manager;
    }

    /**
     * Each call to this constructor builds a separate client with its own dispatcher, so
     * cancelRequest on one manager cannot reach calls sent through another.
     */
    public OkHttpManager() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Inner class, so it reads the outer TAG, mHandler and ERROR_EMPTY_RESULT. It runs on an
     * OkHttp thread and turns each response into exactly one decision, following the checks in
     * order: status, empty body, JSON parse, code field, then code value.
     */
    class RequestCallBack implements Callback {
        private IRequestResult mIRequestResult;

        public RequestCallBack(IRequestResult iRequestResult) {
            this.mIRequestResult = iRequestResult;
        }

        @Override
        public void onFailure(final Request request, final IOException e) {
            // Logged on the network thread before the handoff, so the failure is recorded even if
            // the listener throws.
            LogUtils.LOGE(TAG, request.toString(), e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // e and request are final captures so the Runnable can deliver them later on
                    // the main thread.
                    mIRequestResult.onFailure(request, e);
                }
            });
        }

        @Override
        public void onResponse(final Response response) throws IOException {
            // isSuccessful means a status from 200 to 299; anything else skips all body handling
            // and goes to the else branch.
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it; a body can be consumed
                // only once, so the text is kept in result for every later check.
                String result = response.body().string();
                LogUtils.LOGI(TAG, result);
                if (result.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIRequestResult.otherCodeWithValue(-1, ERROR_EMPTY_RESULT);
                        }
                    });
                } else {
                    // A 2xx reply that is not JSON, such as an HTML error page with status 200,
                    // therefore reaches httpCodeError with 200.
                    JSONObject ro = JSONHelper.parseObject(result);
                    if (ro == null) {
                        // 返回数据是不合法的json
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIRequestResult.httpCodeError(response.code());
                            }
                        });
                    } else {
                        // final because the Runnables below capture them. getString also returns a
                        // numeric JSON code as text, so {"code":0} and {"code":"0"} both give "0".
                        final String code = ro.getString("code");
                        final String value = ro.getString("value");
                        if (StringUtils.isEmpty(StringUtils.trim(code))) {
                            // json里没有code这个字段 也一样处理成合法的传参的非法的json 让代码走httpcodeError
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIRequestResult.httpCodeError(response.code());
                                }
                            });
                        } else {
                            // The code text must be a decimal integer; "0" gives 0 and "10005"
                            // gives 10005, while text such as "1.0" makes parseInt throw
                            // NumberFormatException before any listener is called.
                            final int realCode = Integer.parseInt(code);
                            switch (realCode) {
                                case 0:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIRequestResult.onSuccessful(value);
                                        }
                                    });
                                    break;
                                // Only the EventBus event is sent, and it is sent from the OkHttp
                                // thread rather than through mHandler; the listener gets no call.
                                case 60000:
                                    EventBus.getDefault().post(Event.MUST_UPGRADE_TO_USE_THIS);
                                    break;
                                // backLogin is called on the OkHttp thread with the application
                                // context, and this listener gets no call for either code.
                                case 10005:
                                case 10011:
                                    LoginBiz.backLogin(MTApplication.getContext());
                                    break;
                                // Any other code, e.g. {"code":2,"value":"x"}, reaches the
                                // listener as otherCodeWithValue(2, "x").
                                default:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIRequestResult.otherCodeWithValue(realCode, value);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            } else {
                // http code error
                LogUtils.LOGI(TAG, "response.code():" + response.code());
                // Non-2xx status such as 404 or 500; the body is not read.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIRequestResult.httpCodeError(response.code());
                    }
                });
            }
        }
    }

    /**
     * Mirrors RequestCallBack's routing, with two differences: a code-0 value is parsed into
     * clazz, and codes 10005 and 10011 also notify the listener.
     */
    class TRequestCallBack<T> implements Callback {
        private ITRequestResult<T> mITRequestResult;
        /**
         * Generic types are erased at runtime, so fastjson needs this Class object to know what to
         * build from the value text.
         */
        private Class<T> clazz;

        public TRequestCallBack(ITRequestResult<T> mITRequestResult, Class<T> clazz) {
            this.mITRequestResult = mITRequestResult;
            this.clazz = clazz;
        }

        @Override
        public void onFailure(final Request request, final IOException e) {
            LogUtils.LOGE(TAG, request.toString(), e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mITRequestResult.onFailure(request, e);
                }
            });
        }

        @Override
        public void onResponse(final Response response) throws IOException {
            if (response.isSuccessful()) {
                String result = response.body().string();
                LogUtils.LOGI(TAG, result);
                if (result.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mITRequestResult.otherCodeWithValue(-1, ERROR_EMPTY_RESULT);
                        }
                    });
                } else {
                    JSONObject ro = JSONHelper.parseObject(result);
                    if (ro == null) {
                        // 返回数据是不合法的json
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mITRequestResult.httpCodeError(response.code());
                            }
                        });
                    } else {
                        String code = ro.getString("code");
                        final String value = ro.getString("value");
                        if (StringUtils.isEmpty(StringUtils.trim(code))) {
                            // json里没有code这个字段 也一样处理成合法的传参的非法的json 让代码走httpcodeError
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mITRequestResult.httpCodeError(response.code());
                                }
                            });
                        } else {
                            final int realCode = Integer.parseInt(code);
                            switch (realCode) {
                                case 0:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Parsing happens inside the Runnable, so it runs on
                                            // the main thread; a value that does not fit clazz
                                            // fails there and not on the network thread.
                                            mITRequestResult.onSuccessful(JSONObject.parseObject(value, clazz));
                                        }
                                    });
                                    break;

                                case 60000:
                                    EventBus.getDefault().post(Event.MUST_UPGRADE_TO_USE_THIS);
                                    // 不返回value
                                    break;
                                case 10005:
                                case 10011:
                                    // Unlike the other two callbacks, after backLogin this one
                                    // also posts otherCodeWithValue, e.g. (10011, value), so the
                                    // listener can end its own waiting state.
                                    LoginBiz.backLogin(MTApplication.getContext());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mITRequestResult.otherCodeWithValue(realCode, value);
                                        }
                                    });
                                    break;
                                default:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mITRequestResult.otherCodeWithValue(realCode, value);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            } else {
                // http code error
                LogUtils.LOGI(TAG, "response.code():" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mITRequestResult.httpCodeError(response.code());
                    }
                });
            }
        }
    }

    /**
     * Mirrors RequestCallBack's routing, except that a code-0 value is parsed into a List of
     * clazz.
     */
    class ArrayRequestCallBack<T> implements Callback {
        private IArrayRequestResult<T> mIArrayRequestResult;
        private Class<T> clazz;

        public ArrayRequestCallBack(IArrayRequestResult<T> iArrayRequestResult, Class<T> clazz) {
            this.mIArrayRequestResult = iArrayRequestResult;
            this.clazz = clazz;
        }

        @Override
        public void onFailure(final Request request, final IOException e) {
            LogUtils.LOGE(TAG, request.toString(), e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIArrayRequestResult.onFailure(request, e);
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(final Response response) throws IOException {
            if (response.isSuccessful()) {
                String result = response.body().string();
                LogUtils.LOGI(TAG, result);
                if (result.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIArrayRequestResult.otherCodeWithValue(-1, ERROR_EMPTY_RESULT);
                        }
                    });
                } else {
                    JSONObject ro = JSONHelper.parseObject(result);
                    if (ro == null) {
                        // 返回数据是不合法的json
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIArrayRequestResult.httpCodeError(response.code());
                            }
                        });
                    } else {
                        // code and value are taken by parsing result again with fastjson's
                        // JSONObject directly; ro is used here only to decide whether the text
                        // counts as JSON.
                        String code = JSONObject.parseObject(result).getString("code");
                        final String value = JSONObject.parseObject(result).getString("value");
                        if (StringUtils.isEmpty(StringUtils.trim(code))) {
                            // json里没有code这个字段 也一样处理成合法的传参的非法的json 让代码走httpcodeError
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIArrayRequestResult.httpCodeError(response.code());
                                }
                            });
                        } else {
                            final int realCode = Integer.parseInt(code);
                            switch (realCode) {
                                case 0:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // value must be JSON array text; "[{…},{…}]" gives a
                                            // list of two T, parsed on the main thread.
                                            mIArrayRequestResult.onSuccessful(JSONObject.parseArray(value, clazz));
                                        }
                                    });
                                    break;
                                case 60000:
                                    EventBus.getDefault().post(Event.MUST_UPGRADE_TO_USE_THIS);
                                    // 不返回调用code/value
                                    break;
                                // Codes 10005 and 10011 each call backLogin on their own and, as
                                // in RequestCallBack, give the listener no call.
                                case 10005:
                                    LoginBiz.backLogin(MTApplication.getContext());
                                    break;
                                case 10011:
                                    LoginBiz.backLogin(MTApplication.getContext());
                                    break;
                                default:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIArrayRequestResult.otherCodeWithValue(realCode, value);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            } else {
                // http code error
                LogUtils.LOGI(TAG, "response.code():" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIArrayRequestResult.httpCodeError(response.code());
                    }
                });
            }
        }
    }

    /**
     * get请求，不加tag
     * 
     * @param url 请求地址
     * @param iRequestResult 回调接口
     */
    public void requestAsyncGet(String url, IRequestResult iRequestResult) {
        // Logs the full URL, query string included, before sending.
        LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().get().url(url).build();
        // A built Request is immutable, so the header is added by rebuilding a copy and
        // reassigning request; the User-Agent is read from Device on each call.
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        // enqueue returns at once; the outcome arrives later through RequestCallBack on the main
        // thread.
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }

    /**
     * get请求，不加tag，泛型返回单个实体
     *
     * @param url 请求地址
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     */
    public <T> void requestAsyncGet(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz) {
        LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().get().url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        // The listener type alone decides the callback; TRequestCallBack needs clazz to parse the
        // value.
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<T>(iTRequestResult, clazz));
    }

    /**
     * get请求，不加tag，泛型返回List<实体>
     *
     * @param url 请求地址
     * @param iArrayRequestResult 泛型List的回调接口
     * @param clazz 泛型的实体classd
     */
    public <T> void requestAsyncGet(String url, IArrayRequestResult<T> iArrayRequestResult, Class<T> clazz) {
        LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().get().url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        // Same as the other untagged GETs, but with ArrayRequestCallBack so that a code-0 value
        // becomes a List.
        mOkHttpClient.newCall(request).enqueue(new ArrayRequestCallBack<T>(iArrayRequestResult, clazz));
    }

    /**
     * get请求，加tag，泛型返回单个实体
     * 
     * @param url 请求地址
     * @param timeTag 请求的唯一tag
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     */
    public <T> void requestAsyncGet(String url, long timeTag, ITRequestResult<T> iTRequestResult, Class<T> clazz) {
        LogUtils.LOGI(TAG, url);
        // The long is boxed as the request's tag so that a later cancelRequest with the same value
        // can stop this call.
        Request request = new Request.Builder().get().url(url).tag(timeTag).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<T>(iTRequestResult, clazz));
    }

    /**
     * get请求，加tag
     * 
     * @param url 请求地址
     * @param timeTag 请求的唯一tag
     * @param iRequestResult 回调接口
     */
    public void requestAsyncGet(String url, long timeTag, IRequestResult iRequestResult) {
        LogUtils.LOGI(TAG, url);
        // Calling url() before get() gives the same request as the other order.
        Request request = new Request.Builder().url(url).get().tag(timeTag).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }

    /**
     * get请求，不加tag，可拼接参数
     * 
     * @param url 请求地址
     * @param iRequestResult 回调接口
     * @param params 请求参数
     */
    public void requestAsyncGet(String url, IRequestResult iRequestResult, Param... params) {
        // constructUrl always adds "?" when params are given, so the base url here is expected to
        // carry no query string of its own.
        url = constructUrl(url, params);
        requestAsyncGet(url, iRequestResult);
    }

    /**
     * get请求，不加tag，泛型返回单个实体，可拼接参数
     *
     * @param url 请求地址
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncGet(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) {
        // Encodes params into the URL first, then delegates to the untagged single-object GET.
        url = constructUrl(url, params);
        requestAsyncGet(url, iTRequestResult, clazz);
    }

    /**
     * get请求，不加tag，泛型返回List<实体>，可拼接参数
     * 
     * @param url 请求地址
     * @param iTRequestResult 泛型List的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncGet(String url, IArrayRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) {
        // Encodes params into the URL first, then delegates to the untagged list GET.
        url = constructUrl(url, params);
        requestAsyncGet(url, iTRequestResult, clazz);
    }

    /**
     * get请求，加tag，可拼接参数
     * 
     * @param url 请求地址
     * @param timeTag 请求的唯一tag
     * @param iRequestResult 回调接口
     * @param params 请求参数
     */
    public void requestAsyncGet(String url, long timeTag, IRequestResult iRequestResult, Param... params) {
        // Encodes params into the URL first, then delegates to the tagged GET, so the call stays
        // cancellable by timeTag.
        url = constructUrl(url, params);
        requestAsyncGet(url, timeTag, iRequestResult);
    }

    /**
     * get请求，加tag，泛型返回单个实体，可拼接参数
     * 
     * @param url 请求地址
     * @param timeTag 请求的唯一tag
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncGet(String url, long timeTag, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) {
        // Encodes params into the URL first, then delegates to the tagged single-object GET.
        url = constructUrl(url, params);
        requestAsyncGet(url, timeTag, iTRequestResult, clazz);
    }

    /**
     * post请求 ，无返回值
     * 
     * @param url 请求地址
     * @param iRequestResult 回调接口
     * @param params 请求参数
     */
    public void requestAsyncPost(String url, IRequestResult iRequestResult, Param... params) { // post请求
        // Params become form fields in the order given; a repeated key is sent twice, and no
        // params still sends a POST with an empty form body.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        // Logs the params as a query string for readability only; the request itself carries them
        // in the body, not in the URL.
        LogUtils.LOGI(TAG, constructUrl(url, params));
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }

    /**
     * post请求 ，泛型返回单个数据
     * 
     * @param url 请求地址
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncPost(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) { // post请求
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        // Logs only the bare URL, since the params travel in the form body.
        LogUtils.LOGI(TAG, request.urlString());
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<T>(iTRequestResult, clazz));
    }

    /**
     * put请求，无返回值
     * 
     * @param url 请求地址
     * @param iRequestResult 回调接口
     * @param params 请求参数
     */
    public void requestAsyncPut(String url, IRequestResult iRequestResult, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody body = builder.build();
        // Same form-encoded body as the POST, sent with the PUT method.
        Request request = new Request.Builder().put(body).url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        LogUtils.LOGI(TAG, request.urlString());
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }

    /**
     * put请求，泛型返回单个数据
     * 
     * @param url 请求地址
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncPut(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().put(body).url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        LogUtils.LOGI(TAG, request.urlString());
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<T>(iTRequestResult, clazz));
    }

    /**
     * delete请求，无返回值
     * 
     * @param url 请求地址
     * @param iRequestResult 回调接口
     * @param params 请求参数
     */
    public void requestAsyncDelete(String url, IRequestResult iRequestResult, Param... params) {
        // DELETE sends no body, so params go into the query string.
        url = constructUrl(url, params);
        LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().delete().url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }

    /**
     * delete请求，泛型返回单个数据
     * 
     * @param url 请求地址
     * @param iTRequestResult 泛型的回调接口
     * @param clazz 泛型的实体classd
     * @param params 请求参数
     */
    public <T> void requestAsyncDelete(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params) {
        // Params go into the query string as in the plain DELETE; a code-0 value is parsed into
        // clazz.
        url = constructUrl(url, params);
        LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().delete().url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<T>(iTRequestResult, clazz));
    }

    /**
     * 根据tag取消请求
     * 
     * @param timeTag 请求的唯一tag
     */
    public void cancelRequest(final long timeTag) {
        // Matches only calls that were given this tag on this manager's client; untagged calls are
        // never matched. Any exception is printed and swallowed, so the caller never sees one.
        try {
            mOkHttpClient.getDispatcher().cancel(timeTag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 拼装url路径
     * 
     * @param url 请求地址
     * @param params 参数
     */
    private String constructUrl(String url, Param... params) {
        // Uri.encode percent-encodes each key and value, e.g. a space becomes "%20" and "&"
        // becomes "%26", so a value cannot split into extra pairs.
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (params.length != 0) {
            sb.append("?");
            for (Param param : params) {
                sb.append(Uri.encode(param.key) + "=" + Uri.encode(param.value) + "&");
            }

            // Drops the trailing "&" left by the loop, so a=1 and b=2 give "url?a=1&b=2". Keys and
            // values are percent-encoded before they are appended.
            return sb.toString().substring(0, sb.length() - 1);
        } else {
            // With no params the url is returned unchanged, with no "?" added.
            return sb.toString();
        }
    }

}
