/*
 * Fetches a homework's details and its finish rate over HTTP and reports the outcome to a callback
 * through a Handler. Each network callback stores the response body in a field and sends an empty
 * message whose what is a string resource id or the delete code. handleMessage hides the progress
 * indicator and dispatches to the matching callback method. The listener must be set before a
 * response arrives, because handleMessage calls it directly.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignmentInfoBiz {

    interface AssignmentInfoBizCallBack {

        public void onRequestAssignmentInfoSuccess(String value);

        public void onRequestAssignmentInfoFailed();

        public void onAssignmentInfoDelete();

        public void onRequestReadPercentSuccess(String value);
    }

    private AssignmentInfoBizCallBack callBack;

    private Activity attachActivity;

    // 当作业公告被删除之后返回的错误码
    private static final int ASSIGNMENT_INFO_DELETE = 10004;

    private final String url;

    private Logger logger;

    public AssignmentInfoBiz(Activity activity) {
        super();
        this.attachActivity = activity;
        url = APPConfiguration.getAssignmentInfoUrl();
        logger = LoggerFactory.getLogger(AssignmentInfoBiz.class);
    }

    public void setAssignmentInfoBizCallBackListener(AssignmentInfoBizCallBack callBack) {
        this.callBack = callBack;
    }

    private String rateValue;

    private String infoValue;

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs this object, and
     * callbacks run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is hidden for every message, success or failure.
            TurnMessageUtil.hideTurnMessage();
            switch (msg.what) {
                case R.string.assignment_info_request_success:
                    callBack.onRequestAssignmentInfoSuccess(infoValue);
                    break;
                case ASSIGNMENT_INFO_DELETE:
                    callBack.onAssignmentInfoDelete();
                    break;
                case R.string.assignment_info_rate_of_finish_request_success:
                    callBack.onRequestReadPercentSuccess(rateValue);
                    break;
                case R.string.request_errorToken:
                    LoginBiz.backLogin(attachActivity);
                    break;
                // Any other what, including common_net_error and common_server_disconnection, ends
                // in onRequestAssignmentInfoFailed, even when it comes from a finish-rate request.
                default:
                    callBack.onRequestAssignmentInfoFailed();
                    break;
            }
        }
    };

    public void requestAssignmentInfo(final String homeWorkId) {
        String token = MTApplication.getModel().getEduToken();
        // A missing or empty token is reported as a network error and no request is sent.
        if (token == null || token.length() <= 0) {
            handler.sendEmptyMessage(R.string.common_net_error);
            return;
        }
        OkHttpManager.getInstance().requestAsyncGet(url + "/" + homeWorkId,
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        // A null body sends no message, so no callback fires and the indicator is
                        // not hidden.
                        if (null != value) {
                            // The field is written before the message is sent, so handleMessage
                            // reads the new value.
                            infoValue = value;
                            handler.sendEmptyMessage(R.string.assignment_info_request_success);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        logger.info("requestAssignmentInfo onFailure = ");
                        handler.sendEmptyMessage(R.string.common_net_error);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        handler.sendEmptyMessage(R.string.common_net_error);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // 10004 means the homework was deleted; 10005 and 10011 lead back to login;
                        // every other code is reported as a plain failure.
                        if (code == ASSIGNMENT_INFO_DELETE) {
                            handler.sendEmptyMessage(ASSIGNMENT_INFO_DELETE);
                        } else if ((code == 10005) || code == 10011) {
                            handler.sendEmptyMessage(R.string.request_errorToken);
                        } else {
                            handler.sendEmptyMessage(R.string.common_net_error);
                        }
                    }
                }, new OkHttpManager.Param("token", token));
    }

    public void requestReadPercent(final String homeworkId) {
        String token = MTApplication.getModel().getEduToken();
        // Unlike requestAssignmentInfo, the token is not checked before the request is sent.
        String urlRate = APPConfiguration.getHomeworkFinishRate() + "/" + homeworkId;
        OkHttpManager.getInstance().requestAsyncGet(urlRate, new OkHttpManager.IRequestResult() {

            @Override
            public void onSuccessful(String value) {
                // Stored even when null and delivered as is to onRequestReadPercentSuccess.
                rateValue = value;
                handler.sendEmptyMessage(R.string.assignment_info_rate_of_finish_request_success);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure here is reported as a network error.
                logger.info("requestReadPercent onFailure = ");
                handler.sendEmptyMessage(R.string.common_net_error);
            }

            @Override
            public void httpCodeError(int code) {
                // HTTP error codes become server disconnection, which handleMessage routes to the
                // failure callback.
                handler.sendEmptyMessage(R.string.common_server_disconnection);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                if (code == ASSIGNMENT_INFO_DELETE) {
                    handler.sendEmptyMessage(ASSIGNMENT_INFO_DELETE);
                } else if ((code == 10005) || code == 10011) {
                    // Here 10005 and 10011 become server disconnection instead of a return to
                    // login, and any other code sends no message at all.
                    handler.sendEmptyMessage(R.string.common_server_disconnection);
                }
            }
        }, new OkHttpManager.Param("token", token), new OkHttpManager.Param("homeworkId", homeworkId));
    }
}
