/*
 * Drives a questionnaire-notice compose screen. It builds the request object sent to the server,
 * keeps drafts on disk, and pre-uploads option attachments before posting. Questions and
 * attachments are reached through static NoticeQuestionCache calls and are keyed by question and
 * option number. taskMapping ties each upload task id back to that pair, so a returned file id can
 * be written into the right option. attachView must run before upload events arrive, and
 * detachView cancels uploads. Sending posts at once, or, when upload tasks are recorded, first
 * bundles the uploads and then posts from onPrepared.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.interfaces.ISendQuizNoticeView;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.AttachmentDraft;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.NoticeQuestionDraft;
import com.prirator.android.mt.teacher.model.NoticeType;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.RequestQuestionSend;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.UploadEvent;
import com.prirator.android.mt.teacher.util.BitmapUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.preupload.PreUploadManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddQuestionListBiz implements PreUploadManager.OnBundledUploadCallback {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private ISendQuizNoticeView mvpView;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object; construct it on the main thread so that posted view updates run there.
     */
    private Handler handler = new Handler();

    public static final String NOTICE_QUESTION_DRAFT = "notice_question_draft_cache";
    /**
     * 换回了一个草稿。
     */
    public static final int OP_UPLOAD = 17;
    /**
     * 如果用户放弃了这个草稿缓存。
     */
    public static final int OP_CANCEL = 18;

    /**
     * 这次发布的内容。
     */
    private RequestQuestionSend postObj = new RequestQuestionSend();

    /**
     * Maps an upload task id (ReplyFile.taskId) to its question and option position. It is filled
     * when an upload starts and read in attachFileIds, and whether it is empty decides in
     * onClickToSend if uploads are bundled before posting.
     */
    private Map<Long, QuizIndex> taskMapping;

    public AddQuestionListBiz() {
        
        // Makes this object the bundled-upload callback of the application's PreUploadManager,
        // which is what later calls onPrepared or onFailed here.
        MTApplication.getPreUploadManager().setOnBundledUploadCallback(this);
        taskMapping = new HashMap<Long, QuizIndex>();
    }    

    public void attachView(ISendQuizNoticeView mvpView) {
        this.mvpView = mvpView;
        // Registration is what lets onEventMainThread receive UploadEvent; detachView must balance
        // it with unregister.
        EventBus.getDefault().register(this);
    }

    public void detachView() {
        // Asks the manager to cancel every cached attachment before the mapping is dropped and the
        // view reference cleared.
        preUploadAllAttachments(OP_CANCEL);
        if (taskMapping != null) {
            taskMapping.clear();
        }
        this.mvpView = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus. The attachment is looked up by question and option
     * number. Op 100 starts a pre-upload only when that option has no file id yet, and op 101
     * drops the mapping and cancels the upload. Other ops and a missing attachment do nothing.
     */
    public void onEventMainThread(UploadEvent event) {
        ReplyFile file = NoticeQuestionCache.getAttachment(event.getQuestionNo(), event.getOptionNo());

        switch (event.getOp()) {
            case 100:
                if (file != null) {
                    if (optionNoFileId(event.getQuestionNo(), event.getOptionNo())) {
                        taskMapping.put(file.taskId(), new QuizIndex(event.getQuestionNo(), event.getOptionNo()));
                        MTApplication.getPreUploadManager().preUpload(file);
                    }
                }
                break;
            case 101:
                if (file != null) {
                    taskMapping.remove(file.taskId());
                    MTApplication.getPreUploadManager().cancel(file);
                }
                break;
        }
    }

    /**
     * Fills the post object from the bundle; re_choose_result must hold a serializable List of
     * RecGroupEntity. Questions are attached later by onQuestionChanged, and picFileIds starts as
     * an empty list.
     */
    public void initData(Bundle mFormatDatas) {
        postObj.setNoticeType(String.valueOf(NoticeType.QUESTIONNAIRE.code()));
        postObj.setTitle(mFormatDatas.getString("title"));
        postObj.setEndTime(mFormatDatas.getLong("endTime"));
        postObj.setNoticeContent(mFormatDatas.getString("noticeContent"));
        postObj.setGroupDtos(filterHadChoose((List<RecGroupEntity>) mFormatDatas.getSerializable("re_choose_result")));
        postObj.setPicFileIds(new ArrayList<String>());
    }

    /**
     * Returns a pruned copy of the receiver tree. Each top-level group is kept if it is selected
     * itself, or if some person or subgroup under it survives pruning.
     */
    private List<RecGroupEntity> filterHadChoose(List<RecGroupEntity> mRecGroupEntities) {
        //深复制新的列表，别动原始列表，不然问题很容易出现
        List<RecGroupEntity> temp = JSONObject.parseArray(JSONObject.toJSONString(mRecGroupEntities), RecGroupEntity.class);
        Iterator<RecGroupEntity> ite = temp.iterator();
        while (ite.hasNext()) {
            RecGroupEntity entity = ite.next();
            // 删除没有被选择的并且里面孩子都不属于全选的
            if (!(entity.isSelect() || (filterAndCalIsChoose(entity.getPersonEntities()) | filterGroupAndCalIsChoose(entity.getChildren())))) {
                ite.remove();
            }
        }
        return temp;
    }

    // 从包含两层以下的实体类列表中过滤删除不是全选的父选框，并计算是否有全选的
    private boolean filterGroupAndCalIsChoose(List<RecGroupEntity> children) {
        boolean isHasChoose = false;
        if (children == null || children.isEmpty()) {
            isHasChoose = false;
        } else {
            Iterator<RecGroupEntity> ite = children.iterator();
            while (ite.hasNext()) {
                RecGroupEntity entity = ite.next();
                //还是和上面的判断逻辑一样，这里没变
                if (!(entity.isSelect() || (filterAndCalIsChoose(entity.getPersonEntities()) | filterGroupAndCalIsChoose(entity.getChildren())))) {
                    ite.remove();
                } else {
                    isHasChoose = true;
                }
            }
        }
        return isHasChoose;
    }

    // 从RecPersonEntity列表中过滤删除不是全选的实体类，并计算是否有全选的item
    private boolean filterAndCalIsChoose(List<RecPersonEntity> recPersonEntities) {
        boolean isHaveChoose = false;
        if (recPersonEntities == null || recPersonEntities.isEmpty()) {
            isHaveChoose = false;
        } else {
            Iterator<RecPersonEntity> ite = recPersonEntities.iterator();
            while (ite.hasNext()) {
                RecPersonEntity entity = ite.next();
                //没选的，或者type为0、1的，都删除
                if (!entity.isSelect() || entity.getType() == 0 || entity.getType() == 1) {
                    ite.remove();
                } else {
                    isHaveChoose = true;
                }
            }
        }
        return isHaveChoose;
    }

    /**
     * Questionnaire is changed.
     */
    public void onQuestionChanged() {
        postObj.setQuestions(NoticeQuestionCache.get());

        if (mvpView != null) {
            //设置留空
            mvpView.setNoneQuestionVisibility(NoticeQuestionCache.count() == 0);
        }
        initRightTvStyle();

    }

    /**
     * Enables the top-right action only when the cache holds at least one question; with no view
     * attached nothing happens.
     */
    private void initRightTvStyle() {
        // 有题目时右上角按钮可用
        if (mvpView != null) {
            if (NoticeQuestionCache.count() > 0) {
                mvpView.initRightTv(true);
            } else {
                mvpView.initRightTv(false);
            }
        }
    }

    /**
     * Save the current quiz questions as a draft.
     */
    public void saveDraft(List<NoticeQuestion> questionList, SparseArray<SparseArray<ReplyFile>> attachments) {
        NoticeQuestionDraft draft = new NoticeQuestionDraft();
        if (questionList != null && questionList.size() > 0) {
            draft.setQuestions(questionList);

            String attachmentJson = serialize(attachments);
            if (logger.isInfoEnabled()) {
                logger.info("attachmentJson:" + attachmentJson);
            }
            draft.setAttachmentJson(attachmentJson);
            String cacheDraftString = JSONObject.toJSONString(draft);
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.DRAFT, getDraftKey(), cacheDraftString);
            if (logger.isInfoEnabled()) {
                logger.info("keep draft success:" + cacheDraftString);
            }
        } else {
            // remove all
            String cacheDraftString = JSONObject.toJSONString(draft);
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.DRAFT, getDraftKey(), cacheDraftString);
        }
    }

    /**
     * JSON it.
     * 
     * @param attachments
     * @return
     */
    private String serialize(SparseArray<SparseArray<ReplyFile>> attachments) {
        List<AttachmentDraft> temp = new ArrayList<AttachmentDraft>();
        for (int i = 0; i < attachments.size(); i++) {
            int questionNo = attachments.keyAt(i);
            // get the object by the key.
            SparseArray<ReplyFile> obj = attachments.get(questionNo);
            for (int j = 0; j < obj.size(); j++) {
                int optionNo = obj.keyAt(j);
                // get the object by the key.
                ReplyFile replyFile = obj.get(optionNo);
                temp.add(new AttachmentDraft(questionNo, optionNo, replyFile));
            }
        }
        return JSONHelper.toJson(temp);
    }

    /**
     * Parse the attachment json.
     * 
     * @param attachmentJson
     * @return
     */
    private SparseArray<SparseArray<ReplyFile>> deserialize(String attachmentJson) {
        List<AttachmentDraft> temp = JSONHelper.parseArray(attachmentJson, AttachmentDraft.class);
        if (temp == null) {
            return null;
        } else {
            SparseArray<SparseArray<ReplyFile>> ret = new SparseArray<SparseArray<ReplyFile>>();
            for (int i = 0; i < temp.size(); i++) {
                AttachmentDraft attach = temp.get(i);

                SparseArray<ReplyFile> options;
                if (ret.get(attach.getQuesionNo()) == null) {
                    options = new SparseArray<ReplyFile>();
                    ret.append(attach.getQuesionNo(), options);
                } else {
                    options = ret.get(attach.getQuesionNo());
                }

                if (options.get(attach.getOptionNo()) == null) {
                    options.append(attach.getOptionNo(), attach.getReplyFile());
                } else {
                    options.setValueAt(attach.getOptionNo(), attach.getReplyFile());
                }
            }
            return ret;
        }
    }

    /**
     * Uses the same per-account key as saveDraft and loadDraft.
     */
    public void clearDraft() {
        KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
    }

    /**
     * Load draft to UI, and start the upload task.
     * 
     * @return is there draft to be retrieved.
     */
    public boolean loadDraft() {
        NoticeQuestionDraft draft = getDraft();//获取草稿
        if (draft != null) {
            if (draft.getQuestions() != null && draft.getQuestions().size() > 0) {
                NoticeQuestionCache.init(draft.getQuestions(), deserialize(draft.getAttachmentJson()));

                onQuestionChanged();
                preUploadAllAttachments(OP_UPLOAD);
                return true;
            } else {
                //去掉draft
                NoticeQuestionCache.clear();
            }
        } else {
            NoticeQuestionCache.clear();
        }
        return false;
    }

    /**
     * Walks every cached attachment. OP_UPLOAD starts pre-uploads only for options that still have
     * no file id and records their task ids. OP_CANCEL cancels every attachment without touching
     * the mapping. Any other op does nothing.
     */
    private void preUploadAllAttachments(int op) {
        for (int i = 0; i < NoticeQuestionCache.attachments().size(); i++) {
            // Get the key at the specified index.
            int questionNo = NoticeQuestionCache.attachments().keyAt(i);
            // Get the object by the key.
            SparseArray<ReplyFile> obj = NoticeQuestionCache.attachments().get(questionNo);

            if (obj != null) {
                for (int j = 0; j < obj.size(); j++) {
                    int optionNo = obj.keyAt(j);
                    ReplyFile file = obj.get(optionNo);

                    if (file != null) {
                        if (op == OP_UPLOAD) {
                            if (optionNoFileId(questionNo, optionNo)) {
                                MTApplication.getPreUploadManager().preUpload(file);
                                taskMapping.put(file.taskId(), new QuizIndex(questionNo, optionNo));
                            }

                        } else if (op == OP_CANCEL) {
                            MTApplication.getPreUploadManager().cancel(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * True means the option still has no file id, so its attachment needs uploading. Out-of-range
     * indices or a null link along the chain leave fileId null, so those cases also return true.
     */
    private boolean optionNoFileId(int questionNo, int optionNo) {
        String fileId = null;
        try {
            fileId = NoticeQuestionCache.get().get(questionNo).getOptions().get(optionNo).getOptionFileId();
        } catch (IndexOutOfBoundsException e) {
        } catch (NullPointerException e){
            
        }
        return TextUtils.isEmpty(fileId);
    }

    /**
     * 将所有还未上传的资源文件都传输到服务器
     */
    private void commitAttachments() {
        List<ReplyFile> list = new ArrayList<ReplyFile>();
        for (int i = 0; i < NoticeQuestionCache.attachments().size(); i++) {
            // Get the key at the specified index.
            int questionNo = NoticeQuestionCache.attachments().keyAt(i);
            // Get the object by the key.
            SparseArray<ReplyFile> obj = NoticeQuestionCache.attachments().get(questionNo);

            if (obj != null) {
                for (int j = 0; j < obj.size(); j++) {
                    int optionNo = obj.keyAt(j);
                    ReplyFile file = obj.get(optionNo);

                    if (file != null) {
                        if (optionNoFileId(questionNo, optionNo)) {
                            list.add(file);
                            taskMapping.put(file.taskId(), new QuizIndex(questionNo, optionNo));
                        }
                    }
                }
            }
        }
        MTApplication.getPreUploadManager().bundle(list, 60L, TimeUnit.SECONDS);//60 超时
    }

    /**
     * Get draft.
     * 
     * @return
     */
    private NoticeQuestionDraft getDraft() {
        String draftString = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
        if (draftString != null) {
            NoticeQuestionDraft mDraft = JSONObject.parseObject(draftString, NoticeQuestionDraft.class);

            if (mDraft != null) {
                return mDraft;
            }
        }

        return null;
    }

    /**
     * Generate the draft key on local storage, according to user id.
     * 
     * @return
     */
    private String getDraftKey() {
        String sId = PreferencesUtils.getString("login_infos", "account");

        if (sId == null) {
            sId = "teacher";
        }

        // int + String is string concatenation here, not addition, so String.valueOf only receives
        // an already built string.
        String ret = String.valueOf(NOTICE_QUESTION_DRAFT.hashCode() + sId);

        if (logger.isInfoEnabled()) {
            logger.info("Questionnaire draft key=" + ret);
        }

        return ret;
    }

    /**
     * Send PostObj to Web.
     */
    public void onClickToSend() {
        //空判断
        if (NoticeQuestionCache.count() <= 0 || postObj == null) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            if (mvpView != null){
                mvpView.showError(R.string.common_net_error);
            }
            return;
        }
                
        if (mvpView != null){
            mvpView.startLoading();
        }
        if (taskMapping.size() > 0) {
            commitAttachments();
        } else {
            doPostNoticeQuestion();
        }
    }
    
    /**
     * Serializes the post object at call time, so attachFileIds must run before it. The JSON is
     * sent as the json form parameter with the user token. Every outcome reaches the view through
     * the handler and does nothing once the view is detached.
     */
    public void doPostNoticeQuestion() {
        String json = JSONObject.toJSONString(postObj);
        Log.d("PostNoticeQuestion", "json" + ":" + json);
        
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getNewNoticeUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                // Cleared in the callback itself rather than through the handler, so after a
                // successful send there is no draft left to restore.
                clearDraft();
                NoticeQuestionCache.clear();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mvpView != null){
                            mvpView.commitOk();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mvpView != null){
                            mvpView.commitFailed();
                        }
                    }
                });
            }

            @Override
            public void httpCodeError(int httpCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mvpView != null){
                            mvpView.commitFailed();
                        }
                    }
                });
            }

            @Override
            public void otherCodeWithValue(final int value_code, String value) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 10033 gets its own view message; any other code reaching
                        // this callback is reported as a generic failure.
                        if (10033 == value_code) {
                            if (mvpView != null){
                                mvpView.commitNoValidTime();
                            }
                        } else {
                            if (mvpView != null){
                                mvpView.commitFailed();
                            }
                        }
                    }
                });
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("json", json));
    }

    @Override
    public void onPrepared(List<ResourceFile> files) {
        // add to the posting object of each option.
        attachFileIds(files);
        doPostNoticeQuestion();
    }

    @Override
    public void onFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mvpView != null){
                    mvpView.commitFailed();
                }
            }
        });
    }

    /**
     * For each returned file, finds its position through taskMapping and bounds-checks the
     * question and option indices before writing the file id and image size. Null files, unknown
     * task ids and out-of-range indices are skipped. Example: task 42 mapped to (1,0) sets option
     * 0 of question 1.
     */
    private void attachFileIds(List<ResourceFile> files) {
        boolean refreshPostObj = false;
        for (int i = 0; i < files.size(); i++) {
            ResourceFile resFile = files.get(i);
            if (resFile != null) {
                QuizIndex index = taskMapping.get(resFile.getTaskId());

                if (index != null) {
                    NoticeQuestion question = null;
                    if (index.questionNo < NoticeQuestionCache.count()) {
                        question = NoticeQuestionCache.get().get(index.questionNo);
                    }

                    if (question != null) {
                        Option option = null;
                        if (index.optionNo < question.getOptions().size()) {
                            option = question.getOptions().get(index.optionNo);

                            if (option != null) {
                                option.setOptionFileId(resFile.getFileId());

                                String path = resFile.getPath();
                                // Element 0 is used as width and element 1 as height, both read
                                // from the uploaded file's local path.
                                int[] wh_i = BitmapUtil.getSize(path);
                                option.setWidth(wh_i[0]);
                                option.setHeight(wh_i[1]);

                                refreshPostObj = true;
                            }
                        }
                    }
                }
            }
        }

        // The post object is refreshed only when at least one option was changed.
        if (refreshPostObj) {
            postObj.setQuestions(NoticeQuestionCache.get());
        }

    }
    /**
     * Question and option positions of one attachment, used as list indices into the cache in
     * attachFileIds.
     */
    private static class QuizIndex {
        int questionNo;
        int optionNo;

        public QuizIndex(int questionNo, int optionNo) {
            this.questionNo = questionNo;
            this.optionNo = optionNo;
        }
    }
}
