package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;
import glnk.client.GlnkClient;
import glnk.client.StandInDevices;

/** The device screens opened on the stand-in device "Front door" (av0100000001), stored locally or on an account. */
abstract class DeviceScreenTest extends AppTest {
    static final String GID = "av0100000001";

    static BeanCollections.DeviceBean frontDoor() {
        BeanCollections.DeviceBean b = new BeanCollections.DeviceBean();
        b.devno = GID;
        b.devname = "Front door";
        b.devuser = "admin";
        b.devpwd = "admin123";
        b.chanums = "2";
        b.chaname = "0:Cam A;1:Cam B;";
        b.gidtype = "1";
        b.pushflag = "0";
        b.did = "";
        return b;
    }

    /** Stores the device in the phone's list and local database, as adding it while logged out does. */
    static BeanCollections.DeviceBean storedLocally() {
        BeanCollections.DeviceBean b = frontDoor();
        FileValues.initFileValues(RuntimeEnvironment.getApplication());
        EyeDeviceManager edm = EyeDeviceManager.getInstance();
        edm.setContext(RuntimeEnvironment.getApplication());
        edm.findAllAtList().add(DButils.beanToInfo(b));
        edm.saveStore(b.devname);
        MonitorApp.mBeanCollections.nativeDeviceList = new ArrayList<>();
        MonitorApp.mBeanCollections.nativeDeviceList.add(frontDoor());
        online();
        return b;
    }

    MainActivity main;

    /** An account "alice" holding the device on the server stand-in, logged in on the main screen's cloud page. */
    BeanCollections.DeviceBean loggedInWithDevice() {
        Devices.account("alice", "secret1", new String[]{GID, "Front door", "admin", "admin123", "2"});
        Devices.login("alice", "secret1", main = start(MainActivity.class));
        return MonitorApp.mBeanCollections.dlist.get(0);
    }

    /** The SDK reports the device's status to the app (DeviceStatusManager), as after login or start-up. */
    static void online() {
        SDKInitManager.initGlnkSDK();
        GlnkClient.getInstance().addGID(GID);
        idle(0);
    }

    static JsonObject serverDevice() {
        return accountServer.accounts.get("alice").devices.get(GID);
    }

    static Intent with(Class<?> screen, String key, BeanCollections.DeviceBean b) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, b);
    }

    /** A field of the stand-in device's state (password, channelNames, timeOffsetMs, updating). */
    @SuppressWarnings("unchecked")
    static <T> T device(String field) {
        try {
            Field f = StandInDevices.Device.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(StandInDevices.find(GID));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setDevice(String field, Object value) {
        try {
            Field f = StandInDevices.Device.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(StandInDevices.find(GID), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitClosed(String what) {
        waitFor(what, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) v = a.getActionBar().getCustomView().findViewById(id);
        v.performClick();
    }
}
