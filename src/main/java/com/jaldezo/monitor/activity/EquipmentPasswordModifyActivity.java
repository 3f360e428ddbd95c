/*
 * A screen for changing a device account's password. The confirm button reads the three fields,
 * trims them, and passes them to EditPasswordPresenter with a DeviceInfo. editResult shows a
 * message for failure codes. On code 1 it stores the new password in the bean, posts an event so
 * that EquipmentSettingActivity can update its copy, and syncs the saved password either locally
 * or to the server. SyncResults then closes the wait dialog and the screen.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.ui.component.ClearEditText;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.presenter.EditPasswordPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEditPasswordView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

import de.greenrobot.event.EventBus;

public class EquipmentPasswordModifyActivity extends BaseActivity implements IEditPasswordView {

    private ClearEditText oldPasswordEdt;
    private ClearEditText newPasswordEdt;
    private ClearEditText confirmPasswordEdt;

    private BeanCollections.DeviceBean devBean;

    private DialogUtil mPdWait;

    public static final String Intent_Key = "DEVICE";

    private EditPasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_password);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        } else {
            // finish() does not stop onCreate, so setup continues with devBean null; the button
            // listener checks for that.
            finish();
        }

        setTitle(getString(com.common.gooclient.R.string.kSetEditAccountPwd));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();

        initView();

        presenter = new EditPasswordPresenter(this, this);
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

        oldPasswordEdt = findViewById(R.id.edt_old_password);
        newPasswordEdt = findViewById(R.id.edt_new_password);
        confirmPasswordEdt = findViewById(R.id.edt_confirm_password);

        findViewById(R.id.btn_confirm_edit_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordEdt.getText().toString().trim();
                String newPassword = newPasswordEdt.getText().toString().trim();
                String confirmPassword = confirmPasswordEdt.getText().toString().trim();
                if (devBean != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    // The old password typed by the user is sent as the credential, because the
                    // device still holds it until the change succeeds.
                    deviceInfo.devPassword = oldPassword;
                    presenter.editPassword(deviceInfo,oldPassword,newPassword,confirmPassword);
                }
            }
        });
    }

    @Override
    public void editResult(int code) {
        String[] codeArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_modify_password);

        // The bounds check keeps a code outside the array from throwing. Code 1 is left out
        // because SyncResults shows that message once the sync returns 1. Off the main thread no
        // message is shown.
        if (code >= 0 && code < codeArray.length && code != 1 && AppPresenter.isMainThread()) {
            AppPresenter.showMessage(codeArray[code]);
        }

        if (code == 1) {
            // The new password is read from the field again, trimmed the same way as when it was
            // sent.
            String newPassword = newPasswordEdt.getText().toString().trim();
            devBean.devpwd = newPassword;

            // For example, devno "AB12" with password "p:w" gives "AB12:p:w". The receiver splits
            // it at the first colon only.
            String devKey = devBean.devno + ":" + devBean.devpwd;

            // The receiver acts only on type 3 with result 1.
            EventBus.getDefault().post(new EquipmentEventMsg(3, 1, devKey));

            // With no login instance the password is synced to local storage; otherwise it is
            // synced to the server.
            if (AppPresenter.loginInstance == null) {
                presenter.SyncPasswordToNative(devBean);
            } else {
                presenter.SyncPasswordToServer(devBean);
            }
        }
    }

    @Override
    public void SyncResults(int code) {
        dismissDialog();
        String[] resultArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_modify_password);

        // Only code 1 shows a message here, and the screen closes whatever the code is.
        if (code == 1) {
            AppPresenter.showMessage(resultArray[code]);
        }

        finish();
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
}
