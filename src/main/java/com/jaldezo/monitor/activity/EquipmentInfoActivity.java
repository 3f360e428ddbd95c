/*
 * Runs one screen that either adds a new camera device or shows and edits an existing one. Add
 * mode applies when no serialized DeviceBean arrives under the "dev" extra, or when a "gid" extra
 * is given. onCreate resolves devBean before anything else, because EquipmentPresenter receives it
 * at construction and initDataBind registers every form field's view id with that presenter.
 * Saving validates the form, then calls the presenter's native or server add or edit method,
 * chosen by AppPresenter.loginInstance. Results come back as EventBus events handled on the main
 * thread, and as IEquipmentView callbacks that partly go through a Handler. The flags isEditMode,
 * mGid, channelNum, userOrPasswordError and deviceOffline carry state between these callbacks.
 */
package com.jaldezo.monitor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.gooclient.R;
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.IsDigit;
import com.jaldezo.monitor.util.PhoneUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.utils.ActivityManager;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.EquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEquipmentView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备配置页面
 */
public class EquipmentInfoActivity extends BaseActivity implements OnClickListener, IEquipmentView, ProtocolInteractive.LoginSuccess {
    /**
     * Request code for the QR scan screen; onActivityResult matches it and copies the scanned text
     * into the GID field.
     */
    public final static int REQUEST_CODE_ERWEIMA = 201;
    /**
     * Request code for the LAN search screen; its "lansearchresult" string also lands in the GID
     * field.
     */
    public final static int REQUEST_CODE_LAN_SEARCH = 202;
    private static final String TAG = "EquipmentInfoActivity";
    public static String JSON = "json";
    /**
     * Intent extra key read in onCreate; a non-empty value forces add mode with that GID prefilled
     * and locked.
     */
    public static String GID_FLAG = "gid";
    public static String CHANNEL_NUM = "channelNum";
    public static String USER = "user";
    public static String PASSWORD = "password";
    public final int SCANQR_REQUEST = 99;
    public final int SEARCH_REQUEST = 98;
    TextView deviceedit_device_alarm_textview;
    EditText deviceedit_ddns_marker_editview;
    EditText deviceedit_ipdomain_port_editview;
    EditText deviceedit_ipdomain_address_editview;
    TableRow deviceedit_uid_row;
    EditText deviceedit_uid_editview;
    EditText deviceedit_device_name_editview;
    TextView deviceregtype_textview;
    TextView deviceedit_channel_num_auto_get_txt;
    ImageButton btn_action_right;
    TextView txt_btn_action_right;
    ImageButton barcodeButton;
    ImageButton networkButton;
    EditText deviceedit_username_editview;
    EditText deviceedit_password_editview;
    TextView start_liveview;
    TableRow deviceedit_ipdomain_address_row, deviceedit_ddns_marker_row, deviceedit_ipdomain_port_row;
    EditText deviceedit_channel_num_editview;
    /**
     * Localized "closed" label, loaded in onCreate; together with kOpen it fills the alarm dialog
     * and the getAlarmSwitch array.
     */
    public String kClose;
    /**
     * Device being viewed or edited; null means add mode. Back handling, save dispatch and the
     * visible buttons all branch on it, and a Native_Edit_Success event swaps it for the matching
     * fresh object from the device list.
     */
    BeanCollections.DeviceBean devBean;

    TextView mGet_channel_name;
    /**
     * Cached permission dialog; both of its buttons null it after dismissing, so the next
     * showDialogPermissions call builds it again.
     */
    private Dialog mDialog;

    /**
     * True while fields are editable; the save/edit button in onClick saves when true and only
     * switches into edit mode when false.
     */
    private boolean isEditMode = false;

    private IEquipmentPresenter equipmentPresenter;
    private ArrayList<DeviceInfo> mInfos;
    /**
     * Starts true and is never assigned in this class, so onCreate always ends by calling
     * setEditMode(true).
     */
    private boolean firstSetEdit = true;
    /**
     * Set when the device reports a wrong user name or password; it suppresses the generic
     * auto-get-channel failure toast in event cases 2 and 5.
     */
    private boolean userOrPasswordError = false;
    /**
     * Starts true and is cleared when the user taps auto-get-channel; an offline DeviceStatus for
     * mGid sets it again, so the offline message appears once per attempt and case 5 then skips
     * its own toast.
     */
    private boolean deviceOffline = true;
    /**
     * GID that DeviceStatus events are compared against. The save button sets it to the GID, or to
     * "address:port" for IP/DDNS, and the auto-get link sets it to the GID field text.
     */
    private String mGid;//当前要操作的设备GID
    /**
     * Localized "open" label; when the alarm text equals it, the alarm dialog preselects index 0.
     */
    public String kOpen;//开启报警状态
    /**
     * Handler message code that makes the channel-name link visible.
     */
    private final int REFRESH = 100;//更新数据
    private final int SUCCESS = 101;
    /**
     * Handler message code sent by setChannelNums when the device answers "-1".
     */
    private final int NAME_OR_PASSWORD_ERRER = 102;//用户名或者密码错误

