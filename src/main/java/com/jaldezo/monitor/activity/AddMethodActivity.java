/*
 * Lets the user pick how to add a device: tapping the AP row opens DeviceAddApActivity and the
 * other row opens EquipmentInfoActivity. onCreate registers the screen with the ActivityManager
 * singleton, wires both rows to this activity's onClick and sets up a custom action bar whose back
 * button finishes the screen. When the screen is destroyed it calls killAllActivity on the same
 * singleton.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.utils.ActivityManager;

/**
 * 手动添加--添加设备方法选择
 */
public class AddMethodActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "AddMethodActivity";

    private LinearLayout mNewDeviceApLl, mNewDeviceConnectLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_method);
        // This registration pairs with the killAllActivity call in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        initView();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().killAllActivity();
    }

    private void initActionBar() {
        // The custom view is installed first because the lookups below search getCustomView.
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        ImageButton leftButton = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        leftButton.setImageResource(R.drawable.back_selector);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        TextView titleTextView = getActionBar().getCustomView().findViewById(R.id.action_title_text);
        titleTextView.setText(getString(com.common.gooclient.R.string.kAddDevice));
    }

    /**
     * Both rows share this activity as listener, so onClick tells them apart by view id.
     */
    private void initView() {
        mNewDeviceApLl = findViewById(R.id.new_device_ap_ll);
        mNewDeviceApLl.setOnClickListener(this);
        mNewDeviceConnectLl = findViewById(R.id.new_device_connect_ll);
        mNewDeviceConnectLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids other than the two rows fall through without starting anything.
        switch (v.getId()){
            case R.id.new_device_ap_ll:       //AP直连
                intent = new Intent(this, DeviceAddApActivity.class);
                startActivity(intent);
                break;
            case R.id.new_device_connect_ll:        //手动连接
                intent = new Intent(this, EquipmentInfoActivity.class);
                startActivity(intent);
                break;
        }
    }
}
