package com.jaldezo.monitorpresenter.base.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission lookups.
 */
public class PermissionsChecker {

    /**
     * True when the permission is not granted to the app.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
