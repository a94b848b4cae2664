/*
 * Keeps one paged list of express items for a single state (0 or 1, fixed at construction) and
 * fetches its pages from the server through OkHttpManager. refreshAll, refresh and load each
 * record a load type and send the list request with cursor ids taken from the shared topId and
 * bottomId fields. On success the reply is filtered by state and merged into expressList, the
 * cursors are moved, and the attached view is told through MTApplication.myHandler. signExpress
 * posts a sign request for one item and reports one of four outcomes to the view. Every posted
 * callback checks mvpView when it runs and drops the result if no view is attached.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.IExpressInfoView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ExpressInfo;
import com.prirator.android.mt.teacher.model.ExpressInfoValue;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已寄件和已收件Biz
 */
public class ExpressInfoBiz {
    // 快递状态 0 未签收  1 已签收
    protected final int expressState;
    // 获取数据类型 0 加载  1 刷新  2 刷新全部
    private int currentType = -1;
    // 刷新的ID
    private String topId = "";
    // 加载的ID
    private String bottomId = "";
    // 所有数据List
    private List<ExpressInfo> expressList = new ArrayList<>();
    // 已签收个数
    private int signedCount;
    // 未签收个数
    private int unsignedCount;
    
    /**
     * Receives every result; attachView sets it and detachView clears it. Posted runnables read it
     * when they run, not when they are posted, so a reply that arrives after detachView reaches no
     * one.
     */
    private IExpressInfoView mvpView;
    
    /**
     * 接收或签寄通用模式
     * 
     * @param expressState
     */
    public ExpressInfoBiz(int expressState){
        // The state picks which half of the server reply is used: 0 takes getUnsignedLists and 1
        // takes getSignedLists. Any other value leaves the page null, which ends in
        // onExpressGetEmpty.
        this.expressState = expressState;
    }

    /**
     * Asks for the newest page with both cursors empty; on success the whole list is dropped and
     * replaced by that page.
     */
    public void refreshAll() {
        currentType = 2;
        getExpressDatafromNet(currentType, "", "");
    }
    
    /**
     * Sends topId as fromId so the server can return items newer than the current head; those
     * items are inserted at the front.
     */
    public void refresh() {
        currentType = 1;
        getExpressDatafromNet(currentType, topId, "");
    }
    
    /**
     * Sends bottomId as toId to page past the current tail; the returned items are appended.
     * Before any successful fetch bottomId is empty, so the request carries the same ids as
     * refreshAll.
     */
    public void load() {
        currentType = 0;
        getExpressDatafromNet(currentType, "", bottomId);
    }
    
