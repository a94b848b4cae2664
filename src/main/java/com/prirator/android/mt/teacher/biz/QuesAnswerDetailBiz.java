/*
 * Fetches who answered a survey question option and renders those replies as rows in a
 * LinearLayout. requestAnswerDetail posts the query asynchronously, keeps the parsed QuesReplyInfo
 * in a field and announces it with a QuesReplyEvent on the default EventBus. Every failure path
 * posts the same failed event instead. The two setup methods take class lists from the caller and
 * rebuild the container each time: a grade/class header per class, then that class's user rows.
 * When the list is null or empty, they show an empty-state message in layoutMessage instead.
 * Because they touch views, the setup methods belong on the UI thread.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.QuesReplyEvent;
import com.prirator.android.mt.teacher.model.OtherClassInfo;
import com.prirator.android.mt.teacher.model.OtherReplyUser;
import com.prirator.android.mt.teacher.model.QuesReplyInfo;
import com.prirator.android.mt.teacher.model.SelectClassInfo;
import com.prirator.android.mt.teacher.model.SelectReplyUser;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.view.CustomView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 调查统计Biz
 */
public class QuesAnswerDetailBiz {

    /**
     * Last successfully parsed reply; each success overwrites it, and a failed request leaves the
     * previous value in place.
     */
    private QuesReplyInfo quesReplyInfo;

    //请求答案详情
    public void requestAnswerDetail(String questionId, String optionId, final Integer answerType,
                                    String userjson, String xzClassJson, String lcClassJson) {
        // Nothing is returned; subscribers receive the result as a QuesReplyEvent. answerType must
        // be non-null, since comparing it with 0 unboxes it, and a value of 0 is sent as an empty
        // parameter.
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getQuesAnswerDetailUrl(),
                new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        quesReplyInfo = JSONHelper.parseObject(value, QuesReplyInfo.class);
                        // Echoes the caller's answerType so a subscriber can tell which request
                        // answered; failed events carry 0 instead.
                        EventBus.getDefault().post(new QuesReplyEvent(answerType, quesReplyInfo, true));
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure, a bad HTTP status and any other server code all
                        // collapse into the same failed event with null data.
                        EventBus.getDefault().post(new QuesReplyEvent(0, null, false));
                    }

