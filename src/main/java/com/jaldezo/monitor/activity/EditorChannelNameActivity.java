/*
 * Lets the user rename each camera channel of one device and saves the names both to the device
 * and to the app's own records. The initial rows come from the cached device list on a pool
 * thread, and a later ChannelName event from EventBus can replace them with names reported by the
 * device. The list adapter records what each row shows or holds into namesByRow, and getJson turns
 * that map into the payload. Save opens a GlnkChannel, sends the names once authorized, and waits
 * up to about ten seconds on a pool thread for a reply. All results come back through Handler
 * messages: on success the names go into the local cache and store when no one is logged in, or to
 * the server through editToService when someone is.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.google.gson.Gson;
import com.sydefen.protocol.APP_SET_CHANNEL_NAME_REQ_SEND;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;
import de.greenrobot.event.EventBus;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备通道名修改
 */
public class EditorChannelNameActivity extends BaseActivity {
    private static final String TAG = "EditorChNameActivity";
    /**
     * Device passed in the "devBean" intent extra; supplies the device number, credentials,
     * channel count string and the cached "index:name;" channel names. The activity finishes at
     * once when it is missing.
     */
    BeanCollections.DeviceBean devBean;
    private ListView mEditorChannelNameLv;
    /**
     * Number of rows to show, first parsed from devBean.chanums and later replaced by the count in
     * a ChannelName event.
     */
    private int mChannelNum;
    /**
     * Rows currently shown, each a map with a "channelName" key; null until the first REFRESH is
     * applied, and getJson walks it, so saving needs a list to have been shown.
     */
    private List<Map<String,String>> mList;
    /**
     * Message codes handled by the handler on the main thread; background work posts these instead
     * of touching views or dialogs directly.
     */
    private final int REFRESH = 100;
    private final int SUCCESS = 101;
    private final int FAILURE = 102;
    private final int SHOW_DIALOG = 103;
    private final int DISMISS_DIALOG = 104;
    private final int TIME_OUT = 105;
    /**
     * Names in "index:name;" form, rebuilt by getJson and written into the cached device lists and
     * sent to the server after a successful save.
     */
    private String mChannelJson;
    /**
     * Scratch list that getJson refills from namesByRow and serializes with Gson.
     */
    private List<EditorChannelName> mNameList = new ArrayList<EditorChannelName>();
    private String mJson;
    private GetChannelName mChannelNameBean;
    /**
     * Row position to name, written by each row's TextWatcher whenever its text is set or edited;
     * cleared whenever a new adapter is built.
     */
    private HashMap<Integer,String> namesByRow = new HashMap<>();
    private DialogUtil mDialogUtil;
    /**
     * Connection to the device used for the save; kept so a second Save or onDestroy can stop it,
     * and so onAuthorized can send on it.
     */
    private GlnkChannel mChannel;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH:
                    // arg1 is 1 only for the list built from the local cache, so once any list is
                    // shown, for example a device-reported list that arrived first, the local one
                    // is ignored instead of replacing it.
                    if (msg.arg1 == 1 && mList != null) {
                        break;
                    }
                    List<Map<String,String>> list = (List<Map<String,String>>) msg.obj;
                    mList = list;
                    // A fresh adapter is built on every applied refresh, and its constructor
                    // empties namesByRow.
                    EditorChannelNameAdpter adpter = new EditorChannelNameAdpter(EditorChannelNameActivity.this, list);
                    mEditorChannelNameLv.setAdapter(adpter);
                    adpter.notifyDataSetChanged();
                    break;
                case SUCCESS:
                    Toast.makeText(EditorChannelNameActivity.this, getString(R.string.kSaveSucess), Toast.LENGTH_SHORT).show();
                    if (AppPresenter.loginInstance == null){//未登录时修改本地缓存的通道名
                        // The list is rebuilt with every entry, and only the entry whose devno
                        // matches gets the new names, and only when mChannelJson is not empty.
                        ArrayList<BeanCollections.DeviceBean> rebuiltDeviceList = new ArrayList<BeanCollections.DeviceBean>();
                        if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                            for (BeanCollections.DeviceBean devInfo : MonitorApp.mBeanCollections.nativeDeviceList) {
                                if (devInfo.devno.equals(devBean.devno)) {
                                    if (!TextUtils.isEmpty(mChannelJson)) {
                                        devInfo.chaname = mChannelJson;
                                    }
                                }
                                ULog.d(TAG, "channame ===" + devInfo.chaname + "\n " + devInfo.devno);
                                rebuiltDeviceList.add(devInfo);
                            }
                            MonitorApp.mBeanCollections.nativeDeviceList = rebuiltDeviceList;
                        }
                        // The names are written to the local store too, so they outlast a restart.
                        FileValues.initFileValues(getApplicationContext());
                        EyeDeviceManager mDeviceManager = EyeDeviceManager.getInstance();
                        mDeviceManager.setContext(getApplicationContext());
                        // The store is loaded only once per manager, so getDeviceInfoByGid can
                        // find the device on the first save after a cold start.
                        if (!mDeviceManager.isLoaded()) mDeviceManager.loadStoreAll();
                        EyeDeviceInfo info = mDeviceManager.getDeviceInfoByGid(devBean.devno);
                        if (info != null && !TextUtils.isEmpty(mChannelJson)) {
                            info.setChannelName(mChannelJson);
                            mDeviceManager.updateStore(info.getDeviceName(), info.getUID());
                        }

