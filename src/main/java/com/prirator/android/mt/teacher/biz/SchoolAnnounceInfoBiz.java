/*
 * Loads one school notice, which may be a questionnaire, by its record id from a disk cache and
 * from the network. It then fills the header views and builds one question view per question, and
 * keeps the user's answers in submitList as options are tapped and text is typed.
 * loadNoticeInfoByRecId and requestGetNoticeInfo fill the shared info field and report through
 * QueryInfoCallBack. addQuestionView must run before getNoticeQuestionSubmits, because it builds
 * noticeQuestionSubmit, seeds submitList and records the mOldSubmitString baseline.
 * getNoticeQuestionSubmits turns submitList into the payload that submitPostQuestion posts, and
 * setNoticeInfoCache writes the submitted answers back into the cached notice. Every view listener
 * edits submitList in place and then calls checkRightBtnStyle, which reports through
 * ModifyQuestinCallBack.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.NoticeInfo;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.NoticeQuestionResults;
import com.prirator.android.mt.teacher.model.NoticeQuestionSubmit;
import com.prirator.android.mt.teacher.model.NoticeType;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.QuestionResult;
import com.prirator.android.mt.teacher.model.QuestionType;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.EmojiFilter;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.AutoTextView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-notice state (info, noticeQuestionSubmit, submitList, mOldSubmitString) that nothing
 * here resets. loadLocalInfo reads the cache only while info is still null, so an instance reused
 * for a second record id keeps the first notice.
 */
public class SchoolAnnounceInfoBiz {

    /**
     * log标签
     */
    private static final String TAG = SchoolAnnounceInfoBiz.class.getSimpleName();
    /**
     * Used to inflate views, read colours and system services, and start DownloadImgActivity when
     * an option image is tapped.
     */
    private Context mContext;
    /**
     * Receives the outcome of loadNoticeInfoByRecId and of the network refresh it may start.
     */
    private QueryInfoCallBack mCallBack;
    /**
     * Receives the outcome of submitPostQuestion.
     */
    private SubmitQuestionCallBack mSubCallBack;
    /**
     * Receives showRightBtn calls from dealRightBtnStyle each time an answer changes.
     */
    private ModifyQuestinCallBack mModifyCallBack;

    /**
     * Loading callbacks. queryFail covers an empty record id and any failed request while no
     * notice is held. initLocalSuccess fires when a cached copy was found. querysuccess fires when
     * the server copy differs from what was held, and checklocalOverdue when it is identical.
     */
    public interface QueryInfoCallBack{
        /**查询网络失败*/
        void queryFail();
        /**查询网络成功*/
        void querysuccess(NoticeInfo info);
        /**本地无缓存信息，且当前网络不可用*/
        void queryNetNull();
        /**初始化本地成功*/
        void initLocalSuccess(NoticeInfo info);
        /** 初始化本地为空*/
        void initLocalNull();
        /**校验本地缓存过期 */
        void checklocalOverdue(NoticeInfo info);
        /**本地缓存已撤回*/
        void localWithdrawn(String recId);
        /**接口返回已撤回*/
        void queryWithdrawn(String recId);
    }

    /**
     * submitSuccess gets the held info and the exact submit object that was posted, so the caller
     * can pass both to setNoticeInfoCache.
     */
    public interface SubmitQuestionCallBack{
        /**提交成功*/
        void submitSuccess(NoticeInfo info,NoticeQuestionSubmit submit);
        /**提交过期*/
        void submitOverDeadLine(NoticeInfo info);
        /**提交失败*/
        void submitFail();
    }

    /**
     * Only showRightBtn is called from code shown here.
     */
    public interface ModifyQuestinCallBack{
        /**是否有修改*/
        void hasModify(boolean hasModify);
        /**根据是否回答或答案不全，动态设置右按钮文案样式*/
        void showRightBtn(boolean show);
    }



    /**
     * Set only by setQuizHeader while a questionnaire is still open: MODIFY when the user already
     * joined, COMMIT otherwise. It keeps its previous value, null at first, for overdue notices
     * and for setNormalHeader.
     */
    public OperationType mOperationType;
    public enum OperationType{
        COMMIT,
        MODIFY
    }




    /**
     * JSON of submitList taken right after getNoticeQuestionSubmit seeds it. dealModifyMode
     * compares the current JSON with it. It stays empty until a notice with a non-null question
     * list has been built, and both dealRightBtnStyle and dealModifyMode read an empty value as
     * having no baseline.
     */
    private String mOldSubmitString = "";

    /**
     * The notice shown on screen. It is null until the cache or the network fills it, and a newer
     * server copy replaces it only when its JSON differs.
     */
    public NoticeInfo info;
    /**
     * Built by addQuestionView with one NoticeQuestionResults per question in question order.
     * getNoticeQuestionSubmits rewrites the answers of its entries on every call.
     */
    public NoticeQuestionSubmit noticeQuestionSubmit;
    /**
     * One single-key map per question, keyed by question id. The value lists answer maps with keys
     * "answer", "optionId" and "questionType", plus "optionType" for choice options. A question
     * with no saved answer maps to null, and the listeners replace that null with a new list on
     * first input. Single-choice questions keep their answer at index 0; multiple choice keeps one
     * map per checked option.
     */
    public List<Map<String, List<Map<String, String>>>> submitList = new ArrayList<>();
    /**
     * 这个是用来存放不定数量的多选题还有单选题的选择项。
     * Map("问题ID",Map<String,List>))这中存储方式，因为每个问题下面
     * 的选项有多个，可能有输入文本框，这个可以解决。对于多选来说，是
     * 过滤ID来添加内容到submit中，这含有数组，访问也比较方便。对于单
     * 选来说，是替换ID，比较方便。至于调用Submit，本地和网络都比较方
     * 便。
     **/

    public SchoolAnnounceInfoBiz(Context mContext, QueryInfoCallBack mCallBack,SubmitQuestionCallBack mSubCallBack,ModifyQuestinCallBack mModifyCallBack) {
        // The callbacks are stored as given and called later without null checks, so callers must
        // pass all three.
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        this.mSubCallBack = mSubCallBack;
        this.mModifyCallBack = mModifyCallBack;
        // Widest size an option image may take, in pixels: screen width minus 80 dp converted by
        // dip2px. If 80 dp came to 240 px on a 1080 px wide screen, newWidth would be 840.
        newWidth = ActivityUtil.getScreenWidth(mContext) - (int) ActivityUtil.dip2px(mContext, 80);
    }



    public String getMediaFileId(){
      // Returns null while no notice is loaded.
      return info!=null ?info.getMediaFileId():null;
    }

    public String getNoticeHtml(){
        return info!=null ?info.getNoticeHtml():null;
    }

    public  ArrayList<String> getFileIds(){
        // The cast needs the notice's file id list to be an ArrayList; null comes back while no
        // notice is loaded.
        return info!=null ?(ArrayList<String>)info.getFileIds():null;
    }

    public Integer getSecond(){
        // Falls back to 0 while no notice is loaded.
        return info!=null?info.getSecond():Integer.valueOf(0);
    }

