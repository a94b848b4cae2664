package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.QuesAnswerRateEvent;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.NoticeOverview;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.model.QuestionAnswer;
import com.prirator.android.mt.teacher.model.SignUpGroup;
import com.prirator.android.mt.teacher.model.SignUpUser;
import com.prirator.android.mt.teacher.model.StudentReceiver;
import com.prirator.android.mt.teacher.model.TeacherReceiver;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.view.questionnaire.QuesStatisticView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发出的通知/问卷概况
 * <p>
 * Fetches the overview of a notice the teacher sent (GET app.url.notice.overview/{id}), splits its
 * receivers into those who have read (for a questionnaire: replied) and those who have not, keeps
 * all three in the disk cache (NOTICES) so the page can be drawn before the request returns, and
 * reports the outcome on the EventBus: NOTICE_OVERVIEW_REQUEST_SUCCESS, _NO_NETWORK, _FAILED,
 * NOTICE_OVERVIEW_DELETED (code 10004) or NOTICE_OVERVIEW_NO_PERMISSION (code 10006). Once a cached
 * page is shown, a failed refresh leaves it in place. It also draws the answer statistics of a
 * questionnaire and asks for them again for a chosen set of receivers (app.url.notice.answer.rate,
 * answered with a {@link QuesAnswerRateEvent}).
 */
public class NoticeOverviewBiz {

    private final Logger logger = LoggerFactory.getLogger(NoticeOverviewBiz.class);

    private static final String KEY_OVERVIEW = "NOTICE_OVERVIEW_";
    private static final String KEY_UNREAD = "NOTICE_OVERVIEW_UNREAD_";
    private static final String KEY_HAS_READ = "NOTICE_OVERVIEW_HAS_READ_";

    /** 通知已删除 */
    private static final int CODE_DELETED = 10004;
    /** 无权查看 */
    private static final int CODE_NO_PERMISSION = 10006;

    private Context mContext;

    private NoticeOverview mOverview;

    private List<NoticeReceiverInfo> mHasReadReceivers = new ArrayList<NoticeReceiverInfo>();

    private List<NoticeReceiverInfo> mUnreadReceivers = new ArrayList<NoticeReceiverInfo>();

    /** 已显示本地缓存：请求失败时不再替换页面 */
    private boolean hasLoadCache = false;

    /** 页面是否还在：页面关闭后不再发出结果 */
    private boolean live = true;

    private AnswerChoiceClickListener mChoiceClickListener;

    public NoticeOverviewBiz(Context context) {
        this.mContext = context;
    }

    public void setHasLoadCache(boolean hasLoadCache) {
        this.hasLoadCache = hasLoadCache;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setChoiceClickListener(AnswerChoiceClickListener listener) {
        this.mChoiceClickListener = listener;
    }

    public List<NoticeReceiverInfo> getHasReadReceivers() {
        return mHasReadReceivers;
    }

    public List<NoticeReceiverInfo> getUnreadReceivers() {
        return mUnreadReceivers;
    }

    // ----------------------------------------------------------------------------- 缓存

    private static String cacheKey(String prefix, String noticeId) {
        return String.valueOf((prefix + CacheUtil.getUserId() + noticeId).hashCode());
    }

    /**
     * 本地缓存的通知概况，没有时返回null
     */
    public NoticeOverview getLocalCache(String noticeId) {
        if (mOverview != null && noticeId != null && noticeId.equals(mOverview.getNoticeId())) {
            return mOverview;
        }
        String value = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.NOTICES, cacheKey(KEY_OVERVIEW, noticeId));
        if (value == null) {
            return null;
        }
        return JSONHelper.parseObject(value, NoticeOverview.class);
    }

    public List<NoticeReceiverInfo> getUnreadReceiverCache(String noticeId) {
        return getReceiverCache(KEY_UNREAD, noticeId);
    }

    public List<NoticeReceiverInfo> getHasReadReceiverCache(String noticeId) {
        return getReceiverCache(KEY_HAS_READ, noticeId);
    }

