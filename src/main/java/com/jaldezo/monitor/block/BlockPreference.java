package com.jaldezo.monitor.block;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-lock setting: whether the lock is on and its password, kept in SharedPreferences.
 * Passwords compare without regard to case, as PasswordEditActivity matches them.
 */
public class BlockPreference {
    private static final String PREFERENCE_NAME = "BlockPreference";
    private static final String KEY_BLOCK = "block";
    private static final String KEY_PASSWORD = "blockPassword";

    /**
     * False once the app is exiting; FlowCountService then stops itself.
     */
    public static boolean needStart = true;

    private SharedPreferences preferences;

    public BlockPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isBlock() {
        return preferences.getBoolean(KEY_BLOCK, false);
    }

    public void setBlock(boolean block) {
        preferences.edit().putBoolean(KEY_BLOCK, block).apply();
    }

    public void setBlockPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    public boolean isPasswordRight(String password) {
        String saved = preferences.getString(KEY_PASSWORD, "");
        return password != null && password.equalsIgnoreCase(saved);
    }
}
