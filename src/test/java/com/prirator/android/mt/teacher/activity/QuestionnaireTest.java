/*
 * Checks questionnaire notices under Robolectric. A questionnaire is composed from the notice
 * list's '+' with a single-choice and a question-and-answer question, then sent. The statistics
 * and answer details of a seeded questionnaire are read. A choice question without a filled option
 * is refused. Composing goes from CreateQuesSurveyActivity to AddQuestionListActivity, and each
 * question gets its own AddNoticeQuestionActivity. Each question screen closes before the next one
 * opens. Navigation, lookup and typing come from NoticeSendTest's static helpers, so both tests
 * share them. What was sent is checked in the server store through sentNotice.
 */
package com.prirator.android.mt.teacher.activity;

import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.clickRow;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.find;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.sentNotice;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.tapSend;
import static com.prirator.android.mt.teacher.activity.notice.NoticeSendTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.notice.NoticeSendTest;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

import java.util.List;

/**
 * Questionnaire notices from the notice list: composing one with its questions and sending it,
 * and the statistics and answer details of the seeded questionnaire that parents have answered.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Test
    public void quizWithAChoiceAndAFillInQuestionIsSentAndListed() throws Exception {
        Activity list = NoticeSendTest.openNoticeList();
        // The title comes from the store's newId, so this run's notice can be told apart by title
        // in sentNotice and in the list.
        String title = StandInServer.start().store().newId("午餐满意度");
        Activity questions = openQuestionList(list, title);
        // An empty question list shows a hint row, and send stays disabled until a question
        // exists.
        assertNotNull(find(questions, "还没有题目，点击下方添加"));
        assertFalse("nothing to send yet", questions.findViewById(R.id.tv_right).isEnabled());

        Activity choice = addQuestion(questions, R.string.type_single_choice);
        type(choice, R.id.add_question_title_et, "最喜欢的主食");
        // A new single-choice question starts with two option rows, filled here by position.
        option(choice, 0).setText("米饭");
        option(choice, 1).setText("面条");
        // On a question screen tapSend keeps the question and closes the screen at once, which the
        // next line checks without waiting.
        tapSend(choice);
        assertTrue("question kept", choice.isFinishing());
        Host.returnTo(questions);

        Activity fillIn = addQuestion(questions, R.string.type_ask_and_answer);
        type(fillIn, R.id.add_question_title_et, "对午餐的建议");
        tapSend(fillIn);
        assertTrue(fillIn.isFinishing());
        Host.returnTo(questions);
        List<String> rows = Host.visibleTexts(questions);
        // Rows are numbered in the order added and prefixed with the type label; the whole list is
        // printed if the check fails.
        assertTrue(rows.toString(), rows.contains("1.(单选题)最喜欢的主食") && rows.contains("2.(问答题)对午餐的建议"));

        tapSend(questions);
        // Sending closes the question list within 10 s and leaves send_work_success as the latest
        // toast.
        assertTrue("sent", Host.runUntil(questions::isFinishing, 10000));
        assertEquals(questions.getString(R.string.send_work_success), Host.latestToast());
        JSONObject sent = sentNotice(title);
        assertEquals(2, sent.getIntValue("noticeType"));
        // The receivers are those of the single class picked in openQuestionList; the stored
        // notice has type 2.
        assertEquals(3, sent.getJSONArray("receivers").size());
        JSONArray qs = sent.getJSONArray("questions");
        assertEquals(2, qs.size());
        // questionType is kept as a string, 1 for single choice and 3 for question-and-answer,
        // with options in the order they were typed.
        assertEquals("1", qs.getJSONObject(0).getString("questionType"));
        assertEquals("米饭", qs.getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("optionContent"));
        assertEquals("面条", qs.getJSONObject(0).getJSONArray("options").getJSONObject(1).getString("optionContent"));
        assertEquals("3", qs.getJSONObject(1).getString("questionType"));
        assertEquals("对午餐的建议", qs.getJSONObject(1).getString("title"));

        // the first step closes with the sent questionnaire, and the list shows it
        Activity create = Host.back();
        // Back from the question list reaches the first step, which is already finishing because
        // sending also closed it.
        assertTrue(create instanceof CreateQuesSurveyActivity && create.isFinishing());
        Host.back();
        // After a second back the notice list has to show the new title within 10 s.
        assertTrue("listed", Host.runUntil(() -> find(list, title) != null, 10000));
    }

    @Test
    public void statisticsCountTheSeededAnswersPerOption() throws Exception {
        Activity list = NoticeSendTest.openNoticeList();
        // The seeded questionnaire has to load into the list before its row can be clicked.
        assertTrue(Host.runUntil(() -> find(list, "兴趣班报名意向调查") != null, 10000));
        clickRow(find(list, "兴趣班报名意向调查"));
        Activity overview = Host.followNext(5000);
        assertEquals(QueOverviewActivity.class, overview.getClass());
        // Waiting for the first option row makes sure the counts below have been filled in.
        assertTrue(Host.runUntil(() -> find(overview, "选项一:书法") != null, 10000));
        // In the seed, 2 of 3 receivers replied: one chose 书法, one chose 绘画, none chose 其他, and
        // both wrote an answer.
        assertEquals("已回复2/3人", NoticeSendTest.text(overview, R.id.tv_reply_detail));
        assertEquals("1人选择", countOf(overview, "选项一:书法", R.id.tv_choose_count));
        assertEquals("1人选择", countOf(overview, "选项二:绘画", R.id.tv_choose_count));
        assertEquals("0人选择", countOf(overview, "选项三:其他", R.id.tv_choose_count));
        assertEquals("2人回答", countOf(overview, "答题统计", R.id.tv_reply_count));

        clickRow(find(overview, "选项一:书法"));
        Activity chosen = Host.followNext(5000);
        assertEquals(QuesAnswerDetailActivity.class, chosen.getClass());
        // The detail for one option lists only those who chose it, so 赵小明 appears and 钱多多 does
        // not.
        assertTrue("who chose it", Host.runUntil(() -> find(chosen, "赵小明") != null, 10000));
        assertNull("chose another option", find(chosen, "钱多多"));
        Host.back();

        // The 答题统计 row opens the written answers of the question-and-answer question.
        clickRow(find(overview, "答题统计"));
        Activity written = Host.followNext(5000);
        assertEquals(QuesFillDetailActivity.class, written.getClass());
        assertTrue(Host.runUntil(() -> find(written, "希望增加周末班") != null, 10000));
        assertNotNull(find(written, "时间安排在放学后最好"));
        Host.back();

        // The reply row opens the split of receivers into 2 replied and 1 not.
        overview.findViewById(R.id.rl_reply_detail).performClick();
        Activity replies = Host.followNext(5000);
        assertEquals(QuesReplyStatisticActivity.class, replies.getClass());
        assertTrue(Host.runUntil(() -> find(replies, "已回复(2)") != null, 10000));
        assertNotNull(find(replies, "未回复(1)"));
    }

    @Test
    public void choiceQuestionWithoutOptionsIsRefused() throws Exception {
        Activity list = NoticeSendTest.openNoticeList();
        Activity questions = openQuestionList(list, StandInServer.start().store().newId("校服尺码"));
        Activity choice = addQuestion(questions, R.string.type_single_choice);
        type(choice, R.id.add_question_title_et, "校服尺码");
        View done = choice.findViewById(R.id.tv_right);
        // With only blank options, done is disabled, and tapSend does not close the screen either.
        assertFalse("two blank options", done.isEnabled());
        tapSend(choice);
        assertFalse("the question stays open", choice.isFinishing());

        // without any option at all
        clickRow(find(choice, choice.getString(R.string.delete)));
        clickRow(find(choice, choice.getString(R.string.delete)));
        assertNull(find(choice, choice.getString(R.string.delete)));
        assertFalse(done.isEnabled());
        tapSend(choice);
        assertFalse(choice.isFinishing());

        // Adding one option and filling it is enough to enable done.
        choice.findViewById(R.id.add_question_add_option_tv).performClick();
        option(choice, 0).setText("均码");
        assertTrue("one option is enough", done.isEnabled());
    }

    /** From the list's '+': 问卷调查, one class as receivers, title and summary, then the next step. */
    private static Activity openQuestionList(Activity list, String title) throws Exception {
        // startComposing picks 问卷调查 from the list's menu, which opens CreateQuesSurveyActivity.
        Activity create = NoticeSendTest.startComposing(list, "问卷调查");
        assertEquals(CreateQuesSurveyActivity.class, create.getClass());
        // Only class 1班 is picked as receivers, through the rl_select_receiver row.
        NoticeSendTest.pickClasses(create, create.findViewById(R.id.rl_select_receiver), "1班");
        type(create, R.id.et_input_ques_survey_title, title);
        type(create, R.id.et_input_ques_survey_summary, "请家长如实填写。");
        // tv_right is enabled once receivers, title and summary are set; clicking it opens the
        // question list.
        assertTrue(create.findViewById(R.id.tv_right).isEnabled());
        create.findViewById(R.id.tv_right).performClick();
        Activity questions = Host.followNext(5000);
        assertEquals(AddQuestionListActivity.class, questions.getClass());
        return questions;
    }

    private static Activity addQuestion(Activity questions, int kind) throws Exception {
        questions.findViewById(R.id.add_question_tv).performClick();
        // add_question_tv opens a dialog of question types; the row with the type's label is found
        // in that dialog's decor view and clicked.
        clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), questions.getString(kind)));
        Activity q = Host.followNext(5000);
        assertEquals(AddNoticeQuestionActivity.class, q.getClass());
        return q;
    }

    /** The text box of the option row at the position. */
    private static EditText option(Activity q, int position) {
        ViewGroup options = (ViewGroup) q.findViewById(R.id.add_question_options_ll);
        // Each option row is a ViewGroup whose first child is the EditText; position counts rows
        // from the top, so 0 and 1 are the two default options.
        return (EditText) ((ViewGroup) options.getChildAt(position)).getChildAt(0);
    }

    /** The count shown in the statistics row whose title is the text. */
    private static String countOf(Activity a, String rowTitle, int countId) {
        View row = find(a, rowTitle);
        // Climbs from the matched title to the nearest ancestor that holds the count view, so the
        // count is read from that same statistics row and not from another.
        while (row.findViewById(countId) == null) {
            row = (View) row.getParent();
        }
        TextView count = (TextView) row.findViewById(countId);
        // The count also has to be visible, not just present.
        assertEquals(View.VISIBLE, count.getVisibility());
        return count.getText().toString();
    }
}
