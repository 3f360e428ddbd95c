/*
 * Keeps a list of device records in one SQLite table and answers lookups on it. The constructor
 * that takes a Context picks one of two database files by the static hasLogin flag, opens or
 * creates it and makes sure the table exists. Every other table method then works on that shared
 * db handle, so that constructor must run before them, and close ends their use. Inserts and
 * updates build ContentValues through two overloads, and the query methods scan every row in
 * storage order, reading columns by position. openOldDatabase and removeOldDatabase work on a
 * separate file path and leave db untouched.
 */
package common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jaldezo.monitor.util.ULog;

import common.file.FileValues;

import java.io.File;
import java.util.ArrayList;

public class newSqlHelper {

	private static final String TAG = newSqlHelper.class.getSimpleName();
	private SQLiteDatabase db;
	private static final String tableName = "Device";
	public static final String RECORD_NAME = "deviceName";
	public static final String IPADDRESS = "deviceIP";
	public static final String PORT = "devicePort";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "passWord";
	public static final String TOTAL_COUNT = "chanTotal";
	public static final String ALARM_OPEN = "alarmOpen";
	public static final String ALARM_COUNT = "alarmCount";
	public static final String DEVICEID = "deviceInfo";
	public static final String VERIFICATION = "veri";
	public static final String VERSION = "version";
	/**
	 * Static and shared by every instance, and read only inside the constructor, so changing it
	 * affects helpers created afterwards but not ones already open.
	 */
	public static boolean hasLogin = false;
	public static final String GOOUID = "uid";
	public static final String AUTOID = "autoid";
	public static final String SERVERINDEX = "serverIndex";

	public newSqlHelper(Context context) {
		String dbPath = "";
		if (!hasLogin) {
			dbPath = FileValues.PROJECT_PATH + "/sydefen_database20140328.db";
		} else {
			dbPath = FileValues.PROJECT_PATH
					+ "/sydefen_database201401201_login.db";
		}
		ULog.e(TAG, "dbPath:" + dbPath);
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// IF NOT EXISTS leaves an existing table as it is. The column order here fixes the
		// positions the cursor scans rely on: index 0 is RECORD_NAME and index 12 is GOOUID.
		// RECORD_NAME is the primary key, so a second row with the same name is rejected instead
		// of being added.
		String sql = "create table if not exists " + tableName + "("
				+ RECORD_NAME + " nvarchar(20) primary key," + IPADDRESS
				+ " nvarchar(20)," + PORT + " integer," + USERNAME
				+ " nvarchar(20)," + PASSWORD + " nvarchar(20)," + TOTAL_COUNT
				+ " integer," + ALARM_OPEN + " integer," + ALARM_COUNT
				+ " integer," + DEVICEID + " nvarchar(20)," + VERIFICATION
				+ " integer," + VERSION + " integer," + AUTOID
				+ " nvarchar(20)," + GOOUID + " nvarchar(20)," + SERVERINDEX
				+ " nvarchar(20)" + ")";
		db.execSQL(sql);
	}

	/**
	 * Asks the Context to delete the database under the older file path; the db field stays open
	 * on its own file.
	 */
	public void removeOldDatabase(Context context) {
		String dbPath = FileValues.PROJECT_PATH + "/sydefen_database20130814.db";
		context.deleteDatabase(dbPath);
	}

	/**
	 * Returns null when the file is absent. Otherwise it opens the file read-write, adds the table
	 * if it is missing and returns the handle, which the caller must close because it is not
	 * stored in the field. If opening throws, the exception is only logged and null is returned.
	 */
	public SQLiteDatabase openOldDatabase() {
		String dbPath = FileValues.PROJECT_PATH + "/sydefen_database20130814.db";
		File file = new File(dbPath);
		if (!file.exists()) // 判断文件是否存在
		{
			return null;
		}
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (db != null) {
				// Same columns as the constructor's table, except that SERVERINDEX is declared
				// integer here instead of nvarchar(20).
				String sql = "create table if not exists "
						+ tableName
						+ "("
						+ RECORD_NAME
						+ " nvarchar(20) primary key,"
						+ IPADDRESS
						+ " nvarchar(20),"
						+ PORT
						+ " integer,"
						+ USERNAME
						+ " nvarchar(20),"
						+ PASSWORD
						+ " nvarchar(20),"
						+ TOTAL_COUNT
						+ " integer,"
						+ ALARM_OPEN
						+ " integer,"
						+ ALARM_COUNT
						+ " integer,"
						+ DEVICEID
						+ " nvarchar(20),"
						+ VERIFICATION
						+ " integer,"
						+ VERSION
						+ " integer,"
						+ AUTOID
						+ " nvarchar(20),"
						+ GOOUID
						+ " nvarchar(20),"
						+ SERVERINDEX
						+ " integer" + ")";
				db.execSQL(sql);
			}
		} catch (SQLiteException e) {
			ULog.e(TAG, "openOldDatabase SQLiteException");
		} catch (Exception e) {
			ULog.e(TAG, "openOldDatabase SQLiteException");
		}

