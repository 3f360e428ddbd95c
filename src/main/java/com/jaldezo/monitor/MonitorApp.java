/*
 * Sets up process-wide state when the app starts. It stores itself in a static field, builds a
 * Configure and a BeanCollections and hands both to AppPresenter and ProtocolInteractive, checks
 * Glnk support, and opens the database named after the lower-case app name into AppPresenter's
 * daoMaster and daoSession. initDate repeats the same setup later and closes the previous database
 * first. Static helpers map the locale to a numeric language code, return a fixed phone type and
 * find running processes by package name. getLanguage and getIMEI read AppContext, so they work
 * only after onCreate has assigned it.
 */
package com.jaldezo.monitor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.common.gooclient.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DaoMaster;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import glnk.client.GlnkClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class MonitorApp extends Application {
    public final static String APPTAG = "FreecamPro";

    public static MonitorApp AppContext;
    public static Configure mConfigure;
    public static BeanCollections mBeanCollections;


    private static final String TAG = "MonitorApp";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Assigned first because getIMEI and getLanguage on the next lines read it.
        AppContext = this;
        getIMEI();//主要用于预加载Mainly used for preloading
        getLanguage();//主要用于预加载Mainly used for preloading
        mBeanCollections = new BeanCollections();
        mConfigure = new Configure();
        try {
            // Both security exceptions are only printed, so startup goes on even if AppPresenter
            // was not set up.
            AppPresenter.initAppPresenter(AppContext, mConfigure, mBeanCollections);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        initGlnk();// 初始化glnk相关设置Initialize glnk related Settings
        // Receives the same Configure instance that was passed to AppPresenter.
        ProtocolInteractive.init(mConfigure);
        // The file is the lower-case app name plus ".db", as in initDate.
        String appDB = AppPresenter.getLowerCaseAppName();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.getApplicationContext(), appDB + ".db", null); //Create database
        ULog.d(TAG, "onCreate  = ");
        // getWritableDb opens or creates the database file, and the session built from it becomes
        // AppPresenter.daoSession.
        AppPresenter.daoMaster = new DaoMaster(helper.getWritableDb());
        AppPresenter.daoSession = AppPresenter.daoMaster.newSession();
        // The framework's onCreate runs only after all the setup above.
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        ZXingLibrary.initDisplayOpinion(this);
    }


    /**
     * Returns the first running process whose name, with any ':' suffix removed, equals the given
     * package name, or null if none matches; for example a process "pkg:push" matches "pkg".
     */
    public static ActivityManager.RunningAppProcessInfo getRunningInfo(Context context, String targetAppCompStrPathPrefix) {
        List<ActivityManager.RunningAppProcessInfo> apps = getRunningAppProcesses(context);
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            // 去掉进程名中":"及其后缀 Strip the ":" suffix from the process name
            String processPkgName = new String(app.processName);
            processPkgName = processPkgName.replaceAll(":.*$", "");
            if (processPkgName.equals(targetAppCompStrPathPrefix)) {
                return app;
            }
        }
        return null;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningAppProcesses();
    }

    /**
     * Returns the Settings.Secure ANDROID_ID of this device and user, not a hardware IMEI.
     */
    public String getIMEI() {
        return Settings.Secure.getString(MonitorApp.AppContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        // Tests the upper-cased locale string. Chinese is told apart by its region; every other
        // language by its own code at the start: "zh_CN" gives "1", "zh_TW" gives "3", "it_IT"
        // and "it_CH" give "6", "de_IT" gives "16". Unmatched locales, and ZH without a listed
        // region, give "2".
        Locale locale = MonitorApp.AppContext.getResources().getConfiguration().locale;
        String country = locale.toString();
        ULog.d(TAG, "getLanguage country = " + country);
        String language = "2";
        if (country != null) {
            country = country.toUpperCase();
            // Uses contains rather than startsWith, so any locale string holding ZH anywhere is
            // treated as Chinese.
            if (country.contains("ZH")) {
                //简体中文Simplified Chinese
                if (country.contains("CN")) {
                    language = "1";
                }
                //繁体中文Traditional Chinese
                if (country.contains("TW") || country.contains("HK") || country.contains("MO") || country.contains("SG")) {
                    language = "3";
                }
            } else if (country.startsWith("RU")) {
                language = "4";
            } else if (country.startsWith("PL")) {
                language = "5";
            } else if (country.startsWith("IT")) {
                language = "6";
            } else if (country.startsWith("NL")) {
                language = "7";
            } else if (country.startsWith("HR")) {
                language = "8";
            } else if (country.startsWith("PT")) {
                language = "9";
            } else if (country.startsWith("JA")) {
                language = "10";
            } else if (country.startsWith("FA")) {
                language = "11";
            } else if (country.startsWith("HE") || country.startsWith("IW")) {
                language = "12";
            } else if (country.startsWith("VI")) {
                language = "13";
            } else if (country.startsWith("KO")) {
                language = "14";
            } else if (country.startsWith("ES")) {
                language = "15";
            } else if (country.startsWith("DE")) {
                language = "16";
            } else if (country.startsWith("FR")) {
                language = "17";
            } else if (country.startsWith("TR")) {
                language = "18";
            }
        }
        return language;
    }

    public static String getPhoneType() {
        // Always "3"; no device check is made.
        String phoneType = "3";
        return phoneType;
    }

    /**
     * Re-runs the onCreate setup with fresh Configure and BeanCollections objects. Unlike
     * onCreate, it closes the old database before replacing daoMaster, and it does not call the
     * framework's onCreate, set the VM policy or set up ZXing.
     */
    public void initDate() {
        getIMEI();//主要用于预加载Mainly used for preloading
        getLanguage();//主要用于预加载Mainly used for preloading
        mBeanCollections = new BeanCollections();
        mConfigure = new Configure();
        try {
            AppPresenter.initAppPresenter(AppContext, mConfigure, mBeanCollections);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        initGlnk();// 初始化glnk相关设置Initialize glnk related Settings
        ProtocolInteractive.init(mConfigure);
        String appName = AppPresenter.getLowerCaseAppName();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.getApplicationContext(), appName + ".db", null);
        // Closes the previously opened database so the new helper's connection replaces it instead
        // of leaving it open.
        if (AppPresenter.daoMaster != null) {
            AppPresenter.daoMaster.getDatabase().close();
        }
        AppPresenter.daoMaster = new DaoMaster(helper.getWritableDb());
        AppPresenter.daoSession = AppPresenter.daoMaster.newSession();
    }

    private void initGlnk() {
        // When Glnk is unsupported, only a message is shown and setup continues.
        if (!GlnkClient.supported()) {
            AppPresenter.showMessage(R.string.kNetDvrErrorNoSupport);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ULog.d(TAG, "onTerminate  = ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ULog.d(TAG, "onTrimMemory level = " + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ULog.d(TAG, "onLowMemory  = ");
    }

    /**
     * Returns null before onCreate has run.
     */
    public static MonitorApp getApp() {
        return AppContext;
    }
}