    public void attachView(IExpressInfoView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Call this when the view goes away; results still in flight are then discarded by the null
     * checks.
     */
    public void detachView() {
        this.mvpView = null;
    }

    /**
     * 请求数据
     * 
     * @param loadType
     *            加载/刷新/刷新所有
     * @param fromId
     * @param toId
     */
    private void getExpressDatafromNet(final int loadType, String fromId, String toId) {
        // 网络请求获取数据
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getExpressListUrl(),
                                                    new OkHttpManager.ITRequestResult<ExpressInfoValue>() {

                                                        // Order matters here. Counts and the workbench
                                                        // summary are posted first. Then expressList and the
                                                        // cursors are changed directly in this callback, and
                                                        // only after that is the list callback posted, so
                                                        // its runnable reads the merged list from
                                                        // getExpressList when it runs.
                                                        @Override
                                                        public void onSuccessful(final ExpressInfoValue entity) {
                                                            // Stays null when expressState is neither 0 nor 1,
                                                            // or when the server list is null. Both cases reach
                                                            // the empty branch of notifyUiRefresh and leave the
                                                            // list and cursors untouched, except that load type
                                                            // 2 still clears the list.
                                                            List<ExpressInfo> newDatas = null;
                                                            switch (expressState) {
                                                                case 0:
                                                                    newDatas = entity.getUnsignedLists();
                                                                    break;
                                                                case 1:
                                                                    newDatas = entity.getSignedLists();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            // Posted so the workbench update runs on the
                                                            // handler's thread, as every view call in this class
                                                            // does.
                                                            MTApplication.myHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The workbench gets the unsigned total from this
                                                                    // reply whatever expressState is, with status -1 and
                                                                    // an empty express id, so its count follows the
                                                                    // latest server total after any successful fetch.
                                                                    ExpressTransmission simulation = new ExpressTransmission();
                                                                    simulation.setUnReadItems(entity.getUnsignedNum());
                                                                    simulation.setStatus(-1);
                                                                    simulation.setExpressId("");
                                                                    FTWorkbenchManager.getInstance()
                                                                            .notifyExpressDataRefreshUi(simulation);
                                                                }
                                                            });
                                                            // 初始化已签收 未签收个数
                                                            initExpressCount(entity.getUnsignedNum(),
                                                                             entity.getSignedNum());

                                                            // 更改已签收个数和未签收个数
                                                            notifyCountChanged(entity.getUnsignedNum(),
                                                                               entity.getSignedNum());

                                                            // 更新每次加载内容的start和end
                                                            updateIdsAndDataList(loadType, newDatas);

                                                            // 通知UI刷新 或 加载更多
                                                            notifyUiRefresh(loadType, newDatas);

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

                                                        // Every failure kind (I/O, bad HTTP code, other
                                                        // server code) ends here and reports the load type,
                                                        // so the view knows which action failed; the list
                                                        // and cursors stay as they were.
                                                        private void sendFail() {
                                                            MTApplication.myHandler.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    if (mvpView != null) {
                                                                        mvpView.onExpressGetFailed(expressState,
                                                                                               loadType);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                    }, ExpressInfoValue.class,
                                                    new OkHttpManager.Param("status", expressState),
                                                    new OkHttpManager.Param("fromId", fromId),
                                                    new OkHttpManager.Param("toId", toId),
                                                    new OkHttpManager.Param("token", MTApplication.getModel()
                                                            .getEduToken()));
    }

    /**
     * Picks the view callback. A null or empty page gives onExpressGetEmpty for any load type;
     * otherwise type 0 gives onExpressLoadSuccess, and types 1 and 2 both give
     * onExpressRefreshSuccess. Each callback gets the whole list and the new page separately.
     */
    private void notifyUiRefresh(final int loadType, final List<ExpressInfo> newDatas) {
        if (newDatas == null || newDatas.size() == 0) {
            MTApplication.myHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mvpView != null) {
                        mvpView.onExpressGetEmpty(expressState, loadType, getExpressList());
                    }
                }
            });
        } else {
            if (loadType == 0) {
                MTApplication.myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mvpView != null) {
                            mvpView.onExpressLoadSuccess(expressState, getExpressList(), newDatas);
                        }
                    }
                });

            } else if (loadType == 2) {
                MTApplication.myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mvpView != null) {
                            mvpView.onExpressRefreshSuccess(expressState, getExpressList(), newDatas);
                        }
                    }
                });
            } else if (loadType == 1){
                MTApplication.myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mvpView != null) {
                            mvpView.onExpressRefreshSuccess(expressState, getExpressList(), newDatas);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the server totals to the view on the handler; the values are captured at the time of
     * posting.
     */
    private void notifyCountChanged(final int unsignedNum, final int signedNum) {
        MTApplication.myHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mvpView != null) {
                    mvpView.changeExpressCount(unsignedNum, signedNum);
                }
            }
        });
    }

    /**
     * 初始化未签收 已签收数量
     */
    private void initExpressCount(int unsignedNum, int signedNum) {
        // Keeps the last totals from the server; they are overwritten on each successful fetch and
        // are not changed by signing.
        unsignedCount = unsignedNum;
        signedCount = signedNum;
    }

    /**
     * 更新每次加载内容的start和end
     */
    private void updateIdsAndDataList(final int loadType, List<ExpressInfo> newDatas) {
        // Moves the cursors so that topId follows the first item and bottomId the last item of the
        // merged list; a null item at either end leaves that cursor as it was. Load example: [A,
        // B] plus page [E, F] gives [A, B, E, F], bottomId = F, topId = A. Refresh example: [A, B]
        // plus [C, D] gives [C, D, A, B], topId = C, bottomId = B.
        if (loadType == 0) {
            if (newDatas != null && newDatas.size() > 0) {
                ExpressInfo lastItem = newDatas.get(newDatas.size() - 1);
                if (lastItem != null) {
                    bottomId = lastItem.getExpressId();
                }
                expressList.addAll(newDatas);
                // topId is read again from the list head, so a first load into an empty list also
                // sets it.
                ExpressInfo firstItem = expressList.get(0);
                if (firstItem != null) {
                    topId = firstItem.getExpressId();
                }
            }
        } else if (loadType == 1) {
            if (newDatas != null && newDatas.size() > 0) { // newDatas是刷新最新的
                ExpressInfo firstItem = newDatas.get(0);
                if (firstItem != null) {
                    topId = firstItem.getExpressId();
                }
                expressList.addAll(0, newDatas);  // 插入到当前数据的头
                ExpressInfo lastItem = expressList.get(expressList.size() - 1);
                if (lastItem != null) {
                    bottomId = lastItem.getExpressId();
                }
            }
        } else if (loadType == 2) {
            // Type 2 clears the list before the null check, so an empty full refresh leaves the
            // list empty while the cursors keep their old values.
            expressList.clear();
            if (newDatas != null && newDatas.size() > 0) {
                ExpressInfo firstItem = newDatas.get(0);
                if (firstItem != null) {
                    topId = firstItem.getExpressId();
                }
                expressList.addAll(newDatas);
                ExpressInfo lastItem = expressList.get(expressList.size() - 1);
                if (lastItem != null) {
                    bottomId = lastItem.getExpressId();
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. Views get this same object in every callback, so any
     * change made through it changes the state held here.
     */
    public List<ExpressInfo> getExpressList() {
        return expressList;
    }

    /**
     * 签收发件
     * 
     * @param clickPos
     * @param expressId
     */
    public void signExpress(final int clickPos, final String expressId) {
        // Posts the sign request with only the item id and the token. clickPos is not sent; it
        // only travels back to the view so the view can find the row.
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getSignExpressUrl(),
                                                     new OkHttpManager.ITRequestResult<String>() {

                                                         @Override
                                                         public void onSuccessful(String entity) {
                                                             MTApplication.myHandler.post(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     // The workbench unread count is lowered by one on
                                                                     // the handler before the view hears of the success.
                                                                     FTWorkbenchManager.getInstance().unReadExpressCountDec();
                                                                     if (mvpView != null) {
                                                                         mvpView.onSignExpressSuccess(clickPos, expressId);
                                                                     }
                                                                 }
                                                             });
                                                         }

                                                         @Override
                                                         public void onFailure(Request request, IOException e) {
                                                             signFail();
                                                         }

                                                         @Override
                                                         public void httpCodeError(int code) {
                                                             signFail();
                                                         }

                                                         // Server codes are split three ways; any code other
                                                         // than the two named below is treated as a plain
                                                         // failure.
                                                         @Override
                                                         public void otherCodeWithValue(int code, String value) {
                                                             // 10004 快递不存在  99999 重复签收
                                                             if (10004 == code) {
                                                                 noFoundExpress();
                                                             } else if (99999 == code) {
                                                                 repeatSign();
                                                             } else {
                                                                 signFail();
                                                             }
                                                         }

                                                         private void noFoundExpress() {
                                                             MTApplication.myHandler.post(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     if (mvpView != null) {
                                                                         mvpView.noFoundExpress(clickPos, expressId);
                                                                     }
                                                                 }
                                                             });
                                                         }

                                                         private void repeatSign() {
                                                             MTApplication.myHandler.post(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     if (mvpView != null) {
                                                                         mvpView.onRepeatSign(clickPos, expressId);
                                                                     }
                                                                 }
                                                             });
                                                         }

                                                         // Shared by I/O errors, bad HTTP codes and unknown
                                                         // server codes.
                                                         private void signFail() {
                                                             MTApplication.myHandler.post(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     if (mvpView != null) {
                                                                         mvpView.onSignExpressFailed(clickPos, expressId);
                                                                     }
                                                                 }
                                                             });
                                                         }
                                                     }, String.class,
                                                     new OkHttpManager.Param("expressId", expressId),
                                                     new OkHttpManager.Param("token", MTApplication.getModel()
                                                             .getEduToken()));

    }

    // 重置id和list
    public void resetIdsAndList() {
        // Clears the cursors and the list but not the counts or the attached view, so the next
        // refresh or load starts from empty cursors.
        topId = "";
        bottomId = "";
        expressList.clear();
    }
}
