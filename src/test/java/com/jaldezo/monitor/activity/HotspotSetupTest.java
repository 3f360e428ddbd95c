/*
 * Tests adding a camera through its Wi-Fi hotspot, starting from AddMethodActivity. First the
 * phone is on the home network; then it joins the camera's hotspot, and the user types the home
 * Wi-Fi password. The app must send the home network name and password to the camera, and the two
 * values are read back from the device's fields. The final dialog either opens the device form
 * with the id filled in and locked, or just closes when the device is already stored. A home
 * network whose name merely contains certain letters must not be taken for a hotspot.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

public class HotspotSetupTest extends DeviceScreens {

    /** The phone is on this Wi-Fi network (connected, GPS on, location allowed). */
    static void onWifi(String ssid) {
        // Grants fine location and turns GPS on along with Wi-Fi, which gives the state the
        // method's Javadoc describes.
        Application app = (Application) Devices.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The SSID is set on WifiManager's connection info, and the same connected network is set
        // as both the active network and the TYPE_WIFI entry. Lookups by active network and by
        // type therefore agree.
        shadowOf(wm).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }

    /** A field of a stand-in device (what the device was told). */
    static Object deviceField(String id, String field) {
        try {
            // find is static, so it is invoked with a null receiver. Any reflection failure
            // becomes an AssertionError that fails the test.
            Object d = Class.forName("glnk.client.StandInDevices").getMethod("find", String.class).invoke(null, id);
            Field f = d.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the hotspot set-up from AddMethodActivity for the camera with this hotspot; returns the finished dialog. */
    Dialog configure(String hotspot, String id, DeviceAddApActivity[] screen) {
        // Starting on "HomeNet" makes the screen take it as the home network; page 5 shows that
        // name later.
        onWifi("HomeNet");
        AddMethodActivity method = start(AddMethodActivity.class);
        method.findViewById(R.id.new_device_ap_ll).performClick();
        DeviceAddApActivity ap = screen[0] = follow(method, DeviceAddApActivity.class);
        // On the home network, page 2's button leads to page 6, the step of joining the hotspot.
        ap.findViewById(R.id.page2_bt).performClick();
        assertEquals(View.VISIBLE, ap.findViewById(R.id.appage6).getVisibility());

        // After the phone joins the hotspot, page 6's button moves to page 5. idle(100) lets that
        // switch happen.
        onWifi(hotspot); // the phone joins the camera's hotspot
        ap.findViewById(R.id.page6_bt).performClick();
        idle(100);
        assertEquals(View.VISIBLE, ap.findViewById(R.id.appage5).getVisibility());
        assertEquals("HomeNet", ((TextView) ap.findViewById(R.id.text_wifi_name)).getText().toString());

        ((EditText) ap.findViewById(R.id.edt_ssid_psw)).setText("home-secret");
        ap.findViewById(R.id.page5_bt).performClick();
        // Waits until the device has received the password. idle(3100) then lets the remaining
        // steps run and the result dialog appear, and the device's SSID is checked as well.
        waitFor("436", () -> "home-secret".equals(deviceField(id, "wifiPassword")));
        idle(3100);
        assertEquals("HomeNet", deviceField(id, "wifiSsid"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hotspotSendsTheHomeWifiAndOpensTheFormWithTheId() {
        // A one-element array lets configure hand back the DeviceAddApActivity it opened.
        DeviceAddApActivity[] ap = new DeviceAddApActivity[1];
        // The hotspot name carries the device id, and the form must receive that id.
        Dialog done = configure("cctvp2p-se0200000002", "se0200000002", ap);
        assertEquals("Network configured. Add the device now", ((TextView) done.findViewById(R.id.content)).getText().toString());
        done.findViewById(R.id.sure_bt).performClick();
        EquipmentInfoActivity form = follow(ap[0], EquipmentInfoActivity.class);
        EditText uid = form.findViewById(R.id.deviceedit_uid_editview);
        assertEquals("se0200000002", uid.getText().toString());
        // The id field is filled in and disabled, so the configured id cannot be edited.
        assertFalse(uid.isEnabled());
    }

    @Test
    public void aHomeNetworkWithLidInItsNameIsNotTakenForAHotspot() {
        // On "SolidNet", page 2 still leads to page 6, exactly as on "HomeNet".
        onWifi("SolidNet");
        AddMethodActivity method = start(AddMethodActivity.class);
        method.findViewById(R.id.new_device_ap_ll).performClick();
        DeviceAddApActivity ap = follow(method, DeviceAddApActivity.class);
        ap.findViewById(R.id.page2_bt).performClick();
        assertEquals(View.VISIBLE, ap.findViewById(R.id.appage6).getVisibility());
    }

    @Test
    public void hotspotOfADeviceAlreadyAddedOpensNoForm() {
        // The device is stored before set-up starts. The dialog then shows network_is_successful,
        // and confirming finishes the screen without starting any activity.
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        DeviceAddApActivity[] ap = new DeviceAddApActivity[1];
        Dialog done = configure("wificam-ch0300000003", "ch0300000003", ap);
        assertEquals(Devices.app().getString(R.string.network_is_successful), ((TextView) done.findViewById(R.id.content)).getText().toString());
        done.findViewById(R.id.sure_bt).performClick();
        assertTrue(ap[0].isFinishing());
        assertEquals(null, shadowOf(ap[0]).getNextStartedActivity());
    }
}
