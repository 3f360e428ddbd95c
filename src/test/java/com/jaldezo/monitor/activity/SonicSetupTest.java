package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class SonicSetupTest extends DeviceScreens {

    @Test
    public void soundWaveSetupHandsTheNewDevicesIdToTheForm() throws Exception {
        launch();
        HotspotSetupTest.onWifi("HomeNet");
        shadowOf((Application) Devices.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((WifiManager) Devices.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        ChoiceDeviceTypeToAddActivity choice = start(ChoiceDeviceTypeToAddActivity.class);
        choice.findViewById(R.id.ly_add_new_device).performClick();
        AddSonicDeviceActivity sonic = follow(choice, AddSonicDeviceActivity.class);
        sonic.findViewById(R.id.btn_add_sonic_login).performClick();
        AddSonicConfigeActivity config = follow(sonic, AddSonicConfigeActivity.class);
        TextView ssid = config.findViewById(R.id.ssid_wifi_name_tv);
        waitFor("Wi-Fi name", () -> "HomeNet".equals(ssid.getText().toString()));

        ((EditText) config.findViewById(R.id.password_et)).setText("home-secret");
        config.findViewById(R.id.btn_start_configure).performClick();
        // av0100000001 and ch0300000003 were on the LAN before the sound: only the device that heard it counts
        waitFor("new device", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Configuration succeeded".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("HomeNet", HotspotSetupTest.deviceField("se0200000002", "wifiSsid"));
        assertEquals("home-secret", HotspotSetupTest.deviceField("se0200000002", "wifiPassword"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        EquipmentInfoActivity form = follow(config, EquipmentInfoActivity.class);
        idle(600);
        assertEquals("se0200000002", ((EditText) form.findViewById(R.id.deviceedit_uid_editview)).getText().toString());
        assertTrue(config.isFinishing() && sonic.isFinishing() && choice.isFinishing());
    }
}
