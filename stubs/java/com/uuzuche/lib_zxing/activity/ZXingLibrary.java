/*
 * Stand-in for the lib_zxing QR-scanner library (com.uuzuche.lib_zxing), which no registry
 * serves. Written from the callers (MonitorApp): records the display metrics at start.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    /** The display metrics recorded by initDisplayOpinion. */
    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
