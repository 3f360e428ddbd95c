/*
 * Keeps an in-memory list of device records mirrored in an SQLite table through SqlHelper, with
 * each device's did value stored separately in the "did" SharedPreferences under the device name.
 * Callers set a Context and then call loadStoreAll, which first moves any rows from an old
 * database into the current one and then rebuilds the list from the current table. Lookups scan
 * the list by device name or UID. saveStore and updateStore write a listed device back to the
 * table and preferences, and removeDeviceInfo drops it from both the list and the table.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldezo.monitor.util.ULog;

import common.db.SqlHelper;

import java.util.LinkedList;

/**
 * 设备管理器
 */
public class EyeDeviceManager{
	
	private static final String TAG = "EyeDeviceManager";
	public static final boolean TEST_DB = false;
	
	/**
	 * Receiver for change notices; it is called only when updataDeviceList is invoked explicitly,
	 * never by the load or save methods here.
	 */
	public interface DeviceManagerCallBack{
		public void updataDeviceList();
	}
	
	private Context mContext;
	public static  boolean XSJDDNS = false;
	private LinkedList<EyeDeviceInfo> mDevices = null;
	
	private SqlHelper mHelper = null;
	private boolean mLoaded = false;

	private DeviceManagerCallBack mListener;
	private static EyeDeviceManager mInstance = null;
	private SharedPreferences prefs = null;
	
	/**
	 * Creates the shared instance lazily on first call; because the constructor is public, other
	 * separate instances can still exist.
	 */
	public static EyeDeviceManager getInstance() {
		if (mInstance == null)
			mInstance = new EyeDeviceManager();
		return mInstance;
	}
	
	public void setListener(DeviceManagerCallBack listener){
		this.mListener = listener;
	}
	
	public void updataDeviceList(){
		if(mListener!=null)
			mListener.updataDeviceList();
	}
	
	public EyeDeviceManager() {
		mDevices = new LinkedList<EyeDeviceInfo>();
	}
	
	/**
	 * A null context is ignored, so the previous context stays in place; the helper and
	 * preferences need a context before first use.
	 */
	public void setContext(Context context){
		if(context!=null)
			this.mContext = context;
	}

	public LinkedList<EyeDeviceInfo> findAllAtList() {
		return mDevices;
	}
	
	public boolean isEmpty() {
		return mDevices.isEmpty();
	}
	
	public int size() {
		return mDevices.size();
	}
	
	/**
	 * Releases the database helper and forgets the context, but keeps the in-memory list; a later
	 * load or save re-creates the helper from whatever context has been set by then.
	 */
	public void close() {
		if (mHelper != null)
			mHelper.close();
		mHelper = null;
		mLoaded = false;
		mContext = null;
	}

	/**
	 * Does nothing, not even a table delete, unless the name is in the list. In the WHERE clause
	 * quotes are doubled, so a"b becomes deviceName="a""b".
	 */
	public void removeDeviceInfo(String deviceName) {
		EyeDeviceInfo info = getDeviceInfo(deviceName);
		if (info == null)
			return;
		mDevices.remove(info);
		if (mHelper == null)
			mHelper = new SqlHelper(mContext);
		mHelper.delete(String.format("deviceName=\"%s\"", deviceName.replace("\"", "\"\"")));
	}
	
	/**
	 * Returns the first exact, case-sensitive match; a null or empty name always yields null.
	 */
	public EyeDeviceInfo getDeviceInfo(String deviceName) {
		if (deviceName != null && deviceName.length() != 0) {
			int count = mDevices.size();
			for (int i = 0; i < count; i++) {
				EyeDeviceInfo info = mDevices.get(i);
				if (info.getDeviceName().equals(deviceName))
					return info;
			}
		}
		return null;
	}

	/**
	 * Same linear scan as getDeviceInfo, but compared against each record's UID.
	 */
	public EyeDeviceInfo getDeviceInfoByGid(String gid) {
		if (gid != null && gid.length() != 0) {
			int count = mDevices.size();
			for (int i = 0; i < count; i++) {
				EyeDeviceInfo info = mDevices.get(i);
				if (info.getUID().equals(gid))
					return info;
			}
		}
		return null;
	}
	
