/*
 * Shows the user's favourite camera channels as an expandable list, with one row per device and
 * one child per channel. The user ticks channels to open a live view of up to 16 of them, and
 * long-presses a row to remove favourites. getJSONObject rebuilds the shared groups list from
 * MonitorApp.mBeanCollections, the locally stored favourites or a database fallback, then posts
 * message 0. Message 0 refreshes EListAdapter and recomputes selectedChildren and the start
 * button. Click listeners change the checked flags on DeviceInfo objects and post message 0 again.
 * Deletions either call the server when a login instance exists or edit the stored local
 * favourites, and both paths post DEL_COLLECTION, which rebuilds groups.
 */
package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 收藏页面的通道列表
 */
public class FragmentCollectionChannel extends Fragment{
    private static final String TAG = "FragmentCollectionChannel";

    private Activity mActivity;
    private Context mContext;

    /**
     * Static, so a single value is shared by every instance of this fragment rather than held per
     * screen.
     */
    static int faverCount = 0;
    EListAdapter adapter;
    ChannelExpandableListView listView;
    TextView start_liveview;
    ImageView favorite_add_imageview;
    RelativeLayout start_liveview_layout, main_layout;

    /**
     * One Group per device, whose children are the channels to show. EListAdapter indexes this
     * list directly by group and child position, so the list must not change between
     * notifyDataSetChanged and the next layout. Positions captured in dialogs and listeners refer
     * to this list at the time they were created.
     */
    ArrayList<Group> groups = new ArrayList<Group>();
    /**
     * Checked channels, rebuilt from scratch on every message 0 by walking all groups. Its size
     * sets the button label, the 16-channel limit and the layout code passed with the live-view
     * request.
     */
    ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
    /**
     * Read from the "isStop" argument, default false. Together with a non-empty "beans" list it
     * makes initView show the wait dialog and drop the passed-in selection.
     */
    boolean isStop;
    /**
     * Channels passed in the "beans" argument. setChildChecked pre-ticks any rebuilt child whose
     * devno and channel match one of these, so a selection survives each rebuild of groups.
     */
    ArrayList<DeviceInfo> intnetChildren;
    String mGid;

