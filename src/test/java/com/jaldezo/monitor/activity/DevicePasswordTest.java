/*
 * Tests the password-change screen opened from EquipmentSettingActivity. A valid change must reach
 * the device and also the local list and store, or the account's server record. Further cases
 * cover a password with non-ASCII letters, an unreachable device, a second device that must keep
 * its password, and the input checks that refuse a change.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DevicePasswordTest extends DeviceScreenTest {
    /**
     * The settings screen takes the bean under the "DEVICE" extra, not "dev" as the info screen
     * does.
     */
    private EquipmentPasswordModifyActivity open(BeanCollections.DeviceBean b) {
        EquipmentSettingActivity setting = start(EquipmentSettingActivity.class, with(EquipmentSettingActivity.class, "DEVICE", b));
        click(setting, R.id.ly_edit_account_password);
        return follow(setting, EquipmentPasswordModifyActivity.class);
    }

    /**
     * Fills the old, new and confirm fields and then presses confirm, so each call is one submit
     * attempt.
     */
    private static void type(EquipmentPasswordModifyActivity a, String old, String nw, String confirm) {
        ((EditText) a.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.edt_new_password)).setText(nw);
        ((EditText) a.findViewById(R.id.edt_confirm_password)).setText(confirm);
        click(a, R.id.btn_confirm_edit_password);
    }

    @Test
    public void theDeviceAndItsLocalRecordTakeTheNewPassword() {
        EquipmentPasswordModifyActivity a = open(storedLocally());
        type(a, "admin123", "newpass9", "newpass9");
        waitFor("the screen to close", a::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", device("password"));
        assertEquals("newpass9", MonitorApp.mBeanCollections.nativeDeviceList.get(0).devpwd);
        // The value read from Devices.restartedStore must also hold the new password, not only the
        // in-memory list.
        assertEquals("newpass9", Devices.restartedStore().getDeviceInfoByGid(GID).getPassword());
    }

    @Test
    public void loggedInTheAccountsDeviceRecordTakesTheNewPassword() {
        EquipmentPasswordModifyActivity a = open(loggedInWithDevice());
        type(a, "admin123", "newpass9", "newpass9");
        waitFor("the screen to close", a::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", device("password"));
        assertEquals("newpass9", serverDevice().get("devpwd").getAsString());
    }

    @Test
    public void aPasswordWithNonAsciiLettersReachesTheDeviceWhole() {
        EquipmentPasswordModifyActivity a = open(storedLocally());
        // The device must store "mötley9" exactly, so no character may be lost on the way.
        type(a, "admin123", "mötley9", "mötley9");
        waitFor("the screen to close", a::isFinishing);
        assertEquals("mötley9", device("password"));
    }

    @Test
    public void aDeviceThatCannotBeReachedIsReportedAtOnce() {
        BeanCollections.DeviceBean b = storedLocally();
        // No device answers to this number, so the save ends in the connection-failure toast.
        b.devno = "av0199999999";
        EquipmentPasswordModifyActivity a = open(b);
        type(a, "admin123", "newpass9", "newpass9");
        waitFor("the failure", () -> "Connection to the device failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOtherDevicesInTheChannelListKeepTheirPasswords() {
        BeanCollections.DeviceBean b = storedLocally();
        // A second device is added and ChannelListActivity is opened with both entries. After the
        // change, only entry 0 may have the new password.
        MonitorApp.mBeanCollections.nativeDeviceList.add(Devices.bean("se0200000002", "Yard", "admin", "yard2024", 4));
        start(ChannelListActivity.class);
        EquipmentPasswordModifyActivity a = open(b);
        type(a, "admin123", "newpass9", "newpass9");
        waitFor("the screen to close", a::isFinishing);
        assertEquals("newpass9", MonitorApp.mBeanCollections.nativeDeviceList.get(0).devpwd);
        assertEquals("yard2024", MonitorApp.mBeanCollections.nativeDeviceList.get(1).devpwd);
    }

    @Test
    public void refusedInputLeavesThePasswordAlone() {
        EquipmentPasswordModifyActivity a = open(storedLocally());
        // The wrong old password is refused only after asking the device, so the toast is awaited.
        // The next three refusals are asserted at once, with no wait.
        type(a, "wrong", "newpass9", "newpass9");
        waitFor("the refusal", () -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(a, "admin123", "newpass9", "other");
        assertEquals("The two new passwords do not match", ShadowToast.getTextOfLatestToast());
        type(a, "admin123", "admin123", "admin123");
        assertEquals("The new password is the same as the old one", ShadowToast.getTextOfLatestToast());
        type(a, "admin123", "", "");
        assertEquals("Please fill in all password fields", ShadowToast.getTextOfLatestToast());
        // After all four refusals, the device still has "admin123" and the screen is still open.
        assertEquals("admin123", device("password"));
        assertFalse(a.isFinishing());
    }
}