	public boolean isLoaded() {
		return mLoaded;
	}
	
	/**
	 * Copies every row of the old EyeDevice table into the list and the current table through
	 * saveStore, then deletes the old database. If no old database exists, it returns with only
	 * the list cleared.
	 */
	private void shiftDataBase(){
		mDevices.clear();
		
		final SqlHelper helper = new SqlHelper();
		SQLiteDatabase oldDB = helper.openOldDatabase();
		ULog.d(TAG, "shiftDataBase (oldDB == null) = " + (oldDB == null));
		if(oldDB == null){
			ULog.e("", "not shift daatabase");
			return;
		}
		mLoaded = false;
		final String[] server = new String[]{"s31.p2p.example", "a07.p2p.example"};
		
		// Columns are read by position, so the old table's column order must match the order of
		// the reads below.
		Cursor cursor = oldDB.query("EyeDevice", null, null, null, null, null, null, null);
		if(!cursor.moveToFirst()){
			cursor.close();
			if (oldDB.isOpen())
				oldDB.close();
			helper.removeOldDatabase(mContext);
			return;
		}
		
		// A row whose setters throw is logged and skipped; continue in a do-while still runs
		// moveToNext, so later rows are migrated.
		do{
			int column = 0;
			String deviceName = cursor.getString(column++);
			String host = cursor.getString(column++);
			int port = cursor.getInt(column++);
			String user = cursor.getString(column++);
			String password = cursor.getString(column++);
			byte chanTotal = (byte)cursor.getInt(column++);
			int alarmOpen = cursor.getInt(column++);
			int alarmCount = cursor.getInt(column++);
			String deviceInfo = cursor.getString(column++);
			int veri = cursor.getInt(column++);
			int version = cursor.getInt(column++);
			String channelName = cursor.getString(column++);
			String gid = cursor.getString(column++);
			int serverIndex = cursor.getInt(column++);
			try{
				EyeDeviceInfo info = new EyeDeviceInfo(deviceName);
				info.setUser(user);
				info.setPassword(password);
				info.setHost(host);
				info.setPort(port);
				info.setChanTotal(chanTotal);
				info.setAlarmOpen(alarmOpen);
				info.setAlarmCount(alarmCount);
				info.setDeviceInfo(deviceInfo);
				info.setVeri(veri);
				info.setVersion(version);
				info.setUID(gid);
				info.setChannelName(channelName);
				info.setServerIndex(serverIndex);
				// index 0 means no server; otherwise it is 1-based into server[]
				if(serverIndex == 0)
					info.setServer("");
				else
					info.setServer(server[--serverIndex]);
				mDevices.add(info);
				ULog.d(TAG, "shiftDataBase mDevices.size() = " + mDevices.size());
				// Persists the migrated row right away, which creates the helper from mContext and
				// so needs a context set beforehand.
				saveStore(deviceName);
				ULog.e(TAG, "from old db = " + info.toString());
			}catch (Exception e){
				ULog.e(TAG, "shiftDataBase skip row " + deviceName + ": " + e);
				continue;
			}
		}while(cursor.moveToNext());
		
		cursor.close();
		if (oldDB.isOpen())
			oldDB.close();
		helper.removeOldDatabase(mContext);
	}

