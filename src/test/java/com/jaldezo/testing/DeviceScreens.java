package com.jaldezo.testing;

import android.content.Intent;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitor.util.AppPreferences;

/** Base of the device tests: starts the app from the launcher (splash, then the main screen). */
public abstract class DeviceScreens extends AppTest {
    protected MainActivity main;

    protected MainActivity launch() {
        AppPreferences.getPreferences(Devices.app(), "Settings").saveBooleanPreferences("needShowPermissionActivity", false);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClassName(Devices.app(), WelcomeActivity.class.getName());
        WelcomeActivity w = start(WelcomeActivity.class, i);
        idle(2000);
        return main = follow(w, MainActivity.class);
    }
}
