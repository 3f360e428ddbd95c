/*
 * Tests the firmware upgrade screen. The device behind GID reports an older version than the
 * server offers, so the screen asks to upgrade. Confirming starts the update on the device, and
 * back is ignored until the update ends. A device already on the newest version gets a toast and
 * no offer.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirmwareUpgradeTest extends DeviceScreenTest {
    private static String text(EquipmentUpdateFirmwareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends a full back press, key down then key up, through dispatchKeyEvent, so the activity's
     * own key handling decides whether it finishes.
     */
    private static void back(EquipmentUpdateFirmwareActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aNewerFirmwareIsOfferedStartedAndStoppedWithBack() {
        EquipmentInfoActivity info = start(EquipmentInfoActivity.class, with(EquipmentInfoActivity.class, "dev", storedLocally()));
        click(info, R.id.btn_firmware_upgrade);
        EquipmentUpdateFirmwareActivity a = follow(info, EquipmentUpdateFirmwareActivity.class);
        waitFor("the upgrade offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2018.8.13.17", text(a, R.id.current_version_detail));
        assertEquals("2019.6.1.17", text(a, R.id.newest_version_detail));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppPresenter.getStringRes(R.string.kFirmwareUpdateMessage), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the device's updating flag until the confirmed upgrade has started.
        waitFor("the device to start updating", () -> device("updating"));
        // A back press during the update leaves the screen open. Once the device reports the
        // update has ended, the next back press closes it.
        back(a);
        assertFalse(a.isFinishing());
        waitFor("the device to stop updating", () -> !(Boolean) device("updating"));
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theUpgradeShowsItsProgressAndTheDeviceKeepsTheNewVersion() {
        EquipmentInfoActivity info = start(EquipmentInfoActivity.class, with(EquipmentInfoActivity.class, "dev", storedLocally()));
        click(info, R.id.btn_firmware_upgrade);
        follow(info, EquipmentUpdateFirmwareActivity.class);
        waitFor("the upgrade offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) lets the progress dialog appear. Its title must then show the device's progress
        // text exactly.
        idle(0);
        Dialog wait = ShadowDialog.getLatestDialog();
        TextView status = wait.findViewById(com.common.gooclient.R.id.title);
        waitFor("the progress", () -> status.getText().toString().equals("状态：1总尺寸：8388608进度：0"));
        assertTrue(wait.isShowing());
        // Idling for StandInDevices.UPDATE_MS lets the update complete. Opening the screen again
        // then finds 2019.6.1.17 current and shows the up-to-date toast.
        idle(glnk.client.StandInDevices.UPDATE_MS);
        click(info, R.id.btn_firmware_upgrade);
        EquipmentUpdateFirmwareActivity again = follow(info, EquipmentUpdateFirmwareActivity.class);
        waitFor("the second check", () -> "The firmware is up to date".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2019.6.1.17", text(again, R.id.current_version_detail));
    }

    @Test
    public void aCurrentFirmwareIsNotOffered() {
        BeanCollections.DeviceBean yard = frontDoor();
        yard.devno = "se0200000002";
        yard.devpwd = "yard2024";
        // Opens the upgrade screen directly, with the bean under "DEVICE", skipping the info
        // screen.
        EquipmentUpdateFirmwareActivity a = start(EquipmentUpdateFirmwareActivity.class, with(EquipmentUpdateFirmwareActivity.class, "DEVICE", yard));
        waitFor("the server's answer", () -> "The firmware is up to date".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2019.3.2.21", text(a, R.id.current_version_detail));
        // For a current firmware, no offer dialog is shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
