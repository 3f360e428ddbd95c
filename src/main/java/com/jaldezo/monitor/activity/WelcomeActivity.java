/*
 * Start-up screen that prepares the app's device data and then opens the main screen. onCreate
 * starts the Glnk SDK and either sends the user to the permission screen or posts a message that
 * opens MainActivity two seconds later, behind a password prompt when the app lock is set. It also
 * loads the locally stored device list and the saved login device list, registering each device ID
 * with GlnkClient, and starts the push message store on a pool thread. A broadcast receiver, live
 * until onDestroy, copies device status changes into the shared device lists and posts them on
 * EventBus.
 */
package com.jaldezo.monitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;

import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class WelcomeActivity extends AppCompatActivity {
	private static final String TAG = "WelcomeActivity";
	/**
	 * The what code that the handler turns into the switch to MainActivity.
	 */
	private static final int GO_TO_MAIN = 101; 
	private SafeHandler mHandler; 
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private DeviceStatusListener deviceStatusListener = new DeviceStatusListener();

	private void initDeviceStatusListener() {
		IntentFilter iFilter = new IntentFilter();
		// Of the two actions, the receiver acts only on the OnChanged one.
		iFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL");
		iFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.onPushSvrInfo.CALL");
		registerReceiver(deviceStatusListener, iFilter);

	}

	/**
	 * Loads the saved login device list on a pool thread. It then sorts the list by name,
	 * publishes it, and registers each device ID with GlnkClient on the UI thread.
	 */
	private void initLogin() {
		ThreadPoolUtil.execute(new Runnable() {
			List<DBDiviceInfoBean>  dbDiviceInfoBeans;
			public void run() {

				try
				{
					dbDiviceInfoBeans= AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
					final ArrayList<BeanCollections.DeviceBean> deviceBeen = new ArrayList<BeanCollections.DeviceBean>();
					if(dbDiviceInfoBeans != null && dbDiviceInfoBeans.size() > 0)
					{
						JsonArray   jsonArray = null;
						BeanCollections.DeviceBean deviceBean = null;

						// Only the first stored row is read; its JSON must be an object.
						String json = dbDiviceInfoBeans.get(0).getJson();

						ULog.d(TAG, " json === " + json);

						JsonParser jsonParser = new JsonParser();
						JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
						// Devices are read only when "dlist" is an array, with each element mapped
						// to a DeviceBean by Gson.
						if(jsonObject.get("dlist").isJsonArray()) {
							jsonArray = jsonObject.get("dlist").getAsJsonArray();
							if(jsonArray != null) {
								for(JsonElement element : jsonArray) {
									deviceBean = new Gson().fromJson(element, BeanCollections.DeviceBean.class);
									deviceBeen.add(deviceBean);
								}
							}
						}

						//排序
						Collections.sort(deviceBeen, new Comparator<BeanCollections.DeviceBean>() {
							@Override
							public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
								// Names are ordered by the collation rules of the Chinese locale.
								Collator collator = Collator.getInstance(Locale.CHINESE);
								return collator.compare(lhs.devname, rhs.devname);
							}
						}); 
						// Both fields hold the same list object, published once sorted, so later
						// status updates are seen through either.
						AppPresenter.BeanCollections.dlistOnLogin=deviceBeen;
						AppPresenter.BeanCollections.dlist=deviceBeen;
						// The ID registration runs on the UI thread, like the one in
						// initNativeLogin.
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								for (BeanCollections.DeviceBean deviceBean : deviceBeen) {
									// Devices with an empty number are skipped.
									if(!TextUtils.isEmpty(deviceBean.devno))
										if (null != GlnkClient.getInstance()) {
											GlnkClient.getInstance().addGID(deviceBean.devno);
										}
								}
							}
						});

					}
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();

				} 

			} 
		}); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		// When a launcher start arrives while the app's task already exists, this activity closes
		// at once, so the running task is shown instead of a second start-up.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {  
				finish();
				return;
			}
		} 
		//初始化SDK
		SDKInitManager.initGlnkSDK();
		// The handler must exist before initLoading posts GO_TO_MAIN to it.
		mHandler = new SafeHandler(this);
		// Its result is not used here.
		getLanguage();
		// When this redirects to the permission screen and finishes, the rest of onCreate still
		// runs.
		initLoading();   
		MonitorApp.AppContext.initDate();
		initNativeLogin(); 
		initLogin();
		initPushMessage();
		initDeviceStatusListener();
	}


	@Override 
	protected void onDestroy() { 
		// If onCreate returned early, the receiver was never registered and unregisterReceiver
		// throws; the catch absorbs that.
		try {
			ULog.w(TAG, "unregisterReceiver(deviceStatusListener)");
			unregisterReceiver(deviceStatusListener);
			if(mHandler!=null){
				// A pending GO_TO_MAIN is dropped, so the main screen is not opened after this
				// activity is gone.
				mHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//取得从上一个Activity当中传递过来的Intent对象
		//从该Intent当中取出我们通过Bundle存入的数据
		try {
			// When the intent has no extras this is null, and the resulting exception is caught
			// and printed.
			Bundle bundle_get = intent.getExtras(); 
			ULog.d(TAG, bundle_get.toString());
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * With the app lock on, the main screen opens only after the lock password is entered. A wrong
	 * password is refused and the prompt shows again.
	 */
	private void askLockPassword(final Intent main) {
		// The dialog cannot be cancelled, so the only way past it is a correct password. Each
		// wrong try opens a fresh dialog.
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(R.string.kPassword);
		new AlertDialog.Builder(this).setTitle(R.string.kErrorApplicationPasswordNull).setView(input)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed before the password is checked.
						if (new BlockPreference(WelcomeActivity.this).isPasswordRight(input.getText().toString().trim())) {
							startActivity(main);
							finish();
						} else {
							Toast.makeText(WelcomeActivity.this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
							askLockPassword(main);
						}
					}
				}).show();
	}

	/**
	 * Holds the activity weakly, so a delayed message does not keep a destroyed activity alive; it
	 * then does nothing.
	 */
	private static class SafeHandler extends Handler {
		WeakReference<WelcomeActivity> mActivityWeak;

		SafeHandler(WelcomeActivity activity) {
			mActivityWeak = new WeakReference<WelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WelcomeActivity activity = mActivityWeak.get();
			if (activity == null) {
				return;  
			}
			switch (msg.what) {
			case GO_TO_MAIN: 
				Intent intent = new Intent(activity, MainActivity.class);
				// "pos" carries a drawable resource ID for MainActivity.
				intent.putExtra("pos",com.common.gooclient.R.drawable.new_menu_preview);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With the lock on, the switch waits for askLockPassword, which also finishes this
				// activity.
				if (new BlockPreference(activity).isBlock()) {
					activity.askLockPassword(intent);
					break;
				}
				activity.startActivity(intent);
				activity.finish();
				break; 
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Maps the locale string, upper-cased, to a numeric language ID, defaulting to "2". Any part
	 * of the string can match, and the first matching branch wins. For example, "zh_CN" gives "1"
	 * and "zh_HK" gives "3". "de_FR" gives "16", because DE is tested before FR.
	 */
	public String getLanguage(){
		String phoneLang = "2";  //英语 id=2
		Locale myLocale=getResources().getConfiguration().locale;
		String langStr=myLocale.toString();
		if(langStr!=null){
			String lang=langStr.toUpperCase();
			if(lang.contains("ZH")){
				if(lang.contains("CN")){
					phoneLang = "1";    //中文 id=1
				}
				if(lang.contains("TW")||lang.contains("HK")||lang.contains("MO")||lang.contains("SG"))
				{ 
					phoneLang = "3";  //繁体  id=3
				} 
			}else  if (lang.contains("RU")) {//俄语
				phoneLang = "4";
			}else  if (lang.contains("PL")) {//波兰
				phoneLang = "5";
			}else  if (lang.contains("IT")) {//意大利
				phoneLang = "6";
			}else  if (lang.contains("NL")) {//荷兰
				phoneLang = "7";
			}else  if (lang.contains("HR")) {//克罗地亚
				phoneLang = "8";
			}else  if (lang.contains("PT")) {//葡萄牙
				phoneLang = "9";
			}else  if (lang.contains("JA")) {//日文
				phoneLang = "10";
			}else  if (lang.contains("FA")) {//波斯
				phoneLang = "11";
			}else  if (lang.contains("HE") || lang.contains("IW")) {//希伯来
				phoneLang = "12";
			}else  if (lang.contains("VI")) {//越南
				phoneLang = "13";
			}else  if (lang.contains("KO")) {//韩文
				phoneLang = "14";
			}else  if (lang.contains("ES")) {//西班牙
				phoneLang = "15";
			}else  if (lang.contains("DE")) {//德文
				phoneLang = "16";
			}else  if (lang.contains("FR")) {//法文
				phoneLang = "17";
			}else  if (lang.contains("TR")) {//土耳其
				phoneLang = "18";
			}
		}
		return phoneLang;
	}

	/**
	 * Rebuilds the local device list from EyeDeviceManager and registers each device number with
	 * GlnkClient. Any earlier list is only logged, then replaced.
	 */
	private void initNativeLogin() {
		FileValues.initFileValues(this);
		List<BeanCollections.DeviceBean> list = MonitorApp.mBeanCollections.nativeDeviceList;
		if (list != null) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				BeanCollections.DeviceBean deviceBean = (BeanCollections.DeviceBean)iterator.next();
				ULog.d(TAG, "channelName === " + deviceBean.chaname);
			}
		}
		MonitorApp.mBeanCollections.nativeDeviceList = new ArrayList<BeanCollections.DeviceBean>();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.setContext(getApplicationContext());
		ULog.d(TAG, "initNativeLogin deviceMgr.isLoaded() = " + deviceMgr.isLoaded());
		// The device store is read from storage only when the manager has not loaded it yet.
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		}
		MonitorApp.mBeanCollections.nativeDeviceList.addAll(DButils.oldDatasToBean(deviceMgr.findAllAtList()));
		List<BeanCollections.DeviceBean> deviceBeen = MonitorApp.mBeanCollections.nativeDeviceList;
		for (BeanCollections.DeviceBean deviceBean : deviceBeen) {
			ULog.d(TAG, "GID ....." + deviceBean.devno);
			if(!TextUtils.isEmpty(deviceBean.devno))
				if (null != GlnkClient.getInstance()) {
					GlnkClient.getInstance().addGID(deviceBean.devno);
				}
		}
	}

	private void initPushMessage() {
		//初始化数据库
		ThreadPoolUtil.execute(new Runnable() {
			public void run() {
				PushDBManager.initPushMessage();
			}
		}); 
	}

	/**
	 * While the "needShowPermissionActivity" setting is true, which is also the case when it is
	 * unset, start-up goes to the permission screen. Otherwise the main screen opens after 2000
	 * ms.
	 */
	private void initLoading() {
		ULog.d(TAG, "initLoading 开始初始化了 ");

		AppPreferences settingpreference = AppPreferences.getPreferences(this,"Settings");	    
		if (settingpreference != null && settingpreference.getBooleanPreferences("needShowPermissionActivity", true)) { 
			Intent intent = new Intent(this, PermissionActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		mHandler.sendEmptyMessageDelayed(GO_TO_MAIN, 1000 * 2); 
	}

	/**
	 * On a status change for "devId" that the status manager knows, the new status is copied into
	 * every matching device in the three shared lists, then posted on EventBus.
	 */
	public class DeviceStatusListener extends BroadcastReceiver {
		@SuppressWarnings("unused")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL")) {

				String gid = (String)intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
				// Device IDs missing from the status map are ignored, and no event is posted for
				// them.
				if(statusMap.containsKey(gid)){
					DeviceStatusManager.DeviceStatusObject status = statusMap.get(gid);

					//更新本地局域网设备的当前在线状态
					if (com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlistOnLogin!=null) {
						int dlistSize = com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlistOnLogin.size();
						for (int i = 0; i < dlistSize; i++)
						{
							Object itemValue = com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlistOnLogin.get(i);
							BeanCollections.DeviceBean deviceBean = (BeanCollections.DeviceBean)itemValue;
							if (gid.equals(deviceBean.devno))
							{
								deviceBean.status = status.getDevStatus();
							}
						}
					}

					if (MonitorApp.mBeanCollections.nativeDeviceList!=null) {
						int dlistSize = MonitorApp.mBeanCollections.nativeDeviceList.size();
						for (int i = 0; i < dlistSize; i++)
						{
							Object itemValue = MonitorApp.mBeanCollections.nativeDeviceList.get(i);
							BeanCollections.DeviceBean deviceBean = (BeanCollections.DeviceBean)itemValue;
							if (gid.equals(deviceBean.devno))
							{
								deviceBean.status = status.getDevStatus();
							}
						}
					}

					if (com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlist!=null) {
						int dlistSize = com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlist.size();
						for (int i = 0; i < dlistSize; i++)
						{
							Object itemValue = com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.dlist.get(i);
							BeanCollections.DeviceBean deviceBean = (BeanCollections.DeviceBean)itemValue;
							if (gid.equals(deviceBean.devno))
							{
								deviceBean.status = status.getDevStatus();
							}
						}
					}


					//状态变更时广播通知
					EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus(gid,status.getDevStatus()));

				}
			}

		}
	}
}
