/*
 * Opens a stored device's settings and goes on to its initialisation screen, where it checks two
 * commands that each need confirmation: a reboot and a factory reset. open and confirm are shared
 * by both tests. confirm checks the dialog's question before pressing its positive button, so an
 * unexpected dialog fails the test instead of being accepted. The reset test first changes the
 * device's password so that the command is refused. It then restores the stored password and
 * retries, after which the channel names go back to the device's own defaults.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jaldezo.sydefen5.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RebootResetTest extends DeviceScreenTest {
    private EquipmentInitSetActivity open() {
        // The settings screen receives the locally stored device under the DEVICE extra, and the
        // init screen is reached by tapping its row.
        EquipmentSettingActivity setting = start(EquipmentSettingActivity.class, with(EquipmentSettingActivity.class, "DEVICE", storedLocally()));
        click(setting, R.id.ly_device_init_set);
        return follow(setting, EquipmentInitSetActivity.class);
    }

    private static void confirm(String expectedQuestion) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedQuestion, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theDeviceRebootsAfterConfirmation() {
        EquipmentInitSetActivity a = open();
        click(a, R.id.ly_reboot_device);
        confirm(a.getString(com.common.gooclient.R.string.kRebootDevice));
        waitFor("the reboot result", () -> "The device is rebooting".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFactoryResetRestoresTheDevicesOwnSettings() {
        setDevice("password", "changed1");
        setDevice("channelNames", Arrays.asList("X", "Y"));
        EquipmentInitSetActivity a = open();
        click(a, R.id.ly_factory_reset);
        confirm(a.getString(com.common.gooclient.R.string.kResetFactory));
        // the stored record still holds admin123 while the device now has "changed1": the login is refused
        waitClosed("the refusal");
        // The refused attempt leaves the changed password on the device, so no reset took place.
        assertNotEquals("Factory settings restored", ShadowToast.getTextOfLatestToast());
        assertEquals("changed1", device("password"));
        // Matching the stored record's password again lets the second reset log in.
        setDevice("password", "admin123");
        click(a, R.id.ly_factory_reset);
        confirm(a.getString(com.common.gooclient.R.string.kResetFactory));
        waitFor("the reset result", () -> "Factory settings restored".equals(ShadowToast.getTextOfLatestToast()));
        // Door and Porch are the device's own names, which replace the X and Y set above.
        assertEquals(Arrays.asList("Door", "Porch"), device("channelNames"));
    }
}
