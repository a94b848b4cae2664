/*
 * Fetches pages of electronic notices for the teacher: refresh asks for the newest page, and load
 * continues from the rownum of the last item received. Both go through getElectronMessage, whose
 * reply also updates the brand-class permission flag and the unread count in FTWorkbenchManager
 * before the page is handed to QueryElectronMsgCallBack.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ElectronMessage;
import com.prirator.android.mt.teacher.model.electronmessage.ElectronMsgResp;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

/**
 * <p>Description: 电子告知书业务接口,包括获取、刷新、加载更多功能<p>
 */
public class ElectronMsgBiz {
  private QueryElectronMsgCallBack msgCallBack;
  /**
   * Paging cursor that starts empty and takes the rownum of the last item of each non-empty page,
   * from refresh or load alike, so a load after a refresh continues below the refreshed page.
   */
  private String rownum = "";
  public boolean hasElectronMsgPerm;

  public ElectronMsgBiz(QueryElectronMsgCallBack msgCallBack) {
    this.msgCallBack = msgCallBack;
  }

  /**
   * 刷新电子告知书列表<p>
   */
  public void refresh() {
    // A null fromId with latest set to 1 asks for the newest page.
    getElectronMessage(null, 1);
  }

  /**
   * 加载更多电子告知书列表
   */
  public void load() {
    getElectronMessage(rownum, 0);
  }

  /**
   * 获取告知书,统一调用刷新和加载更多方法<p>
   *
   * @param rownum 获取最新/更多的请求值
   * @param latest 1 刷新, 0 加载更多
   */
  public void getElectronMessage(String rownum, final int latest) {
    // The rownum parameter shadows the field, so the value passed in is the one sent as fromId.
    OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getElectronMessage(), new OkHttpManager.ITRequestResult<ElectronMsgResp>() {
      @Override
      public void onSuccessful(ElectronMsgResp entity) {
        int unreadCount = entity.getUnreadCount();
        boolean eof = entity.isEOF();
        List<ElectronMessage> newDatas = entity.getMessages();
        // The permission flag, its callback and the unread count are updated on every success
        // before the list is examined, even when the page is empty.
        hasElectronMsgPerm = entity.getExtendDto().isCheckBrandClass();
        msgCallBack.hasBrandClass(hasElectronMsgPerm);
        FTWorkbenchManager.getInstance().setUnReadElectronMsg(unreadCount);
        // An empty page is delivered as null rather than an empty list, and the cursor stays where
        // it was; the end-of-data flag reaches only the load callback.
        if (newDatas == null || newDatas.isEmpty()) {
          if (latest == 1) {
            msgCallBack.refreshElectronMsgSuccess(null);
          } else if (latest == 0) {
            msgCallBack.loadElectronMsgSuccess(null, eof);
          }

        } else {
          updateFromId(newDatas);
          if (latest == 1) {
            msgCallBack.refreshElectronMsgSuccess(newDatas);
          } else if (latest == 0) {
            msgCallBack.loadElectronMsgSuccess(newDatas, eof);
          }
        }
      }

      @Override
      public void onFailure(Request request, IOException e) {
        sendFailedMessage(latest);
      }

      @Override
      public void httpCodeError(int code) {
        sendFailedMessage(latest);
      }

      @Override
      public void otherCodeWithValue(int code, String value) {
        sendFailedMessage(latest);
      }
    }, ElectronMsgResp.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("fromId", rownum), new OkHttpManager.Param("latest", latest));
  }

  /**
   * 根据刷新和加载更多分别回调失败
   */
  private void sendFailedMessage(int latest) {
    // A value of 1 reports a refresh failure; any other value reports a load failure.
    if (latest == 1) {
      msgCallBack.refreshElectronMsgFail();
    } else {
      msgCallBack.loadElectronMsgFail();
    }
  }

  /**
   * 根据List更新rownum<p>
   *
   * @param mList
   */
  private void updateFromId(List<ElectronMessage> mList) {
    if (mList == null || mList.isEmpty()) {
      return;
    } else {
      rownum = mList.get(mList.size() - 1).getRownum();
    }
  }


  /**
   * 电子告知书刷新和加载更多结果回调<p>
   */
  public interface QueryElectronMsgCallBack {
    void refreshElectronMsgSuccess(List<ElectronMessage> newDatas);

    void loadElectronMsgSuccess(List<ElectronMessage> newDatas, boolean eof);

    void refreshElectronMsgFail();

    void loadElectronMsgFail();

    void hasBrandClass(boolean hasPerm);
  }


}
