/*
 * Shows this app's data traffic for today, this month and all time, each split into mobile and
 * Wi-Fi, using counts kept by FlowCountService. The service is started and then bound, so it keeps
 * running after this screen unbinds. Once the binder arrives, refresh queries the three ranges and
 * fills six labels, and onResume repeats this while bound. Tapping the clear label opens an action
 * sheet whose first choice wipes the stored counts.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.gooclient.R;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;

public class DataStatisticsActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected {
	TextView network_today_flow_textview;
	TextView network_month_flow_textview;
	TextView network_history_flow_textview;
	TextView wifi_today_flow_textview;
	TextView wifi_month_flow_textview;
	TextView wifi_history_flow_textview;
	TextView clear_data_textview;

	private FlowCountService.SimpleBinder sBinder;
	private ServiceConnection sc;
	/**
	 * Shown when the service returns no entry for this package.
	 */
	private String KB0 = "0 KB";
	/**
	 * Up to two decimals with no grouping; e.g. 1536 bytes divided by 1024 prints "1.5".
	 */
	private DecimalFormat fnum = new DecimalFormat("####0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kTrafficStatistics);
		setContentView(com.jaldezo.sydefen5.R.layout.data_statistics_layout);
		getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();

		network_today_flow_textview = $(com.jaldezo.sydefen5.R.id.network_today_flow_textview);
		network_month_flow_textview = $(com.jaldezo.sydefen5.R.id.network_month_flow_textview);
		network_history_flow_textview = $(com.jaldezo.sydefen5.R.id.network_history_flow_textview);
		wifi_today_flow_textview = $(com.jaldezo.sydefen5.R.id.wifi_today_flow_textview);
		wifi_month_flow_textview = $(com.jaldezo.sydefen5.R.id.wifi_month_flow_textview);
		wifi_history_flow_textview = $(com.jaldezo.sydefen5.R.id.wifi_history_flow_textview);
		clear_data_textview = $(com.jaldezo.sydefen5.R.id.clear_data_textview);
		clear_data_textview.setOnClickListener(this);

		bindCountService();
	}

	public <T extends View> T $(int id) {
		return findViewById(id);
	}

	private void bindCountService() {
		sc = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The service's onBind must return a SimpleBinder; this is the first refresh,
				// since onResume runs before the connection exists.
				sBinder = (FlowCountService.SimpleBinder) service;
				refresh();
			}
		};
		Intent service = new Intent(this, FlowCountService.class);
		startService(service);
		bindService(service, sc, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until the service connects.
		if (sBinder != null) {
			refresh();
		}
	}

	private void refresh() {
		// One end time is shared by all three queries, so the ranges stay consistent.
		long endMs = System.currentTimeMillis();

		Calendar todayStart = PickTimeUtil.getDayStart(0);
		long startMs = todayStart.getTimeInMillis();
		Map<?, ?> todayMap = sBinder.queryAppFlowByMs(startMs, endMs);
		// Results are keyed by package name; Wi-Fi is total minus mobile, e.g. transmit 3 MB and
		// transmitMobile 1 MB show 2 MB over Wi-Fi.
		FlowCountService.TransmitData todayData = (FlowCountService.TransmitData) todayMap.get(getApplicationInfo().packageName);
		if (todayData != null) {
			network_today_flow_textview.setText(getDataStr(todayData.transmitMobile));
			wifi_today_flow_textview.setText(getDataStr(todayData.transmit - todayData.transmitMobile));
		} else {
			network_today_flow_textview.setText(KB0);
			wifi_today_flow_textview.setText(KB0);
		}
		Calendar monthStart = PickTimeUtil.getMonthStart(0);
		startMs = monthStart.getTimeInMillis();
		Map<?, ?> monthMap = sBinder.queryAppFlowByMs(startMs, endMs);
		FlowCountService.TransmitData monthData = (FlowCountService.TransmitData) monthMap.get(getApplicationInfo().packageName);
		if (monthData != null) {
			network_month_flow_textview.setText(getDataStr(monthData.transmitMobile));
			wifi_month_flow_textview.setText(getDataStr(monthData.transmit - monthData.transmitMobile));
		} else {
			network_month_flow_textview.setText(KB0);
			wifi_month_flow_textview.setText(KB0);
		}
		// Start at 0 covers everything recorded.
		startMs = 0;
		Map<?, ?> historyMap = sBinder.queryAppFlowByMs(startMs, endMs);
		FlowCountService.TransmitData historyData = (FlowCountService.TransmitData) historyMap.get(getApplicationInfo().packageName);
		if (historyData != null) {
			network_history_flow_textview.setText(getDataStr(historyData.transmitMobile));
			wifi_history_flow_textview.setText(getDataStr(historyData.transmit - historyData.transmitMobile));
		} else {
			network_history_flow_textview.setText(KB0);
			wifi_history_flow_textview.setText(KB0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unbindService throws IllegalArgumentException when the connection is not bound; the
			// catch lets destruction finish.
			unbindService(sc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
		// 设置返回键点击事件
		ImageButton btn = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
		btn.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 隐藏右边按钮
		ImageButton rightbtn = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
		rightbtn.setVisibility(View.GONE);
		TextView titleTv = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
		titleTv.setText(getTitle());
	}

	@Override
	public void onClick(View v) {
		// Ignored until bound; this refresh runs at once, before the user picks anything in the
		// sheet.
		if (sBinder != null) {
			// 弹出操作选择框
			ActionSheet.showSheet(this, this, null);
			refresh();
		}
	}

	@Override
	public void onClick(int which) {
		// Index 0 is the clear option; other choices do nothing.
		if (which == 0) {
			// 删除所有数据
			sBinder.clean();
			refresh();
		}
	}

	/**
	 * Converts a byte count to KB below 1 MiB, MB below 1 GiB, else GB; e.g. 500 gives "0.49 KB"
	 * and 2,097,152 gives "2 MB".
	 */
	public String getDataStr(float data) {
		if (data < 1024 * 1024) {
			return fnum.format(data / 1024f) + " KB";
		} else if (data < 1024 * 1024 * 1024) {
			return fnum.format(data / 1024f / 1024f) + " MB";
		} else {
			return fnum.format(data / 1024f / 1024f / 1024f) + " GB";
		}
	}
}
