/*
 * Measures this app's own network traffic per day in a started, bound Android service, kept in the
 * foreground on API 26 and up. onCreate loads today's rows into the uidList cache on a pool
 * thread, and onStartCommand starts one MonitorThread. Every 5 seconds that thread reads the
 * cumulative TrafficStats counters for the app's uid and hands them to updateTraficValue. That
 * method turns them into per-package daily deltas, both in the cache and in the AutoSaveDBHelper
 * table. SimpleBinder lets clients query or wipe those rows, and the cache load, the update and
 * the wipe all lock the service instance.
 */
package com.jaldezo.monitor.flow;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.util.ThreadPoolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import make.r2d2.autodb.AutoSaveDBHelper;

public class FlowCountService extends Service {

    /**
     * Used as the notification channel id on API 26 and up.
     */
    public static final String tag = "traffic";
    public static boolean needStart = true;
    private AutoSaveDBHelper dbHelper;
    private ConnReceiver phoneInfoReceiver;

    /**
     * Returns "wifi" or "mobile" for those connection types and "" when there is no active network
     * or another type is active. updateTraficValue compares the result with "mobile".
     */
    public static String getCurrentNetworkType(Context context) {
        String netType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return netType;
        }
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = "mobile";
        }
        return netType;
    }

    /**
     * Formats the current day as an eight-digit year-month-day string in the default time zone. It
     * is the day key stored in each row and matched in queries.
     */
    public static String getDate() {
        String format = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // sBinder is created in onCreate, which the system runs before any bind.
        return sBinder;
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification id 1 must stay nonzero, as startForeground rejects 0. From API 26 the
            // notification needs a channel.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(tag, getString(com.common.gooclient.R.string.kTrafficStatistics), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, tag).setSmallIcon(com.jaldezo.sydefen5.R.drawable.ic_launcher).build());
        }
        dbHelper = new AutoSaveDBHelper(this, "TRAFFIC", AppTraficStatisBean.class, 1);
        sBinder = new SimpleBinder();
        // Loads the cache off the main thread. It locks the same monitor as the synchronized
        // updateTraficValue and clean, so the map is not replaced in the middle of an update.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FlowCountService.this) {
                    uidList = sBinder.queryAppListByDate(getDate());
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf only requests the stop, and this method still carries on to the thread check
        // below. onDestroy then ends the thread.
        if (!BlockPreference.needStart) {
            stopSelf();
        }
        // One monitor thread per service instance, so repeated start commands reuse it.
        if (monitorThread == null) {
            monitorThread = new MonitorThread();
            monitorThread.start();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    public SimpleBinder sBinder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // onDestroy only sets the flag and interrupts. SystemClock.sleep does not end early on
        // interrupt, so the loop exits after the current sleep, up to 5 seconds later.
        try {
            if (monitorThread != null) {
                monitorEnd = true;
                monitorThread.interrupt();
            }
        } catch (Exception e) {
        }
        try {
            // Unregisters only when a receiver is held, and clearing the field keeps a second
            // onDestroy from unregistering it again.
            if (phoneInfoReceiver != null) {
                unregisterReceiver(phoneInfoReceiver);
                phoneInfoReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ConnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Today's beans keyed by package name, mirroring the database rows. The map is replaced on
     * load and cleared on a day change or by clean.
     */
    private HashMap<String, AppTraficStatisBean> uidList;
    MonitorThread monitorThread;
    private boolean monitorEnd = false;

    /**
     * Polls every 5 seconds until monitorEnd is set.
     */
    private class MonitorThread extends Thread {
        @Override
        public void run() {
            while (!monitorEnd) {
                long total_traffic_rx = TrafficStats.getTotalRxBytes();
                long total_traffic_tx = TrafficStats.getTotalTxBytes();
                // Does the per-app work only on the first pass or when a device-wide counter has
                // grown since the last poll. Example: rx stays at 1000 and tx is unchanged, so the
                // poll is skipped.
                if (firstCount || (total_traffic_rx > totalRxBytes || total_traffic_tx > totalTxBytes)) {
                    ActivityManager mActivityManager = (ActivityManager) FlowCountService.this
                            .getSystemService(ACTIVITY_SERVICE);
                    //获取系统中的uid
                    List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
                    int myUid = android.os.Process.myUid();
                    long rx = 0;
                    long tx = 0;
                    long needTraffic = 0;
                    try {
                        //得到每个uid正在运行的appid
                        if (appProcessList != null) {
                            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcessList) {
                                int uid = runningAppProcessInfo.uid;
                                // Only processes running under this app's uid are counted.
                                if (myUid == uid) {
                                    //只统计当前app所用流量
                                    rx = TrafficStats.getUidRxBytes(uid);
                                    tx = TrafficStats.getUidTxBytes(uid);
                                    needTraffic = rx + tx;
                                    // On the first pass a zero total is recorded too, which
                                    // creates the baseline row.
                                    if (firstCount || needTraffic > 0) {
                                        updateTraficValue(runningAppProcessInfo, needTraffic);
                                    }
                                }
                            }
                        }
                        // Cleared only after a pass completes without an exception, and otherwise
                        // the next pass counts as first again.
                        firstCount = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The baseline moves on every poll, whether or not work was done.
                totalRxBytes = total_traffic_rx;
                totalTxBytes = total_traffic_tx;
                SystemClock.sleep(5000);
            }
        }
    }

    private long totalRxBytes = 0;
    private long totalTxBytes = 0;
    private boolean firstCount = true;

    /**
     * Handles three cases. With no cached bean, it inserts one whose totalBytes is the reading as
     * a baseline and whose transmitBytes is 0. With a bean from today, it adds the growth since
     * the last stored total. With a bean from another day, it clears the cache and inserts a fresh
     * baseline. Example: stored totalBytes 10000 and a reading of 12500 add 2500 to transmitBytes,
     * raise totalBytes to 12500 and add 5 to totalTime.
     */
    private synchronized void updateTraficValue(ActivityManager.RunningAppProcessInfo runningAppProcessInfo, long needTraffic) {
        if (runningAppProcessInfo == null || runningAppProcessInfo.pkgList == null)
            return;
        // 当前活跃范围内的应用程序
        String pkgName = runningAppProcessInfo.pkgList[0];
        AppTraficStatisBean bean = uidList.get(pkgName);
        if (bean == null) {
            bean = new AppTraficStatisBean();
            bean.pkgName = pkgName;
            bean.totalBytes = needTraffic;
            bean.transmitBytes = 0;
            bean.mobileTransmitBytes = 0;
            bean.uid = runningAppProcessInfo.uid;
            bean.date = getDate();
            bean.totalTime = 0;
            bean.dateMs = System.currentTimeMillis();
            dbHelper.insert(bean);
            uidList.put(pkgName, bean);
        } else if (bean.date.endsWith(getDate())) {
            // A reading at or below the stored total changes nothing. Counting resumes only once
            // the cumulative figure passes the stored one.
            if (bean.totalBytes >= needTraffic) {
                return;
            }
            needTraffic -= bean.totalBytes;
            // Adds one 5-second poll interval for each poll in which traffic grew.
            bean.totalTime += 5;
            bean.transmitBytes += needTraffic;
            bean.totalBytes += needTraffic;
            // The whole delta goes to the network type active at poll time, even if traffic moved
            // over another network during the interval.
            String curNetType = getCurrentNetworkType(this);
            if (curNetType.equals("mobile")) {
                bean.mobileTransmitBytes += needTraffic;
            }
            // Matches the row by package and today's day key, the same pair the cache keys on.
            String querWhereClause = " pkgName='" + bean.pkgName + "' and date=" + "'" + getDate() + "'";
            dbHelper.update(bean, querWhereClause, null);
        } else {
            // Drops the previous day's beans from the cache. The first reading of the new day
            // becomes its baseline, with transmitBytes 0.
            uidList.clear();
            bean = new AppTraficStatisBean();
            bean.pkgName = pkgName;
            bean.totalBytes = needTraffic;
            bean.transmitBytes = 0;
            bean.mobileTransmitBytes = 0;
            bean.uid = runningAppProcessInfo.uid;
            bean.date = getDate();
            bean.totalTime = 0;
            bean.dateMs = System.currentTimeMillis();
            dbHelper.insert(bean);
            uidList.put(pkgName, bean);
        }
    }

    /**
     * Looks up an installed app whose process name equals processName and returns its label, or ""
     * when there is no match.
     */
    private String getApplicationName(String processName) {
        String name = "";
        PackageUtil packageUtil = new PackageUtil(this);
        //信息存储容器
        ApplicationInfo applicationInfo = packageUtil.getApplicationInfo(processName);
        if (applicationInfo != null) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            name = applicationInfo.loadLabel(packageManager).toString();
        }
        return name;
    }

    public class SimpleBinder extends Binder {
        public FlowCountService getService() {
            return FlowCountService.this;
        }

        /**
         * A null where clause passed to delete is meant to remove every row. The cache is cleared
         * under the same lock so updateTraficValue does not update a deleted row. Nothing happens
         * before onCreate has created dbHelper.
         */
        public void clean() {
            synchronized (FlowCountService.this) {
                if (dbHelper != null) {
                    dbHelper.delete(null, null);
                    if (uidList != null) {
                        uidList.clear();
                    }
                }
            }
        }

        /**
         * Sums rows whose dateMs lies in [startMs, endMs] inclusive, whose transmitBytes is above
         * zero and whose uid is not Android's system uid 1000. dateMs is set only when a row is
         * inserted, so a day's row falls in range by its first reading. Example: two rows for one
         * package with 300 and 700 bytes give transmit 1000. The result is an empty map, never
         * null, when nothing matches.
         */
        public HashMap<String, TransmitData> queryAppFlowByMs(long startMs, long endMs) {
            HashMap<String, TransmitData> transmitDataHashMap = new HashMap<>();
            if (dbHelper != null) {
                String queryWhereClause = " dateMs >= " + startMs + " and dateMs <= " + endMs + " and transmitBytes > 0 and uid != 1000 ";
                ArrayList listData = dbHelper.query(queryWhereClause, null);
                if (listData != null && listData.size() > 0) {
                    for (int i = 0; i < listData.size(); i++) {
                        AppTraficStatisBean bean = (AppTraficStatisBean) listData.get(i);
                        TransmitData transmitData = transmitDataHashMap.get(bean.pkgName);
                        if (transmitData == null) {
                            transmitData = new TransmitData();
                            transmitData.totalTime = bean.totalTime;
                            transmitData.transmit = bean.transmitBytes;
                            transmitData.transmitMobile = bean.mobileTransmitBytes;
                            transmitDataHashMap.put(bean.pkgName, transmitData);
                        } else {
                            transmitData.totalTime += bean.totalTime;
                            transmitData.transmit += bean.transmitBytes;
                            transmitData.transmitMobile += bean.mobileTransmitBytes;
                            transmitDataHashMap.put(bean.pkgName, transmitData);
                        }
                    }
                }
            }
            return transmitDataHashMap;
        }

        /**
         * Builds a map keyed by package from the rows with the given day key, and a later row for
         * the same package overwrites an earlier one. The result is an empty, non-null map when
         * dbHelper is null or no row matches.
         */
        public HashMap<String, AppTraficStatisBean> queryAppListByDate(String date) {
            HashMap<String, AppTraficStatisBean> uidList = new HashMap<>();
            if (dbHelper != null) {
                String tableName = AppTraficStatisBean.class.getSimpleName();
                String sql = "select * from " + tableName + " where date = '" + date + "'";
                ArrayList listData = dbHelper.query(sql, null);
                if (listData != null && listData.size() > 0) {
                    for (int i = 0; i < listData.size(); i++) {
                        AppTraficStatisBean bean = (AppTraficStatisBean) listData.get(i);
                        uidList.put(bean.pkgName, bean);
                    }
                }
            }
            return uidList;
        }
    }

    /**
     * Per-package sums from queryAppFlowByMs, with totalTime in seconds built from 5-second polls.
     */
    public static class TransmitData {
        public long transmit;
        public long transmitMobile;
        public int totalTime;

        public TransmitData() {
        }
    }

}
