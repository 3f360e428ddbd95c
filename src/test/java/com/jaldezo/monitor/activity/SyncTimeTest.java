/*
 * Sets a stored device's clock one hour ahead, then taps the time-sync row on its settings screen
 * and checks that the device's clock and time zone now follow the phone.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldezo.sydefen5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class SyncTimeTest extends DeviceScreenTest {
    @Test
    public void theDeviceTakesThePhonesTime() {
        EquipmentInfoActivity info = start(EquipmentInfoActivity.class, with(EquipmentInfoActivity.class, "dev", storedLocally()));
        // 3_600_000 ms is one hour of drift.
        setDevice("timeOffsetMs", 3_600_000L);
        click(info, R.id.btn_device_setting);
        EquipmentSettingActivity setting = follow(info, EquipmentSettingActivity.class);
        click(setting, R.id.ly_time_sync);
        waitFor("the sync result", () -> "Time synchronized".equals(ShadowToast.getTextOfLatestToast()));
        long offset = device("timeOffsetMs");
        // Five seconds of slack allows for the time the sync itself takes.
        assertTrue("device clock off by " + offset + " ms", Math.abs(offset) < 5000);
        // The device time zone is kept in seconds: the phone's raw offset in milliseconds divided
        // by 1000, so UTC+1 gives 3600.
        assertEquals(TimeZone.getDefault().getRawOffset() / 1000, (int) device("timezone"));
    }
}
