/*
 * Drives the contacts screens after a teacher account logs in. The contact list is reached through
 * ChatTest's helper, a tapped row opens the detail screen, and the profile image opens the
 * settings screen. The no-disturb toggle is checked against the server by a second connection of
 * the same account, held in owner. That connection asks for a sync and reads the friend's flag
 * from it. The search test types into the search field, then checks that the list is filtered and
 * that a found row opens the chat. closePeer runs after each test, so the second connection does
 * not outlive the test that opened it.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list, a contact's detail and settings, and the search of the list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Set only by the no-disturb test and null in the others, which is why closePeer checks it
     * before closing.
     */
    private ChatTest.Peer owner;

    @After
    public void closePeer() {
        if (owner != null) {
            owner.close();
        }
    }

    @Test
    public void detailShowsTheContactAndNoDisturbIsKeptByTheServer() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Activity contacts = openContacts("张敏");
        assertTrue(Host.visibleTexts(contacts).contains(contacts.getString(R.string.contact_list_group_my_friends)));
        ExpandableListView list = (ExpandableListView) contacts.findViewById(android.R.id.list);
        View row = ChatTest.rowShowing(list, "张敏");
        // The click goes through the list with the row's own adapter position, the way a real tap
        // is routed to the item listener.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = Host.followNext(5000);
        assertEquals(ContactDetailActivity.class, detail.getClass());
        assertEquals("张敏", ((TextView) detail.findViewById(R.id.contact_detail_nickname)).getText().toString());
        // The phone number is filled in after the screen opens, so the field is polled with
        // runUntil instead of being read once.
        assertTrue("the detail shows the phone from personal-info", Host.runUntil(() -> "13800000003".equals(
                ((TextView) detail.findViewById(R.id.contact_detail_phone)).getText().toString()), 10000));

        detail.findViewById(R.id.profile_image).performClick();
        Activity setting = Host.followNext(5000);
        assertEquals(ContactSettingActivity.class, setting.getClass());
        assertEquals("张敏", ((TextView) setting.findViewById(R.id.contact_detail_nickname)).getText().toString());
        ToggleButton noDisturb = (ToggleButton) setting.findViewById(R.id.contact_setting_msg_nonotic);
        // The starting state is recorded so the test holds whichever value the server starts with.
        // The first click must flip the flag on the server and the second must restore it, leaving
        // the account as it was found.
        boolean before = noDisturb.isChecked();

        // the owner's own view of the server: a second link of the same account from a PC
        owner = new ChatTest.Peer("wanglin", "teach001");
        noDisturb.performClick();
        // Example: if before is false, this waits until the sync reports true for the friend, and
        // the next wait until it reports false again.
        assertTrue("the server keeps the new no-disturb", Host.runUntil(() -> noDisturbOnServer("t3") == !before, 10000));
        noDisturb.performClick();
        assertTrue("and the old one again", Host.runUntil(() -> noDisturbOnServer("t3") == before, 10000));
    }

    @Test
    public void searchNarrowsTheListAndOpensTheChat() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Activity contacts = openContacts("李强");
        assertTrue(Host.visibleTexts(contacts).contains("张敏"));
        EditText search = (EditText) contacts.findViewById(R.id.contact_et_search);
        search.setText("张");
        Host.advance(100);
        assertEquals(contacts.getString(R.string.contact_search), ((TextView) contacts.findViewById(R.id.header_title)).getText().toString());
        ExpandableListView list = (ExpandableListView) contacts.findViewById(android.R.id.list);
        assertNull("李强 is filtered out", ChatTest.rowShowing(list, "李强"));
        View row = ChatTest.rowShowing(list, "张敏");
        assertNotNull(row);

        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity chat = Host.followNext(5000);
        assertEquals("a found contact opens the chat", ChatActivity.class, chat.getClass());
        assertEquals("张敏", ((TextView) chat.findViewById(R.id.chat_name)).getText().toString());
    }

    /**
     * Waits for a given name so the list has loaded before any row is looked up, then returns the
     * contacts activity.
     */
    private static Activity openContacts(String shown) throws Exception {
        Activity contacts = ChatTest.openContactsFromMessagesTab();
        assertTrue("the contact list shows " + shown, Host.runUntil(() -> Host.visibleTexts(contacts).contains(shown), 10000));
        return contacts;
    }

    /** The no-disturb flag of a friend of the owner, as a fresh sync from the server gives it. */
    private boolean noDisturbOnServer(String friendUserId) {
        try {
            // The request goes over the owner's own connection, so the answer reflects what the
            // server holds rather than what the app shows.
            Messages.SyncResponse sync = owner.request(Messages.Packet.newBuilder()
                    .setSyncRequest(Messages.SyncRequest.newBuilder().setSince(Long.MAX_VALUE))).getSyncResponse();
            // Walks every friend group and returns the flag of the first friend whose id matches.
            for (Messages.FriendGroupInfo g : sync.getFriendGroupsList()) {
                for (Messages.FriendInfo f : g.getFriendsList()) {
                    if (f.getFriendUserId().equals(friendUserId)) {
                        return f.getNoDisturb();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are rethrown as AssertionError because the method declares no checked
            // exceptions, which lets the runUntil conditions call it directly.
            throw new AssertionError(e);
        }
        // Reached when no group holds the id, so a missing friend fails the test instead of
        // reading as false.
        throw new AssertionError(friendUserId + " is no friend");
    }
}
