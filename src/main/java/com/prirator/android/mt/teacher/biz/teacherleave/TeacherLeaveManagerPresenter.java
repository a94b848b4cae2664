/*
 * Pages a leave list in two directions: refresh asks for entries newer than lastTimeStamp, and
 * load asks for older entries starting from oldTimeStamp. Both go through getLeaveDatafromNet,
 * which sends the chosen timestamp and a latest flag of 1 for refresh or 0 for load. On a
 * non-empty reply, updateTimeStampAndDataList merges the entries into mList and moves the
 * timestamps to the addTime of its first and last entries. The view receives the unread count,
 * then success with the whole list, or a per-direction empty or failure callback.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.leave.LeaveInfoBean;
import com.prirator.android.mt.teacher.model.leave.TeacherLeaveMsgBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeacherLeaveManagerPresenter {
    /** last pull refresh time stamp*/
    public long lastTimeStamp = 0L;
    /**
     * One list builds up across all pages and is handed to the view on every success.
     */
    public List<TeacherLeaveMsgBean> mList;
    /**
     * Holds the addTime of the last (oldest) entry; load sends it as fromTime.
     */
    public long oldTimeStamp = 0L;

    /** current type of the load : 0 : history, 1 : new, -1 : default*/
    public int currentType = -1;

    /** 搜索用户类型*/
    private String LeaveUserParam;
    private ITeacherLeaveManagerView mvpView;

    public TeacherLeaveManagerPresenter(ITeacherLeaveManagerView mvpView, String leaveUserParam) {
        this.mvpView = mvpView;
        this.LeaveUserParam = leaveUserParam;
        mList = new ArrayList<>();
    }

    /**
     * 刷新
     */
    public void refresh() {
        // currentType records the direction of the latest request, and its value is sent as the
        // latest flag.
        currentType = 1;
        getLeaveDatafromNet(currentType, lastTimeStamp);
    }

    /**
     * 加載
     */
    public void load() {
        currentType = 0;
        getLeaveDatafromNet(currentType, oldTimeStamp);
    }

    /**
     * 從網絡獲取数据的邏輯處理
     */
    private void getLeaveDatafromNet(final int loadType, final long updateTime) {
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        // The timestamp is sent as a decimal string; it is 0 on a first refresh.
        OkHttpManager.Param fromTimeParam = new OkHttpManager.Param("fromTime", "" + updateTime);
        OkHttpManager.Param latestParam = new OkHttpManager.Param("latest", loadType);
        OkHttpManager.getInstance().requestAsyncGet(
                APPConfiguration.getTeacherLeaveListByParam(LeaveUserParam),
                new OkHttpManager.ITRequestResult<LeaveInfoBean>() {
                    @Override
                    public void onSuccessful(LeaveInfoBean entity) {
                        if (mvpView != null) {
                            // The unread count is passed on even when the reply carries no
                            // messages.
                            mvpView.onGetUnDealCount(entity.getUnreadCount());
                        }
                        List<TeacherLeaveMsgBean> newDatas = entity.getMessages();
                        // With no new entries, mList and both timestamps stay as they were, and
                        // only the empty callback for that direction fires.
                        if (newDatas == null || newDatas.size() == 0) {
                            if (mvpView != null) {
                                switch (loadType) {
                                    case 0:
                                        mvpView.loadLeaveMsgNull();
                                        break;
                                    case 1:
                                        mvpView.refreshLeaveMsgNull();
                                        break;
                                    default:
                                }
                            }
                        } else {
                            updateTimeStampAndDataList(loadType, newDatas, updateTime);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        sendFail();
                    }

                    @Override
                    public void httpCodeError(int code) {
                        sendFail();
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        sendFail();
                    }

                    private void sendFail() {
                        if (mvpView != null) {
                            switch (loadType) {
                                case 0:
                                    mvpView.loadLeaveMsgFail();
                                    break;
                                case 1:
                                    mvpView.refreshLeaveMsgFail();
                                    break;
                                default:
                            }
                        }
                    }
                }, LeaveInfoBean.class, tokenParam, fromTimeParam, latestParam);
    }

    private void updateTimeStampAndDataList(final int loadType, List<TeacherLeaveMsgBean> tempList, final long updateTime) {
        // If the view has been detached, the entries are dropped and the timestamps do not change.
        if (mvpView != null) {
            switch (loadType) {
                case 0:
                    // Older entries are appended at the end, and oldTimeStamp moves to the new
                    // last entry.
                    mList.addAll(tempList);
                    if (!mList.isEmpty()) {
                        oldTimeStamp = mList.get(mList.size() - 1).getAddTime();
                    }
                    mvpView.loadLeaveMsgSuccess(mList);
                    break;
                case 1:
                    // An updateTime of 0 means nothing has been refreshed yet, so the list is
                    // replaced. Otherwise the newer entries go in front; for example, [50, 40]
                    // plus a reply of [70, 60] gives [70, 60, 50, 40], lastTimeStamp 70 and
                    // oldTimeStamp 40.
                    if (updateTime == 0) {
                        mList.clear();
                        mList.addAll(tempList);
                    } else {
                        mList.addAll(0, tempList);
                    }
                    if (!mList.isEmpty()) {
                        // The code takes index 0 as the newest entry and the last index as the
                        // oldest.
                        lastTimeStamp = mList.get(0).getAddTime();
                        oldTimeStamp = mList.get(mList.size() - 1).getAddTime();
                    }
                    mvpView.refreshLeaveMsgSuccess(mList);
                    break;
                default:
            }
        }
    }
}
