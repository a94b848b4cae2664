/*
 * Fetches school announcements from the server in two directions and merges each page into a
 * SchoolAnnouncementDataManager, reporting each outcome through a QueryAnnmouncementCallBack.
 * getRefreshDatafromNet asks for entries newer than the manager's fromId and then either prepends
 * them or hands them to updateLocalAnnListData. getLoadDatafromNet asks for entries older than the
 * manager's toId and appends them. Both responses also push the server's unread count to
 * FTWorkbenchManager. The isFirst flag is shared by the refresh success and failure paths and
 * limits the offline announcement state sync to refreshes made before the first non-empty page
 * arrives.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.biz.statesync.OfflineSyncManager;
import com.prirator.android.mt.teacher.biz.statesync.OfflineSyncManager.OfflineType;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class AnnouncementManagerBiz {
    private Context mContext;
    public SchoolAnnouncementDataManager mDataMgr;
    /**
     * Package-private; WithdrawnNoticeRequestResult reads this field and the public mDataMgr
     * directly.
     */
    QueryAnnmouncementCallBack mCallBack;

    /**
     * Stays true until a refresh returns at least one announcement. While it is true, failed
     * refreshes, non-existMore pages and empty pages (the last only with a non-empty local list)
     * each start an offline announcement sync.
     */
    private boolean isFirst = true;

    public AnnouncementManagerBiz(Context context, QueryAnnmouncementCallBack callBack,
            SchoolAnnouncementDataManager mgr) {
        this.mContext = context;
        this.mCallBack = callBack;
        mDataMgr = mgr;
    }

    /**
     * Asks for the page above the newest local entry: fromId is read from mDataMgr when this call
     * is made, and toId is empty.
     */
    public void getRefreshDatafromNet() {
        final String getUrl = APPConfiguration.getSchoolAnnouncements();

        // get the newest data from net
        OkHttpManager.getInstance().requestAsyncGet(
                getUrl,
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {

                        JSONObject obj = JSON.parseObject(value);
                        boolean existMore = obj.getBoolean("existMore");
                        String list = obj.getString("lists");



                        
                        // getIntValue yields 0 when unreadCount is absent, so a missing count is
                        // pushed to the workbench as zero.
                        int unReadCount = obj.getIntValue("unreadCount");
                        FTWorkbenchManager.getInstance().notifyLocalAnnouncementUnreadCountRefresh(unReadCount);
                        // Runs after the server count is pushed, for every successful refresh,
                        // whether or not the page is empty.
                        FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.READED,"");


                        List<TeacherSchoolAnnouncement> newDatas = JSONObject.parseArray(list,
                                TeacherSchoolAnnouncement.class);

                        // For an empty page the callback is told there is nothing new. The sync
                        // runs only if announcements are already held locally and no non-empty
                        // page has arrived yet.
                        if (newDatas.size() == 0) {
                            mCallBack.getSchoolAnnDataNull();
                            if (mDataMgr.getmList() != null && !mDataMgr.getmList().isEmpty()) {
                                if (isFirst) {
                                    OfflineSyncManager.getInstance().syncStateByType(
                                            OfflineType.ANNOUNCEMENT,
                                            MTApplication.getModel().getEduToken(),
                                            CacheUtil.getUserId());
                                }
                            }

                        } else {
                            // When existMore is true, the page is not prepended. It goes to
                            // updateLocalAnnListData and clearLocalRefreshNewData instead, and no
                            // sync starts even on the first refresh.
                            if (existMore) {
                                mDataMgr.updateLocalAnnListData(newDatas);
                                mCallBack.clearLocalRefreshNewData(newDatas);
                            } else {
                                // Otherwise the new entries are placed at the head of the local
                                // list, ahead of what is already cached.
                                mDataMgr.addToHead(newDatas);
                                mCallBack.refreshSchoolAnnSuccess(newDatas);
                                if (isFirst) {
                                    OfflineSyncManager.getInstance().syncStateByType(
                                            OfflineType.ANNOUNCEMENT,
                                            MTApplication.getModel().getEduToken(),
                                            CacheUtil.getUserId());

                                }
                            }
                            // Cleared in both non-empty branches, so later refreshes start no
                            // further sync from this object.
                            isFirst = false;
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

                    // Shared by all three failure hooks. It reports the failure and, before the
                    // first non-empty page, still starts the offline sync. isFirst is not cleared
                    // here, so repeated failures keep syncing.
                    private void sendFail() {
                        mCallBack.refreshSchoolAnnFail();
                        if (isFirst) {
                            OfflineSyncManager.getInstance().syncStateByType(
                                    OfflineType.ANNOUNCEMENT,
                                    MTApplication.getModel().getEduToken(), CacheUtil.getUserId());
                        }
                    }
                }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("fromId", mDataMgr.getFromId()), new OkHttpManager.Param(
                        "toId", ""));
    }

    /**
     * Asks for the page below the oldest local entry: fromId is empty, and toId is read from
     * mDataMgr.getToId() when the call is made.
     */
    public void getLoadDatafromNet() {
        final String getUrl = APPConfiguration.getSchoolAnnouncements();
        // get older data from net
        OkHttpManager.getInstance().requestAsyncGet(
                getUrl,
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {

                        
                        JSONObject obj = JSON.parseObject(value);
                        boolean existMore = obj.getBoolean("existMore");
                        String list = obj.getString("lists");
                        int unReadCount = obj.getIntValue("unreadCount");
                        FTWorkbenchManager.getInstance().notifyLocalAnnouncementUnreadCountRefresh(unReadCount);

                        List<TeacherSchoolAnnouncement> newDatas = JSONObject.parseArray(list,
                                TeacherSchoolAnnouncement.class);
                        // Unlike refresh, an empty page takes no special path here. It goes
                        // through addToTail and loadSchoolAnnSuccess like any other, and isFirst
                        // and the sync are untouched.
                        mDataMgr.addToTail(newDatas);
                        mCallBack.loadSchoolAnnSuccess(newDatas);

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
                        // A load failure only notifies the callback; the offline sync belongs to
                        // the refresh path.
                        mCallBack.loadSchoolAnnFail();
                    }
                }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("fromId", ""), new OkHttpManager.Param("toId",
                        mDataMgr.getToId()));
    }
    
    public void getUpdateAnnStatus() {
    }

    public interface QueryAnnmouncementCallBack {
        void getSchoolAnnDataNull();

        void refreshSchoolAnnSuccess(List<TeacherSchoolAnnouncement> newDatas);

        void loadSchoolAnnSuccess(List<TeacherSchoolAnnouncement> newDatas);

        void refreshSchoolAnnFail();

        void loadSchoolAnnFail();

        void clearLocalRefreshNewData(List<TeacherSchoolAnnouncement> newDatas);
        
        /**
         * Called by WithdrawnNoticeRequestResult with the non-empty id list after mDataMgr has
         * been updated.
         */
        void updateWithDrawnNoticeIdList(List<String> noticeIdList);
    }

}
