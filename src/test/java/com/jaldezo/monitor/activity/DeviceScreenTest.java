package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.testing.AppTest;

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

    /** An account "alice" holding the device on the server stand-in, logged in as FragmentCloud's login leaves it. */
    static BeanCollections.DeviceBean loggedInWithDevice() {
        JsonObject q = new JsonObject();
        q.addProperty("ua", "alice");
        q.addProperty("up", "secret1");
        accountServer.answer("reg.php", q);
        BeanCollections.DeviceBean b = frontDoor();
        q.addProperty("dev", b.devno);
        q.addProperty("dname", b.devname);
        q.addProperty("duser", b.devuser);
        q.addProperty("dpwd", b.devpwd);
        q.addProperty("dchanums", b.chanums);
        q.addProperty("chaname", b.chaname);
        q.addProperty("gidtype", b.gidtype);
        q.addProperty("pushflag", b.pushflag);
        accountServer.answer("devadd.php", q);
        JsonObject sign = accountServer.answer("sign.php", q);
        MonitorApp.mBeanCollections.dlist = new ArrayList<>();
        Gson gson = new Gson();
        sign.getAsJsonArray("dlist").forEach(e -> MonitorApp.mBeanCollections.dlist.add(gson.fromJson(e, BeanCollections.DeviceBean.class)));
        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = "alice";
        login.up = "secret1";
        AppPreferences prefs = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        prefs.saveStringPreferences("user", "alice");
        prefs.saveStringPreferences("pwd", "secret1");
        prefs.saveLoginState(3);
        AppPresenter.loginInstance = login;
        online();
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
