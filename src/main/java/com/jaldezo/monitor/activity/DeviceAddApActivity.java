/*
 * Walks the user through giving a camera Wi-Fi credentials over the camera's own hotspot, using
 * three pages shown in turn: targetWifiPage, joinHotspotPage and wifiPasswordPage. On
 * targetWifiPage the phone's current SSID is captured as the network to configure. The user then
 * joins a hotspot whose SSID carries a known device prefix, and gid is cut from that SSID. A
 * GlnkChannel is opened twice: first with isConfig false, whose onConnected shows the password
 * page, then with isConfig true, whose onConnected sends SSID and password as a TLV request.
 * Listener callbacks report back mostly by posting handler codes, which also drive a keepalive,
 * the send timeout and the result dialogs.
 */
package com.jaldezo.monitor.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.filelistplayback.TlvConstants;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.tlv.TLV_V_WifiConfigRequest;
import com.jaldezo.monitor.tlv.TLV_V_WifiConfigResponse;
import com.jaldezo.monitor.tlv._TLV_V_WifiSearchResponse;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.utils.ActivityManager;
import com.jaldezo.monitor.utils.DialogAllCueUtils;
import com.jaldezo.monitor.utils.WifiAdmin;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备WIFI 配网
 */

public class DeviceAddApActivity extends BaseActivity implements OnLanSearchListener, View.OnClickListener{
    /**
     * Null until initWiFi runs on the page2_bt path. isCurrent, probeDeviceHotspot, connectTo and
     * page5_bt all call it, so those paths rely on page2_bt having run first.
     */
    private WifiAdmin wifiAdmin = null; // wifi控制

    /**
     * Shared by showDialogPermissions and showDialogGpsPermissions. It goes back to null only when
     * a button of the dialog it holds is clicked.
     */
    private Dialog mDialog;
    private DialogUtil mDialogUtil;

    /**
     * Message codes for handler. Each must differ from the others, since handleMessage switches on
     * them. KEEP_TIME and TIME_OUT below are in milliseconds: 10 s between keepalives, and 60 s to
     * wait for the config answer.
     */
    final int SENDORDERDELAYE = 2;
    final int SUCCESS_RESULT = 7;
    final int WIFI_LIST_RESULT = 15;
    final int BROADCAST_RESULT = 9;
    //设备断开连接
    final int DEVICE_DISCONNECTED = 10;
    //保持设备连接
    final int KEEP_DEVICE_CONNECTION = 11;
    //配网失败
    final int FAILED_CONFIG = 12;
    //连接设备超时
    final int CONNECT_TIME_OUT = 100;
    //保持连接间隔时间
    final int KEEP_TIME = 10000;
    //发送等待时间
    final int TIME_OUT = 1000 * 60;
    private final int TLV_T_WIFISEARCH_REQ = 433;
    /**
     * TLV type of the device's Wi-Fi search answer. onIOCtrl parses its payload into response.
     */
    private final int TLV_T_WIFISEARCH_RSP = 434;
    /**
     * The back handlers, onClick and configurationWifi switch visibility among these three views
     * to move between steps.
     */
    private View targetWifiPage;
    private View joinHotspotPage;
    private View wifiPasswordPage;

    private boolean isConnectWifiPage;
    /**
     * Set by showConifgSucDialog and never cleared here. Once it is set, probes return early and
     * late timeout, failure and disconnect messages show no dialog.
     */
    private boolean isConfigSuccess;
    /**
     * Device id cut from the hotspot SSID by sub_String. It is sent as the request name, passed to
     * EquipmentInfoActivity and looked up by gidHaveAdded.
     */
    private String gid;
    private EditText edtSSIDPSW;
    /**
     * Trimmed text of the password field, taken on page5_bt and read later on a pool thread by
     * getByte.
     */
    private String password;
    /**
     * SSID the phone was on when page2_bt ran. It is sent to the device as the network to join,
     * and configurationWifi does nothing while it is empty.
     */
    private String checkSSID;
    /**
     * volatile because the config send on a pool thread reads it while stop() on the main thread
     * may set it to null. That reader copies it to a local before use.
     */
    private volatile GlnkChannel channel;
    /**
     * Starts true and is set false by isCurrent and connectTo. onIOCtrl acts only on the first
     * config response after that and then sets it true again, so a repeated response is ignored.
     */
    private boolean configResponseHandled = true; // 返回成功信息
    /**
     * False makes onConnected open the password page (a probe connection); true makes it send the
     * config request.
     */
    private boolean isConfig; // 是否发送配网信息
    /**
     * Set true when stop() releases the channel, so the onDisconnected that follows a deliberate
     * close raises nothing. connectTo sets it false before start().
     */
    private boolean isStop;
    private TextView textWifiName;
    private CheckBox mCbEye;

