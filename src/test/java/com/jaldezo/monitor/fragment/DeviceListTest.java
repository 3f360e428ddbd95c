/*
 * Exercises the device list tab of the devices screen under Robolectric. Devices are seeded into
 * the local store or into a test account, and the tab is reached from the side menu. The rows are
 * then read back as "name|info" strings to check what is shown, what a tap starts and what a
 * confirmed long-press deletes. Local deletions are checked against the local store, and account
 * deletions against the server's device list for that account.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceListTest extends DeviceScreens {

    /** Opens side menu > devices; returns the device list tab. */
    FragmentEquipmentCList openDevices() {
        // Reuses the main activity when a test has already launched it, as the account test does
        // before logging in; otherwise the app is started here.
        if (main == null) launch();
        main.selectItem(R.drawable.new_menu_set_equipment, "Devices");
        idle(200);
        // The list is a child fragment of FragmentEquipment, so the search walks the activity's
        // fragments and then the children of each FragmentEquipment, returning the first
        // FragmentEquipmentCList found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEquipment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FragmentEquipmentCList) return (FragmentEquipmentCList) c;
                }
            }
        }
        throw new AssertionError("device list not shown");
    }

    static ArrayList<String> rows(FragmentEquipmentCList list) {
        ListView lv = list.getView().findViewById(R.id.list_view_equipment);
        ArrayList<String> out = new ArrayList<>();
        // Each row is inflated fresh from the adapter with no convert view, so rows off screen are
        // read too; e.g. a device named Front door with number av0100000001 and 2 channels reads
        // "Front door|av0100000001,Channels:2".
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            View row = lv.getAdapter().getView(p, null, lv);
            out.add(((TextView) row.findViewById(R.id.devicemanager_device_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.devicemanager_device_info)).getText());
        }
        return out;
    }

    static void longPressAndConfirm(FragmentEquipmentCList list, int pos) {
        ListView lv = list.getView().findViewById(R.id.list_view_equipment);
        // The long-click listener is called directly with a null view and the given position, and
        // the latest dialog's positive button confirms; idle(0) runs the posted work so the list
        // has refreshed before the caller reads it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void localListOpensAndDeletesDevices() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        FragmentEquipmentCList list = openDevices();
        assertEquals(Arrays.asList("Front door|av0100000001,Channels:2", "Shop|ch0300000003,Channels:1"), rows(list));

        ListView lv = list.getView().findViewById(R.id.list_view_equipment);
        // Row 1 is Shop, so the started EquipmentInfoActivity must carry Shop's bean under the
        // "dev" extra.
        shadowOf(lv).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EquipmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ch0300000003", ((BeanCollections.DeviceBean) next.getSerializableExtra("dev")).devno);

        // Position 0 is deleted twice: after the first delete Shop moves up to position 0, so the
        // second delete empties both the list and the store.
        longPressAndConfirm(list, 0);
        assertEquals(Arrays.asList("Shop|ch0300000003,Channels:1"), rows(list));
        assertEquals(Arrays.asList("Shop=ch0300000003"), Devices.storedNames());
        longPressAndConfirm(list, 0);
        assertTrue(rows(list).isEmpty());
        assertTrue(Devices.storedNames().isEmpty());
    }

    @Test
    public void accountListDeletesOnTheServer() throws InterruptedException {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"},
                new String[]{"se0200000002", "Yard", "admin", "yard2024", "4"});
        launch();
        Devices.login("ann", "pw1", main);
        FragmentEquipmentCList list = openDevices();
        assertEquals(Arrays.asList("Front door|av0100000001,Channels:2", "Yard|se0200000002,Channels:4"), rows(list));

        longPressAndConfirm(list, 1);
        // The app drops the device from the list it shows on its worker thread and then posts the result for
        // the list to refresh, so the screen is not laid out in between.
        for (int i = 0; i < 500 && MonitorApp.mBeanCollections.dlist.size() != 1; i++) Thread.sleep(20);
        Thread.sleep(300);
        idle(100);
        assertEquals(Arrays.asList("Front door|av0100000001,Channels:2"), rows(list));
        assertEquals(Arrays.asList("av0100000001=Front door"), Devices.serverDevices("ann", "pw1"));
    }
}
