package com.jaldezo.monitorpresenter.network.utils;

import android.content.Context;

import com.jaldezo.monitor.utils.WifiAdmin;

/**
 * Wi-Fi state checks; WifiAdmin does the work.
 */
public class NetworkTools {

    /**
     * True when the phone's Wi-Fi radio is on.
     */
    public static boolean isWifiOpened(Context context) {
        return new WifiAdmin(context).isWifiEnabled();
    }

    /**
     * True when the phone is connected to a Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        return new WifiAdmin(context).isWifiAvailable(context);
    }
}