    /**
     * Chooses between cache and network. An empty record id fails at once. A cached copy is shown
     * first and then refreshed only when the network is up. With no cached copy, the caller's
     * isLocalWithdrawn flag is reported as withdrawn; otherwise the notice is fetched, or
     * queryNetNull reports that there is neither cache nor network.
     */
    public void loadNoticeInfoByRecId(String recId,String noticeId,boolean isLocalWithdrawn){

        if (TextUtils.isEmpty(recId)){
            mCallBack.queryFail();
        }else{
            // loadLocalInfo also returns false when info is already set, so a repeat call on the
            // same instance takes the no-cache branch and never calls initLocalSuccess again.
            boolean hasLocalInfo=loadLocalInfo(recId);
            if(hasLocalInfo){
                mCallBack.initLocalSuccess(info);//初始化本地数据数据
                // An offline user sees only the cached copy; no failure is reported for the
                // skipped refresh.
                if(NetworkUtil.isNetworkAvailable(MTApplication.getContext())){
                    requestGetNoticeInfo(recId);
                }
            }
            else{
                // The withdrawn flag is consulted only when nothing was cached; a cached copy is
                // shown even when the flag is true.
                if(isLocalWithdrawn){
                    mCallBack.localWithdrawn(recId);
                }else{
                    if (NetworkUtil.isNetworkAvailable(MTApplication.getContext())){
                        requestGetNoticeInfo(recId);
                    }else{
                        mCallBack.queryNetNull();
                    }
                }
            }
        }
    }
    /**
     * Fetches the notice detail with the record id appended directly to the detail URL and the
     * user's edu token as a parameter. The result is parsed as NoticeInfo and compared with what
     * is already held.
     */
    public void requestGetNoticeInfo(final String recId) {
        String url = APPConfiguration.getSchoolAnnouncementDetail() + recId;
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.ITRequestResult<NoticeInfo>() {
            public void onSuccessful(NoticeInfo entity) {
                    // When a cached copy is held, the two are compared as serialized JSON strings.
                    // Only a difference replaces info, rewrites the cache and fires querysuccess;
                    // an identical copy fires checklocalOverdue with the copy already held.
                    if(info!=null){
                        String newInfo=JSONObject.toJSONString(entity);
                        String oldInfo=JSONObject.toJSONString(info);
                        if(!newInfo.equals(oldInfo)){
                            info=entity;
                            restoreLocalInfo(recId);
                            mCallBack.querysuccess(info);
                        }else{
                            mCallBack.checklocalOverdue(info);
                        }
                    }
                    else {
                        // First load with nothing cached: keep the result, cache it, and report
                        // it.
                        info=entity;
                        restoreLocalInfo(recId);
                        mCallBack.querysuccess(info);
                    }
            }

            // Failures are reported only when nothing is on screen. If a cached copy is shown, a
            // failed refresh is silent and the cached copy stays.
            public void onFailure(Request request, IOException e) {
                if (info==null){
                    queryFail();
                }
            }

            public void httpCodeError(int errorCode) {
                if (info==null){
                    queryFail();
                }
            }

            // Code 10004 is reported as withdrawn, and any other code as a failure, but again only
            // when no notice is held.
            public void otherCodeWithValue(int code, String value) {
                Log.d(TAG, "getNoticeInfo-->code=" + code);
                switch (code) {
                    case 10004:
                        if (info == null) {
                            mCallBack.queryWithdrawn(recId);
                        }
                        break;
                    default:
                        if (info==null){
                            queryFail();
                        }
                        break;

                }
            }

           // Local helper so every failure branch goes through the same callback.
           private void  queryFail(){
               mCallBack.queryFail();
           }



        }, NoticeInfo.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }



