package com.jaldezo.monitor.manager;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.sydefen5.R;

import glnk.client.GlnkClient;

/**
 * Starts the glnk SDK once per process (the same init as BaseActivity.onCreate) and hands it
 * DeviceStatusManager as its device status listener. Calling initGlnkSDK again only re-registers
 * the listener; after release() the next call initialises the SDK again.
 */
public class SDKInitManager {
    private static final String TAG = "SDKInitManager";
    private static boolean inited = false;

    public static synchronized void initGlnkSDK() {
        MonitorApp app = MonitorApp.getApp();
        if (app == null || !GlnkClient.supported()) {
            ULog.w(TAG, "initGlnkSDK: no application or SDK not supported");
            return;
        }
        GlnkClient client = GlnkClient.getInstance();
        if (client == null) {
            return;
        }
        if (!inited) {
            client.init(app, "examplevendor", "YOUR_APP_ID", "YOUR_APP_SECRET", 101, 1);
            client.setStatusAutoUpdate(true);
            client.setAppKey(app.getResources().getString(R.string.push_sdk_key));
        }
        client.setOnDeviceStatusChangedListener(DeviceStatusManager.getInstance(app));
        if (!inited) {
            client.start();
            inited = true;
        }
    }

    /**
     * Called after GlnkClient.release(); the next initGlnkSDK starts the SDK again.
     */
    public static synchronized void release() {
        inited = false;
    }
}
