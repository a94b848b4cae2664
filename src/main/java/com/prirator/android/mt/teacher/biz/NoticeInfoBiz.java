/*
 * Holds one notice's details in the field info and draws them into views supplied by the caller.
 * requestGetNoticeInfo loads the notice asynchronously. On success it stores the notice in info,
 * writes it to a per-user disk cache and posts an EventBus event. The header and questionnaire
 * methods then read info, and all but one setNormalHeader overload do nothing while it is null.
 * Receivers come either from sign-up groups converted to Clazz or from the notice's own user list,
 * and are shown as text of the form name(count人). replyReceiver passes peer values into the
 * embedded page through JavaScript calls.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.NoticeInfo;
import com.prirator.android.mt.teacher.model.NoticePeer;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.NoticeReceivers;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.PeerNoticeToPerson;
import com.prirator.android.mt.teacher.model.QuestionType;
import com.prirator.android.mt.teacher.model.SignUpGroup;
import com.prirator.android.mt.teacher.model.SignUpUser;
import com.prirator.android.mt.teacher.model.User;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.ellipsize.EllipsizeGlobalLayoutListener;
import com.prirator.android.mt.teacher.view.question.MultipleChoice;
import com.prirator.android.mt.teacher.view.question.QuizAnswerView;
import com.prirator.android.mt.teacher.view.question.SingleChoice;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知逻辑类
 */
public class NoticeInfoBiz {
    /**
     * Log tag, used only by the Log.d calls in the request callback.
     */
    private static final String TAG = NoticeInfoBiz.class.getSimpleName();

    /**
     * Prefix of the disk cache key. restoreInfo joins it with the user id and the notice id, then
     * hashes the result.
     */
    private static final String KEY = "NOTICE_INFO_";

    /**
     * The current notice. It is null until the first successful response and is replaced only by a
     * response that is not equal to it. The getters, restoreInfo and most setup methods check it
     * for null first.
     */
    private NoticeInfo info;
    /**
     * Receivers serialized as JSON. Only the TextView-based setQuizHeader and setNormalHeader
     * write it, so getStrClazz returns null until one of them has run with a loaded notice.
     */
    private String strClazz;

    /**
     * Returns null when no notice is loaded.
     */
    public String getMediaFileId() {
        return info != null ? info.getMediaFileId() : null;
    }

    public String getNoticeHtml() {
        return info != null ? info.getNoticeHtml() : null;
    }

    /**
     * Returns the notice's own list cast to ArrayList, or null when no notice is loaded. It is not
     * a copy.
     */
    public ArrayList<String> getFileIds() {
        return info != null ? (ArrayList<String>) info.getFileIds() : null;
    }

    /**
     * Falls back to 0 when no notice is loaded.
     */
    public Integer getSecond() {
        return info != null ? info.getSecond() : 0;
    }

    /**
     * 将报名班级对象的列表信息转换为班级对象列表
     * 
     * @param groupUsers
     * @return
     */
    private List<Clazz> convertToClazz(List<SignUpGroup> groupUsers) {
        // A null input gives null, and an empty input gives an empty list. The setup methods pass
        // either result on to getReceiverString, which renders both as an empty string.
        List<Clazz> clazzs = null;
        if (groupUsers == null) {
            return clazzs;
        }

        clazzs = new ArrayList<Clazz>();
        for (SignUpGroup group : groupUsers) {
            Clazz clazz = new Clazz();
            // The grade number is the group code negated, so group code 3 gives gradeNo -3 and
            // gradeId "signup3".
            clazz.setGradeNo(-group.getGroupCode());
            clazz.setClassName(group.getGroupName());
            clazz.setTotal(group.getGroupCount());
            clazz.setGradeId("signup" + group.getGroupCode());
            // When a group has no user list, the clazz keeps no users, but its total still comes
            // from groupCount.
            if (group.getUsers() != null) {
                // The capacity is taken from groupCount. Only the real name is copied into each
                // User; all other user fields stay at their defaults.
                List<User> users = new ArrayList<User>(group.getGroupCount());
                for (SignUpUser sUser : group.getUsers()) {
                    User user = new User();
                    user.setUserRealName(sUser.getUserRealName());
                    users.add(user);
                }
                clazz.setUsers(users);
            }

            clazzs.add(clazz);
        }
        return clazzs;
    }

