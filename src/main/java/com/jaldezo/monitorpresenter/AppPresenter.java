/*
 * Holds process-wide static state for the app. initAppPresenter must run first. It stores the
 * Application, the IConfigure and the shared BeanCollections that most other methods read. It then
 * registers ProtocolListener and caches the screen metrics. The resource helpers catch every
 * exception and return a default instead. The configuration getters forward to configure, and only
 * CheckIfNeedGGlobalDemo tolerates a null configure.
 */
package com.jaldezo.monitorpresenter;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.db.DaoMaster;
import com.jaldezo.monitorpresenter.db.DaoSession;
import com.jaldezo.monitorpresenter.network.APIInteractive;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * 存放全局静态数据变量
 */
public class AppPresenter {

	public static final String TAG = "AppPresenter";

	public static BeanCollections.LoginBean loginInstance = null;/* 存储登陆的部分数据 */
	/**
	 * ProtocolListener writes the device, favorite and channel lists it receives into this
	 * instance.
	 */
	public static BeanCollections BeanCollections;
	public static Application APPContext;
	public static DaoMaster daoMaster;
	public static DaoSession daoSession;

	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;//屏幕密度

	public static IConfigure configure;

	public static DaoSession getDaoSession() {
		return daoSession;
	}

	/**
	 * APPContext and BeanCollections are assigned before the listener is registered and before
	 * initScreenSize reads resources. If a step throws, the steps after it do not run.
	 */
	public static void initAppPresenter(Application context, IConfigure iConfigure, BeanCollections beanCollections) throws KeyManagementException, NoSuchAlgorithmException {
		AppPresenter.APPContext = context;
		configure = iConfigure;
		AppPresenter.BeanCollections = beanCollections;
		ProtocolInteractive.initProtocolListener(new ProtocolListener());
		PlayItemContainer.setConfigure(configure);
		APIInteractive.initRetrofit();
		initScreenSize();
	}

	/**
	 * Returns the 1-based position of the first language_code entry that contains the locale's
	 * country code. For entries CN then US and country US, the count goes 1 to 2 and the result is
	 * "2". With no match, the result is the array length plus one.
	 */
	public static String  getLanguageCode(Context context){
		String countryCode=context.getResources().getConfiguration().locale.getCountry();
		String[] country=context.getResources().getStringArray(R.array.language_code);
		int orderIndex=1;
		for (String countryTemp:country){
			if(countryTemp.contains(countryCode))
				break;
			orderIndex++;
		}
		ULog.i(TAG,"报警语言值："+orderIndex);
		return ""+orderIndex;
	}


	/**
	 * Any failure, including a missing id or a null APPContext before initialisation, yields the
	 * empty string.
	 */
	public static String getStringRes(int id) {
		String result = "";
		try {
			result = APPContext.getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Defaults mirror getStringRes: false here, 0 for integers and null for string arrays.
	 */
	public static boolean getBooleanRes(int id) {
		boolean result = false;
		try {
			result = APPContext.getResources().getBoolean(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



	public static int getIntRes(int id) {
		int result = 0;
		try {
			result = APPContext.getResources().getInteger(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String[] getStringArrayRes(int id) {
		String []result = null;
		try {
			result = APPContext.getResources().getStringArray(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows the toast through the application context, centred on screen, so it does not depend on
	 * any activity.
	 */
	public static void showMessage(String Msg) {
		Toast toast = Toast.makeText(APPContext, Msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Compares thread ids rather than Looper instances.
	 */
	public static boolean isMainThread(){//判读是否是主线程
		return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
	}

	/**
	 * An id that cannot be resolved shows an empty toast instead of throwing.
	 */
	public static void showMessage(int id) {
		String message = getStringRes(id);
		Toast toast = Toast.makeText(APPContext, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showMessage(int stringArrayId, int stringId) {
		// -1 selects the first entry. Other out-of-range indexes throw, because this method has no
		// catch.
		if (-1 == stringId) {
			stringId = 0;
		}
		String[] message = APPContext.getResources().getStringArray(
				stringArrayId);
		Toast toast = Toast.makeText(APPContext, message[stringId],
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	private static void initScreenSize() {
		// 获取屏幕宽度高度
		DisplayMetrics dm = APPContext.getResources().getDisplayMetrics();
		// Cached once at initialisation, so later rotations or size changes are not reflected.
		screenWidth = dm.widthPixels;// 屏幕宽度
		screenHeight = dm.heightPixels;// 屏幕高度
		screenDensity = dm.density;// 屏幕密度比例0.75 1 1.5 2 3
	}

	/**
	 * Like the getters below, this throws NullPointerException if called before initAppPresenter
	 * has set configure.
	 */
	public static String getAppName() {
		return configure.getAppName();
	}

	public static String getLowerCaseAppName() {
		return configure.getLowerCaseAppName();
	}

	public static int getSoftIcon() {
		return configure.getSoftIcon();
	}


	public static String getLanguage(){
		return configure.getLanguage();
	}

	public static String getPhoneType() {
		return configure.getPhoneType();
	}

	public static String getUserURl() {
		return configure.getUserURl();
	}

	public static String getPushToken() {
		return configure.getPushToken();
	}

	public static String getPushPrefix() {
		return configure.getPushPrefix();
	}

	public static String getMediaPath() {
		return configure.getMediaPath();
	}


	public static File getSaveCacheDir(Context context) {//获取app缓存
		File savePath;
		// The external cache is used when storage is mounted or is built in. Otherwise the
		// internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			savePath = context.getExternalCacheDir();
		} else {
			savePath = context.getCacheDir();
		}
		return savePath;
	}

	/**
	 * Returns false before initialisation instead of failing.
	 */
	public static boolean CheckIfNeedGGlobalDemo(){
		if (configure!=null)
			return configure.CheckIfNeedGGlobalDemo();
		else
			return false;
	}


	public static int CheckRecordSupportVersion() {
		return configure.CheckRecordSupportVersion();
	}

	public static boolean PushIsNewVersion() {
		return configure.PushIsNewVersion();
	}

	public static boolean CheckIfNeedPtzBar() {
		return configure.CheckIfNeedPtzBar();
	}

	public static boolean CheckIfNeedSelectAllChannels() {
		return configure.CheckIfNeedSelectAllChannels();
	}

	public static boolean CheckIfNeedAddConfig() {
		return configure.CheckIfNeedAddConfig();
	}
	public static int GetSupportRegisterType() {
		return configure.GetSupportRegisterType();
	}

	public static boolean CheckIfRegisterNeedVerify() {
		return configure.CheckIfRegisterNeedVerify();
	}
}
