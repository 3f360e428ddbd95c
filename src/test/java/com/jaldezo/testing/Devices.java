package com.jaldezo.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;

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

    /** The app's local device store as the app reads it from its database when started again. */
    public static EyeDeviceManager restartedStore() {
        FileValues.initFileValues(app());
        EyeDeviceManager fresh = new EyeDeviceManager();
        fresh.setContext(app());
        fresh.loadStoreAll();
        return fresh;
    }

    /** The local devices as the app's store reads them back from its database, "name=devno" each. */
    public static ArrayList<String> storedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (BeanCollections.DeviceBean d : DButils.oldDatasToBean(restartedStore().findAllAtList())) {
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

    /** Types the user and password into the cloud page the main screen shows, and taps login. */
    public static void tapLogin(MainActivity main, String ua, String up) {
        ((EditText) main.findViewById(R.id.ce_ezviz_login_account)).setText(ua);
        ((EditText) main.findViewById(R.id.ce_ezviz_login_pwd)).setText(up);
        main.findViewById(R.id.btn_ezviz_login_login).performClick();
    }

    /** Logs in on the cloud page the main screen shows first: user, password, the login button; then lets the
     *  login's delayed auto-play (of no last-played channels) go by. */
    public static void login(String ua, String up, MainActivity main) {
        tapLogin(main, ua, up);
        AppTest.waitFor("login", () -> AppPresenter.loginInstance != null);
        AppTest.idle(1100);
    }

    /** The account's devices on the server, "devno=name" each. */
    public static ArrayList<String> serverDevices(String ua, String up) {
        ArrayList<String> out = new ArrayList<>();
        server("sign.php", "ua", ua, "up", up).getAsJsonArray("dlist").forEach(e -> out.add(
                e.getAsJsonObject().get("devno").getAsString() + "=" + e.getAsJsonObject().get("devname").getAsString()));
        return out;
    }
}
