/*
 * Tests the add-device form, EquipmentInfoActivity, reached from the Devices page or from
 * AddMethodActivity. It covers the channel-count lookup, saving to local storage, saving to the
 * account server after a login, and the refusal of an empty name or id. The static fill and save
 * helpers are also used by the QR and LAN tests; fill types the password as well as the name and
 * id. text reads any edit field, and alert reads the newest alert dialog.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import glnk.client.StandInDevices;

public class AddDeviceTest extends DeviceScreens {

    /** Types into the add form: name and P2P id (the user stays "admin" unless given). */
    public static void fill(Activity form, String name, String gid, String pwd) {
        ((EditText) form.findViewById(R.id.deviceedit_device_name_editview)).setText(name);
        ((EditText) form.findViewById(R.id.deviceedit_uid_editview)).setText(gid);
        ((EditText) form.findViewById(R.id.deviceedit_password_editview)).setText(pwd);
    }

    /**
     * Presses the right-hand button of the form's custom action bar, which starts the checks and
     * the save.
     */
    public static void save(Activity form) {
        form.getActionBar().getCustomView().findViewById(R.id.txt_action_right_bto).performClick();
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Validation failures come as an alert dialog, not a toast; this returns that dialog's
     * message.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addButtonLeadsToTheFormWhichFetchesChannelsAndSavesLocally() {
        launch();
        main.selectItem(R.drawable.new_menu_set_equipment, "Devices");
        idle(200);
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        ChoiceDeviceTypeToAddActivity choice = follow(main, ChoiceDeviceTypeToAddActivity.class);
        choice.findViewById(R.id.ly_add_network_device).performClick();
        EquipmentInfoActivity form = follow(choice, EquipmentInfoActivity.class);

        fill(form, "Front door", "av0100000001", "admin123");
        // The lookup fills the channel field asynchronously, so the test polls for the expected
        // count of 2 for this id.
        form.findViewById(R.id.deviceedit_channel_num_auto_get_txt).performClick();
        waitFor("channel count", () -> "2".equals(text(form, R.id.deviceedit_channel_num_editview)));
        save(form);
        waitFor("saved", () -> form.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Saving also finishes the device-type choice screen, not only the form.
        assertTrue(choice.isFinishing());

        // the other route (AddMethodActivity) still reaches the same form
        AddMethodActivity method = start(AddMethodActivity.class);
        method.findViewById(R.id.new_device_connect_ll).performClick();
        EquipmentInfoActivity form2 = follow(method, EquipmentInfoActivity.class);
        // An empty password and a user other than "admin" are accepted for the second device.
        fill(form2, "Shop", "ch0300000003", "");
        ((EditText) form2.findViewById(R.id.deviceedit_username_editview)).setText("user");
        save(form2);
        waitFor("saved", () -> form2.isFinishing());
        // Local storage lists entries as name=id in save order, and the in-memory native list
        // grows to match.
        assertEquals(Arrays.asList("Front door=av0100000001", "Shop=ch0300000003"), Devices.storedNames());
        assertEquals(2, MonitorApp.mBeanCollections.nativeDeviceList.size());
    }

    @Test
    public void accountAddGoesToTheServerAndShowsItsAnswer() {
        Devices.account("bob", "pw2");
        // The second account owns the yard device, so the server refuses that id when the first
        // account adds it.
        Devices.account("eve", "pw3", new String[]{"se0200000002", "Yard", "admin", "yard2024", "4"});
        launch();
        Devices.login("bob", "pw2", main);
        EquipmentInfoActivity form = start(EquipmentInfoActivity.class);
        fill(form, "Front door", "av0100000001", "admin123");
        save(form);
        waitFor("devadd.php", () -> form.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The server list is read back as id=name, the reverse of the local name=id format.
        assertEquals(Arrays.asList("av0100000001=Front door"), Devices.serverDevices("bob", "pw2"));

        EquipmentInfoActivity other = start(EquipmentInfoActivity.class);
        fill(other, "Yard", "se0200000002", "yard2024");
        save(other);
        // The refusal arrives as a toast; the first account's server list keeps its single device.
        waitFor("devadd.php", () -> "The device belongs to another user".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Devices.serverDevices("bob", "pw2").size());
    }

    @Test
    public void fetchingTheChannelCountTwiceLeavesNoConnectionOpen() {
        launch();
        EquipmentInfoActivity form = start(EquipmentInfoActivity.class);
        fill(form, "Front door", "av0100000001", "admin123");
        for (int i = 0; i < 2; i++) {
            ((EditText) form.findViewById(R.id.deviceedit_channel_num_editview)).setText("");
            form.findViewById(R.id.deviceedit_channel_num_auto_get_txt).performClick();
            waitFor("channel count", () -> "2".equals(text(form, R.id.deviceedit_channel_num_editview)));
        }
        // No stream stays open for the id after both lookups, so each lookup closes its
        // connection.
        assertTrue(StandInDevices.find("av0100000001").openStreams().isEmpty());
    }

    @Test
    public void emptyNameOrIdIsRefused() {
        launch();
        EquipmentInfoActivity form = start(EquipmentInfoActivity.class);
        fill(form, "", "av0100000001", "admin123");
        save(form);
        // The name is checked before the id, and each empty field gives its own alert message.
        assertEquals("Please enter the device name", alert());
        fill(form, "Front door", "", "admin123");
        save(form);
        assertEquals("Please enter the GID", alert());
        // Idling 500 ms gives any queued save time to run, so an empty store here means neither
        // refused form saved anything.
        idle(500);
        assertTrue(Devices.storedNames().isEmpty());
    }
}