	/**
	 * Loads only once. The flag is raised before loading so repeat calls return early, and it is
	 * reset on failure so a later call retries.
	 */
	public void loadStoreAll() {
		ULog.d(TAG, "loadStoreAll mLoaded = " + mLoaded);
		if (mLoaded)
			return;

		mLoaded = true;

		 shiftDataBase();
		// Clears the rows that migration added, so the list ends up holding only what the current
		// table returns.
		mDevices.clear();

		SqlHelper.IterateCallBack back = new SqlHelper.IterateCallBack() {
			@Override
			public void onIterate(Cursor cursor) {
				int column = 0;
				String deviceName = cursor.getString(column++);
				String host = cursor.getString(column++);
				int port = cursor.getInt(column++);
				String user = cursor.getString(column++);
				String password = cursor.getString(column++);
				byte chanTotal = (byte) cursor.getInt(column++);
				int alarmOpen = cursor.getInt(column++);
				int alarmCount = cursor.getInt(column++);
				String deviceInfo = cursor.getString(column++);
				int veri = cursor.getInt(column++);
				int version = cursor.getInt(column++);
				String channelName = cursor.getString(column++);
				String gid = cursor.getString(column++);
				// The server column is optional. If reading it throws, the empty default stays.
				String server = "";
				try {
					server = cursor.getString(column++);
				} catch (Exception e) {
					ULog.d(TAG, "server is null");
				}
				String did = null;
				// Without a context no did is looked up. A device with no saved did gets an empty
				// string from the preferences.
				if (mContext != null) {
					SharedPreferences tempPrefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
					if (tempPrefs != null)
						did = tempPrefs.getString(deviceName, "");
				}
				try {
					EyeDeviceInfo info = new EyeDeviceInfo(deviceName);
					info.setUser(user);
					info.setPassword(password);
					info.setHost(host);
					info.setPort(port);
					// Every loaded device starts with status -1.
					info.setStatus(-1);
					info.setChanTotal(chanTotal);
					info.setAlarmOpen(alarmOpen);
					info.setAlarmCount(alarmCount);
					info.setDeviceInfo(deviceInfo);
					info.setVeri(veri);
					info.setVersion(version);
					info.setChannelName(channelName);
					info.setUID(gid);
					info.setServer(server);
					if (did != null)
						info.setDid(did);
					mDevices.add(info);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed row stops adding that row and marks the load as incomplete,
					// although later rows are still delivered to this callback.
					mLoaded = false;
					return;
				}

				ULog.d(TAG, "onIterate mDevices.size() = " + mDevices.size());
			}
		};

		try {
			if (mHelper == null)
				mHelper = new SqlHelper(mContext);
			mHelper.iterate(back);
		} catch (Exception e) {
			e.printStackTrace();
			mLoaded = false;
		}
	}
	
	/**
	 * Finds the record by gid but rewrites the table row named deviceName, so the stored name can
	 * change to the record's current name. Nothing is inserted when no such row exists, yet the
	 * did is still saved.
	 */
	public boolean updateStore(String deviceName, String gid) {
		EyeDeviceInfo info = getDeviceInfoByGid(gid);
		if (info == null)
			return false;
		
		try {
			if (mHelper == null)
				mHelper = new SqlHelper(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if (mHelper.query(deviceName))
			mHelper.update(String.format("deviceName=\"%s\"", deviceName.replace("\"", "\"\"")),
					info.getDeviceName(), info.getUser(),
					info.getPassword(), info.getHost(), info.getPort(),
					info.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), info
							.getDeviceInfo(), info.getVeri(), info.getVersion(), info.getUID(), info.getServer(), info.getChannelName());
		if (prefs == null)
			prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
		prefs.edit().putString(info.getDeviceName(), info.getDid()).commit();
		return true;
	}
	
	/**
	 * Updates the row if the name already exists and inserts it otherwise, then saves the did
	 * under the same name. It returns false only when the name is not in the list or the helper
	 * cannot be created.
	 */
	public boolean saveStore(String deviceName) {
		EyeDeviceInfo info = getDeviceInfo(deviceName);
		if (info == null)
			return false;
		
		try {
			if (mHelper == null)
				mHelper = new SqlHelper(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (mHelper.query(deviceName))
			mHelper.update(String.format("deviceName=\"%s\"", deviceName.replace("\"", "\"\"")),
					info.getDeviceName(), info.getUser(),
					info.getPassword(), info.getHost(), info.getPort(),
					info.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), info
							.getDeviceInfo(), info.getVeri(), info.getVersion(), info.getUID(), info.getServer(), info.getChannelName());
		else {
			ULog.d(TAG, "saveStore record = " + deviceName);
			mHelper.insert(deviceName, info.getUser(),
					info.getPassword(), info.getHost(), info.getPort(), info
							.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(), info
							.getVeri(), info.getVersion(), info.getUID(), info.getServer(), info.getChannelName());
		}
		if (prefs == null)
			prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
		prefs.edit().putString(deviceName, info.getDid()).commit();
		return true;
	}

}