    /**
     * 班级列表转换为字符串
     * 
     * @param clazzs
     * @return
     */
    public String getReceiverString(List<Clazz> clazzs) {
        // Renders each clazz as grade name, class name, then "(total人)", skipping null names but
        // always appending the count. For example, grade "一年级", class "2班" and total 40 give
        // "一年级2班(40人)". A null or empty list gives "".
        StringBuilder builder = new StringBuilder("");
        Clazz temp = null;
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                temp = clazzs.get(i);
                if (temp.getGradeName() != null) {
                    builder.append(temp.getGradeName());
                }
                if (temp.getClassName() != null) {
                    builder.append(temp.getClassName());
                }
                // 增加人数
                builder.append("(");
                builder.append(temp.getTotal()).append("人)");
                // The ";" goes only between entries. Two classes give "A(3人);B(5人)" with no
                // trailing separator.
                if (i + 1 < clazzs.size()) {
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    /**
     * 获取通知详情
     * 
     * @param mainId
     * @param source
     */
    public void requestGetNoticeInfo(String mainId, Integer source) {
        // The notice id appears both in the URL path and as the "id" query parameter passed below.
        String url = APPConfiguration.getNoticeDetailUrl() + "/" + mainId;
        // The anonymous callback needs a final copy of the id so that onSuccessful can pass it to
        // restoreInfo.
        final String noticeId = mainId;
        OkHttpManager.ITRequestResult<NoticeInfo> callback = new OkHttpManager.ITRequestResult<NoticeInfo>() {

            @Override
            public void onSuccessful(NoticeInfo entity) {

                // Identical responses are ignored, so no COMPLETE event and no cache write happen
                // for them. info must be assigned before restoreInfo, because restoreInfo
                // serializes the field rather than the argument.
                if (info == null || !info.equals(entity)) {
                    info = entity;
                    restoreInfo(noticeId);
                    EventBus.getDefault().post(Event.NOTICE_INFO_COMPLETE);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "getNoticeInfo-->onFailure : " + e.getMessage());
                // Failure is reported only when nothing has been loaded yet. A notice already on
                // screen stays in place and no event is posted.
                if (info == null) {
                    EventBus.getDefault().post(Event.NOTICE_INFO_FAIL);
                }
            }

            @Override
            public void httpCodeError(int code) {
                Log.d(TAG, "getNoticeInfo-->httpCodeError" + code);
                if (info == null) {
                    EventBus.getDefault().post(Event.NOTICE_INFO_FAIL);
                }
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                Log.d(TAG, "getNoticeInfo-->code=" + code);
                // 通知已被删除
                if (code == 10004) {
                    EventBus.getDefault().post(Event.NOTICE_INFO_DELETE);
                } else if (info == null) {
                    EventBus.getDefault().post(Event.NOTICE_INFO_FAIL);
                }
            }

        };
        // Sends the current user's token, the id and source as parameters. source is unboxed here,
        // so a null source throws before any request is made.
        OkHttpManager.getInstance().requestAsyncGet(url, callback, NoticeInfo.class,
                new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("id", mainId), new OkHttpManager.Param("source", source.intValue()));
    }

    /**
     * 持久化 notice data
     * 
     * @param noticeId
     */
    public void restoreInfo(String noticeId) {
        // Writes nothing when info is null. Otherwise it stores info as JSON under the NOTICES
        // cache type.
        if (info != null) {
            String userId = CacheUtil.getUserId();// 当前登录用户
            // The key is the decimal string of a String hashCode. Because the hash can be
            // negative, the key may begin with "-". Different users get different keys for the
            // same notice.
            int uniqueKey = (NoticeInfoBiz.KEY + userId + noticeId).hashCode();
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, String.valueOf(uniqueKey),
                    JSONObject.toJSONString(info));
        }
    }

    /**
     * 加载通知内容
     * 
     * @param noticeHtml
     * @param mediaFileId
     * @param viewNoticeContent
     * @param audioService
     * @param runnable
     */
    public void loadWebContent(String noticeHtml, String mediaFileId,
            List<String> fileIds, EmbeddedWebView viewNoticeContent, WebAudioService audioService,
            Runnable runnable, int noticeType) {
        // Passes every argument straight to EmbeddedWebView.load. Note that load takes
        // audioService before fileIds, which is the reverse of this method's order.
        viewNoticeContent.load(noticeHtml, mediaFileId, audioService, fileIds, runnable, noticeType);
    }

    /**
     * Quiz layout: hides the single time row and shows both send time and deadline. The receiver
     * text is cut to one line with a yellow "查看" tag, and tapping it calls onClickListener.
     */
    public void setQuizHeader(LinearLayout containerTime, LinearLayout containerSendTime,
            LinearLayout containerDeadline, TextView viewNoticeTitle, TextView viewReceivers,
            TextView viewSendTime, TextView viewDeadline,
            EllipsizeGlobalLayoutListener.OnClickSpanListener onClickListener) {
        // With no notice loaded, every passed view keeps its current state.
        if (info != null) {

            String noticeTitle = info.getTitle();
            long publishTime = info.getPublishTime();
            long endTime = info.getEndTime();
            List<Clazz> receivers = null;

            containerTime.setVisibility(android.view.View.GONE);
            containerSendTime.setVisibility(android.view.View.VISIBLE);
            containerDeadline.setVisibility(android.view.View.VISIBLE);
            viewNoticeTitle.setText(noticeTitle);

            // 联系人集合
            if (info.isSignUp()) {
                // Sign-up notices build receivers from their groups. Other notices use the user
                // list directly, and a null user leaves receivers null, which renders as empty
                // text.
                List<SignUpGroup> groupUsers = info.getUser().getGroupUsers();
                receivers = convertToClazz(groupUsers);
            } else {// 不是报名用户
                if (info.getUser() != null)
                    receivers = info.getUser().getUsers();
            }
            // 显示联系人
            viewReceivers.setText(getReceiverString(receivers));
            // 省略显示文字尾部“查看”
            EllipsizeGlobalLayoutListener ellipseListener = new EllipsizeGlobalLayoutListener(
                    viewReceivers);
            ellipseListener.setMaxLines(1);
            ellipseListener.setEndTag("  查看");
            ellipseListener.setEndTagColorId(R.color.task_yellow);
            ellipseListener.setEndTagClickListener(onClickListener);
            // 设置联系人信息
            if (receivers != null) {
                // The listener gets the receivers as JSON only when they exist; otherwise no
                // message is set on it.
                ellipseListener.setMessage(JSONObject.toJSONString(receivers));
            }
            // Each call registers a new global-layout listener on this view's tree observer, so
            // the ellipsis is applied after layout.
            viewReceivers.getViewTreeObserver().addOnGlobalLayoutListener(ellipseListener);

            // 发送时间
            viewSendTime.setText(TimeHelper.getFormateTimeTwo(publishTime));
            // 截止时间
            viewDeadline.setText(TimeHelper.getFormateTimeTwo(endTime));
        }

    }

    /**
     * Quiz layout for a different screen: it always shows the cut-off row and does not shorten the
     * receiver text. It also records the receivers in strClazz for getStrClazz.
     */
    public void setQuizHeader(TextView tvTitle, LinearLayout llCutOffTime, TextView tvCutOffTime,
            TextView tvReceivers, TextView tvSendTime) {

        if (info != null) {
            String noticeTitle = info.getTitle();
            long cutOffTime = info.getEndTime();
            long sendTime = info.getPublishTime();
            List<Clazz> receivers = null;
            // 联系人集合
            if (info.isSignUp()) {
                List<SignUpGroup> groupUsers = info.getUser().getGroupUsers();
                receivers = convertToClazz(groupUsers);
            } else {// 不是报名用户
                if (info.getUser() != null)
                    receivers = info.getUser().getUsers();
            }

            // 显示标题
            tvTitle.setText(noticeTitle);

            // 显示截止时间
            llCutOffTime.setVisibility(View.VISIBLE);

            // 截止时间
            tvCutOffTime.setText(TimeHelper.getFormateTimeTwo(cutOffTime));

            // 发送时间
            tvSendTime.setText(TimeHelper.getFormateTimeTwo(sendTime));

            // 显示联系人
            tvReceivers.setText(getReceiverString(receivers));

            // Stores the receivers serialized as JSON for getStrClazz.
            strClazz = JSONObject.toJSONString(receivers);

        }
    }

    /**
     * Normal layout from the loaded notice: shows only the single time row, which holds the
     * publish time, and hides the send-time and deadline rows. No max line count is set on the
     * listener here.
     */
    public void setNormalHeader(LinearLayout containerTime, LinearLayout containerSendTime,
            LinearLayout containerDeadline, TextView viewNoticeTitle, TextView viewReceivers,
            TextView viewTime, EllipsizeGlobalLayoutListener.OnClickSpanListener onClickListener) {
        if (info != null) {
            String noticeTitle = info.getTitle();
            long publishTime = info.getPublishTime();
            List<Clazz> receivers = null;

            containerTime.setVisibility(android.view.View.VISIBLE);
            containerSendTime.setVisibility(android.view.View.GONE);
            containerDeadline.setVisibility(android.view.View.GONE);
            viewNoticeTitle.setText(noticeTitle);

            if (info.isSignUp()) {
                List<SignUpGroup> groupUsers = info.getUser().getGroupUsers();
                receivers = convertToClazz(groupUsers);
            } else {
                if (info.getUser() != null) {
                    receivers = info.getUser().getUsers();
                }
            }

            // 显示联系人
            viewReceivers.setText(getReceiverString(receivers));
            // 省略显示文字尾部“查看”
            EllipsizeGlobalLayoutListener ellipseListener = new EllipsizeGlobalLayoutListener(
                    viewReceivers);
            ellipseListener.setEndTag("  查看");
            // This overload uses the status_proving_protocol colour for the tag, while the quiz
            // header uses task_yellow.
            ellipseListener.setEndTagColorId(R.color.status_proving_protocol);
            ellipseListener.setEndTagClickListener(onClickListener);
            // 设置联系人信息
            if (receivers != null) {
                ellipseListener.setMessage(JSONObject.toJSONString(receivers));
            }
            viewReceivers.getViewTreeObserver().addOnGlobalLayoutListener(ellipseListener);

            // 发送时间
            viewTime.setText(TimeHelper.getFormateTimeTwo(publishTime));
        }
    }

    /**
     * Works without a loaded notice; every value comes from the arguments. Unlike the other normal
     * header, it shows the send-time row, hides the time row, and limits the receivers to two
     * lines. When isSignup is true, user must be non-null because getGroupUsers is called on it
     * directly.
     */
    public void setNormalHeader(LinearLayout containerTime, LinearLayout containerSendTime,
            LinearLayout containerDeadline, TextView viewNoticeTitle, TextView viewReceivers,
            TextView viewTime, String noticeTitle, boolean isSignup, NoticeReceivers user,
            long publishTime, EllipsizeGlobalLayoutListener.OnClickSpanListener onClickListener) {
        List<Clazz> receivers = null;

        containerTime.setVisibility(android.view.View.GONE);
        containerSendTime.setVisibility(android.view.View.VISIBLE);
        containerDeadline.setVisibility(android.view.View.GONE);
        viewNoticeTitle.setText(noticeTitle);
        if (isSignup) {
            List<SignUpGroup> groupUsers = user.getGroupUsers();
            receivers = convertToClazz(groupUsers);
        } else {
            if (user != null) {
                receivers = user.getUsers();
            }
        }
        // 显示联系人
        viewReceivers.setText(getReceiverString(receivers));
        // 省略显示文字尾部“查看”
        EllipsizeGlobalLayoutListener ellipseListener = new EllipsizeGlobalLayoutListener(
                viewReceivers);
        ellipseListener.setEndTag("  查看");
        ellipseListener.setEndTagColorId(R.color.status_proving_protocol);
        ellipseListener.setEndTagClickListener(onClickListener);
        ellipseListener.setMaxLines(2);
        // 设置联系人信息
        if (receivers != null) {
            ellipseListener.setMessage(JSONObject.toJSONString(receivers));
        }
        viewReceivers.getViewTreeObserver().addOnGlobalLayoutListener(ellipseListener);

        // 发送时间
        viewTime.setText(TimeHelper.getFormateTimeTwo(publishTime));

    }

    /**
     * Normal layout for the screen that also has a cut-off row: it hides that row, shows the
     * publish time and records the receivers in strClazz.
     */
    public void setNormalHeader(TextView tvTitle, LinearLayout llCutOffTime, TextView tvReceivers,
            TextView tvSendTime) {
        if (info != null) {

            String noticeTitle = info.getTitle();
            long sendTime = info.getPublishTime();
            List<Clazz> receivers = null;
            // 联系人集合
            if (info.isSignUp()) {
                List<SignUpGroup> groupUsers = info.getUser().getGroupUsers();
                receivers = convertToClazz(groupUsers);
            } else {// 不是报名用户
                if (info.getUser() != null)
                    receivers = info.getUser().getUsers();
            }

            // 设置标题
            tvTitle.setText(noticeTitle);

            // 隐藏截止时间显示
            llCutOffTime.setVisibility(View.GONE);

            // 设置发送时间
            tvSendTime.setText(TimeHelper.getFormateTimeTwo(sendTime));

            // 显示联系人
            tvReceivers.setText(getReceiverString(receivers));

            // Same JSON record as in the quiz overload, so getStrClazz reflects whichever of the
            // two ran last.
            strClazz = JSONObject.toJSONString(receivers);

        }
    }

    /**
     * Adds one view per question to container, in list order. Types are matched with equals on
     * getQuestionType, so a question with a null type throws, and a type matching none of the
     * three cases adds nothing. Nothing is added when no notice is loaded or the list is null or
     * empty.
     */
    public void setupQuestionnaire(final Context ctx, LinearLayout container, final boolean editable) {
        if (info != null) {
            List<NoticeQuestion> questions = info.getQuestions();
            final List<String> fileIds = info.getFileIds();
            if (questions != null && questions.size() > 0) {
                int size = questions.size();

                int count = 0;
                for (NoticeQuestion question : questions) {

                    // 生成文本题布局
                    if (question.getQuestionType().equals(QuestionType.QUESTION.value())) {
                        // The text-answer view is added to the container before its title and
                        // editable state are set, whereas both choice views are added only after
                        // their options are filled.
                        QuizAnswerView quiz = new QuizAnswerView(ctx);

                        container.addView(quiz);
                        quiz.setTitle(question.getQuestionIndex(), question.getTitle());
                        quiz.setEditable(editable);

                    } else if (question.getQuestionType().equals(
                            QuestionType.SINGLE_CHOICE.value())) {
                        // 生成单选题布局
                        SingleChoice single = new SingleChoice(ctx);

                        single.setTitle(question.getQuestionIndex(), question.getTitle());

                        // 添加选项
                        if (question.getOptions() != null) {
                            for (int i = 0; i < question.getOptions().size(); i++) {
                                final Option option = question.getOptions().get(i);
                                // Each option gets its index and the total option count.
                                // Single-choice options are always passed false instead of the
                                // editable flag that multiple choice receives.
                                single.addOption(ctx, option, i, question.getOptions().size(),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // 跳转到图片浏览
                                                if (fileIds == null || fileIds.size() == 0) {
                                                    return;
                                                }
                                                Intent it = new Intent();
                                                Bundle bd = new Bundle();
                                                // Opens the image viewer at this option's file, with
                                                // the notice's whole file list as the gallery. Every
                                                // option shares the same fileIds list.
                                                String fileId = option.getOptionFileId();
                                                bd.putString("firstFileId", fileId);
                                                bd.putStringArrayList("fileIds",
                                                        (ArrayList<String>) fileIds);
                                                it.putExtras(bd);
                                                it.setClass(ctx, DownloadImgActivity.class);
                                                ctx.startActivity(it);

                                            }

                                        }, false);
                            }
                        }

                        container.addView(single);

                    } else if (question.getQuestionType().equals(
                            QuestionType.MULTIPLE_CHOICE.value())) {
                        // 生成多选题布局
                        MultipleChoice multiple = new MultipleChoice(ctx);

                        // 标题
                        multiple.setTitle(question.getQuestionIndex(), question.getTitle());

                        // 选项
                        if (question.getOptions() != null) {
                            for (int i = 0; i < question.getOptions().size(); i++) {
                                final Option option = question.getOptions().get(i);
                                // Same click handling as single choice, except that the caller's
                                // editable flag is passed through.
                                multiple.addOption(ctx, option, i, question.getOptions().size(),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // 跳转到图片浏览
                                                if (fileIds == null || fileIds.size() == 0) {
                                                    return;
                                                }
                                                Intent it = new Intent();
                                                Bundle bd = new Bundle();
                                                String fileId = option.getOptionFileId();
                                                bd.putString("firstFileId", fileId);
                                                bd.putStringArrayList("fileIds",
                                                        (ArrayList<String>) fileIds);
                                                it.putExtras(bd);
                                                it.setClass(ctx, DownloadImgActivity.class);
                                                ctx.startActivity(it);

                                            }

                                        }, editable);
                            }
                        }

                        container.addView(multiple);
                    }
                    count++;
                }
            }
        }
    }

    /**
     * @return the strClazz
     */
    public String getStrClazz() {
        return strClazz;
    }

    /**
     * Hides the send-time row and shows the person's name. It then calls the page function
     * setupReceiver once per peer with that peer's title and value, escaped for a double-quoted JS
     * string. peerToPerson and its peer list must be non-null.
     */
    public void replyReceiver(TextView tvReceiver, LinearLayout sendTime, EmbeddedWebView webView,
            PeerNoticeToPerson peerToPerson) {
        sendTime.setVisibility(View.GONE);
        tvReceiver.setText(peerToPerson.getUserName());
        for (int i = 0; i < peerToPerson.getPeerList().size(); i++) {
            webView.loadUrl("javascript:setupReceiver(\""
                    + escapeJs(peerToPerson.getPeerList().get(i).getNameTitle()) + "\",\""
                    + escapeJs(peerToPerson.getPeerList().get(i).getNameValue()) + "\");");
        }
        // Below KitKat (API 19), a synthetic tap at (0, 0) is sent to the web view after the
        // scripts are queued.
        if (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
            // 模拟点击以刷新页面
            setSimulateClick(webView, 0, 0);
        }
    }

    // 转义 JS 字符串字面量中的特殊字符
    private static String escapeJs(String value) {
        // Null passes through; concatenation then puts the text null inside the quotes of the
        // generated script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, a"b\ becomes a\"b\\, and a newline becomes the two
        // characters \n.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Builds a down event and an up event at (x, y) with no meta state. They go directly to
     * view.onTouchEvent, bypassing normal dispatch, and are recycled once handled.
     */
    private void setSimulateClick(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x,
                y, 0);
        // The up event's down time and event time are both set 1000 ms after the down event.
        downTime += 1000;
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x,
                y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

}
