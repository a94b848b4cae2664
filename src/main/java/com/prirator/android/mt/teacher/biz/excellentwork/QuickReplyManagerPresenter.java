/*
 * Edits the quick-reply list as a batch. The view gets a copy of the cached list; on save, each
 * edited row is compared with QuickReplyDataManager's cache to build change entries tagged 1 for
 * rows without an id, 2 for changed content and 3 for cleared content or deletion. Deletions from
 * addDeleteReply join every submit until one succeeds. After a successful submit the edited list
 * becomes the cache and is shown, then the full list is fetched again, which replaces the cache
 * and posts Event.QUICK_REPLY_REFRESH. With no changes the fetch runs alone.
 */
package com.prirator.android.mt.teacher.biz.excellentwork;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QuickReplyManagerPresenter {

    private IQuickReplyView mvpView; // 视图

    /**
     * Its entries are appended after all edit entries in each submit.
     */
    private List<QuickReply> mDeleteList; // 被删除的回复列表

    /**
     * Shared singleton; read to detect changes and written after a submit and after a fetch.
     */
    private QuickReplyDataManager mManager;

    public QuickReplyManagerPresenter(IQuickReplyView mvpView) {
        this.mvpView = mvpView;
        mDeleteList = new ArrayList<>();
        mManager = QuickReplyDataManager.getInstance();
    }

    public void detachView() {
        if (mvpView != null)
            mvpView = null;
    }

    /**
     * 初始化回复列表
     */
    public void initData() {
        // 提交时使用深拷贝即可
        String listJson = JSONHelper.toJson(mManager.getReplyList());
        // The view therefore edits a separate list, and the cache keeps the old contents for the
        // comparison in constructQuickReplyList.
        mvpView.showQuickReplyList(JSONHelper.parseArray(listJson, QuickReply.class));
    }

    /**
     * 检查网络是否可用
     * 
     * @return
     */
    private boolean checkNetWorkAvailable() {
        // Shows the network-error toast itself when returning false, so callers only need to stop.
        if (NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            return true;
        } else {
            mvpView.showErrorToast(R.string.common_net_error);
            return false;
        }
    }

    /**
     * 添加要删除的项
     * 
     * @param replyItem
     */
    public void addDeleteReply(QuickReply replyItem) {
        if (replyItem != null && !GeneralUtils.isNullOrEmpty(replyItem.getId())) {
            // Deletions are kept across calls and added to every submit until a submit succeeds.
            QuickReply deleteItem = new QuickReply(replyItem.getId(), replyItem.getContent(), 3);
            mDeleteList.add(deleteItem);
        }
    }

    /**
     * 拼装要提交的数据
     */
    public void constructQuickReplyList(List<QuickReply> list) {
        List<QuickReply> submitList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            // Reverses the caller's list in place; the submit handler reverses it back before
            // caching, so cache order matches the order passed in.
            Collections.reverse(list);

            // 删除无效数据
            Iterator<QuickReply> it = list.iterator();
            // Drops rows with neither id nor content, such as a row with both "" ; the removal
            // also changes the caller's list.
            while (it.hasNext()) {
                QuickReply item = it.next();
                if (GeneralUtils.isNullOrEmpty(item.getId())
                        && GeneralUtils.isNullOrEmpty(item.getContent())) {
                    it.remove();
                }
            }

            for (QuickReply replyItem : list) {
                String itemId = replyItem.getId();
                String itemContent = replyItem.getContent();
                // A row with an id is compared with the cached content: empty content gives tag 3,
                // different content tag 2, and unchanged content sends nothing. Cached "Good"
                // edited to "Great" yields (id, "Great", 2).
                if (GeneralUtils.isNotNullOrEmpty(itemId)) {
                    // 更新已存在的
                    String cacheContent = mManager.getContentByReplyId(itemId);

                    // 删除已存在的
                    if (GeneralUtils.isNullOrEmpty(itemContent)) {
                        QuickReply item = new QuickReply(itemId, itemContent, 3);
                        submitList.add(item);
                    } else if (!itemContent.equals(cacheContent)) {
                        QuickReply item = new QuickReply(itemId, itemContent, 2);
                        submitList.add(item);
                    }
                } else {
                    // 添加新的 (上面已经过滤掉空数据)
                    QuickReply newItem = new QuickReply("", itemContent, 1);
                    // New rows carry an empty id and tag 1.
                    submitList.add(newItem);
                }
            }
        }
        // Pending deletions are appended, so a submit can consist of deletions alone.
        submitList.addAll(mDeleteList);

        // 无修改
        if (submitList.isEmpty()) {
            // Nothing changed: no submit, but the list is still fetched with the network check and
            // busy indicator.
            getAllQuickReplyList(false);
        } else {
            // 提交修改
            submitReplyList(submitList, list);
        }
    }

    /**
     * 提交回复
     * 
     * @param subList
     * @param allList
     * 
     */
    public void submitReplyList(final List<QuickReply> subList, final List<QuickReply> allList) {
        // Without network nothing is sent and mDeleteList is kept for the next try.
        if (checkNetWorkAvailable()) {
            mvpView.showTurning(R.string.common_submiting);
            OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel()
                .getEduToken());
            // Only the change entries are sent, as JSON under "replyJson"; unchanged rows are not
            // included.
            OkHttpManager.Param replyParam = new OkHttpManager.Param("replyJson", JSONHelper.toJson(subList));
            OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getQuickReplyTempUrl(),
                new OkHttpManager.ITRequestResult<Integer>() {

                    @Override
                    public void onSuccessful(Integer entity) {
                        // Cleared before the view check, so deletions are not resent even when no
                        // view is attached; the cache update and refetch below happen only with a
                        // view attached.
                        mDeleteList.clear();
                        if (mvpView != null) {
                            mvpView.hideTurning();
                            // Restores the order passed to constructQuickReplyList before the list
                            // becomes the cache, so the next comparison sees the edited contents.
                            Collections.reverse(allList);
                            mManager.setReplyList(allList);
                            mvpView.showQuickReplyList(allList);
                            // 添加完成之后再次拉取
                            getAllQuickReplyList(true);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        fail(1);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        fail(code);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        fail(code);
                    }

                    // Code 10004 gets its own toast; code 1 from an I/O failure and every other
                    // code get the generic save-failed toast.
                    private void fail(int code) {
                        if (mvpView != null) {
                            mvpView.hideTurning();
                            switch (code) {
                            // 更新内容不存在
                                case 10004:
                                    mvpView.showErrorToast(R.string.quick_reply_resource_not_find);
                                    break;
                                default:
                                    mvpView.showErrorToast(R.string.common_save_fail);
                                    break;
                            }
                        }
                    }
                }, Integer.class, tokenParam, replyParam);
        }
    }

    /**
     * 获取所有快速回复，并刷新缓存
     * @param afterSubmit
     */
    public void getAllQuickReplyList(final boolean afterSubmit) {
        // After a submit the network check and busy indicator are skipped; the submit handler has
        // already hidden the indicator.
        if (!afterSubmit && !checkNetWorkAvailable()) {
            return;
        }
        if (!afterSubmit)
            mvpView.showTurning(R.string.common_submiting);
        OkHttpManager.Param tokenParam = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getQuickReplyTempUrl(),
            new OkHttpManager.IArrayRequestResult<QuickReply>() {

                @Override
                public void onSuccessful(List<QuickReply> value) {
                    if (mvpView != null) {
                        // submitSuccess is shown on every successful fetch, including the
                        // no-change path from constructQuickReplyList.
                        if (!afterSubmit)
                            mvpView.hideTurning();
                        mvpView.showQuickReplyList(value);
                        mvpView.submitSuccess(R.string.common_save_success);
                    }

                    // 更新缓存数据
                    mManager.setReplyList(value);
                    EventBus.getDefault().post(Event.QUICK_REPLY_REFRESH);
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    fail();
                }

                @Override
                public void httpCodeError(int code) {
                    fail();
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    fail();
                }

                private void fail() {
                    // A failed refetch after a submit stays silent, since the edited list is
                    // already cached and shown.
                    if (mvpView != null && !afterSubmit) {
                        mvpView.hideTurning();
                        mvpView.showErrorToast(R.string.common_save_fail);
                    }
                }
            }, QuickReply.class, tokenParam);
    }
}
