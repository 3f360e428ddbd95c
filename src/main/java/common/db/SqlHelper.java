package common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jaldezo.monitor.util.ULog;

import common.file.FileValues;

import java.io.File;

/**
 * The local (no account) device store used by EyeDeviceManager: table Device in
 * FileValues.PROJECT_PATH + "/sydefen_database20140328.db". Sibling of newSqlHelper with a
 * channel-name column in place of autoid, so a row reads back in EyeDeviceManager's order:
 * 0 deviceName, 1 deviceIP, 2 devicePort, 3 userName, 4 passWord, 5 chanTotal, 6 alarmOpen,
 * 7 alarmCount, 8 deviceInfo, 9 veri, 10 version, 11 channelName, 12 uid, 13 serverIndex (the
 * server address text).
 */
public class SqlHelper {

	private static final String TAG = SqlHelper.class.getSimpleName();
	private static final String tableName = "Device";
	/**
	 * Table of the pre-2014 database that EyeDeviceManager.shiftDataBase copies from.
	 */
	private static final String oldTableName = "EyeDevice";
	public static final String CHANNEL_NAME = "channelName";

	private static final String COLUMNS = "("
			+ newSqlHelper.RECORD_NAME + " nvarchar(20) primary key,"
			+ newSqlHelper.IPADDRESS + " nvarchar(20),"
			+ newSqlHelper.PORT + " integer,"
			+ newSqlHelper.USERNAME + " nvarchar(20),"
			+ newSqlHelper.PASSWORD + " nvarchar(20),"
			+ newSqlHelper.TOTAL_COUNT + " integer,"
			+ newSqlHelper.ALARM_OPEN + " integer,"
			+ newSqlHelper.ALARM_COUNT + " integer,"
			+ newSqlHelper.DEVICEID + " nvarchar(20),"
			+ newSqlHelper.VERIFICATION + " integer,"
			+ newSqlHelper.VERSION + " integer,"
			+ CHANNEL_NAME + " text,"
			+ newSqlHelper.GOOUID + " nvarchar(20),"
			+ newSqlHelper.SERVERINDEX + " nvarchar(20))";

	private SQLiteDatabase db;

	public SqlHelper(Context context) {
		String dbPath = FileValues.PROJECT_PATH + "/sydefen_database20140328.db";
		ULog.d(TAG, "dbPath:" + dbPath);
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.execSQL("create table if not exists " + tableName + COLUMNS);
	}

	/**
	 * No database is opened; only openOldDatabase, removeOldDatabase and close are of use.
	 */
	public SqlHelper() {
	}

	private static String oldDatabasePath() {
		return FileValues.PROJECT_PATH + "/sydefen_database20130814.db";
	}

	/**
	 * Opens the old database if its file exists, or returns null. Its EyeDevice table is created
	 * when missing, so reading it never fails on a missing table; the caller closes the handle.
	 */
	public SQLiteDatabase openOldDatabase() {
		File file = new File(oldDatabasePath());
		if (!file.exists()) {
			return null;
		}
		SQLiteDatabase oldDb = null;
		try {
			oldDb = SQLiteDatabase.openDatabase(oldDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
			oldDb.execSQL("create table if not exists " + oldTableName + COLUMNS);
		} catch (SQLiteException e) {
			ULog.e(TAG, "openOldDatabase SQLiteException " + e.getMessage());
		}
		return oldDb;
	}

	/**
	 * Deletes the old database file and its journal files.
	 */
	public void removeOldDatabase(Context context) {
		SQLiteDatabase.deleteDatabase(new File(oldDatabasePath()));
	}

	private ContentValues makeContentValues(String name, String user, String password, String host,
			int port, int chanTotal, int alarmOpen, int alarmCount, String deviceInfo, int veri,
			int version, String uid, String server, String channelName) {
		ContentValues values = new ContentValues();
		values.put(newSqlHelper.RECORD_NAME, name);
		values.put(newSqlHelper.IPADDRESS, host);
		values.put(newSqlHelper.PORT, port);
		values.put(newSqlHelper.USERNAME, user);
		values.put(newSqlHelper.PASSWORD, password);
		values.put(newSqlHelper.TOTAL_COUNT, chanTotal);
		values.put(newSqlHelper.ALARM_OPEN, alarmOpen);
		values.put(newSqlHelper.ALARM_COUNT, alarmCount);
		values.put(newSqlHelper.DEVICEID, deviceInfo);
		values.put(newSqlHelper.VERIFICATION, veri);
		values.put(newSqlHelper.VERSION, version);
		values.put(CHANNEL_NAME, channelName);
		values.put(newSqlHelper.GOOUID, uid);
		values.put(newSqlHelper.SERVERINDEX, server);
		return values;
	}

	/**
	 * The name is the primary key; inserting a name already stored adds nothing.
	 */
	public void insert(String name, String user, String password, String host, int port,
			int chanTotal, int alarmOpen, int alarmCount, String deviceInfo, int veri, int version,
			String uid, String server, String channelName) {
		db.insert(tableName, null, makeContentValues(name, user, password, host, port, chanTotal,
				alarmOpen, alarmCount, deviceInfo, veri, version, uid, server, channelName));
	}

	/**
	 * Overwrites every column, the name included, of the rows matching where.
	 */
	public void update(String where, String name, String user, String password, String host,
			int port, int chanTotal, int alarmOpen, int alarmCount, String deviceInfo, int veri,
			int version, String uid, String server, String channelName) {
		db.update(tableName, makeContentValues(name, user, password, host, port, chanTotal,
				alarmOpen, alarmCount, deviceInfo, veri, version, uid, server, channelName), where, null);
	}

	public void delete(String where) {
		db.delete(tableName, where, null);
	}

	/**
	 * True when a device with this name is stored.
	 */
	public boolean query(String name) {
		Cursor cursor = db.query(tableName, null, newSqlHelper.RECORD_NAME + "=?",
				new String[]{name}, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public interface IterateCallBack {
		public void onIterate(Cursor cursor);
	}

	/**
	 * Calls icb once per row; the cursor is only valid during the call.
	 */
	public void iterate(IterateCallBack icb) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				icb.onIterate(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
