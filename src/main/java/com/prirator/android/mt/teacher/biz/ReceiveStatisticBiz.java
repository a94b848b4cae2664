/*
 * Sends a reminder to notice receivers and reports the result as a NoticeReceiverEvent on the
 * default EventBus. Each event carries a success flag, a flag for server code 10032, the caller's
 * list position and the original JSON. The position is also kept in a field for getPosition.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.NoticeReceiverEvent;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ReceiveStatisticBiz {
    /**
     * Holds the position from the most recent call; overlapping calls overwrite it, but each event
     * carries the position captured for its own request.
     */
    private int position;

    public void remindReceiver(final String param, final int position) {
        this.position = position;
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getNoticeRemindUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                LogUtils.LOGD("ReceiveStatisticBiz", value);
                EventBus.getDefault().post(new NoticeReceiverEvent(true, false, position,param));
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.LOGD("ReceiveStatisticBiz", e.toString());
                EventBus.getDefault().post(new NoticeReceiverEvent(false, false, position,param));
            }

            @Override
            public void httpCodeError(int code) {
                LogUtils.LOGD("ReceiveStatisticBiz", code + "");
                EventBus.getDefault().post(new NoticeReceiverEvent(false, false, position,param));
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                LogUtils.LOGD("ReceiveStatisticBiz", code + "," + value);
                switch (code) {
                    // Only code 10032 sets the second flag; any other non-success code reports a
                    // plain failure.
                    case 10032:
                        EventBus.getDefault().post(new NoticeReceiverEvent(false, true, position,param));
                        break;
                    default:
                        EventBus.getDefault().post(new NoticeReceiverEvent(false, false, position,param));
                        break;
                }
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("json", param));
    }

    public int getPosition() {
        return position;
    }

}
