/*
 * Entry screen for adding a device by sound. Its button checks that Wi-Fi is on and connected
 * before opening AddSonicConfigeActivity, where the pairing runs. It stays registered on EventBus
 * from onCreate until onDestroy. It finishes itself when pairing posts an APConfigueResult with a
 * gid or a successful SaveSuccess, so the user does not come back to it.
 */
package com.jaldezo.monitor.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.base.tools.PermissionsChecker;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.network.utils.NetworkTools;

import de.greenrobot.event.EventBus;

public class AddSonicDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before pairing can start, so events posted by AddSonicConfigeActivity are
        // received.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_add_sonic_device);
        setTitle(getString(com.common.gooclient.R.string.kAddDevice));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        findViewById(R.id.btn_add_sonic_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkTools.isWifiOpened(getApplicationContext())) {
                    Toast.makeText(AddSonicDeviceActivity.this,
                            getString(com.common.gooclient.R.string.kPleaseTurnOnYourPhonesWiFi), Toast.LENGTH_SHORT).show();
                    return;

                }
                if (!NetworkTools.isWifiConnected(getApplicationContext())) {
                    ToastUtil.showToast(AddSonicDeviceActivity.this, com.common.gooclient.R.string.kNoConnectWifi);
                    return;

                }
                startActivity(new Intent(AddSonicDeviceActivity.this, AddSonicConfigeActivity.class));

            }
        });
    }

    private void initActionBar() {
        getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);

        ImageButton backBtn = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        backBtn.setImageResource(R.drawable.back_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView actionTitleText = getActionBar().getCustomView().findViewById(R.id.action_title_text);
        actionTitleText.setText(getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so if microphone permission is missing when the user returns, a
        // message is shown and the screen closes.
        if (PermissionsChecker.lacksPermission(AddSonicDeviceActivity.this,Manifest.permission.RECORD_AUDIO)) {
            AppPresenter.showMessage(getResources().getString(com.common.gooclient.R.string.kNoRecordPermission));
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for each APConfigueResult; a null Gid is ignored.
     */
    public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult messageEvent) {
        if (messageEvent.Gid != null) {
            AddSonicDeviceActivity.this.finish();
        }

    }

    /**
     * AddSonicConfigeActivity posts SaveSuccess(true) both after a success and when the device
     * already exists; a false value keeps this screen open.
     */
    public void onEventMainThread(SaveSuccess messageEvent) {
        if (messageEvent.success) {
            AddSonicDeviceActivity.this.finish();
        }
    }
}
