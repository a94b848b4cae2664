package com.prirator.android.mt.teacher.activity.excellentwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AssignmentReplyPagersActivity;
import com.prirator.android.mt.teacher.activity.InspectWorkReplyActivity;
import com.prirator.android.mt.teacher.activity.assignment.NewAssignmentActivity;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import stubserver.Store;

/** A student's reply to a homework: the teacher's comment and excellent mark, and quick replies. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkReplyTest {

    @Test
    public void aSeededReplyGetsACommentAndAnExcellentMarkThatTheReplyListShows() throws Exception {
        JSONObject seeded = StandInServer.start().store().find("homeworkReplies", "answerId", "a1");
        // as seeded (the stand-in lives as long as the test JVM)
        seeded.put("excellent", false);
        Activity replies = openRepliesOf("赵小明");
        // rowOf climbs from the reply's text to the row that holds the comment button, so the taps
        // reach this reply's own buttons and not a neighbour's.
        View reply = rowOf(find(replies, "已完成背诵，请老师检查。"));

        reply.findViewById(R.id.view_deal_comment).performClick();
        Activity comment = Host.followNext(5000);
        assertEquals(AddAssignmentReplyActivity.class, comment.getClass());
        String words = "背得很流利 " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.add_reply_content_et)).setText(words);
        // The screen ignores a tap that comes too soon after the last click, so one second passes
        // before sending.
        Host.advance(1000);
        comment.findViewById(R.id.tv_right).performClick();
        // The screen finishes only after a successful send, so the test waits for that and then
        // reads commentContent from the seeded record.
        assertTrue("comment sent", Host.runUntil(comment::isFinishing, 15000));
        assertEquals(words, seeded.getString("commentContent"));
        Host.back();
        assertTrue("the reply list shows the comment", Host.runUntil(() -> find(replies, words) != null, 10000));

        // The row is looked up again after the list refresh instead of reusing the earlier
        // reference.
        reply = rowOf(find(replies, "已完成背诵，请老师检查。"));
        TextView excellent = (TextView) reply.findViewById(R.id.view_deal_excellent);
        assertEquals(replies.getString(R.string.vw_set_excellent), excellent.getText().toString());
        // One tap toggles the mark: the server flag goes to true and the label changes from the
        // set text to the cancel text.
        excellent.performClick();
        assertTrue("marked on the server", Host.runUntil(() -> seeded.getBooleanValue("excellent"), 10000));
        assertTrue("the reply list shows the mark", Host.runUntil(() -> replies.getString(R.string.vw_cancel_excellent).equals(
                excellentButton(replies, "已完成背诵，请老师检查。").getText().toString()), 5000));

        // a second tap takes the mark back
        excellentButton(replies, "已完成背诵，请老师检查。").performClick();
        assertTrue("unmarked on the server", Host.runUntil(() -> !seeded.getBooleanValue("excellent"), 10000));
        assertTrue(Host.runUntil(() -> replies.getString(R.string.vw_set_excellent).equals(
                excellentButton(replies, "已完成背诵，请老师检查。").getText().toString()), 5000));
    }

    /**
     * Uses its own reply record so that removing it cannot disturb the seeded replies the other
     * tests rely on.
     */
    @Test
    public void aCommentOnAReplyTheParentDeletedMeanwhileIsRefused() throws Exception {
        // 赵小明's parent answers once more (this test's own reply)
        Store store = StandInServer.start().store();
        String answer = "补充：已背熟 " + System.nanoTime();
        JSONObject reply = new JSONObject();
        // newId gives a fresh answer id, so repeated runs in one JVM never collide with an earlier
        // reply.
        reply.put("answerId", store.newId("a"));
        reply.put("homeworkId", "h1");
        reply.put("userId", "s11");
        reply.put("answerContent", answer);
        reply.put("publishTime", store.now());
        reply.put("fileIds", new JSONArray());
        reply.put("excellent", false);
        // Adding the record to homeworkReplies before opening the screens makes the app's reply
        // list load it with the seeded ones.
        store.coll("homeworkReplies").add(reply);

        // The second argument makes the wait hold out for this reply's text instead of the
        // student's seeded reply.
        Activity replies = openRepliesOf("赵小明", answer);
        rowOf(find(replies, answer)).findViewById(R.id.view_deal_comment).performClick();
        Activity comment = Host.followNext(5000);
        ((EditText) comment.findViewById(R.id.add_reply_content_et)).setText("请补充朗读录音");
        // Removing the record after the comment screen has opened but before sending means the
        // send meets an answer the server no longer holds.
        store.coll("homeworkReplies").remove(reply);
        Host.advance(1000);
        comment.findViewById(R.id.tv_right).performClick();

        // The refusal shows as a dialog, so the test polls the latest dialog for the
        // parent_delete_reply text.
        assertTrue("the screen says the answer is gone", Host.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), comment.getString(R.string.parent_delete_reply)) != null;
        }, 10000));
        assertFalse(comment.isFinishing());
        // reply is the removed record itself, so a null commentContent shows nothing was written
        // into it.
        assertNull("no comment stored", reply.getString("commentContent"));
    }

    @Test
    public void aQuickReplyIsAddedAndUsedForAComment() throws Exception {
        JSONObject seeded = StandInServer.start().store().find("homeworkReplies", "answerId", "a2");
        // the pager keeps the neighbouring reply (赵小明's) alive: wait for this student's own
        Activity replies = openRepliesOf("钱多多", "读了三遍，背诵还不熟练。");
        rowOf(find(replies, "读了三遍，背诵还不熟练。")).findViewById(R.id.view_deal_comment).performClick();
        Activity comment = Host.followNext(5000);
        assertEquals(AddAssignmentReplyActivity.class, comment.getClass());
        // The comment screen loads the seeded quick replies as tappable texts; the wait proves
        // they arrived before the manager is opened.
        assertTrue("the seeded quick replies are offered", Host.runUntil(() -> find(comment, "请再认真检查一遍。") != null, 10000));

        comment.findViewById(R.id.add_reply_quick_manage_tv).performClick();
        Activity manager = Host.followNext(5000);
        assertEquals(QuickReplyManagerActivity.class, manager.getClass());
        manager.findViewById(R.id.ll_add_reply).performClick();
        String words = "多读几遍就熟了 " + System.nanoTime();
        // The new text goes into the first editable row of the manager's container.
        EditText first = (EditText) ((ViewGroup) manager.findViewById(R.id.quick_reply_container)).getChildAt(0)
                .findViewById(R.id.edt_quick_reply);
        first.setText(words);
        manager.findViewById(R.id.tv_right).performClick();
        assertTrue("saved", Host.runUntil(manager::isFinishing, 10000));
        // Saving has to reach the server: the record must be in quickReplies with exactly the
        // typed content.
        assertNotNull(StandInServer.start().store().find("quickReplies", "content", words));
        Host.returnTo(comment);

        assertTrue("the new quick reply is offered", Host.runUntil(() -> find(comment, words) != null, 5000));
        // Tapping a quick reply fills the content field with its text, which the next line checks
        // before sending.
        tap(find(comment, words));
        assertEquals(words, ((EditText) comment.findViewById(R.id.add_reply_content_et)).getText().toString());
        // a person's pause: the screen takes no second tap within a moment of the last (isFastClick)
        Host.advance(1000);
        comment.findViewById(R.id.tv_right).performClick();
        assertTrue("comment sent", Host.runUntil(comment::isFinishing, 15000));
        assertEquals(words, seeded.getString("commentContent"));
    }

    /** Workbench -> homework list -> the seeded homework -> its first class -> the student's reply. */
    static Activity openRepliesOf(String student) throws Exception {
        return openRepliesOf(student, "已完成背诵，请老师检查。");
    }

    /**
     * Every step waits for its screen or its text with a bound, so a missing seed fails with the
     * step's message and does not hang.
     */
    static Activity openRepliesOf(String student, String shownReply) throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        // the app shows no toast in its first seconds (SystemTimeCheckManager)
        Host.advance(6000);
        Activity list = Host.openWorkbenchModule(menu, "作业管理", 20000);
        assertEquals(NewAssignmentActivity.class, list.getClass());
        // The seeded homework has to be listed before it can be tapped; the list loads from the
        // server after the screen opens.
        assertTrue(Host.runUntil(() -> find(list, "朗读课文《春晓》三遍，并背诵。") != null, 20000));
        tap(find(list, "朗读课文《春晓》三遍，并背诵。"));
        Activity inspect = Host.followNext(5000);
        assertEquals(InspectWorkReplyActivity.class, inspect.getClass());
        assertTrue("the class's replies", Host.runUntil(() -> find(inspect, student) != null, 10000));
        tap(find(inspect, student));
        Activity replies = Host.followNext(5000);
        assertEquals(AssignmentReplyPagersActivity.class, replies.getClass());
        // The pager may show other students' replies as well, so the wait is for the given reply
        // text itself.
        assertTrue("the replies", Host.runUntil(() -> find(replies, shownReply) != null, 10000));
        return replies;
    }

    /**
     * Looks the row up afresh on each call, so a runUntil lambda reads the label of the row that
     * is on screen now.
     */
    static TextView excellentButton(Activity replies, String reply) {
        return (TextView) rowOf(find(replies, reply)).findViewById(R.id.view_deal_excellent);
    }

    /** The reply row around a view of it (the one that holds its comment and excellent buttons). */
    static View rowOf(View v) {
        View row = v;
        // findViewById also searches the view's own subtree, so the loop stops at the first
        // ancestor that contains the comment button.
        while (row.findViewById(R.id.view_deal_comment) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        return Host.find(v, text);
    }

    /** Taps the view as a finger would: its own listener, its row's, or its list's item click. */
    static void tap(View v) {
        View row = v;
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (row.hasOnClickListeners()) {
                row.performClick();
                Host.advance(10);
                return;
            }
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                // The list's own position and item id are passed, as a real item click would pass
                // them to the listener.
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                Host.advance(10);
                return;
            }
            row = parent;
        }
        // Reached only when the climb hits the root without finding a click listener or a list.
        throw new AssertionError("nothing to tap around " + v);
    }
}
