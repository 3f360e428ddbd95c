/*
 * Shows devices and saved favorite channel groups in an expandable list. The user checks channels,
 * starts live view of the checked set, saves the set as a named favorite, and edits or deletes a
 * device by long press. The loaders turn the shared device and favorite bean lists, or a JSON copy
 * read from the database, into Group objects that hold DeviceInfo children, and they pre-check
 * channels handed in through the fragment arguments. The adapter holds the same groups list, so
 * the loaders clear and refill it in place and then refresh through handler message 0, which also
 * recomputes selectedChildren. EventBus events and a broadcast receiver feed reloads and online
 * status changes; both are registered while the view is created and released in onDestroyView.
 */
package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.CheckCloudActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.BeanCollections.CollectionPackage;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.FavoriteDeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.LoginBean;
import com.jaldezo.monitor.interactive.BeanCollections.NativeCollectionChannel;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.text.Collator;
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
 * delDevice registers this fragment through setLoginSuccess before it refreshes the device list,
 * and loginSuccess stores the JSON it receives as the single device row that the loaders read
 * back.
 */
public class FragmentChannelList extends Fragment implements ProtocolInteractive.LoginSuccess {
    private static final String TAG = "FragmentChannelList";
    private DialogUtil mPdWait;
    String mGid;
    ChannelExpandableListView listView;
    /**
     * Derived state, filled only by handler message 0 from the checked children of groups, in
     * group order and then child order, with no duplicates. The live view button and the favorite
     * dialog both read it, so a change to a child's checked flag shows up there only after message
     * 0 has run.
     */
    ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
    TextView start_liveview;
    RelativeLayout main_layout;
    ImageView favorite_add_imageview;
    EListAdapter adapter;
    /**
     * Shared with the adapter by reference; the loaders clear and refill this same list, and
     * setGroupsData is called again only to notify. The loaders add device groups (type 0) first
     * and stored favorites (type 1) after them, while a favorite created in the dialog is placed
     * at index 0.
     */
    ArrayList<Group> groups;
    /**
     * Read by setChildChecked while groups are built; null when the arguments held no list, and
     * then nothing is pre-checked.
     */
    ArrayList<DeviceInfo> intnetChildren;//channels passed in to be preselected
    boolean isStop;
    /**
     * Static, so the counter keeps rising across fragment instances in the same process; it
     * numbers the ids of favorites created in the dialog.
     */
    static int faverCount;
    /**
     * Registered at the end of initView and unregistered in onDestroyView.
     */
    private DeviceStatusListener deviceStatusListener = new DeviceStatusListener();

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment. Message 0 recounts the selection and redraws the list, 2 closes the wait dialog
     * and hides the navigation, and 100 rebuilds the groups after the stored device JSON has been
     * read.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent 1000 ms after the worker in loadDeviceGroups, or the inline read in
                // loadDeviceGroupsNow, has stored the parsed device list.
                case 100:
                    getLoginFailData();
                    break;
                case 0:
                    // The selection is rebuilt from scratch from every group's checked children. A
                    // DeviceInfo shared by a device group and a favorite group is added only once.
                    selectedChildren.clear();
                    Iterator<Group> iterG = groups.iterator();
                    while (iterG.hasNext()) {
                        Group tempGroup = iterG.next();
                        for (int i = 0; i < tempGroup.getChildrenCount(); i++) {
                            DeviceInfo child = tempGroup.getChildItem(i);
                            boolean isChecked = child.isChecked();
                            if (isChecked && !selectedChildren.contains(child)) {
                                selectedChildren.add(child);
                            }
                        }
                    }
                    // Play the screen is checked in the tab
                    start_liveview.setText(R.string.kStartLiveView);
                    // The label is reset first and then gets the count, so three checked channels
                    // show as the start text followed by "(3)"; with none checked it stays the
                    // plain text.
                    if (selectedChildren.size() > 0) {
                        start_liveview.append("(" + selectedChildren.size() + ")");
                    }
                    // Passing the same list again is how the adapter is told to redraw its
                    // checkboxes, through notifyDataSetChanged.
                    adapter.setGroupsData(groups);
                    break;
                case 2://Close the progress dialog and hide the navigation
                    // mPdWait is assigned in initView before message 2 is first scheduled 2 s
                    // later, so it is set by the time this runs.
                    mPdWait.dismiss();
                    // mActivity comes from onAttach, and the cast expects the host to be
                    // MainActivity.
                    if (mActivity != null) {
                        ((MainActivity) mActivity).hideNavigation();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main thread as handler message 100, after the background database load in
     * loadDeviceGroups. It rebuilds the device groups and then the favorite groups.
     */
    private void getLoginFailData() {
        // Groups are appended here without clearing; loadDeviceGroups emptied the list before it
        // started the background read that leads to this message.
        ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
        if (dlist != null) {
            // Sorting is in place, so the shared list itself is reordered for any other code that
            // indexes into it, and the device groups built below come out in the same collated
            // order.
            Collections.sort(dlist, new Comparator<DeviceBean>() {
                @Override
                public int compare(DeviceBean o1, DeviceBean o2) {
                    // A Collator for the Chinese locale, so names compare by that locale's
                    // collation rules rather than by raw char codes.
                    return Collator.getInstance(Locale.CHINESE).compare(o1.devname, o2.devname);
                }
            });
        }
        if (dlist != null) {
            Iterator<DeviceBean> iterD = dlist.iterator();
            while (iterD.hasNext()) {
                DeviceBean tempDeviceBean = (DeviceBean) iterD.next();
                // Add equipment group
                Group group = new Group(tempDeviceBean.devno,
                        tempDeviceBean.devname);
                // A live entry in the status manager's map wins over the status saved on the bean,
                // so the group icon follows the latest report.
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> hashmap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (hashmap.containsKey(tempDeviceBean.devno)) {
                    group.setStatus(hashmap.get(tempDeviceBean.devno).getDevStatus());
                } else {
                    group.setStatus(tempDeviceBean.status);
                }
                group.setGidtype(tempDeviceBean.gidtype);
                group.setType(0);
                // Add the channel children
                if (isNumeric(tempDeviceBean.chanums)) {
                    int cnt = Integer.valueOf(tempDeviceBean.chanums);
                    for (int i = 0; i < cnt; i++) {
                        String channelName = getResources().getString(
                                R.string.kCamera) + (i + 1);
                        // Here the parsed name map is cached on the bean and built from chaname
                        // once, while loadDeviceGroups and loadDeviceGroupsNow parse it again for
                        // every channel.
                        if (tempDeviceBean.chNameMap == null) {
                            tempDeviceBean.chNameMap = BeanCollections.splitterChName(tempDeviceBean.chaname);
                            if (tempDeviceBean.chNameMap.containsKey(i + "")) {
                                channelName = tempDeviceBean.chNameMap.get(i + "");
                            }
                        } else {
                            if (tempDeviceBean.chNameMap.containsKey(i + "")) {
                                channelName = tempDeviceBean.chNameMap.get(i + "");
                            }
                        }
                        DeviceInfo deviceInfo = new DeviceInfo(
                                tempDeviceBean.devno, tempDeviceBean.devname,
                                tempDeviceBean.devuser, tempDeviceBean.devpwd,
                                i, channelName, tempDeviceBean.gidtype,
                                Integer.valueOf(tempDeviceBean.chanums),
                                tempDeviceBean.status);
                        // Pre-checking happens before the child joins its group, so the following
                        // message 0 counts it.
                        setChildChecked(deviceInfo);
                        group.addChildrenItem(deviceInfo);
                    }
                }
                groups.add(group);
            }
            // This message is handled on the main thread after this method returns, so the
            // favorite groups added below are already in the list when the selection is recounted.
            handler.sendEmptyMessageDelayed(0, 100);

            ArrayList<FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            // A null favorite list returns before the adapter update at the end, and the message 0
            // sent above then refreshes the adapter.
            if (clist == null) return;
            Iterator<FavoriteDeviceBean> iterC = clist.iterator();
            while (iterC.hasNext()) {
                FavoriteDeviceBean tempFavroiteDeviceBean = (FavoriteDeviceBean) iterC
                        .next();
                // Setting the collection title and groups
                Group group = new Group(tempFavroiteDeviceBean.devno,
                        tempFavroiteDeviceBean.cname);
                //Let the collection group type
                group.setType(1);
                // Find a collection of children
                if (tempFavroiteDeviceBean.chNameMap == null) {
                    tempFavroiteDeviceBean.chNameMap = BeanCollections
                            .splitterChName(tempFavroiteDeviceBean.chaname);
                }
                // Children follow the map's iteration order, and each key is a channel number
                // parsed with Integer.valueOf, so a non-numeric key throws NumberFormatException.
                // Favorite children get gidtype "1" and a status converted with Integer.valueOf.
                for (Map.Entry<String, String> entry : tempFavroiteDeviceBean.chNameMap
                        .entrySet()) {
                    String key = entry.getKey();// channel number
                    String channelName = entry.getValue();
                    int channelNumber = Integer.valueOf(key);
                    DeviceInfo deviceInfo = new DeviceInfo(
                            tempFavroiteDeviceBean.devno,
                            tempFavroiteDeviceBean.cname,
                            tempFavroiteDeviceBean.devuser,
                            tempFavroiteDeviceBean.devpwd, channelNumber,
                            channelName, "1",
                            Integer.valueOf(tempFavroiteDeviceBean.chanums),
                            Integer.valueOf(tempFavroiteDeviceBean.status));
                    setChildChecked(deviceInfo);
                    group.addChildrenItem(deviceInfo);
                }
                groups.add(group);
            }
        }
        adapter.setGroupsData(groups);
    }

    /**
     * Both are set in onAttach; initView, the loaders and the dialogs use them, so none of those
     * may run before the fragment is attached.
     */
    private Activity mActivity;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        ULog.d(TAG, "onAttach  = ");
    }

