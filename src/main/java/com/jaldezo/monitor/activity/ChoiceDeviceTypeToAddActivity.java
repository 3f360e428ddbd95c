/*
 * Lets the user choose how to add a device: one row opens AddSonicDeviceActivity and the other
 * EquipmentInfoActivity. It stays registered on the default EventBus from creation until
 * destruction and closes itself when any of three events reports that an add flow has completed.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;

import de.greenrobot.event.EventBus;

public class ChoiceDeviceTypeToAddActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_device_type_to_add);
		// Registered here and unregistered in onDestroy; EventBus delivers to the
		// onEventMainThread methods on the main thread.
		EventBus.getDefault().register(this);
		setTitle(getString(com.common.gooclient.R.string.kAddDevice));
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		initView();
	}

    private void initView() {
        findViewById(R.id.ly_add_new_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoiceDeviceTypeToAddActivity.this,AddSonicDeviceActivity.class);
                startActivity(intent);
                LogUtil.v("FreecamPro","onClick");
            }
        });
        findViewById(R.id.ly_add_network_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(ChoiceDeviceTypeToAddActivity.this,EquipmentInfoActivity.class);
				startActivity(intent);
                LogUtil.v("FreecamPro","onClick");
            }
        });
    }

    private void initActionBar() {
		// Only the back button and title stay visible; the title comes from setTitle above.
		getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
		// 设置返回键点击事件
		ImageButton btn = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn.setImageResource(R.drawable.back_selector);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置title
		TextView titleTv = getActionBar().getCustomView().findViewById(R.id.action_title_text);

		titleTv.setText(getTitle());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Any configuration result carrying a non-null Gid closes the chooser.
	 */
	public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult result) {
		if (result.Gid != null) {
			finish();
		}
	}
	public void onEventMainThread(EquipmentEventMsg event) {
		// Only type 1 with result 1 closes the chooser; other combinations are ignored.
		if (event.type == 1) {
			if (event.result == 1) {
				finish();
			}
		}
	}

	public void onEventMainThread(SaveSuccess saveSuccess) {
		if(saveSuccess.success){
			finish();
		}
	}
}
