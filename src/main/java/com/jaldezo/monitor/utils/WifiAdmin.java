/*
 * Wraps the system WifiManager to scan for networks, report their security type and join one.
 * startScan blocks for two seconds, then caches the scan list, the saved configurations and an
 * SSID-to-capabilities map in fields. isEncryt reads only that map, so it gives useful answers
 * only after a scan. Connect reuses a saved configuration whose quoted SSID matches. Otherwise it
 * builds one with CreateWifiInfo, whose type codes 1, 2 and 3 are the same codes isEncryt returns,
 * so its result can be passed straight through as Type.
 */
package com.jaldezo.monitor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接自定义wifi类 <br/>
 * 使用该类功能的步骤。<br/>
 * 1、获取到WifiAdmin 对象。<br/>
 * 2、通过WifiAdmin 对象的startScan()函数开始扫描wifi。<br/>
 * 3、通过WifiAdmin 对象的getWifiList()方法获取到扫描到的wifi列表，扫描到的wifilist<List<ScanResult> 类型 <br/>
 * 4、通过WifiAdmin 对象的isEncryt(String ssid)方法，判断wifi是否有密码 <br/>
 *  -- 返回1表示没有密码  <br/>
 *  -- 返回2表示密码是wep <br/>
 *  -- 返回3表示密码是wpa和wpa2
 * 5、通过WifiAdmin 对象的Connect(String SSID, String Password, int Type)方法连上指定网络 <br/>
 * 6、通过WifiAdmin 对象的disconnect()方法断开连接 <br/>
 */
public class WifiAdmin {
    // 定义WifiManager对象
    private WifiManager mWifiManager;
    // 定义WifiInfo对象
    private WifiInfo mWifiInfo;
    // 扫描出的网络连接列表
    private List<ScanResult> mWifiList = null;
    // 网络连接列表
    private List<WifiConfiguration> mWifiConfiguration;
    // 定义一个WifiLock
    private WifiManager.WifiLock mWifiLock;
    //DHCP参数
    private DhcpInfo dhcpInfo;
    // SSID -> capabilities
    private Map<String, String> map = new HashMap<String, String>();

    private static final String TAG = "WifiAdmin";

