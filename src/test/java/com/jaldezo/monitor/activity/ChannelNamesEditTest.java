/*
 * Tests the channel-name editor reached from the device info screen. The names shown come from the
 * device, and editing the second row and pressing the right action button writes the names back to
 * the device and to the local record or the account's server record. Two more cases are checked: a
 * save whose device login is refused, and an offline device that never opens the editor.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ChannelNamesEditTest extends DeviceScreenTest {
    /**
     * Starts the info screen with the bean under the "dev" extra and taps the channel-name entry.
     * It then waits until the rows hold the device's names, "Door" and "Porch". The bean itself
     * carries "Cam A" and "Cam B", so these rows prove the names were read from the device.
     */
    private EditorChannelNameActivity openWithDeviceNames(BeanCollections.DeviceBean b) {
        EquipmentInfoActivity info = start(EquipmentInfoActivity.class, with(EquipmentInfoActivity.class, "dev", b));
        click(info, R.id.get_channel_name_tv);
        EditorChannelNameActivity a = follow(info, EditorChannelNameActivity.class);
        waitFor("the device's names", () -> "Door".equals(row(a, 0).getText().toString()));
        assertEquals("Porch", row(a, 1).getText().toString());
        return a;
    }

    private static EditText row(EditorChannelNameActivity a, int i) {
        ListView list = a.findViewById(R.id.editor_channel_name_lv);
        // If the list has not yet laid out row i, a detached blank EditText is returned, so a
        // polling waitFor sees "" instead of failing on a missing child.
        return list.getChildCount() <= i ? new EditText(a) : list.getChildAt(i).findViewById(R.id.channel_name_editview);
    }

    private static void rename(EditorChannelNameActivity a) {
        row(a, 1).setText("Back yard");
        click(a, R.id.action_right_bto);
        // Saving is asynchronous, so the test waits for the screen to close before checking the
        // toast, that no error dialog appeared, and the device's names.
        waitFor("the screen to close", a::isFinishing);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Door", "Back yard"), device("channelNames"));
    }

    @Test
    public void namesAreReadFromTheDeviceRenamedAndKeptInTheLocalRecord() {
        rename(openWithDeviceNames(storedLocally()));
        // The local record keeps the names as "index:name;" pairs, so the edited second row
        // becomes "1:Back yard;".
        assertEquals("0:Door;1:Back yard;", MonitorApp.mBeanCollections.nativeDeviceList.get(0).chaname);
        assertEquals("0:Door;1:Back yard;", Devices.restartedStore().getDeviceInfoByGid(GID).getChannelName());
    }

    @Test
    public void aRefusedLoginSaysTheRenameFailed() {
        EditorChannelNameActivity a = openWithDeviceNames(storedLocally());
        // The password is changed on the device after the names were read, so the login made for
        // the save is refused.
        setDevice("password", "changed-on-the-device");
        row(a, 1).setText("Back yard");
        click(a, R.id.action_right_bto);
        waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(com.common.gooclient.R.string.kModifyFailure),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The screen stays open after the failure, and the device still holds its original names.
        assertFalse(a.isFinishing());
        assertEquals(Arrays.asList("Door", "Porch"), device("channelNames"));
    }

    @Test
    public void loggedInTheNamesAreSavedOnTheAccount() {
        rename(openWithDeviceNames(loggedInWithDevice()));
        // The server record changes asynchronously, so it is polled rather than asserted once.
        waitFor("the account's record", () -> "0:Door;1:Back yard;".equals(serverDevice().get("chaname").getAsString()));
        assertEquals("0:Door;1:Back yard;", MonitorApp.mBeanCollections.dlist.get(0).chaname);
    }

    @Test
    public void anOfflineDeviceIsNotAsked() {
        BeanCollections.DeviceBean b = frontDoor();
        // With this number the info screen reports the device offline: the toast is device_offline
        // formatted with -2, and no activity is started.
        b.devno = "zz0900000009";
        EquipmentInfoActivity info = start(EquipmentInfoActivity.class, with(EquipmentInfoActivity.class, "dev", b));
        click(info, R.id.get_channel_name_tv);
        assertEquals(String.format(info.getString(R.string.device_offline), -2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(info).getNextStartedActivity());
    }
}