                        //发送EventBus 通知通道名修改成功
                        EventBus.getDefault().post("Native_Edit_Success");
                        finish();
                    }else {//已登录时同步到服务端
                        // Hands the "index:name;" string to a pool thread that updates the server
                        // record; that path finishes the activity on success.
                        editToService(mChannelJson);
                    }
                    break;
                case FAILURE:
                    // Shown for a refused reply, a refused login, a timeout or a failed server
                    // update; its button only closes the dialog and the screen stays open for
                    // another try.
                    new AlertDialog.Builder(EditorChannelNameActivity.this)
                            .setTitle(getString(R.string.kPrompt))
                            .setIcon(android.R.drawable.ic_lock_power_off)
                            .setMessage(getString(R.string.kModifyFailure))
                            .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                    break;

                case SHOW_DIALOG:

                    mDialogUtil.showDialog();
                    // Drops any SHOW_DIALOG still queued so the dialog is not reopened by a
                    // duplicate.
                    handler.removeMessages(SHOW_DIALOG);
                    break;

                case DISMISS_DIALOG:
                    // Setting the flag ends the save wait loop on its next check; before any save
                    // it has no effect because Save resets it.
                    SetChannelName = true;
                    handler.removeMessages(DISMISS_DIALOG);
                    mDialogUtil.dismiss();
                    break;

                case TIME_OUT://设置通道名等待结束

                    // Reached at every end of the wait. Without a device reply (a refused login or
                    // none in time) FAILURE is posted; a reply has already posted its own result.
                    ULog.d(TAG, "超时 ===");
                    // Rebuilds mChannelJson from the names recorded at this moment.
                    getJson();//生成通道名，用于本地缓存

                    SetChannelName = true;
                    mDialogUtil.dismiss();
                    handler.removeMessages(TIME_OUT);
                    // deviceAnswered is set by onIOCtrl before it posts SUCCESS or FAILURE, so a
                    // reply is never followed by a second FAILURE here.
                    if (!deviceAnswered) {
                        handler.sendEmptyMessage(FAILURE);
                    }
                    break;
            }
        }
    };
    /**
     * Remaining one-second waits for the device reply; reset to 10 by each save.
     */
    private int waitChannelAutoGetTime = 10;
    /**
     * Ends the save wait loop once true; set by a success reply, by DISMISS_DIALOG and by
     * TIME_OUT, and cleared by each Save.
     */
    private boolean SetChannelName = false;
    /**
     * Whether the device replied to the current save; read at TIME_OUT to decide whether to report
     * FAILURE.
     */
    private volatile boolean deviceAnswered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the onEventMainThread handlers and is undone in onDestroy.
        EventBus.getDefault().register(this);
        setTitle(R.string.editor_channel_name);
        setContentView(com.jaldezo.sydefen5.R.layout.activity_editor_channel_name);
        initView();

        mDialogUtil = new DialogUtil(this);

        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();
        // The cached names are loaded in the background while the loading dialog shows; if no
        // ChannelName event arrives within ten seconds, the delayed DISMISS_DIALOG closes the
        // dialog anyway, and an arriving event cancels that message.
        getChannelNameList();
        mDialogUtil.showDialog();
        handler.sendEmptyMessageDelayed(DISMISS_DIALOG,10000);
    }
    /**
     * Builds one row per channel from the cached names and posts it as a REFRESH flagged arg1 = 1,
     * so it fills the list only if nothing has been shown yet.
     */
    private void getChannelNameList() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable("devBean");
        }
        if (devBean == null) {
            finish();
            return;
        }
        // parseInt throws on a non-numeric count before the isNumeric check further down is
        // reached.
        mChannelNum = Integer.parseInt(devBean.chanums);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                final List<Map<String,String>> rows = new ArrayList<Map<String,String>>();

                // A logged-in user reads the server list and a guest the native list, falling back
                // to the server list when the chosen one is null or empty; the list itself only
                // gates whether cached names are read.
                ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
                if (AppPresenter.loginInstance == null) {
                    dlist = MonitorApp.mBeanCollections.nativeDeviceList;
                }
                if (dlist == null || dlist.size() == 0) {
                    dlist = MonitorApp.mBeanCollections.dlist;
                }

                ArrayList<String> channelList = new ArrayList<>();
                if (dlist != null && isNumeric(devBean.chanums)) {
                    for (int i = 0,len = Integer.valueOf(devBean.chanums);i < len;i ++) {
                        String name = getResources().getString(R.string.kCamera)+(i+1);
                        // splitterChName parses devBean.chaname into a map keyed by channel index
                        // strings, so "0:Door;" names channel 0; indexes with no entry keep the
                        // default camera label plus number.
                        devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
                        if(devBean.chNameMap.containsKey("" + i)){
                            name = devBean.chNameMap.get("" + i);
                        }
                        channelList.add(name);
                    }
                }

                // Three cases for mChannelNum = 4: with 4 or more cached names the first 4 are
                // used; with 2, names 1 and 2 are followed by default labels 3 and 4; with none,
                // all four rows get default labels.
                if (channelList.size() >= mChannelNum) {
                    for (int i = 0;i < mChannelNum ;i++ ) {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("channelName",channelList.get(i));
                        rows.add(map);
                    }
                }else if (channelList.size() > 0) {
                    for (int i = 0;i < channelList.size() ;i++ ) {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("channelName",channelList.get(i));
                        rows.add(map);
                    }

                    for (int i = channelList.size();i < mChannelNum ;i++ ) {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("channelName",getString(R.string.kCamera)+(i+1));
                        rows.add(map);
                    }
                }else {
                    for (int i = 0;i < mChannelNum ;i++ ) {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("channelName",getString(R.string.kCamera)+(i+1));
                        rows.add(map);
                    }
                }
                handler.obtainMessage(REFRESH, 1, 0, rows).sendToTarget();
            }
        });
    }
    /**
     * Scans from the last character backwards and returns false at the first non-digit; "12" gives
     * true, "1a" and "-1" give false, and a string with no characters also gives true.
     */
    public boolean isNumeric(String str) {
        int i = str.length();

        do {
            --i;
            if(i < 0) {
                return true;
            }
        } while(Character.isDigit(str.charAt(i)));
        return false;

    }
    /**
     * Wires the custom action bar: the left button closes the screen, the right one starts a save,
     * and the title shows the activity title.
     */
    private void initActionBar() {
        ImageButton backToHome = getActionBar().getCustomView().findViewById(
                com.jaldezo.sydefen5.R.id.action_left_bto);
        backToHome.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        backToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton saveChannel = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        saveChannel.setImageResource(R.drawable.device_save_s);
        saveChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A connection left from an earlier save is stopped so only one channel delivers
                // callbacks.
                if (mChannel != null) {
                    mChannel.stop();
                }
                // mChannel is assigned before start because onAuthorized sends through this field.
                mChannel = new GlnkChannel(new SetChannelNameDateSource());
                mChannel.setMetaData(devBean.devno, devBean.devuser, devBean.devpwd, 0, 3, 0);
                mChannel.start();
                // Both flags are reset so this save's wait is not ended early by an earlier reply
                // or dismissal.
                SetChannelName = false;
                deviceAnswered = false;
                handler.sendEmptyMessage(SHOW_DIALOG);
                // Polls once a second for the flag and then always posts TIME_OUT, whether it
                // stopped on the flag, on interruption or after running out of waits.
                com.jaldezo.monitor.util.ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        waitChannelAutoGetTime = 10;
                        // Post-decrement runs the body at most 10 times, so the wait lasts about
                        // ten seconds.
                        while (waitChannelAutoGetTime-- > 0){
                            if(SetChannelName){
                                break;
                            }
                            try {
                                Thread.sleep(1000); // a real second, also under a test clock
                            } catch (InterruptedException e) {
                                break;
                            }
                            ULog.d(TAG, "waitChannelAutoGetTime: === " + waitChannelAutoGetTime);
                        }
                        ULog.d(TAG, "waitChannelAutoGetTime 111: === " + waitChannelAutoGetTime);
                        handler.sendEmptyMessage(TIME_OUT);
                    }
                });
            }
        });
        TextView action_title_text = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        action_title_text.setText(getTitle());
    }
    private void initView() {
        mEditorChannelNameLv = findViewById(com.jaldezo.sydefen5.R.id.editor_channel_name_lv);
    }
    /**
     * Builds both save formats from namesByRow and mList: mChannelJson for the caches and server,
     * and the returned Gson JSON for the device.
     */
    private String getJson() {
        mJson = "";
        mNameList.clear();
        // Names are read from namesByRow by keys 0 to size-1, so only a contiguous run of recorded
        // rows starting at 0 is picked up.
        for (int i = 0;i < namesByRow.size(); i++) {
            EditorChannelName channelName = new EditorChannelName();
            channelName.channel_id = i;
            channelName.channel_name = namesByRow.get(i);
            mNameList.add(i, channelName);
        }
        // One "index:name;" entry per shown row; rows without a recorded name get the default
        // label. With three rows and names recorded for 0 and 1 as Door and Yard, the result is
        // "0:Door;1:Yard;2:" then the camera label and "3;".
        StringBuilder channelName = new StringBuilder();
        for (int j = 0; j < mList.size(); j++) {
            if(mList.size() > mNameList.size()){
                if(j >= mNameList.size()){
                    channelName.append(j + ":" + getString(R.string.kCamera) + (j + 1) + ";");
                }else {
                    channelName.append(j + ":" + mNameList.get(j).channel_name + ";");
                }
            }else {
                channelName.append(j + ":" + mNameList.get(j).channel_name + ";");
            }

        }
        mChannelJson = channelName.toString();
        // Gson writes the private fields by their names, giving an array of objects with
        // channel_id and channel_name; an empty list gives "[]".
        Gson gson = new Gson();
        mJson = gson.toJson(mNameList);
        return mJson;
    }

    /**
     * Unregisters from EventBus and stops any save connection so neither can call back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mChannel != null) {
            mChannel.stop();
        }
    }

    /**
     * 获取通道名回调
     * @param eventBusChannel
     */
    public void onEventMainThread(final EquipmentInfoActivity.ChannelName eventBusChannel){
        // Receives the channel count and names reported by the device, closes the loading dialog
        // and cancels its ten-second fallback, then parses the names on a pool thread.
        mDialogUtil.dismiss();
        handler.removeMessages(DISMISS_DIALOG);
        // Replaces the count from the intent, so the rows built here follow the device's count.
        mChannelNum= Integer.parseInt(eventBusChannel.getChannelNum());
        final String msg = eventBusChannel.getMsg();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Messages without both "count" and "detail" are ignored and the current rows
                // stay.
                if (!TextUtils.isEmpty(msg)&&msg.contains("count")&&msg.contains("detail")) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        int count = json.getInt("count");
                        final List<Map<String,String>> rows = new ArrayList<Map<String,String>>();
                        mChannelNameBean = new GetChannelName();
                        // When the device reports at least as many names as channels, only the
                        // first mChannelNum entries of detail are used, in the order
                        // JSONObject.keys returns them.
                        if(mChannelNum <= count){
                            String deltail = json.optString("detail");
                            JSONObject roomMap = new JSONObject(deltail);
                            Iterator ite = roomMap.keys();
                            while (ite.hasNext() && rows.size() < mChannelNum) {

                                String eName = ite.next().toString();
                                String value = roomMap.optString(eName);

                                Map map = new HashMap<String, String>();
                                map.put("channelName", value);
                                rows.add(map);
                            }
                            // This message leaves arg1 at 0, so the device-reported rows always
                            // replace whatever list is shown.
                            handler.obtainMessage(REFRESH, rows).sendToTarget();
                        }else {
                            // Fewer names than channels: all detail entries come first, then the
                            // rest are filled from the cached names or default labels.
                            mChannelNameBean.count = count;
                            String deltail = json.optString("detail");
                            JSONObject roomMap = new JSONObject(deltail);
                            Iterator ite = roomMap.keys();
                            while (ite.hasNext()) {

                                String key = ite.next().toString();

                                String value = roomMap.optString(key);

                                Map<String, String> keyMap = new HashMap<String, String>();
                                keyMap.put("channelName", value);
                                rows.add(keyMap);
                            }

                            // Picks the same source list as getChannelNameList; the loop over the
                            // native list only logs each cached name.
                            ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
                            if (AppPresenter.loginInstance == null) {
                                dlist = MonitorApp.mBeanCollections.nativeDeviceList;
                                if (dlist != null) {
                                    Iterator it = dlist.iterator();
                                    while (it.hasNext()) {
                                        BeanCollections.DeviceBean dev = (BeanCollections.DeviceBean)it.next();
                                        ULog.d(TAG,"通道名 === " + dev.chaname);
                                    }
                                }

                            }
                            if (dlist == null || dlist.size() == 0) {
                                dlist = MonitorApp.mBeanCollections.dlist;
                            }

                            ArrayList<String> channelList = new ArrayList<>();
                            if (dlist != null && isNumeric(devBean.chanums)) {
                                for (int i = 0,len = Integer.valueOf(devBean.chanums);i < len;i ++) {
                                    String name = getResources().getString(R.string.kCamera)+(i+1);
                                    // The parsed map is kept on devBean, so it is parsed only when
                                    // not already present.
                                    if(devBean.chNameMap == null){
                                        devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
                                        if(devBean.chNameMap.containsKey("" + i)){
                                            name = devBean.chNameMap.get("" + i);
                                        }
                                    }else {
                                        if(devBean.chNameMap.containsKey("" + i)){
                                            name = devBean.chNameMap.get("" + i);
                                        }
                                    }

                                    channelList.add(name);
                                }
                            }

                            // 设备返回的通道名之后，补齐剩余通道
                            if (channelList.size() >= mChannelNum) {
                                // With mChannelNum = 4 and count = 2: four cached names give rows
                                // 3 and 4 from the cache; three give row 3 from the cache and a
                                // default label for row 4; two or fewer give default labels for
                                // both.
                                for (int i = count;i < mChannelNum ;i++ ) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("channelName",channelList.get(i));
                                    rows.add(map);
                                }
                            }else if (channelList.size() > count) {
                                for (int i = count;i < channelList.size() ;i++ ) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("channelName",channelList.get(i));
                                    rows.add(map);
                                }

                                for (int i = channelList.size();i < mChannelNum ;i++ ) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("channelName",getString(R.string.kCamera)+(i+1));
                                    rows.add(map);
                                }
                            }else {
                                for (int i = count;i < mChannelNum ;i++ ) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("channelName",getString(R.string.kCamera)+(i+1));
                                    rows.add(map);
                                }
                            }
                            handler.obtainMessage(REFRESH, rows).sendToTarget();
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged, no REFRESH is posted and the current rows
                        // stay.
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Subscribed for EditorChannelNameJson events but does nothing with them.
     */
    public void onEventMainThread(EditorChannelNameJson editorChannelNameJson) {
    }


    /**
     * Shows one editable text field per row and feeds every text change into namesByRow.
     */
    private class EditorChannelNameAdpter extends BaseAdapter{
        private Context mContext;
        private List<Map<String,String>> mData;
        public EditorChannelNameAdpter(Context context, List<Map<String, String>> data) {
            this.mContext = context;
            this.mData = data;
            // Every REFRESH builds a new adapter, and this clear drops any names typed or recorded
            // so far. After a refresh, only rows that are bound again repopulate namesByRow.
            namesByRow.clear();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its ViewHolder when one is passed in; otherwise inflates it and
         * attaches the shared focus listener once.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(com.jaldezo.sydefen5.R.layout.channel_name_editor_item,parent,false);
                holder = new ViewHolder();
                holder.editText = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_name_editview);
                holder.editText.setOnFocusChangeListener(mListener);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The current position is stored on the field so both the focus listener and the text
            // watcher can read which row the view shows now.
            holder.editText.setTag(position);
            // Restores focus to the row last focused, so the field being edited keeps focus when
            // rows are rebound after scrolling.
            if (mFocusPosition == position){
                holder.editText.requestFocus();
            } else {
                holder.editText.clearFocus();
            }

            final ViewHolder viewHolder = holder;
            // The watcher is attached before the setText calls below, so binding a row fires
            // afterTextChanged and records the shown name in namesByRow. Rows that have been
            // displayed therefore appear there even if never edited, and getJson reads the names
            // from it.
            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The row is read from the tag when the text changes, not fixed at bind time,
                    // so a recycled view records under the row it currently shows.
                    int id = (Integer) viewHolder.editText.getTag();
                    if (TextUtils.isEmpty(editable.toString())) {

                        // An emptied field is stored as the default label; clearing row 2 records
                        // the camera label followed by 3.
                        String channel = getString(R.string.kCamera) + (id + 1);
                        namesByRow.put(id,channel);
                    }else {
                        namesByRow.put(id,editable.toString());
                    }

                }
            });
            // A recorded name wins over the data row, so edits survive scrolling; the data row's
            // name is used only when nothing is recorded yet.
            if (namesByRow.get(position) != null) {

                holder.editText.setText(namesByRow.get(position));
                holder.editText.setSelection(namesByRow.get(position).length());
            }else {
                if (mData.get(position).get("channelName")!= null) {
                    holder.editText.setText(mData.get(position).get("channelName"));
                }else {
                    holder.editText.setText("");
                }
            }
            return convertView;
        }
        class ViewHolder{
            EditText editText;
        }
        /**
         * Position of the last row whose field gained focus; -1 until any field is focused.
         */
        int mFocusPosition = -1;
        /**
         * Records only gains of focus, so the last focused row is remembered after focus moves off
         * it.
         */
        View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                int mPosition = (Integer) view.getTag();
                if (focused) {
                    mFocusPosition = mPosition;
                }
            }

        };
    }




    /**
     * Shape of one entry in the device payload; Gson uses these field names as the JSON keys.
     */
    class EditorChannelName{
        private int channel_id;
        private String channel_name;
    }

    /**
     * Sends the edited device record to the server with the new names, or with the cached names
     * when json is empty, and on success updates the logged-in device list and closes the screen.
     */
    private void editToService(final String json) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                BeanCollections.EditDeviceBean param = new BeanCollections.EditDeviceBean();
                // Called only from the SUCCESS branch taken when loginInstance is not null.
                param.ua = AppPresenter.loginInstance.ua;
                if(!TextUtils.isEmpty(json)){
                    param.chaname = json;
                }else {
                    param.chaname = devBean.chaname;
                }
                param.did = devBean.did;
                param.dname = devBean.devname;
                param.dchanums = devBean.chanums;
                param.duser = devBean.devuser;
                param.dpwd = devBean.devpwd;
                param.comid = devBean.comid;
                param.status = devBean.status;
                param.gidtype = devBean.gidtype;
                param.dev = devBean.devno;
                param.pushflag = devBean.pushflag;
                param.remark = "";
                param.apns2_flag = 1;

                // A return of 1 is treated as success; any other value shows the failure dialog.
                int ret = ProtocolInteractive.getInstance().editDevice(param);
                if(ret == 1) {//上报成功，修改本地缓存
                    // Closes the loading dialog before the list update and finish.
                    handler.sendEmptyMessage(DISMISS_DIALOG);
                    ArrayList<BeanCollections.DeviceBean> rebuiltDeviceList = new ArrayList<BeanCollections.DeviceBean>();
                    // Same rebuild as the guest path in SUCCESS, but over the server list; no
                    // local store is written here.
                    if (MonitorApp.mBeanCollections.dlist != null) {
                        for (BeanCollections.DeviceBean devInfo : MonitorApp.mBeanCollections.dlist) {
                            if (devInfo.devno.equals(devBean.devno)) {
                                if (!TextUtils.isEmpty(mChannelJson)) {
                                    devInfo.chaname = mChannelJson;
                                }
                            }
                            rebuiltDeviceList.add(devInfo);
                        }
                        MonitorApp.mBeanCollections.dlist = rebuiltDeviceList;
                    }
                    // Posting the event and finishing are moved to the main thread because this
                    // runs on a pool thread.
                    EditorChannelNameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post("Native_Edit_Success");
                            finish();
                        }
                    });
                }else {
                    // Closes the dialog, then reports FAILURE through the handler.
                    handler.sendEmptyMessage(DISMISS_DIALOG);
                    handler.sendEmptyMessage(FAILURE);
                }
            }
        });
    }
    /**
     * Filled per ChannelName event; count is set only when the device reports fewer names than
     * channels.
     */
    private class GetChannelName{
        private int count;
        HashMap<Integer,String> hashMap = new HashMap<Integer,String>();
    }

    /**
     * Event type for the empty onEventMainThread handler above.
     */
    class EditorChannelNameJson{
        public String json;
    }
    /**
     * Command id sent with the names on the save channel; the next one is the id of the device's
     * reply matched in onIOCtrl.
     */
    private final int APP_SET_CHANNEL_NAME_REQ = 0x3A03;  //14851
    private final int APP_SET_CHANNEL_NAME_RSP = 0x3A04;  //14852
    /**
     * Callbacks for the save connection: authorization sends the names, and the reply posts the
     * result.
     */
    class SetChannelNameDateSource extends DataSourceListener2{

        /**
         * result 1 means the device accepted the credentials.
         */
        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            ULog.d(TAG, "result: === " + result);
            if (result == 1) {
                // The payload is NUL-terminated, so the length below counts that extra byte.
                String json = getJson() + '\0';
                if (!TextUtils.isEmpty(json)) {
                    APP_SET_CHANNEL_NAME_REQ_SEND queryJson = new APP_SET_CHANNEL_NAME_REQ_SEND();
                    // len is the byte length in the platform default charset, which differs from
                    // the character count for non-ASCII names.
                    queryJson.len = json.getBytes().length;
                    queryJson.json = json;
                    mChannel.sendData(APP_SET_CHANNEL_NAME_REQ, queryJson.seriealize());
                }

            } else {
                // A refused login ends the wait, which then reports FAILURE.
                handler.sendEmptyMessage(DISMISS_DIALOG);
            }
        }

        @Override
        public void onIOCtrl(int cmd, byte[] buf) {
            super.onIOCtrl(cmd, buf);

            // Only the set-channel-name reply is handled; other commands only reach the base
            // class.
            if(cmd == APP_SET_CHANNEL_NAME_RSP){
                String str = new String(buf);
                // Only the text from the first '{' through the last '}' is parsed, which drops any
                // bytes around the JSON. A reply with no '{' makes substring throw. A malformed
                // body is only logged and posts nothing, which leaves the wait loop to end in
                // TIME_OUT and FAILURE.
                String jStr =  str.substring(str.indexOf("{"),str.lastIndexOf("}")+1);
                try {
                    JSONObject json = new JSONObject(jStr);
                    String result = json.optString("result");
                    // Set before either result is posted so TIME_OUT does not post a second
                    // FAILURE for a device that replied.
                    deviceAnswered = true;
                    if("success".equals(result)){
                        SetChannelName = true;
                        handler.sendEmptyMessage(SUCCESS);
                    }else {
                        handler.sendEmptyMessage(FAILURE);
                        // DISMISS_DIALOG sets SetChannelName, which ends the wait loop early, as
                        // the success branch does itself.
                        handler.sendEmptyMessage(DISMISS_DIALOG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Permission callbacks are ignored.
         */
        @Override
        public void onPermision(int permission) {

        }

        /**
         * Connection state changes are passed to the base class only; a dropped connection is
         * reported by the wait loop's timeout.
         */
        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
        }

        @Override
        public void onConnecting() {
            super.onConnecting();
        }

        @Override
        public void onDisconnected(int errorCode) {
            super.onDisconnected(errorCode);
        }
    };
}
