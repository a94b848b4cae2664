/*
 * Keeps each logged-in user's conversations, messages and user extension data in SQLite rows keyed
 * by owner. Every write is an insert that replaces any row with the same key, so saving again is
 * how a record is updated. Each row keeps the whole object as JSON in data, and reads rebuild
 * objects only from that JSON. The other columns are copies of object fields, used for filtering
 * and ordering. markRead reads the unread rows, then saves each one again through saveMessage.
 */
package com.prirator.android.components.mt.sdk.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * The core's local store (SQLite, one file for all accounts; owner = the logged-in user id):
 *   conversation: the recent conversations, each the JSON of a ConversationData;
 *   message: every chat message and system notice kept for the owner, the JSON of a MessageData
 *            (a ConversationData for SYSTEM_NOTICE entries), keyed by local message id;
 *   user_ext: the app's local extension data of a user (asyncUpdateLocalUserExt).
 * </pre>
 */
public class LocalStore extends SQLiteOpenHelper {

    private static final String NAME = "mt-core.db";
    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when this
     * number is higher than the stored one.
     */
    private static final int VERSION = 1;

    public LocalStore(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (owner, type, contact_id) allows one row per conversation for each owner, so
        // saveConversation overwrites that row.
        db.execSQL("CREATE TABLE conversation (owner TEXT NOT NULL, type INTEGER NOT NULL, contact_id TEXT NOT NULL,"
                + " timestamp INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (owner, type, contact_id))");
        // The key (owner, local_id) lets a message be saved again with a new svr_id or read flag
        // and replace its row.
        db.execSQL("CREATE TABLE message (owner TEXT NOT NULL, local_id TEXT NOT NULL, svr_id TEXT,"
                + " type INTEGER NOT NULL, contact_id TEXT NOT NULL, msg_type INTEGER NOT NULL, timestamp INTEGER NOT NULL,"
                + " read INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (owner, local_id))");
        // Covers the owner, type and contact_id filter and the timestamp ordering used by
        // messages().
        db.execSQL("CREATE INDEX message_contact ON message (owner, type, contact_id, timestamp)");
        db.execSQL("CREATE TABLE user_ext (owner TEXT NOT NULL, user_id TEXT NOT NULL, ext TEXT,"
                + " PRIMARY KEY (owner, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ------------------------------------------------------------------ messages

    public void saveMessage(String owner, MessageData data) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("local_id", data.getLocalMessageId());
        values.put("svr_id", data.getSvrMsgId());
        values.put("type", data.getContactType());
        values.put("contact_id", data.getContactId());
        // Stored as the protobuf enum number, which is the value that messages() and
        // deleteMessages compare against.
        values.put("msg_type", data.getMsgType().getNumber());
        values.put("timestamp", data.getTimestamp());
        values.put("read", data.isRead() ? 1 : 0);
        // The row is read back only from this JSON, so the columns above serve only for querying.
        values.put("data", JSON.toJSONString(data));
        // With CONFLICT_REPLACE an existing row with the same owner and local_id is replaced, so
        // this call both inserts and updates.
        getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean containsMessage(String owner, String localId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM message WHERE owner = ? AND local_id = ?",
                new String[] {owner, localId});
        try {
            // True when at least one row matched.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public MessageData message(String owner, String localId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT type, data FROM message WHERE owner = ? AND local_id = ?",
                new String[] {owner, localId});
        try {
            // Returns null when there is no row; the stored type chooses the JSON class in parse.
            return c.moveToFirst() ? parse(c.getInt(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Chat messages of a conversation older than before (0: the newest), at most limit, oldest
     * first.
     */
    public List<MessageData> messages(String owner, Messages.RecentContactType type, String contactId, long before, int limit) {
        List<MessageData> value = new ArrayList<MessageData>();
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM message WHERE owner = ? AND type = ? AND contact_id = ?"
                        + " AND msg_type = ? AND timestamp < ? ORDER BY timestamp DESC LIMIT ?",
                new String[] {owner, String.valueOf(type.getNumber()), contactId,
                        String.valueOf(Messages.MessageType.CHAT.getNumber()),
                        String.valueOf(before > 0 ? before : Long.MAX_VALUE), String.valueOf(limit)});
        try {
            while (c.moveToNext()) {
                // The type argument is passed to parse because the query already restricts rows to
                // it.
                value.add(parse(type.getNumber(), c.getString(0)));
            }
        } finally {
            c.close();
        }
        // The query sorts newest first so that LIMIT keeps the newest rows; reversing gives oldest
        // first, so timestamps 9, 7, 4 become 4, 7, 9.
        Collections.reverse(value);
        return value;
    }

    /** Timestamp of the newest message the server has confirmed, 0 when there is none. */
    public long newestTimestamp(String owner) {
        // Only rows with a server id count, so messages saved locally without one do not move this
        // timestamp.
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(timestamp) FROM message WHERE owner = ? AND svr_id IS NOT NULL",
                new String[] {owner});
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /** Marks the conversation's messages read. */
    public void markRead(String owner, Messages.RecentContactType type, String contactId) {
        SQLiteDatabase db = getWritableDatabase();
        // Unlike messages(), this query has no msg_type filter, so unread rows of every message
        // type in the conversation are marked.
        Cursor c = db.rawQuery("SELECT data FROM message WHERE owner = ? AND type = ? AND contact_id = ? AND read = 0",
                new String[] {owner, String.valueOf(type.getNumber()), contactId});
        List<MessageData> unread = new ArrayList<MessageData>();
        try {
            while (c.moveToNext()) {
                unread.add(parse(type.getNumber(), c.getString(0)));
            }
        } finally {
            c.close();
        }
        // Rows are rewritten only after the cursor is closed; each save replaces the row under its
        // own key with read set to 1 and the updated JSON.
        for (MessageData data : unread) {
            data.setRead(true);
            saveMessage(owner, data);
        }
    }

    public void deleteMessages(String owner, Messages.MessageType msgType) {
        // Removes this owner's messages of the given type from every conversation.
        getWritableDatabase().delete("message", "owner = ? AND msg_type = ?",
                new String[] {owner, String.valueOf(msgType.getNumber())});
    }

    private static MessageData parse(int type, String json) {
        // SYSTEM_NOTICE rows hold ConversationData JSON; it is returned as a MessageData, which
        // the return type requires ConversationData to be.
        return type == Messages.RecentContactType.SYSTEM_NOTICE.getNumber()
                ? JSON.parseObject(json, ConversationData.class)
                : JSON.parseObject(json, MessageData.class);
    }

    // ------------------------------------------------------------------ conversations

    public void saveConversation(String owner, ConversationData data) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("type", data.getContactType());
        values.put("contact_id", data.getContactId());
        values.put("timestamp", data.getTimestamp());
        values.put("data", JSON.toJSONString(data));
        // The timestamp column set here is what conversations() sorts by.
        getWritableDatabase().insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ConversationData conversation(String owner, Messages.RecentContactType type, String contactId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM conversation WHERE owner = ? AND type = ? AND contact_id = ?",
                new String[] {owner, String.valueOf(type.getNumber()), contactId});
        try {
            // Returns null when the owner has no such conversation.
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), ConversationData.class) : null;
        } finally {
            c.close();
        }
    }

    /** Newest first. */
    public List<ConversationData> conversations(String owner) {
        List<ConversationData> value = new ArrayList<ConversationData>();
        // Sorts by the stored timestamp column, not by the field inside the JSON.
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM conversation WHERE owner = ? ORDER BY timestamp DESC",
                new String[] {owner});
        try {
            while (c.moveToNext()) {
                value.add(JSON.parseObject(c.getString(0), ConversationData.class));
            }
        } finally {
            c.close();
        }
        return value;
    }

    // ------------------------------------------------------------------ users

    public void saveUserExt(String owner, String userId, String ext) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("user_id", userId);
        values.put("ext", ext);
        // Replaces any previous ext for this owner and user; a null ext is stored as NULL.
        getWritableDatabase().insertWithOnConflict("user_ext", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
