/*
 * Shows the logged-in user's devices whose gidtype is "1", each with a push-alarm switch, and
 * saves the switch changes to the server. onResume builds a sorted working copy of
 * MonitorApp.mBeanCollections.dlist, and the adapter's switches edit only that copy. The save
 * button diffs the copy against dlist, sends the differing entries from a thread-pool task, and on
 * success writes the sent flags back into dlist. The task then posts a PushResultInteger through
 * EventBus, and onEventMainThread closes the wait dialog and shows a message.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.Service;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.gooclient.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AlarmSettingActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Event carrying the alarmSetting result code from the worker thread; -1 is shown as a network
	 * problem, and any other value is passed to showMessage with the commit_alarm_set array.
	 */
	public class PushResultInteger {
		public int result = -1;
		public PushResultInteger(int code) {
			this.result = code;
		}
	}

	private EquipmentListAdapter equipmentAdapter;
	/**
	 * Working copy of the app-wide list, filtered and sorted in onResume, edited by the row
	 * switches and compared against dlist when saving.
	 */
	ArrayList<DeviceBean> deviceList;
	ListView listView;
	private DialogUtil mPdWait;
	private ImageButton btn_action_right;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.kPushSet));
		setContentView(com.jaldezo.sydefen5.R.layout.alarm_setting_layout);
		getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		mPdWait = new DialogUtil(this);
		// Registration here is paired with unregister in onDestroy, so results that arrive while
		// the screen is in the background are still delivered.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initActionBar() {
		ImageButton btn = (ImageButton) getActionBar().getCustomView()
				.findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
		btn.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmSettingActivity.this.finish();
			}
		});
		btn_action_right = (ImageButton) getActionBar().getCustomView()
				.findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
		btn_action_right.setImageResource(R.drawable.device_save_s);
		btn_action_right.setOnClickListener(this);

		TextView tv = getActionBar().getCustomView().findViewById(
				com.jaldezo.sydefen5.R.id.action_title_text);
		tv.setText(this.getTitle());
		
		// commitAlarmSet reads loginInstance.ua, so the save button is hidden when there is no
		// login.
		if (AppPresenter.loginInstance == null) {
			btn_action_right.setVisibility(View.GONE);	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume from dlist, so toggles that were not saved are dropped and flags
		// written back after a save are shown.
		deviceList = copyTempDeviceList(MonitorApp.mBeanCollections.dlist);
		// Lists of size 0 or 1 are left as they are; otherwise names are ordered by a
		// Chinese-locale Collator.
		if (deviceList != null && deviceList.size() > 1) {
			Collections.sort(deviceList, new Comparator<DeviceBean>() {
					@Override
					public int compare(DeviceBean lhs, DeviceBean rhs) {
						return
						 Collator.getInstance(Locale.CHINESE).compare(lhs.devname, rhs.devname);
					}
			});
		}
		equipmentAdapter = new EquipmentListAdapter();
		listView = findViewById(com.jaldezo.sydefen5.R.id.alarm_setting_list);
		listView.setAdapter(equipmentAdapter);
		equipmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Never returns null, and a null input gives an empty list. Each kept entry is a new
	 * DeviceBean filled by copyFrom, so toggling a switch changes the copy and not the dlist entry
	 * until a save succeeds.
	 */
	private ArrayList<DeviceBean> copyTempDeviceList(ArrayList<DeviceBean> dlist) {
		ArrayList<DeviceBean> tempList = new ArrayList<DeviceBean>();
		if (dlist == null) {
			return tempList;
		}
		DeviceBean deviceBean = null;
		for (int i = 0; i < dlist.size(); i++) {
			deviceBean = new DeviceBean();
			if ("1".equals(dlist.get(i).gidtype)) {
				deviceBean.copyFrom(dlist.get(i));
				tempList.add(deviceBean);
			}
		}
		return tempList;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Emptied on pause; onResume builds a fresh copy before the list is visible again.
		if (null != deviceList && !deviceList.isEmpty()) {
			deviceList.clear();
		}
	}
	
	/**
	 * EventBus calls this on the main thread, so the dialog and message can be touched here. The
	 * wait dialog is dismissed for every result, success or failure.
	 */
	public void onEventMainThread(PushResultInteger event) {
		mPdWait.dismiss();
		if (event.result != -1) {
			AppPresenter.showMessage(R.array.commit_alarm_set, event.result);
		} else {
			AppPresenter.showMessage(R.string.kPleaseCheckNetwork);
		}
	}

	class EquipmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (deviceList != null) {
				return deviceList.size();
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int currentPos, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets its views looked up once and stored in a ViewHolder as the view tag;
			// a recycled row reuses that holder.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(com.jaldezo.sydefen5.R.layout.alarm_setting_list_item, null);
				holder = new ViewHolder();
				holder.devName = (TextView) view
						.findViewById(com.jaldezo.sydefen5.R.id.alarm_setting_device_name_textview);
				holder.pushFlagView = (ImageView) view
						.findViewById(com.jaldezo.sydefen5.R.id.alarm_setting_imageview);
				holder.devicemanager_device_icon = (ImageView) view
						.findViewById(com.jaldezo.sydefen5.R.id.alarm_setting_device_imageview);
				holder.pushFlag = false;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (deviceList != null) {
				holder.devName.setText(deviceList.get(currentPos).devname);
				if ("1".equals(deviceList.get(currentPos).pushflag)) {
					holder.pushFlagView
							.setImageResource(R.drawable.switch_on_btn);
					holder.pushFlag = true;
				} else {
					holder.pushFlagView
							.setImageResource(R.drawable.switch_off_btn);
					holder.pushFlag = false;
				}

				// Set again on every bind so that a recycled row's listener uses the current
				// position. It flips pushflag between "1" and "0" on the working copy and swaps
				// the image; for example, a row with "1" becomes "0" and shows switch_off_btn.
				holder.pushFlagView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("1".equals(deviceList.get(currentPos).pushflag)) {
							((ImageView) v)
									.setImageResource(R.drawable.switch_off_btn);
							DeviceBean deviceBean = deviceList.get(currentPos);
							deviceBean.pushflag = "0";
							deviceList.set(currentPos, deviceBean);
						} else {
							((ImageView) v)
									.setImageResource(R.drawable.switch_on_btn);
							DeviceBean deviceBean = deviceList.get(currentPos);
							deviceBean.pushflag = "1";
							deviceList.set(currentPos, deviceBean);
						}
					}
				});
				if (deviceList != null) {
					int iconID = 0;
					// Statuses 1, 2 and 3 show the online icon; every other status, including -1,
					// -2 and -5400, shows the plain icon.
					switch (deviceList.get(currentPos).status) {
					case 1:
						iconID = R.drawable.list_equipment_online;
						break;
					case 2:
						iconID = R.drawable.list_equipment_online;
						break;
					case 3:
						iconID = R.drawable.list_equipment_online;
						break;
					case -1:
						iconID = R.drawable.list_equipment;
						break;
					case -2:
						iconID = R.drawable.list_equipment;
						break;
					case -5400:
						iconID = R.drawable.list_equipment;
						break;
					default:
						iconID = R.drawable.list_equipment;

						break;
					}
					holder.devicemanager_device_icon.setImageResource(iconID);
					// A gidtype of "2" replaces the status icon with the IP icon.
					if ("2".equals(deviceList.get(currentPos).gidtype)) {
						holder.devicemanager_device_icon.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
					}
				}
			}
			return view;
		}

		private class ViewHolder {
			TextView devName;
			ImageView pushFlagView;
			boolean pushFlag;
			ImageView devicemanager_device_icon;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.jaldezo.sydefen5.R.id.button_back) {
			this.finish();
		} else if (v.getId() == com.jaldezo.sydefen5.R.id.action_right_bto) {
			commitAlarmSet();
		}
	}

	/**
	 * Guards against overlapping saves. It is reset once a save has its result.
	 */
	private boolean process = false;

	/** The entry of list with the same devno as bean, or null. */
	private static DeviceBean sameDevice(ArrayList<DeviceBean> list, DeviceBean bean) {
		for (DeviceBean d : list) {
			if (bean.devno != null && bean.devno.equals(d.devno)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Returns the devices of originalList that differ from the entry with the same devno in
	 * destinationList, or have none there.
	 */
	private ArrayList<DeviceBean> findOutDifference(
			ArrayList<DeviceBean> originalList, ArrayList<DeviceBean> destinationList) {
		ArrayList<DeviceBean> outDirfference = new ArrayList<DeviceBean>();
		for (DeviceBean bean : originalList) {
			DeviceBean same = sameDevice(destinationList, bean);
			if (same == null || !bean.equals(same)) {
				outDirfference.add(bean);
			}
		}
		return outDirfference;
	}

	/**
	 * The difference is computed on the main thread before the task starts, so it matches the
	 * switches as they are at the moment of the tap. Example: of three devices only one is changed
	 * from "0" to "1"; outDifference holds just that copy, and on result 1 the dlist entry with
	 * the same devno gets pushflag "1".
	 */
	private void commitAlarmSet() {
		if (process) {
			return;
		}
		process = true;
		final ArrayList<DeviceBean> outDifference = findOutDifference(deviceList, MonitorApp.mBeanCollections.dlist);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// The worker reads the login user agent here; the button that triggers this is
				// hidden when no login exists.
				String ua = AppPresenter.loginInstance.ua;
				int result = ProtocolInteractive.getInstance().alarmSetting(ua, "", outDifference);
				if (result == 1) {
					// On success the sent switches are set on the app-wide list's entries.
					for (DeviceBean sent : outDifference) {
						DeviceBean same = sameDevice(MonitorApp.mBeanCollections.dlist, sent);
						if (same != null) {
							same.pushflag = sent.pushflag;
						}
					}
				}
				// Cleared for both success and failure, and before the event is posted, so another
				// save can start once the result is shown.
				process = false;
				EventBus.getDefault().post(new PushResultInteger(result));
			}
		});
		mPdWait.showDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