    /**
     * Wait dialog that showDialog() opens; event cases 0, 1, 2 and 5 and the offline DeviceStatus
     * branch close it.
     */
    private DialogUtil mPdWait;//自定义dialog
    private MonitorApp mMonitorApp;
    /**
     * Channel count from the last successful auto-get; it stays empty until setChannelNums
     * receives a value, and setChannelName prefers it over devBean.chanums.
     */
    private String channelNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(com.jaldezo.sydefen5.R.layout.localdevice_info_activity);
        // A non-empty gid extra skips reading "dev", so devBean stays null and the screen adds a
        // device even if the extras also hold a bean.
        String gid = getIntent().getStringExtra(GID_FLAG);
        if (TextUtils.isEmpty(gid)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                devBean = (BeanCollections.DeviceBean) extras.getSerializable("dev");
                setTitle(getString(R.string.kDeviceInfo));
            } else
                setTitle(getString(R.string.kAddDevice));
        } else {
            setTitle(getString(R.string.kAddDevice));
        }
        // Created before initDataBind, so the presenter can call showDialog() as soon as it is
        // bound.
        mPdWait = new DialogUtil(this);
        if (mMonitorApp == null) {
            mMonitorApp = (MonitorApp) getApplication();
        }
        // Order matters here. The action bar must exist before setEditMode touches
        // btn_action_right and txt_btn_action_right, the title must be set before initActionBar
        // copies it, and getView must run before setListener and the visibility code below.
        initActionBar();

        // Runs after devBean is resolved, because the presenter is built with the current devBean
        // and does not see later reassignments made here.
        initDataBind();

        getView();

        setListener();

        kOpen = getString(R.string.kOpen);
        kClose = getString(R.string.kClose);
        // For an existing device, the QR and Wi-Fi search buttons are hidden and the live-view and
        // channel-name entries are shown. The cloud service button appears only for gidtype "1".
        if (devBean != null) {
            mGet_channel_name.setVisibility(View.VISIBLE);
            barcodeButton.setVisibility(View.GONE);
            networkButton.setVisibility(View.GONE);
            start_liveview.setVisibility(View.VISIBLE);
            // Locks every field, including registration type and GID. The later setEditMode(true)
            // unlocks the rest but leaves those two locked, because updateItemState skips them
            // when editEnable is true.
            setEditMode(false);

            if ("1".equals(devBean.gidtype)) {
                findViewById(com.jaldezo.sydefen5.R.id.btn_cloud_service).setVisibility(View.VISIBLE);
            } else {
                findViewById(com.jaldezo.sydefen5.R.id.btn_cloud_service).setVisibility(View.GONE);
            }

        } else {
            mGet_channel_name.setVisibility(View.GONE);
            setEditMode(true);
            // Defaults for a new device: P2P/Cloud registration, user "admin", an empty password,
            // one channel and alarm closed.
            deviceregtype_textview.setText("P2P/Cloud");
            deviceedit_username_editview.setText("admin");
            deviceedit_channel_num_editview.setText("1");
            deviceedit_password_editview.setText("");
            deviceedit_device_alarm_textview.setText(getString(R.string.kClose));
            /**
             * 判断gid是否为空
             */
            if (!TextUtils.isEmpty(gid)) {
                // Disabled so the passed-in GID cannot be changed. Entering edit mode later does
                // not re-enable it, because updateItemState(true, true) leaves the GID field
                // alone.
                deviceedit_uid_editview.setText(gid);
                deviceedit_uid_editview.setEnabled(false);
            }

            // Setting, cloud service and firmware upgrade all read devBean in their listeners, so
            // they are hidden while adding.
            findViewById(com.jaldezo.sydefen5.R.id.btn_device_setting).setVisibility(View.GONE);
            findViewById(com.jaldezo.sydefen5.R.id.btn_cloud_service).setVisibility(View.GONE);
            findViewById(com.jaldezo.sydefen5.R.id.btn_firmware_upgrade).setVisibility(View.GONE);
            findViewById(com.jaldezo.sydefen5.R.id.btn_cloud_service).setVisibility(View.GONE);
        }

        // The row layout follows the registration type text, which for an existing device comes
        // from the presenter binding in initDataBind. IP/DDNS hides the GID row, and P2P/Cloud
        // hides the address, DDNS marker and port rows.
        if ("IP/DDNS".equals(deviceregtype_textview.getText().toString())) {
            deviceedit_uid_row.setVisibility(View.GONE);

        } else if ("P2P/Cloud".equals(deviceregtype_textview.getText().toString())) {
            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
            deviceedit_ddns_marker_row.setVisibility(View.GONE);
            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
        }
        // For an existing device that is playing in preview or playback, this call opens
        // alertCloseDialog as soon as the screen opens.
        if (firstSetEdit) {
            setEditMode(true);
        }
        // Login state 2 hides the edit/save text button; a "Login_Success" event makes it visible
        // again.
        if (AppPreferences.getPreferences(this, "Settings").getLoginState() == 2) {
            txt_btn_action_right.setVisibility(View.GONE);
        }
    }

    /**
     * Unregistering pairs with the register call in onCreate; without it EventBus would keep
     * delivering events to a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up each form view by id; every later method assumes these fields are non-null, so this
     * must run in onCreate before setListener or setEditMode.
     */
    private void getView() {
        start_liveview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_startlive_button);
        deviceregtype_textview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_deviceregtype_textview);
        deviceedit_uid_row = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_uid_row);
        deviceedit_ipdomain_address_row = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_address_row);
        deviceedit_ddns_marker_row = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ddns_marker_row);
        deviceedit_ipdomain_port_row = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_port_row);
        deviceedit_uid_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_uid_editview);
        deviceedit_device_name_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_device_name_editview);
        deviceedit_ipdomain_address_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_address_editview);
        deviceedit_ddns_marker_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ddns_marker_editview);
        deviceedit_ipdomain_port_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_port_editview);
        deviceedit_username_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_username_editview);
        deviceedit_password_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_password_editview);
        deviceedit_channel_num_editview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_channel_num_editview);
        deviceedit_channel_num_auto_get_txt = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_channel_num_auto_get_txt);
        deviceedit_device_alarm_textview = findViewById(com.jaldezo.sydefen5.R.id.deviceedit_device_alarm_textview);
        mGet_channel_name = findViewById(com.jaldezo.sydefen5.R.id.get_channel_name_tv);
        barcodeButton = findViewById(com.jaldezo.sydefen5.R.id.device_barcode_btn);
        networkButton = findViewById(com.jaldezo.sydefen5.R.id.device_wifi_btn);
    }

    private void setListener() {
        start_liveview.setOnClickListener(this);
        deviceregtype_textview.setOnClickListener(this);
        deviceedit_channel_num_auto_get_txt.setOnClickListener(this);
        deviceedit_device_alarm_textview.setOnClickListener(this);
        mGet_channel_name.setOnClickListener(this);
        barcodeButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);

        // Only the GID field gets a text watcher. In add mode it recolours the text as the user
        // types, depending on whether it matches an existing device.
        deviceedit_uid_editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (devBean == null) {
                    // The trimmed GID text is compared with each device's devname, not with devno.
                    String deviceName = deviceedit_uid_editview.getText().toString().trim();
                    boolean nameTaken = false;
                    // Uses the server list dlist when logged in, and the local nativeDeviceList
                    // otherwise; a null list counts as no match.
                    ArrayList<BeanCollections.DeviceBean> dargs = MonitorApp.mBeanCollections.nativeDeviceList;
                    if (AppPresenter.loginInstance != null) {
                        dargs = MonitorApp.mBeanCollections.dlist;
                    }
                    if (dargs != null) {
                        for (BeanCollections.DeviceBean deviceBean :
                                dargs) {
                            if (deviceName.equals(deviceBean.devname)) {
                                nameTaken = true;
                                break;
                            }
                        }
                    }
                    // A match shows the ez_login_text_color colour, and no match shows
                    // free_registration_text_color.
                    if (nameTaken) {
                        deviceedit_uid_editview.setTextColor(getResources().getColor(R.color.ez_login_text_color));
                    } else {
                        deviceedit_uid_editview.setTextColor(getResources().getColor(R.color.free_registration_text_color));
                    }
                }
            }
        });
        // The settings, cloud and firmware listeners pass devBean under "DEVICE" or use
        // devBean.devno; they are reachable only for an existing device, because onCreate hides
        // these buttons in add mode.
        findViewById(com.jaldezo.sydefen5.R.id.btn_device_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentInfoActivity.this, EquipmentSettingActivity.class);
                intent.putExtra("DEVICE", devBean);
                startActivity(intent);
            }
        });
        findViewById(com.jaldezo.sydefen5.R.id.btn_cloud_service).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentInfoActivity.this, CheckCloudActivity.class);
                // Builds the purchase page URL from the app name, device GID and language; when it
                // equals the fixed base address compared below, the tap does nothing.
                String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), devBean.devno, AppPresenter.getLanguage());
                if (url.equals("https://service.sydefen.org/cloud/buy")) {
                    return;
                }
                ULog.d(TAG, "onClick url = " + url);
                intent.putExtra("webUrl", url);
                intent.putExtra("gid", devBean.devno);
                startActivity(intent);
            }
        });

        findViewById(com.jaldezo.sydefen5.R.id.btn_firmware_upgrade).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentInfoActivity.this, EquipmentUpdateFirmwareActivity.class);
                intent.putExtra("DEVICE", devBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Chains one bind call per form field with its layout view id, then bingData. The ids must
     * match the layout set in onCreate, and renaming a view there requires changing it here too.
     */
    private void initDataBind() {
        /**
         * 刷新数据
         */
        equipmentPresenter = new EquipmentPresenter(this, this, devBean);
        equipmentPresenter.getEquipmentBean().bingRegisterTypeTxt(com.jaldezo.sydefen5.R.id.deviceedit_deviceregtype_textview)
                .bingDeviceNameEdt(com.jaldezo.sydefen5.R.id.deviceedit_device_name_editview)
                .bingIpEdt(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_address_editview)
                .bingportEdt(com.jaldezo.sydefen5.R.id.deviceedit_ipdomain_port_editview)
                .bingGidEdt(com.jaldezo.sydefen5.R.id.deviceedit_uid_editview)
                .bingAccountEdt(com.jaldezo.sydefen5.R.id.deviceedit_username_editview)
                .bingPasswordEdt(com.jaldezo.sydefen5.R.id.deviceedit_password_editview)
                .bingChannelNumEdt(com.jaldezo.sydefen5.R.id.deviceedit_channel_num_editview)
                .bingAlarmTxt(com.jaldezo.sydefen5.R.id.deviceedit_device_alarm_textview)
                .bingData();

    }

    /**
     * Installs a custom action bar. The back arrow closes directly for an existing device and asks
     * first when adding. The image edit button is hidden and the text button is used instead; both
     * send clicks to onClick.
     */
    private void initActionBar() {
        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        ImageButton btnLeft = getActionBar().getCustomView().findViewById(
                com.jaldezo.sydefen5.R.id.action_left_bto);
        btnLeft.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devBean != null) {
                    finish();
                } else {
                    quitToAdd();
                }
            }
        });

        btn_action_right = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        btn_action_right.setImageResource(R.drawable.device_edit_s);
        btn_action_right.setOnClickListener(this);
        btn_action_right.setVisibility(View.GONE);

        txt_btn_action_right = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.txt_action_right_bto);
        txt_btn_action_right.setText(R.string.kEdit);
        txt_btn_action_right.setVisibility(View.VISIBLE);
        txt_btn_action_right.setOnClickListener(this);

        TextView title = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        title.setText(getTitle());
    }

    /**
     * Switching into edit mode for a device that is currently playing does not unlock anything
     * yet; alertCloseDialog decides. Switching out always relocks every field, registration type
     * and GID included.
     */
    private void setEditMode(boolean value) {
        isEditMode = value;
        if (isEditMode) {
            if (devBean != null && (FragmentPreview.isDevicePlaying(devBean.devno)
                    || FragmentPlayback.isDevicePlaying(devBean.devno))) {
                alertCloseDialog();
            } else {
                btn_action_right.setImageResource(R.drawable.device_save_s);
                txt_btn_action_right.setText(R.string.kSave);
                updateItemState(true, true);
            }
        } else {
            btn_action_right.setImageResource(R.drawable.device_edit_s);
            txt_btn_action_right.setText(R.string.kEdit);
            updateItemState(false, false);
        }

    }

    /**
     * state enables or disables the fields. editEnable true leaves the registration type and GID
     * as they are, so unlocking never re-enables those two once they are locked. For example, an
     * existing device keeps them locked while its name, user and password become editable.
     */
    private void updateItemState(boolean state, boolean editEnable) {
        if (!editEnable) {
            deviceregtype_textview.setEnabled(state);
            deviceedit_uid_editview.setEnabled(state);
        }

        deviceedit_username_editview.setEnabled(state);
        deviceedit_password_editview.setEnabled(state);
        deviceedit_channel_num_editview.setEnabled(state);
        deviceedit_ipdomain_address_editview.setEnabled(state);
        deviceedit_ipdomain_port_editview.setEnabled(state);
        deviceedit_device_name_editview.setEnabled(state);
        deviceedit_device_alarm_textview.setEnabled(state);
        // The auto-get-channel link is shown only while the fields are editable.
        if (state) {
            deviceedit_channel_num_auto_get_txt.setVisibility(View.VISIBLE);
        } else {
            deviceedit_channel_num_auto_get_txt.setVisibility(View.GONE);
        }

    }

    /**
     * On confirm it posts the stop messages and performs the same unlock steps as setEditMode's
     * else branch. Cancel closes the whole screen instead of leaving it read-only.
     */
    private void alertCloseDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(com.jaldezo.sydefen5.R.string.App_Name))
                .setMessage(getString(R.string.kClosePlayDevice))
                .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭正在播放的预览和回放
                        EventBus.getDefault().post(new PlayInfoMessage(2));
                        EventBus.getDefault().post(new PlayInfoMessage(3));

                        btn_action_right.setImageResource(R.drawable.device_save_s);
                        txt_btn_action_right.setText(R.string.kSave);
                        updateItemState(true, true);
                    }
                })
                .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Single-button prompt used for every validation error; its dismissal leaves the form as it
     * was.
     */
    private void alertMsg(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.kPrompt))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Both results write into the GID field, which also fires the text watcher that recolours it
     * in add mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ERWEIMA) {
            //处理扫描结果（在界面上显示）
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Only result_type 1 is treated as a readable scan; any other type leaves the
                    // field unchanged.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        deviceedit_uid_editview.setText(result);
                    }
                }
            }
        }
        if (requestCode == REQUEST_CODE_LAN_SEARCH) {
            //处理扫描结果（在界面上显示）
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("lansearchresult");
                    deviceedit_uid_editview.setText(result);
                }
            }
        }
    }


    /**
     * Receives the GID produced by the device configuration flow; a null Gid leaves the field
     * untouched.
     */
    public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult result) {
        if (result.Gid != null) {
            deviceedit_uid_editview.setText(result.Gid);
        }
    }

    /**
     * "Login_Success" restores the edit/save text button hidden in onCreate. "Native_Edit_Success"
     * points devBean at the list entry with the same devno, so live view and the settings buttons
     * use the saved values.
     */
    public void onEventMainThread(String action) {
        if ("Login_Success".equals(action)) {
            txt_btn_action_right.setVisibility(View.VISIBLE);
        } else if ("Native_Edit_Success".equals(action)) {
            // The list searched follows the login state; if no entry matches, devBean keeps its
            // old object.
            if (AppPresenter.loginInstance == null) {
                if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                    Iterator<BeanCollections.DeviceBean> iterator = MonitorApp.mBeanCollections.nativeDeviceList.iterator();
                    while (iterator.hasNext()) {
                        BeanCollections.DeviceBean device = iterator.next();
                        if (device.devno.equals(devBean.devno)) {
                            devBean = device;
                            break;
                        }
                    }
                }
            } else {
                if (MonitorApp.mBeanCollections.dlist != null) {
                    Iterator<BeanCollections.DeviceBean> iterator = MonitorApp.mBeanCollections.dlist.iterator();
                    while (iterator.hasNext()) {
                        BeanCollections.DeviceBean device = iterator.next();
                        if (device.devno.equals(devBean.devno)) {
                            devBean = device;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * message.type selects the outcome. Type 0 is an edit result, 1 an add result, 2 and 5 end an
     * auto-get-channel attempt, 3 carries a new password, and 4 is a timeout.
     */
    public void onEventMainThread(EquipmentEventMsg message) {
        boolean isChannelNumNull = false;
        switch (message.type) {
            case 0:
                mPdWait.dismiss();
                // Shows the edit_device_result entry at index result; result 1 is treated as
                // success.
                AppPresenter.showMessage(R.array.edit_device_result, message.result);
                if (message.result == 1) {
                    if (AppPresenter.loginInstance != null) {
                        // When logged in, this activity is registered as ProtocolInteractive's
                        // LoginSuccess listener before the device list is fetched again below.
                        ProtocolInteractive.getInstance().setLoginSuccess(this);
                        sendBroadcast(new Intent("AlarmSettingChange"));
                        AppPreferences preferences = AppPreferences.getPreferences(this, "Settings");
                        // A missing preferences object returns without finishing, so the screen
                        // stays open. An empty stored user finishes without refreshing the list.
                        if (preferences == null) {
                            return;
                        }
                        final String user = preferences.getStringPreferences("user", "");
                        final String pwd = preferences.getStringPreferences("pwd", "");
                        if (user.length() == 0) {
                            finish();
                            return;
                        }

                        // Rebuilds login parameters from the stored user and password on a pool
                        // thread. stoken is the user name followed by the current time in
                        // yyyy-MM-dd-HH:mm:ss form.
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Date mydate = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                                String update = df.format(mydate);
                                BeanCollections.LoginBean login = new BeanCollections.LoginBean();
                                login.plang = MonitorApp.getLanguage();
                                login.ua = user;
                                login.up = pwd;
                                login.token = AppPresenter.getPushToken();
                                login.ptype = MonitorApp.getPhoneType();
                                login.stoken = login.ua + update;
                                login.ugps = "39.123001,116.000312";
                                login.flag = "2";
                                login.apns2_flag = 1;
                                /**
                                 * 添加高级推送标志
                                 */
                                ProtocolInteractive.getInstance().getDeviceList(login, getApplicationContext());
                            }
                        });
                    }
                    // Any successful edit closes the screen, whether or not a list refresh was
                    // scheduled.
                    finish();
                }
                break;
            case 1:
                mPdWait.dismiss();
                if (message.result == 1) {
                    // On add success the new GID goes to gClient.addGID, then saveSuccess closes
                    // this and every other tracked activity before the refresh below is scheduled.
                    gClient.addGID(message.info);
                    saveSuccess(this.getString(R.string.kSaveSucess));
                    if (AppPresenter.loginInstance != null) {
                        ProtocolInteractive.getInstance().setLoginSuccess(this);
                        sendBroadcast(new Intent("AlarmSettingChange"));
                        AppPreferences preferences = AppPreferences.getPreferences(this, "Settings");
                        if (preferences == null) {
                            return;
                        }
                        final String user = preferences.getStringPreferences("user", "");
                        final String pwd = preferences.getStringPreferences("pwd", "");
                        if (user.length() == 0) {
                            finish();
                            return;
                        }
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Date mydate = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                                String update = df.format(mydate);
                                BeanCollections.LoginBean login = new BeanCollections.LoginBean();
                                login.plang = MonitorApp.getLanguage();
                                login.ua = user;
                                login.up = pwd;
                                login.token = AppPresenter.getPushToken();
                                login.ptype = MonitorApp.getPhoneType();
                                login.stoken = login.ua + update;
                                login.ugps = "39.123001,116.000312";
                                login.flag = "2";
                                login.apns2_flag = 1;
                                /**
                                 * 添加高级推送标志
                                 */
                                ProtocolInteractive.getInstance().getDeviceList(login, getApplicationContext());
                            }
                        });
                    }
                } else {
                    // A failed add shows the add_device_result entry at index result and keeps the
                    // form open for correction.
                    AppPresenter.showMessage(R.array.add_device_result, message.result);
                }
                break;
            case 2:
                mPdWait.dismiss();
                // A channel field of "0" or empty after a fetch is reset to "1", so isInputLegal's
                // 1–64 range check can pass.
                if ("0".equals(deviceedit_channel_num_editview.getText().toString().trim())
                        || "".equals(deviceedit_channel_num_editview.getText().toString().trim())) {
                    isChannelNumNull = true;
                }
                if (isChannelNumNull) {
                    deviceedit_channel_num_editview.setText("1");
                    // The failure toast is skipped after a wrong-credentials alert, which already
                    // explained the failure.
                    if (!userOrPasswordError) {
                        AppPresenter.showMessage(this.getString(R.string.kAutoGetChannelFailed));
                    }
                }
                break;
            case 3:
                // The info string is expected as "prefix:password". For example "x:abc" sets the
                // password to "abc" in devBean, in the field, and in the matching entries of both
                // lists. With more than one colon nothing is changed.
                String[] split = message.info.split(":");
                if (split.length == 2) {
                    devBean.devpwd = split[1];
                    deviceedit_password_editview.setText(split[1]);
                }
                // A null dlist returns early, so nativeDeviceList is then not updated either.
                if (MonitorApp.mBeanCollections.dlist == null)
                    return;
                for (BeanCollections.DeviceBean deviceBean :
                        MonitorApp.mBeanCollections.dlist) {
                    if (deviceBean.devno.equals(devBean.devno)) {
                        if (split.length == 2) {
                            deviceBean.devpwd = split[1];
                        }
                        break;
                    }
                }
                if (MonitorApp.mBeanCollections.nativeDeviceList == null)
                    return;
                for (BeanCollections.DeviceBean deviceBean :
                        MonitorApp.mBeanCollections.nativeDeviceList) {
                    if (deviceBean.devno.equals(devBean.devno)) {
                        if (split.length == 2) {
                            deviceBean.devpwd = split[1];
                        }
                        break;
                    }
                }

                break;
            case 4:
                // The timeout case only shows a message and leaves the wait dialog as it is.
                AppPresenter.showMessage(this.getString(R.string.kTimeOut));
                break;
            case 5:
                // Same reset to "1" as case 2. Here the toast also requires deviceOffline to be
                // false, because the offline path has already shown its own message.
                mPdWait.dismiss();
                if ("0".equals(deviceedit_channel_num_editview.getText().toString().trim())
                        || "".equals(deviceedit_channel_num_editview.getText().toString().trim())) {
                    isChannelNumNull = true;
                }
                if (isChannelNumNull) {
                    deviceedit_channel_num_editview.setText("1");
                }
                if (!userOrPasswordError && !deviceOffline) {
                    AppPresenter.showMessage(this.getString(R.string.kAutoGetChannelFailed));
                }
        }
    }

    /**
     * Posts SaveSuccess(true) for other screens, then closes every activity tracked by
     * ActivityManager, this one included.
     */
    private void saveSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new SaveSuccess(true));
        ActivityManager.getInstance().killAllActivity();
        finish();
    }

    /**
     * Whitespace-only input counts as empty, because the text is trimmed first.
     */
    private boolean isNull(TextView view) {
        return view.getText().toString().trim().length() == 0;
    }

    /**
     * Asks before discarding a device that is being added; the isFinishing check avoids finishing
     * twice if the button is pressed again during the close.
     */
    private void quitToAdd() {
        new AlertDialog.Builder(this)
                .setTitle(getString(com.jaldezo.sydefen5.R.string.App_Name))
                .setMessage(getString(R.string.kQuitToAddDevice))
                .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the action bar arrow and returns true, so the default back handling
        // does not also close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (devBean != null) {
                finish();
            } else {
                quitToAdd();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the camera request from the QR button. A granted permission does
            // nothing here, so the user taps the button again to scan.
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //判断是否勾选禁止后不再询问
                        boolean showRequestPermission =
                                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        // For each denied permission whose rationale would not be shown, the
                        // screen offers to open the app's settings page.
                        if (!showRequestPermission) {
                            showDialogPermissions();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it until a button nulls it. It cannot be cancelled by back
     * or outside touch, so one of the two buttons must be pressed.
     */
    public void showDialogPermissions() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(com.jaldezo.sydefen5.R.string.qr_code_permissions))
                    .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goIntentSetting();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }).create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        ULog.d(TAG, " showDialogPermissions  = ");
        if (mDialog != null && !mDialog.isShowing()) {
            // Showing a dialog on a destroyed activity would fail, so the show is skipped in that
            // case.
            if (!isDestroyed()) {
                mDialog.show();
            }
        }
    }

    /**
     * Opens this app's system details page; a failure to start it is only logged.
     */
    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Both the image and the text action button reach this branch. It saves in edit mode
            // and otherwise switches into edit mode.
            case com.jaldezo.sydefen5.R.id.action_right_bto:
            case com.jaldezo.sydefen5.R.id.txt_action_right_bto:
                if ("P2P/Cloud".equals(deviceregtype_textview.getText().toString().trim())) {
                    mGid = deviceedit_uid_editview.getText().toString().trim();
                } else {
                    mGid = deviceedit_ipdomain_address_editview.getText().toString().trim() + ":" + deviceedit_ipdomain_port_editview.getText().toString().trim();
                    ULog.d("EquipmentBean", "ip 地址时的gid =====" + mGid);
                }
                if (isEditMode) {
                    // The device name is checked before isInputLegal, so an empty name is reported
                    // first.
                    if (isNull(deviceedit_device_name_editview)) {
                        alertMsg(this.getString(R.string.kDeviceNameIsNull));
                    } else {
                        // Under this one app name, P2P GIDs must start with "ch" or "vn"; any
                        // other prefix stops the save with an alert.
                        if (AppPresenter.getAppName().equals("OnlyView")) {
                            if ("P2P/Cloud".equals(deviceregtype_textview.getText().toString().trim())) {
                                if (!deviceedit_uid_editview.getText().toString().trim().startsWith("ch") &&
                                        !deviceedit_uid_editview.getText().toString().trim().startsWith("vn")) {
                                    alertMsg(this.getString(R.string.kGIDIsNotSupport));
                                    return;
                                }
                            }
                        }
                        // The save goes to local storage when nobody is logged in and to the
                        // server otherwise. A null devBean chooses add and a non-null one chooses
                        // edit.
                        if (isInputLegal()) {
                            if (AppPresenter.loginInstance == null) {
                                if (devBean == null) {
                                    equipmentPresenter.addDeviceToNative();
                                } else {
                                    equipmentPresenter.editDeviceToNative();
                                }

                            } else {
                                if (devBean == null) {
                                    equipmentPresenter.addDeviceToServer();
                                } else {
                                    equipmentPresenter.editDeviceToServer();
                                }

                            }
                        }
                    }
                } else {
                    // Reached only when not editing, so this always enters edit mode, which may
                    // first ask to stop playback.
                    setEditMode(!isEditMode);
                }

                break;
            // Without camera permission it requests it with code 1, handled in
            // onRequestPermissionsResult; otherwise it opens the scanner for REQUEST_CODE_ERWEIMA.
            case com.jaldezo.sydefen5.R.id.device_barcode_btn:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                } else {
                    intent = new Intent();
                    intent.setClass(this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_CODE_ERWEIMA);
                }
                break;
            case com.jaldezo.sydefen5.R.id.device_wifi_btn:
                // LAN search is opened only on a Wi-Fi connection; otherwise a toast explains why.
                if (PhoneUtil.isWifi(getApplicationContext())) {
                    intent = new Intent();
                    intent.setClass(this, LanSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_CODE_LAN_SEARCH);
                } else {
                    ToastUtil.showToast(this, getString(R.string.kiswifi));
                }

                break;
            /**
             * 点击自动获取通道号
             */
            case com.jaldezo.sydefen5.R.id.deviceedit_channel_num_auto_get_txt:
                // Auto-get channel sets mGid from the GID field text for both registration types
                // and clears deviceOffline, so the next offline status for that GID is reported
                // once.
                mGid = deviceedit_uid_editview.getText().toString().trim();
                deviceOffline = false;

                // IP/DDNS needs both address and port, and P2P/Cloud needs a GID; a missing value
                // alerts and stops before any request.
                if ("IP/DDNS".equals(deviceregtype_textview.getText().toString())) {
                    if (isNull(deviceedit_ipdomain_address_editview) || isNull(deviceedit_ipdomain_port_editview)) {
                        alertMsg(this.getString(R.string.kGidOrAdressNoNull));
                        return;
                    }
                } else if ("P2P/Cloud".equals(deviceregtype_textview.getText().toString().trim())) {
                    if (TextUtils.isEmpty(mGid)) {
                        alertMsg(this.getString(R.string.kGidNoNull));
                        return;
                    }
                }
                // The GID is passed to gClient.addGID before the presenter starts fetching the
                // channel count; replies arrive as setChannelNums or event cases 2 and 5.
                gClient.addGID(mGid);
                equipmentPresenter.autoGetChannel();

                break;
            /**
             * 修改摄像头总数
             */
            case com.jaldezo.sydefen5.R.id.deviceedit_channel_num_editview:
                // Index 6 is the auto-get entry; indexes 0–5 write the chosen count. The current
                // text preselects its entry, for example "8" preselects index 2, and anything else
                // preselects index 0.
                final String[] channelStrs = new String[]{"1", "4", "8", "16", "32", "64", getString(R.string.kAutogetChannelNum)};

                int selectedChannelIdx = 0;

                for (int i = 0; i < channelStrs.length; i++) {
                    if (deviceedit_channel_num_editview.getText().toString().trim().equals(channelStrs[i])) {
                        selectedChannelIdx = i;
                        break;
                    }
                }

                DialogInterface.OnClickListener channelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 6) {
                            deviceedit_channel_num_editview.setText(channelStrs[which]);
                            dialog.dismiss();
                        } else {
                            // This path calls autoGetChannel directly, without the field checks,
                            // the gClient.addGID call or the deviceOffline reset of the auto-get
                            // link.
                            equipmentPresenter.autoGetChannel();
                            dialog.dismiss();
                        }

                    }
                };

                new AlertDialog.Builder(this).setTitle(getString(R.string.kChannelSelect))
                        .setSingleChoiceItems(channelStrs, selectedChannelIdx, channelListener)
                        .setNegativeButton(getString(R.string.kCancel), null)
                        .show();
                break;
            /**
             * 是否开启报警
             */
            case com.jaldezo.sydefen5.R.id.deviceedit_device_alarm_textview:
                // The current text preselects the dialog, index 0 when it equals kOpen and 1
                // otherwise; picking writes the matching label back.
                final String alarms[] = {kOpen, kClose};
                int selectedAlarm = deviceedit_device_alarm_textview.getText().toString().trim().equals(kOpen) ? 0 : 1;
                DialogInterface.OnClickListener alarmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceedit_device_alarm_textview.setText(alarms[which]);
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(this).setTitle(getString(R.string.kAlarmSwitch))
                        .setSingleChoiceItems(alarms, selectedAlarm, alarmListener)
                        .setNegativeButton(getString(R.string.kCancel), null)
                        .show();

                break;
            /**
             * 注册类型（芯片类型）
             */
            case com.jaldezo.sydefen5.R.id.deviceedit_deviceregtype_textview:
                final String regs[] = {"IP/DDNS", "P2P/Cloud"};
                // 两者都不匹配时不预选任何一项
                int selectedReg = 2;
                // The current registration type preselects its entry in the dialog; picking one
                // writes that text and swaps between the GID row and the address and port rows.
                String regString = deviceregtype_textview.getText().toString().trim();
                for (int i = 0; i < 2; i++) {
                    if (regString.equals(regs[i])) {
                        selectedReg = i;
                        break;
                    }
                }

                DialogInterface.OnClickListener regListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceregtype_textview.setText(regs[which]);
                        if (deviceregtype_textview.getText() == "IP/DDNS") {
                            deviceedit_uid_row.setVisibility(View.GONE);
                            deviceedit_ipdomain_address_row.setVisibility(View.VISIBLE);
                            deviceedit_ipdomain_port_row.setVisibility(View.VISIBLE);
                        } else if (deviceregtype_textview.getText() == "P2P/Cloud") {
                            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
                            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
                            deviceedit_uid_row.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(this).setTitle(getString(R.string.kRegisterType))
                        .setSingleChoiceItems(regs, selectedReg, regListener)
                        .setNegativeButton(getString(R.string.kCancel), null)
                        .show();
                break;
            /**
             * 进入设备播放页面
             */
            case com.jaldezo.sydefen5.R.id.deviceedit_startlive_button:
                //判断设备是否需要重启
                if (Configure.RESET_LIST.contains(devBean.devno)) {
                    // A device listed in Configure.RESET_LIST stops here with a restart prompt
                    // instead of opening live view.
                    showRestartDialog(getString(com.jaldezo.sydefen5.R.string.restart_your_device));
                    return;
                }
                // VIP status 0 blocks live view with the expired-service dialog when the device
                // status is 2 or the device is missing from Configure.LIST. A device absent from
                // sVIPList gets -1 and skips both checks.
                if (VIPStatus(devBean.devno) == 0) {
                    if (deviceStatus(devBean.devno) == 2) {
                        showVIPDialog(String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired), devBean.devname), devBean.devno);
                        return;
                    }
                    if (!Configure.LIST.contains(devBean.devno)) {
                        showVIPDialog(String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired), devBean.devname), devBean.devno);
                        return;
                    }
                }
                // The screen finishes before MainActivity starts, and the handler below still runs
                // on the main looper after that.
                finish();
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("pos", R.drawable.new_menu_preview);
                startActivity(intent);
                //打开预览页面，稍后把该设备的通道信息发过去
                ArrayList<DeviceInfo> childList = new ArrayList<DeviceInfo>();
                // One DeviceInfo per channel, numbered from 0; for example chanums "4" gives
                // channels 0 to 3. A non-numeric chanums gives an empty list.
                if (IsDigit.isNumeric(devBean.chanums)) {
                    for (int i = 0; i < Integer.valueOf(devBean.chanums); i++) {
                        childList.add(new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, i, devBean.chaname, devBean.gidtype, Integer.valueOf(devBean.chanums), devBean.status));
                    }
                }
                // The channel list is posted 1000 ms after MainActivity starts, together with
                // getChannelNum of its size, so "4" channels post layout value 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PlayInfoMessage(childList, 1, getChannelNum(childList.size())));
                    }
                }, 1000);
                break;
            // Channel names can be edited only for a device whose status in DeviceStatusManager is
            // above 0. A known offline device shows its status in the message, and an unknown one
            // shows -2.
            case com.jaldezo.sydefen5.R.id.get_channel_name_tv://获取通道名称
                if (devBean == null) {
                    return;
                }
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap =
                        DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(devBean.devno)) {
                    DeviceStatusManager.DeviceStatusObject dsb = statusMap.get(devBean.devno);
                    if (dsb.getDevStatus() > 0) {
                        equipmentPresenter.autoGetChannelName();
                        intent = new Intent(this, EditorChannelNameActivity.class);
                        intent.putExtra("devBean", devBean);
                        startActivity(intent);
                    } else {
                        showMessage(String.format(getResources().getString(com.jaldezo.sydefen5.R.string.device_offline), dsb.getDevStatus()));
                    }
                } else {
                    showMessage(String.format(getResources().getString(com.jaldezo.sydefen5.R.string.device_offline), -2));
                }
                break;
        }
    }

    /**
     * Informational prompt whose single button only dismisses it.
     */
    private void showRestartDialog(String msg) {
        DialogUtil.getConfirmDialog(this, msg, getString(R.string.yes), new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Linear search of sVIPList by GID, returning the first match's status, or -1 when the GID is
     * absent.
     */
    private int VIPStatus(String gid) {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                return ProtocolInteractive.sVIPList.get(i).status;
            }
        }
        return -1;
    }

    /**
     * "Go to subscribe" opens the purchase page for this GID unless the built URL equals the fixed
     * base address; the other button only dismisses.
     */
    private void showVIPDialog(String msg, final String gid) {
        new DialogUtil(EquipmentInfoActivity.this, msg, new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
                String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
                if (url.equals("https://service.sydefen.org/cloud/buy")) {
                    return;
                }
                Intent intent = new Intent(EquipmentInfoActivity.this, CheckCloudActivity.class);
                intent.putExtra("webUrl", url);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        }, new DialogUtil.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }, getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe), getString(R.string.no)).dialogShow();
    }

    /**
     * Returns the device's entry from the shared status map, or -1 when it has none. The lookup
     * uses devBean.devno.
     */
    private int deviceStatus(String gid) {
        int i = -1;
        ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap =
                DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
        if (statusMap.containsKey(devBean.devno)) {
            DeviceStatusManager.DeviceStatusObject dsb = statusMap.get(devBean.devno);
            i = dsb.getDevStatus();
        }
        return i;
    }

    /**
     * Same search as VIPStatus, returning the line field, or 0 when the GID is absent.
     */
    private int VIPLine(String gid) {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                return ProtocolInteractive.sVIPList.get(i).line;
            }
        }
        return 0;
    }

    /**
     * Same search again, returning is_vip_support, or 0 when the GID is absent.
     */
    private int VIPLineSupport(String gid) {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                return ProtocolInteractive.sVIPList.get(i).is_vip_support;
            }
        }
        return 0;
    }

    /**
     * Only events for the current mGid count. Status -2 while a fetch is running closes the wait
     * dialog, shows the offline message and sets deviceOffline, so repeated -2 events are ignored.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus msg) {
        ULog.d(TAG, "onEventMainThread message.gid ========" + msg.gid + "\n" + msg.status);
        if (msg.gid.equals(mGid)) {
            // -2: 设备离线
            if (msg.status == -2 && !deviceOffline) {
                mPdWait.dismiss();
                AppPresenter.showMessage(getString(R.string.kDeviceOfficeAutoGetChannelFailed));
                deviceOffline = true;
            }
        }
    }

    /**
     * Strings shorter than 7 or longer than 128 characters are rejected. The regex uses find, so
     * it may match a dotted quad inside longer text; when it does, the whole string must split
     * into exactly four parts, each within 0–255.
     */
    private boolean isLegalIP(String ip) {
        if (ip.length() < 7 || ip.length() > 128 || "".equals(ip)) {
            return false;
        }
        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern patten = Pattern.compile(regex);
        Matcher matcher = patten.matcher(ip);
        boolean isIP = matcher.find();
        if (isIP) {
            String hosts[] = ip.split("\\.");
            if (hosts.length == 4) {
                try {
                    for (String host : hosts) {
                        if (Integer.parseInt(host) < 0 || Integer.parseInt(host) > 255) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            return false;
        }
        // Text with no dotted quad, such as a host name, passes whenever split returns at least
        // one part; a string of only dots splits into zero parts and fails.
        String hosts[] = ip.split("\\.");
        if (hosts.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and the first failure alerts and returns false. P2P needs a GID; IP/DDNS
     * needs an address that passes isLegalIP and a port. Both need a user name and a channel count
     * from 1 to 64, so "128" is rejected. The password is not checked.
     */
    private boolean isInputLegal() {
        if ("P2P/Cloud".equals(deviceregtype_textview.getText().toString().trim())) {
            if (isNull(deviceedit_uid_editview)) {
                alertMsg(this.getString(R.string.kGIDIsNull));
                return false;
            }
        } else {
            if (isNull(deviceedit_ipdomain_address_editview)) {
                alertMsg(this.getString(R.string.kIPIsNull));
                return false;
            }
            if (!isLegalIP(deviceedit_ipdomain_address_editview.getText().toString().trim())) {
                alertMsg(this.getString(R.string.kIPIsError));
                return false;
            }
            if (isNull(deviceedit_ipdomain_port_editview)) {
                alertMsg(this.getString(R.string.kPort));
                return false;
            }
        }
        if (isNull(deviceedit_username_editview)) {
            alertMsg(this.getString(R.string.kUserIsNull));
            return false;
        }
        if (isNull(deviceedit_channel_num_editview)) {
            alertMsg(this.getString(R.string.kChannelNumIsNull));
            return false;
        }
        int num = Integer.valueOf(deviceedit_channel_num_editview.getText().toString().trim());
        if (num > 64 || num < 1) {
            alertMsg(this.getString(R.string.kChannelNumRange));
            return false;
        }
        return true;
    }

    /**
     * Presenter hook that opens the shared wait dialog, which the event handlers close.
     */
    @Override
    public void showDialog() {
        mPdWait.showDialog();
    }


    /**
     * Presenter hook for a one-button prompt, built the same way as alertMsg.
     */
    @Override
    public void showDialog(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.kPrompt))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(message)
                .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Both showMessage overloads pass straight through to AppPresenter; the two-argument one picks
     * entry index from the array resource.
     */
    @Override
    public void showMessage(String msg) {
        AppPresenter.showMessage(msg);
    }

    @Override
    public void showMessage(int array, int index) {
        AppPresenter.showMessage(array, index);
    }

    /**
     * A value of "-1" means the device rejected the user name or password, and it is routed
     * through the handler. An empty value is ignored. Any other value is kept in channelNum, which
     * setChannelName sends with the names in place of the stored count.
     */
    @Override
    public void setChannelNums(String channelNum) {
        if ("-1".equals(channelNum)) {
            handler.sendEmptyMessage(NAME_OR_PASSWORD_ERRER);
        } else {
            if (TextUtils.isEmpty(channelNum)) {
                return;
            }
            this.channelNum = channelNum;
            // The fetched count overwrites whatever the user typed in the channel field.
            deviceedit_channel_num_editview.setText(channelNum);
            if (devBean != null) {
                // Only an existing device goes on to fetch channel names; when adding, the count
                // is just filled in.
                equipmentPresenter.autoGetChannelName();
            }
        }
    }

    /**
     * The post runs 500 ms later on the handler. Without a fetched channel count the device's
     * stored count is sent. Note that ChannelName takes its arguments in the order msg, channelNum,
     * gid, password, user, which differs from this method's parameter order.
     */
    @Override
    public void setChannelName(final String channelJson, final String user, final String password, final String gid) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty channelNum falls back to the device's stored count; for example
                // channelNum "" with chanums "4" posts "4", and when both are empty nothing is
                // posted.
                String num = TextUtils.isEmpty(channelNum) && devBean != null ? devBean.chanums : channelNum;
                if (TextUtils.isEmpty(num)) {
                    return;
                }
                EventBus.getDefault().post(new ChannelName(channelJson, num, gid, password, user));
            }
        }, 500);

    }


    /**
     * The order, open first, matches the indexes the alarm dialog in onClick uses.
     */
    @Override
    public String[] getAlarmSwitch() {
        return new String[]{kOpen, kClose};
    }

    @Override
    public View getRootView() {
        // Presenter hook returning the layout's root view.
        return findViewById(com.jaldezo.sydefen5.R.id.equipment_root_view);
    }

    /**
     * On a pool thread, clears every stored device-info row and then inserts one holding the
     * returned JSON, so the table keeps only the latest list.
     */
    @Override
    public void loginSuccess(final String json) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().deleteAll();
                DBDiviceInfoBean daiviceInfoBean =
                        new DBDiviceInfoBean(null, json);
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(daiviceInfoBean);
            }
        });

    }

    /**
     * Maps a channel count to a layout value: 1 gives 1, 0 or 2–4 give 2, 5–9 give 3, 10 and above
     * give 4, and only negative sizes reach 0. For example 16 channels give 4.
     */
    private int getChannelNum(int size) {
        if (size == 1) {
            return 1;
        } else if (1 < size && size < 5 || size == 0) {
            return 2;
        } else if (4 < size && size < 10) {
            return 3;
        } else if (size > 9) {
            return 4;
        }
        return 0;
    }

    /**
     * Created with the activity on the main thread, so its messages and the delayed setChannelName
     * post run on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case REFRESH:
                    mGet_channel_name.setVisibility(View.VISIBLE);
                    break;
                case NAME_OR_PASSWORD_ERRER:
                    // Clears any queued copies of this message so a burst of "-1" replies shows
                    // one alert, then sets userOrPasswordError to keep the failure toasts quiet.
                    handler.removeMessages(NAME_OR_PASSWORD_ERRER);
                    alertMsg(getString(R.string.kEquipmentUserNameOrPasswordEnrr));
                    userOrPasswordError = true;
                    break;
            }
        }
    };

    /**
     * EventBus payload posted by setChannelName with the channel JSON, count, GID and credentials.
     * As a non-static inner class, each instance holds a reference to this activity.
     */
    public class ChannelName {

        private String msg;
        private String channelNum;
        private String gid;
        private String user;
        private String password;

        public ChannelName(String msg, String channelNum, String gid, String password, String user) {
            this.msg = msg;
            this.channelNum = channelNum;
            this.gid = gid;
            this.password = password;
            this.user = user;
        }

        public String getChannelNum() {
            return channelNum;
        }

        public void setChannelNum(String channelNum) {
            this.channelNum = channelNum;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }
    }
}
