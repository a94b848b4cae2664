/*
 * Turns this WebView into the native end of a JSON message bridge. When a load finishes, the
 * bridge script is injected, and until then outgoing messages wait in startupMessages. doSend
 * stores a reply callback under a generated id when one is given. Page messages reach the main
 * thread through JsInterface. There, a responseId resolves a stored callback; any other message
 * goes to a named or default handler, paired with a reply function bound to the page's callbackId.
 * The two package-private load methods must run start-then-finish for queueing to work.
 */
package com.prirator.android.mt.teacher.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebView with a two-way message bridge to the page's JavaScript.
 * <p>
 * Protocol: when a page has loaded, the script {@link #BRIDGE_JS} is run in it. It defines
 * <code>window.WebViewJavascriptBridge</code> with <code>registerHandler(name, fn(data,
 * responseCallback))</code>, <code>callHandler(name, data, fn(responseData))</code>,
 * <code>send(data, fn(responseData))</code> and <code>init(defaultHandler)</code>, and fires the
 * document event <code>WebViewJavascriptBridgeReady</code>. Messages are JSON objects:
 * a call <code>{handlerName, data, callbackId}</code> or a reply <code>{responseId,
 * responseData}</code>. The page posts them to the Java object
 * <code>window.{@value #JS_INTERFACE_NAME}.send(json)</code>; the app delivers them to
 * <code>WebViewJavascriptBridge._handleMessageFromNative(message)</code>. Messages the app sends
 * before the bridge script is in the page are kept and sent once it is. Handlers registered here
 * run on the main thread.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private final Logger logger = LoggerFactory.getLogger(BridgeWebView.class);

    /** 页面中调用的Java对象名 */
    public static final String JS_INTERFACE_NAME = "AndroidJsBridge";

    /**
     * Java-side ids carry this prefix, and the page script's ids start with cb_, so ids from the
     * two sides never share a form.
     */
    private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";

    /**
     * Returns early if the bridge object already exists, so a second injection into the same page
     * keeps its registered handlers. Page-side callbacks are deleted after their single reply.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var messageHandlers={};var responseCallbacks={};var uniqueId=1;var defaultHandler=null;"
            + "function _doSend(message,responseCallback){"
            + "if(responseCallback){var callbackId='cb_'+(uniqueId++)+'_'+new Date().getTime();"
            + "responseCallbacks[callbackId]=responseCallback;message.callbackId=callbackId;}"
            + "window." + JS_INTERFACE_NAME + ".send(JSON.stringify(message));}"
            + "function _handleMessageFromNative(message){"
            + "if(message.responseId){var cb=responseCallbacks[message.responseId];"
            + "if(cb){cb(message.responseData);delete responseCallbacks[message.responseId];}return;}"
            + "var responseCallback;"
            + "if(message.callbackId){var callbackResponseId=message.callbackId;"
            + "responseCallback=function(responseData){_doSend({responseId:callbackResponseId,responseData:responseData});};}"
            + "var handler=message.handlerName?messageHandlers[message.handlerName]:defaultHandler;"
            + "if(handler){handler(message.data,responseCallback);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(handler){defaultHandler=handler;},"
            + "registerHandler:function(name,handler){messageHandlers[name]=handler;},"
            + "callHandler:function(name,data,responseCallback){_doSend({handlerName:name,data:data},responseCallback);},"
            + "send:function(data,responseCallback){_doSend({data:data},responseCallback);},"
            + "_handleMessageFromNative:_handleMessageFromNative};"
            + "var readyEvent=document.createEvent('Events');readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(readyEvent);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();

    /**
     * An entry is removed only when its reply arrives; a call the page never answers keeps its
     * entry.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();

    /**
     * Receives page messages that carry no handlerName, and can be replaced through
     * setDefaultHandler.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();

    /** 桥接脚本注入前待发送的消息；注入后为null */
    private List<JSONObject> startupMessages = new ArrayList<JSONObject>();

    /**
     * Incremented for each message that wants a reply; the third such call, for instance, produces
     * JAVA_CB_3_ followed by the current millisecond time.
     */
    private long uniqueId = 0;

    private BridgeWebViewClient mClient;

    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * JavaScript must be enabled for the injected script to run. The interface object is what the
     * script reaches as window.AndroidJsBridge. The client goes through the overridden
     * setWebViewClient, which records it in mClient.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // A client of another type is still installed, but mClient keeps the last bridge client,
        // which then still receives setJsPageLoadListener calls.
        if (client instanceof BridgeWebViewClient) {
            mClient = (BridgeWebViewClient) client;
        }
    }

    /**
     * 页面加载状态监听
     */
    public void setJsPageLoadListener(JsPageLoadListener listener) {
        // Depends on mClient having been set during init.
        mClient.setmListener(listener);
    }

    /**
     * 处理页面中没有指定handlerName的消息
     */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * 注册供页面调用的方法
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored and leaves any existing registration for that name in place.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面中注册的方法
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        // Without a callback no callbackId is sent, so the page handler's responseCallback is
        // undefined and it cannot reply.
        if (responseCallback != null) {
            String callbackId = String.format(CALLBACK_ID_FORMAT,
                    ++uniqueId + "_" + System.currentTimeMillis());
            responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        // data is stored as a JSON string, so the page handler receives that exact string rather
        // than a parsed object.
        message.put("data", data);
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // A non-null queue means the bridge script is not yet in the current page, so the message
        // waits; once it is null, messages go out at once.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // JSON is a JavaScript literal except for the two line separators, which end a JS string.
        String json = message.toJSONString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + json + ");";
        // evaluateJavascript and loadUrl must be called on the UI thread, while doSend may be
        // called from any thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                runScript(script);
            }
        });
    }

    private void runScript(String script) {
        // evaluateJavascript exists from KitKat (API 19); older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * 新页面开始加载：桥接脚本需重新注入，其间的消息先保存
     */
    void onPageLoadStarted() {
        // An existing queue is kept, so messages still waiting from an interrupted load are not
        // dropped.
        if (startupMessages == null) {
            startupMessages = new ArrayList<JSONObject>();
        }
    }

    /**
     * 页面加载完成：注入桥接脚本并发送保存的消息
     */
    void onPageLoadFinished() {
        // The script is injected before the queue is sent, so the queued calls find
        // _handleMessageFromNative defined. Setting the queue to null before dispatching sends
        // later messages directly.
        runScript(BRIDGE_JS);
        List<JSONObject> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (JSONObject message : pending) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * 处理页面发来的消息（主线程）
     */
    private void handleMessageFromJs(String json) {
        JSONObject message;
        try {
            message = JSONObject.parseObject(json);
        } catch (Exception e) {
            logger.warn("bridge message is not json: " + json);
            return;
        }
        if (message == null) {
            return;
        }
        String responseId = message.getString("responseId");
        // The match is removed as it is read, so a second reply with the same id finds nothing and
        // is dropped.
        if (responseId != null && !responseId.isEmpty()) {
            CallBackFunction function = responseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(message.getString("responseData"));
            }
            return;
        }

        final String callbackId = message.getString("callbackId");
        // The reply goes through queueMessage, so an answer given while a new page loads waits for
        // the next injection. When the page sent no callbackId, the reply does nothing.
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId != null && !callbackId.isEmpty()) {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    queueMessage(response);
                }
            }
        };

        String handlerName = message.getString("handlerName");
        BridgeHandler handler;
        // A missing or empty handlerName selects the default handler, the same rule the page
        // script uses.
        if (handlerName != null && !handlerName.isEmpty()) {
            handler = messageHandlers.get(handlerName);
        } else {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(message.getString("data"), responseFunction);
        } else {
            logger.info("no bridge handler named " + handlerName);
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs immediately, in order with the caller; from other
        // threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 页面调用的Java对象（在WebView的JS线程上被调用）
     */
    private class JsInterface {

        /**
         * The annotation makes the method callable from the page on API 17 and later. Calls arrive
         * off the main thread, so each message is posted there before it is handled.
         */
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(json);
                }
            });
        }
    }
}
