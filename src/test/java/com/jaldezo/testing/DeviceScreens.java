package com.jaldezo.testing;


import com.jaldezo.monitor.MainActivity;

/** Base of the device tests: starts the app from the launcher (splash, then the main screen). */
public abstract class DeviceScreens extends AppTest {
    protected MainActivity main;

    protected MainActivity launch() {
        return main = launchApp();
    }
}