		return db;
	}

	/**
	 * Leaves db null, so on such an instance only close does nothing harmful; every table method
	 * needs the handle opened by the other constructor.
	 */
	public newSqlHelper() {
		super();
	}

	/**
	 * Closes the handle when the helper is collected, as a fallback for callers that never call
	 * close.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	private ContentValues MakeContentValues(String recordname, String uid,
			String password, String ip, int port, int chantotal,
			int alarmOpen, int alarmCount, String devid, int verification,
			int version, String autoid, String serverindex) {
		ContentValues values = new ContentValues();

		values.put(RECORD_NAME, recordname);
		values.put(USERNAME, uid);
		values.put(PASSWORD, password);
		values.put(IPADDRESS, ip);
		values.put(PORT, port);
		values.put(TOTAL_COUNT, chantotal);
		values.put(ALARM_OPEN, alarmOpen);
		values.put(ALARM_COUNT, alarmCount);
		values.put(DEVICEID, devid);
		values.put(VERIFICATION, verification);
		values.put(VERSION, version);
		values.put(GOOUID, autoid);
		values.put(SERVERINDEX, serverindex);
		return values;
	}

	/**
	 * strUseId is stored in the SERVERINDEX column. A row whose recordname already exists is
	 * refused by the primary key, and no error reaches the caller.
	 */
	public void insert(String recordname, String uid, String password,
			String ip, int port, int chantotal, int alarmOpen, int alarmCount,
			String devid, int verification, int version, String autoid,
			String strUseId) {
		ContentValues values = this.MakeContentValues(recordname, uid,
				password, ip, port, chantotal, alarmOpen, alarmCount, devid,
				verification, version, autoid, strUseId);
		db.insert(tableName, null, values);
	}

	/**
	 * where is a raw SQL condition with no bind arguments, and every mapped column is overwritten
	 * in each matching row, including the name. If several rows match, giving them one new name
	 * collides on the primary key.
	 */
	public void update(String where, String recordname, String uid, String password,
			String ip, int port, int chantotal, int alarmOpen, int alarmCount,
			String devid, int verification, int version, String autoid,
			String serverindex) {
		ContentValues values = this.MakeContentValues(recordname, uid,
				password, ip, port, chantotal, alarmOpen, alarmCount, devid,
				verification, version, autoid, serverindex);
		db.update(tableName, values, where, null);
	}

	/**
	 * Writes only name, user, password, IP, port and channel total, so the alarm, version, uid and
	 * server-index columns keep their stored values.
	 */
	public void update2(String where, String recordname, String uid, String password,
			String ip, int port, int chantotal) { // 指只是更新指定的列
		ContentValues values = MakeContentValues(recordname, uid, password, ip,
				port, chantotal);
		db.update(tableName, values, where, null);
	}

	private ContentValues MakeContentValues(String recordname, String uid,
			String password, String ip, int port, int chantotal) {
		ContentValues values = new ContentValues();
		values.put(RECORD_NAME, recordname);
		values.put(USERNAME, uid);
		values.put(PASSWORD, password);
		values.put(IPADDRESS, ip);
		values.put(PORT, port);
		values.put(TOTAL_COUNT, chantotal);
		return values;
	}

	public void insert2(String recordname, String uid, String password,
			String ip, int port, int chantotal) {
		ContentValues values = MakeContentValues(recordname, uid, password, ip,
				port, chantotal);
		db.insert(tableName, null, values);
	}

	/**
	 * A null where deletes every row of the table.
	 */
	public void delete(String where) {
		db.delete(tableName, where, null);
	}

	/**
	 * Scans all rows and compares column 0 in Java; it returns true at the first match and false
	 * for an empty table.
	 */
	public boolean query(String recordname) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals(recordname)) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}

	/**
	 * Compares column 12, the GOOUID column; rows with a null uid are skipped instead of matched.
	 */
	public boolean queryByUID(String devid) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(12) != null && cursor.getString(12).equals(devid)) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns column 0 of the first row whose uid equals the argument, or null when no row matches
	 * or the table is empty.
	 */
	public String queryRecordNameByUID(String uid) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			do {
				String strUID = cursor.getString(12);
				if (strUID != null && strUID.equals(uid)) {
					String name = cursor.getString(0);
					cursor.close();
					return name;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return null;
	}

	/**
	 * Counts rows in cursor order until the name matches. For rows A, B, C, asking for C returns
	 * 2. When nothing matches it returns 0, the same value as a match in the first row.
	 */
	public int queryIndex(String recordname) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		int index = 0;
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals(recordname)) {
					cursor.close();
					return index;
				}
				index++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return 0;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCurosr(String where) {
		return db.query(tableName, null, where, null, null, null, null, null);
	}

	/**
	 * Collects column 0 of every row in cursor order. An empty table gives null, not an empty
	 * array.
	 */
	public String[] getList() {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			int count = 0;
			ArrayList<String> list = new ArrayList<String>();
			do {
				list.add(cursor.getString(0));
				count++;
			} while (cursor.moveToNext());
			if (count == 0) {
				cursor.close();
				return null;
			}
			String[] stringlist = new String[count];
			for (int i = 0; i < count; i++) {
				stringlist[i] = list.get(i);
			}
			cursor.close();
			return stringlist;
		}
		cursor.close();
		return null;
	}

	/**
	 * Checks both null and isOpen, so repeated calls and calls on an instance built without a
	 * Context do nothing.
	 */
	public void close() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Gets the shared cursor already moved to each row in turn. It must not move or close the
	 * cursor, or keep it after the call, because iterate closes it afterwards.
	 */
	public interface IterateCallBack {
		public void onIterate(Cursor cursor);
	}

	/**
	 * A null callback returns before any query is run.
	 */
	public void iterate(IterateCallBack icb) {
		if (icb == null) {
			return;
		}
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				icb.onIterate(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

}
