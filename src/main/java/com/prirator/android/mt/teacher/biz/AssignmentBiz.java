/*
 * Requests the teacher's assignment list over HTTP and turns every outcome into a message on an
 * Android Handler, which then calls the attached RequestCallBack. attachInterface must be called
 * first; firstRequestAssignmentsLatest throws through checkInterface otherwise. Both request
 * methods send the edu token, report a missing token without making a request, and post
 * Event.HTTP_OK on EventBus after a successful response. Each result carries the caller's tag
 * string back to the callback. requestAssignmentsNetworkData adds fromId and toId to the same URL
 * that firstRequestAssignmentsLatest uses.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignmentBiz {

    private Logger logger = LoggerFactory.getLogger(AssignmentBiz.class);

    private final static int REQUEST_SUCCESS = 0;
    private final static int FIRST_REQUEST_SUCCESS = 1;
    /**
     * These what codes are compared only with each other in handleMessage; resource ids passed to
     * send end up in the default branch.
     */
    private final static int FIRST_REQUEST_NO_NETWORK = 769;
    private final static int FIRST_REQUEST_NO_EDU_TOKEN = 404;
    private final static int FIRST_REQUEST_ERROR_TOKEN = 401;
    /**
     * Reported for token codes on the incremental request; handleMessage routes it to
     * onRequestNoNetwork, the same callback as a plain network error.
     */
    private final static int REQUEST_ERROR_TOKEN = 402;

    /**
     * Static, so it is read from APPConfiguration once when the class is initialised and shared by
     * all instances.
     */
    private static final String url = APPConfiguration
            .getAssignmentListUrl();

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs AssignmentBiz. Every callback runs on that thread, whichever thread delivers the
     * HTTP result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is hidden before any outcome is dispatched, success or failure
            // alike.
            TurnMessageUtil.hideTurnMessage();
            // Each message holds the two-element array built by send: the response body, which is
            // null on every failure path, and the caller's tag.
            String[] data = (String[]) msg.obj;
            String msgValue = data[0];
            String requestTag = data[1];
            switch (msg.what) {
            case REQUEST_SUCCESS:
                callBack.onRequestSuccess(msgValue, requestTag);    
                break;
                
            case FIRST_REQUEST_SUCCESS:
                callBack.onFirstRequestSuccess(msgValue, requestTag);
                break;
                
            case FIRST_REQUEST_NO_EDU_TOKEN:
                callBack.onFirstRequestEduTokenException();
                break;
                
            case FIRST_REQUEST_NO_NETWORK:
                callBack.onFirstRequestNoNetwork(requestTag);
                break;

            case REQUEST_ERROR_TOKEN:
                callBack.onRequestNoNetwork(requestTag);
                break;
                
            // A rejected token on the first request reaches the same callback as a network failure
            // on that request.
            case FIRST_REQUEST_ERROR_TOKEN:
                callBack.onFirstRequestNoNetwork(requestTag);
                break;

            default:
                callBack.onRequestNoNetwork(requestTag);
                break;
            }

        };
    };

    private void send(int what, String value, String tag) {
        // The callback never runs synchronously inside send; it is queued and runs when the
        // handler's Looper processes the message.
        handler.obtainMessage(what, new String[] {value, tag}).sendToTarget();
    }

    private Activity attachActvity;

    public AssignmentBiz(Activity activity) {
        this.attachActvity = activity;
    };

    public Activity getActivity() {
        return attachActvity;
    };


    interface RequestCallBack {
        void onRequestSuccess(String msgValue, String reqeustTag);

        void onFirstRequestSuccess(String msgValue, String reqeustTag);

        void onFirstRequestEduTokenException();

        void onFirstRequestNoNetwork(String requestTag);

        void onRequestNoNetwork(String requestTag);

    }

    /**
     * Must be set through attachInterface before any response is handled, since handleMessage
     * calls it without a null check.
     */
    private RequestCallBack callBack;

    // attach interface;
    public void attachInterface(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Only firstRequestAssignmentsLatest calls this; requestAssignmentsNetworkData does not.
     */
    private void checkInterface() {
        if (callBack == null) {
            throw new RuntimeException(
                    "call attachInterface to make sure that RequestCallBack has a instance");
        }
    }

    /**
     * 首次请求最新数据
     * 
     */
    public void firstRequestAssignmentsLatest(String lastStatus) {
        checkInterface();
        final String token = MTApplication.getModel().getEduToken();
        // A null or empty token is reported through the no-network path without any request, and
        // still arrives later through the handler.
        if (token == null || token.length() <= 0) {
            Log.d("token", "firstRequestAssignmentsLatest token =" + token);
            send(FIRST_REQUEST_NO_NETWORK, null, lastStatus);
            return;
        }
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IRequestResult() {

            @Override
            public void onSuccessful(String value) {
                logger.info("firstRequestLatest onResponse value = " + value);
                send(FIRST_REQUEST_SUCCESS, value, lastStatus);
                EventBus.getDefault().post(Event.HTTP_OK);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                send(FIRST_REQUEST_NO_NETWORK, null, lastStatus);
            }

            @Override
            public void httpCodeError(int code) {
                send(FIRST_REQUEST_NO_NETWORK, null, lastStatus);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                // Codes 10005 and 10011 are reported as an invalid token; any other code is
                // reported as no network.
                if (code == 10005
                        || code == 10011) {
                    send(FIRST_REQUEST_ERROR_TOKEN, null, lastStatus);
                } else {
                    send(FIRST_REQUEST_NO_NETWORK, null, lastStatus);
                }
            }
        }, new OkHttpManager.Param("token", token));
    }   
    
    
    /**
     * 拉取增量数据
     * 
     * @param fromId
     * @param toId
     */
    public void requestAssignmentsNetworkData(String fromId, String toId, String followFlag) {
        final String token = MTApplication.getModel().getEduToken();
        if (token == null || token.length() <= 0) {
            // A missing token is reported as a network error carrying followFlag, without any
            // request being made.
            send(R.string.common_net_error, null, followFlag);
            return;
        }
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IRequestResult() {

            @Override
            public void onSuccessful(String value) {
                send(REQUEST_SUCCESS, value, followFlag);
                EventBus.getDefault().post(Event.HTTP_OK);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                send(R.string.common_net_error, null, followFlag);
            }

            @Override
            public void httpCodeError(int code) {
                send(R.string.common_net_error, null, followFlag);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                // Uses the same token-error codes as the first request, mapped to
                // REQUEST_ERROR_TOKEN; any other code is treated as a network error.
                if (code == 10005
                        || code == 10011) {
                    send(REQUEST_ERROR_TOKEN, null, followFlag);
                } else {
                    send(R.string.common_net_error, null, followFlag);
                }
            }
        }, new OkHttpManager.Param("token", token), new OkHttpManager.Param("fromId", fromId), new OkHttpManager.Param(
                "toId", toId));
    }
}
