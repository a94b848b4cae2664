/*
 * Drives friend requests between two teachers under Robolectric, checking both the app's screens
 * and what the IM server records. The app is logged in as "wanglin", and a second IM link
 * (ChatTest.Peer) logs in as a freshly made teacher and plays the other side. Each test moves
 * through the app with screen taps, and Host.followNext opens each activity the app asks for.
 * peer.awaitPush waits for the server's packets to the other teacher, and
 * ImServer.current().areFriends reads the server's own view. shadowResult delivers a finished
 * screen's result to the screen that started it, which Robolectric does not do by itself.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.im.ImServer;

/**
 * Friend requests between two teachers: the app's user answers one in the verification screens,
 * or sends one from the add-friend screen; the other teacher is a second IM link (ChatTest.Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    private ChatTest.Peer peer;

    @After
    public void closePeer() {
        // Null in the contact-detail test, which makes no peer, and in any test that fails before
        // the Peer constructor returns.
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void requestAcceptedInTheVerificationScreenMakesBothFriends() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        // The returned JSON's userName and password are what the peer logs in with; its userId is
        // later compared with "t1", the id the server uses for the app's teacher.
        JSONObject asker = ChatTest.newTeacher("钱老师");
        peer = new ChatTest.Peer(asker.getString("userName"), asker.getString("password"));
        // Sent before the verification list is opened, so the list finds the request when it
        // loads.
        askToBeFriendOf("t1", "我是新来的钱老师，请加我");

        Activity proving = openVerificationMessages(menu);
        ListView requests = (ListView) proving.findViewById(R.id.lv_add_friend_message);
        // Waits for both the adapter count and the laid-out child count, because getChildAt(0)
        // below needs a row view to exist and not just an adapter item; 1 means this is the only
        // request t1 has.
        assertTrue("the one request is listed", Host.runUntil(() -> requests.getCount() == 1 && requests.getChildCount() == 1, 5000));
        View row = requests.getChildAt(0);
        assertEquals("我是新来的钱老师，请加我", ((TextView) row.findViewById(R.id.tv_ext_message)).getText().toString());
        // The status view still shows the agree prompt; the same view is read again after the
        // answer and should then show has_agree or has_refuse.
        assertEquals(proving.getString(R.string.add_friend_agree), ((TextView) row.findViewById(R.id.tv_agree)).getText().toString());

        // Position 0 and id 0 match the single row checked above; the click makes the app start
        // the verification screen, which followNext launches.
        requests.performItemClick(row, 0, 0);
        Activity verification = Host.followNext(5000);
        assertEquals(VerificationMessageActivity.class, verification.getClass());
        // the name shows once the asker's user information has come in
        TextView name = (TextView) verification.findViewById(R.id.contact_user_name);
        // The name comes in asynchronously, so the check polls for up to 5 s instead of reading
        // the view once.
        assertTrue(Host.runUntil(() -> "钱老师".equals(name.getText().toString()), 5000));
        assertEquals("我是新来的钱老师，请加我", ((TextView) verification.findViewById(R.id.verification_msg)).getText().toString());
        verification.findViewById(R.id.verification_msg_btn_ok).performClick();
        // The OK tap finishes the screen at once, without waiting for the server; whether the
        // answer arrived is checked from the peer's side.
        assertTrue(verification.isFinishing());

        // Blocks until a packet matching the predicate reaches the peer, or 10 s pass.
        Messages.AddFriendResult result = peer.awaitPush(Messages.Packet::hasAddFriendResult, 10000).getAddFriendResult();
        assertTrue("the asker hears the yes", result.getSucceeded());
        assertEquals("t1", result.getTargetUserId());
        // Checks the server's friendship record directly, independent of any screen.
        assertTrue(ImServer.current().areFriends("t1", peer.userId));
        // the asker's contact list (its friend groups) now holds the app's user
        peer.awaitPush(p -> p.hasFriendGroupsPush() && friendIn(p.getFriendGroupsPush(), "t1"), 10000);

        // the list marks the request answered once the verification screen hands back
        shadowResult(proving, verification);
        // has_agree replaces the add_friend_agree text that the same row showed before the click.
        assertEquals(proving.getString(R.string.has_agree),
                ((TextView) requests.getChildAt(0).findViewById(R.id.tv_agree)).getText().toString());

        // Opened with an explicit intent rather than by navigation; Host.launch stops the current
        // screen and stacks it below.
        Activity contacts = Host.launch(ContactListActivity.class, new Intent(Host.app(), ContactListActivity.class));
        assertTrue("the app's contact list shows the new friend",
                Host.runUntil(() -> Host.visibleTexts(contacts).contains("钱老师"), 10000));
    }

    @Test
    public void requestRefusedStaysAStranger() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        JSONObject asker = ChatTest.newTeacher("冯老师");
        peer = new ChatTest.Peer(asker.getString("userName"), asker.getString("password"));
        askToBeFriendOf("t1", "冯老师请求添加");

        Activity proving = openVerificationMessages(menu);
        ListView requests = (ListView) proving.findViewById(R.id.lv_add_friend_message);
        // Takes the first row, like the accept test, but the refusal below goes through
        // verification_msg_refuse instead of OK.
        requests.performItemClick(requests.getChildAt(0), 0, 0);
        Activity verification = Host.followNext(5000);
        verification.findViewById(R.id.verification_msg_refuse).performClick();

        Messages.AddFriendResult result = peer.awaitPush(Messages.Packet::hasAddFriendResult, 10000).getAddFriendResult();
        assertFalse("the asker hears the no", result.getSucceeded());
        // After a refusal the server keeps no friendship between the two.
        assertFalse(ImServer.current().areFriends("t1", peer.userId));
        shadowResult(proving, verification);
        assertEquals(proving.getString(R.string.has_refuse),
                ((TextView) requests.getChildAt(0).findViewById(R.id.tv_agree)).getText().toString());
    }

    @Test
    public void requestSentFromTheAddFriendScreenIsAcceptedAndShowsInTheContacts() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        JSONObject target = ChatTest.newTeacher("褚老师");
        peer = new ChatTest.Peer(target.getString("userName"), target.getString("password"));

        // the profile screen opens the add-friend screen when the SDK tells the target's friend
        // rule (the screen that asks for the rule, a search or scan, is not in the tree)
        menu.findViewById(R.id.menu_tab_me).performClick();
        // The profile entry appears only after the tab switch has been processed; if it never
        // appears, the next line fails on a null view.
        Host.runUntil(() -> menu.findViewById(R.id.setting_my_profile_rl) != null, 5000);
        menu.findViewById(R.id.setting_my_profile_rl).performClick();
        Activity profile = Host.followNext(5000);
        assertEquals(PersonalDataActivity.class, profile.getClass());
        // Calling the SDK from the test triggers the same friend-rule answer the profile screen
        // reacts to, and followNext then launches whatever activity the app starts, waiting up to
        // 10 s.
        MTApplication.getSdkService().asyncGetFriendRule(peer.userId);
        Activity add = Host.followNext(10000);
        assertEquals(AddFriendActivity.class, add.getClass());
        EditText words = (EditText) add.findViewById(R.id.add_friend_et);
        // The text field is shown only when the target's rule asks for a verification text.
        assertEquals("the target wants a verification text", View.VISIBLE, words.getVisibility());
        words.setText("我是王琳，一起备课吧");
        add.findViewById(R.id.right_menu_btn).performClick();
        assertTrue(add.isFinishing());

        // The notify carries the server's message id and the ext JSON that the app built; its
        // "message" key holds the typed words, the same key askToBeFriendOf writes.
        Messages.FriendRequestNotify asked = peer.awaitPush(Messages.Packet::hasFriendRequestNotify, 10000).getFriendRequestNotify();
        assertEquals("t1", asked.getSrcUserId());
        assertEquals("我是王琳，一起备课吧", JSONObject.parseObject(asked.getExt()).getString("message"));
        // The answer quotes svrMsgId so the server can tie the AGREE to this request.
        peer.request(Messages.Packet.newBuilder().setAddFriendAnswer(Messages.AddFriendAnswerRequest.newBuilder()
                .setSvrMsgId(asked.getSvrMsgId()).setSrcFriendUserId("t1").setAnswer(Messages.FriendAnswer.AGREE)));

        // Success is read from AlertUtil's static options title rather than from a dialog view.
        assertTrue("the app tells its user", Host.runUntil(
                () -> add.getString(R.string.add_friend_success).equals(com.prirator.android.mt.teacher.util.AlertUtil.getOptions().getTitle()), 10000));
        Activity contacts = Host.launch(ContactListActivity.class, new Intent(Host.app(), ContactListActivity.class));
        assertTrue("the app's contact list shows the new friend",
                Host.runUntil(() -> Host.visibleTexts(contacts).contains("褚老师"), 10000));
        assertTrue(ImServer.current().areFriends("t1", peer.userId));
    }

    @Test
    public void addFromAContactsDetailAsksTheServerForThatContact() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Activity contacts = ChatTest.openContactsFromMessagesTab();
        assertTrue(Host.runUntil(() -> Host.visibleTexts(contacts).contains("张敏"), 10000));
        ExpandableListView list = (ExpandableListView) contacts.findViewById(android.R.id.list);
        View row = ChatTest.rowShowing(list, "张敏");
        // getPositionForView gives the flat position that performItemClick on an
        // ExpandableListView expects.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = Host.followNext(5000);
        assertEquals(ContactDetailActivity.class, detail.getClass());
        // the detail offers 添加 once 移除 was tapped
        detail.findViewById(R.id.contact_detail_remove).performClick();

        // (the alert's options outlive an earlier test of this JVM)
        AlertUtil.getOptions().setTitle(null);
        detail.findViewById(R.id.contact_detail_add).performClick();
        Activity add = Host.followNext(5000);
        assertEquals(AddFriendActivity.class, add.getClass());
        // No verification text is typed here; the request goes out with the field as the screen
        // left it.
        add.findViewById(R.id.right_menu_btn).performClick();
        // the stand-in knows the target (a friend already) and says yes
        assertTrue("the app tells its user", Host.runUntil(() -> add.getString(R.string.add_friend_success).equals(AlertUtil.getOptions().getTitle()), 10000));
    }

    // ------------------------------------------------------------------ helpers

    /** The peer asks as the other teacher's app would: the verification text as ext JSON. */
    private void askToBeFriendOf(String userId, String words) throws Exception {
        // A JSON object with the single key "message", serialized into the request's ext field.
        JSONObject ext = new JSONObject();
        ext.put("message", words);
        peer.request(Messages.Packet.newBuilder().setAddFriendRequest(Messages.AddFriendRequest.newBuilder()
                .setTargetFriendUserId(userId).setExt(ext.toJSONString())));
    }

    /** From the message tab: the system conversation opens the friend verification list. */
    private static Activity openVerificationMessages(Activity menu) throws Exception {
        // The tab switch loads the conversation list asynchronously, hence the wait for the title
        // below.
        menu.findViewById(R.id.menu_tab_message).performClick();
        String title = menu.getString(R.string.verification_msg_title);
        assertTrue("the message tab shows the verification conversation",
                Host.runUntil(() -> Host.visibleTexts(menu).contains(title), 10000));
        ListView list = (ListView) menu.findViewById(android.R.id.list);
        // rowShowing returns null when no row shows the title, which the assertNotNull turns into
        // a clear failure.
        View row = ChatTest.rowShowing(list, title);
        assertNotNull(row);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity proving = Host.followNext(5000);
        assertEquals(AddFriendProvingMessageActivity.class, proving.getClass());
        return proving;
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    private static void shadowResult(Activity caller, Activity finished) {
        // Reads the result code and data that the finished activity set, and passes them to the
        // caller's receiveResult with an intent naming the finished class; advancing 100 ms then
        // lets the caller's posted UI updates run.
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(
                new Intent(caller, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        Host.advance(100);
    }

    /**
     * Scans every group's friends and returns on the first friend id equal to userId; an empty
     * push, or a push with no groups, gives false.
     */
    private static boolean friendIn(Messages.FriendGroupsPush push, String userId) {
        for (Messages.FriendGroupInfo g : push.getFriendGroupsList()) {
            for (Messages.FriendInfo f : g.getFriendsList()) {
                if (f.getFriendUserId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
