/*
 * Tests the two ways the add form fills its device id from another screen: scanning a QR code and
 * choosing a device found by a LAN search. The form starts each screen for a result, with request
 * code 201 for the scan and 202 for the search. answer checks that code and opens the screen.
 * giveBack hands the screen's result code and data back to the form, and the id field is then read
 * through uid.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class AddFromQrAndLanTest extends DeviceScreens {

    /** Runs the screen `form` started for a result and hands that result back to `form`. */
    <T extends Activity> T answer(Activity form, Class<T> type, int request) {
        // Peeking leaves the started intent in place for follow to use.
        assertEquals(request, shadowOf(form).peekNextStartedActivityForResult().requestCode);
        return follow(form, type);
    }

    static void giveBack(Activity form, Activity screen) {
        // The intent only names the screen's class; the result code and data come from what the
        // screen set as its result.
        Intent asked = new Intent(form, screen.getClass());
        shadowOf(form).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String uid(Activity form) {
        return ((EditText) form.findViewById(R.id.deviceedit_uid_editview)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeFillsTheId() throws Exception {
        launch();
        shadowOf((android.app.Application) Devices.app()).grantPermissions(Manifest.permission.CAMERA);
        // The id is encoded into a 200 by 200 matrix and copied pixel by pixel, black for set
        // cells, into a bitmap of the same size.
        BitMatrix m = new QRCodeWriter().encode("se0200000002", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        // The image goes into the app's external cache as qr.png; the deletion below shows that
        // the scan depends on this file.
        File png = new File(Devices.app().getExternalCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EquipmentInfoActivity form = start(EquipmentInfoActivity.class);
        form.findViewById(R.id.device_barcode_btn).performClick();
        CaptureActivity scan = answer(form, CaptureActivity.class, 201);
        giveBack(form, scan);
        assertEquals("se0200000002", uid(form));

        png.delete(); // no code to read: the id stays as it was
        form.findViewById(R.id.device_barcode_btn).performClick();
        giveBack(form, answer(form, CaptureActivity.class, 201));
        assertEquals("se0200000002", uid(form));

        // The scanned id is then saved like a typed one and ends up in local storage.
        AddDeviceTest.fill(form, "Yard", uid(form), "yard2024");
        AddDeviceTest.save(form);
        waitFor("saved", form::isFinishing);
        assertEquals(Arrays.asList("Yard=se0200000002"), Devices.storedNames());
    }

    @Test
    public void lanSearchListsTheDevicesAndFillsTheId() {
        // This stored device has the same id as the first search result, so that result is shown
        // as already added.
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        launch();
        // An active, connected Wi-Fi network is set before the search screen opens.
        ConnectivityManager cm = (ConnectivityManager) Devices.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EquipmentInfoActivity form = start(EquipmentInfoActivity.class);
        form.findViewById(R.id.device_wifi_btn).performClick();
        LanSearchActivity lan = answer(form, LanSearchActivity.class, 202);
        // The search fills its list asynchronously, so the test idles before reading it.
        idle(1000);
        ListView lv = lan.findViewById(R.id.lv_result);
        assertEquals(2, lv.getAdapter().getCount());
        TextView known = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name);
        TextView fresh = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name);
        assertEquals("av0100000001", known.getText().toString());
        // The name of the already added device is drawn in red.
        assertEquals(Color.RED, known.getCurrentTextColor());
        assertEquals("ch0300000003", fresh.getText().toString());
        shadowOf(lv).performItemClick(0); // already added: not taken
        assertEquals(false, lan.isFinishing());
        // Clicking the new device sets its id as the result that giveBack passes to the form.
        shadowOf(lv).performItemClick(1);
        giveBack(form, lan);
        assertEquals("ch0300000003", uid(form));
    }
}
