package com.prirator.android.mt.teacher.view.htmlApp;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.jsbridge.BridgeHandler;
import com.prirator.android.mt.teacher.jsbridge.BridgeWebView;
import com.prirator.android.mt.teacher.jsbridge.CallBackFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台H5应用的WebView：在JS桥上注册H5页面可调用的原生方法，转交给宿主页面（HtmlAppFunction）。
 * 各方法的参数为JSON字符串：
 * <ul>
 * <li>updateIconNo {"classId": "...", "size": 1} 未读数减少</li>
 * <li>openPage {"supplementaryType": "...", "url": "..."} 新开一个H5页面</li>
 * <li>closePage {"onePage": true} 关闭当前页（false时关闭全部H5页面）</li>
 * <li>setPageTitle {"title": "..."}</li>
 * <li>showToast {"content": "..."}</li>
 * <li>openPhoto {"firstId": "...", "ids": ["...", ...]} 查看图片</li>
 * </ul>
 * 处理完回复{"result": true}，参数无法解析时回复{"result": false}。
 */
public class HtmlAppWebView extends BridgeWebView {

    private static final Logger logger = LoggerFactory.getLogger(HtmlAppWebView.class);

    private HtmlAppFunction mFunction;

    public HtmlAppWebView(Context context) {
        super(context);
        registerHandlers();
    }

    public HtmlAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerHandlers();
    }

    /**
     * 设置JS调用原生方法时的接收者（宿主页面）
     */
    public void setJsCallNativeMethod(HtmlAppFunction function) {
        mFunction = function;
    }

    /**
     * Called by both constructors. The handlers read mFunction when JS calls, so the host may be
     * set after construction.
     */
    private void registerHandlers() {
        registerHandler("updateIconNo", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                // A missing size becomes 0, and a missing classId becomes null.
                mFunction.updateIconNo(data.getString("classId"), data.getIntValue("size"));
            }
        });
        registerHandler("openPage", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                mFunction.openPage(data.getString("supplementaryType"), data.getString("url"));
            }
        });
        registerHandler("closePage", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                // A missing onePage means true, so only the current page closes. Only an explicit
                // false closes all H5 pages.
                mFunction.closePage(!data.containsKey("onePage") || data.getBooleanValue("onePage"));
            }
        });
        registerHandler("setPageTitle", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                mFunction.setPageTitle(data.getString("title"));
            }
        });
        registerHandler("showToast", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                mFunction.showToast(data.getString("content"));
            }
        });
        registerHandler("openPhoto", new JsonHandler() {
            @Override
            void handle(JSONObject data) {
                List<String> ids = new ArrayList<>();
                // A missing ids array gives an empty list. Ids keep the order sent by JS.
                JSONArray array = data.getJSONArray("ids");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        ids.add(array.getString(i));
                    }
                }
                mFunction.openPhoto(data.getString("firstId"), ids);
            }
        });
    }

    /**
     * 把JS传来的JSON参数解析后交给handle；宿主未设置或解析失败时回复失败
     */
    private abstract class JsonHandler implements BridgeHandler {

        abstract void handle(JSONObject data);

        @Override
        public void handler(String data, CallBackFunction function) {
            // The reply is false whenever no host is set, even if the data is valid.
            boolean ok = false;
            if (mFunction != null) {
                try {
                    // Null, empty or JSON null data becomes an empty object, so handlers see
                    // missing keys rather than a null object.
                    JSONObject json = data == null || data.isEmpty() ? new JSONObject() : JSON.parseObject(data);
                    handle(json == null ? new JSONObject() : json);
                    ok = true;
                } catch (Exception e) {
                    logger.warn("bad js data: " + data, e);
                }
            }
            if (function != null) {
                // The reply is built by string concatenation, so ok is written as a bare JSON
                // boolean.
                function.onCallBack("{\"result\":" + ok + "}");
            }
        }
    }

    /**
     * H5页面可调用的原生功能，由宿主页面实现
     */
    public interface HtmlAppFunction {
        void updateIconNo(String classId, int size);

        void openPage(String supplementaryType, String url);

        void closePage(boolean onePage);

        void setPageTitle(String title);

        void showToast(String content);

        void openPhoto(String firstId, List<String> ids);
    }
}