    /**
     * Posts the reply as a single "json" parameter holding the serialized submit object, together
     * with the token. The argument shadows the field of the same name, so whatever
     * getNoticeQuestionSubmits produced is what gets sent.
     */
    public void submitPostQuestion(final NoticeQuestionSubmit noticeQuestionSubmit){
        String url =APPConfiguration.getSchoolAnnouncementReplyUrl();
        OkHttpManager.getInstance().requestAsyncPost(url, new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String entity) {
                // The response body is ignored; success hands back info and the posted object
                // unchanged.
                mSubCallBack.submitSuccess(info,noticeQuestionSubmit);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                submitFail();
            }

            @Override
            public void httpCodeError(int errorCode) {
                submitFail();
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                switch (code) {
                    // Code 20012 gets its own deadline callback. Every other code, HTTP error and
                    // IO failure goes to submitFail.
                    case 20012:
                        mSubCallBack.submitOverDeadLine(info);
                        break;
                    default:
                        submitFail();
                        break;
                }
            }

            private void submitFail(){
                mSubCallBack.submitFail();

            }
        },new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),new OkHttpManager.Param("json", JSONObject.toJSONString(noticeQuestionSubmit)));

    }

    /**
     * 缓存最新校内公告问卷
     * @param recId
     */
    private void restoreLocalInfo(String recId) {
        // The cache key is recId.hashCode() written as decimal text. loadLocalInfo and
        // setNoticeInfoCache build the same key, so all three share one slot per record id.
        // Nothing is written while info is null.
        if(info!=null){
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.SCHOOL_NOTICES, "" + recId.hashCode(),  JSONObject.toJSONString(info));
        }
    }

    /**
     * 获取本地校内公告问卷缓存，
     * 仅在info为空时读取缓存
     * @param recId
     */
    private boolean loadLocalInfo(String recId) {
        // Returns true only when info was null and the cache held a non-empty string that parsed
        // into a NoticeInfo; in that case info is set as a side effect. An existing info, a
        // missing entry or a failed parse all return false and leave info alone.
        if(info==null){
            String infoStr = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.SCHOOL_NOTICES, "" + recId.hashCode());
            if(infoStr!=null&&!infoStr.isEmpty()){
                NoticeInfo tempInfo = JSONObject.parseObject(infoStr,NoticeInfo.class);
                if(tempInfo!=null){
                    info=tempInfo;
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return  false;
            }
        }
        else{
           return false;
        }

    }

    /**
     * Does nothing until a notice is loaded. The page finish task is handed to the web view's load
     * call with the notice HTML, media file id and file ids.
     */
    public void loadWebContent(final EmbeddedWebView viewNoticeContent, WebAudioService audioService, final Runnable pageFinishTask) {
        if(info!=null){
            viewNoticeContent.load(getNoticeHtml(), getMediaFileId(), audioService, getFileIds(), pageFinishTask);
        }
    }

    /**
     * Prefers the live account's display name. If that is null or empty, it reads the cached login
     * record, whose key is two hashCodes joined as text: hashes 12 and 34 give the key "1234". It
     * returns "" when neither source has a name.
     */
    private String getReceiveName(){
        String receiverName = "";

        if (MTApplication.getModel().getAccount() != null) {
            receiverName = MTApplication.getModel().getAccount().getDisplayName();
        }

        if (GeneralUtils.isNullOrEmpty(receiverName)) {
            String userBaseString = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, CacheUtil.getUserId().hashCode() + String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()));
            if (GeneralUtils.isNotNullOrEmpty(userBaseString)) {
                UserBase account = UserBaseUtil.getUserBase(userBaseString);
                if (account != null) {
                    receiverName = account.getDisplayName();
                }
            }
        }

        return receiverName;
    }
    /**
     * Fills the header of a questionnaire and decides the state of the right-hand button. An
     * overdue flag on the notice wins first. Otherwise the deadline is compared with a
     * network-synced clock.
     */
    public void setQuizHeader(TextView rightTv, AutoTextView tvTitle, RelativeLayout rlTimeLine,
                              TextView tvCutOffTime, TextView tvSenderName, TextView tvReceivers, TextView tvSendTime, TextView tvSummary) {

        if (info != null) {

            String noticeTitle = info.getTitle();
            long cutOffTime = info.getEndTime();
            long sendTime = info.getPublishTime();
            String senderName = info.getSenderName();
            String receiverName = getReceiveName();

            tvTitle.setMText(noticeTitle);
            // The deadline label is the task_deadline string followed by the formatted end time.
            tvCutOffTime.setText(getStringById(R.string.task_deadline)+ TimeHelper.getFormateTimeFour(cutOffTime));
            long ntpTime ;
            // The SDK service's NTP time is used so the deadline check does not depend on the
            // device clock. If the remote call throws, the device clock is used instead.
            try {
                ntpTime = MTApplication.getSdkService().syncGetNtpTime();
            } catch (RemoteException e) {
                e.printStackTrace();
                ntpTime = new Date().getTime();
            }

            tvSenderName.setText(senderName);
            tvReceivers.setText(receiverName);
            tvSendTime.setText(TimeHelper.getFormateTimeTwo(sendTime));

            // Overdue questionnaire: the button stays visible but disabled, the time-line row is
            // shown and the deadline turns the overdue colour. The button text and mOperationType
            // are left as they were.
            if(info.isOverDue()){ //过期问卷
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setEnabled(false);
                rlTimeLine.setVisibility(View.VISIBLE);
                tvCutOffTime.setTextColor(ContextCompat.getColor(mContext, R.color.questionary_over_due));
            }else{
                // endTime is compared directly with the clock value, which is milliseconds since
                // the epoch when the Date fallback is used. An end time still ahead of now means
                // answers can be given.
                if (cutOffTime > ntpTime) { // 截止时间大于当前时间，则显示commit按钮
                    // A user who already joined gets an enabled edit button at once. A new user
                    // gets a disabled commit button until showRightBtn enables it.
                    if(info.isJoin()){//已回答问卷
                        mOperationType = OperationType.MODIFY;
                        rightTv.setText(R.string.task_edit);
                        rightTv.setEnabled(true);
                    }else{//没回答问卷
                        mOperationType = OperationType.COMMIT;
                        rightTv.setText(R.string.task_commit);
                        rightTv.setEnabled(false);
                    }
                    rightTv.setVisibility(View.VISIBLE);
                    rlTimeLine.setVisibility(View.GONE);
                    tvCutOffTime.setTextColor(ContextCompat.getColor(mContext, R.color.app_main_color));
                } else { //过期问卷
                    rightTv.setVisibility(View.VISIBLE);
                    rightTv.setEnabled(false);
                    rlTimeLine.setVisibility(View.VISIBLE);
                    tvCutOffTime.setTextColor(ContextCompat.getColor(mContext, R.color.questionary_over_due));
                }
            }


            // The summary reads sender, then the send_to string, then the receiver, a space and
            // the send time in the long format.
            String summary = senderName + getStringById(R.string.send_to) + receiverName + " " + TimeHelper.getFormateTimeFour(sendTime);
            tvSummary.setText(summary);
        }
    }

    /**
     * Header for a plain notice. The forward button is shown and enabled only when the user may
     * send notices. INVISIBLE, rather than GONE, keeps its space in the layout. The deadline row
     * and label are always hidden.
     */
    public void setNormalHeader(TextView rightTv, AutoTextView tvTitle, RelativeLayout rlTimeLine,
                                TextView tvCutOffTime, TextView tvSenderName, TextView tvReceivers, TextView tvSendTime, TextView tvSummary) {

        if (info != null) {
            if(!FTPermissionUtil.getInstance().authSendNotice()) {
                rightTv.setText(mContext.getString(R.string.forward_string));
                rightTv.setVisibility(View.INVISIBLE);
                rightTv.setEnabled(false);
            }
            else{
                rightTv.setText(mContext.getString(R.string.forward_string));
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setEnabled(true);
            }
            rlTimeLine.setVisibility(View.GONE);
            tvCutOffTime.setVisibility(View.GONE);

               String  noticeTitle = info.getTitle();
               long cutOffTime = info.getEndTime();
               long sendTime = info.getPublishTime();
               String senderName = info.getSenderName();
               String receiverName = getReceiveName();

                tvTitle.setMText(noticeTitle);
                tvSenderName.setText(senderName);
                tvReceivers.setText(receiverName);
                tvSendTime.setText(TimeHelper.getFormateTimeTwo(sendTime));

                String summary = senderName + getStringById(R.string.send_to) + receiverName + " " + TimeHelper.getFormateTimeFour(sendTime);
                tvSummary.setText(summary);

        }
    }


    /**
     * Builds the reply from submitList. For each question map it finds the matching entry in
     * noticeQuestionSubmit and rebuilds that entry's answers from the answer maps through setData.
     * Questions with no usable answer are collected and then dropped from a JSON copy, so only
     * answered questions are sent.
     */
    public NoticeQuestionSubmit getNoticeQuestionSubmits() {
        List<NoticeQuestionResults> noticeQuestionResultses = new ArrayList<NoticeQuestionResults>();
        // With nothing recorded, no answers are rebuilt and the copy below is the seeded submit
        // object as it stands.
        if (submitList == null || submitList.size() == 0) {
        } else {
            for (Map<String, List<Map<String, String>>> questionMap : submitList) {
                Set<String> key = questionMap.keySet();
                for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                    String questionId = it.next();
                    List<Map<String, String>> answerList = questionMap.get(questionId);
                    // Needs addQuestionView to have built noticeQuestionSubmit first; before that
                    // this field is null.
                    List<NoticeQuestionResults> noticeQuestions = noticeQuestionSubmit.getNoticeQuestions();
                    for (int i = 0; i < noticeQuestions.size(); i++) {
                        if (questionId.equals(noticeQuestions.get(i).getQuestionId())) {
                            // The entry's answers are cleared so they are rebuilt only from the
                            // current answer maps and do not pile up over repeated calls.
                            noticeQuestions.get(i).setAnswers(null);
                            List<QuestionResult> answers = noticeQuestions.get(i).getAnswers();
                            if (answers == null) {
                                answers = new ArrayList<QuestionResult>();
                                // A null list is the seeded marker for a question with no answer
                                // yet, so the whole question counts as unanswered.
                                if (answerList == null || answerList.size() == 0) {
                                    noticeQuestionResultses.add(noticeQuestions.get(i));
                                }
                                else {
                                    for (Map<String, String> answerMap : answerList) {
                                        String questionType = answerMap.get("questionType");
                                        String optionId = answerMap.get("optionId");
                                        String answer = answerMap.get("answer");
                                        // Switching on a String throws on null, so every answer
                                        // map must carry "questionType". All the maps created in
                                        // this class do.
                                        switch (questionType) {
                                            case NoticeQuestion.QUESTION_TYPE_ANSWER:                   //问答题
                                                // Text question: an empty string marks it
                                                // unanswered, and any other text becomes its single
                                                // answer.
                                                if (!"".equals(answer)) {
                                                    setData(answer, optionId, answers, noticeQuestions.get(i), questionType);
                                                } else {        //未回答该问题，将问题加入submit数组中，且answers为空
                                                    noticeQuestionResultses.add(noticeQuestions.get(i));
                                                }
                                                break;
                                            case NoticeQuestion.QUESTION_TYPE_MULTIPLE:        //多选
                                                String optionType = answerMap.get("optionType");
                                                // A text option of a multiple choice question with
                                                // blank text or id is skipped without marking the
                                                // question. If it is the only map for the question,
                                                // the entry keeps the null answers set above and
                                                // stays in the payload.
                                                if("2".equals(optionType)){
                                                    if (!"".equals(answer)&&!"".equals(optionId)) {
                                                        setData(answer, optionId, answers, noticeQuestions.get(i), questionType);
                                                    } else {        //题目为文本域，但是没有输入内容
                                                    }
                                                }
                                                else{
                                                    // Plain multiple choice option: any option id
                                                    // counts. An empty id marks the whole question
                                                    // unanswered even when other maps for it are filled.
                                                    if(!"".equals(optionId)) {
                                                        setData(answer, optionId, answers, noticeQuestions.get(i), questionType);
                                                    }
                                                    else {        //多选题，没有点击选项，则将问题加入到submit数组中，且answers为空
                                                        noticeQuestionResultses.add(noticeQuestions.get(i));
                                                    }

                                                }
                                                break;
                                            case NoticeQuestion.QUESTION_TYPE_RADIO:        //单选
                                                    String selectedOptionType = answerMap.get("optionType");
                                                    // Single choice with a text option counts only when
                                                    // both the text and the option id are non-empty.
                                                    // Otherwise the question is dropped.
                                                    if("2".equals(selectedOptionType)){
                                                        if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(optionId)) {        //题目为文本域，但是没有输入内容

                                                            noticeQuestionResultses.add(noticeQuestions.get(i));
                                                        } else {        //单选题，点击选项，answers不为空
                                                            setData(answer, optionId, answers, noticeQuestions.get(i), questionType);
                                                        }
                                                    }
                                                    else{
                                                        // Plain single choice needs only a chosen option id.
                                                        if(!TextUtils.isEmpty(optionId)) {
                                                            setData(answer, optionId, answers, noticeQuestions.get(i), questionType);
                                                        }
                                                        else { //单选，没有点击选项，则将问题加入到submit数组中，且answers为空
                                                            noticeQuestionResultses.add(noticeQuestions.get(i));
                                                        }

                                                    }

                                                break;
                                        }
                                    }

                                }
                            }
                            // Question ids are unique in the submit object, so the search stops at
                            // the first match.
                            break;
                        }
                    }
                }
            }
        }

        // The JSON round trip yields a separate object graph, so removing unanswered questions
        // from it leaves noticeQuestionSubmit itself whole for the next call.
        NoticeQuestionSubmit submitCopy = JSONObject.parseObject(JSONObject.toJSONString(noticeQuestionSubmit), NoticeQuestionSubmit.class);
        return rmUnAnswerQuestion(submitCopy, noticeQuestionResultses);

    }

    /**
     * Removes from the copy every entry whose question id appears in the unanswered list. For a
     * copy holding q1, q2 and q3 with q2 unanswered, q1 and q3 are returned. The inner break adds
     * each copy entry once even if its id is listed twice. removeAll gets the copy's own
     * instances, so matching them does not depend on how NoticeQuestionResults defines equals.
     */
    private NoticeQuestionSubmit rmUnAnswerQuestion(NoticeQuestionSubmit submitCopy, List<NoticeQuestionResults> noticeQuestionResultses) {
        List<NoticeQuestionResults> noticeQuestionResultsList = new ArrayList<NoticeQuestionResults>();
        for (NoticeQuestionResults noticeQuestionResult : submitCopy.getNoticeQuestions()) {
            for (NoticeQuestionResults nqr : noticeQuestionResultses) {
                if (nqr.getQuestionId().equals(noticeQuestionResult.getQuestionId())) {
                    noticeQuestionResultsList.add(noticeQuestionResult);
                    break;
                }
            }
        }
        submitCopy.getNoticeQuestions().removeAll(noticeQuestionResultsList);
        return submitCopy;
    }

    /**
     * * 赋值操作
     *
     * @param answer
     * @param optionId
     * @param answers
     * @param noticeQuestionResults
     * @param questionType
     */
    private void setData(String answer, String optionId, List<QuestionResult> answers, NoticeQuestionResults noticeQuestionResults,String questionType) {
        // Adds one chosen option, with optional text, to the list being rebuilt and stores the
        // list on the entry. For multiple choice, an option id already present only has its text
        // updated, at the first entry where the text differs. A new id is appended unless an equal
        // QuestionResult is already there. Other types always append. For example, answers holding
        // option A with "" and a call with A and "x" turn A's text into "x"; a call with B and ""
        // appends B.
        QuestionResult questionResult = new QuestionResult();
        questionResult.setAnswer(answer);
        questionResult.setOptionId(optionId);
        if(NoticeQuestion.QUESTION_TYPE_MULTIPLE.equals(questionType)){
            if (answers.size() != 0) {
                if (hasAnswer(optionId, answers)) {
                    for (int i = 0; i < answers.size(); i++) {
                        QuestionResult qr = answers.get(i);
                        if (qr.getOptionId().equals(optionId) && !qr.getAnswer().equals(answer)) {
                            qr.setAnswer(answer);
                            break;
                        }
                    }
                } else {
                    if(!answers.contains(questionResult)) {
                        answers.add(questionResult);
                    }
                }
            }
            else {
                answers.add(questionResult);
            }
        }
        else{
            answers.add(questionResult);
        }
        noticeQuestionResults.setAnswers(answers);
    }

    /**
     * * 判断是否包含相同的optionId
     *
     * @param optionId
     * @param answers
     * @return
     */
    private boolean hasAnswer(String optionId, List<QuestionResult> answers) {
        // Linear scan by option id. Every stored result must carry a non-null option id, because
        // equals is called on it.
        boolean isHasAnswer = false;
        for (int i = 0; i < answers.size(); i++) {
            QuestionResult qr = answers.get(i);
            if (qr.getOptionId().equals(optionId)) {
                isHasAnswer = true;
                break;
            }
        }
        return isHasAnswer;
    }


    /**
     * Seeds the submit object and submitList from the answers saved on each question. Each answer
     * becomes a map that also records the option type, taken from the first option whose id
     * matches; the key is left out when no option matches. A question without saved answers maps
     * to null. Maps are appended, and submitList is not cleared first.
     */
    private NoticeQuestionSubmit getNoticeQuestionSubmit(NoticeInfo noticeInfo, String recId) {
        NoticeQuestionSubmit noticeQuestionSubmit = new NoticeQuestionSubmit();
        if (noticeInfo != null) {
            noticeQuestionSubmit.setRecId(recId);
            List<NoticeQuestionResults> noticeQuestionResultses = new ArrayList<NoticeQuestionResults>();
            List<NoticeQuestion> questions = noticeInfo.getQuestions();
            if (questions != null) {
                for (int i = 0; i < questions.size(); i++) {
                    NoticeQuestion question = questions.get(i);
                    NoticeQuestionResults noticeQuestionResults = new NoticeQuestionResults();
                    noticeQuestionResults.setQuestionId(question.getQuestionId());
                    String questionType = question.getQuestionType();
                    List<QuestionResult> answers = question.getAnswers();
                    List<Option> options = question.getOptions();

                    Map<String, List<Map<String, String>>> questionMap = new HashMap<String, List<Map<String, String>>>();
                    List<Map<String, String>> answerList = new ArrayList<Map<String, String>>();
                    if(answers!=null&&answers.size()!=0) {
                        for (QuestionResult answer : answers) {
                            String optionId = answer.getOptionId();
                            Map<String, String> resultMap = new HashMap<String, String>();
                            resultMap.put("optionId", optionId);
                            resultMap.put("answer", answer.getAnswer());
                            resultMap.put("questionType", questionType);
                            if(options!=null&&!options.isEmpty()) {
                                // The labelled break leaves the option search at the first match.
                                loop:
                                for (Option opt : options) {
                                    if (opt.getOptionId().equals(optionId)) {
                                        resultMap.put("optionType", opt.getOptionType());
                                        break loop;
                                    }
                                }
                            }
                            answerList.add(resultMap);
                        }
                        questionMap.put(questions.get(i).getQuestionId(), answerList);
                        // The entry starts with the saved answers, so an unchanged question still
                        // has its answers if getNoticeQuestionSubmits never touches it.
                        noticeQuestionResults.setAnswers(answers);
                    }
                    else{
                        // The null value marks a question with no answer yet. The view listeners
                        // replace it with a new list on first input, and getNoticeQuestionSubmits
                        // treats it as unanswered.
                        questionMap.put(questions.get(i).getQuestionId(), null);
                    }
                    submitList.add(questionMap);
                    noticeQuestionResultses.add(noticeQuestionResults);
                }
                // Taken after every question is seeded and before any view exists, so the baseline
                // holds only saved answers.
                mOldSubmitString= JSONObject.toJSONString(submitList);
            }
            noticeQuestionSubmit.setNoticeQuestions(noticeQuestionResultses);
        }
        return noticeQuestionSubmit;
    }

    /**
     * Rebuilds the question area from scratch. noticeQuestionSubmit and submitList are seeded
     * before any view is created, because some view builders fire listeners while they build, and
     * those listeners look their question up in submitList. A question whose type matches none of
     * the three kinds gets no view but is still seeded.
     */
    public void addQuestionView(LinearLayout activity_noticeinfo_questionLayout, NoticeInfo noticeInfo, String recId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        List<NoticeQuestion> questions = noticeInfo.getQuestions();
        activity_noticeinfo_questionLayout.removeAllViews();
        noticeQuestionSubmit= getNoticeQuestionSubmit(noticeInfo, recId);
        if (questions == null ||questions.isEmpty()) {

        } else {
            int questionCount = questions.size();
            // One LayoutParams instance is shared by all question views; none of them changes it.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < questionCount; i++) {
                NoticeQuestion question = questions.get(i);
                String title = question.getTitle();
                String index = question.getQuestionIndex();
                String questionId = question.getQuestionId();
                List<QuestionResult> answers = question.getAnswers();
                // The type strings come from QuestionType. A question with a null type would throw
                // here.
                if (question.getQuestionType().equals(QuestionType.QUESTION.value())) {
                    View view = addAnswerView(inflater, title, answers, questionCount, index, questionId);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                } else if (question.getQuestionType().equals(QuestionType.SINGLE_CHOICE.value())) {
                    View view = addRadioQuestion(inflater, questionId, title, (ArrayList<Option>) question.getOptions(), questionCount, index, noticeInfo);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                } else if (question.getQuestionType().equals(QuestionType.MULTIPLE_CHOICE.value())) {
                    View view = addMulView(inflater, questionId, title, (ArrayList<Option>) question.getOptions(), questionCount, index, answers, noticeInfo);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                }
            }
        }
    }

    /**
     * View for a free-text question. Saved text is filled in before the watcher is attached, so
     * prefilling does not write into submitList.
     */
    public View addAnswerView(LayoutInflater inflater, String title, List<QuestionResult> answers, int count, String index, final String questionId) {
        View view = inflater.inflate(R.layout.notice_question_answer, null);
        final TextView notice_question_answer_title = (TextView) view.findViewById(R.id.notice_question_answer_title);
        notice_question_answer_title.setOnClickListener(new View.OnClickListener() {
            // Tapping the title hides the keyboard.
            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        // Titles are shown as "index.title", for example "2.Your name".
        notice_question_answer_title.setText(index + "." + title);
        final EditText notice_question_answer_edit = (EditText) view.findViewById(R.id.notice_question_answer_edit);
        // Overdue questionnaires get a disabled editor.
        checkViewEnable(notice_question_answer_edit);
        if (answers == null || answers.isEmpty()) {

        } else {
            // Only the first saved answer is shown, because a text question holds a single answer.
            notice_question_answer_edit.setText(answers.get(0).getAnswer());
        }

        notice_question_answer_edit.addTextChangedListener(new TextWatcher() {
            private int start = 0;
            private boolean isEmoji = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Writes the whole text into the question's first answer map with an empty option id,
            // then removes emoji. A non-null list always has at least one map, because seeding
            // writes null instead of an empty list.
            @Override
            public void afterTextChanged(Editable s) {
                String text = notice_question_answer_edit.getText().toString();
                for (int i = 0; i < submitList.size(); i++) {
                    Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                    Set<String> set = questionAnswers.keySet();
                    for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                        String keyString = it.next();
                        if (keyString.equals(questionId)) {
                            List<Map<String, String>> resultList = questionAnswers.get(keyString);
                            if (resultList != null) {
                                resultList.get(0).put("answer", text);
                                resultList.get(0).put("optionId", "");
                                resultList.get(0).put("questionType", NoticeQuestion.QUESTION_TYPE_ANSWER);
                            } else {
                                List<Map<String, String>> newAnswers = new ArrayList<Map<String, String>>();
                                Map<String, String> resultMap = new HashMap<String, String>();
                                resultMap.put("answer", text);
                                resultMap.put("optionId", "");
                                resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_ANSWER);
                                newAnswers.add(resultMap);
                                questionAnswers.put(questionId, newAnswers);
                            }
                            break;
                        }
                    }

                }
                // On the first emoji char the text is replaced with the filtered text, which runs
                // this method again; the return skips the rest of this pass. The second pass
                // writes the filtered text to submitList, sees isEmoji and puts the cursor where
                // the emoji was. With the first emoji at index 2, the cursor lands at 2.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                            start = i;
                            isEmoji = true;
                            notice_question_answer_edit.setText(EmojiFilter.filterEmoji(s.toString()));
                            return;
                        }

                    }

                    if (isEmoji) {
                        Selection.setSelection(s, start);
                        isEmoji = false;
                    }
                }
                // Reached only on a pass that found no emoji, so the button state is checked once
                // per edit.
                checkRightBtnStyle();
            }
        });
        return view;
    }

    /**
     * View for a single-choice question, one row per option. Option type "2" rows show a text box
     * whose MyEditTextWatch selects the row while typing. Other rows show text and an optional
     * image and are selected by tapping. Each row is tagged with its own hashCode so setOnClick
     * can tell the chosen row from the rest. A saved choice is restored last.
     */
    public View addRadioQuestion(LayoutInflater inflater, final String questionId, String title, final ArrayList<Option> list, int count, String index,final NoticeInfo noticeInfo) {
        View view = inflater.inflate(R.layout.notice_question_title, null);
        TextView notice_question_title_textview = (TextView) view.findViewById(R.id.notice_question_title_textview);
        notice_question_title_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        LinearLayout notice_question_title_layout_container = (LinearLayout) view.findViewById(R.id.notice_question_container);
        notice_question_title_textview.setText(index + "." + title);
        final List<View> viewList = new ArrayList<View>();
        // i is declared outside the loop because the same variable is reused by the saved-answer
        // search below.
        int i = 0;
        for (; i < list.size(); i++) {
            final Option option = list.get(i);
            final String optionType = option.getOptionType();

            //单选题View
            final View optionView = inflater.inflate(R.layout.notice_question_radio_item, null);
            final ImageView notice_question_radio_button = (ImageView) optionView.findViewById(R.id.notice_question_radio_button);
            final TextView notice_question_diver=(TextView)optionView.findViewById(R.id.notice_question_diver);
            final ImageView notice_question_radio_image = (ImageView) optionView.findViewById(R.id.notice_question_radio_image);
            final TextView notice_question_radio_TextView = (TextView) optionView.findViewById(R.id.notice_question_radio_TextView);
            final EditText notice_question_radio_editText = (EditText) optionView.findViewById(R.id.notice_question_radio_editview);
            //控制按钮可用性
            checkViewEnable(optionView);
            checkViewEnable(notice_question_radio_editText);

            // The Option is stored on the text box so setOnClick can read the type of rows other
            // than the one tapped.
            notice_question_radio_editText.setTag(option);
            // Type "2" rows get no row click listener; they are selected only through their text
            // watcher.
            if ("2".equals(optionType)) {
                notice_question_radio_TextView.setVisibility(View.GONE);
                notice_question_radio_editText.setVisibility(View.VISIBLE);
                //获得焦点时弹出软键盘
                notice_question_radio_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
                // The watcher stores itself on the row's radio button tag, where setOnClick finds
                // it to detach it while clearing the text.
                notice_question_radio_editText.addTextChangedListener(new MyEditTextWatch(notice_question_radio_editText, option, questionId, viewList, optionView));
            } else {
                notice_question_radio_TextView.setVisibility(View.VISIBLE);
                notice_question_radio_editText.setVisibility(View.GONE);
                // Option content and file id must not be null, because isEmpty is called on them
                // directly.
                if (!option.getOptionContent().isEmpty()) {
                    notice_question_radio_TextView.setText(option.getOptionContent());
                }
                else{
                    notice_question_radio_TextView.setText("");
                }
                final String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    final String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    notice_question_radio_image.setVisibility(View.VISIBLE);
                    setImageViewWidthAndHeigth(option, notice_question_radio_image);
                    // The image viewer opens only when the notice lists file ids. It receives this
                    // option's file id as the first image and the notice's full id list.
                    notice_question_radio_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(noticeInfo.getFileIds()!=null&&noticeInfo.getFileIds().size()!=0){
                                Intent it = new Intent();
                                Bundle bd = new Bundle();
                                String fileId = option.getOptionFileId();
                                bd.putString("firstFileId", fileId);
                                ArrayList<String> fileIds = (ArrayList<String>) noticeInfo.getFileIds();
                                bd.putStringArrayList("fileIds", fileIds);
                                it.putExtras(bd);
                                it.setClass(mContext, DownloadImgActivity.class);
                                mContext.startActivity(it);
                            }
                        }
                    });
                    // The loaded bitmap is set again by the listener once loading completes.
                    ImgLoaderUtil.display(imageUrl, notice_question_radio_image, false, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            notice_question_radio_image.setImageBitmap(loadedImage);
                        }
                    });
                } else {
                    notice_question_radio_image.setVisibility(View.GONE);
                    // A row without an image that is not the last row gets zero margins on its
                    // divider.
                    if (list.size() > 1 && i <list.size()-1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notice_question_diver.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        notice_question_diver.setLayoutParams(params);

                    }
                }

                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideInputSoft(notice_question_radio_editText);
                        setOnClick(notice_question_radio_editText, option, questionId, viewList, optionView.hashCode());
                    }
                });
            }

            // The Integer tag is compared in setOnClick with the hashCode of the row passed in.
            optionView.setTag(optionView.hashCode());
            notice_question_title_layout_container.addView(optionView);
            viewList.add(optionView);
            // Dividers appear only between rows. The last row hides its divider, and if it has an
            // image, the image gets a 42 dp left and a 12 dp bottom margin instead.
            if (list.size() > 1&&i <list.size()-1) {
                notice_question_diver.setVisibility(View.VISIBLE);

            } else {
                notice_question_diver.setVisibility(View.GONE);

                final String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) notice_question_radio_image.getLayoutParams();
                    params.setMargins((int) ActivityUtil.dip2px(mContext,42),0,0,(int) ActivityUtil.dip2px(mContext,12));
                    notice_question_radio_image.setLayoutParams(params);

                }
            }
        }


        // Finds the saved answer for this question in the notice passed in. The loop does not stop
        // at a match, so a repeated question id lets the last match win, and only its first answer
        // is used.
        QuestionResult questionResult = null;
        List<NoticeQuestion> questions = noticeInfo.getQuestions();
        if (questions != null) {
            for (i = 0; i < questions.size(); i++) {
                if (questionId.equals(questions.get(i).getQuestionId())) {
                    List<QuestionResult> questionResults = questions.get(i).getAnswers();
                    if (!(questionResults == null) && questionResults.size() != 0) {
                        questionResult = questions.get(i).getAnswers().get(0);
                    }
                }

            }
        }

        // Nothing is pre-selected when no saved answer exists.
        if (!(questionResult == null)) {
            initRadio(viewList, list, questionResult);
        }
        return view;
    }

     /**
      * Selects the row whose tag equals the given tag and records its option as the question's
      * only answer. It resets every other row and clears their text boxes. A type "2" row shows
      * the selected icon only once its text is non-empty.
      */
     private void setOnClick(final EditText notice_question_radio_editviews, Option option, String questionId, final List<View> viewList, int tag) {
        for (int k = 0; k < viewList.size(); k++) {
            View view = viewList.get(k);
            ImageView notice_question_radio_button = (ImageView) view.findViewById(R.id.notice_question_radio_button);
            EditText other_notice_question_radio_editview = (EditText) view.findViewById(R.id.notice_question_radio_editview);
            // Every row in viewList must carry the Integer tag set by addRadioQuestion, or this
            // cast fails.
            int viewTag = (Integer) view.getTag();
            if (viewTag == tag) {
                String editText = other_notice_question_radio_editview.getText().toString();
                if ("2".equals(option.getOptionType())) {
                    other_notice_question_radio_editview.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(editText)) {
                        notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_normal);
                    } else {
                        notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_selected);
                    }

                } else {
                    other_notice_question_radio_editview.setVisibility(View.GONE);
                    notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_selected);
                }

                // Writes the answer into the question's list at index 0, creating the list when
                // seeding left null. Type "1" options store empty text; other types store what the
                // row's text box holds.
                for (int i = 0; i < submitList.size(); i++) {
                    Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                    Set<String> set = questionAnswers.keySet();
                    for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                        String keyString = it.next();
                        if (keyString.equals(questionId)) {
                            List<Map<String, String>> resultList = questionAnswers.get(keyString);
                            if (resultList != null) {
                                Map<String, String> resultMap = new HashMap<String, String>();
                                if ("1".equals(option.getOptionType())) {//普通选项不带文本答案
                                    resultMap.put("answer", "");
                                } else {
                                    resultMap.put("answer", editText);
                                }
                                resultMap.put("questionType", NoticeQuestion.QUESTION_TYPE_RADIO);
                                resultMap.put("optionType", option.getOptionType());
                                resultMap.put("optionId", option.getOptionId());
                                // Replacing index 0 keeps a single answer for the question. A
                                // non-null list always has at least one map, because seeding
                                // writes null instead of an empty list.
                                resultList.set(0, resultMap);
                            } else {
                                List<Map<String, String>> newAnswers = new ArrayList<Map<String, String>>();
                                Map<String, String> resultMap = new HashMap<String, String>();
                                if ("1".equals(option.getOptionType())) {
                                    resultMap.put("answer","");
                                } else {
                                    resultMap.put("answer", editText);
                                }
                                resultMap.put("optionId", option.getOptionId());
                                resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_RADIO);
                                resultMap.put("optionType", option.getOptionType());
                                newAnswers.add(resultMap);
                                questionAnswers.put(questionId, newAnswers);
                            }
                            break;
                        }
                    }

                }
            } else {
                // Unselected rows with a text box have their text cleared with their watcher
                // detached. Otherwise the watcher's empty-text branch would write an empty answer
                // for that option over index 0 and replace the choice just recorded here.
                notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_normal);
                // The row's Option comes from the tag set on its text box in addRadioQuestion.
                if ("2".equals(((Option) other_notice_question_radio_editview.getTag()).getOptionType())) {
                    MyEditTextWatch myWatch = (MyEditTextWatch) notice_question_radio_button.getTag();
                    if(myWatch!=null){
                        other_notice_question_radio_editview.removeTextChangedListener(myWatch);
                        other_notice_question_radio_editview.setText("");
                        other_notice_question_radio_editview.addTextChangedListener(myWatch);
                    }else{
                        other_notice_question_radio_editview.setText("");
                    }
                }
            }

        }
         // Runs once after all rows are handled, so the button check sees the final answer.
         checkRightBtnStyle();
    }

    /**
     * views and list are parallel, with row i built from option i in addRadioQuestion, so the
     * matching option's index picks its row. Every matching row gets the selected icon. A saved
     * non-empty text reveals the text box, and for type "2" options fills it and moves the cursor
     * to the end.
     */
    private void initRadio(List<View> views, List<Option> list, QuestionResult questionResult) {
        for (int i = 0; i < list.size(); i++) {
            Option option = list.get(i);
            if (option.getOptionId().equals(questionResult.getOptionId())) {
                View view = views.get(i);
                ImageView notice_question_radio_button = (ImageView) view.findViewById(R.id.notice_question_radio_button);
                notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_selected);
                EditText notice_question_radio_editview = (EditText) view.findViewById(R.id.notice_question_radio_editview);
                if (!"".equals(questionResult.getAnswer())) {
                    notice_question_radio_editview.setVisibility(View.VISIBLE);
                    if ("2".equals(option.getOptionType())) {

                        String text = questionResult.getAnswer();
                        // The row's MyEditTextWatch is already attached, so this setText runs it,
                        // and it calls setOnClick for this row.
                        notice_question_radio_editview.setText(text);
                        if(text.length()>0){
                            notice_question_radio_editview.setSelection(text.length());
                        }
                    }
                    notice_question_radio_button.setVisibility(View.VISIBLE);

                }
            }
        }
        checkRightBtnStyle();
    }

    /**
     * The field initializer runs before the constructor body, so the 0 here is replaced by the
     * screen-based width on construction.
     */
    private int newWidth = 0;

    /**
     * Sizes an option image from the option's width and height, converted by dip2px. An image that
     * fits within newWidth keeps its converted size. A wider one is scaled to newWidth with the
     * aspect ratio kept and drawn with FIT_CENTER. With newWidth 840 and a converted size of 1200
     * by 600, the view becomes 840 by 420.
     */
    private void setImageViewWidthAndHeigth(Option option, ImageView imageView) {
        int imageWidth = option.getWidth();
        int imageHeigth = option.getHeight();
        int imageWidthDp = (int) ActivityUtil.dip2px(mContext, imageWidth);
        int imageHeigthDp = (int) ActivityUtil.dip2px(mContext, imageHeigth);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        if (imageWidthDp <= newWidth) {
            layoutParams.width = imageWidthDp;
            layoutParams.height = imageHeigthDp;

        } else {
            layoutParams.width = newWidth;
            // The ratio is computed in float before multiplying, so integer division does not
            // truncate it to 0.
            layoutParams.height = (int) (((float) newWidth / imageWidthDp) * imageHeigthDp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * View for a multiple-choice question, one checkbox row per option. The checkbox listener adds
     * and removes plain options in submitList. A text box watcher stores typed text for type "2"
     * options and keeps the box's checked state in step with whether text exists. Saved answers
     * are restored by checking boxes after the listeners are attached.
     */
    public View addMulView(LayoutInflater inflater, final String questionId, final String title, final ArrayList<Option> list, int count, String index, List<QuestionResult> answers,final NoticeInfo noticeInfo) {
        View view = inflater.inflate(R.layout.notice_question_radio_multiple, null);
        TextView notice_question_radioAndmultiple = (TextView) view.findViewById(R.id.notice_question_radioandmultiple);
        notice_question_radioAndmultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        final LinearLayout notice_question_mul_container = (LinearLayout) view.findViewById(R.id.notice_question_mul_container);
        // The title gets a fixed suffix marking the question as multiple choice.
        notice_question_radioAndmultiple.setText(index + "." + title + "（多选）");
        NoticeQuestionResults nqr = new NoticeQuestionResults();
        nqr.setQuestionId(questionId);
        for (int i = 0; i < list.size(); i++) {
            final Option option = list.get(i);
            String optionType = option.getOptionType();
            final String optionId = option.getOptionId();
            final View optionView = inflater.inflate(R.layout.notice_questuin_checkbox_editview, null);
            final TextView notice_question_mul_diver = (TextView)optionView.findViewById(R.id.notice_question_diver);
            final ImageView notice_question_mul_image = (ImageView) optionView.findViewById(R.id.notice_question_mul_image);
            final CheckBox cb = (CheckBox) optionView.findViewById(R.id.notice_question_checkBoxButton);
            final TextView notice_question_mul_TextView = (TextView) optionView.findViewById(R.id.notice_question_mul_TextView);
            final EditText notice_question_radioandmultipleEditText = (EditText) optionView.findViewById(R.id.notice_question_radioandmultipleEditText);
            //控制按钮可用性
            checkViewEnable(optionView);
            checkViewEnable(cb);
            checkViewEnable(notice_question_radioandmultipleEditText);
            // Tapping a row toggles its checkbox through performClick, so the checked-change
            // listener runs. When the option has no content text, a newly checked box moves focus
            // to the text box and opens the keyboard, and an unchecked one hides it.
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.notice_question_checkBoxButton);
                    checkBox.performClick();
                    hideInputSoft(v);
                    if (option.getOptionContent().isEmpty()) {
                        if (!checkBox.isChecked()) {
                            hideInputSoft(notice_question_radioandmultipleEditText);
                        } else {
                            notice_question_radioandmultipleEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(notice_question_radioandmultipleEditText, 2);
                        }
                    }

                }
            });

            // The keyboard closes when the text box loses focus.
            notice_question_radioandmultipleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideInputSoft(notice_question_radioandmultipleEditText);
                    }
                }
            });

            notice_question_radioandmultipleEditText.addTextChangedListener(new TextWatcher() {
                private int start = 0;
                private boolean isEmoji = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Non-empty text adds or replaces this option's map, matched by option id, so each
                // option keeps one entry. The box is then checked if it was not. Empty text
                // unchecks the box, and the checkbox listener then removes the option's map.
                @Override
                public void afterTextChanged(Editable s) {
                    String answerId = option.getOptionId();
                    String optionType = option.getOptionType();
                    if (s.length() != 0) {
                        for (int i = 0; i < submitList.size(); i++) {
                            Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                            Set<String> set = questionAnswers.keySet();
                            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                String keyString = it.next();
                                if (keyString.equals(questionId)) {
                                    List<Map<String, String>> resultList = questionAnswers.get(keyString);
                                    if (resultList != null) {
                                        Map<String, String> resultMap = new HashMap<String, String>();
                                        resultMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                        resultMap.put("optionId", answerId);
                                        resultMap.put("questionType", NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                                        resultMap.put("optionType", optionType);
                                        // optionId and answerId hold the same option's id, so
                                        // either finds the existing map.
                                        if (hasOptionId(resultList, optionId)) {
                                            for (int j = 0; j < resultList.size(); j++) {
                                                if (answerId.equals(resultList.get(j).get("optionId"))) {
                                                    resultList.set(j, resultMap);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Map equality compares contents, so an identical map
                                            // is not added twice.
                                            if (!resultList.contains(resultMap)) {
                                                resultList.add(resultMap);
                                            }
                                        }
                                    } else {
                                        List<Map<String, String>> newAnswers = new ArrayList<Map<String, String>>();
                                        Map<String, String> resultMap = new HashMap<String, String>();
                                        resultMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                        resultMap.put("optionId", answerId);
                                        resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                                        resultMap.put("optionType", optionType);
                                        if (!newAnswers.contains(resultMap)) {
                                            newAnswers.add(resultMap);
                                            questionAnswers.put(questionId, newAnswers);
                                        }
                                    }
                                    break;
                                }
                            }

                        }
                    }
                    // Same emoji handling as the text question: filter, run again through setText,
                    // then restore the cursor on the second pass.
                    if (s.length() > 0) {
                        for (int i = 0; i < s.length(); i++) {
                            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                                start = i;
                                isEmoji = true;
                                notice_question_radioandmultipleEditText.setText(EmojiFilter.filterEmoji(s.toString()));
                                return;
                            }

                        }
                        if (isEmoji) {
                            Selection.setSelection(s, start);
                            isEmoji = false;
                        }
                        // performClick on an unchecked box checks it. For a type "2" option the
                        // checked listener only reveals the text box, so the text stays stored.
                        if (!cb.isChecked()) {
                            cb.performClick();
                        }
                    } else {
                        if (cb.isChecked()) {
                            cb.performClick();
                        }
                    }
                    checkRightBtnStyle();
                }
            });
            // The watcher above is already attached, so prefilling option content here runs
            // afterTextChanged. That stores the content as this option's answer and checks the box
            // before the checkbox listener exists.
            if ("2".equals(optionType)) {
                notice_question_mul_image.setVisibility(View.GONE);
                notice_question_mul_TextView.setVisibility(View.GONE);
                notice_question_radioandmultipleEditText.setVisibility(View.VISIBLE);
                if (!option.getOptionContent().isEmpty()) {
                    notice_question_radioandmultipleEditText.setText(option.getOptionContent());
                }
            } else {
                notice_question_radioandmultipleEditText.setVisibility(View.GONE);
                notice_question_mul_image.setVisibility(View.VISIBLE);
                notice_question_mul_TextView.setVisibility(View.VISIBLE);
                // The image is sized even for options without a file id; it is hidden below when
                // there is none.
                setImageViewWidthAndHeigth(option, notice_question_mul_image);
                if (!option.getOptionContent().isEmpty()) {
                    notice_question_mul_TextView.setText(option.getOptionContent());
                }else{
                    notice_question_mul_TextView.setVisibility(View.GONE);
                }
                final String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    final String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    notice_question_mul_image.setVisibility(View.VISIBLE);
                    notice_question_mul_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(noticeInfo.getFileIds()!=null&&noticeInfo.getFileIds().size()!=0){
                                Intent it = new Intent();
                                Bundle bd = new Bundle();
                                String fileId = option.getOptionFileId();
                                bd.putString("firstFileId", fileId);
                                ArrayList<String> fileIds = (ArrayList<String>) noticeInfo.getFileIds();
                                bd.putStringArrayList("fileIds", fileIds);
                                it.putExtras(bd);
                                it.setClass(mContext, DownloadImgActivity.class);
                                mContext.startActivity(it);
                            }
                        }
                    });
                    ImgLoaderUtil.display(imageUrl, notice_question_mul_image, false, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            notice_question_mul_image.setImageBitmap(loadedImage);

                        }
                    });
                }else {
                    notice_question_mul_image.setVisibility(View.GONE);
                    if (list.size() > 1 && i <list.size()-1) {
                        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) notice_question_mul_diver.getLayoutParams();
                        params.setMargins(0,0,0,0);
                        notice_question_mul_diver.setLayoutParams(params);
                    }
                }
            }
            // The listener reads the option back from this tag rather than from the loop variable.
            cb.setTag(option);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("notice-onclick", "checkedchanged");

                    Option option = (Option) buttonView.getTag();
                    String answerId = option.getOptionId();
                    String optionType = option.getOptionType();
                    // Checking a type "1" option adds or replaces its map with empty text.
                    // Checking any other type only reveals the text box, because its answer is
                    // written by the text watcher once text exists.
                    if (isChecked) { //选中则后台保存选中状态

                        if ("1".equals(optionType)) {
                            for (int i = 0; i < submitList.size(); i++) {
                                Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                                Set<String> set = questionAnswers.keySet();
                                for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                    String keyString = it.next();
                                    if (keyString.equals(questionId)) {
                                        List<Map<String, String>> resultList = questionAnswers.get(keyString);
                                        if (resultList != null) {
                                            Map<String, String> resultMap = new HashMap<String, String>();
                                            resultMap.put("answer","");
                                            resultMap.put("optionId", answerId);
                                            resultMap.put("optionType",optionType);
                                            resultMap.put("questionType", NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                                            if (hasOptionId(resultList, answerId)) {
                                                for (int j = 0; j < resultList.size(); j++) {
                                                    if (answerId.equals(resultList.get(j).get("optionId"))) {
                                                        resultList.set(j, resultMap);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                resultList.add(resultMap);
                                            }
                                        } else {
                                            List<Map<String, String>> newAnswers = new ArrayList<Map<String, String>>();
                                            Map<String, String> resultMap = new HashMap<String, String>();
                                            resultMap.put("answer", "");
                                            resultMap.put("optionId", answerId);
                                            resultMap.put("optionType",optionType);
                                            resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                                            newAnswers.add(resultMap);
                                            questionAnswers.put(questionId, newAnswers);
                                        }
                                        break;
                                    }

                                }
                            }
                        } else {
                            notice_question_radioandmultipleEditText.setVisibility(View.VISIBLE);
                        }

                    } else {    //移除取消选中项，同时移除文本域中文本
                        // Unchecking a type "2" option clears its text only when there is some.
                        // The watcher then sees empty text and an already-unchecked box, so it
                        // does not click again.
                        if ("2".equals(optionType)) {
                            String notice_question_radioandmultipleEditTextStr=notice_question_radioandmultipleEditText.getText().toString();
                            if(!"".equals(notice_question_radioandmultipleEditTextStr)){
                                notice_question_radioandmultipleEditText.setText("");
                            }
                            hideInputSoft(notice_question_radioandmultipleEditText);
                        }
                        if (notice_question_radioandmultipleEditText.getVisibility() == View.VISIBLE) {
                        }

                        // Removes the first map for this option id, undoing what checking or
                        // typing stored.
                        for (int i = 0; i < submitList.size(); i++) {
                            Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                            Set<String> set = questionAnswers.keySet();
                            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                String keyString = it.next();
                                if (keyString.equals(questionId)) {
                                    List<Map<String, String>> resultList = questionAnswers.get(keyString);
                                    if (resultList != null) {
                                        for (int j = 0; j < resultList.size(); j++) {
                                            if (optionId.equals(resultList.get(j).get("optionId"))) {
                                                resultList.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Runs after either branch, so a box toggled by the text watcher also updates
                    // the button.
                    checkRightBtnStyle();
                }
            });
            // Restoring checked state runs after the listener is set, so these setChecked calls
            // also fill submitList. A null answers list restores nothing, and a null stored answer
            // text leaves the text box as it is.
            if (answers != null && !answers.isEmpty()) {
                // Checking a type "2" box only reveals its text box. The saved text is then stored
                // by setText running the watcher, which finds the box already checked.
                for (int j = 0; j < answers.size(); j++) {
                    if (optionId.equals(answers.get(j).getOptionId())) {
                        cb.setChecked(true);
                        String answer = answers.get(j).getAnswer();
                        if (answer != null && !answer.isEmpty()) {
                            notice_question_radioandmultipleEditText.setText(answer);
                        }

                    }

                }
            }
            // Same divider and last-row image margin rules as the single-choice rows.
            if (list.size() > 1&&i <list.size()-1) {
                notice_question_mul_diver.setVisibility(View.VISIBLE);
            } else {
                notice_question_mul_diver.setVisibility(View.GONE);
                final String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) notice_question_mul_image.getLayoutParams();
                    params.setMargins((int) ActivityUtil.dip2px(mContext,42),0,0,(int) ActivityUtil.dip2px(mContext,12));
                    notice_question_mul_image.setLayoutParams(params);

                }
            }
            notice_question_mul_container.addView(optionView);
        }

        return view;
    }


    /**
     * Used when the argument's static type is EditText. Unlike the public overload, it also clears
     * focus, so the text box does not reopen the keyboard.
     */
    private void hideInputSoft(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * A null list counts as having no match. Compares against the "optionId" value of each answer
     * map.
     */
    private boolean hasOptionId(List<Map<String, String>> resultList, String optionId) {
        boolean hasOptionId = false;
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                if (optionId.equals(resultList.get(i).get("optionId"))) {
                    hasOptionId = true;
                    break;
                }
            }
        }
        return hasOptionId;
    }

    /**
     * 提交成功后用最新答案更新本地缓存
     * @param noticeInfo act界面中info
     * @param questionSubmit 提交数据
     */
    public void setNoticeInfoCache(NoticeInfo noticeInfo,NoticeQuestionSubmit questionSubmit){

        // Copies each submitted question's answers onto the notice's question with the same id,
        // then caches the notice under the same recId-hash key the loader reads. Questions dropped
        // from the payload as unanswered keep their earlier answers in the cache. The notice must
        // have a non-null question list.
        if(noticeInfo!=null&&questionSubmit!=null){
            List<NoticeQuestion> questions=noticeInfo.getQuestions();
            for(int i=0;i<questions.size();i++){
                String questionId=questions.get(i).getQuestionId();
                for(int j=0;j<questionSubmit.getNoticeQuestions().size();j++){
                    NoticeQuestionResults noticeQuestionResults=questionSubmit.getNoticeQuestions().get(j);
                    if(questionId.equals(noticeQuestionResults.getQuestionId())){
                        questions.get(i).setAnswers(noticeQuestionResults.getAnswers());
                        break;
                    }
                }
            }
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.SCHOOL_NOTICES, "" + noticeInfo.getRecId().hashCode(), JSONObject.toJSONString(noticeInfo));

        }

    }

    private String getStringById(int id){
        // Uses the application context, so the strings do not depend on mContext.
        return MTApplication.getContext().getString(id);
    }

    /**
     * 答项变化调用此处
     */
    private void checkRightBtnStyle(){
        // Single entry point for every answer change.
        dealRightBtnStyle();
    }

    /**
     * 根据是否回答或答案不全，动态设置右按钮文案样式
     */
    private void dealRightBtnStyle() {
       // Acts only for questionnaires that are not flagged overdue; for anything else no callback
       // is made. The button is shown whenever a baseline snapshot exists and submitList is
       // non-null; the answers themselves are not examined here.
       if(info!=null&&info.getNoticeType().equals(NoticeType.QUESTIONNAIRE.code())&&!info.isOverDue()) {//问卷且未过期
           if(!TextUtils.isEmpty(mOldSubmitString)&&submitList!=null){
               mModifyCallBack.showRightBtn(true);
           }
           else{
               mModifyCallBack.showRightBtn(false);
           }
       }
    }

    /**
     * 答案有修改时返回true
     */
    public boolean dealModifyMode() {
        // True only for an open questionnaire whose current submitList JSON differs from the
        // baseline. A question seeded as null that receives "hi" changes the JSON. Deleting the
        // text again leaves a map with an empty answer instead of null, so the result stays true.
        boolean modifyMode=false;
        if (info!=null&&info.getNoticeType().equals(NoticeType.QUESTIONNAIRE.code())&&!info.isOverDue()){//问卷且未过期
            if(!TextUtils.isEmpty(mOldSubmitString)&&submitList!=null){
                String newString = JSONObject.toJSONString(submitList);
                if (!mOldSubmitString.equals(newString)) {//有修改
                    modifyMode = true;
                }
            }
        }
        return  modifyMode;
    }

    /**
     * Returns true at once for a question whose list is null. Otherwise it returns false at the
     * first answer map that counts as answered, using the same per-type tests as
     * getNoticeQuestionSubmits, and true if none does. The result depends on order: with q1
     * holding text "a" and q2 null, q1 first gives false and q2 first gives true.
     */
    private boolean isAnswerNull() {
        if (submitList != null && submitList.size() != 0) {
            for (Map<String, List<Map<String, String>>> questionMap : submitList) {
                Set<String> key = questionMap.keySet();
                for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                    String questionId = it.next();
                    List<Map<String, String>> answerList = questionMap.get(questionId);
                    if (answerList == null) {
                        return true;
                    }
                    for (Map<String, String> answerMap : answerList) {
                        String questionType = answerMap.get("questionType");
                        String optionId = answerMap.get("optionId");
                        String answer = answerMap.get("answer");
                        switch (questionType) {
                            case NoticeQuestion.QUESTION_TYPE_ANSWER:                   //问答题
                                if (!TextUtils.isEmpty(answer)) {
                                    return false;
                                }
                                break;
                            case NoticeQuestion.QUESTION_TYPE_MULTIPLE:        //多选
                                String optionType = answerMap.get("optionType");
                                if("2".equals(optionType)){
                                    if (!TextUtils.isEmpty(answer)&& !TextUtils.isEmpty(optionId)) {
                                        return false;
                                    }
                                }else{
                                    if (!TextUtils.isEmpty(optionId)) {
                                        return false;
                                    }
                                }
                                break;
                            case NoticeQuestion.QUESTION_TYPE_RADIO:        //单选
                                String selectedOptionType = answerMap.get("optionType");
                                if("2".equals(selectedOptionType)){
                                    if (!TextUtils.isEmpty(answer)&& !TextUtils.isEmpty(optionId)) {
                                        return false;
                                    }
                                }else{
                                    if (!TextUtils.isEmpty(optionId)) {
                                        return false;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Text watcher for a type "2" single-choice row. Non-empty text is filtered for emoji and then
     * selects the row through setOnClick, which records the text as the question's answer. Empty
     * text shows the row unselected and stores an empty answer for this option at index 0.
     */
    class MyEditTextWatch implements TextWatcher {
        private EditText notice_question_radio_editText;
        private Option option;
        private String questionId;
        private List<View> viewList;
        private View view1;
        private ImageView notice_question_radio_button;
        private int start = 0;
        private boolean isEmoji = false;

        public MyEditTextWatch(EditText notice_question_radio_editText, Option option, String questionId, List<View> viewList, View view1) {
            this.notice_question_radio_editText = notice_question_radio_editText;
            this.option = option;
            this.questionId = questionId;
            this.viewList = viewList;
            this.view1 = view1;
            notice_question_radio_button = (ImageView) view1.findViewById(R.id.notice_question_radio_button);
            notice_question_radio_button.setTag(this);//保存监听，清空文本时可先移除监听，避免再次触发
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The emoji pass mirrors the other watchers: filter, run again through setText,
            // restore the cursor on the second pass.
            if (s.length() > 0) {
                for (int i = 0; i < s.length(); i++) {
                    if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                        start = i;
                        isEmoji = true;
                        notice_question_radio_editText.setText(EmojiFilter.filterEmoji(s.toString()));
                        return;
                    }

                }

                if (isEmoji) {
                    Selection.setSelection(s, start);
                    isEmoji = false;
                }
                // setOnClick calls checkRightBtnStyle again after writing the answer, so the
                // button also reflects the newly stored text.
                checkRightBtnStyle();
                setOnClick(notice_question_radio_editText, option, questionId, viewList, view1.hashCode());
            } else {
                // The empty answer keeps this option's id. getNoticeQuestionSubmits treats a type
                // "2" choice with empty text as unanswered and drops the question.
                notice_question_radio_button.setImageResource(R.drawable.messages_radiobt_normal);
                for (int i = 0; i < submitList.size(); i++) {
                    Map<String, List<Map<String, String>>> questionAnswers = submitList.get(i);
                    Set<String> set = questionAnswers.keySet();
                    for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                        String keyString = it.next();
                        if (keyString.equals(questionId)) {
                            List<Map<String, String>> resultList = questionAnswers.get(keyString);
                            if (resultList != null) {
                                Map<String, String> resultMap = new HashMap<String, String>();
                                if ("1".equals(option.getOptionType())) {
                                    resultMap.put("answer","");
                                } else {
                                    resultMap.put("answer", "");
                                }
                                resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_RADIO);
                                resultMap.put("optionType", option.getOptionType());
                                resultMap.put("optionId", option.getOptionId());
                                resultList.set(0, resultMap);
                            } else {
                                List<Map<String, String>> newAnswers = new ArrayList<Map<String, String>>();
                                Map<String, String> resultMap = new HashMap<String, String>();
                                if ("1".equals(option.getOptionType())) {
                                    resultMap.put("answer", "");
                                } else {
                                    resultMap.put("answer", "");
                                }
                                resultMap.put("optionId", option.getOptionId());
                                resultMap.put("questionType",NoticeQuestion.QUESTION_TYPE_RADIO);
                                resultMap.put("optionType", option.getOptionType());
                                newAnswers.add(resultMap);
                                questionAnswers.put(questionId, newAnswers);
                            }
                            break;
                        }
                    }

                }
                checkRightBtnStyle();
            }
        }
    }


    /**
     * Disables a view only for questionnaires flagged overdue; every other case enables it. It
     * reads the info field, not the notice passed to addQuestionView.
     */
    private void checkViewEnable(View view) {
        if(info!=null&&info.getNoticeType().equals(NoticeType.QUESTIONNAIRE.code())) {
            if (info.isOverDue()) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        } else {
            view.setEnabled(true);
        }
    }


    //隐藏键盘
    public void hideInputSoft(View view) {
        // Hides the keyboard without clearing focus; the EditText overload also clears it.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(mContext.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


}
