/*
 * Keeps a single process-wide quick-reply list, created on the first getInstance call.
 * getReplyList hands out the live list and setReplyList keeps the caller's list as given. Callers
 * that edit must copy first, as QuickReplyManagerPresenter does through JSON. Lookups and removal
 * match ids with equals, and a null or empty id changes nothing. release empties the current list
 * in place, which every holder of that list sees.
 */
package com.prirator.android.mt.teacher.biz.excellentwork;

import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickReplyDataManager {

    private List<QuickReply> mReplyList = new ArrayList<>();

    private static QuickReplyDataManager Instance;

    private QuickReplyDataManager() {

    }

    public static QuickReplyDataManager getInstance() {
        if (Instance == null) {
            Instance = new QuickReplyDataManager();
        }
        return Instance;
    }

    public List<QuickReply> getReplyList() {
        return mReplyList;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to it show through here.
     */
    public void setReplyList(List<QuickReply> mReplyList) {
        this.mReplyList = mReplyList;
    }

    /**
     * 删除某条回复
     * 
     * @param replyId
     */
    public void removeReplyById(String replyId) {
        // Removes every entry carrying that id, not only the first.
        if (!GeneralUtils.isNullOrEmpty(replyId) && !mReplyList.isEmpty()) {
            Iterator<QuickReply> iterator = mReplyList.iterator();
            while (iterator.hasNext()) {
                QuickReply curItem = iterator.next();
                if (replyId.equals(curItem.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 根据reply id获得reply对应的内容
     * 
     * @param replyId
     * @return
     */
    public String getContentByReplyId(String replyId) {
        // Returns "" when the id is null or empty or nothing matches; otherwise the content of the
        // first match.
        String replyContent = "";
        if (!GeneralUtils.isNullOrEmpty(replyId)) {
            if (!mReplyList.isEmpty()) {
                for (QuickReply quickReply : mReplyList) {
                    if (replyId.equals(quickReply.getId())) {
                        replyContent = quickReply.getContent();
                        break;
                    }
                }
            }
        }
        return replyContent;
    }

    public void release() {
        if (mReplyList != null)
            mReplyList.clear();
    }

}