    //Setting the activity and view relevance
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The EventBus registration here is paired with the unregister in onDestroyView.
        View view = View.inflate(mContext, com.jaldezo.sydefen5.R.layout.channel_fragment, null);
        EventBus.getDefault().register(this);
        initView(view);
        ULog.d(TAG, "onCreateView  = ");
        return view;
    }

    /**
     * Wires the view in a fixed order: arguments and the wait dialog first, then the button
     * listeners, then groups and the adapter before loadDeviceGroups, then the list listeners and
     * last the status receiver. start_liveview must be found here because onResume dereferences
     * it.
     */
    private void initView(View view) {
        main_layout = view.findViewById(R.id.main_layout);
        // Get parameters into the child fragment
        try {
            // getArguments returns null when no Bundle was set; the NullPointerException is caught
            // here, which leaves intnetChildren null and isStop false.
            Bundle bundle = getArguments();
            //Channels handed to the fragment
            intnetChildren = (ArrayList<DeviceInfo>) bundle.getSerializable("beans");
            isStop = bundle.getBoolean("isStop", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Glnk wake-up sdk
        SDKInitManager.initGlnkSDK();

        // Initialize a progress bar
        mPdWait = new DialogUtil(mContext);
        // With isStop set, the wait dialog shows and the preselection is emptied, so the loaders
        // pre-check nothing; the dialog closes through message 2 or a "Close_Completed" event.
        if (isStop && intnetChildren.size() > 0) {
            mPdWait.showDialog();
            // Delete data
            intnetChildren.clear();
        }

        // Close the progress dialog after a delay
        handler.sendEmptyMessageDelayed(2, 2000);
        start_liveview = view.findViewById(com.jaldezo.sydefen5.R.id.start_liveview);
        start_liveview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled here and enabled again in onResume, so a second tap before the fragment
                // resumes does nothing.
                start_liveview.setEnabled(false);
                Intent intent = new Intent(mContext,
                        MainActivity.class);
                // The extra "pos" carries a drawable resource id, not a list position.
                intent.putExtra("pos", R.drawable.new_menu_preview);
                startActivity(intent);
                // The play message is posted 1000 ms after the activity starts, and it reads
                // selectedChildren when the delayed task runs. Example: six checked channels give
                // getChannelNum(6) = 3.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // execute the task
                        EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
                    }
                }, 1000);

                //Hide the channel list
                EventBus.getDefault().post("Hidden_Channel_List");
            }
        });

        // Add favorites
        favorite_add_imageview = view.findViewById(com.jaldezo.sydefen5.R.id.favorite_add_imageview);
        favorite_add_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection stops here with a toast; selectedChildren reflects the state
                // after the last message 0.
                if (selectedChildren.size() < 1) {
                    Toast.makeText(mContext, R.string.kSelectAtLeastOneChannel,
                            Toast.LENGTH_SHORT).show();
                    return;

                }
                final EditText editText = new EditText(mContext);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which gives a full-width input that
                // is one line high.
                editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                editText.setBackgroundColor(Color.TRANSPARENT);
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.kInputFavoriteName)
                        .setView(editText)
                        .setPositiveButton(R.string.kConfirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String exportNum = editText.getText().toString().trim();
                                        // trim makes a name made only of spaces count as empty,
                                        // which leads to the kErrorFavoriteNameNull toast.
                                        if (exportNum != null && exportNum.length() >= 1) {
                                            // Add equipment group
                                            Group group = new Group("faver" + faverCount++, exportNum);
                                            group.setType(1);

                                            // Add a group of children
                                            Iterator<DeviceInfo> iter = selectedChildren.iterator();
                                            while (iter.hasNext()) {
                                                DeviceInfo deviceInfo = (DeviceInfo) iter.next();
                                                group.addChildrenItem(deviceInfo);
                                            }
                                            // Reverse, append, reverse inserts at the front: [A,
                                            // B] becomes [B, A], then [B, A, F], then [F, A, B].
                                            Collections.reverse(groups);
                                            groups.add(group);
                                            Collections.reverse(groups);
                                            // Redraws the list so the new group appears; the
                                            // checked channels stay as they were.
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            Toast.makeText(mContext, R.string.kErrorFavoriteNameNull,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                        )
                        .setNegativeButton(R.string.kCancel, null).create().show();

            }
        });

        // Get the data to see the list
        groups = new ArrayList<Group>();
        // groups must exist before the adapter is given it, because loadDeviceGroups fills the same
        // list.
        listView = view.findViewById(com.jaldezo.sydefen5.R.id.channel_expandablelistview);
        adapter = new EListAdapter(mContext);
        adapter.setGroupsData(groups);
        listView.setAdapter(adapter);
        loadDeviceGroups();
        // The refresh listener only ends the pull-to-refresh state after 3 s; it does not reload
        // any data.
        listView
                .setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
                    public void onRefresh() {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        }, 3000);
                    }
                });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group stays expanded.
                for (int index = 0; index < groups.size(); index++) {
                    if (index != groupPosition) {
                        listView.collapseGroup(index);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ChannelExpandableListView elv = (ChannelExpandableListView) adapterView;
                // Converts the flat position into a packed position and then into its group index,
                // so a long press on a child row acts on that child's group.
                long pos = elv.getExpandableListPosition(position);
                int groupPos = ChannelExpandableListView.getPackedPositionGroup(pos);
                //If the status is a login failed and is not online is not allowed to edit and delete an item of equipment
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState() && AppPresenter.loginInstance == null) {
                    Toast.makeText(mContext, getString(com.jaldezo.sydefen5.R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Group positions count favorites too, so deviceIndexOf turns them into an index
                // into the device list that editDevice and deleteDevice read.
                return onLongClick(deviceIndexOf(groupPos));
            }
        });

        //Apply the status bar state for the current orientation
        onConfigurationChanged(getResources().getConfiguration());
        //Glnk wake-up sdk
        SDKInitManager.initGlnkSDK();
        //Register the equipment network status broadcast
        IntentFilter intentFilter = new IntentFilter();
        // DeviceStatusListener handles only this first action, and it reads the "devId" extra from
        // it.
        intentFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL");
        intentFilter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.onPushSvrInfo.CALL");
        // Registered without a Handler, so onReceive runs on the main thread.
        mContext.registerReceiver(deviceStatusListener, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume  = ");
        // Enables again the button that the live view click disabled.
        start_liveview.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        //Unregister the device network status broadcast
        try {
            mContext.unregisterReceiver(deviceStatusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops a pending message 100, so the rebuild after the database read does not run once
        // the fragment is destroyed; messages 0 and 2 are not removed.
        handler.removeMessages(100);
        super.onDestroy();
    }


    /**
     * Rebuilds groups from the shared beans. Source choice, traced: start with dlist; with no
     * login instance and login state 1, switch to nativeDeviceList; if that is null or empty, fall
     * back to dlist. If the result is still null, state 2 starts a background database read that
     * ends in message 100, and any other state just sends message 0 over the now empty list.
     */
    private void loadDeviceGroups() {
        groups.clear();
        if (MonitorApp.mBeanCollections != null) {
            ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            // The state is read fresh from the "Settings" preferences on each call; only the
            // values 1 and 2 change the path.
            int loginState = AppPreferences.getPreferences(mContext, "Settings").getLoginState();
            //Not logged in: use the native device list
            if (AppPresenter.loginInstance == null && 1 == loginState) {
                dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            }
            if (dlist == null || dlist.size() == 0) dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist == null) {
                if (2 == loginState) {
                    // Runs on the pool, not on the main thread, so it touches no views; it reports
                    // back only through message 100 on handler.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<DBDiviceInfoBean> mList = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao()
                                    .loadAll();
                            ArrayList<DeviceBean> deviceBeanArrayList = new ArrayList<>();
                            // Only the first stored row is read, and loginSuccess keeps that as
                            // the sole row. With no row, nothing is posted and the list stays
                            // empty.
                            if (mList != null && mList.size() > 0) {
                                String json_device = mList.get(0).getJson();
                                JsonParser parser = new JsonParser();
                                JsonObject obj = parser.parse(json_device).getAsJsonObject();
                                JsonElement lement_dlist = obj.get("dlist");
                                // Each element of the "dlist" array is mapped with Gson into a
                                // DeviceBean; a "dlist" that is not an array leaves the parsed
                                // list empty, and that empty list is still stored.
                                if (lement_dlist.isJsonArray()) {
                                    JsonArray array_dlist = obj.get("dlist").getAsJsonArray();
                                    if (array_dlist != null) {
                                        for (JsonElement element : array_dlist) {
                                            DeviceBean deviceBean = new Gson().fromJson(element, DeviceBean.class);
                                            deviceBeanArrayList.add(deviceBean);
                                        }
                                    }
                                }
                                // Stored in AppPresenter.BeanCollections.dlist, while
                                // getLoginFailData, run by message 100, reads
                                // MonitorApp.mBeanCollections.dlist.
                                AppPresenter.BeanCollections.dlist = deviceBeanArrayList;

                                for (DeviceBean deviceBean : deviceBeanArrayList) {
                                    // Each device number is handed to the client singleton through
                                    // addGID before the rebuild message is sent.
                                    GlnkClient.getInstance().addGID(deviceBean.devno);
                                }
                                // The rebuild runs 1000 ms later on handler's thread, not on the
                                // pool.
                                handler.sendEmptyMessageDelayed(100, 1000);
                            }
                        }
                    });
                } else {
                    // With no list and no state 2, message 0 still runs, so the label and the
                    // empty list are redrawn.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
                return;
            }
            Iterator<DeviceBean> iterD = dlist.iterator();
            while (iterD.hasNext()) {
                DeviceBean tempDeviceBean = (DeviceBean) iterD.next();
                // Add equipment group
                Group group = new Group(tempDeviceBean.devno, tempDeviceBean.devname);
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> hashmap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (hashmap.containsKey(tempDeviceBean.devno)) {
                    group.setStatus(hashmap.get(tempDeviceBean.devno).getDevStatus());
                } else {
                    group.setStatus(tempDeviceBean.status);
                }
                group.setGidtype(tempDeviceBean.gidtype);
                group.setType(0);
                // Add the channel children
                if (isNumeric(tempDeviceBean.chanums)) {
                    int cnt = Integer.valueOf(tempDeviceBean.chanums);
                    for (int i = 0; i < cnt; i++) {
                        // This loader takes resources from mActivity, which onAttach sets, while
                        // the other two loaders use getResources().
                        String channelName = mActivity.getResources().getString(R.string.kCamera) + (i + 1);
                        // The name map is parsed again from chaname for every channel and
                        // overwrites any cached map, so a changed chaname shows here even when a
                        // map was already cached.
                        tempDeviceBean.chNameMap = BeanCollections.splitterChName(tempDeviceBean.chaname);
                        if (tempDeviceBean.chNameMap.containsKey(i + "")) {
                            channelName = tempDeviceBean.chNameMap.get(i + "");
                        }
                        DeviceInfo deviceInfo =
                                new DeviceInfo(
                                        tempDeviceBean.devno,
                                        tempDeviceBean.devname,
                                        tempDeviceBean.devuser,
                                        tempDeviceBean.devpwd,
                                        i,
                                        channelName,
                                        tempDeviceBean.gidtype,
                                        Integer.valueOf(tempDeviceBean.chanums),
                                        tempDeviceBean.status);
                        setChildChecked(deviceInfo);
                        group.addChildrenItem(deviceInfo);
                    }
                }
                groups.add(group);
            }
            // As in getLoginFailData, the recount is handled after this method returns, so the
            // favorites added below are counted.
            handler.sendEmptyMessageDelayed(0, 100);
            ArrayList<FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            // With no favorite list the method ends here; the message 0 above still refreshes the
            // adapter.
            if (clist == null) return;
            Iterator<FavoriteDeviceBean> iterC = clist.iterator();
            while (iterC.hasNext()) {
                FavoriteDeviceBean tempFavroiteDeviceBean = (FavoriteDeviceBean) iterC.next();

                // Setting the collection title and groups
                Group group = new Group(
                        tempFavroiteDeviceBean.devno,
                        tempFavroiteDeviceBean.cname);
                 //Let the collection group type
                group.setType(1);
                // Find a collection of children
                if (tempFavroiteDeviceBean.chNameMap == null) {
                    tempFavroiteDeviceBean.chNameMap = BeanCollections
                            .splitterChName(tempFavroiteDeviceBean.chaname);
                }
                // Favorite children are built in the name map's order; a key that is not a number
                // throws NumberFormatException from Integer.valueOf.
                for (Map.Entry<String, String> entry : tempFavroiteDeviceBean.chNameMap.entrySet()) {
                    String key = entry.getKey();// channel number
                    String channelName = entry.getValue();
                    int channelNumber = Integer.valueOf(key);
                    DeviceInfo deviceInfo =
                            new DeviceInfo(
                                    tempFavroiteDeviceBean.devno,
                                    tempFavroiteDeviceBean.cname,
                                    tempFavroiteDeviceBean.devuser,
                                    tempFavroiteDeviceBean.devpwd,
                                    channelNumber,
                                    channelName,
                                    "1",
                                    Integer.valueOf(tempFavroiteDeviceBean.chanums),
                                    Integer.valueOf(tempFavroiteDeviceBean.status));
                    setChildChecked(deviceInfo);
                    group.addChildrenItem(deviceInfo);
                }
                groups.add(group);
            }
        }
    }

    /**
     * Same rebuild as loadDeviceGroups, but it sorts the device list by name first. The database
     * fallback runs on the calling thread, not on the pool. It is called from the main thread
     * after a local edit and after a local delete.
     */
    private void loadDeviceGroupsNow() {
        // Cleared before any source check, so a path that returns early leaves the list empty
        // until message 100 refills it.
        groups.clear();
        if (MonitorApp.mBeanCollections != null) {
            ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist != null) {
                // Only mBeanCollections.dlist is sorted; when nativeDeviceList is chosen below, it
                // keeps its own order.
                Collections.sort(dlist, new Comparator<DeviceBean>() {
                    @Override
                    public int compare(DeviceBean o1, DeviceBean o2) {
                        return Collator.getInstance(Locale.CHINESE).compare(o1.devname, o2.devname);
                    }
                });
            }
            int loginState = AppPreferences.getPreferences(mContext, "Settings").getLoginState();

            //Not logged in: use the native device list
            if (AppPresenter.loginInstance == null && 1 == loginState) { //nativeDeviceList
                dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            }
            if (dlist == null || dlist.size() == 0) dlist = MonitorApp.mBeanCollections.dlist;
            if (dlist == null) {
                if (2 == loginState) {
                    List<DBDiviceInfoBean> mList = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao()
                            .loadAll();
                    ArrayList<DeviceBean> deviceBeanArrayList = new ArrayList<>();
                    if (mList != null && mList.size() > 0) {
                        String json_device = mList.get(0).getJson();
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(json_device).getAsJsonObject();
                        JsonElement lement_dlist = obj.get("dlist");
                        if (lement_dlist.isJsonArray()) {
                            JsonArray array_dlist = obj.get("dlist").getAsJsonArray();
                            if (array_dlist != null) {
                                for (JsonElement element : array_dlist) {
                                    DeviceBean deviceBean = new Gson().fromJson(element, DeviceBean.class);
                                    deviceBeanArrayList.add(deviceBean);
                                }
                            }
                        }
                        AppPresenter.BeanCollections.dlist = deviceBeanArrayList;
                        for (DeviceBean deviceBean : deviceBeanArrayList) {
                            GlnkClient.getInstance().addGID(deviceBean.devno);
                        }

                        // Message 100 runs getLoginFailData, which sorts the stored list and
                        // builds the groups that this early return skipped.
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }

                }
                // Unlike loadDeviceGroups, this path sends no message 0 when loginState is not 2.
                return;
            }

            Iterator<DeviceBean> iterD = dlist.iterator();
            while (iterD.hasNext()) {
                DeviceBean tempDeviceBean = (DeviceBean) iterD.next();
                // Add equipment group
                Group group = new Group(tempDeviceBean.devno,
                        tempDeviceBean.devname);
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> hashmap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (hashmap.containsKey(tempDeviceBean.devno)) {
                    group.setStatus(hashmap.get(tempDeviceBean.devno).getDevStatus());
                } else {
                    group.setStatus(tempDeviceBean.status);
                }
                group.setGidtype(tempDeviceBean.gidtype);
                group.setType(0);
                // Add the channel children
                if (isNumeric(tempDeviceBean.chanums)) {
                    int cnt = Integer.valueOf(tempDeviceBean.chanums);
                    for (int i = 0; i < cnt; i++) {
                        String channelName = getResources().getString(R.string.kCamera) + (i + 1);
                        tempDeviceBean.chNameMap = BeanCollections.splitterChName(tempDeviceBean.chaname);
                        if (tempDeviceBean.chNameMap.containsKey(i + "")) {
                            channelName = tempDeviceBean.chNameMap.get(i + "");
                        }
                        DeviceInfo deviceInfo = new DeviceInfo(
                                tempDeviceBean.devno, tempDeviceBean.devname,
                                tempDeviceBean.devuser, tempDeviceBean.devpwd,
                                i, channelName, tempDeviceBean.gidtype,
                                Integer.valueOf(tempDeviceBean.chanums),
                                tempDeviceBean.status);
                        setChildChecked(deviceInfo);
                        group.addChildrenItem(deviceInfo);
                    }
                }
                groups.add(group);
            }
            handler.sendEmptyMessageDelayed(0, 100);
            ArrayList<FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
            if (clist == null) return;
            Iterator<FavoriteDeviceBean> iterC = clist.iterator();
            while (iterC.hasNext()) {
                FavoriteDeviceBean tempFavroiteDeviceBean = (FavoriteDeviceBean) iterC.next();

                // Setting the collection title and groups
                Group group = new Group(
                        tempFavroiteDeviceBean.devno,
                        tempFavroiteDeviceBean.cname);
                //Let the collection group type
                group.setType(1);
                // Find a collection of children
                if (tempFavroiteDeviceBean.chNameMap == null) {
                    tempFavroiteDeviceBean.chNameMap = BeanCollections
                            .splitterChName(tempFavroiteDeviceBean.chaname);
                }
                for (Map.Entry<String, String> entry : tempFavroiteDeviceBean.chNameMap
                        .entrySet()) {

                    String key = entry.getKey();// channel number
                    String channelName = entry.getValue();
                    int channelNumber = Integer.valueOf(key);
                    DeviceInfo deviceInfo =
                            new DeviceInfo(
                                    tempFavroiteDeviceBean.devno,
                                    tempFavroiteDeviceBean.cname,
                                    tempFavroiteDeviceBean.devuser,
                                    tempFavroiteDeviceBean.devpwd,
                                    channelNumber,
                                    channelName,
                                    "1",
                                    Integer.valueOf(tempFavroiteDeviceBean.chanums),
                                    Integer.valueOf(tempFavroiteDeviceBean.status));
                    setChildChecked(deviceInfo);
                    group.addChildrenItem(deviceInfo);
                }
                groups.add(group);
            }
        }
    }

    /**
     * Determine a string from a number
     */

    public boolean isNumeric(String str) {
        // Returns true only when every char is a digit. An empty string does not count as
        // numeric, and a sign such as "-1" does not either.
        if (str.length() == 0) {
            return false;
        }
        // Counts down from the last char. Character.isDigit also accepts non-ASCII decimal digits,
        // which Integer.valueOf parses as well. A digit string beyond int range, such as
        // "3000000000", passes here but makes Integer.valueOf throw NumberFormatException.
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the channel if it matches one of the channels passed in
     */
    private void setChildChecked(DeviceInfo deviceInfo) {
        if (intnetChildren != null && intnetChildren.size() > 0) {
            Iterator<DeviceInfo> iter = intnetChildren.iterator();
            while (iter.hasNext()) {
                DeviceInfo child = iter.next();
                if (!TextUtils.isEmpty(child.getDevno())
                        && child.getDevno().equalsIgnoreCase(deviceInfo.getDevno())
                        && child.getChannel() == deviceInfo.getChannel()) {
                    deviceInfo.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * group class
     */

    public class Group {
        private String gidtype;
        private String id;
        private String title;

        private ArrayList<DeviceInfo> children;
        /**
         * Grouping of types, 1 for favorites
         */
        private int type = 0;
        /**
         * Device status attribute
         */
        private int status = 0;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGidtype() {
            return gidtype;
        }

        public void setGidtype(String gidtype) {
            this.gidtype = gidtype;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Constructor group
         */
        public Group(String id, String title) {
            this.id = id;
            this.title = title;
            this.children = new ArrayList<DeviceInfo>();
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Add a channel child
         */
        public void addChildrenItem(DeviceInfo device) {
            children.add(device);
        }

        /**
         * Get the number of channel children
         */
        public int getChildrenCount() {
            return children.size();
        }

        /**
         * Get the child channel item
         */
        public DeviceInfo getChildItem(int i) {
            return children.get(i);
        }

        /**
         * Group list looks to get group status 0, stated that the item is not selected; 1, selected section; 2, all of the items selected.
         */
        public int getCheckState() {
            int count = 0;
            //Children existence of the number of state selection
            for (int i = 0; i < children.size(); i++) {
                DeviceInfo dInfo = getChildItem(i);
                if (dInfo.getChecked() == true) {
                    count++;
                }
            }
            // Do not choose
            if (count == 0) {
                return 0;
                // All selected
            } else if (count == children.size()) {
                return 2;
                // Part of the selection
            } else {
                return 1;
            }
        }
    }

    /**
     * Adapter over groupsData, which is the fragment's groups list; ids are positions. Row clicks
     * are handled by listeners attached in getChildView and getGroupView.
     */
    public class EListAdapter extends BaseExpandableListAdapter implements
            ExpandableListView.OnChildClickListener {

        private Context context;
        ArrayList<Group> groupsData;

        public void setGroupsData(ArrayList<Group> groupsData) {
            this.groupsData = groupsData;
            this.notifyDataSetChanged();
        }

        public EListAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Function: Returns the child items named data
         */
        public Object getChild(int groupPosition, int childPosition) {
            // No bounds check here, unlike getGroup.
            return groupsData.get(groupPosition).getChildItem(childPosition);
        }

        /**
         * Back to the child nodes of the id
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Get the number of child nodes
         */
        public int getChildrenCount(int groupPosition) {
            return groupsData.get(groupPosition).getChildrenCount();
        }

        /**
         * return group name
         */
        public Object getGroup(int groupPosition) {
            // Returns null for a position past the end, and getGroupView then skips the title, the
            // icon and the checkbox state.
            if(groupsData != null && groupsData.size() > groupPosition) {
                return groupsData.get(groupPosition);
            }
            return null;
        }

        /**
         * Returns the data item group group list and the number of sub tags
         */
        public int getGroupCount() {

            // Returns the size, or 0 when no list has been set.
            return groupsData != null && groupsData.size() > 0 ? groupsData.size() :  0;
        }

        /**
         * Back to the group of id
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Get the group view
         */
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses the row's ViewHolder through the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_item, null);

                holder = new ViewHolder();

                holder.rootview = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_rootview);
                holder.type = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);
                holder.tv = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
                holder.checkBox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_imageview);
                holder.divider = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_list_group_divider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The AppPresenter flag shows or hides the group checkbox on every bind.
            if (AppPresenter.CheckIfNeedSelectAllChannels()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            Group group = (Group) getGroup(groupPosition);
            if (group != null) {
                holder.tv.setText(group.getTitle());
            }

            if (group != null) {
                int status = group.getStatus();
                // Status 1, 2 and 3 show the online icon; -5400, -2, -1 and any other value show
                // the plain one. Example: status -1 gives list_equipment.
                switch (status) {
                    case -5400:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case -2:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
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

                    default:
                        holder.type.setImageResource(R.drawable.list_equipment);
                        break;
                }
                //ip
                if ("2".equals(group.getGidtype())) {
                    holder.type.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
                }
                // A partial selection uses the group selector drawable with the box checked; none
                // and all share the item selector and differ only in the checked flag.
                int checkstate = group.getCheckState();
                switch (checkstate) {
                    case 0://Not Selected
                        holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        holder.checkBox.setChecked(false);
                        break;
                    case 1://Part selected
                        holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
                        holder.checkBox.setChecked(true);
                        break;
                    case 2://Full selection
                        holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        holder.checkBox.setChecked(true);
                        break;
                    default:
                        break;
                }
                // The background marks favorites with the collection drawable and all other groups
                // with the device drawable, behind the status icon.
                if (group.getType() != 1) {
                    holder.type.setBackgroundResource(R.drawable.list_equipment);
                } else {
                    holder.type.setBackgroundResource(R.drawable.list_collection_channel);
                }
            }

            // The expanded group and the last group hide their divider; any other group shows one.
            if (listView.isGroupExpanded(groupPosition)) {
                // Expanded group, do not show the divider line
                holder.divider.setVisibility(View.GONE);
            } else if (groupPosition == groupsData.size() - 1) {
                // If this is the last data, do not show the divider line
                holder.divider.setVisibility(View.GONE);
            } else {
                // Show a divider line in other cases
                holder.divider.setVisibility(View.VISIBLE);
            }

            // A fresh listener is set on each bind because recycled rows move between positions.
            holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
            return convertView;
        }

        private class ViewHolder {
            LinearLayout rootview;
            ImageView type;
            TextView tv;
            TextView divider;
            ImageView iv_deviceisonline;
            CheckBox checkBox;
        }

        /**
         * get Child View
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // channel stays null for a group position past the end; the row is still inflated, but
            // its texts and box keep what they showed before.
            DeviceInfo channel = null;
            if(groupsData != null && groupsData.size() > groupPosition) {
                channel = groupsData.get(groupPosition).getChildItem(childPosition);
            }

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);
            }

            TextView v0 = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
            TextView v1 = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);
            CheckBox cbox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);

            if (channel != null) {
                // Channel name
                v0.setText(channel.getChannelName());
                // Subtitle
                v1.setVisibility(View.GONE);
                // Status flag
                cbox.setChecked(channel.getChecked());
            }

            // The whole row takes the click, not just the box, and the listener is replaced on
            // each bind so it carries the current positions.
            convertView.setOnClickListener(new Child_CheckBox_Click(
                    groupPosition, childPosition));
            return convertView;
        }

        /**
         * Control list is selected
         *
         * @param childPos Current child channel number
         * @param groupPos current open group number
         */
        public void handleClick(int childPos, int groupPos) {
            boolean selectable = true;
            if (Configure.RESET_LIST.contains(groupsData.get(groupPos).getId())) {
                String msg_resetDev = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                showHintDialog(msg_resetDev);
                selectable = false;
            } else {
                selectable = checkDeviceVIPStatueAndDeviceStatus(groupsData.get(groupPos));
            }
            groupsData.get(groupPos).getChildItem(childPos).toggle();
            if (!selectable) {
                groupsData.get(groupPos).getChildItem(childPos).setChecked(false);
            }
            // Message 0 recounts the selection and updates the start label after the toggle.
            handler.sendEmptyMessage(0);
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean onChildClick(ExpandableListView arg0, View arg1,
                                    int arg2, int arg3, long arg4) {
            return true;
        }

        /**
         * Child list of optional state
         */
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
         * Optional group listing status
         */
        class Group_CheckBox_Click implements View.OnClickListener {
            private int groupPosition;

            Group_CheckBox_Click(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            /**
             * Traced: if no child is checked, the click checks all of them; otherwise it clears
             * all of them; a blocked group is cleared either way. Example: a group with one of
             * four channels checked is cleared by a click.
             */
            @Override
            public void onClick(View v) {
                // An out-of-range position skips the change, but message 0 is still sent.
                if (groupsData.size() > groupPosition) {
                    boolean tmp = true;
                    if (Configure.RESET_LIST.contains(groupsData.get(groupPosition).getId())) {
                        String msg_resetDev = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                        showHintDialog(msg_resetDev);
                        tmp = false;
                    } else {
                        //Determine whether to open the browser VIP website
                        tmp = checkDeviceVIPStatueAndDeviceStatus(groupsData.get(groupPosition));
                        // Judging support whether high-speed, non-high-speed, provide Cloud Services channel select service
                        checkVIPStatusAndLine(groupsData.get(groupPosition));
                    }
                    // Update the status of a child node selected
                    boolean b = groupsData.get(groupPosition).getCheckState() == 0;
                    if (!tmp) {
                        b = false;
                    }
                    int cnt = ((groupsData.get(groupPosition))).getChildrenCount();
                    for (int i = 0; i < cnt; i++) {
                        ((groupsData.get(groupPosition)).getChildItem(i)).setChecked(b);
                    }
                }
                // Update the user interface
                handler.sendEmptyMessage(0);
            }
        }
    }


    private void editDevice(int groupPos) {
        // groupPos is used as an index into the device list for the current login state. The
        // long-press handler maps the group position so device groups count in that list's order.
        Intent intent = new Intent(mContext,
                EquipmentInfoActivity.class);
        int loginState = AppPreferences.getPreferences(mContext, "Settings").getLoginState();
        // State 1 without login uses the native list and falls back to dlist when it is empty; an
        // index past the end passes a null bean to the activity.
        if (AppPresenter.loginInstance == null && 1 == loginState) {
            ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.nativeDeviceList;
            if (dlist == null || dlist.size() == 0) dlist = MonitorApp.mBeanCollections.dlist;
            DeviceBean deviceBean = null;
            // Example: groupPos 2 needs a list of at least 3 entries.
            if (dlist != null && dlist.size() >= groupPos + 1) {//Preventing the associated group position subscript out of range
                deviceBean = dlist.get(groupPos);
            }
            intent.putExtra("dev", deviceBean);
            startActivity(intent);
        } else if (2 == loginState) {
            ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.dlistOnLogin;

            Gson gson = new Gson();
            if (dlist == null || dlist.size() <= groupPos) {
                return;
            }

            intent.putExtra("dev", dlist.get(groupPos));
            startActivity(intent);
        } else {
            // Any other state indexes dlist directly, with no size check.
            intent.putExtra("dev", (DeviceBean) MonitorApp.mBeanCollections.dlist.get(groupPos));
            startActivity(intent);
        }
    }

    /**
     * Without a login instance, the confirm path removes the device locally from nativeDeviceList
     * along with its collection entries. With a login instance, the confirm path calls delDevice
     * to delete it on the server.
     */
    private void deleteDevice(final int groupPos) {
        if (AppPresenter.loginInstance == null) {//App account is not logged in, local device list
            final ArrayList<DeviceBean> list =  MonitorApp.mBeanCollections.nativeDeviceList;
            if (list == null || list.size() == 0) return;
            // An out-of-range index returns silently, with no dialog.
            if (list.size() <= groupPos) return;
            String msg = ((DeviceBean) list.get(groupPos)).devname;
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.kWarning))
                    .setIcon(android.R.drawable.ic_lock_power_off)
                    .setMessage(getString(R.string.kConformDelete) + ":" + msg)
                    .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface diag, int bid) {
                            // The list and the index are read again when confirm is pressed, not
                            // when the dialog was built.
                            String devNo = list.get(groupPos).devno;
                            // A device that is playing in preview or playback gets a
                            // PlayInfoMessage(2) before it is removed.
                            if (FragmentPreview.isDevicePlaying(devNo) || FragmentPlayback.isDevicePlaying(devNo)) {
                                EventBus.getDefault().post(new PlayInfoMessage(2));
                            }
                            // The device manager entry is removed by device name before the list
                            // entry goes, and the manager's list is refreshed after that.
                            EyeDeviceManager.getInstance().removeDeviceInfo(list.get(groupPos).devname);
                            list.remove(groupPos);
                            EyeDeviceManager.getInstance().updataDeviceList();
                            // EquipmentEventMsg(1, 1) also reloads this fragment through
                            // loadDeviceGroups. loadDeviceGroupsNow then rebuilds the groups again, this
                            // time sorted by name.
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 1));
                            loadDeviceGroupsNow();

                            //Synchronous delete local collection channel data
                            ArrayList<NativeCollectionChannel> mNativeCollectionChannelArrayList =
                                    AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
                            if (mNativeCollectionChannelArrayList != null && mNativeCollectionChannelArrayList.size() > 0) {
                                // Each removal steps i back by one, so the element that slid into
                                // slot i is checked too. Example: matches at 0 and 1 are both
                                // removed. The whole remaining list is saved to preferences after
                                // each removal.
                                for (int i = 0; i < mNativeCollectionChannelArrayList.size(); i++) {
                                    if (mNativeCollectionChannelArrayList.get(i).devno.equals(devNo)) {
                                        mNativeCollectionChannelArrayList.remove(i);
                                        i--;
                                        //Save to local
                                        Gson gson = new Gson();
                                        BeanCollections.NativeCollectionChannelList channelList = new BeanCollections.NativeCollectionChannelList();
                                        channelList.mList = mNativeCollectionChannelArrayList;
                                        String native_collection_channel = gson.toJson(channelList);
                                        AppPreferences appPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                        // This return leaves the whole click handler, so the
                                        // collection package cleanup below is skipped when
                                        // preferences are unavailable.
                                        if (appPreferences == null) return;
                                        appPreferences.saveNativeCollectionChannel(native_collection_channel);
                                        AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
                                    }
                                }
                            }

                            // Synchronously deletes the local collection of appliance packages
                            try {
                                // Packages with several devices lose only the matching entries,
                                // while a single-device package whose device matches is removed
                                // whole, with i stepped back as above. The list is saved after
                                // each change.
                                ArrayList<CollectionPackage> arrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                                if (arrayList != null
                                        && arrayList.size() > 0) {
                                    BeanCollections.NativeCollectionPackageList nativeCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        if (arrayList.get(i).mDevnoList.size() > 1) {//Multidevice deletion

                                            Log.d(TAG , "arrayList.get(i).mDevnoList:=====" + arrayList.get(i).mDevnoList);
                                            for (int j = 0; j < arrayList.get(i).mDevnoList.size(); j++) {
                                                if (devNo.equals(arrayList.get(i).mDevnoList.get(j).devno)) {
                                                    arrayList.get(i).mDevnoList.remove(j);
                                                    AppPresenter.BeanCollections.mCollectionPackageArrayList = arrayList;
                                                    //Save to local
                                                    nativeCollectionPackageList.mList = arrayList;
                                                    Gson gson1 = new Gson();
                                                    String json1 = gson1.toJson(nativeCollectionPackageList);
                                                    AppPreferences appPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                                    if (appPreferences == null) return;
                                                    appPreferences.saveNativeCollectionPackage(json1);
                                                    Log.d(TAG, "\u672c\u5730\u6536\u85cf json 1=====" + json1);
                                                }
                                            }
                                        } else if (arrayList.get(i).mDevnoList.size() == 1) {//Single device deletion
                                            if (devNo.equals(arrayList.get(i).mDevnoList.get(0).devno)) {
                                                arrayList.remove(i);
                                                i--;
                                                AppPresenter.BeanCollections.mCollectionPackageArrayList = arrayList;
                                                //Save to local
                                                nativeCollectionPackageList.mList = arrayList;
                                                Gson gson1 = new Gson();
                                                String json2 = gson1.toJson(nativeCollectionPackageList);
                                                AppPreferences appPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                                if (appPreferences == null) return;
                                                appPreferences.saveNativeCollectionPackage(json2);
                                                Log.d(TAG, "\u672c\u5730\u6536\u85cf json 2=====" + json2);
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions in the package cleanup are caught, so the local
                                // delete that already happened stays in place.
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface diag, int bid) {
                            diag.dismiss();
                        }
                    }).show();

        } else {//Normal landing at
            // With a login instance the server list dlist is used, and the dialog is shown only
            // for a valid index.
            final ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) MonitorApp.mBeanCollections.dlist;
            if (list != null && list.size() > groupPos) {
                String msg = list.get(groupPos).devname;
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.kWarning))
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getString(R.string.kConformDelete) + ":" + msg)
                        .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface diag, int bid) {
                                // The size is checked again when confirm is pressed, since the
                                // list can change while the dialog is open.
                                if (list.size() == 0) return;
                                if (list.size() <= groupPos) return;
                                String devNo = list.get(groupPos).devno;
                                if (FragmentPreview.isDevicePlaying(devNo) || FragmentPlayback.isDevicePlaying(devNo)) {
                                    EventBus.getDefault().post(new PlayInfoMessage(2));
                                }
                                DeviceBean deviceBean = (DeviceBean) list.get(groupPos);
                                delDevice(deviceBean);
                            }
                        }).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface diag, int bid) {
                                diag.dismiss();
                            }
                        }).show();
            }

        }
    }

    /**
     * Guards delDevice; it is set before the worker starts and cleared on the main thread by the
     * worker's final post.
     */
    private boolean process = false;

    private void delDevice(final DeviceBean info) {
        // process blocks a second delete while one is in flight. It is reset only by the
        // main-thread post at the end of the worker.
        if (process || info == null) return;
        process = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                //Delete devices
                final int ret = ProtocolInteractive.getInstance().delDevice(AppPresenter.loginInstance.ua, info.devno);
                // Labeled block: break relogin leaves the if body early and skips the refresh, but
                // the final post below still runs and clears process.
                relogin:
                if (ret == 1 && AppPresenter.loginInstance != null) {
                    //Delete the push messages from the device
                    if (PushMsgManager.pushMessageList != null && PushMsgManager.pushMessageList.size() > 0) {
                        //When i Is not greater than, and i After auto descending i Not less than 0
                        for (int i = PushMsgManager.pushMessageList.size() - 1; i < PushMsgManager.pushMessageList.size() && i >= 0; i--) {
                            ULog.d(TAG, PushMsgManager.pushMessageList.get(i).gid
                                    + "\n "
                                    + i
                            );
                            if (PushMsgManager.pushMessageList.get(i).gid.equals(info.devno)) {
                                //Deleting the database data
                                PushDBManager.deletePushMessage(PushMsgManager.pushMessageList.get(i));
                                PushMsgManager.pushMessageList.remove(i);
                            }
                        }
                    }

                    //Store the refreshed device list through the login callback
                    ProtocolInteractive.getInstance().setLoginSuccess(FragmentChannelList.this);
                    AppPreferences appPreferences = AppPreferences.getPreferences(mContext, "Settings");
                    if (appPreferences == null) break relogin;
                    String user = appPreferences.getStringPreferences("user", "");
                    String userpwd = appPreferences.getStringPreferences("pwd", "");
                    // An empty saved user name skips the refresh.
                    if (user.length() == 0) break relogin;
                    Date date = new Date();
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    String xDate = sf.format(date);
                    LoginBean loginBean = new LoginBean();
                    loginBean.plang = MonitorApp.getLanguage();
                    loginBean.ua = user;
                    loginBean.up = userpwd;
                    loginBean.token = AppPresenter.getPushToken();
                    loginBean.ptype = MonitorApp.getPhoneType();
                    // stoken is the user name followed by the current time in the pattern
                    // yyyy-MM-dd-HH:mm:ss.
                    loginBean.stoken = loginBean.ua + xDate;
                    //固定的经纬度信息
                    loginBean.ugps = "39.123001,116.000312";
                    loginBean.flag = "2";
                    loginBean.apns2_flag = 1;

                    //刷新设备列表
                    ProtocolInteractive.getInstance().getDeviceList(loginBean, mContext.getApplicationContext());

                    // The collection fetch result is read by the delayed task 500 ms later, on
                    // handler's thread.
                    final int getCollectionData = ProtocolInteractive.getInstance().getCollectionPackage(user);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Broadcasts "AlarmSettingChange" whether or not the collection fetch
                            // succeeded.
                            String action = "AlarmSettingChange";
                            Intent intent = new Intent(action);
                            mContext.sendBroadcast(intent);
                            //Save the cloud collection to local once it was fetched
                            ArrayList<CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                            if (getCollectionData == 1) {
                                if (mCollectionPackageArrayList != null && mCollectionPackageArrayList.size() > 0) {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(mCollectionPackageArrayList);
                                    //Save to local
                                    AppPreferences appPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                    // This return ends only the delayed task.
                                    if (appPreferences == null) return;
                                    appPreferences.saveServiceCollectionPackage(json);
                                }
                            }
                        }
                    }, 500);
                }
                // Posted on success and on failure alike, so process is cleared and the wait
                // dialog closed on both paths.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        process = false;
                        mPdWait.dismiss();
                        // On ret == 1, posting EquipmentEventMsg(1, 1) reaches this fragment's own
                        // handler, which reloads the groups through loadDeviceGroups.
                        if (ret == 1) {
                            AppPresenter.showMessage(getString(R.string.kDeleteSucceed));
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 1));
                        }
                    }
                });
            }
        });
        // Shown after the worker is submitted; the worker's closing post is handled on the main
        // thread after this method returns, so the dismiss cannot run before this show.
        mPdWait.showDialog();
    }

    /**
     * Turns a group position into an index into the device list. A device group gets the number of
     * device groups before it; a favorite gets the number of all device groups plus the groups
     * before it. Example: with [F, D, D], position 2 gives 1 and position 0 gives 2. Out-of-range
     * positions are returned unchanged.
     */
    private int deviceIndexOf(int groupPos) {
        if (groupPos < 0 || groupPos >= groups.size()) return groupPos;
        boolean favorite = groups.get(groupPos).getType() == 1;
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            boolean isDevice = groups.get(i).getType() != 1;
            if (favorite ? (isDevice || i < groupPos) : (isDevice && i < groupPos)) index++;
        }
        return index;
    }

    /**
     * Menu item 0 edits and item 1 deletes, in the order of the channel_long_click_operate array;
     * returning true consumes the long press.
     */
    private boolean onLongClick(final int groupPos) {
        new AlertDialog
                .Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle)
                .setItems(R.array.channel_long_click_operate, new DialogInterface.OnClickListener() {

                    private static final int Edit = 0;
                    private static final int Delete = 1;

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Edit:
                                editDevice(groupPos);
                                break;
                            case Delete:
                                deleteDevice(groupPos);
                                break;
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait passes false and landscape passes true to hideStatusBar; other orientation
        // values change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ActivityUtil.hideStatusBar(getActivity(), false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ActivityUtil.hideStatusBar(getActivity(), true);
                break;
        }
    }

    /**
     * EventBus，action
     */
    public void onEventMainThread(String action) {
        // "Close_Completed" closes the wait dialog through message 2. The two reload actions run
        // their rebuild on the main thread.
        if ("Close_Completed".equals(action)) {
            handler.sendEmptyMessage(2);
        } else if ("Native_Edit_Success".equals(action)) {
            //The local device editing, changes in the local accept this message list
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDeviceGroupsNow();
                }
            });
        } else if ("Login_Success".equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDeviceGroups();
                }
            });
        }
    }

    //Device network connectivity monitoring broadcast
    public class DeviceStatusListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL")) {
                // 当前device在线状态变更
                String devId = (String) intent.getExtras().get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> hashmap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (hashmap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject deviceStatusObject = hashmap.get(devId);
                    if (AppPresenter.BeanCollections.dlistOnLogin != null) {
                        for (DeviceBean deviceBean : AppPresenter.BeanCollections.dlistOnLogin) {
                            if (devId.equals(deviceBean.devno)) {//更新状态
                                deviceBean.status = deviceStatusObject.getDevStatus();
                            }
                        }
                    }
                    if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                        for (DeviceBean deviceBean : MonitorApp.mBeanCollections.nativeDeviceList) {
                            if (devId.equals(deviceBean.devno)) {//更新状态
                                deviceBean.status = deviceStatusObject.getDevStatus();
                            }
                        }
                    }
                    if (AppPresenter.BeanCollections.dlist != null) {
                        for (DeviceBean deviceBean : AppPresenter.BeanCollections.dlist) {
                            if (devId.equals(deviceBean.devno)) {//更新状态
                                deviceBean.status = deviceStatusObject.getDevStatus();
                            }
                        }

                    }
                    // 通知状态变更
                    EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus(devId, deviceStatusObject.getDevStatus()));
                }
            }
        }
    }

    /**
     * 监听设备状态改变
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus deviceStatus) {
        // Any group with a child on that device takes the new status, so favorites holding one of
        // its channels change icon too; a group with no children never updates.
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
     * EventBus，Event Management
     */
    public void onEventMainThread(SaveSuccess saveSuccess) {
    }

    /**
     * Type 0, or type 1 with result 1, reloads the groups; type 3 with result 1 first updates the
     * stored password from mMsg.info and then reloads.
     */
    public void onEventMainThread(EquipmentEventMsg mMsg) {
        if (mMsg.type == 1 && mMsg.result == 1) {
            loadDeviceGroups();
        } else if (mMsg.type == 0) {
            loadDeviceGroups();
        }
        if (mMsg.type == 3 && mMsg.result == 1) {
            if (MonitorApp.mBeanCollections.dlist != null) {
                for (DeviceBean b : MonitorApp.mBeanCollections.dlist) {
                    // info is split on ':' and is used only when it yields exactly two parts.
                    // Example: "abc:1234" sets devpwd to "1234" on the bean with devno "abc", and
                    // "a:b:c" changes nothing.
                    String[] str = mMsg.info.split(":");
                    if (str.length == 2 && str[0].equals(b.devno))
                        b.devpwd = str[1];
                }
            }
            if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                for (DeviceBean b : MonitorApp.mBeanCollections.nativeDeviceList) {
                    String[] str = mMsg.info.split(":");
                    if (str.length == 2 && str[0].equals(b.devno))
                        b.devpwd = str[1];
                }
            }
            loadDeviceGroups();
        }
    }

    /**
     * Login Callback where you do is to return the data stored locally
     */
    @Override
    public void loginSuccess(final String json) {
        // Deleting every row before the insert keeps the device table at one row, which is the row
        // loadDeviceGroups reads with get(0).
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                //Replace the stored device list
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao()
                        .deleteAll();
                DBDiviceInfoBean dbDiviceInfoBean = new
                        DBDiviceInfoBean(null, json);
                AppPresenter.
                        getDaoSession().
                        getDBDiviceInfoBeanDao()
                        .insertOrReplace(dbDiviceInfoBean);
            }
        });
    }

    /**
     * The confirm button builds the subscription address for this device. If it equals the fixed
     * string it is compared with, nothing opens; otherwise CheckCloudActivity opens with the
     * address and the device id.
     */
    private void showVIPDialog(String msg, final String gId) {
        new AlertDialog.Builder(mActivity)
                .setMessage(msg)
                .setPositiveButton(getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String checkCloudBuy = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gId, AppPresenter.getLanguage());
                        if (checkCloudBuy.equals("https://service.vendor.example/cloud/buy")) return;
                        Intent it = new Intent(mContext, CheckCloudActivity.class);
                        it.putExtra("webUrl", checkCloudBuy);
                        it.putExtra("gid", gId);
                        startActivity(it);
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

    /**
     * Operating device status in line to reboot tips
     */
    private void showHintDialog(String msg) {
        // The confirm dialog's only button dismisses it.
        DialogUtil.getConfirmDialog(mContext,
                msg,
                getString(R.string.yes),
                new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Prompt for the cloud service subscription by VIP status and line
     */
    private void checkVIPStatusAndLine(Group group) {
        // Ids that contain a dot, and ids already in Configure.LIST, get no prompt; adding an id
        // to that list below stops this method from prompting for it again.
        if (group.getId().contains(".") || Configure.LIST.contains(group.getId())) {
            return;
        }
        if (VIPStatus(group.getId()) == 1) {
            Configure.LIST.add(group.getId());
            if (VIPLineSupport(group.getId()) == 1) {
                int vipLine = VIPLine(group.getId());
                if (vipLine == 0) {
                    String str_vip_line = getString(com.jaldezo.sydefen5.R.string.vip_line);
                    String format = String.format(str_vip_line, group.getTitle());
                    showVIPDialog(format, group.getId());
                }
            }
        } else if (VIPStatus(group.getId()) == 0) {
            Configure.LIST.add(group.getId());
            String str = getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired);
            String format = String.format(str, group.getTitle());
            showVIPDialog(format, group.getId());
        }
    }

    /**
     * 判断点击的是否去购买VIP
     */
    private boolean checkDeviceVIPStatueAndDeviceStatus(Group group) {
        // Returns false when the VIP status is 0 and the group status is 2; the expired dialog
        // appears here only for ids already in Configure.LIST. Example: an unlisted group with
        // those values returns false silently, and then the group click's call to
        // checkVIPStatusAndLine lists it and shows the prompt.
        boolean tmp = true;
        // Judging mall is open Cloud Services
        if (Configure.LIST.contains(group.getId())) {
            if (VIPStatus(group.getId()) == 0 && group.status == 2) {
                String str = getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired);
                String format = String.format(str, group.getTitle());
                showVIPDialog(format, group.getId());
                tmp = false;
            }
        } else {
            if (VIPStatus(group.getId()) == 0 && group.status == 2) {
                tmp = false;
            }
        }
        return tmp;
    }


    /**
     * Returns the status of a VIP device
     */
    private int VIPStatus(String gId) {
        // -1 when no entry in sVIPList matches; the first matching entry wins.
        int status = -1;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gId.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                status = ProtocolInteractive.sVIPList.get(i).status;
                break;
            }
        }
        return status;
    }

    /**
     * Get Cloud device is a high-speed line
     */
    private int VIPLine(String gId) {
        // Defaults to 0 when no entry matches; the first matching entry wins.
        int line = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gId.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                line = ProtocolInteractive.sVIPList.get(i).line;
                break;
            }
        }
        return line;
    }

    /**
     * Whether the higher rts line get
     */
    private int VIPLineSupport(String gId) {
        // Defaults to 0 when no entry matches, so a device with no entry counts as not supporting
        // the line and gets no line prompt.
        int is_rtvs_support = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gId.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                is_rtvs_support = ProtocolInteractive.sVIPList.get(i).is_vip_support;
                break;
            }
        }
        return is_rtvs_support;
    }


    /**
     * Maps the selection size to a layout code: 1 gives 1, 2 to 4 give 2, 5 to 9 give 3, 10 or
     * more give 4, 0 gives 2, and a negative size gives 0.
     */
    private int getChannelNum(int selectedSize) {
        if (selectedSize == 1) {
            return 1;
        } else if (1 < selectedSize && selectedSize < 5) {
            return 2;
        } else if (4 < selectedSize && selectedSize < 10) {
            return 3;
        } else if (9 < selectedSize) {
            return 4;
        } else if (selectedSize == 0) {
            return 2;
        } else {
            return 0;
        }
    }
}
