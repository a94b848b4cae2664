/*
 * Loads pages of meeting notices for a view through an HTTP GET carrying a token, fromId, latest
 * and pageSize. The fromId/latest pair decides how each reply reaches the view: as a first load, a
 * pull-down refresh, or a load of older items. Every successful reply also updates the workbench
 * unread count. IS_EOF records after each reply whether another older page may be requested, and
 * isCanLoad exposes it to the view before it calls loadMore.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.interfaces.IMeetingInfoView;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.MeetingEntity;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MeetingInfoBiz {
    
    private IMeetingInfoView mIMeetingInfoView;
    /**
     * Number of items requested per page in every call.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Is true when the last successful reply was not at the end, meaning older items remain. It is
     * false until a reply arrives.
     */
    private boolean IS_EOF = false;

    public MeetingInfoBiz(IMeetingInfoView iMeetingInfoView) {
        this.mIMeetingInfoView = iMeetingInfoView;
    }
    
    public void initData() {
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            mIMeetingInfoView.showNoNet();
        } else {
            // fromId "0" with latest "0" marks the first load.
            requestMeetingInfo("0", "0");
        }
    }
    
    private void requestMeetingInfo(final String fromId, final String latest) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getMeetingComfirm(),
                new OkHttpManager.ITRequestResult<MeetingEntity>() {

                    @Override
                    public void onSuccessful(MeetingEntity result) {
                        //不管任何情况，刷新未读数
                        FTWorkbenchManager.getInstance().setMeetUnRead(result.getUnreadCount());

                        // latest "0" fetches newer data: with fromId "0" it is the first load, and
                        // with another id it is a refresh above that item. latest "1" fetches
                        // items older than fromId.
                        if ("0".equals(latest)) {
                            if ("0".equals(fromId)) {//第一次进来
                                if (GeneralUtils.isNullOrZeroSize(result.getMessages())) {
                                    mIMeetingInfoView.showNoData();
                                } else {
                                    mIMeetingInfoView.addNewData(result.getMessages());
                                    mIMeetingInfoView.refreshFinish();
                                }
                            } else {
                                //下拉刷新
                                mIMeetingInfoView.refreshFinish();
                                // On refresh the view is told to finish before the items are
                                // added, and addNewData is called even when the list is empty.
                                mIMeetingInfoView.addNewData(result.getMessages());
                            }
                        } else {
                            //上拉加载更多
                            mIMeetingInfoView.addOldData(result.getMessages());
                        }

                        // A reply that is not EOF sets IS_EOF to true so loadMore may follow. An
                        // EOF reply shows the no-more footer and sets it to false.
                        if (!result.isEOF()) {
                            IS_EOF = true;
                        } else {
                            mIMeetingInfoView.showNoMoreLoad();
                            IS_EOF = false;
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        mIMeetingInfoView.requestDataFail();                        
                    }

                    @Override
                    public void httpCodeError(int code) {
                        mIMeetingInfoView.requestDataFail();
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        mIMeetingInfoView.requestDataFail();
                    }
                }, MeetingEntity.class, new OkHttpManager.Param("token", MTApplication.getModel()
                        .getEduToken()), new OkHttpManager.Param("fromId", fromId),
                        new OkHttpManager.Param("latest", latest),
                        new OkHttpManager.Param("pageSize", PAGE_SIZE));
    }

    /**
     * 加载更多
     * @param lastId 最后一条数据的id
     */
    public void loadMore(String lastId) {
        // lastId is the id of the oldest shown item, and latest "1" asks for items older than it.
        requestMeetingInfo(lastId, "1");
    }

    /**
     * 是否可以加载更多
     */
    public boolean isCanLoad() {
        return IS_EOF;
    }

    public void refresh(String firstId) {
        // The no-network screen is shown only when refreshing an empty list (firstId "0").
        // Otherwise the request is sent and any failure reaches requestDataFail.
        if("0".equals(firstId) && !NetworkUtil.isNetworkConnected(MTApplication.getContext())){
            mIMeetingInfoView.showNoNet();
        } else {
            requestMeetingInfo(firstId, "0");
        }
    }
}
