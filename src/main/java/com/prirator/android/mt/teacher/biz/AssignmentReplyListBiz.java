/*
 * Loads the list of student replies for one homework and toggles the excellent flag on one reply,
 * reporting results to a RequestCallback supplied by the screen. Both requests go through the
 * OkHttpManager instance with the user's edu token. Each response handler checks that the callback
 * is not null, so detachCallBack stops late results from reaching a closed screen. isLoading keeps
 * only one reply-list request in flight; the excellent toggle has no such guard.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.WorkReplyInfo;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Description : 作业列表逻辑处理
 */
public class AssignmentReplyListBiz {
    /**
     * Holds the last list fetched successfully; each success replaces it rather than merging.
     */
    private List<WorkReplyInfo> workReplyInfos = new ArrayList<>();
    /**
     * Set in the constructor and null after detachCallBack; the response handlers check for null
     * before using it.
     */
    private RequestCallback callback;
    /**
     * True from the moment a reply-list request is sent until its success or failure handler runs.
     */
    private boolean isLoading = false;


    public AssignmentReplyListBiz(RequestCallback callback){
        this.callback = callback;
    }

    /**
     * Implemented by the screen; each messageResId argument is a string resource id for the text
     * to show.
     */
    public interface RequestCallback {
        void onRequestAssignmentReplySuccess(List<WorkReplyInfo> infos, boolean updateSingleComment,String updateAnswerId);

        void onRequestAssignmentReplyFailed();

        void showTurning(int messageResId);

        void cancelSuccess(String answerId, int messageResId);

        void hideTurning();

        void setSuccess(String answerId, int messageResId);

        void showErrorDialog(String answerId, int messageResId);

        void showErrorToast(int messageResId);

        void onRequestNoNetwork();
    }

    /**
     * Later network results are dropped; the checks made before sending still call the callback
     * directly, so the request methods need an attached callback.
     */
    public void detachCallBack(){
        this.callback = null;
    }

    /**
     * Returns without a callback when a request is already running or either id is empty, and only
     * the offline case notifies the screen; the loading check comes first, so an offline tap
     * during a load reports nothing.
     */
    public void requestGetStudentReply(String homeworkId, String userId, final boolean updateSingleComment, final String updateAnswerId) {
        if(isLoading){
            return;
        }else if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            callback.onRequestNoNetwork();
            return;
        }else if(StringUtils.isEmpty(homeworkId) || StringUtils.isEmpty(userId)){
            return;
        }
        isLoading = true;
        // The homework id goes into the path, so "h1" gives the teacher base URL + "reply/h1";
        // userId and token are sent as parameters.
        String url = APPConfiguration.getHomeworkTeacherUrl()+"reply/"+homeworkId;
        OkHttpManager.getInstance()
                .requestAsyncGet(url, new OkHttpManager.IArrayRequestResult<WorkReplyInfo>() {
                                     @Override
                                     public void onSuccessful(List<WorkReplyInfo> list) {
                                         isLoading = false;
                                         if (callback != null) {
                                             workReplyInfos = list;
                                             // updateSingleComment and updateAnswerId are passed
                                             // back unchanged, so the screen can tell a full
                                             // refresh from an update to one answer.
                                             callback.onRequestAssignmentReplySuccess(workReplyInfos, updateSingleComment, updateAnswerId);
                                         }
                                     }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure is mapped to status 1, which falls to the default
                        // branch.
                        fail(1);
                    }

                    @Override
                    public void httpCodeError(int status) {
                        fail(status);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String content) {
                        fail(code);
                    }

                    // Clears isLoading so later requests can run; status 10005 produces no
                    // callback, and every other code reports onRequestAssignmentReplyFailed.
                    private void fail(int status) {
                        isLoading = false;
                        if (callback != null) {
                            switch (status) {
                                case 10005:
                                    break;

                                case 10006:
                                case 10011:
                                    callback.onRequestAssignmentReplyFailed();
                                    break;
                                default:
                                    callback.onRequestAssignmentReplyFailed();
                                    break;
                            }
                        }
                    }
                }, WorkReplyInfo.class,
                    new OkHttpManager.Param("userId", userId),
                    new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }

    /**
     * isExcellentBeforeClick is the reply's state before the tap; the request asks for the
     * opposite state.
     */
    public void setExcellentAssignment(final String answerId, final boolean isExcellentBeforeClick) {
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            // When offline, only a toast is shown; nothing is sent and no progress indicator
            // appears.
            callback.showErrorToast(R.string.common_net_error);
        } else {
            callback.showTurning(R.string.common_submiting);
            // For example, a reply already marked excellent sends type 2 and, on success, calls
            // cancelSuccess; an unmarked reply sends type 1 and calls setSuccess.
            int type = isExcellentBeforeClick ? 0x02 : 0x01;
            OkHttpManager.Param answerIdParam =  new OkHttpManager.Param("answerId", answerId);
            OkHttpManager.Param typeParam = new OkHttpManager.Param("type", type);
            OkHttpManager.Param tokenParam =  new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
            String url =APPConfiguration.getTeacherSetCancelExcellentUrl();
            OkHttpManager.getInstance().requestAsyncPost(url,
                    new OkHttpManager.IRequestResult() {
                                 @Override
                                 public void onSuccessful(String value) {
                                     if (callback != null) {
                                         callback.hideTurning();
                                         if (isExcellentBeforeClick) {
                                             callback.cancelSuccess(answerId, R.string.common_cancel_success);
                                         } else {
                                             callback.setSuccess(answerId, R.string.common_set_success);
                                         }
                                     }
                                 }

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    fail(1);
                                }

                                @Override
                                public void httpCodeError(int status) {
                                    fail(status);
                                }

                                @Override
                                public void otherCodeWithValue(int code, String content) {
                                    fail(code);
                                }

                                // Hides the progress indicator first. Status 10004 opens a dialog
                                // with R.string.parent_delete_reply for this answer; any other
                                // failure shows a set-failed or cancel-failed toast that matches
                                // the attempted action.
                                private void fail(int status) {
                                    if (callback != null) {
                                        callback.hideTurning();
                                        switch (status) {
                                            case 10004:
                                                callback.showErrorDialog(answerId, R.string.parent_delete_reply);
                                                break;
                                            default:
                                                if (isExcellentBeforeClick) {
                                                    callback.showErrorToast(R.string.common_cancel_fail);
                                                } else {
                                                    callback.showErrorToast(R.string.common_set_fail);
                                                }
                                                break;
                                        }
                                    }
                                }
                            },
                    answerIdParam, typeParam, tokenParam);
        }
    }

}