    /**
     * Hotspot SSID recorded by isCurrent. page5_bt sends only while the phone is still on this
     * same SSID.
     */
    private String myConnectingSSid;
    /**
     * Rebuilt by buildDeviceWifiList from response: the networks the device reported, minus device
     * hotspots and blank names, sorted.
     */
    public List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> WifiinfoList;
    private _TLV_V_WifiSearchResponse response;
    //是否发送消息给设备
    private boolean isSendingMessage2Device;

    /**
     * Built with the no-argument constructor while the activity is being created, so messages run
     * on the main looper. Channel callbacks post here to reach the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delayed messages can still be delivered after the activity ends. This guard,
            // together with removeCallbacksAndMessages in onDestroy, keeps them from touching a
            // destroyed activity.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Posted by isCurrent once the phone is on a device hotspot. It hides the loading
                // dialog that isCurrent showed, and probeDeviceHotspot may show it again.
                case BROADCAST_RESULT:
                    if (mDialogUtil != null) {
                        mDialogUtil.dismiss();
                    }
                    probeDeviceHotspot();
                    break;
                // Fires TIME_OUT after page5_bt unless a result, a disconnect or a probe removed
                // it first. It clears the other pending codes, releases the channel and shows the
                // overtime dialog.
                case SENDORDERDELAYE:
                    if (isConfigSuccess) {
                        return;
                    }

                    removeMessages(SENDORDERDELAYE);
                    isSendingMessage2Device = false;
                    removeMessages(KEEP_DEVICE_CONNECTION);
                    removeMessages(DEVICE_DISCONNECTED);
                    if (mDialogUtil != null) {
                        mDialogUtil.dismiss();
                    }
                    stop();

                    DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.cue_dialog), getString(R.string.overtime_sendorder), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    d.setCanceledOnTouchOutside(false);
                    d.showDialog();
                    break;
                // Posted 3000 ms after a successful config answer. stop() runs first, so the
                // onDisconnected that follows sees isStop and stays silent.
                case SUCCESS_RESULT:
                    stop();
                    isSendingMessage2Device = false;

                    showConifgSucDialog();
                    if (mDialogUtil != null) {
                        mDialogUtil.dismiss();
                    }
                    break;
                // Self-rescheduling keepalive: each run pings and queues the next one KEEP_TIME
                // later, e.g. at 10 s after onConnected, then at 20 s and 30 s. Once stop() has
                // nulled the channel, the chain ends at the next tick.
                case KEEP_DEVICE_CONNECTION:
                    if (channel != null) {
                        channel.keepliveReq();
                        // Removing before re-queueing keeps a single keepalive pending, even when
                        // onConnected has already queued one for a new connection.
                        removeMessages(KEEP_DEVICE_CONNECTION);
                        sendEmptyMessageDelayed(KEEP_DEVICE_CONNECTION, KEEP_TIME);
                    }
                    break;
                // Posted only while isSendingMessage2Device was true. The loading dialog is
                // dismissed even after success, but the disconnect dialog is shown only when
                // configuration has not succeeded.
                case DEVICE_DISCONNECTED:
                    removeMessages(SENDORDERDELAYE);
                    removeMessages(KEEP_DEVICE_CONNECTION);
                    isSendingMessage2Device = false;
                    if (mDialogUtil != null) {
                        mDialogUtil.dismiss();
                    }
                    if (isConfigSuccess) {
                        return;
                    }

                    showDisconnected2device();
                    break;
                // Posted by buildDeviceWifiList after a Wi-Fi search answer; it leads to the
                // password page.
                case WIFI_LIST_RESULT:
                    configurationWifi();
                    break;
                // Posted when the config answer is neither 1 nor 48. Pending timeout and keepalive
                // are cleared before the success check, so they stop in both cases.
                case FAILED_CONFIG:
                    removeMessages(SENDORDERDELAYE);
                    isSendingMessage2Device = false;
                    removeMessages(KEEP_DEVICE_CONNECTION);

                    if (isConfigSuccess) {
                        return;
                    }
                    stop();
                    DialogAllCueUtils d2 = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.cue_dialog), getString(R.string.failed_apconfig), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    d2.setCanceledOnTouchOutside(false);
                    d2.showDialog();

                    if (mDialogUtil != null) {
                        mDialogUtil.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Reconnects only if the current SSID still matches a device prefix, and sets isConfig false
     * so the new connection is a probe that opens the password page. Otherwise it cancels any
     * pending send timeout and shows an error dialog instead.
     */
    private void probeDeviceHotspot() {
        if (isConfigSuccess) {
            return;
        }
        if (!ssidContainsDevice(wifiAdmin.getCurrentSSID(DeviceAddApActivity.this))) {
            handler.removeMessages(SENDORDERDELAYE);
            DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this,
                    getString(R.string.connectwifierror), new DialogAllCueUtils.onSureListener() {
                @Override
                public void showDialogSure(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            d.showDialog();
            return;
        }
        if (mDialogUtil != null) {
            mDialogUtil.showDialog();
        }
        isConfig = false;
        connectTo();
    }

    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int ACTION_REQUEST_PERMISSIONS = 0x1234;
    /**
     * Only fine location is requested. page2_bt and page6_bt will not go on until it is granted
     * and GPS is on.
     */
    private static final String[] permissionGroups = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap);

        //sydefen
        SDKInitManager.initGlnkSDK();

        // The Glnk SDK is initialised just above, before any GlnkChannel is built in connectTo.
        mDialogUtil = new DialogUtil(this); // 加载框
        initActionBar();
        initView();
        initListener();
        // 申请定位权限
        if (!checkPermissions(permissionGroups)) {
            // The answer arrives in onRequestPermissionsResult under ACTION_REQUEST_PERMISSIONS,
            // which then checks GPS. When the permission is already granted, the else branch
            // checks GPS right away instead.
            requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
        } else {
            if (!checkGPSIsOpen()) {
                //系统版本大于6.0时进行判断
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!checkGPSIsOpen()) {
                        //未开启定位弹框提示开启gps
                        showDialogGpsPermissions();
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the channel and every queued message stops a delayed timeout, success or
        // keepalive from running after the screen is gone.
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    protected void initListener() {
        // The buttons on the three pages all go to onClick, which tells them apart by view id.
        findViewById(R.id.page2_bt).setOnClickListener(this);
        findViewById(R.id.page6_bt).setOnClickListener(this);
        findViewById(R.id.page5_bt).setOnClickListener(this);
    }


    /**
     * joinHotspotPage being visible means the user was sent to system Wi-Fi settings. On return,
     * check whether they joined the device hotspot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (joinHotspotPage.getVisibility() == View.VISIBLE) {
            // isCurrent has side effects: on a match it records the SSID, shows loading and posts
            // BROADCAST_RESULT, which probes again.
            if (isCurrent()) {
                probeDeviceHotspot();
            } else {
                isConnectWifiPage = false;
                DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.without_connect_device_ap), new DialogAllCueUtils.onSureListener() {
                    @Override
                    public void showDialogSure(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                d.showDialog();
            }
        }

    }

    /**
     * Leaving the screen drops the device channel. onResume only reconnects from joinHotspotPage.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }

    private boolean checkPermissions(String[] permissions) {
        //6.0以下不需要动态申请权限，默认是授权了的，直接返回true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A null or empty list counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String permission : permissions) {
            // The AND keeps every entry in play, and one denial makes the result false: {granted,
            // denied} gives false.
            allGranted &= (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }

        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Raised by checkPermissions() for permissions still missing. Each granted entry is
            // matched to its permission by index and passed to onPermissionGranted.
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
            // Raised by onCreate, page2_bt and page6_bt. An empty grantResults leaves isAllGranted
            // true and takes the granted path.
            case ACTION_REQUEST_PERMISSIONS:
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予了
                for (int grantResult : grantResults) {
                    isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
                }
                if (isAllGranted) {
                    // 如果所有的权限都授予了, 处理已拥有的权限
                    checkPermissions();
                } else {
                    // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                    showDialogPermissions();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提示请求权限
     */
    public void showDialogPermissions() {
        // Because the field is shared with showDialogGpsPermissions, whichever of the two built it
        // first is what either call shows until one of its buttons clears it.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.app_need_location))
                    .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opens this app's details page in system settings, where location can
                            // be granted by hand.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // Declining closes the screen.
                            finish();
                        }
                    }).create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        // The isDestroyed check keeps show() from running on a finished activity.
        if (mDialog != null && !mDialog.isShowing() && !isDestroyed()) {
            mDialog.show();
        }

    }

