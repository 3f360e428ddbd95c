/*
 * Lists devices for recorded-video playback and opens SearchPlaybackActivity for the tapped
 * device. The shown list is either MonitorApp.mBeanCollections.dlist or its nativeDeviceList,
 * chosen by the login state read from the "Settings" preferences, where state 1 selects the native
 * list. Lists are sorted by device name with a Chinese-locale Collator. When the state is 2 and
 * dlist is still null, getJSONObject rebuilds a list from the database cache on a pool thread and
 * posts GET_DB_DATA, so refreshDeviceList runs again on the handler's thread. EventBus events for
 * delete results and device status trigger re-sorting and redraws.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.SearchPlaybackActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 录像回放fragment
 */
public class FragmentSearchPlayback extends FragmentWithListener implements AdapterView.OnItemClickListener {
	private static final String TAG = FragmentSearchPlayback.class.getSimpleName();

	/**
	 * Points at the shared dlist and is re-read on each refresh and event, so sorting it here also
	 * reorders the shared list.
	 */
	ArrayList<BeanCollections.DeviceBean> deviceList;// 设备列表
	private EquipmentListAdapter equipmentAdapter;
	private DialogUtil mPdWait;// 进度条
	private View rootView;
	ListView listView;
	LinearLayout no_info_layout ;
	private Context mContext;
	private static final int GET_DB_DATA =100;
	/**
	 * Read from preferences in refreshDeviceList before the adapter is notified; the adapter and
	 * onItemClick compare it only with 1, and refreshDeviceList checks it for 2.
	 */
	private int mLoginState;
	/**
	 * Points at the shared nativeDeviceList, which the adapter uses when mLoginState is 1.
	 */
	ArrayList<BeanCollections.DeviceBean> olddevicelist;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment; the pool thread in getJSONObject posts here instead of touching
	 * views itself.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case GET_DB_DATA:
					refreshDeviceList();
					break;
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps fields such as the lists across configuration changes, while
		// onCreateView still runs again and rebuilds the views and the adapter.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_playback, container, false);
		initView(rootView);
		mPdWait = new DialogUtil(getActivity());
		// The flag stops a repeated onCreateView from registering twice; onDestroyView clears it,
		// so the next view registers again.
		if (!isEventBusRegister) {
			EventBus.getDefault().register(this);
			isEventBusRegister = true;
		}
		return rootView;
	}

	private void initView(View rootView){
		equipmentAdapter = new EquipmentListAdapter();
		listView = rootView.findViewById(R.id.list_view_equipment);
		listView.setAdapter(equipmentAdapter);
		listView.setOnItemClickListener(this);
		no_info_layout = rootView.findViewById(R.id.no_info_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDeviceList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isEventBusRegister) {
			EventBus.getDefault().unregister(this);
			isEventBusRegister = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && rootView != null) {
			refreshDeviceList();
		}
	}

	/**
	 * Only the list view is hidden; the empty-state layout keeps its visibility.
	 */
	@Override
	public void onHide() {
		super.onHide();
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshDeviceList(){
		deviceList=MonitorApp.mBeanCollections.dlist;
		olddevicelist=MonitorApp.mBeanCollections.nativeDeviceList;
		if (deviceList != null) {
			Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {

				@Override
				public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
					return Collator.getInstance(Locale.CHINESE).compare(lhs.devname, rhs.devname);
				}
			});
		}
		// Without a login instance, the empty view shows only when both the native list and dlist
		// are empty; with one, only dlist decides.
		if (AppPresenter.loginInstance == null) {
			if (olddevicelist== null || olddevicelist.size() == 0) {
				if(deviceList == null || deviceList.size() == 0){
					no_info_layout.setVisibility(View.VISIBLE);
				}else{
					no_info_layout.setVisibility(View.GONE);
				}
			} else {
				no_info_layout.setVisibility(View.GONE);
			}
		}else{
			if (deviceList  == null || deviceList .size() == 0) {
				no_info_layout.setVisibility(View.VISIBLE);
			}else {
				no_info_layout.setVisibility(View.GONE);
			}
		}
		if (deviceList != null) {
			Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {

				@Override
				public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
					return Collator.getInstance(
							java.util.Locale.CHINESE).compare(lhs.devname, rhs.devname);
				}
			});
		}
		mLoginState = AppPreferences.getPreferences(mContext, "Settings").getLoginState();
		// The database cache is read only in login state 2 while no platform list exists; in that
		// case the adapter is notified later through GET_DB_DATA rather than here.
		if(2 == mLoginState && deviceList == null){
			getJSONObject();
		}else {
			equipmentAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Collator.compare(Object, Object) casts both arguments to String, so only strings may be
	 * passed.
	 */
	private static int chineseCompare(Object o1, Object o2) {
		Collator ch = Collator.getInstance(Locale.CHINESE);
		return ch.compare(o1, o2);
	}
	/**
	 * EventBus calls this on the main thread for posted Integer events, here a device delete
	 * result. Code 1 re-reads and re-sorts the list; any other code only dismisses the dialog and
	 * shows the message.
	 */
	public void onEventMainThread(Integer errorcode) {// 删除结果
		mPdWait.dismiss();
		AppPresenter.showMessage(com.common.gooclient.R.array.del_device_result, errorcode.intValue());
		if (errorcode.intValue() == 1) {
			if (deviceList != null) {
				getJSONObject();
				// Reads AppPresenter's BeanCollections rather than MonitorApp's; if that list is
				// null, the method returns before notifying the adapter.
				deviceList = AppPresenter.BeanCollections.dlist;
				if(deviceList == null) return;
				Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {
					@Override
					public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
						return chineseCompare(((BeanCollections.DeviceBean)lhs).devname, ((BeanCollections.DeviceBean)rhs).devname);
					}
				});
			}
			equipmentAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设备状态更新
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus devstatus) {
		// No status value is written here. A gid that matches a device in either list re-sorts
		// dlist and redraws, and a gid found in neither list changes nothing.
		deviceList=MonitorApp.mBeanCollections.dlist;
		olddevicelist=MonitorApp.mBeanCollections.nativeDeviceList;
		if (deviceList != null) {
			for (BeanCollections.DeviceBean device : deviceList) {
				if (devstatus.gid.equals(device.devno)) {
					Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {
						@Override
						public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
							return chineseCompare(((BeanCollections.DeviceBean)lhs).devname, ((BeanCollections.DeviceBean)rhs).devname);
						}
					});
					equipmentAdapter.notifyDataSetChanged();
					// Stopping at the first match sorts and redraws only once.
					break;
				}
			}
		}
		if(olddevicelist != null){
			for (BeanCollections.DeviceBean device : olddevicelist) {
				if (devstatus.gid.equals(device.devno)) {
					if (deviceList != null) Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {
						@Override
						public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
							return chineseCompare(((BeanCollections.DeviceBean)lhs).devname, ((BeanCollections.DeviceBean)rhs).devname);
						}
					});
					equipmentAdapter.notifyDataSetChanged();
					// A match in the native list sorts dlist when it exists, redraws once, and
					// ends the handler.
					return;
				}
			}
		}
	}
	private boolean isEventBusRegister = false;
	/**
	 * The local deviceList shadows the field, so only the shared collections change here. Without
	 * a login instance the native list is tried first, and dlist is the fallback when that is null
	 * or empty. The database is read only when the result is still null and the login state is 2.
	 */
	private void getJSONObject(){
		ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.dlist;
		if(deviceList != null && deviceList.size()>0){
		Collections.sort(deviceList, new Comparator<BeanCollections.DeviceBean>() {
			@Override
			public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
				return Collator.getInstance(java.util.Locale.CHINESE).compare(lhs.devname, rhs.devname);
			}
		});
		}
		if(AppPresenter.loginInstance == null)
			deviceList = MonitorApp.mBeanCollections.nativeDeviceList;
		if(deviceList == null || deviceList.size() == 0){
			deviceList =MonitorApp.mBeanCollections.dlist ;
		}
		if(deviceList == null){
			if(2 != AppPreferences.getPreferences(mContext, "Settings").getLoginState())
				return;
			// 从数据库缓存中读取设备列表
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					List<DBDiviceInfoBean> list = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
					ArrayList<BeanCollections.DeviceBean> tempPlatformList = new ArrayList<BeanCollections.DeviceBean>();
					// Only the first stored row is read; its JSON must hold a "dlist" array whose
					// elements Gson maps to DeviceBean.
					if(list != null && list.size() >0){
						String json = list.get(0).getJson();
						JsonObject object = new JsonParser().parse(json).getAsJsonObject();
						if (object.get("dlist").isJsonArray()) {
							JsonArray dlistArr = object.get("dlist").getAsJsonArray();
							BeanCollections.DeviceBean dev = null;
							if (dlistArr != null) {
								Iterator it = dlistArr.iterator();
								while (it.hasNext()) {
									JsonElement e = (JsonElement) it.next();
									dev = new Gson().fromJson(e, BeanCollections.DeviceBean.class);
									tempPlatformList.add(dev);
								}
							}
						}

						// Live statuses known to DeviceStatusManager overwrite the cached ones,
						// keyed by devno; devices missing from the map keep the status from the
						// JSON.
						for(BeanCollections.DeviceBean bean : tempPlatformList){
							ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> map = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
							if(map.containsKey(bean.devno)){
								bean.status = map.get(bean.devno).getDevStatus();
							}
						}
						// The list is stored and the refresh posted only when a row exists; an
						// empty table leaves dlist as it was, and nothing is redrawn.
						AppPresenter.BeanCollections.dlist = tempPlatformList;
						// The message arrives one second later on the handler's thread and calls
						// refreshDeviceList.
						handler.sendEmptyMessageDelayed(GET_DB_DATA,1000);
					}
				}
			});

		}
	}
	/**
	 * Sizes and fills rows from the same list choice: login state 1 uses the native list, and any
	 * other state uses dlist. getItem and getItemId return fixed values.
	 */
	class EquipmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (deviceList != null && mLoginState != 1) {
				return deviceList.size();
			} else if (olddevicelist != null && mLoginState == 1) {
				return olddevicelist.size();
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

		/**
		 * Removes from dlist only, whichever list the login state selects.
		 */
		public void remove(int position) {
			if (deviceList != null) {
				deviceList.remove(position);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Each new row stores its ViewHolder as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.localdevice_listview_item, null);
				holder = new ViewHolder();
				holder.devicemanager_device_icon = (ImageView) convertView
						.findViewById(R.id.devicemanager_device_icon);
				holder.devName = convertView.findViewById(R.id.devicemanager_device_name);
				holder.devInfo = convertView.findViewById(R.id.devicemanager_device_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ArrayList<BeanCollections.DeviceBean> deviceList = null;
			if (FragmentSearchPlayback.this.deviceList != null && mLoginState!=1) {
				deviceList = FragmentSearchPlayback.this.deviceList;
			} else if (olddevicelist != null && mLoginState==1) {
				deviceList = olddevicelist;
			}
			if (deviceList != null) {
				// Status 1, 2 or 3 gets the online drawable; -2, -1, -5400 and every other value
				// get the plain one.
				switch (deviceList.get(position).status) {
					case -2:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
						break;
					case -1:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
						break;
					case 1:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment_online);
						break;
					case 2:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment_online);
						break;
					case 3:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment_online);
						break;
					case -5400:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
						break;
					default:
						holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
						break;
				}
				// A gidtype of "2" replaces the status icon with the IP icon, so such rows show no
				// online state.
				if("2".equals(deviceList.get(position).gidtype)){
					holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_ip);
				}
			}
			// Name and info text come from the same list as the icon, chosen by login state.
			// The native list is read directly only when no list was chosen.
			if (deviceList != null ) {
				holder.devName.setText(deviceList.get(position).devname);
				BeanCollections.DeviceBean bean =deviceList.get(position);
				// For example, devno D with chanums 4 gives "D,<kChannelNum text>:4".
				String info = bean.devno+","+getString(com.common.gooclient.R.string.kChannelNum)+":"+bean.chanums;
				holder.devInfo.setText(info);
			} else {
				holder.devName.setText(  olddevicelist.get(position).devname);
				BeanCollections.DeviceBean bean = olddevicelist.get(position);
				String info = bean.devno+","+getString(com.common.gooclient.R.string.kChannelNum)+":"+bean.chanums;
				holder.devInfo.setText(info);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView devicemanager_device_icon;
			TextView devName;
			TextView devInfo;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), SearchPlaybackActivity.class);
		// Uses dlist unless login state 1 selects the native list. DeviceBean travels as an Intent extra.
		if (deviceList != null && mLoginState != 1) {
			intent.putExtra("dev", deviceList.get(position));
			startActivity(intent);
		} else if (olddevicelist != null) {
			intent.putExtra("dev", olddevicelist.get(position));
			startActivity(intent);
		}
	}
}
