/*
 * Tests saving edits made on EquipmentInfoActivity. A locally stored device is renamed, or an IP
 * device gets a new port, and both are checked in the local store. A device on an account is
 * renamed, and the change is checked on the server.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class EditDeviceTest extends DeviceScreens {

    EquipmentInfoActivity open(Object dev) {
        Intent i = new Intent(Devices.app(), EquipmentInfoActivity.class);
        // The cast selects the Serializable overload of putExtra.
        i.putExtra("dev", (java.io.Serializable) dev);
        return start(EquipmentInfoActivity.class, i);
    }

    static void rename(EquipmentInfoActivity form, String name) {
        ((EditText) form.findViewById(R.id.deviceedit_device_name_editview)).setText(name);
        // Saving uses AddDeviceTest.save, the same press as on the add form.
        AddDeviceTest.save(form);
    }

    @Test
    public void localEditIsStoredAndANameInUseIsRefused() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        launch();
        EquipmentInfoActivity form = open(MonitorApp.mBeanCollections.nativeDeviceList.get(0));
        // "Shop" already names the second device, so the save is refused and the form stays open.
        // The second rename to a free name then saves and closes the form.
        rename(form, "Shop");
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The device name already exists", ShadowToast.getTextOfLatestToast());
        rename(form, "Porch");
        waitFor("saved", form::isFinishing);
        assertEquals("Device saved", ShadowToast.getTextOfLatestToast());
        // storedNames lists stored devices as "name=id".
        assertEquals(Arrays.asList("Porch=av0100000001", "Shop=ch0300000003"), Devices.storedNames());
    }

    @Test
    public void localIpDevicesNewPortIsStored() {
        Devices.addLocal(Devices.bean("192.0.2.34:7003", "Shop", "user", "", 1));
        launch();
        EquipmentInfoActivity form = open(MonitorApp.mBeanCollections.nativeDeviceList.get(0));
        ((EditText) form.findViewById(R.id.deviceedit_ipdomain_port_editview)).setText("7004");
        AddDeviceTest.save(form);
        waitFor("saved", form::isFinishing);
        assertEquals(Arrays.asList("Shop=192.0.2.34:7004"), Devices.storedNames());
    }

    @Test
    public void accountEditGoesToTheServer() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"},
                new String[]{"se0200000002", "Yard", "admin", "yard2024", "4"});
        launch();
        Devices.login("ann", "pw1", main);
        // dlist index 1 is the second account device; the first must keep its name on the server.
        EquipmentInfoActivity form = open(MonitorApp.mBeanCollections.dlist.get(1));
        rename(form, "Garden");
        waitFor("devedit.php", form::isFinishing);
        assertEquals("Device saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("av0100000001=Front door", "se0200000002=Garden"), Devices.serverDevices("ann", "pw1"));
    }
}