    private DialogUtil mPdWait;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mActivity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(mContext, com.jaldezo.sydefen5.R.layout.channel_fragment, null);
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists. Each recreation of the view registers again.
        EventBus.getDefault().register(this);
        initView(v);
        return v;
    }
    /**
     * Message codes for the handler: 0 refreshes the list and the selection, 2 closes the wait
     * dialog, 100 builds groups from database data, and 101 rebuilds after a deletion.
     */
    private static final int GET_DB_DATA = 100;
    private static final int DEL_COLLECTION = 101;

    /**
     * Created on the main thread with no explicit looper, so it runs there. Worker runnables post
     * to it rather than touching views, the adapter or groups directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Walks every child of every group and collects the checked ones. For example,
                // three ticked channels across two devices give a clickable button labelled with
                // the start text followed by "(3)". With none ticked, the button turns grey and
                // ignores taps.
                case 0:
                    //更新 ui
                    adapter.notifyDataSetChanged();
                    selectedChildren.clear();
                    for (int i = 0; i < groups.size(); i++) {
                        Group group = groups.get(i);
                        for (int j = 0; j < group.getChildrenCount(); j++) {
                            DeviceInfo child = group.getChildItem(j);
                            if (child.isChecked()) {
                                selectedChildren.add(child);
                            }
                        }
                    }
                    // setText resets the label before append adds the count, so repeated refreshes
                    // do not stack counts such as "(2)(3)".
                    start_liveview.setText(R.string.kStartLiveView);
                    if (selectedChildren.size() > 0) {
                        start_liveview_layout.setBackground(getResources().getDrawable(R.drawable.list_under_bar));
                        start_liveview.setClickable(true);
                        start_liveview.append("(" + selectedChildren.size() + ")");
                    } else {
                        start_liveview_layout.setBackgroundColor(getResources().getColor(R.color.bg_aaaaaa));
                        start_liveview.setClickable(false);
                    }
                    break;
                case GET_DB_DATA:
                    // Posted one second after the database fallback in getJSONObject has stored
                    // the parsed device list.
                    getLoginFailData();
                    break;
                case 2:
                    // Reached two seconds after initView and whenever the "Close_Completed" event
                    // arrives. The cast requires the hosting activity to be MainActivity.
                    mPdWait.dismiss();


                    if (mActivity != null) {
                        ((MainActivity)mActivity).hideNavigation();
                    }
                    break;
                case DEL_COLLECTION:
                    // Drops any further queued DEL_COLLECTION, so several deletions finishing
                    // close together cause one rebuild instead of several.
                    removeMessages(DEL_COLLECTION);
                    getJSONObject();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * One-element buffer reused by deleteDeviceOne. Gson writes it as a JSON array, so deleting
     * channel 3 sends "[3]". It is shared by every worker that runs a single-channel deletion.
     */
    int array[] = new int[1];
    private void initView(View v) {

        main_layout = v.findViewById(R.id.main_layout);

        start_liveview_layout = v.findViewById(com.jaldezo.sydefen5.R.id.start_liveview_layout);

        // A missing argument bundle or an unexpected "beans" type is caught here. In that case
        // intnetChildren stays null and isStop stays false.
        try {
            Bundle bundle = getArguments();
            intnetChildren = (ArrayList<DeviceInfo>) bundle.getSerializable("beans");
            isStop = bundle.getBoolean("isStop", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPdWait = new DialogUtil(mContext);
        // Clearing the passed list means no channel is pre-ticked when groups are built below. The
        // dialog stays up until message 2, queued just after.
        if (isStop && intnetChildren.size() > 0) {
            mPdWait.showDialog();
            intnetChildren.clear();
        }
        handler.sendEmptyMessageDelayed(2, 2000);



        start_liveview = v.findViewById(com.jaldezo.sydefen5.R.id.start_liveview);
        start_liveview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled immediately so a double tap cannot start two live views. onResume
                // re-enables it, and the over-limit branch re-enables it at once.
                start_liveview.setEnabled(false);
                if (selectedChildren.size() > 16) {
                    start_liveview.setEnabled(true);
                    ToastUtil.showToast(mContext, getResources().getString(R.string.kStartMostChannel16));
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);

                    intent.putExtra("pos", R.drawable.new_menu_preview);
                    FragmentCollectionChannel.this.startActivity(intent);

                    // A PlayInfoMessage with code 2 goes out first. The channel list follows one
                    // second later, together with the layout code from getChannelNum; for example,
                    // 5 selected channels send 3.
                    EventBus.getDefault().post(new PlayInfoMessage(2));
                    //延时 1s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads selectedChildren when the delay ends, not when the tap
                            // happened, so a refresh in that second changes what is sent.
                            EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
                        }
                    }, 1000);
                    EventBus.getDefault().post("Hidden_Channel_List");
                }
            }
        });


        // A fresh list replaces the field before loading. The adapter created below reads the
        // field on every call, so it always sees the current list.
        groups = new ArrayList<Group>();
        getJSONObject();


        listView = v.findViewById(com.jaldezo.sydefen5.R.id.channel_expandablelistview);
        adapter = new EListAdapter(mContext);
        listView.setAdapter(adapter);
        // Pull-to-refresh only hides its indicator after three seconds; no data is reloaded.
        listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 3000);
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Accordion behaviour: opening one device collapses every other group, so at most one
            // group is expanded.
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < groups.size(); i++) {
                    if (i != groupPosition)
                        listView.collapseGroup(i);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Login state 2 without an active login instance blocks deletion with a toast and
                // consumes the long press.
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState()
                        && AppPresenter.loginInstance == null) {
                    Toast.makeText(mContext, getString(com.jaldezo.sydefen5.R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                    return true;
                }

                // Turns the flat list position into a packed group and child position. A child
                // index of -1 means the device row itself was pressed, so the whole device is
                // removed instead of one channel.
                long packedPositin = ((ChannelExpandableListView) parent).getExpandableListPosition(position);
                final int groupPosition = ChannelExpandableListView.getPackedPositionGroup(packedPositin);
                int childPosition = ChannelExpandableListView.getPackedPositionChild(packedPositin);
                if (childPosition == -1) {
                    //parent
                    return onLongClick(groupPosition);
                } else {
                    //child
                    return onLongClickChild(groupPosition, childPosition);
                }
            }
        });

        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Shows a one-item menu whose index 0 is Delete. Returning true consumes the long press
     * whether or not the user picks the item.
     */
    private boolean onLongClickChild(int groupPosition, int childPosition) {

        String[] items = new String[1];
        items[0] = getString(R.string.kDelete);

        AlertDialog builder = new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle)
                .setItems(items, new DialogInterface.OnClickListener() {
                    private static final int Delete = 0;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case Delete:
                                deleteDeviceOne(groupPosition, childPosition);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
        return true;
    }

    private void deleteDeviceOne(int groupPosition, int childPosition) {

        // With a login instance, the deletion is sent to the server on a worker thread. Otherwise
        // only the favourites stored on the phone are edited.
        if (AppPresenter.loginInstance != null) {

            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BeanCollections.CollectionChannel collectionChannel = new BeanCollections.CollectionChannel();
                    // Group and child positions captured when the dialog opened are used against
                    // groups as it is when the worker runs.
                    Group device = (Group) adapter.getGroup(groupPosition);
                    DeviceInfo group = device.getChildItem(childPosition);
                    int chNumber = group.getChannel();
                    collectionChannel.ua = AppPresenter.loginInstance.ua;
                    collectionChannel.devno = device.getId();
                    // Flag "0" with the single-channel array asks the server to change this one
                    // channel. Only a return value of 1 counts as success, and any other value
                    // leaves the list unchanged.
                    collectionChannel.flag = "0";

                    array[0] = chNumber;
                    collectionChannel.channelList = new Gson().toJson(array);

                    int ret = ProtocolInteractive.getInstance().collectionChannel(collectionChannel);

                    ArrayList<Integer> channelList = new ArrayList<Integer>();
                    if (ret == 1) {
                        DeviceInfo deviceInfo = device.getChildItem(childPosition);
                        deviceInfo.setCollection(false);
                        channelList.add(deviceInfo.getChannel());

                        // Tells other listeners that this device's channel is no longer a
                        // favourite. Then the list rebuild is queued and a fresh device list is
                        // requested from the server.
                        EventBus.getDefault().post(new CollectionChange(deviceInfo.getDevno(), channelList));
                        handler.sendEmptyMessage(DEL_COLLECTION);
                        getDeviceList();
                    }
                }
            });

        } else {//如果没有密码登录的

            // Edits the shared in-memory favourites list in place and saves it as JSON in the
            // "Settings" preferences, so the change survives a restart.
            ArrayList<BeanCollections.NativeCollectionChannel> nativeCollectionChannelList = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
            Group group = (Group) adapter.getGroup(groupPosition);

            BeanCollections.NativeCollectionChannelList mNativeCollectionChannelList = new BeanCollections.NativeCollectionChannelList();

            for (int i = 0; i < nativeCollectionChannelList.size(); i ++) {
                if (group.getId().equals(nativeCollectionChannelList.get(i).devno)) {
                    // A device with a single stored channel loses its whole entry. Otherwise only
                    // the matching channel is removed; for example, stored channels [1,4] with
                    // channel 4 deleted leave [1].
                    if (nativeCollectionChannelList.get(i).channelList.size() == 1) {
                        nativeCollectionChannelList.remove(i);
                        AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = nativeCollectionChannelList;
                        mNativeCollectionChannelList.mList = nativeCollectionChannelList;
                        AppPreferences prefs = AppPreferences.getPreferences(getContext(), "Settings");
                        if (prefs != null) prefs.saveNativeCollectionChannel(new Gson().toJson(mNativeCollectionChannelList));
                    } else {
                        for (int j = 0; j < nativeCollectionChannelList.get(i).channelList.size(); j++) {
                            if(nativeCollectionChannelList.get(i).channelList.get(j).intValue() == group.getChildItem(childPosition).getChannel()) {
                                nativeCollectionChannelList.get(i).channelList.remove(j);
                                AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = nativeCollectionChannelList;

                                Gson gson = new Gson();
                                mNativeCollectionChannelList.mList = nativeCollectionChannelList;
                                String jsonString = gson.toJson(mNativeCollectionChannelList);//收藏的json 字符串
                                AppPreferences AppPreferences = com.jaldezo.monitor.util.AppPreferences.getPreferences(getContext(), "Settings");
                                // Without a preferences object the method returns before
                                // DEL_COLLECTION is posted, so the visible list is not rebuilt.
                                if (AppPreferences == null) return;
                                AppPreferences.saveNativeCollectionChannel(jsonString);
                            }
                        }

                    }
                }
            }
            handler.sendEmptyMessage(DEL_COLLECTION);
        }
    }

    /**
     * 拉取 设备列表 服务器更新
     */
    private void getDeviceList() {
        // Uses the saved user name and password. With no saved user the method returns without
        // sending any request.
        com.jaldezo.monitor.util.AppPreferences AppPreferences = com.jaldezo.monitor.util.AppPreferences.getPreferences(
                mContext, "Settings");
        if (AppPreferences == null) return;
        String user = AppPreferences.getStringPreferences("user", "");
        String pwd = AppPreferences.getStringPreferences("pwd", "");

        if (user.length() == 0) {
            return;
        }

        Date now = new Date();
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

        BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();
        loginBean.plang = MonitorApp.getLanguage();

        loginBean.ua = user;
        loginBean.up = pwd;
        loginBean.token = AppPresenter.getPushToken();
        loginBean.ptype = MonitorApp.getPhoneType();
        // The session token is the user name followed by the current local time in the pattern
        // above.
        loginBean.stoken = loginBean.ua + timeformat.format(now);
        loginBean.ugps = "39.123001,116.000312";
        loginBean.flag = "2";

        loginBean.apns2_flag = 1;
        // Fire-and-forget; the result of this request is not read in this method.
        ProtocolInteractive.getInstance().getDeviceList(loginBean, mContext.getApplicationContext());
    }

    /**
     * Builds groups from the device list loaded from the database. Unlike getJSONObject, it adds a
     * child for every channel from 0 to chanums-1 and marks only the favourite ones as collected.
     */
    private void getLoginFailData() {
        ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.dlist;
        if (deviceList != null) {
            for (BeanCollections.DeviceBean devBean : deviceList) {
                Group group;
                group = new Group(devBean.devno, devBean.devname, devBean.channelList);
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> hashMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (hashMap.containsKey(devBean.devno)) {
                    // A live status from DeviceStatusManager takes priority over the status saved
                    // with the device.
                    group.setStatus(hashMap.get(devBean.devno).getDevStatus());
                } else {
                    group.setStatus(devBean.status);
                }
                group.setGidtype(devBean.gidtype);
                group.setType(0);
                boolean numberic = isNumeric(devBean.chanums);
                DeviceInfo device;
                ULog.d(TAG, "getLoginFailData devBean.channelList = " + devBean.channelList);

                // Parses the bracketed list, for example "[0,2,5]" to {0,2,5} and "[3]" to {3}.
                // Each piece goes straight to parseInt, so pieces with spaces or other characters
                // throw.
                int[] intArray = new int[0];
                if (!TextUtils.isEmpty(devBean.channelList) && !devBean.channelList.equals("[]") && !devBean.channelList.equals("null")) {
                    String channelList = devBean.channelList.substring(1, devBean.channelList.length() - 1);
                    if(channelList.contains(",")) {
                        String[] strArray = channelList.split(",");
                        intArray = new int[strArray.length];
                        for(int j = 0; j < strArray.length; j++) {
                            intArray[j] = Integer.parseInt(strArray[j]);
                        }
                    } else if (!TextUtils.isEmpty(channelList)){
                        intArray = new int[1];
                        intArray[0] = Integer.parseInt(channelList);
                    }
                }
                // If chanums is not all digits, the device is still added but has no children.
                if (numberic) {
                    for (int j = 0; j < Integer.valueOf(devBean.chanums); j++) {
                        // The default name is the camera label plus a 1-based number, while the
                        // lookup key is the 0-based index. Channel 0 is therefore "Camera1" unless
                        // chNameMap has key "0". The map is parsed once and cached on the bean.
                        String chName = getResources().getString(R.string.kCamera) + (j + 1);
                        if (devBean.chNameMap == null) {

                            devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);

                            if (devBean.chNameMap.containsKey("" + j)) {
                                chName = devBean.chNameMap.get("" + j);
                            }
                        } else {
                            if (devBean.chNameMap.containsKey("" + j)) {
                                chName = devBean.chNameMap.get("" + j);
                            }
                        }

                        device = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, j, chName,
                                devBean.gidtype, Integer.valueOf(devBean.chanums), devBean.status);
                        for (int k = 0; k < intArray.length; k++) {
                            if (j == intArray[k]) {
                                device.setCollection(true);
                            }
                        }

                        setChildChecked(device);
                        group.addChildrenItem(device);
                    }
                }
                groups.add(group);
            }
            // The 100 ms delay lets message 0 run after the current work, on the main thread.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the start button that was disabled when the live view was opened.
        start_liveview.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops pending delayed messages and runnables, so none of them reaches a destroyed view
        // or a dismissed dialog.
        handler.removeCallbacksAndMessages(null);
        if (mPdWait != null) mPdWait.dismiss();
        super.onDestroy();
    }

    /**
     * Picks the source list. With no login instance and login state 1, the device list stored on
     * the phone is used; if the chosen list is null or empty, dlist is used instead.
     */
    private void getJSONObject() {
        groups.clear();
        if (MonitorApp.mBeanCollections != null) {
            ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.dlist;

            int loginState = com.jaldezo.monitor.util.AppPreferences.getPreferences(mContext, "Settings").getLoginState();

            if (AppPresenter.loginInstance == null && 1 == loginState) {
                deviceList = MonitorApp.mBeanCollections.nativeDeviceList;
            }

            if (deviceList == null || deviceList.size() == 0) {
                deviceList = MonitorApp.mBeanCollections.dlist;
            }

            ULog.d(TAG, "getJSONObject (dlist == null) = " + (deviceList == null));
            // With no list at all, groups stays empty. Only in login state 2 is the database read
            // on a worker, with message 100 rebuilding later.
            if (deviceList == null) {
                ULog.d(TAG, "getJSONObject loginState = " + loginState);
                if (2 == loginState) {

                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<DBDiviceInfoBean> dbDiviceInfoBeanList= AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                            ArrayList<BeanCollections.DeviceBean> deviceList = new ArrayList<BeanCollections.DeviceBean>();

                            if (dbDiviceInfoBeanList != null && !dbDiviceInfoBeanList.isEmpty()) {
                                // Only the first stored row is used. Its JSON must be an object
                                // whose "dlist" field holds the device objects.
                                String json = dbDiviceInfoBeanList.get(0).getJson();
                                JsonParser jsonParser = new JsonParser();//由json字符返回一个JsonElement对象
                                JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                                if (jsonObject.get("dlist").isJsonArray()) {//如果是一个数组则实例化一个JsonArray对象
                                    JsonArray jsonArray = jsonObject.get("dlist").getAsJsonArray();
                                    if (jsonArray != null) {
                                        Iterator<JsonElement> i = jsonArray.iterator();
                                        while (i.hasNext()) {
                                            //jsonElement 相当于 JsonObject 对象
                                            JsonElement jsonElement = i.next();
                                            Gson gson = new Gson();
                                            BeanCollections.DeviceBean deviceBean = gson.fromJson(jsonElement, BeanCollections.DeviceBean.class);
                                            deviceList.add(deviceBean);
                                        }
                                    }
                                }

                                // Stores the parsed list for the rest of the app before the
                                // delayed rebuild reads device data.
                                AppPresenter.BeanCollections.dlist = deviceList;

                                for (BeanCollections.DeviceBean deviceBean : deviceList) {
                                    // Registers each device number with GlnkClient.
                                    GlnkClient.getInstance().addGID(deviceBean.devno);
                                    ULog.d(TAG, "run devBean.channelList = " + deviceBean.channelList);
                                }

                                // The one-second delay hands the build back to the main thread,
                                // where getLoginFailData fills groups.
                                handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
                            }
                        }
                    });
                }
                return;
            }
            for (BeanCollections.DeviceBean devBean : deviceList) {

                // Local mode: no login instance and any login state other than 2. Only devices
                // present in the stored favourites get a group, and their children are only the
                // stored channel numbers.
                if (AppPresenter.loginInstance == null && 2 != loginState) {
                    ArrayList<BeanCollections.NativeCollectionChannel> nativeCollectionChannelList = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;

                    if (nativeCollectionChannelList != null && nativeCollectionChannelList.size() > 0) {
                        for (int i = 0; i < nativeCollectionChannelList.size(); i ++) {

                            if (devBean.devno.equals(nativeCollectionChannelList.get(i).devno)) {

                                Group group;
                                group = new Group(devBean.devno, devBean.devname, "");
                                group.setStatus(devBean.status);
                                group.setGidtype(devBean.gidtype);
                                group.setType(0);
                                boolean numberic = isNumeric(devBean.chanums);
                                DeviceInfo device;
                                if (numberic) {
                                    for (int j = 0; j < Integer.valueOf(devBean.chanums); j++) {
                                        String chName = getResources().getString(R.string.kCamera) + (j + 1);
                                        if (devBean.chNameMap == null) {

                                            devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);

                                            if (devBean.chNameMap.containsKey("" + j)) {
                                                chName = devBean.chNameMap.get("" + j);
                                            }
                                        } else {
                                            if (devBean.chNameMap.containsKey("" + j)) {
                                                chName = devBean.chNameMap.get("" + j);
                                            }
                                        }


                                        // Every stored channel equal to j adds a child, so a
                                        // channel listed twice appears twice. Stored numbers of
                                        // chanums or above never match and are ignored.
                                        for (int k = 0; k < nativeCollectionChannelList.get(i).channelList.size(); k++) {
                                            if (j == nativeCollectionChannelList.get(i).channelList.get(k).intValue()) {

                                                device = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, j, chName,
                                                        devBean.gidtype, Integer.valueOf(devBean.chanums), devBean.status);
                                                device.setCollection(true);
                                                setChildChecked(device);
                                                group.addChildrenItem(device);
                                            }
                                        }
                                    }
                                }

                                groups.add(group);
                            }
                        }
                    }
                } else {
                    Group group;
                    ULog.d(TAG, "getJSONObject devBean.channelList = " + devBean.channelList);
                    if (!TextUtils.isEmpty(devBean.channelList) && !devBean.channelList.equals("[]") && !devBean.channelList.equals("null")) {
                        group = new Group(devBean.devno, devBean.devname, devBean.channelList);
                        group.setStatus(devBean.status);
                        group.setGidtype(devBean.gidtype);
                        group.setType(0);
                        boolean numberic = isNumeric(devBean.chanums);
                        DeviceInfo device;

                        // Same parsing as in getLoginFailData. A list without a comma is read as
                        // one number, for example "[7]" gives {7}.
                        String channelList = devBean.channelList.substring(1, devBean.channelList.length() - 1);
                        int[] intArray;
                        if(channelList.contains(",")) {
                            String[] strArray = channelList.split(",");
                            intArray = new int[strArray.length];
                            for(int i = 0; i < strArray.length; i++) {
                                intArray[i] = Integer.parseInt(strArray[i]);
                            }
                        } else {
                            intArray = new int[1];
                            intArray[0] = Integer.parseInt(channelList);
                        }

                        if (numberic) {
                            for (int j = 0; j < Integer.valueOf(devBean.chanums); j++) {
                                String chName = getResources().getString(R.string.kCamera) + (j + 1);
                                if (devBean.chNameMap == null) {

                                    devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);

                                    if (devBean.chNameMap.containsKey("" + j)) {
                                        chName = devBean.chNameMap.get("" + j);
                                    }
                                } else {
                                    if (devBean.chNameMap.containsKey("" + j)) {
                                        chName = devBean.chNameMap.get("" + j);
                                    }
                                }

                                for (int k = 0; k < intArray.length; k++) {
                                    if (j == intArray[k]) {
                                        // Children built here always get gidtype "1", while the
                                        // group keeps the device's own gidtype.
                                        device = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, j, chName,
                                                "1", Integer.valueOf(devBean.chanums), Integer.valueOf(devBean.status));
                                        device.setCollection(true);
                                        setChildChecked(device);
                                        group.addChildrenItem(device);
                                    }
                                }
                            }
                        }

                        groups.add(group);
                    }
                }
            }
            // Queues the refresh of the adapter and the selection once groups is complete.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * An empty string does not count as numeric, and a null string throws. Any character that is not a
     * digit returns false.
     */
    public boolean isNumeric(String str){
        if(str.length() == 0){
            return false;
        }
        // Scans from the last character to the first. For example, "16" returns true and "1a"
        // returns false at the 'a'.
        for(int i = str.length();--i>=0;){
            if(!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on device number, ignoring case, and on channel index. The first match ticks the
     * child and stops the search.
     */
    private void setChildChecked(DeviceInfo child) {
        if (intnetChildren != null && intnetChildren.size() > 0) {
            for (DeviceInfo ch : intnetChildren) {
                if (ch.getDevno().equalsIgnoreCase(child.getDevno()) && ch.getChannel() == child.getChannel()) {
                    child.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Same one-item delete menu as for a channel, but for a device row, so every favourite channel
     * of that device is removed.
     */
    private boolean onLongClick(int groupPosition) {
        String[] items = new String[1];
        items[0] = getString(R.string.kDelete);

        AlertDialog builder = new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle)
                .setItems(items, new DialogInterface.OnClickListener() {
                    private static final int Delete = 0;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case Delete:
                                deleteDevice(groupPosition);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
        return true;
    }

    private void deleteDevice(int groupPosition) {

        if (AppPresenter.loginInstance != null) {

            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BeanCollections.CollectionChannel collectionChannel = new BeanCollections.CollectionChannel();
                    Group device = (Group) adapter.getGroup(groupPosition);
                    collectionChannel.ua = AppPresenter.loginInstance.ua;
                    collectionChannel.devno = device.getId();
                    // No channelList is sent, only the device number with flag "0". On success
                    // every child of the group is marked as not collected.
                    collectionChannel.flag = "0";

                    int ret = ProtocolInteractive.getInstance().collectionChannel(collectionChannel);

                    ArrayList<Integer> channelList = new ArrayList<Integer>();
                    if (ret == 1) {
                        // All channel numbers of the group go out in one CollectionChange event,
                        // not one event per channel.
                        for (int i = 0; i < device.children.size(); i++) {
                            DeviceInfo deviceInfo = device.getChildItem(i);
                            deviceInfo.setCollection(false);
                            channelList.add(deviceInfo.getChannel());
                        }
                        EventBus.getDefault().post(new CollectionChange(device.getId(), channelList));
                        handler.sendEmptyMessage(DEL_COLLECTION);
                        getDeviceList();
                    }
                }
            });

        } else {//如果没有密码登录的

            ArrayList<BeanCollections.NativeCollectionChannel> nativeCollectionChannelList = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
            Group group = (Group) adapter.getGroup(groupPosition);

            BeanCollections.NativeCollectionChannelList mNativeCollectionChannelList = new BeanCollections.NativeCollectionChannelList();

            // Removes the device's entry from the stored favourites and saves the list again.
            for (int i = 0; i < nativeCollectionChannelList.size(); i ++) {
                if (group.getId().equals(nativeCollectionChannelList.get(i).devno)) {
                    nativeCollectionChannelList.remove(i);
                    AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = nativeCollectionChannelList;

                    Gson gson = new Gson();
                    mNativeCollectionChannelList.mList = nativeCollectionChannelList;
                    String jsonString = gson.toJson(mNativeCollectionChannelList);//收藏的json 字符串
                    com.jaldezo.monitor.util.AppPreferences AppPreferences = com.jaldezo.monitor.util.AppPreferences.getPreferences(getContext(), "Settings");
                    if (AppPreferences == null) return;
                    AppPreferences.saveNativeCollectionChannel(jsonString);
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
                //横向
                ActivityUtil.hideStatusBar(getActivity(), true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖向
                ActivityUtil.hideStatusBar(getActivity(), false);
                break;
            default:
                break;
        }
    }

    /**
     * One device row. Its children are the channels shown under it, and the checked flags of those
     * children make up the row's tri-state checkbox.
     */
    public class Group {
        private String id;
        private String title;
        private ArrayList<DeviceInfo> children;
        private String gidtype;
        private int status = 0;
        private String channelList;
        /***
         * 0  设备列表
         * 1  收藏列表
         **/
        private int type = 0;

        /**
         * Starts with no children; callers add channels through addChildrenItem.
         */
        public Group(String id, String title, String channelList) {
            this.title = title;
            this.id = id;
            this.channelList = channelList;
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

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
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
         * Returns 0 when no child is checked, 2 when all are, and 1 otherwise. An empty group
         * gives 0, and two of three checked gives 1.
         */
        public int getCheckState() {
            int checkChildNums = 0;
            for (int i = 0; i < children.size(); i++) {
                DeviceInfo child = getChildItem(i);
                if (child.getChecked())
                    checkChildNums++;
            }
            if (checkChildNums == 0) {
                return 0;
            } else if (checkChildNums == children.size()) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Reads the fragment's groups field on every call, so changes show up after
     * notifyDataSetChanged. Ids are the group and child positions.
     */
    public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

        ArrayList<Group> groupsData;
        private Context context;

        public EListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Group group = groups.get(groupPosition);
            DeviceInfo child = group.getChildItem(childPosition);
            return child;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildrenCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            Group group = groups.get(groupPosition);
            return group;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses the row's ViewHolder when convertView comes back, so every field must be reset on
         * each bind.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Group group = (Group) getGroup(groupPosition);
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // The device-level select-all checkbox is shown only when
            // AppPresenter.CheckIfNeedSelectAllChannels() allows it.
            if (AppPresenter.CheckIfNeedSelectAllChannels()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.tv.setText(group.getTitle());
            // Status 1, 2 or 3 shows the online icon, and any other value shows the plain icon. A
            // gidtype of "2" then replaces either icon with the IP device icon.
            switch (group.getStatus()) {
                case -5400:
                case -2:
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
            if (group.getGidtype().equals("2")) {
                holder.type.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
            }
            int checkState = group.getCheckState();
            // A partial selection shows a checked box with the group selector background. None and
            // all use the item background, unchecked and checked.
            switch (checkState) {
                case 0:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                    holder.checkBox.setChecked(false);
                    break;
                case 1:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
                    holder.checkBox.setChecked(true);
                    break;
                case 2:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                    holder.checkBox.setChecked(true);
                    break;
            }
            // Background by list type; groups built in this class are always set to type 0.
            if (group.getType() != 1) {
                holder.type.setBackgroundResource(R.drawable.list_equipment);
            } else {
                holder.type.setBackgroundResource(R.drawable.list_collection_channel);
            }
            // The divider is hidden under an expanded group and under the last group, so no line
            // is drawn above child rows or at the bottom.
            boolean isExpandable = listView.isGroupExpanded(groupPosition);
            if (isExpandable) {
                holder.divider.setVisibility(View.GONE);
            } else {
                if (groupPosition == groups.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            // A new listener on every bind captures the current position, so a recycled row never
            // acts on an earlier group.
            holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * No holder is used here, so the views are looked up on each bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);
            }

            TextView tv_title = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
            TextView tv_streamtype = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);

            if (child != null) {
                tv_title.setText(child.getChannelName());
                tv_streamtype.setVisibility(View.GONE);
            }

            CheckBox checkBox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);
            checkBox.setChecked(child.getChecked());
            // Tapping anywhere on the row toggles the channel.
            convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
            convertView.setOnLongClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Consumes the click when set as a child-click listener; the row's own click listener does
         * the toggling.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            return true;
        }

        /**
         * Takes the child index first and the group index second. It toggles the checked flag and
         * queues message 0 to redraw and recount.
         */
        public void handleClick(int childPosition, int groupPosition) {
            DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);
            child.toggle();
            handler.sendEmptyMessage(0);
        }

        class Child_CheckBox_Click implements View.OnClickListener, View.OnLongClickListener {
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

            @Override
            public boolean onLongClick(View v) {
                // Returns false so the long press is not consumed by this listener.
                return false;
            }
        }

        /**
         * A fully unchecked group becomes fully checked. A partly or fully checked group becomes
         * fully unchecked; for example, 2 of 3 checked becomes 0 of 3.
         */
        class Group_CheckBox_Click implements View.OnClickListener {
            private int groupPosition;

            Group_CheckBox_Click(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            @Override
            public void onClick(View v) {
                int checkState = groups.get(groupPosition).getCheckState();
                boolean isChecked = checkState == 0;
                int children = groups.get(groupPosition).getChildrenCount();
                for (int i = 0; i < children; i++) {
                    DeviceInfo child = groups.get(groupPosition).getChildItem(i);
                    child.setChecked(isChecked);
                }
                handler.sendEmptyMessage(0);
            }
        }

        private class ViewHolder {
            LinearLayout rootview;
            ImageView iv_deviceisonline;
            ImageView type;
            TextView tv;
            CheckBox checkBox;
            TextView divider;
        }
    }

    /**
     * The EventBus onEventMainThread handler naming runs this on the main thread. Only the string
     * "Close_Completed" is acted on; other strings such as "Hidden_Channel_List" are ignored.
     */
    public void onEventMainThread(String message) {
        if (message.equals("Close_Completed")) {
            handler.sendEmptyMessage(2);
        }
    }

    public void onEventMainThread(ProtocolInteractive.DeviceStatus deviceStatus) {
        for (Group group : groups) {
            // A device is matched through its first child's device number, so groups without
            // children never get status updates. Only the first matching group is updated.
            if (group.getChildrenCount() > 0 && deviceStatus.gid.equals(group.children.get(0).getDevno())) {
                group.setStatus(deviceStatus.status);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Maps the number of selected channels to a layout code: 1 gives 1, 0 or 2–4 give 2, 5–9 give
     * 3, and 10 or more give 4. Negative counts fall through to 0.
     */
    private int getChannelNum(int num) {
        if (num == 1) {
            return 1;
        } else if (1 < num && num < 5 || num == 0) {
            return 2;
        } else if (4 < num && num < 10) {
            return 3;
        } else if (num > 9) {
            return 4;
        }
        return 0;
    }

    /**
     * Subscribed but takes no action when SaveSuccess is posted.
     */
    public void onEventMainThread(SaveSuccess msg) {

    }
    /**
     * Carries a close flag that can be read and changed after construction.
     */
    public class FinishEvent {
        public FinishEvent(boolean close) {
            this.close = close;
        }

        private boolean close;

        public boolean isClose() {
            return close;
        }

        public void setClose(boolean close) {
            this.close = close;
        }
    }
}
