/*
 * Shows the user's devices as an expandable list, with one group per device holding one child per
 * channel, followed by favorite groups, and lets the user check channels before opening the
 * preview screen with them. loadDeviceGroups, loadDeviceGroupsNow and getLoginFailData build the
 * groups list from the lists in MonitorApp.mBeanCollections, or from device JSON cached in the
 * database. Every change to checks or groups goes through handler message 0, which rebuilds
 * selectedChildren and rebinds the adapter. EventBus events and a broadcast receiver keep statuses
 * and lists current. Long-pressing a device group offers edit or delete, and checking a channel
 * first passes VIP status checks.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.TimeUtils;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.model.push.OpenPush;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * It implements LoginSuccess so that delDevice can register it with ProtocolInteractive;
 * loginSuccess then stores the returned device-list JSON, which loadDeviceGroups reads back when
 * no list is in memory.
 */
public class ChannelListActivity extends BaseActivity implements ProtocolInteractive.LoginSuccess {
    ChannelExpandableListView listView;
    RelativeLayout main_layout;
    ImageView favorite_add_imageview;
    /**
     * Static, so the counter is shared by every instance in the process and is not reset when the
     * activity is recreated. Favorite ids therefore run "faver0", "faver1" and so on across
     * instances.
     */
    static int faverCount = 0;
    TextView start_liveview;
    ArrayList<Group> groups;
    EListAdapter adapter;
    /**
     * Channels passed in the "beans" extra. setChildChecked uses them to pre-check matching
     * channels while groups are built, and onCreate empties the list when isStop is set.
     */
    ArrayList<DeviceInfo> intnetChildren;
    /**
     * Derived state: handler message 0 rebuilds it from groups. The start button posts this same
     * list object to the preview, and the favorite dialog copies its entries into a new group.
     */
    ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
    private static final String TAG = "ChannelListActivity";
    String mGid = null;
    /**
     * Read from the "isStop" extra. When true and channels were passed in, the wait dialog is
     * shown and the preselection is discarded, so nothing starts checked.
     */
    boolean isStop = false;
    /**
     * what value for handler that asks getLoginFailData to build groups from the device list that
     * was just loaded from the database cache.
     */
    private static final int GET_DB_DATA = 100;
    private DeviceStatusListener deviceStatusListener = new DeviceStatusListener();

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main Looper. Worker threads post GET_DB_DATA through it, and
     * it runs that work on the UI thread. Message 0 refreshes the selection, message 2 dismisses
     * the wait dialog, and GET_DB_DATA builds groups from the cache.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Rebuilt from scratch on every pass. It follows group order, then channel
                    // order, and drops channels that have been unchecked. A channel shared by a
                    // favorite group and its device group is added only once.
                    selectedChildren.clear();
                    for (Group group : groups) {
                        for (int i = 0; i < group.getChildrenCount(); i++) {
                            DeviceInfo child = group.getChildItem(i);
                            if (child.isChecked() && !selectedChildren.contains(child)) {
                                selectedChildren.add(child);
                            }
                        }
                    }
                    // The label is reset before the count is appended, so repeated refreshes do
                    // not pile up counts. For example, three checked channels show the label
                    // followed by "(3)", and zero shows the bare label.
                    start_liveview.setText(R.string.kStartLiveView);
                    if (selectedChildren.size() > 0) {
                        start_liveview.append("(" + selectedChildren.size() + ")");
                    }
                    // setGroupsData calls notifyDataSetChanged, so group and child check boxes
                    // redraw from the updated DeviceInfo flags.
                    adapter.setGroupsData(groups);
                    break;
                case 2:
                    // Sent 2000 ms after onCreate and on the "Close_Completed" event. Dismissing
                    // twice goes through DialogUtil each time.
                    mPdWait.dismiss();
                    break;
                case GET_DB_DATA:
                    getLoginFailData();
                    break;
            }
        }

    };


    /**
     * Runs on the main thread after the worker in loadDeviceGroups or the database branch of
     * loadDeviceGroupsNow has stored the cached device list and posted GET_DB_DATA. It appends to
     * groups without clearing it; the caller cleared groups before starting the load. Unlike
     * loadDeviceGroups, it parses chaname only when chNameMap is still null, so names already
     * parsed on a bean are reused.
     */
    private void getLoginFailData() {
        ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
        if (dlist != null) {
            Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {
                @Override
                public int compare(BeanCollections.DeviceBean data1, BeanCollections.DeviceBean data2) {
                    // Collator.getInstance returns a fresh collator on each comparison. Names are
                    // ordered by Chinese-locale collation rules rather than by raw character
                    // codes.
                    Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
                    return com.compare(data1.devname, data2.devname);
                }
            });
        }
        if (dlist != null) {
            Group pGroup;
            DeviceInfo child;
            for (BeanCollections.DeviceBean device : dlist) {
                pGroup = new Group(device.devno, device.devname);
                // A live status from DeviceStatusManager takes precedence over the status saved on
                // the bean. The bean's value is used only for devices the manager has not
                // reported.
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(device.devno)) {
                    pGroup.setStatus(statusMap.get(device.devno).getDevStatus());
                } else {
                    pGroup.setStatus(device.status);
                }
                pGroup.setGidtype(device.gidtype);
                pGroup.setType(0);
                // chanums is a string. Only an all-digit value builds channels; otherwise the
                // device group is still added but has no children.
                if (isNumeric(device.chanums)) {
                    // For example, chanums "4" builds channels 0 to 3, named with the camera label
                    // plus 1 to 4. A channel keeps its default name unless chNameMap has a key "0"
                    // to "3" for it.
                    for (int chanNumber = 0; chanNumber < Integer.valueOf(device.chanums); chanNumber++) {
                        String childName = getResources().getString(R.string.kCamera) + (chanNumber + 1);
                        if (device.chNameMap == null) {
                            device.chNameMap = BeanCollections.splitterChName(device.chaname);
                            // chNameMap is keyed by the zero-based channel index written as a
                            // string, so channel 0 looks up key "0".
                            if (device.chNameMap.containsKey(chanNumber + "")) {
                                childName = device.chNameMap.get(chanNumber + "");
                            }
                        } else {
                            if (device.chNameMap.containsKey(chanNumber + "")) {
                                childName = device.chNameMap.get(chanNumber + "");
                            }
                        }
                        child = new DeviceInfo(device.devno, device.devname, device.devuser, device.devpwd,
                                chanNumber, childName, device.gidtype, Integer.valueOf(device.chanums), device.status);
                        // It must run before the child is added, so a preselected channel is
                        // already checked when message 0 counts the selection.
                        setChildChecked(child);
                        pGroup.addChildrenItem(child);
                    }
                }
                groups.add(pGroup);
            }
            // The refresh is delayed, and the favorite groups below are added on this same main
            // thread first. So when message 0 runs, it counts checks across both device and
            // favorite groups.
            handler.sendEmptyMessageDelayed(0, 100);
            ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            if (clist == null) {
                return;
            }
            // A favorite group has one child per entry in its channel-name map, in the map's
            // iteration order. The key is parsed as the channel number, gidtype is fixed to "1",
            // and status is parsed from a string.
            for (BeanCollections.FavoriteDeviceBean device : clist) {
                pGroup = new Group(device.devno, device.cname);
                pGroup.setType(1);
                if (device.chNameMap == null) {
                    device.chNameMap = BeanCollections.splitterChName(device.chaname);
                }
                Iterator iterator = device.chNameMap.entrySet().iterator();
                String key = null;
                String value = null;
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                    // Integer.valueOf throws NumberFormatException if a map key, chanums or status
                    // is not a number.
                    child = new DeviceInfo(device.devno, device.cname, device.devuser, device.devpwd,
                            Integer.valueOf(key), value, "1", Integer.valueOf(device.chanums), Integer.valueOf(device.status));
                    setChildChecked(child);
                    pGroup.addChildrenItem(child);
                }
                groups.add(pGroup);
            }
        }
        // This rebinds the adapter so the groups appear before the delayed message 0 updates the
        // selection count.
        adapter.setGroupsData(groups);
    }

    /**
     * This is the wait dialog. onCreate shows it when isStop is set, and delDevice shows it for
     * the server delete. Message 2 and the end of delDevice dismiss it.
     */
    private DialogUtil mPdWait;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. EventBus 2 delivers events to the onEventMainThread
        // overloads below by parameter type: String, DeviceStatus, EquipmentEventMsg and
        // SaveSuccess.
        EventBus.getDefault().register(this);
        setTitle(R.string.kListChannel);
        setContentView(com.jaldezo.sydefen5.R.layout.channel_activity);
        // The custom view must be installed before initActionBar, which looks up its buttons and
        // title inside getCustomView().
        this.getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        main_layout = findViewById(R.id.main_layout);
        // The extras are read inside a try block. A failed cast is only printed, and
        // intnetChildren then stays null, which setChildChecked tolerates.
        try {
            intnetChildren = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("beans");
            isStop = getIntent().getBooleanExtra("isStop", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        SDKInitManager.initGlnkSDK();
        mPdWait = new DialogUtil(this);
        // Discarding the passed-in channels here means setChildChecked finds nothing to pre-check
        // during the loadDeviceGroups call further down.
        if (isStop && intnetChildren.size() > 0) {
            mPdWait.showDialog();
            intnetChildren.clear();
        }
        // The wait dialog is closed 2000 ms later whether or not it was shown.
        handler.sendEmptyMessageDelayed(2, 2000);

        start_liveview = findViewById(com.jaldezo.sydefen5.R.id.start_liveview);
        start_liveview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled so repeated taps cannot start MainActivity twice.
                // onResume enables it again if this activity returns.
                start_liveview.setEnabled(false);
                // MainActivity gets a drawable id in "pos". The selection is posted 1000 ms later
                // through a Handler on the main Looper, so it goes out after the new activity has
                // been started. finish() runs now, but the pending Runnable still holds
                // selectedChildren and fires.
                Intent intent = new Intent(ChannelListActivity.this, MainActivity.class);
                intent.putExtra("pos", R.drawable.new_menu_preview);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses type 1 and a layout value from getChannelNum. For example, 6
                        // selected channels give layout 3.
                        EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
                    }
                }, 1000);
                finish();
            }
        });

        favorite_add_imageview = findViewById(com.jaldezo.sydefen5.R.id.favorite_add_imageview);
        favorite_add_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one channel must be checked, because the new favorite group is made
                // only from the current selection.
                if (selectedChildren.size() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT).show();
                    return;
                }
                final EditText editText = new EditText(ChannelListActivity.this);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the name field spans the dialog
                // width.
                editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                editText.setBackgroundColor(Color.TRANSPARENT);
                new AlertDialog.Builder(ChannelListActivity.this)
                        .setTitle(R.string.kInputFavoriteName)
                        .setView(editText)
                        .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed first, so a name made only of spaces is
                                // rejected like an empty one.
                                String name = editText.getText().toString().trim();
                                if (name == null || name.length() < 1) {
                                    Toast.makeText(getApplicationContext(), R.string.kErrorFavoriteNameNull, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The favorite holds the same DeviceInfo objects as the device
                                    // groups. Checking a channel in one group therefore shows it
                                    // checked in both, and message 0 skips the duplicate with
                                    // contains. The group lives only in groups, so a later
                                    // loadDeviceGroups, which clears groups, drops it.
                                    Group pGroup = new Group("faver" + faverCount++, name);
                                    pGroup.setType(1);
                                    for (DeviceInfo child : selectedChildren) {
                                        pGroup.addChildrenItem(child);
                                    }
                                    // Reverse, append, reverse puts the new group first. For
                                    // example, [A, B] becomes [B, A], then [B, A, F], then [F, A,
                                    // B]. deviceIndex still works because it counts only type-0
                                    // groups.
                                    Collections.reverse(groups);
                                    groups.add(pGroup);
                                    Collections.reverse(groups);
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        })
                        .setNegativeButton(R.string.kCancel, null).create().show();
            }
        });
        // The list must exist before the adapter is bound and before loadDeviceGroups fills it.
        // Handler case 0 iterates it.
        groups = new ArrayList<Group>();
        // The adapter receives the groups list itself, not a copy. Later loads that fill groups
        // are shown once setGroupsData or notifyDataSetChanged runs.
        listView = findViewById(com.jaldezo.sydefen5.R.id.channel_expandablelistview);
        adapter = new EListAdapter(this);
        adapter.setGroupsData(groups);
        listView.setAdapter(adapter);
        loadDeviceGroups();
        // Pull-to-refresh reloads nothing. It only ends the refresh animation after 3000 ms.
        listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 3000);
            }
        });
        // When one group expands, every other group is collapsed, so at most one group is open at
        // a time.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int paramInt) {
                for (int i = 0; i < groups.size(); i++) {
                    if (i != paramInt) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat row position is converted to a packed position. Both a group header and
                // any of its child rows therefore resolve to the group's index.
                ChannelExpandableListView eplv = (ChannelExpandableListView) parent;
                long pos = eplv.getExpandableListPosition(position);
                final int groupPosition = ChannelExpandableListView.getPackedPositionGroup(pos);
                int loginState = AppPreferences.getPreferences(ChannelListActivity.this, "Settings").getLoginState();
                // With login state 2 and no login instance, the long-press is consumed and no menu
                // is shown.
                if (2 == loginState && AppPresenter.loginInstance == null) {
                    return true;
                }
                return onLongClick(groupPosition);
            }
        });

        // The status-bar rule is applied once for the starting orientation, because
        // onConfigurationChanged is not called at creation.
        onConfigurationChanged(getResources().getConfiguration());
        SDKInitManager.initGlnkSDK();
        // Both actions are registered, but DeviceStatusListener acts only on the OnChanged action.
        // The receiver is unregistered in onDestroy.
        IntentFilter deviceStatusFilter = new IntentFilter();
        deviceStatusFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL");
        deviceStatusFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.onPushSvrInfo.CALL");
        registerReceiver(deviceStatusListener, deviceStatusFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume  = ");
        start_liveview.setEnabled(true);
        try {
            showDeviceVIPStatus();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(deviceStatusListener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The left button finishes the activity. The right button routes device adding in order of
     * precedence: the device-type chooser when CheckIfNeedAddConfig is true, then a toast when
     * login state is 2, otherwise one of two add screens chosen by the app name.
     */
    private void initActionBar() {
        ImageButton left = this.getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        left.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton right = this.getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        right.setImageResource(R.drawable.device_add_selector);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPresenter.CheckIfNeedAddConfig()) {
                    Intent intent = new Intent(ChannelListActivity.this, ChoiceDeviceTypeToAddActivity.class);
                    startActivity(intent);
                } else if ((AppPreferences.getPreferences(ChannelListActivity.this, "Settings").getLoginState() == 2)) {
                    Toast.makeText(ChannelListActivity.this, getString(com.jaldezo.sydefen5.R.string.on_login), Toast.LENGTH_SHORT).show();
                } else {
                    // Two specific app names open AddMethodActivity, and every other name opens
                    // EquipmentInfoActivity directly.
                    if ("Sydefen".equals(AppPresenter.getAppName()) || "N_eye Pro".equals(AppPresenter.getAppName())) {
                        Intent intent = new Intent(ChannelListActivity.this, AddMethodActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChannelListActivity.this, EquipmentInfoActivity.class);
                        startActivity(intent);
                    }
                    LogUtil.v("FreecamPro", "onClick");
                }
            }
        });
        TextView title = (TextView) this.getActionBar().getCustomView()
                .findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        title.setText(getTitle());
    }

    /**
     * Clears and rebuilds groups. The list used is nativeDeviceList when there is no login
     * instance and the state is 1. An empty result falls back to dlist. If both are null, state 2
     * loads the cached list from the database on a worker thread, and any other state only
     * refreshes the selection. It is called on the main thread.
     */
    private void loadDeviceGroups() {
        // groups is cleared first, so the rebuilt list never keeps entries from an earlier load.
        // That includes favorites added through the dialog.
        groups.clear();
        Group pGroup = null;
        DeviceInfo child = null;
        if (MonitorApp.mBeanCollections != null) {

            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist != null) {
                // dlist is sorted in place, so the shared list itself changes order. editDevice
                // and deleteDevice index that list with deviceIndex, which relies on device groups
                // being added in the same order as the list.
                Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {
                    @Override
                    public int compare(BeanCollections.DeviceBean data1, BeanCollections.DeviceBean data2) {
                        Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
                        return com.compare(data1.devname, data2.devname);
                    }
                });
            }
            int loginState = AppPreferences.getPreferences(this, "Settings").getLoginState();
            ULog.d(TAG, "登录方式 === " + loginState);

            // With no login instance and state 1, the native list is used instead. It is not
            // sorted here, because only the original dlist was sorted above.
            if (AppPresenter.loginInstance == null
                    && 1 == loginState) {
                dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            }
            // An empty or missing native list falls back to dlist. For example, state 1 with an
            // empty nativeDeviceList and a 3-device dlist builds the 3 dlist devices.
            if (dlist == null || dlist.size() == 0) {
                dlist = MonitorApp.mBeanCollections.dlist;
            }
            ULog.d(TAG, "dlist === " + (dlist == null));

            if (dlist == null) {
                if (2 == loginState) {

                    // Worker thread: it reads the first cached row's JSON and converts each
                    // element of its "dlist" array with Gson. It then publishes the list,
                    // registers each device number with GlnkClient, and asks the main thread to
                    // build groups 1000 ms later. If the table is empty, nothing is posted and the
                    // list stays empty.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<DBDiviceInfoBean> list = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                            ArrayList<BeanCollections.DeviceBean> cachedDevices = new ArrayList<BeanCollections.DeviceBean>();
                            if (list != null && list.size() > 0) {
                                String json = list.get(0).getJson();
                                JsonParser parser = new JsonParser();
                                JsonObject object = parser.parse(json).getAsJsonObject();
                                if (object.get("dlist").isJsonArray()) {
                                    JsonArray dlistArray = object.get("dlist").getAsJsonArray();
                                    if (dlistArray != null) {
                                        for (JsonElement jsonElement : dlistArray) {
                                            BeanCollections.DeviceBean dataInfo = new Gson().fromJson(jsonElement, BeanCollections.DeviceBean.class);
                                            cachedDevices.add(dataInfo);
                                        }
                                    }
                                }
                                AppPresenter.BeanCollections.dlist = cachedDevices;
                                for (BeanCollections.DeviceBean bean : cachedDevices) {
                                    GlnkClient.getInstance().addGID(bean.devno);
                                }
                                handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
                            }
                        }
                    });
                } else {
                    // For other states there is nothing to build, so only the selection count is
                    // refreshed, which shows zero.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
                return;
            }

            for (BeanCollections.DeviceBean device : dlist) {
                pGroup = new Group(device.devno, device.devname);
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(device.devno)) {
                    pGroup.setStatus(statusMap.get(device.devno).getDevStatus());
                } else {
                    pGroup.setStatus(device.status);
                }
                pGroup.setGidtype(device.gidtype);
                pGroup.setType(0);
                if (isNumeric(device.chanums)) {
                    for (int chanNumber = 0; chanNumber < Integer.valueOf(device.chanums); chanNumber++) {
                        String childName = getResources().getString(R.string.kCamera) + (chanNumber + 1);

                        // chaname is reparsed for every channel and overwrites chNameMap. Here the
                        // names always come fresh from chaname, whereas getLoginFailData keeps an
                        // already-parsed map.
                        device.chNameMap = BeanCollections.splitterChName(device.chaname);
                        if (device.chNameMap.containsKey(chanNumber + "")) {
                            childName = device.chNameMap.get(chanNumber + "");
                        }

                        child = new DeviceInfo(device.devno, device.devname, device.devuser, device.devpwd,
                                chanNumber, childName, device.gidtype, Integer.valueOf(device.chanums), device.status);
                        setChildChecked(child);
                        pGroup.addChildrenItem(child);
                    }
                }
                groups.add(pGroup);
            }
            // Posted before favorites are added. They are added on this same thread, so they are
            // in place when the message runs.
            handler.sendEmptyMessageDelayed(0, 100);
            ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            if (clist == null) {
                return;
            }
            for (BeanCollections.FavoriteDeviceBean device : clist) {
                pGroup = new Group(device.devno, device.cname);
                pGroup.setType(1);
                if (device.chNameMap == null) {
                    device.chNameMap = BeanCollections.splitterChName(device.chaname);
                }
                Iterator iterator = device.chNameMap.entrySet().iterator();
                String key = null;
                String value = null;
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                    child = new DeviceInfo(device.devno, device.cname, device.devuser, device.devpwd,
                            Integer.valueOf(key), value, "1", Integer.valueOf(device.chanums), Integer.valueOf(device.status));
                    setChildChecked(child);
                    pGroup.addChildrenItem(child);
                }
                groups.add(pGroup);
            }
        }

    }

    /**
     * Same as loadDeviceGroups, except the database load runs on the calling thread. When no list
     * exists and the state is not 2, no refresh message is sent. It is called on the main thread
     * after a local delete and after "Native_Edit_Success".
     */
    private void loadDeviceGroupsNow() {
        groups.clear();
        Group pGroup = null;
        DeviceInfo child = null;
        if (MonitorApp.mBeanCollections != null) {

            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist != null) {
                Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {
                    @Override
                    public int compare(BeanCollections.DeviceBean data1, BeanCollections.DeviceBean data2) {
                        Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
                        return com.compare(data1.devname, data2.devname);
                    }
                });
            }
            int loginState = AppPreferences.getPreferences(this, "Settings").getLoginState();
            ULog.d(TAG, "登录方式 === " + loginState);

            if (AppPresenter.loginInstance == null
                    && 1 == loginState) {
                dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            }
            if (dlist == null || dlist.size() == 0) {
                dlist = MonitorApp.mBeanCollections.dlist;
            }
            ULog.d(TAG, "dlist === " + (dlist == null));

            if (dlist == null) {
                // Unlike loadDeviceGroups, this reads and parses the database on the calling
                // thread, which is the main thread for both of its callers. Other login states
                // return without sending a refresh message.
                if (2 == loginState) {
                    List<DBDiviceInfoBean> list = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                    ArrayList<BeanCollections.DeviceBean> cachedDevices = new ArrayList<BeanCollections.DeviceBean>();
                    if (list != null && list.size() > 0) {
                        String json = list.get(0).getJson();
                        JsonParser parser = new JsonParser();
                        JsonObject object = parser.parse(json).getAsJsonObject();
                        if (object.get("dlist").isJsonArray()) {
                            JsonArray dlistArray = object.get("dlist").getAsJsonArray();
                            if (dlistArray != null) {
                                for (JsonElement jsonElement : dlistArray) {
                                    BeanCollections.DeviceBean dataInfo = new Gson().fromJson(jsonElement, BeanCollections.DeviceBean.class);
                                    cachedDevices.add(dataInfo);
                                }
                            }
                        }
                        AppPresenter.BeanCollections.dlist = cachedDevices;
                        for (BeanCollections.DeviceBean bean : cachedDevices) {
                            GlnkClient.getInstance().addGID(bean.devno);
                        }
                        // The groups are still built later, by getLoginFailData through
                        // GET_DB_DATA, exactly as in the asynchronous path.
                        handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
                    }
                }
                return;
            }

            for (BeanCollections.DeviceBean device : dlist) {
                pGroup = new Group(device.devno, device.devname);
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(device.devno)) {
                    pGroup.setStatus(statusMap.get(device.devno).getDevStatus());
                } else {
                    pGroup.setStatus(device.status);
                }
                pGroup.setGidtype(device.gidtype);
                pGroup.setType(0);
                if (isNumeric(device.chanums)) {
                    for (int chanNumber = 0; chanNumber < Integer.valueOf(device.chanums); chanNumber++) {
                        String childName = getResources().getString(R.string.kCamera) + (chanNumber + 1);

                        device.chNameMap = BeanCollections.splitterChName(device.chaname);
                        if (device.chNameMap.containsKey(chanNumber + "")) {
                            childName = device.chNameMap.get(chanNumber + "");
                        }

                        child = new DeviceInfo(device.devno, device.devname, device.devuser, device.devpwd,
                                chanNumber, childName, device.gidtype, Integer.valueOf(device.chanums), device.status);
                        setChildChecked(child);
                        pGroup.addChildrenItem(child);
                    }
                }
                groups.add(pGroup);
            }
            handler.sendEmptyMessageDelayed(0, 100);
            ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            if (clist == null) {
                return;
            }
            for (BeanCollections.FavoriteDeviceBean device : clist) {
                pGroup = new Group(device.devno, device.cname);
                pGroup.setType(1);
                if (device.chNameMap == null) {
                    device.chNameMap = BeanCollections.splitterChName(device.chaname);
                }
                Iterator iterator = device.chNameMap.entrySet().iterator();
                String key = null;
                String value = null;
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                    child = new DeviceInfo(device.devno, device.cname, device.devuser, device.devpwd,
                            Integer.valueOf(key), value, "1", Integer.valueOf(device.chanums), Integer.valueOf(device.status));
                    setChildChecked(child);
                    pGroup.addChildrenItem(child);
                }
                groups.add(pGroup);
            }
        }

    }

    /**
     * Returns true only when every character is a digit. A sign makes it false, so negative counts
     * build no channels. An empty string returns false, and null throws.
     */
    public boolean isNumeric(String str) {
        int i = str.length();
        if (i == 0) {
            return false;
        }
        // Scans from the last character to the first and stops at the first non-digit. For
        // example, "12" returns true and "1a" returns false.
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks pChild when any passed-in channel has the same device number, ignoring case, and the
     * same channel index. Entries with an empty device number are skipped. It only ever sets the
     * flag to true, so a channel already checked stays checked.
     */
    private void setChildChecked(DeviceInfo pChild) {
        if (intnetChildren != null && intnetChildren.size() > 0) {
            for (DeviceInfo inChild : intnetChildren) {
                if (!TextUtils.isEmpty(inChild.getDevno())
                        && inChild.getDevno().equalsIgnoreCase(pChild.getDevno())
                        && inChild.getChannel() == pChild.getChannel()) {
                    pChild.setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * The menu items come from an array resource, where item 0 is edit and item 1 is delete. The
     * device index is computed when an item is picked. Favorite groups give -1, so neither action
     * runs for them. It always returns true, which consumes the long-press.
     */
    private boolean onLongClick(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, com.jaldezo.sydefen5.R.style.MyDialogStyle);
        dialog.setItems(R.array.channel_long_click_operate, new DialogInterface.OnClickListener() {
            private static final int Edit = 0;
            private static final int Delete = 1;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = deviceIndex(position);
                switch (which) {
                    case Edit:
                        if (index >= 0) {
                            editDevice(index);
                        }
                        break;
                    case Delete:
                        if (index >= 0) {
                            deleteDevice(index);
                        }
                        break;
                }
            }
        }).show();
        return true;
    }

    private int deviceIndex(int groupPosition) {
        // Out-of-range positions and favorite groups return -1. A device group returns how many
        // device groups come before it, which is its index in the device list.
        if (groupPosition < 0 || groupPosition >= groups.size() || groups.get(groupPosition).getType() != 0) {
            return -1;
        }
        // For example, groups [F, D0, D1], with a favorite inserted at the front, and
        // groupPosition 2 give index 1, which is D1's place in the device list.
        int index = 0;
        for (int i = 0; i < groupPosition; i++) {
            if (groups.get(i).getType() == 0) {
                index++;
            }
        }
        return index;
    }

    /**
     * It picks the same list loadDeviceGroups would show for state 1, uses dlistOnLogin for state
     * 2, and uses dlist otherwise. It passes the bean at that index to EquipmentInfoActivity as
     * "dev". In the state-1 branch an out-of-range index still opens the screen, with a null bean.
     */
    private void editDevice(int position) {
        Intent intent = new Intent(ChannelListActivity.this, EquipmentInfoActivity.class);
        int loginState = AppPreferences.getPreferences(this, "Settings").getLoginState();
        ULog.d(TAG, "登录方式 === " + loginState);
        if (AppPresenter.loginInstance == null
                && 1 == loginState) {
            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            if (dlist == null || dlist.size() == 0) {
                dlist = MonitorApp.mBeanCollections.dlist;
            }
            BeanCollections.DeviceBean bean = null;
            if (dlist != null && dlist.size() >= position + 1) {
                bean = dlist.get(position);
            }
            intent.putExtra("dev", bean);
            startActivity(intent);
        } else if (2 == loginState) {
            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlistOnLogin;
            ULog.d(TAG, "dlistOnLogin ===>> " + new Gson().toJson(dlist));
            if (dlist != null && dlist.size() > position) {
                intent.putExtra("dev", dlist.get(position));
                startActivity(intent);
            }
        } else {
            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            ULog.d(TAG, " ===>> " + new Gson().toJson(dlist));
            intent.putExtra("dev", dlist.get(position));
            startActivity(intent);
        }
    }

    /**
     * With no login instance, the device is deleted only locally from nativeDeviceList. Otherwise
     * delDevice deletes it on the server. Both paths confirm first, and the confirm callback reads
     * the bean again by index when it is pressed.
     */
    private void deleteDevice(int position) {

        if (AppPresenter.loginInstance == null) {
            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            if (dlist != null && dlist.size() != 0
                    && dlist.size() > position) {
                String name = dlist.get(position).devname;
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.kWarning))
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getString(R.string.kConformDelete) + ":" + name)
                        .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String gid = dlist.get(position).devno;
                                // If the device is playing in preview or playback,
                                // PlayInfoMessage(2) is posted before the device is removed.
                                if (FragmentPreview.isDevicePlaying(gid) || FragmentPlayback.isDevicePlaying(gid)) {
                                    EventBus.getDefault().post(new PlayInfoMessage(2));
                                }
                                // The device is removed from EyeDeviceManager by name before it
                                // leaves the list, because the name is read from the list entry.
                                // EquipmentEventMsg(1, 1) also reaches this activity's own
                                // handler, which calls loadDeviceGroups; loadDeviceGroupsNow then
                                // rebuilds the groups again at once.
                                EyeDeviceManager.getInstance().removeDeviceInfo(dlist.get(position).devname);
                                dlist.remove(position);
                                EyeDeviceManager.getInstance().updataDeviceList();
                                EventBus.getDefault().post(new EquipmentEventMsg(1, 1));
                                loadDeviceGroupsNow();
                            }
                        })
                        .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist != null && dlist.size() > position) {
                String name = dlist.get(position).devname;
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.kWarning))
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getString(R.string.kConformDelete) + ":" + name)
                        .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list and position are checked again, because the list can
                                // shrink while the confirm dialog is open.
                                if (dlist == null
                                        || dlist.size() == 0
                                        || dlist.size() <= position) {
                                    return;
                                }

                                String gid = dlist.get(position).devno;
                                if (FragmentPreview.isDevicePlaying(gid) || FragmentPlayback.isDevicePlaying(gid)) {
                                    EventBus.getDefault().post(new PlayInfoMessage(2));
                                }

                                delDevice(dlist.get(position));
                            }
                        })
                        .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }


    }

    /**
     * Set and cleared only on the main thread. It rejects a second delete while one is still
     * running on the worker thread.
     */
    private boolean process = false;

    /**
     * The server delete runs on a worker thread using the logged-in account. A result of 1 is
     * treated as success. On success, the device's push messages are removed from memory and the
     * database, and the device list is fetched again with the saved credentials, after which
     * OpenPush(1) is posted. The final main-thread step clears process, dismisses the wait dialog
     * and, on success, shows a toast and posts EquipmentEventMsg(1, 1) to reload.
     */
    private void delDevice(final BeanCollections.DeviceBean bean) {

        if (process || bean == null)
            return;
        process = true;

        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                final int ret = ProtocolInteractive.getInstance().delDevice(AppPresenter.loginInstance.ua, bean.devno);
                if (ret == 1) {
                    // The labeled block lets the early break statements skip the re-fetch when
                    // preferences are missing or no user is saved, while the main-thread cleanup
                    // below still runs.
                    relogin:
                    if (AppPresenter.loginInstance != null) {

                        if (PushMsgManager.pushMessageList != null && PushMsgManager.pushMessageList.size() > 0) {
                            // The loop runs from the last index down, so removing an entry does
                            // not shift indices that are still to be visited. The i < size test
                            // stays true after a removal because i has already moved below the new
                            // size.
                            for (int i = PushMsgManager.pushMessageList.size() - 1; i < PushMsgManager.pushMessageList.size() && i >= 0; i--) {
                                ULog.d(TAG, PushMsgManager.pushMessageList.get(i).gid + "\n " + i);
                                if (PushMsgManager.pushMessageList.get(i).gid.equals(bean.devno)) {
                                    PushDBManager.deletePushMessage(PushMsgManager.pushMessageList.get(i));
                                    PushMsgManager.pushMessageList.remove(i);
                                }
                            }
                        }

                        // This registers this activity so loginSuccess receives the JSON from the
                        // getDeviceList call below and caches it in the database.
                        ProtocolInteractive.getInstance().setLoginSuccess(ChannelListActivity.this);
                        AppPreferences pre = AppPreferences.getPreferences(ChannelListActivity.this, "Settings");
                        if (pre == null) {
                            break relogin;
                        }
                        String userEmail = pre.getStringPreferences("user", "");
                        String password = pre.getStringPreferences("pwd", "");
                        if (userEmail.length() == 0) {
                            break relogin;
                        }
                        Date dateInfo = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                        String sDate = format.format(dateInfo);

                        BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();
                        loginBean.plang = MonitorApp.getLanguage();
                        loginBean.ua = userEmail;
                        loginBean.up = password;
                        loginBean.token = AppPresenter.getPushToken();
                        loginBean.ptype = MonitorApp.getPhoneType();
                        // The session token is the saved user name followed by the current time in
                        // the yyyy-MM-dd-HH:mm:ss pattern.
                        loginBean.stoken = loginBean.ua + sDate;
                        loginBean.ugps = "39.123001,116.000312";
                        loginBean.flag = "2";
                        loginBean.apns2_flag = 1;
                        ProtocolInteractive.getInstance().getDeviceList(loginBean, getApplicationContext());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new OpenPush(1));
                            }
                        }, 500);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        process = false;
                        mPdWait.dismiss();
                        if (ret == 1) {
                            AppPresenter.showMessage(getString(R.string.kDeleteSucceed));
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 1));
                        }
                    }
                });
            }
        });
        // The dialog is shown after the task is submitted. The worker's dismiss is posted through
        // the main-thread handler, so it cannot run before this showDialog call finishes.
        mPdWait.showDialog();
    }

    /**
     * Landscape hides the status bar and portrait shows it. Any other orientation value leaves it
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ActivityUtil.hideStatusBar(this, true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ActivityUtil.hideStatusBar(this, false);
                break;
        }
    }

    public void onEventMainThread(String action) {
        // "Close_Completed" reuses message 2 to dismiss the wait dialog.
        if ("Close_Completed".equals(action)) {
            handler.sendEmptyMessage(2);
        } else if ("Native_Edit_Success".equals(action)) {

            // Rebuilds on the main thread and clears groups while doing so.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDeviceGroupsNow();
                }
            });

        } else if ("Login_Success".equals(action)) {
            // Login_Success rebuilds groups with the asynchronous loader, which reads the database
            // off the main thread if no list is in memory.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDeviceGroups();
                }
            });

        } else if (action.equals("getVIPStatusSuccess")) {
            ULog.d(TAG, "onEventMainThread isTopActivity() = " + isTopActivity());
            if (isTopActivity()) {
                try {
                    showDeviceVIPStatus();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks sVIPList in order and stops at the first entry not yet in Configure.LIST that is
     * expired (status 0) or expires within a day without the moreday flag. It shows one dialog for
     * that entry and records the device id, so each call shows at most one dialog. Pressing "no"
     * on that dialog calls this method again, which chains dialogs until every qualifying device
     * is recorded.
     */
    private void showDeviceVIPStatus() throws ParseException {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (ProtocolInteractive.sVIPList.get(i).status == 0) {//过期
                if (!Configure.LIST.contains(ProtocolInteractive.sVIPList.get(i).gid)) {
                    String info;
                    String name = getDeviceName(ProtocolInteractive.sVIPList.get(i).gid);
                    if ("Sydefen".equals(AppPresenter.getAppName())) {
                        info = String.format(getString(com.jaldezo.sydefen5.R.string.device_has_expired_other), name);
                    } else {
                        info = String.format(getString(com.jaldezo.sydefen5.R.string.device_has_expired_other), name);
                    }

                    showVIPStatusDialog(info, ProtocolInteractive.sVIPList.get(i).gid);
                    Configure.LIST.add(ProtocolInteractive.sVIPList.get(i).gid);
                    break;
                }
            } else if (TimeUtils.lessOneDay(ProtocolInteractive.sVIPList.get(i).exp) &&
                    !ProtocolInteractive.sVIPList.get(i).moreday &&
                    !Configure.LIST.contains(ProtocolInteractive.sVIPList.get(i).gid)) {
                String info;
                String name = getDeviceName(ProtocolInteractive.sVIPList.get(i).gid);
                if ("Sydefen".equals(AppPresenter.getAppName())) {
                    info = String.format(getString(com.jaldezo.sydefen5.R.string.one_day_device_has_expired), name);
                } else {
                    info = String.format(getString(com.jaldezo.sydefen5.R.string.one_day_device_has_expired_other), name);
                }

                showVIPStatusDialog(info, ProtocolInteractive.sVIPList.get(i).gid);
                Configure.LIST.add(ProtocolInteractive.sVIPList.get(i).gid);
                break;
            }
        }
    }

    /**
     * The positive button builds the purchase URL for this device and opens CheckCloudActivity
     * with "webUrl" and "gid", unless the URL equals the fixed base address. The negative button
     * dismisses the dialog and calls showDeviceVIPStatus again to show the next pending device.
     */
    private void showVIPStatusDialog(String info, final String gid) {

        DialogUtil deleteDevice = new DialogUtil(ChannelListActivity.this, info,
                new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                        String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
                        if (url.equals("https://service.cloud.example/cloud/buy")) {
                            return;
                        }
                        ULog.d(TAG, "showDialogNegative url = " + url);
                        Intent mIntent = new Intent(ChannelListActivity.this, CheckCloudActivity.class);
                        mIntent.putExtra("webUrl", url);
                        mIntent.putExtra("gid", gid);
                        startActivity(mIntent);

                    }
                },
                new DialogUtil.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            showDeviceVIPStatus();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },
                getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe),
                getString(R.string.no));
        deleteDevice.dialogShow();

    }

    /**
     * Returns the name of the last bean in dlist whose device number equals gid. If nothing
     * matches or dlist is null, it returns gid itself.
     */
    private String getDeviceName(String gid) {
        if (MonitorApp.mBeanCollections.dlist != null) {// 设备列表信息
            String name = gid;
            for (int j = 0; j < MonitorApp.mBeanCollections.dlist.size(); j++) {
                if (gid.equals(MonitorApp.mBeanCollections.dlist.get(j).devno)) {
                    name = MonitorApp.mBeanCollections.dlist.get(j).devname;
                }
            }
            gid = name;
        }
        return gid;
    }

    /**
     * 当前Activity是否运行在栈顶
     *
     * @return true 栈顶  false 非栈顶
     */
    private boolean isTopActivity() {
        // Requests up to two running tasks and compares this class name with the top activity of
        // the first one.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> listTaskInfo = am.getRunningTasks(2);
        ComponentName cn = listTaskInfo.get(0).topActivity;
        ULog.d(TAG, "isTopActivity this.getClass().getName() = " + this.getClass().getName()
                + "\ncn.getClassName() = " + cn.getClassName());
        if (cn != null && this.getClass().getName().equals(cn.getClassName())) {
            return true;
        }
        return false;
    }

    /**
     * Every group with a child from this device gets the new status, including favorite groups of
     * the same device. The status is stored on the group, not on the child DeviceInfo objects.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus deviceStatus) {
        for (Group group : groups) {
            for (int i = 0; i < group.children.size(); i++) {
                if (deviceStatus.gid.equals(group.children.get(i).getDevno())) {
                    group.setStatus(deviceStatus.status);
                }
            }
        }
        adapter.setGroupsData(groups);
    }

    /**
     * Type 0, or type 1 with result 1, rebuilds the groups. Type 3 with result 1 expects info as
     * "devno:pwd". For example, "abc:1234" sets devpwd to "1234" on the beans with devno "abc" in
     * both lists. A
     * password containing ':' splits into more than two parts and changes nothing.
     */
    public void onEventMainThread(EquipmentEventMsg msg) {
        if (msg.type == 1 && msg.result == 1) {
            loadDeviceGroups();
        } else if (msg.type == 0) {
            loadDeviceGroups();
        }

        // Type 3 updates the password on matching beans in both lists and then rebuilds, so new
        // DeviceInfo objects carry the new password.
        if (msg.type == 3 && msg.result == 1) {

            if (MonitorApp.mBeanCollections.dlist != null) {
                for (BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.dlist) {
                    String[] str = msg.info.split(":");
                    if (str.length == 2 && str[0].equals(bean.devno)) {
                        bean.devpwd = str[1];
                    }
                }
            }

            if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                for (BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.nativeDeviceList) {
                    String[] str = msg.info.split(":");
                    if (str.length == 2 && str[0].equals(bean.devno)) {
                        bean.devpwd = str[1];
                    }
                }
            }

            loadDeviceGroups();

        }
    }

    /**
     * Returns true when address equals, as a string, some entry in the push address list.
     */
    private boolean addressExist(String address) {
        for (String addressTemp : PushMsgManager.pushAddressList) {
            if (addressTemp.equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread. It deletes every cached row, then inserts one row holding this
     * JSON. That leaves a single row, which loadDeviceGroups reads with list.get(0).
     */
    @Override
    public void loginSuccess(final String json) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().deleteAll();
                DBDiviceInfoBean bean = new DBDiviceInfoBean(null, json);
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(bean);
                ULog.d(TAG, "数据库插入成功 ===== " + json);
            }
        });
    }


    /**
     * Like showVIPStatusDialog, except the negative button only dismisses and does not move on to
     * the next device.
     */
    private void showVIPDialog(String title, final String gid) {

        DialogUtil deleteDevice = new DialogUtil(ChannelListActivity.this, title,
                new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                        String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
                        if (url.equals("https://service.cloud.example/cloud/buy")) {
                            return;
                        }
                        ULog.d(TAG, "showDialogNegative url = " + url);
                        Intent mIntent = new Intent(ChannelListActivity.this, CheckCloudActivity.class);
                        mIntent.putExtra("webUrl", url);
                        mIntent.putExtra("gid", gid);
                        startActivity(mIntent);
                    }
                },
                new DialogUtil.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                },
                getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe),
                getString(R.string.no));
        deleteDevice.dialogShow();

    }


    /**
     * A single-button confirmation that only closes itself.
     */
    private void showRestartDialog(String title) {


        DialogUtil.getConfirmDialog(ChannelListActivity.this, title, getString(R.string.yes), new DialogUtil.onPositiveListener() {

            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();

    }

    private void checkVIPStatusAndLine(Group pGroup) {
        // ids containing a dot are not checked
        if (!pGroup.getId().contains(".") && !Configure.LIST.contains(pGroup.getId())) {
            if (VIPStatus(pGroup.getId()) == 1) {
                Configure.LIST.add(pGroup.getId());
                if (VIPLineSupport(pGroup.getId()) == 1 && VIPLine(pGroup.getId()) == 0) {
                    showVIPDialog(String.format(getString(com.jaldezo.sydefen5.R.string.vip_line), pGroup.getTitle()),
                            pGroup.getId());
                }
            } else if (VIPStatus(pGroup.getId()) == 0) {
                Configure.LIST.add(pGroup.getId());
                showVIPDialog(String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired),
                        pGroup.getTitle()), pGroup.getId());
            }
        }
    }

    /**
     * Returns false, blocking selection, when the VIP status is 0 and the group status is 2. It
     * shows the expired dialog only for devices already in Configure.LIST. A group click calls
     * this before checkVIPStatusAndLine, so on the first click that method shows the dialog, and
     * on later clicks this one does.
     */
    private boolean checkDeviceVIPStatueAndDeviceStatus(Group pGroup) {
        ULog.d(TAG, "checkDeviceVIPStatueAndDeviceStatus  = " + VIPStatus(pGroup.getId())
                + "\nConfigure.LIST.contains(pGroup.getId()) = " + Configure.LIST.contains(pGroup.getId())
                + "\npGroup.status = " + pGroup.status);
        if (Configure.LIST.contains(pGroup.getId())) {
            if (VIPStatus(pGroup.getId()) == 0 && pGroup.status == 2) {
                showVIPDialog(String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired),
                        pGroup.getTitle()), pGroup.getId());
                return false;
            }
        } else if (VIPStatus(pGroup.getId()) == 0 && pGroup.status == 2) {
            return false;
        }
        return true;
    }

    // -1 when the device is not in the VIP list
    private int VIPStatus(String gid) {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                return ProtocolInteractive.sVIPList.get(i).status;
            }
        }
        return -1;
    }

    /**
     * Returns the line value of the first matching entry, or 0 when the device is not listed.
     */
    private int VIPLine(String gid) {
        int line = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                line = ProtocolInteractive.sVIPList.get(i).line;
                break;
            }
        }
        return line;
    }

    /**
     * Returns the support flag of the first matching entry, or 0 when the device is not listed.
     * checkVIPStatusAndLine treats 1 as supported.
     */
    private int VIPLineSupport(String gid) {
        int support = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                support = ProtocolInteractive.sVIPList.get(i).is_vip_support;
                break;
            }
        }
        return support;
    }

    // maps the number of selected channels to a preview layout
    private int getChannelNum(int count) {
        // Worked values: 1 gives 1, 0 and 2 to 4 give 2, 5 to 9 give 3, 10 and above give 4. Only
        // a negative count reaches the final return 0.
        if (count == 1) {
            return 1;
        }
        if ((1 < count && count < 5) || count == 0) {
            return 2;
        }
        if (4 < count && count < 10) {
            return 3;
        }
        if (count > 9) {
            return 4;
        }
        return 0;
    }

    /**
     * An inner class holding one list row: a device or favorite group with its channel children.
     * The children can be the same DeviceInfo objects that appear in another group. status comes
     * from DeviceStatusManager or the bean, and getGroupView picks the icon from it.
     */
    public class Group {
        private String id;
        private String title;
        private ArrayList<DeviceInfo> children;
        private int type = 0;//0：云端  1：本地收藏
        private int status = 0;
        private String gidtype;

        public Group(String id, String title) {
            this.id = id;
            this.title = title;
            children = new ArrayList<DeviceInfo>();
        }

        public String getGidtype() {
            return gidtype;
        }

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

        public void addChildrenItem(DeviceInfo child) {
            children.add(child);
        }

        public int getChildrenCount() {
            return children.size();
        }

        public DeviceInfo getChildItem(int index) {
            return children.get(index);
        }

        /**
         * Counts checked children. It returns 0 for none, 1 for some and 2 for all, and an empty
         * group returns 0. For example, 2 of 4 checked gives 1, and getGroupView draws the partial
         * check box for it.
         */
        public int getCheckState() {
            int m = 0;
            for (int i = 0; i < children.size(); i++) {
                if (getChildItem(i).getChecked()) {
                    m++;
                }
            }
            if (m == 0) {
                return 0;// 没有一条数据被选中
            } else {
                if (m == children.size()) {
                    return 2;// 全部子项都被选中
                } else {
                    return 1;// 部分子项被选中
                }
            }
        }
    }

    /**
     * It reads groupsData, which is the activity's groups list itself. The activity changes that
     * list directly and then calls setGroupsData to redraw.
     */
    public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private Context context;
        ArrayList<Group> groupsData;

        public void setGroupsData(ArrayList<Group> groupsData) {
            this.groupsData = groupsData;
            notifyDataSetChanged();
        }

        public EListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupsData.get(groupPosition).getChildItem(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupsData.get(groupPosition).getChildrenCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // An out-of-range position returns null, and getGroupView then leaves the row's text
            // and icons as they were on the reused view.
            if (groupsData != null && groupsData.size() > groupPosition)
                return groupsData.get(groupPosition);
            else {
                return null;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // A null or empty list gives zero groups.
            if (groupsData != null && groupsData.size() > 0) {
                return groupsData.size();
            }
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses inflated headers through a ViewHolder stored in the view's tag. Statuses 1, 2 and
         * 3 show the online icon and every other value shows the plain icon, and gidtype "2" then
         * replaces the icon. The check box reflects getCheckState. The divider is hidden when the
         * group is expanded or is the last group.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(com.jaldezo.sydefen5.R.layout.channel_list_item, null);
                holder = new ViewHolder();

                holder.rootview = (LinearLayout) convertView
                        .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_rootview);
                holder.type = (ImageView) convertView
                        .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);
                holder.tv = (TextView) convertView
                        .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);

                holder.checkBox = (CheckBox) convertView
                        .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_imageview);
                holder.divider = (TextView) convertView
                        .findViewById(com.jaldezo.sydefen5.R.id.channel_list_group_divider);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The group check box exists only when CheckIfNeedSelectAllChannels is true. Otherwise
            // only child rows can change the selection.
            if (AppPresenter.CheckIfNeedSelectAllChannels()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            Group pGroup = (Group) getGroup(groupPosition);
            if (pGroup != null) {
                holder.tv.setText(pGroup.getTitle());
                int status = pGroup.getStatus();
                switch (status) {
                    case -1:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case 1:
                        holder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    case 2:
                        holder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    case 3:
                        holder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    case -2:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case -5400:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    default:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                }
                if ("2".equals(pGroup.getGidtype())) {
                    holder.type.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
                }
                int state = pGroup.getCheckState();
                switch (state) {
                    case 0:

                        holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        holder.checkBox.setChecked(false);
                        break;
                    case 2:
                        holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        holder.checkBox.setChecked(true);
                        break;
                    case 1:
                        holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
                        holder.checkBox.setChecked(true);
                        break;
                    default:
                        break;
                }

                if (pGroup.getType() == 1) {
                    holder.type.setBackgroundResource(R.drawable.list_collection_channel);
                } else {
                    holder.type.setBackgroundResource(R.drawable.list_equipment);
                }
            }

            if (listView.isGroupExpanded(groupPosition)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                if (groupPosition == groupsData.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            // A new listener is attached on every bind, so a reused view always acts on the
            // position it currently shows.
            holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));

            return convertView;
        }

        /**
         * Views are looked up on every bind, with no holder. A tap anywhere on the row toggles the
         * channel through Child_CheckBox_Click, and the check box only displays the state.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            DeviceInfo pChild = null;
            if (groupsData != null && groupsData.size() > groupPosition) {
                pChild = groupsData.get(groupPosition).getChildItem(childPosition);
            }

            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);
            }

            TextView nameView = (TextView) convertView
                    .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
            TextView detailView = (TextView) convertView
                    .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);
            CheckBox checkBox = (CheckBox) convertView
                    .findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);
            if (pChild != null) {
                nameView.setText(pChild.getChannelName());
                detailView.setVisibility(View.GONE);
                checkBox.setChecked(pChild.getChecked());
            }

            convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
            return convertView;
        }

        /**
         * A group with nothing checked becomes fully checked, and a partly or fully checked group
         * becomes fully unchecked. For example, 1 of 4 checked becomes 0 of 4. A device in
         * RESET_LIST, or one blocked by the VIP check, is forced to all unchecked.
         */
        class Group_CheckBox_Click implements View.OnClickListener {
            private int groupPosition;

            Group_CheckBox_Click(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            @Override
            public void onClick(View v) {
                boolean vipStatus = true;
                if (groupsData.size() > groupPosition) {
                    ULog.d(TAG, "onClick Configure.RESET_LIST.size() = " + Configure.RESET_LIST.size());
                    if (Configure.RESET_LIST.contains(groupsData.get(groupPosition).getId())) {
                        String title = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                        showRestartDialog(title);
                        vipStatus = false;
                    } else {
                        vipStatus = checkDeviceVIPStatueAndDeviceStatus(groupsData.get(groupPosition));
                        checkVIPStatusAndLine(groupsData.get(groupPosition));

                    }
                    ULog.d(TAG, "onClick vipStatus 4 = " + vipStatus);
                    boolean isChecked = groupsData.get(groupPosition).getCheckState() == 0;
                    if (!vipStatus) {
                        isChecked = false;
                    }
                    int childCount = groupsData.get(groupPosition).getChildrenCount();
                    for (int i = 0; i < childCount; i++) {
                        groupsData.get(groupPosition).getChildItem(i).setChecked(isChecked);
                    }
                }
                handler.sendEmptyMessage(0);
            }

        }


        class Child_CheckBox_Click implements View.OnClickListener {
            private int groupPosition;
            private int childPosition;

            Child_CheckBox_Click(int groupPosition, int childPosition) {
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }

            @Override
            public void onClick(View v) {
                handleClick(childPosition, groupPosition);
            }
        }

        /**
         * The channel is toggled first and then forced back to unchecked when blocked. A blocked
         * channel can therefore be cleared but never checked.
         */
        public void handleClick(int childPosition, int groupPosition) {
            boolean vipStatus = true;
            if (Configure.RESET_LIST.contains(groupsData.get(groupPosition).getId())) {
                String title = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                showRestartDialog(title);
                vipStatus = false;
            } else {
                vipStatus = checkDeviceVIPStatueAndDeviceStatus(groupsData.get(groupPosition));
            }

            ULog.d(TAG, "handleClick vipStatus 3 = " + vipStatus);
            groupsData.get(groupPosition).getChildItem(childPosition).toggle();
            if (!vipStatus) {
                groupsData.get(groupPosition).getChildItem(childPosition).setChecked(false);
            }

            handler.sendEmptyMessage(0);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Returning true marks a child click as handled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            return true;
        }

        private class ViewHolder {
            LinearLayout rootview;
            ImageView type;
            ImageView iv_deviceisonline;
            TextView tv;
            CheckBox checkBox;
            TextView divider;
        }

    }

    /**
     * For the OnChanged action, the device's current status is copied from DeviceStatusManager
     * into the beans in all three device lists. It then posts a DeviceStatus event, which
     * onEventMainThread applies to the groups. A device missing from the status map changes
     * nothing, and the other registered action is ignored.
     */
    public class DeviceStatusListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL")) {
                Bundle extras = intent.getExtras();
                String deviceId = (String) extras.get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(deviceId)) {
                    DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(deviceId);
                    if (AppPresenter.BeanCollections.dlistOnLogin != null) {
                        for (BeanCollections.DeviceBean bean : AppPresenter.BeanCollections.dlistOnLogin) {
                            if (deviceId.equals(bean.devno)) {
                                bean.status = deviceStatus.getDevStatus();
                            }
                        }
                    }
                    if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                        for (BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.nativeDeviceList) {
                            if (deviceId.equals(bean.devno)) {
                                bean.status = deviceStatus.getDevStatus();
                            }
                        }
                    }
                    if (AppPresenter.BeanCollections.dlist != null) {
                        for (BeanCollections.DeviceBean bean : AppPresenter.BeanCollections.dlist) {
                            if (deviceId.equals(bean.devno)) {
                                bean.status = deviceStatus.getDevStatus();
                            }
                        }
                    }
                    EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus(deviceId, deviceStatus.getDevStatus()));
                }
            }
        }
    }

    /**
     * This handler accepts SaveSuccess events and does nothing with them.
     */
    public void onEventMainThread(SaveSuccess saveSuccess) {
    }
}
