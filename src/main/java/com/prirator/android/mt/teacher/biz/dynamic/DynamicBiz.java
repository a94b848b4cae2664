/*
 * Fetches the teacher dynamic list in two directions and keeps a DynamicDataManager cache in step
 * with each response. pullToRefresh sends the cache's from-time and pullToLoadMore its to-time,
 * both with the current edu token. A returned page is merged into the cache first, and only then
 * is the matching DynamicCallBack method called with the same list, so the view is told after the
 * cache already holds the change. Every cache update sits inside the callback null check, so once
 * detachView has run, late responses leave both view and cache untouched.
 */
package com.prirator.android.mt.teacher.biz.dynamic;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.DynamicDataManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicValueBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class DynamicBiz {

    /**
     * Receives every request outcome; set to null by detachView, so each response handler checks
     * it before doing anything.
     */
    private DynamicCallBack mCallBack;

    /**
     * Supplies the time bounds sent with each request and absorbs the items that come back.
     */
    private DynamicDataManager mFTmgr;

    public DynamicBiz(DynamicCallBack callBack, DynamicDataManager fTmgr) {
        mCallBack = callBack;
        mFTmgr = fTmgr;
    }

    /**
     * 下拉刷新
     */
    public void pullToRefresh() {
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token",
                MTApplication.getModel().getEduToken());
        String fromTime = "";
        // A stored from-time of zero or less counts as no bound and the parameter is sent as an
        // empty string instead of "0"; a stored 1500 is sent as "1500".
        boolean getDynamicFtFinished = mFTmgr.getDynamicFromTime() > 0;
        if (getDynamicFtFinished)
            fromTime += mFTmgr.getDynamicFromTime();
        OkHttpManager.Param fromParam = new OkHttpManager.Param("fromTime", fromTime);
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherDynamicList(),
            new OkHttpManager.ITRequestResult<TeacherDynamicValueBean>() {

                @Override
                public void onSuccessful(TeacherDynamicValueBean entity) {
                    if (mCallBack != null) {
                        // A null entity is reported like an empty page, with isLoadMore false to
                        // mark the refresh direction.
                        if (entity == null) {
                            mCallBack.getDynamicListDataNull(false);
                            return;
                        }
                        boolean existMore = entity.isExistMore();
                        List<TeacherDynamicBean> list = entity.getLists();
                        if (list != null && !list.isEmpty()) {
                            // existMore chooses how the page enters the cache: true replaces the
                            // cached list and tells the view to clear and show the new data, false
                            // prepends the page to the cached head and reports a normal refresh.
                            if (existMore) {
                                mFTmgr.updateLocalDynamicListData(list);
                                mCallBack.clearLocalRefreshNewData(list);
                            } else {
                                mFTmgr.addToDynamicListHead(list);
                                mCallBack.refreshDynamicListSuccess(list);
                            }
                        } else {
                            mCallBack.getDynamicListDataNull(false);
                        }
                    }
                }

                // I/O, HTTP-code and other-code failures all end in the same
                // refreshDynamicListFail, and the cache is left as it was.
                @Override
                public void onFailure(Request request, IOException e) {
                    if (mCallBack != null)
                        mCallBack.refreshDynamicListFail();
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    if (mCallBack != null)
                        mCallBack.refreshDynamicListFail();
                }

                @Override
                public void httpCodeError(int code) {
                    if (mCallBack != null)
                        mCallBack.refreshDynamicListFail();
                }
            }, TeacherDynamicValueBean.class, tokenParam, fromParam);
    }

    /**
     * 加载更多
     */
    public void pullToLoadMore() {
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token",
                MTApplication.getModel().getEduToken());
        String toTime = "";
        // Same rule as the from-time: a to-time of zero or less becomes an empty toTime parameter.
        boolean getDynamicTtFinished = mFTmgr.getDynamicToTime() > 0;
        if (getDynamicTtFinished)
            toTime += mFTmgr.getDynamicToTime();
        OkHttpManager.Param toParam = new OkHttpManager.Param("toTime", toTime);
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherDynamicList(),
            new OkHttpManager.ITRequestResult<TeacherDynamicValueBean>() {

                @Override
                public void onSuccessful(TeacherDynamicValueBean entity) {
                    if (mCallBack != null) {
                        // A null entity or empty page is reported with isLoadMore true, so one
                        // callback method serves both directions.
                        if (entity == null) {
                            mCallBack.getDynamicListDataNull(true);
                            return;
                        }
                        List<TeacherDynamicBean> list = entity.getLists();
                        if (list != null && !list.isEmpty()) {
                            // Load-more pages are always appended at the tail; existMore is not
                            // consulted in this direction.
                            mFTmgr.addToDynamicListTail(list);
                            mCallBack.loadDynamicListSuccess(list);
                        } else {
                            mCallBack.getDynamicListDataNull(true);
                        }
                    }
                }

                // Every failure kind on load-more maps to loadDynamicListFail, keeping refresh and
                // load-more failures apart for the view.
                @Override
                public void onFailure(Request request, IOException e) {
                    if (mCallBack != null)
                        mCallBack.loadDynamicListFail();
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    if (mCallBack != null)
                        mCallBack.loadDynamicListFail();
                }

                @Override
                public void httpCodeError(int code) {
                    if (mCallBack != null)
                        mCallBack.loadDynamicListFail();
                }
            }, TeacherDynamicValueBean.class, tokenParam, toParam);
    }

    /**
     * 销毁时释放回调
     */
    public void detachView() {
        // After this, pending responses neither update the cache nor reach a view, because both
        // steps are guarded by the callback check.
        if (mCallBack != null)
            mCallBack = null;
    }

    /**
     * Outcomes of the two requests; getDynamicListDataNull serves both directions and tells them
     * apart through isLoadMore.
     */
    public interface DynamicCallBack {
        void showLoadingAni();

        void loadLocalCacheData(List<TeacherDynamicBean> data);

        void getDynamicListDataNull(boolean isLoadMore);

        void loadDynamicListFail();

        void loadDynamicListSuccess(List<TeacherDynamicBean> data);

        void refreshDynamicListFail();

        void refreshDynamicListSuccess(List<TeacherDynamicBean> data);

        void clearLocalRefreshNewData(List<TeacherDynamicBean> data);
    }
}
