/*
 * Keeps a process-wide list of activities so killAllActivity can finish them all together.
 * getInstance creates the instance and the list as a pair, and killAllActivity nulls both, so
 * callers must call getInstance again after a kill before addActivity.
 */
package com.jaldezo.monitor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activty 管理类
 */

public class ActivityManager {
    public static ActivityManager sManager;
    private static List<Activity> list;

    /**
     * 单例模式
     */
    public static ActivityManager getInstance() {
        if (sManager == null && list == null) {
            sManager = new ActivityManager();
            list = new ArrayList<>();
        }
        return sManager;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    public void killAllActivity() {
        for (Activity activity : list) {
            if (activity != null) {
                activity.finish();
            }
        }
        list.clear();
        sManager = null;
        list = null;
    }
}
