/*
 * Fetches pages of invitation messages for the teacher, keeps them in mList and reports each
 * outcome to the activity's handler as a message constant. refresh and load both call
 * getVisitDatafromNet, which sends the token, a fromTime timestamp and a latest flag equal to the
 * load type. A successful reply also passes its unread count to FTWorkbenchManager.
 * updateTimeStampAndDataList then replaces or extends mList and moves the two timestamps that the
 * next refresh or load will send.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.VisitManagerActivity;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.VisitMsgBean;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VisitManagerBiz {
    private VisitManagerActivity.MyHandler myHandler;
    private Context mContext;
    /**
     * A refresh assigns a new list object here, so a reference taken earlier keeps the old items.
     */
    public List<VisitMsgBean> mList;
    public int currentType = -1; //当前请求的类型
    public long lastTimeStamp = 0; //刷新时的时间戳
    public long oldTimeStamp = 0; //加载时的时间戳


    public VisitManagerBiz(Context context, VisitManagerActivity.MyHandler myHandler){
        this.mContext = context;
        this.myHandler = myHandler;
        mList = new ArrayList<>();
    }

    /*
   * 下拉刷新
   */
    public void refresh(){
        currentType = 1;  //刷新操作是从当前时间向前查询的，类型为1
        getVisitDatafromNet(currentType, lastTimeStamp);
    }

    /*
     * 上拉加载（翻页操作）
     */
    public void load(){
        currentType = 0; //加载操作是从当前数据的最后一条数据开始向后查询，类型为0
        getVisitDatafromNet(currentType, oldTimeStamp);
    }

    /**
     * The load type is sent as "latest" and the timestamp as "fromTime". Both timestamps start at
     * 0, so the first refresh sends fromTime=0 and latest=1.
     */
    private void getVisitDatafromNet(final int loadType, long updateTime) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherInvited(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                JSONObject obj = JSON.parseObject(value);

                String messages = obj.getString("messages");
                int unreadCount = obj.getIntValue("unreadCount");
                //更新首页工作台的未读数
                FTWorkbenchManager.getInstance().setUnReadVisit(unreadCount);

                // A null or empty result sends the no-more-data message and leaves mList and both
                // timestamps unchanged.
                List<VisitMsgBean> newDatas = JSONObject.parseArray(messages, VisitMsgBean.class);

                if (newDatas == null || newDatas.size() == 0) {
                    myHandler.sendEmptyMessage(Constants.WHAT_GET_INVITED_NULL); //没有更多数据
                } else {
                    updateTimeStampAndDataList(loadType, newDatas);
                }
            }

            @Override
            public void onFailure(final Request request, final IOException e) {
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

            // All three failure callbacks end here, and the load type decides whether the
            // load-failed or refresh-failed message is sent.
            private void sendFail() {
                if (loadType == 0) {
                    myHandler.sendEmptyMessage(Constants.WHAT_LOAD_INVITED_FAIL);
                } else {
                    myHandler.sendEmptyMessage(Constants.WHAT_REFRESH_INVITED_FAIL);
                }
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
           new OkHttpManager.Param("fromTime", "" + updateTime),
           new OkHttpManager.Param("latest", loadType));
    }

    /**
     * 解析完数据后对时间戳和自身mList进行更新
     * @param loadType 当前的加载类型：0为上拉加载，1为下拉刷新
     * @param tempList 本次请求接口获取到的数据
     */
    private void updateTimeStampAndDataList(int loadType, List<VisitMsgBean> tempList) {
        // Example: a refresh returning items with update times 900, 800 and 700 sets lastTimeStamp
        // to 900 and oldTimeStamp to 700. The next load then sends fromTime=700, appends its items
        // and moves oldTimeStamp to its last item's time.
        if (loadType == 0) {
            mList.addAll(tempList);
            if (!mList.isEmpty()) {
                oldTimeStamp = mList.get(mList.size() - 1).getUpdateTime();
            }
            myHandler.sendEmptyMessage(Constants.WHAT_LOAD_INVITED_SUCCESS); //加载成功
        } else if (loadType == 1) {
            mList = tempList;
            if (!mList.isEmpty()) {
                lastTimeStamp = mList.get(0).getUpdateTime();
                oldTimeStamp = mList.get(mList.size() - 1).getUpdateTime();
            }
            myHandler.sendEmptyMessage(Constants.WHAT_REFRESH_INVITED_SUCCESS); //刷新成功
        }
    }

}
