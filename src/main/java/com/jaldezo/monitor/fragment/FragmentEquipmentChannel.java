/*
 * Shows the user's favourite camera channels as an expandable list, with one group per device and
 * one child per channel, and lets the user tick channels and open live preview. Long-pressing a
 * row removes one channel or a whole device from favourites. getJSONObject rebuilds the shared
 * groups list from the server-side or on-device favourites, then posts message 0 to the handler.
 * That message refreshes the adapter, recounts selectedChildren and updates the start button.
 * Deletions run on a pool thread against the server when logged in, or edit the on-device
 * favourites saved in preferences otherwise; both end with a DEL_COLLECTION rebuild. When no
 * device list exists and the stored login state is 2, devices are read from the database and shown
 * via GET_DB_DATA.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.common.gooclient.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.event.CollectionChange;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentEquipmentChannel extends Fragment {
	private transient static final String TAG = "ChannelListActivity";
	ChannelExpandableListView listView;
	EListAdapter adapter;
	TextView start_liveview;
	RelativeLayout start_liveview_layout;
	private DialogUtil mPdWait;
	/**
	 * Model behind EListAdapter, which reads this field by position on every call. getJSONObject
	 * clears and refills it, while getLoginFailData only appends to it.
	 */
	ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Recomputed from scratch by handler message 0 as every checked child across all groups. Its
	 * size drives the button label, the 16-channel limit and the value from getChannelNum.
	 */
	ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
	private Context mContext;
	private static final int GET_DB_DATA = 100;      //重新登录后，操作数据库里的数据
	private static final int DEL_COLLECTION = 101;   //取消收藏通道，删除本地数据
	RelativeLayout main_layout;
	private boolean process = false;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.mContext = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,
							  final Bundle savedInstanceState) {
		View view = View.inflate(mContext, com.jaldezo.sydefen5.R.layout.channel_fragment, null);
		// Registered here and unregistered in onDestroyView, so events reach this fragment only
		// between those two points.
		EventBus.getDefault().register(this);
		initView(view);
		return view;
	}

	 /**
	  * Message codes: 2 dismisses the wait dialog; 0 refreshes the list and the selection;
	  * GET_DB_DATA builds groups from the database-loaded list; DEL_COLLECTION rebuilds after a
	  * deletion. Background tasks in this class reach the views only by sending messages here.
	  */
	 Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Arrives 2 s after initView and also when a "Close_Completed" event is received.
			case 2:
				mPdWait.dismiss();
				break;

			// Worked example: with two channels checked in one group and one in another, the label
			// becomes the start text plus "(3)", and the bar drawable and clickability are set.
			// With nothing checked, the grey background is used and the button cannot be clicked.
			case 0:
				adapter.notifyDataSetChanged();
				selectedChildren.clear();
				for (Group group : groups) {
					for (int i = 0; i < group.getChildrenCount(); i++) {
						DeviceInfo dc = (DeviceInfo) group
								.getChildItem(i);
						if (dc.isChecked()) {
							selectedChildren.add(dc);
						}
					}
				}
				// The label is reset before appending, so the count does not pile up as "(2)(3)"
				// across refreshes.
				start_liveview.setText(R.string.kStartLiveView);
				if (selectedChildren.size() > 0) {
					start_liveview_layout.setBackground(getResources().getDrawable(R.drawable.list_under_bar));
					start_liveview.setClickable(true);
					start_liveview.append(
							"(" + selectedChildren.size() + ")");
				} else {
					start_liveview_layout.setBackgroundColor(getResources().getColor(R.color.bg_aaaaaa));
					start_liveview.setClickable(false);
				}
				break;
			case GET_DB_DATA:
				getLoginFailData();
				break;
			case DEL_COLLECTION:
				// Drops any further DEL_COLLECTION messages already queued, so several deletions
				// in quick succession cause one rebuild.
				removeMessages(DEL_COLLECTION);
				// This rebuilds groups and itself queues message 0, so the selection count and
				// button are recomputed about 100 ms later.
				getJSONObject();
				adapter.notifyDataSetChanged();
				break;

			}
		}
	};
	private void initView(View view) {

		main_layout = view.findViewById(R.id.main_layout);
		start_liveview_layout = view.findViewById(com.jaldezo.sydefen5.R.id.start_liveview_layout);
		mPdWait = new DialogUtil(mContext);
		// Dismissal of the wait dialog is queued 2 s ahead, whether or not the close event ever
		// arrives.
		handler.sendEmptyMessageDelayed(2, 2000);
		start_liveview = view.findViewById(com.jaldezo.sydefen5.R.id.start_liveview);
		start_liveview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled to block repeated taps while preview starts. It is re-enabled straight
				// away when the limit is exceeded, and otherwise in onResume.
				start_liveview.setEnabled(false);
				// At most 16 channels may be previewed; a 17th selection only shows a toast.
				if(selectedChildren.size() > 16){
					start_liveview.setEnabled(true);
					ToastUtil.showToast(mContext,getResources().getString(R.string.kStartMostChannel16));
				}else{
					//进入预览界面
					Intent intent = new Intent(mContext,
							MainActivity.class);
					intent.putExtra("pos", R.drawable.new_menu_preview);
					startActivity(intent);
					// PlayInfoMessage(2) is posted right after the activity starts. The selected
					// channels, with code 1 and the getChannelNum value, follow 1 s later through
					// a separate Handler.
					EventBus.getDefault().post(new PlayInfoMessage(2));
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							EventBus.getDefault().post(
									new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
						}
					}, 1000);
				}
			}
		});
		// A fresh list is assigned before getJSONObject fills it; the adapter sees it because it
		// reads the field, not a copy.
		groups = new ArrayList<Group>();

		// getJSONObject queues message 0 with a 100 ms delay, and the adapter is assigned further
		// down in this same call, so it exists before that message calls notifyDataSetChanged.
		getJSONObject();

		listView = (ChannelExpandableListView) view
				.findViewById(com.jaldezo.sydefen5.R.id.channel_expandablelistview);
		adapter = new EListAdapter(mContext);
		listView.setAdapter(adapter);
		// Pull-to-refresh reloads nothing; it only ends the refresh indicator after 3 s.
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				}, 3000);
			}
		});

		// Keeps one group open at a time by collapsing every other group index whenever one
		// expands.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < groups.size(); i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With login state 2 but no logged-in instance, deleting is refused: a toast is
				// shown and the long press is consumed without opening the dialog.
				if(2 == AppPreferences.getPreferences(mContext,"Settings").getLoginState()&&
						null == AppPresenter.loginInstance){
					Toast.makeText(mContext, getString(com.jaldezo.sydefen5.R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
					return true;
				}
				// The flat row position is converted to a packed position. A child index of -1
				// means a device row was pressed and the whole device is removed; any other value
				// removes one channel.
				long group = ((ChannelExpandableListView) parent)
						.getExpandableListPosition(position);
				int groupPostion = ChannelExpandableListView
						.getPackedPositionGroup(group);
				int chilidPostion = ChannelExpandableListView
						.getPackedPositionChild(group);

				if (chilidPostion == -1) {
					return onLongClick(groupPostion);
				} else {
					return onLongClickChild(groupPostion, chilidPostion);
				}
			}
		});
		// The current orientation is applied once at start, since the override otherwise runs only
		// on later changes.
		onConfigurationChanged(getResources().getConfiguration());
	}

	/**
	 * Shows a one-item dialog in which index 0 is delete. It returns true so the list treats the
	 * long press as handled.
	 */
	private boolean onLongClickChild(final int groupPosition, final int childPosition) {
		String[] btnString = { getString(R.string.kDelete) };
		new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle)
				.setItems(btnString, new DialogInterface.OnClickListener() {
					static final int Delete = 0;

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (arg1 == Delete) {
							deleteDeviceOne(groupPosition,childPosition);
						}
					}
				}).show();
		return true;
	}

	/**
	 * One-element buffer, reused so a single channel serialises as a JSON array; for example,
	 * channel 3 becomes "[3]". It is written from the pool thread in deleteDeviceOne.
	 */
	int[] array = new int[1];
	/**
	 * 删除一个收藏通道
	 */
	private void deleteDeviceOne(final int groupPosition, final int childPosition) {
		if(null != AppPresenter.loginInstance){
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					BeanCollections.CollectionChannel c = new BeanCollections.CollectionChannel();
					// The group is looked up by position when the task runs, not when the dialog
					// item was tapped.
					Group group = (Group) adapter.getGroup(groupPosition);
					int channel = group.getChildItem(childPosition).getChannel();
					c.ua = AppPresenter.loginInstance.ua;
					c.devno = group.getId();
					c.flag = "0";
					int ret;
					array[0] = channel;
					Gson gson = new Gson();
					String json = gson.toJson(array);
					c.channelList = json;
					ret = ProtocolInteractive.getInstance().collectionChannel(c);
					ArrayList<Integer> list = new ArrayList<Integer>();
					// Only a return value of 1 is handled; any other value leaves the list and
					// local flags unchanged.
					if (ret == 1) {
						DeviceInfo dc = (DeviceInfo) group
								.getChildItem(childPosition);
						dc.setCollection(false);
						list.add(dc.getChannel());
						EventBus.getDefault().post(new CollectionChange(dc.getDevno(), list));
						handler.sendEmptyMessage(DEL_COLLECTION);
						//从服务器端获取设备列表
						getDeviceList();
					}
				}
			});
		}else{
			// This is the shared static favourites list itself, so edits below change it in place
			// before it is serialised.
			ArrayList<BeanCollections.NativeCollectionChannel> list = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
			Group group = (Group)adapter.getGroup(groupPosition);
			BeanCollections.NativeCollectionChannelList gsonList = new BeanCollections.NativeCollectionChannelList();

			for(int i= 0;i<list.size();i++){
				if(group.getId().equals(list.get(i).devno)){
					// When the device has only one favourite channel left, its whole entry is
					// removed rather than keeping an empty channel list.
					if(list.get(i).channelList.size() == 1){
						list.remove(i);
						AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = list;
						gsonList.mList = list;
						AppPreferences.getPreferences(getContext(), "Settings").saveNativeCollectionChannel(new Gson().toJson(gsonList));
					}else {
						for (int j = 0; j < list.get(i).channelList.size(); j++) {
							// The channel is matched by value, not position; for example, removing
							// channel 2 from [0,2,5] leaves [0,5].
							if (list.get(i).channelList.get(j).intValue() == group.getChildItem(childPosition).getChannel()) {
								list.get(i).channelList.remove(j);
								AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = list;
								Gson gson = new Gson();
								gsonList.mList = list;
								String strList = gson.toJson(gsonList);
								AppPreferences pref = AppPreferences.getPreferences(getContext(), "Settings");
								// With no preferences object the method returns before
								// DEL_COLLECTION is sent, so the list is not rebuilt.
								if (null == pref) {
									return;
								}
								pref.saveNativeCollectionChannel(strList);
							}
						}
					}
				}
			}

			// getJSONObject then rebuilds the groups from the edited on-device list.
			handler.sendEmptyMessage(DEL_COLLECTION);
		}
	}

	/**
	 * 获取设备列表
	 */
	private void getDeviceList() {
		AppPreferences pref = AppPreferences.getPreferences(mContext,"Settings");
		if(null == pref){
			return;
		}
		String user = pref.getStringPreferences("user","");
		String pwd = pref.getStringPreferences("pwd","");
		if(user.length() == 0){
			return;
		}
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String str = sdf.format(d);
		BeanCollections.LoginBean lb = new BeanCollections.LoginBean();
		lb.plang = MonitorApp.getLanguage();
		lb.ua = user;
		lb.up = pwd;
		lb.token = AppPresenter.getPushToken();
		lb.ptype = MonitorApp.getPhoneType();
		lb.stoken = lb.ua+str;
		lb.ugps = "39.123001,116.000312";
		lb.flag = "2";
		lb.apns2_flag = 1;
		ProtocolInteractive.getInstance().getDeviceList(lb,
				mContext.getApplicationContext());
	}

	/**
	 * 登录失败时获取数据
	 */
	private void getLoginFailData() {
		ArrayList<BeanCollections.DeviceBean> deviceBeanList = MonitorApp
				.mBeanCollections.dlist;
		if(deviceBeanList != null){
			for (BeanCollections.DeviceBean item : deviceBeanList) {
				Group group = new Group(item.devno,
						item.devname,
						item.channelList);
				group.setStatus(item.status);
				group.setGidtype(item.gidtype);
				group.setType(0);
				if (isNumeric(item.chanums)) {
					for (int i = 0; i < Integer.valueOf(item.chanums).intValue(); i++) {
						String channelName = getResources().getString(R.string.kCamera) + (i+1);
						// The name map is parsed from chaname once and cached on the bean, so
						// later passes take the else branch.
						if(item.chNameMap == null){
							item.chNameMap = BeanCollections.splitterChName(item.chaname);
							if(item.chNameMap.containsKey(""+i)){
								channelName =  item.chNameMap.get(""+i);
							}
						}else{
							if(item.chNameMap.containsKey(""+i)){
								channelName =  item.chNameMap.get(""+i);
							}
						}
						group.addChildrenItem(new DeviceInfo(item.devno,
								item.devname, item.devuser, item.devpwd, i, channelName,
								item.gidtype, Integer.valueOf(item.chanums).intValue(), item.status));
					}

				}
				groups.add(group);
			}
			// Refreshes the list and the selection after the groups are added.
			handler.sendEmptyMessageDelayed(0, 100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the disabling done by the start button click when returning from the preview
		// screen.
		start_liveview.setEnabled(true);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Removes every pending message and delayed runnable so none of them touches this
		// fragment's views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mPdWait != null) mPdWait.dismiss();
		super.onDestroy();
	}

	/**
	 * 初始化group
	 */
	private void getJSONObject() {

		groups.clear();
		if (MonitorApp.mBeanCollections==null) {
			return;
		}
		ArrayList<BeanCollections.DeviceBean> deviceBeanList= MonitorApp.mBeanCollections.dlist;
		if (null == AppPresenter.loginInstance) {
			deviceBeanList= MonitorApp.mBeanCollections.nativeDeviceList;
		}
		if(deviceBeanList == null||deviceBeanList.size() == 0){
			deviceBeanList= MonitorApp.mBeanCollections.dlist;
		}
		if (deviceBeanList == null){
			int loginState = AppPreferences.getPreferences(mContext,"Settings").getLoginState();
			//登录状态为2时，从数据库读取设备列表
			if(2 == loginState){
				// Runs off the main thread. It reads only the first stored row's JSON, turns each
				// "dlist" element into a DeviceBean, stores the list, subscribes each devno with
				// GlnkClient and queues GET_DB_DATA 1 s later. An empty table does nothing, and a
				// JsonSyntaxException is printed with nothing queued.
				ThreadPoolUtil.execute(new Runnable() {
					@Override
					public void run() {
						List<DBDiviceInfoBean> dbList = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
						ArrayList<BeanCollections.DeviceBean> list = new ArrayList<BeanCollections.DeviceBean>();
						if (null != dbList) {

							try {
								if (dbList.size() > 0) {

									String json = dbList.get(0).getJson();
									JsonObject object=new JsonParser().parse(json).getAsJsonObject();
									GlnkClient.getInstance().setOnDeviceStatusChangedListener(DeviceStatusManager.getInstance(mContext));
									if (object.get("dlist").isJsonArray()) {
										JsonArray arr = object.get("dlist").getAsJsonArray();
										if(null != arr){
											for (JsonElement obj : arr) {
												BeanCollections.DeviceBean cse = new Gson().fromJson(obj, BeanCollections.DeviceBean.class);
												list.add(cse);
											}
										}

									}
									AppPresenter.BeanCollections.dlist = list;
									//调用GlnkClient订阅GID
									for (BeanCollections.DeviceBean item : list) {
										GlnkClient.getInstance().addGID(item.devno);
									}
									//登录失败时的接口判定
									handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}

						}
					}
				});
			}
			return;
		}
		// Logged-in devices are listed only if channelList holds a non-empty array. The brackets
		// are stripped and the rest is split on commas; for example, "[0,2]" gives {0,2} and "[1]"
		// gives {1}. Each index below chanums that is in this array becomes a collected child.
		// With chanums 4 and "[0,2,7]", channels 0 and 2 are added and 7 is dropped.
		for (BeanCollections.DeviceBean item : deviceBeanList) {
			if(null != AppPresenter.loginInstance){
				if (item.channelList == null
						|| item.channelList.equals("[]")
						|| item.channelList.equals("null"))
					continue;
				Group group = new Group(item.devno, item.devname,
						item.channelList);
				group.setStatus(item.status);
				group.setGidtype(item.gidtype);
				group.setType(0);
				boolean isNumberic = isNumeric(item.chanums);
				// This assumes the string starts with "[" and ends with "]". Integer.parseInt
				// throws for any part that is not a bare integer, such as one with spaces.
				String itemdevno= item.channelList.substring(1, item.channelList.length()-1);
				int[] itemdevnos;
				if (itemdevno.contains(",")) {
					String[] str = itemdevno.split(",");
					itemdevnos = new int[str.length];
					for (int i = 0; i < str.length; i++) {
						itemdevnos[i] = Integer.parseInt(str[i]);
					}
				} else {
					itemdevnos = new int[1];
					itemdevnos[0] = Integer.parseInt(itemdevno);
				}
				if (isNumberic) {
					int chanums = Integer.valueOf(item.chanums).intValue();
					for (int i = 0; i < chanums; i++) {
						String channelName = getResources().getString(R.string.kCamera)  + (i+1);
						if(item.chNameMap == null){
							item.chNameMap = BeanCollections.splitterChName(item.chaname);
							if(item.chNameMap.containsKey(""+i)){
								channelName =  item.chNameMap.get(""+i);
							}
						}else{
							if(item.chNameMap.containsKey(""+i)){
								channelName =  item.chNameMap.get(""+i);
							}
						}
						for(int id = 0; id < itemdevnos.length; id ++){
							if(i == itemdevnos[id]){
								DeviceInfo dc = new DeviceInfo(item.devno, item.devname,
										item.devuser, item.devpwd, i, channelName,
										item.gidtype, chanums, item.status);
								dc.setCollection(true);
								group.addChildrenItem(dc);
							}
						}
					}
				}
				// The group is added even when chanums is not numeric, in which case it has no
				// children.
				groups.add(group);
			}else{
				//收藏列表
				if(null != AppPresenter.BeanCollections.mNativeCollectionChannelArrayList &&
						AppPresenter.BeanCollections.mNativeCollectionChannelArrayList.size()>0){
					ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList =
							AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
					for(int k = 0; k < mNativeCollectionChannelArrayList.size();k++){
						if(item.devno.equals(mNativeCollectionChannelArrayList.get(k).devno)){
							Group group = new Group(item.devno, item.devname,
									"");
							group.setStatus(item.status);
							group.setGidtype(item.gidtype);
							group.setType(0);
							boolean isNumberic = isNumeric(item.chanums);
							if (isNumberic) {
								int chanums = Integer.valueOf(item.chanums).intValue();
								for (int i = 0; i < chanums; i++) {
									String channelName = getResources().getString(R.string.kCamera)  + (i+1);
									if(item.chNameMap == null){
										item.chNameMap = BeanCollections.splitterChName(item.chaname);
										if(item.chNameMap.containsKey(""+i)){
											channelName =  item.chNameMap.get(""+i);
										}
									}else{
										if(item.chNameMap.containsKey(""+i)){
											channelName =  item.chNameMap.get(""+i);
										}
									}
									for(int j = 0;j<mNativeCollectionChannelArrayList.get(k).channelList.size();j++ ){
										if(i == mNativeCollectionChannelArrayList.get(k).channelList.get(j).intValue()){
											DeviceInfo dc = new DeviceInfo(item.devno, item.devname,
													item.devuser, item.devpwd, i, channelName,
													item.gidtype, chanums, item.status);
											dc.setCollection(true);
											group.addChildrenItem(dc);
										}
									}

								}
							}

							groups.add(group);
						}
					}
				}
			}
		}
		// Queues the refresh of the list and the selection.
		handler.sendEmptyMessageDelayed(0, 100);

	}

	/**
	 * True only for a non-empty string in which every char is a digit; for example, "12" gives
	 * true while "", "-1" and "1a" give false. Callers then call Integer.valueOf, which still
	 * throws for digit strings beyond int range.
	 */
	public boolean isNumeric(String str) {
		if (str.length() == 0) {
			return false;
		}
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This is the device-row counterpart of onLongClickChild; index 0 leads to deleteDevice.
	 */
	private boolean onLongClick(final int groupPosition) {
		String[] btnString = { getString(R.string.kDelete) };
		new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle)
				.setItems(btnString,
						new DialogInterface.OnClickListener() {
							static final int Delete = 0;

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								if (arg1 == Delete) {
									deleteDevice(groupPosition);
								}
							}
						}).show();
		return true;
	}

	/**
	 * 删除设备的全部收藏通道并刷新UI
	 *
	 * @param position
	 */
	private void deleteDevice(final int position) {
		if (null != AppPresenter.loginInstance) {
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					BeanCollections.CollectionChannel c = new BeanCollections.CollectionChannel();
					Group group = (Group) adapter.getGroup(position);
					c.ua = AppPresenter.loginInstance.ua;
					c.devno = group.getId();
					c.flag = "0";
					c.channelList = group.channelList;
					int ret = ProtocolInteractive.getInstance().collectionChannel(c);
					ArrayList<Integer> list = new ArrayList<Integer>();
					if (ret == 1) {
						for (int i = 0; i < group.children.size(); i++) {
							DeviceInfo dc = (DeviceInfo) group
									.getChildItem(i);
							dc.setCollection(false);
							list.add(dc.getChannel());
						}
						EventBus.getDefault().post(
								new CollectionChange(group.getId(), list));
						handler.sendEmptyMessage(DEL_COLLECTION);
					}
				}
			});

		} else {
			ArrayList<BeanCollections.NativeCollectionChannel> list = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
			Group group = (Group) adapter.getGroup(position);
			BeanCollections.NativeCollectionChannelList gsonList = new BeanCollections.NativeCollectionChannelList();
			for(int i= 0;i<list.size();i++){
				if(group.getId().equals(list.get(i).devno)){
					list.remove(i);
					AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = list;
					Gson gson = new Gson();
					gsonList.mList = list;
					String strList = gson.toJson(gsonList);
					AppPreferences pref = AppPreferences.getPreferences(getContext(), "Settings");
					if(null == pref){
						return;
					}
					pref.saveNativeCollectionChannel(strList);
				}
			}

			handler.sendEmptyMessage(DEL_COLLECTION);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				ActivityUtil.hideStatusBar(getActivity(), true);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				ActivityUtil.hideStatusBar(getActivity(), false);
				break;
		}
	}

	/**
	 * 收到关闭完成消息后关闭等待框
	 */
	public void onEventMainThread(String message) {
		if (message.equals("Close_Completed")) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 私有化类
	 *
	 */
	private class ViewHolder {
		public LinearLayout rootview;
		public TextView tv;
		ImageView iv_deviceisonline;
		public CheckBox checkBox;
		private TextView divider;
		ImageView type;
	}

	/**
	 * 内部结束事件类
	 */
	public class FinishEvent {
		private boolean close;

		public boolean isClose() {
			return close;
		}

		public void setClose(boolean close) {
			this.close = close;
		}

		public FinishEvent(boolean close) {
			this.close = close;
		}
	}

	/**
	 * 群内部类
	 *
	 */
	public class Group {
		private String title;
		private String id;
		private int type = 0;
		private int status = 0;
		private String gidtype;
		private String channelList;
		private ArrayList<DeviceInfo> children;

		/**
		 * Group
		 *
		 * @param id
		 *            设备id，title 设备标题
		 *
		 */
		public Group(String id, String title, String channelList) {
			this.title = title;
			this.id = id;
			this.channelList = channelList;
			children = new ArrayList<DeviceInfo>();
		}

		/**
		 * @return gidtype
		 */
		public String getGidtype() {
			return gidtype;
		}

		/**
		 * @param gidtype
		 *            the gidtype to set
		 */
		public void setGidtype(String gidtype) {
			this.gidtype = gidtype;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * addChildrenItem
		 *
		 * @param dc
		 *
		 */
		public void addChildrenItem(DeviceInfo dc) {
			children.add(dc);
		}

		/**
		 * getChildrenCount
		 *
		 *
		 */
		public int getChildrenCount() {
			return children.size();
		}

		/**
		 * getChildItem
		 *
		 * @param index
		 *            int
		 * @return 可选通道
		 */
		public DeviceInfo getChildItem(int index) {
			return children.get(index);
		}

		/**
		 * getCheckState
		 *
		 *
		 * @return int
		 */
		public int getCheckState() {
			int checkedSize = 0;
			for (int i = 0; i < children.size(); i++) {
				DeviceInfo dc = getChildItem(i);
				if (dc.getChecked())
					checkedSize++;
			}
			if (checkedSize == 0)
				return 0;
			if (checkedSize == children.size())
				return 2;
			return 1;
		}
	}
	/**
	 * Maps the number of selected channels to the value sent with PlayInfoMessage: 1 gives 1, 2–4
	 * give 2, 5–9 give 3, 10 or more give 4, 0 gives 2, and a negative count gives 0. For example,
	 * 6 channels give 3.
	 */
	private int getChannelNum(int selectedChannelNumber) {
		int channelNum;
		if (selectedChannelNumber == 1)
			channelNum = 1;
		else if (1 < selectedChannelNumber && selectedChannelNumber < 5)
			channelNum = 2;
		else if (4 < selectedChannelNumber && selectedChannelNumber < 10)
			channelNum = 3;
		else if (0 == selectedChannelNumber)
			channelNum = 2;
		else if (selectedChannelNumber > 9)
			channelNum = 4;
		else
			channelNum = 0;
		return channelNum;

	}

	/**
	 * 设备列表适配器
	 *
	 */
	public class EListAdapter extends BaseExpandableListAdapter implements
			ExpandableListView.OnChildClickListener {
		private Context context;

		public EListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Ids are plain positions, so they follow the row's place in groups rather than the device
		 * or channel.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getChildrenCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Shows the checkbox only when the presenter asks for select-all. Status 1, 2 or 3 shows
		 * the online icon and any other status the offline one, while gidtype "2" replaces either
		 * with the IP icon. The check state picks the drawable, with 1 drawn with the group
		 * selector while checked. A new click listener is attached on each bind, so a recycled row
		 * acts on its current position.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Group group = (Group) getGroup(groupPosition);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						com.jaldezo.sydefen5.R.layout.channel_list_item, null);
				viewHolder.rootview = (LinearLayout) convertView
						.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_rootview);
				viewHolder.type = (ImageView) convertView
						.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);
				viewHolder.tv = (TextView) convertView
						.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_imageview);
				viewHolder.divider = (TextView) convertView
						.findViewById(com.jaldezo.sydefen5.R.id.channel_list_group_divider);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(AppPresenter.CheckIfNeedSelectAllChannels()){
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			viewHolder.tv.setText(group.getTitle());
			// 设备在线/离线状态
			int status = group.getStatus();
			switch (status) {
				case -5400:
					viewHolder.type
							.setImageResource(R.drawable.list_equipment);
					break;
				case -2:// 连接中
					viewHolder.type
							.setImageResource(R.drawable.list_equipment);
					break;
				case -1:// 未连接
					viewHolder.type
							.setImageResource(R.drawable.list_equipment);
					break;
				case 1:// 已连接
					viewHolder.type
							.setImageResource(R.drawable.list_equipment_online);
					break;
				case 2:// 已连接
					viewHolder.type
							.setImageResource(R.drawable.list_equipment_online);
					break;
				case 3:// 已连接
					viewHolder.type
							.setImageResource(R.drawable.list_equipment_online);
					break;
				default:
					viewHolder.type
							.setImageResource(R.drawable.list_equipment);
					break;
			}
			if (group.getGidtype().equals("2")) {
				viewHolder.type
						.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
			}
			switch (group.getCheckState()) {
				case 0:

					viewHolder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
					viewHolder.checkBox.setChecked(false);
					break;
				case 1:

					viewHolder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
					viewHolder.checkBox.setChecked(true);
					break;
				case 2:

					viewHolder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
					viewHolder.checkBox.setChecked(true);
					break;
			}
			if (group.getType() != 1)
				viewHolder.type.setBackgroundResource(R.drawable.list_equipment);
			else
				viewHolder.type
						.setBackgroundResource(R.drawable.list_collection_channel);
			// The divider is hidden under an expanded group and under the last group, so no extra
			// line sits above the children or at the bottom.
			if (listView.isGroupExpanded(groupPosition)) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				if (groupPosition == (groups.size() - 1)) {
					viewHolder.divider.setVisibility(View.GONE);
				} else {
					viewHolder.divider.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.checkBox.setOnClickListener(new Group_CheckBox_Click(
					groupPosition));
			return convertView;
		}

		/**
		 * Views are looked up on every bind, without a holder. Click listeners are rebuilt with
		 * the current positions; a row click toggles that channel through handleClick, and the
		 * long-click listener returns false.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final DeviceInfo child = groups.get(groupPosition).getChildItem(
					childPosition);
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);
			}

			TextView t1 = (TextView) convertView
					.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
			TextView t2 = (TextView) convertView
					.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);
			if (child != null) {
				t1.setText(child.getChannelName());
				t2.setVisibility(View.GONE);
			}
			CheckBox cb = (CheckBox) convertView
					.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);
			cb.setChecked(child.getChecked());
			convertView.setOnClickListener(new Child_CheckBox_Click(
					groupPosition, childPosition));
			convertView.setOnLongClickListener(new Child_CheckBox_Click(
					groupPosition, childPosition));

			return convertView;
		}

		@Override
		public boolean onChildClick(ExpandableListView arg0, View arg1,
				int groupPosition, int childPosition, long arg4) {

			return true;
		}

		class Child_CheckBox_Click implements View.OnClickListener,
				View.OnLongClickListener {
			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View view) {
				handleClick(childPosition, groupPosition);
			}

			@Override
			public boolean onLongClick(View view) {

				return false;
			}

		}

		/**
		 * Flips one channel's check and queues message 0, which recounts the selection and redraws
		 * both the group's tri-state box and the button.
		 */
		public void handleClick(int childPosition, int groupPosition) {
			Group group = groups.get(groupPosition);
			DeviceInfo dc = group.getChildItem(childPosition);
			dc.toggle();
			handler.sendEmptyMessage(0);
		}

		/**
		 * Ticks every channel in the group when none are checked, and otherwise clears them all.
		 * For example, with 2 of 3 checked a tap clears all three.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View view) {
				boolean checked = groups.get(groupPosition)
						.getCheckState() == 0 ? true : false;
				int size = groups.get(groupPosition).getChildrenCount();
				for (int i = 0; i < size; i++) {
					groups.get(groupPosition).getChildItem(i)
							.setChecked(checked);
				}
				handler.sendEmptyMessage(0);
			}
		}

	}

	/***
	 *
	 * 通道上下线通知
	 *
	 * @param mDeviceStatus
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus mDeviceStatus) {
		for (Group g : groups) {
			if (g.children.size() > 0 && mDeviceStatus.gid.equals(g.children.get(0).getDevno())) {
				g.setStatus(mDeviceStatus.status);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void onEventMainThread(SaveSuccess saveSuccess) {
	}

}
