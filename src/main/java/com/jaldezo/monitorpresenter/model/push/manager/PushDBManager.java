/*
 * Persists alarm messages in a plain SQLite file, push_message.db, and loads them back into
 * PushMsgManager.pushMessageList. Every method is static and synchronized on the class, so
 * database calls from different threads run one at a time. Each call gets its database through
 * getDb, which creates the helper on first use. Write failures are caught and printed, not thrown,
 * so callers cannot tell whether a write took effect.
 */
package com.jaldezo.monitorpresenter.model.push.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received alarm messages in a small SQLite table, one row per message keyed by its
 * PushId, so the alarm list survives a restart.
 */
public class PushDBManager {
    private static final String TAG = "PushDBManager";
    private static final String DB_NAME = "push_message.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_message";

    /**
     * Created lazily on the first call to getDb and reused for the process lifetime.
     */
    private static DBHelper helper;

    /**
     * getWritableDatabase opens the file, creating it and running onCreate the first time.
     */
    private static synchronized SQLiteDatabase getDb() {
        if (helper == null) {
            // Uses the application context held by AppPresenter, so it must be set before the
            // first database call.
            helper = new DBHelper(AppPresenter.APPContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Replaces PushMsgManager.pushMessageList with the stored messages, oldest first.
     */
    public static synchronized void initPushMessage() {
        List<PushMessage> list = new ArrayList<PushMessage>();
        Cursor cursor = null;
        try {
            // _id is AUTOINCREMENT, so ascending _id gives the order in which messages were
            // inserted.
            cursor = getDb().query(TABLE, null, null, null, null, null, "_id ASC");
            while (cursor.moveToNext()) {
                list.add(new PushMessage(
                        cursor.getString(cursor.getColumnIndex("push_id")),
                        cursor.getString(cursor.getColumnIndex("gid")),
                        cursor.getString(cursor.getColumnIndex("channel_id")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("alarm_time")),
                        cursor.getString(cursor.getColumnIndex("record_name")),
                        cursor.getString(cursor.getColumnIndex("channel_name")),
                        cursor.getInt(cursor.getColumnIndex("watched")) == 1));
            }
        } catch (Exception e) {
            // On a failure partway through, the rows read so far are still loaded below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Clear and addAll are two separate steps, so a reader between them sees an empty list.
        PushMsgManager.pushMessageList.clear();
        PushMsgManager.pushMessageList.addAll(list);
        ULog.d(TAG, "initPushMessage count = " + list.size());
    }

    public static synchronized void insertPushMessage(PushMessage message) {
        ContentValues values = new ContentValues();
        values.put("push_id", message.PushId);
        values.put("gid", message.gid);
        values.put("channel_id", message.channelId);
        values.put("type", message.type());
        values.put("alarm_time", message.alarmTime());
        values.put("record_name", message.recordName());
        values.put("channel_name", message.getChannelName());
        values.put("watched", message.isHaveWatched() ? 1 : 0);
        try {
            // push_id is UNIQUE, and SQLiteDatabase.insert returns -1 on a conflict instead of
            // throwing, so a message with an existing PushId adds no row.
            getDb().insert(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the watched flag of the message.
     */
    public static synchronized void updatePushMessage(PushMessage message) {
        ContentValues values = new ContentValues();
        values.put("watched", message.isHaveWatched() ? 1 : 0);
        try {
            // Only the watched column is written; the other fields keep their first stored values.
            // If no row has this PushId, nothing changes.
            getDb().update(TABLE, values, "push_id = ?", new String[]{message.PushId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void deletePushMessage(PushMessage message) {
        try {
            // Removes only the stored row; the in-memory lists in PushMsgManager are left as they
            // are.
            getDb().delete(TABLE, "push_id = ?", new String[]{message.PushId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void clearPushMessage() {
        try {
            // A null where clause deletes every row.
            getDb().delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "push_id TEXT UNIQUE, gid TEXT, channel_id TEXT, type TEXT, alarm_time TEXT, "
                    + "record_name TEXT, channel_name TEXT, watched INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DB_VERSION drops the table, so all stored messages are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