    // 构造器
    public WifiAdmin(Context context) {
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    // 判断WIFI是否打开
    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    // 打开WIFI
    public boolean openWifi() {
        // Asks once for the radio to be turned on. The result tells whether that request was
        // accepted, not that the radio has already finished turning on.
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        // Reached only when the radio is already on, so the second query returns true unless the
        // state changed between the two calls.
        return mWifiManager.isWifiEnabled();
    }

    // 获取WifiInfo的几个方法
    public String getSSID() {
        // Re-reads the connection info on every call, because the copy taken in the constructor
        // does not follow later connects or disconnects.
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo.getSSID();
    }

    /**
     * 获取当前连接的wifi SSID
     *
     * @param context
     * @return
     */
    public String getCurrentSSID(Context context) {
        // Uses the caller's context rather than mWifiManager, so it works without the state cached
        // by this object.
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wm.getConnectionInfo();
        String ssid = "";
        // Strips the first and last characters as surrounding quotes: a 6-character "Home" in
        // quotes becomes Home through substring(1, 5). Values of length 0 or 1 return the empty
        // string, and a length of 2 also yields the empty string.
        if (wifiinfo.getSSID().length() > 1) {
            ssid = wifiinfo.getSSID().substring(1,
                    wifiinfo.getSSID().length() - 1);
        }
        return ssid;
    }

    /**
     * 判断用户某个wifi是否设置了密码 <br/>
     * 返回1表示没有密码 <br/>
     * 返回2表示密码是wep <br/>
     * 返回3表示密码是wpa和wpa2
     *
     * @param ssid
     * @return
     */
    public int isEncryt(String ssid) {
        // The key is the raw, unquoted ScanResult SSID. An SSID not seen in the last scan, or any
        // SSID before startScan has run, finds no entry and so reports 1.
        String capabilities = map.get(ssid);
        if (TextUtils.isEmpty(capabilities)) {
            return 1;
        }
        capabilities = capabilities.toLowerCase();
        Log.v("bobo", capabilities);
        boolean isWpa = capabilities.contains("wpa");
        boolean isWps = capabilities.contains("wps");
        boolean isWep = capabilities.contains("wep");
        // WPA is tested before WEP, so capabilities holding both report 3. For example,
        // [WPA2-PSK-CCMP][WPS][ESS] gives 3.
        if (isWpa) {
            return 3;
        } else if (isWep) {
            return 2;
        }
        // Capabilities with neither marker, for example [ESS], count as open.
        return 1;
    }

    /**
     * 获取保存的wifi列表
     *
     * @return
     */
    public List<WifiConfiguration> getConfiguration() {
        // After any startScan this returns the list cached by that scan, not a fresh one, until
        // the next scan replaces it.
        if (mWifiConfiguration != null) {
            return mWifiConfiguration;
        } else {
            return mWifiManager.getConfiguredNetworks();
        }
    }

    /**
     * 扫描出wifi热点列表
     */
    public void startScan() {
        // 开始扫描网络
        boolean isScan = mWifiManager.startScan();
        // The sleep blocks the calling thread for two seconds, so callers should not run this on
        // the main thread.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "startScan result:" + isScan);
        // Clears the previous list object in place, so a list obtained earlier from getWifiList is
        // emptied too.
        if (mWifiList != null) {
            mWifiList.clear();
        }
        if (map != null) {
            map.clear();
        }
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        if (mWifiList != null) {
            Log.i(TAG, "startScan result:"+mWifiList.size());
            for (int i = 0; i < mWifiList.size(); i++) {
                ScanResult scanResult = mWifiList.get(i);
                // If several access points share an SSID, the last one in the list decides that
                // SSID's capabilities.
                map.put(scanResult.SSID, scanResult.capabilities);
                Log.i(TAG, "startScan result["+i+"]"+scanResult.SSID+","+scanResult.BSSID);
            }
            Log.i(TAG, "startScan result end." );
        } else {
            Log.i(TAG, "startScan result is null." );
        }
    }

    /**
     * 获取wifi列表
     *
     * @return
     */
    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    /**
     * Returns the IPv4 address as the int packed by WifiInfo, or 0 when no connection info is
     * available.
     */
    public int getIp() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiInfo == null)
            return 0;
        return mWifiInfo.getIpAddress();
    }

    /**
     * 添加一个网络并连接
     *
     * @param wcg
     */
    public boolean addNetwork(WifiConfiguration wcg) {
        // The platform's addNetwork returns -1 when it rejects the configuration, and
        // enableNetwork then reports false. Passing true disables the other saved networks so this
        // one is tried.
        int wcgID = mWifiManager.addNetwork(wcg);
        boolean b = mWifiManager.enableNetwork(wcgID, true);
        mWifiManager.saveConfiguration();
        return b;
    }

    public boolean connectByNetId(int netId) {
        // Disconnecting first makes the supplicant drop the current network before switching to
        // netId.
        mWifiManager.disconnect();
        boolean b = mWifiManager.enableNetwork(netId, true);
        mWifiManager.saveConfiguration();
        return b;
    }

    public void disconnect() {
        mWifiManager.disconnect();
    }

    /**
     * 判断wifi是否可用
     *
     * @param ctx
     * @return
     */
    public boolean isWifiAvailable(Context ctx) {
        ConnectivityManager ni = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ni == null)
            return false;
        NetworkInfo.State st = ni.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Only a fully CONNECTED Wi-Fi network counts; CONNECTING or any other state returns
        // false.
        if (NetworkInfo.State.CONNECTED == st)
            return true;
        return false;
    }

    // 查看以前是否已经配置过这个网络
    private WifiConfiguration isExist(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null)
            return null;
        for (WifiConfiguration existingConfig : existingConfigs) {
            // Saved configurations hold text SSIDs in double quotes, so Home is compared as "Home"
            // with its quotes.
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 连接网络
     *
     * @param SSID     wifi名称
     * @param Password 密码
     * @param Type     密码类型 默认使用3即可
     * @return
     */
    public boolean Connect(String SSID, String Password, int Type) {
        // Polls every 100 ms for as long as the radio reports ENABLING; an interrupt is ignored
        // and polling goes on.
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                // 为了避免程序一直while循环，让它睡个100毫秒在检测……
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        // When a saved network exists, Password and Type are ignored and the stored credentials
        // are used.
        WifiConfiguration tempConfig = this.isExist(SSID);
        if (tempConfig != null) {
            mWifiManager.disconnect();
            boolean b = mWifiManager.enableNetwork(tempConfig.networkId, true);
            mWifiManager.saveConfiguration();
            return b;
        } else {
            WifiConfiguration wifiCongfig = this.CreateWifiInfo(SSID,
                    Password, Type);
            // Type values other than 1, 2 or 3 yield no configuration, and the method reports
            // false without touching the radio.
            if (wifiCongfig == null) {
                return false;
            }
            int wcgID = mWifiManager.addNetwork(wifiCongfig);
            boolean b = mWifiManager.enableNetwork(wcgID, true);
            Log.i(TAG, "Connect  SSID " + SSID + " Result " + b);
            return b;
        }

    }

    /**
     * 手动设置wifi信息
     *
     * @param SSID
     * @param Password
     * @param Type     加密方式
     * @return
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String Password,
                                            int Type) {
        WifiConfiguration config = new WifiConfiguration();
        // Clearing every bitset first means only the flags set by the chosen branch apply.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";

        // 1 means open, 2 WEP and 3 WPA/WPA2, matching the results of isEncryt.
        if (Type == 1) // WIFICIPHER_NOPASS
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == 2) // WIFICIPHER_WEP
        {
            // Quoting makes the platform read the key as ASCII text rather than hex digits.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type == 3) // WIFICIPHER_WPA
        {
            // A quoted value is treated as an ASCII passphrase rather than a raw 64-digit hex key.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = false;
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            return null;
        }
        return config;
    }

}
