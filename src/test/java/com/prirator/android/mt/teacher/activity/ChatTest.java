/*
 * Robolectric tests of the teacher app's messaging, end to end. Each test logs in through Host,
 * drives the message tab, the contact list and the chat screen with clicks, and checks the result
 * both on screen and at a second IM client. That client, Peer, opens its own MTConnection to
 * ImServer and logs in with PC equipment. It sorts incoming packets into answers to its own
 * requests, matched by seq, and unsolicited pushes, which tests poll with awaitPush. Helpers add
 * new teachers to the server's Store, open a chat through the contacts, and find list rows by the
 * texts they contain.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.IBizInvokeService;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;

import com.prirator.android.components.mt.sdk.core.net.ConnectionListener;
import com.prirator.android.components.mt.sdk.core.net.MTConnection;
import com.prirator.android.components.mt.sdk.core.net.MTMessageHandler;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.view.gif.GifImageSpan;
import com.prirator.tm.open.sdk.messages.TMMessage;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import io.netty.channel.Channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StandInServer;
import stubserver.Store;
import stubserver.im.ImServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/** The message tab and the chat screen, through the IM SDK core and the stand-in's IM half. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * JUnit makes a new instance for each test, so this is null unless the running test created a
     * Peer; closePeer closes it afterwards.
     */
    private Peer peer;

    @After
    public void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void textFromAnotherTeacherShowsInTheListAndTheChat() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        JSONObject sender = newTeacher("孙老师");
        peer = new Peer(sender.getString("userName"), sender.getString("password"));
        // The nanoTime suffix makes the text unique, so the visibleTexts checks below can only
        // match this message.
        String text = "明天的教研会改到三点 " + System.nanoTime();
        // t1 is the user id of the account logged in above, as the sender checks in the other
        // tests show.
        peer.sendText("t1", text);

        menu.findViewById(R.id.menu_tab_message).performClick();
        assertTrue("the conversation list shows the message",
                Host.runUntil(() -> Host.visibleTexts(menu).contains(text), 15000));
        ListView list = (ListView) menu.findViewById(android.R.id.list);
        View row = rowShowing(list, text);
        assertTrue("the row names the sender", texts(row).contains("孙老师"));
        // The sender is brand new and shares no class with the receiver, yet the list row still
        // shows the sender's real name and one unread message.
        assertEquals("one unread", "1", ((TextView) row.findViewById(R.id.text_conversation_layout_count)).getText().toString());

        // The row's adapter position is taken from the view itself, because the list may have
        // scrolled.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity chat = Host.followNext(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("孙老师", ((TextView) chat.findViewById(R.id.chat_name)).getText().toString());
        assertTrue("the chat shows the message", Host.runUntil(() -> Host.visibleTexts(chat).contains(text), 10000));

        // a message that comes while the chat is open shows at once, and counts as read
        String next = "收到请回复 " + System.nanoTime();
        peer.sendText("t1", next);
        assertTrue(Host.runUntil(() -> Host.visibleTexts(chat).contains(next), 10000));
        // peer.userId comes from the peer's own login response; receiving a message while the chat
        // is open leaves that conversation with nothing unread.
        assertFalse(MTApplication.getModel().getConversation(Messages.RecentContactType.PERSON, peer.userId).hasUnread());
    }

    @Test
    public void textTypedInTheChatReachesTheOtherTeacher() throws Exception {
        Host.loginAs("wanglin", "teach001");
        peer = new Peer("zhangmin", "teach003");
        Activity chat = openChatFromContacts("张敏");
        View send = chat.findViewById(R.id.chat_op_send);
        View audio = chat.findViewById(R.id.chat_op_audio);

        String text = "下午的公开课教案已放在群文件 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText(text);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        // The peer gets the sent message as a push and finds it by its unique text; the sender id
        // and contact type show how it travelled.
        Messages.ChatMessage got = peer.awaitPush(p -> p.hasChatMessage() && p.getChatMessage().getMsg().equals(text), 10000)
                .getChatMessage();
        assertEquals("t1", got.getFromUserId());
        assertEquals(Messages.RecentContactType.PERSON, got.getContactType());
        // The server also stores the message: the newest one stored between t1 and t3 must be this
        // text.
        List<Messages.ChatMessage> kept = ImServer.current().messagesBetween("t1", "t3");
        assertEquals(text, kept.get(kept.size() - 1).getMsg());

        assertTrue("the chat shows the message as sent", Host.runUntil(() -> {
            View row = newestRowShowing((ListView) chat.findViewById(android.R.id.list), text);
            // A row with chat_status_pre and chat_status_fail both hidden is neither pending nor
            // failed.
            return row != null && row.findViewById(R.id.chat_status_pre).getVisibility() == View.GONE
                    && row.findViewById(R.id.chat_status_fail).getVisibility() == View.GONE;
        }, 10000));
        // A successful send clears the input, which brings the buttons back to their empty-input
        // state.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, audio.getVisibility());
    }

    @Test
    public void photoIsUploadedAndShownFromItsDownloadUrl() throws Exception {
        Host.loginAs("wanglin", "teach001");
        peer = new Peer("zhangmin", "teach003");
        Activity chat = openChatFromContacts("张敏");

        // the camera hands back its photo, as the system camera would
        chat.findViewById(R.id.chat_op_multi_media).performClick();
        chat.findViewById(R.id.chat_op_camera).performClick();
        // The camera click starts an IMAGE_CAPTURE intent for a result; the shadow holds that
        // intent so the test can return the result below.
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        shadowOf(Host.app()).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The bitmap is returned under the "data" extra, the key the system camera uses for its
        // thumbnail result.
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // A meta that contains fileId marks the push that carries the uploaded picture, as opposed
        // to any earlier text.
        Messages.ChatMessage got = peer.awaitPush(p -> p.hasChatMessage() && p.getChatMessage().getFromUserId().equals("t1")
                && p.getChatMessage().getMeta().contains("fileId"), 20000).getChatMessage();
        MessageMeta.MultiMediaDescriptor sent = JSON.parseObject(got.getMeta(), MessageMeta.class)
                .getCustomMeta().getMultiMedias().get(0);
        assertTrue(JSON.parseObject(got.getMeta(), MessageMeta.class).isPic());
        assertNull("the receiver gets no path of the sender's device", sent.getFile());
        // The sender's own copy in the model still points at the local file, so its bytes are what
        // the download must equal.
        List<MessageData> mine = MTApplication.getModel().getConversationMessageList(Messages.RecentContactType.PERSON, "t3");
        File taken = new File(mine.get(mine.size() - 1).getMsgMeta().getCustomMeta().getMultiMedias().get(0).getFile());
        String url = MTApplication.getSdkService().syncGetChatImageDownloadURL(sent.getFileId());
        assertArrayEquals("the download URL serves the uploaded photo", Files.readAllBytes(taken.toPath()), download(url));

        // the other teacher sends it back: the chat loads it from the download URL
        peer.request(Messages.Packet.newBuilder().setChatMessage(got.toBuilder().clearSvrMsgId()
                .setLocalMessageId("peer-" + System.nanoTime()).setContactId("t1").setFromEquipment(Messages.Equipment.PC)));
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the received photo shows", Host.runUntil(() -> {
            // Called only for its scroll to the newest row; the row it returns is not used.
            newestRowShowing(list, "");
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView img = list.getChildAt(i).findViewById(R.id.chat_msg_img);
                // A row counts when it has chat_msg_img but no chat_status_pre view, and its
                // bitmap is 64 pixels wide, the width of the photo sent above.
                if (img != null && list.getChildAt(i).findViewById(R.id.chat_status_pre) == null
                        && img.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    @Test
    public void photoPickedFromTheAlbumReachesTheOtherTeacher() throws Exception {
        // the device's gallery holds one photo
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "album-" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider is registered before login, so the app's MediaStore queries reach Gallery
        // from the start.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        Host.loginAs("wanglin", "teach001");
        peer = new Peer("zhangmin", "teach003");
        Activity chat = openChatFromContacts("张敏");

        // the words under the buttons answer a tap as the buttons do
        Host.tap(chat, "更多");
        Host.tap(chat, "相册");
        Activity album = Host.followNext(5000);
        assertEquals(NewPhotosActivity.class, album.getClass());
        ViewGroup grid = (ViewGroup) album.findViewById(R.id.activity_new_photos_recycle_photos);
        assertTrue("the album shows the photo", Host.runUntil(() -> grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.iv_photo).isEnabled(), 10000));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // Width and height are compared as a single "WxH" string, so a failure prints both; 80x60
        // is the bitmap written above.
        assertEquals("the thumbnail keeps the photo's size and shape", 80 + "x" + 60, thumb.getWidth() + "x" + thumb.getHeight());
        // Clicking square_photo selects the photo, and commit must finish the album screen before
        // the test returns to the chat.
        grid.getChildAt(0).findViewById(R.id.square_photo).performClick();
        album.findViewById(R.id.activity_new_photos_btn_commit).performClick();
        assertTrue(album.isFinishing());
        Host.returnTo(chat);

        Messages.ChatMessage got = peer.awaitPush(p -> p.hasChatMessage() && p.getChatMessage().getFromUserId().equals("t1")
                && p.getChatMessage().getMeta().contains("fileId"), 20000).getChatMessage();
        assertTrue(JSON.parseObject(got.getMeta(), MessageMeta.class).isPic());
        // The title bar's back text finishes the chat, just as tapping the back button would.
        Host.tap(chat, "返回");
        assertTrue(chat.isFinishing());
    }

    /** The device's gallery: MediaStore's images, here the given files. */
    static final class Gallery extends ContentProvider {
        private final File[] pictures;

        Gallery(File... pictures) {
            this.pictures = pictures;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same rows for any uri, projection, selection or order, so every image query
         * the app makes sees exactly these files.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED});
            for (int i = 0; i < pictures.length; i++) {
                // DATE_MODIFIED holds seconds, so the millisecond lastModified is divided by 1000;
                // _ID counts from 1, giving 1 for the single photo used here.
                c.addRow(new Object[] {pictures[i].getPath(), i + 1, pictures[i].lastModified() / 1000});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the whole response into memory in 8 KB chunks. getInputStream throws on an HTTP error
     * status, so a failed download ends the test at that call.
     */
    private static byte[] download(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void emotionFromThePanelTravelsAsItsCodeAndShowsAsAGif() throws Exception {
        Host.loginAs("wanglin", "teach001");
        peer = new Peer("zhangmin", "teach003");
        Activity chat = openChatFromContacts("张敏");
        EditText input = (EditText) chat.findViewById(R.id.chat_input_text);
        input.setText("好的");
        chat.findViewById(R.id.chat_op_emotion).performClick();
        GridView grid = (GridView) chat.findViewById(R.id.emotion_viewflow).findViewById(R.id.grid_emotion);
        // The first cell of the emotion grid appends its code to the typed text; the field draws
        // that code as one GifImageSpan.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("好的/:angry", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), GifImageSpan.class).length);
        chat.findViewById(R.id.chat_op_send).performClick();

        // The emotion travels as its plain-text code inside msg, not as an image.
        peer.awaitPush(p -> p.hasChatMessage() && p.getChatMessage().getMsg().equals("好的/:angry"), 10000);
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        // On the chat side, the code in the newest row is turned back into exactly one
        // GifImageSpan.
        assertTrue("the chat draws the code as its GIF", Host.runUntil(() -> {
            View row = newestRowShowing(list, "好的/:angry");
            if (row == null) {
                return false;
            }
            CharSequence shown = ((TextView) row.findViewById(R.id.chat_msg_text)).getText();
            return shown instanceof Spanned && ((Spanned) shown).getSpans(0, shown.length(), GifImageSpan.class).length == 1;
        }, 10000));
    }

    @Test
    public void refusedMessageIsMarkedFailedAndSentAgainFromItsMark() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        JSONObject other = newTeacher("周老师");
        peer = new Peer(other.getString("userName"), other.getString("password"));
        peer.sendText("t1", "在吗");
        menu.findViewById(R.id.menu_tab_message).performClick();
        assertTrue(Host.runUntil(() -> Host.visibleTexts(menu).contains("在吗"), 15000));
        ListView conversations = (ListView) menu.findViewById(android.R.id.list);
        View entry = rowShowing(conversations, "在吗");
        conversations.performItemClick(entry, conversations.getPositionForView(entry), 0);
        Activity chat = Host.followNext(5000);

        // the server refuses the message while it knows no such teacher
        Store store = StandInServer.start().store();
        // Changes to the store are made while holding its lock, as newTeacher does.
        synchronized (store) {
            // The same JSONObject that was added is removed here, so adding it back below restores
            // the teacher exactly.
            store.coll("teachers").remove(other);
        }
        String text = "在的，什么事 " + System.nanoTime();
        ListView list = sendAndAwaitFailMark(chat, text, 20000);
        synchronized (store) {
            // The teacher is restored before the resend, so the server accepts the resend.
            store.coll("teachers").add(other);
        }

        // The fail mark is clickable; it opens a confirm dialog whose title is msg_recent.
        newestRowShowing(list, text).findViewById(R.id.chat_status_fail).performClick();
        Activity ask = Host.followNext(5000);
        assertEquals(AlertActivity.class, ask.getClass());
        assertEquals(chat.getString(R.string.msg_recent), ((TextView) ask.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // The right button of the dialog confirms the resend.
        ask.findViewById(R.id.dialog_confirm_action_right).performClick();

        peer.awaitPush(p -> p.hasChatMessage() && p.getChatMessage().getMsg().equals(text), 10000);
        assertTrue("the mark goes once it is sent", Host.runUntil(() -> {
            View row = newestRowShowing(list, text);
            return row != null && row.findViewById(R.id.chat_status_fail).getVisibility() == View.GONE
                    && row.findViewById(R.id.chat_status_pre).getVisibility() == View.GONE;
        }, 10000));
    }

    @Test
    public void messageTheSdkServiceCannotTakeShowsAsFailedAndStaysSoWhenSentAgain() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Activity chat = openChatFromContacts("张敏");
        // the SDK's process has died: each remote call to it fails
        IBizInvokeService service = MTApplication.sdkService;
        // Replaces the real service with a proxy: any method that declares RemoteException throws
        // DeadObjectException, and every other method goes through to the saved service.
        MTApplication.sdkService = (IBizInvokeService) Proxy.newProxyInstance(IBizInvokeService.class.getClassLoader(),
                new Class<?>[] {IBizInvokeService.class}, (proxy, method, args) -> {
                    if (Arrays.asList(method.getExceptionTypes()).contains(RemoteException.class)) {
                        throw new DeadObjectException();
                    }
                    return method.invoke(service, args);
                });
        // finally puts the real service back, so a failing assertion cannot leave later tests
        // using the proxy.
        try {
            String text = "下课后来办公室 " + System.nanoTime();
            ListView list = sendAndAwaitFailMark(chat, text, 10000);

            newestRowShowing(list, text).findViewById(R.id.chat_status_fail).performClick();
            // The resend also goes through the proxy, so the newest stored message keeps the
            // SEND_FAIL status.
            Host.followNext(5000).findViewById(R.id.dialog_confirm_action_right).performClick();
            List<MessageData> kept = MTApplication.getModel().getConversationMessageList(Messages.RecentContactType.PERSON, "t3");
            MessageData sent = kept.get(kept.size() - 1);
            assertEquals(text, sent.getMsg());
            assertEquals(AbstractMessageData.Status.SEND_FAIL, sent.getSendStatus());
        } finally {
            MTApplication.sdkService = service;
        }
    }

    @Test
    public void emptyInputOffersNoSendAndSendsNothing() throws Exception {
        Host.loginAs("wanglin", "teach001");
        Activity chat = openChatFromContacts("张敏");
        // The stored count for t1 and t3 is taken first; after two seconds with nothing typed, it
        // must be unchanged.
        int kept = ImServer.current().messagesBetween("t1", "t3").size();

        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());
        assertEquals("no send button while nothing is typed", View.GONE, chat.findViewById(R.id.chat_op_send).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_op_audio).getVisibility());
        Host.advance(2000);
        assertEquals(kept, ImServer.current().messagesBetween("t1", "t3").size());
        assertEquals(0, ((ListView) chat.findViewById(android.R.id.list)).getCount() % 2);
    }

    @Test
    public void messageToALoggedOutTeacherWaitsForTheirLogin() throws Exception {
        // newTeacher creates an account that has never logged in, so the server has it offline.
        JSONObject absent = newTeacher("赵老师");
        peer = new Peer("liqiang", "teach002");
        assertFalse(ImServer.current().isOnline(absent.getString("userId")));
        String text = "周一例会请带上听课记录 " + System.nanoTime();
        // Sent while the receiver is offline; the server must keep it until the login below.
        peer.sendText(absent.getString("userId"), text);

        Activity menu = Host.loginAs(absent.getString("userName"), absent.getString("password"));
        menu.findViewById(R.id.menu_tab_message).performClick();
        assertTrue("the message kept for them shows after the login",
                Host.runUntil(() -> Host.visibleTexts(menu).contains(text), 15000));
        // The row shows the sender's real name, looked up from the account that sent the message.
        assertTrue(texts(rowShowing((ListView) menu.findViewById(android.R.id.list), text)).contains("李强"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the contact list as the system would, then the contact's detail and its "send message". */
    /** The 消息 tab of the main shell (the current screen) and its title bar's 联系人. */
    static Activity openContactsFromMessagesTab() throws Exception {
        // Expects the logged-in main screen as the current activity, because the tab and title bar
        // views are looked up on it.
        Activity menu = Host.current();
        menu.findViewById(R.id.menu_tab_message).performClick();
        // A short advance runs the work from the tab click before the title bar's contacts view is
        // clicked.
        Host.advance(100);
        menu.findViewById(R.id.im_contacts_tv).performClick();
        Activity contacts = Host.followNext(5000);
        assertEquals(ContactListActivity.class, contacts.getClass());
        return contacts;
    }

    /**
     * Goes from the contacts list to the contact's detail screen and then to its send-message
     * button. Each step is asserted, so a wrong screen fails the test instead of returning null.
     * The returned chat's title must equal the given name.
     */
    static Activity openChatFromContacts(String name) throws Exception {
        Activity contacts = openContactsFromMessagesTab();
        assertTrue("the contact list shows " + name, Host.runUntil(() -> Host.visibleTexts(contacts).contains(name), 10000));
        ExpandableListView list = (ExpandableListView) contacts.findViewById(android.R.id.list);
        View row = rowShowing(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = Host.followNext(5000);
        assertEquals(ContactDetailActivity.class, detail.getClass());
        detail.findViewById(R.id.contact_detail_sendmsg).performClick();
        Activity chat = Host.followNext(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals(name, ((TextView) chat.findViewById(R.id.chat_name)).getText().toString());
        return chat;
    }

    /** A teacher of the stand-in made for this test: no class, so nobody's friend yet. */
    static JSONObject newTeacher(String realName) {
        Store store = StandInServer.start().store();
        // The modulo keeps n to at most 8 digits, so %08d gives an 11-digit mobile number. For
        // example, n = 42 gives userId tc42, userName chat42 and mobile 13700000042.
        long n = System.nanoTime() % 100000000L;
        // The true argument asks fastjson for an ordered map, so the fields keep the order in
        // which they are put.
        JSONObject t = new JSONObject(true);
        t.put("userId", "tc" + n);
        t.put("userName", "chat" + n);
        t.put("mobile", "137" + String.format("%08d", n));
        t.put("password", "teachc01");
        t.put("userRealName", realName);
        t.put("pinyin", "chat" + n);
        t.put("subjectName", "语文");
        t.put("classIds", new com.alibaba.fastjson.JSONArray());
        t.put("headmaster", false);
        t.put("headId", "0");
        t.put("headType", "SYSTEM");
        t.put("signature", "");
        t.put("visibleScope", 1);
        // The teacher is added while holding the store's lock, as the refused-message test does
        // when it removes and restores one.
        synchronized (store) {
            store.coll("teachers").add(t);
        }
        return t;
    }

    /** Types the text in the chat and sends it; returns the chat's list once the message shows as failed. */
    static ListView sendAndAwaitFailMark(Activity chat, String text, long timeoutMillis) {
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText(text);
        chat.findViewById(R.id.chat_op_send).performClick();
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        // The row is searched again on each poll, because rows appear and re-render while the send
        // fails; the assertion fails if no fail mark shows within timeoutMillis.
        assertTrue("the message shows as failed", Host.runUntil(() -> {
            View row = newestRowShowing(list, text);
            return row != null && row.findViewById(R.id.chat_status_fail).getVisibility() == View.VISIBLE;
        }, timeoutMillis));
        return list;
    }

    /**
     * The chat's row that shows the text, after scrolling to the newest message as a person does
     * (the app's own scroll to the bottom needs the touch mode of a finger on the screen).
     */
    static View newestRowShowing(ListView chatList, String text) {
        // Selecting the last index brings the newest row into the laid-out children, and the
        // advance lets layout run before the search, which sees only the children.
        chatList.setSelection(chatList.getCount() - 1);
        Host.advance(50);
        return rowShowing(chatList, text);
    }

    /** The list row (a direct child of the list) that shows the text, or null. */
    static View rowShowing(android.widget.AbsListView list, String text) {
        // Only rows that are currently laid out are checked, so a row scrolled out of view is not
        // found; the first match from the top wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects, depth first and in child order, the trimmed text of every TextView under the view,
     * EditText included; any other leaf view adds nothing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The other teacher: a second IM link to the stand-in made with the project's own
     * MTConnection, logged in from a PC so it never kicks the app's link out.
     */
    static final class Peer implements ConnectionListener {
        private final MTConnection link;
        /**
         * Request seqs start at 1001, because incrementAndGet runs before first use; seq 0 is
         * never used, since the handler treats 0 as a push.
         */
        private final AtomicLong seq = new AtomicLong(1000);
        /**
         * Requests waiting for an answer, keyed by seq; the handler removes each entry when its
         * answer arrives, on the connection's thread.
         */
        private final Map<Long, CompletableFuture<Messages.Packet>> answers = new ConcurrentHashMap<>();
        /**
         * CopyOnWriteArrayList lets awaitPush iterate on the test thread while the connection
         * thread appends.
         */
        final List<Messages.Packet> pushes = new CopyOnWriteArrayList<>();
        final String userId;

        Peer(String account, String password) throws Exception {
            link = new MTConnection(ImServer.HOST, ImServer.current().port(), 3000, 30, new MTMessageHandler() {
                @Override
                public void messageReceived(Channel channel, TMMessage message) {
                    // A packet with seq 0, or with a seq that no request is waiting for, is kept
                    // as a push.
                    CompletableFuture<Messages.Packet> waiting = message.getSeq() == 0 ? null : answers.remove(message.getSeq());
                    if (waiting != null) {
                        waiting.complete(message.getPacket());
                    } else {
                        pushes.add(message.getPacket());
                    }
                }
            }, this);
            assertTrue("the peer reaches the IM half", link.connect());
            // Login is itself a request; the userId it returns is what tests compare against
            // conversations and recipients.
            userId = request(Messages.Packet.newBuilder().setLoginRequest(Messages.LoginRequest.newBuilder()
                    .setUserName(account).setPassword(password).setEquipment(Messages.Equipment.PC)))
                    .getLoginResponse().getUserId();
        }

        /** Sends a request and returns its answer, which must be a success. */
        Messages.Packet request(Messages.Packet.Builder body) throws Exception {
            // The future is registered before the send, so even a very fast answer finds it.
            // Waiting longer than 10 seconds throws TimeoutException, and an answer with a
            // non-zero code fails with its body case and error.
            long id = seq.incrementAndGet();
            CompletableFuture<Messages.Packet> answer = new CompletableFuture<>();
            answers.put(id, answer);
            assertTrue(link.send(new TMMessage(body.setSeq(id).build())));
            Messages.Packet p = answer.get(10, TimeUnit.SECONDS);
            assertEquals("answer to " + body.getBodyCase() + ": " + p.getError(), 0, p.getCode());
            return p;
        }

        /**
         * Sends one PERSON chat message as if from a PC; a fresh local id on each call keeps
         * messages apart, and the call returns only after the server accepts it.
         */
        void sendText(String toUserId, String text) throws Exception {
            request(Messages.Packet.newBuilder().setChatMessage(Messages.ChatMessage.newBuilder()
                    .setLocalMessageId("peer-" + System.nanoTime())
                    .setContactType(Messages.RecentContactType.PERSON)
                    .setContactId(toUserId)
                    .setMsgType(Messages.MessageType.CHAT)
                    .setMsg(text)
                    .setMeta("{\"customMeta\":{\"multiMediaType\":0}}")
                    .setFromEquipment(Messages.Equipment.PC)));
        }

        /** Waits (running the app's looper) for a push the condition accepts. */
        Messages.Packet awaitPush(Predicate<Messages.Packet> condition, long timeoutMillis) {
            // A one-element array lets the lambda store its result. The first matching push in
            // arrival order wins, and pushes are never removed, so a later call can match the same
            // one again.
            final Messages.Packet[] found = new Messages.Packet[1];
            Host.runUntil(() -> {
                for (Messages.Packet p : pushes) {
                    if (condition.test(p)) {
                        found[0] = p;
                        return true;
                    }
                }
                return false;
            }, timeoutMillis);
            // runUntil's result is ignored; a timeout shows up as found[0] still being null.
            assertNotNull("the peer got the push", found[0]);
            return found[0];
        }

        void close() {
            link.close();
        }

        /**
         * Connection events need no handling in these tests, so both callbacks are empty.
         */
        @Override
        public void onDisconnected() {
        }

        @Override
        public void onReconnected() {
        }
    }
}
