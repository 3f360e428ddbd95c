/*
 * Builds an expandable list of devices and their channels, lets the user tick channels and choose
 * a single-day time window, then hands the selection to playback over EventBus and closes. Device
 * groups come from the shared bean collections, or from a background database read that later
 * re-enters through the handler; favorite groups are appended after them. Channels named in the
 * incoming "beans" extra start ticked. Each tick change sends handler message 0, which rebuilds
 * selectedChildren and the start-button label. The picker callback keeps cboxStartTime and
 * cboxEndTime up to date, and the start button requires them to fall on one calendar day with the
 * start strictly earlier.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.jaldezo.monitor.Constants;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.ui.component.MyDatePicker;
import com.jaldezo.monitor.ui.component.OnCalendarChangedListener;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the checked-change listener for the two header checkboxes that open the date picker
 * for the start or the end time.
 */
public class ChannelListPlayBackActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ChannelListPlayBack";
    /**
     * Message id sent after the background database read has stored a device list; message 0 is
     * the selection refresh.
     */
    private static final int GET_DB_DATA = 100;
    /**
     * Holds one Group per device, then one per favorite. The adapter reads it by position, so its
     * order is the display order. It is replaced in onCreate before it is filled.
     */
    ArrayList<Group> groups = new ArrayList<>();
    /**
     * Channels passed in through the "beans" extra; setChildChecked uses them only to pre-tick
     * matching channels. It stays null if the extra is absent or the cast fails, and it is emptied
     * when isStop is true.
     */
    ArrayList<DeviceInfo> intnetChildren;
    /**
     * Rebuilt by handler message 0 from every checked child; this is the list the start button
     * stamps with times and posts.
     */
    ArrayList<DeviceInfo> selectedChildren = new ArrayList<>();
    ChannelExpandableListView listView;
    LinearLayout headerView;
    EListAdapter adapter;
    // 时间选择器
    MyDatePicker myDatePicker;
    RelativeLayout time_picker_layout;
    CheckBox cbox_time_start, cbox_time_end;
    /**
     * Localized label prefixes that are joined to the formatted time on each checkbox's text.
     */
    String cboxStartStr, cboxEndStr;
    // 开始和结束时间
    Date cboxStartTime, cboxEndTime;
    TextView start_liveview;
    OnCalendarChangedListener dateListener;
    /**
     * Read from the intent; when true, the incoming preselection is cleared so nothing starts
     * ticked.
     */
    boolean isStop;
    /**
     * Date fields handed to the picker's isEndTime. onCheckedChanged fills them from Calendar, so
     * the month there is zero-based.
     */
    private int mStartYear = 0;
    private int mStartMonth = 0;
    private int mStartDay = 0;

    /**
     * Has minute precision only, so an end time of 23:59:59 is shown as "23:59", which the label
     * code then rewrites to "24:00".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Created on the thread that builds the activity, so its messages run on the main thread. That
     * lets the worker thread in getJSONObject hand its result back safely through GET_DB_DATA.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Refresh after any tick change. It redraws the list, then scans every child of
                // every group for checked items. For example, with two channels ticked the button
                // reads the kStartPlayback text followed by "(2)"; with none ticked it falls back
                // to kSelectChannel.
                case 0:
                    adapter.notifyDataSetChanged();
                    selectedChildren.clear();
                    for (final Group group : groups) {
                        for (int j = 0; j < group.getChildrenCount(); j++) {
                            DeviceInfo deviceInfo = group.getChildItem(j);
                            if (deviceInfo.isChecked()) {
                                selectedChildren.add(deviceInfo);
                            }
                        }
                    }
                    int selectedNumber = selectedChildren.size();
                    // The color and the default text are reset on every refresh, so the label
                    // never keeps a stale count after the last channel is unticked.
                    start_liveview.setTextColor(getResources().getColor(R.color.start_liveview_button_selector));
                    start_liveview.setText(R.string.kSelectChannel);
                    if(selectedChildren.size()>0){
                        String title =getResources().getString(R.string.kStartPlayback)+"("+selectedNumber+")";
                        start_liveview.setText(title);
                    }
                    break;
                // Arrives about one second after the database read has stored a device list; the
                // groups are built from that list here on the main thread.
                case GET_DB_DATA:
                    getLoginFailData();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Builds groups the same way as getJSONObject, but it does not clear groups first, reads no
     * login state and has no database fallback. It appends device groups, then favorite groups.
     * The refresh it queues runs only after this method returns on the main thread, so the
     * favorites are included in it.
     */
    private void getLoginFailData() {

        ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
        if (dlist != null) {
            // Sorts the shared list in place by device name with a Chinese-locale Collator, so
            // every other reader of the shared list sees the new order. A new Collator is obtained
            // for each comparison.
            Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {

                @Override
                public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
                    Comparator cmp = Collator.getInstance(java.util.Locale.CHINESE);
                    return cmp.compare(lhs.devname, rhs.devname);
                }
            });
        }

        // With no login instance the locally stored device list is used instead, and it is not
        // sorted.
        if (AppPresenter.loginInstance == null) {
            dlist = MonitorApp.mBeanCollections.nativeDeviceList;
        }

        if (dlist == null)
            return;
        for (BeanCollections.DeviceBean bean : dlist) {
            Group group = new Group(bean.devno, bean.devname);
            // A live status from DeviceStatusManager takes precedence over the status stored on
            // the bean; the group icon is chosen from this value in getGroupView.
            ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
            if (statusMap.containsKey(bean.devno)) {
                group.setStatus(statusMap.get(bean.devno).getDevStatus());
            } else {
                group.setStatus(bean.status);
            }
            group.setGidtype(bean.gidtype);
            // Type 0 marks a device group and type 1 a favorite group; getGroupView picks the
            // background image from this value.
            group.setType(0);
            // 下面加通道
            DeviceInfo deviceInfo;
            // Builds channels 0 to chanums-1, and chanums is parsed from a string on every pass.
            // Each channel defaults to kCamera plus index+1, so index 0 gets "…1" unless the name
            // map has an entry for it.
            for (int index = 0; index < Integer.valueOf(bean.chanums); index++) {
                String channelname = getResources().getString(R.string.kCamera) + (index + 1);
                // The channel-name map is parsed from chaname once and cached on the bean. Its
                // keys are the zero-based channel index written as a string.
                if (null == bean.chNameMap) {
                    bean.chNameMap = BeanCollections.splitterChName(bean.chaname);
                    if (bean.chNameMap.containsKey(index + "")) {
                        channelname = bean.chNameMap.get(index + "");
                    }
                } else {
                    if (bean.chNameMap.containsKey(index + "")) {
                        channelname = bean.chNameMap.get(index + "");
                    }
                }
                ULog.d("FreecamPro", "devname ==== " + bean.devname + " channelname======" + channelname);
                deviceInfo = new DeviceInfo(bean.devno, bean.devname, bean.devuser, bean.devpwd, index, channelname, bean.gidtype, Integer.valueOf(bean.chanums), bean.status);
                deviceInfo.setDevComId(bean.comid);

                // 设置当前通道是否选中
                setChildChecked(deviceInfo);
                group.addChildrenItem(deviceInfo);
            }
            groups.add(group);
            ULog.d("FreecamPro", "devname=" + group.getTitle());
        }
        // Queues the refresh that redraws the list and recounts the selection.
        handler.sendEmptyMessageDelayed(0, 100);
        // 收藏分组
        ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
        if (clist == null)
            return;
        // Favorite children are only the channels present in the favorite's name map, in the map's
        // iteration order. Each key is parsed as the channel index, gidtype is fixed to "1", and
        // status is parsed from its string form.
        for (BeanCollections.FavoriteDeviceBean bean : clist) {
            Group group = new Group(bean.devno, bean.cname);
            group.setType(1);
            if (null == bean.chNameMap) {
                bean.chNameMap = BeanCollections.splitterChName(bean.chaname);
            }
            for (Map.Entry<String, String> entry : bean.chNameMap.entrySet()) {
                String key = entry.getKey();
                String channelname = entry.getValue();
                int index = Integer.valueOf(key);
                ULog.d("FreecamPro", "favname = " + bean.cname + "index= " + index + " channelname=" + channelname);
                DeviceInfo deviceInfo = new DeviceInfo(bean.devno, bean.cname, bean.devuser, bean.devpwd, index, channelname, "1", Integer.valueOf(bean.chanums),
                        Integer.valueOf(bean.status));
                // 设置当前通道是否选中
                setChildChecked(deviceInfo);
                group.addChildrenItem(deviceInfo);
            }
            groups.add(group);
            ULog.d("FreecamPro", "favname=" + group.getTitle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initTimePicker creates headerView before the list view adds it as a
        // header, and the action bar's custom view must be set before initActionBar looks up its
        // buttons.
        super.onCreate(savedInstanceState);
        setTitle(R.string.kListChannel);
        setContentView(com.jaldezo.sydefen5.R.layout.playback_channel_list_activity);
        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initTimePicker();
        // A missing or wrongly typed extra is only logged, which leaves intnetChildren null and
        // isStop false.
        try {
            intnetChildren = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("beans");
            isStop = getIntent().getBooleanExtra("isStop", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the list object that came from the intent, so setChildChecked finds nothing to
        // pre-tick.
        if (isStop && intnetChildren != null && intnetChildren.size() > 0) {
            intnetChildren.clear();
        }

        start_liveview = findViewById(com.jaldezo.sydefen5.R.id.playback_start_btn);
        // Before playback starts, the window must fall on one day, at least one channel must be
        // ticked, only one channel may be ticked under one specific app name, and the start must
        // be strictly before the end.
        start_liveview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLegalSearchTime()) {
                    ToastUtil.showToast(ChannelListPlayBackActivity.this, getResources().getString(R.string.kSearchTimeError));
                    return;
                }
                if (selectedChildren.size() > 0) {
                    int size = selectedChildren.size();

                    if (AppPresenter.getAppName().equals("OnlyView") && selectedChildren.size() > 1) {
                        ToastUtil.showToast(ChannelListPlayBackActivity.this, R.string.kOnlyOneChannelSupport);
                        return;
                    }

                    // The record-format version is chosen from the current configuration before
                    // playback is requested.
                    RecordVersionManager.getInstance().setVersionType(AppPresenter.configure.CheckRecordSupportVersion());
                    // Uses a strict before(), so equal start and end times are rejected with the
                    // start-after-end message.
                    if (cboxStartTime.before(cboxEndTime)) {
                        Constants.vodStartTime = cboxStartTime;
                        // Every selected channel carries the same start and end times into
                        // playback.
                        for (DeviceInfo info : selectedChildren) {
                            info.setVodStartTime(cboxStartTime);
                            info.setVodEndTime(cboxEndTime);
                        }
                        // Messages 2 and 3 go out at once. The selection itself follows one second
                        // later on a fresh main-thread Handler, which still fires after finish()
                        // because it is not tied to this activity's lifetime.
                        EventBus.getDefault().post(new PlayInfoMessage(2));
                        EventBus.getDefault().post(new PlayInfoMessage(3));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 0));
                            }
                        }, 1000);
                        finish();
                    } else {
                        Toast.makeText(ChannelListPlayBackActivity.this, getString(R.string.kStartDateMoreThanEndDate), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtil.showToast(ChannelListPlayBackActivity.this, getResources().getString(R.string.kSelectAtLeastOneChannel));
                }
            }
        });
        // Replaces the list before loading, so the adapter created below binds to the filled
        // instance.
        groups = new ArrayList<Group>();
        getJSONObject();//获取设备

        // ExpandableListView on group expanded listener
        listView = findViewById(com.jaldezo.sydefen5.R.id.playback_channel_expandablelistview);
        // headerView carries the two time checkboxes and was inflated by initTimePicker.
        listView.addHeaderView(headerView);
        adapter = new EListAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh reloads nothing; it only ends the refresh animation after three seconds.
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
        // Collapses every other group, so only one device's channels are visible at a time.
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
        // 刷新UI
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Inflates the header with the two time checkboxes, wires the picker callback, and sets the
     * default window from today 00:00 to today 23:59:59. The end label shows the 23:59:59 end as
     * 24:00.
     */
    private void initTimePicker() {

        cboxStartStr = getString(R.string.kStartTime);
        cboxEndStr = getString(R.string.kEndTime);
        headerView = (LinearLayout) View.inflate(this, com.jaldezo.sydefen5.R.layout.playback_channel_list_header_view, null);
        cbox_time_start = headerView.findViewById(com.jaldezo.sydefen5.R.id.cbox_time_start);
        cbox_time_end = headerView.findViewById(com.jaldezo.sydefen5.R.id.cbox_time_end);
        cbox_time_start.setOnCheckedChangeListener(this);
        cbox_time_end.setOnCheckedChangeListener(this);

        // The picker container comes from the activity layout, so setContentView must already have
        // run.
        time_picker_layout = findViewById(com.jaldezo.sydefen5.R.id.date_time_picker_layout);

        // Called when the picker closes. A clear pick only unticks both checkboxes and keeps the
        // previous times. When start is being edited, the end moves to 23:59:59 on the chosen day,
        // so the window stays within one day.
        dateListener = new OnCalendarChangedListener() {
            @Override
            public void onChanged(Calendar calendar, boolean isCleared) {
                time_picker_layout.setVisibility(View.GONE);
                if (isCleared == true) {
                    if (cbox_time_start.isChecked()) {
                        // Unticking fires onCheckedChanged with false. For the start box this does
                        // nothing; for the end box it runs the same-day check.
                        cbox_time_start.setChecked(false);
                    }
                    if (cbox_time_end.isChecked()) {
                        cbox_time_end.setChecked(false);
                    }
                } else {
                    if (cbox_time_start.isChecked()) {
                        cbox_time_start.setChecked(false);
                        cboxStartTime = calendar.getTime();
                        cbox_time_start.setText(cboxStartStr + ":  " + dateFormat.format(cboxStartTime));

                        // Both values are whole seconds since the epoch, so the difference is zero
                        // only when the picked start is exactly today at 00:00:00.
                        long startTime = calendar.getTimeInMillis() / 1000;

                        long time;
                        int i;
                        // 与今天零点比较
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        time = c.getTimeInMillis() / 1000;
                        // For example, a start picked at 08:00 today gives time - startTime =
                        // -28800, which takes the else branch; a start at today's midnight gives
                        // 0.
                        i = (int) (time - startTime);
                        ULog.d(TAG, "startTime: ===--- " + startTime);
                        ULog.d(TAG, "time: ===--- " + time);
                        ULog.d(TAG, "t: ===--- " + i);
                        ULog.d(TAG, "cbox_time_start.getText(): ===--- " + cbox_time_start.getText());
                        ULog.d(TAG, "cbox_time_end.getText(): ===--- " + cbox_time_end.getText());
                        // For a start at today's midnight, today's year, month and day are stored
                        // from the formatted clock. Both branches then set the end to 23:59:59 on
                        // the picked day.
                        if (i == 0) {
                            long nowdate = System.currentTimeMillis();
                            Date date = new Date(nowdate);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                            String time2 = simpleDateFormat.format(date);
                            String[] splitTime = time2.split(":");
                            mStartYear = Integer.valueOf(splitTime[0]);
                            mStartMonth = Integer.valueOf(splitTime[1]);
                            mStartDay = Integer.valueOf(splitTime[2]);

                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            calendar.set(Calendar.MILLISECOND, 0);
                            cboxEndTime = calendar.getTime();
                            String timeStr = cboxEndStr + ":  " + dateFormat.format(cboxEndTime);
                            if (!TextUtils.isEmpty(timeStr)) {
                                // The last five characters of the label are the HH:mm part of the
                                // time. Only the displayed text becomes 24:00; cboxEndTime stays
                                // at 23:59:59.
                                String sub = timeStr.substring(timeStr.length() - 5);
                                ULog.d(TAG, "onChanged sub = " + sub);
                                if ("23:59".equals(sub)) {
                                    timeStr = timeStr.substring(0, timeStr.length() - 5) + "24:00";
                                }
                            }
                            cbox_time_end.setText(timeStr);
                            ULog.d(TAG, "onChanged dateFormat.format(cboxEndTime) 1 = " + dateFormat.format(cboxEndTime));
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            // Unlike the other branch, the milliseconds of the picked calendar are
                            // left as they are.
                            cboxEndTime = calendar.getTime();
                            String timeStr = cboxEndStr + ":  " + dateFormat.format(cboxEndTime);
                            if (!TextUtils.isEmpty(timeStr)) {
                                String sub = timeStr.substring(timeStr.length() - 5);
                                ULog.d(TAG, "onChanged sub = " + sub);
                                if ("23:59".equals(sub)) {
                                    timeStr = timeStr.substring(0, timeStr.length() - 5) + "24:00";
                                }
                            }
                            cbox_time_end.setText(timeStr);
                        }

                    }
                }
                // Checked separately from the start branch. onCheckedChanged unticks the other box
                // whenever one is ticked, so at most one of the two is ticked here, and the end
                // takes the picked calendar exactly as chosen.
                if (cbox_time_end.isChecked()) {
                    cbox_time_end.setChecked(false);
                    ULog.d(TAG, "onChanged calendar.get(Calendar.HOUR_OF_DAY) = " + calendar.get(Calendar.HOUR_OF_DAY) + "\nMINUTE = " + calendar.get(Calendar.MINUTE));
                    cboxEndTime = calendar.getTime();

                    String timeStr = cboxEndStr + ":  " + dateFormat.format(cboxEndTime);
                    if (!TextUtils.isEmpty(timeStr)) {
                        String sub = timeStr.substring(timeStr.length() - 5);
                        ULog.d(TAG, "onChanged sub = " + sub);
                        if ("23:59".equals(sub)) {
                            timeStr = timeStr.substring(0, timeStr.length() - 5) + "24:00";
                        }
                    }
                    cbox_time_end.setText(timeStr);
                }
            }
        };

        // The picker draws into time_picker_layout and reports every close through dateListener.
        myDatePicker = new MyDatePicker(this, time_picker_layout, dateListener);
        Calendar calendar = Calendar.getInstance();
        long nowdate = System.currentTimeMillis();
        Date date = new Date(nowdate);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String time = simpleDateFormat.format(date);
        String[] splitTime = time.split(":");
        // The default end is today at 23:59:59.000, the latest second of the current day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        cboxEndTime = calendar.getTime();

        String timeStr = cboxEndStr + ": " + dateFormat.format(cboxEndTime);
        if (!TextUtils.isEmpty(timeStr)) {
            String sub = timeStr.substring(timeStr.length() - 5);
            ULog.d(TAG, "onChanged sub = " + sub);
            if ("23:59".equals(sub)) {
                timeStr = timeStr.substring(0, timeStr.length() - 5) + "24:00";
            }
        }

        cbox_time_end.setText(timeStr);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The same calendar is then reset to midnight, so the default start is on the same day as
        // the default end and passes checkLegalSearchTime.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cboxStartTime = calendar.getTime();

        cbox_time_start.setText(cboxStartStr + ":  " + dateFormat.format(cboxStartTime));
        // Touches that reach the picker container itself untick both checkboxes and are consumed,
        // so they do not pass through to the list underneath.
        time_picker_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cbox_time_end.setChecked(false);
                cbox_time_start.setChecked(false);
                return true;
            }
        });
    }

    /**
     * 开始时间和结束时间是否为同一天
     */
    private boolean checkLegalSearchTime() {
        // Compares year, month and day in the default time zone, so the times of day do not
        // matter. For example, 00:00 to 23:59:59 on one day returns true, and an end at 00:30 the
        // next day returns false.
        Calendar cstart = Calendar.getInstance();
        cstart.setTime(cboxStartTime);
        Calendar cend = Calendar.getInstance();
        cend.setTime(cboxEndTime);
        int startyear = cstart.get(Calendar.YEAR);
        int startmonth = cstart.get(Calendar.MONTH) + 1;
        int startday = cstart.get(Calendar.DAY_OF_MONTH);
        int endyear = cend.get(Calendar.YEAR);
        int endmonth = cend.get(Calendar.MONTH) + 1;
        int endday = cend.get(Calendar.DAY_OF_MONTH);
        if (startyear == endyear) {
            if (startmonth == endmonth) {
                if (startday == endday) {
                    return true;
                }
            }
        }
        return false;
    }

    // 时间选择器end

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when a box becomes ticked, except that unticking the end box re-runs the
        // same-day check. Ticking one box unticks the other, which keeps the picker editing a
        // single value.
        switch (buttonView.getId()) {
            case com.jaldezo.sydefen5.R.id.cbox_time_start:
                if (isChecked) {
                    cbox_time_end.setChecked(false);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cboxStartTime);
                    // The start edit passes false with zero date fields to isEndTime, then
                    // preloads the current start into the picker.
                    myDatePicker.isEndTime(false, 0, 0, 0);
                    myDatePicker.setCalendar(calendar);
                    time_picker_layout.setVisibility(View.VISIBLE);
                }
                break;
            case com.jaldezo.sydefen5.R.id.cbox_time_end:
                if (isChecked) {
                    cbox_time_start.setChecked(false);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cboxEndTime);
                    // The current end date is passed to isEndTime with a zero-based month from
                    // Calendar.
                    mStartYear = calendar.get(Calendar.YEAR);
                    mStartMonth = calendar.get(Calendar.MONTH);
                    mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                    if (mStartDay != 0 && mStartYear != 0) {
                        myDatePicker.isEndTime(true, mStartYear, mStartMonth, mStartDay);
                    } else {
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int monthOfYear = c.get(Calendar.MONTH);
                        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                        myDatePicker.isEndTime(true, year, monthOfYear, dayOfMonth);
                    }
                    myDatePicker.setCalendar(calendar);
                    time_picker_layout.setVisibility(View.VISIBLE);
                } else {
                    // A toast appears when the end box is unticked with an end on a different day
                    // from the start; the times are not changed.
                    if (!checkLegalSearchTime()) {
                        Toast.makeText(ChannelListPlayBackActivity.this, R.string.kSearchTimeError, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initActionBar() {
        // Reads views from the custom action-bar layout set in onCreate. The back button finishes
        // the activity, and the right button is hidden.
        View actionbar = getActionBar().getCustomView();
        ImageButton action_left_bto = actionbar.findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        action_left_bto.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        action_left_bto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton action_right_bto = actionbar.findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        action_right_bto.setVisibility(View.GONE);
        TextView action_title_text = actionbar.findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        action_title_text.setText(getTitle());
    }

    /**
     * Rebuilds groups from scratch. Login state 1 with no login instance uses the local device
     * list, and an empty result falls back to the shared list. If there is still no list and the
     * login state is 2, devices are read from the database on a worker thread, and this call
     * returns with groups empty until GET_DB_DATA arrives.
     */
    private void getJSONObject() {

        groups.clear();
        ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
        if (dlist != null) {
            Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {

                @Override
                public int compare(BeanCollections.DeviceBean lhs, BeanCollections.DeviceBean rhs) {
                    Comparator cmp = Collator.getInstance(java.util.Locale.CHINESE);
                    return cmp.compare(lhs.devname, rhs.devname);
                }
            });
        }
        // The login state is read from the "Settings" preferences; it decides where devices come
        // from.
        int loginState = AppPreferences.getPreferences(this,
                "Settings").getLoginState();
        ULog.d(TAG, "登录方式 === " + loginState);
        if (AppPresenter.loginInstance == null && 1 == loginState) {
            dlist = MonitorApp.mBeanCollections.nativeDeviceList;
        }
        if (dlist == null || dlist.size() == 0) {
            dlist = MonitorApp.mBeanCollections.dlist;
        }
        if (dlist == null) {
            if (2 == loginState) {
                // 从数据库读取设备列表
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first stored row is used. Its JSON "dlist" array is
                        // deserialized element by element with Gson into DeviceBean objects.
                        List<DBDiviceInfoBean> dbDiviceInfoBeans = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                        ArrayList<BeanCollections.DeviceBean> dlist = new ArrayList<>();
                        if (dbDiviceInfoBeans != null && dbDiviceInfoBeans.size() > 0) {
                            DBDiviceInfoBean dbDiviceInfoBean = dbDiviceInfoBeans.get(0);
                            String json = dbDiviceInfoBean.getJson();
                            JsonParser jsonParser = new JsonParser();
                            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                            if (jsonObject.get("dlist").isJsonArray()) {
                                JsonArray jsonArray = jsonObject.get("dlist").getAsJsonArray();
                                if (jsonArray != null) {
                                    for (JsonElement jsonElement : jsonArray) {
                                        BeanCollections.DeviceBean bean = new Gson().fromJson(jsonElement, BeanCollections.DeviceBean.class);
                                        dlist.add(bean);
                                    }
                                }
                            }
                            // The parsed list is stored in the shared collection before the main
                            // thread is signaled. When no row exists, no message is sent and the
                            // list stays empty.
                            AppPresenter.BeanCollections.dlist = dlist;
                            handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
                        }
                    }
                });

            }
            return;
        }

        for (BeanCollections.DeviceBean bean : dlist) {
            Group group = new Group(bean.devno, bean.devname);
            ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
            if (statusMap.containsKey(bean.devno)) {
                group.setStatus(statusMap.get(bean.devno).getDevStatus());
            } else {
                group.setStatus(bean.status);
            }
            group.setGidtype(bean.gidtype);
            group.setType(0);
            // 下面加通道
            DeviceInfo deviceInfo;
            // Same channel construction as getLoginFailData, except that nothing is logged for
            // each channel.
            for (int index = 0; index < Integer.valueOf(bean.chanums); index++) {
                String channelname = getResources().getString(R.string.kCamera) + (index + 1);
                if (null == bean.chNameMap) {
                    bean.chNameMap = BeanCollections.splitterChName(bean.chaname);
                    if (bean.chNameMap.containsKey(index + "")) {
                        channelname = bean.chNameMap.get(index + "");
                    }
                } else {
                    if (bean.chNameMap.containsKey(index + "")) {
                        channelname = bean.chNameMap.get(index + "");
                    }
                }
                deviceInfo = new DeviceInfo(bean.devno, bean.devname, bean.devuser, bean.devpwd, index, channelname, bean.gidtype, Integer.valueOf(bean.chanums), bean.status);
                deviceInfo.setDevComId(bean.comid);

                // 设置当前通道是否选中
                setChildChecked(deviceInfo);
                group.addChildrenItem(deviceInfo);
            }
            groups.add(group);
            ULog.d("FreecamPro", "devname=" + group.getTitle());
        }
        // The refresh is queued before the favorites are added, but it runs on the main thread
        // after this method returns, so the favorites appear in it.
        handler.sendEmptyMessageDelayed(0, 100);
        // 收藏分组
        ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
        if (clist == null)
            return;
        for (BeanCollections.FavoriteDeviceBean bean : clist) {
            Group group = new Group(bean.devno, bean.cname);
            group.setType(1);
            if (null == bean.chNameMap) {
                bean.chNameMap = BeanCollections.splitterChName(bean.chaname);
            }
            for (Map.Entry<String, String> entry : bean.chNameMap.entrySet()) {
                String key = entry.getKey();
                String channelname = entry.getValue();
                int index = Integer.valueOf(key);
                ULog.d("FreecamPro", "favname = " + bean.cname + "index= " + index + " channelname=" + channelname);
                DeviceInfo deviceInfo = new DeviceInfo(bean.devno, bean.cname, bean.devuser, bean.devpwd, index, channelname, "1", Integer.parseInt(bean.chanums),
                        Integer.parseInt(bean.status));
                // 设置当前通道是否选中
                setChildChecked(deviceInfo);
                group.addChildrenItem(deviceInfo);
            }
            groups.add(group);
            ULog.d("FreecamPro", "favname=" + group.getTitle());
        }
    }

    /**
     * A channel matches on the device number ignoring case and on the channel index. This only
     * ever sets true, so a favorite channel of a preselected device is pre-ticked as well.
     */
    private void setChildChecked(DeviceInfo info) {
        if (null != intnetChildren && intnetChildren.size() > 0) {
            for (DeviceInfo deviceInfo : intnetChildren) {
                if (deviceInfo.getDevno().equalsIgnoreCase(info.getDevno()) && deviceInfo.getChannel() == info.getChannel()) {
                    info.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait shows the status bar and the action bar, and landscape hides both. onCreate
        // calls this with the current configuration to apply the starting layout.
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ActivityUtil.hideStatusBar(this, false);
                getActionBar().show();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ActivityUtil.hideStatusBar(this, true);
                getActionBar().hide();
                break;

            default:
                break;
        }
    }

    /**
     * Takes device-status events from EventBus on the main thread. The group is matched by the
     * device number of its first child, and only the first match in list order is updated; device
     * groups come before favorites.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus deviceStatus) {
        ULog.d("ChannelListPlayBack", "isQuery ========" + deviceStatus.status);
        for (Group group : groups) {
            if (group.children.size() > 0 && deviceStatus.gid.equals(group.children.get(0).getDevno())) {
                group.setStatus(deviceStatus.status);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * One list row: a device or a favorite, with the channels under it. Its status and gidtype
     * choose the row icon, and its id is the key for the VIP and reset lists.
     */
    public class Group {
        private String id;
        private String title;
        /**
         * 0 for a device group, 1 for a favorite group.
         */
        private int type = 0;
        /**
         * Compared against 1, 2 and 3 for the online icon. A value of 2 combined with VIP status 0
         * blocks selection.
         */
        private int status = 0;
        private String gidtype;
        private ArrayList<DeviceInfo> children;

        public Group(String id, String title) {
            this.id = id;
            this.title = title;

            children = new ArrayList<DeviceInfo>();
        }

        /**
         * @return the gidtype
         */
        public String getGidtype() {
            return gidtype;
        }

        /**
         * @param gidtype the gidtype to set
         */
        public void setGidtype(String gidtype) {
            this.gidtype = gidtype;
        }

        /**
         * @return the status
         */
        public int getStatus() {
            return status;
        }

        /**
         * @param status the status to set
         */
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

        public void addChildrenItem(DeviceInfo deviceInfo) {
            children.add(deviceInfo);
        }

        public int getChildrenCount() {
            return children.size();
        }

        public DeviceInfo getChildItem(int index) {
            return children.get(index);
        }

        // 0未选， 1半选，2全选
        public int getCheckState() {
            // 如果子条目均选中 返回2
            // 如果子条目都不选中 返回0
            // 其他返回1
            int count = 0;
            // Counts the ticked children. For example, 1 of 3 ticked gives 1 (half), and 3 of 3
            // gives 2. An empty group counts zero and reports 0.
            for (int i = 0; i < children.size(); i++) {
                DeviceInfo info = getChildItem(i);
                if (info.getChecked()) {
                    count++;
                }
            }

            if (count == 0) {
                return 0;
            } else if (count == children.size()) {
                return 2;
            } else {
                return 1;
            }
        }

    }

    /**
     * Reads the activity's groups list directly, so any change to it must be followed by
     * notifyDataSetChanged. Ids are plain positions, even though hasStableIds returns true.
     */
    public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private Context context;

        public EListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildItem(childPosition);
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
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows reuse their child views through a ViewHolder stored in the row's tag.
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.type = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);
                viewHolder.tv = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
                viewHolder.checkBox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_imageview);
                viewHolder.divider = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_list_group_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The group checkbox is shown only when AppPresenter says select-all is needed; it is
            // still bound either way.
            if (AppPresenter.CheckIfNeedSelectAllChannels()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            Group group = (Group) getGroup(groupPosition);
            if (group != null) {
                viewHolder.tv.setText(group.getTitle());
                // Statuses 1, 2 and 3 show the online icon, and every other value shows the plain
                // icon.
                switch (group.getStatus()) {
                    case -5400:
                        viewHolder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case -2:
                        viewHolder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case -1:
                        viewHolder.type.setImageResource(R.drawable.list_equipment);
                        break;
                    case 1:
                        viewHolder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    case 2:
                        viewHolder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    case 3:
                        viewHolder.type.setImageResource(R.drawable.list_equipment_online);
                        break;
                    default:
                        viewHolder.type.setImageResource(R.drawable.list_equipment);
                        break;
                }
                // A gidtype of "2" overrides the status icon with the IP-device icon.
                if ("2".equals(group.getGidtype())) {
                    viewHolder.type.setImageResource(com.jaldezo.sydefen5.R.drawable.list_equipment_ip);
                }

                // The half state uses the group-box drawable with the box ticked, so a partly
                // selected device looks different from a fully selected one.
                switch (group.getCheckState()) {
                    case 0:
                        // 未选
                        viewHolder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        viewHolder.checkBox.setChecked(false);
                        break;
                    case 1:
                        // 半选
                        viewHolder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
                        viewHolder.checkBox.setChecked(true);
                        break;
                    case 2:
                        // 全选
                        viewHolder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                        viewHolder.checkBox.setChecked(true);
                        break;

                    default:
                        break;
                }

                if (group.getType() == 1) {
                    viewHolder.type.setBackgroundResource(R.drawable.list_collection_channel);
                } else {
                    viewHolder.type.setBackgroundResource(R.drawable.list_equipment);
                }
            }
            // The divider is hidden under an expanded group and under the last group.
            if (listView.isGroupExpanded(groupPosition)) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(groupPosition == groups.size() - 1 ? View.GONE : View.VISIBLE);
            }

            // A new listener is set on every bind, so it always carries the row's current
            // position.
            viewHolder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
            return convertView;
        }

        /**
         * Toggles one channel and then refreshes. A device in the reset list shows the restart
         * dialog, and a device failing the VIP/status check is refused; either way the channel
         * always ends unticked.
         */
        public void handleClick(int childPosition, int groupPosition) {
            boolean vipStatus = true;
            if (Configure.RESET_LIST.contains(groups.get(groupPosition).getId())) {
                String msg = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                showRestartDialog(msg);
                vipStatus = false;
            } else {
                vipStatus = checkDeviceVIPStatueAndDeviceStatus(groups.get(groupPosition));
            }
            ULog.d(TAG, "handleClick vipStatus 3 = " + vipStatus);
            // The toggle happens even when the channel is refused, and is undone by the forced
            // false just below.
            groups.get(groupPosition).getChildItem(childPosition).toggle();
            if (!vipStatus) {
                groups.get(groupPosition).getChildItem(childPosition).setChecked(false);
            }

            handler.sendEmptyMessage(0);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows do not use a holder; their views are looked up on every bind.
            DeviceInfo o = groups.get(groupPosition).getChildItem(childPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);
            }

            TextView textView = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
            TextView textView1 = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);
            textView.setText(o.getChannelName());
            textView1.setVisibility(View.GONE);
            CheckBox checkBox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);
            checkBox.setChecked(o.getChecked());
            // The whole row is the click target, and the checkbox only mirrors the channel's
            // state.
            convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            return true;
        }

        private class ViewHolder {
            ImageView type;
            TextView tv;
            CheckBox checkBox;
            TextView divider;
        }

        class Group_CheckBox_Click implements View.OnClickListener {
            private int groupPosition;

            Group_CheckBox_Click(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            /**
             * All-or-nothing toggle. A group with nothing ticked becomes fully ticked, and a
             * partly or fully ticked group is cleared. For example, with 1 of 3 ticked, the click
             * unticks all three.
             */
            @Override
            public void onClick(View v) {
                // 选中全选，全不选，取消全选
                boolean vipStatus = true;
                if (Configure.RESET_LIST.contains(groups.get(groupPosition).getId())) {
                    String msg = getString(com.jaldezo.sydefen5.R.string.restart_your_device);
                    showRestartDialog(msg);
                    vipStatus = false;
                } else {
                    // The blocking check runs before checkVIPStatusAndLine records the id. On the
                    // first click of an expired device it refuses without its own dialog, and
                    // checkVIPStatusAndLine then shows the expired-service dialog.
                    vipStatus = checkDeviceVIPStatueAndDeviceStatus(groups.get(groupPosition));
                    checkVIPStatusAndLine(groups.get(groupPosition));
                }
                boolean isChecked = groups.get(groupPosition).getCheckState() == 0;
                if (!vipStatus) {
                    isChecked = false;
                }
                int childCount = groups.get(groupPosition).getChildrenCount();
                for (int i = 0; i < childCount; i++) {
                    groups.get(groupPosition).getChildItem(i).setChecked(isChecked);
                }
                handler.sendEmptyMessage(0);
            }
        }

        class Child_CheckBox_Click implements View.OnClickListener {
            private int childPosition;
            private int groupPosition;

            Child_CheckBox_Click(int groupPosition, int childPosition) {
                this.childPosition = childPosition;
                this.groupPosition = groupPosition;
            }

            @Override
            public void onClick(View v) {
                handleClick(childPosition, groupPosition);
            }
        }

    }

    // 验证状态然后给出相应界面
    private void checkVIPStatusAndLine(Group group) {
        // Runs at most once per device id, because the id is added to Configure.LIST. Ids
        // containing "." are skipped. VIP status 1 may prompt about the line, and status 0 prompts
        // about expired service. An id missing from the VIP list (-1) shows nothing and is not
        // recorded.
        if (!group.getId().contains(".") && !Configure.LIST.contains(group.getId())) {
            if (VIPStatus(group.getId()) == 1) {
                Configure.LIST.add(group.getId());
                // 显示设备的公共服务
                if (VIPLineSupport(group.getId()) == 1 && VIPLine(group.getId()) == 0) {
                    String msg = String.format(getString(com.jaldezo.sydefen5.R.string.vip_line), group.getTitle());
                    showVIPDialog(msg, group.getId());
                }
            } else if (VIPStatus(group.getId()) == 0) {// 显示没有订阅云服务,
                Configure.LIST.add(group.getId());
                String msg = String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired), group.getTitle());
                showVIPDialog(msg, group.getId());
            }
        }
    }

    /**
     * Refuses selection only when the VIP status is 0 and the group status is 2. The expired
     * dialog appears here only for ids that checkVIPStatusAndLine has already recorded.
     */
    private boolean checkDeviceVIPStatueAndDeviceStatus(Group group) {
        boolean isCheck = true;
        if (Configure.LIST.contains(group.getId())) {
            if (VIPStatus(group.getId()) == 0 && group.status == 2) {
                String msg = String.format(getString(com.jaldezo.sydefen5.R.string.cloud_service_has_expired), group.getTitle());
                showVIPDialog(msg, group.getId());
                return false;
            }
        } else {
            if (VIPStatus(group.getId()) == 0 && group.status == 2) {
                return false;
            }
        }
        return isCheck;
    }

    /**
     * Linear search of the shared VIP list that returns the first entry's status for the id, or -1
     * when the id is absent.
     */
    private int VIPStatus(String id) {
        int VIPStatus = -1;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (id.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                VIPStatus = ProtocolInteractive.sVIPList.get(i).status;
                break;
            }
        }
        return VIPStatus;
    }

    /**
     * Returns the first matching entry's line value, or 0 when the id is absent.
     */
    private int VIPLine(String id) {
        int line = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (id.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                line = ProtocolInteractive.sVIPList.get(i).line;
                break;
            }
        }
        return line;
    }

    /**
     * Returns the first matching entry's is_vip_support flag, or 0 when the id is absent, so an
     * unknown device never gets the line prompt.
     */
    private int VIPLineSupport(String id) {
        int is_vip_support = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (id.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                is_vip_support = ProtocolInteractive.sVIPList.get(i).is_vip_support;
                break;
            }
        }
        return is_vip_support;
    }

    /**
     * The positive button builds the cloud-purchase URL from the app name, device id and language.
     * When that URL equals a fixed base string, nothing opens; otherwise CheckCloudActivity is
     * started with "webUrl" and "gid".
     */
    private void showVIPDialog(String msg, final String id) {
        DialogUtil dialogUtil = new DialogUtil(this, msg, new DialogUtil.onPositiveListener() {

            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
                String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), id, AppPresenter.getLanguage());
                if (url.equals("https://cloud.example/cloud/buy")) {
                    return;
                }
                ULog.d(TAG, "showDialogNegative url = " + url);
                Intent intent = new Intent(ChannelListPlayBackActivity.this, CheckCloudActivity.class);
                intent.putExtra("webUrl", url);
                intent.putExtra("gid", id);
                ChannelListPlayBackActivity.this.startActivity(intent);
            }
        }, new DialogUtil.onNegativeListener() {

            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }, getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe), getString(R.string.no));
        dialogUtil.dialogShow();
    }

    private void showRestartDialog(String msg) {
        // A single confirm button that only closes the dialog; selection has already been refused
        // by the caller.
        DialogUtil.getConfirmDialog(this, msg, getString(R.string.yes), new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }
}
