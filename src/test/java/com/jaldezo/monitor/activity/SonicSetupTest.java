/*
 * Covers the sound-wave set-up screen, reached through the add-device chooser and the sonic intro
 * screen so that all three can be checked for closing at the end. openSetup first prepares the
 * phone: Wi-Fi joined to HomeNet, location on or off, microphone permission granted and an empty
 * scan list. It then walks through the screens. The tests check that the shown network name
 * follows a Wi-Fi state broadcast, and that location being off blocks the start with a toast. They
 * also check that a finished set-up writes the network name and password to the new device and
 * opens the device form with its id.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

public class SonicSetupTest extends DeviceScreens {

    /**
     * Kept in fields so that the last test can check that the chooser and intro screens finish
     * along with the set-up screen.
     */
    private ChoiceDeviceTypeToAddActivity choice;
    private AddSonicDeviceActivity sonic;

    /** Opens the sound-wave set-up as the add-device screens do, the phone on Wi-Fi "HomeNet". */
    private AddSonicConfigeActivity openSetup(boolean location) {
        launch();
        HotspotSetupTest.onWifi("HomeNet");
        // The parameter lets one helper serve both the refused case with location off and the
        // working case.
        shadowOf((LocationManager) Devices.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(location);
        // Granting RECORD_AUDIO up front keeps a permission request out of the flow.
        shadowOf((Application) Devices.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Scan results are set to an empty list, so a scan returns no networks.
        shadowOf((WifiManager) Devices.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        choice = start(ChoiceDeviceTypeToAddActivity.class);
        choice.findViewById(R.id.ly_add_new_device).performClick();
        sonic = follow(choice, AddSonicDeviceActivity.class);
        sonic.findViewById(R.id.btn_add_sonic_login).performClick();
        return follow(sonic, AddSonicConfigeActivity.class);
    }

    @Test
    public void wifiTurnedOnAfterTheScreenOpensShowsTheNetworkJoined() {
        launch();
        HotspotSetupTest.onWifi("HomeNet");
        WifiManager wm = (WifiManager) Devices.app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, with empty connection info, so the screen opens with no network to
        // show.
        wm.setWifiEnabled(false);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wm).setScanResults(new ArrayList<>());
        AddSonicConfigeActivity config = start(AddSonicConfigeActivity.class);
        HotspotSetupTest.onWifi("HomeNet"); // Wi-Fi comes on and joins the home network
        // Robolectric's Wi-Fi shadow sends no state broadcast of its own, so the test sends
        // WIFI_STATE_CHANGED with the ENABLED state for the screen to react to.
        Devices.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        TextView ssid = config.findViewById(R.id.ssid_wifi_name_tv);
        waitFor("Wi-Fi name", () -> "HomeNet".equals(ssid.getText().toString()));
    }

    @Test
    public void withLocationOffTheScreenSaysSoAndRefusesToStart() {
        AddSonicConfigeActivity config = openSetup(false);
        String message = config.getString(R.string.kWifiNeedToOpenTheGPSSwitch);
        waitFor("the message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the scan dialog to close makes sure that the later click is judged on its
        // own.
        waitFor("the scan dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toasts means that the toast checked after the click must come from the
        // click and not from the screen's opening.
        ShadowToast.reset();
        config.findViewById(R.id.btn_start_configure).performClick();
        idle(0);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // No dialog is showing after the click, so configuration never started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void soundWaveSetupHandsTheNewDevicesIdToTheForm() throws Exception {
        AddSonicConfigeActivity config = openSetup(true);
        TextView ssid = config.findViewById(R.id.ssid_wifi_name_tv);
        waitFor("Wi-Fi name", () -> "HomeNet".equals(ssid.getText().toString()));

        ((EditText) config.findViewById(R.id.password_et)).setText("home-secret");
        config.findViewById(R.id.btn_start_configure).performClick();
        // av0100000001 and ch0300000003 were on the LAN before the sound: only the device that heard it counts
        waitFor("new device", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Configuration succeeded".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The device that heard the sound now holds the network name and the password typed above.
        assertEquals("HomeNet", HotspotSetupTest.deviceField("se0200000002", "wifiSsid"));
        assertEquals("home-secret", HotspotSetupTest.deviceField("se0200000002", "wifiPassword"));

        // Confirming the success dialog opens the device form for the new id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        EquipmentInfoActivity form = follow(config, EquipmentInfoActivity.class);
        // Idle lets the form's pending work fill in the id field before it is read.
        idle(600);
        assertEquals("se0200000002", ((EditText) form.findViewById(R.id.deviceedit_uid_editview)).getText().toString());
        assertTrue(config.isFinishing() && sonic.isFinishing() && choice.isFinishing());
    }
}
