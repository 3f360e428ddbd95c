package com.jaldezo.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

/** Device helpers for the device tests: local devices in the app's store, accounts and devices on the server. */
public final class Devices {
    private Devices() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Asks the account server stand-in directly (not through the app). */
    public static JsonObject server(String endpoint, String... keyValues) {
        JsonObject q = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) q.addProperty(keyValues[i], keyValues[i + 1]);
        return AppTest.accountServer.answer(endpoint, q);
    }

    public static BeanCollections.DeviceBean bean(String devno, String name, String user, String pwd, int ch) {
        BeanCollections.DeviceBean d = new BeanCollections.DeviceBean();
        d.devno = devno;
        d.devname = name;
        d.devuser = user;
        d.devpwd = pwd;
        d.chanums = String.valueOf(ch);
        d.gidtype = devno.contains(":") ? "2" : "1";
        d.pushflag = "0";
        d.chaname = "";
        d.did = "";
        return d;
    }

    /** Stores a local device the way the add form does, and puts it in the app's local list. */
    public static void addLocal(BeanCollections.DeviceBean d) {
        FileValues.initFileValues(app());
        EyeDeviceManager edm = EyeDeviceManager.getInstance();
        edm.setContext(app());
        if (!edm.isLoaded()) edm.loadStoreAll();
        edm.findAllAtList().add(DButils.beanToInfo(d));
        edm.saveStore(d.devname);
        if (MonitorApp.mBeanCollections.nativeDeviceList == null) {
            MonitorApp.mBeanCollections.nativeDeviceList = new ArrayList<>();
        }
        MonitorApp.mBeanCollections.nativeDeviceList.add(d);
    }

    /** The local devices as the app's store reads them back from its database, "name=devno" each. */
    public static ArrayList<String> storedNames() {
        FileValues.initFileValues(app());
        EyeDeviceManager fresh = new EyeDeviceManager();
        fresh.setContext(app());
        fresh.loadStoreAll();
        ArrayList<String> names = new ArrayList<>();
        for (BeanCollections.DeviceBean d : DButils.oldDatasToBean(fresh.findAllAtList())) {
            names.add(d.devname + "=" + d.devno);
        }
        return names;
    }

    /** Registers an account with these devices on the server (each: devno, name, user, password, channels). */
    public static void account(String ua, String up, String[]... devices) {
        assertEquals(1, server("reg.php", "ua", ua, "up", up).get("re").getAsInt());
        for (String[] d : devices) {
            assertEquals(1, server("devadd.php", "ua", ua, "dev", d[0], "dname", d[1], "duser", d[2], "dpwd", d[3],
                    "dchanums", d[4], "gidtype", d[0].contains(":") ? "2" : "1", "pushflag", "0").get("re").getAsInt());
        }
    }

    /** Logs in as FragmentCloud's login does: sign.php, then the "Settings" prefs and AppPresenter.loginInstance. */
    public static void login(String ua, String up, ProtocolInteractive.LoginSuccess screen) {
        BeanCollections.LoginBean b = new BeanCollections.LoginBean();
        b.ua = ua;
        b.up = up;
        b.flag = "1";
        b.token = AppPresenter.getPushToken();
        b.ptype = MonitorApp.getPhoneType();
        b.stoken = ua;
        b.apns2_flag = 1;
        ProtocolInteractive.getInstance().setLoginSuccess(screen);
        assertEquals(1, ProtocolInteractive.getInstance().login(b, app()));
        ProtocolInteractive.getInstance().getCollectionPackage(ua);
        AppPreferences p = AppPreferences.getPreferences(app(), "Settings");
        p.saveStringPreferences("user", ua);
        p.saveStringPreferences("pwd", up);
        p.saveLoginState(3);
        AppPresenter.loginInstance = b;
    }

    /** The account's devices on the server, "devno=name" each. */
    public static ArrayList<String> serverDevices(String ua, String up) {
        ArrayList<String> out = new ArrayList<>();
        server("sign.php", "ua", ua, "up", up).getAsJsonArray("dlist").forEach(e -> out.add(
                e.getAsJsonObject().get("devno").getAsString() + "=" + e.getAsJsonObject().get("devname").getAsString()));
        return out;
    }
}
