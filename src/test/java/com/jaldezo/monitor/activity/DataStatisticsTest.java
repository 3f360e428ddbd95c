/*
 * Checks the traffic figures end to end. A TrafficStats shadow supplies byte counts, and the
 * active network is switched between mobile and Wi-Fi. FlowCountService is created by the test and
 * bound by hand, then started with the intent that DataStatisticsActivity asks for. The service
 * samples the counters and files the app's traffic under the current network type. The screen
 * shows that traffic for today, the month and all time, and clearing it resets the figures to
 * zero.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.fragment.ImageMgrTest;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** Settings > data statistics: the app's own mobile and Wi-Fi traffic, counted by FlowCountService. */
@Config(shadows = DataStatisticsTest.AppTraffic.class)
public class DataStatisticsTest extends AppTest {

    /** The platform's byte counters: only the app's own traffic, set by the test. */
    @Implements(TrafficStats.class)
    public static class AppTraffic {
        /**
         * volatile because the service reads it from its sampling thread while the test thread
         * writes new totals.
         */
        static volatile long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Only the app's own uid gets bytes, and any other uid reads 0, so the app's package
            // is the only one with traffic.
            return uid == Process.myUid() ? bytes : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Sent bytes stay zero, so every counted figure comes from received bytes alone.
            return 0;
        }

        /**
         * Only callers off the main looper pause here. The main looper that the test drives with
         * idle and waitFor is never delayed.
         */
        @Implementation
        protected static long getTotalRxBytes() {
            // the service samples every 5 s, but SystemClock.sleep does not wait under Robolectric
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
            }
            return bytes;
        }

        @Implementation
        protected static long getTotalTxBytes() {
            return 0;
        }
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one, so the next samples are
        // filed under mobile or Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(DataStatisticsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long counted(ServiceController<FlowCountService> service) {
        // Asks for all traffic from time 0 to now, keyed by package name. The result is 0 while
        // the app has no entry yet.
        FlowCountService.TransmitData d = service.get().sBinder.queryAppFlowByMs(0, System.currentTimeMillis())
                .get(RuntimeEnvironment.getApplication().getPackageName());
        return d == null ? 0 : d.transmit;
    }

    @Test
    public void trafficOnMobileAndWifiIsCountedAndShownForTodayMonthAndAllTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts at 1000 bytes. Later totals add 300 KB and then 2 MB on top of this start, and
        // the assertions expect only those increases, so the first 1000 bytes are never counted.
        AppTraffic.bytes = 1000;
        // Lists the app's own process with its uid in ActivityManager, so the service finds the
        // app among the running processes.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        me.uid = Process.myUid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
        network(ConnectivityManager.TYPE_MOBILE);
        // the system's side of startService/bindService: the service the manifest declares
        ServiceController<FlowCountService> service = Robolectric.buildService(FlowCountService.class).create();
        // Any bindService call for FlowCountService gets the created service's sBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FlowCountService.class), service.get().sBinder);
        try {
            DataStatisticsActivity screen = start(DataStatisticsActivity.class);
            // Before any sample, the screen shows "0 KB".
            assertEquals("0 KB", text(screen, R.id.network_today_flow_textview));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(FlowCountService.class.getName(), started.getComponent().getClassName());
            // Delivers the start intent that the screen sent, with flags 0 and startId 1. The
            // service must then post a foreground notification.
            service.withIntent(started).startCommand(0, 1);
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

            // Waits for the first sample to be stored before raising the counters, so the 300 KB
            // increase falls after the starting reading.
            waitFor("the first sample", () -> !service.get().sBinder.queryAppListByDate(FlowCountService.getDate()).isEmpty());
            AppTraffic.bytes = 1000 + 300 * 1024;
            waitFor("mobile bytes", () -> counted(service) == 300 * 1024);
            network(ConnectivityManager.TYPE_WIFI);
            AppTraffic.bytes = 1000 + 300 * 1024 + 2 * 1024 * 1024;
            // 1000 + 307200 + 2097152 received minus the 1000 start gives 2404352 bytes counted in
            // all: 300 KB on mobile and 2 MB on Wi-Fi.
            waitFor("Wi-Fi bytes", () -> counted(service) == 300 * 1024 + 2 * 1024 * 1024);

            // opening the screen again shows the figures
            DataStatisticsActivity again = start(DataStatisticsActivity.class);
            // All traffic happened today, so the today, month and all-time figures are equal.
            for (int id : new int[]{R.id.network_today_flow_textview, R.id.network_month_flow_textview, R.id.network_history_flow_textview}) {
                assertEquals("300 KB", text(again, id));
            }
            for (int id : new int[]{R.id.wifi_today_flow_textview, R.id.wifi_month_flow_textview, R.id.wifi_history_flow_textview}) {
                assertEquals("2 MB", text(again, id));
            }

            // clear: the sheet's first button deletes the figures
            again.findViewById(R.id.clear_data_textview).performClick();
            // Picks the first item of the sheet opened by the clear button.
            ImageMgrTest.clickSheet(0);
            assertEquals("0 KB", text(again, R.id.network_history_flow_textview));
            assertEquals("0 KB", text(again, R.id.wifi_history_flow_textview));
        } finally {
            // The service is destroyed in finally, so it is torn down even when an assertion
            // fails.
            service.destroy();
        }
    }
}
