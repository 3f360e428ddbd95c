/*
 * A firmware upgrade screen. onCreate builds a DeviceInfo from the Intent's bean and starts a
 * chain of steps: query the device version, then on success query the server with it. If the
 * server returns result 1, the screen asks the user to upgrade and starts the update. Update
 * progress is written into the wait dialog's text. isUpdateNow records an update started from the
 * confirm dialog; while it is true, Back stops the update instead of leaving.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.model.device.interfaces.IUpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.UpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.view.IUpdateFirmwareView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public class EquipmentUpdateFirmwareActivity extends BaseActivity implements IUpdateFirmwareView {

    private TextView currentVersion;
    private TextView newstVersion;

    /**
     * Stays null when the Intent has no extras. A null bean also finishes the screen.
     */
    private DeviceInfo deviceInfo;

    private IUpdateFirmwarePresenter presenter;

    private DialogUtil mPdWait;

    public static final String Intent_Key = "DEVICE";

    /**
     * Set when the user confirms the upgrade, and cleared by stopUpdateResult or by Back.
     */
    private boolean isUpdateNow =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BeanCollections.DeviceBean devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
            if(devBean != null){
                deviceInfo = new DeviceInfo();
                deviceInfo.devGid = devBean.devno;
                deviceInfo.devAccount = devBean.devuser;
                deviceInfo.devPassword = devBean.devpwd;
            }else {
                LogUtil.v("FreecamPro", "设备数据为空");
                // finish() does not return from onCreate, so the remaining setup and the version
                // request still run.
                finish();
            }
        }

        setTitle(getString(com.common.gooclient.R.string.kFirmwareUpgrade));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();

        initView();

        presenter = new UpdateFirmwarePresenter(this, this);

        // mPdWait is created in initView, so this call must come after it.
        mPdWait.showDialog("获取设备版本");
        presenter.getFirmWareVersion(deviceInfo);
    }

    private void initActionBar() {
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
        titleText.setText(getTitle());
    }

    private void initView() {
        mPdWait = new DialogUtil(this);

        currentVersion = findViewById(R.id.current_version_detail);
        newstVersion = findViewById(R.id.newest_version_detail);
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
    public void onGetEquipmentVersionFail(int code) {
        AppPresenter.showMessage("获取设备版本失败");
    }

    @Override
    public void onGetEquipmentVersionSucceed(FirmwareVersionBean bean) {
        // A bean that reports isNull() counts as a failure, and no server query is made.
        if (bean.isNull()) {
            AppPresenter.showMessage("获取设备版本失败");
        }else {
            mPdWait.showDialog("获取服务器版本");
            presenter.getSeverFirmWareVersion(bean);
            currentVersion.setText(bean.getAppCom() + "."+ bean.getSolCom() + "."+bean.getReleaseTime()+"."+bean.getHDVersion());
        }
    }

    @Override
    public void onGetServeVersionFail(int code) {
        AppPresenter.showMessage("获取服务器版本失败");
    }

    @Override
    public void onGetServeVersionSucceed(int result, String info) {
        // The server's info text is shown whatever the result is.
        newstVersion.setText(info);

        // Result 1 opens the upgrade prompt. Any other result selects a message from
        // result_code_service_firmware by index.
        if (result == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.App_Name))
                    .setMessage(AppPresenter.getStringRes(R.string.kFirmwareUpdateMessage))
                    .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Set before the update starts, so a Back press during the update goes
                            // to the stop request.
                            isUpdateNow =true;
                            presenter.startUpdateFirmware(deviceInfo);
                        }
                    })
                    .setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel closes the screen without updating.
                            finish();
                        }
                    })
                    .show();
        } else {
            String[] codeArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_service_firmware);
            AppPresenter.showMessage(codeArray[result]);
        }
    }

    @Override
    public void stopUpdateResult(int result) {
        // Any stop result clears the flag, whatever its code.
        isUpdateNow =false;
    }

    @Override
    public void getUpdateStatusFail(int code) {
        AppPresenter.showMessage("更新失败");
    }

    @Override
    public void updateFirmwareStatus(int state, int size, int process) {
        // Shows the raw state, total size and progress numbers one after another.
        mPdWait.setDialogMessage("状态："+state+"总尺寸："+size+"进度："+process);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only caught while an update is running. Returning true keeps the screen open,
        // and clearing the flag first lets a second Back leave normally.
        if(isUpdateNow && keyCode == KeyEvent.KEYCODE_BACK){
            isUpdateNow =false;
            presenter.stopUpdateFirmWare(deviceInfo);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