    private List<NoticeReceiverInfo> getReceiverCache(String prefix, String noticeId) {
        String value = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.NOTICES, cacheKey(prefix, noticeId));
        if (value == null) {
            return null;
        }
        return JSONHelper.parseArray(value, NoticeReceiverInfo.class);
    }

    private void saveCache(String noticeId) {
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, cacheKey(KEY_OVERVIEW, noticeId),
                JSONObject.toJSONString(mOverview));
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, cacheKey(KEY_UNREAD, noticeId),
                JSONObject.toJSONString(mUnreadReceivers));
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, cacheKey(KEY_HAS_READ, noticeId),
                JSONObject.toJSONString(mHasReadReceivers));
    }

    // ----------------------------------------------------------------------------- 请求

    /**
     * 获取通知概况
     */
    public void requestNotcieInfo(final String noticeId) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            failed(Event.NOTICE_OVERVIEW_REQUEST_NO_NETWORK);
            return;
        }
        String url = APPConfiguration.getNoticeDetailUrl() + "/" + noticeId;
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.ITRequestResult<NoticeOverview>() {
            @Override
            public void onSuccessful(NoticeOverview overview) {
                if (overview == null) {
                    failed(Event.NOTICE_OVERVIEW_REQUEST_FAILED);
                    return;
                }
                if (overview.getNoticeId() == null) {
                    overview.setNoticeId(noticeId);
                }
                mOverview = overview;
                List<NoticeReceiverInfo> hasRead = new ArrayList<NoticeReceiverInfo>();
                List<NoticeReceiverInfo> unread = new ArrayList<NoticeReceiverInfo>();
                collectReceivers(overview, hasRead, unread);
                mHasReadReceivers = hasRead;
                mUnreadReceivers = unread;
                saveCache(noticeId);
                post(Event.NOTICE_OVERVIEW_REQUEST_SUCCESS);
            }

            @Override
            public void httpCodeError(int httpCode) {
                logger.info("request notice overview failed, http code " + httpCode);
                failed(Event.NOTICE_OVERVIEW_REQUEST_FAILED);
            }

            @Override
            public void otherCodeWithValue(int code, String result) {
                logger.info("request notice overview failed, code " + code);
                if (code == CODE_DELETED) {
                    post(Event.NOTICE_OVERVIEW_DELETED);
                } else if (code == CODE_NO_PERMISSION) {
                    post(Event.NOTICE_OVERVIEW_NO_PERMISSION);
                } else {
                    failed(Event.NOTICE_OVERVIEW_REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                failed(NetworkUtil.isNetworkConnected(mContext) ? Event.NOTICE_OVERVIEW_REQUEST_FAILED
                        : Event.NOTICE_OVERVIEW_REQUEST_NO_NETWORK);
            }
        }, NoticeOverview.class,
                new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("id", noticeId));
    }

    private void failed(Event event) {
        if (!hasLoadCache) {
            post(event);
        }
    }

    private void post(Object event) {
        if (live) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 按阅读情况拆分接收人：老师一组，学生按年级、班级
     */
    private void collectReceivers(NoticeOverview overview, List<NoticeReceiverInfo> hasRead,
                                  List<NoticeReceiverInfo> unread) {
        NoticeOverview.NoticeReceiveDto dto = overview.getNoticeReceiveDto();
        if (dto != null) {
            TeacherReceiver teachers = dto.getTeachers();
            if (teachers != null) {
                addReceivers(hasRead, teachers.getIsReadUserList(), true);
                addReceivers(unread, teachers.getNotReadUserList(), true);
            }
            if (dto.getGradeClassStudents() != null) {
                for (StudentReceiver grade : dto.getGradeClassStudents()) {
                    if (grade.getClassNoticeDtos() == null) {
                        continue;
                    }
                    for (TeacherReceiver clazz : grade.getClassNoticeDtos()) {
                        addReceivers(hasRead, clazz.getIsReadUserList(), false);
                        addReceivers(unread, clazz.getNotReadUserList(), false);
                    }
                }
            }
        }
    }

    private void addReceivers(List<NoticeReceiverInfo> target, List<NoticeReceiverInfo> source, boolean teacher) {
        if (source == null) {
            return;
        }
        for (NoticeReceiverInfo info : source) {
            if (teacher) {
                info.setTeacher(true);
            }
            target.add(info);
        }
    }

    /**
     * 去掉重复的接收人（同一用户在多个班级中）
     */
    public List<NoticeReceiverInfo> filterSameReceiver(List<NoticeReceiverInfo> receiverInfos) {
        List<NoticeReceiverInfo> result = new ArrayList<NoticeReceiverInfo>();
        if (receiverInfos == null) {
            return result;
        }
        Set<String> userIds = new HashSet<String>();
        for (NoticeReceiverInfo info : receiverInfos) {
            if (userIds.add(info.getUserId())) {
                result.add(info);
            }
        }
        return result;
    }

    // ----------------------------------------------------------------------------- 问卷

    /**
     * 接收人数（去重）
     */
    public int getReceiverCount(NoticeOverview overview) {
        List<NoticeReceiverInfo> all = new ArrayList<NoticeReceiverInfo>();
        collectReceivers(overview, all, all);
        return filterSameReceiver(all).size();
    }

    /**
     * 已回复人数（去重）
     */
    public int getReplyCount(NoticeOverview overview) {
        List<NoticeReceiverInfo> hasRead = new ArrayList<NoticeReceiverInfo>();
        collectReceivers(overview, hasRead, new ArrayList<NoticeReceiverInfo>());
        return filterSameReceiver(hasRead).size();
    }

    /**
     * 报名分组转换为班级
     */
    public List<Clazz> convertToClazz(List<SignUpGroup> groupUsers) {
        List<Clazz> clazzs = new ArrayList<Clazz>();
        if (groupUsers == null) {
            return clazzs;
        }
        for (SignUpGroup group : groupUsers) {
            Clazz clazz = new Clazz();
            clazz.setGradeNo(-group.getGroupCode());
            clazz.setClassName(group.getGroupName());
            clazz.setTotal(group.getGroupCount());
            clazz.setGradeId("signup" + group.getGroupCode());
            List<User> users = new ArrayList<User>();
            if (group.getUsers() != null) {
                for (SignUpUser sUser : group.getUsers()) {
                    User user = new User();
                    user.setUserId(sUser.getUserId());
                    user.setUserRealName(sUser.getUserRealName());
                    users.add(user);
                }
            }
            clazz.setUsers(users);
            clazzs.add(clazz);
        }
        return clazzs;
    }

    /**
     * 班级列表转换为字符串，如 "一年级1班(30人);一年级2班(28人)"
     */
    public String getReceiverString(List<Clazz> clazzs) {
        StringBuilder builder = new StringBuilder();
        if (clazzs != null) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                if (clazz.getGradeName() != null) {
                    builder.append(clazz.getGradeName());
                }
                if (clazz.getClassName() != null) {
                    builder.append(clazz.getClassName());
                }
                builder.append("(").append(clazz.getTotal()).append("人)");
                if (i + 1 < clazzs.size()) {
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    /**
     * 绘制问卷答题统计：选择题每个选项一行，问答题一行
     */
    public void addAnswerStatisticView(LinearLayout container, List<QuestionAnswer> questionAnswers, int receiverCount) {
        container.removeAllViews();
        if (questionAnswers == null) {
            return;
        }
        Context context = container.getContext();
        for (QuestionAnswer question : questionAnswers) {
            QuesStatisticView view = new QuesStatisticView(context, null);
            StringBuilder title = new StringBuilder();
            if (question.getQuestionIndex() != null) {
                title.append(question.getQuestionIndex()).append("、");
            }
            if (question.getQuestionTitle() != null) {
                title.append(question.getQuestionTitle());
            }
            view.setQuesTitle(title.toString());

            List<QuestionAnswer.Answer> answers = question.getAnswers();
            if (NoticeQuestion.QUESTION_TYPE_ANSWER.equals(question.getQuestionType())) {
                int answerCount = 0;
                if (answers != null) {
                    for (QuestionAnswer.Answer answer : answers) {
                        answerCount += answer.getAnswerCount();
                    }
                }
                view.addFillQuesStatistic(context, answerCount, question.getQuestionId(), mChoiceClickListener);
            } else if (answers != null) {
                for (int i = 0; i < answers.size(); i++) {
                    view.addChioceStatistic(context, answers, answers.get(i), receiverCount, answers.size(), i,
                            mChoiceClickListener);
                }
            }
            container.addView(view);
        }
    }

    /**
     * 按所选接收人获取问卷答题统计
     *
     * @param noticeId 通知id
     * @param userjson 所选接收人id（JSON数组）
     */
    public void requestQuesAnswerDetail(String noticeId, String userjson) {
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getQuesAnswerRateUrl(),
                new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String result) {
                        ArrayList<QuestionAnswer> list = new ArrayList<QuestionAnswer>();
                        List<QuestionAnswer> parsed = JSONHelper.parseArray(result, QuestionAnswer.class);
                        if (parsed != null) {
                            list.addAll(parsed);
                        }
                        post(new QuesAnswerRateEvent(list, 0));
                    }

                    @Override
                    public void httpCodeError(int httpCode) {
                        post(new QuesAnswerRateEvent(null, 1));
                    }

                    @Override
                    public void otherCodeWithValue(int responseCode, String result) {
                        post(new QuesAnswerRateEvent(null, 1));
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        post(new QuesAnswerRateEvent(null, 1));
                    }
                },
                new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("noticeId", noticeId),
                new OkHttpManager.Param("userjson", userjson));
    }

    /**
     * 问卷统计中点击选项或问答题
     */
    public interface AnswerChoiceClickListener {

        /**
         * 点击选择题的一个选项
         *
         * @param answers  该题全部选项（ArrayList）
         * @param answer   点击的选项
         * @param position 选项序号
         */
        void onChoiceSelected(List<QuestionAnswer.Answer> answers, QuestionAnswer.Answer answer, int position);

        /**
         * 点击问答题
         */
        void onFillQuesSelected(String questionId);
    }
}
