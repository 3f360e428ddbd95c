/*
 * A settings screen that offers two device actions, reboot and factory reset, for the device
 * passed in through the launching Intent. onCreate reads the serialized device bean, builds the
 * custom action bar, wires the two rows and then creates the presenter. Each row only opens a
 * confirmation dialog, and only the dialog's confirm button builds a DeviceInfo and calls the
 * presenter. The presenter answers through the IInitSettingView callbacks: showDialog and
 * dismissDialog drive the wait dialog, and rebootResult and resetFactoryResult turn a result code
 * into a message.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.interfaces.IInitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.InitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IInitSettingView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public class EquipmentInitSetActivity extends BaseActivity implements IInitSettingView {

    /**
     * Stays null when the Intent has no extras or no entry under Intent_Key. Both row listeners
     * check it before opening the dialog, and the confirm handler relies on that check.
     */
    private BeanCollections.DeviceBean devBean;

    private DialogUtil mPdWait;

    /**
     * Callers put the device bean under this key; EquipmentSettingActivity uses it when it
     * launches this screen.
     */
    public static final String Intent_Key = "DEVICE";

    private IInitSettingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_device_set);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        }

        setTitle(getString(com.common.gooclient.R.string.kSetDeviceInit));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();

        initView();

        // Created last in onCreate. It is only used inside the dialog's confirm handler, and that
        // handler can only run after onCreate has returned.
        presenter = new InitSettingPresenter(this, this);
    }

    private void initActionBar() {
        // INVISIBLE hides the button but keeps its layout space, unlike GONE.
        getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ImageButton leftImageButton = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        leftImageButton.setImageResource(R.drawable.back_selector);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = getActionBar().getCustomView().findViewById(R.id.action_title_text);
        // Copies the title that onCreate set, so initActionBar must run after setTitle.
        titleText.setText(getTitle());
    }

    private void initView() {
        mPdWait = new DialogUtil(this);

        findViewById(R.id.ly_reboot_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.v("FreecamPro", "重启设备");
                if (devBean != null) {
                    String message = getResources().getString(com.common.gooclient.R.string.kRebootDevice);
                    // Passing true selects reboot in showPromptDialog; the factory reset row
                    // passes false.
                    showPromptDialog(message, true);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });
        findViewById(R.id.ly_factory_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.v("FreecamPro", "出厂化设置设备");
                if (devBean != null) {
                    String message = getResources().getString(com.common.gooclient.R.string.kResetFactory);
                    showPromptDialog(message, false);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });

    }

    /**
     * isRoot chooses the presenter call: true reboots and false resets. Both branches copy devno,
     * devuser and devpwd into a fresh DeviceInfo. With no negative button, closing the dialog any
     * other way does nothing.
     */
    private void showPromptDialog(String message, final boolean isRoot) {
        new AlertDialog.Builder(this).setTitle(getString(com.common.gooclient.R.string.kPrompt))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(message)
                .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isRoot) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.devGid = devBean.devno;
                            deviceInfo.devAccount = devBean.devuser;
                            deviceInfo.devPassword = devBean.devpwd;
                            presenter.rebootEquipment(deviceInfo);
                        } else {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.devGid = devBean.devno;
                            deviceInfo.devAccount = devBean.devuser;
                            deviceInfo.devPassword = devBean.devpwd;
                            presenter.factoryResetEquipment(deviceInfo);
                        }
                    }
                })
                .show();
    }

    @Override
    public void showDialog() {
        if (mPdWait != null) {
            mPdWait.showDialog();
        }
    }

    @Override
    public void dismissDialog() {
        if (mPdWait != null) {
            mPdWait.dismiss();
        }
    }

    @Override
    public void rebootResult(int result) {
        // Only code 0 shows a message, resultArray[0]; any other code, such as 2, shows nothing.
        String[] resultArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_reboot);

        if (result == 0) {
            AppPresenter.showMessage(resultArray[result]);
        }
    }

    @Override
    public void resetFactoryResult(int result) {
        String[] resultArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_reset_factory);

        // Same rule as rebootResult, using the factory reset message array.
        if (result == 0) {
            AppPresenter.showMessage(resultArray[result]);
        }
    }

}