                    @Override
                    public void httpCodeError(int code) {
                        EventBus.getDefault().post(new QuesReplyEvent(0, null, false));
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        EventBus.getDefault().post(new QuesReplyEvent(0, null, false));
                    }
                },

                new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("questionId", questionId),
                new OkHttpManager.Param("optionId", optionId),
                new OkHttpManager.Param("answerType", answerType == 0 ? "" : "" + answerType),
                new OkHttpManager.Param("userjson", userjson),
                new OkHttpManager.Param("xzClassJson", xzClassJson),
                new OkHttpManager.Param("lcClassJson", lcClassJson));
    }

    //设置选项回复情况view
    public void setupSelectReplyView(Context context, LinearLayout replyContainer, LinearLayout layoutMessage,
                                     List<SelectClassInfo> selectReplyClassList) {
        // Clearing first keeps repeated calls from appending to the previous rendering.
        replyContainer.removeAllViews();
        // Both a null list and an empty list fall through to the "no one chose this option"
        // message.
        if (selectReplyClassList != null && selectReplyClassList.size() != 0) {
            for (int i = 0; i < selectReplyClassList.size(); i++) {
                //班级名称
                View view = LayoutInflater.from(context).inflate(R.layout.item_ques_reply_grade_class, null);
                TextView tvGradeClass = (TextView) view.findViewById(R.id.tv_grade_class);
                //"-1"来做判断是否是教师
                if (selectReplyClassList.get(i).getGradeId().equals("-1")) {
                    tvGradeClass.setText(context.getString(R.string.notice_ques_teacher));
                } else {
                    String gradeClass = selectReplyClassList.get(i).getGradeName() + selectReplyClassList.get(i).getClassName();
                    tvGradeClass.setText(gradeClass);
                }
                replyContainer.addView(view);

                //没有人回复
                List<SelectReplyUser> users = selectReplyClassList.get(i).getUsers();
                // A class with no users keeps only its header, and the loop moves on to the next
                // class.
                if (users == null || users.size() <= 0) {
                    //这里需要加一条分割线
                    continue;
                }

                // Splits the users into rows of up to three names. l counts users consumed and k
                // counts slots in the current row; for example, 7 users give rows of 3, 3 and 1.
                List<List<String>> listNames = new ArrayList<>();
                int l = 0;
                while (true) {
                    List<String> names = new ArrayList<>();
                    int k = 0;
                    // When users run out mid-row, the IndexOutOfBoundsException ends that last,
                    // shorter row.
                    while (k < 3) {
                        try {
                            names.add(users.get(l).getUserRealName());
                            l++;
                            k++;
                        } catch (IndexOutOfBoundsException e) {
                            break;
                        }
                    }
                    listNames.add(names);
                    // Users is non-empty here, so at least one row is always produced before the
                    // loop stops.
                    if (l >= users.size()) {
                        break;
                    }
                }

                for (int j = 0; j < listNames.size(); j++) {
                    View itemNames = LayoutInflater.from(context).inflate(R.layout.item_ques_reply_user_name, null);
                    TextView name1 = (TextView) itemNames.findViewById(R.id.tv_name_1);
                    TextView name2 = (TextView) itemNames.findViewById(R.id.tv_name_2);
                    TextView name3 = (TextView) itemNames.findViewById(R.id.tv_name_3);

                    // On a row shorter than three, get(1) or get(2) throws and is caught. The
                    // remaining TextViews keep their layout text, so a one-name row sets only
                    // name1.
                    try {
                        if (listNames.get(j).get(0) != null) {
                            name1.setText(listNames.get(j).get(0));
                        }
                        if (listNames.get(j).get(1) != null) {
                            name2.setText(listNames.get(j).get(1));
                        }
                        if (listNames.get(j).get(2) != null) {
                            name3.setText(listNames.get(j).get(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    replyContainer.addView(itemNames);
                    // Visibility switches only once a row is added. If every class has no users,
                    // the container shows headers but keeps whatever visibility it had before.
                    layoutMessage.setVisibility(View.GONE);
                    replyContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Replaces any earlier message view, so repeated empty calls show a single message.
            layoutMessage.removeAllViews();
            layoutMessage.addView(CustomView.addDataNullView(context, layoutMessage,
                    context.getString(R.string.notice_ques_option_no_choose)));
            replyContainer.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.VISIBLE);
        }
    }

    //设置自定义回复情况view
    public void setupOtherReplyView(Context context, LinearLayout replyContainer, LinearLayout layoutMessage,
                                    List<OtherClassInfo> otherReplyList, int from) {
        // Clears old rows before rebuilding, as in the option view.
        replyContainer.removeAllViews();
        if (otherReplyList != null && otherReplyList.size() != 0) {
            for (int i = 0; i < otherReplyList.size(); i++) {
                //班级
                View view = LayoutInflater.from(context).inflate(R.layout.item_ques_reply_grade_class, null);
                TextView tvGradeClass = (TextView) view.findViewById(R.id.tv_grade_class);
                // These headers get a white background, while the option view keeps the layout's
                // own background.
                view.setBackgroundResource(R.color.white);

                //"-1"来做判断是否是教师
                if (otherReplyList.get(i).getGradeId().equals("-1")) {
                    tvGradeClass.setText(context.getString(R.string.notice_ques_teacher));
                } else {
                    String gradeClass = otherReplyList.get(i).getGradeName() + otherReplyList.get(i).getClassName();
                    tvGradeClass.setText(gradeClass);
                }
                replyContainer.addView(view);

                //用户回答
                List<OtherReplyUser> otherAnswerList = otherReplyList.get(i).getOtherAnswerList();
                // A class with no answers keeps only its header and moves on to the next class.
                if (otherAnswerList == null || otherAnswerList.size() == 0) {
                    //这里需要加一条分割线

                    continue;
                }
                // Adds one row per answer, showing the user's name and their free-text answer.
                for (int j = 0; j < otherAnswerList.size(); j++) {
                    View itemNames = LayoutInflater.from(context).inflate(R.layout.item_ques_other_reply, null);
                    TextView tvName = (TextView) itemNames.findViewById(R.id.tv_user_name);
                    TextView tvAnswer = (TextView) itemNames.findViewById(R.id.tv_custom_answer);

                    // Stripes the rows grey on even indexes and white on odd ones; j resets for
                    // each class, so every class starts on grey.
                    if (j % 2 == 0) {
                        itemNames.setBackgroundResource(R.color.task_lighter_grey);
                    } else {
                        itemNames.setBackgroundResource(R.color.white);
                    }

                    tvName.setText(otherAnswerList.get(j).getUserRealName());
                    tvAnswer.setText(otherAnswerList.get(j).getAnswerContent());

                    replyContainer.addView(itemNames);
                    // As in the option view, the container becomes visible only after at least one
                    // answer row exists.
                    layoutMessage.setVisibility(View.GONE);
                    replyContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutMessage.removeAllViews();
            // from selects the empty message: 1 means no one chose the option, 2 means no answers.
            // Any other value leaves layoutMessage empty but still makes it visible.
            if (from == 1) {
                layoutMessage.addView(CustomView.addDataNullView(context, layoutMessage,
                        context.getString(R.string.notice_ques_option_no_choose)));
            } else if (from == 2) {
                layoutMessage.addView(CustomView.addDataNullView(context, layoutMessage,
                        context.getString(R.string.notice_ques_no_answer)));
            }
            replyContainer.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.VISIBLE);
        }
    }

}
