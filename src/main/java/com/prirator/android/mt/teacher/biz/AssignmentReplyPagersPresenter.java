/*
 * Fetches the quick-reply templates, stores them in the shared QuickReplyDataManager, and then
 * posts Event.QUICK_REPLY_REFRESH on the default EventBus so listeners reload. While offline it
 * reschedules itself every two seconds on MTApplication.myHandler until a request can be sent, and
 * mGetInfo stops a second request from starting while one is pending.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.excellentwork.QuickReplyDataManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * Description : 获取快捷回复标签
 */
public class AssignmentReplyPagersPresenter {
    /** 是否正在请求快捷回复列表*/
    private boolean mGetInfo = false;

    /**
     * Returns at once if a request is in flight; the offline branch leaves mGetInfo false, so each
     * call made while offline schedules its own retry.
     */
    public void getAllQuickReplyList() {
        if (mGetInfo) {
            return;
        }
        if(!NetworkUtil.isNetworkAvailable(MTApplication.getContext())){
            // Retries 2000 ms later and keeps doing so, with no limit, until the network check
            // passes.
            MTApplication.myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAllQuickReplyList();
                }
            }, 2000L);
        }else {
            mGetInfo = true;
            OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
            String url =APPConfiguration.getQuickReplyTempUrl();

            OkHttpManager.getInstance()
                    .requestAsyncGet(url, new OkHttpManager.IArrayRequestResult<QuickReply>() {
                               @Override
                               public void onSuccessful(List<QuickReply> list) {
                                   // The list is stored before the event is posted, so subscribers
                                   // that read QuickReplyDataManager when the event arrives see
                                   // the new data.
                                   QuickReplyDataManager.getInstance().setReplyList(list);
                                   EventBus.getDefault().post(Event.QUICK_REPLY_REFRESH);
                                   mGetInfo = false;
                               }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            fail();
                        }

                        @Override
                        public void httpCodeError(int status) {
                            fail();
                        }

                        @Override
                        public void otherCodeWithValue(int code, String content) {
                            fail();
                        }

                        // A failure only clears the flag; nothing is shown and no retry is
                        // scheduled, so a later call must start the fetch again.
                        private void fail() {
                            mGetInfo = false;
                        }
                    }, QuickReply.class,
                        tokenParam);
        }
    }

}