    /**
     * Uses the same shared mDialog rule as showDialogPermissions. Confirm opens the location
     * source settings; cancel closes the screen.
     */
    public void showDialogGpsPermissions() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.app_need_gps))
                    .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The REQUEST_CODE_OPEN_GPS result reaches onActivityResult, which
                            // only calls super. GPS is checked again on the next button press.
                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            finish();
                        }
                    }).create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (mDialog != null && !mDialog.isShowing() && !isDestroyed()) {
            mDialog.show();
        }
    }

    /**
     * Runs onPermissionGranted at once for what is already granted. It requests only what is still
     * missing, under REQUEST_CODE_PERMISSION_LOCATION, whose answer comes back to
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        List<String> needRequestPermissionList = new ArrayList<>();
        for (int i = 0, len = permissions.length; i < len; ++i) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission); /* 处理一下已经拥有的权限 */
            } else {
                needRequestPermissionList.add(permission);
            }
        }

        if (!needRequestPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                    REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Permissions other than fine location fall through with no action. On API 23 and up, a
     * granted location permission with GPS off raises the GPS dialog.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        showDialogGpsPermissions();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查gps是否开启
     *
     * @return true 表示开启
     */
    private boolean checkGPSIsOpen() {
        // A missing LocationManager counts as GPS off. Only the GPS provider is checked; network
        // location does not count.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // targetWifiPage button. Checks run in order: permission, GPS, Wi-Fi enabled,
            // non-empty SSID. The first one that fails shows a prompt and returns.
            case R.id.page2_bt:
                //申请定位权限
                if (!checkPermissions(permissionGroups)) {
                    requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
                    return;
                } else {
                    if (!checkGPSIsOpen()) {
                        //系统版本大于6.0时进行判断
                        if (Build.VERSION.SDK_INT >= 23) {
                            //未开启定位弹框
                            showDialogGpsPermissions();
                        }
                        return;
                    }
                }

                // Captures the current SSID into checkSSID here, before the user moves to the
                // hotspot. This is the network later sent to the device.
                initWiFi();
                if (!wifiAdmin.isWifiEnabled()) {
                    DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this,
                            getString(R.string.open_wifi), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    d.showDialog();
                    return;
                }
                String ssid = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                if (TextUtils.isEmpty(ssid)) {
                    DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this,
                            getString(R.string.open_wifi), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    d.showDialog();
                    return;
                }
                // If the phone is not on a device hotspot, show joinHotspotPage and ask the user to
                // join it. Otherwise connect straight away.
                if (!isCurrent()) {
                    targetWifiPage.setVisibility(View.GONE);
                    joinHotspotPage.setVisibility(View.VISIBLE);
                    isConnectWifiPage = true;
                } else {

                    probeDeviceHotspot();
                }

                break;
            // joinHotspotPage button. If the phone is not on a hotspot yet, it opens system Wi-Fi
            // settings, and onResume checks again when the user returns.
            case R.id.page6_bt:
                //申请定位权限
                if (!checkPermissions(permissionGroups)) {
                    requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
                    return;
                } else {
                    if (!checkGPSIsOpen()) {
                        //系统版本大于6.0时进行判断
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!checkGPSIsOpen()) {
                                //未开启定位弹框
                                showDialogGpsPermissions();
                            }
                        }
                        return;
                    }
                }

                if (!isCurrent()) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);

                } else {
                    probeDeviceHotspot();

                }
                break;
            // wifiPasswordPage button. It sends only while the phone is still on the hotspot
            // recorded by isCurrent and Wi-Fi is usable; otherwise it shows a blocking dialog.
            case R.id.page5_bt:
                String connectingSSId = wifiAdmin.getCurrentSSID(getApplicationContext());
                if (TextUtils.equals(myConnectingSSid, connectingSSId) && wifiAdmin.isWifiAvailable(this)) {
                    if (mDialogUtil != null) {
                        mDialogUtil.showDialog();
                    }

                    //发送指令超时计时
                    handler.sendEmptyMessageDelayed(SENDORDERDELAYE, TIME_OUT);
                    // The timeout is queued before connecting, so a connect that never completes
                    // still ends in the overtime dialog after 60 s.
                    isSendingMessage2Device = true;
                    // trim drops leading and trailing spaces from the password that is sent: " abc
                    // " becomes "abc".
                    password = edtSSIDPSW.getText().toString().trim();
                    isConfig = true;
                    // isConfig must be true before connectTo, so that onConnected sends the
                    // request instead of opening the password page again.
                    connectTo();
                } else {
                    DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.without_connect_device_ap), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
                    d.showDialog();
                }
                break;

        }
    }

    /**
     * Shown when the link drops during a send; confirming also closes the screen.
     */
    private void showDisconnected2device(){
        DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.disconnected_device_ap),
                new DialogAllCueUtils.onSureListener(){
                    @Override
                    public void showDialogSure(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });


        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.showDialog();
    }


    private void initActionBar() {
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        // The action-bar back button steps back one page, the same way the back key does in
        // onKeyDown.
        ImageButton imageBtLeft = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        imageBtLeft.setImageResource(R.drawable.back_selector);

        imageBtLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinHotspotPage.getVisibility() == View.VISIBLE) {
                    targetWifiPage.setVisibility(View.VISIBLE);
                    joinHotspotPage.setVisibility(View.GONE);
                } else if (wifiPasswordPage.getVisibility() == View.VISIBLE) {
                    targetWifiPage.setVisibility(View.VISIBLE);
                    wifiPasswordPage.setVisibility(View.GONE);
                    // Going back from wifiPasswordPage clears the typed password, so it is never
                    // reused on a later attempt.
                    edtSSIDPSW.setText("");
                    hideSoftKeyboard(edtSSIDPSW);
                } else {

                    finish();
                }
            }
        });

        TextView title = getActionBar().getCustomView().findViewById(R.id.action_title_text);
        title.setText(getString(R.string.newDevice_ap));

    }

    public void initView() {
        targetWifiPage = findViewById(R.id.appage2);
        joinHotspotPage = findViewById(R.id.appage6);
        wifiPasswordPage = findViewById(R.id.appage5);
        textWifiName = findViewById(R.id.text_wifi_name);
        edtSSIDPSW = findViewById(R.id.edt_ssid_psw);
        // Hides the eye toggle while the field is empty. The watcher reads mCbEye, which is
        // assigned just below; it runs only when the text changes, after initView has set it.
        edtSSIDPSW.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(edtSSIDPSW.getText().toString())) {
                    mCbEye.setVisibility(View.GONE);
                } else {
                    mCbEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCbEye = findViewById(R.id.cb_pswisshow);
        mCbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择显示密码
                    edtSSIDPSW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //选择隐藏密码
                    edtSSIDPSW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                edtSSIDPSW.setSelection(edtSSIDPSW.getText().length());
            }
        });
    }


    /**
     * Must run before any code that uses wifiAdmin. checkSSID is taken here from whatever network
     * the phone is on at that moment.
     */
    public void initWiFi() {
        wifiAdmin = new WifiAdmin(DeviceAddApActivity.this);
        checkSSID = wifiAdmin.getCurrentSSID(this);
    }

    @Override
    public void onSearchFinish() {

    }

    /**
     * 判断手机网络连接的设备
     *
     * @return
     */
    private boolean isCurrent() {
        // More than a check: on a device SSID it records myConnectingSSid and gid, arms
        // configResponseHandled, shows loading and posts BROADCAST_RESULT, which calls
        // probeDeviceHotspot. Every caller gets these effects whenever it returns true.
        boolean onDeviceHotspot;
        String connectingSSId = wifiAdmin.getCurrentSSID(this);
        onDeviceHotspot = ssidContainsDevice(connectingSSId);
        // 判断当前连接是否已经为摄像机
        if (onDeviceHotspot) {
            myConnectingSSid = connectingSSId;
            configResponseHandled = false;
            if (mDialogUtil != null) {
                mDialogUtil.showDialog();
            }
            gid = sub_String(connectingSSId);
            handler.sendEmptyMessage(BROADCAST_RESULT);
        }
        return onDeviceHotspot;
    }


    /**
     * Cuts a fixed number of characters, counted from the start of the SSID, for the first prefix
     * found. Prefixes are tried in order, and all but LID ignore case. For example,
     * "WIFICAM-ABC12" gives "ABC12" (8 cut), "LID123" gives "123", and an SSID with no prefix
     * comes back whole.
     */
    private String sub_String(String str) {
        String cameraId = "";
        if (str.toLowerCase().contains("cctvp2p-")) {
            cameraId = str.substring(8, str.length());
        } else if ((str.contains("LID"))) {
            cameraId = str.substring(3, str.length());
        } else if (str.toLowerCase().contains("ednet-")) {
            cameraId = str.substring(6, str.length());
        } else if (str.toLowerCase().contains("maocam-")) {
            cameraId = str.substring(7, str.length());
        } else if (str.toLowerCase().contains("vistop2p-")) {
            cameraId = str.substring(9, str.length());
        }  else if (str.toLowerCase().contains("wificam-")) {
            cameraId = str.substring(8, str.length());
        } else {
            cameraId = str.substring(0, str.length());
        }
        return cameraId;
    }

    /**
     * True if any known prefix appears anywhere in the SSID. All are matched without regard to
     * case except LID, which must open the SSID in upper case, as sub_String cuts it from the start.
     */
    private boolean ssidContainsDevice(String str) {
        boolean flag = str.toLowerCase().contains("cctvp2p-") || str.startsWith("LID") || str.toLowerCase().contains("ednet-") || str.toLowerCase().contains("vistop2p-") || str.toLowerCase().contains("wificam-") || str.toLowerCase().contains("maocam-");
        return flag;
    }


    private void connectTo() {
        // Any existing channel is released first. Repeated calls, such as BROADCAST_RESULT plus a
        // direct probeDeviceHotspot, therefore replace the channel instead of adding a second one.
        stop();
        // gid is taken again from the current SSID on every connect, so it always follows the
        // hotspot the phone is on now.
        gid = sub_String(wifiAdmin.getCurrentSSID(this));

        MyDataSourcListener listener = new MyDataSourcListener();

        channel = new GlnkChannel(listener);
        channel.setMetaData(gid, " ", " ", 0, 3, 0);
        channel.setAuthMode(0);
        channel.setTimeout(30);
        isStop = false;
        channel.start();
        // Armed after start(), so that one config answer per connect is acted on.
        configResponseHandled = false;
    }

    /**
     * Does nothing when no channel exists. Otherwise it stops and releases the channel and sets
     * isStop, so the resulting onDisconnected is ignored.
     */
    private void stop() {
        if (channel != null) {
            channel.stop();
            channel.release();
            channel = null;
            isStop = true;
        }
    }

    /**
     * Runs from onIOCtrl after response is parsed. It keeps only non-device networks with
     * non-blank names: from "home", "wificam-X1" and "  " only "home" stays. Collections.sort
     * requires the entry type to be Comparable.
     */
    public void buildDeviceWifiList() {
        WifiinfoList = new ArrayList<>();
        for (_TLV_V_WifiSearchResponse._TLV_V_WifiInfo wifiInfo : response.WifiinfoList) {
            if (!ssidContainsDevice(wifiInfo.ssid) && !"".equals(wifiInfo.ssid.trim())) {
                WifiinfoList.add(wifiInfo);
            }
        }
        Collections.sort(WifiinfoList);

        if (mDialogUtil != null) {
            mDialogUtil.dismiss();
        }
        Message msg = new Message();
        msg.what = WIFI_LIST_RESULT;
        handler.sendMessage(msg);

    }

    @Override
    public void onSearched(String gid, String msg) {
        // Each GID found by the LAN search is registered with the GlnkClient singleton.
        GlnkClient.getInstance().addGID(gid);
    }

    @Override
    public void onSearched2(String gid, String msg) {
        GlnkClient.getInstance().addGID(gid);
    }

    /**
     * Callbacks for one connection. onConnected branches on isConfig, and onIOCtrl turns the
     * device's answers into handler messages.
     */
    class MyDataSourcListener extends DataSourceListener2 {

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            // Starts the keepalive chain for this connection.
            handler.sendEmptyMessageDelayed(KEEP_DEVICE_CONNECTION,KEEP_TIME);
            ULog.d("DeviceAddApActivity", "onConnected isConfig = " + isConfig);
            if (!isConfig) {//没有配网
                // Probe connection: it opens the password page by calling configurationWifi from
                // the callback itself rather than through handler.
                configurationWifi();
            } else {//配网
                // The request is built and sent on a pool thread, so gid, checkSSID and password
                // are read there rather than on the main thread.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] cameraByte = getByte(gid, checkSSID, password);
                            // The config request goes out as type 435 (TLV_T_WIFI_CONFIGURE_REQ).
                            // The device answers it with 436, which onIOCtrl handles.
                            GlnkChannel current = channel;
                            if (current != null) {
                                current.sendData(TlvConstants.TLV_T_WIFI_CONFIGURE_REQ, cameraByte);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ULog.v("ApActivity", "erro");
                        }
                    }
                });

            }
        }

        @Override
        public void onDisconnected(int i) {
            super.onDisconnected(i);
            ULog.d("DeviceAddApActivity", "onDisconnected errcode = " + i);
            // A disconnect after stop() is expected and ignored; any other one is reported only
            // while a send is in progress.
            if (isStop)
                return;

            if(isSendingMessage2Device){
                handler.sendEmptyMessage(DEVICE_DISCONNECTED);
            }

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            // Wi-Fi search answer: it is parsed into response, then filtered into WifiinfoList.
            if (type == TLV_T_WIFISEARCH_RSP) {//解析TLV包
                response = new _TLV_V_WifiSearchResponse();
                response.deserilize(data);
                buildDeviceWifiList();
            } else if ((type == TlvConstants.TLV_T_WIFI_CONFIGURE_RSP) && !configResponseHandled) {
                configResponseHandled = true;

                isSendingMessage2Device = false;
                TLV_V_WifiConfigResponse configRsp = new TLV_V_WifiConfigResponse();
                configRsp.deserialize(data);
                configRsp.getResult();
                //0 =失败 1 =成功 部分设备配网成功会返回48
                if (1 == configRsp.getResult() || 48 == configRsp.getResult()) {
                    handler.removeMessages(SENDORDERDELAYE);
                    handler.removeMessages(KEEP_DEVICE_CONNECTION);
                    // Keepalive and timeout are cancelled first, so neither fires during the 3000
                    // ms before SUCCESS_RESULT.
                    handler.sendEmptyMessageDelayed(SUCCESS_RESULT, 3000);
                } else {
                    handler.sendEmptyMessage(FAILED_CONFIG);
                }

            }

        }

        @Override
        public void onPermision(int i) {

        }

        @Override
        public void onAuthorized(int i) {
            super.onAuthorized(i);
            ULog.d("DeviceAddApActivity", "onAuthorized result = " +i);
        }
    }

    /**
     * WiFi配网自定义流处理类
     *
     * @param name
     * @param ssid
     * @param pass
     * @return 字节流
     * @throws IOException
     */
    public byte[] getByte(String name, String ssid, String pass)
            throws IOException {
        TLV_V_WifiConfigRequest request = new TLV_V_WifiConfigRequest();
        // getBytes uses the platform default charset, so a non-ASCII character takes several bytes
        // toward the 31-byte limit.
        byte[] nameByte = name.getBytes();
        // Each field copies at most 31 bytes and then writes a 0 at the next index, so the request
        // arrays must hold at least 32 bytes. A 5-byte name fills indexes 0 to 4 with a 0 at 5; a
        // 40-byte name is cut to 31 bytes with a 0 at 31.
        int len = 31;
        if (nameByte.length >= len) {
            len = 31;
        } else {
            len = nameByte.length;
        }
        for (int i = 0; i < len; i++) {
            request.name[i] = (byte) nameByte[i];
        }
        request.name[len] = 0;
        // The SSID and password below follow the same copy-then-terminate rule, each capped at 31
        // bytes.
        byte[] ssidByte = ssid.getBytes();
        int ssidLen = ssidByte.length >= 31 ? 31 : ssidByte.length;
        for (int i = 0; i < ssidLen; i++) {
            request.ssid[i] = (byte) ssidByte[i];
        }
        request.ssid[ssidLen] = 0;
        byte[] pwdByte = pass.getBytes();
        int pwdLen = pwdByte.length >= 31 ? 31 : pwdByte.length;
        for (int i = 0; i < pwdLen; i++) {
            request.password[i] = (byte) pwdByte[i];
        }
        request.password[pwdLen] = 0;
        return request.serialize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void showConifgSucDialog() {
        // Marks success before showing any dialog, so late timeout, failure or disconnect messages
        // stay silent. If gid is new, confirming opens EquipmentInfoActivity with it; if it is
        // already known, confirming closes every activity through ActivityManager.
        ULog.d("DeviceAddApActivity", " showConifgSucDialog gidHaveAdded = " + gidHaveAdded(gid));
        if (mDialogUtil != null) {
            mDialogUtil.dismiss();
        }
        isConfigSuccess = true;
        if (!gidHaveAdded(gid)) {
            DialogAllCueUtils d = new DialogAllCueUtils(this, getString(R.string.network_is_successful2),
                    new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            Intent intent = new Intent(DeviceAddApActivity.this, EquipmentInfoActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        }
                    }, getString(R.string.continue_));
            d.showDialog();
        } else {
            DialogAllCueUtils d = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.network_is_successful), new DialogAllCueUtils.onSureListener() {
                @Override
                public void showDialogSure(Dialog dialog) {
                    ActivityManager.getInstance().killAllActivity();
                    finish();

                    dialog.dismiss();
                }
            });
            d.showDialog();

        }
        // SUCCESS_RESULT has already called stop(), so this call finds no channel unless one was
        // opened in between.
        stop();
    }

    /**
     * Does nothing if no SSID was captured on targetWifiPage. Otherwise it shows wifiPasswordPage
     * with that SSID and cancels the send timeout.
     */
    public void configurationWifi() {
        if (!TextUtils.isEmpty(checkSSID)) {
            if (targetWifiPage.getVisibility() == View.VISIBLE) {
                targetWifiPage.setVisibility(View.GONE);
            }
            if (joinHotspotPage.getVisibility() == View.VISIBLE) {
                joinHotspotPage.setVisibility(View.GONE);
            }
            if (mDialogUtil != null) {
                mDialogUtil.dismiss();
            }
            // Shows the SSID captured on targetWifiPage, which is also the one getByte sends.
            textWifiName.setText(checkSSID);
            wifiPasswordPage.setVisibility(View.VISIBLE);
            //取消发送消息
            handler.removeMessages(SENDORDERDELAYE);

            isConnectWifiPage = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Mirrors the action-bar back button: pages go back one step at a time, and from
        // targetWifiPage the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (joinHotspotPage.getVisibility() == View.VISIBLE) {
                targetWifiPage.setVisibility(View.VISIBLE);
                joinHotspotPage.setVisibility(View.GONE);
                return true;
            } else if (wifiPasswordPage.getVisibility() == View.VISIBLE) {
                targetWifiPage.setVisibility(View.VISIBLE);
                edtSSIDPSW.setText("");
                wifiPasswordPage.setVisibility(View.GONE);
                hideSoftKeyboard(edtSSIDPSW);
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断GID是否添加过
     *
     * @param gid
     * @return
     */
    public boolean gidHaveAdded(String gid) {
        // When logged in (loginInstance not null) it searches the account list dlist, otherwise
        // the local nativeDeviceList. A null list counts as not added, and the match is the exact,
        // case-sensitive equals on devno.
        boolean gidHaveAdded = false;
        if (AppPresenter.loginInstance != null) {
            if (MonitorApp.mBeanCollections.dlist != null) {
                for (int i = 0; i < MonitorApp.mBeanCollections.dlist.size(); i++) {
                    if (MonitorApp.mBeanCollections.dlist.get(i).devno.equals(gid)) {
                        gidHaveAdded = true;
                        break;
                    }
                }
            }
        } else {
            if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                for (int i = 0; i < MonitorApp.mBeanCollections.nativeDeviceList.size(); i++) {
                    if (MonitorApp.mBeanCollections.nativeDeviceList.get(i).devno.equals(gid)) {
                        gidHaveAdded = true;
                        break;
                    }
                }
            }
        }
        return gidHaveAdded;
    }

}
