/*
 * The advanced settings hub for one device, leading to password change, time sync and init
 * settings. It registers with EventBus in onCreate and unregisters in onDestroy. While it is
 * registered, onEventMainThread receives the password-change event from
 * EquipmentPasswordModifyActivity and updates devBean.devpwd. Later time syncs and child screens
 * therefore use the new password. Time sync goes through SyncTimePresenter, which reports back
 * through syncResult and the dialog callbacks.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.interfaces.ISyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.SyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.view.ISyncTimeView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

import de.greenrobot.event.EventBus;

public class EquipmentSettingActivity extends BaseActivity implements ISyncTimeView {

    private DialogUtil mPdWait;

    public static final String Intent_Key = "DEVICE";

    private BeanCollections.DeviceBean devBean;

    private ISyncTimePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy. Without that, the bus would keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_device_setting);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        }

        setTitle(getString(com.common.gooclient.R.string.kadvancedSet));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();

        initView();

        presenter = new SyncTimePresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The de.greenrobot EventBus finds this method by its name and calls it on the main thread.
     */
    public void onEventMainThread(EquipmentEventMsg message) {
        // Only type 3 with result 1, as posted after a successful password change, updates the
        // bean.
        if (message.type == 3) {
            if (message.result == 1) {
                // info is "devno:password"; the password itself may contain ':'
                String[] userInfoArr = message.info.split(":", 2);
                // A message with no colon splits into one element and is ignored. "AB12:p:w" gives
                // ["AB12", "p:w"], and the second element becomes devpwd.
                if (userInfoArr.length == 2) {
                    devBean.devpwd = userInfoArr[1];
                }
            }
        }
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

        findViewById(R.id.ly_edit_account_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentSettingActivity.this, EquipmentPasswordModifyActivity.class);
                // devBean is passed even if it is null. The password screen handles a missing bean
                // on its own.
                intent.putExtra(EquipmentPasswordModifyActivity.Intent_Key, devBean);
                startActivity(intent);
                LogUtil.v("FreecamPro", "onClick");
            }
        });
        findViewById(R.id.ly_time_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.v("FreecamPro", "时间同步");
                if (devBean != null) {
                    DeviceInfo deviceInfo =new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    deviceInfo.devPassword = devBean.devpwd;
                    // The activity itself is passed as the extra argument, next to the credentials
                    // taken from the current bean.
                    presenter.syncEquipmentTime(deviceInfo,EquipmentSettingActivity.this);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });
        findViewById(R.id.ly_device_init_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentSettingActivity.this, EquipmentInitSetActivity.class);
                intent.putExtra(EquipmentInitSetActivity.Intent_Key, devBean);
                startActivity(intent);
                LogUtil.v("FreecamPro", "onClick");
            }
        });
    }

    @Override
    public void showDialog() {
        if (mPdWait != null) {
            mPdWait.showDialog();
        }
    }

    @Override
    public void dismissDialog() {
        // Skips the dismiss while the activity is finishing, as well as when the wait dialog was
        // never created.
        if (!isFinishing() && mPdWait != null) {
            mPdWait.dismiss();
        }
    }

    @Override
    public void syncResult(int result) {
        String[] resultArray = getResources().getStringArray(com.common.gooclient.R.array.result_code_sync_time);
        // Only code 0 shows a message, resultArray[0]; other codes show nothing.
        if (result == 0) {
            AppPresenter.showMessage(resultArray[result]);
        }
    }
}
